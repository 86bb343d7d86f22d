package br.com.elmevan.yzzii.utils;

import android.os.Environment;

/**
 * This class is used to check whether the phone has SD card ready to store Data.
 * 
 */

public class CheckForSDCard {

	/**
	 * True only when the state is exactly MEDIA_MOUNTED; a read-only mount returns false.
	 */
	public boolean isSDCardPresent() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

}
