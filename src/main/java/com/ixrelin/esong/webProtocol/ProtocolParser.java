/*
 * Turns the "params" query value of a protocol URL into an object of the requested class. The
 * value holds URL-safe Base64 JSON. Any failure gives null.
 */
package com.ixrelin.esong.webProtocol;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLDecoder;

public class ProtocolParser {
    private static final String TAG = "ProtocolParser";

    public static <T> T parseParams(String uri, Class<T> clz) {
        return parseParams(Uri.parse(uri), clz);
    }

    public static <T> T parseParams(Uri uri, Class<T> clz) {
        try {
            // Decodes the whole URI as UTF-8 and re-parses it before reading "params"; a missing
            // parameter leaves null, which fails in Base64.decode and ends in the catch.
            String paramStr = Uri.parse(URLDecoder.decode(uri.toString(), "UTF-8")).getQueryParameter("params");
            byte[] params = Base64.decode(paramStr, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);

            // Uses the platform default charset to turn the decoded bytes into the JSON text.
            String str = new String(params);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            return gson.fromJson(str, clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
