/*
 * A plain holder for one question, with snake_case fields that match the JSON keys and getters
 * that only return them. There are no setters, so the values arrive through whatever fills the
 * fields directly. Branching rules sit in rule_sets and options and labels in properties.
 */
package com.ixlatro.androidSDK.networking.models.survey;

import java.util.ArrayList;

/**
 * One question of a survey.
 */
public class Datum {

    private String question_id;
    private String question_type;
    /**
     * The number a RuleSet's skip_to names when a rule jumps to this question.
     */
    private int question_order;
    private String question_text;
    private String question_desc;
    private String question_img;
    private String placeholder;
    private String cta_text;
    private String cta_link;
    /**
     * Reads false when the key is missing.
     */
    private boolean is_mandatory;
    private boolean show_as_dropdown;
    private Validation validation;
    private ArrayList<RuleSet> rule_sets;
    private Properties properties;

    public String getQuestionId() {
        return question_id;
    }

    public String getQuestionType() {
        return question_type;
    }

    public int getQuestionOrder() {
        return question_order;
    }

    public String getQuestionText() {
        return question_text;
    }

    public String getQuestionDesc() {
        return question_desc;
    }

    public String getQuestionImg() {
        return question_img;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getCtaText() {
        return cta_text;
    }

    public String getCtaLink() {
        return cta_link;
    }

    public boolean getIs_mandatory() {
        return is_mandatory;
    }

    public boolean getShowAsDropDown() {
        return show_as_dropdown;
    }

    public Validation getValidation() {
        return validation;
    }

    public ArrayList<RuleSet> getRuleSets() {
        return rule_sets;
    }

    public Properties getProperties() {
        return properties;
    }
}
