/*
 * Callback registered through addLoadListener; it receives the storage system name once that
 * system's initial load completes.
 */
package com.zennoro.inform.api;

public interface TPDLoadListener 
{
    public void initialLoadCompleted(String _ssname);
}
