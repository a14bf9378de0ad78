/*
 * Reacts to certificate events by asking the API adapter to restart the array's connection. For
 * each event of this poll whose MODIFY names contain "cli", the array's IP address is looked up by
 * UID and a restart is requested with the reason text. A TPDException is logged with the
 * connection IP and array UID, and the remaining events are still processed. With no events,
 * nothing happens.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.exception.TPDException;

import java.util.concurrent.CountDownLatch;

public class TPDCertificateDataPollJob extends TPDDataPollJob {

    public TPDCertificateDataPollJob(TPDCommInfo server, boolean firstPoll, CountDownLatch pollDoneSignal) {
        super(server, firstPoll, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.CERTIFICATE };
    }

    @Override
    protected String getPollerName() {
        return "CertificatePoll";
    }

    @Override
    public void _runDataPoll() {
        pollCertificates();
    }

    private void pollCertificates() {

        if (events == null) {
            return;
        }

        events.forEach(event -> {
            // Each matching event issues its own restart request, so two such events in one poll
            // give two requests.
            if (event.getNames(TPDInternalEvent.CompClassType.MODIFY).contains("cli")) {
                try {
                    String ipAddress = TPDApi.getStorageArrayByUID(this.arrayUID).getIpAddress();
                    TPDApiAdapter.getInstance().notifyRestartConnection(ipAddress, this.arrayUID, false,
                            "Certificate has become invalid");
                } catch (TPDException ex) {
                    logger.error(serverInfo.getConnectionIP() + ":" + this.arrayUID
                            + ": Exception occured sending certificate invalid notification: ", ex);
                }
            }
        });

    }
}
