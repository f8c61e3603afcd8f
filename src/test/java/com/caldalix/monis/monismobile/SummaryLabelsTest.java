/*
 * Builds NewIssue objects field by field and reads the label getters of NewIssueSummaryFragment to
 * cover each branch. The issue is injected through reflection, and the fragment is never attached
 * to an activity, so each getter is called on the bare object. Every case changes one setter
 * between assertions, so each step shows which field switches the label.
 */
package com.caldalix.monis.monismobile;

import com.caldalix.monis.monismobile.ServerModel.CoCoTriggerData;
import com.caldalix.monis.monismobile.ServerModel.DateDouble;
import com.caldalix.monis.monismobile.ServerModel.NewIssue;
import com.caldalix.monis.monismobile.ServerModel.PutLevel;
import com.caldalix.monis.monismobile.ServerModel.SummaryOverride;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;

/** The branches of the Terms tab's labels. */
public class SummaryLabelsTest extends AppTestBase {

    /**
     * Writes the private mNewIssue field directly, because the fragment is never created or
     * attached here.
     */
    static NewIssueSummaryFragment terms(NewIssue issue) throws Exception {
        NewIssueSummaryFragment fragment = new NewIssueSummaryFragment();
        Field field = NewIssueSummaryFragment.class.getDeclaredField("mNewIssue");
        field.setAccessible(true);
        field.set(fragment, issue);
        return fragment;
    }

