/*
 * Builds TPDVlun objects from rows returned by the getvlunInd Tcl call, choosing a plain, FC or
 * iSCSI subclass from the port-type column. initVersionProperties caches three version flags.
 * buildSlicingFields and initFunctionMappers use those flags to add the optional host-side columns
 * and their mappers, and initFunctionMappers also caches the port-type and hwwn column positions.
 * makeObject creates the subclass, runs the mappers, then fills the host WWN or iSCSI name from
 * the hwwn column and sets the active flag. The cached indexes must be set before makeObject runs.
 */
package com.zennoro.inform.comm.tcl.translator.creators.provisioning;

import com.google.common.collect.ImmutableList;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.translator.creators.ModeledFunctionMapper;
import com.zennoro.inform.comm.tcl.translator.creators.ObjectsCreator;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunFC;
import com.zennoro.inform.data.provisioning.TPDVlunISCSI;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

public class VlunsCreator extends ObjectsCreator<TPDVlun> {

	private boolean isMin331_122;

	private boolean isMin331_129;

	private boolean isMin331_202;

	private static final String PROP_LUN = "lun";

	private static final String PROP_VNAME = "vname";

	private static final String PROP_HNAME = "hname";

	private static final String PROP_PORT = "port";

	/**
	 * The type, multipath and failed-path columns are integers translated through the vlmtype,
	 * multipath_type and fpm_policy tables respectively.
	 */
	private static final String PROP_TYPE = "typeInt";

	/**
	 * The port type is read twice: getNewInstance reads it as a raw integer to pick the subclass,
	 * and the getPortType mapper reads it to set the port type property.
	 */
	private static final String PROP_PORT_TYPE = "porttypeInt";

	private static final String PROP_VWWN = "vwwn";

	private static final String PROP_MULTPATH_TYPE = "multipathTypeInt";

	private static final String PROP_FAILPATH_TYPE = "failedpathTypeInt";

	private static final String PROP_FAILPATH_INTERVAL = "failedpathintervalSec";

	private static final String PROP_HOSTDEV_NAME = "hostdevicename";

	private static final String PROP_VOLMGR = "volmgr";

	private static final String PROP_RAWVOL = "rawvol";

	private static final String PROP_DISKPART = "diskpart";

	private static final String PROP_VGROUP = "vgroup";

	private static final String PROP_MPOINT = "mpoint";

	/**
	 * The space columns are in megabytes and are turned into bytes by getBytesFromMBytes.
	 */
	private static final String PROP_USPACE = "uspace";

	private static final String PROP_USRZ = "usrz";

	private static final String PROP_VSIZE = "vsize";

	private static final String PROP_MPOINT_FSAU = "mpoint_fsau";

	private static final String PROP_DWWNS = "dwwns";

	/**
	 * hwwn has no mapper; makeObject reads it directly because its meaning depends on the port
	 * type: a hex WWN for FC and a plain string name for iSCSI.
	 */
	private static final String PROP_HWWN = "hwwn";

	/**
	 * Column positions that initFunctionMappers caches for direct reads in makeObject and
	 * getNewInstance; they stay 0 until that method runs.
	 */
	private int portTypeIndex;

	private int hwwnIndex;

	private List<ModeledFunctionMapper> mainFunctions;

	public VlunsCreator(String arrayUID, TranslationMetaData tmd) {

		this(arrayUID, tmd, false);
	}

	public VlunsCreator(String arrayUID, TranslationMetaData tmd, boolean doNotUseSlicing) {

		// The second list names the three translation tables that the MapXlat calls below use.
		super(arrayUID, "getvlunInd", ImmutableList.of(), ImmutableList.of("vlmtype",
		        "multipath_type", "fpm_policy"), ImmutableList.of(), tmd, doNotUseSlicing);
	}

	@Override
	protected void initVersionProperties() {

		TPDVersion version = tmd.identifiers().getVersion();

		isMin331_122 = TPDCompareUtil.isValidVersion(version, "3.3.1.122", null);

		isMin331_129 = TPDCompareUtil.isValidVersion(version, "3.3.1.129", null);

		isMin331_202 = TPDCompareUtil.isValidVersion(version, "3.3.1.202", null);
	}

	@Override
	protected ImmutableList<String> buildSlicingFields() {

		ImmutableList.Builder<String> fields = ImmutableList.builder();

		// The base columns are always requested and the version-gated ones follow; hwwn is
		// appended last whatever the version.
		fields.add(PROP_LUN, PROP_VNAME, PROP_HNAME, PROP_PORT, PROP_TYPE, PROP_PORT_TYPE, PROP_VWWN,
		        PROP_MULTPATH_TYPE, PROP_FAILPATH_TYPE, PROP_FAILPATH_INTERVAL, PROP_HOSTDEV_NAME);

		if ( isMin331_122 ) {
			fields.add(PROP_VOLMGR, PROP_RAWVOL, PROP_DISKPART, PROP_VGROUP, PROP_MPOINT, PROP_USPACE, PROP_USRZ,
			        PROP_VSIZE);
		}

		if ( isMin331_129 ) {
			fields.add(PROP_MPOINT_FSAU);
		}

		if ( isMin331_202 ) {
			fields.add(PROP_DWWNS);
		}

		fields.add(PROP_HWWN);

		return fields.build();
	}

