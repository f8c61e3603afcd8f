/*
 * Tests how MonisGcmListenerService turns push Bundles into notifications and how
 * MonisRegistrationIntentService subscribes to topics. Parsing is checked directly through
 * parseNotification; posting is checked by starting the service with the Bundle as extras and
 * reading the notification manager's shadow. Registration runs onHandleIntent on the test thread,
 * stores the topic string in default shared preferences, and reports through a local COMPLETED
 * broadcast that register collects.
 */
package com.caldalix.monis.monismobile.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.caldalix.monis.monismobile.AppStart;
import com.caldalix.monis.monismobile.AppTestBase;
import com.caldalix.monis.monismobile.ServerModel.JsonParser;
import com.caldalix.monis.monismobile.Utils.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push message parsing and expiry, and topic registration. */
public class ServicesTest extends AppTestBase {

    /**
     * Takes alternating keys and values, so it needs an even count; every value is stored as a
     * string, as push data arrives.
     */
    static Bundle message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    /**
     * Returns every notification the manager is showing, not just this call's, so a later count in
     * the same test also covers earlier posts.
     */
    List<Notification> receive(Bundle data) {
        Robolectric.buildService(MonisGcmListenerService.class, new Intent().putExtras(data)).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Upgrade text pairs with no payloadFormatVersion, usable both as a parsed message and as the
     * fallback content.
     */
    static final String[] UPGRADE = {"invalidPayLoadVersionSubject", "Upgrade", "invalidPayLoadVersionMessage", "Get the new app"};

    String registeredTopics() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(MonisRegistrationIntentService.RegisteredNotificationTopics, null);
    }

    /**
     * Collects each COMPLETED broadcast's succeeded flag, which counts as false when absent.
     * onHandleIntent is called directly rather than through the service's worker, and idle() then
     * delivers the queued local broadcast.
     */
    List<Boolean> register() {
        final List<Boolean> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("succeeded", false));
            }
        }, new IntentFilter(MonisRegistrationIntentService.COMPLETED));
        MonisRegistrationIntentService service = Robolectric.buildService(MonisRegistrationIntentService.class).create().get();
        service.onHandleIntent(new Intent());
        idle();
        return results;
    }

    @Test
    public void onlyTheExpectedPayloadVersionIsRead_othersGiveTheirUpgradeText() throws Exception {
        // Version 0 with all its fields parses as valid, including the expiry time.
        MonisGcmListenerService.Notification current = MonisGcmListenerService.parseNotification(new JsonNode(message(
                "payloadFormatVersion", "0", "subject", "S", "message", "M", "monisID", "ID", "expiryTime", "2030-01-01T00:00:00Z")));
        assertFalse(current.invalid);
        assertEquals("ID", current.monisId);
        assertNotNull(current.expiryTime);

        // Version 1 is not read; the notification is flagged invalid and takes its subject from
        // the upgrade keys.
        MonisGcmListenerService.Notification newer = MonisGcmListenerService.parseNotification(new JsonNode(message(
                "payloadFormatVersion", "1", UPGRADE[0], UPGRADE[1], UPGRADE[2], UPGRADE[3])));
        assertTrue(newer.invalid);
        assertEquals("Upgrade", newer.subject);

        // Version 0 without monisID, and a message with no version at all, both throw.
        for (Bundle bad : new Bundle[] {message("payloadFormatVersion", "0", "subject", "S", "message", "M"), message("subject", "S")}) {
            assertThrows(JsonParser.MDSDataException.class, () -> MonisGcmListenerService.parseNotification(new JsonNode(bad)));
        }
    }

    @Test
    public void anExpiredMessagePostsNothing() {
        // An expiry time already past means nothing is posted.
        assertEquals(0, receive(message("payloadFormatVersion", "0", "subject", "S", "message", "M",
                "monisID", "ID", "expiryTime", "2000-01-01T00:00:00Z")).size());
    }

    @Test
    public void unreadableMessagesPostAnUpgradeNotificationThatOpensTheStorePage() {
        // The message has no version, so parsing fails; the service still posts one notice, and
        // tapping it opens the store page.
        List<Notification> posted = receive(message(UPGRADE));
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.caldalix.monis.monismobile", opens.getDataString());

        // An unknown version, here 7, also ends in a notification.
        assertEquals(1, receive(message("payloadFormatVersion", "7")).size());
    }

    @Test
    public void aMessageWhoseRefreshFailsOpensTheListToUpdate() {
        // There is no expiry and, as the test name says, the refresh fails, so the notification
        // opens the list with TriggerListUpdate set and without a redirect ID.
        List<Notification> posted = receive(message("payloadFormatVersion", "0", "subject", "S", "message", "M", "monisID", "ID"));
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertTrue(opens.getBooleanExtra("TriggerListUpdate", false));
        assertFalse(opens.hasExtra("Extra_RedirectToMonisID"));
    }

    @Test
    public void debugBuildsAlsoWantTheTestTopics_releaseBuildsDropThem() throws Exception {
        // A debug build subscribes to the Test topics as well, stored space-separated, and one
        // registration sends exactly one broadcast.
        debugBuild();
        assertEquals(1, register().size());
        assertEquals("/topics/Public /topics/Public_Data /topics/Test /topics/Test_Data", registeredTopics());

        // Deleting the debug file turns this into a release build, which the service must detect
        // as needing a change. It then drops the Test topics and reports success.
        AppStart.debugFile().delete();
        assertTrue(MonisRegistrationIntentService.needsRegistrationChange(app));
        assertEquals(Boolean.TRUE, register().get(0));
        assertEquals("/topics/Public /topics/Public_Data", registeredTopics());
    }

    @Test
    public void aTopicThatFailsToChangeStaysStored_andRegistrationReportsFailure() {
        // A stored topic it cannot change stays in the string after the new topics, and the
        // broadcast reports failure.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MonisRegistrationIntentService.RegisteredNotificationTopics, "bogus").commit();
        assertEquals(Boolean.FALSE, register().get(0));
        assertEquals("/topics/Public /topics/Public_Data bogus", registeredTopics());
    }
}
