/*
 * Mutable data holder for one new issue. Each value sits in its own field and is read and written
 * through a plain getter/setter pair with no validation, copying or defaults. Every field is a
 * reference type, so each starts as null until its setter runs. The exception is the summary
 * overrides: they arrive as an array of SummaryOverride field/value pairs and are folded into a
 * lookup map that getSummaryOverride queries. NewIssueList keys instances by getMonisId, so that
 * id must be set for an issue to be found again.
 */
package com.caldalix.monis.monismobile.ServerModel;

import java.util.Date;
import java.util.HashMap;

public class NewIssue {
    /**
     * Also the whole result of toString, so it decides how an issue prints.
     */
    private String mName;
    private String mIssuerName;
    private String mIssueCurrency;
    private String[] mLeadManagers;
    /**
     * Arrays like this one are stored as passed in. Null means nothing was set, which is different
     * from an empty array.
     */
    private DateDouble[] mCallLevels;
    /**
     * Flags are boxed Boolean and can be null. Unboxing a null in a condition such as if
     * (getCallsActive()) throws NullPointerException, so test against Boolean.TRUE or check for
     * null first.
     */
    private Boolean mCallsActive;
    private DateDouble[] mTriggerLevels;
    private PutLevel[] mPutLevels;
    private String mCBType;
    private String mConversionAs;
    private String mYieldType;
    private String mStockName;
    private String mStockShortName;
    private String mMdsUpdateNotes;
    /**
     * Numeric values are boxed Double for the same reason: null marks an unset value, and unboxing
     * it into a double throws NullPointerException.
     */
    private Double mIssueSize;
    /**
     * Each best/worst pair is two independent fields. Nothing here requires best to be above or
     * below worst, or both to be set together.
     */
    private Double mBestIssueCoupon;
    private Double mWorstIssueCoupon;
    private Double mBestIssueYield;
    private Double mWorstIssueYield;
    private Double mBestIssueConversion;
    private Double mWorstIssueConversion;
    private Double mBestIssuePrice;
    private Double mWorstIssuePrice;
    private Double mCouponRate;
    private Double mIssuePremium;
    private Double mIssueYield;
    private Boolean mUseFlatCoupon;
    private Boolean mPerpetualBond;
    private Boolean mMandatoryConversion;
    private Boolean mExchangeable;
    private Boolean mTakeoverRatchetActive;
    private Boolean mTakeoverPutActive;
    private Boolean mTakeoverActive;
    private CoCoTriggerData[] mCoCoTriggerData;
    private Boolean mPutsActive;
    private Boolean mProtectionFeatureActive;
    private String mProtectionType;
    private String mCoCAdjustmentType;
    private Boolean mCoCoFeatureActive;
    private Boolean mCoPayFeatureActive;
    /**
     * Stays null until setSummaryOverrides receives a non-empty array. getSummaryOverride treats
     * null as having no overrides.
     */
    private HashMap<String, String> mSummaryOverrides;
    private Double mTakeoverPut;
    private String mQuoteFormat;
    private String mMonisId;
    private Double mDenomination;
    private String mPutPriceType;
    private Double mPEPSDualVolSkew;

    /**
     * java.util.Date is mutable, and these getters hand out the stored instance. Changing a
     * returned Date changes the date held by this issue.
     */
    private Date mIssueDate;
    private Date mFirstSettlementDate;
    private Date mBondRedemptionDate;

    /**
     * Holds the nested valuation grid and fingerprint records. It is only passed through here and
     * never inspected.
     */
    private StoredValuationData mStoredValuationData;

    private Date mNewIssueAdded;


    /**
     * NewIssueList uses this value as the map key. Two issues with the same id collapse to the one
     * parsed last.
     */
    public String getMonisId() {
        return mMonisId;
    }

