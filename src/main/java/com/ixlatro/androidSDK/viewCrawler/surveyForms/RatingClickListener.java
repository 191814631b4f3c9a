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

    private static final int THANKS_CLOSE = -1;
    private final TextView cell;
    private final Dialog dialog;
    private final Datum datum;
    private final int index;
    private final String surveyId;
    private final String groupId;

    public RatingClickListener(TextView cell, Dialog dialog, Datum datum, int index) {
        this.cell = cell;
        this.dialog = dialog;
        this.datum = datum;
        this.index = index;
        this.surveyId = null;
        this.groupId = null;
    }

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
        switch (index) {
            case THANKS_CLOSE:
                SurveyFormDialog.dismissThanksSurvey(dialog, surveyId, groupId, view);
                break;
            case 0:
                SurveyFormDialog.pressRatingOption1(cell, dialog, datum, view);
                break;
            case 1:
                SurveyFormDialog.pressRatingOption2(cell, dialog, datum, view);
                break;
            case 2:
                SurveyFormDialog.pressRatingOption3(cell, dialog, datum, view);
                break;
            case 3:
                SurveyFormDialog.pressRatingOption4(cell, dialog, datum, view);
                break;
            case 4:
                SurveyFormDialog.pressRatingOption5(cell, dialog, datum, view);
                break;
            case 5:
                SurveyFormDialog.pressRatingOption6(cell, dialog, datum, view);
                break;
            case 6:
                SurveyFormDialog.pressRatingEndSecond(cell, dialog, datum, view);
                break;
            case 7:
                SurveyFormDialog.pressRatingStartFirst(cell, dialog, datum, view);
                break;
            case 8:
                SurveyFormDialog.pressRatingOption7(cell, dialog, datum, view);
                break;
            case 9:
                SurveyFormDialog.pressRatingOption8(cell, dialog, datum, view);
                break;
            case 10:
                SurveyFormDialog.pressRatingOption9(cell, dialog, datum, view);
                break;
            case 11:
                SurveyFormDialog.pressRatingEndFirst(cell, dialog, datum, view);
                break;
            case 12:
                SurveyFormDialog.pressRatingStartSecond(cell, dialog, datum, view);
                break;
            case 13:
                SurveyFormDialog.pressRatingOption10(cell, dialog, datum, view);
                break;
            case 14:
                SurveyFormDialog.pressRatingOption11(cell, dialog, datum, view);
                break;
            case 15:
                SurveyFormDialog.pressRatingOption12(cell, dialog, datum, view);
                break;
        }
    }
}
