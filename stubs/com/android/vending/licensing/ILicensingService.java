// Stand-in for the Play Store's licensing service (ILicensingService), which the licence check binds: it
// answers every check NOT_LICENSED (response code 1), with no signed data.
package com.android.vending.licensing;

import android.content.Context;

public interface ILicensingService {
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener);

    static ILicensingService bind(Context context) {
        return (nonce, packageName, listener) -> listener.verifyLicense(1, null, null);
    }
}
