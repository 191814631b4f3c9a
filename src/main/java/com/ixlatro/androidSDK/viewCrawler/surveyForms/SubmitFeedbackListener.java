/*
 * Forwards a button tap to SurveyFormDialog.submitFeedbackAnswer with the datum and dialog bound
 * at construction, plus the tapped view; the same pair is reused on every tap.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;
import android.view.View;

import com.ixlatro.androidSDK.networking.models.survey.Datum;

/**
 * The intro_prompt question's button.
 */
public class SubmitFeedbackListener implements View.OnClickListener {

    private final Datum datum;
    private final Dialog dialog;

    public SubmitFeedbackListener(Datum datum, Dialog dialog) {
        this.datum = datum;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SurveyFormDialog.submitFeedbackAnswer(datum, dialog, view);
    }
}
