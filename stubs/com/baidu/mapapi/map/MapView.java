/*
 * Stand-in for the Baidu map SDK's MapView (a renderer): instead of map tiles it draws the map's centre,
 * zoom level and nearest place from the stand-in place table, and the "my location" mark's coordinates.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.location.PlaceTable;

import java.util.Locale;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 240, 226));
        paint.setTextSize(36f);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls are empty in this stub, unlike Baidu's MapView, which pauses, resumes
     * and frees its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus s = map.status();
        PlaceTable.Place near = PlaceTable.nearest(s.target.latitude, s.target.longitude);
        canvas.drawText(String.format(Locale.ROOT, "%.5f, %.5f  z%.0f  %s", s.target.latitude, s.target.longitude,
                s.zoom, near.address), 20, 50, paint);
        MyLocationData me = map.locationData();
        if (me != null) {
            // The mark is always drawn at the view's centre, not at its own coordinates as on
            // Baidu's map.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12f, paint);
            canvas.drawText(String.format(Locale.ROOT, "● %.5f, %.5f", me.latitude, me.longitude), 20, 100, paint);
        }
    }
}