	@Override
	protected void initFunctionMappers() {

		mainFunctions = new ArrayList<>();
		// The LUN serves as the object ID
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setID, this::getLong, getIndex(PROP_LUN,
		        mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setDomain, this::getValidString,
		        getIndex("domain", mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDBaseObject::setOverallState, this::getOverallState,
		        getIndex("overallStateInt", mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setVolumeName, this::getName, getIndex(PROP_VNAME,
		        mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setHostName, this::getName, getIndex(PROP_HNAME,
		        mainIfcMap)));
		// The port column is decoded by getLpid into the VLUN's lpid.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setLpid, this::getLpid, getIndex(PROP_PORT,
		        mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDVlun::setType, this::getXlat, getIndex(PROP_TYPE,
		        mainIfcMap), "vlmtype"));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setPortType, this::getPortType, getIndex(
		        PROP_PORT_TYPE, mainIfcMap)));
		// The volume WWN goes through getValidHexString, the same reader that is used for the FC
		// host WWN.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setVolumeWwn, this::getValidHexString, getIndex(
		        PROP_VWWN, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDVlun::setMultiPathType, this::getXlat, getIndex(
		        PROP_MULTPATH_TYPE, mainIfcMap), "multipath_type"));
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDVlun::setFailedPathPolicy, this::getXlat, getIndex(
		        PROP_FAILPATH_TYPE, mainIfcMap), "fpm_policy"));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setMonitorInterval, this::getInteger, getIndex(
		        PROP_FAILPATH_INTERVAL, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setHostDeviceName, this::getValidString, getIndex(
		        PROP_HOSTDEV_NAME, mainIfcMap)));

		if ( isMin331_122 ) {
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setVolumeManager, this::getValidString,
			        getIndex(PROP_VOLMGR, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setRawVolume, this::getValidString, getIndex(
			        PROP_RAWVOL, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setDiskPartition, this::getValidString,
			        getIndex(PROP_DISKPART, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setVolumeGroup, this::getValidString, getIndex(
			        PROP_VGROUP, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setMountPoint, this::getValidString, getIndex(
			        PROP_MPOINT, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setUsedSpace, this::getBytesFromMBytes,
			        getIndex(PROP_USPACE, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setVvReservedUserSpace,
			        this::getBytesFromMBytes, getIndex(PROP_USRZ, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setVvSize, this::getBytesFromMBytes, getIndex(
			        PROP_VSIZE, mainIfcMap)));
		}

		if ( isMin331_129 ) {
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setMountPointFsau, this::getBytesFromMBytes,
			        getIndex(PROP_MPOINT_FSAU, mainIfcMap)));
		}

		if ( isMin331_202 ) {
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVlun::setDeviceWwns, this::getValidString, getIndex(
			        PROP_DWWNS, mainIfcMap)));
		}

		// These are looked up here so that makeObject and getNewInstance can read the columns
		// without a mapper; getIndex is given the same names that buildSlicingFields requested.
		portTypeIndex = getIndex(PROP_PORT_TYPE, mainIfcMap);
		hwwnIndex = getIndex(PROP_HWWN, mainIfcMap);
	}

	@Override
	protected TPDVlun makeObject(TclObjectList tclObjectList) {

		// The subclass must exist before the mappers run, because the FC and iSCSI setters below
		// cast to it.
		TPDVlun object = getNewInstance(tclObjectList);

		mainFunctions.forEach(f -> f.getAndSet(tclObjectList, object));

		// The casts rely on getPortType, which reads the same column as getNewInstance, yielding
		// FC only for a TPDVlunFC and ISCSI only for a TPDVlunISCSI. A sub-list index of -1 reads
		// hwwn from the top-level row.
		if ( object.getPortType() == TPDPortType.FC ) {
			((TPDVlunFC) object).setWWN(getValidHexString(tclObjectList, hwwnIndex, -1));
			object.setActive(true);
		} else if ( object.getPortType() == TPDPortType.ISCSI ) {
			((TPDVlunISCSI) object).setISCSIName(getValidString(tclObjectList, hwwnIndex, -1));
			object.setActive(true);
		} else {
			// Rows whose decoded port type is neither FC nor iSCSI are marked inactive.
			object.setActive(false);
		}

		return object;
	}

	/**
	 * Picks the concrete class from the raw porttypeInt: 0 gives TPDVlun, 1 gives TPDVlunFC and 2
	 * gives TPDVlunISCSI. Any other value, such as 3, throws a RuntimeException that propagates
	 * out of makeObject for that row.
	 */
	private TPDVlun getNewInstance(TclObjectList tclObjectList) {

		int portTypeInt = tclObjectList.getInteger(portTypeIndex);

		switch (portTypeInt) {
		case 0:
			return new TPDVlun();
		case 1:
			return new TPDVlunFC();
		case 2:
			return new TPDVlunISCSI();
		default:
			throw new RuntimeException("Unknown VLUN porttypeInt: " + portTypeInt);
		}
	}
}
