/*
 * Forwards a close tap to SurveyFormDialog.dismissSurveyFromActivity, passing the activity the
 * listener was built with and the tapped view; it holds no other state.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Activity;
import android.view.View;

/**
 * The first question's close button, as show() binds it.
 */
public class ShowDismissListener implements View.OnClickListener {

    private final Activity activity;

    public ShowDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SurveyFormDialog.dismissSurveyFromActivity(activity, view);
    }
}
