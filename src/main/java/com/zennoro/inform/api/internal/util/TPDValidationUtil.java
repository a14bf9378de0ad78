/*
 * Static facade for per-array permission and version checks. Most methods look up a per-array
 * TPDOperationValidationIfc in a Guava cache and delegate to it. A null UID or a cache miss falls
 * back to a shared TPDNullArrayOperationValidation. The remaining methods query the interface data
 * tracker or the data store, or compare an array's version against fixed minimum versions. A
 * validator registered with addValidator expires after an hour without access, and lookups then
 * use the null validator until it is registered again.
 */
package com.zennoro.inform.api.internal.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.util.operation.TPDNullArrayOperationValidation;
import com.zennoro.inform.api.internal.util.operation.TPDOperationValidationIfc;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiers;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Some simple validation help methods.
 */
public abstract class TPDValidationUtil {
    /**
     * Used only by getVersion to log missing identifiers before throwing.
     */
    private static final Logger logger = Logger.getLogger(TPDValidationUtil.class);

    /**
     * One shared instance answers both null UIDs and UIDs with no registered or unexpired
     * validator.
     */
    private static final TPDOperationValidationIfc NULL_VALIDATOR =
            new TPDNullArrayOperationValidation();
    // expires an hour after last access
    private static final Cache<String, TPDOperationValidationIfc> validators =
            CacheBuilder.newBuilder().expireAfterAccess(1, TimeUnit.HOURS).build();

    // this can work for mocks too
    public static void addValidator(String arrayUID, TPDOperationValidationIfc validator) {
        // A second put for the same UID replaces the earlier validator. Each successful
        // getIfPresent restarts its one-hour expiry.
        validators.put(arrayUID, validator);
    }

    private static TPDOperationValidationIfc getValidator(String arrayUID) {
        if (arrayUID == null) {
            // Guava caches reject null keys, so a null UID is answered here before any lookup.
            return NULL_VALIDATOR;
        }

        TPDOperationValidationIfc validator = validators.getIfPresent(arrayUID);
        return (validator == null ? NULL_VALIDATOR : validator);
    }

    public static Number getConstant(final String arrayUID, final String constant) {
        TPDTclInterfaceDataTracker ifcTracker =
                TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);

