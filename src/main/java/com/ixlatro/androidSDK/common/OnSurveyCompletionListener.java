/*
 * ExampleActivity passes one as a lambda to triggerEvent and logs the map it receives.
 */
package com.ixlatro.androidSDK.common;

import java.util.HashMap;

/**
 * Told when a survey that got a valid response ends, with its survey_id, group_id and event_name.
 */
public interface OnSurveyCompletionListener {

    void onSurveyCompleted(HashMap<String, String> completionData);
}
