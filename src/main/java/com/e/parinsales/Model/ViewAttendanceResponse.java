package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the attendance list reply; attendances is null when the "attendance" key is
 * missing.
 */
public class ViewAttendanceResponse {

    /**
     * A missing "success" key leaves this false.
     */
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

    /**
     * Returns the list as Gson built it, which may be null, so callers must check before
     * iterating.
     */
    public List<Attendance> getAttendances() {
        return attendances;
    }

    /**
     * One day: the start and end data as they were submitted (the same keys as a visit's), and the
     * work description.
     */
    public class Attendance {
        /**
         * Start and end reuse the visit reply's classes, so changing those classes changes both
         * the attendance and visit lists.
         */
        @SerializedName("start_data")
        private ViewVisitsResponse.StartData startData;

        @SerializedName("end_data")
        private ViewVisitsResponse.EndData endData;

        @SerializedName("work_description")
        private String description;

        public ViewVisitsResponse.StartData getStartData() {
            return startData;
        }

        public ViewVisitsResponse.EndData getEndData() {
            return endData;
        }

        public String getDescription() {
            return description;
        }
    }
}
