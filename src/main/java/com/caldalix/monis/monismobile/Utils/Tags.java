package com.caldalix.monis.monismobile.Utils;

public class Tags
{
    /**
     * Also passed to IntentService as the worker thread name.
     */
    public static final String APP = "Monis Mobile";  //used in the log entries
}
