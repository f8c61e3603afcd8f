/*
 * Public-field containers for stored valuation results: a calculation date, indicative outputs and
 * three fingerprint records. IndicativeOutputs lists four value axes, each with a default index.
 * Its Values array pairs a ValuationIndex key with a grid of yields by conversion case and yield
 * case.
 */
package com.caldalix.monis.monismobile.ServerModel;

import java.util.Date;

public class StoredValuationData {
    public Date CalculationDate;
    public IndicativeOutputs IndicativeOutputs;
    public FingerprintData FingerprintData;
    public FingerprintData FingerprintDataBest;
    public FingerprintData FingerprintDataWorst;

    public static class IndicativeOutputs {
        public String[] OutputNames;
        public int StockDropDefaultIndex;
        public int StockBorrowCostDefaultIndex;
        public int VolatilityDefaultIndex;
        public int CreditSpreadDefaultIndex;
        public double[] StockDrops;
        public double[] StockBorrowCosts;
        public double[] Volatilities;
        public double[] CreditSpreads;

        public IndicativeOutputsItem[] Values;
    }
    /**
     * One key/value entry. The pairs are kept as an array, not a map, so lookup means scanning
     * Values.
     */
    public static class IndicativeOutputsItem {
        public ValuationIndex Key;
        public IndicativeOutputsGrid Value;
    }
    public static class ValuationIndex {
        public String outputName;
        public int stockDropIndex;
        public int stockBorrowCostIndex;
        public int volatilityIndex;
        public int creditSpreadIndex;
    }
    public static class IndicativeOutputsGrid {
        public IndicativeOutputRow BestConversion;
        public IndicativeOutputRow MidConversion;
        public IndicativeOutputRow WorstConversion;
    }
    /**
     * Cells are boxed Double, so any yield may be null.
     */
    public static class IndicativeOutputRow {
        public Double BestYield;
        public Double MidYield;
        public Double WorstYield;
    }

}
