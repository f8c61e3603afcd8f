/*
 * Shows a grid of indicative valuation outputs for the new issue named by the activity's "MonisID"
 * intent extra. onCreate looks the issue up, and onCreateView fills five spinners from its stored
 * valuation data: output name, credit spread, volatility, stock borrow cost and stock drop. All
 * five spinners share one listener that calls updateResultsGrid, which finds the value whose key
 * matches every spinner position and writes nine cells. mOfferedOutputNames maps output-name
 * spinner positions back to raw names, so it is filled before the first grid update. Without
 * stored valuation data the layout is returned unfilled.
 */
package com.caldalix.monis.monismobile;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.ServerModel.StoredValuationData;
import com.caldalix.monis.monismobile.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewIssueIndicativeOutputs extends Fragment {
    /**
     * Set in onCreate and read by onCreateView and by every grid update.
     */
    private NewIssue mNewIssue;

    /**
     * Decimal places for raw output names, such as 3 for Delta; updateResultsGrid uses 1 for any
     * name not listed here.
     */
    Map<String, Integer> NonStandardDecimalPlaces = new HashMap<>();
    /**
     * Spinner labels for raw output names; any name not listed is shown as it stands.
     */
    Map<String, String> NonStandardDisplayStrings = new HashMap<>();
    /**
     * The server's output names in the order the output name spinner offers them.
     */
    private final ArrayList<String> mOfferedOutputNames = new ArrayList<>();

    /**
     * Both lookup maps are filled here, so every instance, including one the framework re-creates
     * through this no-argument constructor, has them.
     */
    public NewIssueIndicativeOutputs() {
        NonStandardDecimalPlaces.put("Delta", 3);
        NonStandardDecimalPlaces.put("Gamma", 4);

        NonStandardDisplayStrings.put("BondFloor", "Bond floor");
        NonStandardDisplayStrings.put("FairValue", "Fair value");
        NonStandardDisplayStrings.put("ImpliedVolatility", "Implied volatility");
        NonStandardDisplayStrings.put("ImpliedRedemption", "Implied redemption");

    }

    /**
     * A null text shows as "unspecified" rather than an empty view.
     */
    private void setText (TextView view, String text) {
        view.setText(text == null ? "unspecified" : text);
    }

    private void setText (View parentView, int id, String text) {
        TextView view = (TextView)parentView.findViewById(id);
        setText(view, text);
    }

    /**
     * A null text removes both the label and the value view through Utils.removeView instead of
     * showing a placeholder, then requests a layout so the remaining rows close up.
     */
    void setTextHideNull(View parentView, int labelId, int valueId, String text) {
        if (text != null) {
            setText(parentView, valueId, text);
        } else {
            Utils.removeView(parentView.findViewById(labelId));
            Utils.removeView(parentView.findViewById(valueId));
            parentView.requestLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The hosting activity's intent must carry the "MonisID" extra.
        String monisId = getActivity().getIntent().getStringExtra("MonisID");
        mNewIssue = NewIssueList.getInstance().getNewIssue(monisId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_issue_indicative_outputs, parent, false);

        StoredValuationData storedValuationData = mNewIssue.getStoredValuationData();
        if (storedValuationData != null) {
            setTextHideNull(view, R.id.valuationDateTextLabel, R.id.valuationDateText, dateToStringOrNull(storedValuationData.CalculationDate));

            // One listener serves all five spinners, and any change redraws the whole grid from
            // every spinner's current position. It captures the inflated layout so
            // updateResultsGrid can find the spinners and cells.
            AdapterView.OnItemSelectedListener updateListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updateResultsGrid(view);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    updateResultsGrid(view);
                }
            };

            // SRC_ATOP tints only the opaque pixels of each spinner's background, which keeps its
            // shape.
            int backgroundColor = Color.parseColor("#cfd2d3");

            Spinner outputNameSpinner = (Spinner) view.findViewById(R.id.outputNameSpinner);
            outputNameSpinner.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

            ArrayAdapter<String> outputNameAdapter = new ArrayAdapter<>(getActivity(), R.layout.collapsed_spinner);
            outputNameAdapter.setDropDownViewResource(R.layout.expanded_spinner);
            // The spinner shows display labels, while matching in updateResultsGrid uses the raw
            // name offered at the selected position.
            mOfferedOutputNames.clear();
            for (String outputName : storedValuationData.IndicativeOutputs.OutputNames) {
                String yieldType = mNewIssue.getYieldType();
                // Implied redemption is only offered for a known, non-cash yield type
                if (outputName.equals("ImpliedRedemption") && (yieldType == null || yieldType.equals("CASH")))
                    continue;
                // The raw name and its label are added in the same pass, so list index i always
                // matches adapter position i. For example, with names [FairValue,
                // ImpliedRedemption, Delta] and a CASH yield type, the offered names are
                // [FairValue, Delta], and position 1 shows and selects Delta.
                mOfferedOutputNames.add(outputName);
                if (NonStandardDisplayStrings.containsKey(outputName))
                    outputNameAdapter.add(NonStandardDisplayStrings.get(outputName));
                else
                    outputNameAdapter.add(outputName);
            }

            // The listener is attached after the adapter is set, so selections are only handled
            // once the spinner has items.
            outputNameSpinner.setAdapter(outputNameAdapter);

            outputNameSpinner.setOnItemSelectedListener(updateListener);

            Spinner creditSpreadSpinner = (Spinner) view.findViewById(R.id.creditSpreadSpinner);
            creditSpreadSpinner.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

            ArrayAdapter<String> creditSpreadAdapter = new ArrayAdapter<>(getActivity(), R.layout.collapsed_spinner);
            creditSpreadAdapter.setDropDownViewResource(R.layout.expanded_spinner);
            for (double creditSpread : storedValuationData.IndicativeOutputs.CreditSpreads) {
                creditSpreadAdapter.add(Utils.FormatDouble(creditSpread, 0));  // Integral credit spread values
            }

            creditSpreadSpinner.setAdapter(creditSpreadAdapter);

            // The data's default index picks the starting credit spread. Positions are compared
            // with key indexes in updateResultsGrid, so the adapter must keep the data's order.
            creditSpreadSpinner.setSelection(storedValuationData.IndicativeOutputs.CreditSpreadDefaultIndex);

            creditSpreadSpinner.setOnItemSelectedListener(updateListener);

            Spinner volatilitySpinner = (Spinner) view.findViewById(R.id.volatilitySpinner);
            volatilitySpinner.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

            ArrayAdapter<String> volatilityAdapter = new ArrayAdapter<>(getActivity(), R.layout.collapsed_spinner);
            volatilityAdapter.setDropDownViewResource(R.layout.expanded_spinner);
            for (double volatility : storedValuationData.IndicativeOutputs.Volatilities) {
                String cbType = mNewIssue.getCBType();
                Double skew = mNewIssue.getPEPSDualVolSkew();
                // For a PEPS issue whose skew is not near zero by Utils.isNear, the label pairs
                // each volatility with volatility minus skew. For example, 30 with skew 5 gives
                // "30.00 - 25.00" at two decimals. Only the label changes, and the position still
                // keys the lookup.
                if (cbType != null && cbType.equals("PEPS") && skew != null && !Utils.isNear(skew, 0.0))
                    volatilityAdapter.add(Utils.FormatDouble(volatility, 2) + " - " + Utils.FormatDouble(volatility - skew, 2));
                else
                    volatilityAdapter.add(Utils.FormatDouble(volatility, 2));
            }

            volatilitySpinner.setAdapter(volatilityAdapter);

            volatilitySpinner.setSelection(storedValuationData.IndicativeOutputs.VolatilityDefaultIndex);

            volatilitySpinner.setOnItemSelectedListener(updateListener);

            Spinner stockBorrowCostSpinner = (Spinner) view.findViewById(R.id.stockBorrowCostSpinner);
            stockBorrowCostSpinner.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

            ArrayAdapter<String> stockBorrowCostAdapter = new ArrayAdapter<>(getActivity(), R.layout.collapsed_spinner);
            stockBorrowCostAdapter.setDropDownViewResource(R.layout.expanded_spinner);
            for (double stockBorrowCost : storedValuationData.IndicativeOutputs.StockBorrowCosts) {
                stockBorrowCostAdapter.add(Utils.FormatDouble(stockBorrowCost, 2));
            }

            stockBorrowCostSpinner.setAdapter(stockBorrowCostAdapter);

            // As with the other spinners, the default index from the data is the starting
            // position.
            stockBorrowCostSpinner.setSelection(storedValuationData.IndicativeOutputs.StockBorrowCostDefaultIndex);

            stockBorrowCostSpinner.setOnItemSelectedListener(updateListener);

            Spinner stockDropSpinner = (Spinner) view.findViewById(R.id.stockDropSpinner);
            stockDropSpinner.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

            ArrayAdapter<String> stockDropAdapter = new ArrayAdapter<>(getActivity(), R.layout.collapsed_spinner);
            stockDropAdapter.setDropDownViewResource(R.layout.expanded_spinner);
            for (double stockDrop : storedValuationData.IndicativeOutputs.StockDrops) {
                stockDropAdapter.add(Utils.FormatDouble(stockDrop, 2));
            }

            stockDropSpinner.setAdapter(stockDropAdapter);

            stockDropSpinner.setSelection(storedValuationData.IndicativeOutputs.StockDropDefaultIndex);

            stockDropSpinner.setOnItemSelectedListener(updateListener);

            // Fills the cells once from the initial selections, before any user interaction.
            updateResultsGrid(view);
        }
        return view;
    }

    /**
     * A null date returns null, so setTextHideNull hides the valuation date row. Otherwise it
     * formats as yyyy-MM-dd, with a new formatter made on each call.
     */
    String dateToStringOrNull(Date date) {
        if (date == null)
            return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    private void updateResultsGrid(View view) {
        // Passed to Utils.FormatNullableDouble for values that are missing within a matched item.
        final String nullString = "n/a";

        StoredValuationData storedValuationData = mNewIssue.getStoredValuationData();

        // Spinner positions index the offered names, which skip any name the spinner leaves out.
        String selectedOutputName = mOfferedOutputNames.get(((Spinner)view.findViewById(R.id.outputNameSpinner)).getSelectedItemPosition());

        if (storedValuationData != null) {
            // Every stored value is scanned, and each match overwrites the cells. If none matches,
            // the cells keep their previous text.
            for (StoredValuationData.IndicativeOutputsItem item : storedValuationData.IndicativeOutputs.Values) {
                if (item.Key.outputName.equals(selectedOutputName) &&
                        item.Key.volatilityIndex == ((Spinner)view.findViewById(R.id.volatilitySpinner)).getSelectedItemPosition() &&
                        item.Key.creditSpreadIndex == ((Spinner)view.findViewById(R.id.creditSpreadSpinner)).getSelectedItemPosition() &&
                        item.Key.stockBorrowCostIndex == ((Spinner)view.findViewById(R.id.stockBorrowCostSpinner)).getSelectedItemPosition() &&
                        item.Key.stockDropIndex == ((Spinner)view.findViewById(R.id.stockDropSpinner)).getSelectedItemPosition()) {

                    // The decimal places follow the raw output name; for example, Gamma gives 4
                    // and FairValue falls back to 1.
                    int decimals = 1;
                    if (NonStandardDecimalPlaces.containsKey(item.Key.outputName))
                        decimals = NonStandardDecimalPlaces.get(item.Key.outputName);

                    // The first digit of the cell id is the conversion case (worst, mid, best) and
                    // the second is the yield case (worst, mid, best), so gridItem12 is mid
                    // conversion at best yield.
                    setText((TextView) view.findViewById(R.id.gridItem00), Utils.FormatNullableDouble(item.Value.WorstConversion.WorstYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem01), Utils.FormatNullableDouble(item.Value.WorstConversion.MidYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem02), Utils.FormatNullableDouble(item.Value.WorstConversion.BestYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem10), Utils.FormatNullableDouble(item.Value.MidConversion.WorstYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem11), Utils.FormatNullableDouble(item.Value.MidConversion.MidYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem12), Utils.FormatNullableDouble(item.Value.MidConversion.BestYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem20), Utils.FormatNullableDouble(item.Value.BestConversion.WorstYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem21), Utils.FormatNullableDouble(item.Value.BestConversion.MidYield, decimals, nullString));
                    setText((TextView) view.findViewById(R.id.gridItem22), Utils.FormatNullableDouble(item.Value.BestConversion.BestYield, decimals, nullString));
                }
            }
        }
    }
}
