package com.zennoro.inform.oiu.rules;

import com.zennoro.inform.oiu.objects.DestFirmwareVO;
import com.zennoro.inform.oiu.objects.EmcFirmwareVO;
import com.zennoro.inform.oiu.objects.MSAFirmwareVO;
import com.zennoro.inform.oiu.objects.SourceFirmwareVO;
import com.zennoro.inform.oiu.objects.SourceHostVO;
import com.zennoro.inform.oiu.objects.TparFirmwareVO;
import com.zennoro.inform.oiu.objects.XPFirmwareVO;
import com.zennoro.inform.oiu.objects.XiVFirmwareVO;
import com.zennoro.inform.oiu.utils.HostTypeEnum;
import com.zennoro.inform.oiu.utils.LicenceEnum;
import com.zennoro.inform.oiu.utils.MigrationTypeEnum;
import com.zennoro.inform.oiu.utils.NodeTypeEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeEmulationTypeEnum;
import com.zennoro.inform.oiu.utils.VolumeProvisionTypeEnum;

import java.util.List;
import java.util.Map;

/**
 * This is implementation class of Utility class.<br>
 * This class will access all the methods of loader class and point out to its
 * corresponding VO objects
 */

//CheckStyle:HideUtilityClassConstructor OFF
public class RulesImpls {

	/*
	 * This method is to get the supported destination firmware list for EMC PPS
	 * 
	 * return type List<DestFirmwareVO>
	 */
	public List<DestFirmwareVO> getSupportedFW() throws OIUException {
		// Returns the list held by DestinationLoadImpls without copying it, so a caller that
		// changes the list also changes what later callers see.
		return DestinationLoadImpls.getDestinationVoList();
	}

	/*
	 * This method is to get the Required Licence Enums List for EMC PPS
	 * 
	 * return List<LicenceEnum>
	 */

	public List<LicenceEnum> getRequiredLicence() throws OIUException {
		// Returns the licence list held by DestinationLoadImpls, and it is not copied.
		return DestinationLoadImpls.getDestLicenceList();
	}

	/*
	 * This method is to get the supported firmware list of Source TPAR
	 * 
	 * return type List<SourceFirmwareVO>
	 */
	public List<SourceFirmwareVO> getSourceTparSupportedFW() throws OIUException {
		// Returns the source firmware list held by SourceTparLoadImpls as it is.
		return SourceTparLoadImpls.getSourceVoList();
	}

	/*
	 * This method is to get the supported firmware list of Source EMC
	 * 
	 * return type Map<String,EmcFirmwareVO>
	 */
	public Map<String, EmcFirmwareVO> getSourceEmcSupportedFW() throws OIUException {
		// The map is keyed by a model string, and a caller looks up the firmware entry for that
		// model.
		return SourceEmcLoadImpls.getModelFWMap();
	}

	/*
	 * This method is to get the supported XP firmware list
	 * 
	 * return type Map<String,XPFirmwareVO>
	 */
	public Map<String, XPFirmwareVO> getSourceXPSupportedFW() throws OIUException {
		// Returns the model-to-firmware map held by SourceXPLoadImpls without copying it.
		return SourceXPLoadImpls.getModelFWMap();
	}

	/*
	 * This method is to get the source XP List of supported Volume Emulation for
	 * migration
	 * 
	 * returns List<VolumeEmulationTypeEnum>
	 */
	public List<VolumeEmulationTypeEnum> getSourceXPSupportedEmulationList() throws OIUException {
		// Returns the emulation types that SourceXPEligibilityImpl has loaded.
		return SourceXPEligibilityImpl.getSupportedEmulationType();

	}

	/**
	 * Returns the provision types that SourceXPEligibilityImpl has loaded, which an XP volume must
	 * match to be eligible.
	 */
	public List<VolumeProvisionTypeEnum> getSourceXPSupportedProvisionTypeList() throws OIUException {
		return SourceXPEligibilityImpl.getSupportedProvisionType();
	}

	/*
	 * This method is to get the supported source hosts for the given source
	 * array type
	 * 
	 * return List<SourceHostVO>
	 */
	public List<SourceHostVO> getSupportedMigMap(SourceArrayTypeEnum arrayType) throws OIUException {
		// Returns null when the map has no entry for arrayType, so callers must check for null
		// before use.
		Map<SourceArrayTypeEnum, List<SourceHostVO>> map = MigrationLoadImpls.getsupportedMigTypeMap();
		return map.get(arrayType);

	}

