/*
 * On an instance-ID token refresh, clears the stored topic record and starts
 * MonisRegistrationIntentService so every desired topic gets subscribed again.
 */
package com.caldalix.monis.monismobile.Services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MonisInstanceIDListenerService extends InstanceIDListenerService
{
    @Override
    public void onTokenRefresh()
    {
        MonisRegistrationIntentService.markTopicsNeedReregistration(getApplicationContext());
        Intent intent = new Intent(this,MonisRegistrationIntentService.class);
        startService(intent);
    }
}
