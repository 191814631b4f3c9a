/*
 * Read-only rule data in which rule_type names the comparison. option reads as 0 when absent, as
 * skip_to does, and 0 is not the -1 end marker.
 */
package com.ixlatro.androidSDK.networking.models.survey;

import java.util.ArrayList;

/**
 * Where a matching answer goes: the question whose order is skip_to (-1 ends the survey). Scale
 * rules compare with option, list and text rules with options.
 */
public class RuleSet {

    private String rule_type;
    private int skip_to;
    private int option;
    private ArrayList<String> options;

    public String getRuleType() {
        return rule_type;
    }

    public int getSkipTo() {
        return skip_to;
    }

    public int getOption() {
        return option;
    }

    public ArrayList<String> getOptions() {
        return options;
    }
}
