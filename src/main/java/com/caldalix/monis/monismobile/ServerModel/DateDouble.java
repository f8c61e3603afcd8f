/*
 * Pairs one Date with one double value; plain field holder.
 */
package com.caldalix.monis.monismobile.ServerModel;

import java.util.Date;

public class DateDouble {
    public Date Date;
    public double Value;
}
