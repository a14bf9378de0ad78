/*
 * Builds TPDCpg objects from TCL object lists. initVersionProperties sets version flags, and
 * initFunctionMappers reads those flags to decide which column mappers to register, so the flags
 * must be set first. makeObject then runs the mappers over one list: scalar fields go straight
 * onto the TPDCpg. Snap, data and user space come from column groups through a shared builder.
 * Grow, alert and LD settings come from nested sub-lists. The last refresh time is taken from a
 * per-CPG scan-time map.
 */
package com.zennoro.inform.comm.tcl.translator.creators.provisioning;

import com.google.common.collect.ImmutableList;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.translator.creators.ModeledFunctionMapper;
import com.zennoro.inform.comm.tcl.translator.creators.ObjectsCreator;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDCpgSnapAlert;
import com.zennoro.inform.data.provisioning.TPDCpgSnapGrow;
import com.zennoro.inform.data.provisioning.TPDCpgSnapSpace;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
* Creator that converts TCL CPGs into TPDCpg objects
*/
public class CpgsCreator extends ObjectsCreator<TPDCpg> {
	/**
	 * Each flag is false until initVersionProperties runs; a false flag keeps the matching mappers
	 * out of mainFunctions.
	 */
	private boolean isMin321_76, isMin331_102, isMin331_149, isMin331_156;
	/**
	 * Keyed by CPG ID, with scan times in seconds; the map may be null, and makeObject treats null
	 * like a missing key.
	 */
	private final Map<Long, Long> latestVolumeDdrScanTimePerCPG;
	
	public CpgsCreator(String arrayUID, TranslationMetaData tmd, Map<Long, Long> latestVolumeDdrScanTimePerCPG) {
		// Passes the main interface name, the grow and alert interfaces whose column indexes the
		// sub-list mappers use, an empty list, and the cpgstate table used by the three state
		// mappers.
		super(arrayUID, "getcpgInd", ImmutableList.of("getcpgrowInd", "getcpgalertInd"), ImmutableList.of(), ImmutableList.of("cpgstate"), tmd);
		this.latestVolumeDdrScanTimePerCPG = latestVolumeDdrScanTimePerCPG;
	}
	
	@Override
	protected void initVersionProperties() {
		// The flags are compared against the array version from the translation metadata; when a
		// flag is false, those setters are never called and the fields keep TPDCpg's defaults.
		final TPDVersion version = tmd.identifiers().getVersion();
		
		isMin321_76 = TPDCompareUtil.isValidVersion(version, "3.2.1.76", null);
		
		isMin331_102 = TPDCompareUtil.isValidVersion(version, "3.3.1.102", null);

		isMin331_149 = TPDCompareUtil.isValidVersion(version, "3.3.1.149", null);

		isMin331_156 = TPDCompareUtil.isValidVersion(version, "3.3.1.156", null);

	}
	
