/*
 * Forwards a tap to a SurveyFormDialog method chosen by the index stored at construction. The
 * four-argument constructor binds a cell, a dialog and a datum for the scale cells. The
 * three-argument constructor stores no cell or datum and sets the index to THANKS_CLOSE, so its
 * taps always reach dismissThanksSurvey with the saved ids.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixlatro.androidSDK.networking.models.survey.Datum;

/**
 * A scale cell's tap, by the cell's index: the first and last cells of each row keep their
 * rounded start and end shapes. Made with a survey and group id, it is the thanks card's close.
 */
public class RatingClickListener implements View.OnClickListener {

    /**
     * Negative so that it cannot collide with the cell indexes 0 to 15 handled below.
     */
    private static final int THANKS_CLOSE = -1;
    private final TextView cell;
    private final Dialog dialog;
    private final Datum datum;
    private final int index;
    private final String surveyId;
    private final String groupId;

    /**
     * The ids stay null here; passing index -1 to this constructor would route taps to
     * dismissThanksSurvey with those null ids.
     */
    public RatingClickListener(TextView cell, Dialog dialog, Datum datum, int index) {
        this.cell = cell;
        this.dialog = dialog;
        this.datum = datum;
        this.index = index;
        this.surveyId = null;
        this.groupId = null;
    }

    /**
     * Cell and datum stay null because the THANKS_CLOSE branch never passes them on.
     */
    public RatingClickListener(Dialog dialog, String surveyId, String groupId) {
        this.cell = null;
        this.dialog = dialog;
        this.datum = null;
        this.index = THANKS_CLOSE;
        this.surveyId = surveyId;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View view) {
        // Indexes do not follow the rating values: 0 to 6 call the NPS 4 to 10 methods, 7 to 11
        // the scale 1 to 5 methods, and 12 to 15 the NPS 0 to 3 methods. For example, index 5
        // calls pressNpsRating9 and index 13 calls pressNpsRating1. Any other index makes the tap
        // do nothing.
        switch (index) {
            case THANKS_CLOSE:
                SurveyFormDialog.dismissThanksSurvey(dialog, surveyId, groupId, view);
                break;
            case 0:
                SurveyFormDialog.pressNpsRating4(cell, dialog, datum, view);
                break;
            case 1:
                SurveyFormDialog.pressNpsRating5(cell, dialog, datum, view);
                break;
            case 2:
                SurveyFormDialog.pressNpsRating6(cell, dialog, datum, view);
                break;
            case 3:
                SurveyFormDialog.pressNpsRating7(cell, dialog, datum, view);
                break;
            case 4:
                SurveyFormDialog.pressNpsRating8(cell, dialog, datum, view);
                break;
            case 5:
                SurveyFormDialog.pressNpsRating9(cell, dialog, datum, view);
                break;
            case 6:
                SurveyFormDialog.pressNpsRating10(cell, dialog, datum, view);
                break;
            case 7:
                SurveyFormDialog.pressScaleRating1(cell, dialog, datum, view);
                break;
            case 8:
                SurveyFormDialog.pressScaleRating2(cell, dialog, datum, view);
                break;
            case 9:
                SurveyFormDialog.pressScaleRating3(cell, dialog, datum, view);
                break;
            case 10:
                SurveyFormDialog.pressScaleRating4(cell, dialog, datum, view);
                break;
            case 11:
                SurveyFormDialog.pressScaleRating5(cell, dialog, datum, view);
                break;
            case 12:
                SurveyFormDialog.pressNpsRating0(cell, dialog, datum, view);
                break;
            case 13:
                SurveyFormDialog.pressNpsRating1(cell, dialog, datum, view);
                break;
            case 14:
                SurveyFormDialog.pressNpsRating2(cell, dialog, datum, view);
                break;
            case 15:
                SurveyFormDialog.pressNpsRating3(cell, dialog, datum, view);
                break;
        }
    }
}
