/*
 * Carries one message: its text, time, overall, push and email status, the sender's and receiver's
 * identifiers and display names, and a list of User records. Every value is stored exactly as
 * given, with no parsing or checks. Unlike GroupList, PlaceList and User, this class does not
 * implement Serializable, so Java serialization of an instance throws as it stands.
 */
package com.zenlelor.trx.lists;

import java.util.ArrayList;

public class MessageDetails {

    private String messageID;
    private String messageText;
    private String messageStatus;
    /**
     * Push delivery and email delivery each have their own status text, separate from
     * messageStatus, so each channel can be set on its own.
     */
    private String pushMessageStatus;
    private String emailStatus;
    /**
     * The time stays a string; nothing here parses it or fixes its format, so sorting or comparing
     * needs a conversion first.
     */
    private String messageTime;
    private String messageReceiver;
    private String messageSender;
    private String messageReceiverName;
    private String messageSenderName;
    private ArrayList<User> userList;

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setPushMessageStatus(String pushMessageStatus) {
        this.pushMessageStatus = pushMessageStatus;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageReceiver() {
        return messageReceiver;
    }

    public void setMessageReceiver(String messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public String getMessageReceiverName() {
        return messageReceiverName;
    }

    public void setMessageReceiverName(String messageReceiverName) {
        this.messageReceiverName = messageReceiverName;
    }

    public String getMessageSenderName() {
        return messageSenderName;
    }

    public void setMessageSenderName(String messageSenderName) {
        this.messageSenderName = messageSenderName;
    }

    /**
     * The list reference itself is stored, not a copy, so later changes the caller makes to that
     * list show through here.
     */
    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }
}
