// Stand-in for the chart library (not served by any registry here): one labelled line's entries
// and drawing settings; a set whose colour is never set draws in magenta.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private boolean mDrawValues = true;
    private boolean mDrawCircles = true;
    private float mLineWidth = 1;
    private int mColor = Color.MAGENTA;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int getColor() {
        return mColor;
    }
}
