/*
 * Shows a survey as a bottom-anchored Android Dialog, one question at a time, and moves from each
 * answer to another question or to a thanks card. show stores the survey, trigger and completion
 * listener in static fields, applies the theme colors and renders the first question, and
 * setDialogUI then picks a layout and a setUI method by question type. Tap, submit and rating
 * handlers build a request map and pass it to SdkManagerImpl.submitSurveyResponse with a rule-type
 * code and a target question order, both chosen from the question's rule sets. updateDialog
 * accepts those same codes to advance pos, jump to a question order or finish. All state is
 * static, so only one survey dialog is tracked at a time, and most methods read surveyQuestions,
 * which only show sets.
 */
package com.ixlatro.androidSDK.viewCrawler.surveyForms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlatro.androidSDK.IxlaTroSDK;
import com.ixlatro.androidSDK.R;
import com.ixlatro.androidSDK.common.CompositionRoot;
import com.ixlatro.androidSDK.common.ListSubmitClickListener;
import com.ixlatro.androidSDK.common.OnSurveyCompletionListener;
import com.ixlatro.androidSDK.common.SdkManagerImpl;
import com.ixlatro.androidSDK.networking.models.survey.Datum;
import com.ixlatro.androidSDK.networking.models.survey.GetSurveyQuestions;
import com.ixlatro.androidSDK.networking.models.survey.Labels;
import com.ixlatro.androidSDK.networking.models.survey.RuleSet;
import com.ixlatro.androidSDK.networking.models.survey.SurveyTheme;
import com.ixlatro.androidSDK.networking.models.survey.Validation;
import com.ixlatro.androidSDK.viewCrawler.RatingBar;
import com.ixlatro.androidSDK.webView.WebViewActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so the fields below carry one survey session from show through each
 * question to the thanks card, and a second show overwrites them all.
 */
public final class SurveyFormDialog {

    /**
     * Rule-type codes passed to submitSurveyResponse and accepted by updateDialog: NORMAL moves to
     * the next list entry, while SUBMIT and OTHER jump to the question whose order equals the
     * given target, where -1 means the thanks card.
     */
    public static final int RULE_TYPE_NORMAL = 0;
    public static final int RULE_TYPE_SUBMIT = 1;
    public static final int RULE_TYPE_OTHER = 2;
    /**
     * Question-type values matched against Datum.getQuestionType() in setDialogUI's switch to pick
     * a layout; data_collection and input_feedback share the text-input form, and intro_prompt
     * gets the same form without its text box.
     */
    public static final String TYPE_DATA_COLLECTION = "data_collection";
    public static final String TYPE_NPS_FEEDBACK = "nps_feedback";
    public static final String TYPE_INPUT_FEEDBACK = "input_feedback";
    public static final String TYPE_TEXT_FEEDBACK = "intro_prompt";
    public static final String TYPE_EMOJI_FEEDBACK = "emoji_feedback";
    public static final String TYPE_SCALE_FEEDBACK = "scale_feedback";
    public static final String TYPE_STAR_FEEDBACK = "star_feedback";
    public static final String TYPE_SINGLE_SELECT_FEEDBACK = "single_select_feedback";
    public static final String TYPE_MULTI_SELECT_FEEDBACK = "multi_select_feedback";
    /**
     * Comparison operators of scale rule sets, matched case-insensitively in submitRating; each
     * puts the integer rating on the left and RuleSet.getOption() on the right, so gt with option
     * 7 matches ratings 8 and up.
     */
    public static final String SCALE_RULE_SET_GT = "gt";
    public static final String SCALE_RULE_SET_LTE = "lte";
    public static final String SCALE_RULE_SET_EQ = "eq";
    public static final String SCALE_RULE_SET_NEQ = "neq";
    public static final String SCALE_RULE_SET_GTE = "gte";
    public static final String SCALE_RULE_SET_LT = "lt";
    /**
     * Rule-set types for text and list answers: submit jumps without a condition, in_list_once
     * matches on any shared option, and in_list_exact needs the selection to equal the rule's
     * options.
     */
    public static final String RULE_SET_TYPE_SUBMIT = "submit";
    public static final String RULE_SET_TYPE_IN_LIST_EXACT = "in_list_exact";
    public static final String RULE_SET_TYPE_IN_LIST_ONCE = "in_list_once";
    /**
     * The single dialog in use; show replaces it, and dismissDialog, isDialogShowing,
     * dismissSurveyFromActivity and checkMultiselectConditions read it.
     */
    private static Dialog dialog;
    /**
     * Survey passed to the latest show call; nearly every handler reads survey and group ids from
     * it, so they expect show to have stored a non-null value first.
     */
    private static GetSurveyQuestions surveyQuestions;
    private static String mTrigger;
    /**
     * Theme-derived color strings for Color.parseColor, all written only by setColorFromTheme;
     * several gain an alpha prefix there, and a survey without a theme leaves them at whatever an
     * earlier survey set.
     */
    private static String rangeBorderColor;
    private static String rangeBackgroundColor;
    private static String selectedRangeHighlightColor;
    private static String inputBorderColor;
    private static String inputBackgroundColor;
    private static String selectedBorderColor;
    private static String selectedRadioButtonColor;
    private static String radioButtonColor;
    /**
     * Questions of the current survey in display order; pos indexes it, setProgress divides by its
     * size, and updateDialog searches it by question order.
     */
    private static ArrayList<Datum> questionList;
    private static String unSelectedStrokeColor;
    private static String unSelectedBackgroundColor;
    private static String selectedBackgroundColor;
    private static String poweredByColor;
    private static String subHeaderColor;
    private static String headerColor;
    private static String backgroundColor;
    private static String buttonColor;
    private static String buttonTextColor;
    private static String textColor;
    private static String secondaryTextColor;
    private static String selectedTextColor;
    private static String selectedOptionBgColor;
    private static String selectedStrokeColor;
    /**
     * Set when a star rating is sent and cleared whenever the star or emoji form is built, so one
     * star question sends at most one rating.
     */
    private static boolean isApiInProgress = false;
    /**
     * Listener from show, handed to completeSurvey when the thanks step is reached.
     */
    private static OnSurveyCompletionListener surveyCompletionListener;
    /**
     * Set to true in submitListSurvey once a list answer passes the other-text check; read through
     * wasButtonClicked.
     */
    private static boolean isButtonClicked = false;
    /**
     * Milliseconds since the epoch, stamped when a question is rendered and forwarded with every
     * response sent for that question.
     */
    private static long questionLaunchTime;
    /**
     * Index into questionList of the question on screen; show resets it to 0 and updateDialog
     * moves it forward or to a jump target.
     */
    private static int pos;
    /**
     * Gate for the text-feedback submit, written by the feedback form setup, its text watcher,
     * setAllowClick and handleFeedbackSubmitClick; setButtonText only recolors the button, so this
     * flag is what stops a send.
     */
    private static boolean allowClick = true;