    /**
     * Parses to midnight in the default zone, matching the day-only dates the labels format.
     */
    static Date date(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    /**
     * A one-entry override array. Setting a new one replaces any earlier override rather than
     * adding to it.
     */
    static SummaryOverride[] override(String field, String value) {
        SummaryOverride override = new SummaryOverride();
        override.Field = field;
        override.Value = value;
        return new SummaryOverride[] {override};
    }

    @Test
    public void sizeLabel_namesCurrencyScaleAndKind() throws Exception {
        NewIssue peps = new NewIssue();
        peps.setIssueCurrency("JPY");
        // 30e9 reads as 30bn, and PEPS is named Mandatory Convertible PEPS.
        peps.setIssueSize(30e9);
        peps.setCBType("PEPS");
        assertEquals("JPY 30bn Mandatory Convertible PEPS", terms(peps).getSizeLabel());

        NewIssue exchangeable = new NewIssue();
        exchangeable.setIssueCurrency("USD");
        // 250e6 reads as 250mn, and an exchangeable names the stock it converts into.
        exchangeable.setIssueSize(250e6);
        exchangeable.setExchangeable(true);
        exchangeable.setStockName("Delta Networks SA");
        assertEquals("USD 250mn Exchangeable into Delta Networks SA", terms(exchangeable).getSizeLabel());

        NewIssue preferred = new NewIssue();
        preferred.setCBType("PREF");
        // With no currency or size only the kind is shown, and a missing issuer gets placeholder
        // text.
        assertEquals("Convertible Preferred", terms(preferred).getSizeLabel());
        assertEquals("Issuer not specified", terms(preferred).getIssuerNameLabel());
    }

    @Test
    public void premiumTermsShowRanges_otherTermsTheirSingleValue() throws Exception {
        NewIssue premium = new NewIssue();
        premium.setConversionAs("PREMIUM");
        premium.setBestIssueCoupon(0.5);
        // A best coupon of 0.5 and a worst of 0.50001 print the same, so one value is shown
        // instead of a range.
        premium.setWorstIssueCoupon(0.50001);
        premium.setBestIssueYield(0.0);
        premium.setWorstIssueYield(0.0);
        premium.setBestIssueConversion(35.0);
        premium.setWorstIssueConversion(30.0);
        assertEquals("0.5%", terms(premium).getCouponLabel());
        // Best and worst yields both 0 give no yield label at all.
        assertNull(terms(premium).getYieldLabel());
        // Conversion 35 best and 30 worst give 35 - 30%, and yields 0 best and 1 worst later give
        // 1 - 0%; in both the larger value comes first.
        assertEquals("35 - 30%", terms(premium).getPremiumLabel());
        premium.setWorstIssueYield(1.0);
        assertEquals("1 - 0%", terms(premium).getYieldLabel());

        NewIssue fixed = new NewIssue();
        // A new issue has no coupon label, and without a flat coupon the label reads Structured.
        assertNull(terms(fixed).getCouponLabel());
        fixed.setUseFlatCoupon(false);
        fixed.setYieldType("CASH");
        fixed.setIssueYield(2.0);
        fixed.setIssuePremium(27.5);
        assertEquals("Structured", terms(fixed).getCouponLabel());
        // A CASH yield type hides the yield, while YTM shows the single issue yield.
        assertNull(terms(fixed).getYieldLabel());
        assertEquals("27.5%", terms(fixed).getPremiumLabel());
        fixed.setUseFlatCoupon(true);
        fixed.setCouponRate(1.25);
        fixed.setYieldType("YTM");
        assertEquals("1.25%", terms(fixed).getCouponLabel());
        assertEquals("2%", terms(fixed).getYieldLabel());
    }

    @Test
    public void priceAndMaturity() throws Exception {
        NewIssue issue = new NewIssue();
        issue.setBestIssuePrice(100.0);
        issue.setWorstIssuePrice(100.0);
        issue.setQuoteFormat("PERCENTNOMINAL");
        // Equal best and worst prices show one value with one decimal; PERCENTNOMINAL adds a
        // percent sign.
        assertEquals("100.0%", terms(issue).getIssuePriceLabel());
        issue.setBestIssuePrice(99.5);
        issue.setQuoteFormat("ABSUNITS");
        // ABSUNITS drops the percent sign, and a worse price of 100.0 with a better one of 99.5
        // shows the range.
        assertEquals("99.5 - 100.0", terms(issue).getIssuePriceLabel());

        issue.setFirstSettlementDate(date("2026-12-21"));
        issue.setBondRedemptionDate(date("2027-12-21"));
        // The years from first settlement to redemption are added, singular for one year and
        // plural for five.
        assertEquals("21 Dec 2027 (1 yr)", terms(issue).getMaturityLabel());
        issue.setBondRedemptionDate(date("2031-12-21"));
        assertEquals("21 Dec 2031 (5 yrs)", terms(issue).getMaturityLabel());
        issue.setPerpetualBond(true);
        // Perpetual replaces the date entirely.
        assertEquals("Perpetual", terms(issue).getMaturityLabel());
    }

    @Test
    public void protectionAndCoPay_withTheServersOverrides() throws Exception {
        NewIssue issue = new NewIssue();
        // No label until protection is active and its type is known. CASHPAYMENT maps to
        // Pass-through and RATIO to Ratio adjustment, and turning protection off afterwards gives
        // None.
        assertNull(terms(issue).getDividendProtectionLabel());
        issue.setProtectionFeatureActive(true);
        assertNull(terms(issue).getDividendProtectionLabel());
        issue.setProtectionType("CASHPAYMENT");
        assertEquals("Pass-through", terms(issue).getDividendProtectionLabel());
        issue.setProtectionType("RATIO");
        assertEquals("Ratio adjustment", terms(issue).getDividendProtectionLabel());
        issue.setProtectionFeatureActive(false);
        assertEquals("None", terms(issue).getDividendProtectionLabel());

        issue.setCoCAdjustmentType("UNKNOWN");
        // An UNKNOWN adjustment type gives no takeover label, and an active ratchet takes
        // precedence over K-squared.
        assertNull(terms(issue).getTakeoverProtectionLabel());
        issue.setCoCAdjustmentType("KSQUARED");
        assertEquals("K-squared", terms(issue).getTakeoverProtectionLabel());
        issue.setTakeoverRatchetActive(true);
        assertEquals("C/T ratchet", terms(issue).getTakeoverProtectionLabel());

        issue.setSummaryOverrides(override("COPAY", "Soft co-pay"));
        // The COPAY override is shown only once co-pay is active.
        assertNull(terms(issue).getCoPayLabel());
        issue.setCoPayFeatureActive(true);
        assertEquals("Soft co-pay", terms(issue).getCoPayLabel());

        issue.setSummaryOverrides(override("DIVPROT", "Full"));
        // DIVPROT overrides the None above, and with the COPAY override gone co-pay falls back to
        // Yes.
        assertEquals("Full", terms(issue).getDividendProtectionLabel());
        assertEquals("Yes", terms(issue).getCoPayLabel());
    }

    @Test
    public void callsPutsAndCoCo() throws Exception {
        NewIssue issue = new NewIssue();
        DateDouble call = new DateDouble();
        call.Date = date("2029-12-21");
        call.Value = 130;
        issue.setCallLevels(new DateDouble[] {call});
        // Call levels alone are not enough; until calls are active the label is None.
        assertEquals("None", terms(issue).getCallLabel());
        issue.setCallsActive(true);
        assertEquals("@ 130% from Dec 2029", terms(issue).getCallLabel());

        PutLevel put = new PutLevel();
        put.StartDate = date("2029-12-21");
        issue.setPutLevels(new PutLevel[] {put});
        issue.setPutsActive(true);
        issue.setPutPriceType("PUTASACCRETEDAMOUNT");
        issue.setTakeoverActive(true);
        issue.setTakeoverPutActive(true);
        issue.setTakeoverPut(1010.0);
        issue.setDenomination(1000.0);
        issue.setQuoteFormat("ABSUNITS");
        // The takeover put of 1010 on a 1000 denomination in ABSUNITS shows as 101%, after the
        // put's month and accreted-amount price type.
        assertEquals("Dec 2029 @ Accreted Amt; t/o @ 101%", terms(issue).getPutLabel());

        CoCoTriggerData first = new CoCoTriggerData();
        first.Level = 130;
        CoCoTriggerData last = new CoCoTriggerData();
        last.Level = 9999;
        issue.setCoCoTriggerData(new CoCoTriggerData[] {first, last});
        // The triggers show nothing until the feature is active.
        assertNull(terms(issue).getCoCoLabel());
        issue.setCoCoFeatureActive(true);
        assertNull(terms(issue).getCoCoLabel());
        last.EndDate = date("2028-12-22");
        // The end date is taken from the last trigger. While that trigger's level is 9999 no
        // levels appear; at 120 both levels are listed.
        assertEquals("to Dec 2028", terms(issue).getCoCoLabel());
        last.Level = 120;
        assertEquals("130%, 120% to Dec 2028", terms(issue).getCoCoLabel());
    }
}
