/*
 * Exercises the app's features end to end under Robolectric, each test starting from the clean
 * state that AppTestBase gives. Tests build activities and services directly and then read what
 * those left behind: intents queued on the shadow application, posted notifications, stored
 * preferences and files, the NewIssueList singleton and view contents. Work the app hands to a
 * service happens only when a test calls AppStart.runStartedServices, and work posted to the main
 * thread only when the looper is idled. Most tests start the server and log in through the data
 * layer first, so the list already holds the sample issues.
 */
package com.caldalix.monis.monismobile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Services.MonisGcmListenerService;
import com.caldalix.monis.monismobile.Services.MonisInstanceIDListenerService;
import com.caldalix.monis.monismobile.Services.MonisRegistrationIntentService;
import com.caldalix.monis.monismobile.Services.NewIssuesIntentService;
import com.caldalix.monis.monismobile.Utils.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One short test for each thing the app does, run from its start as Android would. */
public class AppFeaturesTest extends AppTestBase {

    /**
     * Each call removes the intent it returns from the queue, so the next call yields the
     * following started activity or null.
     */
    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    static String className(Intent intent) {
        // Null when no activity was started; a started intent is expected to name its component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static List<String> labels(LineData data) {
        List<String> labels = new ArrayList<>();
        // Labels come in the chart's data-set order, so the assertions also check the order in
        // which the curves were added.
        for (LineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
        }
        return labels;
    }

