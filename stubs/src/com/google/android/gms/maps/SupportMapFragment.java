/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps): a fragment whose view
 * shows its GoogleMap (see the GoogleMap stand-in) and hands that map to getMapAsync callers on the main thread
 * once the view exists.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas canvas = new MapCanvas(inflater.getContext());
        map = new GoogleMap(canvas);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return canvas;
    }

    /**
     * Calls from any thread are accepted here, while the real fragment throws
     * IllegalStateException off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The map's surface: one label per marker, placed by Web Mercator projection around the camera. */
    static final class MapCanvas extends FrameLayout {
        private GoogleMap shown;

        MapCanvas(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        }

        void show(GoogleMap map) {
            shown = map;
            removeAllViews();
            for (Marker marker : map.markers) {
                TextView label = new TextView(getContext());
                label.setText(marker.getSnippet() == null ? marker.getTitle()
                        : marker.getTitle() + "\n" + marker.getSnippet());
                label.setTextColor(Color.BLACK);
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                if (marker.iconResource != 0) {
                    label.setCompoundDrawablesWithIntrinsicBounds(0, marker.iconResource, 0, 0);
                }
                label.setTag(marker);
                addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (shown == null) {
                return;
            }
            double scale = 256 * Math.pow(2, shown.camera.zoom) * getResources().getDisplayMetrics().density;
            double[] center = project(shown.camera.target, scale);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                double[] p = project(((Marker) child.getTag()).getPosition(), scale);
                int x = (int) Math.round((right - left) / 2.0 + p[0] - center[0]) - child.getMeasuredWidth() / 2;
                int y = (int) Math.round((bottom - top) / 2.0 + p[1] - center[1]) - child.getMeasuredHeight() / 2;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }

        private static double[] project(LatLng at, double scale) {
            double sin = Math.sin(Math.toRadians(at.latitude));
            return new double[] {(at.longitude + 180) / 360 * scale,
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale};
        }
    }
}
