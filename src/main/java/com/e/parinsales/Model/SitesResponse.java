/*
 * Binds the JSON reply that lists sites to Java objects for Gson, with each field tied to its wire
 * key by @SerializedName rather than by its Java name. The top-level object holds a success flag,
 * a message and a list of Site records. Each Site carries address and location strings, a status,
 * and a nested ProcessHistory whose keys start with tsp_. ProcessHistory groups nine WorkData
 * steps, a list of SiteAdditionalFunction entries and three lists of HandoverWorkData. The nested
 * types implement Serializable so a Site and everything it points to can go through Java
 * serialization, and the setters let the app change status and updated-by values on objects it
 * already holds.
 */
package com.e.parinsales.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson fills these fields by reflection. A key missing from the JSON leaves its field at the Java
 * default, so isSuccess returns false and getMessage and getSites return null rather than
 * throwing. Only the nested types are Serializable, not this class, so a Site or its parts can be
 * passed through Java serialization but the whole response cannot.
 */
public class SitesResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * Filled from the "sites" array on each parse. It stays null when the key is absent or JSON
     * null, so callers must check it before iterating.
     */
    @SerializedName("sites")
    private List<Site> sites;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Site> getSites() {
        return sites;
    }

    /**
     * Records one work step: a boolean done flag, plus when and by whom it was last changed.
     * Missing keys leave status false and the strings null. updatedById has a setter but no
     * getter, so only code that works on fields, such as Gson or Java serialization, ever reads
     * it.
     */
    public static class WorkData implements Serializable{
        @SerializedName("status")
        private boolean status;

        @SerializedName("date_time")
        private String dateTime;

        @SerializedName("updated_by_id")
        private String updatedById;

        @SerializedName("updated_by_name")
        private String updatedByName;

        public boolean isStatus() {
            return status;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getUpdatedByName() {
            return updatedByName;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setUpdatedById(String updatedById) {
            this.updatedById = updatedById;
        }

        public void setUpdatedByName(String updatedByName) {
            this.updatedByName = updatedByName;
        }
    }

    /**
     * Records one key-allocation entry. Unlike WorkData, status is an int, so a missing key yields
     * 0. numberOfPerson is kept as a String, so any arithmetic on it needs the caller to parse it.
     * As in WorkData, updatedById can be set but has no getter.
     */
    public static class HandoverWorkData implements Serializable{

        @SerializedName("number_of_person")
        private String numberOfPerson;

        @SerializedName("name_of_person")
        private String nameOfPerson;

        @SerializedName("status")
        private int status;

        @SerializedName("date_time")
        private String dateTime;

        @SerializedName("updated_by_id")
        private String updatedById;

        @SerializedName("updated_by_name")
        private String updatedByName;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setUpdatedById(String updatedById) {
            this.updatedById = updatedById;
        }

        public String getUpdatedByName() {
            return updatedByName;
        }

        public void setUpdatedByName(String updatedByName) {
            this.updatedByName = updatedByName;
        }

        public String getNameOfPerson() {
            return nameOfPerson;
        }

        public void setNameOfPerson(String nameOfPerson) {
            this.nameOfPerson = nameOfPerson;
        }

        public String getNumberOfPerson() {
            return numberOfPerson;
        }

        public void setNumberOfPerson(String numberOfPerson) {
            this.numberOfPerson = numberOfPerson;
        }
    }

    /**
     * Shaped like WorkData but with its own id and name, so several can sit in the one
     * tsp_additional_functions list, each with its own boolean status and update stamp. Every
     * field has a setter, which lets an entry be built or changed locally.
     */
    public static class SiteAdditionalFunction implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("status")
        private boolean status;

        @SerializedName("date_time")
        private String dateTime;

        @SerializedName("updated_by_id")
        private String updatedById;

        @SerializedName("updated_by_name")
        private String updatedByName;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isStatus() {
            return status;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getUpdatedByName() {
            return updatedByName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setUpdatedById(String updatedById) {
            this.updatedById = updatedById;
        }

        public void setUpdatedByName(String updatedByName) {
            this.updatedByName = updatedByName;
        }
    }

    /**
     * Holds the per-step progress of one site. Each WorkData field maps to a distinct tsp_ key and
     * is null when the server omits that key, so callers must null-check before calling isStatus.
     * Example: for {"tsp_power_wiring":{"status":true}}, getPowerWiringWorkData().isStatus()
     * returns true while getHarnessMadeWorkData() returns null. The four list fields have getters
     * but no setters, so they change only through parsing or by mutating the returned list.
     */
    public static class ProcessHistory implements Serializable{

        @SerializedName("tsp_reason")
        private String reason;

        @SerializedName("tsp_reason_description")
        private String reasonDescription;

        @SerializedName("tsp_power_wiring")
        private WorkData powerWiringWorkData;

        @SerializedName("tsp_harness_made")
        private WorkData harnessMadeWorkData;

        @SerializedName("tsp_hall_buttons")
        private WorkData hallButtonsConnectionsWorkData;

        @SerializedName("tsp_landing_gate")
        private WorkData landingGateLocksConnectionsWorkData;

        @SerializedName("tsp_limit_switches")
        private WorkData limitSwitchesConnectionsWorkData;

        @SerializedName("tsp_hoistway_harness")
        private WorkData hoistwayHarnessConnectionsWorkData;

        @SerializedName("tsp_midway_harness")
        private WorkData midwayHarnessTravellingCableConnectionsWorkData;

        @SerializedName("tsp_levelling")
        private WorkData levellingWorkWorkData;

        @SerializedName("tsp_cartop_wiring")
        private WorkData cartopWiringWorkData;

        @SerializedName("tsp_additional_functions")
        private List<SiteAdditionalFunction> siteAdditionalFunctions;

        /**
         * The Java names say Cop, LOP and Delocking while the keys say cop, lop and delock. The
         * annotation string, not the field name, decides which JSON array lands in which field.
         */
        @SerializedName("tsp_allocation_cop_keys")
        private List<HandoverWorkData> handoverCopWorkDataList;

        @SerializedName("tsp_allocation_lop_keys")
        private List<HandoverWorkData> handoverLOPWorkDataList;

        @SerializedName("tsp_allocation_delock_keys")
        private List<HandoverWorkData> handoverDelockingWorkDataList;

        public List<HandoverWorkData> getHandoverCopWorkDataList() {
            return handoverCopWorkDataList;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setReasonDescription(String reasonDescription) {
            this.reasonDescription = reasonDescription;
        }

        public String getReason() {
            return reason;
        }

        public String getReasonDescription() {
            return reasonDescription;
        }

        public WorkData getPowerWiringWorkData() {
            return powerWiringWorkData;
        }

        public WorkData getHarnessMadeWorkData() {
            return harnessMadeWorkData;
        }

        public WorkData getHallButtonsConnectionsWorkData() {
            return hallButtonsConnectionsWorkData;
        }

        public WorkData getLandingGateLocksConnectionsWorkData() {
            return landingGateLocksConnectionsWorkData;
        }

        public WorkData getLimitSwitchesConnectionsWorkData() {
            return limitSwitchesConnectionsWorkData;
        }

        public List<HandoverWorkData> getHandoverLOPWorkDataList() {
            return handoverLOPWorkDataList;
        }

        public List<HandoverWorkData> getHandoverDelockingWorkDataList() {
            return handoverDelockingWorkDataList;
        }

        public WorkData getMidwayHarnessTravellingCableConnectionsWorkData() {
            return midwayHarnessTravellingCableConnectionsWorkData;
        }

        public WorkData getHoistwayHarnessConnectionsWorkData() {
            return hoistwayHarnessConnectionsWorkData;
        }

        public WorkData getCartopWiringWorkData() {
            return cartopWiringWorkData;
        }

        public WorkData getLevellingWorkWorkData() {
            return levellingWorkWorkData;
        }

        public void setPowerWiringWorkData(WorkData powerWiringWorkData) {
            this.powerWiringWorkData = powerWiringWorkData;
        }

        public void setHarnessMadeWorkData(WorkData harnessMadeWorkData) {
            this.harnessMadeWorkData = harnessMadeWorkData;
        }

        public void setHallButtonsConnectionsWorkData(WorkData hallButtonsConnectionsWorkData) {
            this.hallButtonsConnectionsWorkData = hallButtonsConnectionsWorkData;
        }

        public void setLandingGateLocksConnectionsWorkData(WorkData landingGateLocksConnectionsWorkData) {
            this.landingGateLocksConnectionsWorkData = landingGateLocksConnectionsWorkData;
        }

        public void setLimitSwitchesConnectionsWorkData(WorkData limitSwitchesConnectionsWorkData) {
            this.limitSwitchesConnectionsWorkData = limitSwitchesConnectionsWorkData;
        }

        public void setMidwayHarnessTravellingCableConnectionsWorkData(WorkData midwayHarnessTravellingCableConnectionsWorkData) {
            this.midwayHarnessTravellingCableConnectionsWorkData = midwayHarnessTravellingCableConnectionsWorkData;
        }

        public void setHoistwayHarnessConnectionsWorkData(WorkData hoistwayHarnessConnectionsWorkData) {
            this.hoistwayHarnessConnectionsWorkData = hoistwayHarnessConnectionsWorkData;
        }

        public void setCartopWiringWorkData(WorkData cartopWiringWorkData) {
            this.cartopWiringWorkData = cartopWiringWorkData;
        }

        public void setLevellingWorkWorkData(WorkData levellingWorkWorkData) {
            this.levellingWorkWorkData = levellingWorkWorkData;
        }

        public List<SiteAdditionalFunction> getSiteAdditionalFunctions() {
            return siteAdditionalFunctions;
        }
    }

    /**
     * Represents one site row. Every scalar is a String, latitude and longitude included, so
     * coordinates must be parsed before use and may be null. Only address, latitude, longitude,
     * locationUpdatedBy, status, statusUpdatedBy and statusUpdatedDateTime have setters; the other
     * fields change only when the JSON is parsed again.
     */
    public static class Site implements Serializable{

        @SerializedName("site_id")
        private String id;

        @SerializedName("site_name")
        private String name;

        @SerializedName("site_country")
        private String country;

        @SerializedName("site_state")
        private String state;

        @SerializedName("site_city")
        private String city;

        @SerializedName("site_address")
        private String address;

        @SerializedName("site_landmark")
        private String landmark;

        @SerializedName("site_pincode")
        private String pincode;

        @SerializedName("site_flat_no")
        private String flatNumber;

        @SerializedName("site_building_name_no")
        private String buildingNameNumber;

        @SerializedName("site_wing_name_no")
        private String wingNameNumber;

        @SerializedName("latitude")
        private String latitude;

        @SerializedName("longitude")
        private String longitude;

        @SerializedName("site_location_update_by")
        private String locationUpdatedBy;

        /**
         * site_status is a free-form String here, not a boolean like WorkData.status, and this
         * class puts no limit on its values.
         */
        @SerializedName("site_status")
        private String status;

        @SerializedName("site_status_update_by")
        private String statusUpdatedBy;

        @SerializedName("status_update_time")
        private String statusUpdatedDateTime;

        /**
         * Null when site_process_history is missing. ProcessHistory and all its nested types are
         * Serializable, so Java serialization of a Site writes this whole tree. A field of a
         * non-Serializable type added anywhere under it would make that fail.
         */
        @SerializedName("site_process_history")
        private ProcessHistory processHistory;

        /**
         * Used together with setStatus and setStatusUpdatedBy to record a local status change
         * along with who made it and when. The time is an opaque String, so its format is whatever
         * the caller writes.
         */
        public void setStatusUpdatedDateTime(String statusUpdatedDateTime) {
            this.statusUpdatedDateTime = statusUpdatedDateTime;
        }

        public void setStatusUpdatedBy(String statusUpdatedBy) {
            this.statusUpdatedBy = statusUpdatedBy;
        }

        public ProcessHistory getProcessHistory() {
            return processHistory;
        }

        public String getStatusUpdatedDateTime() {
            return statusUpdatedDateTime;
        }

        public String getStatusUpdatedBy() {
            return statusUpdatedBy;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLocationUpdatedBy(String locationUpdatedBy) {
            this.locationUpdatedBy = locationUpdatedBy;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLocationUpdatedBy() {
            return locationUpdatedBy;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCountry() {
            return country;
        }

        public String getState() {
            return state;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getLandmark() {
            return landmark;
        }

        public String getPincode() {
            return pincode;
        }

        public String getFlatNumber() {
            return flatNumber;
        }

        public String getBuildingNameNumber() {
            return buildingNameNumber;
        }

        public String getWingNameNumber() {
            return wingNameNumber;
        }
    }
}
