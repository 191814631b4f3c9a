/*
 * A read-only colour set for the survey dialog, with the intro prompt's colours nested as
 * IntroTheme. The getter names mix getX and bare forms, so callers must use each name exactly as
 * it stands. Any colour the server omits reads as null.
 */
package com.ixlatro.androidSDK.networking.models.survey;

/**
 * A survey's colours, six-digit "#RRGGBB" (the dialog adds alpha to some), and the intro prompt's.
 */
public class SurveyTheme {

    /**
     * Kept as the text sent; turning "#RRGGBB" into a colour int, such as "#FF0000" into
     * 0xFFFF0000, happens where the value is used.
     */
    private String bg_color;
    private String text_color;
    private String highlight_color;
    private String cta_text_color;
    private String option_bg_color;
    private String border_color;
    private String selected_text_color;
    private String selected_border_color;
    private String selected_option_bg_color;
    private String selected_radio_button_color;
    private String radio_button_color;
    private String range_border_color;
    private String range_bg_color;
    private String selected_range_highlight_color;
    private String input_border_color;
    private String input_bg_color;
    private String secondary_text_color;
    /**
     * Null when the theme has no intro key.
     */
    private IntroTheme intro;

    public String getBgColor() {
        return bg_color;
    }

    public String getTextColor() {
        return text_color;
    }

    public String getHighlightColor() {
        return highlight_color;
    }

    public String getCta_text_color() {
        return cta_text_color;
    }

    public String getOptionBgColor() {
        return option_bg_color;
    }

    public String getBorderColor() {
        return border_color;
    }

    public String selectedTextColor() {
        return selected_text_color;
    }

    public String selectedBorderColor() {
        return selected_border_color;
    }

    public String selectedOptionBgColor() {
        return selected_option_bg_color;
    }

    public String selectedRadioButtonColor() {
        return selected_radio_button_color;
    }

    public String radioButtonColor() {
        return radio_button_color;
    }

    public String rangeBorderColor() {
        return range_border_color;
    }

    public String rangeBgColor() {
        return range_bg_color;
    }

    public String selectedRangeHiglightColor() {
        return selected_range_highlight_color;
    }

    public String inputBorderColor() {
        return input_border_color;
    }

    public String inputBgColor() {
        return input_bg_color;
    }

    public String secondaryTextColor() {
        return secondary_text_color;
    }

    public IntroTheme getIntro() {
        return intro;
    }
}
