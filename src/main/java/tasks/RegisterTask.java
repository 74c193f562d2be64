/*
 * Posts a form of app, device and common parameters to device/register. On success it stores the
 * id field of the JSON reply through LicenseState. Failures are only logged: a non-success status
 * as a warning with its code, and any exception as an error, a missing id field included. In each
 * failure case the stored id is left as it was.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import app.core.LicenseState;
import app.core.Logger;
import app.core.NetworkHelper;
import app.core.RequestBuilder;
import app.core.SettingsUtil;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Registers this device with the app's server and keeps the device id the server hands back.
 */
public class RegisterTask implements Runnable {
    private final Context context;

    public RegisterTask(Context context) {
        // Only the application context is held, so a running task does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        SharedPreferences prefs = SettingsUtil.getPreferences(context);
        FormBody.Builder form = new FormBody.Builder();
        RequestBuilder builder = RequestBuilder.of(form);
        NetworkHelper.addAppParams(builder, context);
        NetworkHelper.addDeviceParams(builder, context);
        NetworkHelper.addCommonParams(builder);
        // execute blocks until the reply arrives, so run belongs off the main thread. The
        // try-with-resources closes the response.
        try (Response response = NetworkHelper.getClient().newCall(NetworkHelper.newRequestBuilder()
                .url(NetworkHelper.getUrl("device/register"))
                .post(form.build())
                .build()).execute()) {
            if (response.isSuccessful()) {
                String id = new JSONObject(response.body().string()).getString("id");
                LicenseState.setDeviceId(prefs, id);
            } else {
                Logger.warning("RegisterTask", "HTTP " + response.code());
            }
        } catch (Exception e) {
            Logger.error("RegisterTask", e.getMessage(), e);
        }
    }
}
