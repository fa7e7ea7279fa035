/*
 * Tests each core engine directly on a fresh instance, calling drain and recordFrameNanos by hand
 * rather than through events. It covers drain caps and order, a failing compute, refusal under 256
 * pending works, a closed pipeline, and how frame times and VRAM use move the mip bias.
 */
package com.galnolio.cacheflow;

import static org.junit.jupiter.api.Assertions.*;

import com.galnolio.cacheflow.core.MapWorkQueue;
import com.galnolio.cacheflow.core.TexturePressure;
import com.galnolio.cacheflow.core.UiPipeline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The rules that the features rest on, each on a fresh engine. */
class RulesTest {
    /**
     * SLOW is one nanosecond above FAST, which is about 1/60 s, so the boundary between slow and
     * fast frames lies between these two values.
     */
    static final long SLOW = 16_666_668L, FAST = 16_666_667L;

    // One drain runs the first cap of cap + 10 ready commits, the next drain the rest, in order.
    static void assertDrainCap(BiConsumer<Runnable, Runnable> submit, Runnable drain, int cap) throws Exception {
        List<Integer> ran = new CopyOnWriteArrayList<>();
        CountDownLatch queued = new CountDownLatch(1);
        for (int i = 0; i < cap + 10; i++) { int n = i; submit.accept(() -> {}, () -> ran.add(n)); }
        // Computes run in order, so when this last compute releases the latch, all earlier
        // computes have finished.
        submit.accept(queued::countDown, () -> {});
        queued.await();
        // With cap 64, the first drain runs commits 0 to 63 of 74, and the second runs 64 to 73.
        drain.run();
        assertEquals(IntStream.range(0, cap).boxed().toList(), ran);
        drain.run();
        assertEquals(IntStream.range(0, cap + 10).boxed().toList(), ran);
    }

    /**
     * try-with-resources closes the queue after the test.
     */
    @Test void mapDrainRunsAtMost64CommitsInOrder() throws Exception { try (MapWorkQueue maps = new MapWorkQueue()) { assertDrainCap(maps::submit, maps::drain, 64); } }

    @Test void uiDrainRunsAtMost32CommitsInOrder() throws Exception { try (UiPipeline ui = new UiPipeline()) { assertDrainCap(ui::submit, ui::drain, 32); } }

    @Test void mapComputeThatThrowsQueuesNoCommit() throws Exception {
        try (MapWorkQueue maps = new MapWorkQueue()) {
            List<String> ran = new CopyOnWriteArrayList<>();
            // A compute that throws queues no commit, and later work still runs.
            maps.submit(() -> { throw new IllegalStateException("thrown by the test"); }, () -> ran.add("failed"));
            maps.submit(() -> {}, () -> ran.add("ok"));
            ClientTest.until(() -> ran.contains("ok"), maps::drain);
            assertEquals(List.of("ok"), ran);
        }
    }

    @Test void mapQueueRefusesWorkWhile256ArePending() throws Exception {
        try (MapWorkQueue maps = new MapWorkQueue()) {
            CountDownLatch release = new CountDownLatch(1);
            // Each compute blocks on the latch, so all 256 works stay pending.
            for (int i = 0; i < 256; i++) assertTrue(maps.submit(() -> { try { release.await(); } catch (InterruptedException ignored) {} }, () -> {}));
            assertFalse(maps.submit(() -> {}, () -> {}));
            release.countDown();
            // The submit in the condition is accepted again once the blocked computes finish.
            ClientTest.until(() -> maps.submit(() -> {}, () -> {}), () -> {});
        }
    }

    @Test void closedUiPipelineQueuesNothing() {
        UiPipeline ui = new UiPipeline();
        // Closed before any submit, so neither the preparation nor the commit may run.
        ui.close();
        List<String> ran = new CopyOnWriteArrayList<>();
        ui.submit(() -> ran.add("preparation"), () -> ran.add("commit"));
        ui.drain();
        assertEquals(List.of(), ran);
    }

    static void frames(TexturePressure textures, long nanos, int count) { for (int i = 0; i < count; i++) textures.recordFrameNanos(nanos); }

    @Test void mipBiasRisesAfterEightNetSlowFramesAndFallsOnceRecovered() {
        TexturePressure textures = new TexturePressure();
        // A fast frame cancels one slow frame, so 7 slow, 1 fast and 1 slow give a net 7, one
        // short of a raise.
        frames(textures, SLOW, 7); frames(textures, FAST, 1); frames(textures, SLOW, 1);
        assertEquals(0f, textures.mipBias());
        frames(textures, SLOW, 1);
        assertEquals(0.25f, textures.mipBias());
        // Ten more slow frames take the bias to its cap of 2.
        frames(textures, SLOW, 10);
        assertEquals(2f, textures.mipBias());
        // 18 fast frames lower it by only 0.05 to 1.95, and 50 more bring it to 0.
        frames(textures, FAST, 18);
        assertEquals(1.95f, textures.mipBias(), 1e-6f);
        frames(textures, FAST, 50);
        assertEquals(0f, textures.mipBias());
    }

    @Test void vramAtNinetyPercentOfTheBudgetRaisesTheBiasEachFrame() {
        TexturePressure textures = new TexturePressure();
        // 899 of 1000 is 89.9%, under the 90% line, and a budget of zero raises nothing.
        textures.observeVram(899, 1000);
        textures.observeVram(5, 0);
        assertEquals(0f, textures.mipBias());
        textures.observeVram(900, 1000);
        frames(textures, FAST, 1);
        // One frame after observing 900 of 1000, the bias is 0.5.
        assertEquals(0.5f, textures.mipBias());
        textures.observeVram(899, 1000);
        frames(textures, FAST, 1);
        // Back under 90%, one fast frame lowers the bias by 0.05 to 0.45.
        assertEquals(0.45f, textures.mipBias(), 1e-6f);
    }
}
