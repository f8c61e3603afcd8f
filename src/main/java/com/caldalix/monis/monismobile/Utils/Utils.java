package com.caldalix.monis.monismobile.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class Utils
{
	private static final String DEBUG_FILENAME = "MonisMobile.debug";

	/**
	 * Checks whether a token is stored. Retrieves value of the token field from SharedPreferences and
	 * compares it to the empty string ("").
	 * @param context
	 * @return Boolean True if token field in SharedPreferences is empty or not set.
	 */
	public static boolean isTokenMissing(Context context)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString("token", "").equals("");
	}


	/**
	 * Reads a file from private storage and returns a string of its contents.
	 * @param context
	 * @param filename
	 * @return A String of the contents of the file
	 */
	public static String loadFromPrivateFile(Context context, String filename)
	{
		StringBuilder returnString = new StringBuilder();
		InputStream inputStream;
		BufferedReader bufferedReader = null;

		// A missing or unreadable file yields an empty or partial string rather than an exception,
		// so callers cannot tell it apart from an empty file.
		try
		{
			inputStream = context.openFileInput(filename);
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				// readLine drops line terminators, so lines are joined with no separator; "a\nb"
				// loads as "ab".
				returnString.append(line);
			}
		}
		catch (FileNotFoundException e)
		{
			Log.d(Tags.APP, "Couldn't find "+filename);
		}
		catch (Exception e)
		{
			Log.d(Tags.APP, "Error loading "+filename+": ", e);
		}
		finally
		{
			try
			{
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
			}
			catch (Exception e)
			{
				Log.d(Tags.APP, "Error loading "+filename+": ", e);
			}
		}
		return returnString.toString();
	}

	/**
	 * Checks to see if the debug file MonisMobile.debug exists in the external storage directory. 
	 * @return Boolean result
	 */
	public static boolean isDebugVersion()
	{
		File debugFile = new File(Environment.getExternalStorageDirectory(), DEBUG_FILENAME);
		return debugFile.exists();
	}
	
	public static String FormatDouble(double number, int maxDecimalDigits)
	{
		String result;
		// Values within 0.001 of zero print as plain "0" from the rounded long, e.g. 0.0004 gives
		// "0".
		if (isNear(number, 0))
		{
			result =  String.valueOf(Math.round(number));
		}
		else
		{
			// Pattern "#.##" for 2 digits drops trailing zeros: 3.10 prints "3.1". With 0 or fewer
			// digits the pattern is "#" and no point is added.
			StringBuilder decimalDigits = new StringBuilder("#");
			if (maxDecimalDigits > 0)
			{
				decimalDigits.append(".");
			}
			for (int i = 0; i<maxDecimalDigits; i++)
			{
				decimalDigits.append("#");
			}
			DecimalFormat formatter = new DecimalFormat(decimalDigits.toString());
			result = formatter.format(number);
		}
		return result;
	}

	public static String FormatNullableDouble(Double number, int maxDecimalDigits, String nullText)
	{
		String result = nullText;
		if (number != null)
		{
			// Pattern "0.00" pads to exactly maxDecimalDigits: 2.5 with 2 prints "2.50".
			StringBuilder decimalDigits = new StringBuilder("0");
			if (maxDecimalDigits > 0)
			{
				decimalDigits.append(".");
			}
			for (int i = 0; i<maxDecimalDigits; i++)
			{
				decimalDigits.append("0");
			}

			DecimalFormat formatter = new DecimalFormat(decimalDigits.toString());
			result = formatter.format(number);
		}
		return result;
	}

	public static boolean isNear(double a, double b)
	{
		return isNear(a, b, 0.001);
	}

	public static boolean isNear(double a, double b, double epsilon)
	{
		// The comparison is strict, so a difference of exactly epsilon is not near.
		return (Math.abs(a - b) < epsilon);
	}

	/**
	 * The view must have a parent that is a ViewManager.
	 */
	public static void removeView(View view)
	{
		((ViewManager)view.getParent()).removeView(view);
	}
}