        // Returns -1 when the array has no interface tracker.
        return (ifcTracker != null ? ifcTracker.getNumericConstant(constant) : -1);
    }

    public static boolean isValidVersion(String arrayUID, String versionBase, String releaseBoundary) {
        return getValidator(arrayUID).isValidVersion(arrayUID, versionBase, releaseBoundary);
    }

    public static boolean isSameVersion(String arrayUID, String version) {
        return getValidator(arrayUID).isSameVersion(arrayUID, version);
    }
    
    /**
     * Determines if the ifc has ifc(command).ifc(property) 
     * 
     * @param ifcCommand the ifc command
     * @param ifcProperty ifc property
     * @return true if found, else false
     */
    public static boolean isIfcHasProperty(final String arrayUID,final String ifcCommand, final String ifcProperty) {
        TPDTclInterfaceDataTracker ifcTracker =
                TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID);
        
        // Returns false when the array has no interface tracker, the same as when the index is
        // absent.
        return ((ifcTracker !=null ? ifcTracker.hasInterfaceIndex(ifcCommand, ifcProperty) : false));
    }

    public static boolean isOperationAllowed(String arrayUID, String operation) {
        // This and the overloads below pick the validator by UID and forward every argument
        // unchanged.
        return getValidator(arrayUID).isOperationAllowed(arrayUID, operation);
    }

    public static boolean isOperationAllowed(String arrayUID, TPDOperation operation) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, operation);
    }

    public static boolean isOperationAllowed(String arrayUID, TPDOperation operation, long domID) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, operation, domID);
    }

    public static boolean isOperationAllowed(String arrayUID, TPDOperation operation,
            TPDObjectSet objs) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, operation, objs);
    }

    public static boolean isDomainOperationAllowed(TPDBaseObject object, TPDOperation operation) {
        // The UID comes from the object itself, so the object must not be null.
        return getValidator(object.getArrayUID()).isDomainOperationAllowed(object, operation);
    }

    public static boolean isOperationAllowed(String arrayUID, TPDOperation operation,
            long newDomain, TPDArrayUser arrayUser) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, operation, newDomain, arrayUser);
    }

    public static boolean isOperationAllowed(String arrayUID, String operation, TPDArrayUser arrayUser) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, operation, arrayUser);
    }

    public static boolean isOperationAllowed(String arrayUID, long domID, String operation) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, domID, operation);
    }

    public static boolean isOperationAllowed(String arrayUID, TPDUserRole userRole, String opName) {
        // The cast to String picks the validator overload that takes a user name, passing no name.
        return getValidator(arrayUID).isOperationAllowed(arrayUID, userRole, opName, (String)null);
    }    

    public static boolean isOperationAllowed(String arrayUID, TPDUserRole userRole, String opName,
            TPDArrayUser arrayUser) {
        // Only the user's name is forwarded, so arrayUser must not be null.
        return getValidator(arrayUID).isOperationAllowed(arrayUID, userRole, opName, arrayUser.getName());
    }

    public static boolean isOperationAllowed(String arrayUID, TPDUserRole userRole, String opName, String userName) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, userRole, opName, userName);
    }
    
    public static boolean isOperationAllowed(String arrayUID, long domID,
            String operation, TPDArrayUser arrayUser) {
        return getValidator(arrayUID).isOperationAllowed(arrayUID, domID, operation,
                arrayUser);
    }

    /**
     * Returns true at the first privilege with domain ID 0 whose role is either custom or static
     * EDIT or SUPER. Privileges for other domain IDs are ignored, and an empty list gives false.
     * For example, [domain 7 SUPER, domain 0 with another static role] gives false.
     */
    public static boolean isContainsAllDomainAtLeastEdit(List<TPDDomainPriv> privs) {
        for (TPDDomainPriv priv : privs) {
            if (priv.getDomainID() == 0) {
                TPDUserRole role = priv.getUserRole();
                // Static roles must be EDIT or SUPER to count. Any non-static role counts at once.
                if (role.isStatic()) {
                    TPDStaticRole staticRole = role.getStaticRole();
                    if (staticRole == TPDStaticRole.EDIT || staticRole == TPDStaticRole.SUPER) {
                        return true;
                    }
                } else {
                    // custom roles ok
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isArrayConnectionFailed(final String arrayUID) {
    	TPDStorageArray array= null;
    	
    	try{
    		// An object stored under this UID that is not a TPDStorageArray is treated as missing
    		// rather than propagating the cast failure.
    		array=(TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);
    	}catch(ClassCastException ccEx){
    		array=null;
    	}
    	if (array==null){
    		// No array in the data store is reported as a failed connection.
    		return true;
    	}
    	// Any state other than CONNECTED counts as failed.
    	return (array.getConnectionState() != TPDConnectionState.CONNECTED);
	}
    
    public static boolean isSnapshotQuotaVersionSupported(TPDStorageArray stAr) {
    	// Compares with greaterThan, while the three checks below use greaterThanEquals against
    	// their own minimums.
    	final TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.2").setBuild("340").build();
    	if (stAr.getVersion().greaterThan(minFileVersion)) {
    		return true;
    	}
    	return false;
    }
    
    public static boolean isFileStoreNtfsSupported(TPDStorageArray stAr) {
    	// Supported when the array's version is at or above this base and build.
    	final TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.2").setBuild("400").build();
    	if (stAr.getVersion().greaterThanEquals(minFileVersion)) {
    		return true;
    	}
    	return false;
    }
    
    public static boolean isFsRouteSupported(TPDStorageArray stAr) {
    	// Same at-or-above test as the NTFS check, with a lower build number.
    	final TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.2").setBuild("330").build();
    	if (stAr.getVersion().greaterThanEquals(minFileVersion)) {
    		return true;
    	}
    	return false;
    }
    
    public static boolean isProvisioningSupported(TPDStorageArray stAr) {
    	// Same at-or-above test, against a higher base version.
    	final TPDVersion minProvVersion = TPDVersion.newBuilder().setBase("3.3.1").setBuild("62").build();
    	if (stAr.getVersion().greaterThanEquals(minProvVersion)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Resolves the comm info by UID and reads the version from TPDArrayIdentifiers. It throws
     * TPDInvalidArrayStateException when either the identifiers or the version is missing.
     */
    private static TPDVersion getVersion(String arrayUID){
        TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
        TPDArrayIdentifiersImpl identifiers = TPDArrayIdentifiers.INSTANCE.get(commInfo);
        if(identifiers == null) {
            TPDInvalidArrayStateException e =
                    new TPDInvalidArrayStateException(commInfo
                            .getConnectionIP(),
                            "identifiers must not be null in isValidVersion");
            // Logs the connection IP and array UID together with the exception before rethrowing,
            // so the failing array can be identified in the log.
            logger
                    .error(commInfo.getConnectionIP() + ":"
                            + commInfo.getArrayUID() + " : identifiers was null in isValidVersion: ", e);
            throw e;
        }

        TPDVersion version = identifiers.getVersion();
        if(version == null) {
            throw new TPDInvalidArrayStateException(commInfo
                    .getConnectionIP(), "version must not be null");
        }

        return version;
    }
}
