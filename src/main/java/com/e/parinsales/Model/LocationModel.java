package com.e.parinsales.Model;

/**
 * One stored location fix: latitude, longitude and the date-time it was taken, all as strings.
 */
public class LocationModel {
    private String latitude;
    private String longitude;
    private String dateTime;

    /**
     * Nothing is converted or checked here. Callers pass strings that are already formatted, and
     * they are stored exactly as given.
     */
    public LocationModel(String latitude, String longitude, String dateTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateTime = dateTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDateTime() {
        return dateTime;
    }
}
