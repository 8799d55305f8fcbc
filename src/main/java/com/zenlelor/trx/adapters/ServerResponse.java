/*
 * Reply read back from each RequestInterface call: a result and a message, an optional user, and
 * each list as rows of strings. Only getters exist, so the fields are filled from the response
 * body, and any field the reply leaves out stays null.
 */
package com.zenlelor.trx.adapters;

import com.zenlelor.trx.lists.User;

public class ServerResponse {

    private String result;
    private String message;
    private User user;
    /**
     * Each inner array is one record whose fields are all strings; callers index the columns by
     * position.
     */
    private String[][] classList;
    private String[][] memberShipList;
    private String[][] groupList;
    private String[][] userList;
    private String[][] placeList;
    private String[][] eventList;
    private String[][] messagesList;
    private String[][] coachList;
    private String[] imageList;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public String[][] getClassList() {  return classList;   }

    public String[][] getMemberShipList() { return memberShipList;   }

    public String[][] getGroupList() { return groupList; }

    public String[][] getUserList() { return userList; }

    public String[][] getPlaceList() { return placeList; }

    public String[][] getEventList() { return eventList; }

    public String[] getImageList() { return imageList; }

    public String[][] getMessagesList() { return messagesList; }

    public String[][] getCoachList() { return coachList; }

}
