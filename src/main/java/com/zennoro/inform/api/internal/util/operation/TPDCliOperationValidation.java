/*
 * Decides whether an array operation may run by combining the array's connection state, license,
 * feature and version support, and the session user's domain roles. Operation-level checks first
 * gate on connection and feature support, with a license gate on some paths. They then choose
 * between a single-domain role lookup and a scan over all of the user's roles, depending on
 * whether the user holds an all-domain role of at least edit level. Both routes end in the
 * role-level check, which consults the version-range and array-type tables and then the auth or
 * user-session tracker. All array state comes from shared singletons read at call time.
 */
package com.zennoro.inform.api.internal.util.operation;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiers;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.comm.tcl.tracker.TPDTclAuthDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDUserSessionDataTracker;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDArrayType;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDConnectionState;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.rc.TPDRemoteCopyComponent;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDStaticRole;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.List;

public class TPDCliOperationValidation implements TPDOperationValidationIfc {
    private final static Logger logger = Logger.getLogger(TPDCliOperationValidation.class);

    /**
     * A TPDInvalidArrayStateException from getVersion is swallowed here, so a missing identifier
     * set or version reaches the comparison as a null version, just like a missing comm info.
     */
    @Override
    public boolean isValidVersion(String arrayUID, String minVersion, String maxVersion) {
        TPDVersion version = null;
        try {
            version = getVersion(arrayUID);
        } catch (TPDInvalidArrayStateException e) {
            // ok to continue. version will be null
            if (logger.isDebugEnabled()) {
                logger.debug("The commInfo object was NULL in getVersion() ", e);
            }
        }
        return TPDCompareUtil.isValidVersion(version, minVersion, maxVersion);
    }

    /**
     * Unlike isValidVersion, an array with comm info but no identifiers or no version makes
     * getVersion throw TPDInvalidArrayStateException, and that exception is not caught here.
     */
    public boolean isSameVersion(String arrayUID, String versionBase) {
        // A missing comm info gives a null version here, which is reported as not the same version.
        TPDVersion version = getVersion(arrayUID);
        return version != null && version.getBase().equals(versionBase);
    }

