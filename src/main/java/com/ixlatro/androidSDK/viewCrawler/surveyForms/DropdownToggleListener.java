/*
 * Forwards a dropdown tap to the matching SurveyFormDialog toggle method, together with the arrow
 * image and options list the listener was built with.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Opens and closes a list question's dropdown: 0 single select, 1 multi select.
 */
public class DropdownToggleListener implements View.OnClickListener {

    private final ImageView ivDropdownArrow;
    private final RecyclerView rvOptions;
    private final int kind;

    public DropdownToggleListener(ImageView ivDropdownArrow, RecyclerView rvOptions, int kind) {
        this.ivDropdownArrow = ivDropdownArrow;
        this.rvOptions = rvOptions;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Only kind 0 picks single select; every other value, not just 1, goes to the multi-select
        // toggle.
        if (kind == 0) {
            SurveyFormDialog.toggleSingleSelectOptions(ivDropdownArrow, rvOptions, view);
        } else {
            SurveyFormDialog.toggleMultiSelectOptions(ivDropdownArrow, rvOptions, view);
        }
    }
}
