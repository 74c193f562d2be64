/*
 * Keeps public static String values (keys, tags, format strings, intent action and MIME names, and
 * error messages) for other code to read by name, with no methods here. The fields are mutable
 * statics, so any reassignment is seen by every later reader.
 */
package com.google.android.gms.common.messages;

public class CommonMessages {

	public static String migrationsKey = "migrations";
	public static String safelistedEventsName = "safelisted_events";
	public static String gmaDebugFinishTag = "GMA Debug FINISH";
	public static String sessionLabel = ", session=";
	/**
	 * String.format needs three arguments, filled in order: the name, a second value in
	 * parentheses, then the size. With only two arguments it throws
	 * MissingFormatArgumentException. For example, ("index", 5, 3) gives "index (5) must be less
	 * than size (3)".
	 */
	public static String sizeLimitFormat = "%s (%s) must be less than size (%s)";
	public static String dashText = "-";
	public static String emptyLiteral = "";
	public static String supportMenuInflaterName = "SupportMenuInflater";
	/**
	 * The %d slot accepts only an integral argument, and a String argument throws
	 * IllegalFormatConversionException. String.format(invalidTagSizeError, 32) gives "Invalid tag
	 * size in bytes 32; can be at most 28 bytes for SHA224".
	 */
	public static String invalidTagSizeError = "Invalid tag size in bytes %d; can be at most 28 bytes for SHA224";
	public static String androidResourceUriError = "Package in android.resource:// URI not found. Check http://g.co/dev/packagevisibility.";
	/**
	 * This equals Intent.ACTION_SCREEN_OFF, and Android delivers that broadcast only to receivers
	 * registered at runtime, not to ones declared in the manifest.
	 */
	public static String screenOffAction = "android.intent.action.SCREEN_OFF";
	public static String emptyBraces = "{}";
	public static String osVersionKey = "os_version";
	public static String g711AlawMimeType = "audio/g711-alaw";
	public static String substringExpression = "this as java.lang.String).substring(startIndex)";
	public static String bodyKey = "body";
	public static String colonSpace = ": ";
	public static String unknownVideoActionError = "Unknown video action: ";
	public static String quarterExUnit = "0.25ex";
	public static String zzkKey = "zzk";
	public static String comma = ",";
	public static String fetchFontsError = "fetchFonts failed (empty result)";
	public static String rateStateKey = "rateState";
	public static String zzcName = "zzc";
	public static String closeBracketBrace = "}]";
	public static String durationMsKey = "duration_ms";
	public static String nullReferrerResponseError = "Install Referrer Service returned a null response";
	public static String missingDivideCaseError = "Missing divide case: ";
	public static String invalidateTokenFlag = "gads:invalidate_token_at_refresh_start";
	public static String notComparableMessage = "Not comparable";
	public static String pendingIntentKey = "pending_intent";
	public static String heightKey = "height";
	public static String generateEventIdName = "generateEventId";
	public static String windowVisibilityKey = "windowVisibility";
	public static String arctanName = "arctan";
	public static String cleanupMessage = "Performing cleanup operations.";
	public static String acquiredPermitsError = "The number of acquired permits should be in 0..";
	public static String adsSdkNameKey = "adsSdkName";
	public static String backendErrorMessage = "The client had an error while calling the backend!";
	public static String unknownDolbyProfileError = "Unknown Dolby Vision profile string: ";
	public static String arrayDequeEmptyError = "ArrayDeque is empty.";
	public static String googleConsentName = "GoogleConsent";
	public static String lessThanSymbol = " < ";
	
}
