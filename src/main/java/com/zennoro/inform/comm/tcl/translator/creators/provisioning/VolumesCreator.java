/*
 * Turns each per-volume row of a Tcl reply into an immutable TPDVolume, together with its policy,
 * four space records, three LD settings and three alert records. The array's version is read first
 * into the isMin flags. Those flags decide which property names buildSlicingFields requests and
 * which mappers initFunctionMappers registers, so the two methods must stay in step.
 * initFunctionMappers resolves each property name to a column position once and keeps the mappers
 * in lists grouped by target builder. makeObject runs those lists against one row, filling
 * sub-objects through shared builders and then a fresh TPDVolume builder.
 */
package com.zennoro.inform.comm.tcl.translator.creators.provisioning;

import com.google.common.collect.ImmutableList;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.comm.tcl.translator.creators.ModeledFunctionMapper;
import com.zennoro.inform.comm.tcl.translator.creators.ObjectsCreator;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDSpaceAlerts;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumePolicy;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

//-----------------------------------------------------------------------------
/**
 * Creates TPDVolumes objects from TclObjectLists
 */
public class VolumesCreator extends ObjectsCreator<TPDVolume>
{
//-----------------------------------------------------------------------------

	//version information
	private boolean isMin231_136;
	/**
	 * Each flag is true when the array version is at least the one in its name. They are all set
	 * in initVersionProperties and must be set before buildSlicingFields and initFunctionMappers
	 * read them.
	 */
	private boolean isMin311;
	private boolean isMin321_76;
	private boolean isMin331;
	private boolean isMin331_92;
	private boolean isMin331_149;
	
//-----------------------------------------------------------------------------
// Constants
	
	protected static final String PROP_STARTED = "started";
	/**
	 * Every PROP_ key below is used twice: once as a requested field in buildSlicingFields and
	 * once in initFunctionMappers, where getIndex finds its position in mainIfcMap. A key that is
	 * renamed or gated must change the same way in both places.
	 */
	protected static final String PROP_MASTER = "master";
	protected static final String PROP_REPLICANT = "replicant";
	protected static final String PROP_REPLICANT2 = "replicant2";
	protected static final String PROP_RO = "isRO";
	protected static final String PROP_BASE_TP = "isBaseTP";
	protected static final String PROP_SNAP_DYNAMIC = "isSnapDynamic";
	protected static final String PROP_MULTI_SPACE = "isMultiSpace";
	protected static final String PROP_SNAP_DISABLE = "isSnapshotDisable";
	protected static final String PROP_PEER = "isPeer";
	
	/**
	 * These keys carry IDs of related volumes (parent, physical parent, read-only and read-write
	 * child, copy source), and all of them are read through getLongFromDiskID.
	 */
	protected static final String PROP_PRNT = "prnt";
	protected static final String PROP_PHYSPRNT = "physprnt";
	protected static final String PROP_ROCH = "roch";
	protected static final String PROP_RWCH = "rwch";
	protected static final String PROP_COPYOFID = "copyofid";
	protected static final String PROP_WWN = "wwn";
	
	//policies
	protected static final String PROP_POL_STATELESS = "isPolStaless";
	protected static final String PROP_POL_ONEHOST = "isPolOnehost";
	protected static final String PROP_POL_SYSTEM = "isPolSystem";
	protected static final String PROP_POL_TPBZERO = "isPolTpbzero";
	protected static final String PROP_POL_ZPD = "isPolZeroPageDetect";
	protected static final String PROP_POL_NO_CACHE = "isPolNoCache";
	/**
	 * Requested and mapped only from 3.3.1 onward, and parsed with getLongFromHex rather than as a
	 * boolean like the other policy keys.
	 */
	protected static final String PROP_POLICIES = "policies";
	
	/**
	 * Copy and user CPG IDs and names, plus allocation warning and limit values, all of which land
	 * on the TPDVolume itself.
	 */
	protected static final String PROP_CPGID = "cpgid";
	protected static final String PROP_USRCPGID = "usrcpgid";
	protected static final String PROP_SNPCPG_NAME = "snp_cpg_name";
	protected static final String PROP_USRCPG_NAME = "usr_cpg_name";
	protected static final String PROP_AWARN = "awarn";
	protected static final String PROP_ALIMIT = "alimit";
	
	/**
	 * The "2" variants feed the separate setAllocWarning2 and setAllocLimit2 setters; they are not
	 * alternates of awarn and alimit.
	 */
	protected static final String PROP_AWARN2 = "awarn2";
	protected static final String PROP_ALIMIT2 = "alimit2";
	
	/**
	 * Every key ending in "Secs" below is converted by getTpdCalendar into a TPD time value.
	 */
	protected static final String PROP_CREATE_TIME = "creatimeSecs";
	
