/*
 * Read-only answer checks: a field type and two length bounds, exposed through getters. No code
 * here writes the fields, so when unset they read null and 0.
 */
package com.ixlatro.androidSDK.networking.models.survey;

/**
 * The checks of a data_collection answer: field_type "number" or "email", and its length bounds.
 */
public class Validation {

    private String field_type;
    private int min_length;
    private int max_length;

    public String getFieldType() {
        return field_type;
    }

    public int getMinLength() {
        return min_length;
    }

    public int getMaxLength() {
        return max_length;
    }
}
