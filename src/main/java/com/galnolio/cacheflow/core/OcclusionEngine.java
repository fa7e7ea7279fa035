package com.galnolio.cacheflow.core;

/**
 * Pure boolean rules with no state.
 */
public final class OcclusionEngine {
    // Complex tile entities stay visible even when occluded, as long as they are in the frustum.
    public boolean visible(boolean inFrustum, boolean occluded, boolean complexTileEntity) { return inFrustum && (!occluded || complexTileEntity); }
    /**
     * A face counts only when it is exposed and has no solid neighbour.
     */
    public boolean interiorFace(boolean neighborSolid, boolean faceExposed) { return !neighborSolid && faceExposed; }
}
