/*
 * Lazily builds one shared Picasso instance on the first call, loading on a single background
 * thread with debug indicators on; later calls ignore their context.
 */
package br.com.elmevan.yzzii.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

public class ImageHandler {

    private static Picasso instance;

    public static Picasso getSharedInstance(Context context) {

        if(instance == null) {
            instance = new Picasso.Builder(context).executor(Executors.newSingleThreadExecutor()).indicatorsEnabled(true).build();
        }

        return instance;
    }
}
