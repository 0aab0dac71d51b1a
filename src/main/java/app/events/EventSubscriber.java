package app.events;

import java.util.concurrent.Executor;

/**
 * Registers listeners for events of a given class.
 */
public interface EventSubscriber {

    /**
     * @param clazz The Event class to subscribe to.
     * @param executor {@link Executor} used to run the subscriber.
     * @param subscriber The listener for the Event.
     *
     * @param <T> The Event type.
     */
    <T> void subscribe(Class<T> clazz, Executor executor, EventHandler<? super T> subscriber);
}
