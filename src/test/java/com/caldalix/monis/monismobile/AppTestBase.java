/*
 * Gives each test a clean start. freshApp resets the NewIssueList singleton before each test, and
 * stopServer shuts down any running server after it. Helpers start the server, store a token, log
 * in through NewIssueListDataGet, and open screens. The helpers that build an activity or switch a
 * tab idle the main looper afterwards, so posted work is done before a test reads views.
 */
package com.caldalix.monis.monismobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldalix.monis.monismobile.Data.NewIssueListDataGet;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import mds.MdsServer;

import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh app, an empty issue list and, when it asks, the data service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Resolved against the working directory in which the tests run.
     */
    public static final File SAMPLE = new File("stubs/sample-new-issues.json");
    protected Application app;
    /**
     * Null while no server is running.
     */
    private MdsServer server;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing the private static field makes the next getInstance build an empty list. The
        // offline test also calls this mid-test to drop the in-memory list while the stored files
        // remain.
        Field instance = NewIssueList.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected void startServer(File data, int apiVersion) throws Exception {
        // Stopping any running server first frees the port for the new one.
        stopServer();
        // The server listens on port 8123, knows one account, and reports the given API version.
        server = new MdsServer(8123, data.toPath(), Collections.singletonMap("demo", "secret"), apiVersion);
    }

    protected void startServer() throws Exception {
        // In these tests version 3 is the one login accepts; 2 and 4 lead to upgrade results.
        startServer(SAMPLE, 3);
    }

    protected static File dataFile(String json) throws Exception {
        File file = File.createTempFile("issues", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return file;
    }

    protected static void debugBuild() throws Exception {
        AppStart.debugFile().createNewFile();
    }

    /** Logs in to Development as the app does, which stores the token and the list. */
    protected NewIssueListDataGet.UpdateResult login() {
        // Uses the DEV location and the server's one account, bypassing the login screen.
        return new NewIssueListDataGet().updateList("DEV", "demo", "secret", app);
    }

    protected void storeToken(String token) {
        // commit writes synchronously, so the app sees the token and location as soon as this
        // returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("token", token).putString("serverLocation", "DEV").commit();
    }

    protected static NewIssueListActivity openList() {
        NewIssueListActivity list = Robolectric.buildActivity(NewIssueListActivity.class).setup().get();
        idle();
        return list;
    }

    protected Activity openIssue(String monisId) {
        Intent intent = new Intent(app, NewIssueActivity.class).putExtra("MonisID", monisId);
        Activity activity = Robolectric.buildActivity(NewIssueActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the issue and switches to its tab at the given index. */
    protected Activity openIssueTab(String monisId, int tab) {
        Activity issue = openIssue(monisId);
        // Tab indices follow the tabs an issue has, so one index can hold different tabs for
        // different issues.
        tabs(issue).setCurrentTab(tab);
        idle();
        return issue;
    }

    protected static TabHost tabs(Activity issue) {
        return (TabHost) issue.findViewById(android.R.id.tabhost);
    }

    /** Chooses the item at the given position, as a user's choice tells the spinner's listener. */
    protected static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Calling the listener directly makes the redraw happen within this call, with a null view
        // and an ID equal to the position.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    protected static String text(Activity activity, int id) {
        // Throws if the ID is not found or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
