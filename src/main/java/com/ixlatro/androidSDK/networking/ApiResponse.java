/*
 * An immutable pair built by Endpoints: on an IOException the body is null and the message is the
 * exception text, so callers must check the body before parsing it.
 */
package com.ixlatro.androidSDK.networking;

/**
 * A server's answer: its body, and its status message (or the error when there was no answer).
 */
public class ApiResponse {

    private final String response;
    private final String responseMessage;

    public ApiResponse(String response, String responseMessage) {
        this.response = response;
        this.responseMessage = responseMessage;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
