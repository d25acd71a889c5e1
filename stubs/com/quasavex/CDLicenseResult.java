// Stand-in for com.quasavex.CDLicenseResult of the barcode decoder (outside code): a licence activation's
// outcome.
package com.quasavex;

public class CDLicenseResult {
    public enum CDLicenseStatus { activated, refused }

    public final CDLicenseStatus status;

    CDLicenseResult(CDLicenseStatus status) {
        this.status = status;
    }
}
