/*
 * Checks that when the client socket cannot load its trust store, makeConnection reports it as a
 * failed secure connection. The test writes an empty plain file under the application directory
 * and points the server's trust store path below that file, so the trust store folder cannot be
 * made. It then expects a TPDException whose message starts with the server address, and removes
 * the file afterwards.
 */
package com.zennoro.inform.comm.tcl.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.util.TPDDirUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TPDCliSocketTest {

    @Test
    void aTrustStoreThatCannotBeLoadedFailsAsASecureConnectionFailure() throws Exception {
        // the trust store folder would go below a plain file, so it cannot be made
        File blocker = new File(TPDDirUtil.makeAppDir("cli-socket-test-blocker"));
        // The parent folders are made first so the empty file can be written even when the
        // application directory does not exist yet.
        blocker.getParentFile().mkdirs();
        Files.write(blocker.toPath(), new byte[0]);
        try {
            TPDCommInfo server = new TPDCommInfo("127.0.0.1", true, 1, null, null);
            server.setTrustStorePath("cli-socket-test-blocker/security");

            TPDException failure = assertThrows(TPDException.class, () -> new TPDCliSocket(server, null)
                    .makeConnection("user", "password", "", TPDAuthenticationMethod.CLEAR));
            assertEquals("127.0.0.1 : Failed to create secure connection.", failure.getMessage());
        } finally {
            // The file is deleted in finally so a failed assertion does not leave it behind to
            // block later runs.
            Files.delete(blocker.toPath());
        }
    }
}
