/*
 * Per-survey settings used when a survey shows: the ids reported on completion, the delay, the
 * theme, the intro, the dismiss and right-to-left flags, and the thank-you card. Boolean and int
 * fields read false and 0 when absent, so a missing trigger_delay means a 0 ms wait and a missing
 * show_thanks_card turns the card off.
 */
package com.ixlatro.androidSDK.networking.models.survey;

public class Survey {

    private String survey_id;
    private String group_id;
    private int trigger_delay;
    private SurveyTheme survey_theme;
    private String intro_card_title;
    private String intro_card_cta;
    /**
     * False unless sent.
     */
    private boolean is_dismissible;
    private boolean show_blitz_logo;
    private boolean rtl_language;
    private String placeholder;
    private boolean show_thanks_card;
    private String thanks_card_title;
    private String thanks_card_desc;

    public String getSurvey_id() {
        return survey_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    /**
     * Milliseconds to wait before the survey shows.
     */
    public int getTrigger_delay() {
        return trigger_delay;
    }

    public SurveyTheme getSurveyTheme() {
        return survey_theme;
    }

    public String getIntroCardTitle() {
        return intro_card_title;
    }

    public String getIntroCardCta() {
        return intro_card_cta;
    }

    public boolean isIs_dismissible() {
        return is_dismissible;
    }

    public boolean isShow_blitz_logo() {
        return show_blitz_logo;
    }

    public boolean isRtlLanguage() {
        return rtl_language;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isShowThanksCard() {
        return show_thanks_card;
    }

    public String getThanksCardTitle() {
        return thanks_card_title;
    }

    public String getThanksCardDesc() {
        return thanks_card_desc;
    }
}
