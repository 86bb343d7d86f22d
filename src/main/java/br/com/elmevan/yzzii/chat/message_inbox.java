package br.com.elmevan.yzzii.chat;

import android.app.Activity;

/**
 * The list of conversations. GCMPushReceiverService routes pushes by IS_ON_TOP, true from onResume to onPause.
 */
public class message_inbox extends Activity {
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
