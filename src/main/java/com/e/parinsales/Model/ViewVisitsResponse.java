/*
 * Binds the JSON reply that lists visits for Gson: a success flag, a message, and a list of Visit
 * records under the key visit. Each Visit holds contact and follow-up strings, a StartData and an
 * EndData (each a date, time and address), and a list of FollowUpHistory entries read from
 * visit_history. Missing keys leave objects null and the flag false.
 */
package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViewVisitsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * The key is singular, visit, even though it holds a list. The annotation string must match
     * the server's key exactly or this list stays null.
     */
    @SerializedName("visit")
    private List<Visit> visits;

    public boolean isSuccess() {
        return success;
    }

    public List<Visit> getVisits() {
        return visits;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Visit is a non-static inner class, so creating one in Java code needs an enclosing
     * ViewVisitsResponse instance, unlike the static FollowUpHistory. Only status has a setter, so
     * changing the status is the only local edit this record supports without parsing again.
     */
    public class Visit {

        @SerializedName("visit_id")
        private String id;

        @SerializedName("party_name")
        private String partyName;

        @SerializedName("mobile")
        private String mobilePhone;

        /**
         * The wire key is spelled referance, and the field is bound by that exact string. Changing
         * the spelling on one side alone would leave reference null.
         */
        @SerializedName("referance")
        private String reference;

        @SerializedName("followup_date")
        private String followUpDate;

        @SerializedName("description")
        private String description;

        @SerializedName("remarks")
        private String remarks;

        @SerializedName("status")
        private String status;

        @SerializedName("start_data")
        private StartData startData;

        @SerializedName("end_data")
        private EndData endData;

        @SerializedName("building")
        private String building;

        @SerializedName("visit_history")
        private List<FollowUpHistory> followUpHistory;

        public void setStatus(String status) {
            this.status = status;
        }

        public String getId() {
            return id;
        }

        public String getPartyName() {
            return partyName;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getReference() {
            return reference;
        }

        public String getFollowUpDate() {
            return followUpDate;
        }

        public String getDescription() {
            return description;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getStatus() {
            return status;
        }

        public StartData getStartData() {
            return startData;
        }

        public EndData getEndData() {
            return endData;
        }

        public String getBuilding() {
            return building;
        }

        public List<FollowUpHistory> getFollowUpHistory() {
            return followUpHistory;
        }
    }

    /**
     * FollowUpHistory is static, so it can be built without a ViewVisitsResponse. Its setters let
     * a new follow-up entry be made locally from a date, a description and a next date, all plain
     * strings.
     */
    public static class FollowUpHistory {

        @SerializedName("tvh_date")
        private String dateTime;

        @SerializedName("desc")
        private String description;

        @SerializedName("next_date")
        private String nextFollowUpDate;

        public String getDateTime() {
            return dateTime;
        }

        public void setNextFollowUpDate(String nextFollowUpDate) {
            this.nextFollowUpDate = nextFollowUpDate;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public String getNextFollowUpDate() {
            return nextFollowUpDate;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * StartData and EndData have the same shape but different keys (start_date and end_date, and
     * so on), so neither class can read the other's object. Neither has setters, so both are
     * read-only after parsing.
     */
    public class StartData {

        @SerializedName("start_date")
        private String date;

        @SerializedName("start_time")
        private String time;

        @SerializedName("start_address")
        private String address;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }

    public class EndData {

        @SerializedName("end_date")
        private String date;

        @SerializedName("end_time")
        private String time;

        @SerializedName("end_address")
        private String address;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }
    }

}
