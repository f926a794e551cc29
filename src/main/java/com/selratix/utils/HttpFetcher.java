/*
 * Performs a blocking HTTP GET and returns the response body as text, or null when anything fails,
 * so it must run off the main thread. fetchUrl opens the connection and hands its buffered stream
 * to readStream, which reads the stream line by line and closes it. fetchUrl's finally block then
 * disconnects the connection. Each failure is logged under the tag "e".
 */
package com.selratix.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpFetcher {

    private static final String tag = "e";

    /**
     * Every line, the last one included, gets a trailing newline appended. On a read error null
     * is returned.
     */
    private String readStream(InputStream is) {
        // An InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            try {
                // Closing in finally covers both the normal path and the read-error path.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public String fetchUrl(String urlString) {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // getInputStream throws for HTTP error statuses such as 404, so those also end as
            // null.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            // The body is read completely before the finally block disconnects.
            return readStream(bufferedInputStream);
        } catch (MalformedURLException e) {
            Log.e(tag, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(tag, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(tag, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(tag, "Exception: " + e.getMessage());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return null;
    }
}
