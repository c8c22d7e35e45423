package com.jalravo.utils;

import android.content.Context;

import app.network.ApiClient2;

import java.util.HashMap;

/**
 * Blocking upload of one picture (fields "image" = base64 text, "filename") to the backend; the
 * reply is JSON {"url": "<image url>"}. It goes the way of every backend request
 * (ApiClient2.request: same base URL setting, same envelope, same failure words), so call it off
 * the main thread.
 */
public class ImageUploader {

    public ImageUploader() {
    }

    public String upload(HashMap<String, String> params, Context context) {
        return new ApiClient2().request(params, context);
    }
}
