/*
 * Groups public static String values used as map keys, type tags, flag names, ABI and MIME names,
 * error texts and a cookie-attribute pattern, with no code here reading them. Every field is
 * shared, non-final static state, so a write through AppStrings changes the value seen by all
 * later readers. Several fields hold equal values but stay separate, so reassigning one leaves the
 * others unchanged.
 */
package app.constants;

public class AppStrings {

    public static String timeoutKey = "timeout";
    public static String episodeTag = "ep";
    public static String viewLifecycleError = "Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()";
    public static String itemsKey = "items";
    public static String roomTypeKey = "ROOM_TYPE";
    public static String expressionExtra = "us.evveno.android.feedback.extra.EXPRESSION";
    public static String adLoaderType = "AD_LOADER";
    public static String appOpenAdInterface = "com.google.android.gms.ads.internal.appopen.client.IAppOpenAd";
    public static String sslNullMessage = "ssl == null";
    public static String playCoreName = "PlayCore";
    public static String inCode = "IN";
    public static String csgKey = "csg";
    public static String otherValue = "other";
    public static String zeroValue = "0";
    public static String queryGKey = "query_g";
    public static String flvMimeType = "video/x-flv";
    public static String activeViewKey = "active_view";
    public static String msaCxyunFlag = "gads:msa:cxyun:enabled";
    public static String zeroFiveCode = "05";
    public static String cancellationCauseFlag = "guava.concurrent.generate_cancellation_cause";
    public static String zzcKey = "zzc";
    public static String emptyString = "";
    public static String overflowCountKey = "overflowCount";
    public static String elementPrefix = "Element ";
    public static String receiverNotRegisteredMessage = "Receiver not registered/enabled";
    public static String readOnlyType = "READ_ONLY";
    public static String handledSuffix = "_handled";
    public static String settableFutureError = "Provided SettableFuture with multiple values.";
    public static String sessionIdError = "getSessionId failed with exception";
    public static String armeabiAbi = "armeabi";
    public static String flowControlError = "FLOW_CONTROL_ERROR";
    public static String mediaCodecInfoName = "MediaCodecInfo";
    public static String jsonArrayError = "Expected JSONArray with at least 1 non-null element for key:";
    /**
     * The leading comma and trailing equals sign let it be appended after earlier fields: "a" +
     * firstSessionIdLabel + 7 gives "a, firstSessionId=7".
     */
    public static String firstSessionIdLabel = ", firstSessionId=";
    /**
     * Each match starts at a semicolon and skips any whitespace. The name=value part is optional
     * as a whole, so a bare ";" still matches with all groups null. Group 1 is the attribute name,
     * and the value lands in group 2 when unquoted or in group 3 when double-quoted: "; level=1"
     * gives group 1 "level" and group 2 "1", while "; q=\"a b\"" gives group 1 "q" and group 3 "a
     * b".
     */
    public static String cookieAttributePattern = ";\\s*(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)=(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)|\"([^\"]*)\"))?";
    public static String sinkKey = "sink";
    public static String dotSpace = ". ";
    public static String closeParen = ")";
    public static String safelistedEventsKey = "analytics.safelisted_events";
    /**
     * It closes one parenthesised value and opens the next: "(a" + destinationSeparator + "b)"
     * gives "(a) to destination (b)".
     */
    public static String destinationSeparator = ") to destination (";
    public static String rewardedSsvFlag = "gads:rewarded:pass_ssv_options_holder_recursively:enabled";
    public static String sizeAndRateSupport = "sizeAndRate.support, ";
    public static String badDatabaseHeaderError = "Bad database header, unable to read 4 bytes at offset 60";
    public static String fjCode = "FJ";
    /**
     * This is the key of a standard JVM system property, read through System.getProperty.
     */
    public static String javaClassVersionKey = "java.class.version";
    public static String emptyText = "";
    public static String opaqueBlob = "9douHjmTTjq3N4YYUdzzHaKyxIqsB5K92p8t26vKQB1HahpVak+32YHan4LmgLPE";
    public static String sslSocketKey = "sslSocket";

}
