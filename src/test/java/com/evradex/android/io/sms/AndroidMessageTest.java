/*
 * Tests AndroidMessage in both directions. A message built for sending keeps its type, address and
 * text or binary payload, and other types are refused. A message built from received SmsMessage
 * parts joins their bodies and takes the sender and time from the PDUs. deliverPdu builds those
 * PDUs from a fixed header and a UCS-2 body.
 */
package com.evradex.android.io.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.telephony.gsm.SmsMessage;

import com.evradex.MidpTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.wireless.messaging.MessageConnection;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpTestRunner.class)
public class AndroidMessageTest {

    @Test
    public void textAndBinaryMessagesKeepAddressAndPayloadOtherTypesAreRefused() {
        AndroidMessage text = new AndroidMessage(MessageConnection.TEXT_MESSAGE, "sms://+15551234567");
        text.setPayloadText("hello");
        assertEquals("sms://+15551234567", text.getAddress());
        assertEquals("hello", text.getPayloadText());

        // A port after the number stays part of the address as given.
        AndroidMessage binary = new AndroidMessage("binary", "sms://+15557654321:5000");
        binary.setPayloadData(new byte[] {1, 2, 3});
        assertEquals("sms://+15557654321:5000", binary.getAddress());
        assertArrayEquals(new byte[] {1, 2, 3}, binary.getPayloadData());
        assertEquals("binary", binary.getType());

        try {
            // Only text and binary are accepted; multipart is refused at construction.
            new AndroidMessage("multipart", "sms://+15551234567");
            fail("multipart accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void receivedPartsAreJoinedInOrder() {
        // The parts are passed in reading order, and the payload is their bodies joined.
        AndroidMessage message = new AndroidMessage(new SmsMessage[] {
                SmsMessage.createFromPdu(deliverPdu("Meet at ")),
                SmsMessage.createFromPdu(deliverPdu("the station")) });
        assertEquals("Meet at the station", message.getPayloadText());
        assertEquals("+15551234567", message.getAddress());
        // Sent 25-01-01 12:34:56 in zone +0.
        assertEquals(Instant.parse("2025-01-01T12:34:56Z").toEpochMilli(), message.getTimestamp().getTime());
        assertEquals(MessageConnection.TEXT_MESSAGE, message.getType());
    }

    /** A GSM SMS-DELIVER PDU from +15551234567 carrying body as UCS-2. */
    private static byte[] deliverPdu(String body) {
        byte[] head = {
                0x00, 0x04, 0x0B, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7,
                0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 };
        // UTF-16BE is the UCS-2 byte order; each character here takes two bytes, so "Meet at "
        // gives 16 bytes of user data and "the station" gives 22.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] pdu = new byte[head.length + 1 + ud.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        // For UCS-2 the user data length is the octet count, written as the single byte after the
        // header.
        pdu[head.length] = (byte) ud.length;
        System.arraycopy(ud, 0, pdu, head.length + 1, ud.length);
        return pdu;
    }
}
