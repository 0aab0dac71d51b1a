package app.events;

/**
 * Receives the events of one type that it was subscribed to.
 */
public interface EventHandler<T> {
    void handle(T event);
}
