/*
 * Fetches a URL with a plain GET and returns the whole body as one string, or null if anything
 * fails.
 */
package com.lib.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static String get(String url){
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader bReader = null;
        String result = null;
        try{
            URL realUrl = new URL(url);
            conn = (HttpURLConnection)realUrl.openConnection();
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            bReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line ;
            // readLine drops line breaks, so a multi-line body comes back joined, e.g. "a\nb"
            // becomes "ab".
            while((line = bReader.readLine()) != null){
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();
        }catch(Exception e){
            Log.e(Constants.TAG, "http post error");
        }finally {

            // Each close is guarded on its own so one failure does not skip the rest, and the
            // connection is released last.
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            if (conn != null) {
                conn.disconnect();
            }

        }
        return result;
    }
}
