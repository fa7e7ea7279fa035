package com.galnolio.cacheflow.core;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class MapWorkQueue implements AutoCloseable {
    /**
     * A single daemon thread, so compute tasks run one at a time in submission order.
     */
    private final ExecutorService worker = Executors.newFixedThreadPool(1, r -> { Thread t=new Thread(r,"CacheFlow-Map"); t.setDaemon(true); return t; });
    private final ConcurrentLinkedQueue<Runnable> commits = new ConcurrentLinkedQueue<>();
    private final AtomicInteger pending = new AtomicInteger();
    // Rejects new work once 256 tasks are pending; the commit only runs if compute succeeded.
    public boolean submit(Runnable compute, Runnable commit) { if (pending.incrementAndGet()>256){pending.decrementAndGet();return false;} worker.execute(() -> { try { compute.run(); commits.offer(commit);} finally { pending.decrementAndGet(); }}); return true; }
    // Runs at most 64 ready commits per call.
    public void drain() { for (int i=0;i<64;i++){Runnable r=commits.poll(); if(r==null)break; r.run();}}
    /**
     * Interrupts running work; queued commits are left in place.
     */
    @Override public void close(){worker.shutdownNow();}
}
