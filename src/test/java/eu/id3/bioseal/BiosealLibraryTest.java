/*
 * Checks that getVersion is major.minor.build from getVersionEx, and that checkLicense rejects the
 * given licence file with a code other than SUCCESS.
 */
package eu.id3.bioseal;

import static org.junit.Assert.*;

import org.junit.Test;

public class BiosealLibraryTest {

    @Test
    public void versionAndRefusedLicence() {
        LibVersion v = BiosealLibrary.getVersionEx();
        assertEquals(v.major + "." + v.minor + "." + v.build, BiosealLibrary.getVersion());
        try {
            BiosealLibrary.checkLicense("bioseal.lic");
            fail("licence accepted");
        } catch (BiosealException e) {
            assertNotEquals(BiosealError.SUCCESS.getValue(), e.getErrorCode());
        }
    }
}
