// Stand-in for Google Play services' instance id (not served by any registry here): this install
// gets one random token, made on first use and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String token = mPrefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPrefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
