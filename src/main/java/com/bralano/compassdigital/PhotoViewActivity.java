package com.bralano.compassdigital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.compassdigital.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the saved photo at the extra "pos", steps to the next and previous one, deletes the shown
 * one, and reports the position it ends on as "newPosition".
 */
public class PhotoViewActivity extends AppCompatActivity {

    private ImageView imgPhoto;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        imgPhoto = findViewById(R.id.imgPhoto);
        position = getIntent().getIntExtra("pos", 0);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("pos", position);
        }

        findViewById(R.id.btnPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    showPhoto(position - 1);
                }
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < FileManager.getInstance().getFilesCount() - 1) {
                    showPhoto(position + 1);
                }
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
            }
        });

        if (FileManager.getInstance().getFilesCount() == 0) {
            finish();
            return;
        }
        showPhoto(Math.min(position, FileManager.getInstance().getFilesCount() - 1));
    }

    private void showPhoto(int newPosition) {
        position = newPosition;
        ImageLoader.getInstance().displayImage(FileManager.getInstance().getUriForPosition(position), imgPhoto);
        setResult(RESULT_OK, new Intent().putExtra("newPosition", position));
    }

    private void deletePhoto() {
        if (!FileManager.getInstance().deletePhoto(position)) {
            return;
        }
        int count = FileManager.getInstance().getFilesCount();
        if (count == 0) {
            // No photo left to return to: the gallery keeps its own position.
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        // The photo after the deleted one takes its place; after the last, the one before.
        showPhoto(Math.min(position, count - 1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pos", position);
    }
}
