/*
 * Holds one place's identifier, name, latitude, longitude and status as strings behind plain
 * accessors. It implements Serializable, so a whole instance can be written with Java
 * serialization.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class PlaceList implements Serializable {

    private String placeID;
    private String placeName;
    /**
     * Latitude and longitude stay text. Nothing parses them or checks their range, so any numeric
     * use must convert and validate them first.
     */
    private String placeLatitude;
    private String placeLongitude;
    private String placeStatus;

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceLatitude() {
        return placeLatitude;
    }

    public void setPlaceLatitude(String placeLatitude) {
        this.placeLatitude = placeLatitude;
    }

    public String getPlaceLongitude() {
        return placeLongitude;
    }

    public void setPlaceLongitude(String placeLongitude) {
        this.placeLongitude = placeLongitude;
    }

    public String getPlaceStatus() {
        return placeStatus;
    }

    public void setPlaceStatus(String placeStatus) {
        this.placeStatus = placeStatus;
    }
}
