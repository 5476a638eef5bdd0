/*
 * Plain stand-in for the phone's SMS service, which the emulator lacks: MicroEmulator's
 * Connector finds it for "sms://" addresses. It only prints what would be sent; nothing is
 * delivered anywhere and nothing is unlocked.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    /** Prints "SMS to address: payload". */
    public void send(Message message) throws IOException {
        Text text = (Text) message;
        System.out.println("SMS to " + text.address + ": " + text.payload);
    }

    public void close() throws IOException {
    }

    private static class Text implements TextMessage {
        private String address;
        private String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
