/*
 * Checks the per-array trackers the Tcl layer keeps. The factory stores interface trackers in the
 * library's data store, keyed by array UID. An auth tracker copied through its builder keeps its
 * identity. An xlat tracker gives the English catalog for a locale that has xlats but no catalog
 * of its own. Each test uses its own array UID, so results in the shared store do not mix.
 */
package com.zennoro.inform.comm.tcl.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.datastore.TPDDataStore;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library's start hands its own object store to the command layer: no caller sets it.
 */
class TPDTclDataTrackerFactoryTest {

    @BeforeAll
    static void start() throws Exception {
        // jetty.base is pointed at a new temporary folder before the library starts, so each run
        // starts against an empty base folder.
        File base = Files.createTempDirectory("tpd-store").toFile();
        System.setProperty("jetty.base", base.getAbsolutePath());
        TPDApi.getInstance();
    }

    @Test
    void trackerPutThroughTheFactoryLandsInTheLibraryStore() {
        String arrayUID = "2FF70002AC000001";
        TPDTclDataTrackerFactory factory = TPDTclDataTrackerFactory.getInstance();
        // The UID is unknown at first, so the later lookups prove this put and not one from
        // another test.
        assertNull(factory.getIfcTracker(arrayUID));

        // putIfcTracker is given the builder itself, with only a constants map set, rather than a
        // built tracker.
        factory.putIfcTracker(arrayUID, TPDTclInterfaceDataTracker.newBuilder("127.0.0.1", arrayUID)
                .setConstantsMap(ImmutableMap.of("nodsk", 255)));

        assertTrue(factory.hasIfcTracker(arrayUID));
        TPDTclInterfaceDataTracker stored = factory.getIfcTracker(arrayUID);
        assertEquals(255, stored.getNumericConstant("nodsk").intValue());
        // Exactly one tracker sits under this UID in TPDDataStore, which shows that the factory
        // writes into the same store the library returns.
        assertEquals(1, TPDDataStore.getInstance().get(TPDTclInterfaceDataTracker.class, arrayUID).size());
    }

    @Test
    void authTrackerRebuiltFromACopyKeepsItsArray() {
        String arrayUID = "2FF70002AC000002";
        TPDTclAuthDataTracker tracker = TPDTclAuthDataTracker.newBuilder("127.0.0.2", arrayUID)
                .setRbacRightsDescrMap(ImmutableMap.of(1L, "volume_create")).build();

        // newBuilder(tracker) starts a builder from an existing tracker, and build then gives a
        // separate tracker.
        TPDTclAuthDataTracker copy = TPDTclAuthDataTracker.newBuilder(tracker).build();

        assertEquals("127.0.0.2", copy.getIpAddress());
        assertEquals(arrayUID, copy.getArrayUID());
        // Address, array UID, own UID and the rights map all carry over to the copy.
        assertEquals(tracker.getUID(), copy.getUID());
        assertEquals("volume_create", copy.getRbacRightsDescrMap().get(1L));
    }

    @Test
    void localeWithXlatsButNoCatalogGetsTheEnglishOne() {
        ImmutableMap<Integer, ImmutableList<TPDXlatType>> xlats = ImmutableMap.of(0,
                ImmutableList.of(TPDXlatType.newBuilder().setId(BigInteger.ONE).setDescription("normal").build()));
        TPDTclXlatDataTracker.Builder builder = TPDTclXlatDataTracker.newBuilder("127.0.0.3", "2FF70002AC000003")
                .setXlatsMap(xlats).setXlatsMap(xlats, ArrayLocale.JAPANESE);
        // Xlats are set both without a locale and for Japanese, but no catalog has been set yet,
        // so the English catalog is empty.
        assertTrue(builder.build().getXlatsCatalog(ArrayLocale.ENGLISH).isEmpty());

        ImmutableTable<String, BigInteger, String> english = ImmutableTable.of("state", BigInteger.ONE, "normal");
        builder.setXlatsCatalogs(english, ArrayLocale.ENGLISH);
        // Once an English catalog is added, asking for Japanese, which has xlats but no catalog,
        // returns the English table.
        assertEquals(english, builder.build().getXlatsCatalog(ArrayLocale.JAPANESE));
    }
}
