// Stand-in for the TextDrawable library's ColorGenerator, which no registry serves: MATERIAL hands
// out random colours from a palette of its own.
package com.amulyakhare.textdrawable.util;

import java.util.Random;

public class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFC62828, 0xFFAD1457, 0xFF6A1B9A, 0xFF283593, 0xFF00695C, 0xFF2E7D32, 0xFFEF6C00});

    private final int[] mColors;
    private final Random mRandom = new Random();

    private ColorGenerator(int[] colors) {
        mColors = colors;
    }

    public int getRandomColor() {
        return mColors[mRandom.nextInt(mColors.length)];
    }
}