	/*
	 * This method is to get supported source XP HostType
	 * 
	 * return List<HostTypeEnum>
	 */
	public List<HostTypeEnum> getSourceXPSupportedHostTypeList() throws OIUException {
		// Returns the XP host types that SourceXPEligibilityImpl has loaded.
		return SourceXPEligibilityImpl.getHostEnumList();

	}

	/*
	 * This method is to determine whether encrypted volumes are suppored in source
	 * XP
	 * 
	 * return boolean
	 */
	public boolean isXPEncryptedSuppored() throws OIUException {
		boolean isEncrypted = false;
		// Only the text "true" in any letter case counts as supported, so values such as "yes" or
		// "1" give false. A null value throws a NullPointerException.
		if (SourceXPEligibilityImpl.getVolumeEncrypted().equalsIgnoreCase("true"))
			isEncrypted = true;

		return isEncrypted;

	}

	/*
	 * This method is to determine whether DR is suppored in source XP
	 * 
	 * return boolean
	 */
	public boolean isXPDRSuppored() {
		boolean isDRSuppored = false;
		// Only "yes" in any letter case counts as supported. A null value throws a
		// NullPointerException.
		if (SourceXPEligibilityImpl.getVolumeDr().equalsIgnoreCase("yes"))
			isDRSuppored = true;

		return isDRSuppored;

	}

	/*
	 * This method is to get minimum size of volumes supported in XP
	 * 
	 * return long
	 */
	public long getXPminSupporedSizeMB() throws OIUException {
		long minSize = 0L;
		// Long.valueOf throws NumberFormatException if the configured text is empty, null or not a
		// whole number. For example, "1024" gives 1024 MB.
		minSize = Long.valueOf(SourceXPEligibilityImpl.getVolumeMinSize());

		return minSize;

	}

	/*
	 * This method is to get maximum size of volumes supported in XP
	 * 
	 * return long
	 */
	public long getXPmaxSupporedSizeMB() throws OIUException {
		long maxSize = 0L;
		// The text must parse as a whole number of MB, or a NumberFormatException is thrown.
		maxSize = Long.valueOf(SourceXPEligibilityImpl.getVolumeMaxSize());

		return maxSize;

	}

	/**
	 * Returns the supported operating systems that MigrationLoadImpls holds for the given source
	 * array type.
	 */
	public List<OperatingSystemsEnum> getMigrationSupportedOS(SourceArrayTypeEnum sType) throws OIUException {
		return MigrationLoadImpls.getSupportedOSList(sType);
	}

	/**
	 * The result depends on all three inputs, the source type, the OS and the node type, together.
	 */
	public List<MigrationTypeEnum> getSupportedMigrationType(SourceArrayTypeEnum srcType, OperatingSystemsEnum osType, NodeTypeEnum nodeType) {
		return MigrationLoadImpls.getSupportedMigrationTypes(srcType,osType,nodeType);
	}

	public long getMaxCluNodesSupportedForAO() {
		return MigrationLoadImpls.getMaxCluNodesSupportedForAO();
	}

	public long getMaxSupportedLUNSize() {
		return MigrationLoadImpls.getMaxSupportedLUNSize();
	}

	public long getMaxSupportedVolumesForOffline() {
		return MigrationLoadImpls.getMaxSupportedVolumesForOffline();
	}

	/**
	 * A missing limit (null) counts as no limit. Only "Yes" in any letter case makes this method
	 * return true.
	 */
	public boolean isSingleMigrationPerArray(SourceArrayTypeEnum srcType) {
		boolean isSingleMigration = Boolean.FALSE;
		String migrationLimit = MigrationLoadImpls.getSingleMigrationPerArrayLimit(srcType);
		if (migrationLimit != null && migrationLimit.equalsIgnoreCase("Yes"))
			isSingleMigration = Boolean.TRUE;
		return isSingleMigration;
	}

	/*
	 * This method is to determine whether DR is suppored in Source TPAR
	 * 
	 * return boolean
	 */
	public boolean isDRSupporedTpar() {
		boolean isDRSuppored = false;
		// Only "yes" in any letter case counts as supported. A null value throws a
		// NullPointerException.
		if (SourceTparEligibilityImpl.getSourceDRsupported().equalsIgnoreCase("yes"))
			isDRSuppored = true;

		return isDRSuppored;

	}

	/*
	 * This method is to get the List of Supported HostType in Source TPAR
	 * 
	 * return List<HostTypeEnum>
	 */
	public List<HostTypeEnum> getSupportedHostTypeList() {
		// Returns the host types that SourceTparEligibilityImpl has loaded.
		return SourceTparEligibilityImpl.getHostEnumList();
	}
	
