/*
 * Starts the client once through the entrypoint that fabric.mod.json names, then drives each
 * feature through CacheFlowApi and through fired tick and frame events. The tests share that one
 * client, with its queues, colour cache and mip bias, so later assertions are written relative to
 * the current state. The until helper repeats an action, either a tick, a frame or a direct
 * handler call, until the expected callbacks have run. A shared helper checks that computes run in
 * order on a named worker and that commits wait for a tick.
 */
package com.galnolio.cacheflow;

import static org.junit.jupiter.api.Assertions.*;

import com.galnolio.cacheflow.api.CacheFlowApi;
import com.galnolio.cacheflow.core.RuntimeHooks;
import com.galnolio.cacheflow.mixin.ContainerScreenMixin;
import com.galnolio.cacheflow.mixin.MapRendererMixin;
import com.galnolio.cacheflow.mixin.ScreenMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test per feature, with the client started through the entrypoint that fabric.mod.json names. */
class ClientTest {
    /**
     * Lets the polled action throw checked exceptions, such as those from the reflective invoke.
     */
    interface Step { void run() throws Exception; }
    static String entrypoint;

    static JsonObject json(String resource) { return JsonParser.parseReader(new InputStreamReader(ClientTest.class.getResourceAsStream("/" + resource))).getAsJsonObject(); }
    static void tick() { ClientTickEvents.END_CLIENT_TICK.fire(null); }
    // Runs step until done holds, for at most five seconds.
    static void until(BooleanSupplier done, Step step) throws Exception {
        // 5,000,000,000 ns is the five-second deadline.
        long end = System.nanoTime() + 5_000_000_000L;
        // The condition is checked before each step, so an already true condition runs no step,
        // and the 1 ms park gives worker threads time between steps.
        while (!done.getAsBoolean()) { assertTrue(System.nanoTime() < end, "timed out"); step.run(); LockSupport.parkNanos(1_000_000); }
    }

    @BeforeAll static void startClient() throws Exception {
        entrypoint = json("fabric.mod.json").getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
    }

    @Test void modStartDrainsBothQueuesAtTheEndOfEachTick() throws Exception {
        assertEquals(CacheFlowClient.class.getName(), entrypoint);
        List<String> ran = new CopyOnWriteArrayList<>();
        CacheFlowApi.submitMapWork(() -> {}, () -> ran.add("map"));
        CacheFlowApi.prepareHoveredTooltip(() -> {}, () -> ran.add("tooltip"));
        // The computes do nothing; only a fired tick can run the two commits.
        until(() -> ran.size() == 2, ClientTest::tick);
    }

    // Three works run in order on the worker; their commits wait for a tick and run on the client thread.
    static void offThreadThenTick(BiConsumer<Runnable, Runnable> submit, String worker) throws Exception {
        // Captured so that each commit can record whether it runs on the thread that submitted it.
        Thread client = Thread.currentThread();
        List<String> log = new CopyOnWriteArrayList<>();
        // Computes log index plus thread name; commits log index plus whether they ran on the
        // client thread.
        for (int i = 0; i < 3; i++) { int n = i; submit.accept(() -> log.add(n + Thread.currentThread().getName()), () -> log.add(n + "" + (Thread.currentThread() == client))); }
        // No tick fires here, so the three entries must be the computes alone.
        until(() -> log.size() == 3, () -> {});
        assertEquals(List.of("0" + worker, "1" + worker, "2" + worker), log);
        until(() -> log.size() == 6, ClientTest::tick);
        assertEquals(List.of("0true", "1true", "2true"), log.subList(3, 6));
    }

    /**
     * submitMapWork reports whether the work was accepted, and each submission here must be.
     */
    @Test void mapWorkComputesInOrderAndCommitsOnTheClientThread() throws Exception { offThreadThenTick((compute, commit) -> assertTrue(CacheFlowApi.submitMapWork(compute, commit)), "CacheFlow-Map"); }

    @Test void tooltipsArePreparedOffThreadAndCommitOnTheClientThread() throws Exception { offThreadThenTick(CacheFlowApi::prepareHoveredTooltip, "CacheFlow-UI"); }