	protected static final String PROP_RETENT_TIME = "retentimeSecs";
	protected static final String PROP_EXP_TIME = "expiretimeSecs";
	protected static final String PROP_SPACECALC_TIME = "spacecalctimeSecs";
	protected static final String PROP_ACTUAL_USED_UPD = "actualusedupdated";
	
	protected static final String PROP_COMMENT = "comment";
	
	/**
	 * Each of the three state keys is translated through the "vvstate" xlat list that the
	 * constructor registers.
	 */
	protected static final String PROP_FAILED_STATES = "failedStatesInt";
	protected static final String PROP_DEGRADED_STATES = "degradedStatesInt";
	protected static final String PROP_ADDITIONAL_STATES = "additionalStatesInt";
	
	//admin space
	protected static final String PROP_ADMSZ = "admsz";
	/**
	 * The "r" suffix keys (admszr, snapszr, usrszr, virtualszr) feed setTotalRaw, while the plain
	 * ones feed setTotal.
	 */
	protected static final String PROP_ADMSZR = "admszr";
	protected static final String PROP_ACTUAL_USEDSA = "actualusedsa";
	/**
	 * Names a sub-list rather than a scalar; addStatsFunctions reads the dbnow, l2total and l2free
	 * entries inside it.
	 */
	protected static final String PROP_SADMSTAT_LIST = "sadmstat";
	protected static final String PROP_GROWN_ADM = "grown_adm";
	protected static final String PROP_RECLAIMED_ADM = "reclaimed_adm";
	//snap space
	protected static final String PROP_SNAPSZ = "snapsz";
	protected static final String PROP_SNAPSZR = "snapszr";
	protected static final String PROP_ACTUAL_USEDSD2 = "actualusedsd2";
	protected static final String PROP_SDATASTAT_LIST = "sdatastat";
	protected static final String PROP_GROWN_SNAP = "grown_snp";
	protected static final String PROP_RECLAIMED_SNAP = "reclaimed_snp";
	//user space
	protected static final String PROP_USERSZ = "usrsz";
	protected static final String PROP_USERSZR = "usrszr";
	protected static final String PROP_SUSRSTAT_LIST = "susrstat";
	protected static final String PROP_GROWN_USER = "grown_usr";
	protected static final String PROP_RECLAIMED_USER = "reclaimed_usr";
	
	/**
	 * Virtual size has only total and raw totals; no used, stats, grown or reclaimed values are
	 * mapped for it.
	 */
	protected static final String PROP_VIRTUALSZ = "virtualsz";
	protected static final String PROP_VIRTUALSZR = "virtualszr";
	
	//ld settings
	protected static final String PROP_LDDATA_USER = "lddata_user";
	/**
	 * The LD settings keys are not wrapped in mappers; only their column positions are kept and
	 * handed to makeLdData.
	 */
	protected static final String PROP_LDDATA_SNAP = "lddata_snp";
	protected static final String PROP_LDDATA_ADM = "lddata_adm";
	
	
	/**
	 * Geometry values (sectors per track, heads per cylinder, sector size), each read as an
	 * Integer.
	 */
	protected static final String PROP_GEOM_SPT = "geom_spt";
	protected static final String PROP_GEOM_HPC = "geom_hpc";
	protected static final String PROP_GEOM_SSZ = "geom_ssz";
 
	//user space alerts
	protected static final String PROP_POST_WARN2 = "postwarn2Secs";
	/**
	 * User-space alerts use the keys with the "2" suffix, while snap-space alerts use the
	 * unsuffixed ones that follow.
	 */
	protected static final String PROP_POST_LIMIT2 = "postlimit2Secs";
	protected static final String PROP_POST_SDFAIL2 = "postsdfail2Secs";
	
	//snap space alerts
	protected static final String PROP_POST_WARN = "postwarnSecs";
	/**
	 * All three snap alert keys map to the same TPDSpaceAlerts setters as the user alerts, but
	 * into a separate alerts object.
	 */
	protected static final String PROP_POST_LIMIT = "postlimitSecs";
	protected static final String PROP_POST_SDFAIL = "postsdfailSecs";
	
	//admin space alerts
	protected static final String PROP_POST_SAFAIL = "postsafailSecs";
	
	
	/**
	 * Copy and tune state: physcopy is a boolean, the three task keys are longs, and rcopystatus
	 * is kept as text.
	 */
	protected static final String PROP_PHYSCOPY = "physcopy";
	protected static final String PROP_USRTUNE_TASK = "usrtuneTaskId";
	protected static final String PROP_SNAPTUNE_TASK = "snptuneTaskId";
	protected static final String PROP_PHCOPY_TASK = "phcopyTaskId";
	protected static final String PROP_RCOPY_STATUS = "rcopystatus";
	
