/*
 * Serializable holder that adds an enrollment ID and an enrollment status, both plain strings, to
 * what EventList carries; its accessors only read and write these two fields.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class EnrollClass extends EventList implements Serializable {

    private String enrollID;
    private String enrollStatus;

    public String getEnrollID() {
        return enrollID;
    }

    public void setEnrollID(String enrollID) {
        this.enrollID = enrollID;
    }

    public String getEnrollStatus() {
        return enrollStatus;
    }

    public void setEnrollStatus(String enrollStatus) {
        this.enrollStatus = enrollStatus;
    }
}
