/*
 * Stores public static String values (type tags, keys, flag names, cipher suite names, labels for
 * building text and error messages) with no logic of its own. Because nothing is final, these
 * values are writable process-wide state, and fields that hold the same text remain independent of
 * one another.
 */
package com.google.firebase.installations.ktx.util;

public class InstallationsStrings {

	public static String sfixed64ListType = "SFIXED64_LIST";
	public static String diagnosticProfileExistsFlag = "DIAGNOSTIC_CURRENT_PROFILE_EXISTS";
	public static String noWindowFocusKey = "noWindowFocus";
	public static String emptyContent = "";
	public static String newlineChar = "\n";
	public static String scaleKey = "scale";
	public static String olaaCode = "olaa";
	public static String noStartTagError = "No start tag found";
	public static String highDownloadWarningCtrFlag = "HIGH_DOWNLOAD_WARNING_CLICK_THROUGH_RATE";
	public static String admobPrefix = "AdMob - ";
	public static String badChannelReadError = "Bad channel to read from";
	public static String adsDatabaseName = "com.google.android.gms.ads.db";
	/**
	 * Like the other comma-led labels here, this one ends in an equals sign so a value can follow:
	 * "x" + appIdLabel + "a1" gives "x, appId=a1".
	 */
	public static String appIdLabel = ", appId=";
	public static String invalidCategoryError = "order does not contain a valid category.";
	public static String testKey = "test";
	public static String videoType = "VIDEO";
	public static String connectionInProgressError = "Connection attempt already in progress";
	public static String contentInfoKey = "content_info";
	public static String contextNullType = "CONTEXT_NULL";
	public static String naturalReverseOrdering = "Ordering.natural().reverse()";
	public static String outerThisKey = "this$0";
	public static String httpsScheme = "https";
	public static String appOpenAdMinVersionFlag = "gads:app_open_ad_open_beta_api:min_version";
	public static String fsModelTypeKey = "fs_model_type";
	public static String oneValue = "1";
	public static String dollarNameKey = "$name";
	public static String noneValue = "None";
	public static String elfPrefix = "ELF:";
	public static String applicationLocalesKey = "application_locales";
	public static String rangeType = "Range";
	/**
	 * This uses the #RRGGBB form, with red and green at 255 and blue at 0.
	 * android.graphics.Color.parseColor reads it as opaque because no alpha byte is given.
	 */
	public static String yellowColor = "#FFFF00";
	public static String arraySizesDiffOneError = "ARRAY_SIZES_SHOULD_HAVE_DIFFERENCE_1";
	/**
	 * SSLSocket.setEnabledCipherSuites rejects a suite name the active provider does not support
	 * by throwing IllegalArgumentException.
	 */
	public static String tlsEcdhAnonCipherSuite = "TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA";
	public static String propertyFiltersKey = "property_filters";
	public static String zzhKey = "zzH";
	public static String adsSignalForceLocalFlag = "Ads signal service force local";
	public static String emptyPlain = "";
	public static String threadPrefix = "Thread ";
	public static String unknownType = "UNKNOWN";
	public static String appKey = "app";
	public static String csaHlKey = "csa_hl";
	public static String dailyConversionsCountKey = "daily_conversions_count";
	public static String minKey = "min";
	public static String garageRockGenre = "Garage Rock";
	public static String sourceExtensionLabel = ", sourceExtension=";
	public static String tlsEcdheEcdsaCipherSuite = "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384";
	public static String precacheError = "Precache error";
	public static String deviceManufacturerLabel = ", deviceManufacturer=";
	/**
	 * The text opens a bracket and leaves it unclosed, so the sample rate and any further fields,
	 * plus the closing "]", must be appended after it.
	 */
	public static String audioFormatSampleRateLabel = "AudioFormat[sampleRate=";
	
}
