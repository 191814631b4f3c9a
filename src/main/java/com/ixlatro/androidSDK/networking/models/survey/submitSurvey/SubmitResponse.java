/*
 * Read-only wrapper around a submit reply: getData returns the nested Data, or null when it was
 * never filled, and Data holds the validity flag.
 */
package com.ixlatro.androidSDK.networking.models.survey.submitSurvey;

/**
 * The survey API's answer to a submitted answer: {"data": {"validResponse": true|false}}.
 */
public class SubmitResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private boolean validResponse;

        public boolean isValidResponse() {
            return validResponse;
        }
    }
}