	/**
	 * Block size is stored as an Integer and is not converted to bytes.
	 */
	protected static final String PROP_BLOCK_SIZE = "blocksize";
	
	protected static final String PROP_TDVVDDCSZ = "tdvvddcsz";
	protected static final String PROP_TDVVDDSSZ = "tdvvddssz";
	protected static final String PROP_TDVVWRTSZ = "tdvvwrtsz";
	protected static final String PROP_TDVV = "tdvv";
	protected static final String PROP_TPTYPE = "tptype";
	
	/**
	 * Requested and mapped from 3.3.1.92. isTpvvCompr is stored through getValidString rather than
	 * getBoolean, and hostwrt is converted from megabytes.
	 */
	protected static final String PROP_TPVV_COMPR = "isTpvvCompr";
	protected static final String PROP_TDVV_VERSION = "tdvvversion";
	protected static final String PROP_HOST_WRT = "hostwrt";
	
	/**
	 * Requested and mapped only from 3.3.1.149.
	 */
	protected static final String PROP_COMPR_NUM_TTE = "compr_num_tte";
	protected static final String PROP_COMPR_NUM_SD = "compr_num_sd";


//-----------------------------------------------------------------------------

	//functions to establish main properties
	private List<ModeledFunctionMapper> mainFunctions; 
	/**
	 * One mapper list per target builder. mainFunctions writes to the TPDVolume builder, and the
	 * others each fill one sub-object in makeObject.
	 */
	private List<ModeledFunctionMapper> policyFunctions;
	private List<ModeledFunctionMapper> adminSpaceFunctions;
	private List<ModeledFunctionMapper> snapSpaceFunctions;
	private List<ModeledFunctionMapper> userSpaceFunctions;
	private List<ModeledFunctionMapper> spaceFunctions;
	private List<ModeledFunctionMapper> userAlertsFunctions;
	private List<ModeledFunctionMapper> snapAlertsFunctions;
	private List<ModeledFunctionMapper> adminAlertsFunctions;
	/**
	 * Raw column positions for the three LD settings sub-lists, resolved once in
	 * initFunctionMappers and passed to makeLdData for each row.
	 */
	private int userLdSettingsIndex;
	private int snapLdSettingsIndex;
	private int adminLdSettingsIndex;
	
//-----------------------------------------------------------------------------

	/**
	 * Constructor set the command specific constants
	 * @param arrayUID The array's UID
	 * @param tmd The TranslationMetaData instance for the current translation
	 */
	public VolumesCreator(String arrayUID, TranslationMetaData tmd)
	{
		// Delegates with doNotUseSlicing set to false, so this form leaves slicing enabled.
		this(arrayUID, tmd, false);
	}
	
	/**
	 * Constructor set the command specific constants
	 * @param arrayUID The array's UID
	 * @param tmd The TranslationMetaData instance for the current translation
	 * @param doNotUseSlicing Whether slicing is disabled
	 */
	public VolumesCreator(String arrayUID, TranslationMetaData tmd, boolean doNotUseSlicing) 
	{
		// "vvstate" is the xlat key that the three state mappers later pass to MapXlat; the
		// creator is registered under "getvvInd".
		super(	arrayUID, 
				"getvvInd", 
				ImmutableList.of(),
				ImmutableList.of(), 
				ImmutableList.of("vvstate"),
				tmd, 
				doNotUseSlicing);
	}
	
//-----------------------------------------------------------------------------

	@Override
	protected void initVersionProperties()
	{
		// Reads the version from the translation's identifiers. Every isMin flag derives from this
		// single value.
		TPDVersion version = tmd.identifiers().getVersion();
		
		this.isMin231_136 = TPDCompareUtil.isValidVersion(version, "2.3.1.136", null);
		this.isMin311 = TPDCompareUtil.isValidVersion(version, "3.1.1", null);
		this.isMin321_76 = TPDCompareUtil.isValidVersion(version, "3.2.1.76", null);
		this.isMin331 = TPDCompareUtil.isValidVersion(version, "3.3.1", null);
		this.isMin331_92 = TPDCompareUtil.isValidVersion(version, "3.3.1.92", null);
		this.isMin331_149 = TPDCompareUtil.isValidVersion(version, "3.3.1.149", null);
	}

