/*
 * Turns incoming push-message data into a user notification. onMessageReceived wraps the data
 * Bundle in a JsonNode, and parseNotification checks the payload format version and extracts the
 * fields. Valid, unexpired messages go to sendNotification, which refreshes the new-issue list and
 * picks a launch intent depending on whether the issue has arrived in it. Payloads with another
 * version post the payload's own fallback text, and an unreadable payload posts built-in text;
 * tapping either runs the intent from GooglePlayHelper. All notifications share one ID, so the tag
 * passed to NotificationManager decides which ones replace each other.
 */
package com.caldalix.monis.monismobile.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.caldalix.monis.monismobile.Data.NewIssueListDataGet;
import com.caldalix.monis.monismobile.NewIssueListActivity;
import com.caldalix.monis.monismobile.NewIssueListFragment;
import com.caldalix.monis.monismobile.R;
import com.caldalix.monis.monismobile.ServerModel.JsonParser;
import com.caldalix.monis.monismobile.ServerModel.NewIssueList;
import com.caldalix.monis.monismobile.Utils.GooglePlayHelper;
import com.caldalix.monis.monismobile.Utils.JsonNode;

import java.util.Calendar;
import java.util.Date;

public class MonisGcmListenerService extends GcmListenerService
{
    /**
     * Only payloads whose payloadFormatVersion equals this value are read field by field; any
     * other or missing version takes the fallback fields.
     */
    static final int expectedVersion = 0;

    /**
     * Parsed push payload. When invalid is true only subject and message are set, and monisId and
     * expiryTime stay null.
     */
    public static class Notification
    {
        public boolean invalid; // true if a replacement payload was generated because the actual one was invalid
        public String subject,message,monisId;
        public Date expiryTime;
    }

    /**
     * Shared by every notification posted here. A notification replaces an earlier one only when
     * both tag and ID match, so valid ones tagged with their monisId stay separate, while all
     * untagged fallback ones replace each other.
     */
    static final int NotificationID = 0;

    public static Notification parseNotification(JsonNode json) throws JsonParser.MDSDataException
    {
        Notification res;
        Integer payloadFormatVersion = json.getIntNullable("payloadFormatVersion");
        // A missing key yields null and falls to the else branch; a present but non-integer value
        // throws out of this method.
        if(payloadFormatVersion != null && payloadFormatVersion == expectedVersion)
        {
            res = new Notification();
            res.invalid = false;
            res.subject = json.getStringNonNullable("subject");
            res.message = json.getStringNonNullable("message");
            res.monisId = json.getStringNonNullable("monisID");
            res.expiryTime = json.getDateTimeNullable("expiryTime");
        }
        else
        {
            res = new Notification();
            res.invalid = true;
            // The sender supplies the fallback text itself; if either key is missing, the
            // exception reaches onMessageReceived, which then shows its built-in text.
            res.subject = json.getStringNonNullable("invalidPayLoadVersionSubject");
            res.message = json.getStringNonNullable("invalidPayLoadVersionMessage");
        }

        return res;
    }

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        try
        {
            JsonNode json = new JsonNode(data);
            Notification notification = parseNotification(json);
            if(!notification.invalid)
            {
                // A message past its expiryTime is dropped without any notification; one with no
                // expiryTime is always shown.
                if(notification.expiryTime == null || Calendar.getInstance().getTime().before(notification.expiryTime))
                    sendNotification(notification.subject, notification.message, notification.monisId, this);
            }
            else
                addUserNotification(null, NotificationID, notification.subject,notification.message,
                        toPendingIntent(this, GooglePlayHelper.CreateLaunchGooglePlayStorePageForAppIntent(this)),this);
        }
        catch(JsonParser.MDSDataException ignored)
        {
            // Reached when the payload cannot be read at all, including when the fallback keys are
            // absent.
            addUserNotification(null,NotificationID,"Monis notification", "Please upgrade to receive notification details",
                    toPendingIntent(this, GooglePlayHelper.CreateLaunchGooglePlayStorePageForAppIntent(this)),this);
        }
    }

    /**
     * Runs the same path as a received message on a new thread, so the list download inside
     * sendNotification does not block the caller.
     */
    public void fakeMessage(final Context context,final String subject,final String message,final String monisId)
    {
        Thread th = new Thread(new Runnable()
        {
            public void run()
            {
                sendNotification(subject, message, monisId, context);
            }
        });
        th.start();
    }

    String getStoredServerLocation(Context context)
    {
        // Same preference key and "PROD" default as NewIssuesIntentService reads.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("serverLocation","PROD");
    }

    private void sendNotification(String subject,String message,String monisId,Context context)
    {
        // The singleton list must be initialised before updateList and hasNewIssue use it.
        if(!NewIssueList.getInstance().isInited())
            NewIssueList.getInstance().init(context);
        NewIssueListDataGet getData = new NewIssueListDataGet();
        // Runs the download on the calling thread; null username and password are passed straight
        // through to updateList.
        NewIssueListDataGet.UpdateResult retv = getData.updateList(getStoredServerLocation(context),null,null,context);

        Intent intent;
        // If the issue is already in the refreshed list, the activity is told to jump to it.
        // Otherwise, after a failed download or when the issue is not yet listed, it is told to
        // refresh the list on open.
        if(retv.state == NewIssueListDataGet.DownloadState.Success && NewIssueList.getInstance().hasNewIssue(monisId))
        {
            intent = new Intent(context,NewIssueListActivity.class);
            // The data URI takes part in intent matching, so PendingIntents for different monisIds
            // stay distinct despite request code 0, and FLAG_UPDATE_CURRENT does not overwrite
            // another notification's extras.
            intent.setData(Uri.fromParts("monisID",monisId,null));
            intent.putExtra(NewIssueListFragment.Extra_RedirectToMonisID,monisId);
        }
        else
        {
            intent = new Intent(context, NewIssueListActivity.class);
            intent.setData(Uri.fromParts("monisID", monisId, null));
            intent.putExtra(NewIssueListFragment.Extra_TriggerListUpdate,true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addUserNotification(monisId, NotificationID, subject, message, toPendingIntent(context,intent), context);
    }

    PendingIntent toPendingIntent(Context context,Intent intent)
    {
        // Every call uses request code 0. FLAG_UPDATE_CURRENT swaps the new extras into any
        // matching pending intent, and FLAG_ONE_SHOT lets it fire only once.
        return PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    void addUserNotification(String tag,final int notificationID,String subject,String message,PendingIntent intent,Context context)
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(subject)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null tag with ID 0 means each fallback notification replaces the previous untagged
        // one.
        notificationManager.notify(tag,notificationID, notificationBuilder.build());
    }
}
