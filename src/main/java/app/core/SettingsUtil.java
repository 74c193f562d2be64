/*
 * Builds a DisplaySettings object from preferences and persists device ids, licence-check results
 * and the noAds state. prefsName is shared static state set by setPrefsName, and buildSettings
 * calls prefsName.equals, so it must be set first. LicenseState gates precision and per-workspace
 * settings. noAds values whose third character is 't' or 'w' are stored with a SHA-512 companion
 * keyed by the instance id.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.config.DisplaySettings;
import app.text.Symbols;

import java.util.Locale;

public abstract class SettingsUtil {
	private static String prefsName;

	public static DisplaySettings buildSettings(PrimaryFallbackPreferences prefs) {
		DisplaySettings ds = new DisplaySettings(DisplaySettings.OutputFormat.MATHML);

		// Only this key is read through getPrimaryBoolean; the rest use the ordinary getters.
		ds.setVerbose(prefs.getPrimaryBoolean("noAlgebra", false));
		ds.setGroupDigits(prefs.getBoolean("showAnswer", true));
		// The default is true only when the preference file name is "frac".
		ds.setFixedFraction(prefs.getBoolean("showSteps", prefsName.equals("frac")));
		ds.setTrailingZeros(true);
		ds.setStrict(prefs.getBoolean("matchParentheses", prefsName.equals("frac")));

		String num = prefs.getString("numberFormat", "auto");
		try {
			// Stored text is upper-cased to match enum constant names, so "auto" becomes AUTO;
			// unknown text keeps the DisplaySettings default.
			ds.setNumberFormat(DisplaySettings.NumberFormat.valueOf(num.toUpperCase(Locale.US)));
		}
		catch (IllegalArgumentException e) {
			// ignore invalid values
		}

		String complex = prefs.getString("complexNumbers", "auto");
		try {
			ds.setComplexFormat(DisplaySettings.ComplexFormat.valueOf(complex.toUpperCase(Locale.US)));
		}
		catch (IllegalArgumentException e) {
			// ignore invalid values
		}

		String trig = prefs.getString("trigMode", "radians");
		// Any value other than "radians" or "degrees" leaves the angle unit unchanged.
		if ("radians".equals(trig)) {
			ds.setAngleUnit(DisplaySettings.AngleUnit.RADIANS);
		}
		else if ("degrees".equals(trig)) {
			ds.setAngleUnit(DisplaySettings.AngleUnit.DEGREES);
		}

		if (prefs.getBoolean("percentMode", true)) {
			ds.setToggle(DisplaySettings.OnOff.ON);
		}
		else {
			ds.setToggle(DisplaySettings.OnOff.OFF);
		}

		if (prefs.getBoolean("powerMode", true)) {
			ds.setSignPolicy(DisplaySettings.SignPolicy.POS);
		}
		else {
			ds.setSignPolicy(DisplaySettings.SignPolicy.NEG);
		}

		if (prefs.getBoolean("roundingEnabled", false)) {
			String rpolicy = prefs.getString("roundingMode", "halfUp");
			try {
				ds.setRoundingPolicy(
						DisplaySettings.RoundingPolicy.valueOf(rpolicy.toUpperCase(Locale.US)));
			}
			catch (IllegalArgumentException e) {
				// ignore invalid values
			}

			ds.setMaxDigits(getRoundingDigits(prefs));

			String sdigits = prefs.getString("roundingPrecision", "16");
			try {
				// Values above 16 are capped, so "20" becomes 16; negative values pass through
				// unchanged.
				int digits = Integer.parseInt(sdigits);
				// cap at 16 digits

				ds.setDisplayDigits(Math.min(digits, 16));
			}
			catch (NumberFormatException e) {
				// ignore invalid values
			}
		}
		else {
			ds.setRoundingPolicy(DisplaySettings.RoundingPolicy.OFF);
		}

		String grpSep = prefs.getString("groupingSeparator", null);
		// A null or empty separator keeps the default.
		if (grpSep != null && grpSep.length() > 0) {
			ds.setGroupingSeparator(grpSep);
		}

		ds.setDecimalSeparator(Symbols.DECIMAL_POINT + "");

		// set default precision
		ds.setPrecision(10);

		// override defaults if necessary
		if (LicenseState.isActive() && !AppState.locked) {
			try {
				String precision = prefs.getString("historySize", "20");
				ds.setPrecision(Integer.parseInt(precision));
			}
			catch (NumberFormatException e) {
				// ignore invalid values
			}
		}

		return ds;
	}

	public static int getRoundingDigits(SharedPreferences prefs) {
		// roundingDecimal wins when present. Otherwise roundingDigits applies, with 0 meaning 17,
		// so "0" gives 17 and "8" gives 8; any non-numeric text also gives 17.
		String decimal = prefs.getString("roundingDecimal", null);

		if (decimal == null) {
			int digits;
			String sdigits = prefs.getString("roundingDigits", "0");
			try {
				digits = Integer.parseInt(sdigits);
			}
			catch (NumberFormatException e) {
				return 17;
			}

			return digits != 0 ? digits : 17;
		}

		try {
			return Integer.parseInt(decimal);
		}
		catch (NumberFormatException e) {
			return 17;
		}
	}

	public static String getLocaleTag(SharedPreferences prefs) {
		// Codes listed here map to a language_REGION tag, and "no" maps to "nb"; any other value,
		// including the empty default, is returned unchanged.
		String iso639_1Tag = prefs.getString("locale", "");
		if ("az".equals(iso639_1Tag)) {
			return "az_AZ";
		}
		else if ("be".equals(iso639_1Tag)) {
			return "be_BY";
		}
		else if ("bn".equals(iso639_1Tag)) {
			return "bn_BD";
		}
		else if ("et".equals(iso639_1Tag)) {
			return "et_EE";
		}
		else if ("hy".equals(iso639_1Tag)) {
			return "hy_AM";
		}
		else if ("ka".equals(iso639_1Tag)) {
			return "ka_GE";
		}
		else if ("kk".equals(iso639_1Tag)) {
			return "kk_KZ";
		}
		else if ("km".equals(iso639_1Tag)) {
			return "km_KH";
		}
		else if ("kn".equals(iso639_1Tag)) {
			return "kn_IN";
		}
		else if ("lo".equals(iso639_1Tag)) {
			return "lo_LA";
		}
		else if ("mk".equals(iso639_1Tag)) {
			return "mk_MK";
		}
		else if ("ml".equals(iso639_1Tag)) {
			return "ml_IN";
		}
		else if ("mn".equals(iso639_1Tag)) {
			return "mn_MN";
		}
		else if ("ms".equals(iso639_1Tag)) {
			return "ms_MY";
		}
		else if ("no".equals(iso639_1Tag)) {
			return "nb";
		}
		else if ("si".equals(iso639_1Tag)) {
			return "si_LK";
		}
		else if ("ta".equals(iso639_1Tag)) {
			return "ta_IN";
		}
		else if ("te".equals(iso639_1Tag)) {
			return "te_IN";
		}
		else if ("tg".equals(iso639_1Tag)) {
			return "tg_TJ";
		}
		else if ("ur".equals(iso639_1Tag)) {
			return "ur_PK";
		}
		else if ("uz".equals(iso639_1Tag)) {
			return "uz_UZ";
		}
		
		return iso639_1Tag;
	}

	public static String getNoAdsState(SharedPreferences prefs) {
		String val = prefs.getString("noAdsState", "visible");
		String s = val;
		// Only values whose third character is 'w' are checked against the stored hash; a stored
		// value shorter than 3 characters throws here.
		boolean hash = s.charAt(2) == 'w';
		String key = LicenseState.getInstanceId2();
		
		// While the instance id is "pending" the value is returned unchecked; otherwise a hash
		// mismatch downgrades the result to "visible".
		if (!hash || "pending".equals(key) || KeyUtil.hashSha512(key, s).equals(prefs.getString("noAdsStateSec", ""))) {
			return val;
		}
		
		return "visible";
	}
	
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static PrimaryFallbackPreferences getSettings(Context context, int mode) {
		SharedPreferences defaultPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		// Per-workspace settings need an active licence, an unlocked app, a mode above 1 and the
		// workspaceSettings flag. The workspace file is prefsName followed by the mode, for
		// example "frac3".
		if (LicenseState.isActive() && mode > 1 && !AppState.locked && defaultPrefs.getBoolean("workspaceSettings", false)) {
			SharedPreferences workspacePrefs = context.getSharedPreferences(prefsName + mode, Context.MODE_PRIVATE);

			return new PrimaryFallbackPreferences(defaultPrefs, workspacePrefs);
		}

		return new PrimaryFallbackPreferences(defaultPrefs);
	}

	public static boolean hasNoAdsState(SharedPreferences prefs) {
		return prefs.contains("noAdsState");
	}

	public static void setPrefsName(String name) {
		prefsName = name;
	}
	public static void putNoAdsState(Editor editor, String val) {
		// Other values drop noAdsStateSec so that no stale hash is left beside the new value.
		char ch = val.charAt(2);
		if (ch == 't' || ch == 'w') {
			// The hash input must match the check in getNoAdsState, which is hashSha512 of the
			// instance id and the value.
			editor.putString("noAdsStateSec", KeyUtil.hashSha512(LicenseState.getInstanceId2(), val));
		}
		else {
			editor.remove("noAdsStateSec");
		}
		editor.putString("noAdsState", val);
	}
	
	public static void saveDeviceIds(SharedPreferences prefs, String deviceId, String deviceHash) {
		Editor prefsEditor = prefs.edit();
		
		// A null id or hash removes the key instead of storing null.
		if (deviceId != null) {
			prefsEditor.putString("deviceId", deviceId);
		}
		else {
			prefsEditor.remove("deviceId");
		}
		
		if (deviceHash != null) {
			prefsEditor.putString("deviceHash", deviceHash);
		}
		else {
			prefsEditor.remove("deviceHash");
		}
		
		// apply writes to disk asynchronously, but reads in this process see the new values at
		// once.
		prefsEditor.apply();
	}
	
	public static void saveLicenseCheckResult(SharedPreferences prefs, String key, String code, String reason) {
		Editor prefsEditor = prefs.edit();
		
		// A null key leaves any earlier lcKey in place, whereas a null code or reason removes its
		// key.
		if (key != null) {
			prefsEditor.putString("lcKey", key);
		}
		
		if (code != null) {
			prefsEditor.putString("lcCode", code);
		}
		else {
			prefsEditor.remove("lcCode");
		}
		
		if (reason != null) {
			prefsEditor.putString("lcReason", reason);
		}
		else {
			prefsEditor.remove("lcReason");
		}
		
		// Stamps the check with today's date in yyyy-MM-dd form.
		prefsEditor.putString("lcTime", LicenseState.getTodayString());
		
		prefsEditor.apply();
	}
	
	public static void saveLicenseCheck(SharedPreferences prefs, String code) {
		Editor prefsEditor = prefs.edit();
		
		if (code != null) {
			prefsEditor.putString("lcCheck", code);
		}
		else {
			prefsEditor.remove("lcCheck");
		}
		
		prefsEditor.apply();
	}
	
	public static void saveNoAdsState(SharedPreferences prefs, String val) {
		Editor prefsEditor = prefs.edit();
		// Going through putNoAdsState writes the value and its hash in the same apply.
		putNoAdsState(prefsEditor, val);
		prefsEditor.apply();
	}
}
