/*
 * Holds a flat set of public static String values (keys, flag names, MIME types, error texts and
 * one URL pattern) with no methods, so other code reads them directly by class and field name. No
 * field is final, so an assignment anywhere replaces the value for every later reader in the same
 * class loader.
 */
package androidx.core.graphics.common;

public class CommonStrings {

	public static String unknownValue = "unknown";
	public static String ldlSuffix = "_ldl";
	public static String firebaseAppClassRef = "unqualified(FirebaseApp::class.java)";
	public static String drxDebugStatusUrlFlag = "gads:drx_debug:debug_signal_status_url";
	public static String xkCode = "XK";
	public static String domainNameKey = "domainName";
	public static String googleImageUrlPattern = "(?i)https:\\/\\/(tpc\\.googlesyndication\\.com\\/(.*)|lh\\d+\\.googleusercontent\\.com\\/(.*))";
	public static String fillColorKey = "fillColor";
	public static String connectionKey = "connection";
	public static String requestFromCacheType = "REQUEST_LOADED_FROM_CACHE";
	public static String responseInfoExtrasKey = "response_info_extras";
	public static String undefinedValue = "undefined";
	public static String deviceKey = "device";
	public static String unitKey = "unit";
	public static String remoteConfigKey = "remote_config";
	/**
	 * Charset.forName and String.getBytes(String) accept this name, and every Java platform must
	 * support it, so lookups by it do not throw UnsupportedEncodingException.
	 */
	public static String utf8Charset = "UTF-8";
	/**
	 * This is always a single line feed, whatever System.lineSeparator() returns on the running
	 * device.
	 */
	public static String newline = "\n";
	public static String negativeButtonTextKey = "NEGATIVE_BUTTON_TEXT_KEY";
	public static String tlsPskCipherSuite = "TLS_PSK_WITH_AES_256_CBC_SHA";
	public static String placeholderSurfaceError = "Failed to initialize placeholder surface";
	public static String unknownFmtListFlag = "gads:discontinue_unknown_fmt_list";
	public static String gradientColorTagError = ": invalid gradient color tag ";
	public static String mp4MimeType = "video/mp42";
	public static String deferredAttributionCacheName = "deferred_attribution_cache";
	public static String wildcard = "*";
	public static String zzxKey = "zzX";
	public static String dependencyLoadTimeMessage = ". Dependencies should be added at class load time.";
	public static String appIdSelection = "app_id=?";
	public static String stringType = "STRING";
	public static String continuationStreamIdError = "TYPE_CONTINUATION streamId changed";
	public static String nullCodeMessage = "Null code";
	public static String enumSignalSourceGass = "ENUM_SIGNAL_SOURCE_GASS";
	public static String engagementIntervalKey = "measurement.session.engagement_interval";
	public static String adUnitsKey = "adUnits";
	public static String unityEditorVersionLabel = "Unity Editor version is: ";
	public static String enableKey = "enable";
	
}
