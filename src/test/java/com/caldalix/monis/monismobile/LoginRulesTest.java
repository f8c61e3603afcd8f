/*
 * Drives LoginActivity under Robolectric through the login outcomes and reads what each one leaves
 * behind: the latest toast, the upgrade dialog, the button and progress views, and the intents the
 * app starts. Each case builds a screen, submits credentials through AppStart.logIn, and then runs
 * the started services so the outcome reaches the screen before any assertion. The AppTestBase
 * helpers debugBuild and startServer set the build kind and the server before a case logs in.
 */
package com.caldalix.monis.monismobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the login screen shows for each outcome, and which location it sends. */
public class LoginRulesTest extends AppTestBase {

    /**
     * Builds a new, fully set-up screen on every call, so each attempt starts with fresh fields.
     * Running the started services before returning lets a caller read the resulting toast
     * straight away.
     */
    LoginActivity logIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppStart.logIn(login, username, password);
        AppStart.runStartedServices();
        return login;
    }

    @Test
    public void emptyFieldsAndRefusedLoginsToastTheReason_andKeepTheScreen() throws Exception {
        debugBuild();
        startServer();
        // A username made only of spaces is refused as if it were empty, and the screen stays open
        // instead of finishing.
        assertFalse(logIn("  ", "secret").isFinishing());
        assertEquals("Please supply a username", ShadowToast.getTextOfLatestToast());
        logIn("demo", "");
        assertEquals("Please supply a password", ShadowToast.getTextOfLatestToast());
        LoginActivity refused = logIn("demo", "wrong");
        assertEquals("Request failed: Invalid username or password", ShadowToast.getTextOfLatestToast());
        // After a refused login the button must be usable again so the user can retry.
        assertTrue(refused.findViewById(R.id.login_button).isEnabled());

        // The result now arrives while the screen is paused and stopped. Once it resumes, the
        // button must be enabled and the progress view hidden, so an outcome that lands while the
        // screen is away is not lost.
        ActivityController<LoginActivity> away = Robolectric.buildActivity(LoginActivity.class).setup();
        AppStart.logIn(away.get(), "demo", "wrong");
        away.pause().stop();
        AppStart.runStartedServices();
        away.start().resume();
        assertTrue(away.get().findViewById(R.id.login_button).isEnabled());
        assertEquals(View.INVISIBLE, away.get().findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void anotherApiVersionShowsTheUpgradeDialog_whoseCancelToasts() throws Exception {
        debugBuild();
        startServer(SAMPLE, 4);
        logIn("demo", "secret");
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() runs the queued main-thread work, so the cancel's toast exists before it is read.
        idle();
        assertEquals("You cannot log in until you upgrade.", ShadowToast.getTextOfLatestToast());
        // The positive button opens the app's store page, read back from the next activity the
        // application was asked to start.
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.caldalix.monis.monismobile",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aReleaseBuildHidesTheLocation_andUsesProduction() throws Exception {
        // Without debugBuild the build counts as a release build. Services are not run here, so
        // the queued start intent can still be read for its serverLocation extra.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.server_location_panel).getVisibility());
        AppStart.logIn(login, "demo", "secret");
        assertEquals("PROD", shadowOf(app).getNextStartedService().getStringExtra("serverLocation"));
    }
}
