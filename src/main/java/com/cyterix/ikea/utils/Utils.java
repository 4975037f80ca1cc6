/*
 * Static helpers for input checks, dp and pixel conversion, date formatting, device lookups and
 * list selection. Several of them read shared state: the UserLogic user, the MessagesLogic
 * messages and the language preference. That state must be loaded before getFirstListByDate,
 * getListName, checkInput or ensureMobileNumber run. Outgoing dates are UTC strings in
 * TIME_FORMAT_DATE.
 */
package com.cyterix.ikea.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.Message;
import com.cyterix.ikea.logic.MessagesLogic;
import com.cyterix.ikea.logic.UserLogic;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
	
	

	/**
	 * Null returns false, so the matcher never sees it; otherwise the whole sequence must match
	 * Android's EMAIL_ADDRESS pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}
		else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	
	public static String getDeviceManufactor() {
		return android.os.Build.MANUFACTURER;
	}

	public static boolean validateMobileNumber(String phone) {
		// Accepts exactly ten ASCII digits and nothing else, so "0541234567" passes while
		// "054-1234567" or a leading "+" fails; null returns false.
		return phone != null && phone.matches("^([0-9]{10})$");
	}

	public static String getPhoneNumber(Context context) {
		String phoneNumber = "";

		// Without READ_PHONE_STATE the TelephonyManager is never queried and the empty string is
		// kept.
		int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = tMgr.getLine1Number();
		}

		// A null or empty number is normalised to "", so callers never receive null.
		if (TextUtils.isEmpty(phoneNumber))
			phoneNumber = "";

		return phoneNumber;

	}
	
	public static String getAppVersion(Context context){
		String versionName ="";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	public static int convertDpToPixel(float dp, Context context) {
		try {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// Scales by densityDpi over DENSITY_DEFAULT (160) and truncates: 10dp on a 480dpi
			// screen gives 10 * 3 = 30px. Any exception falls back to the unscaled dp value.
			int px = (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
			return px;
		}
		catch (Exception ex) {
			return (int) dp;
		}
	}

	
	

	public static int convertPixelToDp(float pixel, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel but with no fallback: 30px at 480dpi gives 160 * 30 / 480 =
		// 10dp, truncated toward zero.
		int dp = (int) (DisplayMetrics.DENSITY_DEFAULT * pixel / metrics.densityDpi);
		return dp;
	}

	
	

	// Parses the milliseconds written between the parentheses of the server date
	public static long getMiliSecondsFromServer(String dateFromServer) {
		// Null or empty input yields 0 instead of a parse attempt.
		if (TextUtils.isEmpty(dateFromServer))
			return 0;
		// The increment skips the '(' itself, so "/Date(1500000000000)/" yields 1500000000000. If
		// ')' is absent, substring throws, and non-digit content makes parseLong throw.
		int indexStart = dateFromServer.indexOf('(');
		indexStart++;
		int indexEnd = dateFromServer.indexOf(')');
		return Long.parseLong(dateFromServer.substring(indexStart, indexEnd));

	}

	/**
	 * The literal 'Z' suffix matches the output only because both formatters below are set to UTC.
	 */
	public static final String TIME_FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	

	public static String getCurrentDate() {
		Date currentDate = Calendar.getInstance().getTime();

		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_DATE);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String currentDateString = dateFormat.format(currentDate);

		return currentDateString;
	}
	
	public static String getDate(long miliSeconds) {

		Date currentDate = new Date(miliSeconds);

		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT_DATE);
		// Example: getDate(0) returns "1970-01-01T00:00:00.000Z".
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String currentDateString = dateFormat.format(currentDate);

		return currentDateString;
	}

	

	public static boolean checkInput(String str) {
		String pattern;
		// Outside English, the second pattern also admits Latin-1 letters U+00C0 to U+00FF. Empty
		// or null input always passes through the isEmpty check.
		if (isEnglish())
			pattern = "^[a-zA-Z0-9-_^\\s]*$";
		else
			pattern = "^[a-zA-Z0-9-_^\\s\u00C0-\u00ff]*$";
		return TextUtils.isEmpty(str) || str.matches(pattern);
	}

	public static List getFirstListByDate() {
		// Linear scan for the earliest EventDate, replacing the pick only when isDateBeforeDate
		// reports an earlier date. An empty Lists returns null.
		ArrayList<List> lists = UserLogic.getInstance().getUser().Lists;

		String date = "";
		List list = null;
		if (lists.size() > 0) {
			date = lists.get(0).EventDate;
			list = lists.get(0);
		}

		for (int i = 1; i < lists.size(); i++) {
			if (TimeUtils.isDateBeforeDate(lists.get(i).EventDate, date)) {
				date = lists.get(i).EventDate;
				list = lists.get(i);
			}
		}
		return list;
	}

	
	
	public static String getListName(Context context) {

		String listName = "";

		// Maps the current list's ListType id to a display string; an unmatched type returns "".
		if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.NEW_BABY.getId()) {
			listName = context.getResources().getString(R.string.new_baby2);
		} else if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.HOUSE_WARMING.getId()) {
			listName = context.getResources().getString(R.string.house_warming2);
		} else if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.EVENT.getId()) {
			listName = context.getResources().getString(R.string.other_celebration2);
		} else if (UserLogic.getInstance().getUser().List.ListType == Defines.EventType.WEDDING.getId()) {
			listName = context.getResources().getString(R.string.wedding2);
		}
		return listName;
	}

	

	public static boolean isEnglish() {
		// A missing language preference counts as English because PREF_ENGLISH is the default.
		return IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH).equals(Defines.PREF_ENGLISH);
	}

	public static String toBase64(Bitmap bmp) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored; Base64.DEFAULT inserts line breaks
		// into the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return encoded;
	}

	public static void clearGlideCaches(final Context context) {
		// Glide clears memory on the main thread and disk off it. The memory clear is posted to a
		// Handler on the calling thread's Looper, and the disk clear runs on an AsyncTask thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Glide.get(context).clearMemory();
			}
		}, 0);

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Glide.get(context).clearDiskCache();
			}
		});
	}
	
	public static boolean ensureMobileNumber(Activity activity) {

		// When the stored number fails the ten-digit check, a dialog built from message "H133" is
		// shown with no callback. The return value reports whether the number passed.
		if (!Utils.validateMobileNumber(UserLogic.getInstance().getUser().MobileNumber)) {

			Message message = MessagesLogic.getInstance().getMessages().get("H133");
			UiUtils.showSimpleDialog(activity, message.MessageTitle, message.MessageContent, message.OKButtonText, message.CancelButtonText, true, null);
			return false;

		}
		return true;

	}

	
}
