/*
 * Robolectric tests of the SDK's public calls against a survey API stub. Each test drives calls on
 * sdk, then checks values saved through root(), request counts via count, the latest dialog and
 * shown toasts. Tests wait for each expected state with waitUntil before asserting, and call
 * settle before checks that nothing more was sent.
 */
package com.ixlatro.androidSDK;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixlatro.androidSDK.common.SdkManagerImpl;
import com.ixlatro.androidSDK.networking.ApiResponse;
import com.ixlatro.androidSDK.networking.EndpointCallback;
import com.ixlatro.androidSDK.networking.Endpoints;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyFormDialog;
import com.ixlatro.stubs.SurveyApiStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

import static com.ixlatro.stubs.SurveyApiStub.ACCESS_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SdkManagerTest extends SdkTestBase {

    /**
     * Must match the toast text exactly, including the embedded newline, because
     * ShadowToast.showedToast compares the whole string.
     */
    private static final String LIFECYCLE_WARNING = "Activity Lifecycle Callback not registered. Either set the android:name in your AndroidManifest.xml application tag "
            + "to com.ixlatro.androidSDK.SdkApplication, \n or, if you have a custom Application class, call ActivityLifecycleCallback.register(this); before super.onCreate() in your class";

    /**
     * Reads tvHeading from the most recently created dialog, so it must run only after a survey
     * dialog has been shown.
     */
    private static String headingOfSurvey() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHeading)).getText().toString();
    }

    @Test
    public void initializeSavesTheManifestAccessIdOverTheGivenOne() {
        // The id given in code differs from the stub's ACCESS_ID, so the assertion shows that the
        // manifest value wins.
        sdk.initializeIxlaTroSDK(app, "access-id-in-code", false);
        settle();
        assertEquals(ACCESS_ID, root().getAccessID());
    }

    @Test
    public void lifecycleMakesTheStartedActivityCurrentAndToastsTheSetUp() {
        // Checked before this test makes any SDK call, so the toast comes from setup that ran
        // earlier.
        assertTrue(ShadowToast.showedToast("Access ID Tag missing from Manifest"));
        signIn();
        new SdkManagerImpl(app);
        assertTrue(ShadowToast.showedToast("Application Class is com.ixlatro.androidSDK.SdkApplication"));

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        sdk.triggerEvent("checkout");
        waitUntil(SurveyFormDialog::isDialogShowing);
        // The dialog's context wraps the activity, so its base context is compared against the
        // started activity.
        assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        // in the background, where nothing could register the callbacks, the app is warned
        controller.pause();
        // registered is false only around this construction and is restored at once; the wrapper's
        // null application context is the case that should raise the warning.
        ActivityLifecycleCallback.registered = false;
        new SdkManagerImpl(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        });
        ActivityLifecycleCallback.registered = true;
        assertTrue(ShadowToast.showedToast(LIFECYCLE_WARNING));
    }

    @Test
    public void createUserSavesTheTokenFillsTheTriggerListsAndPostsAppOpenOncePerDay() {
        signIn();
        assertNotNull(stub.userByToken(root().getAuthToken()));
        assertTrue(IxlaTroSDK.getActiveTriggersList().contains("checkout"));
        assertTrue(IxlaTroSDK.getAllTriggersList().contains("upgrade"));
        waitUntil(() -> !root().getLastApiCallDateTime().isEmpty());

        // As the refused-request test shows, index 0 marks success and index 1 marks failure.
        boolean[] again = new boolean[2];
        sdk.createUser("user-1", callback(again));
        waitUntil(() -> again[0]);
        settle();
        // Still one user POST and one app-open after the second createUser, so repeating it on the
        // same day sends nothing new.
        assertEquals(1, count("POST /api/v1/user {"));
        assertEquals(1, count("POST /api/v1/user/app-open"));

        // Back-dating the last call well past a day makes the next createUser post app-open again.
        root().saveLastApiCallDateTime("2020-01-01 08:00:00");
        sdk.createUser("user-1");
        waitUntil(() -> count("POST /api/v1/user/app-open") == 2);
    }

    @Test
    public void samplingCachesADateAndCreatesTheUserOnlyOnAnEmptyOne() {
        sdk.initializeIxlaTroSDK(app, "", false);
        // A date two days ahead in yyyy-M-dd form; the SDK is expected to store exactly the string
        // the stub serves.
        String later = new SimpleDateFormat("yyyy-M-dd").format(new Date(System.currentTimeMillis() + 2 * 86_400_000L));
        stub.setSamplingDate(ACCESS_ID, later);
        boolean[] result = new boolean[2];
        sdk.createUserWithSampling("user-1", callback(result));
        waitUntil(() -> root().getUserSampling().equals(later));
        // A second call with the date cached must neither fetch sampling again nor create the
        // user: one sampling GET and no user POST.
        sdk.createUserWithSampling("user-1", callback(result));
        settle();
        assertEquals(1, count("GET /api/v1/user/sampling/" + ACCESS_ID));
        assertEquals(0, count("POST /api/v1/user"));

        // Clearing both the saved and the served date lets the third call create the user.
        root().saveUserSampling("");
        stub.setSamplingDate(ACCESS_ID, "");
        sdk.createUserWithSampling("user-1", callback(result));
        waitUntil(() -> result[0]);
        assertEquals(1, count("POST /api/v1/user {"));
    }

    @Test
    public void getUserReplacesTheSavedToken() {
        signIn();
        String oldToken = root().getAuthToken();
        sdk.getUser();
        waitUntil(() -> !root().getAuthToken().equals(oldToken));
        assertNotNull(stub.userByToken(root().getAuthToken()));
    }

    @Test
    public void logoutClearsTheUsersDataAndKeepsAccessIdAndSettings() {
        signIn();
        // The language set before logout must survive it, alongside the access id.
        sdk.setSurveyLanguage("fr");
        waitUntil(() -> !root().getLastApiCallDateTime().isEmpty());
        sdk.logout();
        assertEquals("", root().getAuthToken());
        assertEquals("", root().getLastApiCallDateTime());
        assertEquals(ACCESS_ID, root().getAccessID());
        assertEquals("fr", root().getPreferredLanguage());
    }

    @Test
    public void platformLanguageAndThemeGoWithTriggerAndSurveyRequests() {
        signIn();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sdk.setPlatform("web");
        sdk.setSurveyLanguage("fr");
        sdk.setSurveyTheme("dark");
        sdk.triggerEventWithActivity(activity, "checkout");
        // The whole query is matched, including the parameter order and the empty properties
        // object.
        waitUntil(() -> count("GET /api/v1/survey/user/checkout?lang_code=fr&platform=web&theme=dark&properties={}") == 1);
        sdk.createUser("user-1");
        waitUntil(() -> count("GET /api/v1/user/triggers?platform=web") == 1);
    }

    @Test
    public void userDetailsAreSentOnceForTheSameValue() {
        signIn();
        sdk.setUserName("Ada");
        sdk.setUserEmail("ada@example.com");
        sdk.setUserAttribute("plan", "pro", "string");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("city", "Paris");
        sdk.setUserProperties(properties);
        SurveyApiStub.User user = stub.userByToken(root().getAuthToken());
        // Waits until every first-round value has reached the stub, so the repeated calls below
        // are compared against values already sent.
        waitUntil(() -> "ada@example.com".equals(user.email) && "Ada".equals(user.name) && user.attributes.has("plan") && user.properties != null);
        settle();
        // Name PUTs total 2 (Ada and Grace), so ADA counts as the same name as Ada; repeating the
        // email and the attribute sends nothing.
        sdk.setUserName("ADA");
        sdk.setUserEmail("ada@example.com");
        sdk.setUserAttribute("plan", "pro", "string");
        sdk.setUserName("Grace");
        waitUntil(() -> "Grace".equals(user.name));
        settle();
        assertEquals(1, count("PUT /api/v1/user/email"));
        assertEquals(1, count("PUT /api/v1/user/attribute "));
        assertEquals(2, count("PUT /api/v1/user/name"));
    }

    @Test
    public void triggerEventShowsAnActiveTriggersSurveyAfterItsDelay() {
        signIn();
        Robolectric.buildActivity(FragmentActivity.class).setup();
        sdk.triggerEvent("cart_view");
        // After the fetch and the saved status "f", the dialog must still be hidden until the main
        // looper advances 2000 ms.
        waitUntil(() -> count("GET /api/v1/survey/user/cart_view") == 1 && root().getSurveyStatus().equals("f"));
        assertFalse(SurveyFormDialog.isDialogShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(SurveyFormDialog.isDialogShowing());
        assertEquals("How was browsing your cart?", headingOfSurvey());
    }

    @Test
    public void triggerEventFetchesOnNewPropertiesAndRegistersUnknownTriggers() {
        signIn();
        Robolectric.buildActivity(FragmentActivity.class).setup();
        HashMap<String, Object> props = new HashMap<>();
        props.put("plan", "pro");
        // Passing properties with a null third argument still fetches and shows the survey the
        // stub gives for those properties.
        sdk.triggerEvent("upgrade", props, null);
        waitUntil(SurveyFormDialog::isDialogShowing);
        assertEquals("How happy are you with the Pro plan?", headingOfSurvey());

        // An unknown trigger is posted once to the triggers endpoint and then appears in
        // getAllTriggersList.
        sdk.triggerEvent("wishlist");
        waitUntil(() -> IxlaTroSDK.getAllTriggersList().contains("wishlist"));
        assertEquals(1, count("POST /api/v1/user/triggers {"));
    }

    @Test
    public void triggerEventWithActivityShowsTheSurveyOnTheGivenActivity() {
        signIn();
        FragmentActivity given = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A later second activity is started to prove that the given activity, not the latest one,
        // hosts the dialog.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        sdk.triggerEventWithActivity(given, "checkout", new HashMap<>());
        waitUntil(SurveyFormDialog::isDialogShowing);
        assertSame(given, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void nothingIsSentWithoutATokenOrForABlankUserId() {
        // Every call here comes before signIn, and createUser gets "0" and a blank id; the stub
        // must record no request at all.
        sdk.triggerEvent("checkout");
        sdk.setUserName("Ada");
        sdk.initializeIxlaTroSDK(app, "", false);
        sdk.createUser("0");
        sdk.createUser("  ");
        settle();
        assertTrue(stub.requests.isEmpty());
    }

    @Test
    public void aRefusedRequestCallsOnFailureAndNoSuccess() {
        signIn();
        // After stub.reset the request fails: the test waits for the failure flag, then checks
        // that success never fired.
        stub.reset();
        boolean[] result = new boolean[2];
        sdk.createUser("user-1", callback(result));
        waitUntil(() -> result[1]);
        settle();
        assertFalse(result[0]);

        String[] failure = new String[1];
        // Endpoints is called directly with a null third argument; the failure callback records
        // whether it ran on the main looper and the response message, expected "true
        // Unauthorized".
        new Endpoints("http://127.0.0.1:18089").get("https://api.survey.example/api/v1/user/triggers", new HashMap<>(), null, new EndpointCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
            }

            @Override
            public void onFailure(ApiResponse response) {
                failure[0] = (Looper.myLooper() == Looper.getMainLooper()) + " " + response.getResponseMessage();
            }
        });
        waitUntil(() -> failure[0] != null);
        assertEquals("true Unauthorized", failure[0]);
    }

    @Test
    public void aSurveyInProgressHoldsBackTheNextOne() {
        signIn();
        Robolectric.buildActivity(FragmentActivity.class).setup();
        sdk.triggerEvent("checkout");
        waitUntil(SurveyFormDialog::isDialogShowing);
        Dialog first = ShadowDialog.getLatestDialog();
        // Dismissing the first dialog is not enough: the second trigger is fetched, yet no new
        // dialog is created or shown.
        first.dismiss();
        sdk.triggerEvent("checkout");
        waitUntil(() -> count("GET /api/v1/survey/user/checkout") == 2);
        settle();
        assertSame(first, ShadowDialog.getLatestDialog());
        assertFalse(SurveyFormDialog.isDialogShowing());
    }
}
