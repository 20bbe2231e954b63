package com.evradex.android.io.sms;

import android.telephony.gsm.SmsMessage;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * This implementation of a MIDlet message let applications send/receive text/binary stuff to/from other
 * applications
 */
public class AndroidMessage implements TextMessage, BinaryMessage {

    private String address;

    private byte[] payloadData;

    private String payloadText;

    private Date timestamp;

    private String type;

    /**
     * An invalid type throws IllegalArgumentException before the address is set.
     */
    public AndroidMessage(String type, String address) {
        setType(type);
        setAddress(address);
    }

    /**
     * Builds a received message by joining the bodies of the SMS parts in array order. An empty
     * array gives "". The type is TEXT_MESSAGE; address and send time are the first part's.
     */
    public AndroidMessage(SmsMessage[] recvMessages) {
        type = MessageConnection.TEXT_MESSAGE;
        payloadText = "";
        for (int i = 0; i < recvMessages.length; i++) {
            payloadText += recvMessages[i].getMessageBody();
        }
        if (recvMessages.length > 0) {
            address = recvMessages[0].getOriginatingAddress();
            timestamp = new Date(recvMessages[0].getTimestampMillis());
        }
    }

    private void setType(String type) {
        // Only TEXT_MESSAGE and BINARY_MESSAGE are accepted. Any other value, including null,
        // throws and leaves the field unchanged.
        if (!MessageConnection.TEXT_MESSAGE.equals(type) && !MessageConnection.BINARY_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Invalid message type (should be TEXT or BINARY) : " + type);
        }
        this.type = type;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public byte[] getPayloadData() {
        // This returns the stored array itself, so changes by the caller show in the message.
        return payloadData;
    }

    @Override
    public String getPayloadText() {
        return payloadText;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setPayloadData(byte[] data) {
        payloadData = data;
    }

    @Override
    public void setPayloadText(String payloadText) {
        this.payloadText = payloadText;
    }

    public void setTimestamp(Date date) {
        timestamp = date;
    }

}
