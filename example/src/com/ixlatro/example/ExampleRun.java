/*
 * Runs the example end to end inside one JVM, with the survey API stub serving requests on a local
 * port. Robolectric builds and resumes the activity, and waitUntil advances the paused main looper
 * while it polls, so posted callbacks actually run. After the click, the latest dialog gives the
 * first question's heading. The activity window and the dialog window are then drawn into one
 * bitmap, with a shade between them and the card placed at the bottom.
 */
package com.ixlatro.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlatro.androidSDK.R;
import com.ixlatro.androidSDK.viewCrawler.surveyForms.SurveyFormDialog;
import com.ixlatro.stubs.SurveyApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example app the way its host would: the survey API stand-in on the manifest's port
 * (it prints each request it gets), then ExampleActivity under Robolectric. Once the user exists it
 * taps Checkout, prints the first survey question, and saves the screen to
 * target/example-screen.png. Run it with: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SurveyApiStub.start(18089);
        // setup() runs create, start and resume, so onCreate's createUser call has already been
        // made when waiting starts.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Under Robolectric the main looper only runs when idled, so the callback that sets the
        // status needs waitUntil to advance it.
        waitUntil(() -> activity.getStatus().equals("User created"));

        ArrayList<View> btnCheckout = new ArrayList<>();
        // Matches by text, here the button label set in onCreate; get(0) throws if no view carries
        // that label.
        activity.getWindow().getDecorView().findViewsWithText(btnCheckout, "Checkout", View.FIND_VIEWS_WITH_TEXT);
        btnCheckout.get(0).performClick();
        waitUntil(SurveyFormDialog::isDialogShowing);

        // Taken to be the survey form, since the wait above returned only once isDialogShowing was
        // true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("First question: " + ((TextView) dialog.findViewById(R.id.tvHeading)).getText());

        View screen = activity.getWindow().getDecorView();
        View card = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A black fill with alpha 64 of 255 shades the activity behind the card, as a dialog's dim
        // would.
        canvas.drawColor(Color.argb(64, 0, 0, 0));
        // Shifting by the height difference draws the card flush with the bottom edge; for a
        // 1920-pixel screen and a 600-pixel card it starts at y = 1320.
        canvas.translate(0, screen.getHeight() - card.getHeight());
        card.draw(canvas);
        File png = new File("target/example-screen.png");
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 15 seconds (15_000_000_000 ns); each round idles the main
        // looper by 20 ms of virtual time so handler posts and delayed runnables come due.
        for (long end = System.nanoTime() + 15_000_000_000L; !condition.getAsBoolean(); Thread.sleep(20)) {
            // The deadline is checked before idling, so a condition that never becomes true ends
            // in an AssertionError rather than a hung test.
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
