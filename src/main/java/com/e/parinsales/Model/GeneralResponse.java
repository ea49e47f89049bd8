package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the calls that only report an outcome: success and a message to show.
 */
public class GeneralResponse {
    /**
     * If the "success" key is missing, the value stays false, so the reply reads as a failure.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
