package br.com.elmevan.yzzii;

import android.app.Activity;

/**
 * The home screen. GCMPushReceiverService routes pushes by IS_ON_TOP, true from onResume to onPause.
 */
public class MainActivity extends Activity {
    public static boolean IS_ON_TOP = false;

    @Override
    protected void onResume() {
        super.onResume();
        IS_ON_TOP = true;
    }

    @Override
    protected void onPause() {
        IS_ON_TOP = false;
        super.onPause();
    }
}
