/*
 * check() draws a random nonce and asks the bound licensing service about this package, and the
 * service's callback runs verify(). verify() records the code, data and signature in a
 * LicenseResponse, checks the RSA signature against KeyUtil's public key, and compares the signed
 * fields with the request. The outcome is reported to the LicenseListener first and then to the
 * LicenseChecker UI.
 */
package licensecheck;

import android.content.Context;

import com.android.vending.licensing.ILicensingService;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;

import app.core.AppState;
import app.core.Base64Util;
import app.core.KeyUtil;
import app.core.Logger;
import app.license.LicenseResponse;
import app.license.LicenseResult;
import us.evveno.android.license.LicenseChecker;

/**
 * Asks the Play licensing service about this app and checks the answer: it counts as licensed only when
 * its data is signed under the app's public key and names this request (nonce), package and version.
 */
public class LicenseValidator {
    /**
     * Marker values stored in response.version to pick the reporting branch.
     */
    private static final int LICENSED = 0x59FE, NOT_LICENSED = 0x59FF, RETRY = 0x5A00;
    private final Context context;
    private final DeviceParams params;

    public LicenseValidator(Context context, DeviceParams params) {
        this.context = context;
        this.params = params;
    }

    public static DeviceParams deviceParams(String deviceHash, Context context) {
        return new DeviceParams(deviceHash, context.getPackageName(), AppState.version);
    }

    public void check(LicenseChecker ui, LicenseListener listener) {
        // A fresh nonce per call ties the signed answer to this request.
        long nonce = new SecureRandom().nextLong();
        ILicensingService.bind(context).checkLicense(nonce, params.packageName,
                (code, data, signature) -> verify(ui, listener, nonce, code, data, signature));
    }

    private void verify(LicenseChecker ui, LicenseListener listener, long nonce, int code, String data, String signature) {
        LicenseResponse response = new LicenseResponse();
        response.responseCode = code;
        response.payload = data;
        response.signature = signature;
        // Starts at RETRY, so any code outside 0 to 2 reaches the error branch.
        response.version = RETRY;
        String key = null;
        // codes 0 licensed, 1 not licensed, 2 licensed under an old key; the others are errors
        if (code >= 0 && code <= 2) {
            // Unsigned data is not parsed at all: its field list stays empty and the answer cannot
            // be valid.
            response.signed = verifySignature(data, signature);
            // responseCode|nonce|packageName|versionCode|userId|timestamp
            String[] fields = response.signed ? data.split("\\|") : new String[0];
            // With code 0 and nonce 42, the data must begin 0|42| followed by this package and
            // this version code.
            response.valid = fields.length >= 6 && fields[0].equals(Integer.toString(code))
                    && fields[1].equals(Long.toString(nonce)) && fields[2].equals(params.packageName)
                    && fields[3].equals(Integer.toString(params.versionCode));
            if (response.valid) {
                // The user id field becomes the key passed to the listener.
                key = fields[4];
            }
            // Code 1 never counts as licensed, even when validly signed; codes 0 and 2 need valid
            // data.
            response.version = response.valid && code != 1 ? LICENSED : NOT_LICENSED;
        }
        if (response.version == LICENSED) {
            listener.allow(key, response);
            ui.onResult(LicenseResult.LICENSED);
        } else if (response.version == NOT_LICENSED) {
            // The reason separates a failed signature from a signed refusal.
            listener.dontAllow(key, response, response.signed ? "NOT_LICENSED" : "INVALID_SIGNATURE");
            ui.onResult(LicenseResult.NOT_LICENSED);
        } else {
            // On errors no key is passed and the UI shows the raw code.
            listener.dontAllow(null, response, "RETRY");
            ui.onMessage("error " + code);
        }
    }

    /**
     * Missing data or signature, and any exception while loading the key, decoding or verifying,
     * count as unsigned; the exception is logged.
     */
    private static boolean verifySignature(String data, String signature) {
        if (data == null || signature == null) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyUtil.loadPublicKey());
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64Util.decode(signature));
        } catch (Exception e) {
            Logger.warning("LicenseValidator", "signature not verified: " + e);
            return false;
        }
    }

    /**
     * packageName and versionCode are the values the signed data must echo.
     */
    public static final class DeviceParams {
        final String deviceHash;
        final String packageName;
        final int versionCode;

        DeviceParams(String deviceHash, String packageName, int versionCode) {
            this.deviceHash = deviceHash;
            this.packageName = packageName;
            this.versionCode = versionCode;
        }
    }
}
