/*
 * Standalone screen for fetching an update by hand. On creation it asks UpdateDownloader for
 * update information, and that object reports back through the ScreenCallback methods. Those
 * callbacks show or hide a progress dialog, offer a found version in an info dialog, and drive a
 * download dialog. They reveal the input form when an update is cancelled or not running. Typed
 * client ids are passed to downloadApk(), and leaving through cancel or dismissing the info dialog
 * ends the process.
 */
package com.gartera.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lordara.base.utils.StringUtils;
import com.gartera.callback.ScreenContract;
import com.gartera.common.R;
import com.gartera.manager.UpdateDownloader;
import com.gartera.ui.dialog.DownloadDialog;
import com.gartera.ui.dialog.InfoDialog;
import com.gartera.ui.dialog.ProgressDialog2;

import java.util.List;

public class GarteraSpecialUpdateActivity extends GarteraActivity implements View.OnClickListener
        , ScreenContract.ScreenCallback {
    private EditText downloadInput;
    private View rootView;
    private ProgressDialog2 confirmDialog;
    private DownloadDialog progressDialog;
    /**
     * Created once in onCreate with this activity as both context and callback; every onClick and
     * dialog action goes through it.
     */
    private UpdateDownloader updateManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_download);
        rootView = findViewById(R.id.download_root);
        findViewById(R.id.download_ok).setOnClickListener(this);
        findViewById(R.id.download_cancel).setOnClickListener(this);
        downloadInput = (EditText) findViewById(R.id.download_edit_text);

        // Built before the downloader starts, so onFlagChanged() always finds a dialog. The
        // onDestroy in the base class dismisses it through onHideProgress().
        confirmDialog = new ProgressDialog2(this);

        updateManager = new UpdateDownloader(this, this);
        updateManager.requestUpdateInfo();
    }

    @Override
    @NonNull
    protected String getPageName() {
        return getString(R.string.activity_name_special_update);
    }

    @Override
    protected void onShowProgress() {
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    @Override
    protected void onHideProgress() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onFlagChanged(boolean showProgress) {
        if (showProgress) {
            onShowProgress();
        } else {
            onHideProgress();
        }
    }

    @Override
    public void onMessage(String message) {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setMessage(getString(R.string.global_new_version, message));
        infoDialog.setButtons(R.string.global_upgrade_button, R.string.global_cancel);
        // Keeping the dialog open on click lets Upgrade start the update without triggering the
        // dismiss listener, which would end the process.
        infoDialog.setDismissOnClick(false);
        infoDialog.setListener(new InfoDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int id, InfoDialog dialog) {
                switch (id) {
                    case 1:
                        updateManager.startUpdate();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        // Any dismissal, including the Cancel button, finishes the activity and exits the process.
        infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                System.exit(0);
            }
        });
        infoDialog.show();
    }

    @Override
    public void onCancel() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int keyCode) {
        // Created lazily on the first call and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new DownloadDialog(this);
        }

        // -1 means show the download dialog; any other value is treated as a key code and
        // forwarded to the open dialog.
        if (-1 == keyCode) {
            progressDialog.show();
        } else {
            progressDialog.handleKeyCode(keyCode);
        }
    }

    @Override
    public void onToggle(boolean isDownloading) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The form is revealed again only when no download is running.
        if (!isDownloading) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_ok) {
            // The raw text is passed to downloadApk() unchanged, with no parsing here.
            String clientIds = downloadInput.getText().toString();

            if (StringUtils.isEmpty(clientIds)) {
                Toast.makeText(this, R.string.special_update_toast, Toast.LENGTH_LONG).show();
            }

            updateManager.downloadApk(clientIds, null);
        } else if (id == R.id.download_cancel) {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onIdsLoaded(List<Integer> clientIds) {

    }

    @Override
    protected void onNetworkConnected() {

    }

    @Override
    protected void onNetworkDisconnected() {

    }
}
