/*
 * Binds the reply that reports an app version for Gson: a success flag, which is false when
 * absent, and the version as a String.
 */
package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("version")
    private String version;

    public boolean isSuccess() {
        return success;
    }

    public String getVersion() {
        return version;
    }
}
