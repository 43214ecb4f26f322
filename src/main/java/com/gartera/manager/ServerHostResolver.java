/*
 * Picks a working update server host off the main thread and stores it. doInBackground probes the
 * hosts from ServerConfig in resolveHost, and onPostExecute hands the result to saveHost, which
 * writes it to ServerConfig and to two UpdatePrefs keys. The task's String arguments are not used.
 */
package com.gartera.manager;

import android.os.AsyncTask;

import com.lordara.base.utils.StringUtils;
import com.gartera.config.ServerConfig;
import com.gartera.util.prefs.UpdatePrefs;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServerHostResolver extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... strings) {
        String ret = resolveHost(strings);
        return ret;
    }

    @Override
    protected void onPostExecute(String s) {
        saveHost(s);
    }

    protected String resolveHost(String... strings) {
        String[] updateArray = ServerConfig.getInstance().getServerUpdateArray();
        // With no configured hosts the result is an empty string, which saveHost ignores; a single
        // host is returned without probing.
        if (updateArray == null || updateArray.length == 0) {
            return "";
        }
        String defaultHost = updateArray[0];    //返回无法ping通时的默认地址
        int arrayLength = updateArray.length;
        if (arrayLength == 1) {
            return defaultHost;
        }

        // Probing starts at the index saved by the last successful probe, clamped into the array's
        // range inside the loop.
        int first = UpdatePrefs.getInstance().getIntOr("update_position", 0);
        int end = first;
        OkHttpClient client = new OkHttpClient();
        Response response;
        for (int position = first; end != position + 1; position++) {
            if (position < 0) {
                position = 0;
            } else if (position >= arrayLength) {
                position = arrayLength - 1;
            }
            try {
                String http = updateArray[position];
                String url = "http://hwapk." + http + "/update/info.htm";
                response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (response != null && response.body() != null) {
                    String body = response.body().string();
                    // A body of OK in any letter case marks the host as reachable; its index is
                    // saved for the next run and the host is returned.
                    if ("OK".equals(body.toUpperCase())) {
                        UpdatePrefs.getInstance().putInt2("update_position", position);
                        return http;
                    }
                }
            } catch (Exception e) {
                // A failed request is only logged, and probing continues.
                e.printStackTrace();
            }
        }
        return defaultHost;
    }

    protected void saveHost(String s) {
        super.onPostExecute(s);
        if (StringUtils.isEmpty(s)) {
            return;
        }

        //更新地址
        ServerConfig.getInstance().setServerUpdate(s);
        //保存地址
        UpdatePrefs.getInstance().putString2("update_host", s);
        // Both keys receive the same host.
        UpdatePrefs.getInstance().putString2("update_host_cache", s);
    }
}
