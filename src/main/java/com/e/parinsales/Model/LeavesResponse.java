/*
 * Gson target for a leave-list response: a success flag, a message and a list of Leave records
 * under the "leave" key. Each Leave carries its date range, day counts, half-day status and
 * remark, leave reason, status and who acted on it. All of these are kept as strings, exactly as
 * received.
 */
package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeavesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("leave")
    private List<Leave> leaves;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Leave> getLeaves() {
        return leaves;
    }

    public class Leave {
        @SerializedName("id")
        private String id;

        @SerializedName("action_by")
        private String actionBy;

        @SerializedName("from_date")
        private String fromDate;

        @SerializedName("to_date")
        private String toDate;

        /**
         * The JSON key day_status is stored here and is returned by getHalfDayStatus.
         */
        @SerializedName("day_status")
        private String halfDayStatus;

        /**
         * total_days and tl_sunday both arrive as strings, so convert them before adding or
         * subtracting one from the other.
         */
        @SerializedName("total_days")
        private String totalDays;

        @SerializedName("tl_sunday")
        private String sundays;

        /**
         * remarks_day and remarks_leave are two separate texts: the half-day remark and the leave
         * reason.
         */
        @SerializedName("remarks_day")
        private String halfDayRemark;

        @SerializedName("remarks_leave")
        private String leaveReason;

        @SerializedName("status")
        private String status;

        /**
         * created_date is exposed through getSubmittedOn, which is separate from the requested
         * from and to dates.
         */
        @SerializedName("created_date")
        private String submittedOn;

        public String getId() {
            return id;
        }

        public String getActionBy() {
            return actionBy;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public String getHalfDayStatus() {
            return halfDayStatus;
        }

        public String getTotalDays() {
            return totalDays;
        }

        public String getSundays() {
            return sundays;
        }

        public String getHalfDayRemark() {
            return halfDayRemark;
        }

        public String getLeaveReason() {
            return leaveReason;
        }

        public String getStatus() {
            return status;
        }

        public String getSubmittedOn() {
            return submittedOn;
        }
    }
}