    public void setMonisId(String value) {
        mMonisId = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

    public String getIssuerName() {
        return mIssuerName;
    }

    public void setIssuerName(String issuerName) {
        this.mIssuerName = issuerName;
    }

    public String getIssueCurrency() {
        return mIssueCurrency;
    }

    public void setIssueCurrency(String issueCurrency) {
        this.mIssueCurrency = issueCurrency;
    }

    /**
     * Returns the stored array itself, not a copy. Writing into the returned array changes this
     * issue's lead managers.
     */
    public String[] getLeadManagers() {
        return mLeadManagers;
    }

    /**
     * Keeps a reference to the caller's array, so later changes the caller makes to that array
     * show up here too.
     */
    public void setLeadManagers(String[] leadManagers) {
        this.mLeadManagers = leadManagers;
    }

    public DateDouble[] getCallLevels() {
        return mCallLevels;
    }

    public void setCallLevels(DateDouble[] callLevels) {
        this.mCallLevels = callLevels;
    }

    public Boolean getCallsActive() {
        return mCallsActive;
    }

    public void setCallsActive(Boolean value) {
        this.mCallsActive = value;
    }

    public DateDouble[] getTriggerLevels() {
        return mTriggerLevels;
    }

    public void setTriggerLevels(DateDouble[] triggerLevels) {
        this.mTriggerLevels = triggerLevels;
    }

    /**
     * Returns the stored PutLevel array by reference. Its elements have public mutable fields, so
     * edits through it affect this issue.
     */
    public PutLevel[] getPutLevels() {
        return mPutLevels;
    }

    public void setPutLevels(PutLevel[] putLevels) {
        this.mPutLevels = putLevels;
    }

    public String getCBType() {
        return mCBType;
    }

    public void setCBType(String CBType) {
        this.mCBType = CBType;
    }

    public String getConversionAs() {
        return mConversionAs;
    }

    public void setConversionAs(String conversionAs) {
        this.mConversionAs = conversionAs;
    }

    public String getYieldType() {
        return mYieldType;
    }

    public void setYieldType(String yieldType) {
        this.mYieldType = yieldType;
    }

    public String getStockName() {
        return mStockName;
    }

    public void setStockName(String stockName) {
        this.mStockName = stockName;
    }

    public String getStockShortName() {
        return mStockShortName;
    }

    public void setStockShortName(String stockShortName) {
        this.mStockShortName = stockShortName;
    }

    public String getMdsUpdateNotes() {
        return mMdsUpdateNotes;
    }

    public void setMdsUpdateNotes(String mdsUpdateNotes) {
        this.mMdsUpdateNotes = mdsUpdateNotes;
    }

    public Double getIssueSize() {
        return mIssueSize;
    }

    public void setIssueSize(Double issueSize) {
        this.mIssueSize = issueSize;
    }

    public Double getBestIssueCoupon() {
        return mBestIssueCoupon;
    }

    public void setBestIssueCoupon(Double bestIssueCoupon) {
        this.mBestIssueCoupon = bestIssueCoupon;
    }

    public Double getWorstIssueCoupon() {
        return mWorstIssueCoupon;
    }

    public void setWorstIssueCoupon(Double worstIssueCoupon) {
        this.mWorstIssueCoupon = worstIssueCoupon;
    }

    public Double getBestIssueYield() {
        return mBestIssueYield;
    }

    public void setBestIssueYield(Double bestIssueYield) {
        this.mBestIssueYield = bestIssueYield;
    }

    public Double getWorstIssueYield() {
        return mWorstIssueYield;
    }

    public void setWorstIssueYield(Double worstIssueYield) {
        this.mWorstIssueYield = worstIssueYield;
    }

    public Double getBestIssueConversion() {
        return mBestIssueConversion;
    }

    public void setBestIssueConversion(Double bestIssueConversion) {
        this.mBestIssueConversion = bestIssueConversion;
    }

    public Double getWorstIssueConversion() {
        return mWorstIssueConversion;
    }

    public void setWorstIssueConversion(Double worstIssueConversion) {
        this.mWorstIssueConversion = worstIssueConversion;
    }

    public Double getBestIssuePrice() {
        return mBestIssuePrice;
    }

    public void setBestIssuePrice(Double bestIssuePrice) {
        this.mBestIssuePrice = bestIssuePrice;
    }

    public Double getWorstIssuePrice() {
        return mWorstIssuePrice;
    }

    public void setWorstIssuePrice(Double worstIssuePrice) {
        this.mWorstIssuePrice = worstIssuePrice;
    }

    public Double getCouponRate() {
        return mCouponRate;
    }

    public void setCouponRate(Double value) {
        this.mCouponRate = value;
    }

    public Double getIssuePremium() {
        return mIssuePremium;
    }

    public void setIssuePremium(Double value) {
        this.mIssuePremium = value;
    }

    public Double getIssueYield() {
        return mIssueYield;
    }

    public void setIssueYield(Double value) {
        this.mIssueYield = value;
    }

    public Boolean getUseFlatCoupon() {
        return mUseFlatCoupon;
    }

    public void setUseFlatCoupon(Boolean useFlatCoupon) {
        this.mUseFlatCoupon = useFlatCoupon;
    }

    public Boolean getPerpetualBond() {
        return mPerpetualBond;
    }

    public void setPerpetualBond(Boolean perpetualBond) {
        this.mPerpetualBond = perpetualBond;
    }

    public Boolean getMandatoryConversion() {
        return mMandatoryConversion;
    }

    public void setMandatoryConversion(Boolean mandatoryConversion) {
        this.mMandatoryConversion = mandatoryConversion;
    }

    public Boolean getExchangeable() {
        return mExchangeable;
    }

    public void setExchangeable(Boolean exchangeable) {
        this.mExchangeable = exchangeable;
    }

    public Date getNewIssueAdded() {
        return mNewIssueAdded;
    }

    public void setNewIssueAdded(Date newIssueAdded) {
        this.mNewIssueAdded = newIssueAdded;
    }

    public Date getIssueDate() {
        return mIssueDate;
    }

    public void setIssueDate(Date value) {
        mIssueDate = value;
    }

    public Date getFirstSettlementDate() {
        return mFirstSettlementDate;
    }

    public void setFirstSettlementDate(Date firstSettlementDate) {
        this.mFirstSettlementDate = firstSettlementDate;
    }

    public Date getBondRedemptionDate() {
        return mBondRedemptionDate;
    }

    public void setBondRedemptionDate(Date bondRedemptionDate) {
        this.mBondRedemptionDate = bondRedemptionDate;
    }

    /**
     * Replaces the reference only. Passing null removes any previously stored valuation data.
     */
    public void setStoredValuationData(StoredValuationData value) {
        mStoredValuationData = value;
    }

    public StoredValuationData getStoredValuationData() {
        return mStoredValuationData;
    }

    public Boolean getProtectionFeatureActive() {
        return mProtectionFeatureActive;
    }

    public void setProtectionFeatureActive(Boolean value) {
        mProtectionFeatureActive = value;
    }

    public String getProtectionType() {
        return mProtectionType;
    }

    public void setProtectionType(String value) {
        mProtectionType = value;
    }

    public String getCoCAdjustmentType() {
        return mCoCAdjustmentType;
    }

    public void setCoCAdjustmentType(String value) {
        mCoCAdjustmentType = value;
    }

    public Boolean getCoCoFeatureActive() {
        return mCoCoFeatureActive;
    }

    public void setCoCoFeatureActive(Boolean value) {
        mCoCoFeatureActive = value;
    }

    public Boolean getCoPayFeatureActive() {
        return mCoPayFeatureActive;
    }

    public void setCoPayFeatureActive(Boolean value) {
        mCoPayFeatureActive = value;
    }

    public Boolean getTakeoverRatchetActive() {
        return mTakeoverRatchetActive;
    }

    public void setTakeoverRatchetActive(Boolean value) {
        mTakeoverRatchetActive = value;
    }

    public Boolean getTakeoverPutActive() {
        return mTakeoverPutActive;
    }

    public void setTakeoverPutActive(Boolean value) {
        mTakeoverPutActive = value;
    }

    public Double getTakeoverPut() {
        return mTakeoverPut;
    }

    public void setTakeoverPut(Double value) {
        mTakeoverPut = value;
    }

    public Boolean getPutsActive() {
        return mPutsActive;
    }

    public void setPutsActive(Boolean value) {
        mPutsActive = value;
    }

    /**
     * Returns the stored array by reference, like the other array getters.
     */
    public CoCoTriggerData[] getCoCoTriggerData() {
        return mCoCoTriggerData;
    }

    public void setCoCoTriggerData(CoCoTriggerData[] value) {
        mCoCoTriggerData = value;
    }

    public Boolean getTakeoverActive() {
        return mTakeoverActive;
    }

    public void setTakeoverActive(Boolean value) {
        mTakeoverActive = value;
    }

    public String getQuoteFormat() {
        return mQuoteFormat;
    }

    public void setQuoteFormat(String value) {
        mQuoteFormat = value;
    }

    public Double getDenomination() {
        return mDenomination;
    }

    public void setDenomination(Double value) {
        mDenomination = value;
    }

    public String getPutPriceType() {
        return mPutPriceType;
    }

    public void setPutPriceType(String value) {
        mPutPriceType = value;
    }

    public Double getPEPSDualVolSkew() {
        return mPEPSDualVolSkew;
    }

    public void setPEPSDualVolSkew(Double value) {
        mPEPSDualVolSkew = value;
    }

    /**
     * Returns the name alone. The result is null when no name is set, and issues with equal names
     * print identically.
     */
    public String toString() {
        return mName;
    }

    /**
     * Builds a new map from each entry's Field to its Value, replacing any earlier map. A null or
     * empty array returns early and keeps the previous map rather than clearing it. When two
     * entries share a Field, the later one wins because HashMap.put overwrites: [{A,1},{A,2}]
     * leaves A mapped to 2. Every element must be non-null, since so.Field is read directly.
     */
    public void setSummaryOverrides(SummaryOverride[] value) {
        if(value == null || value.length == 0){
            return;
        }

        mSummaryOverrides = new HashMap<>();
        for(SummaryOverride so: value){
            mSummaryOverrides.put(so.Field, so.Value);
        }
    }

    /**
     * Returns null both when no overrides were loaded and when the field has no entry, so callers
     * cannot tell those cases apart. Matching uses exact String equality through HashMap, so case
     * matters. A stored null Value also comes back as null.
     */
    public String getSummaryOverride(String field) {
        if(mSummaryOverrides != null && mSummaryOverrides.containsKey(field)){
            return mSummaryOverrides.get(field);
        }
        return null;
    }
}
