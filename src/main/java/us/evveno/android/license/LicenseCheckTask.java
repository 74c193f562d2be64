/*
 * Reports a license-check result to the server and verifies the reply. It maps response.version to
 * a status name, hashes the key, status, device id, device hash and a salt with SHA-512, and posts
 * these to "lc/user" along with the response payload, signature and flags and the app, device,
 * common and preference parameters. A successful reply is accepted only if its digest equals a
 * hash of the key, the device hash, the returned active flag, the returned id and the same salt.
 * If accepted, a returned id that differs replaces the stored device id. The final outcome is only
 * logged.
 */
package us.evveno.android.license;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.FormBody;
import okhttp3.Response;

import app.core.KeyUtil;
import app.core.LicenseState;
import app.core.Logger;
import app.core.NetworkHelper;
import app.core.RequestBuilder;

import org.json.JSONObject;
import org.json.JSONTokener;

import app.license.LicenseResponse;

public class LicenseCheckTask implements Runnable {

	private final Context context;
	private final SharedPreferences prefs;
	private final String licenseKey;
	private final String registrationId;
	private final LicenseResponse response;

	LicenseCheckTask(Context context, SharedPreferences prefs, String key, String id, LicenseResponse response){
		this.context = context;
		this.prefs = prefs;
		licenseKey = key;
		registrationId = id;
		this.response = response;
	}

	@Override
	public void run() {
		boolean success = true;
		try {
			String salt = "Esn3C1l";
			// The salt is stored reversed and flipped at run time; the request digest and the
			// reply check both use the flipped value.
			salt = new StringBuilder(salt).reverse().toString();
			String status = "UNKNOWN";
			// Any value other than these three leaves the status as UNKNOWN; 0x59FE is 23038, the
			// value LicenseCallback.allow sets.
			switch (response.version) {
				case 0x59FE: // LICENSED
					status = "LICENSED";
					break;
				case 0x59FF: // NOT_LICENSED
					status = "NOT_LICENSED";
					break;
				case 0x5A00: // RETRY
					status = "RETRY";
					break;
			}
			String deviceId = LicenseState.getDeviceId();
			String deviceHash = LicenseState.getDeviceHash();
			String ds = KeyUtil.hashSha512(new String[]{licenseKey, status, deviceId, deviceHash, salt});
			FormBody.Builder query = new FormBody.Builder();
			RequestBuilder builder = RequestBuilder.of(query);
			// A null key is sent as the literal text "null".
			if (licenseKey == null) {
				builder.add("lc", "null");
			} else {
				builder.add("lc", licenseKey);
			}
			builder.add("st", status);
			builder.add("dg", ds);
			if (registrationId != null) {
				builder.add("r", registrationId);
			}
			builder.add("sd", response.payload);
			builder.add("sg", response.signature);
			builder.add("v", response.signed ? "1" : "0");
			builder.add("v2", response.valid ? "1" : "0");
			NetworkHelper.addAppParams(builder, context);
			NetworkHelper.addDeviceParams(builder, context);
			NetworkHelper.addCommonParams(builder);
			NetworkHelper.addPreferenceParams(builder, prefs);
			// This local Response shadows the response field until the end of the try block, so
			// the later references mean the HTTP reply.
			Response response = NetworkHelper.getClient().newCall(NetworkHelper.newRequestBuilder()
					.url(NetworkHelper.getUrl("lc/user"))
					.post(query.build())
					.build()).execute();
			if (response.isSuccessful()) {
				String json = response.body().string();
				Logger.debug("LCTask", json);
				JSONTokener tokener = new JSONTokener(json);
				JSONObject obj = (JSONObject) tokener.nextValue();
				String active = obj.getString("active");
				String id = obj.getString("id");
				String digest = obj.getString("dg");
				ds = KeyUtil.hashSha512(new String[]{licenseKey, deviceHash, active, id, salt});
				// A digest mismatch leaves the stored device id unchanged.
				success = ds.equals(digest);
				if (success) {
					if (id != null && !id.equals(deviceId)) {
						LicenseState.setDeviceId(prefs, id);
					}
				} else {
					Logger.warning("LCTask", "Bad digest");
				}
			} else if (response.code() >= 400 && response.code() < 500) {
				if (response.code() == 409) {
					LicenseState.resetDevice(prefs, context);
				}
				success = false;
			} else if (licenseKey != null) {
				success = false;
			}
		} catch (Exception e) {
			Logger.error("LCTask", e.getMessage(), e);
			// Exceptions follow the same rule, including JSON parse errors or missing fields in
			// the reply.
			if (licenseKey != null) {
				success = false;
			}
		}
		Logger.debug("LCTask", String.valueOf(success));
	}
}