    @Test void mapColorsEvaluateOncePerKeyUntilInvalidated() {
        AtomicInteger evaluations = new AtomicInteger();
        // The supplier returns its own call count, so the result shows how often it ran: 1 and 1
        // for the cached "stone", 2 for the new key, and 3 once invalidation forces "stone" again.
        assertEquals(1, CacheFlowApi.cachedMapColor("stone", evaluations::incrementAndGet));
        assertEquals(1, CacheFlowApi.cachedMapColor("stone", evaluations::incrementAndGet));
        assertEquals(2, CacheFlowApi.cachedMapColor("grass", evaluations::incrementAndGet));
        CacheFlowApi.invalidateMapColors();
        assertEquals(3, CacheFlowApi.cachedMapColor("stone", evaluations::incrementAndGet));
    }

    @Test void drawRules() {
        // Read as (in frustum, occluded, complex): draw when in frustum and not occluded, or when
        // occluded but complex, and never outside the frustum.
        assertTrue(CacheFlowApi.shouldDraw(true, false, false) && CacheFlowApi.shouldDraw(true, true, true));
        assertFalse(CacheFlowApi.shouldDraw(true, true, false) || CacheFlowApi.shouldDraw(false, false, true));
        assertTrue(CacheFlowClient.OCCLUSION.interiorFace(false, true));
        assertFalse(CacheFlowClient.OCCLUSION.interiorFace(true, true) || CacheFlowClient.OCCLUSION.interiorFace(false, false));
    }

    @Test void mipBiasRisesUnderVramPressureAndFallsWithFastFrames() throws Exception {
        float before = CacheFlowApi.recommendedMipBias();
        CacheFlowApi.observeVram(900, 1000);
        float raised = CacheFlowApi.recommendedMipBias();
        // 900 of 1000 raises the bias by 0.25 at once, capped at 2; before may be nonzero because
        // other tests share this state.
        assertEquals(Math.min(2f, before + 0.25f), raised, 1e-6f);
        CacheFlowApi.observeVram(0, 1000);
        // Client ticks, 50 ms apart in the game, are not frames.
        for (int i = 0; i < 9; i++) { Thread.sleep(20); tick(); }
        // Ticks 20 ms apart leave the bias unchanged, so only frame events feed the frame timing.
        assertEquals(raised, CacheFlowApi.recommendedMipBias());
        // Frames fired about 1 ms apart count as fast, and a run of them lowers the bias.
        until(() -> CacheFlowApi.recommendedMipBias() < raised, () -> WorldRenderEvents.END.fire(null));
    }

    @Test void registeredMixinsDrainTheirQueueAtRenderHead() throws Exception {
        JsonObject config = json("cacheflow.mixins.json");
        assertEquals(ScreenMixin.class.getPackageName(), config.get("package").getAsString());
        // The order of the client mixin list is compared as written.
        assertEquals("[\"ScreenMixin\",\"ContainerScreenMixin\",\"MapRendererMixin\"]", config.get("client").toString());
        // Each mixin is created as an anonymous subclass, so getSuperclass() returns the mixin
        // class itself.
        for (Object mixin : new Object[] { new ScreenMixin() {}, new ContainerScreenMixin() {}, new MapRendererMixin() {} }) {
            // This relies on the handler being the first method the mixin class declares.
            Method handler = mixin.getClass().getSuperclass().getDeclaredMethods()[0];
            handler.setAccessible(true);
            // Fills int and float parameters with zero and every other parameter with null.
            Object[] args = Arrays.stream(handler.getParameterTypes()).map(t -> t == int.class ? (Object) 0 : t == float.class ? 0f : null).toArray();
            List<String> ran = new CopyOnWriteArrayList<>();
            // The map mixin drains map commits and the two screen mixins drain tooltip commits.
            if (mixin instanceof MapRendererMixin) CacheFlowApi.submitMapWork(() -> {}, () -> ran.add("map"));
            else CacheFlowApi.prepareHoveredTooltip(() -> {}, () -> ran.add("tooltip"));
            // No tick fires here, so only the handler call can run the commit.
            until(() -> !ran.isEmpty(), () -> handler.invoke(mixin, args));
        }
    }

    @Test void runtimeHooksTakeTheFirstNameThatRuns() {
        Class<?>[] oneInt = { int.class };
        // "missing" does not exist and charAt(3) throws on "abc", so repeat(3) is the first name
        // that runs.
        assertEquals("abcabcabc", RuntimeHooks.invoke("abc", new String[] { "missing", "charAt", "repeat" }, oneInt, 3));
        // If no name runs, the result is null.
        assertNull(RuntimeHooks.invoke("abc", new String[] { "missing", "charAt" }, oneInt, 3));
    }
}
