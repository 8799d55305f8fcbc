/*
 * Holds one group's identifier, name, details and status as plain strings behind getters and
 * setters. It implements Serializable, so a whole instance can be written with Java serialization;
 * no value is checked or converted on the way in or out.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class GroupList implements Serializable {

    private String groupID;
    private String groupName;
    private String groupDetails;
    private String groupStatus;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDetails() {
        return groupDetails;
    }

    public void setGroupDetails(String groupDetails) {
        this.groupDetails = groupDetails;
    }

    public String getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(String groupStatus) {
        this.groupStatus = groupStatus;
    }
}
