/*
 * Either field may be null for a question type that does not use it, such as options on a scale
 * question.
 */
package com.ixlatro.androidSDK.networking.models.survey;

import java.util.ArrayList;

/**
 * A question's options (list questions) and end labels (scale questions).
 */
public class Properties {

    private ArrayList<String> options;
    private Labels labels;

    public ArrayList<String> getOptions() {
        return options;
    }

    public Labels getLabels() {
        return labels;
    }
}
