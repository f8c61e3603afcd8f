/*
 * Groups a flag, four point series and two prices; DataPoint is a bare x/y float pair.
 */
package com.caldalix.monis.monismobile.ServerModel;

public class FingerprintData {
    public boolean IsPeps;
    public DataPoint[] BondFloorPoints, PepsPayoffPoints, ParityPoints, TheoreticalValuePoints;
    public float CBPrice, EquityPrice;

    public static class DataPoint {
        public float x, y;
    }
}
