package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the attendance list reply; attendances is null when the "attendance" key is
 * missing.
 */
public class ViewAttendanceResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("attendance")
    private List<Attendance> attendances;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Attendance> getAttendances() {
        return attendances;
    }

    /**
     * One day: the start and end data as they were submitted, and the work description.
     */
    public class Attendance {
        @SerializedName("start_data")
        private StartData startData;

        @SerializedName("end_data")
        private EndData endData;

        @SerializedName("work_description")
        private String description;

        public StartData getStartData() {
            return startData;
        }

        public EndData getEndData() {
            return endData;
        }

        public String getDescription() {
            return description;
        }
    }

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
