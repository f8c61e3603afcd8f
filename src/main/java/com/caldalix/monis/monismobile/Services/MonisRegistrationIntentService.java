/*
 * Obtains a push token and brings topic subscriptions in line with the desired set, recording the
 * subscribed topics as one space-separated preference string. onHandleIntent fetches the token and
 * walks the union of desired and recorded topics. For each one whose recorded membership is wrong,
 * subscribeUnsubTopic subscribes or unsubscribes it and rewrites the record after every change.
 * markTopicsNeedReregistration empties the record under the same lock, so the next run subscribes
 * everything afresh, and needsRegistrationChange compares the record with the desired set. Each
 * run ends with a local COMPLETED broadcast whose "succeeded" extra reports the outcome.
 */
package com.caldalix.monis.monismobile.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.caldalix.monis.monismobile.R;
import com.caldalix.monis.monismobile.Utils.Tags;
import com.caldalix.monis.monismobile.Utils.Utils;

import java.util.Arrays;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class MonisRegistrationIntentService extends IntentService
{
    private static final String TEST_TOPIC = "/topics/Test";
    private static final String PUBLIC_TOPIC = "/topics/Public";
    /**
     * The monitor that both onHandleIntent and markTopicsNeedReregistration synchronize on.
     */
    private static final String LOCK = "lock";
    /**
     * Preference key of the recorded topics. Topic names must contain no spaces, because the
     * record is split on spaces.
     */
    static final String RegisteredNotificationTopics = "RegisteredNotificationTopics";
    public static final String COMPLETED = "RegistrationCompleted";

    public MonisRegistrationIntentService()
    {
        super(Tags.APP);
    }

    boolean subscribeUnsubTopic(String token,String topic,boolean subTo)
    {
        // check and if needed do the subscription
        SortedSet<String> topics = currentRegisteredTopics(getApplicationContext());

        // Acts only when recorded membership differs from what is wanted. For example, wanting a
        // topic already recorded, or dropping one never recorded, is a no-op that returns true.
        if(topics.contains(topic) != subTo )
        {
            try
            {
                GcmPubSub pubSub = GcmPubSub.getInstance(this);
                if(subTo)
                {
                    pubSub.subscribe(token, topic, null);
                    topics.add(topic);
                }
                else
                {
                    pubSub.unsubscribe(token, topic);
                    topics.remove(topic);
                }
            }
            catch(Exception e)
            {
                Log.d(Tags.APP, "Failed to subscribe/unsubscribe topic: " + e.getMessage() );
                // The record is left untouched on failure, so the topic still looks out of step
                // and the next run retries it.
                return false;
            }

            // update the registered topics store
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor =sharedPreferences.edit();
            editor.putString(RegisteredNotificationTopics,Joiner.on(" ").join(topics));
            editor.commit();
        }
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Also serves as the overall result: it is cleared if any topic fails, even though the
        // token was obtained.
        boolean registered = false;

        // synchronize here, token fetch and update subscriptions should be atomic
        // to the other threads performing the same function
        synchronized(LOCK)
        {
            String token = null;
            try
            {
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
                registered = true;
            }
            catch (Exception e)
            {
                Log.d(Tags.APP, "Failed to complete token refresh: " + e.getMessage());
            }

            if( registered )
            {
                SortedSet<String> shouldBeRegistered = desiredTopics();
                SortedSet<String> registeredNow = currentRegisteredTopics(getApplicationContext());

                // Example in a non-debug build with a record of Public and Test: the union is
                // Public, Public_Data and Test, so Public is left alone, Public_Data is subscribed
                // and Test is unsubscribed. registeredNow is a snapshot and subscribeUnsubTopic
                // reloads the record itself, so this union view does not change during the loop.
                Set<String> topics = Sets.union(shouldBeRegistered, registeredNow);

                for( String topic : topics )
                    if( ! subscribeUnsubTopic(token,topic,shouldBeRegistered.contains(topic)))
                        registered = false;
            }
        }

        // Sent after the lock is released, and also sent when the token fetch failed.
        Intent registrationComplete = new Intent(COMPLETED);
        registrationComplete.putExtra("succeeded",registered);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private static SortedSet<String> desiredTopics()
    {
        // A fresh set on each call, so callers may change it freely.
        SortedSet<String> topics = new TreeSet<String>();

        topics.add(PUBLIC_TOPIC);

        topics.add(PUBLIC_TOPIC + "_Data");

        // Debug builds also receive the test topics.
        if( Utils.isDebugVersion() )
        {
            topics.add(TEST_TOPIC);

            topics.add(TEST_TOPIC + "_Data");
        }

        return topics;
    }

    private static SortedSet<String> currentRegisteredTopics(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String concat = sharedPreferences.getString(RegisteredNotificationTopics, "");
        String[] asArray = concat.split(" ");
        // Returns a new mutable set; callers change it and write it back themselves.
        SortedSet<String> retv = new TreeSet<String>(Arrays.asList(asArray));

        // splitting an empty string yields a single "" item, need to remove
        retv.remove("");

        return retv;
    }

    public static boolean needsRegistrationChange(Context context)
    {
        SortedSet<String> shouldBeRegistered = desiredTopics();
        // After markTopicsNeedReregistration the record is empty, so this reports true until a run
        // succeeds.
        SortedSet<String> registeredNow = currentRegisteredTopics(context);

        // a bit of a hack but if they are the same size and performing a symmetric difference
        // yields an empty set then they are equal
        return shouldBeRegistered.size() != registeredNow.size() || Sets.symmetricDifference(shouldBeRegistered, registeredNow).size() > 0;
    }

    public static void markTopicsNeedReregistration(Context context)
    {
        // Waits for a running subscription loop, whose later writes would otherwise restore the
        // topics cleared here.
        synchronized(LOCK)
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(RegisteredNotificationTopics, "");
            editor.commit();
        }
    }
}
