package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Fabric API's world render events: keeps the END listeners, and lets the host fire
 * the end of a rendered frame, which runs each of them. Not part of the mod jar.
 */
public final class WorldRenderEvents {
    public static final Event END = new Event();
    private WorldRenderEvents() {}
    public interface End { void onEnd(Object context); }
    public static final class Event {
        private final List<End> listeners = new CopyOnWriteArrayList<>();
        public void register(End listener) { listeners.add(listener); }
        // Called by the host at the end of each rendered frame.
        public void fire(Object context) { for (End listener : listeners) listener.onEnd(context); }
    }
}
