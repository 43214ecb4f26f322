/*
 * Fetches a URL with GET on the EpgNowLoader executor and hands the whole body to a StringCallback
 * as one string. Lines are joined without their line breaks. Any exception reports null to the
 * callback, including an HTTP error status that makes getInputStream throw. The callback is called
 * from inside the submitted task, not on the caller's stack.
 */
package com.gartera.util;

import com.gartera.util2.EpgNowLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    public static void fetchAsync(final String url, final StringCallback callback) {
        EpgNowLoader.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read each have an 8-second limit. A server that stalls past
                    // either limit gives a null result.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);

                    // 读取响应内容
                    InputStream inputStream = connection.getInputStream();
                    // No charset is given, so the platform default is used for decoding.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so a body of "a\nb" arrives as "ab".
                        responseBuilder.append(line);
                    }

                    inputStream.close();

                    if (callback != null) {
                        // If onResult itself throws, the catch below calls onResult again, this
                        // time with null.
                        callback.onResult(responseBuilder.toString());
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    e.printStackTrace();
                }finally {
                    // Disconnect runs on success and failure alike. The input stream is closed
                    // only on the success path.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }


    public interface StringCallback {
        void onResult(String result);
    }
}
