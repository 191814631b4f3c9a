/*
 * Single-select variant of the list adapter. Each tap clears the selection, reuses the parent
 * toggle to mark the tapped option, and stores it as a JSON array under "responses" in the shared
 * request map. It then picks a rule type and skip target and hands everything to
 * SdkManagerImpl.submitSurveyResponse. setDatum must be called before the first tap, because the
 * rule sets are read from datum.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.app.Dialog;

import com.ixlatro.androidSDK.common.SdkManagerImpl;
import com.ixlatro.androidSDK.networking.models.survey.Datum;
import com.ixlatro.androidSDK.networking.models.survey.RuleSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The single-select options: a tap marks that option and sends it at once, going where the
 * question's first matching rule says.
 */
public class SurveyQuestionsSingleSelectListAdapter extends SurveyQuestionsListAdapter {

    private final SdkManagerImpl sdkManager;
    private final HashMap<String, String> map;
    private final long launchTime;
    private Datum datum;

    public SurveyQuestionsSingleSelectListAdapter(SdkManagerImpl sdkManager, HashMap<String, String> map, Dialog dialog, long launchTime) {
        super(dialog);
        this.sdkManager = sdkManager;
        this.map = map;
        this.launchTime = launchTime;
    }

    public void setDatum(Datum datum) {
        this.datum = datum;
    }

    @Override
    protected void onOptionClicked(String option) {
        // Clearing first makes the parent's toggle always add, so tapping the already selected
        // option selects it again instead of unselecting it.
        selectedOptionList.clear();
        super.onOptionClicked(option);
        map.put("responses", selectedAnswerArray().toString());

        // These defaults stand when there are no rule sets or none apply: the normal rule type
        // with skip target -1.
        int ruleType = SurveyFormDialog.RULE_TYPE_NORMAL;
        int skipTo = -1;
        ArrayList<RuleSet> ruleSets = datum.getRuleSets();
        if (ruleSets != null) {
            for (RuleSet ruleSet : ruleSets) {
                String type = ruleSet.getRuleType();
                ArrayList<String> options = ruleSet.getOptions();
                if (type.equalsIgnoreCase(SurveyFormDialog.RULE_SET_TYPE_IN_LIST_ONCE) || type.equalsIgnoreCase(SurveyFormDialog.RULE_SET_TYPE_IN_LIST_EXACT)) {
                    // One selected option overlaps a list that holds it, and equals a list of it alone.
                    boolean exact = type.equalsIgnoreCase(SurveyFormDialog.RULE_SET_TYPE_IN_LIST_EXACT);
                    if (options != null && options.contains(option) && (!exact || options.size() == 1)) {
                        ruleType = SurveyFormDialog.RULE_TYPE_OTHER;
                        skipTo = ruleSet.getSkipTo();
                        break;
                    }
                } else {
                    // The first rule that is not a list rule ends the search whether or not it is
                    // a submit rule, and only a submit rule changes the result; for example, rules
                    // [submit, in-list] always give the submit result.
                    if (type.equalsIgnoreCase(SurveyFormDialog.RULE_SET_TYPE_SUBMIT)) {
                        ruleType = SurveyFormDialog.RULE_TYPE_SUBMIT;
                        skipTo = ruleSet.getSkipTo();
                    }
                    break;
                }
            }
        }
        sdkManager.submitSurveyResponse(map, dialog, ruleType, skipTo, launchTime);
    }
}
