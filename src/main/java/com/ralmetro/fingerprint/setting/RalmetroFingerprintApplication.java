/*
 * Application class of the app; it overrides nothing from the platform default.
 */
package com.ralmetro.fingerprint.setting;

import android.app.Application;

public class RalmetroFingerprintApplication extends Application {
}
