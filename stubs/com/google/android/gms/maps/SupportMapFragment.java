// Stand-in for Google Maps' SupportMapFragment (Google Play services maps): a plain placeholder
// view holding a GoogleMap stand-in, handed to the callbacks once the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            handler.post(() -> callback.onMapReady(map));
        }
        waiting.clear();
    }

    /** Calls back on the main thread once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            handler.post(() -> callback.onMapReady(map));
        } else {
            waiting.add(callback);
        }
    }
}
