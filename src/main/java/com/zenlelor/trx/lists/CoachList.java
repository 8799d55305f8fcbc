/*
 * Plain holder for one coach's id, name, details and status. All values are Strings, and unset
 * ones stay null. Serializable lets an instance be passed whole in an Intent or Bundle.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class CoachList implements Serializable {

    private String coachID;
    private String coachName;
    private String coachDetails;
    private String coachStatus;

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

    public String getCoachDetails() {
        return coachDetails;
    }

    public void setCoachDetails(String coachDetails) {
        this.coachDetails = coachDetails;
    }

    public String getCoachStatus() {
        return coachStatus;
    }

    public void setCoachStatus(String coachStatus) {
        this.coachStatus = coachStatus;
    }
}
