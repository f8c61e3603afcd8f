/*
 * Draws an issue's valuation fingerprint as a line chart. populateChartData takes the x range
 * spanned by the parity, bond-floor and theoretical-value points and samples it at 200 evenly
 * spaced x values. It linearly interpolates each series at those values, so all sets share the
 * same index-based labels, and samples that fall outside a series are left out. IsPeps selects
 * which series are drawn, and one extra point marks the CB price at the equity price. A radio
 * group rebuilds the chart from the mid, worst or best data, and is removed when worst or best
 * data is absent.
 */
package com.caldalix.monis.monismobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.caldalix.monis.monismobile.ServerModel.FingerprintData;
import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Utils.Utils;

import java.util.ArrayList;

public class NewIssueFingerprintFragment extends Fragment {

   /**
    * Looked up by the "MonisID" extra in onCreate; both onCreateView and the radio listener read
    * its stored valuation data.
    */
   NewIssue mNewIssue;

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        String monisId = getActivity().getIntent().getStringExtra("MonisID");
        mNewIssue = NewIssueList.getInstance().getNewIssue(monisId);
    }

//Creates a data point from the given coordinates
    FingerprintData.DataPoint createPoint(float x, float y) {
        FingerprintData.DataPoint point = new FingerprintData.DataPoint();
        point.x = x;
        point.y = y;
        return point;
    }

//Linearly interpolates the y value at the given x; null when x lies outside the points
    Float interpolate(FingerprintData.DataPoint[] points, float x) {
        // A single point matches only its exact x. With one point, or with none, the loop below
        // never runs, so any other x returns null.
        if (points.length == 1 && points[0].x == x) {
            return points[0].y;
        } else {
            for (int index = 1; index < points.length; ++index) {
                float x0 = points[index - 1].x;
                float x1 = points[index].x;
                // The first segment containing x is used, which assumes the points are ordered by
                // ascending x.
                if ((x >= x0) && (x <= x1)) {
                    float y0 = points[index - 1].y;
                    float y1 = points[index].y;
                    float diff = x1 - x0;
                    // Each end is weighted by the distance to the other end. With x0=1, y0=10,
                    // x1=3, y1=20 and x=2, the result is 0.5*20 + 0.5*10 = 15.
                    return (x - x0) / diff * y1 + (x1 - x) / diff * y0;
                }
            }
            // Reached when no segment contains x; populateChartData then skips that sample for the
            // series.
            return null;
        }
    }

    /**
     * minValue starts at the largest float, so the first x always replaces it. maxValue starts at
     * Float.MIN_VALUE, the smallest positive float, so it moves only when some x is above that.
     */
    static class MinMax {
        float minValue = Float.MAX_VALUE;
        float maxValue = Float.MIN_VALUE;
    }

