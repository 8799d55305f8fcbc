/*
 * Request body posted by RequestInterface.operation: an operation name plus whichever payload
 * objects that operation needs. It has setters only, so callers fill just the fields a call uses,
 * and the rest stay null.
 */
package com.zenlelor.trx.adapters;

import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.lists.MessageDetails;
import com.zenlelor.trx.lists.PlaceList;
import com.zenlelor.trx.lists.User;

import java.util.ArrayList;

public class ServerRequest {

    /**
     * Names the server action to run; the payload fields below carry its data.
     */
    private String operation;
    private User user;
    /**
     * The only list-valued payload; each other payload is a single object.
     */
    private ArrayList<User> userList;
    private PlaceList placeList;
    private EventList eventList;
    private ClassList classList;
    private MembershipList memberShipList;
    private GroupList groupList;
    private MessageDetails messageDetails;
    private CoachList coachList;


    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setUser(User user) {
        this.user = user;

    }

    public void setUserList(ArrayList<User> userList){ this.userList = userList;  }

    public void setClassList(ClassList classDetails) { this.classList = classDetails;
    }

    public void setMemberShipList(MembershipList membershipDetails) { this.memberShipList = membershipDetails;
    }

    public void setPlaceList(PlaceList placeDetails) {this.placeList = placeDetails;
    }

    public void setEventList(EventList eventDetails) {this.eventList = eventDetails;
    }

    public void setGroupList(GroupList groupList) {this.groupList = groupList; }

    public void setMessageDetails(MessageDetails messageDetails) { this.messageDetails = messageDetails; }

    public void setCoachList(CoachList coachDetails) {this.coachList = coachDetails; }
}