	/**
	 * Builds the ordered list of property names to request. Each conditional block here mirrors a
	 * block with the same flag in initFunctionMappers, so getIndex can find every name that a
	 * registered mapper asks for.
	 */
	@Override
	protected  ImmutableList<String> buildSlicingFields()
	{
		ImmutableList.Builder<String> fields = ImmutableList.builder();
		
		// Adds the shared leading fields before the volume-specific ones.
		addIdAndSuch(fields);
		
		fields.add
		(
				PROP_STARTED,
				PROP_MASTER,
				PROP_REPLICANT,
				PROP_REPLICANT2,
				PROP_RO,
				PROP_BASE_TP,
				PROP_SNAP_DYNAMIC,
				PROP_MULTI_SPACE,
				PROP_SNAP_DISABLE
		);
		// The peer flag exists only from 3.1.1; initFunctionMappers adds the setPeer mapper under
		// the same condition.
		if(isMin311)
		{
			fields.add(PROP_PEER);
		}
		
		fields.add
		(
				PROP_PRNT,
				PROP_PHYSPRNT,
				PROP_ROCH,
				PROP_RWCH,
				PROP_COPYOFID,
				PROP_WWN,
				
				//policies
				PROP_POL_STATELESS,
				PROP_POL_ONEHOST,
				PROP_POL_SYSTEM,
				PROP_POL_TPBZERO,
				PROP_POL_ZPD
		);
		
		// No-cache and the hex policies mask are appended after the five base policy keys,
		// matching the order in which policyFunctions is built.
		if(isMin311)
		{
			fields.add(PROP_POL_NO_CACHE);
		}
		if(this.isMin331)
		{
			fields.add(PROP_POLICIES);
		}
		
		
		// CPG, allocation threshold and creation time keys; these are requested on every version.
		fields.add
		(
				PROP_CPGID,
				PROP_USRCPGID,
				PROP_SNPCPG_NAME,
				PROP_USRCPG_NAME,
				PROP_AWARN,
				PROP_ALIMIT,
				PROP_AWARN2,
				PROP_ALIMIT2,
				
				PROP_CREATE_TIME
		);
		
		//if version >= 2.3.1.136 add retention/expiration/space calc time
		//else add space lastupdate time
		if(isMin231_136)
		{
			// Newer arrays report retention, expiration and space calculation time as separate
			// fields.
			fields.add
			(
					PROP_RETENT_TIME,
					PROP_EXP_TIME,
					PROP_SPACECALC_TIME
			);
		}
		else
		{
			// Older arrays report one last-update time, which initFunctionMappers stores as the
			// space calculation time.
			fields.add(PROP_ACTUAL_USED_UPD);
		}
		
		fields.add
		(
				PROP_COMMENT,
				
				PROP_FAILED_STATES,
				PROP_DEGRADED_STATES,
				PROP_ADDITIONAL_STATES,
				
				//admin space
				PROP_ADMSZ,
				PROP_ADMSZR,
				PROP_ACTUAL_USEDSA,
				PROP_SADMSTAT_LIST,
				PROP_GROWN_ADM,
				PROP_RECLAIMED_ADM,
				
				//snap space
				PROP_SNAPSZ,
				PROP_SNAPSZR,
				PROP_ACTUAL_USEDSD2,
				PROP_SDATASTAT_LIST,
				PROP_GROWN_SNAP,
				PROP_RECLAIMED_SNAP,
				
				//user space
				PROP_USERSZ,
				PROP_USERSZR,
				PROP_SUSRSTAT_LIST,
				PROP_GROWN_USER,
				PROP_RECLAIMED_USER,
				
				PROP_VIRTUALSZ,
				PROP_VIRTUALSZR,
				
				//ld settings
				PROP_LDDATA_USER,
				PROP_LDDATA_SNAP,
				PROP_LDDATA_ADM,
				
				
				PROP_GEOM_SPT,
				PROP_GEOM_HPC, 
				PROP_GEOM_SSZ, 
				
				//user space alerts
				PROP_POST_WARN2,
				PROP_POST_LIMIT2, 
				PROP_POST_SDFAIL2, 
				
				//snap space alerts
				PROP_POST_WARN,
				PROP_POST_LIMIT, 
				PROP_POST_SDFAIL, 
				
				//admin space alerts
				PROP_POST_SAFAIL, 
				
				
				PROP_PHYSCOPY,
				PROP_USRTUNE_TASK,
				PROP_SNAPTUNE_TASK, 
				PROP_PHCOPY_TASK,
				PROP_RCOPY_STATUS,
				
				PROP_BLOCK_SIZE				
		);
		
		// The tdvv size, flag and type keys are requested only from 3.2.1.76.
		if(this.isMin321_76)
		{
			fields.add
			(
					PROP_TDVVDDCSZ, 
					PROP_TDVVDDSSZ, 
					PROP_TDVVWRTSZ,
					PROP_TDVV,
					PROP_TPTYPE
			);
		}
		
		if(this.isMin331_92)
		{
			fields.add
			(
					PROP_TPVV_COMPR,
					PROP_TDVV_VERSION,
					PROP_HOST_WRT
			);
		}
		
		if(this.isMin331_149)
		{
			fields.add
			(
					PROP_COMPR_NUM_TTE,
					PROP_COMPR_NUM_SD
			);
		}
		
		// The built list is immutable, so later version checks cannot change it.
		return fields.build();
	}