	/*
	 * This method is to get the List of Supported HostType in Source EMC for
	 * offline migration
	 * 
	 * return List<HostTypeEnum>
	 */
	public List<HostTypeEnum> getSupportedEmcHostTypeList()throws Exception {
		// Returns null until SourceEmcEligibilityImpl has read its rules file and found HOST
		// nodes.
		return SourceEmcEligibilityImpl.getHostEnumList();
	}

	/* SingleVV ONLINE start */
	/*
	 * This method is to get firmware version of SingleVV in Source Array type
	 * 
	 * return TparFirmwareVO
	 */
	public TparFirmwareVO getSingleVVSourceFW() throws OIUException {
		List<TparFirmwareVO> singleVVSourceFW = SingleVVImpls.getSourceFWList();
		// Only the first firmware entry is used. An empty list throws IndexOutOfBoundsException.
		return singleVVSourceFW.get(0);
	}

	/*
	 * This method is to get firmware version of SingleVV in Destination Array type
	 * 
	 * return TparFirmwareVO
	 */
	public TparFirmwareVO getSingleVVDestFW() throws OIUException {
		List<TparFirmwareVO> singleVVDestFW = SingleVVImpls.getDestFWList();
		// Only the first destination firmware entry is used. An empty list throws
		// IndexOutOfBoundsException.
		return singleVVDestFW.get(0);
	}

	/*
	 * This method is to determine whether ALUA is suppored in source array
	 * 
	 * return boolean
	 */
	public boolean isALUASupported(String alua) throws OIUException {
		boolean isAlua = false;
		// The match is exact and case-sensitive against the loaded ALUA strings.
		List<String> aluaList = SingleVVImpls.getAluaList();
		if (aluaList.contains(alua)) {
			isAlua = true;
		}
		return isAlua;
	}
	/* SingleVV ONLINE END */

	/* WindowsCluster ONLINE start */
	/*
	 * This method is to get firmware version of Win Cluster migration in Source
	 * Array type
	 * 
	 * return TparFirmwareVO
	 */
	public TparFirmwareVO getWinCluSourceFW() throws OIUException {
		// Only the first source firmware entry is used. An empty list throws
		// IndexOutOfBoundsException.
		List<TparFirmwareVO> winCluDestFW = WinCluLoadImpls.getSourceFWList();
		return winCluDestFW.get(0);
	}

	/*
	 * This method is to get firmware version of Win Cluster migration in
	 * Destination Array type
	 * 
	 * return TparFirmwareVO
	 */
	public TparFirmwareVO getWinCluDestFW() throws OIUException {
		// Only the first destination firmware entry is used. An empty list throws
		// IndexOutOfBoundsException.
		List<TparFirmwareVO> winCluDestFW = WinCluLoadImpls.getDestFWList();
		return winCluDestFW.get(0);
	}

	/*
	 * This method is to determine whether the array model is supported or not in
	 * source array
	 * 
	 * return boolean
	 */
	public boolean isArrayModelSupported(String arrayModel) throws OIUException {
		boolean isSupported = false;
		// Only the first character of arrayModel is compared. For example, "8400" matches any
		// supported model that starts with "8".
		String arrayModels = "";
		// An empty arrayModel is never supported. A null arrayModel throws a
		// NullPointerException.
		if (!arrayModel.isEmpty())
			arrayModels = arrayModel.substring(0, 1);
		List<String> modelList = WinCluLoadImpls.getSupportedModelList();
		for (String model : modelList) {
			if (!arrayModels.isEmpty() && model.startsWith(arrayModels)) {
				isSupported = true;
			}
		}
		return isSupported;
	}

	/*
	 * This method is to get maximum number of nodes supported for a windows cluster
	 * 
	 * return long
	 */
	public long getMaxCluNodeforWindowsOnline() {
		// Returns the node limit that WinCluLoadImpls has loaded.
		return WinCluLoadImpls.getCluNodesSupportedForWOMigration();

	}

	/* WindowsCluster ONLINE END */

	/* VVset ONLINE start */
	/*
	 * This method is to determine whether ALUA is suppored in source array in
	 * VVset
	 * 
	 * return boolean
	 */
	public boolean isVVsetALUASupported(String alua) throws OIUException {
		boolean isAlua = false;
		// Uses the VVset ALUA list, which is separate from the SingleVV list, with an exact,
		// case-sensitive match.
		List<String> aluaList = VVsetImpls.getAluaList();
		if (aluaList.contains(alua)) {
			isAlua = true;
		}
		return isAlua;
	}

