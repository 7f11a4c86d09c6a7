// Stand-in for Fabric API's Event, not the real class: a list of listeners that the stand-in game fires.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** invokerFactory gets the live listener list and returns a T that calls each listener in turn. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /**
     * A null listener is accepted here; Fabric API rejects it.
     */
    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** Drops every listener of every event (a fresh game start in the same JVM). */
    public static void resetAll() {
        synchronized (ALL) {
            for (Event<?> event : ALL) {
                event.listeners.clear();
            }
        }
    }
}
