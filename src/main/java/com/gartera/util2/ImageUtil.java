/*
 * Builds absolute image URLs from server-relative or placeholder paths and hands them to Glide to
 * display or fetch images. buildUrl decides the final URL from ServerConfig. Each load method then
 * passes that URL, with request options, into a Glide chain targeting an ImageView.
 * downloadImageFile takes a File result for the same URL.
 */
package com.gartera.util2;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.f;
import com.bumptech.glide.request.RequestOptions;
import com.gartera.config.DebugConfig;
import com.gartera.config.ServerConfig;
import com.gartera.sdk.init.SdkManager;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载显示工具
 */

public class ImageUtil {

    public static String buildUrl(String url) {
        if (url != null && !url.equals("")) {
            String host = ServerConfig.getInstance().isHttps() ?
                    "https://" : "http://";
            String result;
            if (url.contains("http://localhost")) {
                result = host + url.replace("http://localhost",
                        ServerConfig.getInstance().getServerUrl());
            } else if (url.startsWith("http://")
                    || url.startsWith("https://")) {
                result = url;
            } else {
                result = host + ServerConfig.getInstance().getServerUrl() + "/" + url;
            }
            if (DebugConfig.getInstance().isShowImage()) {
                Log.e("UrlUtil", url + "\t" + result);
            }
            return result;
        }
        return null;
    }

    public static void loadImagePlaceholder(Context mContext, String url,
                                            ImageView view, int placeHolder) {
        RequestOptions requestOptions = new RequestOptions().a(true);
        requestOptions = requestOptions.a(placeHolder);

        Glide.b(mContext)
                .a(buildUrl(url))
                .a(requestOptions).a(view);


    }

    public static void loadImage(Context mContext, String url, ImageView view) {
        Glide.b(mContext)
                .a(buildUrl(url)).a(new RequestOptions().a(true)).a(view);
    }

    public static void loadImageTransform(Context mContext, String url, ImageView view,
                                          int placeHolder, boolean transform, f transFormation) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.a(placeHolder);
        // Without the flag, the given transformation is ignored and only the placeholder option
        // applies.
        if (transform) {
            requestOptions = requestOptions.a(transFormation);
        }
        Glide.b(mContext)
                .a(buildUrl(url))
                .a(requestOptions).a(view);
    }

    public static File downloadImageFile(String url) {
        try {
            // Interruption or an ExecutionException from get() is printed and turns into null.
            return (File) Glide
                    .b(SdkManager.getInstance().getAppContext())
                    .b(buildUrl(url)).c().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

}
