/*
 * Serializable bean for one subscription: its name, ID, details, period, status and bank, all held
 * as strings. The getters and setters read and write the fields directly, with no validation or
 * conversion.
 */
package com.zenlelor.trx.lists;

import java.io.Serializable;

public class MembershipList implements Serializable {

    private String subName;
    private String subID;
    private String subDetails;
    /**
     * Period and status stay raw strings here with no format enforced, so whoever writes them and
     * whoever reads them must agree on the values.
     */
    private String subPeriod;
    private String subStatus;
    private String subBank;

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getSubDetails() {
        return subDetails;
    }

    public void setSubDetails(String subDetails) {
        this.subDetails = subDetails;
    }

    public String getSubPeriod() {
        return subPeriod;
    }

    public void setSubPeriod(String subPeriod) {
        this.subPeriod = subPeriod;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getSubBank() {
        return subBank;
    }

    public void setSubBank(String subBank) {
        this.subBank = subBank;
    }

    public String getSubID() {
        return subID;
    }

    public void setSubID(String subID) {
        this.subID = subID;
    }
}