    @Test
    public void start_opensLoginWithoutToken_andTheListThatRefreshesWithOne() throws Exception {
        // freshApp has stored no token, so startup goes to login.
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), className(nextActivity()));

        storeToken("token");
        // With a token and location stored, startup opens the list instead and asks it to refresh.
        // The extra defaults to false here, so an absent extra fails the check.
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent list = nextActivity();
        assertTrue(list.getBooleanExtra(NewIssueListFragment.Extra_TriggerListUpdate, false));
        ActivityController<NewIssueListActivity> refreshing = Robolectric.buildActivity(NewIssueListActivity.class, list).setup();
        idle();
        // The refresh is started as a service once the list has been set up and the looper idled.
        assertEquals(NewIssuesIntentService.class.getName(), className(shadowOf(app).getNextStartedService()));
        refreshing.recreate();
        idle();
        // After re-creation the queue stays empty, so the list does not refresh a second time from
        // the same start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void login_savesTokenAndLocation_storesTheList_andOpensIt() throws Exception {
        startServer();
        // The debug marker makes the login screen offer Development at the spinner position that
        // logIn picks.
        debugBuild();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The padded username is still expected to log in.
        AppStart.logIn(login, " demo ", "secret");
        AppStart.runStartedServices();

        assertFalse(Utils.isTokenMissing(app));
        assertEquals("DEV", PreferenceManager.getDefaultSharedPreferences(app).getString("serverLocation", null));
        // The sample file holds three issues. The singleton keeps them in memory, and the file
        // checked next keeps them on disk.
        assertEquals(3, NewIssueList.getInstance().getNewIssues().size());
        assertTrue(app.getFileStreamPath("new_issues.json").exists());
        assertEquals(NewIssueListActivity.class.getName(), className(nextActivity()));
        // The login screen finishes itself after queuing the list.
        assertTrue(login.isFinishing());
    }

    @Test
    public void list_showsIssuesNewestFirst_highlightsUnseen_andOpensATappedOne() throws Exception {
        startServer();
        login();
        // The mark is set before the list is built, so the list reads it when it draws.
        NewIssueList.getInstance().setMarkedAsSeen(app, "MON-1001");
        ListView list = (ListView) openList().findViewById(android.R.id.list);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i).toString());
        }
        assertEquals(Arrays.asList("Gamma Energy 1.25% 2030 exchangeable", "Acme Industries 0.5% 2031",
                "Beta Holdings 6% mandatory 2029"), names);
        // getView with no row to reuse builds each row afresh. Position 1 holds MON-1001, which is
        // marked seen; position 0 is unseen.
        TextView unseen = (TextView) list.getAdapter().getView(0, null, list);
        TextView seen = (TextView) list.getAdapter().getView(1, null, list);
        // Unseen and seen rows must get these two different text colours.
        assertEquals(0xFFFFFFFF, unseen.getCurrentTextColor());
        assertEquals(0xFFB0B0B0, seen.getCurrentTextColor());

        // A tap on position 2 queues that issue's screen with its ID in the MonisID extra.
        list.performItemClick(null, 2, 2);
        Intent open = nextActivity();
        assertEquals(NewIssueActivity.class.getName(), className(open));
        assertEquals("MON-1002", open.getStringExtra("MonisID"));
    }

    @Test
    public void refresh_downloadsWithTheStoredToken_redrawsAndToasts() throws Exception {
        // The sample is copied to a temporary file so the test can rewrite what the server serves
        // without changing the shared sample.
        File data = dataFile(new String(Files.readAllBytes(SAMPLE.toPath()), "UTF-8"));
        startServer(data, 3);
        login();
        NewIssueListActivity activity = openList();
        // The served data changes after the list was loaded, so a single shown issue proves the
        // refresh downloaded again with the stored token.
        Files.write(data.toPath(), "{\"dataFormatVersion\": 11, \"newIssues\": [{\"Name\": \"Only\", \"MonisID\": \"M1\"}]}".getBytes());

        // The menu item only starts the download service; running it applies the result to the
        // open activity's list.
        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        AppStart.runStartedServices();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertEquals("Only", list.getItemAtPosition(0).toString());
        assertEquals("New issues updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearLocalData_removesTheStoredFileAndSeenMarks() throws Exception {
        startServer();
        login();
        NewIssueList.getInstance().setMarkedAsSeen(app, "MON-1001");
        NewIssueListActivity list = openList();
        // Clearing happens inside the menu handler, with no service run.
        shadowOf(list).clickMenuItem(R.id.menu_item_clear_local);

        assertFalse(app.getFileStreamPath("new_issues.json").exists());
        assertFalse(NewIssueList.getInstance().loadMarkedAsSeen(app).contains("MON-1001"));
        assertFalse(NewIssueList.getInstance().hasData());
        assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
        // Marking all as read on the now empty list has no assertion; the test only requires that
        // it does not throw.
        shadowOf(list).clickMenuItem(R.id.menu_item_mark_all_as_read);
    }

    @Test
    public void markAllAsRead_marksEveryIssueSeen() throws Exception {
        startServer();
        login();
        // No services are run, so the marks must be saved inside the menu handler itself.
        shadowOf(openList()).clickMenuItem(R.id.menu_item_mark_all_as_read);

        assertTrue(NewIssueList.getInstance().loadMarkedAsSeen(app).containsAll(
                Arrays.asList("MON-1001", "MON-1002", "MON-1003")));
    }

    @Test
    public void connect_opensLoginThatOnlyClosesOnSuccess() throws Exception {
        startServer();
        debugBuild();
        // The list is opened without a login, and its connect item queues the login screen.
        shadowOf(openList()).clickMenuItem(R.id.menu_item_connect);
        Intent connect = nextActivity();
        // The extra defaults to true here, so only an explicit false passes: a successful connect
        // must not open another list.
        assertFalse(connect.getBooleanExtra(LoginActivity.Extra_SuccessStartsNewIssueListActivity, true));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, connect).setup().get();
        AppStart.logIn(login, "demo", "secret");
        AppStart.runStartedServices();
        // After a successful connect no activity is queued; the login screen just finishes, and
        // the existing list gains data.
        assertNull(nextActivity());
        assertTrue(login.isFinishing());
        assertTrue(NewIssueList.getInstance().hasData());
    }

    @Test
    public void issueScreen_isTitledWithTheName_showsTabsByData_andMarksTheIssueSeen() throws Exception {
        startServer();
        login();
        Activity full = openIssue("MON-1001");
        assertEquals("Acme Industries 0.5% 2031", full.getTitle().toString());
        // Tabs exist only for data the issue has, so each one is looked up by its tag.
        for (String tag : new String[] {"termsTab", "indicativeOutputsTab", "fingerprintTab"}) {
            assertNotNull(tag, shadowOf(tabs(full)).getSpecByTag(tag));
        }
        assertNull(shadowOf(tabs(full)).getSpecByTag("commentaryTab"));
        // Opening the issue screen alone marks the issue seen.
        assertTrue(NewIssueList.getInstance().loadMarkedAsSeen(app).contains("MON-1001"));

        // MON-1003 has commentary but no indicative outputs, so its tab set differs from
        // MON-1001's.
        Activity notes = openIssue("MON-1003");
        assertNotNull(shadowOf(tabs(notes)).getSpecByTag("commentaryTab"));
        assertNull(shadowOf(tabs(notes)).getSpecByTag("indicativeOutputsTab"));
    }

    @Test
    public void termsTab_fillsTheAlwaysShownRows_andHidesEmptyOnes() throws Exception {
        startServer();
        login();
        Activity issue = openIssue("MON-1001");

        // The expected strings show how the terms tab formats sizes, ranges and call and put
        // schedules.
        assertEquals("Acme Industries", text(issue, R.id.new_issue_issuer_name));
        assertEquals("USD 500mn Convertible", text(issue, R.id.new_issue_issue_size));
        assertEquals("0.75 - 0.25%", text(issue, R.id.new_issue_coupon));
        assertEquals("35 - 30%", text(issue, R.id.new_issue_premium));
        assertEquals("@ 130% from Dec 2029 (3 yrs); 130% trigger", text(issue, R.id.new_issue_call_levels));
        assertEquals("3 yrs @ 100%; t/o @ 100%", text(issue, R.id.new_issue_put_levels));
        assertEquals("Make-whole table", text(issue, R.id.new_issue_takeover_protection));
        // findViewById returns null, so rows for empty fields are absent from the view tree
        // together with their labels, not merely hidden.
        assertNull(issue.findViewById(R.id.new_issue_co_pay));
        assertNull(issue.findViewById(R.id.new_issue_co_pay_label));
        assertNull(issue.findViewById(R.id.new_issue_co_co));
    }

    @Test
    public void valuationTab_showsTheDefaultEntry_andRedrawsOnAChoice() throws Exception {
        startServer();
        login();
        Activity issue = openIssueTab("MON-1001", 1);

        assertEquals("2026-12-14", text(issue, R.id.valuationDateText));
        Spinner creditSpread = (Spinner) issue.findViewById(R.id.creditSpreadSpinner);
        // The credit spread spinner starts on its default entry, for which the grid below is
        // computed.
        assertEquals("250", creditSpread.getSelectedItem());
        assertEquals("Fair value", ((Spinner) issue.findViewById(R.id.outputNameSpinner)).getSelectedItem());
        assertEquals("101.0", text(issue, R.id.gridItem00));
        assertEquals("102.5", text(issue, R.id.gridItem22));

        // choose calls the listener itself, so the grid is redrawn before the next read.
        choose(creditSpread, 0);
        assertEquals("103.0", text(issue, R.id.gridItem00));
    }

    @Test
    public void fingerprintTab_chartsTheCurves_andSwitchesToTheWorstCase() throws Exception {
        startServer();
        login();
        Activity issue = openIssueTab("MON-1001", 2);

        LineChart chart = (LineChart) issue.findViewById(R.id.fingerprintChart);
        // There are four curves in this order; CB price is the fourth data set, index 3 below.
        assertEquals(Arrays.asList("Theo", "Parity", "Bond floor", "CB price"), labels(chart.getData()));
        assertEquals(200, chart.getData().getXVals().size());
        // The first CB price value goes from 100 to 97 after the worst-case radio button is
        // clicked, so the same chart object is given new data.
        assertEquals(100f, chart.getData().getDataSets().get(3).getYVals().get(0).getVal(), 1e-3);

        ((RadioButton) issue.findViewById(R.id.worstChart)).performClick();
        assertEquals(97f, chart.getData().getDataSets().get(3).getYVals().get(0).getVal(), 1e-3);

        Activity peps = openIssueTab("MON-1002", 2);
        LineData payoff = ((LineChart) peps.findViewById(R.id.fingerprintChart)).getData();
        // This issue's chart has no bond floor curve, and its parity curve must still have points.
        assertEquals(Arrays.asList("Theo", "Parity", "CB price"), labels(payoff));
        assertFalse(payoff.getDataSets().get(1).getYVals().isEmpty());
        // The chart type choice is not in this issue's view tree at all.
        assertNull(peps.findViewById(R.id.chartTypeRadio));
    }

    @Test
    public void commentaryTab_showsTheNotes() throws Exception {
        startServer();
        login();
        // With no indicative outputs tab, commentary is the tab at index 1 for MON-1003.
        Activity issue = openIssueTab("MON-1003", 1);

        // The label shows the issue's update notes exactly as stored.
        assertEquals(NewIssueList.getInstance().getNewIssue("MON-1003").getMdsUpdateNotes(),
                text(issue, R.id.new_issue_commentary_label));
    }

    @Test
    public void pushMessage_refreshesTheList_andPostsANotificationThatOpensTheIssue() throws Exception {
        startServer();
        login();
        // The extras form a push message in the shape the listener service reads, with an expiry
        // far ahead.
        Intent message = new Intent(app, MonisGcmListenerService.class)
                .putExtra("from", "/topics/Public").putExtra("payloadFormatVersion", "0")
                .putExtra("subject", "New issue").putExtra("message", "Beta Holdings launched")
                .putExtra("monisID", "MON-1002").putExtra("expiryTime", "2099-01-01T00:00:00Z");
        // The notification is posted during startCommand, with no services run.
        Robolectric.buildService(MonisGcmListenerService.class, message).create().startCommand(0, 1);

        assertEquals(1, notifications().size());
        // The shadow exposes the intent that the notification's pending intent will start.
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NewIssueListActivity.class.getName(), className(opens));
        assertEquals("MON-1002", opens.getStringExtra(NewIssueListFragment.Extra_RedirectToMonisID));

        // Opening the list from the notification forwards to the issue named in the redirect
        // extra.
        ActivityController<NewIssueListActivity> redirected = Robolectric.buildActivity(NewIssueListActivity.class, opens).setup();
        idle();
        assertEquals("MON-1002", nextActivity().getStringExtra("MonisID"));
        // Re-creation must not redirect a second time.
        redirected.recreate();
        idle();
        assertNull(nextActivity());
    }

    @Test
    public void registration_subscribesTheWantedTopics_andTheListToastsSuccess() throws Exception {
        // Installing a package with the Play Services name lets the app's availability check pass;
        // without it the list shows a dialog instead, as ListAndChartRulesTest checks.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        openList();
        // Opening the list starts the registration service, which runs here.
        AppStart.runStartedServices();

        String topics = PreferenceManager.getDefaultSharedPreferences(app).getString("RegisteredNotificationTopics", null);
        assertEquals("/topics/Public /topics/Public_Data", topics);
        assertEquals("Notification registration success", ShadowToast.getTextOfLatestToast());
        assertFalse(MonisRegistrationIntentService.needsRegistrationChange(app));

        // A token refresh from the instance-ID listener marks the registration as stale until the
        // registration service runs again.
        Robolectric.buildService(MonisInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);
        assertTrue(MonisRegistrationIntentService.needsRegistrationChange(app));
        AppStart.runStartedServices();
        assertFalse(MonisRegistrationIntentService.needsRegistrationChange(app));
    }

    @Test
    public void fakeNotifications_postOneForEachTopIssue() throws Exception {
        debugBuild();
        startServer();
        login();
        shadowOf(openList()).clickMenuItem(R.id.menu_fake_notify);

        // The notifications may be posted after the click returns, so the test polls every 100 ms,
        // about ten seconds at most, before asserting three.
        for (int wait = 0; wait < 100 && notifications().size() < 3; wait++) {
            Thread.sleep(100);
        }
        assertEquals(3, notifications().size());
    }

    @Test
    public void offline_theNextStartListsTheStoredIssues() throws Exception {
        startServer();
        login();
        // With the server stopped and freshApp clearing the singleton, the list can only come from
        // what login stored on the device.
        stopServer();
        freshApp();

        Robolectric.buildActivity(StartupActivity.class).setup();
        Activity list = AppStart.follow();
        assertEquals(3, ((ListView) list.findViewById(android.R.id.list)).getCount());
    }
}
