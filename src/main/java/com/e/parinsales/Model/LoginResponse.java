package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the login call; user is null when the credentials are refused.
 */
public class LoginResponse {
    /**
     * As in the other replies, a missing "success" key reads as false.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * LoginActivity copies each of this object's fields into the session one by one. A new session
     * field needs a getter here and a line there.
     */
    @SerializedName("user")
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    /**
     * The session fields of the signed-in user, all as the server's strings. todayStatus is "2"
     * on a day of approved leave, else "1".
     */
    public class User {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("type")
        private String type;

        @SerializedName("todayStatus")
        private String todayStatus;

        @SerializedName("designation")
        private String designation;

        @SerializedName("mobile")
        private String mobile;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getTodayStatus() {
            return todayStatus;
        }

        public String getDesignation() {
            return designation;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
