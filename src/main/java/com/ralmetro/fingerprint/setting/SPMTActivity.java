package com.ralmetro.fingerprint.setting;

import android.app.Activity;

/**
 * Holds the command test type that SPMTService keeps; nothing starts this screen.
 */
public class SPMTActivity extends Activity {

    public class CMDTest {
    }
}
