/*
 * Creates the shared services and hooks them to client events: each tick runs finished UI and map
 * commits on the client thread, each world render advances frame timing, and start-up probes
 * renderer classes.
 */
package com.galnolio.cacheflow;

import com.galnolio.cacheflow.core.MapWorkQueue;
import com.galnolio.cacheflow.core.OcclusionEngine;
import com.galnolio.cacheflow.core.RuntimeHooks;
import com.galnolio.cacheflow.core.TexturePressure;
import com.galnolio.cacheflow.core.UiPipeline;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public final class CacheFlowClient implements ClientModInitializer {
    /**
     * Static so the API and the mixins share these instances.
     */
    public static final UiPipeline UI = new UiPipeline();
    public static final MapWorkQueue MAPS = new MapWorkQueue();
    public static final OcclusionEngine OCCLUSION = new OcclusionEngine();
    public static final TexturePressure TEXTURES = new TexturePressure();

    @Override public void onInitializeClient() {
        // UI drains first, so up to 32 UI commits and then up to 64 map commits run per tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            UI.drain();
            MAPS.drain();
        });
        // The mip bias times rendered frames; client ticks come at a fixed rate.
        WorldRenderEvents.END.register(context -> TEXTURES.tick());
        RuntimeHooks.probe();
    }
}
