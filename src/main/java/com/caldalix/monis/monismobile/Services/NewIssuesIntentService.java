/*
 * Runs one new-issue list download on the IntentService worker thread and reports the outcome
 * through a local COMPLETED broadcast carrying the download state and an optional error. The
 * server location comes from the starting intent or, failing that, from the stored preference.
 * Username and password come only from the intent and may be null.
 */
package com.caldalix.monis.monismobile.Services;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.caldalix.monis.monismobile.Data.NewIssueListDataGet;
import com.caldalix.monis.monismobile.Utils.Tags;

public class NewIssuesIntentService extends IntentService
{
    public static final String COMPLETED = "NewIssuesCompleted";
    public static final String Extra_ServerLocation = "serverLocation";
    public static final String Extra_Username = "username";
    public static final String Extra_Password = "password";
    private static final String Extra_DownloadState = "DownloadState";

    /**
     * Reverses the toString() written by sendBroadcastIntent, so it round-trips only if toString
     * yields the constant's name. A missing extra gives null, which valueOf rejects with an
     * exception.
     */
    public static NewIssueListDataGet.DownloadState getDownloadState(Intent intent)
    {
        String stateString = intent.getStringExtra(Extra_DownloadState);
        return NewIssueListDataGet.DownloadState.valueOf(stateString);
    }

    public NewIssuesIntentService()
    {
        super(Tags.APP);
    }

    String getStoredServerLocation()
    {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("serverLocation","PROD");
    }

    private void sendBroadcastIntent(NewIssueListDataGet.DownloadState state,String message)
    {
        Intent i = new Intent(COMPLETED);
        i.putExtra(Extra_DownloadState,state.toString());
        // Left out when updateList gave no message, so receivers then read a null "error" extra.
        if( message != null )
            i.putExtra("error",message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String serverLocation = intent.getStringExtra(Extra_ServerLocation);
        if( serverLocation == null )
            serverLocation = getStoredServerLocation();

        String username = intent.getStringExtra(Extra_Username);
        String password = intent.getStringExtra(Extra_Password);

        NewIssueListDataGet getData = new NewIssueListDataGet();
        NewIssueListDataGet.UpdateResult retv = getData.updateList(serverLocation, username,password,this);

        sendBroadcastIntent(retv.state,retv.message);
    }
}
