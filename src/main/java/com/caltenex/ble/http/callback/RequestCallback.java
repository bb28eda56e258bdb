package com.caltenex.ble.http.callback;

public interface RequestCallback {

    /**
     * errorType is the HTTP status, or 0 when no answer came.
     */
    void onError(int errorType, String errorMessage);

    /**
     * response is the answer's body as a String.
     */
    void onSuccess(Object response);
}
