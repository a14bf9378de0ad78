/*
 * Carries a system's data-at-rest encryption state: license and enable flags, backup status,
 * counts of non-SED and failed disks, the reported state string, EKM server settings, FIPS mode
 * and key location. Boolean helpers combine these flags to decide which actions apply.
 * getEncryptionStatus turns the state and the array version into one localized status text.
 * setEKMServerNames keeps a comma-separated string and a trimmed list in step, and the version
 * constants mark the lowest array versions for encryption features.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDEncryptionStatus;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDSysEncryptionStatus extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = 6685890606106259737L;
	private boolean isLicensed = false;
	private boolean isEnabled = false;
	private boolean backupSaved = false;
	private int nonSEDCount;
	private int failedDiskCount;
	private String darState;
	/**
	 * Created, cleared and filled only by setEKMServerNames; null until that method first runs.
	 */
	private List<String> emkServerNameList;
	/**
	 * Normalized form of the names given to setEKMServerNames, rejoined with commas and without
	 * surrounding spaces.
	 */
	private String ekmServerNames;
	private int ekmServerPort;
	private String ekmServerUser;
	private String ekmServerPasswd;
	private String FIPSMode;
	private String keyLocation;
	

	/**
	 * Minimal array version to support Data at Rest Encryption (DAR).
	 */
	public static final TPDVersion DAR_ENCRYPTION_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.1.2.336"); //$NON-NLS-1$
	public static final TPDVersion DAR_ENCRYPTION_GETFAILEDPD_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.1.2.422"); //$NON-NLS-1$
	public static final TPDVersion DAR_ENCRYPTION_SETEKM_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.1.46"); //$NON-NLS-1$
	public static final TPDVersion DAR_ENCRYPTION_CHECKEKM_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.1.120"); //$NON-NLS-1$
	public static final String DAR_ENCRYPTION_LOCATION_LKM = "LKM"; //$NON-NLS-1$
	public static final String DAR_ENCRYPTION_LOCATION_EKM = "EKM"; //$NON-NLS-1$


	public TPDSysEncryptionStatus() {
		super();
	}

	public TPDSysEncryptionStatus(String UID, String parentUID) {
        super(UID, parentUID);
    }



	public boolean isLicensed() {
		return isLicensed;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public boolean IsBackupSaved() {
		return backupSaved;
	}

	public int getNonSEDCount() {
		return nonSEDCount;
	}
	
	public int getFailedDiskCount() {
		return failedDiskCount;
	}

	public String getDARState() {
		return darState;
	}

	public void setDARState(String darState) {
		this.darState = darState;
	}

	public void setDARLicensed(boolean isLicensed) {
		this.isLicensed = isLicensed;
	}

	public void setEncryptionEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setBackupSaved(boolean backupSaved) {
		this.backupSaved = backupSaved;
	}

	public void setNonSEDCount(int nonSED) {
		this.nonSEDCount = nonSED;
	}
	
	public void setFailedDiskCount(int failedDisks) {
		this.failedDiskCount = failedDisks;
	}


	public String getFIPSMode() {
		return FIPSMode;
	}
	
	public void setFIPSMode(String fIPSMode) {
		FIPSMode = fIPSMode;
	}

	public String getKeyLocation() {
		return keyLocation;
	}
	
	public void setKeyLocation(String keyLocation) {
		this.keyLocation = keyLocation;
	}

	public String getEkmServerPasswd() {
		return ekmServerPasswd;
	}

	public void setEkmServerPasswd(String ekmServerPasswd) {
		this.ekmServerPasswd = ekmServerPasswd;
	}

	public String getEKMServerNames() {
		return ekmServerNames;
	}
	
	public List<String> getEKMServerNamesList() {
		return emkServerNameList;
	}

    /**
     * Sets the EKM server names from a comma-separated list; each name is trimmed.
     */
    public void setEKMServerNames(String serverNames) {
        
        // The same list is cleared and reused, so a list obtained earlier from
        // getEKMServerNamesList reflects later calls.
        if (emkServerNameList == null) {
            emkServerNameList = new ArrayList<String>();
        }
        
        emkServerNameList.clear();
        
        if (serverNames == null) {
            ekmServerNames = null;
            return; 
        }
        
        final StringBuilder strBuild = new StringBuilder();
        // For example " a , b" yields the list [a, b] and the string "a,b". String.split drops
        // trailing empty tokens, so "a," gives just [a], while "a,,b" keeps an empty middle entry.
        final String[] tokens = serverNames.split(","); //$NON-NLS-1$
        for (String token : tokens) {
            token = token.trim();
            emkServerNameList.add(token);
            if (strBuild.length() > 0) {
                strBuild.append(","); //$NON-NLS-1$
            }
            strBuild.append(token);
        }
        // If every token is empty, as for an input of only spaces, the list holds one empty entry
        // and ekmServerNames keeps its previous value.
        if (strBuild.length() > 0) {
            ekmServerNames = strBuild.toString();
        }
    }

	public int getEkmServerPort() {
		return ekmServerPort;
	}


	public void setEkmServerPort(int ekmServerPort) {
		this.ekmServerPort = ekmServerPort;
	}

	
	public String getEkmServerUser() {
		return ekmServerUser;
	}

	public void setEkmServerUser(String ekmServerUser) {
		this.ekmServerUser = ekmServerUser;
	}

	public boolean isBackupActionEnabled() {
		// && binds tighter than ||, so this is true when encryption is enabled with no backup
		// saved, or when it is licensed, enabled and has no non-SED disks.
		return (!backupSaved) && isEnabled || isLicensed && isEnabled && nonSEDCount <= 0;
	}

	/**
	 * A nonSEDCount of zero or below counts as having no non-SED disks, here and in the helpers
	 * below.
	 */
	public boolean isActionLicensedAndEnabled() {
		return isLicensed && isEnabled && nonSEDCount <= 0 && backupSaved;
	}

	public boolean isActionLicensedNotEnabled() {
		return isLicensed && !isEnabled && nonSEDCount <= 0;
	}

	/**
	 * Same as isActionLicensedAndEnabled except that the license flag is not consulted.
	 */
	public boolean isActionEnabled() {
		return isEnabled && nonSEDCount <= 0 && backupSaved;
	}

	/**
	 * The first match wins: darState "in_progress" or "initializing" (exact case) or
	 * "recovery_needed" (any case), then the license flags, then the array version. Any other
	 * darState falls through to the flags.
	 */
	public String getEncryptionStatus(TPDVersion arrayVersion) {
		String retVal = TPDEncryptionStatus.UNKNOWN.toString();

		if (darState != null) {
			if (darState.equals("in_progress")) { //$NON-NLS-1$
				retVal = TPDEncryptionStatus.IN_PROGRESS.toString();
				return retVal;
			} else if (darState.equals("initializing")) { //$NON-NLS-1$
				retVal = TPDEncryptionStatus.INITIALIZING.toString();
				return retVal;
			} else if (darState.equalsIgnoreCase("recovery_needed")) { //$NON-NLS-1$
				retVal = TPDEncryptionStatus.RECOVERY_REQUIRED.toString();
				return retVal;
			}
		}

		if (isLicensed) {

			if (isEnabled) {
				// Once enabled, only the backup flag matters, whatever nonSEDCount holds.
				retVal = backupSaved ? TPDEncryptionStatus.ENABLED.toString() : TPDEncryptionStatus.BACKUP_REQUIRED.toString();
				return retVal;
			}

			if (nonSEDCount > 0) {
				// For example, licensed but not enabled with nonSEDCount 3 yields "3 " followed by
				// the NON_SED text.
				retVal = nonSEDCount + " " + TPDEncryptionStatus.NON_SED.toString(); //$NON-NLS-1$
				return retVal;
			}
			retVal = TPDEncryptionStatus.LICENSED.toString();
			return retVal;
		}

		// Without a version, an unlicensed system stays UNKNOWN.
		if (arrayVersion == null) {
			return retVal;
		}

		// Arrays at or above DAR_ENCRYPTION_MIN_VERSION report NOT_LICENSED, and older ones
		// UNSUPPORTED.
		boolean supportedVersion = arrayVersion.greaterThanEquals(DAR_ENCRYPTION_MIN_VERSION);
		retVal = supportedVersion ? TPDEncryptionStatus.NOT_LICENSED.toString() : TPDEncryptionStatus.UNSUPPORTED.toString();
		return retVal;
	}


	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof TPDSysEncryptionStatus == false) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}

		final TPDSysEncryptionStatus other = (TPDSysEncryptionStatus) obj;

		if (isLicensed != other.isLicensed) {
			return false;
		}
		if (isEnabled != other.isEnabled) {
			return false;
		}
		if (backupSaved != other.backupSaved) {
			return false;
		}
		if (nonSEDCount != other.nonSEDCount) {
			return false;
		}
		if (!StringUtils.equals(darState, other.darState)) {
			return false;
		}
		if (!TPDCompareUtil.equals(emkServerNameList, other.emkServerNameList)) {
		    return false;
		}
		
		if (!StringUtils.equals(ekmServerNames, other.ekmServerNames)) {
            return false;
        }
		if (ekmServerPort != other.ekmServerPort) {
			return false;
		}
		if (!StringUtils.equals(ekmServerUser, other.ekmServerUser)) {
			return false;
		}
		if (!StringUtils.equals(ekmServerPasswd, other.ekmServerPasswd)) {
			return false;
		}
		if (!StringUtils.equals(FIPSMode, other.FIPSMode)) {
			return false;
		}
		if (!StringUtils.equals(keyLocation, other.keyLocation)) {
			return false;
		}
		return true;
	}

}
