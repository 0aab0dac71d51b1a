/*
 * Receives select-content events with the event name, the truncated content type and the truncated
 * item id.
 */
package analytics2;

public interface EventCallback {
    void onEvent(String event,String param, String res);
}
