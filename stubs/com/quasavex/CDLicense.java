// Stand-in for com.quasavex.CDLicense of the barcode decoder (outside code): its licence server always
// refuses the activation.
package com.quasavex;

public class CDLicense {
    public static final CDLicense shared = new CDLicense();

    public String customerID;

    public interface CDLicenseCallback {
        void onResult(CDLicenseResult result);
    }

    public void activateLicense(String key, CDLicenseCallback callback) {
        callback.onResult(new CDLicenseResult(CDLicenseResult.CDLicenseStatus.refused));
    }
}
