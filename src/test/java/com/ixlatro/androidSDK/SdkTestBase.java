package com.ixlatro.androidSDK;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.ixlatro.androidSDK.common.CompositionRoot;
import com.ixlatro.androidSDK.common.SdkManagerImpl;
import com.ixlatro.stubs.SurveyApiStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as the example app joins it (its manifest, SdkApplication) against the survey API
 * stand-in on the manifest's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SurveyApiStub stub;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected SdkManagerImpl sdk;

    @Before
    public void startStub() throws Exception {
        stub = SurveyApiStub.start(18089);
        stub.reset();
        IxlaTroSDK.saveValidResponse(false);
        sdk = new SdkManagerImpl(app);
    }

    @After
    public void closeSurvey() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Initialises the SDK and creates its user, as an app does when it starts.
     */
    protected void signIn() {
        sdk.initializeIxlaTroSDK(app, "", true);
        boolean[] result = new boolean[2];
        sdk.createUser("user-1", callback(result));
        waitUntil(() -> result[0]);
    }

    /**
     * Sets result[0] on success and result[1] on failure.
     */
    protected static SdkInitialisationSuccessCallback callback(boolean[] result) {
        return new SdkInitialisationSuccessCallback() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFailure() {
                result[1] = true;
            }
        };
    }

    protected CompositionRoot root() {
        return new CompositionRoot(app);
    }

    protected static long count(String requestPrefix) {
        return stub.requests.stream().filter(request -> request.startsWith(requestPrefix)).count();
    }

    /**
     * Runs the main looper, and its delayed tasks, until the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Lets the SDK's queued work and any request it sent finish.
     */
    protected void settle() {
        try {
            root().getExecutorService().submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        long[] end = {System.nanoTime() + 300_000_000L};
        waitUntil(() -> System.nanoTime() > end[0]);
    }
}
