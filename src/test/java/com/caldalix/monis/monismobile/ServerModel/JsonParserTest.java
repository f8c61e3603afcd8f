/*
 * Feeds hand-built JSON strings and a push Bundle into JsonParser.parseNewIssuesList and the
 * JsonNode getters. It checks which inputs are accepted, which MDSDataException subtype each
 * rejection raises, and how a format-10 payload is widened to the format-11 shape. The helpers
 * list and issueWithValuation compose the payloads, so each case differs only in the version
 * number or one field.
 */
package com.caldalix.monis.monismobile.ServerModel;

import android.os.Bundle;

import com.caldalix.monis.monismobile.AppTestBase;
import com.caldalix.monis.monismobile.Utils.JsonNode;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class JsonParserTest extends AppTestBase {

    /**
     * Wraps already-serialised issue objects in the top-level envelope. With no issues it gives an
     * empty newIssues array.
     */
    static String list(int version, String... issues) {
        return "{\"dataFormatVersion\": " + version + ", \"newIssues\": [" + String.join(",", issues) + "]}";
    }

    /**
     * One issue whose valuation has two-entry borrow-cost and stock-drop grids, each with default
     * index 1, and a single value keyed to index 1 of both. The caller supplies the output-name
     * array. The grid carries a null MidYield, FingerprintDataBest is null and
     * FingerprintDataWorst is absent, so the nullable paths are exercised.
     */
    static String issueWithValuation(String names) {
        String grid = "{\"BestYield\": 1, \"MidYield\": null, \"WorstYield\": 3}";
        String fingerprint = "{\"TheoreticalValuePoints\": [], \"ParityPoints\": [], \"BondFloorPoints\": [],"
                + " \"PepsPayoffPoints\": [], \"CBPrice\": 100, \"EquityPrice\": 50, \"IsPeps\": false}";
        return "{\"Name\": \"V\", \"MonisID\": \"V1\", \"StoredValuationData\": {\"CalculationDate\": \"2026-12-14\","
                + " \"IndicativeOutputs\": {\"OutputNames\": " + names + ", \"CreditSpreads\": [100],"
                + " \"CreditSpreadDefaultIndex\": 0, \"Volatilities\": [30], \"VolatilityDefaultIndex\": 0,"
                + " \"StockBorrowCosts\": [0, 1], \"StockBorrowCostDefaultIndex\": 1, \"StockDrops\": [0, 5],"
                + " \"StockDropDefaultIndex\": 1, \"EquityBorrowCostAtCalc\": 0.75,"
                + " \"Values\": [{\"Key\": {\"outputName\": \"a\", \"creditSpreadIndex\": 0, \"volatilityIndex\": 0,"
                + " \"stockBorrowCostIndex\": 1, \"stockDropIndex\": 1}, \"Value\": {\"BestConversion\": " + grid
                + ", \"MidConversion\": " + grid + ", \"WorstConversion\": " + grid + "}}]},"
                + " \"FingerprintData\": " + fingerprint + ", \"FingerprintDataBest\": null}}";
    }

    /**
     * Six distinct names, the count the parser insists on; five are rejected further down.
     */
    static final String SIX_NAMES = "[\"a\", \"b\", \"c\", \"d\", \"e\", \"f\"]";

    @Test
    public void onlyFormatVersions10And11AreRead_andEmptyDataIsNoData() throws Exception {
        String issue = "{\"Name\": \"N\", \"MonisID\": \"M\"}";
        // Versions 10 and 11 both parse, version 12 raises the version exception, and an empty
        // string raises the no-data exception rather than a general parse error.
        assertEquals(1, JsonParser.parseNewIssuesList(list(10, issue)).size());
        assertEquals(1, JsonParser.parseNewIssuesList(list(11, issue)).size());
        assertThrows(JsonParser.MDSDataInvalidVersion.class, () -> JsonParser.parseNewIssuesList(list(12, issue)));
        assertThrows(JsonParser.MDSDataExceptionNoData.class, () -> JsonParser.parseNewIssuesList(""));
    }

    @Test
    public void anIssueWithoutItsRequiredFieldsFailsTheWholeList() {
        // The bad issues are: no MonisID, no Name, an IssueDate that is not a date, and a call
        // level with a date but no value.
        for (String bad : new String[] {"{\"Name\": \"N\"}", "{\"MonisID\": \"M\"}", "{\"Name\": \"N\", \"MonisID\": \"M\", \"IssueDate\": \"soon\"}",
                "{\"Name\": \"N\", \"MonisID\": \"M\", \"CallLevels\": [{\"Date\": \"2027-01-01\"}]}"}) {
            // A valid issue comes first, so the whole list fails rather than the bad entry being
            // skipped. Passing bad as the message names the failing case.
            JsonParser.MDSDataException refused = assertThrows(bad, JsonParser.MDSDataException.class,
                    () -> JsonParser.parseNewIssuesList(list(11, "{\"Name\": \"ok\", \"MonisID\": \"ok\"}", bad)));
            // Every failure here must be a general data error and never be mistaken for a version
            // mismatch.
            assertFalse(refused instanceof JsonParser.MDSDataInvalidVersion);
        }
    }

    @Test
    public void format11ReadsTheStockGrids_format10GetsSingleEntryOnes() throws Exception {
        // In format 11 the grids, their default indices, the value keys and a null yield all come
        // through as sent.
        StoredValuationData.IndicativeOutputs v11 = JsonParser.parseNewIssuesList(list(11, issueWithValuation(SIX_NAMES)))
                .get(0).getStoredValuationData().IndicativeOutputs;
        assertArrayEquals(new double[] {0, 5}, v11.StockDrops, 0);
        assertEquals(1, v11.StockBorrowCostDefaultIndex);
        assertEquals(1, v11.Values[0].Key.stockDropIndex);
        assertNull(v11.Values[0].Value.MidConversion.MidYield);

        // Read as format 10, the same payload keeps no grids. Borrow costs become the single
        // EquityBorrowCostAtCalc value 0.75, drops become {0}, and the default index and key
        // indices are reset to 0, so the key still points inside the one-entry arrays.
        StoredValuationData v10 = JsonParser.parseNewIssuesList(list(10, issueWithValuation(SIX_NAMES)))
                .get(0).getStoredValuationData();
        assertArrayEquals(new double[] {0.75}, v10.IndicativeOutputs.StockBorrowCosts, 0);
        assertArrayEquals(new double[] {0}, v10.IndicativeOutputs.StockDrops, 0);
        assertEquals(0, v10.IndicativeOutputs.StockBorrowCostDefaultIndex);
        assertEquals(0, v10.IndicativeOutputs.Values[0].Key.stockBorrowCostIndex);
        assertEquals(0, v10.IndicativeOutputs.Values[0].Key.stockDropIndex);
        // Only the plain fingerprint survives in format 10; the best and worst fingerprints are
        // null.
        assertNotNull(v10.FingerprintData);
        assertNull(v10.FingerprintDataBest);
        assertNull(v10.FingerprintDataWorst);
    }

    @Test
    public void outputNamesAreStoredInTheAppsOrder_andMustBeSix() throws Exception {
        String[] names = JsonParser.parseNewIssuesList(list(11, issueWithValuation(SIX_NAMES)))
                .get(0).getStoredValuationData().IndicativeOutputs.OutputNames;
        // Names sent as a..f are stored as c, b, d, e, a, f: stored[0] is sent[2], stored[4] is
        // sent[0], while b and f keep their places.
        assertEquals(Arrays.asList("c", "b", "d", "e", "a", "f"), Arrays.asList(names));
        assertThrows(JsonParser.MDSDataException.class,
                () -> JsonParser.parseNewIssuesList(list(11, issueWithValuation("[\"a\", \"b\", \"c\", \"d\", \"e\"]"))));
    }

    @Test
    public void dateTimesMustBeUtc_withOrWithoutMilliseconds_andDatesAreDayOnly() throws Exception {
        // JsonNode can be built straight from a JSON string, so date parsing is checked without an
        // issue around it.
        JsonNode node = new JsonNode("{\"ms\": \"2026-12-14T07:30:00.250Z\", \"s\": \"2026-12-14T07:30:00Z\","
                + " \"offset\": \"2026-12-14T07:30:00+01:00\", \"day\": \"2026-12-14\", \"none\": null}");
        // The formatter is pinned to UTC so the expected text does not depend on the machine's
        // zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Fractional seconds are kept (250 ms), a time without them reads as .000, and a JSON null
        // gives null.
        assertEquals("2026-12-14 07:30:00.250", utc.format(node.getDateTimeNullable("ms")));
        assertEquals("2026-12-14 07:30:00.000", utc.format(node.getDateTimeNullable("s")));
        assertNull(node.getDateTimeNullable("none"));
        // This formatter uses the default zone, so the check passes only if the day parses to 14
        // December in that zone.
        assertEquals("2026-12-14", new SimpleDateFormat("yyyy-MM-dd").format(node.getDateOnlyNullable("day")));
        // A +01:00 offset is refused even though it is a valid ISO time, and the non-nullable
        // getter throws on null instead of returning it.
        assertThrows(JsonParser.MDSDataException.class, () -> node.getDateTimeNullable("offset"));
        assertThrows(JsonParser.MDSDataException.class, () -> node.getDateTimeNonNullable("none"));
    }

    @Test
    public void aBundleReadsAsJson_withNumbersSentAsText() throws Exception {
        // Push data arrives as string values, so getIntNullable has to turn "0" into 0; a key that
        // is absent gives null.
        Bundle bundle = new Bundle();
        bundle.putString("payloadFormatVersion", "0");
        bundle.putString("subject", "s");
        JsonNode node = new JsonNode(bundle);
        assertEquals(Integer.valueOf(0), node.getIntNullable("payloadFormatVersion"));
        assertEquals("s", node.getStringNonNullable("subject"));
        assertNull(node.getStringNullable("message"));
    }
}
