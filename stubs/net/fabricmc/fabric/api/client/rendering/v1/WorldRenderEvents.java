package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Stand-in for Fabric API's world render events: the host fires END at the end of each rendered
 * frame. Not part of the mod jar.
 */
public final class WorldRenderEvents {
    public static final ClientTickEvents.Event END = new ClientTickEvents.Event();
    private WorldRenderEvents() {}
}
