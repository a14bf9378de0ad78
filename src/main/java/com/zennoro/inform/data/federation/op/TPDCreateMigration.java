/*
 * Gathers the settings for creating a migration of a named source item from one array to another
 * within a federation, along with the user name, password and authentication method it uses. Three
 * constructors cover the cases. The first leaves the volume-set list and every map null. The
 * second also takes the dstRc group user and copy CPG maps, a dstRc target name, a comment map and
 * a schedule time. The third takes a source system type and starts both dstRc CPG maps empty.
 * Compression, CPGs, provisioning, priority and the host export maps are only set afterwards
 * through setters.
 */
package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.federation.TPDMigrationPriority;
import com.zennoro.inform.data.federation.TPDMigrationType;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.provisioning.TPDTpType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operation to perform the creation of a TPD Migration. <br>
 */
public class TPDCreateMigration extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private TPDMigrationType type;
    private String userName;
    private String password;
    private TPDAuthenticationMethod authMethod;
    private String fedUUID;
    private String srcArrayUID;
    private String dstArrayUID;
    private String srcItemName;
    private String srcItemType;
    private String usrCpg;
    private String copyCpg;

    /**
     * Defaults that apply when no setter is called: provisioning TPVV and priority MEDIUM.
     */
    private TPDTpType provisionType = TPDTpType.TPVV;
    /**
     * This field has package access rather than private, so classes in this package can read or
     * write it without going through the setter.
     */
    TPDMigrationPriority priority = TPDMigrationPriority.MEDIUM;

    private boolean compression = false;
    private boolean consistencyGroup = false;
    private boolean srcItemCleanup = false;

    private List<TPDMigrationVVSet> migrationVVSets;
    private Map<String, String> srcDstHostsMap;
    private Map<String, Map<String, Long>> volumeSetHostExportsMap;
    private Map<String, Map<String, Long>> volumeSetHostSetExportsMap;

    private Map<String, String> dstRcGrpUserCpgNameMap;
    private Map<String, String> dstRcGrpCopyCpgNameMap;
    private String dstRcTargetName;

    private boolean pausePeerMotion = false;

    private Map<String, String> vvSetCommentMap;
    private ZonedDateTime scheduledDateTime;

    /**
     * Stays "FED" after the first two constructors. This is the same text as
     * TPDCreateClusterMember.TYPE_FED but is not linked to that constant. Only the third
     * constructor and the setter change it.
     */
    private String migrationSourceSystemType = "FED";

    /**
     * Sets only names, credentials, endpoints and flags. migrationVVSets, every map,
     * dstRcTargetName and scheduledDateTime stay null. The getters for the volume-set list and the
     * comment map turn that null into an empty collection.
     */
    public TPDCreateMigration(String migName, TPDMigrationType migType, String userName, String password, TPDAuthenticationMethod authMethod, String fedUUID,
            String srcArrayUID, String dstArrayUID, String srcItemName, String srcItemType, boolean srcItemCleanup, boolean pausePeerMotion) {
        super(migName);

        this.userName = userName;
        this.type = migType;
        this.password = password;
        this.authMethod = authMethod;
        this.fedUUID = fedUUID;
        this.srcArrayUID = srcArrayUID;
        this.dstArrayUID = dstArrayUID;
        this.srcItemName = srcItemName;
        this.srcItemType = srcItemType;
        this.srcItemCleanup = srcItemCleanup;
        this.pausePeerMotion = pausePeerMotion;
    }

    /**
     * Unlike the third constructor, this one keeps migrationSourceSystemType at "FED". It stores
     * the two dstRc group CPG maps exactly as passed, so they may be null.
     */
    public TPDCreateMigration(String name, TPDMigrationType type, String userName, String password, TPDAuthenticationMethod authMethod, String fedUUID,
            String srcArrayUID, String dstArrayUID, String srcItemName, String srcItemType, boolean srcItemCleanup, boolean pausePeerMotion,
            List<TPDMigrationVVSet> vvSets, Map<String, String> dstRcGrpUserCpgNameMap, Map<String, String> dstRcGrpCopyCpgNameMap, String dstRcTargetName,
            Map<String, String> vvSetCommentMap, ZonedDateTime scheduledDateTime) {
        super(name);

        this.userName = userName;
        this.password = password;
        this.authMethod = authMethod;
        this.type = type;
        this.fedUUID = fedUUID;
        this.srcArrayUID = srcArrayUID;
        this.dstArrayUID = dstArrayUID;
        this.srcItemName = srcItemName;
        this.srcItemType = srcItemType;
        this.srcItemCleanup = srcItemCleanup;
        this.migrationVVSets = vvSets;
        this.dstRcGrpUserCpgNameMap = dstRcGrpUserCpgNameMap;
        this.dstRcGrpCopyCpgNameMap = dstRcGrpCopyCpgNameMap;
        this.dstRcTargetName = dstRcTargetName;
        this.pausePeerMotion = pausePeerMotion;
        this.vvSetCommentMap = vvSetCommentMap;
        this.scheduledDateTime = scheduledDateTime;
    }

    /**
     * Takes the source system type directly but no dstRc target name and no schedule, so those two
     * stay null.
     */
    public TPDCreateMigration(String name, TPDMigrationType type, String userName, String password, TPDAuthenticationMethod authMethod, String fedUUID,
            String srcArrayUID, String dstArrayUID, String srcItemName, String srcItemType, boolean srcItemCleanup, boolean pausePeerMotion,
            List<TPDMigrationVVSet> vvSets, Map<String, String> vvSetCommentMap, String migrationSourceSystemType) {
        super(name);

        this.userName = userName;
        this.password = password;
        this.authMethod = authMethod;
        this.type = type;
        this.fedUUID = fedUUID;
        this.srcArrayUID = srcArrayUID;
        this.dstArrayUID = dstArrayUID;
        this.srcItemName = srcItemName;
        this.srcItemType = srcItemType;
        this.srcItemCleanup = srcItemCleanup;
        this.migrationVVSets = vvSets;
        // Fresh empty HashMaps are created here rather than nulls, so both dstRc group CPG getters
        // return usable maps after this constructor. No setter replaces these maps.
        this.dstRcGrpUserCpgNameMap = new HashMap<String, String>();
        this.dstRcGrpCopyCpgNameMap = new HashMap<String, String>();
        this.pausePeerMotion = pausePeerMotion;
        this.vvSetCommentMap = vvSetCommentMap;
        this.migrationSourceSystemType = migrationSourceSystemType;
    }

    public TPDMigrationType getMigrationType() {
        return type;
    }

    /**
     * Set only by the second constructor; otherwise null.
     */
    public ZonedDateTime getScheduledDateTime() {
        return scheduledDateTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public TPDAuthenticationMethod getAuthMethod() {
        return authMethod;
    }

    public String getFedUUID() {
        return fedUUID;
    }

    /**
     * Source and destination are the srcArrayUID and dstArrayUID passed to the constructor. There
     * are no setters for them, so they are fixed once the object is built.
     */
    public String getSourceSystemUID() {
        return srcArrayUID;
    }

    public String getDestinationSystemUID() {
        return dstArrayUID;
    }

    public String getSourceItemName() {
        return srcItemName;
    }

    public String getSourceItemType() {
        return srcItemType;
    }

    public boolean getSourceItemCleanup() {
        return srcItemCleanup;
    }

    public boolean getConsistencyGroup() {
        return consistencyGroup;
    }

    public void setConsistencyGroup(boolean consistencyGroup) {
        this.consistencyGroup = consistencyGroup;
    }

    public boolean getCompression() {
        return compression;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public String getUsrCpg() {
        return usrCpg;
    }

    public void setUsrCpg(String usrCpg) {
        this.usrCpg = usrCpg;
    }

    public String getCopyCpg() {
        return copyCpg;
    }

    public void setCopyCpg(String copyCpg) {
        this.copyCpg = copyCpg;
    }

    public TPDTpType getProvisionType() {
        return provisionType;
    }

    public void setProvisionType(TPDTpType provisionType) {
        this.provisionType = provisionType;
    }

    public TPDMigrationPriority getPriority() {
        return priority;
    }

    public void setPriority(TPDMigrationPriority priority) {
        this.priority = priority;
    }

    /**
     * Null becomes an immutable empty list, so code that adds to the returned list must first make
     * sure a list was set. addMigrationVVSet handles that case.
     */
    public List<TPDMigrationVVSet> getMigrationVVSets() {
        if (migrationVVSets == null) {
            return Collections.emptyList();
        }
        return migrationVVSets;
    }

    public void setMigrationVVSets(List<TPDMigrationVVSet> migrationVVSets) {
        this.migrationVVSets = migrationVVSets;
    }

    /**
     * Null sets are ignored, and the list is created on the first add. A list that came from a
     * constructor or from setMigrationVVSets is appended to in place, so the caller's list changes
     * too. If that list is unmodifiable, the add throws UnsupportedOperationException.
     */
    public void addMigrationVVSet(TPDMigrationVVSet migrationVVSet) {
        if (migrationVVSet == null) {
            return;
        }
        if (migrationVVSets == null) {
            migrationVVSets = new ArrayList<TPDMigrationVVSet>();
        }
        migrationVVSets.add(migrationVVSet);
    }

    /**
     * Like the other host and export maps, this is returned as stored and is null until its setter
     * is called.
     */
    public Map<String, String> getSrcDstHostsMap() {
        return srcDstHostsMap;
    }

    public void setSrcDstHostsMap(Map<String, String> srcDstHostsMap) {
        this.srcDstHostsMap = srcDstHostsMap;
    }

    public Map<String, Map<String, Long>> getVolumeSetHostExportsMap() {
        return volumeSetHostExportsMap;
    }

    public void setVolumeSetHostExportsMap(Map<String, Map<String, Long>> volumeSetHostExportsMap) {
        this.volumeSetHostExportsMap = volumeSetHostExportsMap;
    }

    public Map<String, Map<String, Long>> getVolumeSetHostSetExportsMap() {
        return volumeSetHostSetExportsMap;
    }

    public void setVolumeSetHostSetExportsMap(Map<String, Map<String, Long>> volumeSetHostSetExportsMap) {
        this.volumeSetHostSetExportsMap = volumeSetHostSetExportsMap;
    }

    /**
     * Always null after the first constructor, since no setter exists, and null after the second
     * if null was passed. Empty after the third.
     */
    public Map<String, String> getDestinationRcGrpUserCpgNameMap() {
        return dstRcGrpUserCpgNameMap;
    }

    public Map<String, String> getDestinationRcGrpCopyCpgNameMap() {
        return dstRcGrpCopyCpgNameMap;
    }

    /**
     * Null except after the second constructor.
     */
    public String getDestinationRcTargetName() {
        return dstRcTargetName;
    }

    public boolean getPausePeerMotion() {
        return pausePeerMotion;
    }

    /**
     * Returns an immutable empty map in place of null. Otherwise the stored map itself is
     * returned, so changes made through it reach this operation.
     */
    public Map<String, String> getVvSetCommentMap() {
        if (vvSetCommentMap == null) {
            return Collections.emptyMap();
        }
        return vvSetCommentMap;
    }

    public String getMigrationSourceSystemType() {
        return migrationSourceSystemType;
    }

    public void setMigrationSourceSystemType(String migrationSourceSystemType) {
        this.migrationSourceSystemType = migrationSourceSystemType;
    }
}
