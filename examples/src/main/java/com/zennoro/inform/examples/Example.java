package com.zennoro.inform.examples;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;

import java.net.InetAddress;
import java.util.concurrent.Callable;

/**
 * The caller's part, start to end: connect to an array (the stand-in array of stubs/ while it
 * runs), list the array and its volumes, create a volume and see it after a poll, create a host and
 * export the volume to it, start the import subsystem, disconnect. Everything else (stores,
 * trackers, pollers, listeners) the library sets up itself.
 *
 * Settings (system properties): standin.port (the array's command port), standin.user,
 * standin.password, example.cpg (the CPG the volume is carved from).
 */
public final class Example {

    public static void main(final String[] args) throws Exception {
        final String ip = InetAddress.getLoopbackAddress().getHostAddress();
        // Integer.getInteger falls back to the default port both when the property is unset and
        // when it is not a number.
        final int port = Integer.getInteger("standin.port", TPDCommInfo.CLI_PORT);
        final String cpg = System.getProperty("example.cpg", "CPG_R5");

        final TPDApi api = TPDApi.getInstance();
        // The returned UID is the key for every later lookup and poll of this array.
        final String arrayUID = api.connect(ip, System.getProperty("standin.user", "admin"),
                System.getProperty("standin.password", "admin"), false, port, api.getDefaultEventPort(), "Example",
                TPDAuthenticationMethod.CLEAR);
        try {
            // The reads below rely on the library's first full load of the array, so they wait for
            // it.
            await(() -> api.isInitialGlobalLoadComplete(ip));
            final TPDStorageArray array = TPDApi.getStorageArrayByUID(arrayUID);
            System.out.println("Array: " + array.getName() + " (" + arrayUID + ")");
            for (TPDVolume volume : api.getProvisioningManager().getVolumes(array)) {
                System.out.println("  volume " + volume.getName());
            }

            // The size is 1024 * 1024 * 1024 = 1073741824 bytes.
            api.getProvisioningManager().createVolume(array, new TPDCreateVolumeFP("example_vv", 1, -1, -1, -1,
                    "made by Example", false, new TPDVolumeSpaceSet(cpg, -1, -1), null, 1024L * 1024 * 1024, null,
                    null, -1, -1, -1)); // fully provisioned: a thin volume needs a licence
            // Polls at once, so the new volume appears without waiting for the regular poll.
            api.getPollingManager().pollNow(arrayUID);
            await(() -> api.getProvisioningManager().getVolumes(array).stream()
                    .anyMatch(v -> "example_vv".equals(v.getName())));
            System.out.println("Created volume example_vv");

            final TPDCreateHost host = new TPDCreateHost("example_host", null, null, null, null, null, null, null);
            host.setPersona(2);
            host.setFCPaths("example_host", new String[] {"10000000C9E0E0E0"}, false);
            api.getHostManager().createHost(array, host);
            api.getProvisioningManager().createVLUN(array,
                    new TPDCreateVlun("example_vv", 1, "1", null, "example_host", false, false));
            api.getPollingManager().pollNow(arrayUID);
            await(() -> api.getProvisioningManager().getVluns(array).stream()
                    .anyMatch(v -> "example_host".equals(v.getHostName())));
            System.out.println("Created host example_host and exported example_vv to it as LUN 1");

            // Called for its effect of starting the import subsystem; the manager it returns is
            // not used.
            api.getOiuManager();
            System.out.println("Import subsystem started");
        } finally {
            // Runs even when a step above fails, so the session is always closed.
            api.disconnect(ip, true, "example done");
            System.out.println("Disconnected");
        }
        // System.exit ends the JVM whatever threads are still running.
        System.exit(0);
    }

    /** Waits up to a minute for the library's pollers to show the expected state. */
    private static void await(final Callable<Boolean> condition) throws Exception {
        // The condition is checked up to 61 times, with 60 one-second sleeps between checks,
        // before it gives up.
        for (int i = 0; !condition.call(); i++) {
            if (i == 60) {
                throw new IllegalStateException("the array did not show the expected state within a minute");
            }
            Thread.sleep(1000);
        }
    }
}
