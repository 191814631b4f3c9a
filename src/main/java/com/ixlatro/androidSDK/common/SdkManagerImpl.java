/*
 * Connects the host app's activity and fragment lifecycle to a remote survey backend and shows the
 * surveys it returns. Initialisation runs on the CompositionRoot executor and saves the access ID;
 * user creation waits for that task, obtains an auth token, downloads the trigger lists and
 * records an app open. A trigger call checks those lists, then either asks the server for a survey
 * or registers the unknown trigger. A returned survey is shown through SurveyFormDialog, through a
 * bottom intro overlay, or after its trigger delay. Most backend calls first require a non-empty
 * auth token, and most failures are swallowed or only logged.
 */
package com.ixlatro.androidSDK.common;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixlatro.androidSDK.ActivityLifecycleCallback;
import com.ixlatro.androidSDK.IxlaTroSDK;
import com.ixlatro.androidSDK.R;
import com.ixlatro.androidSDK.SdkInitialisationSuccessCallback;
import com.ixlatro.androidSDK.SdkManager;
import com.ixlatro.androidSDK.networking.ApiResponse;
import com.ixlatro.androidSDK.networking.EndpointCallback;
import com.ixlatro.androidSDK.networking.models.survey.GetSurveyQuestions;
import com.ixlatro.androidSDK.networking.models.survey.IntroTheme;
import com.ixlatro.androidSDK.networking.models.survey.submitSurvey.SubmitResponse;
import com.ixlatro.androidSDK.utility.DeviceInfo;
import com.ixlatro.androidSDK.utility.Util;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyFormDialog;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles at once: the SdkManager API the host app calls, the activity callback receiver
 * registered through ActivityLifecycleCallback, and a fragment lifecycle listener. The static
 * fields below are shared by every instance, and the instance fields hold per-manager state.
 */
public class SdkManagerImpl extends FragmentManager.FragmentLifecycleCallbacks implements SdkManager, ActivityLifecycleCallback.ActivityCallbacks {

    /**
     * The most recent activity reported by onActivityCreated or onActivityStarted. Dialogs, the
     * intro overlay and updateDialog all use it, so a survey appears on whichever activity started
     * last, not on the one that fired the trigger.
     */
    private static FragmentActivity mActivity;
    /**
     * Set true in onActivityStarted and false in onActivityPaused. It is read only when deciding
     * whether to warn that lifecycle registration failed.
     */
    private static boolean appForeground;
    /**
     * Reset to false at the start of each triggerEvent call and passed unchanged to
     * SurveyFormDialog.show. No method in this class sets it to true.
     */
    private boolean isDismissCalledInBetween;
    public static String DEBUG_TAG = "SURVEY_TAG";
    private final Context context;
    private final DeviceInfo deviceInfo;
    /**
     * Created lazily by getCompositionRoot. Code that reads this field directly relies on an
     * earlier getCompositionRoot call in the same method having filled it.
     */
    private CompositionRoot compositionRoot;
    /**
     * Future of the access-ID initialisation task. createUserInternal blocks on it so that the
     * access ID is saved before a user is created.
     */
    private Future<?> initializationTask;
    /**
     * Simple class name of the last resumed fragment, kept by onFragmentResumed.
     */
    private String fragmentTag = "";

    /**
     * Builds DeviceInfo, which later supplies request headers and the user-creation body. It then
     * registers for activity callbacks and shows diagnostic toasts. With a null context the
     * registration and toast step returns without doing anything.
     */
    public SdkManagerImpl(Context context) {
        this.context = context;
        this.deviceInfo = new DeviceInfo(context);
        this.isDismissCalledInBetween = false;
        validationApplicationLifecycleCallback(context);
    }


