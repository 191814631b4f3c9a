/*
 * Declares the SDK's public surface: the platform, language and theme settings, initialisation
 * with an access id, user creation and logout, event triggering, and user profile updates. The
 * overloads let callers leave out the properties, the completion listener, the activity or the
 * callback.
 */
package com.ixlatro.androidSDK;

import android.app.Activity;
import android.content.Context;

import com.ixlatro.androidSDK.common.OnSurveyCompletionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * What an app calls on the SDK; SdkManagerImpl is the implementation.
 */
public interface SdkManager {

    void setPlatform(String platform);

    void setSurveyLanguage(String lang);

    void setSurveyTheme(String theme);

    /**
     * ExampleActivity calls this before createUser, passing itself as the context.
     */
    void initializeIxlaTroSDK(Context context, String accessId, boolean debugability);

    void createUser(String userId);

    void createUser(String userId, SdkInitialisationSuccessCallback sdkInitialisationCallback);

    void createUserWithSampling(String userId, SdkInitialisationSuccessCallback sdkInitialisationCallback);

    void getUser();

    void logout();

    void triggerEvent(String trigger);

    void triggerEvent(String trigger, HashMap<String, Object> props);

    /**
     * The listener form is the one ExampleActivity uses to learn when a survey has ended.
     */
    void triggerEvent(String trigger, HashMap<String, Object> props, OnSurveyCompletionListener onCompleteListener);

    void triggerEventWithActivity(Activity activityContext, String trigger);

    void triggerEventWithActivity(Activity activityContext, String trigger, HashMap<String, Object> props);

    void setUserName(String name);

    void setUserEmail(String email);

    void setUserAttribute(String filterString, String filterValue, String dataType);

    void setUserProperties(Map<String, String> props);
}
