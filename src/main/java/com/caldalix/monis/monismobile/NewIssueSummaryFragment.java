/*
 * Builds the summary screen for one new convertible issue. onCreate looks the issue up by the
 * "MonisID" intent extra in the process-wide NewIssueList singleton and keeps it in mNewIssue.
 * onCreateView then inflates the layout and fills each field from a get...Label method, each of
 * which reads mNewIssue, copes with it being null, and returns display text or null. Issuer, size,
 * call and put rows go through setText, which never leaves a blank value. The other rows go
 * through setTextHideNull, which removes the whole row on null. Any exception while filling shows
 * a toast and finishes the host activity.
 */
package com.caldalix.monis.monismobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.caldalix.monis.monismobile.ServerModel.CoCoTriggerData;
import com.caldalix.monis.monismobile.ServerModel.DateDouble;
import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.ServerModel.PutLevel;
import com.caldalix.monis.monismobile.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewIssueSummaryFragment extends Fragment {
    /**
     * May be null when no issue is found for the id; each label method checks for that and returns
     * its own fallback instead of throwing.
     */
    private NewIssue mNewIssue;

    /**
     * Null text is shown as "unspecified", so rows filled this way never appear blank.
     */
    private void setText(TextView view, String s)
    {
        view.setText(s == null ? "unspecified" : s);
    }

    private void setText(View view, int viewId, String s)
    {
        // The cast assumes the id names a TextView in the inflated layout.
        TextView textView = (TextView)(view.findViewById(viewId));
        setText(textView, s);
    }

    /**
     * Handles optional rows: a non-null value is shown, while null removes both the label view and
     * the value view, so the row disappears instead of reading "unspecified".
     */
    void setTextHideNull(View view, int labelViewId, int valueViewId, String value)
    {
        if (value != null) {
            setText(view, valueViewId, value);
        }
        else {
            Utils.removeView(view.findViewById(labelViewId));
            Utils.removeView(view.findViewById(valueViewId));
            // A new layout pass is requested because views were taken out of the hierarchy.
            view.requestLayout();
        }
    }

    /**
     * Carries its text in the public error field; no message is passed to the superclass, so
     * getMessage returns null.
     */
    public static class MDSInconsistentDataException extends Exception
    {
        public String error;
        public MDSInconsistentDataException(String e) {
            error = e;
        }
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so mNewIssue is set before any label is
     * built.
     */
    @Override
    public void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);
        setHasOptionsMenu(true);

        Intent intent = getActivity().getIntent();
        // The host activity's intent is expected to carry the issue id under "MonisID".
        String monisId= intent.getStringExtra("MonisID");
        NewIssueList newIssueList = NewIssueList.getInstance();
        mNewIssue = newIssueList.getNewIssue(monisId);
    }

    /**
     * Returns the gap from d1 to d2 in years, using a 365.25-day year, formatted at the given
     * precision and suffixed "yr" or "yrs". For example, 1826.25 days gives exactly 5.0 years and
     * the "yrs" suffix. If d2 is earlier than d1, the result is negative.
     */
    String getDateDiffYears(Date d1, Date d2, int decimalPoints)
    {
        // The long difference is widened to double so the division below keeps its fraction.
        final double milliSecs = d2.getTime() - d1.getTime();
        final double secsInYear = 365.25 * 24 * 3600;
        double yearsDiff = milliSecs / (1000.0 * secsInYear);
        String yearDiffStr = Utils.FormatDouble(yearsDiff, decimalPoints);
        // Both tests must pass for the singular: the value must round to 1 and must format exactly
        // like 1 at the same precision. Any other value, including 0 and negatives, gets "yrs".
        if (Math.round(yearsDiff) == 1 && yearDiffStr.equals(Utils.FormatDouble(1, decimalPoints))) {
            return yearDiffStr + " yr";
        }
        else {
            return yearDiffStr + " yrs";
        }
    }

    String getIssuerNameLabel()
    {
        // Only the text before the first "/" is kept. A null, empty or all-blank name gives
        // "Issuer not specified".
        return (mNewIssue != null && mNewIssue.getIssuerName() != null && !mNewIssue.getIssuerName().trim().equals(""))
                ? mNewIssue.getIssuerName().split("/")[0] : "Issuer not specified";
    }

    /**
     * Joins with spaces whichever parts have data: currency, scaled size, a mandatory marker,
     * exchangeable or convertible kind, and CB type. For example, USD with a size of 5e8 scales to
     * 500 with "mn" and ends with "Convertible" when not exchangeable.
     */
    String getSizeLabel()
    {
        if (mNewIssue == null) {
            // With no issue at all, the size row still reads plain "Convertible".
            return "Convertible";
        }

        List<String> entries = new ArrayList<>();
        String ccy = mNewIssue.getIssueCurrency();
        if (ccy != null) {
            entries.add(ccy);
        }
        if (mNewIssue.getIssueSize() != null) {
            // JPY sizes are shown in billions, everything else in millions
            boolean inMillions = (ccy == null || !ccy.equals("JPY"));
            // For example, a JPY size of 30e9 becomes 30 with "bn"; a null currency is treated as
            // millions.
            double value =  mNewIssue.getIssueSize() / (inMillions ? 1e6 : 1e9);
            String valueStr = Utils.FormatDouble(value, 4) + (inMillions ? "mn" : "bn");
            entries.add(valueStr);
        }
        // A PEPS type adds "Mandatory" here and "PEPS" again below, so both words appear.
        if ((mNewIssue.getMandatoryConversion() != null && mNewIssue.getMandatoryConversion()) ||
                (mNewIssue.getCBType() != null && mNewIssue.getCBType().equals("PEPS"))) {
            entries.add("Mandatory");
        }
        if (mNewIssue.getExchangeable() != null && mNewIssue.getExchangeable()) {
            entries.add("Exchangeable");
            String stockName = mNewIssue.getStockName();
            String stockShortName = mNewIssue.getStockShortName();
            // The short stock name is preferred over the full name; with neither, "Exchangeable"
            // stands alone.
            if (stockShortName != null) {
                entries.add("into " + stockShortName);
            }
            else if (stockName != null) {
                entries.add("into " + stockName);
            }
        }
        else {
            entries.add("Convertible");
        }
        String cbType =  mNewIssue.getCBType();
        if (cbType != null) {
            if (cbType.equals("PEPS")) {
                entries.add("PEPS");
            }
            else if (cbType.equals("PREF")) {
                entries.add("Preferred");
            }
        }
        return Joiner.on(" ").join(entries);
    }

    /**
     * Returns null when there is no issue or the array is null or empty, which hides the row.
     */
    String getLeadManagersLabel()
    {
        String lead_managers = null;
        if (mNewIssue != null) {
            String[] leadBankersArray = mNewIssue.getLeadManagers();
            if (leadBankersArray != null && leadBankersArray.length > 0) {
                lead_managers = Joiner.on(", ").join(leadBankersArray);
            }
        }
        return lead_managers;
    }

    /**
     * For premium-based issues, shows the coupon range worst to best. Otherwise, a flat coupon
     * shows its rate and a non-flat one shows "Structured". A missing flag, or a flat coupon with
     * no rate, gives null and hides the row.
     */
    String getCouponLabel()
    {
        if (mNewIssue == null) {
            return null;
        }
        String couponStr = null;
        if (mNewIssue.getConversionAs() != null && mNewIssue.getConversionAs().equals("PREMIUM")) {
            if (mNewIssue.getBestIssueCoupon() != null && mNewIssue.getWorstIssueCoupon() != null) {
                double bestCoupon = mNewIssue.getBestIssueCoupon();
                double worstCoupon = mNewIssue.getWorstIssueCoupon();
                String bestCouponStr = Utils.FormatDouble(bestCoupon, 4);
                String worstCouponStr = Utils.FormatDouble(worstCoupon, 4);
                // Compared as formatted text, so values that format the same collapse to a single
                // coupon. In a range, only the end carries the "%" sign.
                if (worstCouponStr.equals(bestCouponStr)) {
                    couponStr = bestCouponStr + "%";
                }
                else {
                    couponStr = worstCouponStr + " - " + bestCouponStr + "%";
                }
            }
        }
        else if (mNewIssue.getUseFlatCoupon() != null) {
            if (mNewIssue.getUseFlatCoupon()) {
                if (mNewIssue.getCouponRate() != null) {
                    couponStr = Utils.FormatDouble(mNewIssue.getCouponRate(), 4) + "%";
                }
            }
            else {
                // This text applies whenever the flat-coupon flag is false, whatever the rate.
                couponStr = "Structured";
            }
        }

        return couponStr;
    }

    /**
     * Follows getCouponLabel for premium-based issues. Otherwise, a yield is shown only when the
     * yield type is non-null and not "CASH" and a yield exists.
     */
    String getYieldLabel()
    {
        if (mNewIssue == null) {
            return null;
        }
        String yieldStr = null;
        if (mNewIssue.getConversionAs() != null && mNewIssue.getConversionAs().equals("PREMIUM")) {
            if (mNewIssue.getBestIssueYield() != null && mNewIssue.getWorstIssueYield() != null) {
                double bestYield = mNewIssue.getBestIssueYield();
                double worstYield = mNewIssue.getWorstIssueYield();
                String bestYieldStr = Utils.FormatDouble(bestYield, 4);
                String worstYieldStr = Utils.FormatDouble(worstYield, 4);
                if (worstYieldStr.equals(bestYieldStr)) {
                    // When both ends format alike and the best yield is near zero, null is
                    // returned, so the row is hidden rather than showing a zero yield.
                    if (!Utils.isNear(bestYield, 0.0)) {
                        yieldStr = bestYieldStr + "%";
                    }
                }
                else {
                    yieldStr = worstYieldStr + " - " + bestYieldStr + "%";
                }
            }
        }
        else if (mNewIssue.getYieldType() != null && !mNewIssue.getYieldType().equals("CASH")) {
            if (mNewIssue.getIssueYield() != null) {
                yieldStr = Utils.FormatDouble(mNewIssue.getIssueYield(), 4) + "%";
            }
        }

        return yieldStr;
    }

    /**
     * Unlike coupon and yield, the premium range runs best first, then worst.
     */
    String getPremiumLabel()
    {
        if (mNewIssue == null) {
            return null;
        }
        String premiumStr = null;
        if (mNewIssue.getConversionAs() != null && mNewIssue.getConversionAs().equals("PREMIUM")) {
            if (mNewIssue.getBestIssueConversion() != null && mNewIssue.getWorstIssueConversion() != null) {
                double bestPremium = mNewIssue.getBestIssueConversion();
                double worstPremium = mNewIssue.getWorstIssueConversion();
                String bestPremiumStr = Utils.FormatDouble(bestPremium, 4);
                String worstPremiumStr = Utils.FormatDouble(worstPremium, 4);
                if (bestPremiumStr.equals(worstPremiumStr)) {
                    premiumStr = bestPremiumStr + "%";
                }
                else {
                    premiumStr = bestPremiumStr + " - " + worstPremiumStr + "%";
                }
            }
        }
        else if (mNewIssue.getIssuePremium() != null) {
            // Outside premium mode, the single issue premium is used whenever present.
            premiumStr = Utils.FormatDouble(mNewIssue.getIssuePremium(),4) + "%";
        }
        return premiumStr;
    }

    /**
     * Prices use their own toString rather than Utils.FormatDouble. One price is shown when only
     * one is set or both strings match; otherwise the text is "best - worst".
     */
    String getIssuePriceLabel()
    {
        if (mNewIssue == null) {
            return null;
        }
        String priceStr = null;
        if (mNewIssue.getBestIssuePrice() != null) {
            priceStr = mNewIssue.getBestIssuePrice().toString();
        }
        if (mNewIssue.getWorstIssuePrice() != null) {
            if (priceStr == null) {
                priceStr = mNewIssue.getWorstIssuePrice().toString();
            }
            else {
                String worstPriceStr = mNewIssue.getWorstIssuePrice().toString();
                if (!priceStr.equals(worstPriceStr)) {
                    priceStr = priceStr + " - " + worstPriceStr;
                }
            }
        }
        // The "%" is added only for the PERCENTNOMINAL quote format; other formats show the bare
        // number.
        if (priceStr != null && mNewIssue.getQuoteFormat() != null && mNewIssue.getQuoteFormat().equals("PERCENTNOMINAL")) {
            priceStr = priceStr + "%";
        }
        return priceStr;
    }

    /**
     * A perpetual flag takes precedence over any redemption date; with neither, the result is null
     * and the row is hidden.
     */
    String getMaturityLabel()
    {
        if (mNewIssue == null) {
            return null;
        }
        String maturityStr = null;
        if (mNewIssue.getPerpetualBond() != null && mNewIssue.getPerpetualBond()) {
            maturityStr = "Perpetual";
        }
        else if (mNewIssue.getBondRedemptionDate() != null) {
            // SimpleDateFormat uses the device's default locale and time zone, so month names
            // follow the device language.
            SimpleDateFormat yearFormat = new SimpleDateFormat("dd MMM yyyy");
            maturityStr = yearFormat.format(mNewIssue.getBondRedemptionDate());
            if (mNewIssue.getFirstSettlementDate() != null) {
                // The tenor from first settlement to redemption is added at one decimal of
                // precision, only when the settlement date is known.
                maturityStr += " (" + getDateDiffYears(mNewIssue.getFirstSettlementDate(), mNewIssue.getBondRedemptionDate(), 1) + ")";
            }
        }
        return maturityStr;
    }

    /**
     * A "DIVPROT" summary override takes precedence. Otherwise, an active feature maps CASHPAYMENT
     * to "Pass-through" and any other type to "Ratio adjustment", and an inactive one maps to
     * "None". An unknown activity flag gives null.
     */
    String getDividendProtectionLabel()
    {
        String dpStr = null;
        if (mNewIssue == null) {
            return null;
        }

        dpStr = mNewIssue.getSummaryOverride("DIVPROT");
        if (dpStr == null) {
            Boolean protectionActive = mNewIssue.getProtectionFeatureActive();
            if (protectionActive != null) {
                if (protectionActive) {
                    // An active feature with no type returns null, which hides the row.
                    if (mNewIssue.getProtectionType() == null) {
                        return null;
                    } else if (mNewIssue.getProtectionType().equals("CASHPAYMENT")) {
                        dpStr = "Pass-through";
                    } else {
                        dpStr = "Ratio adjustment";
                    }
                } else {
                    dpStr = "None";
                }
            }
        }
        return dpStr;
    }

    /**
     * A "TAKEOVERPROT" override takes precedence. Next, an active takeover ratchet reads "C/T
     * ratchet" without checking the adjustment type. Otherwise, each known adjustment code maps to
     * its display text.
     */
    String getTakeoverProtectionLabel() {
        String tpStr = null;
        if (mNewIssue == null) {
            return null;
        }

        tpStr = mNewIssue.getSummaryOverride("TAKEOVERPROT");
        if (tpStr == null) {
            if (mNewIssue.getTakeoverRatchetActive() != null && mNewIssue.getTakeoverRatchetActive()) {
                tpStr = "C/T ratchet";
            } else if (mNewIssue.getCoCAdjustmentType() == null) {
                return null;
            } else {
                String cocAdjustType = mNewIssue.getCoCAdjustmentType();
                if (cocAdjustType.equals("NONE")) {
                    tpStr = "None";
                } else if (cocAdjustType.equals("SIMPTABLE")) {
                    tpStr = "Simple table";
                } else if (cocAdjustType.equals("CONT")) {
                    tpStr = "Continuation";
                } else if (cocAdjustType.equals("STDRATCHET")) {
                    tpStr = "C/T ratchet";
                } else if (cocAdjustType.equals("KSQUARED")) {
                    tpStr = "K-squared";
                } else if (cocAdjustType.equals("MWT")) {
                    tpStr = "Make-whole table";
                } else if (cocAdjustType.equals("HISTPREM")) {
                    tpStr = "Historical premium";
                } else if (cocAdjustType.equals("PARITYMW")) {
                    tpStr = "Parity make-whole";
                } else {
                    // Unrecognised adjustment codes give null, so the row is hidden rather than
                    // showing the raw code.
                    return null;
                }
            }
        }
        return tpStr;
    }

    /**
     * Returns null when the feature flag itself is null, before any override is checked.
     */
    String getCoPayLabel() {
        String cpStr = null;
        if (mNewIssue == null || mNewIssue.getCoPayFeatureActive() == null) {
            return cpStr;
        }
        cpStr = mNewIssue.getSummaryOverride("COPAY");
        if (cpStr != null) {
            return cpStr;
        }
        // An inactive feature with no override also stays null, so the row appears only for "Yes"
        // or an override.
        if (mNewIssue.getCoPayFeatureActive()) {
            cpStr = "Yes";
        }

        return cpStr;
    }

    /**
     * A "CALLS" override takes precedence. Otherwise, only the first call level is described: its
     * price at one decimal and its start month, then the years from first settlement when known,
     * then the first trigger level when one exists. Inactive or empty calls read "None".
     */
    String getCallLabel() {
        String callStr = null;
        if (mNewIssue == null) {
            return "None";
        }
        callStr = mNewIssue.getSummaryOverride("CALLS");
        if (callStr != null) {
            return callStr;
        }

        // The null check comes first, so comparing the Boolean with true unboxes only a non-null
        // flag.
        if (mNewIssue.getCallsActive() != null && mNewIssue.getCallsActive() == true && mNewIssue.getCallLevels() != null && mNewIssue.getCallLevels().length > 0) {
            DateDouble firstCall = mNewIssue.getCallLevels()[0];
            SimpleDateFormat yearFormat = new SimpleDateFormat("MMM yyyy");
            String month_year = yearFormat.format(firstCall.Date);
            callStr = "@ " + Utils.FormatDouble(firstCall.Value, 1) + "% from " + month_year;
            if (mNewIssue.getFirstSettlementDate() != null) {
               String yearsDiff = getDateDiffYears(mNewIssue.getFirstSettlementDate(), firstCall.Date, 1);
               callStr += " (" + yearsDiff + ")";
            }
            if (mNewIssue.getTriggerLevels() != null && mNewIssue.getTriggerLevels().length > 0) {
                callStr += "; " + Utils.FormatDouble(mNewIssue.getTriggerLevels()[0].Value, 1) + "% trigger";
            }
        }
        else {
            callStr = "None";
        }
        return callStr;
    }

    /**
     * A "PUTS" override takes precedence. Otherwise, up to two parts are joined with "; ": the
     * first scheduled put and a takeover put. The result is "None" when neither applies.
     */
    String getPutLabel() {
        String putStr = null;
        if (mNewIssue == null) {
            return "None";
        }
        putStr = mNewIssue.getSummaryOverride("PUTS");
        if (putStr != null) {
            return putStr;
        }

        List<String> puts = new ArrayList<String>();

        if (mNewIssue.getPutsActive() != null && mNewIssue.getPutsActive() == true && mNewIssue.getPutLevels() != null && mNewIssue.getPutLevels().length > 0) {
            String firstPutStr = "";
            PutLevel firstPut = mNewIssue.getPutLevels()[0];
            // Continuous puts read "from <when>"; single-date puts read just "<when>".
            if (firstPut.Continuous) {
                firstPutStr += "from ";
            }
            // Without a settlement date, the put's start month and year are shown; with one, the
            // whole number of years since settlement is shown.
            if (mNewIssue.getFirstSettlementDate() == null) {
                SimpleDateFormat yearFormat = new SimpleDateFormat("MMM yyyy");
                String month_year = yearFormat.format(firstPut.StartDate);
                firstPutStr += month_year + " @";
            }
            else {
                String yearsDiff = getDateDiffYears(mNewIssue.getFirstSettlementDate(), firstPut.StartDate, 0);
                firstPutStr += yearsDiff +  " @";
            }
            // Accreted-amount puts show "Accreted Amt" in place of the level.
            if (mNewIssue.getPutPriceType() != null && mNewIssue.getPutPriceType().equals("PUTASACCRETEDAMOUNT")) {
                firstPutStr += " Accreted Amt";
            }
            else {
                double level = firstPut.Level;
                firstPutStr += " " + Utils.FormatDouble(level, 0) + "%";
            }
            puts.add(firstPutStr);
        }
        // do take-over puts here
        if (mNewIssue.getTakeoverPutActive() != null && mNewIssue.getTakeoverPutActive() &&
                mNewIssue.getTakeoverActive() != null && mNewIssue.getTakeoverActive() &&
                mNewIssue.getTakeoverPut() != null) {
            // All three takeover values must be present and both flags true for this part to be
            // added.
            double takeoverLevel = mNewIssue.getTakeoverPut();
            // In ABSUNITS quotes, the takeover level is an absolute amount and is converted to a
            // percentage of the denomination. For example, 1050 on a 1000 denomination gives 105.
            if (mNewIssue.getQuoteFormat() != null && mNewIssue.getQuoteFormat().equals("ABSUNITS")) {
                takeoverLevel = 100.0 * takeoverLevel / mNewIssue.getDenomination();
            }
            puts.add("t/o @ " + Utils.FormatDouble(takeoverLevel, 0) + "%");
        }

        return (puts.size() == 0) ? "None" : Joiner.on("; ").join(puts);
    }

    /**
     * Returns null when the feature flag is null or there is no trigger data, even if a "COCO"
     * override exists; after that, the override takes precedence.
     */
    String getCoCoLabel() {
        String cocoStr = null;
        if (mNewIssue == null || mNewIssue.getCoCoFeatureActive() == null) {
            return null;
        }
        if (mNewIssue.getCoCoTriggerData() == null || mNewIssue.getCoCoTriggerData().length == 0) {
            return null;
        }
        cocoStr = mNewIssue.getSummaryOverride("COCO");
        if (cocoStr != null) {
            return cocoStr;
        }

        if (mNewIssue.getCoCoFeatureActive()) {
            int arraySize = mNewIssue.getCoCoTriggerData().length;
            SimpleDateFormat yearFormat = new SimpleDateFormat("MMM yyyy");
            boolean infiniteTrigger = false;
            List<String> coCoLevels = new ArrayList<String>();
            // Levels are collected in order until an entry equals 9999. That marker stops the loop
            // and suppresses the whole list, including levels already collected.
            for (CoCoTriggerData cocoTrigger : mNewIssue.getCoCoTriggerData()) {
                // a level of 9999 means the levels are not listed
                if (Utils.isNear(cocoTrigger.Level, 9999.0)) {
                    infiniteTrigger = true;
                    break;
                }
                coCoLevels.add(Utils.FormatDouble(cocoTrigger.Level, 1) + "%");
            }
            cocoStr = "";
            if (!infiniteTrigger) {
                cocoStr += Joiner.on(", ").join(coCoLevels) + " ";
            }
            // The end date always comes from the last trigger entry, not from the entry where the
            // loop stopped.
            Date coCoEnd = mNewIssue.getCoCoTriggerData()[arraySize - 1].EndDate;
            if (coCoEnd != null) {
                String month_year = yearFormat.format(coCoEnd);
                cocoStr += "to " + month_year;
                if (mNewIssue.getFirstSettlementDate() != null) {
                    cocoStr += " (" + getDateDiffYears(mNewIssue.getFirstSettlementDate(), coCoEnd, 1) + ")";
                }
            }
        }

        // An inactive feature leaves the text null, and a suppressed list with no end date leaves
        // it empty. Both give null, so the row is hidden.
        if ("".equals(cocoStr)) {
            cocoStr = null;
        }
        return cocoStr;
    }

    /**
     * Formats the issue date as day, month and year; it is null when there is no issue or no date.
     */
    String getAnnouncedLabel() {
        String announceStr = null;
        if (mNewIssue != null && mNewIssue.getIssueDate() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            announceStr = dateFormat.format(mNewIssue.getIssueDate());
        }

        return announceStr;
    }

    /**
     * Fills the four always-shown rows first, then the optional rows, which are removed when their
     * label is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_issue_summary, container, false);

        // An exception from any label method stops the remaining rows from being filled.
        try {
            setText(rootView, R.id.new_issue_issuer_name, getIssuerNameLabel());
            setText(rootView, R.id.new_issue_issue_size, getSizeLabel());
            setText(rootView, R.id.new_issue_call_levels, getCallLabel());
            setText(rootView, R.id.new_issue_put_levels, getPutLabel());

            setTextHideNull(rootView, R.id.new_issue_lead_managers_label, R.id.new_issue_lead_managers, getLeadManagersLabel());
            setTextHideNull(rootView, R.id.new_issue_coupon_label, R.id.new_issue_coupon, getCouponLabel());
            setTextHideNull(rootView, R.id.new_issue_yieldLabel, R.id.new_issue_yield, getYieldLabel());
            setTextHideNull(rootView, R.id.new_issue_premium_label, R.id.new_issue_premium, getPremiumLabel());
            setTextHideNull(rootView, R.id.new_issue_issue_price_label, R.id.new_issue_issue_price, getIssuePriceLabel());
            setTextHideNull(rootView, R.id.new_issue_maturity_label, R.id.new_issue_maturity, getMaturityLabel());

            setTextHideNull(rootView, R.id.new_issue_div_protection_label, R.id.new_issue_div_protection_value, getDividendProtectionLabel());
            setTextHideNull(rootView, R.id.new_issue_takeover_protection_label, R.id.new_issue_takeover_protection, getTakeoverProtectionLabel());
            setTextHideNull(rootView, R.id.new_issue_co_pay_label, R.id.new_issue_co_pay, getCoPayLabel());
            setTextHideNull(rootView, R.id.new_issue_co_co_label, R.id.new_issue_co_co, getCoCoLabel());
            setTextHideNull(rootView, R.id.new_issue_announced_label, R.id.new_issue_announced, getAnnouncedLabel());
        }
        catch (Exception e) {
            // The exception message is appended to the toast text; it may be null.
            Toast.makeText(getActivity(), "Data error for bond, cannot display " + e.getMessage(), Toast.LENGTH_LONG).show();
            // The activity is closed, but the inflated view is still returned below.
            getActivity().finish();
        }

        return rootView;
    }
 }