    /**
     * Registers a trigger the server does not yet know. It returns early when the all-triggers
     * list already contains the trigger, so repeated calls for a known name send nothing. A
     * successful post refreshes both trigger lists, so a later triggerEvent for this name can find
     * it in the active list. Failures and exceptions are ignored.
     */
    private void createTrigger(String trigger) {
        try {

            // A trigger can only be created for an existing user, so without a stored auth token
            // nothing is sent.
            if (!getCompositionRoot().getAuthToken().isEmpty()) {
                if (IxlaTroSDK.getAllTriggersList() != null && !IxlaTroSDK.getAllTriggersList().isEmpty()) {
                    if (IxlaTroSDK.getAllTriggersList().contains(trigger)) {
                        return;
                    }
                }

                String platform;

                // The platform falls back to the literal "android" when none was stored through
                // setPlatform or the stored value is empty. For example, a stored value of ""
                // still posts platform=android.
                if (compositionRoot.getTargetPlatform() != null && !compositionRoot.getTargetPlatform().isEmpty()) {
                    platform = compositionRoot.getTargetPlatform();
                } else {
                    platform = "android";
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("trigger", trigger);
                params.put("platform", platform);

                // This local shadows the field but refers to the same lazily created object.
                CompositionRoot compositionRoot = getCompositionRoot();
                compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/user/triggers",
                        deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                // A null callback means this refresh reports to no initialisation
                                // listener. It only updates the cached trigger lists.
                                getTriggerList(null);
                            }

                            @Override
                            public void onFailure(ApiResponse response) {

                            }
                        });

            }
        } catch (Exception e) {

        }
    }


    /**
     * Chooses between showing a survey now and showing it later. A null response or null data
     * stores "t" through saveCanShowSurvey, replacing the "f" that the caller's success handler
     * stored just before, and returns. A missing survey or a delay of 0 or less shows at once. A
     * positive trigger_delay is passed to postDelayed as milliseconds, so a value of 3000 opens
     * the survey about three seconds later.
     */
    private void setSurveyFormsUI(final String trigger, final GetSurveyQuestions questionsResponse, final OnSurveyCompletionListener onCompleteListener) {


        if (questionsResponse == null || questionsResponse.getData() == null) {

            Log.d("SURVEY_ANALYSIS", "656");

            getCompositionRoot().saveCanShowSurvey("t");
            return;
        }
        Log.d("SURVEY_ANALYSIS", "616");
        if (questionsResponse.getData().getSurvey() == null || questionsResponse.getData().getSurvey().getTrigger_delay() <= 0) {
            try {
                Log.d("SURVEY_ANALYSIS", "643");
                debugRemoteLogs("5 aa. within setSurveyFormsUI");
                // Only one survey dialog is shown at a time. If one is already open, this survey
                // is dropped, not queued.
                if (!SurveyFormDialog.isDialogShowing()) {
                    // A survey with an intro card first shows the bottom overlay, and the form
                    // opens only when that overlay is tapped. The completion listener is not
                    // passed along that path.
                    if (hasIntroCard(questionsResponse)) {
                        showIntroPrompt(questionsResponse, trigger);
                    } else {
                        SurveyFormDialog.show(mActivity, trigger, questionsResponse, isDismissCalledInBetween, onCompleteListener);
                    }
                }

                debugRemoteLogs("5 bb. within setSurveyFormsUI");

            } catch (Exception e) {
                Log.d("SURVEY_ANALYSIS", "651  " + e.getMessage());
            }

        } else {
            try {
                Log.d("SURVEY_ANALYSIS", "620");
                // new Handler() binds to the Looper of the thread running this callback and throws
                // if that thread has none; the catch below absorbs that. The posted task checks
                // again whether a dialog is already showing when it fires.
                new Handler().postDelayed(() -> showSurveyFormsUIInternal(trigger, questionsResponse, onCompleteListener), questionsResponse.getData().getSurvey().getTrigger_delay());
            } catch (Exception e) {
                Log.d("SURVEY_ANALYSIS", "639  " + e.getMessage());
            }

        }
    }


    /**
     * Always ends in a toast, unless an exception occurs. The toast says either that the manifest
     * names no Application class, that the stored access ID is empty, or which Application class
     * is in use. It runs once per construction through the lifecycle check.
     */
    private void checkApplicationClass(Context context) {

        String errorMessage;
        try {
            // ApplicationInfo.className is null when the manifest's application tag has no
            // android:name attribute.
            String applicationClassName = context.getApplicationInfo().className;
            if (applicationClassName == null || applicationClassName.isEmpty()) {
                errorMessage = "Unable to determine Application Class";
            } else {
                if (getCompositionRoot().getAccessID().isEmpty()) {
                    errorMessage = "Access ID Tag missing from Manifest";
                } else {
                    errorMessage = "Application Class is " + applicationClassName;

                }
            }
            Util.showToast(context, errorMessage);
        } catch (Exception ex) {

        }
    }

    /**
     * Variant of setSurveyFormsUI for an explicit activity. It never shows the intro overlay,
     * passes no completion listener, and on a null response returns without touching the stored
     * survey flag.
     */
    private void setSurveyFormsUIWithActivity(final Activity activityContext, final String trigger, final GetSurveyQuestions questionsResponse) {


        if (questionsResponse == null || questionsResponse.getData() == null) {
            return;
        }
        if (questionsResponse.getData().getSurvey() == null || questionsResponse.getData().getSurvey().getTrigger_delay() <= 0) {
            try {
                if (!SurveyFormDialog.isDialogShowing()) {
                    SurveyFormDialog.show(activityContext, trigger, questionsResponse, isDismissCalledInBetween, null);
                }
            } catch (Exception ignore) {
            }

        } else {
            try {
                // The captured activity is used when the delay expires, even if the app has moved
                // to another activity by then.
                new Handler().postDelayed(() -> showSurveyFormsUIWithActivityInternal(activityContext, trigger, questionsResponse), questionsResponse.getData().getSurvey().getTrigger_delay());
            } catch (Exception ignore) {
            }

        }
    }

    @Override
    public void onActivityCreated(FragmentActivity activity) {
        try {
            // Recording the activity here lets a survey show on it even before onActivityStarted
            // runs.
            mActivity = activity;
            // register this instance for fragment lifecycle events, non-recursive
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, false);
        } catch (Exception ex) {

        }
    }


    /**
     * Stores the simple class name of each resumed fragment. Anonymous fragment classes have an
     * empty simple name, so for them the previous tag is kept.
     */
    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        try {

            if (!f.getClass().getSimpleName().isEmpty()) {
                fragmentTag = f.getClass().getSimpleName();
            }

        } catch (Exception e) {
        }
    }


    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {

    }


    @Override
    public void onActivityStarted(FragmentActivity activity) {
        try {
            // Foreground is set before the activity reference, so both reflect the newly started
            // activity once this returns.
            setAppForeground(true);
            mActivity = activity;

        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityDestroy(FragmentActivity activity) {
    }

    @Override
    public void onActivityResumed(FragmentActivity activity) {
    }

    @Override
    public void onActivityPaused(FragmentActivity activity) {
        // Between a pause and the next start, isAppForeground reports false.
        setAppForeground(false);
    }

    private static void setAppForeground(boolean appForeground) {
        SdkManagerImpl.appForeground = appForeground;
    }

    /**
     * Hooks this instance into ActivityLifecycleCallback and registers with the Application only
     * if that had not already happened. It then shows toasts to help diagnose the setup. The
     * context is cast through getApplicationContext to Application, which holds for an app's
     * normal application context.
     */
    private void validationApplicationLifecycleCallback(Context context) {
        if (context == null) {
            return;
        }

        // The flag is captured before initActivityLifecycle, so register runs only when the host
        // app had not registered the callbacks itself.
        final boolean hasStarted = ActivityLifecycleCallback.registered;
        ActivityLifecycleCallback.initActivityLifecycle(this);
        if (!hasStarted) {
            ActivityLifecycleCallback.register((Application) context.getApplicationContext());
        }

        try {
            // The instructions are shown only when registration is still missing and no activity
            // has started yet.
            if (!ActivityLifecycleCallback.registered && !isAppForeground()) {

                Log.v("validation", "\"Activity Lifecycle Callback not registered. Either set the android:name in your AndroidManifest.xml application tag to com.ixlatro.androidSDK.SdkApplication, \\n or, \"\n                            +\n                            \"if you have a custom Application class, call ActivityLifecycleCallback.register(this); before super.onCreate() in your class\");");
                Util.showToast(context, "Activity Lifecycle Callback not registered. Either set the android:name in your AndroidManifest.xml application tag " +
                        "to com.ixlatro.androidSDK.SdkApplication, \n or, if you have a custom Application class, call ActivityLifecycleCallback.register(this); before super.onCreate() in your class");
            }
            checkApplicationClass(context);
        } catch (Exception ignore) {
        }

    }


    @Override
    public void setPlatform(final String platform) {

        try {
            // The stored platform is read by createTrigger, getTriggerList and
            // triggerEventWithActivity. triggerEvent always sends platform=android in its survey
            // request.
            getCompositionRoot().saveTargetPlatform(platform);
        } catch (Exception e) {
        }

    }


    @Override
    public void triggerEventWithActivity(Activity activityContext, String trigger) {

        try {
            // Checked here as well as in the three-argument overload, so with no token even the
            // empty props map is never built.
            if (getCompositionRoot().getAuthToken().isEmpty()) {
                return;
            }
            final HashMap<String, Object> props = new HashMap<>();
            triggerEventWithActivity(activityContext, trigger, props);
        } catch (Exception e) {
        }
    }

    @Override
    public void setSurveyLanguage(String lang) {

        try {
            // Sent as the lang_code query value on each survey request.
            getCompositionRoot().savePreferredLanguage(lang);
        } catch (Exception e) {
        }

    }

    @Override
    public void setSurveyTheme(String theme) {

        try {
            // Sent as the theme query value on each survey request.
            getCompositionRoot().savePreferredTheme(theme);

        } catch (Exception e) {
        }

    }

    /**
     * Writes the message to Logcat at debug level under a fixed tag and nowhere else.
     */
    public void debugRemoteLogs(String message) {

        Log.d("Survey debugLogs", message);
    }

    /**
     * Returns right away. The real work runs on the CompositionRoot executor, and its Future is
     * kept so that createUserInternal can wait for it. If submitting throws, initializationTask
     * keeps its previous value.
     */
    @Override
    public void initializeIxlaTroSDK(Context context, String accessId, boolean debugability) {
        debugRemoteLogs("0a. init start");
        try {
            initializationTask = getCompositionRoot().getExecutorService().submit(() -> initializeWithAccessIdInternal(accessId, debugability));
        } catch (Exception e) {
            debugRemoteLogs("0c. init exception");
        }
    }

    /**
     * An access id in the manifest overrides the one passed to initializeIxlaTroSDK.
     */
    private void initializeWithAccessIdInternal(String accessId, boolean debuggability) {
        // A non-empty value from the manifest replaces the argument. An empty or null manifest
        // value keeps the caller's access ID.
        if (deviceInfo.fetchAccessIdFromManifest() != null && !deviceInfo.fetchAccessIdFromManifest().isEmpty()) {
            debugRemoteLogs("0b. init start manifest");
            accessId = deviceInfo.fetchAccessIdFromManifest();
        } else {
            debugRemoteLogs("0b. init start default");
        }
        // The access ID has to be saved before this task finishes, because createUserInternal
        // waits on this task's Future and then reads the stored ID.
        saveAccessId(accessId);
        // true maps to INFO logging and false to OFF; Util applies the level as its integer value.
        final Util.LogLevel logLevel = debuggability ? Util.LogLevel.INFO : Util.LogLevel.OFF;
        Util.setDebugLevel(logLevel.intValue());
    }

    /**
     * After the first call this always returns the same non-null instance. Every backend call,
     * preference read and executor submission goes through it.
     */
    public CompositionRoot getCompositionRoot() {
        if (compositionRoot == null) {
            compositionRoot = new CompositionRoot(context);
        }

        return compositionRoot;
    }

    @Override
    public void createUser(String userId) {

        try {
            createUser(userId, null);
        } catch (Exception e) {
        }
    }


    @Override
    public void logout() {
        if (getCompositionRoot() == null) {
            return;
        }
        // Clears the SDK's stored data through the shared preference helper. The trigger lists
        // kept by IxlaTroSDK are not touched here.
        compositionRoot.getSdkSharedPreference().clearDataOnLogout();
    }

    @Override
    public void triggerEvent(final String trigger) {
        try {
            if (getCompositionRoot().getAuthToken().isEmpty()) {
                Log.d("SURVEY_ANALYSIS", "490");
                return;
            }
            final HashMap<String, Object> props = new HashMap<>();
            // Uses an empty properties map and no completion listener. The properties query then
            // carries an encoded empty JSON object.
            triggerEvent(trigger, props, null);
        } catch (Exception e) {
            Log.d("SURVEY_ANALYSIS", "496  "+e.getMessage());
        }
    }

    @Override
    public void triggerEvent(final String trigger, final HashMap<String, Object> props) {
        try {
            if (getCompositionRoot().getAuthToken().isEmpty()) {
                return;
            }
            // Called with no completion listener, so completeSurvey later receives null for any
            // survey this call shows.
            triggerEvent(trigger, props, null);
        } catch (Exception e) {
        }
    }

    /**
     * Main trigger path. It fetches a survey when the trigger is in the active list or
     * checkNewPropertyInTrigger reports changed properties, and otherwise registers the trigger. A
     * fetched response stores "f" through saveCanShowSurvey before parsing and is handed to
     * setSurveyFormsUI. The response is dropped if getSurveyStatus already reads "f" when it
     * arrives.
     */
    @Override
    public void triggerEvent(final String trigger, final HashMap<String, Object> props, OnSurveyCompletionListener onCompleteListener) {
        try {
            if (getCompositionRoot().getAuthToken().isEmpty()) {
                Log.d("SURVEY_ANALYSIS", "411");
                return;
            }

            debugRemoteLogs("1. init Trigger Event");

            // Reset on every call, so each survey starts with the flag false.
            isDismissCalledInBetween = false;
            Boolean isPropChanged = IxlaTroSDK.checkNewPropertyInTrigger(trigger, props);


            // && binds tighter than ||, so this reads as "active list non-empty, or properties
            // changed". With an empty active list and isPropChanged true, the request is still
            // sent.
            if (IxlaTroSDK.getActiveTriggersList() != null && !IxlaTroSDK.getActiveTriggersList().isEmpty() || isPropChanged) {
                Log.d("SURVEY_ANALYSIS", "426");


                ArrayList<String> newTriggerEvents = IxlaTroSDK.getActiveTriggersList();

                debugRemoteLogs("2. init Trigger Event");
                // A trigger missing from the active list is fetched only when its properties
                // changed. Otherwise it goes to createTrigger.
                if (newTriggerEvents.contains(trigger) || isPropChanged) {
                    Log.d("SURVEY_ANALYSIS", "430");


                    final CompositionRoot compositionRoot = getCompositionRoot();

                    debugRemoteLogs("3. within API Trigger Event");

                    // The props map becomes a JSON object, and URLEncoder encodes it as UTF-8 form
                    // data. For example, {"plan":"pro"} is sent as %7B%22plan%22%3A%22pro%22%7D.
                    JSONObject propsJsonObject = new JSONObject(props);

                    compositionRoot.getEndpoints().get("https://api.survey.example/api/v1/survey/user/" + trigger + "?lang_code=" + compositionRoot.getPreferredLanguage() +
                                    "&properties=" + URLEncoder.encode(propsJsonObject.toString(), "UTF-8") + "&platform=android&theme=" + compositionRoot.getPreferredTheme(),
                            deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), null, new EndpointCallback() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    // The status is checked when the response arrives, not before
                                    // the request, so a status change during the request still
                                    // suppresses the survey.
                                    if (!getCompositionRoot().getSurveyStatus().isEmpty()) {
                                        if (getCompositionRoot().getSurveyStatus().equals("f")) {
                                            return;
                                        }
                                    }
                                    Log.d("SURVEY_ANALYSIS", "449");
                                    getCompositionRoot().saveCanShowSurvey("f");


                                    // Gson maps the raw body onto GetSurveyQuestions. A body that
                                    // does not fit the model throws into the caller's network
                                    // layer, not into this method's catch.
                                    GetSurveyQuestions questionsResponse = new Gson().fromJson(response.getResponse(), GetSurveyQuestions.class);
                                    setSurveyFormsUI(trigger, questionsResponse, onCompleteListener);

                                }

                                @Override
                                public void onFailure(ApiResponse response) {

                                    // A failed request is only logged, and the survey flag is left
                                    // as it was.
                                    if (!getCompositionRoot().getSurveyStatus().isEmpty()) {
                                        if (getCompositionRoot().getSurveyStatus().equals("f")) {
                                            return;
                                        }
                                    }
                                    Log.d("SURVEY_ANALYSIS", "463  "+response.getResponseMessage());
                                    debugRemoteLogs("4. API call failure");


                                }
                            });
                } else {
                    Log.d("SURVEY_ANALYSIS", "469");

                    createTrigger(trigger);
                }
            } else {
                Log.d("SURVEY_ANALYSIS", "473");

                createTrigger(trigger);
            }


        } catch (Exception e) {
            Log.d("SURVEY_ANALYSIS", "477   "+e.getMessage());
        }
    }

    /**
     * Downloads the active, all and event-linked trigger lists and caches them in IxlaTroSDK. The
     * optional callback hears success only after all three are saved. It hears failure on a
     * network error, a parse error or an exception, but it hears nothing when no auth token is
     * stored.
     */
    private void getTriggerList(SdkInitialisationSuccessCallback sdkInitialisationCallback) {

        try {
            if (!getCompositionRoot().getAuthToken().isEmpty()) {
                final CompositionRoot compositionRoot = getCompositionRoot();
                String platformMode;

                if (compositionRoot.getTargetPlatform() != null && !compositionRoot.getTargetPlatform().isEmpty()) {
                    platformMode = compositionRoot.getTargetPlatform();
                } else {
                    platformMode = "android";
                }

                compositionRoot.getEndpoints().get("https://api.survey.example/api/v1/user/triggers?platform=" + platformMode,
                        deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), null,
                        new EndpointCallback() {
                            @Override
                            public void onSuccess(ApiResponse response) {

                                // Stored before parsing, so even a malformed response resets the
                                // survey flag to "t".
                                getCompositionRoot().saveCanShowSurvey("t");

                                try {
                                    JSONObject jsonObject = new JSONObject(response.getResponse());
                                    // getString returns a nested object's JSON text, so re-parsing
                                    // it accepts "data" either as an object or as a JSON-encoded
                                    // string.
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    // All three arrays are required. If any key is missing, a
                                    // JSONException goes to the catch and onFailure is called.
                                    JSONArray eventTriggers = data.getJSONArray("triggers");
                                    JSONArray allTriggers = data.getJSONArray("all_triggers");
                                    JSONArray triggerWithEvents = data.getJSONArray("trigger_with_events");
                                    ArrayList<String> activeTriggerList = new ArrayList<>(eventTriggers.length());
                                    ArrayList<String> allTriggerList = new ArrayList<>(allTriggers.length());

                                    for (int i = 0; i < eventTriggers.length(); i++) {
                                        // String.valueOf turns non-string entries into text, so a
                                        // numeric trigger 5 is stored as "5".
                                        activeTriggerList.add(String.valueOf(eventTriggers.get(i)));
                                    }

                                    for (int i = 0; i < allTriggers.length(); i++) {
                                        allTriggerList.add(String.valueOf(allTriggers.get(i)));
                                    }

                                    IxlaTroSDK.saveActiveTriggers(activeTriggerList);
                                    IxlaTroSDK.saveAllTriggers(allTriggerList);
                                    IxlaTroSDK.saveTriggerWithEvents(triggerWithEvents);

                                    if (sdkInitialisationCallback != null) {
                                        sdkInitialisationCallback.onSuccess();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (sdkInitialisationCallback != null) {
                                        sdkInitialisationCallback.onFailure();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(ApiResponse response) {
                                if (sdkInitialisationCallback != null) {
                                    sdkInitialisationCallback.onFailure();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            if (sdkInitialisationCallback != null) {
                sdkInitialisationCallback.onFailure();
            }
        }
    }

    /**
     * Sends the name only when it differs, ignoring case, from the last name cached after a
     * success. For example, with {"name":"Ann"} cached, setUserName("ann") sends nothing. A failed
     * request leaves the cache alone, so the next call retries. A corrupt cache entry is logged
     * and the request goes out anyway.
     */
    @Override
    public void setUserName(String name) {

        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }
            if (!getCompositionRoot().getLastUpdatedName().isEmpty()) {
                try {
                    JSONObject object = new JSONObject(getCompositionRoot().getLastUpdatedName());

                    if (object.has("name") && object.getString("name").equalsIgnoreCase(name)) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            final HashMap<String, String> params = new HashMap<>();
            params.put("user_name", name);
            final CompositionRoot compositionRoot = getCompositionRoot();
            compositionRoot.getEndpoints().put("https://api.survey.example/api/v1/user/name",
                    deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            // Replaces the cache with just the latest name, and only after the
                            // server accepts it.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("name", name);
                                compositionRoot.saveLastUpdatedName(object);

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onFailure(ApiResponse response) {

                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Same caching rule as setUserName, applied to the email and its own cache entry.
     */
    @Override
    public void setUserEmail(String email) {
        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }
            if (!getCompositionRoot().getLastUpdatedEmail().isEmpty()) {
                try {
                    JSONObject object = new JSONObject(getCompositionRoot().getLastUpdatedEmail());
                    if (object.has("email") && object.getString("email").equalsIgnoreCase(email)) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            final HashMap<String, String> params = new HashMap<>();
            params.put("user_email", email);
            final CompositionRoot compositionRoot = getCompositionRoot();
            compositionRoot.getEndpoints().put("https://api.survey.example/api/v1/user/email", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("email", email);
                        compositionRoot.saveLastUpdatedEmail(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ApiResponse response) {

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the executor through setUserAttribute. It sends one key/value pair with its data
     * type. A blank key or value is skipped, and so is a value that equals the cached one ignoring
     * case.
     */
    private void setUserAttributeInternal(String filter, String filterVal, String dataType) {
        if ((getCompositionRoot().getAuthToken().isEmpty())) {
            return;
        }
        if (filter.trim().isEmpty() || filterVal.trim().isEmpty()) {
            return;
        }
        if (!getCompositionRoot().getLastUpdatedAttribute().isEmpty()) {
            try {
                JSONObject object = new JSONObject(getCompositionRoot().getLastUpdatedAttribute());

                // Duplicates are checked per key. For example, with {"plan":"pro"} cached,
                // ("plan","PRO") is skipped but ("city","Oslo") is sent.
                if (object.has(filter) && object.getString(filter).equalsIgnoreCase(filterVal)) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("filter", filter);
        params.put("filter_value", filterVal);
        params.put("data_type", dataType);
        final CompositionRoot compositionRoot =getCompositionRoot();
        compositionRoot.getEndpoints().put("https://api.survey.example/api/v1/user/attribute", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject object = new JSONObject();
                    // The cache is re-read at success time and the key is merged in, so attributes
                    // saved by other calls are kept. The example above ends as
                    // {"plan":"pro","city":"Oslo"}.
                    if (!getCompositionRoot().getLastUpdatedAttribute().isEmpty()) {
                        object = new JSONObject(getCompositionRoot().getLastUpdatedAttribute());
                    }
                    object.put(filter, filterVal);
                    compositionRoot.saveLastUpdatedAttribute(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ApiResponse response) {

            }
        });
    }

    /**
     * Sends the whole map as one JSON string under "properties", with no duplicate check, and
     * caches that object only after the server accepts it.
     */
    @Override
    public void setUserProperties(final Map<String, String> props) {
        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }
            final JSONObject userPropertiesObject = new JSONObject(props);
            final HashMap<String, String> params = new HashMap<>();
            params.put("properties", userPropertiesObject.toString());
            final CompositionRoot compositionRoot = getCompositionRoot();
            compositionRoot.getEndpoints().put("https://api.survey.example/api/v1/user/attributes", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    compositionRoot.saveUserPropertiesAttribute(userPropertiesObject);
                }

                @Override
                public void onFailure(ApiResponse response) {

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Posts one answer. It adds response_duration, the milliseconds since startTime, to the
     * caller's own map. For example, a startTime of 10000 with the clock at 14500 adds "4500". On
     * success the dialog moves on through updateDialog. On failure the dialog stays where it is.
     */
    public void submitSurveyResponse(HashMap<String, String> params, Dialog mDialog,int uiType,int questionOrder,long startTime) {
        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }

            params.put("response_duration", String.valueOf(System.currentTimeMillis() - startTime));

            final CompositionRoot compositionRoot = getCompositionRoot();
            compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/survey/user/", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params,
                    new EndpointCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            SubmitResponse questionsResponse = new Gson().fromJson(response.getResponse(), SubmitResponse.class);
                            // Only a true flag is saved, so a later false never overwrites an
                            // earlier true.
                            if (questionsResponse.getData().isValidResponse()) {
                                IxlaTroSDK.saveValidResponse(questionsResponse.getData().isValidResponse());
                            }
                            // Uses the current mActivity, which may differ from the activity the
                            // dialog opened on if another activity started in between.
                            SurveyFormDialog.updateDialog(mDialog, uiType, questionOrder, mActivity);

                        }

                        @Override
                        public void onFailure(ApiResponse response) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Runs when the trigger delay expires. It uses the dialog state and mActivity as they are at
     * that moment, not as they were when the trigger fired.
     */
    private void showSurveyFormsUIInternal(String trigger, GetSurveyQuestions questionsResponse, OnSurveyCompletionListener oncompleteListener) {
        try {
            Log.d("SURVEY_ANALYSIS", "623");
            debugRemoteLogs("5. within setSurveyFormsUI");
            if (!SurveyFormDialog.isDialogShowing()) {
                Log.d("SURVEY_ANALYSIS", "426");
                debugRemoteLogs("5 a. within setSurveyFormsUI");
                if (hasIntroCard(questionsResponse)) {
                    showIntroPrompt(questionsResponse, trigger);
                } else {
                    SurveyFormDialog.show(mActivity, trigger, questionsResponse, isDismissCalledInBetween, oncompleteListener);
                }
            }

            debugRemoteLogs("5 b. within setSurveyFormsUI");

        } catch (Exception e) {
            Log.d("SURVEY_ANALYSIS", "634   " + e.getMessage());
        }
    }

    /**
     * Delayed counterpart of setSurveyFormsUIWithActivity. It shows on the captured activity with
     * no intro overlay and no listener.
     */
    private void showSurveyFormsUIWithActivityInternal(Activity activityContext, String trigger, GetSurveyQuestions questionsResponse) {
        try {
            if (!SurveyFormDialog.isDialogShowing()) {
                SurveyFormDialog.show(activityContext, trigger, questionsResponse, isDismissCalledInBetween, null);
            }

        } catch (Exception e) {
        }
    }


    /**
     * Marks a survey complete on the server. Only after the server accepts does it store "t" and
     * report survey_id, group_id and event_name to the listener. A null listener is tolerated,
     * because the inner catch absorbs the failed call.
     */
    public void completeSurvey(final String surveyId, final String groupId, final OnSurveyCompletionListener surveyCompletionListener, final String mTrigger) {
        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("group_id", groupId);
            params.put("survey_id", surveyId);

            final CompositionRoot compositionRoot = getCompositionRoot();

            compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/survey/user/mark-complete", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    getCompositionRoot().saveCanShowSurvey("t");
                    try {
                        HashMap<String, String> completionData = new HashMap<>();
                        completionData.put("survey_id", surveyId);
                        completionData.put("group_id", groupId);
                        completionData.put("event_name", mTrigger);
                        surveyCompletionListener.onSurveyCompleted(completionData);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(ApiResponse response) {

                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * The dialog closes only after the server accepts the dismissal. On failure the dialog stays
     * open and the survey flag is unchanged.
     */
    public void dismissSurvey(final String surveyId, final String groupId,final Dialog mDialog) {
        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("group_id", groupId);
            params.put("survey_id", surveyId);

            final CompositionRoot compositionRoot = getCompositionRoot();

            compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/survey/user/dismiss", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params, new EndpointCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    getCompositionRoot().saveCanShowSurvey("t");
                    mDialog.dismiss();
                }

                @Override
                public void onFailure(ApiResponse response) {

                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Reports that a survey was displayed. Both outcomes are ignored and no local state changes.
     */
    public void userShownSurvey(final String surveyId, final String groupId) {
        try {

            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("group_id", groupId);
            params.put("survey_id", surveyId);

            final CompositionRoot compositionRoot = getCompositionRoot();

            compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/survey/user/shown", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), params,
                    new EndpointCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {

                        }

                        @Override
                        public void onFailure(ApiResponse response) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * A survey with an intro card title and an intro theme opens through the intro prompt.
     */
    private static boolean hasIntroCard(GetSurveyQuestions questionsResponse) {
        // The CTA text is not part of this test, so an intro card may show with a null button
        // label.
        return questionsResponse.getData().getSurvey().getIntroCardTitle() != null && !questionsResponse.getData().getSurvey().getIntroCardTitle().isEmpty()
                && questionsResponse.getData().getSurvey().getSurveyTheme() != null && questionsResponse.getData().getSurvey().getSurveyTheme().getIntro() != null;
    }

    /**
     * Adds a full-width strip of 70dp, converted to pixels, along the bottom of the screen as its
     * own window. The window is not attached to the activity's view tree. Overlay window types
     * need the draw-over-other-apps permission, or addView throws.
     */
    private void showIntroPrompt(GetSurveyQuestions questionsResponse, String trigger) {


        int sizeInPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
        WindowManager introWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater introInflater = LayoutInflater.from(mActivity);
        final View introLayout = introInflater.inflate(R.layout.dialog_intro_prompt, null);
        WindowManager.LayoutParams introPopUpParams;

        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android O onward.
        // Earlier versions use TYPE_SYSTEM_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the windows behind it.
            introPopUpParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, sizeInPx,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        } else {
            introPopUpParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, sizeInPx,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }

        introPopUpParams.gravity = Gravity.BOTTOM;
        // The view is added before it is styled, so it appears at once with its layout defaults
        // until setUiForIntroPrompt finishes.
        introWindowManager.addView(introLayout, introPopUpParams);

        if (questionsResponse.getData().getSurvey().getSurveyTheme() != null && questionsResponse.getData().getSurvey().getSurveyTheme().getIntro() != null) {
            setUiForIntroPrompt(introLayout, questionsResponse.getData().getSurvey().getSurveyTheme().getIntro(), questionsResponse.getData().getSurvey().getIntroCardTitle(), questionsResponse.getData().getSurvey().getIntroCardCta(), questionsResponse, trigger, introWindowManager);

        }
    }

    /**
     * Applies the theme colours and texts and wires the two tap handlers. Each colour must be a
     * string Color.parseColor accepts, such as "#1A73E8"; anything else throws
     * IllegalArgumentException to the caller.
     */
    private void setUiForIntroPrompt(final View introLayout, IntroTheme introTheme, String introCardTitle, String introCardCta, final GetSurveyQuestions questionsResponse, String trigger, final WindowManager introWindowManager) {
        RelativeLayout rvParentIntro = introLayout.findViewById(R.id.rvParentIntro);
        rvParentIntro.setBackgroundColor(Color.parseColor(introTheme.getBgColor()));
        TextView btnGo = introLayout.findViewById(R.id.btnGo);
        btnGo.setText(introCardCta);
        btnGo.setTextColor(Color.parseColor(introTheme.getCta_text_color()));
        // The button only removes the overlay, so the survey does not open.
        btnGo.setOnClickListener(
                v -> removeIntroPromptViewInternal(introWindowManager, introLayout, v));
        // Tapping the strip outside the button removes the overlay and opens the survey form.
        rvParentIntro.setOnClickListener(v -> showIntroPromptSurveyInternal(introWindowManager, introLayout, trigger, questionsResponse, v));
        // The button background must be a StateListDrawable whose first state is a
        // GradientDrawable. Only that first state's fill takes the CTA colour.
        StateListDrawable customStateDrawable = ((StateListDrawable) btnGo.getBackground());

        GradientDrawable borderDrawable = (GradientDrawable) ((DrawableContainer.DrawableContainerState) customStateDrawable.getConstantState()).getChildren()[0];
        borderDrawable.setColor(Color.parseColor(introTheme.getCta_bg_color()));

        TextView tvIntroText = introLayout.findViewById(R.id.tvIntroText);
        tvIntroText.setText(introCardTitle);
        tvIntroText.setTextColor(Color.parseColor(introTheme.getText_color()));
    }

    /**
     * The overlay is removed only while mActivity exists and is not finishing. Otherwise the view
     * stays in the window manager.
     */
    private static void removeIntroPromptViewInternal(WindowManager windowManager, View layout, View overLayLayout) {
        if (mActivity != null && !mActivity.isFinishing()) {
            windowManager.removeView(layout);
        }
    }

    /**
     * Removes the overlay, then opens the form on mActivity unless a dialog is already showing. No
     * completion listener is passed.
     */
    private void showIntroPromptSurveyInternal(WindowManager windowManager, View layout, String trigger, GetSurveyQuestions questionsResponse, View overLayLayout) {
        if (mActivity != null && !mActivity.isFinishing()) {
            windowManager.removeView(layout);
            if (!SurveyFormDialog.isDialogShowing()) {
                SurveyFormDialog.show(mActivity, trigger, questionsResponse, isDismissCalledInBetween, null);
            }
        }
    }

    @Override
    public void setUserAttribute(final String filterString, final String filterValue, final String dataType) {
        try {
            // Moves the network call and cache work off the caller's thread. An exception inside
            // the task is held in the returned Future, which is not kept.
            getCompositionRoot().getExecutorService().submit(() -> setUserAttributeInternal(filterString, filterValue, dataType));
        } catch (Exception e) {
        }


    }

    /**
     * Differs from triggerEvent: the survey status is checked before the request is sent, the
     * stored platform is used, no completion listener is passed, the intro overlay is never shown,
     * and a failed request is ignored.
     */
    @Override
    public void triggerEventWithActivity(final Activity activityContext, final String trigger, final HashMap<String, Object> props) {
        try {
            if (getCompositionRoot().getAuthToken().isEmpty()) return;
            if (!getCompositionRoot().getSurveyStatus().isEmpty()) {
                if (getCompositionRoot().getSurveyStatus().equals("f")) return;
            }
            isDismissCalledInBetween = false;

            Boolean isPropChanged = IxlaTroSDK.checkNewPropertyInTrigger(trigger, props);

            if (IxlaTroSDK.getActiveTriggersList() != null && !IxlaTroSDK.getActiveTriggersList().isEmpty() || isPropChanged) {
                ArrayList<String> newTriggerEvents = IxlaTroSDK.getActiveTriggersList();

                if (newTriggerEvents.contains(trigger) || isPropChanged) {
                    final CompositionRoot compositionRoot = getCompositionRoot();

                    JSONObject propsJsonObject = new JSONObject(props);

                    String platformMode;

                    if (compositionRoot.getTargetPlatform() != null && !compositionRoot.getTargetPlatform().isEmpty()) {
                        platformMode = compositionRoot.getTargetPlatform();
                    } else {
                        platformMode = "android";
                    }

                    // Sends the same query keys as triggerEvent in a different order, with the
                    // platform taken from setPlatform's value or "android".
                    compositionRoot.getEndpoints().get("https://api.survey.example/api/v1/survey/user/" + trigger + "?lang_code=" + compositionRoot.getPreferredLanguage() + "&platform=" + platformMode +
                                    "&theme=" + compositionRoot.getPreferredTheme() + "&properties=" + URLEncoder.encode(propsJsonObject.toString(), "UTF-8"),
                            deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), null, new EndpointCallback() {
                                @Override
                                public void onSuccess(ApiResponse response) {
                                    // Stored without checking the survey status again, unlike the
                                    // triggerEvent success handler.
                                    getCompositionRoot().saveCanShowSurvey("f");
                                    GetSurveyQuestions questionsResponse = new Gson().fromJson(response.getResponse(), GetSurveyQuestions.class);
                                    setSurveyFormsUIWithActivity(activityContext, trigger, questionsResponse);
                                }

                                @Override
                                public void onFailure(ApiResponse response) {

                                }
                            });
                } else {
                    createTrigger(trigger);
                }
            } else {

                createTrigger(trigger);
            }
        } catch (Exception ignore) {
        }


    }

    @Override
    public void createUserWithSampling(String userId, SdkInitialisationSuccessCallback sdkInitialisationCallback) {
        try {
            // Runs the sampling check on the executor. Creating the user may later queue a second
            // executor task through createUser.
            getCompositionRoot().getExecutorService().submit(() -> createUserWithSamplingInternal(userId, sdkInitialisationCallback));
        } catch (Exception e) {
        }
    }

    /**
     * Queues user creation on the executor. If the submission itself throws, the callback hears
     * failure at once.
     */
    @Override
    public void createUser(String userId, SdkInitialisationSuccessCallback sdkInitialisationCallback) {

        try {
            getCompositionRoot().getExecutorService().submit(() -> createUserInternal(userId, sdkInitialisationCallback));
        } catch (Exception e) {
            if (sdkInitialisationCallback != null) {
                sdkInitialisationCallback.onFailure();
            }
        }

    }

    /**
     * Runs on the executor. It waits for the access ID, then either reuses an existing auth token
     * or posts a create-user request. Returns with no access ID or a blank or "0" user ID do not
     * notify the callback.
     */
    private void createUserInternal(String userId, SdkInitialisationSuccessCallback sdkInitialisationCallback) {

        // wait until initialisation has saved the access id
        if (initializationTask != null && !initializationTask.isDone()) {
            try {
                // Blocks this executor thread until initialisation finishes. An initialisation
                // error is only printed, and the access ID check below decides what happens next.
                initializationTask.get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        debugRemoteLogs("a1. User creation " + userId);
        if (getCompositionRoot().getAccessID() == null || getCompositionRoot().getAccessID().isEmpty()) {
            return;
        }
        debugRemoteLogs("a2. User creation " + userId);
        // An existing token skips creation. Both lists are refreshed and an app open is recorded,
        // and the callback hears success from getTriggerList.
        if (!getCompositionRoot().getAuthToken().isEmpty()) {
            getTriggerList(sdkInitialisationCallback);
            recordEvent();
            return;
        }
        debugRemoteLogs("a3. User creation " + userId);


        // The check trims, so " " counts as empty. "0" is rejected in any case-insensitive form.
        if (userId.trim().isEmpty() || userId.equalsIgnoreCase("0")) {
            return;
        }
        debugRemoteLogs("a4. User creation " + userId);

        final CompositionRoot compositionRoot = getCompositionRoot();
        // The headers are built here with the still-empty token. The body comes from DeviceInfo
        // with the user ID and access ID.
        compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/user", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), deviceInfo.getCreateUserHashMap(userId, compositionRoot.getAccessID()),
                new EndpointCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            String token = data.getString("auth_token");
                            debugRemoteLogs("a5. User creation " + userId);
                            // The token has to be saved before getTriggerList and recordEvent,
                            // because both return early on an empty token.
                            compositionRoot.saveAuthToken(token);
                            getTriggerList(sdkInitialisationCallback);
                            recordEvent();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (sdkInitialisationCallback != null) {
                                sdkInitialisationCallback.onFailure();
                            }
                        }

                    }

                    @Override
                    public void onFailure(ApiResponse response) {
                        if (sdkInitialisationCallback != null) {
                            sdkInitialisationCallback.onFailure();
                        }
                    }
                });
    }

    /**
     * Refreshes the stored auth token. It posts to the user endpoint with no body, but only when a
     * token already exists.
     */
    @Override
    public void getUser() {
        try {
            if (!getCompositionRoot().getAuthToken().isEmpty()) {
                final CompositionRoot compositionRoot = getCompositionRoot();

                compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/user", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), null,
                        new EndpointCallback() {
                            @Override
                            public void onSuccess(ApiResponse response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.getResponse());
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    String token = data.getString("auth_token");
                                    compositionRoot.saveAuthToken(token);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(ApiResponse response) {

                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the user at once when a token exists. Otherwise it asks the sampling endpoint
     * whether this device should be created now. A null or empty access ID does nothing and does
     * not notify the callback.
     */
    private void createUserWithSamplingInternal(String userId, SdkInitialisationSuccessCallback sdkInitialisationCallback) {

        if (!getCompositionRoot().getAuthToken().isEmpty()) {
            createUser(userId, sdkInitialisationCallback);
            return;
        }
        if (getCompositionRoot().getAccessID() == null) {
            return;
        }

        if (!getCompositionRoot().getAccessID().isEmpty()) {
            final String cachedFetchDate = getCompositionRoot().getUserSampling();
            Date currentDate = new Date();
            // The date is parsed in the default locale and time zone, and the result is midnight
            // of that day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd");
            if (cachedFetchDate != null && !cachedFetchDate.isEmpty()) {
                try {
                    Date oldDate = format.parse(cachedFetchDate);
                    long diff = oldDate.getTime() - currentDate.getTime();
                    // A cached date later than now means "not yet", so nothing is sent. From
                    // midnight of the cached day onward the difference is zero or negative, and a
                    // new sampling request goes out.
                    if (diff > 0) {
                        return;
                    }
                } catch (ParseException e) {
                    // An unparseable cached date is logged and treated as absent, so the request
                    // is still sent.
                    Log.d("Api ParseException", getCompositionRoot().getAccessID());
                }
            }

            final CompositionRoot compositionRoot = getCompositionRoot();
            compositionRoot.getEndpoints().get("https://api.survey.example/api/v1/user/sampling/" + getCompositionRoot().getAccessID(), deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), null,
                    new EndpointCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getResponse());
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                // A missing user_date throws, and onFailure is called. A non-empty
                                // date is saved and no user is created on this run. An empty date
                                // clears the cache and creates the user.
                                String samplingDate = data.getString("user_date");
                                if (!samplingDate.isEmpty()) {
                                    compositionRoot.saveUserSampling(samplingDate);

                                } else {
                                    compositionRoot.saveUserSampling("");
                                    createUser(userId, sdkInitialisationCallback);
                                }

                            } catch (Exception e) {
                                if (sdkInitialisationCallback != null) {
                                    sdkInitialisationCallback.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onFailure(ApiResponse response) {
                            if (sdkInitialisationCallback != null) {
                                sdkInitialisationCallback.onFailure();
                            }
                        }
                    });
        }
    }


    /**
     * Posts an app-open event unless the last successful post is recent. It sends when no
     * timestamp is stored, or when Util.findDifference returns -1 or less, or 24 or more, for that
     * timestamp. The timestamp is updated only on success.
     */
    private void recordEvent() {
        try {
            if ((getCompositionRoot().getAuthToken().isEmpty())) {
                return;
            }

            if (getCompositionRoot().getLastApiCallDateTime().isEmpty() || Util.findDifference(getCompositionRoot().getLastApiCallDateTime()) <= -1
                    || Util.findDifference(getCompositionRoot().getLastApiCallDateTime()) >= 24) {
                final CompositionRoot compositionRoot = getCompositionRoot();
                compositionRoot.getEndpoints().post("https://api.survey.example/api/v1/user/app-open", deviceInfo.getHeaderMap(compositionRoot.getAuthToken()), null, new EndpointCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {

                        // Saved only after a successful post, so a failure leaves the old
                        // timestamp and the next call tries again.
                        compositionRoot.saveLastApiCallDateTime(Util.getCurrentDate());


                    }

                    @Override
                    public void onFailure(ApiResponse response) {

                    }
                });
            }
        } catch (Exception e) {
        }
    }


    private void saveAccessId(String accessId) {
        // The value written here is what createUserInternal and createUserWithSamplingInternal
        // later read back through getAccessID.
        getCompositionRoot().saveAccessID(accessId);
    }

    private static boolean isAppForeground() {
        // Returns the value last written by setAppForeground, shared by all instances.
        return appForeground;
    }
}
