/*
 * Bundles the dependencies that SDK components share. Each root holds one SdkSharedPreference
 * wrapper and an Endpoints built lazily from a URL read from the manifest. The single-thread
 * executor is static, so all roots share it. The get and save pairs give typed access to the
 * preference keys, each reading back "" when nothing was stored. The last-updated saves take a
 * JSONObject and keep its toString text.
 */
package com.ixlatro.androidSDK.common;

import android.content.Context;

import com.ixlatro.androidSDK.networking.Endpoints;
import com.ixlatro.androidSDK.utility.DeviceInfo;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.ixlatro.androidSDK.common.SdkSharedPreference.*;

/**
 * Gives the SDK's parts what they share: the stored values, the endpoints and the executor.
 */
public class CompositionRoot {

    /**
     * One thread for the whole SDK, so tasks run in the order they were submitted.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Context context;
    private final SdkSharedPreference sdkSharedPreference;
    /**
     * Not final because getEndpoints fills it on first use; it belongs to each root, so each
     * CompositionRoot reads the manifest once.
     */
    private Endpoints endpoints;

    public CompositionRoot(Context context) {
        // The context is kept for DeviceInfo in getEndpoints, while the preferences are opened
        // now.
        this.context = context;
        this.sdkSharedPreference = new SdkSharedPreference(context);
    }

    /**
     * Made on first use, so the manifest is read once and not for every request.
     */
    public Endpoints getEndpoints() {
        if (endpoints == null) {
            // Endpoints swaps this URL in for the survey API host in every request when it is
            // non-empty, and an empty result keeps the built-in host.
            endpoints = new Endpoints(new DeviceInfo(context).fetchApiUrlFromManifest());
        }
        return endpoints;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public SdkSharedPreference getSdkSharedPreference() {
        return sdkSharedPreference;
    }

    /**
     * Returns "" rather than null when no token has been saved, including after clearDataOnLogout.
     */
    public String getAuthToken() {
        return sdkSharedPreference.get(AUTH_TOKEN);
    }

    public void saveAuthToken(String token) {
        sdkSharedPreference.save(AUTH_TOKEN, token);
    }

    /**
     * Unlike the token, the access id survives clearDataOnLogout.
     */
    public String getAccessID() {
        return sdkSharedPreference.get(ACCESS_ID);
    }

    public void saveAccessID(String accessId) {
        sdkSharedPreference.save(ACCESS_ID, accessId);
    }

    public String getTargetPlatform() {
        return sdkSharedPreference.get(TARGET_PLATFORM);
    }

    public void saveTargetPlatform(String platform) {
        sdkSharedPreference.save(TARGET_PLATFORM, platform);
    }

    public String getPreferredLanguage() {
        return sdkSharedPreference.get(PREFERRED_LANGUAGE);
    }

    public void savePreferredLanguage(String language) {
        sdkSharedPreference.save(PREFERRED_LANGUAGE, language);
    }

    public String getPreferredTheme() {
        return sdkSharedPreference.get(PREFERRED_THEME);
    }

    public void savePreferredTheme(String theme) {
        sdkSharedPreference.save(PREFERRED_THEME, theme);
    }

    /**
     * "f" while a survey is in progress, "t" once it may show another.
     */
    public String getSurveyStatus() {
        return sdkSharedPreference.get(SURVEY_STATUS);
    }

    /**
     * Takes the same "t" or "f" that getSurveyStatus reads back; an unset status reads as "",
     * which is neither.
     */
    public void saveCanShowSurvey(String status) {
        sdkSharedPreference.save(SURVEY_STATUS, status);
    }

    public String getUserSampling() {
        return sdkSharedPreference.get(USER_SAMPLING);
    }

    /**
     * Stored as the text given; its date format is set by the caller.
     */
    public void saveUserSampling(String samplingDate) {
        sdkSharedPreference.save(USER_SAMPLING, samplingDate);
    }

    public String getLastApiCallDateTime() {
        return sdkSharedPreference.get(LAST_API_CALL_DATE_TIME);
    }

    public void saveLastApiCallDateTime(String dateTime) {
        sdkSharedPreference.save(LAST_API_CALL_DATE_TIME, dateTime);
    }

    public String getLastUpdatedName() {
        return sdkSharedPreference.get(LAST_UPDATED_NAME);
    }

    /**
     * name must be non-null, since toString is called on it; the stored text is the object's
     * compact JSON.
     */
    public void saveLastUpdatedName(JSONObject name) {
        sdkSharedPreference.save(LAST_UPDATED_NAME, name.toString());
    }

    public String getLastUpdatedEmail() {
        return sdkSharedPreference.get(LAST_UPDATED_EMAIL);
    }

    public void saveLastUpdatedEmail(JSONObject email) {
        sdkSharedPreference.save(LAST_UPDATED_EMAIL, email.toString());
    }

    public String getLastUpdatedAttribute() {
        return sdkSharedPreference.get(LAST_UPDATED_ATTRIBUTE);
    }

    public void saveLastUpdatedAttribute(JSONObject attribute) {
        sdkSharedPreference.save(LAST_UPDATED_ATTRIBUTE, attribute.toString());
    }

    /**
     * Written under USER_PROPERTIES, which clearDataOnLogout removes; no getter in this class
     * reads it back.
     */
    public void saveUserPropertiesAttribute(JSONObject properties) {
        sdkSharedPreference.save(USER_PROPERTIES, properties.toString());
    }
}