//Use For loop to iterate through all points to assign minimum and maximum x values
    void applyMinMax (FingerprintData.DataPoint[]points, MinMax mm){
        // Only x values are compared, and the results build up across calls, so one MinMax can
        // span several series.
        for (FingerprintData.DataPoint point : points) {
            mm.minValue = Math.min(mm.minValue, point.x);
            mm.maxValue = Math.max(mm.maxValue, point.x);
        }
    }

    private LineData populateChartData(FingerprintData fingerprintData) {
        // The step is range/200, and i runs from 0 to 199, so the last sample is one step below
        // the maximum. For example, with a range of 50 to 150 the step is 0.5 and the samples are
        // 50, 50.5, … 149.5.
        final int totalSteps = 200;


//Find the x range covered by the series

        MinMax mm = new MinMax();
        // PepsPayoffPoints does not set the range, so its samples appear only where that series
        // overlaps the range of these three series.
        applyMinMax(fingerprintData.ParityPoints, mm);
        applyMinMax(fingerprintData.BondFloorPoints, mm);
        applyMinMax(fingerprintData.TheoreticalValuePoints, mm);

        ArrayList<String> xAxisValues = new ArrayList<String>();
        ArrayList<Entry> TheoreticalValuePoints = new ArrayList<Entry>();
        ArrayList<Entry> ParityPoints = new ArrayList<Entry>();
        ArrayList<Entry> PepsPayoffPoints = new ArrayList<Entry>();
        ArrayList<Entry> BondFloorPoints = new ArrayList<Entry>();

// Iterate across X Axis and assign shared Y values

        float startX = mm.minValue;
        float endX = mm.maxValue;
        // When every x is equal the step is 0 and all 200 samples sit at startX.
        float deltaEachStep = (endX - startX) / totalSteps;
        for (int i = 0; i < totalSteps; ++i) {
            float x = startX + i * deltaEachStep;
            Float y = interpolate(fingerprintData.TheoreticalValuePoints, x);
            if (y != null) {
                // The Entry takes the value and then the sample index i, which ties each point to
                // label i in xAxisValues rather than to the raw x.
                TheoreticalValuePoints.add(new Entry(y, i));
            }
            y = interpolate(fingerprintData.BondFloorPoints, x);
            if (y != null) {
                BondFloorPoints.add(new Entry(y, i));
            }
            y = interpolate(fingerprintData.ParityPoints, x);
            if (y != null) {
                ParityPoints.add(new Entry(y, i));
            }
            y = interpolate(fingerprintData.PepsPayoffPoints, x);
            if (y != null) {
                PepsPayoffPoints.add(new Entry(y, i));
            }
            // Every index gets a label, even when no series has a value there; the label is the x
            // value as plain float text, such as "50.5".
            xAxisValues.add("" + x);
        }

// Setup Fingerprint Charts Properties ie series and line color

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        LineDataSet theoreticalValueSet = new LineDataSet(TheoreticalValuePoints, "Theo");
        theoreticalValueSet.setDrawValues(false);
        theoreticalValueSet.setDrawCircles(false);
        theoreticalValueSet.setLineWidth(2);
        theoreticalValueSet.setColor(Color.GREEN); // Establishing Color
        dataSets.add(theoreticalValueSet);

//If Statement for Displaying PEPS Payoff

        if (fingerprintData.IsPeps) {
            // For PEPS issues the payoff series replaces both the parity and the bond-floor sets,
            // and it uses the "Parity" legend label and the same light-blue colour.
            LineDataSet setPepsPayoff = new LineDataSet(PepsPayoffPoints, "Parity");
            setPepsPayoff.setDrawValues(false);
            setPepsPayoff.setDrawCircles(false);
            setPepsPayoff.setLineWidth(2);
            setPepsPayoff.setColor(Color.rgb(0, 128, 255));
            dataSets.add(setPepsPayoff);
        } else {
            LineDataSet paritySet = new LineDataSet(ParityPoints, "Parity");
            paritySet.setDrawValues(false);
            paritySet.setDrawCircles(false);
            paritySet.setLineWidth(2);
            paritySet.setColor(Color.rgb(0, 128, 255)); // light blue
            dataSets.add(paritySet);
            LineDataSet bondFloorSet = new LineDataSet(BondFloorPoints, "Bond floor");
            bondFloorSet.setDrawValues(false);
            bondFloorSet.setDrawCircles(false);
            bondFloorSet.setLineWidth(2);
            bondFloorSet.setColor(Color.YELLOW); // Establishing Color
            dataSets.add(bondFloorSet);
        }

// Single point marking the CB price at the current equity price
        ArrayList<Entry> CbPricePoints = new ArrayList<Entry>();
        // The x index is round((EquityPrice - startX) / step). With startX 50, a step of 0.5 and
        // an equity price of 100, the index is 100. A price outside the sampled range gives an
        // index outside 0–199.
        CbPricePoints.add(new Entry(fingerprintData.CBPrice, Math.round((fingerprintData.EquityPrice - startX) / deltaEachStep)));
        LineDataSet cbPriceSet = new LineDataSet(CbPricePoints, "CB price");
        cbPriceSet.setLineWidth(2);
        cbPriceSet.setDrawValues(false);
        // Circles are turned on for this set because it holds one entry, so a circle is what makes
        // the point visible.
        cbPriceSet.setDrawCircles(true);

        dataSets.add(cbPriceSet);

        // The 200 labels define the x axis, and every data set indexes into them.
        return new LineData(xAxisValues, dataSets);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_issue_fingerprint, container,
                false);

        final LineChart chart = (LineChart) view.findViewById(R.id.fingerprintChart);

        //Limit how far the chart can be zoomed in.


        chart.getViewPortHandler().setMaximumScaleX(10.0f);
        chart.getViewPortHandler().setMaximumScaleY(10.0f);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);


        // Only the left y axis is shown and labelled.
        chart.getAxisRight().setEnabled(false);

        chart.setDrawGridBackground(false);

        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getLegend().setTextColor(Color.WHITE);
        chart.setDescription("");

        // The default FingerprintData set is drawn first; the radio listener can later swap in the
        // worst or best set.
        FingerprintData fingerprintData = mNewIssue.getStoredValuationData().FingerprintData;
        LineData data = populateChartData(fingerprintData);
        chart.setData(data);

        chart.setPinchZoom(true);

        // Radio Group
        RadioGroup chartTypeRadio = (RadioGroup) view.findViewById(R.id.chartTypeRadio);
        // The worst and best choices exist only when both alternative data sets are present;
        // otherwise the radio group is removed and the layout is requested again.
        if (mNewIssue.getStoredValuationData().FingerprintDataWorst == null ||
                mNewIssue.getStoredValuationData().FingerprintDataBest == null) {
            Utils.removeView(chartTypeRadio);
            view.requestLayout();
        }

//Switch between the mid, worst and best case data
        chartTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each branch rebuilds LineData from scratch. notifyDataSetChanged makes the chart
                // recompute from the new data, and invalidate redraws it.
                if (checkedId == R.id.worstChart) {
                    FingerprintData fingerprintData = mNewIssue.getStoredValuationData().FingerprintDataWorst;
                    LineData data = populateChartData(fingerprintData);
                    chart.setData(data);
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else if (checkedId == R.id.bestChart) {
                    FingerprintData fingerprintData = mNewIssue.getStoredValuationData().FingerprintDataBest;
                    LineData data = populateChartData(fingerprintData);
                    chart.setData(data);
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else if (checkedId == R.id.midChart) {
                    FingerprintData fingerprintData = mNewIssue.getStoredValuationData().FingerprintData;
                    LineData data = populateChartData(fingerprintData);
                    chart.setData(data);
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                }
            }
        });

        return view;
    }
}
