/*
 * Builds TPDLd objects from rows of a Tcl result list fetched with the getldInd call.
 * initVersionProperties reads the array version into two flags. buildSlicingFields then lists the
 * column names to request, and initFunctionMappers binds each column position to a converter and a
 * setter, adding the optional columns only when those same flags are set. makeObject runs the
 * top-level mappers against a new TPDLd and the RAID-layout mappers against the inherited ldData
 * builder, then attaches the built settings. The flags have to be set before the other two methods
 * read them, and the mappers have to exist before any makeObject call.
 */
package com.zennoro.inform.comm.tcl.translator.creators.provisioning;

import com.google.common.collect.ImmutableList;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.translator.creators.ModeledFunctionMapper;
import com.zennoro.inform.comm.tcl.translator.creators.ObjectsCreator;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdData;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

public class LdsCreator extends ObjectsCreator<TPDLd> {

    private boolean isMin231_96;

    /**
     * True from version 3.1.2 on; it adds the snapblocks and thinblocks columns and their mappers.
     */
    private boolean isMin312;

    /**
     * The owner and backup node columns, and the four toc_ variants below, are each turned into a
     * long node ID by getLongFromNodeID.
     */
    private static final String PROP_OWNER = "owner";

    private static final String PROP_BACKUP = "backup";

    private static final String PROP_BACKUP2 = "backup2";

    private static final String PROP_BACKUP3 = "backup3";

    private static final String PROP_TOC_OWNER = "toc_owner";

    private static final String PROP_TOC_BACKUP = "toc_backup";

    private static final String PROP_TOC_BACKUP2 = "toc_backup2";

    private static final String PROP_TOC_BACKUP3 = "toc_backup3";

    /**
     * Block counts and sizes go through getBytesFromBlocks, so the setters receive byte values
     * rather than raw block numbers.
     */
    private static final String PROP_BLOCKS = "blocks";

    private static final String PROP_BLOCK_SIZE = "blocksize";

    private static final String PROP_USED_BLOCKS = "usedblocks";

    /**
     * The chunk count is converted by getBytesFromChunks and lands in the raw size, separate from
     * the block-based sizes.
     */
    private static final String PROP_CHUNK_COUNT = "chunkcount";

    private static final String PROP_LOG = "log";

    private static final String PROP_WRITE_THRU = "writethru";

    private static final String PROP_PRESERVED = "isPreserved";

    private static final String PROP_PRESERVED_META = "isPreservedMeta";

    private static final String PROP_REF_CNT = "refcnt";

    /**
     * The availability columns hold integers that are decoded through the hajbod translation
     * table.
     */
    private static final String PROP_MIN_AVAIL = "minavailabilityInt";

    private static final String PROP_CPG_ID = "cpgid";

    private static final String PROP_SPACE_USAGE = "spaceUsageInt";

    private static final String PROP_RTYPE = "rtype";

    private static final String PROP_CAVAIL = "cavailabilityInt";

    private static final String PROP_AVAIL = "availabilityInt";

    private static final String PROP_SET_SIZE = "setsize";

    private static final String PROP_ROW_SIZE = "rowsize";

    private static final String PROP_STEP_SIZE = "stepsize";

    private static final String PROP_DEV_TYPE = "devtypeInt";

    private static final String PROP_MIN_SPEED = "minspeed";

    /**
     * The state columns hold integer sets that are decoded through the ldstate table, which is the
     * only table name handed to the constructor.
     */
    private static final String PROP_FAILED_STATES = "failedStatesInt";

    private static final String PROP_DEGRADED_STATES = "degradedStatesInt";

    private static final String PROP_ADDITIONAL_STATES = "additionalStatesInt";

    private static final String PROP_CREATETIME = "creatime";

    private static final String PROP_TOTAL_NODES = "totalnodes";

    private static final String PROP_LD_PATTERN = "ldpattern";

    private static final String PROP_SNAP_BLOCKS = "snapblocks";

    private static final String PROP_THIN_BLOCKS = "thinblocks";

    /**
     * Mappers whose setters apply to the TPDLd itself, including the provisioning-object state
     * setters it inherits.
     */
    private List<ModeledFunctionMapper> mainFunctions;

    /**
     * Mappers that fill the TPDLdData builder rather than the TPDLd; they are kept in a separate
     * list because they need a different target object.
     */
    private List<ModeledFunctionMapper> ldDataFunctions;

    public LdsCreator(String arrayUID, TranslationMetaData tmd) {

        this(arrayUID, tmd, false);
    }

