/*
 * Checks WebFetcher's error messages and the states NewIssueListDataGet reports, together with
 * what each outcome leaves in preferences and in the NewIssueList singleton. Tests start, restart
 * or skip the server to bring about each failure.
 */
package com.caldalix.monis.monismobile.Data;

import android.preference.PreferenceManager;

import com.caldalix.monis.monismobile.AppTestBase;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Utils.MDSException;

import org.junit.Test;

import static org.junit.Assert.*;

/** WebFetcher's errors and the states that NewIssueListDataGet reports. */
public class DataTest extends AppTestBase {

    /**
     * Returns null on success and the error message otherwise. Authentication failures get a 401
     * prefix so assertions can tell them apart from other errors.
     */
    static String fetchError(WebFetcher fetcher, String path) {
        try {
            fetcher.fetch(path);
            return null;
        } catch (WebFetcher.MDSAuthenticationException e) {
            return "401 " + e.getMessage();
        } catch (MDSException e) {
            return e.getMessage();
        }
    }

    String storedToken() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("token", null);
    }

    @Test
    public void fetchChecksCredentialsFirst_thenReportsAuthOtherAndConnectionErrors() throws Exception {
        // No server has been started yet, so these messages show that credential and token checks
        // come before any connection attempt.
        assertEquals("Please supply a username", fetchError(new WebFetcher(URLs.MDS_DEV_BASE, "", "pw"), URLs.MDS_LOGIN));
        assertEquals("Please supply a password", fetchError(new WebFetcher(URLs.MDS_DEV_BASE, "demo", ""), URLs.MDS_LOGIN));
        // The cast selects the token-taking constructor, here with a null token.
        assertEquals("Internal error: missing token", fetchError(new WebFetcher(URLs.MDS_DEV_BASE, (String) null), URLs.MDS_GET_ALL_NEW_ISSUES));
        // With nothing missing, a connection is tried, and without a server it fails.
        assertTrue(fetchError(new WebFetcher(URLs.MDS_DEV_BASE), URLs.MDS_GET_VERSION).startsWith("Unable to connect"));

        startServer();
        assertNull(fetchError(new WebFetcher(URLs.MDS_DEV_BASE, "demo", "secret"), URLs.MDS_LOGIN));
        assertEquals("401 Request failed: Invalid username or password",
                fetchError(new WebFetcher(URLs.MDS_DEV_BASE, "demo", "wrong"), URLs.MDS_LOGIN));
        // An unknown path returns the server's 404 page inside the message.
        assertTrue(fetchError(new WebFetcher(URLs.MDS_DEV_BASE), "/MDSREST/other").startsWith("Request failed: <h1>404"));
    }

    @Test
    public void aSuccessfulLoginSavesTokenAndLocation_aFailedOneSavesNothing() throws Exception {
        startServer();
        // A wrong password yields AuthError and stores no token.
        NewIssueListDataGet.UpdateResult wrong = new NewIssueListDataGet().updateList("DEV", "demo", "wrong", app);
        assertEquals(NewIssueListDataGet.DownloadState.AuthError, wrong.state);
        assertNull(storedToken());

        assertEquals(NewIssueListDataGet.DownloadState.Success, login().state);
        assertNotNull(storedToken());
        assertEquals("DEV", PreferenceManager.getDefaultSharedPreferences(app).getString("serverLocation", null));
        assertEquals(3, NewIssueList.getInstance().getNewIssues().size());
    }

    @Test
    public void anotherApiVersionNeedsAnUpgrade_beforeAnyLogin() throws Exception {
        // API version 4 is not the one the app expects, so login stops at NeedUpgrade before a
        // token is stored.
        startServer(SAMPLE, 4);
        assertEquals(NewIssueListDataGet.DownloadState.NeedUpgrade, login().state);
        assertNull(storedToken());
    }

    @Test
    public void aRefreshUsesTheStoredToken_andFailsByKind() throws Exception {
        startServer();
        NewIssueListDataGet data = new NewIssueListDataGet();
        // A null username and password make updateList refresh with the stored token, and none
        // exists yet.
        NewIssueListDataGet.UpdateResult noToken = data.updateList("DEV", null, null, app);
        assertEquals(NewIssueListDataGet.DownloadState.FetchError, noToken.state);
        assertEquals("Internal error: missing token", noToken.message);

        login();
        assertEquals(NewIssueListDataGet.DownloadState.Success, data.updateList("DEV", null, null, app).state);

        startServer(dataFile("{\"dataFormatVersion\": 9, \"newIssues\": []}"), 3);
        // The restarted server does not know the earlier token, so the refresh is refused as an
        // authentication error.
        assertEquals(NewIssueListDataGet.DownloadState.AuthError, data.updateList("DEV", null, null, app).state);
        login();
        // This server's data has format 9, which the app rejects, and the three issues from the
        // first login stay in memory.
        NewIssueListDataGet.UpdateResult oldData = data.updateList("DEV", null, null, app);
        assertEquals("Server data does not match Monis app version.", oldData.message);
        assertEquals(3, NewIssueList.getInstance().getNewIssues().size());
    }
}
