/*
 * Diagnostic screen that prints device and server details, then probes the server in two steps.
 * First it requests ver.html, then, on success or error, the area code, and each outcome is
 * appended to a growing result text. The version request is an inner class, so its callbacks write
 * straight into this activity's result view.
 */
package com.gartera.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.config.ServerConfig;
import com.gartera.request.CommonRequest;
import com.gartera.request.ResponseCallback;
import com.gartera.sdk.R;
import com.gartera.util2.DeviceInfo;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.base.http.request.error.HttpError;

import java.text.SimpleDateFormat;

public class ServerTestActivity extends AppCompatActivity implements ResponseCallback {
    private TextView resultView;
    /**
     * Holds every result line so far; each appendResult() redraws the whole view from it.
     */
    private StringBuffer resultBuffer;
    private String versionHtml;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_test);
        TextView info = (TextView) findViewById(R.id.server_test_info);
        resultView = (TextView) findViewById(R.id.server_test_result);
        resultBuffer = new StringBuffer();

        StringBuffer infoBuffer = new StringBuffer();
        DeviceInfo device = DeviceInfo.getInstance();
        // Formats the device clock in the default time zone, for comparison with server time.
        String boxTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        infoBuffer.append("mac:\t").append(device.getMac())
                .append("\t\t").append("Wifi:\t").append(device.getWifiMac())
                .append("\t\t").append("version:\t").append(device.getVersion())
                .append("\t\t").append("BoxTime:\t").append(boxTime)
                .append("\nCID:\t").append(device.getChipId())
                .append("\nhost:\t").append(ServerConfig.getInstance().getServerUrl())
                .append("\n");
        info.setText(infoBuffer);

        // Only the return value of execute() is stored; the lines shown on screen come from the
        // callbacks below.
        versionHtml = new VersionRequest().fetchVersion();
    }

    private void appendResult(String result) {
        resultBuffer.append("\n").append(result);
        resultView.setText(resultBuffer);
    }

    @Override
    public void onResponse(LicListenerResponse lis) {
        appendResult("areaCode");
        // Either outcome appends a second line after the "areaCode" header, making the area-code
        // step the last entry.
        if (lis.isSuccess()) {
            appendResult("success");
        } else {
            appendResult("error code :" + lis.getCode());
        }
    }

    private class VersionRequest extends BaseHttpRequest implements HttpObserver {
        public String fetchVersion() {
            return super.execute(this, String.class);
        }

        @Override
        public void onHttpSuccess(String api, Object o) {
            onVersionLoaded("success");
        }

        @Override
        public void onHttpError(String s, int i, HttpError httpError) {
            onVersionLoaded(httpError.toString());
        }

        public void onVersionLoaded(String html) {
            appendResult("Html");
            appendResult(html);

            // Runs after both success and error, so the area-code probe always follows the version
            // probe. Its result comes back through onResponse().
            CommonRequest.getInstance().getAreaCode(0, ServerTestActivity.this);

        }

        @Override
        public String getApi() {
            return "ver.html";
        }

        @Override
        protected String getSecondDomainName() {
            return null;
        }

        @Override
        public int maxRetry() {
            return 0;
        }

        @Override
        public int reqType() {
            return 0;
        }
    }
}
