/*
 * Checks the list's sort order and the fingerprint chart's interpolation directly on
 * NewIssueListFragment and NewIssueFingerprintFragment. It then checks how the list answers each
 * refresh outcome with a dialog, a toast or a started activity. refreshAndGetDialog opens the
 * list, taps refresh, runs the started services and returns the latest dialog. Tests that only
 * need a toast or an activity ignore that dialog.
 */
package com.caldalix.monis.monismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.caldalix.monis.monismobile.ServerModel.FingerprintData;
import com.caldalix.monis.monismobile.ServerModel.NewIssue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The list's order and refresh outcomes, and the fingerprint chart's interpolation. */
public class ListAndChartRulesTest extends AppTestBase {

    static NewIssue issue(String id, String issueDate, String added) throws Exception {
        NewIssue issue = new NewIssue();
        issue.setMonisId(id);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Null dates stay null; the others are parsed as midnight in the default time zone, which
        // is enough for ordering.
        issue.setIssueDate(issueDate == null ? null : format.parse(issueDate));
        issue.setNewIssueAdded(added == null ? null : format.parse(added));
        return issue;
    }

    static FingerprintData.DataPoint[] points(float... xy) {
        // Values pair up as x then y; an odd last value is dropped by the integer division.
        FingerprintData.DataPoint[] points = new FingerprintData.DataPoint[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new NewIssueFingerprintFragment().createPoint(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    AlertDialog refreshAndGetDialog() throws Exception {
        shadowOf(openList()).clickMenuItem(R.id.menu_item_refresh);
        AppStart.runStartedServices();
        // The result is null when no dialog has been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void undatedIssuesComeFirst_thenNewestIssueDate_thenNewestAdded() throws Exception {
        ArrayList<NewIssue> items = new ArrayList<>(Arrays.asList(issue("old", "2026-01-01", null),
                issue("tieOlder", "2026-06-01", "2026-05-01"), issue("undated", null, null),
                issue("tieNewer", "2026-06-01", "2026-05-02"), issue("tieUnadded", "2026-06-01", null)));
        // Trace: the undated issue sorts first. The three that share an issue date come next: the
        // one with no added date, then the newer added date, then the older. The earliest issue
        // date comes last. So a missing date ranks ahead of any date in both keys.
        NewIssueListFragment.sortList(items);
        ArrayList<String> ids = new ArrayList<>();
        for (NewIssue item : items) {
            ids.add(item.getMonisId());
        }
        assertEquals(Arrays.asList("undated", "tieUnadded", "tieNewer", "tieOlder", "old"), ids);
    }

    @Test
    public void interpolationIsLinearInsideThePoints_andNullOutside() {
        NewIssueFingerprintFragment chart = new NewIssueFingerprintFragment();
        FingerprintData.DataPoint[] line = points(1, 10, 3, 20, 5, 0);
        // x=2 lies halfway between (1, 10) and (3, 20): 10 + 0.5 × 10 = 15.
        assertEquals(15f, chart.interpolate(line, 2), 1e-6);
        // At a point's own x, that point's y comes back unchanged.
        assertEquals(20f, chart.interpolate(line, 3), 1e-6);
        // Between (3, 20) and (5, 0): 20 + (1.5 / 2) × (0 − 20) = 5.
        assertEquals(5f, chart.interpolate(line, 4.5f), 1e-6);
        // Outside the first and last x the result is null, not zero.
        assertNull(chart.interpolate(line, 0.5f));
        assertNull(chart.interpolate(line, 5.5f));
        // A single point gives its y only at its own x; an empty array always gives null.
        assertEquals(7f, chart.interpolate(points(2, 7), 2), 1e-6);
        assertNull(chart.interpolate(points(2, 7), 3));
        assertNull(chart.interpolate(points(), 3));
    }

    @Test
    public void valuationOfACashYieldPepsIssue_offersNoImpliedRedemption_andShowsTheVolSkew() throws Exception {
        startServer();
        login();
        Activity issue = openIssueTab("MON-1002", 1);
        Spinner outputs = (Spinner) issue.findViewById(R.id.outputNameSpinner);
        assertEquals(5, outputs.getCount());
        assertEquals("25 - 20", ((Spinner) issue.findViewById(R.id.volatilitySpinner)).getSelectedItem());
        assertEquals("98.0", text(issue, R.id.gridItem00));

        assertEquals("Delta", outputs.getItemAtPosition(1));
        // Choosing Delta redraws the grid for that output, shown with three decimals.
        choose(outputs, 1);
        assertEquals("0.850", text(issue, R.id.gridItem00));
    }

    @Test
    public void aFailedRefreshKeepsTheStoredList_andToasts() throws Exception {
        startServer();
        login();
        // Stopping the server after login makes the refresh fail while the list still holds data,
        // so only a toast is expected.
        stopServer();
        refreshAndGetDialog();
        assertEquals(app.getString(R.string.download_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRefreshWithNothingStoredOffersRetry_whichOpensLogin() throws Exception {
        // No server runs and no list is stored, so the failed refresh leaves the list empty and
        // the dialog appears.
        storeToken("token");
        AlertDialog noData = refreshAndGetDialog();
        assertEquals(app.getString(R.string.NewIssueList_NoData), shadowOf(noData).getMessage());
        // The negative button is the one that opens login.
        noData.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefreshRefusedWith401OpensLogin() throws Exception {
        startServer();
        // The server never issued this token, so it answers 401, which sends the user to login.
        storeToken("unknown");
        refreshAndGetDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherApiVersionAsksForTheUpgrade_whoseUpdateOpensTheStorePage() throws Exception {
        // API version 2 differs from the app's, so the refresh asks for an upgrade.
        startServer(SAMPLE, 2);
        storeToken("token");
        AlertDialog upgrade = refreshAndGetDialog();
        assertEquals(app.getString(R.string.UpgradeDialogMessage), shadowOf(upgrade).getMessage());
        // The positive button opens the app's store page through GooglePlayHelper, keyed on the
        // package name.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.caldalix.monis.monismobile", store.getDataString());
    }

    @Test
    public void withoutPlayServicesTheListShowsTheirDialog_andRegistersNothing() throws Exception {
        // No Play Services package is installed, so the list shows the availability dialog and
        // starts no registration service.
        Robolectric.buildActivity(NewIssueListActivity.class).setup();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
