/*
 * Shows every file that FileManager reports as a grid of square cells, marks entries not ending in
 * jpg or png as videos with their duration, and opens PhotoViewActivity for a tapped cell. The
 * adapter reads the count and URIs from the FileManager singleton on each call, so changes appear
 * only after notifyDataSetChanged, which onResume runs when the fileDeleted flag is set.
 * lastFirstVisiblePosition carries the scroll position across saved state and resume. newSharedPos
 * carries the position the viewer reports back, so the exit shared-element callback can point the
 * "photo" transition at the matching cell. One MediaMetadataRetriever serves all bindings and is
 * released in onDestroy.
 */
package com.bralano.compassdigital;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralano.compassdigital.utils.FileManager;
import com.bralano.compassdigital.utils.GridSpacingItemDecoration;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {

	private static final String LAST_POS = "lastPos";

	private GalleryAdapter adapter;

	private int screenWidth;

	/**
	 * -1 means no position is known yet, and onResume then scrolls to near the end of the list.
	 */
	private int lastFirstVisiblePosition = -1;

	/**
	 * Position reported by the viewer on return; -1 means the default shared element is kept.
	 */
	private int newSharedPos = -1;

	/**
	 * Reused for every video binding, so durations are read one after another on the main thread.
	 */
	private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	private GridLayoutManager manager;

	/**
	 * Columns per row: 3, or 5 when the display is rotated 90 or 270 degrees; it also divides
	 * screenWidth to size each cell.
	 */
	private int spanCount = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_gallery);

		initScreenWidth();

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (savedInstanceState != null) {
			// Restores the first fully visible item that onSaveInstanceState stored.
			lastFirstVisiblePosition = savedInstanceState.getInt(LAST_POS, -1);
		}

		spanCount = 3;
		final int orientation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
			spanCount = 5;
		}

		RecyclerView recView = findViewById(R.id.recView);

		recView.setHasFixedSize(true);

		manager = new GridLayoutManager(this, spanCount);
		adapter = new GalleryAdapter();

		recView.setLayoutManager(manager);
		recView.setAdapter(adapter);
		recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));
		manager.scrollToPosition(lastFirstVisiblePosition);

		setExitSharedElementCallback(new SharedElementCallback() {
			@Override
			public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
				if (newSharedPos > -1) { // position reported on re-entry replaces the shared element
					sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
					// Resetting to -1 lets later exits use the normal mapping again.
					newSharedPos = -1;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Sends the NVApplication.SHOW_AD local broadcast each time the gallery is left, including
		// through the close button, which calls this method.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
		super.onBackPressed();
	}

	public void onCloseClicked(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so the next resume does not reload the grid
		// again.
		if (FileManager.getInstance().fileDeleted) {
			FileManager.getInstance().fileDeleted = false;
			adapter.notifyDataSetChanged();
		}
		if (lastFirstVisiblePosition == -1) {
			// Runs only when no position was restored; with 20 files it scrolls to position 17,
			// near the end of the list.
			lastFirstVisiblePosition = FileManager.getInstance().getFilesCount() - 3;
			manager.scrollToPosition(lastFirstVisiblePosition);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
		// Falls back to the saved position when the viewer sends no newPosition. Scrolling first
		// brings the cell into layout so findViewByPosition in the exit callback can find its
		// view.
		newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
		manager.scrollToPosition(newSharedPos);
	}

	public void initScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the first completely visible item, not the tapped one, so a recreated grid
		// reopens at the same scroll place.
		lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
		outState.putInt(LAST_POS, lastFirstVisiblePosition);
	}

	private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			return new RegularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			RegularViewHolder regularHolder = (RegularViewHolder) holder;

			String fileUri = FileManager.getInstance().getUriForPosition(position);

			ImageLoader.getInstance().displayImage(fileUri, regularHolder.img);

			// Only names ending in jpg or png count as images; anything else is treated as video.
			if (fileUri.endsWith("jpg") || fileUri.endsWith("png")) {
				regularHolder.iconVideo.setVisibility(View.GONE);
				regularHolder.txtLength.setVisibility(View.GONE);
			} else {
				regularHolder.iconVideo.setVisibility(View.VISIBLE);
				regularHolder.txtLength.setVisibility(View.VISIBLE);
				// This placeholder stays if reading the duration fails, because the catch only
				// logs.
				regularHolder.txtLength.setText(getString(R.string.time));
				try {
					retriever.setDataSource(NVApplication.getContext(), Uri.parse(fileUri));
					String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// video duration shown as mm:ss, with an hours prefix when needed
					Long totalSecond = Long.parseLong(time) / 1000;
					// For 3725000 ms: 3725 s gives hours 1, minutes 2 and seconds 5, shown as
					// 01:02:05; 65000 ms gives 01:05.
					Long hours = totalSecond / 3600;
					Long minutes = (totalSecond - hours * 3600) / 60;
					Long seconds = totalSecond - (hours * 3600 + minutes * 60);
					String secondsString = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
					String minutesString = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
					if (hours == 0) {
						regularHolder.txtLength.setText(String.format("%s:%s", minutesString, secondsString));
					} else {
						regularHolder.txtLength.setText(String.format(Locale.US, "0%d:%s:%s", hours, minutesString, secondsString));
					}
				} catch (Exception e) {
					Log.e("Rub", e.getLocalizedMessage());
				}
			}

			// The tag hands the bound position to the click listener, so the viewer opens at this
			// item.
			regularHolder.img.setTag(position);

			regularHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
					intent.putExtra("pos", (Integer) v.getTag());

					// The shared element is named "photo", the same key the exit callback replaces
					// on return.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

						ActivityOptionsCompat options = ActivityOptionsCompat.
								makeSceneTransitionAnimation(GalleryActivity.this, v, "photo");
						startActivityForResult(intent, 100, options.toBundle());
					} else {
						startActivity(intent);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return FileManager.getInstance().getFilesCount();
		}

		public void onPhotoClicked(View view) {

		}

		private class RegularViewHolder extends RecyclerView.ViewHolder {

			ImageView img, iconVideo;
			TextView txtLength;

			RegularViewHolder(View itemView) {
				super(itemView);
				img = itemView.findViewById(R.id.img);
				iconVideo = itemView.findViewById(R.id.iconVideo);
				txtLength = itemView.findViewById(R.id.txtLength);
				// Cells are square: a 1080-pixel-wide screen with 3 columns gives 360 by 360
				// images, before the 10-pixel spacing.
				img.getLayoutParams().width = screenWidth / spanCount;
				img.getLayoutParams().height = img.getLayoutParams().width;
			}
		}
	}
}
