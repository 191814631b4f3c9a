/*
 * Endpoints calls exactly one of these per request, after the answer's body has been read.
 */
package com.ixlatro.androidSDK.networking;

/**
 * Told on the main looper how a request ended: onSuccess for a 2xx answer, onFailure otherwise.
 */
public interface EndpointCallback {

    void onSuccess(ApiResponse response);

    void onFailure(ApiResponse response);
}
