/*
 * Tests the three carrier checks on one shared validator: each accepts its own carrier's numbers,
 * rejects the same number with a changed final digit, and rejects another carrier's number.
 */
package com.talrorel.mobilepos.Utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackingNumberValidationTest {
    private final TrackingNumberValidation validation = new TrackingNumberValidation();

    @Test
    public void eachCarrierAcceptsItsOwnFormatAndCheckDigitOnly() {
        assertTrue(validation.isValidFedexTrackingNumber("449044304137821"));
        assertTrue(validation.isValidFedexTrackingNumber("123456789012"));
        // This differs from the first number only in its last digit, so only the check digit can
        // reject it.
        assertFalse(validation.isValidFedexTrackingNumber("449044304137822"));

        assertTrue(validation.isValidUPSTrackingNumber("1Z999AA10123456784"));
        assertFalse(validation.isValidUPSTrackingNumber("1Z999AA10123456785"));

        assertTrue(validation.isValidUSPSTrackingNumber("9400111899223197428497"));
        assertTrue(validation.isValidUSPSTrackingNumber("EC123456785US"));
        assertFalse(validation.isValidUSPSTrackingNumber("9400111899223197428490"));

        // no carrier claims another's number
        assertFalse(validation.isValidFedexTrackingNumber("9400111899223197428497"));
        // The 15-digit FedEx number must fail both the USPS and UPS checks.
        assertFalse(validation.isValidUSPSTrackingNumber("449044304137821"));
        assertFalse(validation.isValidUPSTrackingNumber("449044304137821"));
    }
}
