/*
 * Stand-in for the phone's JSR-120 messaging API, which no registry serves: only the members
 * this project calls.
 */
package javax.wireless.messaging;

/** A message whose payload is text. */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
