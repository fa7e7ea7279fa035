package com.galnolio.cacheflow.core;

public final class TexturePressure {
    /**
     * The bias is volatile because the render thread reads it; the other fields are touched only
     * from tick and observeVram.
     */
    private volatile float mipBias; private long last; private int overBudget; private boolean criticalVram;
    // Raises the bias after 8 net slow frames (over ~16.67 ms) or under VRAM pressure; lowers it slowly once frames recover.
    public void recordFrameNanos(long nanos){ if(nanos>16_666_667L)overBudget++; else overBudget=Math.max(0,overBudget-1); if(overBudget>=8 || criticalVram)mipBias=Math.min(2.0f,mipBias+0.25f); else if(overBudget==0)mipBias=Math.max(0.0f,mipBias-0.05f);}
    // VRAM counts as critical at 90% of the budget.
    public void observeVram(long usedBytes,long budgetBytes){criticalVram=budgetBytes>0&&usedBytes>=budgetBytes*9/10; if(criticalVram)mipBias=Math.min(2.0f,mipBias+0.25f);}  
    public float mipBias(){return mipBias;}
    /**
     * The first call only records a timestamp, so no frame is measured from zero.
     */
    public void tick(){long now=System.nanoTime(); if(last!=0)recordFrameNanos(now-last); last=now;}
}
