// Stand-in for MPAndroidChart's LineChart (3.0.0-beta1 API): a View that draws its LineData's
// data sets as lines (straight or smoothed) scaled to its bounds, with circles, the left and
// x axes' lines and labels, and the selected point. A tap selects the point nearest by x and
// tells the OnChartValueSelectedListener. No zooming, no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View implements LineDataProvider {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private LineData data;
    private OnChartValueSelectedListener listener;
    private String description = "";
    /**
     * All zero until setViewPortOffsets is called, so the plot then fills the whole view;
     * MPAndroidChart instead works out offsets from its axes, labels and legend unless custom
     * offsets are set.
     */
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean pinchZoom = true, doubleTapToZoom = true, drawGridBackground = true;
    private float maxHighlightDistance = 500f;
    private Entry selected;
    private RectF content;
    private float yLow, yHigh;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Call after the data changed (and LineData.notifyDataChanged) to draw it again. */
    public void notifyDataSetChanged() {
        selected = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Pixels kept free on each side of the plotting area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    /**
     * Stored but never read in this stub, so pinching does nothing; in MPAndroidChart this flag
     * decides whether a pinch scales both axes together.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * Also never read here, so a double tap does not zoom, while MPAndroidChart zooms in on a
     * double tap when this is enabled.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** In dp: a tap farther than this from every point by x selects nothing. */
    public void setMaxHighlightDistance(float distance) {
        maxHighlightDistance = distance;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** The stand-in draws at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    private boolean hasPoints() {
        return data != null && data.getXMin() <= data.getXMax();
    }

    /** Plotting area and value range for the current size; the y range has 10 % space around. */
    private void scale() {
        content = new RectF(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        float space = Math.max(data.getYMax() - data.getYMin(), 1f) * 0.1f;
        yLow = data.getYMin() - space;
        yHigh = data.getYMax() + space;
    }

    private float px(float x) {
        float range = data.getXMax() - data.getXMin();
        return range == 0 ? content.centerX() : content.left + (x - data.getXMin()) / range * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yLow) / (yHigh - yLow) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasPoints())
            return;
        scale();
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setTextSize(10 * dp);
        if (axisLeft.isEnabled()) {
            boolean inside = axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
            paint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            paint.setColor(axisLeft.getTextColor());
            int count = Math.max(axisLeft.getLabelCount(), 2);
            for (int k = 0; k < count; k++) {
                float v = yLow + (yHigh - yLow) * k / (count - 1);
                float y = Math.max(content.top + 10 * dp, Math.min(content.bottom - 2 * dp, py(v)));
                canvas.drawText(axisLeft.formatLabel(v), content.left + (inside ? 4 : -4) * dp, y, paint);
            }
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        List<Entry> first = data.getDataSetByIndex(0).getValues();
        if (xAxis.isEnabled() && !first.isEmpty()) {
            boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float y = top ? content.top - 4 * dp : content.bottom - 4 * dp;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(xAxis.getTextColor());
            int step = (int) Math.ceil(first.size() / (double) Math.max(xAxis.getLabelCount(), 1));
            for (int i = 0; i < first.size(); i += step)
                canvas.drawText(xAxis.formatLabel(first.get(i).getX()), px(first.get(i).getX()), y, paint);
            paint.setColor(xAxis.getAxisLineColor());
            float line = top ? content.top : content.bottom;
            canvas.drawLine(content.left, line, content.right, line, paint);
        }
        for (int s = 0; s < data.getDataSetCount(); s++)
            drawSet(canvas, data.getDataSetByIndex(s));
        if (!description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.BLACK);
            canvas.drawText(description, content.right - 4 * dp, content.bottom - 4 * dp, paint);
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set) {
        List<Entry> v = set.getValues();
        int n = v.size();
        if (n == 0)
            return;
        float[] xs = new float[n], ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = px(v.get(i).getX());
            ys[i] = py(v.get(i).getY());
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        float k = set.getCubicIntensity();
        for (int j = 1; j < n; j++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points follow the slope between each point's neighbours.
                int a = Math.max(j - 2, 0), b = Math.min(j + 1, n - 1);
                path.cubicTo(xs[j - 1] + (xs[j] - xs[a]) * k, ys[j - 1] + (ys[j] - ys[a]) * k,
                        xs[j] - (xs[b] - xs[j - 1]) * k, ys[j] - (ys[b] - ys[j - 1]) * k, xs[j], ys[j]);
            } else {
                path.lineTo(xs[j], ys[j]);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * dp);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * dp, paint);
            }
            if (v.get(i) == selected) {
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(dp);
                canvas.drawLine(xs[i], content.top, xs[i], content.bottom, paint);
                if (set.isHorizontalHighlightIndicatorEnabled())
                    canvas.drawLine(content.left, ys[i], content.right, ys[i], paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            return true;
        if (event.getActionMasked() != MotionEvent.ACTION_UP)
            return super.onTouchEvent(event);
        performClick();
        selected = null;
        int selectedSet = -1;
        if (hasPoints()) {
            scale();
            float best = maxHighlightDistance * dp;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                for (Entry e : data.getDataSetByIndex(s).getValues()) {
                    float d = Math.abs(px(e.getX()) - event.getX());
                    if (d <= best) {
                        best = d;
                        selected = e;
                        selectedSet = s;
                    }
                }
            }
        }
        invalidate();
        if (listener != null) {
            if (selected != null)
                listener.onValueSelected(selected, new Highlight(selected.getX(), selected.getY(), selectedSet));
            else
                listener.onNothingSelected();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
