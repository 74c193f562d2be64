/*
 * Callbacks through which LicenseValidator reports a licensed or refused answer together with its
 * parsed response.
 */
package licensecheck;

import app.license.LicenseResponse;

public interface LicenseListener {
    int allow(String key, LicenseResponse response);

    void dontAllow(String key, LicenseResponse response, String reason);
}