	@Override
	protected ImmutableList<String> buildSlicingFields() {
		// No slicing fields are used for CPGs, so an empty list is returned.
		return ImmutableList.of();
	}
	
	
	/**
	 * These lists are filled once by initFunctionMappers and then reused by makeObject for every
	 * list it converts.
	 */
	private List<ModeledFunctionMapper> mainFunctions;
	private List<ModeledFunctionMapper> snapSpaceAdminFunctions;
	private List<ModeledFunctionMapper> snapSpaceDataFunctions;
	private List<ModeledFunctionMapper> userSpaceFunctions;
	private List<ModeledFunctionMapper> snapGrowFunctions;
	private List<ModeledFunctionMapper> snapAlertFunctions;
	/**
	 * Column positions whose cells hold nested lists, resolved once in initFunctionMappers.
	 */
	private int snapGrowAdminIndex, snapGrowDataIndex;
	private int snapAlertAdminIndex, snapAlertDataIndex;
	private int ldDataSaIndex, ldDataSdIndex;
	@Override
	protected void initFunctionMappers() {
		mainFunctions = new ArrayList<>();
		addIdAndSuch(mainFunctions);
		// All three state mappers translate through the same cpgstate table but read different
		// columns.
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDProvisioningObject::setFailedStates, this::getXlats, getIndex("failedStatesInt", mainIfcMap), "cpgstate"));
		
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDProvisioningObject::setDegradedStates, this::getXlats, getIndex("degradedStatesInt", mainIfcMap), "cpgstate"));
		
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDProvisioningObject::setAdditionalStates, this::getXlats, getIndex("additionalStatesInt", mainIfcMap), "cpgstate"));
		
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setTpvvCount, this::getInteger, getIndex("svcnt", mainIfcMap)));

		// Only arrays at or above the first version flag report these six columns; without the
		// guard, getIndex would be asked for columns that older versions lack.
		if (isMin321_76) {
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setTdvvCount, this::getInteger, getIndex("shdvcnt", mainIfcMap)));
			
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setVirtualSize, this::getBytesFromBlocks, getIndex("virtualsz", mainIfcMap)));
			
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setUsedSize, this::getBytesFromBlocks, getIndex("totusedsz", mainIfcMap)));
			
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setTotalDDCSize, this::getBytesFromBlocks, getIndex("tdvvddcsz", mainIfcMap)));
			
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setTotalDDSSize, this::getBytesFromBlocks, getIndex("tdvvddssz", mainIfcMap)));
			
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setTdvvWrittenSize, this::getBytesFromBlocks, getIndex("tdvvwrtsz", mainIfcMap)));
		}

		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPercWarning, this::getInteger, getIndex("warnp", mainIfcMap)));
		
		snapSpaceAdminFunctions = new ArrayList<>();

		// The admin, data and user lists map the same five builder fields from columns prefixed
		// sa, sd and usr, so one makeCpgSnapSpace can build any of the three.
		snapSpaceAdminFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setLDCount, this::getLong, getIndex("sacnt", mainIfcMap)));

		snapSpaceAdminFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setTotal, this::getBytesFromSnapSpace, getIndex("satotal", mainIfcMap)));

		snapSpaceAdminFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setTotalRaw, this::getBytesFromSnapSpace, getIndex("satotalr", mainIfcMap)));

		snapSpaceAdminFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setUsed, this::getBytesFromSnapSpace, getIndex("saused", mainIfcMap)));

		snapSpaceAdminFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setUsedRaw, this::getBytesFromSnapSpace, getIndex("sausedr", mainIfcMap)));

		snapSpaceDataFunctions = new ArrayList<>();
		snapSpaceDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setLDCount, this::getLong, getIndex("sdcnt", mainIfcMap)));

		snapSpaceDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setTotal, this::getBytesFromSnapSpace, getIndex("sdtotal", mainIfcMap)));

		snapSpaceDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setTotalRaw, this::getBytesFromSnapSpace, getIndex("sdtotalr", mainIfcMap)));

		snapSpaceDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setUsed, this::getBytesFromSnapSpace, getIndex("sdused", mainIfcMap)));

		snapSpaceDataFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setUsedRaw, this::getBytesFromSnapSpace, getIndex("sdusedr", mainIfcMap)));

		userSpaceFunctions = new ArrayList<>();
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setLDCount, this::getLong, getIndex("usrcnt", mainIfcMap)));
		
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setTotal, this::getBytesFromSnapSpace, getIndex("usrtotal", mainIfcMap)));
		
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setTotalRaw, this::getBytesFromSnapSpace, getIndex("usrtotalr", mainIfcMap)));
		
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setUsed, this::getBytesFromSnapSpace, getIndex("usrused", mainIfcMap)));
		
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapSpace.Builder::setUsedRaw, this::getBytesFromSnapSpace, getIndex("usrusedr", mainIfcMap)));
		
		snapGrowFunctions = new ArrayList<>();
		// These indexes come from the getcpgrowInd interface, not the main one, because the
		// mappers run against the sub-list found in the sagrow or sdgrow column.
		snapGrowFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapGrow::setWarning, this::getBytesFromMBytes, getIndex("gwarn", "getcpgrowInd")));
		
		snapGrowFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapGrow::setLimit, this::getBytesFromMBytes, getIndex("glimit", "getcpgrowInd")));
		
		snapGrowFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapGrow::setSize, this::getBytesFromMBytes, getIndex("gsize", "getcpgrowInd")));
		
		snapGrowFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapGrow::setPoint, this::getBytesFromMBytes, getIndex("gpoint", "getcpgrowInd")));
		
		snapGrowFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapGrow::setParams, this::getValidString, getIndex("gargs", "getcpgrowInd")));
		
		snapAlertFunctions = new ArrayList<>();
		// These positions are resolved in getcpgalertInd and applied to the sub-list from the
		// saalert or sdalert column.
		snapAlertFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapAlert::setWarningTimeTpd, this::getTpdCalendar, getIndex("warnpostSecs", "getcpgalertInd")));
		
		snapAlertFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapAlert::setLimitTimeTpd, this::getTpdCalendar, getIndex("limitpostSecs", "getcpgalertInd")));
		
		snapAlertFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapAlert::setFailTimeTpd, this::getTpdCalendar, getIndex("failpostSecs", "getcpgalertInd")));
		
		snapAlertFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpgSnapAlert::setWarnPercentTimeTpd, this::getTpdCalendar, getIndex("wpercpostSecs", "getcpgalertInd")));

		// These indexes point at cells holding nested lists; makeSnapGrow and makeSnapAlert split
		// them out with getTclObjectSubList, and makeLdData receives the LD ones.
		snapGrowAdminIndex = getIndex("sagrow", mainIfcMap);
		snapGrowDataIndex = getIndex("sdgrow", mainIfcMap);
		snapAlertAdminIndex = getIndex("saalert", mainIfcMap);
		snapAlertDataIndex = getIndex("sdalert", mainIfcMap);
		ldDataSaIndex = getIndex("lddata_sa", mainIfcMap);
		ldDataSdIndex = getIndex("lddata_sd", mainIfcMap);
		
		// Added after the grow and alert setup but still appended to mainFunctions, so makeObject
		// applies it with the other scalar fields.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setAoConfigurationID, this::getLong, getIndex("aocfgid", mainIfcMap)));
		if (isMin331_102) {
			// added in 3.3.1.102
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setComprNumTte, this::getBytesFromBlocks, getIndex("compr_num_tte", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setComprNumSd, this::getBytesFromBlocks, getIndex("compr_num_sd", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPrivate, this::getBytesFromSnapSpace, getIndex("privatesz", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setShared, this::getBytesFromSnapSpace, getIndex("sharedsz", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setFree, this::getBytesFromSnapSpace, getIndex("freesz", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPrivateRaw, this::getBytesFromSnapSpace, getIndex("privateszr", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setSharedRaw, this::getBytesFromSnapSpace, getIndex("sharedszr", mainIfcMap)));

			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setFreeRaw, this::getBytesFromSnapSpace, getIndex("freeszr", mainIfcMap)));

		}

		// added in 3.3.1.149
		if (isMin331_149) {
			// The ratios are parsed as doubles, unlike the byte-converted size columns around
			// them.
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setDataReductionRatio, this::getDouble, getIndex("data_red_ratio", mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setOverProvRatio, this::getDouble, getIndex("over_ratio", mainIfcMap)));
		}
		
		if (isMin331_156) {
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPrivateBase, this::getBytesFromSnapSpace, getIndex("privatesz_base", mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPrivateBaseRaw, this::getBytesFromSnapSpace, getIndex("privateszr_base", mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPrivateSnp, this::getBytesFromSnapSpace, getIndex("privatesz_snp", mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setPrivateSnpRaw, this::getBytesFromSnapSpace, getIndex("privateszr_snp", mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDCpg::setDdsType, this::getInteger, getIndex("dds_type", mainIfcMap)));
		}
		
	}
	
	@Override
	protected TPDCpg makeObject(TclObjectList tclObjectList) {
		// mainFunctions runs first, so the ID is set before it is used as the map key further
		// down.
		final TPDCpg object = new TPDCpg();
		this.mainFunctions.forEach(f -> f.getAndSet(tclObjectList, object));

		// The three calls share one builder, but each call clears it and builds before returning,
		// so no space sees another's values.
		object.setSnapSpaceAdmin(makeCpgSnapSpace(tclObjectList, snapSpaceAdminFunctions));
		object.setSnapSpaceData(makeCpgSnapSpace(tclObjectList, snapSpaceDataFunctions));
		object.setUserSpace(makeCpgSnapSpace(tclObjectList, userSpaceFunctions));
		
		// Admin and data grow use the same mapper list, applied to different sub-lists.
		object.setSnapGrowAdmin(makeSnapGrow(tclObjectList, snapGrowAdminIndex));
		object.setSnapGrowData(makeSnapGrow(tclObjectList, snapGrowDataIndex));
		
		object.setSnapAlertAdmin(makeSnapAlert(tclObjectList, snapAlertAdminIndex));
		object.setSnapAlertData(makeSnapAlert(tclObjectList, snapAlertDataIndex));
		
		object.setSALdSettings(makeLdData(tclObjectList, ldDataSaIndex)); 
		object.setSDLdSettings(makeLdData(tclObjectList, ldDataSdIndex)); 
		
		// The stored value is in seconds; for example, 120 becomes new Date(120000), that is, 120
		// seconds after the epoch.
		if (latestVolumeDdrScanTimePerCPG != null && latestVolumeDdrScanTimePerCPG.containsKey(object.getID()))
		{
			Date ddrScanDate = new Date(latestVolumeDdrScanTimePerCPG.get(object.getID()) * 1000L); // convert to millis
			object.setLastRefresh(ddrScanDate);
		}
		else
		{
			// The last refresh is set to null explicitly when the map is null or has no entry for
			// this ID.
			object.setLastRefresh(null);
		}
		return object;
	}
	
	/**
	 * A single builder reused by every makeCpgSnapSpace call, so those calls must not overlap.
	 */
	private TPDCpgSnapSpace.Builder cpgSnapSpace = TPDCpgSnapSpace.newBuilder();
	private TPDCpgSnapSpace makeCpgSnapSpace(TclObjectList tclObjectList, List<ModeledFunctionMapper> functions){
		// Clearing drops the values from the previous build, so nothing from an earlier space or
		// object carries over.
		cpgSnapSpace.clear();
		functions.forEach(f -> f.getAndSet(tclObjectList, cpgSnapSpace));
		return cpgSnapSpace.build();
	}
	
	/**
	 * Returns a fresh TPDCpgSnapGrow each call, filled from the sub-list found at subListIndex in
	 * the row.
	 */
	private TPDCpgSnapGrow makeSnapGrow(TclObjectList tclObjectList, int subListIndex) {
		final TPDCpgSnapGrow snapGrow = new TPDCpgSnapGrow();
		final TclObjectList tclObjectSubList = this.getTclObjectSubList(tclObjectList, subListIndex);
		
		snapGrowFunctions.forEach(f -> f.getAndSet(tclObjectSubList, snapGrow));
		return snapGrow;
	}
	
	/**
	 * Same shape as makeSnapGrow: a fresh TPDCpgSnapAlert filled from the sub-list at subListIndex
	 * using the alert mappers.
	 */
	private TPDCpgSnapAlert makeSnapAlert(TclObjectList tclObjectList, int subListIndex) {
		final TPDCpgSnapAlert snapAlert = new TPDCpgSnapAlert();
		final TclObjectList tclObjectSubList = this.getTclObjectSubList(tclObjectList, subListIndex);
		
		snapAlertFunctions.forEach(f -> f.getAndSet(tclObjectSubList, snapAlert));
		
		return snapAlert;
	}
	
}
