/*
 * Text for the two ends of a scale question, reached through Properties.getLabels.
 */
package com.ixlatro.androidSDK.networking.models.survey;

public class Labels {

    private String left;
    private String right;

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }
}
