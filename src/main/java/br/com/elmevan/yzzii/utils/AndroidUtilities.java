package br.com.elmevan.yzzii.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.adapters.Message;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.List;

public class AndroidUtilities {

    /**
     * The inverse of autServer.encodeString: Base64 text back to its UTF-8 string. Like the
     * encoder, it returns an empty string when the input can't be decoded.
     */
    public static String decodeString(String data) {
        String str = new String();
        try {
            str = new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            return str;
        }
    }

    /**
     * Index of the entry with the same message id, or -1 when there is none.
     */
    public static int getItemListPosition(List<Message> list, Message m) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == m.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 1 when the name or address is a GIF, 0 otherwise.
     */
    public static int check_mime_image(String path) {
        return "image/gif".equals(URLConnection.guessContentTypeFromName(path)) ? 1 : 0;
    }

    /**
     * Starts the looping "working" pulse on the view; setAnimation(null) ends it.
     */
    public static void setAnimImgView(ImageView imageView) {
        imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.pulse));
    }

    /**
     * Artist, title and duration in milliseconds of the audio file; null where it can't be read.
     */
    public static String[] getBasicMetaData(String path) {
        String[] data = new String[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            data[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            data[1] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            data[2] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The audio file's length as m:ss.
     */
    public static String getSongDuration(String path) {
        String duration = getBasicMetaData(path)[2];
        long seconds = duration == null ? 0 : Long.parseLong(duration) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Whether the audio is already on the device: for side "R" the name under MSN/AUDIO on
     * external storage, where MessageAdapter plays it from, otherwise the path itself.
     */
    public static boolean getFileMp3(String name, String side, String mime) {
        if (side.equals("R")) {
            return new File(Environment.getExternalStorageDirectory() + "/MSN/AUDIO/" + name).exists();
        }
        return new File(name).exists();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
