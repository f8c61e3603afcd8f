/*
 * Plain public-field holder with no behavior: three numbers, a date range and two strings.
 */
package com.caldalix.monis.monismobile.ServerModel;

import java.util.Date;

public class CoCoTriggerData {
    public double Level, ExtremeLevel, ChangeRate;
    public Date StartDate, EndDate;
    public String ChangeFreq, Expression;
}
