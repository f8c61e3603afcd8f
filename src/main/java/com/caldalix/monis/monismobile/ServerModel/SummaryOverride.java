/*
 * One field/value pair. NewIssue.setSummaryOverrides maps Field to Value.
 */
package com.caldalix.monis.monismobile.ServerModel;

public class SummaryOverride {
    public String Field;
    public String Value;
}
