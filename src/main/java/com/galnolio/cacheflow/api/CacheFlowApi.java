/*
 * Static entry points forwarding to the shared client services, plus a map-color cache held until
 * invalidated.
 */
package com.galnolio.cacheflow.api;

import com.galnolio.cacheflow.CacheFlowClient;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class CacheFlowApi {
    private static final ConcurrentHashMap<Object, Object> MAP_COLORS=new ConcurrentHashMap<>();
    private CacheFlowApi() {}
    /**
     * Returns false when 256 tasks are already pending, and the commit then never runs.
     */
    public static boolean submitMapWork(Runnable compute, Runnable renderCommit) { return CacheFlowClient.MAPS.submit(compute, renderCommit); }
    /**
     * The evaluator runs only for absent keys; a null result isn't stored, so it is recomputed on
     * the next call.
     */
    @SuppressWarnings("unchecked") public static <T> T cachedMapColor(Object stateKey, Supplier<T> evaluator) { return (T) MAP_COLORS.computeIfAbsent(stateKey, k -> evaluator.get()); }
    public static void invalidateMapColors() { MAP_COLORS.clear(); }
    public static void prepareHoveredTooltip(Runnable nbtRead, Runnable renderCommit) { CacheFlowClient.UI.submit(nbtRead, renderCommit); }
    public static boolean shouldDraw(boolean frustumVisible, boolean occluded, boolean complexTileEntity) { return CacheFlowClient.OCCLUSION.visible(frustumVisible, occluded, complexTileEntity); }
    public static float recommendedMipBias() { return CacheFlowClient.TEXTURES.mipBias(); }
    /**
     * For example, 900 of 1000 bytes used counts as critical and raises the bias by 0.25.
     */
    public static void observeVram(long usedBytes, long budgetBytes) { CacheFlowClient.TEXTURES.observeVram(usedBytes, budgetBytes); }
}