    public LdsCreator(String arrayUID, TranslationMetaData tmd, boolean doNotUseSlicing) {

        // getldInd is the Tcl call that is queried; ldstate, passed in the third list, is the
        // table that the state mappers below decode with.
        super(arrayUID, "getldInd", ImmutableList.of(), ImmutableList.of(), ImmutableList.of("ldstate"), tmd,
                doNotUseSlicing);
    }

    @Override
    protected void initVersionProperties() {

        TPDVersion version = tmd.identifiers().getVersion();

        // Both flags are computed once per creator from the array identifiers, and the later steps
        // read only these cached values.
        isMin231_96 = TPDCompareUtil.isValidVersion(version, "2.3.1.96", null);

        isMin312 = TPDCompareUtil.isValidVersion(version, "3.1.2", null);
    }

    @Override
    protected ImmutableList<String> buildSlicingFields() {

        ImmutableList.Builder<String> fields = ImmutableList.builder();

        // addIdAndSuch contributes the common identity columns; the same helper adds their mappers
        // in initFunctionMappers, so the two stay in step.
        addIdAndSuch(fields);

        fields.add(PROP_OWNER, PROP_BACKUP, PROP_BACKUP2, PROP_BACKUP3, PROP_TOC_OWNER, PROP_TOC_BACKUP,
                PROP_TOC_BACKUP2, PROP_TOC_BACKUP3, PROP_BLOCKS, PROP_BLOCK_SIZE, PROP_USED_BLOCKS, PROP_CHUNK_COUNT,
                PROP_LOG, PROP_WRITE_THRU, PROP_PRESERVED, PROP_PRESERVED_META, PROP_REF_CNT, PROP_MIN_AVAIL,
                PROP_CPG_ID, PROP_SPACE_USAGE, PROP_RTYPE, PROP_CAVAIL, PROP_AVAIL, PROP_SET_SIZE, PROP_ROW_SIZE,
                PROP_STEP_SIZE, PROP_DEV_TYPE, PROP_MIN_SPEED, PROP_FAILED_STATES, PROP_DEGRADED_STATES,
                PROP_ADDITIONAL_STATES, PROP_CREATETIME, PROP_TOTAL_NODES);

        // Optional columns are appended only for versions that report them, and
        // initFunctionMappers checks the same flags, so it never looks up an index for a column
        // that was not requested.
        if ( isMin231_96 ) {
            fields.add(PROP_LD_PATTERN);
        }

        if ( isMin312 ) {
            fields.add(PROP_SNAP_BLOCKS);
            fields.add(PROP_THIN_BLOCKS);
        }

        return fields.build();
    }

    @Override
    protected void initFunctionMappers() {

        mainFunctions = new ArrayList<>();

        addIdAndSuch(mainFunctions);

        // Each mapper pairs a setter, a converter and the column position that getIndex finds by
        // name in mainIfcMap.
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setOwnerNode, this::getLongFromNodeID,
                getIndex(PROP_OWNER, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setBackupNode, this::getLongFromNodeID,
                getIndex(PROP_BACKUP, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setBackupNode2, this::getLongFromNodeID,
                getIndex(PROP_BACKUP2, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setBackupNode3, this::getLongFromNodeID,
                getIndex(PROP_BACKUP3, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setTocOwnerNode, this::getLongFromNodeID,
                getIndex(PROP_TOC_OWNER, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setTocBackupNode, this::getLongFromNodeID,
                getIndex(PROP_TOC_BACKUP, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setTocBackupNode2, this::getLongFromNodeID,
                getIndex(PROP_TOC_BACKUP2, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setTocBackupNode3, this::getLongFromNodeID,
                getIndex(PROP_TOC_BACKUP3, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setSize, this::getBytesFromBlocks,
                getIndex(PROP_BLOCKS, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setBlockSize, this::getBytesFromBlocks,
                getIndex(PROP_BLOCK_SIZE, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setUsedSize, this::getBytesFromBlocks,
                getIndex(PROP_USED_BLOCKS, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setRawSize, this::getBytesFromChunks,
                getIndex(PROP_CHUNK_COUNT, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setLogging, this::getBoolean,
                getIndex(PROP_LOG, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setWriteThru, this::getBoolean,
                getIndex(PROP_WRITE_THRU, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setPreserved, this::getBoolean,
                getIndex(PROP_PRESERVED, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setPreservedMeta, this::getBoolean,
                getIndex(PROP_PRESERVED_META, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setRefCount, this::getInteger,
                getIndex(PROP_REF_CNT, mainIfcMap)));
        // MapXlat adds a table name, so the integer is translated through that table instead of
        // being stored raw.
        mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDLd::setMinAvailability, this::getXlat,
                getIndex(PROP_MIN_AVAIL, mainIfcMap), "hajbod"));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setCpgID, this::getLongFromDiskID,
                getIndex(PROP_CPG_ID, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setSpaceUsage, this::getSpaceUsage,
                getIndex(PROP_SPACE_USAGE, mainIfcMap)));

        // The second list targets TPDLdData.Builder, but all of its columns still come from
        // mainIfcMap, the same row that feeds the TPDLd fields.
        ldDataFunctions = new ArrayList<>();

        ldDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLdData.Builder::setRaid, this::getRaid,
                getIndex(PROP_RTYPE, mainIfcMap)));
        ldDataFunctions.add(ModeledFunctionMapper.MapXlat(TPDLdData.Builder::setAvailability, this::getXlat,
                getIndex(PROP_CAVAIL, mainIfcMap), "hajbod"));
        ldDataFunctions.add(ModeledFunctionMapper.MapXlat(TPDLdData.Builder::setConfigAvailability, this::getXlat,
                getIndex(PROP_AVAIL, mainIfcMap), "hajbod"));
        ldDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLdData.Builder::setSetSize, this::getInteger,
                getIndex(PROP_SET_SIZE, mainIfcMap)));
        ldDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLdData.Builder::setRowSize, this::getInteger,
                getIndex(PROP_ROW_SIZE, mainIfcMap)));
        ldDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLdData.Builder::setStepSize, this::getBytesFromBlocks,
                getIndex(PROP_STEP_SIZE, mainIfcMap)));
        ldDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLdData.Builder::setDevType, this::getDevType,
                getIndex(PROP_DEV_TYPE, mainIfcMap)));
        ldDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLdData.Builder::setSpeed, this::getDevSpeed,
                getIndex(PROP_MIN_SPEED, mainIfcMap)));

