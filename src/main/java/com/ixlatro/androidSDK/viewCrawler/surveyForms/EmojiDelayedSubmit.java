/*
 * A Runnable that, when run, calls one of five SurveyFormDialog submit methods for the bound
 * dialog and datum. It picks the method by the index it was built with, and keeps no other state.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;

import com.ixlatro.androidSDK.networking.models.survey.Datum;

/**
 * Sends the emoji answer after its press shows; index 0 to 4 sends the rating 1 to 5.
 */
public class EmojiDelayedSubmit implements Runnable {

    private final Dialog dialog;
    private final Datum datum;
    private final int index;

    public EmojiDelayedSubmit(Dialog dialog, Datum datum, int index) {
        this.dialog = dialog;
        this.datum = datum;
        this.index = index;
    }

    @Override
    public void run() {
        // Index 0 runs submitEmojiRating1 and index 4 runs submitEmojiRating5; any other index
        // makes run do nothing, so nothing is submitted.
        switch (index) {
            case 0:
                SurveyFormDialog.submitEmojiRating1(dialog, datum);
                break;
            case 1:
                SurveyFormDialog.submitEmojiRating2(dialog, datum);
                break;
            case 2:
                SurveyFormDialog.submitEmojiRating3(dialog, datum);
                break;
            case 3:
                SurveyFormDialog.submitEmojiRating4(dialog, datum);
                break;
            case 4:
                SurveyFormDialog.submitEmojiRating5(dialog, datum);
                break;
        }
    }
}
