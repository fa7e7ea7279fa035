/*
 * Runs preparation work on one daemon thread and queues each render commit for a caller thread to
 * run via drain; unlike the map queue, submissions are unbounded.
 */
package com.galnolio.cacheflow.core;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UiPipeline implements AutoCloseable {
    private final ExecutorService worker = Executors.newFixedThreadPool(1, r -> { Thread t=new Thread(r,"CacheFlow-UI"); t.setDaemon(true); return t; });
    private final ConcurrentLinkedQueue<Runnable> ready = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean closed = new AtomicBoolean();

    public void submit(Runnable preparation, Runnable renderCommit) {
        // After close, submissions are dropped; if preparation throws, its commit is never queued.
        if (!closed.get()) worker.execute(() -> { preparation.run(); ready.offer(renderCommit); });
    }
    // Runs at most 32 ready commits per call.
    public void drain() { for (int i=0;i<32;i++) { Runnable r=ready.poll(); if(r==null) break; r.run(); } }
    /**
     * compareAndSet makes repeat calls no-ops.
     */
    @Override public void close(){ if(closed.compareAndSet(false,true)) worker.shutdownNow(); }
}
