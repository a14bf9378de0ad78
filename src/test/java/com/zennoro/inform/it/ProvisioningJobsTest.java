/*
 * Each test creates, changes or removes array objects through the provisioning or object-set
 * manager, then waits until a later poll shows the result, and asserts on what the library reads
 * back. The lookup helpers wrap name lookups in Optional, so pollUntil conditions can test
 * presence or filter on a property. The creation helpers issue a create, block until the object
 * appears and return the freshly read object. Shared state is the static prov and sets fields set
 * once in load, plus the inherited api, array and standIn. Each test uses its own pj_ names, so
 * objects one test leaves behind do not match another test's lookups.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.TPDObjectSetManagerIfc;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.definition.operation.provisioning.TPDSetQosDef;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.provisioning.op.TPDCompactCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDPromoteCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetCpg;
import com.zennoro.inform.data.provisioning.op.TPDSetQos;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTpTypeConversion;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.op.TPDCreateStorageContainer;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;

import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.op.TPDCreateLd;
import com.zennoro.inform.data.task.TPDAllTaskDetails;
import com.zennoro.inform.data.task.TPDArrayTask;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Provisioning jobs (volumes, snapshots, CPGs, exports; tuning, copies, LDs, templates, AO, QoS, VVols) and
 * volume-set changes, each through its manager to the stand-in array and back at the next poll. The licensed
 * features the jobs need are turned on before connecting.
 */
class ProvisioningJobsTest extends StandInTestBase {

    /**
     * 1024 * 1024 = 1,048,576, so a size such as 64 * MIB passed to the requests below is
     * 67,108,864.
     */
    private static final long MIB = 1024L * 1024;
    /**
     * Set in load before any test runs and used by every helper; it stays null if load fails.
     */
    private static TPDProvisioningManagerIfc prov;
    /**
     * Object-set manager, used for volume sets; set in load alongside prov.
     */
    private static TPDObjectSetManagerIfc sets;

    @BeforeAll
    static void load() throws Exception {
        // All license flags go in one command string. The leading space on the second part keeps
        // "aoenabled" and "qosenabled" as separate words after concatenation.
        standIn.execute("{setstandinlicense thinprovenabled virtcopyenabled thinconvenabled dynoptenabled aoenabled"
                + " qosenabled}");
        // prov and sets are read from api only after connectAndLoad has returned.
        connectAndLoad();
        prov = api.getProvisioningManager();
        sets = api.getObjectSetManager();
    }

    /**
     * A null from getVolumeByName becomes an empty Optional, so callers can chain filter and
     * isPresent or test isEmpty to wait for a removal.
     */
    private static Optional<TPDVolume> volume(final String name) {
        return Optional.ofNullable(prov.getVolumeByName(array, name));
    }

    private static Optional<TPDCpg> cpg(final String name) {
        // Same null-to-empty wrapping as volume, for CPGs looked up by name on array.
        return Optional.ofNullable(prov.getCpgByName(array, name));
    }

    private static Optional<TPDObjectSet> volumeSet(final String name) {
        // Looks up by name and VOLUME type; a set the library no longer knows gives an empty
        // Optional.
        return Optional.ofNullable(sets.getObjectSet(array, name, TPDObjectSetType.VOLUME));
    }

    private static TPDOpXlatType volumeSetType() {
        // The op-translation type for volume sets. Every TPDCreateObjectSet and TPDSetObjectSet
        // below passes it so the request acts on a volume set.
        return sets.findSetTypesOpXlat(array, TPDObjectSetType.VOLUME.getStateValue());
    }

    /** The export of a volume as it was made (the template; the active ones follow from it). */
    private static Optional<TPDVlun> template(final String volume) throws TPDException {
        // Reads the volume's VLUNs and keeps the first one that is not active. The get on volume
        // fails with NoSuchElementException if the volume is not yet known.
        return prov.getVluns(volume(volume).get()).stream().filter(v -> !v.isActive()).findFirst();
    }

