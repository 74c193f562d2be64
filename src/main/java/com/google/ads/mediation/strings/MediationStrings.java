/*
 * Collects public static String values (type tags, keys, flag names, MIME and codec names, SQL
 * text, trace labels and error or warning messages) with no behaviour of its own. The fields are
 * not final, so their values are shared, writable process-wide state, and several equal values
 * exist as independent fields.
 */
package com.google.ads.mediation.strings;

public class MediationStrings {
	
	/**
	 * The text ends with a colon and a space so the rejected value can be appended, for example +
	 * 5 gives "Unsupported audio object type: 5".
	 */
	public static String unsupportedAudioObjectTypeError = "Unsupported audio object type: ";
	public static String adCampaignInfoKey = "ad_campaign_info";
	public static String rewardedCustomDataPlaceholder = "@gw_rwd_custom_data@";
	/**
	 * The leading comma and trailing space let it sit between an earlier value and the tag that
	 * follows.
	 */
	public static String tagLabel = ", tag ";
	public static String separatorKey = "separator";
	public static String emptyValue = "";
	/**
	 * Plain concatenation leaves {0} as literal text. It is replaced only if the string is passed
	 * through java.text.MessageFormat, which fills it with the first argument.
	 */
	public static String permutationSizeMessage = "permutation size ({0}";
	public static String gaSessionIdKey = "ga_session_id";
	public static String lightweightSdkWarning = "This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.";
	public static String firebaseInvokePrefix = "Invoke Firebase method ";
	public static String blankString = "";
	public static String installReferrerLogMessage = "Logging Install Referrer campaign from module while it may have already been logged.";
	public static String tailoredWarningSuspicious = "TAILORED_WARNING_SUSPICIOUS";
	public static String adManagerType = "AD_MANAGER";
	/**
	 * Creates a table with four columns, three of them NOT NULL, so every insert must supply
	 * backend_name, priority and next_request_ms. In SQLite, _id INTEGER PRIMARY KEY aliases the
	 * rowid and is assigned automatically when omitted. With no IF NOT EXISTS clause, running it
	 * against a database that already has the table throws.
	 */
	public static String createTransportContextsSql = "CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL)";
	public static String setVolumeBeforePreparedError = "AdMediaPlayerView setMediaPlayerVolume() called before onPrepared().";
	public static String roomType = "ROOM";
	public static String noOverlayContentError = "No URL or HTML to display in ad overlay.";
	public static String requestHeadersKey = "requestHeaders";
	public static String appInstanceIdKey = "app_instance_id";
	public static String invalidChannelCapacityError = "Invalid channel capacity: ";
	public static String nestedBundleWarning = "Nested Bundle parameters are not allowed; discarded. event name, param name, child param name";
	public static String memorySignalTimeoutFlag = "gads:memory_signal_timeout_duration_in_ms";
	public static String mapType = "MAP";
	public static String closeParenText = ")";
	public static String vp9Codec = "vp09";
	public static String mp2pMimeType = "video/mp2p";
	public static String maxIterationsExceeded = "MAX_ITERATIONS_EXCEEDED";
	public static String sidSuffix = "_sid";
	public static String unsupportedMetaVersionError = "Unsupported meta version";
	public static String lcReasonKey = "lcReason";
	public static String javascriptEngineCreateTrace = "SdkJavascriptFactory.loadJavascriptEngine.createJavascriptEngine";
	public static String eventsKey = "events";
	public static String chaChaFipsError = "Can not use ChaCha20Poly1305 in FIPS-mode.";
	public static String vectorViewportWidthError = "<vector> tag requires viewportWidth > 0";
	public static String reattachedFragmentError = " has been re-attached via the <fragment> tag: id=0x";
	public static String sfixed64ListPackedType = "SFIXED64_LIST_PACKED";
	public static String setterParamName = "<set-?>";
	public static String mediaPlayerReleaseTrace = "AdMediaPlayerView release";
	public static String destinationKey = "destination";

}
