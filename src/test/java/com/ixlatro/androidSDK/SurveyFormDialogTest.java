package com.ixlatro.androidSDK;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlatro.androidSDK.networking.models.survey.GetSurveyQuestions;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyFormDialog;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyQuestionsSingleSelectListAdapter;
import com.ixlatro.androidSDK.webView.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SurveyFormDialogTest extends SdkTestBase {

    private static final String ANSWER = "POST /api/v1/survey/user/ ";
    private FragmentActivity activity;
    private HashMap<String, String> completion;

    @Before
    public void openActivity() {
        signIn();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The checkout survey of the stand-in's data, with other fields (single quotes for double) and
     * the given questions.
     */
    private static GetSurveyQuestions survey(String fields, String... questions) throws Exception {
        JsonObject survey = JsonParser.parseReader(new FileReader("stubs/surveys/checkout.json")).getAsJsonObject().getAsJsonObject("survey");
        JsonParser.parseString(("{" + fields + "}").replace('\'', '"')).getAsJsonObject().entrySet().forEach(field -> survey.add(field.getKey(), field.getValue()));
        String data = "{\"data\":{\"survey\":" + survey + ",\"questions\":[" + String.join(",", questions).replace('\'', '"') + "]}}";
        return new Gson().fromJson(data, GetSurveyQuestions.class);
    }

    /**
     * A question whose heading is "Q" and its order.
     */
    private static String q(int order, String type, String fields) {
        return "{'question_id':'q" + order + "','question_order':" + order + ",'question_type':'" + type + "','question_text':'Q" + order + "','cta_text':'Send','placeholder':''" + fields + "}";
    }

    private Dialog show(GetSurveyQuestions questions) {
        completion = null;
        SurveyFormDialog.show(activity, "checkout", questions, false, data -> completion = data);
        waitUntil(SurveyFormDialog::isDialogShowing);
        return ShadowDialog.getLatestDialog();
    }

    private static View view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String heading() {
        return ((TextView) view(R.id.tvHeading)).getText().toString();
    }

    private static void tapOption(int position) {
        waitUntil(() -> ((RecyclerView) view(R.id.rvOptions)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) view(R.id.rvOptions)).findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> view(R.id.rvOptions) == null || !view(R.id.rvOptions).isLayoutRequested());
    }

    @Test
    public void eachQuestionTypeOpensItsScreen() throws Exception {
        show(survey("", q(1, "nps_feedback", ",'is_mandatory':true,'question_img':'http://127.0.0.1:18089/q.png','properties':{'labels':{'left':'Low','right':'High'}}")));
        assertEquals(View.VISIBLE, view(R.id.layoutRatingTen).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutRatingFive).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tvMandatory).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ivQuestionImg).getVisibility());
        assertEquals("Low", ((TextView) view(R.id.tvLabel1)).getText().toString());
        assertEquals(Color.parseColor("#212121"), ((TextView) view(R.id.tvHeading)).getCurrentTextColor());
        assertEquals(0, ((android.widget.ProgressBar) view(R.id.progressBar)).getProgress());

        show(survey("'rtl_language':true,'show_blitz_logo':false", q(1, "scale_feedback", "")));
        assertEquals(View.VISIBLE, view(R.id.layoutRatingFive).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutRatingTen).getVisibility());
        assertEquals(View.GONE, view(R.id.tvMandatory).getVisibility());
        assertEquals(View.GONE, view(R.id.ivQuestionImg).getVisibility());
        assertEquals(View.GONE, view(R.id.layoutPoweredBy).getVisibility());
        assertEquals(Gravity.RIGHT, ((TextView) view(R.id.tvHeading)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        show(survey("", q(1, "emoji_feedback", "")));
        assertEquals(View.VISIBLE, view(R.id.ivEmoji5).getVisibility());
        show(survey("", q(1, "star_feedback", "")));
        assertTrue(view(R.id.ratingBar) instanceof com.ixlatro.androidSDK.viewCrawler.RatingBar);

        show(survey("", q(1, "single_select_feedback", ",'properties':{'options':['A','B']}")));
        assertTrue(((RecyclerView) view(R.id.rvOptions)).getAdapter() instanceof SurveyQuestionsSingleSelectListAdapter);
        assertEquals(View.GONE, view(R.id.btnSubmitAnswer).getVisibility());
        assertEquals(View.GONE, view(R.id.optionDropDown).getVisibility());

        show(survey("", q(1, "multi_select_feedback", ",'show_as_dropdown':true,'properties':{'options':['A','B']}")));
        assertEquals(View.GONE, view(R.id.rvOptions).getVisibility());
        assertEquals("Select one or more choices", ((TextView) view(R.id.tvSelectChoices)).getText().toString());
        view(R.id.optionDropDown).performClick();
        assertEquals(View.VISIBLE, view(R.id.rvOptions).getVisibility());

        show(survey("", q(1, "input_feedback", "")));
        assertEquals("Type your answer", ((EditText) view(R.id.etReason)).getHint().toString());
        show(survey("", q(1, "intro_prompt", "")));
        assertEquals(View.GONE, view(R.id.etReason).getVisibility());
        assertEquals("Send", ((TextView) view(R.id.btnSubmitFeedback)).getText().toString());
    }

    @Test
    public void anAnswerIsPostedWithItsDurationAndTheNextQuestionShows() throws Exception {
        show(survey("", q(1, "nps_feedback", ""), q(2, "emoji_feedback", ""), q(3, "star_feedback", ""), q(4, "input_feedback", "")));
        view(R.id.tvRating7).performClick();
        waitUntil(() -> heading().equals("Q2"));
        assertTrue(stub.requests.stream().anyMatch(r -> r.startsWith(ANSWER) && r.contains("\"scale_value\":\"7\"") && r.contains("\"response_duration\"")));
        assertEquals(50, ((android.widget.ProgressBar) view(R.id.progressBar)).getProgress() * 2);

        view(R.id.ivEmoji4).performClick();
        waitUntil(() -> heading().equals("Q3"));
        assertTrue(stub.requests.stream().anyMatch(r -> r.contains("\"scale_value\":\"4\"") && r.contains("emoji_feedback")));

        ((android.widget.RatingBar) view(R.id.ratingBar)).setRating(5);
        waitUntil(() -> heading().equals("Q4"));
        assertTrue(stub.requests.stream().anyMatch(r -> r.contains("\"scale_value\":\"5\"") && r.contains("star_feedback")));
    }

    @Test
    public void aValidResponseCompletesTheSurveyAndAnInvalidOneDoesNot() throws Exception {
        show(survey("'show_thanks_card':false", q(1, "input_feedback", "")));
        view(R.id.btnSubmitFeedback).performClick();
        waitUntil(() -> !SurveyFormDialog.isDialogShowing());
        assertEquals(1, count("POST /api/v1/survey/user/dismiss"));
        assertEquals(0, count("POST /api/v1/survey/user/mark-complete"));
        assertNull(completion);

        show(survey("", q(1, "scale_feedback", "")));
        view(R.id.tvRate3).performClick();
        waitUntil(() -> completion != null);
        assertEquals("Thank you!", heading());
        assertEquals("checkout-survey", completion.get("survey_id"));
        assertEquals("g-checkout-survey", completion.get("group_id"));
        assertEquals("checkout", completion.get("event_name"));
    }

    @Test
    public void theCloseButtonDismissesThroughTheServer() throws Exception {
        show(survey("", q(1, "emoji_feedback", "")));
        waitUntil(() -> count("POST /api/v1/survey/user/shown {\"survey_id\":\"checkout-survey\"") == 1);
        view(R.id.ivClose).performClick();
        waitUntil(() -> !SurveyFormDialog.isDialogShowing());
        assertEquals(1, count("POST /api/v1/survey/user/dismiss"));
        assertEquals("t", root().getSurveyStatus());

        // no multi-select question leaves its polling thread behind once the survey is closed
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        show(survey("", q(1, "multi_select_feedback", ",'properties':{'options':['A']}"), q(2, "multi_select_feedback", ",'is_mandatory':true,'properties':{'options':['A']}")));
        tapOption(0);
        view(R.id.btnSubmitAnswer).performClick();
        waitUntil(() -> heading().equals("Q2"));
        view(R.id.ivClose).performClick();
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }

    @Test
    public void theIntroPromptOpensTheSurveyFromItsCardAndClosesFromItsButton() {
        sdk.triggerEvent("onboarding");
        waitUntil(() -> introPrompt() != null);
        View prompt = introPrompt();
        assertEquals("Got a minute for 2 questions?", ((TextView) prompt.findViewById(R.id.tvIntroText)).getText().toString());
        assertEquals("Not now", ((TextView) prompt.findViewById(R.id.btnGo)).getText().toString());
        assertEquals(Color.parseColor("#FFFFFF"), ((TextView) prompt.findViewById(R.id.tvIntroText)).getCurrentTextColor());
        assertFalse(SurveyFormDialog.isDialogShowing());
        prompt.findViewById(R.id.rvParentIntro).performClick();
        waitUntil(() -> introPrompt() == null);
        assertTrue(SurveyFormDialog.isDialogShowing());
        assertEquals("How was getting started?", heading());

        ShadowDialog.getLatestDialog().dismiss();
        root().saveCanShowSurvey("t");
        sdk.triggerEvent("onboarding");
        waitUntil(() -> introPrompt() != null);
        introPrompt().findViewById(R.id.btnGo).performClick();
        waitUntil(() -> introPrompt() == null);
        assertFalse(SurveyFormDialog.isDialogShowing());
    }

    private static View introPrompt() {
        return WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v.findViewById(R.id.rvParentIntro) != null).findFirst().orElse(null);
    }

    @Test
    public void aQuestionsCtaLinkOpensInTheWebView() throws Exception {
        show(survey("", q(1, "intro_prompt", ",'cta_link':'https://www.example.com/offers'")));
        view(R.id.btnSubmitFeedback).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.com/offers", started.getStringExtra("url"));
        waitUntil(() -> count(ANSWER) == 1);
    }

    @Test
    public void scaleRulesJumpByOrderSubmitEndsAndNoMatchAdvances() throws Exception {
        Object[][] cases = {{"eq", 3, "Q3"}, {"eq", 4, "Q2"}, {"neq", 4, "Q3"}, {"neq", 3, "Q2"}, {"gt", 4, "Q3"}, {"gt", 3, "Q2"},
                {"gte", 3, "Q3"}, {"gte", 2, "Q2"}, {"lt", 2, "Q3"}, {"lt", 3, "Q2"}, {"lte", 3, "Q3"}, {"lte", 4, "Q2"}, {"submit", 1, "Thank you!"}};
        for (Object[] c : cases) {
            int skipTo = c[0].equals("submit") ? -1 : 30;
            show(survey("", q(1, "scale_feedback", ",'rule_sets':[{'rule_type':'" + c[0] + "','option':3,'skip_to':" + skipTo + "}]"),
                    q(2, "input_feedback", ""), q(30, "input_feedback", "").replace("'Q30'", "'Q3'")));
            ShadowDialog.getLatestDialog().findViewById(new int[]{0, R.id.tvRate1, R.id.tvRate2, R.id.tvRate3, R.id.tvRate4}[(int) c[1]]).performClick();
            waitUntil(() -> heading().equals(c[2]));
        }

        // an unknown rule advances once and ends the rules
        show(survey("", q(1, "scale_feedback", ",'rule_sets':[{'rule_type':'between','option':3,'skip_to':30},{'rule_type':'eq','option':3,'skip_to':30}]"),
                q(2, "input_feedback", ""), q(30, "input_feedback", "")));
        stub.requests.clear();
        view(R.id.tvRate3).performClick();
        waitUntil(() -> heading().equals("Q2"));
        settle();
        assertEquals("Q2", heading());
        assertEquals(1, count(ANSWER));
    }

    @Test
    public void listRulesPickTheNextQuestionAndGuardTheSubmit() throws Exception {
        String rules = ",'is_mandatory':true,'properties':{'options':['A','B','C','Other']},'rule_sets':["
                + "{'rule_type':'in_list_exact','options':['A','B'],'skip_to':3},{'rule_type':'in_list_once','options':['C'],'skip_to':3}]";
        String[] next = {q(2, "input_feedback", ""), q(3, "input_feedback", "")};
        show(survey("", q(1, "multi_select_feedback", rules), next[0], next[1]));
        view(R.id.btnSubmitAnswer).performClick();
        assertEquals(View.VISIBLE, view(R.id.tvError).getVisibility());
        tapOption(3);
        view(R.id.btnSubmitAnswer).performClick();
        assertEquals(View.VISIBLE, view(R.id.tvError).getVisibility());
        assertEquals(0, count(ANSWER));
        ((EditText) ((RecyclerView) view(R.id.rvOptions)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.etOther)).setText("Colour");
        tapOption(1);
        tapOption(0);
        view(R.id.btnSubmitAnswer).performClick();
        waitUntil(() -> heading().equals("Q2"));
        assertTrue(stub.requests.stream().anyMatch(r -> r.startsWith(ANSWER) && r.contains("[\\\"Other\\\",\\\"B\\\",\\\"A\\\"]") && r.contains("\"survey_input\":\"Colour\"")));

        show(survey("", q(1, "multi_select_feedback", rules), next[0], next[1]));
        tapOption(1);
        tapOption(0);
        view(R.id.btnSubmitAnswer).performClick();
        waitUntil(() -> heading().equals("Q3"));

        show(survey("", q(1, "multi_select_feedback", rules), next[0], next[1]));
        tapOption(2);
        view(R.id.btnSubmitAnswer).performClick();
        waitUntil(() -> heading().equals("Q3"));

        show(survey("", q(1, "single_select_feedback", ",'properties':{'options':['Card','Wallet']},'rule_sets':[{'rule_type':'in_list_once','options':['Wallet'],'skip_to':3}]"), next[0], next[1]));
        tapOption(1);
        waitUntil(() -> heading().equals("Q3"));

        show(survey("", q(1, "multi_select_feedback", ",'properties':{'options':['A']},'rule_sets':[{'rule_type':'submit','skip_to':-1}]"), next[0]));
        tapOption(0);
        view(R.id.btnSubmitAnswer).performClick();
        waitUntil(() -> heading().equals("Thank you!"));
    }

    @Test
    public void freeTextIsHeldBackOrValidatedAndItsRulesJump() throws Exception {
        show(survey("", q(1, "input_feedback", ",'is_mandatory':true")));
        view(R.id.btnSubmitFeedback).performClick();
        settle();
        assertEquals(0, count(ANSWER));

        show(survey("", q(1, "data_collection", ",'is_mandatory':true,'validation':{'field_type':'number','min_length':5,'max_length':6}")));
        ((EditText) view(R.id.etReason)).setText("12");
        view(R.id.btnSubmitFeedback).performClick();
        assertEquals("Please enter a 5 digit number", ((TextView) view(R.id.tvError)).getText().toString());

        show(survey("", q(1, "data_collection", ",'is_mandatory':true,'validation':{'field_type':'email'}")));
        ((EditText) view(R.id.etReason)).setText("ada@");
        view(R.id.btnSubmitFeedback).performClick();
        assertEquals("Please enter a valid Email Id", ((TextView) view(R.id.tvError)).getText().toString());
        assertEquals(0, count(ANSWER));

        show(survey("", q(1, "input_feedback", ",'rule_sets':[{'rule_type':'in_list_once','options':['nothing'],'skip_to':3}]"), q(2, "star_feedback", ""), q(3, "star_feedback", "")));
        ((EditText) view(R.id.etReason)).setText("nothing ");
        view(R.id.btnSubmitFeedback).performClick();
        waitUntil(() -> heading().equals("Q3"));

        // the first rule that submits ends the rules, so the answer is sent once
        String rules = ",'rule_sets':[{'rule_type':'submit','skip_to':-1},{'rule_type':'in_list_once','options':['yes'],'skip_to':2}]";
        for (String type : new String[]{"input_feedback", "intro_prompt"}) {
            show(survey("", q(1, type, rules), q(2, "star_feedback", "")));
            stub.requests.clear();
            view(R.id.btnSubmitFeedback).performClick();
            waitUntil(() -> heading().equals("Thank you!"));
            settle();
            assertEquals(1, count(ANSWER));
        }
    }

    @Test
    public void updateDialogJumpsByQuestionOrderAndEndsPastTheLast() throws Exception {
        Dialog dialog = show(survey("", q(5, "star_feedback", ""), q(7, "emoji_feedback", ""), q(9, "input_feedback", "")));
        SurveyFormDialog.updateDialog(dialog, SurveyFormDialog.RULE_TYPE_OTHER, 9, activity);
        assertEquals("Q9", heading());
        SurveyFormDialog.updateDialog(dialog, SurveyFormDialog.RULE_TYPE_SUBMIT, 7, activity);
        assertEquals("Q7", heading());
        SurveyFormDialog.updateDialog(dialog, SurveyFormDialog.RULE_TYPE_NORMAL, -1, activity);
        assertEquals("Q9", heading());
        SurveyFormDialog.updateDialog(dialog, SurveyFormDialog.RULE_TYPE_NORMAL, -1, activity);
        assertEquals("Thank you!", heading());

        dialog = show(survey("", q(5, "star_feedback", "")));
        SurveyFormDialog.updateDialog(dialog, SurveyFormDialog.RULE_TYPE_OTHER, -1, activity);
        assertEquals("Thank you!", heading());
    }
}
