/*
 * Stand-in for the phone's JSR-120 messaging API, which no registry serves: only the members
 * this project calls.
 */
package javax.wireless.messaging;

/** A message to send through a MessageConnection. */
public interface Message {
    void setAddress(String address);
}
