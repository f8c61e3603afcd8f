// Stand-in for the chart library (not served by any registry here): the zoom limits, kept.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale;
    }

    public void setMaximumScaleY(float yScale) {
        mMaxScaleY = yScale;
    }
}
