package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Fabric API's client tick events: keeps the END_CLIENT_TICK listeners, and lets the
 * host fire the end of a client tick, which runs each of them. Not part of the mod jar.
 */
public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();
    private ClientTickEvents() {}
    public interface EndTick { void onEndTick(Object client); }
    public static final class Event {
        private final List<EndTick> listeners = new CopyOnWriteArrayList<>();
        public void register(EndTick listener) { listeners.add(listener); }
        // Called by the host at the end of each client tick or frame.
        public void fire(Object client) { for (EndTick listener : listeners) listener.onEndTick(client); }
    }
}
