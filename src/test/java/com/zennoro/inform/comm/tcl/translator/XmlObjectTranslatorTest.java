/*
 * Checks the whole path from a raw gethost answer to TPDHost objects. The test starts the library
 * on a fresh store and registers an interface tracker for the array, whose map gives the field
 * positions for gethostInd. It then reads the answer through TclSocketReader and hands its objects
 * to XmlObjectTranslator.makeObjects for the same array UID.
 */
package com.zennoro.inform.comm.tcl.translator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.data.host.TPDHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * TpdTclMapping.xml turns an array answer into objects, reading each field through the interface map.
 */
class XmlObjectTranslatorTest {

    @Test
    void hostAnswerBecomesAHostWithItsDescriptors() throws Exception {
        File base = Files.createTempDirectory("tpd-store").toFile();
        System.setProperty("jetty.base", base.getAbsolutePath());
        TPDApi.getInstance();
        String arrayUID = "2FF70002AC00F00D";
        // The map puts name at position 0, id at 1, persona at 2 and location at 3; the translator
        // finds it through the tracker for this UID, so the put must come before makeObjects.
        TPDTclDataTrackerFactory.getInstance().putIfcTracker(arrayUID,
                TPDTclInterfaceDataTracker.newBuilder("localhost", arrayUID).setInterfacesMap(ImmutableMap.of("gethostInd",
                        ImmutableMap.of("name", 0, "id", 1, "persona", 2, "location", 3))));

        TclSocketReader reader = new TclSocketReader();
        reader.setUsername("tester");
        reader.setCommand(TclCommandBuilder.newBuilder("gethost").build());
        TPDCliResponse answer = reader.readResponse(false,
                new BufferedReader(new StringReader("0 {{host1 7 11 {rack 4}}}\n")));

        List<TPDHost> hosts = XmlObjectTranslator.makeObjects(arrayUID, TPDHost.class, answer.getObjectsList(),
                new TranslationMetaData(arrayUID));

        assertEquals(1, hosts.size());
        assertEquals("host1", hosts.get(0).getName());
        assertEquals(7, hosts.get(0).getID());
        assertEquals(11, hosts.get(0).getPersona());
        // The location field lands in the host's descriptors rather than on the host itself.
        assertEquals("rack 4", hosts.get(0).getDescriptors().getLocation());
    }
}
