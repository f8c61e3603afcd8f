// Stand-in for the chart library's line chart (not served by any registry here): a View that keeps
// the data and settings it is given, so that they can be read back, and draws each data set as a
// line (and circles where asked), the legend, the left axis's range and the x axis's first and last
// label. No zoom, touch, grid, animation or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis can only be configured here: onDraw never draws it, whereas the library draws
     * it while it is enabled.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private LineData mData;
    private String mDescription;
    private boolean mDrawGridBackground = true;
    private boolean mPinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /**
     * This stub only requests a new layout. The library's version also recomputes the data range
     * and the chart offsets, which this stub instead works out afresh on every draw.
     */
    public void notifyDataSetChanged() {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        if (min > max) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = 4 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * density);
        float line = paint.getTextSize() + pad;
        // The left axis gets just these two labels, using two decimals in the default locale. The
        // library draws a series of labels through the axis's value formatter.
        String minText = String.format("%.2f", min);
        String maxText = String.format("%.2f", max);

        // The plot area: the left axis's labels on its left, the x axis's labels above or below it,
        // the legend at the bottom.
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = pad + (mAxisLeft.isEnabled()
                ? Math.max(paint.measureText(minText), paint.measureText(maxText)) + pad : 0);
        float right = getWidth() - pad;
        float top = pad + paint.getTextSize() / 2 + (mXAxis.isEnabled() && !xBottom ? line : 0);
        float bottom = getHeight() - pad - (mLegend.isEnabled() ? line : 0)
                - (mXAxis.isEnabled() && xBottom ? line : 0);
        float xScale = (right - left) / Math.max(1, mData.getXVals().size() - 1);
        float yScale = max > min ? (bottom - top) / (max - min) : 0;
        float yMid = max > min ? 0 : (bottom - top) / 2;

        for (LineDataSet set : mData.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            Path path = new Path();
            for (Entry entry : set.getYVals()) {
                float x = left + entry.getXIndex() * xScale;
                float y = top + yMid + (max - entry.getVal()) * yScale;
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, 4 * density, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        float textOffset = paint.getTextSize() / 3;
        if (mAxisLeft.isEnabled()) {
            paint.setColor(mAxisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(maxText, left - pad, top + textOffset, paint);
            canvas.drawText(minText, left - pad, bottom + textOffset, paint);
        }
        if (mXAxis.isEnabled() && !mData.getXVals().isEmpty()) {
            float y = xBottom ? bottom + line : top - pad - paint.getTextSize() / 2;
            paint.setColor(mXAxis.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mData.getXVals().get(0), left, y, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mData.getXVals().get(mData.getXVals().size() - 1), right, y, paint);
        }
        if (mLegend.isEnabled()) {
            float x = left;
            float y = getHeight() - pad;
            float mark = paint.getTextSize() * 0.8f;
            paint.setTextAlign(Paint.Align.LEFT);
            for (LineDataSet set : mData.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - mark, x + mark, y, paint);
                x += mark + pad;
                paint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), x, y, paint);
                x += paint.measureText(set.getLabel()) + 3 * pad;
            }
        }
    }
}
