package com.zennoro.inform.api.internal.tracker;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.TPDDiskPosition;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.cage.TPDMagazine;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDCageCoolingFan;
import com.zennoro.inform.data.env.TPDCagePowerSupply;
import com.zennoro.inform.data.env.TPDNodePowerSupply;
import com.zennoro.inform.data.env.TPDSystemFan;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.TPDPhysicalMemory;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDSASPort;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Special purpose class for keeping track of what alerts (and their respective
 * PK (primary keys) point to actual TPDBaseObjects, so we can easily find out
 * the alerts that affect the Arrays, TPDBaseObjects managed by Inform.
 */
public final class TPDAlertsIndexTracker {

    /**
     * Returns the mutable tracker. It is created lazily on first call through the holder class,
     * which the JVM initialises only once.
     */
    public static TPDAlertsIndexTracker getRealInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Holds one index per array UID. Entries are created on demand by the three accessors below,
     * so reading an unknown array also adds an empty index for it.
     */
    final ConcurrentHashMap<String, AlertsIndexForArray> indexes = new ConcurrentHashMap<>();

    /**
     * Maps component class to object UID to that object's alert UIDs, for the given array. Creates
     * the array's index if it is missing.
     */
    private Map<Class, Map<String, Set<String>>> objects2alertsMap(String arrayuid) {
        return indexes.computeIfAbsent(arrayuid, AlertsIndexForArray::new).objects2alertsMap;
    }
    
    /**
     * Maps component class to array UID to the UIDs of the objects of that class seen under the
     * array.
     */
    private Map<Class, Map<String, Set<String>>> array2objectsMap(String arrayuid) {
        return indexes.computeIfAbsent(arrayuid, AlertsIndexForArray::new).array2objectsMap;
    }

    /**
     * Maps alert UID to the UID of the single object it was last attached to. A later mapping of
     * the same alert overwrites the earlier one.
     */
    private Map<String, String> alert2objectMap(String arrayuid) {
        return indexes.computeIfAbsent(arrayuid, AlertsIndexForArray::new).alert2objectMap;
    }
    
    private TPDDataStoreInterface dataStore = null;
         
    //Component list mapping
    private static ImmutableMap.Builder<Class, List<String>> class2compMapBuilder = new ImmutableMap.Builder<>();    //build declaration of class2compMap
    /**
     * Maps a data class to the component type names that alerts use for it. getCompTypes also
     * walks superclasses, so a subclass inherits its ancestors' entries. Only classes that are
     * keys here act as buckets in update().
     */
    private static final ImmutableMap<Class, List<String>> class2compMap;            //final class2compMap 
    private static ImmutableMap.Builder<Class, List<String>> class2taskTypeMapBuilder = new ImmutableMap.Builder<>();    //build declaration of class2taskTypeMap
    /**
     * Maps a class to the task type names searched for in task alert messages, as "type
     * '<taskType>', name '<objName>".
     */
    private static final ImmutableMap<Class, List<String>> class2taskTypeMap;            //final class2taskTypeMap 
    private static List<String> compIdZeroList;                     //list of components whose alerts carry the ID 0
    private static List<String> noIdCompList;                       //list of components that have no IDs (prsvdata, disk, cageSled, etc.)
    private static List<String> naIdCompList;                       //list of components that have N/A for IDs (cageSled, etc.)
    /**
     * Listed node types still map their alerts to the node, but ports, memory, batteries and power
     * supplies are not searched under them. Sub-components are searched only under the hardware
     * node types.
     */
    private static List<String> skipNodeList;                       //node component types for which ports, memory, batteries and power supplies are not searched
    
    static {
        // Both the long and the short form of each component name are listed, because alerts may
        // carry either form.
        class2compMapBuilder.put(TPDSystemFan.class, ImmutableList.of("node_fan", "hw_nodefan"));
        class2compMapBuilder.put(TPDControllerNode.class, ImmutableList.of("node_hw", "hw_node", "cluster_monitor", "sw_cm", "bios", "hw_bios", "node", "sw_os", 
                "persistent_repository", "sw_pr", "eagle_sw_transport", "sw_trans"));
        class2compMapBuilder.put(TPDPort.class, ImmutableList.of("port", "sw_port", "fc_port", "hw_fcport"));
        class2compMapBuilder.put(TPDPCICard.class, ImmutableList.of("pci_slot", "hw_pcislot"));
        class2compMapBuilder.put(TPDFCPortSFP.class, ImmutableList.of("sfp", "hw_sfp"));
        class2compMapBuilder.put(TPDNodePowerSupply.class, ImmutableList.of("power_supply", "hw_ps"));
        class2compMapBuilder.put(TPDBattery.class, ImmutableList.of("battery", "hw_battery"));
        class2compMapBuilder.put(TPDPhysicalMemory.class, ImmutableList.of("dimm_slot", "hw_dimmslot", "hw_cm_dimm"));
        class2compMapBuilder.put(TPDDriveCage.class, ImmutableList.of("cage", "hw_cage"));
        class2compMapBuilder.put(TPDMagazine.class, ImmutableList.of("mag", "hw_cage_sled", "sw_cage_sled"));
        class2compMapBuilder.put(TPDCagePowerSupply.class, ImmutableList.of("ps", "hw_cage_ps"));
        class2compMapBuilder.put(TPDCageInterfaceCard.class, ImmutableList.of("interface_card", "hw_cage_ifc"));
        class2compMapBuilder.put(TPDCageCoolingFan.class, ImmutableList.of("hw_cage_fan"));
        // "disk" types are matched by WWN and "pd" types by ID in add().
        class2compMapBuilder.put(TPDSystemDisk.class, ImmutableList.of("pd", "disk", "sw_pd", "hw_disk"));               //specific handling for these objects in add()
        class2compMapBuilder.put(TPDArrayTask.class, ImmutableList.of("task", "sw_task"));                              //specific handling for these objects in addTasks()
        class2compMapBuilder.put(TPDCpg.class, ImmutableList.of("cpg", "sw_cp"));
        class2compMapBuilder.put(TPDVolume.class, ImmutableList.of("vv", "sw_vv"));                                    //specific handling for these objects in addProvisioning()
        class2compMapBuilder.put(TPDLd.class, ImmutableList.of("ld", "sw_ld"));
        class2compMapBuilder.put(TPDRemoteCopyLink.class, ImmutableList.of("remote_copy_link", "sw_rmm_link"));         //specific handling for these objects in add(TPDRemoteCopy, ...)
        class2compMapBuilder.put(TPDRemoteCopyTarget.class, ImmutableList.of("remote_copy_target", "sw_rmm_target"));
        class2compMapBuilder.put(TPDRemoteCopyGroup.class, ImmutableList.of("remote_copy_group", "sw_rmm_group"));
        class2compMapBuilder.put(TPDRemoteCopyGroupVolume.class, ImmutableList.of("remote_copy_volume", "sw_rmm_volume"));
        class2compMapBuilder.put(TPDFileStoragePool.class, ImmutableList.of("sw_fs_sp"));
        // The same names appear in class2taskTypeMap, so these component types also drive
        // threshold alert lookups.
        class2compMapBuilder.put(TPDThresholdAlert.class, ImmutableList.of("sw_port", "sw_vlun", "sw_misc", "sw_pd", "hw_node", "sw_rmm", "sw_ld"));
        class2compMapBuilder.put(TPDVirtualMachine.class, ImmutableList.of("vv"));
        
        class2compMap = class2compMapBuilder.build();  //build final class2compMap
        
        //taskType list mapping
        class2taskTypeMapBuilder.put(TPDVolume.class, ImmutableList.of("tune_vv", "tune_sd", "vv_copy"));
        class2taskTypeMapBuilder.put(TPDRemoteCopyGroup.class, ImmutableList.of("remote_copy_recover", "remote_copy_failover", "remote_copy_restore"));
        class2taskTypeMapBuilder.put(TPDRemoteCopyGroupVolume.class, ImmutableList.of("remote_copy_sync"));
        class2taskTypeMapBuilder.put(TPDThresholdAlert.class, ImmutableList.of("sw_port", "sw_vlun", "sw_misc", "sw_pd", "hw_node", "sw_rmm", "sw_ld"));
        
        class2taskTypeMap = class2taskTypeMapBuilder.build();  //build final class2taskTypeMap
        
        //cases of specific handling
        compIdZeroList = ImmutableList.of("system_manager", "sw_sysmgr");       //matched with ID 0
        noIdCompList = ImmutableList.of("system", "sw_system", "system_manager", "sw_sysmgr",                                        //no IDs 
                                        "pd", "sw_pd", "mag", "hw_cage_sled", "preserved_data", "sw_pdata", "sw_cli", "hw_node_ide");  
        naIdCompList = ImmutableList.of("hw_cage_sled");                        //N/A as IDs
        skipNodeList = ImmutableList.of("cluster_monitor", "sw_cm", "bios", "hw_bios", "node", "sw_os", "persistent_repository", "sw_pr", 
                                        "eagle_sw_transport", "sw_trans");  //soft components, no sub-components searched
    }

    /**
     * Returns the read-only view. It is built in a static initialiser, independent of the lazily
     * created tracker.
     */
    public static ReadOnlyAlertIndex getInstance() {
        return roail;
    }

    private static class SingletonHolder {
        private static final TPDAlertsIndexTracker INSTANCE = new TPDAlertsIndexTracker();
    }

    static ReadOnlyAlertIndexImpl roail;
    
    static {
        roail = new ReadOnlyAlertIndexImpl();
    }
    
    /**
     * The data store is fetched once at construction. Every later lookup in this class goes
     * through this instance, except getThresholdAlertRule, which fetches the array directly.
     */
    @SuppressWarnings("LeakingThisInConstructor") 
    //constructor
    private TPDAlertsIndexTracker() {
        this.dataStore = TPDDataStore.getInstance();
    }
    
    /**
     * clone the index of the given array and store it into the data-store
     *  
     * @param arrayuid UID of the array whose index is saved
     */
    public void saveArrayData(String arrayuid){
        // Stores a deep copy, so changes made to the live index after this call do not reach the
        // stored copy. The array must already have an index here.
        AlertsIndexForArray clone = indexes.get(arrayuid).deepCopy();
        //write into the data-store
        dataStore.put(clone);
    }

    /**
     * Update object's corresponding alerts and their PKs, as updates usually mean to us that a new batch of alerts also accompanied the new updates
     *
     * @param array TPDStorageArray object
     * @param alerts List of TPDAlert objects
     * @return true if the alerts were successfully updated, otherwise false
     */
    public boolean add(TPDStorageArray array, List<TPDAlert> alerts){
        // A null array yields false, and nothing is indexed.
        if (array == null){
            return false;
        }
        
        //get alertsMap associated with the array
        Map<String, String> alert2objectMap = alert2objectMap(array.getUID());
        
        // Becomes true if any object's cached alert set changed. Adding new alert-to-object pairs
        // alone does not set it.
        boolean updated = false;
        String arrayUID = array.getUID();
        
        //alerts related to this array
        Set<String> arrayAlertUIDs = new HashSet<>();
        
        //cases of components where IDs are zero
        List<TPDAlert> idZeroAlerts = filterAlerts(alerts, compIdZeroList, false);
        // System manager alerts carry the ID 0, for example "system_manager:0". They belong to the
        // array itself, not to a sub-object.
        if (idZeroAlerts.size() != 0) {
            for (String compType : compIdZeroList) {
                // The long 0 becomes the string "0", so the component string is "<type>:0".
                String components = appendComponent(null, compType, 0L, null);
                List<String> alertUIDs = getAlertUIDs(idZeroAlerts, components);
                TPDCollectionUtil.addUnique(arrayAlertUIDs, alertUIDs); //add given alerts to arrayAlertUIDs list uniquely
                addAlert2ObjectMapping(alert2objectMap, alertUIDs, arrayUID);   //map these alerts to the array
            }
        }
        
        //get components of objects belong directly to this array
        //system fan
        List<TPDSystemFan> fans = array.getSystemFans();
        // Fans hang directly off the array, so their component strings have no parent prefix, e.g.
        // "node_fan:3".
        if (fans != null && fans.size() != 0) {
            List<String> compTypes = getCompTypes(TPDSystemFan.class);
            List<TPDAlert> fanAlerts = filterAlerts(alerts, compTypes, false);  //get fan's alerts from the given alerts
            if (fanAlerts.size() != 0) {
                for (TPDBaseObject fobj : fans) {   //iterate each system fan
                    TPDSystemFan fan = (TPDSystemFan)fobj;
                    Set<String> fanAlertUIDs = new HashSet<>();     //Create a set to store alert UIDs of a single fan
                    for (String compType : compTypes) {     //iterate components associated with the system fan
                        String components = appendComponent(null, compType, fan.getID(), null);
                        //Load all alerts associated with specific component (e.g. node_fan:0) into fanAlertUID list 
                        TPDCollectionUtil.addUnique(fanAlertUIDs, getAlertUIDs(fanAlerts, components));
                    }
                    // The alert-to-object map is updated before the cached set. Both operations
                    // are keyed by UID, so the order does not change the result.
                    addAlert2ObjectMapping(alert2objectMap, fanAlertUIDs, fan.getUID());
                    if (update(arrayUID, fan, fanAlertUIDs)){   //update fan's alerts into map
                        updated = true;
                    }
                    TPDCollectionUtil.addUnique(arrayAlertUIDs, fanAlertUIDs);  //add given alerts to arrayAlertUIDs uniquely
                }
            }
        }
        
        //node
        List<String> allNodeTypes = getCompTypes(TPDControllerNode.class, TPDPort.class);    //list of node types
        // Port types are included so that port-only alerts survive this filter. Ports are searched
        // under each node below.
        List<TPDAlert> nodeAlerts = filterAlerts(alerts, allNodeTypes, false);
        List<TPDControllerNode> nodes = array.getNodes();
        // If no alert mentions a node or port type, no node, port, memory, battery or power supply
        // is updated in this pass, and their cached sets keep their old contents.
        if (nodeAlerts.size() != 0
                && nodes != null) {          
            for (TPDControllerNode node : nodes) {
                Set<String> nodeAlertUIDs = new HashSet<>();        //Create a set to store alert UIDs of a single node
                
                // getCompTypes returns every node type, so the loop below runs once per listed
                // name. Each run yields strings such as "node:1" or "hw_node:1".
                List<String> nodeTypes = getCompTypes(node);    //list of components types
                
                for (String nodeType : nodeTypes) { //iterate component types
                    String nodeComps = appendComponent(null, nodeType, node.getID(), null);

                    Set<String> nodeTypeAlertUIDs = new HashSet<>();    //set of alert UIDs filtered by 'node' component type
                    TPDCollectionUtil.addUnique(nodeTypeAlertUIDs, getAlertUIDs(nodeAlerts, nodeComps));  //load filtered node alerts 
                    
                    addAlert2ObjectMapping(alert2objectMap, nodeTypeAlertUIDs, node.getUID());  //put alert to object pair to the hash map
                    
                    // This runs after the node's own alerts have been mapped. Soft types still
                    // attach their alerts to the node, but they are not used as prefixes for
                    // sub-components.
                    if (skipNodeList.contains(nodeType)) {   //if it's in skipNodeList, skip ports, memory, batteries and power supplies
                        continue;
                    } 

                    //ports (fc, sas, etc)
                    List<TPDPort> ports = node.getPorts();  
                    // Ports are searched once for each non-skipped node type. The sets suppress
                    // duplicates, and update() only reports a change when the content differs, so
                    // the repetition is harmless.
                    for (TPDPort port : ports) { //iterate ports
                        Set<String> portAlertUIDs = getAlertUIDs(port, nodeAlerts);     //get port alerts
                        addAlert2ObjectMapping(alert2objectMap, portAlertUIDs, port.getUID());  //put the port and its alerts
                        
                        // Only SAS ports are asked for an SFP. Their SFP alerts are also folded
                        // into the port's own set.
                        if (port instanceof TPDSASPort) {   //if its SAS card
                            TPDSASPort fcPort = (TPDSASPort)port;
                            TPDFCPortSFP sfp = fcPort.getSFP();     //get its SFP
                            if (sfp != null) {                      //if it has SFP
                                //get SFP alerts from alerts and port's component types
                                Set<String> sfpAlertUIDs = 
                                        getAlertUIDs(fcPort, sfp, nodeComps, nodeAlerts);
                                if (update(arrayUID, sfp, sfpAlertUIDs)) {      //put mapping
                                    updated = true;
                                }
                                // SFP alerts are recorded for the SFP before being merged into the
                                // port. The port's alert-to-object mapping was written earlier, so
                                // in that map the SFP stays the owner.
                                TPDCollectionUtil.addUnique(portAlertUIDs, sfpAlertUIDs);   //combine port and SFP alerts (portAlertUIDs)
                                addAlert2ObjectMapping(alert2objectMap, sfpAlertUIDs, sfp.getUID());    //map SFP alerts to the SFP
                            }
                        }
                        
                        if (update(arrayUID, port, portAlertUIDs)) {    //update port to PK mapping
                            updated = true;
                        }
                        TPDCollectionUtil.addUnique(nodeTypeAlertUIDs, portAlertUIDs); //load all node alerts (ports, etc.) per node
                    }

                    //memory
                    List<TPDPhysicalMemory> physicalMems = node.getPhysicalMems();
                    for (TPDPhysicalMemory mem: physicalMems) { //iterate physical memories
                        Set<String> memAlertUIDs = new HashSet<>(); //store mem alerts
                        
                        List<String> memTypes = getCompTypes(mem);
                        for (String memType : memTypes) { //iterate memory component types
                            // Memory is nested under the node and keyed by slot string, e.g.
                            // "node:0,dimm_slot:J1".
                            String memComps = appendComponent(nodeComps, memType, mem.getSlotStr(), null);
                            
                            //add memory alerts regarding component types nodeAlerts
                            TPDCollectionUtil.addUnique(memAlertUIDs, getAlertUIDs(nodeAlerts, memComps)); 
                        }
                        
                        if (update(arrayUID, mem, memAlertUIDs)) {     //update memory alert mapping
                            updated = true;
                        }
                        TPDCollectionUtil.addUnique(nodeTypeAlertUIDs, memAlertUIDs); //add memory alerts to the node alerts
                        addAlert2ObjectMapping(alert2objectMap, memAlertUIDs, mem.getUID());    //map memory alerts to the memory
                    }
                    
                    //batteries
                    List<TPDBattery> batteries = node.getBatteries();
                    for (TPDBattery bat: batteries) { //iterate battery objects
                        Set<String> batAlertUIDs = new HashSet<>(); //store bat alerts
                        
                        List<String> batTypes = getCompTypes(bat);
                        for (String batType : batTypes) { //iterate battery component types
                            // Batteries are nested under the node, e.g. "node:0,battery:1".
                            String batComps = appendComponent(nodeComps, batType, bat.getID(), null); // String appending
                            //bat alerts based on battery component types and loaded into batAlertUIDs
                            TPDCollectionUtil.addUnique(batAlertUIDs, getAlertUIDs(nodeAlerts, batComps)); 
                            // The mapping is refreshed after each type, so the final map holds
                            // every alert gathered for this battery.
                            addAlert2ObjectMapping(alert2objectMap, batAlertUIDs, bat.getUID());
                        }
                        // update() is skipped when the battery class has no component types, which
                        // also avoids creating an empty cache entry for it.
                        if (!batTypes.isEmpty() && update(arrayUID, bat, batAlertUIDs)) { // update battery alert mapping
                            updated = true;
                        }
                    }
                    
                    //power supplies (with batteries)
                    List<TPDNodePowerSupply> psupplies = node.getPowerSupplies();
                    for (TPDNodePowerSupply ps: psupplies) { //iterate power supplies
                        //Get ps and bat alerts 
                        TPDBattery battery = ps.getBattery();           //battery attached to the power supply
                        Set<String> psAlertUIDs = new HashSet<>();      //power supply alert UIDs
                        Set<String> batAlertUIDs = new HashSet<>();     //battery alert UIDs
                        
                        List<String> psTypes = getCompTypes(ps);
                        for (String psType : psTypes) { // iterate power supplies component types
                            // Node power supplies are nested under the node, e.g.
                            // "node:0,power_supply:1".
                            String psComps = appendComponent(nodeComps, psType, ps.getID(), null); // find ps alerts from loaded TPDAlert List
                            TPDCollectionUtil.addUnique(psAlertUIDs, getAlertUIDs(nodeAlerts, psComps)); //PS alerts based on power supply component types and loaded into psAlertUIDs
                                                
                            //get battery alerts below the power supply
                            if (battery != null) {
                                
                                List<String> batTypes = getCompTypes(battery);
                                for (String batType : batTypes) { 
                                    // A battery under a power supply is nested one level deeper,
                                    // e.g. "node:0,power_supply:1,battery:0". For each power
                                    // supply type, every battery type is tried.
                                    String batComps = appendComponent(psComps, batType, battery.getID(), null);  //concatenating 
                                    TPDCollectionUtil.addUnique(batAlertUIDs, getAlertUIDs(nodeAlerts, batComps)); //bat alerts
                                }
                            }
                        }

                        if (battery != null) {
                            if (update(arrayUID, battery, batAlertUIDs)) {  //update battery alert mapping
                                updated = true;
                            }
                            addAlert2ObjectMapping(alert2objectMap, batAlertUIDs, battery.getUID());    //update battery to alerts mapping list
                        }
                        // The power supply is mapped before its battery alerts are merged in. This
                        // keeps the battery as the owner of those alerts in the alert-to-object
                        // map, while the power supply's cached set still includes them.
                        addAlert2ObjectMapping(alert2objectMap, psAlertUIDs, ps.getUID());
                        if (battery != null) {
                            TPDCollectionUtil.addUnique(psAlertUIDs, batAlertUIDs);
                        }
                        if (update(arrayUID, ps, psAlertUIDs)) { //update PS mapping
                            updated = true;
                        }
                        TPDCollectionUtil.addUnique(nodeTypeAlertUIDs, psAlertUIDs);
                    }
                    
                    // A node's cached set is the union over all its types, including the alerts of
                    // its sub-components.
                    nodeAlertUIDs.addAll(nodeTypeAlertUIDs);
                }
                
                if (update(arrayUID, node, nodeAlertUIDs)) { //update node mapping
                    updated = true;
                }
                TPDCollectionUtil.addUnique(arrayAlertUIDs, nodeAlertUIDs); //add node alerts to the array alerts
            }
        }
        
        //cage
        List<String> allCageTypes = getCompTypes(TPDDriveCage.class, TPDMagazine.class, TPDCageCoolingFan.class);
        List<TPDAlert> cageAlerts = filterAlerts(alerts, allCageTypes, false);
        List<TPDDriveCage> cages = array.getCages();
        if (cageAlerts.size() != 0 && cages != null) {
            for (TPDDriveCage cage: cages) { //iterate each TPDDriveCage object
                Set<String> cageAlertUIDs = new HashSet<>();
                // As with nodes, everything below runs once per cage type. Each run uses that type
                // as the prefix, e.g. "cage:2" and then "hw_cage:2".
                List<String> cageTypes = getCompTypes(cage);
                for (String cageType : cageTypes) { //iterate cage component types
                    String cageComps = appendComponent(null, cageType, cage.getID(), null);
                    TPDCollectionUtil.addUnique(cageAlertUIDs, getAlertUIDs(cageAlerts, cageComps));    //parse cageAlertUIDs and find alerts with the comps
                    addAlert2ObjectMapping(alert2objectMap, cageAlertUIDs, cage.getUID());   //update list of alert to object pair into hashmap          
                    
                    //Mag and its alerts
                    List<TPDMagazine> mags = cage.getMagazines(); //magazines of the drive cage
                    for (TPDMagazine mag: mags) {   //iterate each magazine object
                        Set<String> magAlertUIDs = new HashSet<>(); //to store mag alerts
                        List<String> magTypes = getCompTypes(mag);  //get mag types
                        for (String magType : magTypes) { //iterate component types associated with the mag
                            //Concatenate String for more than 1 use cases
                            String magComps = appendComponent(null, magType, -1, mag.getName());    //case: [magType]:[mag.Name]
                            TPDCollectionUtil.addUnique(magAlertUIDs, getAlertUIDs(cageAlerts, magComps, true));
                            
                            magComps = appendComponent(cageComps, magType, -1, mag.getName());  //case: [cageType]:[cageId],[magType]:[mag.Name]
                            TPDCollectionUtil.addUnique(magAlertUIDs, getAlertUIDs(cageAlerts, magComps, true));
                            
                            magComps = appendComponent(null, magType, mag.getID(), null);   //case: [magType]:[mag.ID]
                            TPDCollectionUtil.addUnique(magAlertUIDs, getAlertUIDs(cageAlerts, magComps, true));
                            
                            magComps = appendComponent(cageComps, magType, mag.getID(), null);  //case: [cageType]:[cageId],[magType]:[mag.ID]
                            TPDCollectionUtil.addUnique(magAlertUIDs, getAlertUIDs(cageAlerts, magComps, true));
                        }
                        
                        TPDCollectionUtil.addUnique(cageAlertUIDs, magAlertUIDs); //add Mag alerts to cageAlerts UID
                        
                        if (update(arrayUID, mag, magAlertUIDs)) { //update magazine alert mapping
                            updated = true;
                        }
                    
                        addAlert2ObjectMapping(alert2objectMap, magAlertUIDs, mag.getUID());  //map magazine alerts to the magazine
                    }

                    //power supplies
                    List<TPDCagePowerSupply> psupplies = cage.getPowerSupplies();
                    for (TPDCagePowerSupply ps: psupplies) { //iterate each TPDCagePowerSupply
                        Set<String> psAlertUIDs = new HashSet<>();    //store ps alerts
                        List<String> psTypes = getCompTypes(ps);        //get ps types associated with the ps
                        for (String psType : psTypes) { //iterate over ps types
                            // Cage power supplies are nested under the cage, e.g. "cage:2,ps:0".
                            String psComps = appendComponent(cageComps, psType, ps.getID(), null);      
                            TPDCollectionUtil.addUnique(psAlertUIDs, getAlertUIDs(cageAlerts, psComps));
                        }
                        
                        TPDCollectionUtil.addUnique(cageAlertUIDs, psAlertUIDs);
                        
                        if (update(arrayUID, ps, psAlertUIDs)) { //update power supply alert mapping
                            updated = true;
                        }
                        
                        addAlert2ObjectMapping(alert2objectMap, psAlertUIDs, ps.getUID()); //ps -> a update to alert <-> obj mapping
                    }
                    
                    //interface cards
                    List<TPDCageInterfaceCard> ifcards = cage.getInterfaceCards(); 
                    for (TPDCageInterfaceCard ifc : ifcards) {  //iterate over interface cards
                        Set<String> ifcAlertUIDs = new HashSet<>();
                        List<String> ifcTypes = getCompTypes(ifc);
                        for (String ifcType : ifcTypes) { 
                            // An interface card is also addressed by loop letter, e.g.
                            // "cage:2,interface_card:A", in addition to its numeric ID.
                            if (ifc.isLoopA()) {                //if ifc is Loop A
                                //String append [ifc.comptype] on A
                                String ifcComps = appendComponent(cageComps, ifcType, -1, "A"); //case: [ifc comp]:A
                                TPDCollectionUtil.addUnique(ifcAlertUIDs, getAlertUIDs(cageAlerts, ifcComps)); //store LoopA alerts data on IFC
                            }
                            if (ifc.isLoopB()) { //if it is LoopB
                                //String append [ifc.comptype] on B
                                String ifcComps = appendComponent(cageComps, ifcType, -1, "B"); //case: [ifc comp]:B
                                TPDCollectionUtil.addUnique(ifcAlertUIDs, getAlertUIDs(cageAlerts, ifcComps));
                            }
                            String ifcComps = appendComponent(cageComps, ifcType, ifc.getID(), null); 
                            TPDCollectionUtil.addUnique(ifcAlertUIDs, getAlertUIDs(cageAlerts, ifcComps));
                        }
                        
                        TPDCollectionUtil.addUnique(cageAlertUIDs, ifcAlertUIDs);
                        
                        if (update(arrayUID, ifc, ifcAlertUIDs)) {
                            updated = true;
                        }
                        
                        addAlert2ObjectMapping(alert2objectMap, ifcAlertUIDs, ifc.getUID());
                    }
                    
                    //cagefans
                    List<TPDCageCoolingFan> cagefans = cage.getCoolingFans();
                    for (TPDCageCoolingFan fan : cagefans) {
                        Set<String> fanAlertUIDs = new HashSet<>();
                        List<String> fanTypes = getCompTypes(fan);
                        for (String fanType : fanTypes) {
                            // Cage fans are nested under the cage, e.g. "cage:2,hw_cage_fan:1".
                            String fanComps = appendComponent(cageComps, fanType, fan.getID(), null);
                            TPDCollectionUtil.addUnique(fanAlertUIDs, getAlertUIDs(cageAlerts, fanComps));
                        }
                        
                        TPDCollectionUtil.addUnique(cageAlertUIDs, fanAlertUIDs);
                        
                        if (update(arrayUID, fan, fanAlertUIDs)) {
                            updated = true;
                        }
                        
                        addAlert2ObjectMapping(alert2objectMap, fanAlertUIDs, fan.getUID());
                    }
                }
                
                //update cage alerts mapping
                if (update(arrayUID, cage, cageAlertUIDs)) {
                    updated = true;
                }
                
                TPDCollectionUtil.addUnique(arrayAlertUIDs, cageAlertUIDs);
            }
        }
        
        //disks
        List<String> diskTypes = getCompTypes(TPDSystemDisk.class);
        // Magazine types are needed because pd alerts may be nested under a magazine component.
        List<String> magTypes = getCompTypes(TPDMagazine.class);
        List<TPDAlert> diskAlerts = filterAlerts(alerts, diskTypes, false);
        List<TPDSystemDisk> disks = array.getDisks();
        if (diskAlerts.size() != 0 && disks != null) {
            for (TPDSystemDisk disk : disks) {
                Set<String> diskAlertUIDs = new HashSet<>();
                for (String diskType : diskTypes) { // iterate over disk component types
                    // A type matches here only if its name contains "disk", which is true for
                    // "disk" and "hw_disk". Every other type goes to the ID branch.
                    if (diskType.contains("disk")) { // "disk" types are matched by WWN
                        //get WWN and uppercase
                        String WWN = disk.getWWN().toString(16).toUpperCase();
                        String diskComps = appendComponent(null, diskType, -1, WWN); // String appending
                        //find alerts with String appending and add them into AlertUIDs, otherwise no change
                        TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps));
                    } else { // "pd" types are matched by ID
                        // disk itself
                        String diskComps = appendComponent(null, diskType, disk.getID(), null); // appending: [diskType]:[id]
                        // Prefix matching lets "pd:5" match components that continue after the ID.
                        // Only a separator may follow the ID, so longer IDs that begin with the
                        // same digits, such as "pd:50", do not match.
                        TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps));
                        TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps + ":", true));    // prefix match
                        TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps + ",", true));
                        
                        // mag by N/A
                        for (String magType : magTypes) {
                            // Covers disks reported under a magazine whose position is "N/A", e.g.
                            // "mag:N/A,pd:5"; as above, only a separator may follow the ID.
                            String magComps = appendComponent(null, magType, -1, "N/A"); //String appending
                            diskComps = appendComponent(magComps, diskType, disk.getID(), null); //String appending
                            TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps));
                            TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps + ":", true));
                            TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps + ",", true));
                        }
                        
                        // mag by position
                        TPDDiskPosition pos = disk.getPosition();
                        if (pos == null) {
                            // A disk that is not currently placed falls back to its last known
                            // position.
                            pos = disk.getLastPosition();
                        }
                        
                        if (pos != null) {
                            for (String magType : magTypes) {
                                String magComps = appendComponent(null, magType, -1, pos.toString()); //String appending
                                
                                diskComps = appendComponent(magComps, diskType, disk.getID(), null); //String appending
                                TPDCollectionUtil.addUnique(diskAlertUIDs, getAlertUIDs(diskAlerts, diskComps));
                            }
                        }
                    }
                }
                
                TPDCollectionUtil.addUnique(arrayAlertUIDs, diskAlertUIDs);  //arrayAlertUID disk alerts added
                
                if (update(arrayUID, disk, diskAlertUIDs)) {
                    updated = true;
                }
                
                addAlert2ObjectMapping(alert2objectMap, diskAlertUIDs, disk.getUID());                
            }
        }
        
        // With empty=true, a type matches even without a following ':'. Because the test is a
        // substring check, "pd" also matches inside other names such as "sw_pd".
        List<TPDAlert> noIdAlerts = filterAlerts(alerts, noIdCompList, true);
        if (noIdAlerts.size() != 0) {
            for (String compType : noIdCompList) {
                // The bare type string is compared exactly, ignoring case. Only tokens that
                // consist of the type alone attach to the array here.
                List<String> alertUIDs = getAlertUIDs(noIdAlerts, compType);
                TPDCollectionUtil.addUnique(arrayAlertUIDs, alertUIDs);
                addAlert2ObjectMapping(alert2objectMap, alertUIDs, arrayUID);
            }
        }

        // Sled alerts with "N/A" as the ID cannot be tied to a magazine, so they are attached to
        // the array.
        List<TPDAlert> naIdAlerts = filterAlerts(alerts, naIdCompList, false);
        if (naIdAlerts.size() != 0) {
            for (String compType : naIdCompList) {
                String naComps = appendComponent(null, compType, -1, "N/A");
                List<String> alertUIDs = getAlertUIDs(naIdAlerts, naComps);
                TPDCollectionUtil.addUnique(arrayAlertUIDs, alertUIDs);
                addAlert2ObjectMapping(alert2objectMap, alertUIDs, arrayUID);
            }
        }
        
        /*
		 * These alerts ideally correspond to objects type that inform doesn't collect, 
         * so the primary keys for them don't exist in TPDDataStore
         * 
		 * They may also correspond to objects we collected but that are not provided in the check api calls. 
         * These alerts can still be associated with inform objects that are provided in the check api calls. 
         * The current method of tracking alerts to objects relies on mapping the components present in the alerts to available fields in the data items (objects)
		 */
        for (TPDAlert alertToCheck : alerts) {
            // The lookup uses the alert's own array UID, which may differ from the array passed
            // in. That would also create an index for that array.
            String objectUID = getObjectUID(alertToCheck);

            boolean isVolumeAlert = false;
            List<String> volTypes = getCompTypes(TPDVolume.class);
            for (String type : volTypes) {
                // Any volume type followed by ':' counts, e.g. "vv:" in the components string.
                if (alertToCheck.getEvent().getComponentsShort().contains(type + ":")) {
                    isVolumeAlert = true;
                }
            }
            if (objectUID == null && !isVolumeAlert) {

                List<String> alertUIDs = new ArrayList<String>();
                alertUIDs.add(alertToCheck.getUID());
                addAlert2ObjectMapping(alert2objectMap, alertUIDs, alertToCheck.getArrayUID());
            }

        }
        
        if (update(arrayUID, array, arrayAlertUIDs)) { // update the array's alert mapping
            updated = true;
        }
        
        return updated;
    }

    /**
     * Returns the UID of the object this alert is currently mapped to, or null if it has none.
     */
    private String getObjectUID(TPDAlert alert) {
        return alert2objectMap(alert.getArrayUID()).get(alert.getUID());
    }

    /**
     * Maps task alerts to tasks, keyed as "task:<id>". Each task's parent UID selects the array
     * index. Returns false for a null or empty task list.
     */
    public boolean addTasks(List<TPDArrayTask> tasks, List<TPDAlert> alerts) {
        if (tasks == null || tasks.size() == 0) {
            return false;
        }

        boolean updated = false;
        
        List<String> taskCompTypes = getCompTypes(TPDArrayTask.class);
        List<TPDAlert> taskAlerts = filterAlerts(alerts, taskCompTypes, false); //filter out TPDArrayTask alerts
        if (taskAlerts.size() != 0) {   //if it's not 0
            for (TPDArrayTask task : tasks) {  //iterate tasks TPDArrayTask objects
                String arrayUID = task.getParentUID();  
                List<String> compTypes = getCompTypes(task);    //store TPDArrayTask components into compTypes list 

                Set<String> alertUIDs = new HashSet<>();
                for (String compType : compTypes) { //iterate over componentTypes
                    // Tasks are matched by ID only, e.g. "task:42", exact and ignoring case.
                    String components = appendComponent(null, compType, task.getID(), null);    //no name

                    TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(taskAlerts, components)); //store alerts found from getAlertUIDs into alertUIDs set
                }
                addAlert2ObjectMapping(alert2objectMap(arrayUID), alertUIDs, task.getUID()); //store task-> alert pair into alertsMap 
                
                if (update(arrayUID, task, alertUIDs)) {    //add all the set content to cached task alerts UID 
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Handles one provisioning class per call. The class is taken from the first element, so every
     * element should be of that class or the component types will not fit them.
     */
    public <T extends TPDProvisioningObject> boolean addProvisioning(List<T> objects, List<TPDAlert> alerts) {
        if (objects == null || objects.size() == 0) {
            return false;
        }

        boolean updated = false;
        Class provClass = objects.get(0).getClass();
        List<String> provCompTypes = getCompTypes(provClass);   //component types of the provisioning class
        List<TPDAlert> provAlerts = filterAlerts(alerts, provCompTypes, false); //Get alerts of Provisioning part
        List<String> taskCompTypes = getCompTypes(TPDArrayTask.class);
        List<TPDAlert> taskAlerts = filterAlerts(alerts, taskCompTypes, false);
        List<String> taskTypes = getTaskTypes(provClass);
        //only if there are provisioning alerts, or task alerts with task types for this class
        if (!provAlerts.isEmpty() || (!taskAlerts.isEmpty()) && (taskTypes != null)) {   
            //iterate each provisioning object
            for (TPDProvisioningObject object : objects) {    
                String arrayUID = object.getParentUID();            //get array UID
                Map<String, String> alert2objectMap = alert2objectMap(arrayUID);
                
                Set<String> alertUIDs = new HashSet<>();
                
                if (provAlerts.size() != 0) {                       //has Provisioning Alerts
                    List<String> compTypes = getCompTypes(object);  //get component types associated with the object's class
                    for (String compType: compTypes) {              //2 cases
                        /* Case 1: ID and name, e.g. vv:[ID]:[Virtual Volume Name] */
                        String components = appendComponent(null, compType, object.getID(), object.getName());
                        TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(provAlerts, components));

                        /* Case 2: parsing vv:[Virtual Volume ID] */
                        components = appendComponent(null, compType, object.getID(), null);
                        TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(provAlerts, components));
                    }
                    // Only component matches are recorded in the alert-to-object map. Task alert
                    // matches below go into the cached set only.
                    addAlert2ObjectMapping(alert2objectMap, alertUIDs, object.getUID());
                }
                
                if (!taskAlerts.isEmpty() && (taskTypes != null)) { //has TPDArrayTask Alerts
                    //match the object name in task alerts, add into mapping 
                    TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(taskAlerts, taskTypes, object.getName()));
                }
                
                if (update(arrayUID, object, alertUIDs)) {  //store this object's alerts into alertsMap 
                    updated = true;
                }
            }
        }
        
        return updated;
    }

    /*
	 * Alerts may also come from System Reporter and relate to objects we may or may not have loaded.
	 * These alerts are based on a threshold alert rule (a system reporter entity) 
	 * and they have special ways of being associated to objects in Inform.	
	 */
    public boolean add(String arrayUID, List<TPDAlert> alerts) {

        Map<String, String> alert2objectMap = alert2objectMap(arrayUID);

        Map<String, Set<String>> alertRule2alertsMap = new HashMap<>();
        Set<String> alertsWhoseRuleIsDeleted = new HashSet<>(); // Alerts whose threshold alert rules can no longer be found
        /*
        * 	Each alert will know it's alert rule
        *	The names will be preceded by a keyword depending on the system version.
		*	Alert rules will be found by name (no need to query them, they will be already in the data store)
        */
        alerts.forEach(alert -> {
            // Only alerts whose event type contains "System Reporter" take part. All other alerts
            // are ignored here.
            if (!alert.getEvent().getType().contains("System Reporter")) {
                return;
            }
            //Get the alert rule from the given alert object 
            TPDBaseObject alertRule = getThresholdAlertRule(alert);
            if (alertRule != null) {
                //insert an empty set into alertRule2alertsMap
                if (!alertRule2alertsMap.containsKey(alertRule.getUID())) {
                    alertRule2alertsMap.put(alertRule.getUID(), new HashSet<>());
                }
                //insert uid
                alertRule2alertsMap.get(alertRule.getUID()).add(alert.getUID());
            } else {
                alertsWhoseRuleIsDeleted.add(alert.getUID());
            }
        });

        // This runs before the new mappings are added, so a deleted rule's alerts end up with no
        // owner.
        removeAlert2ObjectMapping(alert2objectMap, alertsWhoseRuleIsDeleted);

        boolean updated = false;

        for (Map.Entry<String, Set<String>> entry : alertRule2alertsMap.entrySet()) {
            // The rule is fetched again by UID from the data store, not reused from the lambda,
            // and its own array UID selects the cache.
            TPDBaseObject alertRule = dataStore.get(entry.getKey());
            if (update(alertRule.getArrayUID(), alertRule, entry.getValue())) {
                updated = true;
            }

            addAlert2ObjectMapping(alert2objectMap, entry.getValue(), alertRule.getUID());

        }

        return updated;
    }

    /*
	* find out the threshold alert rule of a given alert
     */
    public TPDBaseObject getThresholdAlertRule(TPDAlert alert) {
        TPDBaseObject thresholdAlertRule = null;
        String message = alert.getEvent().getMessage();
        TPDStorageArray tpdStorageArray = (TPDStorageArray) TPDDataStore.getInstance().get(alert.getArrayUID());

        // from 3.2.2.160 the rule name follows "alert",
        // before that it follows "criterion".
        String alertRuleNameExtractionPattern = "alert (.+) with condition";
        if (tpdStorageArray.getVersion() != null
                && tpdStorageArray.getVersion().lessThan(TPDCalculateUtil.makeTpdVersion("3.2.2.160"))) {
            alertRuleNameExtractionPattern = "criterion (.+) with condition";
        }
        Pattern pattern = Pattern.compile(alertRuleNameExtractionPattern);
        Matcher matcher = pattern.matcher(message);

        // The match is greedy, so with several " with condition" phrases the group runs to the
        // last one.
        if (matcher.find()) {
            String alertRuleName = matcher.group(1);
            // find the threshold alert by alertRuleName
            thresholdAlertRule = dataStore.getByName(TPDThresholdAlert.class, alert.getArrayUID(), alertRuleName);
        }
        return thresholdAlertRule;
    }

    /**
     * Indexes alerts for links, targets, groups and group volumes of one remote copy, and stores
     * their union on the remote copy object. Returns false early if neither remote copy alerts nor
     * task alerts exist, leaving cached sets untouched.
     */
    public boolean add(TPDRemoteCopy rcopy, List<TPDAlert> alerts) {

        if (rcopy == null) {
            return false;
        }

        Set<String> allRcAlerts = new HashSet<>();

        String arrayUID = rcopy.getParentUID();

        Map<String, String> alert2objectMap = alert2objectMap(arrayUID);

        // Task alerts are associated by matching the task type and object name in the alert message
        List<String> allRcTypes = getCompTypes(TPDRemoteCopyLink.class, TPDRemoteCopyTarget.class, TPDRemoteCopyGroup.class, TPDRemoteCopyGroupVolume.class);
        List<TPDAlert> rcAlerts = filterAlerts(alerts, allRcTypes, false);
        List<String> taskCompTypes = getCompTypes(TPDArrayTask.class);
        List<TPDAlert> taskAlerts = filterAlerts(alerts, taskCompTypes, false);
        if (rcAlerts.size() == 0 && taskAlerts.size() == 0) {
            return false;
        }

        boolean updated = false;

        //links
        List<TPDRemoteCopyLink> links = rcopy.getLinks();
        if (links != null && rcAlerts.size() != 0) {
            for (TPDRemoteCopyLink link : links) {
                List<String> compTypes = getCompTypes(link);
                Set<String> alertUIDs = new HashSet<>();
                for (String compType : compTypes) {
                    String components = appendComponent(null, compType, link.getID(), null);
                    // Remote copy components are matched by prefix, so "remote_copy_link:3" also
                    // covers anything nested after it.
                    TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(rcAlerts, components, true));
                }
                allRcAlerts.addAll(alertUIDs);
                if (update(arrayUID, link, alertUIDs)) {
                    updated = true;
                }
                addAlert2ObjectMapping(alert2objectMap, alertUIDs, link.getUID());
            }
        }
        //targets
        List<TPDRemoteCopyTarget> targets = rcopy.getTargets();
        if (targets != null && rcAlerts.size() != 0) {
            for (TPDRemoteCopyTarget target : targets) {
                List<String> compTypes = getCompTypes(target);
                Set<String> alertUIDs = new HashSet<>();
                for (String compType : compTypes) {
                    String components = appendComponent(null, compType, target.getID(), null);
                    TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(rcAlerts, components, true));
                }
                allRcAlerts.addAll(alertUIDs);
                if (update(arrayUID, target, alertUIDs)) {
                    updated = true;
                }
                addAlert2ObjectMapping(alert2objectMap, alertUIDs, target.getUID());
            }
        }

        //groups
        List<TPDRemoteCopyGroup> groups = rcopy.getGroups();
        // Groups are processed when only task alerts exist, because group and volume task alerts
        // are matched by name in the message.
        if (groups != null && (rcAlerts.size() != 0 || taskAlerts.size() != 0)) {
            List<String> grpTaskTypes = getTaskTypes(TPDRemoteCopyGroup.class);
            for (TPDRemoteCopyGroup group : groups) {
                List<String> grpCompTypes = getCompTypes(group);
                Set<String> grpAlertUIDs = new HashSet<>();
                for (String grpCompType : grpCompTypes) {
                    String components = appendComponent(null, grpCompType, group.getID(), null);
                    TPDCollectionUtil.addUnique(grpAlertUIDs, getAlertUIDs(rcAlerts, components, true));
                }

                // The group is mapped before its task and volume alerts are merged in. Those
                // alerts therefore keep their own owner, or none, in the alert-to-object map.
                addAlert2ObjectMapping(alert2objectMap, grpAlertUIDs, group.getUID());
                TPDCollectionUtil.addUnique(grpAlertUIDs, getAlertUIDs(taskAlerts, grpTaskTypes, group.getName()));

                //group volumes
                List<TPDRemoteCopyGroupVolume> volumes = group.getAllTargetsVolumes();
                // A group with no volume list is skipped entirely. Its own update() and its
                // contribution to allRcAlerts are not made.
                if (volumes == null) {
                    continue;
                }
                List<String> volTaskTypes = getTaskTypes(TPDRemoteCopyGroupVolume.class);

                for (TPDRemoteCopyGroupVolume vol : volumes) {
                    List<String> volCompTypes = getCompTypes(vol);
                    Set<String> volAlertUIDs = new HashSet<>();
                    for (String volCompType : volCompTypes) {
                        String components = appendComponent(null, volCompType, vol.getID(), null);
                        TPDCollectionUtil.addUnique(volAlertUIDs, getAlertUIDs(rcAlerts, components, true));
                    }
                    // Task alerts are added after the mapping, so volumes own only their component
                    // alerts in the alert-to-object map.
                    addAlert2ObjectMapping(alert2objectMap, volAlertUIDs, vol.getUID());
                    TPDCollectionUtil.addUnique(volAlertUIDs, getAlertUIDs(taskAlerts, volTaskTypes, vol.getName()));
                    TPDCollectionUtil.addUnique(grpAlertUIDs, volAlertUIDs);
                    //save overall volume alerts
                    if (update(arrayUID, vol, volAlertUIDs)) {
                        updated = true;
                    }
                }
                TPDCollectionUtil.addUnique(allRcAlerts, grpAlertUIDs);
                //add grp array alerts
                if (update(arrayUID, group, grpAlertUIDs)) {
                    updated = true;
                }
            }
        }

        //save overall remote copy alerts
        if (update(arrayUID, rcopy, allRcAlerts)) {
            updated = true;
        }
        return updated;
    }

    /*
    * 	Alerts are associated to File Services objects similarly as other alerts we associate to "prov" objects
    *	That is, we map File Services alerts to their associated TPDFileStoragePool object
     */
    public boolean addFileStoragePools(List<TPDFileStoragePool> fileStoragePools, List<TPDAlert> alerts) {
        if (fileStoragePools == null || fileStoragePools.size() == 0) {
            return false;
        }

        boolean updated = false;

        List<String> compTypes = getCompTypes(TPDFileStoragePool.class);
        List<TPDAlert> relatedAlerts = filterAlerts(alerts, compTypes, false);
        if (relatedAlerts.size() != 0) {
            for (TPDFileStoragePool fileStoragePool : fileStoragePools) {
                Set<String> alertUIDs = new HashSet<>();
                for (String compType : compTypes) {
                    String components = appendComponent(null, compType, fileStoragePool.getCompIdAsString(), fileStoragePool.getFspName());
                    TPDCollectionUtil.addUnique(alertUIDs, getAlertUIDs(relatedAlerts, components));
                }
                addAlert2ObjectMapping(alert2objectMap(fileStoragePool.getArrayUID()), alertUIDs, fileStoragePool.getUID());
                if (update(fileStoragePool.getArrayUID(), fileStoragePool, alertUIDs)) {
                    updated = true;
                }
            }
        }
        return updated;
    }
    
    
    /**
     * Replaces the cached alert set of the object and returns true only if its content changed. It
     * also records the object under its array. For set members, the same alerts are pushed to
     * every object set the object belongs to.
     */
    private boolean update(String arrayUID, TPDBaseObject object, Collection<String> newAlertUIDs) {
        boolean updated = false;
        String objectUID = object.getUID();
        // The cache bucket is the nearest class or superclass listed in class2compMap. Object sets
        // are the exception and keep their own class.
        Class cls = getCompClass(object);
        
        Map<String, Set<String>> alertsMap = objects2alertsMap(arrayUID).computeIfAbsent(cls, c->new HashMap<>());
        
        if (!alertsMap.containsKey(objectUID)) {
            alertsMap.put(objectUID, new HashSet<>());
        }
        Set<String> cachedAlertUIDs = alertsMap.get(objectUID);
        //map into cached alertUIDs if not equals
        if (!TPDCompareUtil.equalsString(newAlertUIDs, cachedAlertUIDs)) {
            // The cached set is cleared and refilled in place, so any holder of this set sees the
            // new content.
            cachedAlertUIDs.clear();
            cachedAlertUIDs.addAll(newAlertUIDs);
            updated = true;
        }

        if (arrayUID != null) {
            Map<String, Set<String>> objectsMap = array2objectsMap(arrayUID).computeIfAbsent(cls, c->new HashMap<>());
            // The inner map is keyed by the array UID itself, so for each class it holds a single
            // entry: the set of object UIDs seen under that array.
            if(!objectsMap.containsKey(arrayUID)) {
            		objectsMap.put(arrayUID, new HashSet<>());
            }
            Set<String> objectsList = objectsMap.get(arrayUID);
            objectsList.add(objectUID);
        }
        
        // update object sets otherwise missing alerts
        if(object instanceof TPDBaseSetObject) {
	        	TPDBaseSetObject setObjectData = (TPDBaseSetObject) object;
	        	List<String> setNames = setObjectData.getSetNames();
	    		IList<TPDObjectSet> sets = dataStore.getByNames(TPDObjectSet.class, arrayUID, setNames);
	            for(TPDBaseObject obj : sets) {
	            		TPDObjectSet set = (TPDObjectSet) obj;
	            		// The return value is ignored, so changes to sets do not affect whether
	            		// this object counts as updated.
	            		update(arrayUID, set, newAlertUIDs);
	            }
        }

        return updated;
    }
    
    // component types of an object's class by the static mapping
    private static List<String> getCompTypes(TPDBaseObject obj) {
        return getCompTypes(obj.getClass());    
    }

    //collect component types of the given classes and their superclasses
    private static List<String> getCompTypes(Class... classes) {
        List<String> allCompTypes = new ArrayList<>();
        for (Class cls : classes) {
            do {
                if (class2compMap.containsKey(cls)) {   
                    //search class2compMap and put into allCompTypes
                    allCompTypes.addAll(class2compMap.get(cls));
                }
                cls = cls.getSuperclass();  //walk up to the superclass
            } while (cls != null);
        }
        return allCompTypes;
    }
    
    //get task types
    private static List<String> getTaskTypes(Class... classes) {
        List<String> allTaskTypes = new ArrayList<>();
        for (Class cls : classes) {
            if (class2taskTypeMap.containsKey(cls)) {   
                //search class2taskTypeMap and put into allTaskTypes
                allTaskTypes.addAll(class2taskTypeMap.get(cls));
            }
        }
        return allTaskTypes;
    }

    //get component class from TPDBaseObject
    static Class getCompClass(TPDBaseObject obj) {
        return getCompClass(obj.getClass());
    }

    /**
     * Returns the class that buckets the object in the cache, or null if neither the class nor any
     * superclass is mapped.
     */
    static Class getCompClass(Class cls) {
        //if the cls is a Set, return based on this class, otherwise 
        //we will find the super class from direct the class2compMap mapping
    		if (cls.isAssignableFrom(TPDObjectSet.class)) {
    			return cls;
    		}
    		
        do {
            if (class2compMap.containsKey(cls)) {
                return cls;
            }
            cls = cls.getSuperclass();
        } while (cls != null);
        
        return null;
    }    
    
    //component string appending: [components],[compType]:[id]:[name]
    private static String appendComponent(String components, String compType, long id, String name) {
        String idStr = "" + id;
        return appendComponent(components, compType, idStr, name);
    }

    private static String appendComponent(String components, String compType, String id, String name) {
        StringBuilder buf = new StringBuilder();
        if (components != null) {
            buf.append(components).append(",");
        }
        buf.append(compType);
        // -1 marks "no ID", so it is the only value that suppresses the ID part.
        if (id != null && !id.equals("-1")) {
            buf.append(":").append(id);
        }
        if (name != null) {
            buf.append(":").append(name);
        }
    
        return new String(buf.toString());
    }
    
    //AlertUIDs get
    private static List<String> getAlertUIDs(List<TPDAlert> allAlerts, String components) {
        return getAlertUIDs(allAlerts, components, false);
    }

    
    //parse allAlerts and find the ones whose components match the given components
    private static List<String> getAlertUIDs(List<TPDAlert> allAlerts, String components, boolean startsWith) {
        List<String> alertUIDs = new ArrayList<>();
        //iterate allAlerts lists each alert object 
        for (TPDAlert alert : allAlerts) {
            String alertUID = alert.getUID();
            //Fetch the short components of the alert's event
            String acomponents = alert.getEvent().getComponentsShort();
            //Split into single components
            String[] tokens = acomponents.split(";");
            //Parse tokens 
            for (String acomponent : tokens) {
                if (!startsWith) {  //exact match, ignoring case
                    if (acomponent.equalsIgnoreCase(components)) { //if equals
                        alertUIDs.add(alertUID);    //add alert UIDs
                    }
                } else if (acomponent.startsWith(components)) {  
                    alertUIDs.add(alertUID);
                }
            }
        }
        return alertUIDs;
    }

    //keep the alerts whose components mention any of the component types (followed by ':' unless empty is set)
    private static List<TPDAlert> filterAlerts(List<TPDAlert> allAlerts, List<String> compTypes, boolean empty) {
        List<TPDAlert> compAlerts = new ArrayList<>();
        //iterate the given alerts
        for (TPDAlert alert : allAlerts) {
            String components = alert.getEvent().getComponentsShort();
            for (String compType : compTypes) {
                String check = compType;
                if (!empty) {
                    check = check + ":";
                }
                //keep the alert on the first matching component type
                if (components.contains(check)) {
                    compAlerts.add(alert);
                    break;
                }
            }
        }
        return compAlerts; //obtain TPDAlerts with matching components 
    }
    
    //find the matched alerts on "taskTypes"
    private static List<String> getAlertUIDs(List<TPDAlert> alerts, List<String> taskTypes, String objName) {
        List<String> alertUIDs = new ArrayList<>();

        if (alerts == null || alerts.isEmpty()) {
            return alertUIDs;
        }

        for (TPDAlert alert : alerts) {
            String message = alert.getEvent().getMessage();
            if (message == null) {
                continue;
            }
            
            for (String taskType : taskTypes) {
                StringBuilder buf = new StringBuilder();
                buf.append("type '").append(taskType).append("'");
                if (objName != null) {
                    buf.append(", name '").append(objName).append("'");
                }

                if (message.contains(buf.toString())) {
                    alertUIDs.add(alert.getUID());
                    break;
                }
            }
        }

        return alertUIDs;
    }

    /**
     * Ports are addressed by LPID string, e.g. "port:0:1:2". Returns an empty set if the port
     * class has no types.
     */
    private static Set<String> getAlertUIDs(TPDPort port, List<TPDAlert> nodeAlerts) {
        Set<String> portAlertUIDs = new HashSet<>();
        List<String> portTypes = getCompTypes(port);    //component types of the port
        if (portTypes != null) {
            portTypes.forEach((portType) -> { 
                String portComps = appendComponent(null, portType, -1, port.getLpid().toString());      //[portType]:[port.LPID] appending
                TPDCollectionUtil.addUnique(portAlertUIDs, getAlertUIDs(nodeAlerts, portComps));    //get alerts and do collection.add unique
            });
        }
        return portAlertUIDs;
    }

    /**
     * An SFP may be reported nested under node, slot and port, e.g.
     * "node:0,pci_slot:1,port:2,sfp". It may also be reported under the port LPID alone, e.g.
     * "port:0:1:2,sfp". Both forms are tried.
     */
    private static Set<String> getAlertUIDs(TPDPort port, TPDFCPortSFP sfp, String nodeComps, List<TPDAlert> nodeAlerts) {
        Set<String> sfpAlertUIDs = new HashSet<>();

        TPDLpid lpid = port.getLpid();
        List<String> portTypes = getCompTypes(port);
        List<String> sfpTypes = getCompTypes(sfp);
        List<String> slotTypes = getCompTypes(TPDPCICard.class);
        
        
        slotTypes.forEach((slotType) -> {
            String slotComps = appendComponent(nodeComps, slotType, lpid.getSlot(), null);
            if (portTypes != null) {
                for (String portType : portTypes) {
                    String portComps = appendComponent(slotComps, portType, lpid.getPort(), null);
                    if (sfpTypes != null) {
                        sfpTypes.forEach((sfpType) -> {
                            String sfpComps = appendComponent(portComps, sfpType, -1, null);
                            TPDCollectionUtil.addUnique(sfpAlertUIDs, getAlertUIDs(nodeAlerts, sfpComps));
                        });
                    }
                }
            }
        });

        if (portTypes != null) {
            portTypes.forEach((portType) -> {
                String portComps = appendComponent(null, portType, -1, port.getLpid().toString());
                for (String sfpType : sfpTypes) {
                    String sfpComps = appendComponent(portComps, sfpType, -1, null);
                    TPDCollectionUtil.addUnique(sfpAlertUIDs, getAlertUIDs(nodeAlerts, sfpComps));
                }
            });
        }
        
        return sfpAlertUIDs;
    }

    
    //map each alert UID to the object UID
    private static void addAlert2ObjectMapping(Map<String, String> alert2objectmap, Collection<String> alertUIDs, String objectUID) {
        if (alertUIDs == null) {
            return;
        }
        for (String alertUID : alertUIDs) {
            alert2objectmap.put(alertUID, objectUID);
        }
    }
    
    /**
     * Drops each alert's owner. Unknown alert UIDs and a null collection are ignored.
     */
    private static void removeAlert2ObjectMapping(Map<String, String> alert2objectmap, Collection<String> alertUIDs) {
        if (alertUIDs == null) {
            return;
        }
        for (String alertUID : alertUIDs) {
            alert2objectmap.remove(alertUID);
        }
    }


}
