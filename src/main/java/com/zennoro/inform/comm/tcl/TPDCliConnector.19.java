package com.zennoro.inform.comm.tcl;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.polljobs.DataChangesJob;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDCheckHealth;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.federation.op.TPDBaseFederationOp;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.port.TPDControlPortIdentifier;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.service.TPDCIMConfig;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.TPDWSAPIConfig;
import com.zennoro.inform.data.service.op.TPDSetCimConfig;
import com.zennoro.inform.data.service.op.TPDSetWsapiConfig;
import com.zennoro.inform.data.sysreporter.TPDSRGrowCapacity;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.data.vvol.op.TPDSetStorageContainer;
import java.util.ArrayList;
import java.util.List;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

    private static final String CREATE_FED = "CreateFederation";
    private static final String JOIN_FED = "JoinFederation";
    private static final String SET_FED = "SetFederation";
    private static final String RESCAN_VVS = "RescanVVs";
    private static final String KV_PAIR_SET = "setkv";
    private static final String KV_PAIR_CLR = "clrallkeys";
    private static final String RM_VVOL = "RemoveVvols";
    private static final String SET_STORAGECONTAINER = "SetStorageContainer";


    /**
     * This method gets the federation of the connected array; the array itself is
     * added as a member when it is missing from the list.
     * <p>
     * See {@link TPDConnector#getFederation()}.
     */
    @Override
    public TPDFederation getFederation() {
        final String arrayUID = this.getArrayUID();
        if (arrayUID == null) {
            return null;
        }
        // Federation data is read only from arrays at or above "3.2.2"; older arrays give null.
        if (!super.isValidVersion("3.2.2", null)) {
            return null;
        }
        TPDCliResponse response = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FED);
        }
        // A failed or empty reply gives null; only the first object list is turned into the
        // federation.
        if ((response == null) || (!response.isStateOK()) || response.isEmpty()) {
            return null;
        }
        final TPDFederation fed = XmlObjectTranslator.makeObject(arrayUID, TPDFederation.class,
                response.getObjectList(0), this.getXlatMetaData());
        if (fed == null) {
            return null;
        }
        final String arrayName = this.getArrayName();
        // The federation and the array-added member are stamped with the connected array's UID and
        // name, so callers can tie them back to this array.
        TPDUidUtil.setUID(arrayUID, fed);
        fed.setArrayUID(arrayUID);
        fed.setArrayName(arrayName);
        // The connected array is always reported as a member, even when the array's own list
        // leaves it out.
        if (!fed.containsFedMember(arrayUID)) {
            fed.addFedMember(new TPDFedSystem(arrayName, arrayUID));
        }
        return fed;
    }

    /**
     * This method gets the peers of the connected array together with their paths.
     * <p>
     * See {@link TPDConnector#getPeers()}.
     */
    @Override
    public List<TPDPeer> getPeers() {
        final String arrayUID = this.getArrayUID();
        List<TPDPeer> peers = new ArrayList<>();
        if (arrayUID == null) {
            return null;
        }
        TPDCliResponse response = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_PEER);
        }
        if ((response != null) && response.isStateOK()) {
            peers = createPeers(response.getObjectsList(), arrayUID);
        }
        for (TPDPeer peer : peers) {
            peer.setArrayUID(arrayUID);
            final List<TPDPeerPath> peerPaths = peer.getPaths();
            if (peerPaths != null) {
                for (TPDPeerPath path : peerPaths) {
                    // Each path takes its UID from its owning peer, so the peer's UID must already
                    // be set by createPeers.
                    TPDUidUtil.setUID(peer.getUID(), path);
                    path.setArrayUID(arrayUID);
                }
            }
        }
        // An empty peer list is returned as null rather than as an empty list. This includes the
        // case where the command fails.
        return peers.isEmpty() ? null : peers;
    }

    /**
     * This method creates federation on the array.
     * <p>
     * See {@link TPDConnector#createFederation(TPDBaseFederationOp)}.
     */
    @Override
    public void createFederation(TPDBaseFederationOp createFedOp) throws TPDException {
        // The old keys are cleared first, then the federation is created, and only then are the
        // new keys set with "setkv" on an op copied from the create op. Reversing the first two
        // steps would leave stale keys on the new federation.
        clearFedKeyValuePairs();
        this.sendOperation(CREATE_FED, createFedOp);
        final TPDSetFederationOp setFedOp = new TPDSetFederationOp(createFedOp);
        setFedOp.setKeyValuePairOp(KV_PAIR_SET);
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * This method joins federation on the array.
     * <p>
     * See {@link TPDConnector#joinFederation(TPDBaseFederationOp)}.
     */
    @Override
    public void joinFederation(TPDBaseFederationOp joinFedOp) throws TPDException {
        // The steps run in the same order as createFederation: clear the keys, join, then set the
        // keys from the join op.
        clearFedKeyValuePairs();
        this.sendOperation(JOIN_FED, joinFedOp);
        final TPDSetFederationOp setFedOp = new TPDSetFederationOp(joinFedOp);
        setFedOp.setKeyValuePairOp(KV_PAIR_SET);
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * This method removes the federation that the array is joined to.
     * <p>
     * See {@link TPDConnector#removeFederation()}.
     */
    @Override
    public void removeFederation() throws TPDException {
        clearFedKeyValuePairs();
        this.sendOperation(TclPrebuiltCommands.REMOVE_FED);
    }

    /**
     * This method modifies characteristics of an existing federation.
     * <p>
     * See {@link TPDConnector#setFederation(TPDSetFederationOp)}.
     */
    @Override
    public void setFederation(TPDSetFederationOp setFedOp) throws TPDException{
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * Clears the federation key/value pairs before a create, join or remove. It is skipped unless
     * isValidVersion(null, "3.2.2") holds, which is the opposite bound to the "3.2.2" checks used
     * elsewhere in this class.
     */
    private void clearFedKeyValuePairs() throws TPDException {
        if(!isValidVersion(null, "3.2.2")) return;
        final TPDSetFederationOp setFedOp = new TPDSetFederationOp();
        setFedOp.setKeyValuePairOp(KV_PAIR_CLR);
        this.sendOperation(SET_FED, setFedOp);
    }

    /**
     * This method asks the array to rescan the given virtual volumes; it returns
     * false when the operation fails.
     * <p>
     * See {@link TPDConnector#rescanVVs(TPDBaseListOp)}
     */
    @Override
    public boolean rescanVVs(TPDBaseListOp vvNameList) {
        // A failure the array reports is turned into false. Other TPDException types are not
        // caught here.
        try{
            this.sendOperation(RESCAN_VVS, vvNameList);
            return true;
        }
        catch(final TPDOperationException ex){
            return false;
        }
    }

    @Override
    public void refreshCpg(TPDCpg cpg, TPDVolume vol) throws TPDException {
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            cliSocket.sendCommandQuiet(
                    TclDynamicCommands.UPDATE_SNAPSPACE.get().parameter("-d")
                            .parameter(".sysvv_0" + cpg.getName())
                            .parameter("-n", cpg.getName()).build());
        }
    }

    /**
     * This method gets VMware Storage Containers
     * (see {@link TPDStorageContainer}) objects from the connected array.
     * <p>
     * See {@link TPDConnector#getStorageContainers()}.
     */
    @Override
    public List<TPDStorageContainer> getStorageContainers() {
        TPDCliResponse response = null;
        List<TclObjectList> getvvsetList = null;
        List<TPDStorageContainer> vvolSCs = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VVOL_SC.build());
            // The vv sets are fetched on the same socket. If that call fails, getvvsetList stays
            // null and is still passed on to setStorageContainerVvolMembers.
            TPDCliResponse getvvsetResponse = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);
            if(getvvsetResponse!=null && getvvsetResponse.isStateOK())
                getvvsetList = getvvsetResponse.getObjectsList();
        }
        if ((response != null) && response.isStateOK()){
            vvolSCs = createStorageContainers(response.getObjectsList(), arrayUID);
        }
        // A failed container query returns null before any vv set membership is applied.
        if (vvolSCs == null){
            return null;
        }
        setStorageContainerVvolMembers(vvolSCs, getvvsetList);
        return vvolSCs;
    }

    /**
     * This method returns a Storage Container of provided name, object for TPDStorageContainer fields.
     * <p>
     * See {@link TPDConnector#getStorageContainer(String)}.
     */
    @Override
    public TPDStorageContainer getStorageContainer(String scName) {
        TPDCliResponse response = null;
        List<TPDStorageContainer> vvolSCs = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VVOL_SC.get().objectName(scName).build());
        }
        if ((response != null) && response.isStateOK()){
            vvolSCs = createStorageContainers(response.getObjectsList(), arrayUID);
        }
        // Only the first container of the reply is returned; an empty or failed reply gives null.
        return ((vvolSCs == null) || (vvolSCs.isEmpty())) ? null : vvolSCs.get(0);
    }

    /**
     * This method gets all Virtual Machines (VMs) with VVOL volumes (see {@link TPDVirtualMachine}) objects from the
     * connected array, populated members with VVOLs.
     * <p>
     * See {@link TPDConnector#getVirtualMachines()}.
     */
    @Override
    public List<TPDVirtualMachine> getVirtualMachines() {
        // "sys:all" is passed as the storage container name to ask for the VMs of every container.
        return getVirtualMachines("sys:all");
    }

    /**
     * This method gets the virtual machines of the storage container specified in parameter.
     * <p>
     * See {@link TPDConnector#getVirtualMachines(String)}.
     */
    @Override
    public List<TPDVirtualMachine> getVirtualMachines(String scName) {
        TPDCliResponse response = null;
        List<TPDVirtualMachine> vvolVMs = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            TclCommandBuilder command = TclDynamicCommands.GET_VVOL_VM.get().parameter("-sc", scName);
            // The "-rcopy" flag is added only on arrays at or above "3.3.1".
            if (isValidVersion("3.3.1", null)) {
                command.parameter("-rcopy");
            }
            response = cliSocket.sendCommandQuiet(command.build());
        }
        if ((response != null) && response.isStateOK()){
            vvolVMs = createVirtualMachines(response.getObjectsList(), arrayUID);
        }
        return vvolVMs;
    }

    /**
     * See {@link TPDConnector#getVvolDetails()}.
     */
    @Override
    public List<TPDVvolDetail> getVvolDetails() {
        TPDCliResponse response = null;
        List<TPDVvolDetail> vvolDetails = null;
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_VVOL_DETAILS);
        }
        if ((response != null) && response.isStateOK()){
            vvolDetails = createVvolDetails(response.getObjectsList(), arrayUID);
        }
        return vvolDetails;
    }

    /**
     * See {@link TPDConnector#getVvolVluns(boolean)}.
     */
    @Override
    public List<TPDVlun> getVvolVluns(boolean active) {
        final String arrayUID = this.getArrayUID();
        if ((arrayUID == null) || (!isValidVersion("3.2.2", null))) {
            return null;
        }
        return this.getVlunsScaled(arrayUID, active, true /*vvol vluns only*/);
    }

    /**
     * See {@link TPDConnector#modifyStorageContainer(TPDSetStorageContainer)}.
     */
    @Override
    public void modifyStorageContainer(TPDSetStorageContainer setSC) throws TPDException {
        this.sendOperation(SET_STORAGECONTAINER, setSC);
    }

    /**
     * See {@link TPDConnector#removeVvols(TPDBaseListOp)}.
     */
    @Override
    public void removeVvols(TPDBaseListOp removeVvols) throws TPDException {
        try {
            this.sendOperation(RM_VVOL, removeVvols);
        }
        catch(final TPDOperationException ex){
            final List<String> messages = ex.getMessages();
            if (messages == null){
                return;
            }
            // A failure is ignored when every message either is null or reports that a volume was
            // " not found". Removing volumes that are already gone therefore counts as success,
            // and any other message rethrows the original exception. A null message list is also
            // treated as success.
            messages.removeIf((String i) -> (i == null || i.contains(" not found")));
            if (!messages.isEmpty()){
                throw ex;
            }
        }
    }

    /**
     * See {@link TPDConnector#getCheckHealth(String, String)}.
     */
    @Override
    public List<TPDCheckHealth> getCheckHealth(String type, String args) {
        TPDCliResponse response = null;
        List<TPDCheckHealth> checks = null;
        // Both checks run before a command string is built by concatenation. The type must be one
        // unbroken token, and args must be a balanced braced word, so that each stays a single Tcl
        // word inside the braces added below.
        if (!isCommandSuffix(String.valueOf(type)) || !isBracedWord(String.valueOf(args))) {
            return null;
        }
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            // Builds a command of the form {gethealth<type> {<args>}}; the full text replaces the
            // builder's usual command.
            String cmd = "{gethealth" + type + " {" + args + "}}";
            response = cliSocket.sendCommandQuiet(
                    TclCommandBuilder.newBuilder().overrideFullCommand(cmd).build());
        }
        if ((response == null) || (!response.isStateOK()) || response.isEmpty()){
            return null;
        }
        checks = XmlObjectTranslator.makeObjects(this.getArrayUID(), TPDCheckHealth.class, response.getObjectsList(), this.getXlatMetaData());
        if (checks == null){
            return null;
        }
        return checks;
    }

    /**
     * Rejects whitespace and the Tcl characters that would start a new word, substitution or
     * command, so the value can be appended straight after "gethealth". An empty string passes.
     */
    private static boolean isCommandSuffix(String s) {
        for (char c : s.toCharArray()) {
            if (Character.isWhitespace(c) || "{}[]$;\\\"".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when every '}' closes an earlier '{' and the depth ends at zero, with no
     * backslash anywhere. For example, "a {b} c" goes to depth 1, back to 0, and passes; "}{"
     * fails on its first character; "{a" fails because the depth ends at 1.
     */
    private static boolean isBracedWord(String s) {
        int depth = 0;
        for (char c : s.toCharArray()) {
            // A backslash could escape a brace and change how Tcl counts them, so any backslash
            // rejects the word.
            if (c == '\\') {
                return false;
            }
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth < 0) {
                return false;
            }
        }
        return depth == 0;
    }

    @Override
    public List<String> getPersistentPortStatus() {
        List<String> lReturn = new ArrayList<>();
        TPDCliResponse response = null;
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            response = cliSocket.sendCommandQuiet(
                    TclPrebuiltCommands.CHECK_PERSISTENT_PORTS);
        }
        // A reply that exists but is not OK is reported as a single entry holding its text. Each
        // object list is one entry on success, and a missing or empty reply gives an empty list,
        // never null.
        if (response != null && !response.isEmpty()) {
            if (!response.isStateOK()) {
                lReturn.add(response.toString());
            } else {
                response.getObjectsList().forEach(objectList -> lReturn
                        .add(objectList.toString()));
            }
        }
        return lReturn;
    }

    /*
     * Returns the object processor for the given class, for use during upgrades.
     */
    @Override
    public TPDObjectProcessor getProcessorForUpgrades(Class c) {
        return objectsFactory.getProcessor(c);
    }

    @Override
    public TPDCliSocket getSocket(int timeoutSec) throws TPDException {
        // The socket is opened with the given timeout, and the caller owns it and must close it.
        return cliSocketFactory.getSocket(timeoutSec, false);
    }

    @Override
    public TPDTclXlatUtil getXlatUtilForUpgrades() {
        return xlatUtil;
    }

    @Override
    public String getArrayUIDForUpgrades() {
        return getArrayUID();
    }

    @Override
    public List<TPDControllerNode> createNodesForUpgrade(List<TclObjectList> nodesList,
                                                         String arrayUID, boolean includeComp,
                                                         boolean includeEnv) {
        // The socket stays open only while createNodes runs; the returned nodes must not depend on
        // it afterwards.
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
            return createNodes(cliSocket, nodesList, arrayUID, includeComp, includeEnv);
        }
    }

    @Override
    public String getIpAddressForUpgrades() {
        return getIpAddress();
    }

    /*
     * Returns the controller node information needed for OS upgrades.
     */
    @Override
    public List<TPDControllerNode> getNodesForUpgrades(){
        return getNodesForInformOSUpgrades();
    }

    /**
     * See {@link TPDConnector#getWsapiConfig()}.
     */
    @Override
    public TPDWSAPIConfig getWsapiConfig() {
        final String arrayUID = this.getArrayUID();
        if(arrayUID==null)return null;

        final TPDDataChangesTracker dataChangesTracker =
                TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

        List<TclObjectList> tclObjectLists = null;
        // When the poller for this type is active, its cached data is used and the array is not
        // queried. Otherwise the data is read directly with GET_WSAPI.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Wsapi_Configuration)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Wsapi_Configuration);
        }
        else {
            tclObjectLists = DataChangesJob.getDataFromArray(this, TclPrebuiltCommands.GET_WSAPI);
        }

        if ((tclObjectLists == null) || tclObjectLists.isEmpty())return null;
        TPDWSAPIConfig wsapiConfig = XmlObjectTranslator.makeObject(arrayUID,
                TPDWSAPIConfig.class, tclObjectLists.get(0), this.getXlatMetaData());
        if (wsapiConfig == null){
            return null;
        }
        // The config is a single object per array, so its ID is fixed at 0 and its UID comes from
        // the array.
        wsapiConfig.setID(0L);
        TPDUidUtil.setUID(arrayUID, wsapiConfig);
        return wsapiConfig;
    }

    /**
     * See {@link TPDConnector#stopWsapi()}.
     */
    @Override
    public void stopWsapi() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.STOP_WSAPI);
    }

    /**
     * See {@link TPDConnector#startWsapi()}.
     */
    @Override
    public void startWsapi() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.START_WSAPI);
    }

    /**
     * See {@link TPDConnector#setWsapi(com.zennoro.inform.data.service.op.TPDSetWsapiConfig)}.
     */
    @Override
    public void setWsapi(TPDSetWsapiConfig config) throws TPDException {
        this.sendOperation("ModifyWsapi", config);
    }
    /**
     * See {@link TPDConnector#getVasaConfig()}.
     */
    @Override
    public TPDVASAConfig getVasaConfig() {
        final String arrayUID = this.getArrayUID();
        if(arrayUID==null)return null;

        final TPDDataChangesTracker dataChangesTracker =
                TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

        List<TclObjectList> tclObjectLists = null;
        // Unlike the WSAPI and CIM getters, there is no direct query here. This returns null
        // unless the VASA poller is active and holds cached data.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Vasa_Configuration)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Vasa_Configuration);
        }
        if ((tclObjectLists == null) || tclObjectLists.isEmpty()){
            return null;
        }
        TPDVASAConfig vasaConfig = XmlObjectTranslator.makeObject(arrayUID,
                TPDVASAConfig.class, tclObjectLists.get(0), this.getXlatMetaData());
        if (vasaConfig == null){
            return null;
        }
        vasaConfig.setID(0L);
        TPDUidUtil.setUID(arrayUID, vasaConfig);
        return vasaConfig;
    }

    /**
     * See {@link TPDConnector#stopVasa()}.
     */
    @Override
    public void stopVasa() throws TPDException {
        if(isValidVersion("3.2.1.200", null))
            this.sendOperation(TclPrebuiltCommands.STOP_VASA);
    }

    /**
     * See {@link TPDConnector#startVasa()}.
     */
    @Override
    public void startVasa() throws TPDException {
        // Same version gate as stopVasa.
        if(isValidVersion("3.2.1.200", null))
            this.sendOperation(TclPrebuiltCommands.START_VASA);
    }

    /**
     * See {@link TPDConnector#getCimConfig()}.
     */
    @Override
    public TPDCIMConfig getCimConfig() {
        final String arrayUID = this.getArrayUID();
        if(arrayUID==null)return null;

        final TPDDataChangesTracker dataChangesTracker =
                TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

        List<TclObjectList> tclObjectLists = null;
        // The cache-or-direct rule is the same as in getWsapiConfig, using GET_CIM.
        if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Cim_Configuration)) {
            tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Cim_Configuration);
        }
        else {
            tclObjectLists = DataChangesJob.getDataFromArray(this, TclPrebuiltCommands.GET_CIM);
        }
        if ((tclObjectLists == null) || tclObjectLists.isEmpty()){
            return null;
        }
        TPDCIMConfig cimConfig = XmlObjectTranslator.makeObject(arrayUID,
                TPDCIMConfig.class, tclObjectLists.get(0), this.getXlatMetaData());
        if (cimConfig == null){
            return null;
        }
        cimConfig.setID(0L);
        TPDUidUtil.setUID(arrayUID, cimConfig);
        return cimConfig;
    }

    /**
     * See {@link TPDConnector#stopCim()}.
     */
    @Override
    public void stopCim() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.STOP_CIM);
    }

    /**
     * See {@link TPDConnector#startCim()}.
     */
    @Override
    public void startCim() throws TPDException {
        this.sendOperation(TclPrebuiltCommands.START_CIM);
    }

    /**
     * See {@link TPDConnector#setCim(com.zennoro.inform.data.service.op.TPDSetCimConfig)}.
     */
    @Override
    public void setCim(TPDSetCimConfig config) throws TPDException {
        this.sendOperation("ModifyCim", config);
    }

    @Override
    public String shutDownStoreServ(String cmdParam, long node) throws TPDException {
        TPDCliResponse response = null;
        TclCommandBuilder command = TclDynamicCommands.SHUTDOWN_SYS.get().parameter(cmdParam);
        // A node of -1 means no node argument is sent, so the command applies to the whole system.
        if(node != -1L) command.parameter(Long.toString(node));
        response = this.sendOperation(command.build());
        // Returns the raw reply text on success and null on any failure the array reports.
        if (response == null || !response.isStateOK()) {
            return null;
        }
        return response.toString();
    }

    @Override
    public void setGrowSR(TPDSRGrowCapacity controlsr) throws TPDException {
        // A grow volume of -1 means no change is wanted, and nothing is sent.
        if(controlsr.getGrowVolume()!=-1) {
            this.sendOperation("SetSRGrowVolume",controlsr);
        }
    }

    @Override
    public void invokeControlPortLogin(String portWWN, TPDLpid lpid) throws TPDException {
        try {
            TPDControlPortIdentifier obj = new TPDControlPortIdentifier();
            obj.setPortWWN(portWWN);
            obj.setLpid(lpid);
            this.sendOperation("LoginPort", obj);
        }
        catch (TPDOperationException e) {
            // An operation failure is wrapped in a plain TPDException with a fixed message; the
            // cause is kept.
            throw new TPDException("Failed to invoke controlport using login option", e);
        }
    }
}
