/*
 * Holds one member's record as strings: two identifiers, contact details, body measures, status,
 * plan, freeze state and dates, enrollment, attendance, coach flag and password. Each value is
 * stored and returned exactly as given, with no parsing or checks, so the meaning of flag values
 * and date formats rests with whoever fills the object. The class is Serializable, but
 * imageChanged is transient. That flag is left out of the serialized form and reads back as false
 * on a rebuilt copy.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * unique_id and id are separate values. Neither is derived from the other here, so callers
     * must set both.
     */
    private String unique_id;
    private String id;
    private String name;
    private String email;
    private String phone;
    /**
     * Weight, height and age are text, not numbers. Any arithmetic or range check has to parse
     * them, and the parse fails on an empty or non-numeric value.
     */
    private String weight;
    private String height;
    private String age;
    private String sex;
    private String status;
    private String subID;
    private String subName;
    /**
     * The freeze flag and the start and end freeze dates are independent strings. Nothing here
     * keeps them consistent, so a flag can say frozen while the dates are unset.
     */
    private String freeze;
    private String enrollment;
    private String eventAttendance;
    /**
     * Birthdate and age are kept apart; setting one does not update the other.
     */
    private String birthdate;
    private String coach;
    private String resetPassword;
    private String subDate;
    private String startFreezeDate;
    private String endFreezeDate;
    private String password;
    private String privClass;
    private transient boolean imageChanged;

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubID() {
        return subID;
    }

    public void setSubID(String subID) {
        this.subID = subID;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(String enrollment) {
        this.enrollment = enrollment;
    }

    public String getEventAttendance() {
        return eventAttendance;
    }

    public void setEventAttendance(String eventAttendance) {
        this.eventAttendance = eventAttendance;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getCoach() {
        return coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public void setResetPassword(String resetPassword) {
        this.resetPassword = resetPassword;
    }

    public void setSubDate(String subDate) {
        this.subDate = subDate;
    }

    public void setStartFreezeDate(String startFreezeDate) {
        this.startFreezeDate = startFreezeDate;
    }

    public void setEndFreezeDate(String endFreezeDate) {
        this.endFreezeDate = endFreezeDate;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivClass() {
        return privClass;
    }

    public boolean isImageChanged() {
        return imageChanged;
    }

    /**
     * Set and read only in memory. Serializing and restoring the object drops this value.
     */
    public void setImageChanged(boolean imageChanged) {
        this.imageChanged = imageChanged;
    }
}
