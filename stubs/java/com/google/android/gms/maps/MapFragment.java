// Stand-in for Google Play services' MapFragment: a platform Fragment whose view draws the
// GoogleMap's markers (their icon resources, or a red dot) around the camera target on a plain
// background, with no tiles, and the open info window's title. A tap near a marker clicks it;
// a drag pans the camera.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapSurface(getActivity(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    /** The callback always comes later on the main thread, as with a map that loads. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    static final class MapSurface extends View {
        private final GoogleMap map;
        private final float dp = getResources().getDisplayMetrics().density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            paint.setTextSize(14 * dp);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 238, 224));
            float half = 16 * dp;
            for (Marker m : map.markers) {
                PointF p = map.toScreen(m.getPosition());
                Drawable icon = null;
                try {
                    if (m.getIcon() != null)
                        icon = getResources().getDrawable(m.getIcon().getResourceId(), null);
                } catch (RuntimeException e) {
                    icon = null;
                }
                if (icon != null) {
                    // The icon is scaled to a 32 dp square centred on the position, whereas Google
                    // Maps draws a marker icon at its own size with its bottom centre on the
                    // position.
                    icon.setBounds((int) (p.x - half), (int) (p.y - half), (int) (p.x + half), (int) (p.y + half));
                    icon.draw(canvas);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(p.x, p.y, 8 * dp, paint);
                }
            }
            Marker open = map.infoWindowMarker;
            if (open != null && open.getTitle() != null) {
                PointF p = map.toScreen(open.getPosition());
                float w = paint.measureText(open.getTitle()) + 16 * dp;
                RectF box = new RectF(p.x - w / 2, p.y - half - 32 * dp, p.x + w / 2, p.y - half - 4 * dp);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(box, 4 * dp, 4 * dp, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(open.getTitle(), box.left + 8 * dp, box.bottom - 9 * dp, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Only one pointer is tracked: a second finger's events fall to the default case, so a
            // pinch neither zooms nor rotates the camera, unlike Google Maps, where pinching
            // zooms.
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = lastY = e.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY)
                            > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                        dragging = true;
                    if (dragging)
                        map.panBy(e.getX() - lastX, e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        performClick();
                        map.tap(e.getX(), e.getY(), 24 * dp);
                    }
                    return true;
                default:
                    return super.onTouchEvent(e);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
