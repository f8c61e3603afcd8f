// Stand-in for Google Play services' topic subscriptions (not served by any registry here): the
// topics that each token holds are kept in the app's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private final SharedPreferences mPrefs;

    private GcmPubSub(Context context) {
        mPrefs = context.getSharedPreferences("GcmPubSub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    /**
     * Stores topics locally and ignores extras; real Play services subscribes over the network,
     * which can fail with IOException.
     */
    public synchronized void subscribe(String token, String topic, Bundle extras) throws IOException {
        update(token, topic, true);
    }

    public synchronized void unsubscribe(String token, String topic) throws IOException {
        update(token, topic, false);
    }

    private void update(String token, String topic, boolean add) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("No token");
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(mPrefs.getStringSet(token, new HashSet<String>()));
        if (add) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        mPrefs.edit().putStringSet(token, topics).commit();
    }
}
