package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's web server calls. The server's base URL comes from the system property "app.server.url"; by
 * default it is a server on this machine.
 */
public abstract class NetworkHelper {
    private static OkHttpClient client;

    public static boolean isConnected(Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = network != null ? cm.getNetworkInfo(network) : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    public static String getUrl(String path) {
        String base = System.getProperty("app.server.url", "http://127.0.0.1:8765/");
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    public static void addAppParams(RequestBuilder builder, Context context) {
        builder.add("app", context.getPackageName())
                .add("av", Integer.toString(AppState.version))
                .add("avn", AppState.versionName)
                .add("var", AppState.variant);
    }

    public static void addDeviceParams(RequestBuilder builder, Context context) {
        builder.add("di", LicenseState.getDeviceId())
                .add("dh", LicenseState.getDeviceHash())
                .add("dm", Build.MANUFACTURER + " " + Build.MODEL)
                .add("sdk", Integer.toString(Build.VERSION.SDK_INT));
    }

    public static void addCommonParams(RequestBuilder builder) {
        builder.add("lang", Locale.getDefault().toString())
                .add("tz", TimeZone.getDefault().getID())
                .add("ts", Long.toString(System.currentTimeMillis()));
    }

    public static void addPreferenceParams(RequestBuilder builder, SharedPreferences prefs) {
        builder.add("ns", prefs.getString("noAdsState", null))
                .add("ver", Integer.toString(prefs.getInt("version", 0)));
    }
}