    private static TPDVolume thinVolume(final String name) throws TPDException {
        // The 1 is the count of volumes to make, as volumesAreCreatedByCount shows with 3. Space
        // comes from CPG_R5 and the size is 64 MiB.
        prov.createVolume(array, new TPDCreateVolumeTPVV(name, 1, -1, -1, -1, null,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), 64 * MIB, null, null, null, null, -1, -1, -1));
        // Waits until a poll shows the new volume, then reads it again so the caller gets the
        // library's object rather than the request.
        pollUntil(() -> volume(name).isPresent());
        return volume(name).get();
    }

    private static TPDVolume fatVolume(final String name) throws TPDException {
        // The fully provisioned form of the request takes an extra boolean and a null before the
        // size, so its arguments do not line up with TPDCreateVolumeTPVV's.
        prov.createVolume(array, new TPDCreateVolumeFP(name, 1, -1, -1, -1, null, false,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), null, 64 * MIB, null, null, -1, -1, -1));
        pollUntil(() -> volume(name).isPresent());
        return volume(name).get();
    }

    private static TPDCpg newCpg(final String name) throws TPDException {
        // Only the name is given; every numeric option is -1 and every other one null.
        prov.createCpg(array, new TPDCreateCpg(name, -1, -1, -1, -1, null, null, null, null, null, null, null, null));
        pollUntil(() -> cpg(name).isPresent());
        return cpg(name).get();
    }

    @Test
    void fullyProvisionedVolumeIsCreated() throws Exception {
        // 128 MiB, twice the size the helpers use.
        prov.createVolume(array, new TPDCreateVolumeFP("pj_fat", 1, -1, -1, -1, null, false,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), null, 128 * MIB, null, null, -1, -1, -1));
        pollUntil(() -> volume("pj_fat").isPresent());
        // Checked on the read-back volume, so the flag comes from what the array reports.
        assertTrue(volume("pj_fat").get().isFullyProvisioned());
    }

    @Test
    void thinVolumeIsRenamedAndGrown() throws Exception {
        TPDVolume vv = thinVolume("pj_thin");
        // The total of a volume made with 64 MiB. Growing by another 64 MiB makes it 128 MiB,
        // which is 2 * size whatever unit getTotal reports in.
        long size = vv.getVirtualSpace().getTotal();
        // One request carries the comment "grown", the new name pj_thin2 and a growth of 64 MiB.
        prov.modifyVolume(vv, new TPDSetVolumeTPVV(null, -1, -1, "grown", "pj_thin2", 64 * MIB, -1, -1, null, null,
                null, null, -1, -1, -1));
        // The wait needs the new name and the doubled size at once, so it cannot pass on a poll
        // that shows the rename before the growth.
        pollUntil(() -> volume("pj_thin2").filter(v -> v.getVirtualSpace().getTotal() == 2 * size).isPresent());
        // After the rename the old name no longer resolves.
        assertTrue(volume("pj_thin").isEmpty());
    }

    @Test
    void snapshotIsCreatedPromotedAndRemoved() throws Exception {
        TPDVolume base = thinVolume("pj_base");
        assertFalse(base.isPhysCopyInProgress());
        // A snapshot with an empty name is refused with TPDException before any snapshot is made.
        assertThrows(TPDException.class, () -> prov.createVirtualCopy(new TPDCreateVirtualCopy("", -1, -1, -1, null,
                null, base, true)));
        // The comment argument "of pj_base" is read back by getComments below.
        prov.createVirtualCopy(new TPDCreateVirtualCopy("pj_snap", -1, -1, -1, "of pj_base", null, base, true));
        // Waits until the name resolves to a volume of type VIRT_COPY, not just to any volume.
        pollUntil(() -> volume("pj_snap").filter(v -> v.getType() == TPDVolumeType.VIRT_COPY).isPresent());
        TPDVolume snap = volume("pj_snap").get();
        // The snapshot's parent is the base volume's ID, read from the base object returned by
        // thinVolume.
        assertEquals(base.getID(), snap.getParentID());
        assertEquals("of pj_base", snap.getComments());
        assertFalse(snap.isPhysCopyInProgress());

        // Promotes the snapshot onto its base, then removes the snapshot and waits until its name
        // is gone.
        prov.promoteVirtualCopy(new TPDPromoteCopy(snap));
        prov.removeVolumes(List.of(snap), false, false);
        pollUntil(() -> volume("pj_snap").isEmpty());
    }

    @Test
    void cpgIsCreatedModifiedAndRemoved() throws Exception {
        // RAID values are looked up by level number: getValues(1) gives the RAID 1 entries and
        // getValues(6) the RAID 6 ones, as the settings assertions show.
        TPDLdSettings lds = prov.getLdSettings(array);
        // 80 is the warning percentage that modifyCpg later changes to 90. The three sizes are the
        // growth increment, warning and limit. The last argument is the disk pattern, read back
        // with "-p " in front.
        prov.createCpg(array, new TPDCreateCpg("pj_cpg", 80, 1024 * MIB, 2048 * MIB, 4096 * MIB,
                lds.getRaid().getValues(1).get(0), null, null, null, null, null, null, "-devtype 2"));
        // Only RAID 6 and a pattern are given, so growth reads back as -1L.
        prov.createCpg(array, new TPDCreateCpg("pj_fc_cpg", -1, -1, -1, -1, lds.getRaid().getValues(6).get(0), null,
                null, null, null, null, null, "-devtype FC"));
        // Both CPGs must show in the same poll before their settings are compared.
        pollUntil(() -> cpg("pj_cpg").isPresent() && cpg("pj_fc_cpg").isPresent());
        assertTrue(prov.getCpgs(array).stream().anyMatch(c -> "pj_cpg".equals(c.getName())));
        // RAID 1 with its default set size, and the growth and pattern it was made with
        assertEquals(List.of(TPDRaid.ONE, 2, 1024 * MIB, 2048 * MIB, 4096 * MIB, "-p -devtype 2"), settings("pj_cpg"));
        // RAID 6 reads back with a set size of 8 although none was asked for.
        assertEquals(List.of(TPDRaid.SIX, 8, -1L, -1L, -1L, "-p -devtype FC"), settings("pj_fc_cpg"));
        TPDCpg fc = cpg("pj_fc_cpg").get(); // its estimate is of its pattern's disks: the stand-in has no FC disks
        // The estimate arrives after a later read, so this waits up to 30 s for it to be non-null.
        await().atMost(30, TimeUnit.SECONDS).until(() -> prov.getEstimatedSpace(array, fc) != null);
        assertEquals(0, ((TPDEstimatedSpace) prov.getEstimatedSpace(array, fc)).getFree());

        // Only the warning (90), the increment (512 MiB), the set size (findByActual(3, 1)) and
        // the new name are given. The -1 and null arguments leave the rest as they were, as the
        // assertion after the poll shows.
        prov.modifyCpg(cpg("pj_cpg").get(), new TPDSetCpg("pj_cpg", 90, 512 * MIB, -1, -1, null, null, // RAID and
                lds.getSetSize().findByActual(3, 1), null, null, null, null, "pj_cpg2")); // pattern carried over
        // Waits on the new name together with the new warning percentage.
        pollUntil(() -> cpg("pj_cpg2").filter(c -> c.getPercWarning() == 90).isPresent());
        // Compared with pj_cpg: the set size goes from 2 to 3 and the increment from 1024 MiB to
        // 512 MiB, while the warning and limit sizes of 2048 MiB and 4096 MiB stay.
        assertEquals(List.of(TPDRaid.ONE, 3, 512 * MIB, 2048 * MIB, 4096 * MIB, "-p -devtype 2"), settings("pj_cpg2"));

        prov.removeCpg(cpg("pj_cpg2").get(), true);
        prov.removeCpg(fc, true);
        // One wait covers both removals.
        pollUntil(() -> cpg("pj_cpg2").isEmpty() && cpg("pj_fc_cpg").isEmpty());
    }

    /** A CPG's RAID, set size, growth (increment, warning, limit) and disk pattern, as the library reads them. */
    private static List<Object> settings(final String name) {
        // The get fails if the CPG is not known. Arrays.asList is used because it accepts null
        // elements where List.of throws, so a null reading fails the comparison rather than
        // raising NullPointerException.
        TPDCpg c = cpg(name).get();
        return Arrays.asList(c.getRaid(), c.getLdSetSize(), c.getSnapGrowData().getSize(),
                c.getSnapGrowData().getWarning(), c.getSnapGrowData().getLimit(), c.getDiskPattern());
    }

    @Test
    void exportIsRemoved() throws Exception {
        thinVolume("pj_export");
        // The host is made through the host manager with a single FC path, so the export below has
        // a host to target.
        TPDCreateHost host = new TPDCreateHost("pj_host", null, null, null, null, null, null, null);
        host.setFCPaths("pj_host", new String[] {"10000000C9E0E0E2"}, false);
        api.getHostManager().createHost(array, host);
        // Exports one volume at LUN "5" to pj_host.
        prov.createVLUN(array, new TPDCreateVlun("pj_export", 1, "5", null, "pj_host", false, false));
        // Waits until the volume's inactive VLUN is read back.
        pollUntil(() -> template("pj_export").isPresent());
        thinVolume("pj_export2");
        assertThrows(TPDException.class, // LUN 5 of pj_host is taken
                () -> prov.createVLUN(array, new TPDCreateVlun("pj_export2", 1, "5", null, "pj_host", false, false)));

        // Removing the inactive VLUN is how the export is removed.
        prov.removeVLUN(template("pj_export").get(), false);
        // Done once no VLUN on the array names pj_export.
        pollUntil(() -> prov.getVluns(array).stream().noneMatch(v -> "pj_export".equals(v.getVolumeName())));
    }

    @Test
    void exportOfARunOfVolumesReportsThoseThatFail() throws Exception {
        thinVolume("pj_run.0"); // pj_run.1 is not there
        // The host is made directly on standIn, so the library learns of it only through polling.
        standIn.execute("{createhost pj_host4}");
        // A count of 2 names pj_run.0 and pj_run.1 from LUN 20. The missing second volume makes
        // the call throw even though part of the run succeeds.
        assertThrows(TPDException.class,
                () -> prov.createVLUN(array, new TPDCreateVlun("pj_run.0", 2, "20", null, "pj_host4", false, false)));
        pollUntil(() -> template("pj_run.0").isPresent()); // the one that could be made is
    }

    @Test
    void volumeSetIsModifiedExportedAndRemoved() throws Exception {
        thinVolume("pj_m1");
        thinVolume("pj_m2");
        // The set starts with pj_m1 as its only member.
        sets.createObjectSet(array,
                new TPDCreateObjectSet("pj_set", null, volumeSetType(), null, new String[] {"pj_m1"}));
        pollUntil(() -> volumeSet("pj_set").isPresent());

        // One change sets the comment "renamed" and the name pj_set2, adds pj_m2 and removes
        // pj_m1.
        sets.modifyObjectSet(volumeSet("pj_set").get(), new TPDSetObjectSet(null, volumeSetType(), "renamed", "pj_set2",
                new String[] {"pj_m2"}, new String[] {"pj_m1"}));
        // The wait needs the members to be exactly [pj_m2] and the new comment, so a partly
        // applied change does not pass.
        pollUntil(() -> volumeSet("pj_set2").filter(s -> s.getMembers().equals(List.of("pj_m2"))
                && "renamed".equals(s.getComment())).isPresent());

        standIn.execute("{createhost pj_host3}");
        // The "set:" prefix exports the volume set as a whole rather than a single volume.
        prov.createVLUN(array, new TPDCreateVlun("set:pj_set2", 1, "9", null, "pj_host3", false, false));
        // Done once a VLUN naming set:pj_set2 is read back.
        pollUntil(() -> prov.getVluns(array).stream().anyMatch(v -> "set:pj_set2".equals(v.getVolumeName())));
        sets.removeObjectSet(volumeSet("pj_set2").get(), true); // its exports first, then the set
        pollUntil(() -> volumeSet("pj_set2").isEmpty());
    }

    @Test
    void refusalAnswerIsThrown() throws Exception {
        thinVolume("pj_busy");
        TPDCreateHost host = new TPDCreateHost("pj_host2", null, null, null, null, null, null, null);
        api.getHostManager().createHost(array, host);
        // Not awaited: the array refuses the removal because the export is there.
        prov.createVLUN(array, new TPDCreateVlun("pj_busy", 1, "7", null, "pj_host2", false, false));
        TPDException ex = assertThrows(TPDException.class,
                () -> prov.removeVolumes(List.of(volume("pj_busy").get()), false, false));
        // The assertion message is the exception text, so a failure shows what the array answered.
        assertTrue(ex.getMessage().contains("is exported"), ex.getMessage());
    }

    @Test
    void nameInUseAndSetMembersThatAreNoneAreRefused() throws Exception {
        thinVolume("pj_taken");
        // thinVolume runs inside the lambda, so pj_other is created and read back before the
        // rename to the taken name fails. The later lookup of pj_other relies on that.
        TPDException ex = assertThrows(TPDException.class, () -> prov.modifyVolume(thinVolume("pj_other"),
                new TPDSetVolumeTPVV(null, -1, -1, null, "pj_taken", -1, -1, -1, null, null, null, null, -1, -1, -1)));
        assertTrue(ex.getMessage().contains("already exists"), ex.getMessage());
        assertThrows(TPDException.class, () -> prov.modifyVolume(volume("pj_other").get(), // nor an empty name
                new TPDSetVolumeTPVV(null, -1, -1, null, "", -1, -1, -1, null, null, null, null, -1, -1, -1)));
        sets.createObjectSet(array,
                new TPDCreateObjectSet("pj_mset", null, volumeSetType(), null, new String[] {"pj_taken"}));
        pollUntil(() -> volumeSet("pj_mset").isPresent());
        // Adding a member that is not a volume on the array is refused with the missing name in
        // the message.
        ex = assertThrows(TPDException.class, () -> sets.modifyObjectSet(volumeSet("pj_mset").get(),
                new TPDSetObjectSet(null, volumeSetType(), null, null, new String[] {"pj_novol"}, null)));
        assertTrue(ex.getMessage().contains("pj_novol does not exist"), ex.getMessage());
        // pj_other is a volume but not in the set, so removing it is refused as not a member.
        ex = assertThrows(TPDException.class, () -> sets.modifyObjectSet(volumeSet("pj_mset").get(),
                new TPDSetObjectSet(null, volumeSetType(), null, null, null, new String[] {"pj_other"})));
        assertTrue(ex.getMessage().contains("pj_other is not a member"), ex.getMessage());
    }

    @Test
    void missingObjectIsThrown() throws Exception {
        // The set is made on standIn directly and reaches the library at a poll.
        standIn.execute("{createvvset pj_gone}");
        pollUntil(() -> volumeSet("pj_gone").isPresent());
        // This object is kept and used after the set is removed below.
        TPDObjectSet gone = volumeSet("pj_gone").get();
        standIn.execute("{removevvset pj_gone}"); // gone from the array before the library knows
        // The modify goes through the stale object, so the array itself answers that the set does
        // not exist.
        TPDException ex = assertThrows(TPDException.class,
                () -> sets.modifyObjectSet(gone, new TPDSetObjectSet(null, volumeSetType(), "late", null, null, null)));
        assertTrue(ex.getMessage().contains("pj_gone does not exist"), ex.getMessage());
    }

    @Test
    void volumesAreCreatedByCount() throws Exception {
        // With a count of 3 the volumes are named pj_many.0, pj_many.1 and pj_many.2.
        prov.createVolume(array, new TPDCreateVolumeTPVV("pj_many", 3, -1, -1, -1, null,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), 64 * MIB, null, null, null, null, -1, -1, -1));
        // Waits for the last index, then checks the first two directly.
        pollUntil(() -> volume("pj_many.2").isPresent());
        assertTrue(volume("pj_many.0").isPresent() && volume("pj_many.1").isPresent());
        // No volume takes the bare name, and none has index 3.
        assertTrue(volume("pj_many").isEmpty() && volume("pj_many.3").isEmpty());
    }

    @Test
    void compressedVolumeIsCreated() throws Exception {
        // The longer request form, with an extra null before the size and two trailing flags. Its
        // result is compared with a volume from thinVolume's short form.
        prov.createVolume(array, new TPDCreateVolumeTPVV("pj_compr", 1, -1, -1, -1, null,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), null, 64 * MIB, null, null, null, null, -1, -1, -1, false,
                true));
        pollUntil(() -> volume("pj_compr").isPresent());
        assertTrue(volume("pj_compr").get().getIsPolCompress());
        // The short form gives a volume whose compression policy reads back false.
        assertFalse(thinVolume("pj_plain").getIsPolCompress());
    }

    @Test
    void emptyVolumeNameIsRefused() throws Exception {
        // Refused at creation, so nothing named "" exists afterwards.
        assertThrows(TPDException.class, () -> prov.createVolume(array, new TPDCreateVolumeTPVV("", 1, -1, -1, -1,
                null, new TPDVolumeSpaceSet("CPG_R5", -1, -1), 64 * MIB, null, null, null, null, -1, -1, -1)));
        thinVolume("pj_after_empty"); // the polls go on
    }

    @Test
    void thinVolumeIsTunedToAnotherCpg() throws Exception {
        newCpg("pj_tune_cpg");
        // The CPG from newCpg exists before the tune names it as the target.
        prov.tuneVolume(thinVolume("pj_tuned"), new TPDTuneVolumeTPVV(-1, "pj_tune_cpg", null));
        // Done when the volume's user CPG reads back as the new one.
        pollUntil(() -> volume("pj_tuned").filter(v -> "pj_tune_cpg".equals(v.getUserCpgName())).isPresent());
    }

    @Test
    void fullVolumeIsConvertedToThin() throws Exception {
        newCpg("pj_thin_cpg");
        TPDVolume fat = fatVolume("pj_fat2thin");
        // The library must report the conversion as allowed before it is tried.
        assertTrue(prov.isThinConversionAllowed(fat, false, false));
        prov.tuneVolume(fat, new TPDTuneVolumeTpTypeConversion(-1, "pj_thin_cpg", true));
        // The wait needs the volume to be both thin and on pj_thin_cpg.
        pollUntil(() -> volume("pj_fat2thin").filter(v -> v.isThinProvisioned()
                && "pj_thin_cpg".equals(v.getUserCpgName())).isPresent());
    }

    @Test
    void groupSnapshotIsCreated() throws Exception {
        TPDVolume g1 = thinVolume("pj_g1");
        TPDVolume g2 = thinVolume("pj_g2");
        // Maps each source volume to its snapshot name. Map.of gives no fixed order, so the wait
        // checks both snapshots.
        prov.createVirtualCopyGroup(new TPDCreateVirtualCopyGroup(Map.of(g1, "pj_g1_snap", g2, "pj_g2_snap"), null,
                -1, -1, null, null, true));
        pollUntil(() -> volume("pj_g2_snap").isPresent() && volume("pj_g1_snap").isPresent());
        // Each snapshot's parent is its own source, checked here for pj_g1.
        assertEquals(g1.getID(), volume("pj_g1_snap").get().getParentID());
        assertTrue(volume("pj_g2_snap").get().isReadOnly());
    }

    @Test
    void volumeSetSnapshotMakesOneSnapshotPerMember() throws Exception {
        TPDVolume s1 = thinVolume("pj_s1");
        thinVolume("pj_s2");
        sets.createObjectSet(array, new TPDCreateObjectSet("pj_sset", null, volumeSetType(), null,
                new String[] {"pj_s1", "pj_s2"}));
        pollUntil(() -> volumeSet("pj_sset").isPresent());
        // "@vvname@" in the name is replaced by each member's name, so pj_s1 gives pj_s1.ro and
        // pj_s2 gives pj_s2.ro. The set is passed instead of a volume.
        prov.createVirtualCopy(new TPDCreateVirtualCopy("@vvname@.ro", -1, -1, "set copy", null,
                volumeSet("pj_sset").get(), true));
        pollUntil(() -> volume("pj_s1.ro").isPresent() && volume("pj_s2.ro").isPresent());
        assertEquals(s1.getID(), volume("pj_s1.ro").get().getParentID());
        assertTrue(volume("pj_s2.ro").get().isReadOnly());
        // The comment "set copy" is carried onto every snapshot made from the set.
        assertEquals("set copy", volume("pj_s2.ro").get().getComments());
    }

    @Test
    void physicalCopyIsMadeHaltedResyncedAndPromoted() throws Exception {
        TPDVolume parent = thinVolume("pj_pc_parent");
        TPDVolume dest = thinVolume("pj_pc_dest");
        // Copies parent into dest; dest must exist beforehand, which thinVolume ensures.
        prov.createPhysicalCopy(parent, dest, true, null);
        // Waits until dest is both marked a physical copy and copying.
        pollUntil(() -> volume("pj_pc_dest").filter(v -> v.isPhysicalCopy() && v.isPhysCopyInProgress()).isPresent());
        // The physical parent ID links the copy to its source.
        assertEquals(parent.getID(), volume("pj_pc_dest").get().getPhysParentID());

        // Each stop and resync acts on the volume just read and waits for its state to flip before
        // the next call, so every step starts from a known state.
        prov.stopPhysicalCopy(volume("pj_pc_dest").get());
        pollUntil(() -> volume("pj_pc_dest").filter(v -> !v.isPhysCopyInProgress()).isPresent());
        prov.resyncPhysicalCopy(volume("pj_pc_dest").get(), true);
        pollUntil(() -> volume("pj_pc_dest").filter(v -> v.isPhysCopyInProgress()).isPresent());
        prov.stopPhysicalCopy(volume("pj_pc_dest").get());
        pollUntil(() -> volume("pj_pc_dest").filter(v -> !v.isPhysCopyInProgress()).isPresent());

        // Promotion is asked for only once copying has stopped.
        prov.promotePhysicalCopy(volume("pj_pc_dest").get());
        // Promotion shows as the volume no longer being a physical copy.
        pollUntil(() -> volume("pj_pc_dest").filter(v -> !v.isPhysicalCopy()).isPresent());
    }

    @Test
    void ldsOfCpgAreListedAndCompacted() throws Throwable {
        AdvancedSettingsTracker.getInstance().setLoadLogicalDisks(true); // the caller's setting: LDs are loaded
        // Resetting in finally restores the shared singleton setting even when ldsOfCpg throws.
        try {
            ldsOfCpg();
        } finally {
            AdvancedSettingsTracker.getInstance().setLoadLogicalDisks(false);
        }
    }

    private static void ldsOfCpg() throws Throwable {
        TPDCpg cpg = newCpg("pj_ld_cpg");
        prov.createVolume(array, new TPDCreateVolumeTPVV("pj_ld", 2, -1, -1, -1, null,
                new TPDVolumeSpaceSet("pj_ld_cpg", -1, -1), 64 * MIB, null, null, null, null, -1, -1, -1));
        // Two 64 MiB volumes on the new CPG give two LDs, each 64 MiB and fully used.
        pollUntil(() -> prov.getLds(cpg).size() == 2);
        assertTrue(prov.getLds(cpg).stream().allMatch(ld -> ld.getSize() == 64 * MIB && ld.getUsedSize() == 64 * MIB));

        // The first flag false removes the volume but keeps its LD. The later calls with true
        // remove both.
        prov.removeVolumes(List.of(volume("pj_ld.0").get()), false, false);
        pollUntil(() -> volume("pj_ld.0").isEmpty());
        // The dry check reports one LD to reclaim, the LD left by pj_ld.0.
        assertTrue(prov.checkCompactCpg(cpg, new TPDCompactCpg(null, null)).contains("1 LDs"));
        // Compaction brings the CPG from 2 LDs down to 1.
        prov.compactCpg(cpg, new TPDCompactCpg(null, null));
        pollUntil(() -> prov.getLds(cpg).size() == 1);
        // Compacting a CPG with nothing to reclaim raises TPDWarning rather than TPDException.
        assertThrows(TPDWarning.class, () -> prov.compactCpg(cpg, new TPDCompactCpg(null, null))); // already compact

        prov.createVolume(array, new TPDCreateVolumeTPVV("pj_ld_new", 1, -1, -1, -1, null, // an LD of its own
                new TPDVolumeSpaceSet("pj_ld_cpg", -1, -1), 64 * MIB, null, null, null, null, -1, -1, -1));
        pollUntil(() -> prov.getLds(cpg).size() == 2);
        prov.removeVolumes(List.of(volume("pj_ld_new").get()), true, false); // the volume, then its LD
        pollUntil(() -> volume("pj_ld_new").isEmpty() && prov.getLds(cpg).size() == 1);
        prov.removeVolumes(List.of(volume("pj_ld.1").get()), true, false);
        // Removing the last volume with its LD leaves the CPG with none, so removeCpg then removes
        // an empty CPG.
        pollUntil(() -> volume("pj_ld.1").isEmpty() && prov.getLds(cpg).isEmpty());
        prov.removeCpg(cpg, true);
        pollUntil(() -> cpg("pj_ld_cpg").isEmpty());
    }

    /** Volumes of two arrays removed in one call with their LDs: each array removes the LD of its own volume. */
    @Test
    void ldsOfVolumesOfTwoArraysAreRemovedOnEach() throws Exception {
        // A second standIn array is started and loaded before anything is made on array2.
        startSecond();
        connectSecondAndLoad();
        TPDVolume one = fatVolume("pj_two");
        prov.createVolume(array2, new TPDCreateVolumeFP("pj_two", 1, -1, -1, -1, null, false,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), null, 64 * MIB, null, null, -1, -1, -1));
        // The volume helper reads only array, so array2 is polled now and read directly with
        // getVolumeByName, waiting up to 30 s.
        api.getPollingManager().pollNow(array2.getUID());
        await().atMost(30, TimeUnit.SECONDS).until(() -> prov.getVolumeByName(array2, "pj_two") != null);
        TPDVolume two = prov.getVolumeByName(array2, "pj_two");
        // The LD names are read before removal, because ldName looks them up by the volume ID.
        String ld = ldName(standIn, one);
        String ld2 = ldName(standIn2, two);

        // Both arrays' volumes go in one list with LD removal on.
        prov.removeVolumes(List.of(one, two), true, false);
        // Each array is asked directly for its LD by name; an answer that no longer contains the
        // name means the LD is gone.
        assertEquals(List.of(false, false), List.of(standIn.execute("{getld -filter name=" + ld + "}").contains(ld),
                standIn2.execute("{getld -filter name=" + ld2 + "}").contains(ld2)));
    }

    /** The name of the LD that holds a volume's user space, as the stand-in lists it. */
    private static String ldName(final com.zennoro.inform.stubs.StandInArray a, final TPDVolume vv) {
        // Asks for the name field of LDs with this volume ID, then drops a leading "0 " and every
        // brace from the answer.
        return a.execute("{getld -filter vvid=" + vv.getID() + " -field name}").replaceAll("^0 |[{}]", "");
    }

    @Test
    void aoConfigurationIsCreatedModifiedAndRemoved() throws Exception {
        TPDCpg fast = newCpg("pj_ao_fast");
        TPDCpg slow = newCpg("pj_ao_slow");
        // fast and slow become tier 0 and tier 1, as the assertions below read back.
        prov.createAdaptiveOptimizationConfig(array, new TPDCreateAOConfiguration("pj_ao", fast, slow, null, null));
        pollUntil(() -> prov.getAdaptiveOptimizationConfigByName(array, "pj_ao") != null);
        TPDAOConfiguration ao = prov.getAdaptiveOptimizationConfigByName(array, "pj_ao");
        assertEquals("pj_ao_fast", ao.getTier0cpgName());
        assertEquals("pj_ao_slow", ao.getTier1cpgName());

        TPDCpg third = newCpg("pj_ao_third");
        // Renames pj_ao to pj_ao2 and adds pj_ao_third as a third tier, keeping the first two.
        prov.modifyAdaptiveOptimizationConfig(ao, new TPDModifyAOConfiguration("pj_ao", "pj_ao2", fast, slow, third,
                null));
        // Waits on the new name together with the tier 2 CPG.
        pollUntil(() -> Optional.ofNullable(prov.getAdaptiveOptimizationConfigByName(array, "pj_ao2"))
                .filter(c -> "pj_ao_third".equals(c.getTier2cpgName())).isPresent());

        prov.removeAdaptiveOptimizationConfig(prov.getAdaptiveOptimizationConfigByName(array, "pj_ao2"));
        // Waits until the array has no AO configuration at all, so this passes only if no other
        // test's configuration remains.
        pollUntil(() -> prov.getAdaptiveOptimizationConfigs(array).isEmpty());
    }

    /** The value of a parameter of setqos that the array allows, by its command option. */
    private static TPDOpXlatType qosValue(final TPDSetQosDef param, final String option) {
        // The allowed values for this array are cast to TPDParamXlatList and matched on command
        // option. get fails with NoSuchElementException if no value has that option.
        return ((TPDParamXlatList) param.getAllowedValues(array.getUID())).getValues().stream()
                .filter(t -> option.equals(t.getCmdOption())).findFirst().get();
    }

    @Test
    void qosRuleIsCreatedModifiedAndRemoved() throws Exception {
        standIn.execute("{createvvset pj_qos_set}");
        pollUntil(() -> volumeSet("pj_qos_set").isPresent());
        var vvset = qosValue(TPDSetQosDef.TARGET_TYPE, "vvset");
        // 5000 is the position read back as the IOPS limit. The priority argument is null, which
        // the assertion below checks.
        prov.createQos(array, new TPDSetQos(vvset, "pj_qos_set", -1, 5000, -1, -1, true, null, -1));
        await().atMost(60, java.util.concurrent.TimeUnit.SECONDS) // rules are polled every 20 s
                .until(() -> prov.getQosByVvSet(volumeSet("pj_qos_set").get()) != null);
        // Read again after the wait so the assertions see the polled rule.
        TPDQos qos = prov.getQosByVvSet(volumeSet("pj_qos_set").get());
        assertEquals(5000, qos.getMaxLimitIops());
        assertEquals("vvset", qos.getTargetType().getShortDescription());
        assertNull(qos.getPriority()); // made without one

        // Same target with the IOPS limit raised to 8000.
        prov.modifyQos(array, new TPDSetQos(vvset, "pj_qos_set", -1, 8000, -1, -1, null, null, -1));
        await().atMost(60, java.util.concurrent.TimeUnit.SECONDS)
                .until(() -> prov.getQosByVvSet(volumeSet("pj_qos_set").get()).getMaxLimitIops() == 8000);
        // The rule object to remove is the latest one read for the set.
        prov.removeQos(prov.getQosByVvSet(volumeSet("pj_qos_set").get()));
        await().atMost(60, java.util.concurrent.TimeUnit.SECONDS)
                .until(() -> prov.getQosByVvSet(volumeSet("pj_qos_set").get()) == null);
    }

    @Test
    void qosRuleReadsBackItsPriority() throws Exception {
        standIn.execute("{createvvset pj_qos_pri}");
        pollUntil(() -> volumeSet("pj_qos_pri").isPresent());
        TPDOpXlatType high = qosValue(TPDSetQosDef.PRIORITY, "high");
        prov.createQos(array, new TPDSetQos(qosValue(TPDSetQosDef.TARGET_TYPE, "vvset"), "pj_qos_pri", -1, 5000, -1,
                -1, true, high, -1));
        await().atMost(60, java.util.concurrent.TimeUnit.SECONDS)
                .until(() -> prov.getQosByVvSet(volumeSet("pj_qos_pri").get()) != null);
        // Priorities are compared by ID, since the read-back value is a different object from the
        // allowed value.
        assertEquals(high.getID(), prov.getQosByVvSet(volumeSet("pj_qos_pri").get()).getPriority().getID());
    }

    @Test
    void qosRuleFromTheShortFormCapsIopsAndBandwidth() throws Exception {
        standIn.execute("{createvvset pj_qos_cap}");
        pollUntil(() -> volumeSet("pj_qos_cap").isPresent());
        // The short form takes only the IOPS cap (3000) and the bandwidth cap (20000), read back
        // as the two limits.
        prov.createQos(array, new TPDSetQos(qosValue(TPDSetQosDef.TARGET_TYPE, "vvset"), "pj_qos_cap", 3000, 20000,
                true, null));
        await().atMost(60, java.util.concurrent.TimeUnit.SECONDS)
                .until(() -> prov.getQosByVvSet(volumeSet("pj_qos_cap").get()) != null);
        TPDQos qos = prov.getQosByVvSet(volumeSet("pj_qos_cap").get());
        // Both limits are longs, so the expected list uses 3000L and 20000L.
        assertEquals(List.of(3000L, 20000L), List.of(qos.getMaxLimitIops(), qos.getMaxLimitBandwidth()));
    }

    private static Optional<TPDTemplateVolume> volumeTemplate(final String name) throws TPDException {
        // Scans all volume templates of the array for an exact name match; empty if none matches.
        return prov.getVolumeTemplates(array).stream().filter(t -> name.equals(t.getName())).findFirst();
    }

    @Test
    void volumeTemplateIsCreatedModifiedAndRemoved() throws Exception {
        newCpg("pj_templ_cpg");
        // The user CPG is given as a template string value, which is read back through
        // getUserCpgProp.
        prov.createVolumeTemplate(array, new TPDCreateSetTemplateVolumeTPVV("pj_templ", "thin ones", false, null,
                new TPDTemplateValueString("CPG_R5"), null, null, null, null, null, null, null, null, null, null));
        pollUntil(() -> volumeTemplate("pj_templ").isPresent());
        assertEquals("CPG_R5", volumeTemplate("pj_templ").get().getUserCpgProp().getValue());
        assertEquals("thin ones", volumeTemplate("pj_templ").get().getDescription());

        // The full template is sent again with only the user CPG changed, to pj_templ_cpg, which
        // newCpg made first.
        prov.modifyVolumeTemplate(volumeTemplate("pj_templ").get(), new TPDCreateSetTemplateVolumeTPVV("pj_templ",
                null, false, null, new TPDTemplateValueString("pj_templ_cpg"), null, null, null, null, null, null, null,
                null, null, null));
        pollUntil(() -> volumeTemplate("pj_templ").filter(t -> "pj_templ_cpg".equals(t.getUserCpgProp().getValue()))
                .isPresent());
        // Removal goes through the template object that was read last.
        prov.removeTemplate(volumeTemplate("pj_templ").get());
        pollUntil(() -> volumeTemplate("pj_templ").isEmpty());
    }

    @Test
    void storageContainerShowsItsVmsAndVvols() throws Exception {
        // An empty container name is refused before the valid one is made.
        assertThrows(TPDException.class, () -> prov.createStorageContainer(array, new TPDCreateStorageContainer("")));
        prov.createStorageContainer(array, new TPDCreateStorageContainer("pj_sc"));
        pollUntil(() -> prov.getStorageContainers(array).stream().anyMatch(sc -> "pj_sc".equals(sc.getName())));

        // the hypervisor's part
        standIn.execute("{createstandinvm -guestos rhel9_64Guest pj_sc pj_vm CPG_R5 64 pj_vm_cfg pj_vm_data}");
        pollUntil(() -> prov.getVirtualMachines(array).stream().anyMatch(vm -> "pj_vm".equals(vm.getName())));
        TPDVirtualMachine vm = prov.getVirtualMachines(array).stream().filter(v -> "pj_vm".equals(v.getName()))
                .findFirst().get();
        // Sorted so the comparison does not depend on the order the VVols are listed in.
        assertEquals(List.of("pj_vm_cfg", "pj_vm_data"), vm.getVvols().stream().map(TPDVvol::getName).sorted().toList());
        assertEquals(List.of("rhel9_64Guest", "CPG_R5", "CPG_R5", 128, 128), Arrays.asList(vm.getGuestOS(),
                vm.getUserCpg(), vm.getSnapCpg(), vm.getPhysicalSize(), vm.getLogicalSize())); // two VVols of 64 MiB
        // The member list may be null before the VM is linked, hence the null check.
        pollUntil(() -> prov.getStorageContainers(array).stream().filter(sc -> "pj_sc".equals(sc.getName()))
                .map(TPDStorageContainer::getVmMembers).anyMatch(m -> m != null && m.contains("pj_vm")));
        // Only the two VVols of pj_vm exist on the array.
        assertEquals(2, prov.getVVols(array).size());
        standIn.execute("{createsv -parentname pj_vm_data pj_vm_snap}"); // the hypervisor's snapshot of a VVol
        // The snapshot shows in the VM's snapshot count once polled.
        pollUntil(() -> prov.getVirtualMachines(array).stream().anyMatch(v -> v.getSnapCount() == 1));
        TPDStorageContainer sc = prov.getStorageContainers(array).stream().filter(c -> "pj_sc".equals(c.getName()))
                .findFirst().get();
        // One VM in the container, with provision and used sizes of 128 each, the two 64 MiB
        // VVols.
        assertEquals(List.of(1, 128L, 128L), List.of(sc.getVmCount(), sc.getProvisionSize(), sc.getUsingSize()));
    }

    @Test
    void estimateTheArrayRefusesIsEmpty() throws Exception {
        TPDCreateLd refused = new TPDCreateLd();
        refused.setDiskPattern("-setsize none"); // the array answers an error
        // The first call returns empty at once and starts the read.
        assertEquals(Optional.empty(), prov.getEstimatedSpace(array, refused)); // its read is started
        TPDCreateLd after = new TPDCreateLd();
        after.setDiskPattern("-setsize 4");
        await().atMost(30, TimeUnit.SECONDS).until(() -> prov.getEstimatedSpace(array, after).isPresent()); // read later
        // Once the other pattern's estimate has arrived, the refused pattern still reads empty.
        assertEquals(Optional.empty(), prov.getEstimatedSpace(array, refused));
    }

    @Test
    void estimatesAndCountsAreThoseOfTheArrayVolumes() throws Exception {
        TPDVolume vv = thinVolume("pj_est");
        // Starts a dedup estimate task, which is listed under the volume's name.
        prov.checkDedupEstimateVolume(vv);
        pollUntil(() -> api.getTaskManager().getArrayTasks(array).stream().anyMatch(t -> "pj_est".equals(t.getName())));
        TPDArrayTask dryRun = api.getTaskManager().getArrayTasks(array).stream()
                .filter(t -> "pj_est".equals(t.getName())).findFirst().get();
        // The task's details with dedup arrive later than the task itself, so they are awaited up
        // to 30 s.
        await().atMost(30, TimeUnit.SECONDS).until(() -> api.getTaskManager().getTaskDetailsWithDedup(dryRun) != null);
        TPDAllTaskDetails estimate = api.getTaskManager().getTaskDetailsWithDedup(dryRun);
        // A 64 MiB volume gives a total and an estimated size of 64.
        assertEquals(List.of("dedup_dryrun", 64L, 64L), List.of(estimate.getTaskType(), estimate.getTotalVVSize(),
                estimate.getEstimatedVVSize()));

        assertEquals(1, prov.getVolumeChMap(vv).getUserSpace().size()); // 64 MiB: on one chunklet of 1 GiB
        // A request with no disk pattern, so the estimate covers the defaults.
        TPDCreateLd ld = new TPDCreateLd();
        await().atMost(30, TimeUnit.SECONDS).until(() -> prov.getEstimatedSpace(array, ld).isPresent());
        TPDEstimatedSpace space = prov.getEstimatedSpace(array, ld).get();
        // Free is three quarters of raw free, and free clean equals free. For example, 400 raw
        // gives 300 free and 300 free clean.
        assertEquals(List.of(space.getFreeRaw() * 3 / 4, space.getFree()), List.of(space.getFree(), space.getFreeClean()));
        TPDCreateLd nl = new TPDCreateLd();
        nl.setDiskPattern("-devtype NL"); // by its name: the stand-in's disks are all NL
        await().atMost(30, TimeUnit.SECONDS).until(() -> prov.getEstimatedSpace(array, nl).isPresent());
        // The NL estimate's raw free equals the default one, since all the disks match.
        assertEquals(space.getFreeRaw(), prov.getEstimatedSpace(array, nl).get().getFreeRaw());
        // The pattern "-devtype 2" is given when the CPG is made, and its estimate is compared
        // with the default one below.
        prov.createCpg(array, new TPDCreateCpg("pj_nl_cpg", -1, -1, -1, -1, null, null, null, null, null, null, null,
                "-devtype 2"));
        pollUntil(() -> cpg("pj_nl_cpg").isPresent());
        await().atMost(30, TimeUnit.SECONDS).until(() -> prov.getEstimatedSpace(array, cpg("pj_nl_cpg").get()) != null);
        // The cast follows the CPG form of getEstimatedSpace, which is not read as an Optional
        // here.
        assertEquals(space.getFreeRaw(), ((TPDEstimatedSpace) prov.getEstimatedSpace(array, cpg("pj_nl_cpg").get()))
                .getFreeRaw());

        // A deduplicated thin volume made directly on standIn, which the counts below pick up.
        standIn.execute("{createtpvv -tdvv CPG_R5 pj_dedup 64}");
        pollUntil(() -> volume("pj_dedup").isPresent());
        // The entry under TPDRaid.UNKNOWN counts volumes of every RAID, and it shows exactly one
        // deduplicated thin volume.
        assertEquals(1, prov.getCpgVolumeCountsByRaid(array).get(TPDRaid.UNKNOWN).getThinDeduped()); // all volumes

        // the array's LD settings: RAID 5 by default, and of RAID 5 each setting's option and default
        TPDLdSettings lds = prov.getLdSettings(array);
        assertEquals(TPDRaid.FIVE, TPDApiUtil.getDefaultRaid(array));
        // For each setting, the RAID 5 value marked default is turned into "option cmd display".
        // Fault tolerance has no option or command, so it shows as "null null 1 disks".
        assertEquals(List.of("-setsize 4 3+1", "-avail cage Cage (Default)", "-stepsize 256 256 KiB",
                "-prefch first First", "null null 1 disks"), java.util.stream.Stream.of(lds.getSetSize(),
                lds.getAvailability(), lds.getStepSize(), lds.getPrefChunklets(), lds.getFaultTolerance())
                .map(s -> s.getValues(5).stream().filter(TPDSettingValue::isDefault).findFirst().get())
                .map(v -> v.getCmdOption() + " " + v.getCmd() + " " + v.getDisplay()).toList());
        // The row size setting is checked only for its command option.
        assertEquals("-rowsize", lds.getRowSize().getCmdOption());
    }
}
