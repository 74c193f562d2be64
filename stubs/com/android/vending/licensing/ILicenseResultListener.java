// Stand-in for the licensing service's ILicenseResultListener.
package com.android.vending.licensing;

public interface ILicenseResultListener {
    void verifyLicense(int responseCode, String signedData, String signature);
}
