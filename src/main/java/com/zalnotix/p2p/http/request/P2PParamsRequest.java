/*
 * Performs a blocking GET to the P2P source service and returns the decoded DownloadParams. The
 * constructor captures a BoxIDInfo and a SourceInfo. execute picks the debug or domestic endpoint
 * from the P2PDownloader debug flag and encodes both objects with HttpCipher.encryptParamV2 into
 * the query parameters i and e. On HTTP 200 it reads the body and decodes it with
 * decryptResponseV2. Any failure is logged and yields null, which ParamsTask treats as no result.
 * Because the network I/O is synchronous it is called from ParamsTask.doInBackground, off the main
 * thread.
 */
package com.zalnotix.p2p.http.request;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.p2p.P2PDownloader;
import com.zalnotix.p2p.http.HttpCipher;
import com.zalnotix.p2p.http.bean.BoxIDInfo;
import com.zalnotix.p2p.http.bean.DownloadParams;
import com.zalnotix.p2p.http.bean.SourceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * p2p参数请求，返回 ｛ip - port - id｝集合
 */
public class P2PParamsRequest {

    /**
     * Same tag as HttpStateTask and ParamsTask, so the whole chain logs under one name.
     */
    private static final String TAG = "HttpStateRequest";

    private static final String DEBUG_API = "http://192.168.1.199/v2/p2p/source";
    private static final String DOMESTIC_API = "http://p2p.service.example/v2/p2p/source";

    private final BoxIDInfo mBoxInfo;
    private final SourceInfo sourceInfo;
    /**
     * Set by getUrl at the start of each execute.
     */
    private String mApi;

    /**
     * ParamsTask passes javaP2PAPI.session as session, with the summed receive rate as netSpeed
     * and the peer count as success.
     */
    public P2PParamsRequest(Context context, String fileID, long session, int netSpeed, int success) {
        mBoxInfo = BoxIDInfo.newInstance(context);
        sourceInfo = new SourceInfo(fileID, session, netSpeed, success);
    }

    private void getUrl() {
        // Read on every execute, so a change to the debug flag applies to the next request.
        boolean isDebug = P2PDownloader.INSTANCE.getDebug();
        Logger.debug(TAG, "isDebug: " + isDebug);
        if (isDebug) {
            mApi = DEBUG_API;
        } else {
            mApi = DOMESTIC_API;
        }
    }

    public DownloadParams execute() {

        getUrl();

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        DownloadParams result = null;

        StringBuilder url = new StringBuilder();

        String boxInfo = null;
        String downInfo = null;

        try {
            // Each call gets its own random 4-character prefix.
            boxInfo = HttpCipher.encryptParamV2(mBoxInfo);
            downInfo = HttpCipher.encryptParamV2(sourceInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // With downInfo null the URL builder stays empty, so new URL("") throws
            // MalformedURLException below; it is caught and null is returned.
            downInfo = null;
        }

        if (boxInfo != null && downInfo != null) {

            // Produces the form <api>?i=<encoded box info>&e=<encoded source info>.
            url.append(mApi);
            url.append("?");
            url.append("i=");
            url.append(boxInfo);
            url.append("&e=");
            url.append(downInfo);
        }

        try {
            URL request = new URL(url.toString());

            Logger.debug(TAG, "url: " + request);

            connection = (HttpURLConnection) request.openConnection();
            // 15 seconds each for connecting and for reading.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            // Asks the server to close the connection after the response rather than keep it
            // alive.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestMethod("GET");
            connection.connect();

            Logger.debug(TAG, "http " + sourceInfo.fileID + "'s code: " + connection.getResponseCode());

            // Any other status leaves result null without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before decoding.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                Logger.debug(TAG, "http response: " + response.toString());

                result = (DownloadParams) HttpCipher.decryptResponseV2(response.toString(), DownloadParams.class);

                // If decoding returned null, this call throws a NullPointerException, which the
                // catch below logs; result is null either way.
                Logger.debug(TAG, "http 解密后: " + result.toJson());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "http " + sourceInfo.fileID + "'s request Exception " + e.toString());
        } finally {
            // Disconnects first, and the inner finally still closes the reader if disconnect
            // throws. A reader can only exist once a connection was opened.
            if (connection != null) {
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Null after any exception, a non-200 status or a failed decode.
        return result;
    }

}
