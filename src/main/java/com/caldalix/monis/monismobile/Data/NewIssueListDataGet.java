/*
 * Downloads the new-issue list from a server chosen by a location string, in up to three HTTP
 * calls through WebFetcher: a version check, an optional login, then the list fetch. updateList
 * runs these in order and stops at the first failure. Every outcome becomes an UpdateResult
 * holding a state and a message. The login token and server location are saved in the default
 * SharedPreferences, so a later call without a password reuses the stored token. The downloaded
 * JSON goes to the NewIssueList singleton.
 */
package com.caldalix.monis.monismobile.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caldalix.monis.monismobile.ServerModel.JsonParser;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Utils.MDSException;
import com.caldalix.monis.monismobile.Utils.Tags;

public class NewIssueListDataGet {

    /**
     * Outcome categories a caller can switch on; NeedUpgrade means the server reported an API
     * version other than the one this client expects.
     */
    public enum DownloadState {
        Success,
        NeedUpgrade,
        FetchError,
        AuthError
    }

    /**
     * The message is null for Success and NeedUpgrade, and carries the exception text or a fixed
     * text for the error states.
     */
    public class UpdateResult {
        public final DownloadState state;
        public final String message;
        UpdateResult(DownloadState state, String message) {
            this.state = state;
            this.message = message;
        }
    }

    /**
     * Compared for exact equality, so a server reporting 2 or 4 both yield NeedUpgrade.
     */
    private static final int expectedServerVersion = 3;

    /**
     * Matches "DEV" and "UAT" exactly and case-sensitively; any other value, such as "dev" or
     * "PROD", falls through to the production base.
     */
    private String getBaseUrl(String location) {
        String baseUrl;
        if (location.equals("DEV")) {
            baseUrl = URLs.MDS_DEV_BASE;
        } else if (location.equals("UAT")) {
            baseUrl = URLs.MDS_UAT_BASE;
        } else {
            baseUrl = URLs.MDS_PROD_BASE;
        }
        return baseUrl;
    }

    private int getServerApiVersion(String serverLocation) throws MDSException {
        WebFetcher fetcher = new WebFetcher(getBaseUrl(serverLocation));
        String jsonString = fetcher.fetch(URLs.MDS_GET_VERSION);
        return JsonParser.parseVersionInfo(jsonString);
    }

    /**
     * Uses Basic auth; an HTTP 401 arrives as WebFetcher.MDSAuthenticationException, which
     * updateList reports separately from other failures.
     */
    private String login(String username, String password, String serverLocation) throws MDSException {
        WebFetcher fetcher = new WebFetcher(getBaseUrl(serverLocation), username, password);
        String jsonString = fetcher.fetch(URLs.MDS_LOGIN);
        return JsonParser.parseToken(jsonString);
    }

    private String getAllNewIssues(String token, String serverLocation) throws MDSException {
        WebFetcher fetcher = new WebFetcher(getBaseUrl(serverLocation), token);
        return fetcher.fetch(URLs.MDS_GET_ALL_NEW_ISSUES);
    }

    public UpdateResult updateList(String serverLocation, String username, String password, Context context) {
        UpdateResult result;
        int serverApiVersion;

        try {
            serverApiVersion = getServerApiVersion(serverLocation);
        } catch (MDSException e) {
            return new UpdateResult(DownloadState.FetchError, e.getMessage());
        }
        if (serverApiVersion != expectedServerVersion) {
            result = new UpdateResult(DownloadState.NeedUpgrade, null);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String token = prefs.getString("token", null);
            Log.d(Tags.APP, "Current token present = " + (token != null));
            // Without a password the stored token is used as is; if none was stored, WebFetcher
            // rejects the null token and the result is FetchError with its missing-token message.
            if (password != null) {
                try {
                    token = login(username, password, serverLocation);
                } catch (WebFetcher.MDSAuthenticationException e) {
                    return new UpdateResult(DownloadState.AuthError, e.getMessage());
                } catch (MDSException e) {
                    return new UpdateResult(DownloadState.FetchError, e.getMessage());
                }
                // Only a successful login reaches here, so a failed attempt never overwrites the
                // saved token.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("token", token);
                editor.putString("serverLocation", serverLocation);
                editor.commit();
            }
            String jsonString;
            try {
                jsonString = getAllNewIssues(token, serverLocation);
                NewIssueList.getInstance().updateList(jsonString, context);
                result = new UpdateResult(DownloadState.Success, null);
            } catch (JsonParser.MDSDataInvalidVersion e) {
                result = new UpdateResult(DownloadState.FetchError, "Server data does not match Monis app version.");
            } catch (JsonParser.MDSDataException e) {
                result = new UpdateResult(DownloadState.FetchError, "Failed to parse data from server.");
            } catch (WebFetcher.MDSAuthenticationException e) {
                result = new UpdateResult(DownloadState.AuthError, e.getMessage());
            } catch (MDSException e) {
                result = new UpdateResult(DownloadState.FetchError, e.getMessage());
            }
        }

        return result;
    }
}
