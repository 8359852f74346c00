package com.ralmetro.fingerprint.setting.util;

/**
 * Judges the factory test results. Each value is the error code that the device reported for the
 * test (PRODUCT_TEST_TOKEN_ERROR_CODE); a test passes when all of its codes are 0.
 */
public class Checker {

    public boolean checkSpiTestResult(int errorCode) {
        return errorCode == 0;
    }

    public boolean checkResetPinAndIntPinTestReuslt(int errorCode, int pinErrorCode) {
        return errorCode == 0 && pinErrorCode == 0;
    }

    public boolean checkOtpFlashTest(int errorCode, int flashErrorCode) {
        return errorCode == 0 && flashErrorCode == 0;
    }
}
