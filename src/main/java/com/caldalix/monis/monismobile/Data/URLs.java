/*
 * Base addresses for the three server locations, and the request paths that WebFetcher.fetch
 * appends to them by plain string concatenation.
 */
package com.caldalix.monis.monismobile.Data;

public class URLs {
    public static final String MDS_PROD_BASE = "https://service.example";
    public static final String MDS_UAT_BASE = "https://uat.service.example";
    public static final String MDS_DEV_BASE = "http://localhost:8123";

    public static final String MDS_GET_VERSION = "/MDSREST/api/version";

    public static final String MDS_LOGIN = "/MDSREST/login";

    public static final String MDS_GET_ALL_NEW_ISSUES = "/MDSREST/newissues/getall";
}
