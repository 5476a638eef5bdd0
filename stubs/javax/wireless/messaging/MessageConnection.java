/*
 * Stand-in for the phone's JSR-120 messaging API, which no registry serves: only the members
 * this project calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that makes and sends messages; Connector opens it for "sms://" addresses. */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