    /**
     * Reads survey and group ids from the stored survey and asks SdkManagerImpl to dismiss the
     * given dialog; dismissStarSurvey and the other dismiss*Survey methods have the same body.
     */
    public static void dismissRatingSurvey(Dialog dialog, View view) {
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    /**
     * rotationBy is relative, so each tap adds 180 degrees over 200 ms while the list swaps
     * between VISIBLE and GONE; arrow and list stay in step only if both start in matching states.
     */
    public static void toggleSingleSelectOptions(ImageView ivDropdownArrow, RecyclerView rvOptions, View view) {
        ivDropdownArrow.animate().rotationBy(180).setDuration(200).start();
        int visibility = rvOptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        rvOptions.setVisibility(visibility);
    }

    /**
     * Grows the tapped emoji to 52dp, fades the other four to 30 of 255 through
     * ImageView.setAlpha(int), and posts an EmojiDelayedSubmit with index 3 on a Handler of the
     * current looper, so the send happens 500 ms after the highlight.
     */
    public static void pressEmoji4(ImageView ivEmoji4, Dialog dialog, ImageView ivEmoji1, ImageView ivEmoji2, ImageView ivEmoji3, ImageView ivEmoji5, Datum datum, View view) {
        ivEmoji4.getLayoutParams().height = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji4.getLayoutParams().width = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji1.setAlpha(30);
        ivEmoji2.setAlpha(30);
        ivEmoji3.setAlpha(30);
        ivEmoji5.setAlpha(30);
        new Handler().postDelayed(new EmojiDelayedSubmit(dialog, datum, 3), 500);
    }

    /**
     * Checks and sends a multi-select answer. An active other option needs typed text and a
     * mandatory question needs at least one selection; on either failure tvError is shown and
     * nothing is sent. Passing answers are routed by checkMultiselectConditions with the request
     * map built here.
     */
    public static void submitListSurvey(
            SurveyQuestionsListAdapter surveyQuestionsListAdapter,
            Dialog dialog,
            Datum datum,
            Timer timer,
            RecyclerView rvOptions,
            View view
    ) {
        // A nonzero isOtherActive means the free-text option is picked; empty text stops here for
        // optional questions too.
        if (surveyQuestionsListAdapter.isOtherActive != 0) {
            if (surveyQuestionsListAdapter.getTextInput().isEmpty()) {
                dialog.findViewById(R.id.tvError).setVisibility(View.VISIBLE);
                return;
            }
        }
        // Set before the mandatory selection check, so it is already true when the branch below
        // then shows the error instead of sending.
        isButtonClicked = true;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("platform", "android");
        hashMap.put("survey_id", surveyQuestions.getData().getSurvey().getSurvey_id());
        hashMap.put("group_id", surveyQuestions.getData().getSurvey().getGroup_id());
        hashMap.put("trigger", mTrigger);
        hashMap.put("question_type", datum.getQuestionType());
        hashMap.put("question_order", datum.getQuestionOrder() + "");
        hashMap.put("question_id", datum.getQuestionId());
        // The server receives the string form that toString gives for whatever selectedAnswerArray
        // returns, while survey_input carries the raw other text.
        hashMap.put("responses", surveyQuestionsListAdapter.selectedAnswerArray().toString());
        hashMap.put("survey_input", surveyQuestionsListAdapter.getTextInput());
        if (datum.getIs_mandatory()) {
            if (surveyQuestionsListAdapter.getSelectedOptionList() != null && !surveyQuestionsListAdapter.getSelectedOptionList().isEmpty()) {
                // A valid mandatory submit stops the polling timer too. Optional questions have
                // none.
                timer.cancel();
                timer.purge();
                dialog.findViewById(R.id.tvError).setVisibility(View.GONE);
                // The option list is set again and the adapter reattached before routing;
                // checkMultiselectConditions then reads the selection from this same adapter.
                surveyQuestionsListAdapter.setOptionsList(datum.getProperties().getOptions());
                rvOptions.setAdapter(surveyQuestionsListAdapter);
                checkMultiselectConditions(surveyQuestionsListAdapter, hashMap, datum);
            } else {
                dialog.findViewById(R.id.tvError).setVisibility(View.VISIBLE);
            }
        } else {
            // Optional questions skip the selection check, so an empty selection is still routed;
            // the in_list rules then skip it or fall to NORMAL, while submit and unknown rules act
            // as usual.
            surveyQuestionsListAdapter.setOptionsList(datum.getProperties().getOptions());
            rvOptions.setAdapter(surveyQuestionsListAdapter);
            checkMultiselectConditions(surveyQuestionsListAdapter, hashMap, datum);
        }
    }

    /**
     * Same toggle as toggleSingleSelectOptions, used for the multi-select drop-down.
     */
    public static void toggleMultiSelectOptions(ImageView ivDropdownArrow, RecyclerView rvOptions, View view) {
        ivDropdownArrow.animate().rotationBy(180).setDuration(200).start();
        int visibility = rvOptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        rvOptions.setVisibility(visibility);
    }

    /**
     * 10 is the right end of the NPS row, so it gets the end-cap drawable. setEnabled(false) must
     * come first, because the background helpers draw the selected style only for a disabled view,
     * and a disabled view takes no further clicks; the button's text is the rating sent.
     */
    public static void pressNpsRating10(TextView tvRating10, Dialog dialog, Datum datum, View view) {
        tvRating10.setEnabled(false);
        setSelectedStartEndBackgroundColor(tvRating10, true);
        submitRating(dialog, tvRating10.getText().toString(), datum);
    }

    /**
     * Same dismissal as dismissRatingSurvey, for the star layout.
     */
    public static void dismissStarSurvey(Dialog dialog, View view) {
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    /**
     * Emoji ratings go out as fixed strings 1 to 5 rather than text read from a view; submitRating
     * parses them as integers when the question has rules.
     */
    public static void submitEmojiRating1(Dialog dialog, Datum datum) {
        submitRating(dialog, "1", datum);
    }

    /**
     * Middle NPS buttons use the plain shape; disabling first marks the button selected and stops
     * a second tap from sending again.
     */
    public static void pressNpsRating6(TextView tvRating6, Dialog dialog, Datum datum, View view) {
        tvRating6.setEnabled(false);
        setSelectedBackgroundColor(tvRating6);
        submitRating(dialog, tvRating6.getText().toString(), datum);
    }

    /**
     * Same as pressEmoji4 for the first emoji, posting an EmojiDelayedSubmit with index 0 after
     * 500 ms.
     */
    public static void pressEmoji1(ImageView ivEmoji1, Dialog dialog, ImageView ivEmoji2, ImageView ivEmoji3, ImageView ivEmoji4, ImageView ivEmoji5, Datum datum, View view) {
        ivEmoji1.getLayoutParams().height = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji1.getLayoutParams().width = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji2.setAlpha(30);
        ivEmoji3.setAlpha(30);
        ivEmoji4.setAlpha(30);
        ivEmoji5.setAlpha(30);
        new Handler().postDelayed(new EmojiDelayedSubmit(dialog, datum, 0), 500);
    }

    /**
     * Scale value 1 is the left end of the five-button row, so it gets the start-cap drawable with
     * isEnd false.
     */
    public static void pressScaleRating1(TextView tvRate1, Dialog dialog, Datum datum, View view) {
        tvRate1.setEnabled(false);
        setSelectedStartEndBackgroundColor(tvRate1, false);
        submitRating(dialog, tvRate1.getText().toString(), datum);
    }

    /**
     * Same as pressEmoji4 for the middle emoji, with index 2.
     */
    public static void pressEmoji3(ImageView ivEmoji3, Dialog dialog, ImageView ivEmoji1, ImageView ivEmoji2, ImageView ivEmoji4, ImageView ivEmoji5, Datum datum, View view) {
        ivEmoji3.getLayoutParams().height = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji3.getLayoutParams().width = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji1.setAlpha(30);
        ivEmoji2.setAlpha(30);
        ivEmoji4.setAlpha(30);
        ivEmoji5.setAlpha(30);
        new Handler().postDelayed(new EmojiDelayedSubmit(dialog, datum, 2), 500);
    }

    /**
     * Same as the other middle NPS buttons: disable, restyle as selected, send the button text.
     */
    public static void pressNpsRating5(TextView tvRating5, Dialog dialog, Datum datum, View view) {
        tvRating5.setEnabled(false);
        setSelectedBackgroundColor(tvRating5);
        submitRating(dialog, tvRating5.getText().toString(), datum);
    }

    /**
     * Same dismissal as dismissRatingSurvey, for the text-input form.
     */
    public static void dismissFeedbackSurvey(Dialog dialog, View view) {
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    /**
     * True once any list answer has passed the other-text check in submitListSurvey.
     */
    public static boolean wasButtonClicked() {
        return isButtonClicked;
    }

    /**
     * Lets other code open or close the text-feedback gate; the form's text watcher may overwrite
     * it on the next edit.
     */
    public static void setAllowClick(boolean allowClick) {
        SurveyFormDialog.allowClick = allowClick;
    }

    /**
     * Public access to checkDataValidations: an empty string means the input passes, anything else
     * is the message to show.
     */
    public static String validateInput(Datum data, Validation validation, String input) {
        return checkDataValidations(data, validation, input);
    }

    /**
     * Public access to setButtonText; disabled only changes the colors, not the view's enabled
     * state.
     */
    public static void updateButtonText(TextView cta, Datum datum, boolean disabled) {
        setButtonText(cta, datum, disabled);
    }

    /**
     * Same pattern as the other middle NPS buttons, for 9.
     */
    public static void pressNpsRating9(TextView tvRating9, Dialog dialog, Datum datum, View view) {
        tvRating9.setEnabled(false);
        setSelectedBackgroundColor(tvRating9);
        submitRating(dialog, tvRating9.getText().toString(), datum);
    }

    /**
     * Dismisses the stored dialog from outside a button handler; survey data is checked for null,
     * the activity only feeds the debug log, and the dismissal itself uses the stored dialog's
     * context.
     */
    public static void dismissSurveyFromActivity(Activity activity, View view) {
        if (surveyQuestions.getData() != null && surveyQuestions.getData().getSurvey() != null) {
            String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
            String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_184");
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_184");
            new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
        }
    }

    /**
     * Scale values 2 to 4 are middle buttons and use the plain shape.
     */
    public static void pressScaleRating2(TextView tvRate2, Dialog dialog, Datum datum, View view) {
        tvRate2.setEnabled(false);
        setSelectedBackgroundColor(tvRate2);
        submitRating(dialog, tvRate2.getText().toString(), datum);
    }

    /**
     * Fixed rating "2"; the other submitEmojiRating methods differ only in the string.
     */
    public static void submitEmojiRating2(Dialog dialog, Datum datum) {
        submitRating(dialog, "2", datum);
    }

    /**
     * Dismisses the stored dialog only while it is showing and its activity is alive; an exception
     * from dismiss is logged and dropped, and the field keeps its reference either way.
     */
    public static void dismissDialog(Activity activity) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            try {
                Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_1389");
                new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_1389");
                dialog.dismiss();
            } catch (Exception exception) {
                Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_1392");
                new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_1392");
            }
        }
    }

    /**
     * NPS 1 is a middle button: the 0 button, not this one, takes the start cap.
     */
    public static void pressNpsRating1(TextView tvRating1, Dialog dialog, Datum datum, View view) {
        tvRating1.setEnabled(false);
        setSelectedBackgroundColor(tvRating1);
        submitRating(dialog, tvRating1.getText().toString(), datum);
    }

    /**
     * Same pattern as pressNpsRating1, for 2.
     */
    public static void pressNpsRating2(TextView tvRating2, Dialog dialog, Datum datum, View view) {
        tvRating2.setEnabled(false);
        setSelectedBackgroundColor(tvRating2);
        submitRating(dialog, tvRating2.getText().toString(), datum);
    }

    /**
     * Same as pressEmoji4 for the second emoji, with index 1.
     */
    public static void pressEmoji2(ImageView ivEmoji2, Dialog dialog, ImageView ivEmoji1, ImageView ivEmoji3, ImageView ivEmoji4, ImageView ivEmoji5, Datum datum, View view) {
        ivEmoji2.getLayoutParams().height = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji2.getLayoutParams().width = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji1.setAlpha(30);
        ivEmoji3.setAlpha(30);
        ivEmoji4.setAlpha(30);
        ivEmoji5.setAlpha(30);
        new Handler().postDelayed(new EmojiDelayedSubmit(dialog, datum, 1), 500);
    }

    /**
     * Exposes the translucent text color built in setColorFromTheme for views outside this class.
     */
    public static String getSubHeaderColor() {
        return subHeaderColor;
    }

    /**
     * Same pattern as pressNpsRating1, for 3.
     */
    public static void pressNpsRating3(TextView tvRating3, Dialog dialog, Datum datum, View view) {
        tvRating3.setEnabled(false);
        setSelectedBackgroundColor(tvRating3);
        submitRating(dialog, tvRating3.getText().toString(), datum);
    }

    public static void pressNpsRating7(TextView tvRating7, Dialog dialog, Datum datum, View view) {
        tvRating7.setEnabled(false);
        setSelectedBackgroundColor(tvRating7);
        submitRating(dialog, tvRating7.getText().toString(), datum);
    }

    /**
     * True only while a stored dialog exists and is on screen.
     */
    public static boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    public static void submitEmojiRating3(Dialog dialog, Datum datum) {
        submitRating(dialog, "3", datum);
    }

    public static void submitEmojiRating5(Dialog dialog, Datum datum) {
        submitRating(dialog, "5", datum);
    }

    /**
     * Unlike the other dismiss methods, the survey and group ids come from the caller instead of
     * the stored survey.
     */
    public static void dismissThanksSurvey(Dialog dialog, String survey_id, String group_id, View view) {
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    public static void submitEmojiRating4(Dialog dialog, Datum datum) {
        submitRating(dialog, "4", datum);
    }

    /**
     * Same pattern as pressNpsRating1, for 8.
     */
    public static void pressNpsRating8(TextView tvRating8, Dialog dialog, Datum datum, View view) {
        tvRating8.setEnabled(false);
        setSelectedBackgroundColor(tvRating8);
        submitRating(dialog, tvRating8.getText().toString(), datum);
    }

    /**
     * Same pattern as pressNpsRating1, for 4.
     */
    public static void pressNpsRating4(TextView tvRating4, Dialog dialog, Datum datum, View view) {
        tvRating4.setEnabled(false);
        setSelectedBackgroundColor(tvRating4);
        submitRating(dialog, tvRating4.getText().toString(), datum);
    }

    /**
     * Same as pressEmoji4 for the fifth emoji, with index 4.
     */
    public static void pressEmoji5(ImageView ivEmoji5, Dialog dialog, ImageView ivEmoji1, ImageView ivEmoji2, ImageView ivEmoji3, ImageView ivEmoji4, Datum datum, View view) {
        ivEmoji5.getLayoutParams().height = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji5.getLayoutParams().width = ((int) dialog.getContext().getResources().getDimension(R.dimen.dimen_52dp));
        ivEmoji1.setAlpha(30);
        ivEmoji2.setAlpha(30);
        ivEmoji3.setAlpha(30);
        ivEmoji4.setAlpha(30);
        new Handler().postDelayed(new EmojiDelayedSubmit(dialog, datum, 4), 500);
    }

    /**
     * NPS 0 is the left end of the ten-point row, so it gets the start-cap drawable.
     */
    public static void pressNpsRating0(TextView tvRating0, Dialog dialog, Datum datum, View view) {
        tvRating0.setEnabled(false);
        setSelectedStartEndBackgroundColor(tvRating0, false);
        submitRating(dialog, tvRating0.getText().toString(), datum);
    }

    /**
     * Same pattern as pressScaleRating2, for 3.
     */
    public static void pressScaleRating3(TextView tvRate3, Dialog dialog, Datum datum, View view) {
        tvRate3.setEnabled(false);
        setSelectedBackgroundColor(tvRate3);
        submitRating(dialog, tvRate3.getText().toString(), datum);
    }

    public static void pressScaleRating4(TextView tvRate4, Dialog dialog, Datum datum, View view) {
        tvRate4.setEnabled(false);
        setSelectedBackgroundColor(tvRate4);
        submitRating(dialog, tvRate4.getText().toString(), datum);
    }

    /**
     * Sends an answer that carries no typed text. Only the first rule set counts, because the loop
     * breaks after one pass: submit jumps to its skipTo, and any other type goes NORMAL with -1.
     * When a CTA link is present it opens in WebViewActivity after the response call, so both
     * happen on one tap.
     */
    public static void submitFeedbackAnswer(Datum data, Dialog dialog, View view) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("platform", "android");
        hashMap.put("survey_id", surveyQuestions.getData().getSurvey().getSurvey_id());
        hashMap.put("group_id", surveyQuestions.getData().getSurvey().getGroup_id());
        hashMap.put("trigger", mTrigger);
        hashMap.put("question_type", data.getQuestionType());
        hashMap.put("question_order", data.getQuestionOrder() + "");
        hashMap.put("question_id", data.getQuestionId());

        ArrayList<RuleSet> ruleSets = data.getRuleSets();
        if (ruleSets != null && !ruleSets.isEmpty()) {
            for (int i = 0; i < ruleSets.size(); i++) {
                RuleSet ruleSet = ruleSets.get(i);
                int skipTo = ruleSet.getSkipTo();

                // Rule-type strings compare case-insensitively, so "SUBMIT" matches too; a rule
                // with a null type would throw here.
                if (ruleSet.getRuleType().equalsIgnoreCase(RULE_SET_TYPE_SUBMIT)) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_SUBMIT, skipTo, questionLaunchTime);
                } else {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                }
                break;
            }
        } else {
            new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
        }
        if (data.getCtaLink() != null && !data.getCtaLink().isEmpty()) {
            WebViewActivity.openWebPage(dialog.getContext(), data.getCtaLink());
        }
    }

    /**
     * Scale value 5 is the right end, so it gets the end-cap drawable with isEnd true.
     */
    public static void pressScaleRating5(TextView tvRate5, Dialog dialog, Datum datum, View view) {
        tvRate5.setEnabled(false);
        setSelectedStartEndBackgroundColor(tvRate5, true);
        submitRating(dialog, tvRate5.getText().toString(), datum);
    }

    /**
     * Same dismissal as dismissRatingSurvey, for the single-select list.
     */
    public static void dismissSingleSelectSurvey(Dialog dialog, View view) {
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    public static void dismissEmojiSurvey(Dialog dialog, View view) {
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    public static void dismissMultiSelectSurvey(Dialog dialog, View view) {
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
    }

    /**
     * Handles a tap on the text form's submit. Validation runs only when the question has a field
     * type. A mandatory invalid answer shows the message and stops; an optional blank answer opens
     * the gate so an empty answer can go; an optional non-blank invalid answer falls through to
     * allowClick, which the watcher set to false, so nothing is sent and no message appears.
     */
    private static void handleFeedbackSubmitClick(Datum data, EditText etReason, TextView tvError, Dialog dialog, View view) {
        if (data.getValidation() != null && data.getValidation().getFieldType() != null) {
            String errorMessage = checkDataValidations(data, data.getValidation(), etReason.getText().toString());
            // checkDataValidations returns messages only for data_collection questions, so
            // input_feedback answers always reach the else branch and hide the error.
            if (!errorMessage.isEmpty()) {
                if (data.getIs_mandatory()) {
                    tvError.setText(errorMessage);
                    tvError.setVisibility(View.VISIBLE);
                    return;
                } else if (etReason.getText().toString().trim().isEmpty()) {
                    allowClick = true;
                }
            } else {
                tvError.setVisibility(View.GONE);
            }
        }

        // survey_input holds the raw text; only the in_list_once match below trims it.
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("survey_id", surveyQuestions.getData().getSurvey().getSurvey_id());
        map.put("group_id", surveyQuestions.getData().getSurvey().getGroup_id());
        map.put("trigger", mTrigger);
        map.put("survey_input", etReason.getText().toString());
        map.put("question_type", data.getQuestionType());
        map.put("question_order", data.getQuestionOrder() + "");
        map.put("question_id", data.getQuestionId());

        // The input box is restyled to the theme border and fill on every tap.
        setEditTextBackground(etReason);
        Log.d(" --- ", String.valueOf(allowClick));

        // Rules are tried in order and the first rule that is not in_list_once ends the loop, so
        // later rules are never reached. Example: rules [in_list_once {yes}, submit skipTo 4] with
        // input "no": the first misses and is not last, then the second sends SUBMIT with 4.
        if (allowClick) {
            ArrayList<RuleSet> ruleSets = data.getRuleSets();
            if (ruleSets != null && !ruleSets.isEmpty()) {
                for (int i = 0; i < ruleSets.size(); i++) {
                    RuleSet ruleSet = ruleSets.get(i);
                    int skipTo = ruleSet.getSkipTo();
                    String ruleSetType = ruleSet.getRuleType();
                    if (ruleSetType.equalsIgnoreCase(RULE_SET_TYPE_IN_LIST_ONCE)) {
                        ArrayList<String> options = ruleSet.getOptions();
                        String userInputText = etReason.getText().toString();
                        // The match is exact on the trimmed text and case-sensitive, because
                        // ArrayList.contains uses String.equals: " yes " matches {yes}, "Yes" does
                        // not.
                        if (!userInputText.isEmpty() && options != null && !options.isEmpty() && options.contains(userInputText.trim())) {
                            new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(map, dialog, RULE_TYPE_OTHER, skipTo, questionLaunchTime);
                            return;
                        } else if (i == ruleSets.size() - 1) {
                            new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                            return;
                        }
                    } else if (ruleSetType.equalsIgnoreCase(RULE_SET_TYPE_SUBMIT)) {
                        new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(map, dialog, RULE_TYPE_SUBMIT, skipTo, questionLaunchTime);
                        return;
                    } else {
                        // Unlike the other routing methods, an unknown rule type here passes its
                        // skipTo with NORMAL; updateDialog ignores the target for NORMAL and
                        // simply advances.
                        new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(map, dialog, RULE_TYPE_NORMAL, skipTo, questionLaunchTime);
                        return;
                    }
                }
            } else {
                new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
            }
        }
    }

    /**
     * Routes a list answer by its rule sets in order, using the static dialog for the context.
     * Each in_list rule reads the selection from the adapter; an empty selection skips that rule,
     * or sends NORMAL when it is the last. submit sends SUBMIT with skipTo, and an unknown type
     * sends NORMAL with -1, both ending the loop.
     */
    private static void checkMultiselectConditions(SurveyQuestionsListAdapter surveyQuestionsListAdapter, HashMap<String, String> hashMap, Datum datum) {
        ArrayList<RuleSet> ruleSets = datum.getRuleSets();
        if (ruleSets == null || ruleSets.isEmpty()) {
            new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
            return;
        }

        for (int i = 0; i < ruleSets.size(); i++) {
            RuleSet ruleSet = ruleSets.get(i);
            String ruleSetType = ruleSet.getRuleType();

            // in_list_once matches when any selected option is in the rule's list. Example: rule
            // [A, B] with selection [B, C] leaves [B] after retainAll, which is not empty, so
            // OTHER goes with skipTo.
            if (ruleSetType.equalsIgnoreCase(RULE_SET_TYPE_IN_LIST_ONCE)) {
                ArrayList<String> expectedOptions = ruleSet.getOptions();
                int nextScreen = ruleSet.getSkipTo();

                ArrayList<String> selectedOptions = surveyQuestionsListAdapter.getSelectedOptionList();

                if (selectedOptions == null || selectedOptions.isEmpty()) {
                    if (i == ruleSets.size() - 1) {
                        new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                    }
                    continue;
                }

                if (expectedOptions != null && !expectedOptions.isEmpty() && !selectedOptions.isEmpty()) {
                    expectedOptions = new ArrayList<>(expectedOptions); // a copy, so the rule keeps its own list
                    expectedOptions.retainAll(selectedOptions); // Common values stored in expectedOptions

                    if (!expectedOptions.isEmpty()) {
                        new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_OTHER, nextScreen, questionLaunchTime);
                        return; // Matching found; no need to check further
                    }
                }

                if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                    return;
                }
            } else if (ruleSetType.equalsIgnoreCase(RULE_SET_TYPE_IN_LIST_EXACT)) {
                ArrayList<String> expectedOptions = ruleSet.getOptions();
                int nextScreen = ruleSet.getSkipTo();

                ArrayList<String> selectedOptions = surveyQuestionsListAdapter.getSelectedOptionList();

                if (selectedOptions == null || selectedOptions.isEmpty()) {
                    if (i == ruleSets.size() - 1) {
                        new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                    }
                    continue;
                }

                if (expectedOptions != null && !expectedOptions.isEmpty() && !selectedOptions.isEmpty() &&
                        selectedOptions.containsAll(expectedOptions) && selectedOptions.size() == expectedOptions.size()) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_OTHER, nextScreen, questionLaunchTime);
                    return;
                }

                if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                    return;
                }
            } else if (ruleSetType.equalsIgnoreCase(RULE_SET_TYPE_SUBMIT)) {
                int nextScreen = ruleSet.getSkipTo();
                new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_SUBMIT, nextScreen, questionLaunchTime);
                return;
            } else {
                new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(hashMap, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime);
                return;
            }
        }
    }

    /**
     * Returns an error message for a data_collection answer, or an empty string when it passes;
     * other question types and questions without a field type always pass. A bound of zero or less
     * is off. Length is taken on the trimmed input, so signs and dots count: "-12.5" has length 5.
     */
    private static String checkDataValidations(Datum data, Validation validation, String input) {
        if (!Objects.equals(data.getQuestionType(), TYPE_DATA_COLLECTION)) {
            return "";
        }

        if (validation == null || validation.getFieldType() == null) {
            return "";
        }

        int length = input.trim().length();

        if (Objects.equals(validation.getFieldType(), "number")) {
            // The pattern must match the whole untrimmed input and allows one optional minus sign
            // and one decimal part, so " 12" and "1e3" fail while "-0.5" passes.
            if (!input.matches("-?\\d+(\\.\\d+)?")) {
                // A non-numeric entry gets the same text as a too-short number, built from the
                // minimum length.
                return "Please enter a " + validation.getMinLength() + " digit number";
            }
            if (validation.getMinLength() > 0 && validation.getMinLength() > length) {
                return "Please enter a " + validation.getMinLength() + " digit number";
            }
            if (validation.getMaxLength() > 0 && validation.getMaxLength() < length) {
                // The range message names both bounds even when only the maximum failed: min 4,
                // max 6 and "1234567" give "Please enter a number with 4-6 digits".
                return "Please enter a number with " + validation.getMinLength() + "-" + validation.getMaxLength() + " digits";
            }
        }
        // Email fields are matched whole against Patterns.EMAIL_ADDRESS, on the untrimmed input.
        if (Objects.equals(validation.getFieldType(), "email") && !Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            return "Please enter a valid Email Id";
        }
        // These length bounds apply to every field type; a number that passed above meets the same
        // two tests again, so they add no new failure for it.
        if (validation.getMinLength() > 0 && validation.getMinLength() > length) {
            return "Please enter a " + validation.getMinLength() + "-character text.";
        } else if (validation.getMaxLength() > 0 && validation.getMaxLength() < length) {
            return "Please enter a text with " + validation.getMinLength() + "-" + validation.getMaxLength() + " characters.";
        }

        return "";
    }

    /**
     * Checks the activity and suppression, then builds a fresh dialog and shows the survey's first
     * question. A null or finishing activity, or isSuppressed, returns before any static field
     * changes, and a finishing activity also saves "t" through saveCanShowSurvey.
     */
    public static void show(Activity activity, String trigger, GetSurveyQuestions questions, boolean isSuppressed, OnSurveyCompletionListener listener) {

        Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_111");
        new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_111");
        if (activity == null) {
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_113");
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_113");
            return;
        }
        if (activity.isFinishing()) {
            try {
                Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_119");
                new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_119");
                new CompositionRoot(activity).saveCanShowSurvey("t");
            }catch (Exception exception){
                Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_122"+ exception.getMessage());
                new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_122");
            }

            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_124");
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_124");
            return;
        }
        if (isSuppressed) {
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_130");
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_130");
            return;
        }
        new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_133");
        Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_133");
        mTrigger = trigger;
        try {
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_138");
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_138");
            // The dialog from an earlier show is dismissed before the field is overwritten, since
            // afterwards no reference to it would remain here.
            dismissDialog(activity);
        }catch (Exception ex){
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_149   "+ ex.getMessage());
        }

        // dialog_survey is only the first content view; setDialogUI swaps in the layout for the
        // question type.
        dialog = new Dialog(activity, R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_survey);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // pos must be 0 before setProgress runs inside setDialogUI, so the first question shows an
        // empty bar.
        pos = 0;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        surveyQuestions = questions;
        Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_152");
        new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_152");
        if (surveyQuestions != null) {
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_154");
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_154");
            if (surveyQuestions.getData() != null) {
                if (surveyQuestions.getData().getSurvey() != null) {
                    // Colors must be set before setDialogUI, because every setUI method parses
                    // them; without a theme they keep the values of an earlier survey.
                    if (surveyQuestions.getData().getSurvey().getSurveyTheme() != null) {
                        Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_157");
                        new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_157");
                        setColorFromTheme(surveyQuestions.getData().getSurvey().getSurveyTheme());
                    }
                }
            }

            if (surveyQuestions.getData() != null) {
                Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_172");
                if (surveyQuestions.getData().getQuestions() != null) {
                    Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_163");
                    new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_163");
                    questionList = surveyQuestions.getData().getQuestions();
                    if (questionList != null && !questionList.isEmpty()) {
                        Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_166");
                        new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_166");
                        if(pos<questionList.size()){
                            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_168");
                            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_168");
                            setDialogUI(questionList.get(pos), dialog, activity);
                        }
                    }
                }
            }
        }

        // Stamped again after rendering, replacing the value setDialogUI set, so the first
        // question's time starts once its layout is built.
        questionLaunchTime = System.currentTimeMillis();
        // This runs after setDialogUI, so on the first question ShowDismissListener replaces the
        // DismissClickListener the setUI method put on the same close view; later questions keep
        // the setUI one.
        if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
            dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ivClose).setOnClickListener(new ShowDismissListener(activity));
        } else {
            dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
        }
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        // The survey is reported as shown before dialog.show(), and the report stands even if
        // show() then throws inside the try below.
        new SdkManagerImpl(dialog.getContext()).userShownSurvey(survey_id, group_id);
        try {
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_198");
            new SdkManagerImpl(activity).debugRemoteLogs("DIALOG_198");
            // The listener is stored only when the dialog is about to show; setUIforThanksForm
            // later passes it to completeSurvey.
            surveyCompletionListener = listener;
            dialog.show();
        }catch (Exception exception){
            Log.d(SdkManagerImpl.DEBUG_TAG, "DIALOG_219  " + exception.getMessage());
        }
    }

    /**
     * Builds the five-emoji question: shared header styling and progress, the close button, then
     * one EmojiClickListener per emoji carrying its index 0 to 4 and the four other views to fade.
     */
    private static void setUIforEmojiFeedback(Datum data, Dialog dialog) {
        LinearLayout llQuestion = dialog.findViewById(R.id.llQuestion);
        TextView title = dialog.findViewById(R.id.tvHeading);
        TextView desc = dialog.findViewById(R.id.tvSubHeading);
        ImageView ivQuestionImg = dialog.findViewById(R.id.ivQuestionImg);
        setBackgroundColor(dialog);
        setTextColor(llQuestion, title, desc, data, dialog);
        setQuestionImg(ivQuestionImg, data, dialog);
        setProgress(dialog.findViewById(R.id.progressBar));

        LinearLayout layoutPoweredBy = dialog.findViewById(R.id.layoutPoweredBy);
        TextView tvPoweredBy = dialog.findViewById(R.id.tvPoweredBy);
        TextView tvCompany = dialog.findViewById(R.id.tvCompany);
        setPoweredByTextColor(tvPoweredBy, tvCompany, layoutPoweredBy);

        if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
            dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(dialog, 0));
        } else {
            dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
        }

        // Cleared so a new emoji or star question starts unlocked.
        isApiInProgress = false;
        ImageView ivEmoji1 = dialog.findViewById(R.id.ivEmoji1);
        ImageView ivEmoji2 = dialog.findViewById(R.id.ivEmoji2);
        ImageView ivEmoji3 = dialog.findViewById(R.id.ivEmoji3);
        ImageView ivEmoji4 = dialog.findViewById(R.id.ivEmoji4);
        ImageView ivEmoji5 = dialog.findViewById(R.id.ivEmoji5);

        ivEmoji1.setOnClickListener(new EmojiClickListener(ivEmoji1, dialog, ivEmoji2, ivEmoji3, ivEmoji4, ivEmoji5, data, 0));
        ivEmoji2.setOnClickListener(new EmojiClickListener(ivEmoji2, dialog, ivEmoji1, ivEmoji3, ivEmoji4, ivEmoji5, data, 1));
        ivEmoji3.setOnClickListener(new EmojiClickListener(ivEmoji3, dialog, ivEmoji1, ivEmoji2, ivEmoji4, ivEmoji5, data, 2));
        ivEmoji4.setOnClickListener(new EmojiClickListener(ivEmoji4, dialog, ivEmoji1, ivEmoji2, ivEmoji3, ivEmoji5, data, 3));
        ivEmoji5.setOnClickListener(new EmojiClickListener(ivEmoji5, dialog, ivEmoji1, ivEmoji2, ivEmoji3, ivEmoji4, data, 4));
    }

    /**
     * Builds the text form. With showOpenTxt the box, hint, button state and validation watcher
     * are set up and taps go to handleFeedbackSubmitClick; without it the box is hidden and
     * SubmitFeedbackListener takes taps on a button drawn as enabled.
     */
    private static void setUIforFeedbackForm(Datum data, Dialog dialog, boolean showOpenTxt) {
        setBackgroundColor(dialog);
        LinearLayout llQuestion = dialog.findViewById(R.id.llQuestion);
        TextView title = dialog.findViewById(R.id.tvHeading);
        TextView desc = dialog.findViewById(R.id.tvSubHeading);
        ImageView ivQuestionImg = dialog.findViewById(R.id.ivQuestionImg);
        setTextColor(llQuestion, title, desc, data, dialog);
        setQuestionImg(ivQuestionImg, data, dialog);
        setProgress(dialog.findViewById(R.id.progressBar));

        LinearLayout layoutPoweredBy = dialog.findViewById(R.id.layoutPoweredBy);
        TextView tvPoweredBy = dialog.findViewById(R.id.tvPoweredBy);
        TextView tvCompany = dialog.findViewById(R.id.tvCompany);
        TextView tvError = dialog.findViewById(R.id.tvError);
        setPoweredByTextColor(tvPoweredBy, tvCompany, layoutPoweredBy);

        if (showOpenTxt) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EditText etReason = dialog.findViewById(R.id.etReason);
            etReason.setTextColor(Color.parseColor(textColor));

            String placeholder = surveyQuestions.getData().getSurvey().getPlaceholder();
            // The question's own placeholder wins when it is non-empty, otherwise the survey-wide
            // one is used; the question's placeholder must not be null here.
            etReason.setHint(data.getPlaceholder().length() > 0 ? data.getPlaceholder() : placeholder);
            etReason.setHintTextColor(Color.parseColor(subHeaderColor));
            setEditTextBackground(etReason);

            TextView tvSubmit = dialog.findViewById(R.id.btnSubmitFeedback);
            // Starting state: a mandatory question with an empty box gets a faded button and a
            // closed gate, optional questions start open, and data-collection validation first
            // runs on the first edit.
            if (data.getIs_mandatory()) {
                if (etReason.getText().toString().trim().isEmpty()) {
                    setButtonText(tvSubmit, data, true);
                    allowClick = false;
                } else {
                    setButtonText(tvSubmit, data, false);
                    allowClick = true;
                }
            } else {
                setButtonText(tvSubmit, data, false);
                allowClick = true;
            }

            if (surveyQuestions.getData().getSurvey().isRtlLanguage()) {
                etReason.setGravity(Gravity.RIGHT);
            }

            if (Objects.equals(data.getQuestionType(), TYPE_DATA_COLLECTION)) {
                // LayoutParams height is in pixels, so the data-collection box is 180 px tall on
                // any screen density.
                etReason.getLayoutParams().height = 180;
            }

            etReason.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Runs on every edit, and the order matters: the mandatory check first, then for
                // data_collection the validation result overrides it, and last an empty optional
                // answer is forced open. Example: optional email field, "ab" fails validation and
                // closes the gate; clearing the box opens it again.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (data.getIs_mandatory()) {
                        if (etReason.getText().toString().trim().isEmpty()) {
                            setButtonText(tvSubmit, data, true);
                            allowClick = false;
                        } else {
                            setButtonText(tvSubmit, data, false);
                            allowClick = true;
                        }
                    }

                    if (Objects.equals(data.getQuestionType(), TYPE_DATA_COLLECTION)) {
                        // A message from a failed submit is hidden on each edit; new messages
                        // appear only on submit.
                        tvError.setVisibility(View.GONE);
                        String errorMessage = checkDataValidations(data, data.getValidation(), etReason.getText().toString());
                        if (errorMessage.length() == 0) {
                            setButtonText(tvSubmit, data, false);
                            allowClick = true;
                        } else {
                            setButtonText(tvSubmit, data, true);
                            allowClick = false;
                        }

                        if (!data.getIs_mandatory() && etReason.getText().toString().trim().isEmpty()) {
                            setButtonText(tvSubmit, data, false);
                            allowClick = true;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialog.findViewById(R.id.btnSubmitFeedback).setOnClickListener(v -> {
                handleFeedbackSubmitClick(data, etReason, tvError, dialog, v);
            });

        } else {
            // Without a text box the button is drawn enabled, and the listener gets the question
            // and dialog.
            setButtonText(dialog.findViewById(R.id.btnSubmitFeedback), data, false);
            dialog.findViewById(R.id.etReason).setVisibility(View.GONE);
            dialog.findViewById(R.id.btnSubmitFeedback).setOnClickListener(new SubmitFeedbackListener(data, dialog));
        }

        if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
            dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(dialog, 4));
        } else {
            dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a single- or multi-select list. Either can show as a collapsed drop-down opened by
     * DropdownToggleListener or as an open list. Single select hands the request map to
     * SurveyQuestionsSingleSelectListAdapter and hides the submit button; multi select uses
     * SurveyQuestionsListAdapter, a submit button and, for mandatory questions, a polling Timer.
     */
    private static void setUIforListForm(Datum data, Dialog dialog, boolean isSingleSelect, Activity activity) {
        setBackgroundColor(dialog);
        LinearLayout llQuestion = dialog.findViewById(R.id.llQuestion);
        TextView title = dialog.findViewById(R.id.tvHeading);
        TextView desc = dialog.findViewById(R.id.tvSubHeading);
        ImageView ivQuestionImg = dialog.findViewById(R.id.ivQuestionImg);
        LinearLayout optionDropDown = dialog.findViewById(R.id.optionDropDown);
        ImageView ivDropdown = dialog.findViewById(R.id.ivDropdownArrow);

        setTextColor(llQuestion, title, desc, data, dialog);
        setQuestionImg(ivQuestionImg, data, dialog);
        setProgress(dialog.findViewById(R.id.progressBar));

        LinearLayout layoutPoweredBy = dialog.findViewById(R.id.layoutPoweredBy);
        TextView tvPoweredBy = dialog.findViewById(R.id.tvPoweredBy);
        TextView tvCompany = dialog.findViewById(R.id.tvCompany);
        setPoweredByTextColor(tvPoweredBy, tvCompany, layoutPoweredBy);

        if (isSingleSelect) {
            // Single select builds nothing when the question has no options, leaving the list
            // without an adapter and the drop-down row as the layout has it.
            if (data.getProperties() != null && data.getProperties().getOptions() != null && !data.getProperties().getOptions().isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("platform", "android");
                map.put("survey_id", surveyQuestions.getData().getSurvey().getSurvey_id());
                map.put("group_id", surveyQuestions.getData().getSurvey().getGroup_id());
                map.put("trigger", mTrigger);
                map.put("question_type", data.getQuestionType());
                map.put("question_order", data.getQuestionOrder() + "");
                map.put("question_id", data.getQuestionId());

                RecyclerView rvOptions = dialog.findViewById(R.id.rvOptions);
                if (data.getShowAsDropDown()) {
                    rvOptions.setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.tvSelectChoices)).setText(dialog.getContext().getResources().getString(R.string.select_choice));
                    optionDropDown.setOnClickListener(new DropdownToggleListener(ivDropdown, rvOptions, 0));
                } else {
                    optionDropDown.setVisibility(View.GONE);
                }

                rvOptions.setLayoutManager(new LinearLayoutManager(dialog.getContext(), RecyclerView.VERTICAL, false));
                // questionLaunchTime is passed by value, so the adapter keeps the stamp from the
                // start of setDialogUI.
                SurveyQuestionsSingleSelectListAdapter adapter = new SurveyQuestionsSingleSelectListAdapter(new SdkManagerImpl(dialog.getContext()), map, dialog, questionLaunchTime);
                adapter.setOptionsList(data.getProperties().getOptions());
                adapter.setDatum(data);
                adapter.setSelectedColors(
                        Color.parseColor(selectedOptionBgColor),
                        Color.parseColor(selectedBorderColor),
                        Color.parseColor(selectedTextColor),
                        Color.parseColor(selectedRadioButtonColor)
                );
                // Unselected rows use the header color for text, selected rows the selected text
                // color; both states take selectedRadioButtonColor as the last color.
                adapter.setUnSelectedColors(
                        Color.parseColor(unSelectedBackgroundColor),
                        Color.parseColor(unSelectedStrokeColor),
                        Color.parseColor(headerColor),
                        Color.parseColor(selectedRadioButtonColor)
                );

                rvOptions.setAdapter(adapter);
                // The submit button is hidden for single select, while its text and colors are
                // still set.
                dialog.findViewById(R.id.btnSubmitAnswer).setVisibility(View.GONE);
                setButtonText(dialog.findViewById(R.id.btnSubmitAnswer), data, false);
            }

            if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
                dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(dialog, 1));
            } else {
                dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
            }
        } else {
            // The adapter is created before any option check, so the timer and submit listener
            // below are set up even when the question has no options.
            SurveyQuestionsListAdapter multiselectListAdapter = new SurveyQuestionsListAdapter(dialog);
            TextView submitBtn = dialog.findViewById(R.id.btnSubmitAnswer);
            setButtonText(submitBtn, data, false);

            RecyclerView rvOptions = dialog.findViewById(R.id.rvOptions);
            if (data.getShowAsDropDown()) {
                rvOptions.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.tvSelectChoices)).setText(dialog.getContext().getResources().getString(R.string.select_choice_s));
                optionDropDown.setOnClickListener(new DropdownToggleListener(ivDropdown, rvOptions, 1));
            } else {
                optionDropDown.setVisibility(View.GONE);
            }

            rvOptions.setLayoutManager(new LinearLayoutManager(dialog.getContext(), RecyclerView.VERTICAL, false));
            multiselectListAdapter.setSelectedColors(
                    Color.parseColor(selectedOptionBgColor),
                    Color.parseColor(selectedBorderColor),
                    Color.parseColor(selectedTextColor),
                    Color.parseColor(selectedRadioButtonColor)
            );
            multiselectListAdapter.setUnSelectedColors(
                    Color.parseColor(unSelectedBackgroundColor),
                    Color.parseColor(unSelectedStrokeColor),
                    Color.parseColor(headerColor),
                    Color.parseColor(selectedRadioButtonColor)
            );

            if (data.getProperties() != null && data.getProperties().getOptions() != null && !data.getProperties().getOptions().isEmpty()) {
                multiselectListAdapter.setOptionsList(data.getProperties().getOptions());
                rvOptions.setAdapter(multiselectListAdapter);
            }

            if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
                dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(dialog, 2));
            } else {
                dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
            }

            // A Timer thread polls only for mandatory questions, every 500 ms with no initial
            // delay, until the button is enabled or the dialog is gone.
            Timer timer = data.getIs_mandatory() ? new Timer() : null;
            if (data.getIs_mandatory()) {
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Polls the current selection on the UI thread and updates the submit button
                        activity.runOnUiThread(() -> {
                            if (!dialog.isShowing()) {
                                timer.cancel();
                                return;
                            }
                            View submitButton = dialog.findViewById(R.id.btnSubmitAnswer);
                            // The button turns on only with a selection, and, when the other
                            // option is active, typed text as well.
                            if (multiselectListAdapter.getTextInput() != null &&
                                    multiselectListAdapter.getSelectedOptionList() != null &&
                                    !multiselectListAdapter.getSelectedOptionList().isEmpty()) {
                                if (multiselectListAdapter.isOtherActive != 0) {
                                    if (!multiselectListAdapter.getTextInput().isEmpty()) {
                                        submitButton.setEnabled(true);
                                        // Once the button is enabled, the timer and its polling
                                        // stop, so deselecting later does not disable it again.
                                        // submitListSurvey checks the selection once more on
                                        // click.
                                        timer.cancel();
                                    } else {
                                        submitButton.setEnabled(false);
                                    }
                                } else {
                                    submitButton.setEnabled(true);
                                    timer.cancel();
                                }
                            } else {
                                submitButton.setEnabled(false);
                            }
                        });
                    }
                }, 0, 500);
            }

            // For optional questions timer is null here; submitListSurvey cancels it only on the
            // mandatory path.
            submitBtn.setOnClickListener(new ListSubmitClickListener(multiselectListAdapter, dialog, data, timer, rvOptions));
        }
    }


    /**
     * Builds the NPS or scale question. Both button rows are always styled and wired, and isNps
     * only picks which row is visible. The ends of each row, 1 and 5 or 0 and 10, get start or end
     * caps and all others the plain shape.
     */
    private static void setUIforRatingForm(Datum data, Dialog dialog, boolean isNps) {
        setBackgroundColor(dialog);
        LinearLayout llQuestion = dialog.findViewById(R.id.llQuestion);
        TextView title = dialog.findViewById(R.id.tvHeading);
        TextView desc = dialog.findViewById(R.id.tvSubHeading);
        ImageView ivQuestionImg = dialog.findViewById(R.id.ivQuestionImg);
        setTextColor(llQuestion, title, desc, data, dialog);
        setQuestionImg(ivQuestionImg, data, dialog);
        setProgress(dialog.findViewById(R.id.progressBar));

        LinearLayout layoutPoweredBy = dialog.findViewById(R.id.layoutPoweredBy);
        TextView tvPoweredBy = dialog.findViewById(R.id.tvPoweredBy);
        TextView tvCompany = dialog.findViewById(R.id.tvCompany);
        setPoweredByTextColor(tvPoweredBy, tvCompany, layoutPoweredBy);

        View layoutRatingTen = dialog.findViewById(R.id.layoutRatingTen);
        if (isNps) {
            layoutRatingTen.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.layoutRatingFive).setVisibility(View.GONE);
        } else {
            layoutRatingTen.setVisibility(View.GONE);
            dialog.findViewById(R.id.layoutRatingFive).setVisibility(View.VISIBLE);
        }

        // Left and right labels are set only when the question has labels; otherwise the layout's
        // own text stays.
        if (data.getProperties() != null && data.getProperties().getLabels() != null) {
            Labels labels = data.getProperties().getLabels();
            TextView tvLabel1 = dialog.findViewById(R.id.tvLabel1);
            tvLabel1.setText(labels.getLeft());
            tvLabel1.setTextColor(Color.parseColor(subHeaderColor));
            TextView tvLabel2 = dialog.findViewById(R.id.tvLabel2);
            tvLabel2.setText(labels.getRight());
            tvLabel2.setTextColor(Color.parseColor(subHeaderColor));
        }

        if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
            dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(dialog, 5));
        } else {
            dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
        }

        // Every button is still enabled at this point, so the background helpers draw the
        // unselected range colors.
        TextView tvRate1 = dialog.findViewById(R.id.tvRate1);
        tvRate1.setTextColor(Color.parseColor(textColor));
        setSelectedStartEndBackgroundColor(tvRate1, false);

        TextView tvRate2 = dialog.findViewById(R.id.tvRate2);
        tvRate2.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRate2);

        TextView tvRate3 = dialog.findViewById(R.id.tvRate3);
        tvRate3.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRate3);

        TextView tvRate4 = dialog.findViewById(R.id.tvRate4);
        tvRate4.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRate4);

        TextView tvRate5 = dialog.findViewById(R.id.tvRate5);
        tvRate5.setTextColor(Color.parseColor(textColor));
        setSelectedStartEndBackgroundColor(tvRate5, true);

        TextView tvRating0 = dialog.findViewById(R.id.tvRating0);
        tvRating0.setTextColor(Color.parseColor(textColor));
        setSelectedStartEndBackgroundColor(tvRating0, false);

        TextView tvRating1 = dialog.findViewById(R.id.tvRating1);
        tvRating1.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating1);

        TextView tvRating2 = dialog.findViewById(R.id.tvRating2);
        tvRating2.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating2);

        TextView tvRating3 = dialog.findViewById(R.id.tvRating3);
        tvRating3.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating3);

        TextView tvRating4 = dialog.findViewById(R.id.tvRating4);
        tvRating4.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating4);

        TextView tvRating5 = dialog.findViewById(R.id.tvRating5);
        tvRating5.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating5);

        TextView tvRating6 = dialog.findViewById(R.id.tvRating6);
        tvRating6.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating6);

        TextView tvRating7 = dialog.findViewById(R.id.tvRating7);
        tvRating7.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating7);

        TextView tvRating8 = dialog.findViewById(R.id.tvRating8);
        tvRating8.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating8);

        TextView tvRating9 = dialog.findViewById(R.id.tvRating9);
        tvRating9.setTextColor(Color.parseColor(textColor));
        setSelectedBackgroundColor(tvRating9);

        TextView tvRating10 = dialog.findViewById(R.id.tvRating10);
        tvRating10.setTextColor(Color.parseColor(textColor));
        setSelectedStartEndBackgroundColor(tvRating10, true);

        // Listeners
        tvRate1.setOnClickListener(new RatingClickListener(tvRate1, dialog, data, 7));
        // Each RatingClickListener gets its view, the dialog, the question and its own code: 7 to
        // 11 for scale 1 to 5, then 12 to 15 and 0 to 6 for NPS 0 to 10.
        tvRate2.setOnClickListener(new RatingClickListener(tvRate2, dialog, data, 8));
        tvRate3.setOnClickListener(new RatingClickListener(tvRate3, dialog, data, 9));
        tvRate4.setOnClickListener(new RatingClickListener(tvRate4, dialog, data, 10));
        tvRate5.setOnClickListener(new RatingClickListener(tvRate5, dialog, data, 11));
        tvRating0.setOnClickListener(new RatingClickListener(tvRating0, dialog, data, 12));
        tvRating1.setOnClickListener(new RatingClickListener(tvRating1, dialog, data, 13));
        tvRating2.setOnClickListener(new RatingClickListener(tvRating2, dialog, data, 14));
        tvRating3.setOnClickListener(new RatingClickListener(tvRating3, dialog, data, 15));
        tvRating4.setOnClickListener(new RatingClickListener(tvRating4, dialog, data, 0));
        tvRating5.setOnClickListener(new RatingClickListener(tvRating5, dialog, data, 1));
        tvRating6.setOnClickListener(new RatingClickListener(tvRating6, dialog, data, 2));
        tvRating7.setOnClickListener(new RatingClickListener(tvRating7, dialog, data, 3));
        tvRating8.setOnClickListener(new RatingClickListener(tvRating8, dialog, data, 4));
        tvRating9.setOnClickListener(new RatingClickListener(tvRating9, dialog, data, 5));
        tvRating10.setOnClickListener(new RatingClickListener(tvRating10, dialog, data, 6));
    }

    /**
     * Builds the star question. A rating change waits 500 ms, rounds with Math.round and sends
     * once: 3.5 becomes 4, 0.4 becomes 0 and is ignored, and after one send isApiInProgress blocks
     * every later change on this question.
     */
    private static void setUIforStarRating(Datum data, Dialog dialog) {
        LinearLayout llQuestion = dialog.findViewById(R.id.llQuestion);
        TextView title = dialog.findViewById(R.id.tvHeading);
        TextView desc = dialog.findViewById(R.id.tvSubHeading);
        ImageView ivQuestionImg = dialog.findViewById(R.id.ivQuestionImg);
        setBackgroundColor(dialog);
        setTextColor(llQuestion, title, desc, data, dialog);
        setQuestionImg(ivQuestionImg, data, dialog);
        setProgress(dialog.findViewById(R.id.progressBar));

        LinearLayout layoutPoweredBy = dialog.findViewById(R.id.layoutPoweredBy);
        TextView tvPoweredBy = dialog.findViewById(R.id.tvPoweredBy);
        TextView tvCompany = dialog.findViewById(R.id.tvCompany);
        setPoweredByTextColor(tvPoweredBy, tvCompany, layoutPoweredBy);

        if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
            dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.ivClose).setOnClickListener(new DismissClickListener(dialog, 3));
        } else {
            dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
        }

        isApiInProgress = false;
        RatingBar rb = dialog.findViewById(R.id.ratingBar);
        rb.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // The rating is captured when the change fires, so each change queues its own delayed
            // send, and the first positive one to run wins.
            new Handler().postDelayed(() -> {
                int val = Math.round(rating);
                if (val > 0 && !isApiInProgress) {
                    isApiInProgress = true;
                    submitRating(dialog, String.valueOf(val), data);
                }
            }, 500);
        });
    }

    /**
     * completeSurvey is called only when IxlaTroSDK.getValidResponse() is true; otherwise the
     * survey just ends. With a thanks card, setContentView replaces the question layout and
     * dismissal follows after 3000 ms. Without one, the survey is dismissed at once.
     */
    private static void setUIforThanksForm(Dialog dialog) {
        setBackgroundColor(dialog);
        String survey_id = surveyQuestions.getData().getSurvey().getSurvey_id();
        String group_id = surveyQuestions.getData().getSurvey().getGroup_id();
        if (IxlaTroSDK.getValidResponse()) {
            new SdkManagerImpl(dialog.getContext()).completeSurvey(survey_id, group_id, surveyCompletionListener, mTrigger);
        }
        if (surveyQuestions.getData().getSurvey().isShowThanksCard()) {
            // setContentView drops the question views, so every lookup below reads the thanks
            // layout.
            dialog.setContentView(R.layout.dialog_survey_thanks);
            TextView title = dialog.findViewById(R.id.tvHeading);
            String thanksCardTitle = surveyQuestions.getData().getSurvey().getThanksCardTitle();
            title.setText(thanksCardTitle);
            TextView desc = dialog.findViewById(R.id.tvSubHeading);
            title.setTextColor(Color.parseColor(headerColor));
            desc.setTextColor(Color.parseColor(subHeaderColor));

            LinearLayout layoutPoweredBy = dialog.findViewById(R.id.layoutPoweredBy);
            TextView tvPoweredBy = dialog.findViewById(R.id.tvPoweredBy);
            TextView tvCompany = dialog.findViewById(R.id.tvCompany);
            setPoweredByTextColor(tvPoweredBy, tvCompany, layoutPoweredBy);

            String thanksCardDesc = surveyQuestions.getData().getSurvey().getThanksCardDesc();
            desc.setText(thanksCardDesc);

            if (surveyQuestions.getData().getSurvey().isIs_dismissible()) {
                dialog.findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.ivClose).setOnClickListener(new RatingClickListener(dialog, survey_id, group_id));
            } else {
                dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
            }

            // new Handler() binds to the calling thread's looper, and the post keeps dialog and
            // ids for 3000 ms before dismissSurvey runs.
            new Handler().postDelayed(
                    () -> new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog),
                    3000
            );
        } else {
            new SdkManagerImpl(dialog.getContext()).dismissSurvey(survey_id, group_id, dialog);
        }
    }

    /**
     * Tints the fill layer of the rounded background with the theme background and sets it on
     * rvParent, a view each question layout must contain.
     */
    private static void setBackgroundColor(Dialog dialog) {
        RelativeLayout relativeLayout = dialog.findViewById(R.id.rvParent);
        LayerDrawable gradient = (LayerDrawable) dialog.getContext().getResources().getDrawable(R.drawable.background_circular_white);
        GradientDrawable gradientDrawable = (GradientDrawable) gradient.findDrawableByLayerId(R.id.gradientDrawble);
        gradientDrawable.setColor(Color.parseColor(backgroundColor));
        relativeLayout.setBackground(gradient);
    }

    /**
     * Sets the CTA text and recolors child 0 of the button's StateListDrawable; the view's enabled
     * state is untouched. Disabled inserts the alpha byte 4D after the #, so "#3366FF" becomes
     * "#4D3366FF", and keeps the current text color. The theme color is expected in six-digit
     * form, since an eight-digit one would gain a second alpha byte that Color.parseColor rejects.
     */
    private static void setButtonText(TextView cta, Datum data, boolean disable) {
        cta.setText(data.getCtaText());

        StateListDrawable stateListDrawable = (StateListDrawable) cta.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        GradientDrawable gradientDrawable = (GradientDrawable) drawableContainerState.getChildren()[0];

        if (disable) {
            String disabledColor = buttonColor.replace("#", "#4D");
            gradientDrawable.setColor(Color.parseColor(disabledColor));
        } else {
            gradientDrawable.setColor(Color.parseColor(buttonColor));
            cta.setTextColor(Color.parseColor(buttonTextColor));
        }
    }

    /**
     * Copies theme strings into the static color fields. Several insert an alpha byte by replacing
     * the leading #: 80 for the subheader, 1A for selected fills and highlights, CC for unselected
     * fills and range borders, so text "#222222" gives subheader "#80222222".
     */
    private static void setColorFromTheme(SurveyTheme surveyTheme) {
        backgroundColor = surveyTheme.getBgColor();
        headerColor = surveyTheme.getTextColor();
        subHeaderColor = surveyTheme.getTextColor().replace("#", "#80");
        buttonColor = surveyTheme.getHighlightColor();
        buttonTextColor = surveyTheme.getCta_text_color();
        poweredByColor = surveyTheme.getTextColor();
        selectedBackgroundColor = surveyTheme.getHighlightColor().replace("#", "#1A");
        selectedStrokeColor = surveyTheme.getHighlightColor();
        unSelectedBackgroundColor = surveyTheme.getOptionBgColor().replace("#", "#CC");
        unSelectedStrokeColor = surveyTheme.getBorderColor();
        textColor = surveyTheme.getTextColor();
        selectedTextColor = surveyTheme.selectedTextColor();
        selectedBorderColor = surveyTheme.selectedBorderColor();
        selectedOptionBgColor = surveyTheme.selectedOptionBgColor().replace("#", "#1A");
        selectedRadioButtonColor = surveyTheme.selectedRadioButtonColor();
        radioButtonColor = surveyTheme.radioButtonColor();
        rangeBorderColor = surveyTheme.rangeBorderColor().replace("#", "#CC");
        rangeBackgroundColor = surveyTheme.rangeBgColor();
        selectedRangeHighlightColor = surveyTheme.selectedRangeHiglightColor().replace("#", "#1A");
        inputBorderColor = surveyTheme.inputBorderColor();
        inputBackgroundColor = surveyTheme.inputBgColor();
        secondaryTextColor = surveyTheme.secondaryTextColor();
    }

    /**
     * Renders one question: stamps its launch time, lets outside taps cancel, clears the window
     * background so the layout's rounded shape shows, sets a light dim, then picks layout and
     * setUI method by type. An unknown type changes nothing, and the previous content stays on
     * screen.
     */
    private static void setDialogUI(Datum datum, Dialog dialog, Activity activity) {
        if (datum != null) {
            questionLaunchTime = System.currentTimeMillis();
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.25f);

            // Each case calls setContentView before its setUI method, because the setUI methods
            // look up views of that new layout.
            switch (datum.getQuestionType()) {
                case TYPE_NPS_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey_rating);
                    setUIforRatingForm(datum, dialog, true);
                    break;
                case TYPE_DATA_COLLECTION:
                case TYPE_INPUT_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey);
                    setUIforFeedbackForm(datum, dialog, true);
                    break;
                case TYPE_TEXT_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey);
                    setUIforFeedbackForm(datum, dialog, false);
                    break;
                case TYPE_EMOJI_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey_emoji);
                    setUIforEmojiFeedback(datum, dialog);
                    break;
                case TYPE_SCALE_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey_rating);
                    setUIforRatingForm(datum, dialog, false);
                    break;
                case TYPE_STAR_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey_star_rating);
                    setUIforStarRating(datum, dialog);
                    break;
                case TYPE_SINGLE_SELECT_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey_list);
                    setUIforListForm(datum, dialog, true, activity);
                    break;
                case TYPE_MULTI_SELECT_FEEDBACK:
                    dialog.setContentView(R.layout.dialog_survey_list);
                    setUIforListForm(datum, dialog, false, activity);
                    break;
            }
        }
    }

    /**
     * Rebuilds the input box background from the rounded drawable with a 1dp stroke in the input
     * border color and the input fill color.
     */
    private static void setEditTextBackground(EditText feedbackEdittext) {
        Context context = feedbackEdittext.getContext();
        LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.edit_text_white_background_rounded);
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble);
        gradientDrawable.setStroke((int) context.getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(inputBorderColor));
        gradientDrawable.setColor(Color.parseColor(inputBackgroundColor));
        feedbackEdittext.setBackground(layerDrawable);
    }

    /**
     * Shows the powered-by row only when the survey's flag allows it, colored with the theme text
     * color; otherwise the row is GONE.
     */
    private static void setPoweredByTextColor(TextView tvPoweredBy, TextView tvCompany, LinearLayout layout) {
        if (surveyQuestions.getData().getSurvey().isShow_blitz_logo()) {
            layout.setVisibility(View.VISIBLE);
            tvPoweredBy.setTextColor(Color.parseColor(poweredByColor));
            tvCompany.setTextColor(Color.parseColor(poweredByColor));
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The division happens before the multiplication in integer math, so steps are whole numbers
     * and may stop short of 100: with 3 questions, 100 / 3 = 33, giving 0, 33 and 66 for pos 0 to
     * 2.
     */
    private static void setProgress(ProgressBar progressBar) {
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(buttonColor)));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1A624DC2")));
        progressBar.setMax(100);
        progressBar.setProgress(100 / questionList.size() * pos);
    }

    /**
     * Glide loads the image from the question's string; without one the view is GONE and takes no
     * space.
     */
    private static void setQuestionImg(ImageView ivQuestionImg, Datum data, Dialog dialog) {
        if (data.getQuestionImg() != null && !data.getQuestionImg().isEmpty()) {
            Glide.with(dialog.getContext())
                    .load(data.getQuestionImg())
                    .into(ivQuestionImg);
        } else {
            ivQuestionImg.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a middle rating button. A disabled button counts as selected and gets the selected
     * stroke and highlight fill, an enabled one the range border and range fill, so callers
     * marking a choice must disable the view first.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private static void setSelectedBackgroundColor(TextView cta) {
        LayerDrawable layerDrawable = (LayerDrawable) cta.getContext().getResources().getDrawable(R.drawable.background_circular_white_rating);
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble);
        String backgroundColorToSet;

        if (!cta.isEnabled()) {
            gradientDrawable.setStroke((int) cta.getContext().getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(selectedStrokeColor));
            backgroundColorToSet = selectedRangeHighlightColor;
        } else {
            gradientDrawable.setStroke((int) cta.getContext().getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(rangeBorderColor));
            backgroundColorToSet = rangeBackgroundColor;
        }

        gradientDrawable.setColor(Color.parseColor(backgroundColorToSet));
        cta.setBackground(layerDrawable);
    }

    /**
     * Same rule as setSelectedBackgroundColor, with a start-cap or end-cap drawable for the two
     * ends of a row, chosen by isEnd.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private static void setSelectedStartEndBackgroundColor(TextView cta, boolean isEnd) {
        LayerDrawable layerDrawable;
        GradientDrawable gradientDrawable;
        String backgroundColorToSet;

        if (isEnd) {
            layerDrawable = (LayerDrawable) cta.getContext().getResources().getDrawable(R.drawable.background_circular_white_rating_end);
            if (!cta.isEnabled()) {
                gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble);
                gradientDrawable.setStroke((int) cta.getContext().getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(selectedStrokeColor));
                backgroundColorToSet = selectedRangeHighlightColor;
            } else {
                gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble);
                gradientDrawable.setStroke((int) cta.getContext().getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(rangeBorderColor));
                backgroundColorToSet = rangeBackgroundColor;
            }
        } else {
            layerDrawable = (LayerDrawable) cta.getContext().getResources().getDrawable(R.drawable.background_circular_white_rating_start);
            if (!cta.isEnabled()) {
                gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble);
                gradientDrawable.setStroke((int) cta.getContext().getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(selectedStrokeColor));
                backgroundColorToSet = selectedRangeHighlightColor;
            } else {
                gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawble);
                gradientDrawable.setStroke((int) cta.getContext().getResources().getDimension(R.dimen.dimen_1dp), Color.parseColor(rangeBorderColor));
                backgroundColorToSet = rangeBackgroundColor;
            }
        }

        gradientDrawable.setColor(Color.parseColor(backgroundColorToSet));
        cta.setBackground(layerDrawable);
    }

    /**
     * Applies header colors and question texts. The title keeps the layout's text when the
     * question text is null or empty, the description is hidden when empty, the mandatory marker
     * follows the flag, and RTL surveys align all three to the right.
     */
    private static void setTextColor(LinearLayout llQuestion, TextView title, TextView desc, Datum data, Dialog dialog) {
        title.setTextColor(Color.parseColor(headerColor));
        desc.setTextColor(Color.parseColor(subHeaderColor));

        if (data.getIs_mandatory()) {
            dialog.findViewById(R.id.tvMandatory).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.tvMandatory).setVisibility(View.GONE);
        }

        if (data.getQuestionText() != null && !data.getQuestionText().isEmpty()) {
            title.setText(data.getQuestionText());
        }

        if (data.getQuestionDesc() != null && !data.getQuestionDesc().isEmpty()) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(data.getQuestionDesc());
        } else {
            desc.setVisibility(View.GONE);
        }

        if (surveyQuestions.getData().getSurvey().isRtlLanguage()) {
            llQuestion.setGravity(Gravity.RIGHT);
            title.setGravity(Gravity.RIGHT);
            desc.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Sends a numeric rating and picks the next step from the scale rules, tried in order. The
     * first matching comparison sends OTHER with its skipTo; if none matches, the last rule sends
     * NORMAL with -1. A submit or unknown rule ends the loop at once. When rules exist the rating
     * must parse as an int, since Integer.parseInt runs on each pass.
     */
    private static void submitRating(Dialog dialog, String rating, Datum data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "android");
        map.put("survey_id", surveyQuestions.getData().getSurvey().getSurvey_id());
        map.put("group_id", surveyQuestions.getData().getSurvey().getGroup_id());
        map.put("trigger", mTrigger);
        map.put("scale_value", rating);
        map.put("question_type", data.getQuestionType());
        map.put("question_order", data.getQuestionOrder() + "");
        map.put("question_id", data.getQuestionId());

        ArrayList<RuleSet> ruleSets = data.getRuleSets();
        if (ruleSets == null || ruleSets.isEmpty()) {
            new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                    map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
            );
            return;
        }

        // Example: rules [gt 7 skipTo 5, lte 3 skipTo 6]. Rating 2 fails gt, is not last, then
        // matches lte, so OTHER goes with 6; rating 5 fails both and the second rule is last, so
        // NORMAL goes with -1.
        for (int i = 0; i < ruleSets.size(); i++) {
            RuleSet ruleSet = ruleSets.get(i);
            int userSelectedValue = Integer.parseInt(rating);
            int nextQuestionOrder = ruleSet.getSkipTo();

            if (ruleSet.getRuleType().equalsIgnoreCase(SCALE_RULE_SET_EQ)) {
                if (userSelectedValue == ruleSet.getOption()) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_OTHER, nextQuestionOrder, questionLaunchTime
                    );
                    return;
                } else if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                    );
                }
            } else if (ruleSet.getRuleType().equalsIgnoreCase(SCALE_RULE_SET_NEQ)) {
                // neq inverts eq: a different value jumps with OTHER, while an equal one moves on
                // to the next rule, or sends NORMAL when it is the last.
                if (userSelectedValue == ruleSet.getOption()) {
                    if (i == ruleSets.size() - 1) {
                        new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                                map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                        );
                    }
                } else {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_OTHER, nextQuestionOrder, questionLaunchTime
                    );
                    return;
                }
            } else if (ruleSet.getRuleType().equalsIgnoreCase(SCALE_RULE_SET_GT)) {
                if (userSelectedValue > ruleSet.getOption()) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_OTHER, nextQuestionOrder, questionLaunchTime
                    );
                    return;
                } else if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                    );
                }
            } else if (ruleSet.getRuleType().equalsIgnoreCase(SCALE_RULE_SET_GTE)) {
                if (userSelectedValue >= ruleSet.getOption()) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_OTHER, nextQuestionOrder, questionLaunchTime
                    );
                    return;
                } else if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                    );
                }
            } else if (ruleSet.getRuleType().equalsIgnoreCase(SCALE_RULE_SET_LT)) {
                if (userSelectedValue < ruleSet.getOption()) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_OTHER, nextQuestionOrder, questionLaunchTime
                    );
                    return;
                } else if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                    );
                }
            } else if (ruleSet.getRuleType().equalsIgnoreCase(SCALE_RULE_SET_LTE)) {
                if (userSelectedValue <= ruleSet.getOption()) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_OTHER, nextQuestionOrder, questionLaunchTime
                    );
                    return;
                } else if (i == ruleSets.size() - 1) {
                    new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                            map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                    );
                }
            } else if (ruleSet.getRuleType().equalsIgnoreCase(RULE_SET_TYPE_SUBMIT)) {
                new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                        map, dialog, RULE_TYPE_SUBMIT, nextQuestionOrder, questionLaunchTime
                );
                return;
            } else {
                new SdkManagerImpl(dialog.getContext()).submitSurveyResponse(
                        map, dialog, RULE_TYPE_NORMAL, -1, questionLaunchTime
                );
                return;
            }
        }
    }

    /**
     * Moves the dialog on after a response. NORMAL advances pos and shows the thanks form past the
     * end. SUBMIT and OTHER jump to the question whose order equals nextQuestionOrder, or to the
     * thanks form for -1. Other codes, and an order no question has, leave the dialog as it is.
     */
    public static void updateDialog(Dialog dialog, int ruleType, int nextQuestionOrder, Activity activity) {
        if (ruleType == RULE_TYPE_NORMAL) {
            // Example: with 3 questions at pos 2, ++pos gives 3, which is not below 3, so the
            // thanks form shows; at pos 0 it gives 1 and the second question shows.
            if (++pos >= questionList.size()) {
                setUIforThanksForm(dialog);
                return;
            }
            setDialogUI(questionList.get(pos), dialog, activity);
            return;
        } else if (ruleType != RULE_TYPE_SUBMIT && ruleType != RULE_TYPE_OTHER) {
            return;
        }

        if (nextQuestionOrder == -1) {
            setUIforThanksForm(dialog);
            return;
        }
        // The target is compared with getQuestionOrder, not the list index, so orders need not be
        // contiguous: orders [1, 2, 5] with target 5 set pos to 2.
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).getQuestionOrder() == nextQuestionOrder) {
                pos = i;
                if(i<questionList.size()){
                    setDialogUI(questionList.get(i), dialog, activity);
                }
                else {
                    setUIforThanksForm(dialog);
                }
                return;
            }
        }
    }

}
