/*
 * Wraps one private SharedPreferences file with string-only get and save, both package-private, so
 * only classes in this package such as CompositionRoot touch raw keys. Writes use apply: they land
 * in memory at once and reach disk later, so a get right after a save already sees the new value.
 */
package com.ixlatro.androidSDK.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, in the app's SharedPreferences. A value never stored reads as "".
 */
public class SdkSharedPreference {

    static final String AUTH_TOKEN = "auth_token";
    static final String ACCESS_ID = "access_id";
    static final String TARGET_PLATFORM = "target_platform";
    static final String PREFERRED_LANGUAGE = "preferred_language";
    static final String PREFERRED_THEME = "preferred_theme";
    static final String SURVEY_STATUS = "survey_status";
    static final String USER_SAMPLING = "user_sampling";
    static final String LAST_API_CALL_DATE_TIME = "last_api_call_date_time";
    static final String LAST_UPDATED_NAME = "last_updated_name";
    static final String LAST_UPDATED_EMAIL = "last_updated_email";
    static final String LAST_UPDATED_ATTRIBUTE = "last_updated_attribute";
    static final String USER_PROPERTIES = "user_properties";
    /**
     * The file that all these keys share; changing it would leave earlier stored values unread.
     */
    private static final String PREFERENCES_NAME = "com.ixlatro.androidSDK";

    private final SharedPreferences preferences;

    public SdkSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    String get(String key) {
        return preferences.getString(key, "");
    }

    void save(String key, String value) {
        // apply returns at once and reports no disk-write failure to the caller.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Removes what belongs to the user; the access id and the platform, language and theme
     * settings stay.
     */
    public void clearDataOnLogout() {
        // One editor and one apply commit the removals together; removing a key that is absent
        // does nothing.
        preferences.edit()
                .remove(AUTH_TOKEN)
                .remove(SURVEY_STATUS)
                .remove(USER_SAMPLING)
                .remove(LAST_API_CALL_DATE_TIME)
                .remove(LAST_UPDATED_NAME)
                .remove(LAST_UPDATED_EMAIL)
                .remove(LAST_UPDATED_ATTRIBUTE)
                .remove(USER_PROPERTIES)
                .apply();
    }
}
