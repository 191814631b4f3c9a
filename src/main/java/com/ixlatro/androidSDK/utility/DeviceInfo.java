/*
 * Builds request headers and the create-user parameter map, and reads two string keys from the app
 * manifest's application meta-data. Both fetch methods go through fetchMetaData, which needs the
 * stored context. With a null context, an unknown package or no meta-data bundle, they return null
 * instead of throwing.
 */
package com.ixlatro.androidSDK.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The device and app facts that go with the SDK's requests. The context may be null.
 */
public class DeviceInfo {

    private static final String META_ACCESS_ID = "com.ixlatro.androidSDK.ACCESS_ID";
    private static final String META_API_URL = "com.ixlatro.androidSDK.API_URL";
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * The access id the app's manifest gives, or null.
     */
    public String fetchAccessIdFromManifest() {
        return fetchMetaData(META_ACCESS_ID);
    }

    /**
     * The survey API's address the app's manifest gives in place of the real one, or null.
     */
    public String fetchApiUrlFromManifest() {
        return fetchMetaData(META_API_URL);
    }

    /**
     * Content-Type is always set, and Authorization is added only for a non-null, non-empty token,
     * so an empty token gives a one-entry map.
     */
    public HashMap<String, String> getHeaderMap(String authToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (authToken != null && !authToken.isEmpty()) {
            headers.put("Authorization", authToken);
        }
        return headers;
    }

    /**
     * A null userId or accessId is stored as it is; the model and OS version come from the running
     * device's Build fields.
     */
    public HashMap<String, String> getCreateUserHashMap(String userId, String accessId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_id", accessId);
        params.put("device_model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        return params;
    }

    private String fetchMetaData(String key) {
        if (context == null) {
            return null;
        }
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle, and
            // every lookup would yield null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
