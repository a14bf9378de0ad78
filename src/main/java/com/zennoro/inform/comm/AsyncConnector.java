/*
 * Contract for sending CLI stat commands to one array without blocking: each query returns a
 * CompletableFuture that holds either the raw replies or parsed stat records. killAndWait and
 * waitUntilDone are the blocking calls, one to close the connector and one to wait for its queued
 * work.
 */
package com.zennoro.inform.comm;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface AsyncConnector {

    CompletableFuture<Map<String, TPDCliResponse>> getStats(String... statCmds);


    CompletableFuture<TPDCliResponse> getRawVlunStats(TPDLpid lpid);

    CompletableFuture<TPDVlunStatsRecord> getVlunStats(TPDLpid lpid, String hostName, String volumeName);

    <T extends TPDBaseObject> CompletableFuture<List<T>> getAndTranslate(String tpdDynamicCommand, Class<T> type);


    CompletableFuture<List<TPDDiskStatsRecord>> getDisksStats();

    CompletableFuture<List<TPDPortStatsRecord>> getPortsStats();

    CompletableFuture<List<TPDVlunStatsRecord>> getNodesCmpStats();

    void killAndWait();

    void waitUntilDone() throws Exception;
}