        // These setters are declared on the TPDProvisioningObject supertype but are applied to the
        // same TPDLd; getXlats decodes a set of states rather than a single value.
        mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDProvisioningObject::setFailedStates, this::getXlats,
                getIndex(PROP_FAILED_STATES, mainIfcMap), "ldstate"));
        mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDProvisioningObject::setDegradedStates, this::getXlats,
                getIndex(PROP_DEGRADED_STATES, mainIfcMap), "ldstate"));
        mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDProvisioningObject::setAdditionalStates, this::getXlats,
                getIndex(PROP_ADDITIONAL_STATES, mainIfcMap), "ldstate"));

        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setCreateTimeTpd, this::getTpdCalendar,
                getIndex(PROP_CREATETIME, mainIfcMap)));
        mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setTotalNodes, this::getInteger,
                getIndex(PROP_TOTAL_NODES, mainIfcMap)));

        // This uses the same flag as buildSlicingFields; without the check, getIndex would be
        // asked for ldpattern on arrays whose field list lacks it.
        if ( isMin231_96 ) {
            mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setPattern, this::getValidString,
                    getIndex(PROP_LD_PATTERN, mainIfcMap)));
        }

        if ( isMin312 ) {
            mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setSnapBlocks, this::getLong,
                    getIndex(PROP_SNAP_BLOCKS, mainIfcMap)));
            mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDLd::setThinBlocks, this::getLong,
                    getIndex(PROP_THIN_BLOCKS, mainIfcMap)));
        }
    }

    /**
     * Reads the space-usage code and maps it through TPDVolSpaceUsage.getState. A subListIndex of
     * -1 reads the integer straight from the row at index; any other value first selects that
     * sub-list with getTclObjectSubList and then reads index inside it. For example, (row, 7, -1)
     * reads element 7 of the row, while (row, 2, 0) reads element 2 of sub-list 0.
     */
    protected TPDVolSpaceUsage getSpaceUsage(TclObjectList tclObjectList, int index, int subListIndex) {

        int stateInt = subListIndex == -1 ? tclObjectList.getInteger(index) : getTclObjectSubList(tclObjectList, subListIndex).getInteger(index);

        return TPDVolSpaceUsage.getState(stateInt);
    }

    @Override
    protected TPDLd makeObject(TclObjectList tclObjectList) {

        TPDLd object = new TPDLd();

        mainFunctions.forEach(f -> f.getAndSet(tclObjectList, object));

        // ldData is a builder that is shared across calls, so it is cleared before each LD;
        // without this, values from the previous row would carry over into this row's settings.
        ldData.clear();
        ldDataFunctions.forEach(f -> f.getAndSet(tclObjectList, ldData));

        // The TPDLdData built from this row becomes the settings of this LD.
        object.setSettings(ldData.build());

        return object;
    }
}
