/*
 * Captures everything the multi-select submit needs when the button is bound: the adapter holding
 * the selections, the dialog, the question, its timer and the options list. On a tap it forwards
 * them unchanged, with the tapped view, to SurveyFormDialog.submitListSurvey. Nothing is read or
 * changed here.
 */
package com.ixlatro.androidSDK.common;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatro.androidSDK.networking.models.survey.Datum;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyFormDialog;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyQuestionsListAdapter;

import java.util.Timer;

/**
 * The multi-select submit button.
 */
public class ListSubmitClickListener implements View.OnClickListener {

    private final SurveyQuestionsListAdapter adapter;
    private final Dialog dialog;
    private final Datum datum;
    private final Timer timer;
    private final RecyclerView rvOptions;

    public ListSubmitClickListener(SurveyQuestionsListAdapter adapter, Dialog dialog, Datum datum, Timer timer, RecyclerView rvOptions) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.datum = datum;
        this.timer = timer;
        this.rvOptions = rvOptions;
    }

    @Override
    public void onClick(View view) {
        SurveyFormDialog.submitListSurvey(adapter, dialog, datum, timer, rvOptions, view);
    }
}
