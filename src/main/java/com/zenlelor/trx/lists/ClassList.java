/*
 * Plain holder for one class's id, name, details, image name and status. Every value is a String,
 * so a missing field stays null. Serializable lets a whole instance travel in an Intent extra or a
 * Bundle. Each getter returns its field, and each setter replaces it.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class ClassList implements Serializable {

    private String classID;
    private String className;
    private String classDetails;
    private String classIMG;
    private String classStatus;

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

    public String getClassDetails() {
        return classDetails;
    }

    public void setClassDetails(String classDetails) {
        this.classDetails = classDetails;
    }

    public String getClassIMG() {
        return classIMG;
    }

    public void setClassIMG(String classIMG) {
        this.classIMG = classIMG;
    }

    public String getClassStatus() {
        return classStatus;
    }

    public void setClassStatus(String classStatus) {
        this.classStatus = classStatus;
    }
}
