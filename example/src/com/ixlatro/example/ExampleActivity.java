/*
 * Builds its screen in code, starts the SDK, and creates a user whose outcome is written into the
 * status text. It then wires the Checkout button to fire a "checkout" event that carries
 * properties. The status text is the only state read back from outside, through getStatus.
 */
package com.ixlatro.example;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlatro.androidSDK.SdkInitialisationSuccessCallback;
import com.ixlatro.androidSDK.SdkManager;
import com.ixlatro.androidSDK.common.SdkManagerImpl;

import java.util.HashMap;

/**
 * The example app: it starts the SDK, creates its user, and triggers the checkout survey from a
 * button, as an app does.
 */
public class ExampleActivity extends FragmentActivity {

    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        tvStatus = new TextView(this);
        tvStatus.setText("Creating user…");
        Button btnCheckout = new Button(this);
        btnCheckout.setText("Checkout");
        layout.addView(tvStatus);
        layout.addView(btnCheckout);
        setContentView(layout);

        // The click listener below captures this same local manager, so every tap reuses the SDK
        // set up here rather than building a new one.
        SdkManager sdkManager = new SdkManagerImpl(this);
        // The SDK is initialised before createUser, with this activity as the context.
        sdkManager.initializeIxlaTroSDK(this, "demo-access-id", true);
        sdkManager.createUser("example-user-1", new SdkInitialisationSuccessCallback() {
            @Override
            public void onSuccess() {
                tvStatus.setText("User created");
            }

            @Override
            public void onFailure() {
                tvStatus.setText("User creation failed");
            }
        });

        btnCheckout.setOnClickListener(v -> {
            HashMap<String, Object> props = new HashMap<>();
            // The value goes in as an Integer; checkNewPropertyInTrigger compares such maps as
            // JSON text, so the same single entry sent again reads as already seen.
            props.put("cart_total", 42);
            sdkManager.triggerEvent("checkout", props, completionData -> Log.i("ExampleActivity", "Survey completed: " + completionData));
        });
    }

    /**
     * ExampleRun polls this for "User created"; it returns whatever text the user callback last
     * set, or the starting text until then.
     */
    public String getStatus() {
        return tvStatus.getText().toString();
    }
}
