/*
 * Maps a wink number to its thumbnail through a fixed table of fifteen drawables, wink_00 to
 * wink_14.
 */
package br.com.elmevan.yzzii.utils;

import android.content.Context;
import android.widget.ImageView;

import br.com.elmevan.yzzii.R;

/**
 * Thumbnails of the winks, numbered as MessageAdapter.setPlayWinks numbers their clips.
 */
public class get_winks_drawable {

    private static final int[] WINKS = {R.drawable.wink_00, R.drawable.wink_01, R.drawable.wink_02,
            R.drawable.wink_03, R.drawable.wink_04, R.drawable.wink_05, R.drawable.wink_06,
            R.drawable.wink_07, R.drawable.wink_08, R.drawable.wink_09, R.drawable.wink_10,
            R.drawable.wink_11, R.drawable.wink_12, R.drawable.wink_13, R.drawable.wink_14};

    /**
     * Position 2 sets wink_02, the image ChatScreenTest expects for the wink "2"; positions
     * outside 0 to 14, such as -1 or 15, leave the view's image unchanged.
     */
    public static void onRun(Context context, ImageView imageView, int position) {
        if (position >= 0 && position < WINKS.length) {
            imageView.setImageResource(WINKS[position]);
        }
    }
}
