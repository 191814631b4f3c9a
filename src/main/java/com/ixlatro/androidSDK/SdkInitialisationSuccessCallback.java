/*
 * Implemented by the app, as ExampleActivity does to set its status text.
 */
package com.ixlatro.androidSDK;

/**
 * Told whether createUser (or createUserWithSampling) ended with the trigger lists loaded.
 */
public interface SdkInitialisationSuccessCallback {

    void onSuccess();

    void onFailure();
}
