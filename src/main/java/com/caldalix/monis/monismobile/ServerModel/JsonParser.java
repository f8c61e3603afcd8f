/*
 * Turns JSON text from the server into model objects: an auth token, a version number, and a list
 * of new-issue records. parseNewIssuesList is the main entry point. It checks the root's data
 * format version against the supported set, then passes each element of "newIssues" to
 * parseNewIssue together with that version. parseNewIssue fills a NewIssue through its setters and
 * hands nested arrays to the small array helpers. When present, it also builds
 * StoredValuationData, with reordered output names, a grid of valuation values and fingerprint
 * charts. Failures surface as MDSDataException subclasses, which the string entry points log and
 * rethrow.
 */
package com.caldalix.monis.monismobile.ServerModel;

import android.util.Log;

import com.caldalix.monis.monismobile.Utils.JsonNode;
import com.caldalix.monis.monismobile.Utils.MDSException;
import com.caldalix.monis.monismobile.Utils.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class JsonParser {

    /**
     * Versions accepted by parseNewIssuesList; any other value is rejected with
     * MDSDataInvalidVersion before any issue is read. Only 11 changes parsing in parseNewIssue;
     * every other version takes the older single-entry path.
     */
    static final HashSet<Integer> SupportedDataFormatVersions = new HashSet<Integer>(Arrays.asList(
        10,
        11
    ));

    /**
     * Base type for the data errors raised in this class, so callers can catch parse problems
     * separately from other MDSException failures.
     */
    public static class MDSDataException extends MDSException
    {
        public MDSDataException() { super(); }
        public MDSDataException(String message) { super(message); }
    }
    /**
     * Raised by parseNewIssuesList when the input string is null or empty, before any JSON parsing
     * is attempted; it carries no message.
     */
    public static class MDSDataExceptionNoData extends MDSDataException {}
    /**
     * Raised when the root's dataFormatVersion is not in SupportedDataFormatVersions; it carries
     * no message.
     */
    public static class MDSDataInvalidVersion extends MDSDataException {}

    /**
     * Maps a JSON array of {Date, Value} objects to DateDouble entries in the same order. A null
     * input gives null rather than an empty array, so callers can tell "absent" from "empty". A
     * zero-length input gives a zero-length result.
     */
    static DateDouble[] parseDateDoubleArray(JsonNode[] array) throws MDSDataException
    {
        DateDouble[] result;
        if (array == null) result = null;
        else
        {
            result = new DateDouble[array.length];
            for (int i = 0; i < result.length; i++)
            {
                JsonNode item = array[i];

                result[i] = new DateDouble();
                // Both fields are read with the NonNullable getters, so every element must carry a
                // Date and a Value; any MDSDataException from a getter aborts the whole array.
                result[i].Date = item.getDateOnlyNonNullable("Date");
                result[i].Value = item.getDoubleNonNullable("Value");
            }
        }
        return result;
    }
    /**
     * Same pattern as parseDateDoubleArray for put schedules: null in, null out, and each element
     * must supply all six fields.
     */
    static PutLevel[] parsePutLevelArray(JsonNode[] array) throws MDSDataException
    {
        PutLevel[] result;
        if (array == null) result = null;
        else
        {
            result = new PutLevel[array.length];
            for (int i = 0; i < result.length; i++)
            {
                JsonNode item = array[i];

                result[i] = new PutLevel();
                result[i].StartDate = item.getDateOnlyNonNullable("StartDate");
                result[i].EndDate = item.getDateOnlyNonNullable("EndDate");
                result[i].Level = item.getDoubleNonNullable("Level");
                result[i].Tranche = item.getDoubleNonNullable("Tranche");
                result[i].Trigger = item.getDoubleNonNullable("Trigger");
                result[i].Continuous = item.getBooleanNonNullable("Continuous");
            }
        }
        return result;
    }

    /**
     * Builds CoCo trigger entries in input order. Null maps to null, and Expression and ChangeFreq
     * are kept as raw strings without interpretation here.
     */
    static CoCoTriggerData[] parseCoCoTriggerDataArray(JsonNode[] array) throws MDSDataException
    {
        CoCoTriggerData[] result;
        if (array == null) result = null;
        else
        {
            result = new CoCoTriggerData[array.length];
            for (int i = 0; i < result.length; i++)
            {
                JsonNode item = array[i];

                result[i] = new CoCoTriggerData();
                result[i].StartDate = item.getDateOnlyNonNullable("StartDate");
                result[i].EndDate = item.getDateOnlyNonNullable("EndDate");
                result[i].Level = item.getDoubleNonNullable("Level");
                result[i].ChangeRate = item.getDoubleNonNullable("ChangeRate");
                result[i].Expression = item.getStringNonNullable("Expression");
                result[i].ExtremeLevel = item.getDoubleNonNullable("ExtremeLevel");
                result[i].ChangeFreq = item.getStringNonNullable("ChangeFreq");
            }
        }
        return result;
    }

    /**
     * Reads field/value string pairs in order. Duplicate Field names are kept as separate entries,
     * because nothing here merges or checks them.
     */
    static SummaryOverride[] parseSummaryOverrides(JsonNode[] array) throws MDSDataException
    {
        SummaryOverride[] result;
        if (array == null) result = null;
        else
        {
            result = new SummaryOverride[array.length];
            for (int i = 0; i < result.length; i++)
            {
                JsonNode item = array[i];

                result[i] = new SummaryOverride();
                result[i].Field = item.getStringNonNullable("Field");
                result[i].Value = item.getStringNonNullable("Value");
            }
        }
        return result;
    }

    /**
     * Fills one NewIssue from a JSON object. Name and MonisID go through NonNullable getters; the
     * remaining scalars use Nullable getters. dataFormatVersion decides only how the
     * stored-valuation grid dimensions are read: 11 reads them from the JSON, and anything else
     * synthesises them.
     */
    public static NewIssue parseNewIssue(JsonNode obj, int dataFormatVersion) throws MDSDataException
    {
        NewIssue newIssue = new NewIssue();
        newIssue.setName(obj.getStringNonNullable("Name"));
        newIssue.setMonisId(obj.getStringNonNullable("MonisID"));
        newIssue.setIssuerName(obj.getStringNullable("IssuerName"));
        newIssue.setIssueCurrency(obj.getStringNullable("IssueCurrency"));
        newIssue.setLeadManagers(obj.getArrayNullableOfStringsNonNull("LeadManagers"));
        // CallLevels and TriggerLevels share the same {Date, Value} shape, so both go through
        // parseDateDoubleArray; a missing array leaves the setter receiving null.
        newIssue.setCallLevels(parseDateDoubleArray(obj.getArrayNullableOfObjectsNonNull("CallLevels")));
        newIssue.setTriggerLevels(parseDateDoubleArray(obj.getArrayNullableOfObjectsNonNull("TriggerLevels")));
        newIssue.setPutLevels(parsePutLevelArray(obj.getArrayNullableOfObjectsNonNull("PutLevels")));
        newIssue.setCBType(obj.getStringNullable("CBType"));
        newIssue.setConversionAs(obj.getStringNullable("ConversionAs"));
        newIssue.setYieldType(obj.getStringNullable("YieldType"));
        newIssue.setStockName(obj.getStringNullable("StockName"));
        newIssue.setStockShortName(obj.getStringNullable("StockShortName"));
        newIssue.setMdsUpdateNotes(obj.getStringNullable("MDSUpdateNotes"));
        newIssue.setIssueSize(obj.getDoubleNullable("IssueSize"));
        newIssue.setBestIssueCoupon(obj.getDoubleNullable("BestIssueCoupon"));
        newIssue.setWorstIssueCoupon(obj.getDoubleNullable("WorstIssueCoupon"));
        newIssue.setBestIssueYield(obj.getDoubleNullable("BestIssueYield"));
        newIssue.setWorstIssueYield(obj.getDoubleNullable("WorstIssueYield"));
        newIssue.setBestIssueConversion(obj.getDoubleNullable("BestIssueConversion"));
        newIssue.setWorstIssueConversion(obj.getDoubleNullable("WorstIssueConversion"));
        newIssue.setBestIssuePrice(obj.getDoubleNullable("BestIssuePrice"));
        newIssue.setWorstIssuePrice(obj.getDoubleNullable("WorstIssuePrice"));
        newIssue.setCouponRate(obj.getDoubleNullable("CouponRate"));
        newIssue.setIssuePremium(obj.getDoubleNullable("IssuePremium"));
        newIssue.setIssueYield(obj.getDoubleNullable("IssueYield"));
        newIssue.setUseFlatCoupon(obj.getBooleanNullable("UseFlatCoupon"));
        newIssue.setPerpetualBond(obj.getBooleanNullable("PerpetualBond"));
        newIssue.setMandatoryConversion(obj.getBooleanNullable("MandatoryConversion"));
        newIssue.setExchangeable(obj.getBooleanNullable("Exchangeable"));
        newIssue.setNewIssueAdded(obj.getDateTimeNullable("NewIssueAdded"));
        newIssue.setIssueDate(obj.getDateOnlyNullable("IssueDate"));
        newIssue.setFirstSettlementDate(obj.getDateOnlyNullable("FirstSettlementDate"));
        newIssue.setBondRedemptionDate(obj.getDateOnlyNullable("BondRedemptionDate"));
        newIssue.setProtectionFeatureActive(obj.getBooleanNullable("ProtectionFeatureActive"));
        newIssue.setProtectionType(obj.getStringNullable("ProtectionType"));
        newIssue.setCoCAdjustmentType(obj.getStringNullable("CoCAdjustmentType"));
        newIssue.setCoCoFeatureActive(obj.getBooleanNullable("CoCoFeatureActive"));
        newIssue.setCoPayFeatureActive(obj.getBooleanNullable("CoPayFeatureActive"));
        newIssue.setTakeoverRatchetActive(obj.getBooleanNullable("TakeoverRatchetActive"));
        newIssue.setCallsActive(obj.getBooleanNullable("CallsActive"));
        newIssue.setCoCoTriggerData(parseCoCoTriggerDataArray(obj.getArrayNullableOfObjectsNonNull("CoCoTriggerData")));
        newIssue.setSummaryOverrides(parseSummaryOverrides(obj.getArrayNullableOfObjectsNonNull("SummaryOverrides")));
        newIssue.setTakeoverActive(obj.getBooleanNullable("TakeoverActive"));
        newIssue.setQuoteFormat(obj.getStringNullable("QuoteFormat"));
        newIssue.setPutsActive(obj.getBooleanNullable("PutsActive"));
        newIssue.setTakeoverPut(obj.getDoubleNullable("TakeoverPut"));
        newIssue.setTakeoverPutActive(obj.getBooleanNullable("TakeoverPutActive"));
        newIssue.setDenomination(obj.getDoubleNullable("Denomination"));
        newIssue.setPutPriceType(obj.getStringNullable("PutPriceType"));
        newIssue.setPEPSDualVolSkew(obj.getDoubleNullable("PEPSDualVolSkew"));

        // parse stored valuation data
        if(obj.existsAndNonNull("StoredValuationData")) {
            JsonNode storedValuationDataObj = obj.getObject("StoredValuationData");
            JsonNode indicativeOutputsObj = storedValuationDataObj.getObject("IndicativeOutputs");
            StoredValuationData storedValuationData = new StoredValuationData();
            storedValuationData.CalculationDate = storedValuationDataObj.getDateOnlyNullable("CalculationDate");
            storedValuationData.IndicativeOutputs = new StoredValuationData.IndicativeOutputs();
            // The received names are reordered into a fresh array instead of being stored as they
            // arrive; see IndicativeOutputsOrder.
            String[] outputNames = indicativeOutputsObj.getArrayNonNullOfStringsNonNull("OutputNames");
            // The reorder table has a fixed length, so any other count would index past either
            // array. The check rejects that case with a message-less MDSDataException before the
            // loop runs.
            if(outputNames.length != IndicativeOutputsOrder.length) throw new MDSDataException();
            storedValuationData.IndicativeOutputs.OutputNames = new String[outputNames.length];
            for(int i = 0; i < outputNames.length; i++){
                // Stored slot i takes the received name at IndicativeOutputsOrder[i]. For received
                // names [a,b,c,d,e,f], the stored order is [c,b,d,e,a,f].
                int pos = IndicativeOutputsOrder[i];
                storedValuationData.IndicativeOutputs.OutputNames[i] = outputNames[pos];
            }
            storedValuationData.IndicativeOutputs.CreditSpreads = indicativeOutputsObj.getArrayNonNullOfDoublesNonNull("CreditSpreads");
            storedValuationData.IndicativeOutputs.CreditSpreadDefaultIndex = indicativeOutputsObj.getIntNonNullable("CreditSpreadDefaultIndex");
            storedValuationData.IndicativeOutputs.Volatilities = indicativeOutputsObj.getArrayNonNullOfDoublesNonNull("Volatilities");
            storedValuationData.IndicativeOutputs.VolatilityDefaultIndex = indicativeOutputsObj.getIntNonNullable("VolatilityDefaultIndex");
            // Only version 11 sends full stock borrow cost and stock drop axes, together with
            // their default indices.
            if(dataFormatVersion == 11)
            {
                storedValuationData.IndicativeOutputs.StockBorrowCosts = indicativeOutputsObj.getArrayNonNullOfDoublesNonNull("StockBorrowCosts");
                storedValuationData.IndicativeOutputs.StockBorrowCostDefaultIndex = indicativeOutputsObj.getIntNonNullable("StockBorrowCostDefaultIndex");
                storedValuationData.IndicativeOutputs.StockDrops = indicativeOutputsObj.getArrayNonNullOfDoublesNonNull("StockDrops");
                storedValuationData.IndicativeOutputs.StockDropDefaultIndex = indicativeOutputsObj.getIntNonNullable("StockDropDefaultIndex");
            }
            else
            {
                // single-entry arrays for stock borrow cost and stock drop in older formats
                storedValuationData.IndicativeOutputs.StockBorrowCosts = new double[]{ indicativeOutputsObj.getDoubleNonNullable("EquityBorrowCostAtCalc") };
                storedValuationData.IndicativeOutputs.StockBorrowCostDefaultIndex = 0;
                storedValuationData.IndicativeOutputs.StockDrops = new double[]{0};
                storedValuationData.IndicativeOutputs.StockDropDefaultIndex = 0;
            }
            // read Values array
            JsonNode[] arr = indicativeOutputsObj.getArrayNonNullOfObjectsNonNull("Values");
            storedValuationData.IndicativeOutputs.Values = new StoredValuationData.IndicativeOutputsItem[arr.length];
            for (int i = 0; i < arr.length; i++) {
                StoredValuationData.IndicativeOutputsItem newItem = new StoredValuationData.IndicativeOutputsItem();
                // The item is stored before its fields are filled. A failure partway through
                // throws out of parseNewIssue, so the half-filled item never reaches a caller.
                storedValuationData.IndicativeOutputs.Values[i] = newItem;
                // read index object
                newItem.Key = new StoredValuationData.ValuationIndex();
                JsonNode item = arr[i];
                // outputName is read as given. It is not checked against the reordered
                // OutputNames, and the indices are not range-checked against the axis arrays.
                newItem.Key.outputName =
                        item.getObject("Key").getStringNonNullable("outputName");
                newItem.Key.creditSpreadIndex =
                        item.getObject("Key").getIntNonNullable("creditSpreadIndex");
                newItem.Key.volatilityIndex =
                        item.getObject("Key").getIntNonNullable("volatilityIndex");
                // Per-entry borrow cost and drop indices exist only in version 11. Older entries
                // get 0, which matches the single-element axes built above.
                if(dataFormatVersion == 11)
                {
                    newItem.Key.stockBorrowCostIndex =
                            item.getObject("Key").getIntNonNullable("stockBorrowCostIndex");
                    newItem.Key.stockDropIndex =
                            item.getObject("Key").getIntNonNullable("stockDropIndex");
                }
                else
                {
                    // older formats have a single stock borrow cost and stock drop entry
                    newItem.Key.stockBorrowCostIndex = 0;
                    newItem.Key.stockDropIndex = 0;
                }
                // read value object
                JsonNode valueJson = item.getObject("Value");
                // The grid is conversion-case rows (best, mid, worst) by yield-case columns (best,
                // mid, worst). Every cell uses a Nullable getter, so individual cells may be
                // empty, but each of the three row objects is read through getObject.
                newItem.Value = new StoredValuationData.IndicativeOutputsGrid();
                newItem.Value.BestConversion = new StoredValuationData.IndicativeOutputRow();
                newItem.Value.MidConversion = new StoredValuationData.IndicativeOutputRow();
                newItem.Value.WorstConversion = new StoredValuationData.IndicativeOutputRow();
                newItem.Value.BestConversion.BestYield = valueJson.getObject("BestConversion").getDoubleNullable("BestYield");
                newItem.Value.BestConversion.MidYield = valueJson.getObject("BestConversion").getDoubleNullable("MidYield");
                newItem.Value.BestConversion.WorstYield = valueJson.getObject("BestConversion").getDoubleNullable("WorstYield");
                newItem.Value.MidConversion.BestYield = valueJson.getObject("MidConversion").getDoubleNullable("BestYield");
                newItem.Value.MidConversion.MidYield = valueJson.getObject("MidConversion").getDoubleNullable("MidYield");
                newItem.Value.MidConversion.WorstYield = valueJson.getObject("MidConversion").getDoubleNullable("WorstYield");
                newItem.Value.WorstConversion.BestYield = valueJson.getObject("WorstConversion").getDoubleNullable("BestYield");
                newItem.Value.WorstConversion.MidYield = valueJson.getObject("WorstConversion").getDoubleNullable("MidYield");
                newItem.Value.WorstConversion.WorstYield = valueJson.getObject("WorstConversion").getDoubleNullable("WorstYield");
            }
            // parse fingerprint data
            storedValuationData.FingerprintData = loadFingerprintChart(storedValuationDataObj.getObject("FingerprintData"));
            // The explicit null makes an absent or JSON-null FingerprintDataBest leave the field
            // null rather than holding a chart.
            storedValuationData.FingerprintDataBest = null;
            if(storedValuationDataObj.existsAndNonNull("FingerprintDataBest"))
                storedValuationData.FingerprintDataBest = loadFingerprintChart(storedValuationDataObj.getObject("FingerprintDataBest"));
            storedValuationData.FingerprintDataWorst = null;
            if(storedValuationDataObj.existsAndNonNull("FingerprintDataWorst"))
                storedValuationData.FingerprintDataWorst = loadFingerprintChart(storedValuationDataObj.getObject("FingerprintDataWorst"));

            // The issue receives the valuation data only after every part has parsed, so a failure
            // anywhere above leaves nothing half-built on the NewIssue.
            newIssue.setStoredValuationData(storedValuationData);
        }

        return newIssue;
    }

    // source position in the received output names for each stored slot
    static final int[] IndicativeOutputsOrder =
    {
        2,
        1,
        3,
        4,
        0,
        5,
    };

    /**
     * Builds one chart from the four point series plus the CB and equity prices. All fields are
     * required here, and the prices are narrowed from double to float for plotting.
     */
    private static FingerprintData loadFingerprintChart(JsonNode fingerprintJson) throws MDSDataException {
        FingerprintData fingerprintData = new FingerprintData();

        fingerprintData.TheoreticalValuePoints = fillPointsArray(fingerprintJson.getArrayNonNullOfObjectsNonNull("TheoreticalValuePoints"));
        fingerprintData.ParityPoints = fillPointsArray(fingerprintJson.getArrayNonNullOfObjectsNonNull("ParityPoints"));
        fingerprintData.BondFloorPoints = fillPointsArray(fingerprintJson.getArrayNonNullOfObjectsNonNull("BondFloorPoints"));
        fingerprintData.PepsPayoffPoints = fillPointsArray(fingerprintJson.getArrayNonNullOfObjectsNonNull("PepsPayoffPoints"));
        fingerprintData.CBPrice = (float) fingerprintJson.getDoubleNonNullable("CBPrice");
        fingerprintData.EquityPrice = (float) fingerprintJson.getDoubleNonNullable("EquityPrice");

        // IsPeps is required as well; the PEPS payoff series is read whatever this flag says.
        fingerprintData.IsPeps = fingerprintJson.getBooleanNonNullable("IsPeps");

        return fingerprintData;
    }

    /**
     * Converts {x, y} objects into DataPoints in input order, narrowing each coordinate to float.
     * An empty JSON array yields an empty array, not null.
     */
    private static FingerprintData.DataPoint[] fillPointsArray(JsonNode[] jsonArray) throws MDSDataException {
        ArrayList<FingerprintData.DataPoint> results = new ArrayList<FingerprintData.DataPoint>();

        for (int i = 0; i < jsonArray.length; i++) {
            FingerprintData.DataPoint dataPoint = new FingerprintData.DataPoint();
            dataPoint.x = (float) jsonArray[i].getDoubleNonNullable("x");
            dataPoint.y = (float) jsonArray[i].getDoubleNonNullable("y");
            results.add(dataPoint);
        }
        return results.toArray(new FingerprintData.DataPoint[0]);
    }

    /**
     * Reads the "token" string from a response body. Data errors are logged under the app tag and
     * rethrown unchanged, so callers still see the specific subclass.
     */
    public static String parseToken (String jsonData) throws MDSException {
        try {
            return new JsonNode(jsonData).getStringNonNullable("token");
        }
        catch (MDSDataException je) {
            Log.e(Tags.APP, "Error parsing JSON object", je);
            throw je;
        }
    }

    /**
     * Reads "versionNumber" as an int, with the same log-and-rethrow handling as parseToken.
     */
    public static int parseVersionInfo (String jsonData) throws MDSException {
        try {
            return new JsonNode(jsonData).getIntNonNullable("versionNumber");
        }
        catch (MDSDataException je) {
            Log.e(Tags.APP, "Error parsing JSON object", je);
            throw je;
        }
    }

    /**
     * Parses the whole new-issues response into a list in server order. Empty or null input is
     * rejected as MDSDataExceptionNoData without logging, because that check sits outside the try.
     */
    public static ArrayList<NewIssue> parseNewIssuesList(String jsonData) throws MDSDataException
    {
        ArrayList<NewIssue> list = new ArrayList<>();

        if (jsonData == null || jsonData.length() == 0)
            throw new MDSDataExceptionNoData();

        try {
            JsonNode root = new JsonNode(jsonData);
            int dataFormatVersion = root.getIntNonNullable("dataFormatVersion");
            // The version check sits inside the try, so MDSDataInvalidVersion is logged by the
            // catch below before it propagates.
            if(!SupportedDataFormatVersions.contains(dataFormatVersion))
                throw new MDSDataInvalidVersion();

            JsonNode[] newIssueJsonNodes = root.getArrayNonNullOfObjectsNonNull("newIssues");
            // One failing issue aborts the whole call. There is no partial list, because the
            // exception escapes before the return.
            for (JsonNode node: newIssueJsonNodes) {
                NewIssue newIssue = parseNewIssue(node, dataFormatVersion);
                list.add(newIssue);
            }
        } catch (MDSDataException je) {
            Log.e(Tags.APP, "Error parsing JSON object", je);
            throw je;
        }

        return list;
    }
}
