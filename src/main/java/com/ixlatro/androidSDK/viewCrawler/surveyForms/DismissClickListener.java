/*
 * Forwards a close tap to one of six static SurveyFormDialog dismiss methods. The method is chosen
 * by the kind fixed at construction, and the call passes the bound dialog and the tapped view.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;
import android.view.View;

/**
 * A question screen's close button; the kind names the screen.
 */
public class DismissClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final int kind;

    public DismissClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 to 5 map to emoji, single select, multi select, star, feedback and rating, in
        // that order; any other kind makes the tap do nothing.
        switch (kind) {
            case 0:
                SurveyFormDialog.dismissEmojiSurvey(dialog, view);
                break;
            case 1:
                SurveyFormDialog.dismissSingleSelectSurvey(dialog, view);
                break;
            case 2:
                SurveyFormDialog.dismissMultiSelectSurvey(dialog, view);
                break;
            case 3:
                SurveyFormDialog.dismissStarSurvey(dialog, view);
                break;
            case 4:
                SurveyFormDialog.dismissFeedbackSurvey(dialog, view);
                break;
            case 5:
                SurveyFormDialog.dismissRatingSurvey(dialog, view);
                break;
        }
    }
}