	/**
	 * Resolves each property name to its position through getIndex and pairs it with a converter
	 * and a builder setter. mainFunctions is built in several stretches, interleaved with the
	 * sub-object lists, and makeObject applies it in this insertion order.
	 */
	@Override
	protected void initFunctionMappers()
	{
		// A new list on each call, so running this method again replaces the mappers rather than
		// adding duplicates.
		mainFunctions = new ArrayList<>();
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setID, this::getLong, getIndex("id", mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setName, this::getName, getIndex("name", mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setDomain, this::getValidString, getIndex("domain", mainIfcMap)));
		// "overallStateInt" and the three keys above it are looked up in mainIfcMap even though
		// buildSlicingFields does not add them by name.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setOverallState, this::getOverallState, getIndex("overallStateInt", mainIfcMap)));
		
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setStarted, this::getBoolean, getIndex(PROP_STARTED, mainIfcMap)));
		// The three node keys go through getLongFromNodeID rather than getLong.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setMasterNode, this::getLongFromNodeID, getIndex(PROP_MASTER, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setReplicantNode, this::getLongFromNodeID, getIndex(PROP_REPLICANT, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setReplicantNode2, this::getLongFromNodeID, getIndex(PROP_REPLICANT2, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setReadOnly, this::getBoolean, getIndex(PROP_RO, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setBaseTP, this::getBoolean, getIndex(PROP_BASE_TP, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setSnapDynamic, this::getBoolean, getIndex(PROP_SNAP_DYNAMIC, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setMultiSpace, this::getBoolean, getIndex(PROP_MULTI_SPACE, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setSnapDisabled, this::getBoolean, getIndex(PROP_SNAP_DISABLE, mainIfcMap)));
		
		if(isMin311)
		{
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setPeer, this::getBoolean, getIndex(PROP_PEER, mainIfcMap)));
		}
		
		// Relationship IDs are converted with getLongFromDiskID, the same converter used for the
		// CPG IDs further down.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setParentID, this::getLongFromDiskID, getIndex(PROP_PRNT, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setPhysParentID, this::getLongFromDiskID, getIndex(PROP_PHYSPRNT, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setRoChildID, this::getLongFromDiskID, getIndex(PROP_ROCH, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setRwChildID, this::getLongFromDiskID, getIndex(PROP_RWCH, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setCopyOfID, this::getLongFromDiskID, getIndex(PROP_COPYOFID, mainIfcMap)));
		// The WWN is stored as a validated hex string rather than as a number.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setWWN, this::getValidHexString, getIndex(PROP_WWN, mainIfcMap)));
		
		//policy functions
		policyFunctions = new ArrayList<>();
		// Policy flags go into policyFunctions, which makePolicy applies to the shared
		// TPDVolumePolicy builder, not to the volume builder.
		policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setStaleSnapshot, this::getBoolean, getIndex(PROP_POL_STATELESS, mainIfcMap)));
		policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setOneHost, this::getBoolean, getIndex(PROP_POL_ONEHOST, mainIfcMap)));
		policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setSystem, this::getBoolean, getIndex(PROP_POL_SYSTEM, mainIfcMap)));
		policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setTpbZero, this::getBoolean, getIndex(PROP_POL_TPBZERO, mainIfcMap)));
		policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setZeroDetect, this::getBoolean, getIndex(PROP_POL_ZPD, mainIfcMap)));
		
		if(this.isMin311)
		{
			policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setNoCache, this::getBoolean, getIndex(PROP_POL_NO_CACHE, mainIfcMap)));
		}
		if(this.isMin331)
		{
			// The policies mask is parsed from hex, unlike the boolean policy flags above.
			policyFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumePolicy.Builder::setPolicies, this::getLongFromHex, getIndex(PROP_POLICIES, mainIfcMap)));
		}
		
		
		
		//main functions
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setCopyCpgID, this::getLongFromDiskID, getIndex(PROP_CPGID, mainIfcMap)));
		// Main mappers resume here after the policy list; the copy CPG ID set just above reads
		// cpgid, while this one reads usrcpgid.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setUserCpgID, this::getLongFromDiskID, getIndex(PROP_USRCPGID, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setCopyCpgName, this::getValidString, getIndex(PROP_SNPCPG_NAME, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setUserCpgName, this::getValidString, getIndex(PROP_USRCPG_NAME, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setAllocWarning, this::getLong, getIndex(PROP_AWARN, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setAllocLimit, this::getLong, getIndex(PROP_ALIMIT, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setAllocWarning2, this::getLong, getIndex(PROP_AWARN2, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setAllocLimit2, this::getLong, getIndex(PROP_ALIMIT2, mainIfcMap)));
		// Creation time is mapped on every version, while the times below depend on isMin231_136.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setCreateTimeTpd, this::getTpdCalendar, getIndex(PROP_CREATE_TIME, mainIfcMap)));
		
		if(isMin231_136)
		{
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setRetentionTimeTpd, this::getTpdCalendar, getIndex(PROP_RETENT_TIME, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setExpirationTimeTpd, this::getTpdCalendar, getIndex(PROP_EXP_TIME, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setSpaceCalcTimeTpd, this::getTpdCalendar, getIndex(PROP_SPACECALC_TIME, mainIfcMap)));
		}
		else
		{
			// On older arrays actualusedupdated fills the space calculation time, so the TPDVolume
			// has that value on both branches.
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setSpaceCalcTimeTpd, this::getTpdCalendar, getIndex(PROP_ACTUAL_USED_UPD, mainIfcMap)));
		}
		
		// Comments go through getEscapedString rather than getValidString.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setComments, this::getEscapedString, getIndex(PROP_COMMENT, mainIfcMap)));
		
		// MapXlat passes "vvstate" so getXlats translates the integer state values through that
		// list; the same key serves failed, degraded and additional states.
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDVolume.Builder::setFailedStates, this::getXlats, getIndex(PROP_FAILED_STATES, mainIfcMap), "vvstate"));
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDVolume.Builder::setDegradedStates, this::getXlats, getIndex(PROP_DEGRADED_STATES, mainIfcMap), "vvstate"));
		mainFunctions.add(ModeledFunctionMapper.MapXlat(TPDVolume.Builder::setAdditionalStates, this::getXlats, getIndex(PROP_ADDITIONAL_STATES, mainIfcMap), "vvstate"));
		
		// Admin space: sizes and used space come in blocks and are converted to bytes, while grown
		// and reclaimed come in megabytes.
		adminSpaceFunctions = new ArrayList<>();
		adminSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotal, this::getBytesFromBlocks, getIndex(PROP_ADMSZ, mainIfcMap)));
		adminSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotalRaw, this::getBytesFromBlocks, getIndex(PROP_ADMSZR, mainIfcMap)));
		adminSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setUsed, this::getBytesFromBlocks, getIndex(PROP_ACTUAL_USEDSA, mainIfcMap)));
		// Inserts free space, zones and free zones between used and grown, read from the sadmstat
		// sub-list.
		addStatsFunctions(adminSpaceFunctions, PROP_SADMSTAT_LIST);
		// Grown and reclaimed use getBytesFromMBytes, unlike the block-based sizes just above.
		adminSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setGrown, this::getBytesFromMBytes, getIndex(PROP_GROWN_ADM, mainIfcMap)));
		adminSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setReclaimed, this::getBytesFromMBytes, getIndex(PROP_RECLAIMED_ADM, mainIfcMap)));
		
		snapSpaceFunctions = new ArrayList<>();
		snapSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotal, this::getBytesFromBlocks, getIndex(PROP_SNAPSZ, mainIfcMap)));
		snapSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotalRaw, this::getBytesFromBlocks, getIndex(PROP_SNAPSZR, mainIfcMap)));
		snapSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setUsed, this::getBytesFromBlocks, getIndex(PROP_ACTUAL_USEDSD2, mainIfcMap)));
		addStatsFunctions(snapSpaceFunctions, PROP_SDATASTAT_LIST);
		snapSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setGrown, this::getBytesFromMBytes, getIndex(PROP_GROWN_SNAP, mainIfcMap)));
		snapSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setReclaimed, this::getBytesFromMBytes, getIndex(PROP_RECLAIMED_SNAP, mainIfcMap)));
		
		// User space has no used-space mapper, unlike the admin and snap lists.
		userSpaceFunctions = new ArrayList<>();
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotal, this::getBytesFromBlocks, getIndex(PROP_USERSZ, mainIfcMap)));
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotalRaw, this::getBytesFromBlocks, getIndex(PROP_USERSZR, mainIfcMap)));
		addStatsFunctions(userSpaceFunctions, PROP_SUSRSTAT_LIST);
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setGrown, this::getBytesFromMBytes, getIndex(PROP_GROWN_USER, mainIfcMap)));
		userSpaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setReclaimed, this::getBytesFromMBytes, getIndex(PROP_RECLAIMED_USER, mainIfcMap)));
		
		// The virtual space list fills only total and raw total, so the other TPDVolumeSpace
		// fields stay at the builder's cleared state.
		spaceFunctions = new ArrayList<>();
		spaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotal, this::getBytesFromBlocks, getIndex(PROP_VIRTUALSZ, mainIfcMap)));
		spaceFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setTotalRaw, this::getBytesFromBlocks, getIndex(PROP_VIRTUALSZR, mainIfcMap)));
		
		// These positions are stored instead of mappers because makeLdData takes an index
		// directly.
		userLdSettingsIndex = getIndex(PROP_LDDATA_USER, mainIfcMap);
		snapLdSettingsIndex = getIndex(PROP_LDDATA_SNAP, mainIfcMap);
		adminLdSettingsIndex = getIndex(PROP_LDDATA_ADM, mainIfcMap);
		
		// Geometry values belong to the volume itself, so they are added to mainFunctions.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setSectorsPerTrack, this::getInteger, getIndex(PROP_GEOM_SPT, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setHeadsPerCylinder, this::getInteger, getIndex(PROP_GEOM_HPC, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setVlunSectorSize, this::getInteger, getIndex(PROP_GEOM_SSZ, mainIfcMap)));
		
		//user alerts
		userAlertsFunctions = new ArrayList<>();
		// User alert times come from the "2" suffixed keys, each converted by getTpdCalendar.
		userAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setWarnPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_WARN2, mainIfcMap)));
		userAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setLimitPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_LIMIT2, mainIfcMap)));
		userAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setSnapFailPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_SDFAIL2, mainIfcMap)));
		
		//snap alerts
		snapAlertsFunctions = new ArrayList<>();
		// Same three setters as the user alerts, fed from the unsuffixed keys.
		snapAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setWarnPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_WARN, mainIfcMap)));
		snapAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setLimitPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_LIMIT, mainIfcMap)));
		snapAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setSnapFailPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_SDFAIL, mainIfcMap)));
		
		//admin alerts
		adminAlertsFunctions = new ArrayList<>();
		// The admin alerts list has a single mapper, so its other alert times stay at the cleared
		// state.
		adminAlertsFunctions.add(ModeledFunctionMapper.MapGeneric(TPDSpaceAlerts.Builder::setAdminFailPostTimeTpd, this::getTpdCalendar, getIndex(PROP_POST_SAFAIL, mainIfcMap)));
		
		//more main functions
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setPhysCopyInProgress, this::getBoolean, getIndex(PROP_PHYSCOPY, mainIfcMap)));
		// The three task IDs are read as plain longs.
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setUserTuneTask, this::getLong, getIndex(PROP_USRTUNE_TASK, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setCopyTuneTask, this::getLong, getIndex(PROP_SNAPTUNE_TASK, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setPhysicalCopyTask, this::getLong, getIndex(PROP_PHCOPY_TASK, mainIfcMap)));
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setTextRCopyState, this::getValidString, getIndex(PROP_RCOPY_STATUS, mainIfcMap)));
		
		mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setBlockSize, this::getInteger, getIndex(PROP_BLOCK_SIZE, mainIfcMap)));
		
		// Mapped only when buildSlicingFields also requested these keys.
		if(isMin321_76)
		{
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setDDCSize, this::getBytesFromBlocks, getIndex(PROP_TDVVDDCSZ, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setDDSSize, this::getBytesFromBlocks, getIndex(PROP_TDVVDDSSZ, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setTdvvWrittenSize, this::getBytesFromBlocks, getIndex(PROP_TDVVWRTSZ, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setTdvv, this::getBoolean, getIndex(PROP_TDVV, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setTxtTpType, this::getValidString, getIndex(PROP_TPTYPE, mainIfcMap)));
		}
		if(isMin331_92)
		{
			// isTpvvCompr and tdvvversion are kept as text; setTpvvCompr takes the string from
			// getValidString.
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setTpvvCompr, this::getValidString, getIndex(PROP_TPVV_COMPR, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setTdvvVersion, this::getValidString, getIndex(PROP_TDVV_VERSION, mainIfcMap)));
			// Host written data is reported in megabytes and stored in bytes.
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setHostWritten, this::getBytesFromMBytes, getIndex(PROP_HOST_WRT, mainIfcMap)));
		}
		if(isMin331_149)
		{
			// These compression counts are read as plain counts, unlike the sizes above, which are
			// scaled from blocks.
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setComprNumTte, this::getLong, getIndex(PROP_COMPR_NUM_TTE, mainIfcMap)));
			mainFunctions.add(ModeledFunctionMapper.MapGeneric(TPDVolume.Builder::setComprNumSd, this::getLong, getIndex(PROP_COMPR_NUM_SD, mainIfcMap)));
		}
	}

	/**
	 * Adds free space, zone and free-zone mappers that read inside one stats sub-list. It is
	 * called for the admin, snap and user lists, each time with a different sub-list key.
	 */
	private void addStatsFunctions(List<ModeledFunctionMapper> functions, String statsSubList)
	{
		// The sub-list's own position in the row comes from the sliced mainIfcMap.
		int subListIndex = getIndex(statsSubList, this.mainIfcMap);
		// The position of each stat inside the sub-list comes from originalMainIfcMap under a
		// "sstat,..." key, and the sub-list index is the extra argument. All three sub-lists
		// therefore share the same stat positions.
		functions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setFree, this::getBytesFromBlocks, getIndex("sstat,dbnow", originalMainIfcMap), subListIndex));
		functions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setZones, this::getLong, getIndex("sstat,l2total", originalMainIfcMap), subListIndex));
		functions.add(ModeledFunctionMapper.MapGeneric(TPDVolumeSpace.Builder::setFreeZones, this::getLong, getIndex("sstat,l2free", originalMainIfcMap), subListIndex));
	}

