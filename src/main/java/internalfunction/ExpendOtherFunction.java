/*
 * Offers an entry point that, whatever the context or send type, only logs a debug message.
 */
package internalfunction;

import android.content.Context;
import android.util.Log;

public class ExpendOtherFunction {

    private static final String TAG = "ExpendOtherFunction";

    public static void openOtherFunction(Context context, int sendType) {
        Log.d(TAG, "openOtherFunction don't run the any activity");
    }
}