    /**
     * The operation is allowed if any one of the session user's domain privileges grants it. The
     * three-argument role overload passes a null user name, so each role is checked through the
     * auth tracker alone.
     */
    public boolean isOperationAllowed(String arrayUID, String opName) {
        TPDArrayUser user = TPDApiAdapter.getInstance().getSessionArrayUser(arrayUID);
        if (user != null) {
            List<TPDDomainPriv> all = user.getDomainPriv();
            for (TPDDomainPriv priv : all) {
                if (isOperationAllowed(arrayUID, priv.getUserRole(), opName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up only the role the session user holds in domainID, so a grant in another domain does
     * not count.
     */
    public boolean isOperationAllowed(String arrayUID, long domainID, String opName) {
        TPDArrayUser user = TPDApiAdapter.getInstance().getSessionArrayUser(arrayUID);
        if (user == null) {
            return false;
        }
        TPDUserRole userRole = user.getRole(domainID);
        if (userRole == null) {
            return false;
        }
        return isOperationAllowed(arrayUID, userRole, opName);
    }

    /**
     * Each entry goes through the two-argument default, which passes domainID -1, so every known
     * array is checked without a domain restriction until one allows the operation.
     */
    @Override
    public boolean isOperationAllowed(TPDOperation op) {
        List<TPDCommInfo> allComm = TPDArrayQuickIndexes.getInstance().getAllComm();
        for (TPDCommInfo comm : allComm) {
            if (isOperationAllowed(comm.getArrayUID(), op)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The gate order matters: connection, license and feature support are checked before the user
     * or version is read. getVersion may throw TPDInvalidArrayStateException, and that exception
     * propagates. A null session user fails both branches, because each branch returns false for a
     * null user.
     */
    public boolean isOperationAllowed(String arrayUID, TPDOperation op, long domainID) {
        if (isArrayConnectionFailed(arrayUID)) {
            return false;
        }
        if (!checkLicensableOperation(arrayUID, op)) {
            return false;
        }
        if (!op.isFeatureAllowed(arrayUID)) {
            return false;
        }
        TPDArrayUser user = TPDApiAdapter.getInstance().getSessionArrayUser(arrayUID);
        TPDVersion version = getVersion(arrayUID);
        // Domain ID 0 is also the ID that isContainsAllDomainAtLeastEdit treats as the all-domain
        // privilege.
        if (op.isNoneDomainSpecial()) {
            domainID = 0; // reset to 0
        }

        // A user with an all-domain edit or super role, or a user-defined role there, skips the
        // per-domain lookup and is checked against all of their roles. For example, with domainID
        // 5 and only a browse-level role in domain 5, only that domain-5 role is checked.
        if (domainID != -1 && !isUserContainsAllDomainAtLeastEdit(arrayUID, user)) {
            return isOperationAllowed(arrayUID, domainID, op.getOperationName(version), user);
        } else {
            return isOperationAllowed(arrayUID, op.getOperationName(version), user);
        }
    }

    /**
     * Every domain named in the set must give the user a role with equal properties. For example,
     * with members {A, B}, an edit role in A and a browse role in B, the result is false.
     */
    public boolean isOperationAllowed(String arrayUID, TPDOperation op, TPDObjectSet domainSet) {
        if (isArrayConnectionFailed(arrayUID)) {
            return false;
        }
        if (!checkLicensableOperation(arrayUID, op)) {
            return false;
        }
        if (!op.isFeatureAllowed(arrayUID)) {
            return false;
        }
        TPDArrayUser user = TPDApiAdapter.getInstance().getSessionArrayUser(arrayUID);
        if (user == null) {
            return false;
        }

        TPDVersion version = getVersion(arrayUID);
        // This fallback re-enters the domainID -1 path, so the connection, license and feature
        // gates run a second time.
        if (isUserContainsAllDomainAtLeastEdit(arrayUID, user)) {
            return isOperationAllowed(arrayUID, op);
        } else {
            TPDUserRole userRole = null;
            List<String> members = domainSet.getMembers();
            if (members != null) {
                // Members that do not resolve to a TPDDomain are not returned here. An empty set,
                // or one whose names all fail to resolve, leaves userRole null and yields false.
                Iterable<TPDDomain> domains = TPDDataStore.getInstance().getByNames(
                        TPDDomain.class, arrayUID, members);
                for (TPDBaseObject domainObj : domains) {
                    TPDDomain domain = (TPDDomain) domainObj;
                    TPDUserRole domainRole = user.getRole(domain.getID());
                    if (userRole == null) {
                        userRole = domainRole;
                    } else {
                        // if role for two domains are different, it is definitely false.
                        if (!userRole.equalProperties(domainRole)) {
                            return false;
                        }
                    }
                }
            }
            if (userRole != null) {
                // The four-argument overload that takes a TPDArrayUser passes user.getName(), so
                // this check goes through the user-session tracker.
                return isOperationAllowed(arrayUID, userRole, op.getOperationName(version), user);
            } else {
                return false;
            }
        }
    }

    /**
     * For a remote copy combo, the operation is allowed if the primary group or either secondary
     * group allows it. Absent groups are skipped, and false is returned only when every present
     * group refuses.
     */
    @Override
    public boolean isDomainOperationAllowed(TPDBaseObject object, TPDOperation op) {
        if (object instanceof TPDRemoteCopyGroupCombo) {
            TPDRemoteCopyGroupCombo combo = (TPDRemoteCopyGroupCombo) object;
            TPDRemoteCopyGroup primary = combo.getPrimary();
            if (primary != null && _isDomainOperationAllowed(primary, op) == true) {
                return true;
            }
            TPDRemoteCopyGroup secondary1 = combo.getSecondary1();
            if (secondary1 != null && _isDomainOperationAllowed(secondary1, op) == true) {
                return true;
            }
            TPDRemoteCopyGroup secondary2 = combo.getSecondary2();
            if (secondary2 != null && _isDomainOperationAllowed(secondary2, op) == true) {
                return true;
            }
            return false;
        } else {
            return _isDomainOperationAllowed(object, op);
        }
    }

    /**
     * Only privileges on domain ID 0 count. A static role passes only when it is EDIT or SUPER,
     * while any non-static (user-defined) role on domain 0 passes. For example, a static BROWSE
     * role on domain 0 plus a SUPER role on domain 3 gives false.
     */
    private boolean isContainsAllDomainAtLeastEdit(List<TPDDomainPriv> privs) {
        for (TPDDomainPriv priv : privs) {
            if (priv.getDomainID() == 0) {
                TPDUserRole role = priv.getUserRole();
                if (role.isStatic()) {
                    TPDStaticRole staticRole = role.getStaticRole();
                    if (staticRole == TPDStaticRole.EDIT || staticRole == TPDStaticRole.SUPER) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * arrayUID does not affect the result; the check depends only on the user's privileges.
     */
    private boolean isUserContainsAllDomainAtLeastEdit(String arrayUID, TPDArrayUser user) {
        return isUserContainsAllDomainAtLeastEdit(user);
    }

    /**
     * If the data store holds something other than a TPDStorageArray under this UID, the cast
     * fails and the array is treated as missing.
     */
    private boolean isArrayConnectionFailed(String arrayUID) {
        // a missing array or one that is not CONNECTED counts as failed
        TPDStorageArray array = null;
        try {
            array = (TPDStorageArray) TPDDataStore.getInstance().get(arrayUID);
        } catch (ClassCastException ccEx) {
            array = null;
        }
        if (array == null) {
            return true;
        }
        return (array.getConnectionState() != TPDConnectionState.CONNECTED);
    }

    /**
     * Only three kinds of operation are license-gated: domain create, move and set-create,
     * dynamic-optimization operations, and virtual-copy operations. For these, a missing license
     * or a license without the matching feature returns false. Every other operation passes this
     * check, even when no license is recorded.
     */
    private boolean checkLicensableOperation(String arrayUID, TPDOperation op) {
        TPDLicense license = TPDArrayQuickIndexes.getInstance().getArrayLicense(arrayUID);
        if (op == TPDOperation.DOMAIN_CREATE || op == TPDOperation.DOMAIN_MOVE || op == TPDOperation.DOMAIN_SET_CREATE) {
            if (license != null && !license.isDomainsEnabled()) {
                return false;
            } else if (license == null) {
                return false;
            }
        } else if (op.isDynOpt()) {
            if (license != null && !license.isDynOptEnabled()) {
                return false;
            } else if (license == null) {
                return false;
            }
        } else if (op.isVirtCopy()) {
            if (license != null && !license.isVirtCopyEnabled()) {
                return false;
            } else if (license == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Objects that are not domain-aware are always allowed. Remote copy components carry their own
     * array UID, while all other objects are resolved through their parent UID.
     */
    private boolean _isDomainOperationAllowed(TPDBaseObject object, TPDOperation op) {
        if (!object.isDomainAllowed()) {
            return true;
        }
        String arrayUID = null;
        if (object instanceof TPDRemoteCopyComponent) {
            arrayUID = object.getArrayUID();
        } else {
            arrayUID = object.getParentUID();
        }

        String domainName = object.getDomain();
        if (op.isNoneDomainSpecial()) {
            domainName = null;
        }

        // A domain name that denotes an object set is looked up without its prefix and checked
        // through the domain-set path. A null name, for example after the none-domain reset, falls
        // to the single-domain branch.
        if (TPDObjectSet.isObjectSet(domainName)) {
            TPDObjectSet domainSet = TPDDataStore.getInstance().getByName(TPDObjectSet.class, arrayUID,
                    TPDObjectSet.removePrefix(domainName));
            return isOperationAllowed(arrayUID, op, domainSet);
        } else {
            // Both a missing domain name and a name not found on the array leave domainID at 0,
            // the all-domain ID.
            long domainID = 0;
            if (domainName != null) {
                TPDBaseObject domain = TPDDataStore.getInstance().getByName(TPDDomain.class, arrayUID, domainName);
                if (domain != null) {
                    domainID = domain.getID();
                }
            }
            return isOperationAllowed(arrayUID, op, domainID);
        }
    }

    /**
     * Mirrors the session-user overload, but uses the caller's user, skips the license gate and
     * does not read the session.
     */
    @Override
    public boolean isOperationAllowed(String arrayUID, TPDOperation op, long domainID, TPDArrayUser user) {
        if (isArrayConnectionFailed(arrayUID)) {
            return false;
        }
        if (!op.isFeatureAllowed(arrayUID)) {
            return false;
        }

        if (op.isNoneDomainSpecial()) {
            domainID = 0; // reset to 0
        }

        TPDVersion version = getVersion(arrayUID);
        String opName = op.getOperationName(version);
        if (domainID != -1 && !isUserContainsAllDomainAtLeastEdit(user)) {
            return isOperationAllowed(arrayUID, domainID, opName, user);
        } else {
            return isOperationAllowed(arrayUID, opName, user);
        }
    }

    private boolean isUserContainsAllDomainAtLeastEdit(TPDArrayUser user) {
        if (user != null) {
            final List<TPDDomainPriv> privs = user.getDomainPriv();
            return isContainsAllDomainAtLeastEdit(privs);
        }
        return false;
    }

    /**
     * This threshold uses strictly greater-than, so an array at exactly 3.2.2 build 340 fails it.
     * The three checks below accept their exact threshold, for example 3.2.2 build 330 for
     * file-system routes.
     */
    private boolean isSnapshotQuotaVersionSupported(final TPDStorageArray stAr) {
        TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.2").setBuild("340").build();
        return stAr.getVersion().greaterThan(minFileVersion);
    }

    private boolean isFileStoreNtfsSupported(final TPDStorageArray stAr) {
        TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.2").setBuild("400").build();
        return stAr.getVersion().greaterThanEquals(minFileVersion);
    }

    private boolean isFsRouteSupported(final TPDStorageArray stAr) {
        TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.2.2").setBuild("330").build();
        return stAr.getVersion().greaterThanEquals(minFileVersion);
    }

    private boolean isProvisioningSupported(final TPDStorageArray stAr) {
        TPDVersion minFileVersion = TPDVersion.newBuilder().setBase("3.3.1").setBuild("62").build();
        return stAr.getVersion().greaterThanEquals(minFileVersion);
    }

    /**
     * Returns null only when the array has no comm info. A missing identifier set or missing
     * version throws TPDInvalidArrayStateException, and only isValidVersion catches it.
     */
    private TPDVersion getVersion(String arrayUID) {
        TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
        if (commInfo == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("The commInfo object is NULL here");
            }
            return null;
        } else {
            TPDArrayIdentifiersImpl identifiers = TPDArrayIdentifiers.INSTANCE.get(commInfo);
            if (identifiers == null) {
                TPDInvalidArrayStateException e = new TPDInvalidArrayStateException(commInfo.getConnectionIP(),
                        "identifiers must not be null in isValidVersion");
                logger.error(commInfo.getConnectionIP() + ":" + commInfo.getArrayUID()
                        + " : identifiers was null in isValidVersion: ", e);
                throw e;
            } else {
                TPDVersion version = identifiers.getVersion();
                if (version != null) {
                    return version;
                } else {
                    throw new TPDInvalidArrayStateException(commInfo.getConnectionIP(), "version must not be null");
                }
            }
        }
    }

    /**
     * The model is read from the same identifier registry as the version, and a missing identifier
     * set throws TPDInvalidArrayStateException in the same way.
     */
    private String getArrayModel(String arrayUID) {
        TPDCommInfo commInfo = TPDArrayQuickIndexes.getInstance().getComm(arrayUID);
        TPDArrayIdentifiersImpl arrayIdentifiers = TPDArrayIdentifiers.INSTANCE.get(commInfo);
        if (arrayIdentifiers == null) {
            TPDInvalidArrayStateException e = new TPDInvalidArrayStateException(commInfo.getConnectionIP(),
                    "identifiers must not be null in isValidVersion");
            logger.error(commInfo.getConnectionIP() + ":" + commInfo.getArrayUID()
                    + " : identifiers was null in isValidVersion: ", e);
            throw e;
        } else {
            return arrayIdentifiers.getModel();
        }
    }

    /**
     * Each privilege's role is checked with the user's name, so the user-session tracker decides.
     * The first role that grants the operation returns true.
     */
    public boolean isOperationAllowed(String arrayUID, String opName, TPDArrayUser arrayUser) {
        if (arrayUser == null) {
            return false;
        }
        List<TPDDomainPriv> all = arrayUser.getDomainPriv();
        for (TPDDomainPriv priv : all) {
            if (isOperationAllowed(arrayUID, priv.getUserRole(), opName, arrayUser.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row of the version table is a name with a minimum and maximum version. Every row
     * matching opName must accept the array's version, so two rows for the same name both have to
     * pass.
     */
    public boolean isOperationAllowed(String arrayUID, TPDUserRole userRole, String opName, String userName) {
        for (int i = 0; i < TPDCliConnector.operation_perm_versionbased.length; i++) {
            if (TPDCliConnector.operation_perm_versionbased[i][0].equals(opName)) {
                final String opMinVersion = TPDCliConnector.operation_perm_versionbased[i][1];
                final String opMaxVersion = TPDCliConnector.operation_perm_versionbased[i][2];
                // the array version must lie within the operation's version range
                if (!isValidVersion(arrayUID, opMinVersion, opMaxVersion)) {
                    return false;
                }
            }
        }

        // Any array type listed as disallowed for the operation whose types include this array's
        // model blocks it, before either tracker is consulted.
        if (TPDCliConnector.operation_perm_typebased_disallowed.containsKey(opName)) {
            for (TPDArrayType type : TPDCliConnector.operation_perm_typebased_disallowed.get(opName)) {
                if (type.containsArrayType(getArrayModel(arrayUID))) {
                    return false;
                }
            }
        }

        TPDTclAuthDataTracker authTracker = TPDTclDataTrackerFactory.getInstance().getAuthTracker(arrayUID);
        TPDUserSessionDataTracker userSessionDataTracker = TPDTclDataTrackerFactory.getInstance().getUserSessionTracker(
                arrayUID);
        // Without both trackers for the array, the operation is refused, even when no user name is
        // given.
        if (authTracker == null || userSessionDataTracker == null) {
            return false;
        }
        if (userName == null) {
            // no user name: check the role alone
            return authTracker.isOperationAllowed(opName, userRole);
        } else {
            // for individual user
            return userSessionDataTracker.isUserOperationAllowed(userName, opName, userRole);
        }
    }
}
