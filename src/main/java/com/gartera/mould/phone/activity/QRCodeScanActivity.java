/*
 * Scans a QR code with the camera or from a picked gallery image, then hands the decoded text to
 * the next screen. Each resume checks camera permission again. When permission is granted,
 * showScanView starts the ZXingView scan. When it is missing, the system prompt is asked for once,
 * and later resumes switch to the error layout. Camera results arrive through the
 * QRCodeViewDelegate callback onScanSuccess. Gallery picks are decoded on a worker thread, and the
 * text is posted back through mainHandler to that same method, which opens QRcodeBindActivity or
 * CaptureQRCodeActivity depending on AppConfig.
 */
package com.gartera.mould.phone.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.gartera.config.AppConfig;
import com.gartera.bean.event.TitleRightClickEvent;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.util.StatusBarUtil;
import com.gartera.mould.phone.qrCode.BitmapQRDecoder;
import com.gartera.mould.phone.qrCode.QRCodeDecoder;
import com.gartera.mould.phone.qrCode.QRCodeView;
import com.gartera.mould.phone.qrCode.ZXingView;
import com.gartera.mould.phone.widget.TitleView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class QRCodeScanActivity extends PhoneBaseActivity implements View.OnClickListener, QRCodeView.QRCodeViewDelegate
{
    private ViewGroup scanLayout;
    private ViewGroup errorLayout;
    private ImageView flashLight;
    private TextView errorText;
    private TextView rescanButton;

    private ZXingView zxingView;

    private ImageView galleryButton;

    /**
     * Mirrors the torch state and starts false. Each flash click flips the icon and the flashlight
     * together based on this value.
     */
    private boolean flashOn;
    /**
     * File path read from the MediaStore DATA column of the picked image; the decode thread reads
     * it. If the cursor has no rows, the previous value stays.
     */
    private String picturePath;

    /**
     * Written by the decode thread and read later on the main thread by the posted runnable; it
     * stays null when no code is found.
     */
    private String scanResult;

    private TitleView titleView;
    /**
     * Handler on the main looper that the decode thread posts to. onDestroy clears its queue and
     * sets it to null, so a decode that finishes after destruction skips the post.
     */
    private Handler mainHandler;

    /**
     * Makes sure the system permission prompt is shown only once per activity instance. After a
     * denial, later resumes show the error message instead of asking again.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is in front, so it does not dim during a long
        // scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qrcode_scan);
        scanLayout = findViewById(R.id.scan_layout);
        errorLayout = findViewById(R.id.error_layout);
        flashLight = findViewById(R.id.flash_light);
        flashLight = findViewById(R.id.flash_light);
        errorText = findViewById(R.id.error_text);
        rescanButton = findViewById(R.id.rescan_code);
        zxingView = findViewById(R.id.zxing_view);

        galleryButton = findViewById(R.id.qrcode_scan_gallery);

        titleView = findViewById(R.id.capture_title_view);
        titleView.setTitle(getString(R.string.settings_login), ContextCompat.getColor(this, R.color.phone_c_00));
        titleView.setRightTextSize(R.dimen.phone_t_48);
        titleView.setRightText(getString(R.string.qrcode_photo), ContextCompat.getColor(this, R.color.white), R.color.transparent);
        flashLight.setOnClickListener(this);
        rescanButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        // The view reports decoded text to onScanSuccess and camera failures to onOpenCameraError.
        zxingView.setDelegate(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }



    @Override
    protected void onDestroy()
    {
        zxingView.destroy();
        if (mainHandler != null)
        {
            // A null token removes every pending callback and message, so a queued onScanSuccess
            // cannot run on the destroyed activity.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The camera is released whenever the activity is hidden. The next onResume calls
        // checkCameraPermission, which calls startScan again when permission holds.
        zxingView.stopCamera();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The activity also resumes after the system permission dialog closes, so this check picks
        // up the user's answer each time.
        checkCameraPermission();
    }

    /**
     * Request code passed along with the camera permission request.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 0x206;

    private void checkCameraPermission()
    {
        if (!hasCameraPermission())
        {
            // Example trace: on the first resume without permission the flag is false, so the
            // prompt is requested. If the user denies it, the following resume finds the flag true
            // and shows the error layout.
            if (permissionRequested)
            {
                showErrorMessage(getString(R.string.please_open_camera_permission));
            }
            else
            {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
        }
        else
        {
            showScanView();
        }
    }

    private boolean hasCameraPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * PostThread delivery runs on the posting thread; the post from onClick happens on the main
     * thread, so startActivityForResult runs there. The request code 0x106 is the one
     * onActivityResult matches.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onEvent(TitleRightClickEvent event)
    {
        Intent innerIntent = new Intent(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, getString(R.string.qrcode_photo_selected));
        startActivityForResult(wrapperIntent, 0x106);
    }

    private void showErrorMessage(String error)
    {
        StatusBarUtil.setStatusBarColor(this, R.color.phone_qr_title_bg2);
        errorLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        titleView.setBackgroundResource(R.color.phone_qr_title_bg2);
        titleView.setTitle(getString(R.string.settings_login), ContextCompat.getColor(this, R.color.phone_qr_title_text2));
        errorText.setText(error);
        // Scanning stops while the error layout covers the preview; the rescan button goes back
        // through showScanView.
        zxingView.stopScan();
    }

    private void showScanView()
    {
        StatusBarUtil.setStatusBarColor(this, R.color.phone_qr_title_bg1);
        errorLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        titleView.setBackgroundResource(R.color.phone_qr_title_bg1);
        titleView.setTitle(getString(R.string.settings_login), ContextCompat.getColor(this, R.color.phone_qr_title_text1));
        // Both a granted permission and the rescan button end here, restoring the first color
        // scheme and restarting decoding.
        zxingView.startScan();
    }


    @NonNull
    @Override
    protected String getPageName()
    {
        return getString(R.string.activity_capture_qrcode);
    }

    @Override
    public void onScanSuccess(String result)
    {
        // The camera stops before another screen opens; returning here runs onResume, which starts
        // scanning again.
        zxingView.stopCamera();
        // Gallery decodes that found no code arrive here with null and show the qrcode_fail
        // message.
        if (TextUtils.isEmpty(result))
        {
            showErrorMessage(getString(R.string.qrcode_fail));
        }
        else
        {

            // The force-bind setting picks the bind flow. Both targets receive the text under the
            // "qrcodeInfo" extra, which QRcodeBindActivity requires.
            if (AppConfig.getInstance().isForceBindPhone())
            {
                Intent qrcodeBindIntent = new Intent(this, QRcodeBindActivity.class);
                qrcodeBindIntent.putExtra("qrcodeInfo", result);
                startActivity(qrcodeBindIntent);
            }
            else
            {
                Intent captureIntent = new Intent(this, CaptureQRCodeActivity.class);
                captureIntent.putExtra("qrcodeInfo", result);
                startActivity(captureIntent);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and every other non-OK result end here without touching picturePath or
        // the UI.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case 0x106:
                Uri uri = intent.getData();

                // A null projection returns all columns, and the DATA column index is then looked
                // up by name.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor == null)
                {
                    return;
                }

                if (cursor.moveToFirst())
                {
                    picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
                onShowProgress();
                // a failed decode must not report the previous image's content
                scanResult = null;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bitmap bitmap = QRCodeDecoder.loadBitmap(picturePath);
                        BitmapQRDecoder decoder = new BitmapQRDecoder(QRCodeScanActivity.this);
                        Result result = decoder.decode(bitmap);
                        if (result != null)
                        {
                            // ResultParser turns the raw ZXing result into a parsed result, and
                            // toString gives its display text.
                            scanResult = ResultParser.parseResult(result).toString();
                        }
                        // After onDestroy the handler is null, so the decoded text is dropped
                        // instead of being delivered.
                        if (mainHandler != null)
                        {
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onScanSuccess(scanResult);
                                }
                            });
                        }
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onOpenCameraError()
    {
        // Any progress indicator still showing is hidden before the error layout replaces the scan
        // view.
        onHideProgress();
        showErrorMessage(getString(R.string.please_open_camera_permission));
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by identity against the stored references.
        if (v == flashLight)
        {
            if (flashOn)
            {
                flashLight.setImageResource(R.drawable.flash_light_close);
                zxingView.closeFlashlight();
                flashOn = false;
            }
            else
            {
                flashLight.setImageResource(R.drawable.flash_light_open);
                zxingView.openFlashlight();
                flashOn = true;
            }
        }
        else if (v == rescanButton)
        {
            showScanView();
        }
        else if (v == galleryButton)
        {

            // Posting the event instead of opening the picker directly sends the gallery button
            // down the same path as the title's right-hand text.
            EventBus.getDefault().post(new TitleRightClickEvent(null));
        }
    }
}
