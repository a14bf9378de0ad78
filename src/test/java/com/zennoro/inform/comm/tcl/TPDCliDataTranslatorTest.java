package com.zennoro.inform.comm.tcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.file.TPDAuthProvider;
import com.zennoro.inform.data.file.op.TPDInstallFileService;
import com.zennoro.inform.data.file.op.TPDSetFsAuth;
import com.zennoro.inform.data.file.op.TPDStartStopFileService;
import com.zennoro.inform.data.host.op.TPDSetHost;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The array command of an operation is built from its op object through TpdTclOperations.xml.
 */
class TPDCliDataTranslatorTest {

    private static final String ARRAY_UID = "2FF70002AC00C0DE";

    private static TPDCliConnector connector;

    @BeforeAll
    static void start() throws Exception {
        File base = Files.createTempDirectory("tpd-store").toFile();
        System.setProperty("jetty.base", base.getAbsolutePath());
        TPDApi.getInstance();
        TPDArrayIdentifiersImpl.Builder identifiers = TPDArrayIdentifiersImpl.newBuilder().setUID(ARRAY_UID);
        TPDUidUtil.setUID(ARRAY_UID, identifiers);
        identifiers.setVersion(TPDCalculateUtil.makeTpdVersion("3.3.1.648"));
        TPDArrayIdentifiers.INSTANCE.put(ARRAY_UID, identifiers);
        TPDCommInfo commInfo = new TPDCommInfo("localhost", false, 5783, "test", "1");
        commInfo.setArrayUID(ARRAY_UID);
        connector = new TPDCliConnector(commInfo, true, null);
    }

    @Test
    void createVolumeSendsTheSetOptionsBeforeCpgNameAndSize() throws Exception {
        TPDCreateVolumeTPVV create = new TPDCreateVolumeTPVV();
        create.setName("vol1");
        create.setUserSpaceCpgName("FC_r5");
        create.setSize(1024L * 1024 * 1024);
        assertEquals("{createtpvv FC_r5 vol1 1024}",
                connector.makeTclCommand("CreateTPVV", create).toTclCommand());

        create.setCopySpaceCpgName("SSD_r1");
        create.setTdvv(true);
        create.setComment("first volume");
        assertEquals("{createtpvv -tdvv -snp_cpg SSD_r1 -comment {first volume} FC_r5 vol1 1024}",
                connector.makeTclCommand("CreateTPVV", create).toTclCommand());
    }

    @Test
    void modifyHostSendsOnlyTheChangedValues() throws Exception {
        assertEquals("{sethost host1}",
                connector.makeTclCommand("SetHost", new TPDSetHost("host1", null, -1, null)).toTclCommand());
        assertEquals("{sethost -name host2 -persona 11 host1}",
                connector.makeTclCommand("SetHost", new TPDSetHost("host1", "host2", 11, null)).toTclCommand());
    }

    @Test
    void listOptionWithNoValuesIsLeftOut() throws Exception {
        assertEquals("{setfs auth}",
                connector.makeTclCommand("SetFsAuth", new TPDSetFsAuth(List.of())).toTclCommand());
        assertEquals("{setfs auth -authproviders AD LOCAL}", connector.makeTclCommand("SetFsAuth",
                new TPDSetFsAuth(List.of(TPDAuthProvider.AD, TPDAuthProvider.LOCAL))).toTclCommand());
    }

    @Test
    void fileServicesNodesGoOnlyInTheirOption() throws Exception {
        String install = connector.makeTclCommand("InstallFileService",
                new TPDInstallFileService(List.of("0:2:1", "1:2:1"))).toTclCommand();
        assertTrue(install.startsWith("{setfs install -nodeslotportlist {0:2:1 1:2:1}"), install);
        assertFalse(install.contains("["), install); // no list's toString as a last word
        assertEquals("{startfs -nodes 0,1}", connector.makeTclCommand("StartFileService",
                new TPDStartStopFileService(List.of(0, 1))).toTclCommand());
        assertEquals("{stopfs -nodes 0,1}", connector.makeTclCommand("StopFileService",
                new TPDStartStopFileService(List.of(0, 1))).toTclCommand());
    }
}
