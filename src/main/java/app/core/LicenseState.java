/*
 * Holds the process-wide licence and device identity in static fields and derives feature limits
 * from them. initDevice restores or creates the device hash from preferences and, while no
 * instance id is known, registers an InstanceIdListener. setInstanceId then stores the id and,
 * unless it is "pending", calls loadLicense, which decodes the stored noAds state into licensed,
 * expiry, lifetime, trial and mode. Device-id writes hold the class lock, but the licence fields
 * do not.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import tasks.RegisterTask;
import us.evveno.android.CommonApplication;

public abstract class LicenseState {
    private static final SecureRandom random = new SecureRandom();
	
	private static String deviceId;
	private static String deviceHash;
	private static String instanceId;
	
	// licensing state
	private static boolean licensed = false;
	private static Date expiry = null;
	private static boolean lifetime = false;
	private static boolean trial = false;
	/**
	 * Set to AppState.activeMark while a licence is in force and to its negation otherwise; it
	 * stays 0 until loadLicense assigns it.
	 */
	private static int mode;
	
	public static void setInstanceId(SharedPreferences prefs, String instanceId2) {
		instanceId = instanceId2;
		
		// The load waits for a real id, because getNoAdsState checks the stored hash only against
		// a non-pending id.
		if (!"pending".equals(instanceId2)) {
			loadLicense(prefs);
		}
	}
	
	public static void startInitialCheck(SharedPreferences prefs, Context context) {
		// Returns early once a real device id is known, meaning not null and not the text "null".
		if (deviceId != null && !"null".equals(deviceId))
			return;
		
		// A version of 0, including an absent key, starts a RegisterTask on a new thread;
		// otherwise the device id is set to "0" and saved.
		if (prefs.getInt("version", 0) == 0) {
			RegisterTask task = new RegisterTask(context);
			new Thread(task).start();
		}
		else {
			setDeviceId(prefs, "0");
		}
	}
	
	/**
	 * Loads license from shared preferences.
	 */
	public static void loadLicense(SharedPreferences sharedPreferences) {
		String val = SettingsUtil.getNoAdsState(sharedPreferences);
		// The third character selects the state, so a stored value shorter than 3 characters
		// throws here. A '0' leaves every field unchanged.
		char ch = val.charAt(2);
		
		if (ch != '0') {
			if (ch == 'f') {
				licensed = true;
				expiry = null;
				lifetime = true;
				trial = false;
				mode = AppState.activeMark;
			}
			else if (ch == 't' || ch == 'w') {
				// The date text starts at index 6. A date-only tail of 10 characters is moved to
				// 23:59:59, while a tail that includes a time keeps that time.
				String s = val.substring(6);
				GregorianCalendar cal = parseDate(s);
				if (s.length() <= 10) {
					setEndOfDay(cal);
				}
				licensed = true;
				expiry = cal.getTime();
				lifetime = false;
				trial = ch == 'w';
				
				// Only a future expiry clears AppState.locked; an expired one leaves locked as it
				// was and sets the negative mode.
				if (expiry.getTime() > System.currentTimeMillis()) {
					AppState.locked = false;
					mode = AppState.activeMark;
				}
				else {
					mode = -AppState.activeMark;
				}
			}
			else {
				licensed = false;
				expiry = null;
				lifetime = false;
				trial = false;
				mode = -AppState.activeMark;
			}
		}
	}
	
	/**
	 * Clears the stored device ids and initializes the device again.
	 */
	public static void resetDevice(SharedPreferences prefs, Context context) {
		// The lock keeps the clear and the re-initialisation from interleaving with setDeviceId or
		// another initDevice.
		synchronized (LicenseState.class) {
			SettingsUtil.saveDeviceIds(prefs, null, null);
			initDevice(prefs, context);
		}
	}

	public static String getDeviceHash() {
		return deviceHash;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static Date getExpiry() {
		return expiry;
	}

	public static String getInstanceId2() {
		return instanceId;
	}

	/**
	 * Gets the maximum number of history entries.
	 * @return the history limit
	 */
	public static int getHistoryLimit() {
		// An active licence on an unlocked app allows 500 entries; every other case gets 100.
		if (isActive() && !AppState.locked) {
			return 500;
		}
		return 100;
	}

	/**
	 * Returns today's date, ignoring the time.
	 * @return the current day date
	 */
	public static String getTodayString() {
		var cal = new GregorianCalendar();
		return formatDate(cal);
	}

	public static void initDevice(SharedPreferences prefs, Context context) {
		synchronized (LicenseState.class) {
			deviceId = prefs.getString("deviceId", null);
			// The stored text "null" is treated as an absent id.
			if ("null".equals(deviceId)) {
				deviceId = null;
			}
			deviceHash = prefs.getString("deviceHash", null);
			// Long.toHexString gives 1 to 16 digits and never a sign, so draws shorter than 10
			// digits are repeated until one passes.
			if (!isValidDeviceHash(deviceHash)) {
				do {
					String digits = Long.toHexString(random.nextLong());
					deviceHash = digits;
				} while (!isValidDeviceHash(deviceHash));
				
				SettingsUtil.saveDeviceIds(prefs, deviceId, deviceHash);
			}

			// Registers only while no id has been received; observeForever keeps the listener
			// until it is removed explicitly.
			if (instanceId == null) {
				CommonApplication.getInstance().getInstanceId().observeForever(new InstanceIdListener(prefs));
			}
		}
	}

	/**
	 * Multiplies the value by 2 in active mode, otherwise by 3.
	 * @return the argument multiplied by 2 or 3
	 */
	public static int scaleByLicense(int input) {
		// For example, scaleByLicense(5) gives 10 in active mode and 15 otherwise, including
		// before mode is first set.
		if (mode == AppState.activeMark) {
			return input * 2;
		}
		
		return input * 3;
	}
	
	/**
	 * Returns <code>true</code> if the app is licensed.
	 * 
	 * @return the state
	 */
	public static boolean isActive() {
		// && binds tighter than ||, so forcedActive alone makes this true. expiry is read only
		// when licensed is set and lifetime is not, and loadLicense pairs that case with a
		// non-null date.
		return licensed && (lifetime || expiry.getTime() > System.currentTimeMillis())
				|| BuildFlags.forcedActive;
	}
	
	public static boolean isNotRestricted() {
		return !AppState.blocked;
	}
	
	public static boolean isPremiumAllowed() {
		return !AppState.premiumBlocked && !AppState.blocked;
	}

	public static boolean isStandardAllowed() {
		return !AppState.standardBlocked && !AppState.blocked;
	}

	/**
	 * Returns <code>true</code> if the app is licensed.
	 * 
	 * @return the state
	 */
	public static boolean isPaidActive() {
		// Same test as isActive, without the forcedActive override.
		return licensed && (lifetime || expiry.getTime() > System.currentTimeMillis());
	}

	public static boolean isPermanent() {
		return lifetime;
	}

	public static boolean isTrial() {
		return trial;
	}

	private static boolean isValidDeviceHash(String hash) {
		try {
			// The BigInteger parse in base 16 confirms that every character is a hex digit; the
			// leading '-' check is needed because BigInteger accepts a sign.
			if (hash != null && hash.length() >= 10 && hash.length() <= 16 && hash.charAt(0) != '-') {
				new BigInteger(hash, 16);
				return true;
			}
		}
		catch (Exception e) {
			// ignore
		}
		return false;
	}
	
	public static void setDeviceId(SharedPreferences prefs, String deviceId2) {
		synchronized (LicenseState.class) {
			deviceId = deviceId2;
			SettingsUtil.saveDeviceIds(prefs, deviceId, deviceHash);
		}
	}
	

	/**
	 * Converts a date value in "yyyy-MM-dd" format to a GregorianCalendar date.
	 * @return Calendar date object
	 */
	public static GregorianCalendar parseDate(String text) {
		// Parts that are missing or fail to parse keep earlier values: text shorter than 10
		// characters keeps the constructor default, and a bad time part keeps the parsed date. A
		// 16-character text sets the hour from positions 11–12 and the minute from 14–15, leaving
		// seconds at 0.
		GregorianCalendar cal = new GregorianCalendar(1970, Calendar.JANUARY, 1);
		try {
			if (text.length() >= 10) {
				int year = Integer.parseInt(text.substring(0, 4));
				int month = Integer.parseInt(text.substring(5, 7));
				int day = Integer.parseInt(text.substring(8, 10));
				cal = new GregorianCalendar(year, month - 1, day);
			}
			if (text.length() >= 13) {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(11, 13)));
			}
			if (text.length() >= 16) {
				cal.set(Calendar.MINUTE, Integer.parseInt(text.substring(14, 16)));
			}
			if (text.length() >= 19) {
				cal.set(Calendar.SECOND, Integer.parseInt(text.substring(17, 19)));
			}
		}
		catch (RuntimeException e) {
			Log.e("", "toCalendarDate", e);
		}
		
		return cal;
	}
	
	public static GregorianCalendar setEndOfDay(GregorianCalendar cal) {
		// loadLicense uses this so that a date-only expiry lasts through the last second of that
		// day.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		return cal;
	}
	
	/**
	 * Formats a date in "yyyy-MM-dd" format.
	 * @param cal Calendar date object
	 */
	public static String formatDate(Calendar cal) {
		// %tF gives year-month-day separated by hyphens, and Locale.US keeps the digits ASCII.
		var date = String.format(Locale.US, "%tF", cal);
		return date;
	}
	
	public static String formatDateTime(Calendar cal) {
		// %<tT reuses the same Calendar argument to append HH:mm:ss after a literal 'T'.
		var date = String.format(Locale.US, "%tFT%<tT", cal);
		return date;
	}
}
