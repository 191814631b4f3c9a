/*
 * The data object of a GetSurveyQuestions answer: the survey's settings and its questions.
 */
package com.ixlatro.androidSDK.networking.models.survey;

import java.util.ArrayList;

public class Data {

    private Survey survey;
    private ArrayList<Datum> questions;

    public Survey getSurvey() {
        return survey;
    }

    public ArrayList<Datum> getQuestions() {
        return questions;
    }
}
