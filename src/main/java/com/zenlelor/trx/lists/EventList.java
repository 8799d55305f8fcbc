/*
 * Plain holder for one event. It carries date and times, availability and status, the event's
 * class, place and coach, enrolment values, expiry and scheduling fields, and a private marker.
 * Every value is a String, so counts and coordinates must be parsed before any arithmetic or
 * comparison, and a field that was never set stays null. Serializable lets a whole event be passed
 * in an Intent or Bundle.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class EventList implements Serializable {

    private String eventID;
    /**
     * Stored as plain text. Comparing these needs a parser such as BaseActivity.parseDate or
     * validateTimeStamps, and only works if the text matches the pattern that parser is given.
     */
    private String eventDate;
    private String eventStartTime;
    private String eventEndTime;
    private String eventAvailability;
    private String eventStatus;
    /**
     * The event's class is carried as its id together with its name and image name. A row can be
     * shown from these fields alone, but renaming the class does not update a copy already held
     * here.
     */
    private String classID;
    private String className;
    private String classIMG;
    /**
     * Latitude and longitude are text. A caller converting them with Double.parseDouble gets
     * NumberFormatException on null or malformed values.
     */
    private String placeID;
    private String placeName;
    private String placeLatitude;
    private String placeLongitude;
    /**
     * eventEnrolled and eventEnrolledCount are separate Strings. A count has to be parsed, for
     * example with Integer.parseInt, before it can be added to or compared.
     */
    private String eventEnrolled;
    private String eventEnrolledCount;
    private String expiryStatus;
    private String eventScheduledDate;
    private String eventScheduledTime;
    private String eventPrivate;
    /**
     * The coach is held the same way as the class and the place, as an id with its name.
     */
    private String coachID;
    private String coachName;

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public String getEventAvailability() {
        return eventAvailability;
    }

    public void setEventAvailability(String eventAvailability) {
        this.eventAvailability = eventAvailability;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassIMG() {
        return classIMG;
    }

    public void setClassIMG(String classIMG) {
        this.classIMG = classIMG;
    }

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

    public String getEventEnrolled() {
        return eventEnrolled;
    }

    public void setEventEnrolled(String eventEnrolled) {
        this.eventEnrolled = eventEnrolled;
    }

    public String getEventEnrolledCount() {
        return eventEnrolledCount;
    }

    public void setEventEnrolledCount(String eventEnrolledCount) {
        this.eventEnrolledCount = eventEnrolledCount;
    }

    public String getExpiryStatus() {
        return expiryStatus;
    }

    public void setExpiryStatus(String expiryStatus) {
        this.expiryStatus = expiryStatus;
    }

    public String getEventScheduledDate() {
        return eventScheduledDate;
    }

    public void setEventScheduledDate(String eventScheduledDate) {
        this.eventScheduledDate = eventScheduledDate;
    }

    public String getEventScheduledTime() {
        return eventScheduledTime;
    }

    public void setEventScheduledTime(String eventScheduledTime) {
        this.eventScheduledTime = eventScheduledTime;
    }

    public String getEventPrivate() {
        return eventPrivate;
    }

    public void setEventPrivate(String eventPrivate) {
        this.eventPrivate = eventPrivate;
    }

    public String getCoachID() {
        return coachID;
    }

    public void setCoachID(String coachID) {
        this.coachID = coachID;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }
}
