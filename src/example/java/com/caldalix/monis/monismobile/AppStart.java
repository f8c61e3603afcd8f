/*
 * Walks the app from its startup screen through every screen it opens, one started activity at a
 * time. main stores the login credentials as system properties and runs the single test method
 * through JUnit, so Robolectric sets up the Android environment around it. run creates the debug
 * marker and then loops. In each pass, follow builds the next started activity, the screen is
 * printed and acted on, runStartedServices performs any queued service work, and a showing alert
 * dialog is printed and dismissed. The loop ends when follow finds no explicit activity to build.
 */
package com.caldalix.monis.monismobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, and does the host's part: it follows each
 * activity and service that the app starts, as Android would, and prints each screen. In a debug
 * build it logs in to the Development location (the data service stand-in on localhost:8123).
 * Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Defaults apply when no arguments are given; run reads the values back under the same
        // property names.
        System.setProperty("monis.user", args.length > 0 ? args[0] : "demo");
        System.setProperty("monis.password", args.length > 1 ? args[1] : "secret");
        // Running through JUnitCore, rather than calling run directly, lets the RunWith annotation
        // build Robolectric's application, looper and shadows first.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when run finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The marker has to exist before StartupActivity is built, so the app already sees a debug
        // build when its screens decide what to offer; createNewFile leaves an existing file as it
        // is.
        debugFile().createNewFile();
        Robolectric.buildActivity(StartupActivity.class).setup();
        Activity screen;
        // Each pass handles one screen; acting on it may queue services and the next activity,
        // which the following pass consumes.
        while ((screen = follow()) != null) {
            print(screen);
            if (screen instanceof LoginActivity) {
                logIn(screen, System.getProperty("monis.user"), System.getProperty("monis.password"));
            } else if (screen instanceof NewIssueListActivity) {
                ListView list = (ListView) screen.findViewById(android.R.id.list);
                // Tapping the first row queues that issue's screen for the next pass; an empty
                // list gets no tap.
                if (list.getCount() > 0) {
                    list.performItemClick(null, 0, 0);
                }
            }
            runStartedServices();
            print(ShadowDialog.getLatestDialog());
        }
    }

    /** The file whose presence makes a debug build (Utils.isDebugVersion). */
    public static File debugFile() {
        return new File(Environment.getExternalStorageDirectory(), "MonisMobile.debug");
    }

    /** Fills the login screen, chooses Development (offered in a debug build) and taps "Log in". */
    public static void logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((Spinner) login.findViewById(R.id.server_location)).setSelection(2);
        // The click only starts the login work; it completes when run calls runStartedServices
        // afterwards.
        login.findViewById(R.id.login_button).performClick();
    }

    /** Starts the next activity that the app asked for, or returns null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is built once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component, such as one that views a URI, cannot be loaded as a
        // class, so it ends the walk.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        // Passing the intent lets the activity read its extras; setup takes it through create,
        // start and resume.
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        // Idling runs what the activity posted to the main looper, so its views and follow-up
        // starts exist before printing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs each service that the app started: an IntentService's work as its worker would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The queue is polled again after each service, so services that another service starts
        // are run in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<Service> cls = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls, intent).create().get();
            if (service instanceof IntentService) {
                // getDeclaredMethod searches only the concrete class, so each IntentService run
                // here must declare onHandleIntent itself. The method is protected, hence
                // setAccessible, and it runs on the calling thread, so its work is finished when
                // invoke returns.
                Method onHandleIntent = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "   ");
    }

    static void print(android.app.Dialog dialog) {
        // Dismissing turns isShowing false, so the same latest dialog is not printed again in a
        // later round.
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            System.out.println("   [dialog] " + shadowOf((AlertDialog) dialog).getMessage());
            dialog.dismiss();
        }
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView and Spinner are ViewGroups too, so they must be tested before the ViewGroup
        // branch; otherwise their row views would be walked instead of their adapter items.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "- " + list.getItemAtPosition(i));
            }
        } else if (view instanceof Spinner) {
            System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
