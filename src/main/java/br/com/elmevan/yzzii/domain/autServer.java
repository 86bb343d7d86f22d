package br.com.elmevan.yzzii.domain;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class autServer {
    public static String prepareUrl(String url, String iduser, String deviceid){
        String idfacebook = encodeString(iduser);
        String token = deviceid;
        String key_public = encodeString("YOUR_PUBLIC_KEY");
        // Base64.DEFAULT appends a newline, which trim() removes. Each value is URL-encoded, so a
        // "+", "/" or "=" of Base64 reaches the server as it is.
        String urlprepare = url + "?token="+Uri.encode(token)+"&key_public="+Uri.encode(key_public.trim())+"&idfacebook="+Uri.encode(idfacebook.trim());
        return urlprepare;
    }

    private static String encodeString(String data) {
        String str = new String();


        try {
        byte[] bdata = data.getBytes("UTF-8");

        str = Base64.encodeToString(bdata, Base64.DEFAULT);

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally swallows any exception, so a null input yields an empty
            // string.
            return str;
        }

    }
}
