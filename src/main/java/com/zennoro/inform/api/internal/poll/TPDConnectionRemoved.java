package com.zennoro.inform.api.internal.poll;

import com.zennoro.inform.data.comm.TPDCommInfo;

/**
 * Callback run when the connection for the given uid has been removed.
 */
public interface TPDConnectionRemoved {
    void removedRemote(TPDCommInfo connection, String uid);
}
