/*
 * Turns stat requests into CLI commands and hands them to the inherited submit, which runs each
 * one on a pool thread that has its own socket. Replies are parsed into stat records afterwards by
 * thenApplyAsync on the common pool. getStats sends several raw commands at once and collects the
 * replies by command. The typed getters delegate to getAndTranslate, and getVlunStats picks one
 * host and volume pair out of the VLUN reply.
 */
package com.zennoro.inform.comm;

import com.google.common.base.Preconditions;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AsyncConnectorImpl extends BaseAsyncConnectorImpl implements AsyncConnector {




    /**
     * Passes the arguments on in the superclass's parameter order, which puts version and timezone
     * before password and arrayuid.
     */
    AsyncConnectorImpl(TPDCommInfo tpdCommInfo, String username, String password, String arrayuid, TPDVersion version, TimeZone timezone, TPDAuthenticationMethod authMethod) {
        super(tpdCommInfo, username, version, timezone, password, arrayuid, authMethod);
    }

    /**
     * Every command is submitted before any reply is awaited, and the result fails if any command
     * fails. When no commands are given, the method returns null rather than a future. Map keys
     * are the command strings, so a repeated command keeps only its last reply: getStats("a", "b",
     * "a") sends three commands but yields two entries, with "a" mapped to the third reply.
     */
    @Override
    public CompletableFuture<Map<String, TPDCliResponse>> getStats(String... statCmds) {

        if (statCmds.length > 0) {


          List<CompletableFuture<TPDCliResponse>> cfList = new LinkedList<>();
            for (int x = 0; x < statCmds.length; x++) {
                cfList.add(submit(statCmds[x]));
            }

            CompletableFuture<List<TPDCliResponse>> allDoneFuture = getAllDone(cfList);

            return allDoneFuture.thenApplyAsync(responseList ->  {

                Map<String,TPDCliResponse> responseMap = new HashMap<>();

                // responseList is in the same order as statCmds, so index x pairs each command
                // with its own reply.
                for (int x = 0; x < statCmds.length; x++) {
                   responseMap.put(statCmds[x], responseList.get(x));
                }

                return responseMap;
            });

        }
        return null;

    }


    /**
     * Completes with the results in cfList order once every future is done, so join cannot block
     * here. If any future fails, allOf fails and the mapping step is skipped, so the returned
     * future fails as well.
     */
    private <T> CompletableFuture<List<T>> getAllDone(List<CompletableFuture<T>> cfList) {
        return CompletableFuture
                .allOf(cfList.toArray(new CompletableFuture[cfList.size()]))
                .thenApply(v -> cfList.stream()
                        .map(future -> future.join())
                        .collect(Collectors.toList())
                );
    }


    @Override
    public CompletableFuture<TPDCliResponse> getRawVlunStats(TPDLpid lpid) {
        Objects.nonNull(arrayuid);
        Objects.nonNull(lpid);
        TclServerCommand cmd = TclDynamicCommands.GET_STAT_VLUN.get().portMasks(new TranslationMetaData(arrayuid), lpid).build();
        return submit(cmd.toTclCommand());
    }

    /**
     * Sends the same command as getRawVlunStats and then parses the reply on the common pool. The
     * future holds the first record whose host and volume names both match. It holds null when
     * nothing parses or when no record matches.
     */
    @Override
    public CompletableFuture<TPDVlunStatsRecord> getVlunStats(TPDLpid lpid, String hostName, String volumeName) {

        Preconditions.checkNotNull(arrayuid);
        Objects.nonNull(lpid);
        TclServerCommand cmd = TclDynamicCommands.GET_STAT_VLUN.get().portMasks(new TranslationMetaData(arrayuid), lpid).build();
        CompletableFuture<TPDCliResponse> submit = submit(cmd.toTclCommand());


        CompletableFuture<TPDVlunStatsRecord> translate = submit.thenApplyAsync((response -> {
            List<TPDVlunStatsRecord> objects = getTpdBaseObjects(response, TPDVlunStatsRecord.class);
            if (objects == null) {
                return null;
            }
            for (TPDBaseObject object : objects) {

                TPDVlunStatsRecord record = (TPDVlunStatsRecord) object;

                String recordHost = record.getHostName();

                String recordVolume = record.getVolumeName();

                // StringUtils.equals is null-safe, so a null hostName matches only a record whose
                // host name is also null.
                if (StringUtils.equals(hostName, recordHost) && StringUtils.equals(volumeName, recordVolume)) {
                    // The matched record gets a UID that TPDUidUtil builds from the array uid, the
                    // volume name and the host name, on top of the createUID call already made in
                    // getTpdBaseObjects.
                    TPDUidUtil.setUID(arrayuid, record, record.getVolumeName(), record.getHostName());
                    return record;
                }
            }

            return null;
        }));

        return translate;

    }

    /**
     * Each typed getter sends a fixed command word and parses the reply into the given record
     * class. The future may hold null when nothing parses.
     */
    @Override
    public CompletableFuture<List<TPDDiskStatsRecord>> getDisksStats() {
      return getAndTranslate("getstatd", TPDDiskStatsRecord.class);
    }

    @Override
    public CompletableFuture<List<TPDPortStatsRecord>> getPortsStats() {
        return getAndTranslate("getstatport", TPDPortStatsRecord.class);
    }

    @Override
    public CompletableFuture<List<TPDVlunStatsRecord>> getNodesCmpStats() {
        return getAndTranslate("getstatcmp", TPDVlunStatsRecord.class);
    }



    /**
     * Polls once a second until the pool has no running task and an empty queue. Parsing steps
     * that thenApplyAsync runs on the common pool are not counted, so they may still be pending
     * when this returns.
     */
    @Override
    public void waitUntilDone() throws Exception {
        while (es.getActiveCount() != 0 || es.getQueue().size() != 0) {
            TimeUnit.SECONDS.sleep(1);
        }
    }



}
