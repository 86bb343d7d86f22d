package br.com.elmevan.yzzii.interfaces;

import android.app.Activity;

/**
 * The login screen the splash opens.
 */
public class MainLogin extends Activity {
}
