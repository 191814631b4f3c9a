/*
 * The only way into the model tree; a null data means there is nothing to show, so check it first.
 */
package com.ixlatro.androidSDK.networking.models.survey;

/**
 * The survey API's answer to a trigger: {"data": {"survey": ..., "questions": [...]}}, data null
 * when there is no survey.
 */
public class GetSurveyQuestions {

    private Data data;

    public Data getData() {
        return data;
    }
}
