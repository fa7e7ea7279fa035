/*
 * Reads the first client entrypoint class name from fabric.mod.json on the classpath, creates that
 * class reflectively and starts it before making any API call. It then uses CacheFlowApi as
 * another mod would: it queues three map and three tooltip work pairs, asks for draw decisions, a
 * cached map colour and the mip bias, and reports VRAM use. Three end-of-tick and end-of-frame
 * events follow so that queued commits can run. Each callback prints the thread it runs on.
 */
package com.galnolio.cacheflow.example;

import com.galnolio.cacheflow.api.CacheFlowApi;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

/**
 * Does the host's part: loads the mod as Fabric Loader would, uses it as another mod would, and
 * ends client ticks and frames as the game would, through the stand-ins of stubs/.
 */
public final class HostExample {
    public static void main(String[] args) throws Exception {
        String entrypoint;
        // If the resource is absent, getResourceAsStream returns null and the InputStreamReader
        // constructor throws a NullPointerException.
        try (Reader in = new InputStreamReader(HostExample.class.getResourceAsStream("/fabric.mod.json"))) {
            // Only the first client entrypoint is used, and the chain throws if entrypoints or
            // client is absent.
            entrypoint = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        }
        System.out.println("client entrypoint: " + entrypoint);
        ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();

        for (int i = 1; i <= 3; i++) {
            // The lambdas need an effectively final copy of the loop counter.
            int n = i;
            CacheFlowApi.submitMapWork(() -> say("map compute " + n), () -> say("map commit " + n));
            CacheFlowApi.prepareHoveredTooltip(() -> say("tooltip preparation " + n), () -> say("tooltip commit " + n));
        }
        System.out.println("shouldDraw(in frustum, occluded, simple) = " + CacheFlowApi.shouldDraw(true, true, false));
        System.out.println("shouldDraw(in frustum, occluded, complex) = " + CacheFlowApi.shouldDraw(true, true, true));
        System.out.println("cached map colour = " + CacheFlowApi.cachedMapColor("minecraft:grass_block", () -> "#7fb238"));
        // The shifts turn MiB into bytes, so 950 of 1024 MiB is about 92.8% of the budget.
        CacheFlowApi.observeVram(950L << 20, 1024L << 20);
        System.out.println("VRAM 950 of 1024 MiB; mip bias = " + CacheFlowApi.recommendedMipBias());
        for (int tick = 1; tick <= 3; tick++) {
            // Frames 10 ms apart are shorter than the fast frame time of about 16.67 ms used in
            // RulesTest.
            Thread.sleep(10);
            System.out.println("end of client tick and frame " + tick);
            // Listeners receive null as the client, and the tick fires before the frame in each
            // round.
            ClientTickEvents.END_CLIENT_TICK.fire(null);
            WorldRenderEvents.END.fire(null);
        }
        System.out.println("mip bias = " + CacheFlowApi.recommendedMipBias());
    }

    private static void say(String what) { System.out.println(what + " on thread " + Thread.currentThread().getName()); }
}