//-----------------------------------------------------------------------------

	@Override
	protected TPDVolume makeObject(TclObjectList tclObjectList)
	{
		//create and build object
		TPDVolume.Builder objectBuilder = TPDVolume.newBuilder();
		// Sub-objects are built first, each from the same row. The policy and space builders are
		// shared fields, so each make call must build its result before the next one clears that
		// builder.
		objectBuilder.setPolicy(makePolicy(tclObjectList, policyFunctions));
		objectBuilder.setAdminSpace(makeVolumeSpace(tclObjectList, adminSpaceFunctions));
		objectBuilder.setSnapSpace(makeVolumeSpace(tclObjectList, snapSpaceFunctions));
		objectBuilder.setUserSpace(makeVolumeSpace(tclObjectList, userSpaceFunctions));
		objectBuilder.setVirtualSpace(makeVolumeSpace(tclObjectList, spaceFunctions));
		// makeLdData takes the stored column index rather than a mapper list.
		objectBuilder.setUserLdSettings(makeLdData(tclObjectList, userLdSettingsIndex));
		objectBuilder.setSnapLdSettings(makeLdData(tclObjectList, snapLdSettingsIndex));
		objectBuilder.setAdminLdSettings(makeLdData(tclObjectList, adminLdSettingsIndex));
		objectBuilder.setUserSpaceAlerts(makeSpaceAlerts(tclObjectList, userAlertsFunctions));
		objectBuilder.setSnapSpaceAlerts(makeSpaceAlerts(tclObjectList, snapAlertsFunctions));
		objectBuilder.setAdminSpaceAlerts(makeSpaceAlerts(tclObjectList, adminAlertsFunctions));

		// Main mappers run last on a builder created for this call, so no state carries over from
		// the previous row.
		mainFunctions.forEach(f->f.getAndSet(tclObjectList, objectBuilder));
		// Returns an immutable TPDVolume; the builder is not reused.
		return objectBuilder.build();
	}

	//Policy Builder
	private TPDVolumePolicy.Builder policyBuilder = TPDVolumePolicy.newBuilder();
	/**
	 * Reuses one builder across rows; clearing it first stops flags from the previous volume
	 * leaking into this one.
	 */
	private TPDVolumePolicy makePolicy(TclObjectList tclObjectList,	List<ModeledFunctionMapper> functions) 
	{
		// Without this clear, a flag that this row does not set would keep the previous row's
		// value.
		policyBuilder.clear();
		functions.forEach(f->f.getAndSet(tclObjectList, policyBuilder));
		return policyBuilder.build();
	}
	
	//Volume Space Builder
	private TPDVolumeSpace.Builder volumeSpaceBuilder = TPDVolumeSpace.newBuilder();
	/**
	 * Called four times per row with different lists on the same builder. Clearing between calls
	 * keeps, for example, the admin list's used value out of the user space, which has no used
	 * mapper.
	 */
	private TPDVolumeSpace makeVolumeSpace(TclObjectList tclObjectList,	List<ModeledFunctionMapper> functions) 
	{
		// Clearing makes fields that a list never sets, such as used in user and virtual space,
		// revert to the builder defaults.
		volumeSpaceBuilder.clear();
		functions.forEach(f->f.getAndSet(tclObjectList, volumeSpaceBuilder));
		return volumeSpaceBuilder.build();
	}

	//Space Alerts Builder
	private TPDSpaceAlerts.Builder spaceAlertsBuilder = TPDSpaceAlerts.newBuilder();
	/**
	 * Shared by the user, snap and admin alert lists. Clearing keeps the admin object, which sets
	 * only the admin fail time, free of the snap times mapped just before it.
	 */
	private TPDSpaceAlerts makeSpaceAlerts(TclObjectList tclObjectList,	List<ModeledFunctionMapper> functions) 
	{
		// Needed because makeObject calls this three times in a row on the same builder.
		spaceAlertsBuilder.clear();
		functions.forEach(f->f.getAndSet(tclObjectList, spaceAlertsBuilder));
		return spaceAlertsBuilder.build();
	}

//-----------------------------------------------------------------------------

}
