/*
 * A read-only colour holder reached through SurveyTheme.getIntro; a field stays null when its key
 * is missing, so a caller parsing a colour must handle that.
 */
package com.ixlatro.androidSDK.networking.models.survey;

/**
 * The intro prompt's colours, "#RRGGBB".
 */
public class IntroTheme {

    private String bg_color;
    private String text_color;
    private String cta_text_color;
    private String cta_bg_color;

    public String getBgColor() {
        return bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public String getCta_text_color() {
        return cta_text_color;
    }

    public String getCta_bg_color() {
        return cta_bg_color;
    }
}
