/*
 * Declares the service that clients use for federation work across storage arrays. It covers
 * federation clusters and their members, port and zone planning, migration sources and migrations,
 * license and capability checks, size limits, and per-array key/value storage. It extends
 * TPDNotificationManagerIfc, so implementations also take part in that notification contract. Most
 * methods identify arrays by UID strings. Write operations that touch several members can throw
 * TPDMultipleException alongside TPDException.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDFederationPortsMap;
import com.zennoro.inform.data.federation.TPDFederationZones;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationAction;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.op.TPDAddMigrationSource;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.federation.op.TPDCreateFederationCluster;
import com.zennoro.inform.data.federation.op.TPDCreateMigration;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Map;

/**
 * Interface to federation manager providing federation operation to clients.
 */
public interface TPDFederationManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Returns an IList from the immutable datastore package, unlike the java.util.List returned by
     * several lookups below.
     */
    IList<TPDFederation> getFederations();

    /**
     * Looks up the single federation of the array with this UID.
     */
    TPDFederation getFederation(final String arrayUID);

    IList<TPDFederationCluster> getFederationClusters();

    /**
     * Both this method and getFederationClusterByUUID look a cluster up from a single identifier
     * string; callers pick one by the kind of identifier they hold.
     */
    TPDFederationCluster getFederationCluster(final String uuid);

    TPDFederationCluster getFederationClusterByUUID(final String fedClusterUUID);

    /**
     * Returns one cluster for the array, while findFederationClusters returns every cluster the
     * array belongs to.
     */
    TPDFederationCluster findFederationCluster(final String arrayUID);

    List<TPDFederationCluster> findFederationClusters(final String arrayUID);

    /**
     * Gets federation ports of systems arrayIds, used to check port availability.
     *
     * @param arrayIds Systems to check for port availability
     *
     * @return ports map of the given systems
     */
    TPDFederationPortsMap getAvailSystemPorts(List<String> arrayIds);

    /**
     * Returns a two-level map of String keys to Integer values and can fail with TPDException
     * while gathering them.
     */
    public Map<String, Map<String, Integer>> getFederationSystemSmartSanPorts(TPDFederationCluster federationCluster)
            throws TPDException;

    TPDFederationPortsMap getAvailFederationSystemPorts(final TPDFederationCluster fedCluster);

    /**
     * Ports are returned as pairs grouped under a String key for each entry.
     */
    Map<String, List<TPDFederationPortPair>> getFederationSystemPorts(TPDFederationCluster cluster) throws TPDException;

    /**
     * Recommends zones from planned TPDCreateClusterMember entries, so it can run before the
     * cluster is created.
     */
    TPDFederationZones getZoneRecommendation(List<TPDCreateClusterMember> members) throws TPDException;

    /**
     * Takes systems that are already federated, unlike the overload above that works from planned
     * members.
     */
    TPDFederationZones getFederatedSystemZones(List<TPDFederatedSystem> federatedSystems);

    /**
     * Takes the authentication method together with the user name and password.
     */
    void setCredential(String userName, String password, TPDAuthenticationMethod authMethod);

    TPDConnector getConnector(String arrayID) throws TPDException;

    /**
     * validateZone set to true validates the zone configurations after the ports are configured.
     * TPDMultipleException lets failures from several members be reported together.
     */
    void configureFederatedSystemPorts(List<TPDCreateClusterMember> fedMembers, boolean validateZone) throws TPDException,
            TPDMultipleException;

    /**
     * Validation can also be run on its own, without configuring ports first.
     */
    void validateZones(final List<TPDCreateClusterMember> createClusterMembers) throws TPDException, TPDMultipleException;

    /**
     * Cluster creation, member add and member edit all take a TPDCreateFederationCluster; add and
     * edit also need the existing cluster.
     */
    void createFederationCluster(TPDCreateFederationCluster createCluster) throws TPDException, TPDMultipleException;

    void addFederationClusterMembers(TPDFederationCluster fedCluster, TPDCreateFederationCluster addClusterMembers) throws TPDException,
            TPDMultipleException;

    void editFederationClusterMembers(TPDFederationCluster fedCluster, TPDCreateFederationCluster editCluster) throws TPDException,
            TPDMultipleException;

    /**
     * Members to delete are given as identifier strings, not as member objects.
     */
    void deleteFederationClusterMembers(TPDFederationCluster fedCluster, List<String> deletedMembers) throws TPDException,
            TPDMultipleException;

    /**
     * Migration-source overload; it returns a list of zone sets instead of a single
     * TPDFederationZones.
     */
    List<TPDFederationZones> getZoneRecommendation(TPDAddMigrationSource addMigrationSource) throws TPDException;

    List<TPDFederationZones> getMigrationSourceZones(TPDMigrationSystem migrationSystem, List<TPDFederatedSystem> federatedSystems)
            throws TPDException;

    IList<TPDPeer> getPeers(String arrayUID) throws TPDException;

    /**
     * Port configuration for a migration source is separate from adding it to a cluster through
     * addEditMigrationSystem.
     */
    void configureMigrationSystemPorts(TPDAddMigrationSource addMigrationSource) throws TPDException, TPDMultipleException;

    /**
     * The same call handles both adding and editing a migration system on the given cluster.
     */
    void addEditMigrationSystem(final TPDFederationCluster fedCluster, final TPDAddMigrationSource addMigrationSource)
            throws TPDException, TPDMultipleException;

    /**
     * oiuAuth set to true also deletes the OIU authentication of an OIU migration source.
     */
    void deleteMigrationSystem(TPDFederationCluster fedCluster, String migrationArrayUID, boolean oiuAuth)
            throws TPDException, TPDMultipleException;

    /**
     * Updates only the name and comments of an existing cluster.
     */
    public void setFederationCluster(final TPDFederationCluster fedCluster, final String clusterName, final String comments)
            throws TPDException, TPDMultipleException;

    public void deleteFederationCluster(final TPDFederationCluster fedCluster) throws TPDException, TPDMultipleException;

    /**
     * The three license checks take a TPDStorageArray and declare no exception, unlike
     * isFederatedSystem and isImportScheduleSupported.
     */
    boolean hasFederationLicense(TPDStorageArray array);

    boolean hasOnlineImportLicense(TPDStorageArray array);

    boolean hasPMStorageFedLicense(TPDStorageArray array);

    boolean isFederatedSystem(TPDStorageArray array) throws TPDException;

    boolean isImportScheduleSupported(TPDStorageArray array) throws TPDException;

    boolean isOIUNon3PARMigrationSupported(TPDStorageArray array);

    /**
     * These getters give the size limits for clusters, federated systems, migration systems and
     * peer port fan-in.
     */
    int getMaxClusterSystems();

    int getMaxFederatedSystems();

    int getMaxMigrationSystems();

    int getMaxPeerPortFanIns();

    <T extends TPDBaseObject> T getMigrationObject(String name, String type, String systemWWN);

    /**
     * Returns every migration, while the overload below limits the list to one federation UUID.
     */
    IList<TPDMigration> getMigrations();

    List<TPDMigration> getMigrations(String fedUUID);

    boolean hasMigrationInProgress(final TPDFederationCluster cluster);

    /**
     * Narrows the check to migrations from the one source system srcArrayUID within cluster.
     */
    boolean hasMigrationInProgress(final TPDFederationCluster cluster, final String srcArrayUID);

    /**
     * Takes the cluster only and returns a boolean.
     */
    boolean ownActivePeerMotion(final TPDFederationCluster cluster);

    public void checkScheduleBurstiness(final String arrayUID, final TPDCreateSchedule createSchedule) throws TPDException;

    TPDMigration getMigration(final String uuid);

    /**
     * Looks a migration up by name within one federation, as opposed to by its own UUID above.
     */
    TPDMigration getMigration(String migrationName, String fedUUID);

    void createMigration(TPDCreateMigration createMigration) throws TPDException;

    /**
     * The TPDMigrationAction value decides which operation runs on the migration.
     */
    void operateMigration(String migrationUUID, TPDMigrationAction action) throws TPDException;

    /**
     * Returns the identifiers of the migrations that were taken over. overwrite is passed through
     * unchanged to the operation.
     */
    List<String> takeOverAllMigrations(final String fedUUID, final boolean overwrite, final List<String> arrayUIDList)
            throws TPDException;

    /**
     * Key/value pairs are grouped per array by key root. setKeyValuePairs writes a whole map, and
     * removeKeyValuePairs drops every pair under the key root.
     */
    void addKeyValuePair(final String arrayUID, final String keyRoot, final String key, final String value) throws TPDException;

    /**
     * Writes a whole map under the key root, where addKeyValuePair writes one pair.
     */
    void setKeyValuePairs(final String arrayUID, final String keyRoot, final Map<String, String> kvps) throws TPDException;

    void removeKeyValuePairs(final String arrayUID, final String keyRoot) throws TPDException;

    Map<String, String> getKeyValuePairs(final String arrayUID, final String keyRoot) throws TPDException;

    /**
     * Reads cached pairs for a volume, given by name or UID, on a given system.
     */
    Map<String, String> getCachedVolumeKeyValuePairs(final String systemUID, final String keyRoot,
                                                     final String volNameOrUID) throws TPDException;

    /**
     * Imports a cluster under the federation UUID passed by the caller.
     */
    public void importFederationCluster(final TPDCreateFederationCluster fedCluster, final String fedUuid)
            throws TPDMultipleException, TPDException;

    /**
     * Only the members named in upgradeMembers are passed to the upgrade.
     */
    void upgradeFederationCluster(final TPDFederationCluster fedCluster, final List<String> upgradeMembers)
            throws TPDMultipleException, TPDException;

    /**
     * Identifies the server by UID here and by display name in getServerName.
     */
    String getServerUID();

    String getServerName();

    List<String> getVVolNames(String arrayUID) throws TPDException;

    /**
     * Reads migrated-volume names from cached data for one system and can still throw
     * TPDException.
     */
    List<String> getCachedMigratedVolumes(String systemUID) throws TPDException;
}
