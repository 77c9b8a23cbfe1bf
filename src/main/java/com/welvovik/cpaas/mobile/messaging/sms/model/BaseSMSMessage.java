package com.welvovik.cpaas.mobile.messaging.sms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The Base SMS Message that represents a message
 */
public class BaseSMSMessage {
    /**
     * Rest Client message
     */
    @Expose
    @SerializedName("message")
    String message;

    /**
     * Rest Client destination address
     */
    @Expose
    @SerializedName("destinationAddress")
    String destinationAddress;

    /**
     * Rest Client senderAddress
     */
    @Expose
    @SerializedName("senderAddress")
    String senderAddress;

    /**
     * Rest Client datetime of message
     */
    @Expose
    @SerializedName("dateTime")
    long dateTime;

    /**
     * Rest Client message ID
     */
    @Expose
    @SerializedName("messageId")
    String messageId;

    /**
     * The BaseSMSMessage Constructor
     *
     * @param messageId The Rest Client message ID
     * @param message The Rest Client message text
     * @param dateTime The Rest Client message date of creation
     */
    public BaseSMSMessage(String messageId, String message, long dateTime) {
        // destinationAddress and senderAddress are not set here and stay null until Gson fills
        // them from a response.
        this.messageId = messageId;
        this.message = message;
        this.dateTime = dateTime;
    }

    /**
     * The BaseSMSMessage Constructor based on SMS message.
     * @param smsMessage - SMS message.
     */
    public BaseSMSMessage(SMSMessage smsMessage){
        // Copies only id, text and time from the SMSMessage; the addresses are left null, so
        // callers that need them must set or parse them separately.
        this(smsMessage.getMessageId(), smsMessage.getMessage(), smsMessage.getDateTime());
    }

    /**
     * Gets the Rest Client message datetime
     * @return The message datetime
     */
    public long getDateTime() {
        // A long field is never null; when Gson finds no "dateTime" key the value stays 0.
        return dateTime;
    }

    /**
     * Gets the message destination address
     * @return The message destination address
     */
    public String getDestinationAddress() {
        // Returns null for objects built through the constructors, since neither of them assigns
        // this field.
        return destinationAddress;
    }

    /**
     * Gets the Rest Client message text
     * @return The message text
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the Rest Client Message id
     * @return The Rest Client Message id
     */
    public String getMessageID() {
        return messageId;
    }

    /**
     * Gets the message sender address
     * @return The message sender address
     */
    public String getSenderAddress() {
        return senderAddress;
    }

}