	/* VVset ONLINE END */

	/* XIV Initialiser */

	/*
	 * This method is to get the supported XIV firmware list
	 * 
	 * return type Map<String,XiVFirmwareVO>
	 */
	public Map<String, XiVFirmwareVO> getSourceXiVSupportedFW() throws OIUException {
		// Returns the XIV model-to-firmware map as it is held by SourceXiVLoadImpls.
		return SourceXiVLoadImpls.getModelFWMap();
	}

	/*
	 * This method is to get minimum size of volumes supported in XIV
	 * 
	 * return long
	 */
	public long getXiVminSupporedSizeMB() throws OIUException {
		long minSize = 0L;
		// The text must be a whole number of MB, or a NumberFormatException is thrown.
		minSize = Long.valueOf(SourceXiVEligibilityImpl.getVolumeMinSize());

		return minSize;

	}

	/*
	 * This method is to get maximum size of volumes supported in XIV
	 * 
	 * return long
	 */
	public long getXiVmaxSupporedSizeMB() throws OIUException {
		long maxSize = 0L;
		// The text must be a whole number of MB, or a NumberFormatException is thrown.
		maxSize = Long.valueOf(SourceXiVEligibilityImpl.getVolumeMaxSize());

		return maxSize;

	}

	/*
	 * This method is to determine whether DR is suppored in source XIV
	 * 
	 * return boolean
	 */
	public boolean isXiVDRSuppored() {
		boolean isDRSuppored = false;
		// Only "yes" in any letter case counts as supported. A null value throws a
		// NullPointerException.
		if (SourceXiVEligibilityImpl.getVolumeDr().equalsIgnoreCase("yes"))
			isDRSuppored = true;

		return isDRSuppored;

	}
	/* XIV Initialiser END */

	/* MSA Initialiser */

	/*
	 * This method is to get the supported MSA firmware list
	 * 
	 * return type Map<String,MSAFirmwareVO>
	 */
	public Map<String, MSAFirmwareVO> getSourceMSASupportedFW() throws OIUException {
		// Returns the MSA model-to-firmware map as it is held by SourceMSALoadImpls.
		return SourceMSALoadImpls.getModelFWMap();
	}

	/*
	 * This method is to get minimum size of volumes supported in MSA
	 * 
	 * return long
	 */
	public long getMSAminSupporedSizeMB() throws OIUException {
		long minSize = 0L;
		// The text must be a whole number of MB, or a NumberFormatException is thrown.
		minSize = Long.valueOf(SourceMSAEligibilityImpl.getVolumeMinSize());

		return minSize;

	}

	/*
	 * This method is to get maximum size of volumes supported in MSA
	 * 
	 * return long
	 */
	public long getMSAmaxSupporedSizeMB() throws OIUException {
		long maxSize = 0L;
		// The text must be a whole number of MB, or a NumberFormatException is thrown.
		maxSize = Long.valueOf(SourceMSAEligibilityImpl.getVolumeMaxSize());

		return maxSize;

	}

	/*
	 * This method is to determine whether DR is suppored in source MSA
	 * 
	 * return boolean
	 */
	public boolean isMSADRSuppored() {
		boolean isDRSuppored = false;
		// Only "yes" in any letter case counts as supported. A null value throws a
		// NullPointerException.
		if (SourceMSAEligibilityImpl.getVolumeDr().equalsIgnoreCase("yes"))
			isDRSuppored = true;

		return isDRSuppored;

	}
	/* MSA Initialiser END */

	/*
	 * This method is to get the destination firmware version for cluster
	 * migration
	 * 
	 * @return TparFirmwareVO
	 *
	 * @ Exception is thrown in case of issues encountered during processing.
	 */
	public TparFirmwareVO getLatestCluDestFW() throws OIUException {
		List<TparFirmwareVO> winCluDestFW = MigrationLoadImpls.getDestFWClusterList();
		// Only the first cluster destination firmware entry is used. An empty list throws
		// IndexOutOfBoundsException.
		return winCluDestFW.get(0);
	}

	/*
	 * This method is to get list of source supported for simultaneous migration
	 * 
	 * @return List<String>
	 *
	 * @ Exception is thrown in case of issues encountered during processing.
	 */
	public List<String> getSimultaneouSupportedSRC() throws OIUException {
		// Returns the list of sources that MigrationLoadImpls allows to migrate at the same time.
		return MigrationLoadImpls.getSimulSupportList();
	}
	
}
