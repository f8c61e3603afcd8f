/*
 * Plain public-field record for one put level. Dates default to null and numbers to zero.
 */
package com.caldalix.monis.monismobile.ServerModel;

import java.util.Date;

public class PutLevel {
    public Date StartDate;
    public Date EndDate;
    public double Level;
    public boolean Continuous;
    public double Trigger;
    public double Tranche;
}
