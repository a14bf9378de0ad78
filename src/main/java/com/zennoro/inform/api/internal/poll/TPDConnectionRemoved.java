package com.zennoro.inform.api.internal.poll;

import com.zennoro.inform.data.comm.TPDCommInfo;

/**
 * Callback run when the given connection has been removed, for the given reason.
 */
public interface TPDConnectionRemoved {
    void removedRemote(TPDCommInfo connection, String reason);
}
