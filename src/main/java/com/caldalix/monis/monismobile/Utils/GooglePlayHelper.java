package com.caldalix.monis.monismobile.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's own page in the Play Store, where a newer version can be installed.
 */
public class GooglePlayHelper
{
	public static Intent CreateLaunchGooglePlayStorePageForAppIntent(Context context)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
	}

	public static void LaunchGooglePlayStorePageForApp(Activity activity)
	{
		activity.startActivity(CreateLaunchGooglePlayStorePageForAppIntent(activity));
	}
}
