package com.zennoro.inform.data.federation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.federation.v2.TPDFederatedSystemV2;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.datastore.TPDDataStore;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable class to represent a federation.
 *
 */

@JsonDeserialize(builder = TPDFederatedSystem.Builder.class)
public class TPDFederatedSystem extends TPDBaseObject implements Immutable
{
    private static final long serialVersionUID = 1L;
    /**
     * Host and paired host federation ports
     */
    private final TPDFederationPort hostPort;
    private final TPDFederationPort hostPairedPort;
    /**
     * Peer and paired peer federation ports
     */
    private final TPDFederationPort peerPort;
    private final TPDFederationPort peerPairedPort;
    /**
     * Firmware version of peer storage.
     */
    private final String version;
    /**
     * Model of peer storage
     */
    private final String model;
    /**
     * Type of federation ("FED" for a federation member)
     */
    protected final String type;
    /**
     * Status of federation
     */
    private final TPDFederationStatus stateDescription;
    /**
     * whether the federation was detected via SmartSAN zoning
     */
    private final boolean isSmartSANZoned;

    /**
     * Submit the federation builder.
     * 
     * @param build
     *            federation builder
     */
    protected TPDFederatedSystem(Builder build)
    {
        super(build);
        this.hostPort = build.hostPort;
        this.hostPairedPort = build.hostPairedPort;
        this.peerPort = build.peerPort;
        this.peerPairedPort = build.peerPairedPort;
        this.version = build.version;
        this.model = build.model;
        this.type = build.type;
        this.stateDescription = build.stateDescription;
        this.isSmartSANZoned = build.isSmartSANZoned;
    }

    /**
     * Creates builder to build {@link TPDFederatedSystem} and initialize with
     * default values.
     * 
     * @return builder object.
     * 
     */
    public static Builder newBuilder()
    {
        // Starts with type "FED", no ports, no version or model, and isSmartSANZoned false; UID
        // stays unset until init or setUID is called.
        return new Builder<>();
    }

    /**
     * Creates builder to build {@link TPDFederatedSystem} and initialize with
     * existing copy object.
     * 
     * @param copy
     *            existing federated system object.
     * @return builder object.
     */
    public static Builder newBuilder(@Nonnull TPDFederatedSystem copy)
    {
        return new Builder<>(copy);
    }

    /**
     * @return name of federated system, or array UID if name is not available.
     */
    @Override
    public String getName()
    {
        // Falls back to the array UID when the name is null or "", so a system built via init with
        // a null array name still shows a usable label.
        if (StringUtils.isNotEmpty(name))
        {
            return super.getName();
        }
        return getArrayUID();
    }

    /**
     * @return version of federated system
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * @return model of federated system
     */
    public String getModel()
    {
        return model;
    }

    /**
     * @return if detected via SmartSAN zoning
     */
    public boolean isSmartSANZoned()
    {
        return isSmartSANZoned;
    }

    /**
     * @return type of federated system
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return host system port
     */
    public TPDFederationPort getHostPort()
    {
        return hostPort;
    }

    /**
     * @return host system paired port
     */
    public TPDFederationPort getHostPairedPort()
    {
        return hostPairedPort;
    }

    /**
     * @return peer system port
     */
    public TPDFederationPort getPeerPort()
    {
        return peerPort;
    }

    /**
     * @return peer system paired port
     */
    public TPDFederationPort getPeerPairedPort()
    {
        return peerPairedPort;
    }

    /**
     * @return True if this system can be a federation migration source
     */
    public boolean isMigrationSource()
    {
        // Any type other than exactly "FED" counts as a migration source; the check is
        // case-sensitive, and a null type throws NullPointerException.
        return !type.equals("FED");
    }

    /**
     * @return the state detail of this federated system
     */
    public TPDFederationStatus getStateDescription()
    {
        return stateDescription;
    }

    /**
     * Returns federation port look-up for a given port.
     * 
     * @param array
     *            a TPD storage array
     * @param port
     *            a TPD storage port
     * 
     * @return the federation port look-up for given port. otherwise, return
     *         NULL.
     * 
     */
    private TPDFederationPort getFederationPort(TPDStorageArray array, TPDPort port)
    {
        if (array == null || port == null)
        {
            return null;
        }

        // The cast assumes the array returns an FC port for this LPID; a port of another type
        // throws ClassCastException here instead of returning null.
        TPDFCPort fcPort = (TPDFCPort)array.findPort(port.getLpid());

        if (fcPort == null)
        {
            return null;
        }

        // The WWN is rendered as uppercase hex with no leading zeros or separators, e.g.
        // 0x20210002AC01F2A5 becomes "20210002AC01F2A5".
        return TPDFederationPort.newBuilder()
                .init(fcPort.getLpid(), fcPort.getPortWWN().toString(16).toUpperCase())
                .build();
    }

    /**
     * Builder class to build {@link TPDFederatedSystem}.
     *
     * @param <T>
     *            builder type
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> extends TPDBaseObject.Builder<Builder>
    {
        /**
         * Host and paired host federation ports
         */
        private TPDFederationPort hostPort = null;
        private TPDFederationPort hostPairedPort = null;
        /**
         * Peer and paired peer federation ports
         */
        private TPDFederationPort peerPort = null;
        private TPDFederationPort peerPairedPort = null;
        /**
         * Firmware version of peer storage.
         */
        private String version = null;
        /**
         * Model of peer storage
         */
        private String model = null;
        /**
         * Type of federation ("FED" for a federation member)
         */
        protected String type = "FED";
        /**
         * Status of federation
         */
        private TPDFederationStatus stateDescription = null;
        /**
         * whether the federation was detected via SmartSAN zoning
         */
        private boolean isSmartSANZoned = false;

        /**
         * Create federation builder to initialize private properties.
         */
        public Builder()
        {
        }

        /**
         * Create new builder instance with existing federated system object.
         * 
         * @param copy
         *            existing federated system object.
         */
        public Builder(TPDFederatedSystem copy)
        {
            // Copies every field, so a builder from an existing system rebuilds an equal object
            // unless a setter or state method changes it.
            super(copy);
            this.hostPort = copy.hostPort;
            this.hostPairedPort = copy.hostPairedPort;
            this.peerPort = copy.peerPort;
            this.peerPairedPort = copy.peerPairedPort;
            this.version = copy.version;
            this.model = copy.model;
            this.type = copy.type;
            this.stateDescription = copy.stateDescription;
            this.isSmartSANZoned = copy.isSmartSANZoned;
        }

        /**
         * Instantiate federation object.
         * 
         * @return new federation object created.
         */
        @Nonnull
        public TPDFederatedSystem build()
        {
            return new TPDFederatedSystem(this);
        }

        /**
         * Initialize with array name and UID.
         * 
         * @param arrayName
         *            name of peer storage
         * @param arrayUID
         *            UID of peer storage
         * 
         * @return this builder for chaining
         * @throws NullPointerException
         *             if arrayUID is null
         */
        @Nonnull
        public T init(String arrayName, String arrayUID)
        {
            // A null name becomes "" because setUID rejects a null name, while getName still falls
            // back to the array UID for display.
            if (arrayName == null)
            {
                arrayName = "";
            }
            setName(arrayName);
            setArrayName(arrayName);
            setArrayUID(arrayUID);
            // Must run after setName and setArrayUID, since the UID is derived from both; calling
            // it earlier would use stale or null values.
            setUID();

            return (T)this;
        }

        /**
         * Initialize with named parameters.
         * 
         * @param arrayName
         *            name of peer storage
         * @param arrayUID
         *            UID of peer storage
         * @param hostPort
         *            host federation port
         * @param hostPairedPort
         *            paired host federation port
         * @param peerPort
         *            peer federation port
         * @param peerPairedPort
         *            paired peer federation port
         * @param version
         *            peer storage version
         * @param model
         *            peer storage model
         * @return this builder for chaining.
         * @throws NullPointerException
         *             if arrayUID is null
         */
        @Nonnull
        public T init(String arrayName, String arrayUID, TPDFederationPort hostPort,
                TPDFederationPort hostPairedPort, TPDFederationPort peerPort,
                TPDFederationPort peerPairedPort, String version, String model)
        {
            return init(arrayName, arrayUID, hostPort, hostPairedPort, peerPort, peerPairedPort,
                    version, model, false);
        }

        /**
         * Initialize with named parameters.
         * 
         * @param arrayName
         *            name of peer storage
         * @param arrayUID
         *            UID of peer storage
         * @param hostPort
         *            host federation port
         * @param hostPairedPort
         *            paired host federation port
         * @param peerPort
         *            peer federation port
         * @param peerPairedPort
         *            paired peer federation port
         * @param version
         *            peer storage version
         * @param model
         *            peer storage model
         * @param isSmartSANZoned
         *            whether the federation was detected via SmartSAN zoning
         * @return this builder for chaining.
         * @throws NullPointerException
         *             if arrayUID is null
         */
        @Nonnull
        public T init(String arrayName, String arrayUID, TPDFederationPort hostPort,
                TPDFederationPort hostPairedPort, TPDFederationPort peerPort,
                TPDFederationPort peerPairedPort, String version, String model,
                boolean isSmartSANZoned)
        {
            // Name, array name, UID and parent UID are set first; the port, version and model
            // assignments then overwrite the builder fields and leave type and stateDescription
            // untouched.
            init(arrayName, arrayUID);
            this.hostPort = hostPort;
            this.hostPairedPort = hostPairedPort;
            this.peerPort = peerPort;
            this.peerPairedPort = peerPairedPort;
            this.version = version;
            this.model = model;
            this.isSmartSANZoned = isSmartSANZoned;

            return (T)this;
        }

        /**
         * Initialize with local storage array.
         * 
         * @param array
         *            peer local storage array
         * @param hostPortPair
         *            paired array ports containing host port
         * @param peerPortPair
         *            paired array ports containing peer port
         * 
         * @return this builder for chaining
         * @throws NullPointerException
         *             if array is null
         */
        @Nonnull
        public T init(TPDStorageArray array, TPDFederationPortPair hostPortPair,
                TPDFederationPortPair peerPortPair)
        {
            return init(array, hostPortPair, peerPortPair, false);
        }

        /**
         * Initialize with local storage array.
         * 
         * @param array
         *            peer local storage array
         * @param hostPortPair
         *            paired array ports containing host port
         * @param peerPortPair
         *            paired array ports containing peer port
         * @param isSmartSANZoned
         *            whether the federation was detected via SmartSAN zoning
         * 
         * @return this builder for chaining
         * @throws NullPointerException
         *             if array is null
         */
        @Nonnull
        public T init(TPDStorageArray array, TPDFederationPortPair hostPortPair,
                TPDFederationPortPair peerPortPair, boolean isSmartSANZoned)
        {
            // Dereferences array at once, so a null array throws NullPointerException before any
            // port lookup happens.
            init(array.getName(), array.getUID());
            // A null pair leaves the existing host ports unchanged rather than clearing them.
            if (hostPortPair != null)
            {
                hostPort = getFederationPort(array, hostPortPair.getPort());
                // Each port resolves on its own, so one of a pair can be null while the other is
                // set if the array lacks that LPID.
                hostPairedPort = getFederationPort(array, hostPortPair.getPairedPort());
            }
            if (peerPortPair != null)
            {
                peerPort = getFederationPort(array, peerPortPair.getPort());
                peerPairedPort = getFederationPort(array, peerPortPair.getPairedPort());
            }
            // Assumes the array always reports a version; a null version throws
            // NullPointerException.
            version = array.getVersion().toString();
            model = array.getModel();
            this.isSmartSANZoned = isSmartSANZoned;

            return (T)this;
        }

        /**
         * Initialize with V2 federated system.
         * 
         * @param v2
         *            V2 federated system
         * 
         * @return this builder for chaining
         */
        @Nonnull
        public T init(@Nonnull TPDFederatedSystemV2 v2)
        {
            // Copies identity, naming, domain, state and timestamps from the V2 object rather than
            // deriving a new UID, so both forms keep the same UID.
            setBaseProperties(v2);
            // Only non-null V2 ports are converted; a null V2 port keeps whatever this builder
            // already holds instead of clearing it.
            if (v2.getHostPort() != null)
            {
                hostPort = TPDFederationPort.newBuilder().init(v2.getHostPort()).build();
            }
            if (v2.getHostPairedPort() != null)
            {
                hostPairedPort = TPDFederationPort.newBuilder().init(v2.getHostPairedPort()).build();
            }
            if (v2.getPeerPort() != null)
            {
                peerPort = TPDFederationPort.newBuilder().init(v2.getPeerPort()).build();
            }
            if (v2.getPeerPairedPort() != null)
            {
                peerPairedPort = TPDFederationPort.newBuilder().init(v2.getPeerPairedPort()).build();
            }
            version = v2.getVersion();
            model = v2.getModel();
            // Unlike the other init overloads, this one also copies type and stateDescription, so
            // a V2 source can mark the system as a migration source.
            type = v2.getType();
            stateDescription = v2.getStateDescription();
            isSmartSANZoned = v2.isSmartSANZoned();

            return (T)this;
        }

        /**
         * Set federation UID.
         * 
         * @return this builder for chaining.
         * @throws NullPointerException
         *             if array UID or name is null
         */
        @Nonnull
        public T setUID()
        {
            // Both must be set first, normally through init(arrayName, arrayUID); otherwise this
            // throws NullPointerException.
            Preconditions.checkNotNull(arrayUID);
            Preconditions.checkNotNull(name);

            // The tracker is keyed by class, array UID and name, so the same array and name give
            // the same UID on each rebuild.
            UID = TPDUuidTracker.getInstance().getUUID(TPDFederatedSystem.class, arrayUID, name);
            // The owning array is recorded as parent, tying this federated system to its array in
            // the hierarchy.
            parentUID = arrayUID;
            return (T)this;
        }

        /**
         * Set federation version.
         * 
         * @param version
         *            federation version
         * @return this builder for chaining.
         */
        @Nonnull
        public T setVersion(String version)
        {
            this.version = version;
            return (T)this;
        }

        /**
         * Set federation model.
         * 
         * @param model
         *            federation model
         * @return this builder for chaining.
         */
        @Nonnull
        public T setModel(String model)
        {
            this.model = model;
            return (T)this;
        }

        /**
         * Set SmartSAN zone status.
         * 
         * @param isSmartSANZoned
         *            SmartSAN zone status
         * @return this builder for chaining.
         */
        @Nonnull
        public T setIsSmartSANZoned(boolean isSmartSANZoned)
        {
            this.isSmartSANZoned = isSmartSANZoned;
            return (T)this;
        }

        /**
         * Set federation type.
         * 
         * @param type
         *            federation type
         * @return this builder for chaining.
         */
        @Nonnull
        public T setType(@Nonnull String type)
        {
            this.type = type;
            return (T)this;
        }

        /**
         * Set host federation port.
         * 
         * @param hostPort
         *            host federation port
         * @return this builder for chaining.
         */
        @Nonnull
        public T setHostPort(TPDFederationPort hostPort)
        {
            this.hostPort = hostPort;
            return (T)this;
        }

        /**
         * Set paired host federation port.
         * 
         * @param hostPairedPort
         *            paired host federation port
         * @return this builder for chaining.
         */
        @Nonnull
        public T setHostPairedPort(TPDFederationPort hostPairedPort)
        {
            this.hostPairedPort = hostPairedPort;
            return (T)this;
        }

        /**
         * Set peer federation port.
         * 
         * @param peerPort
         *            peer federation port
         * @return this builder for chaining.
         */
        @Nonnull
        public T setPeerPort(TPDFederationPort peerPort)
        {
            this.peerPort = peerPort;
            return (T)this;
        }

        /**
         * Set paired peer federation port.
         * 
         * @param peerPairedPort
         *            paired peer federation port
         * @return this builder for chaining.
         */
        @Nonnull
        public T setPeerPairedPort(TPDFederationPort peerPairedPort)
        {
            this.peerPairedPort = peerPairedPort;
            return (T)this;
        }

        /**
         * Set state details of federation.
         * 
         * @param stateDescription
         *            state details of federation
         * @return this builder for chaining.
         */
        @Nonnull
        public T setStateDescription(TPDFederationStatus stateDescription)
        {
            this.stateDescription = stateDescription;
            return (T)this;
        }

        /**
         * Clear status of federated system.
         *
         * @return this builder for chaining.
         */
        @Nonnull
        public T clearState()
        {
            // Sets the overall state to UNKNOWN and drops the status detail; each port is rebuilt
            // with its own state cleared, and null ports stay null.
            overallState = TPDOverallState.UNKNOWN;
            stateDescription = null;
            hostPort = clearPortState(this.hostPort);
            hostPairedPort = clearPortState(this.hostPairedPort);
            peerPort = clearPortState(this.peerPort);
            peerPairedPort = clearPortState(this.peerPairedPort);
            return (T)this;
        }

        /**
         * Reset the port states.
         * 
         * @return this builder for chaining.
         */
        @Nonnull
        public T resetPortState()
        {
            // Unlike clearState, the system's own overallState is left alone and only the ports
            // are marked NORMAL.
            this.hostPort = resetPortState(this.hostPort);
            this.hostPairedPort = resetPortState(this.hostPairedPort);
            this.peerPort = resetPortState(this.peerPort);
            this.peerPairedPort = resetPortState(this.peerPairedPort);
            return (T)this;
        }

        /**
         * Update the port states.
         * 
         * @return this builder for chaining.
         */
        @Nonnull
        public T updatePortState()
        {
            // If the array is not in the data store, every port is returned unchanged and no state
            // is touched.
            TPDStorageArray array = (TPDStorageArray)TPDDataStore.getInstance().get(arrayUID);
            hostPort = updatePortState(array, this.hostPort);
            hostPairedPort = updatePortState(array, this.hostPairedPort);
            peerPort = updatePortState(array, this.peerPort);
            peerPairedPort = updatePortState(array, this.peerPairedPort);
            return (T)this;
        }

        // <editor-fold defaultstate="collapsed"
        // desc="Getter Methods Duplicated from TPDBaseObject for Client Access">
        /**
         * @return name of federated system, or array UID if name is not available.
         */
        @Override
        public String getName()
        {
            // Mirrors the outer getName so clients see the same fallback before build.
            if (StringUtils.isNotEmpty(name))
            {
                return name;
            }
            return getArrayUID();
        }

        /**
         * @return shadow object status of federated system
         */
        public boolean isShadowObject()
        {
            return this.shadowObject;
        }

        /**
         * @return type of federated system
         */
        public String getType()
        {
            return type;
        }

        /**
         * @return True if this system can be a federation migration source
         */
        public boolean isMigrationSource()
        {
            return !type.equals("FED");
        }

        /**
         * @return if detected via SmartSAN zoning
         */
        public boolean isSmartSANZoned()
        {
            return isSmartSANZoned;
        }

        /**
         * @return the overall state of this federated system
         */
        public TPDOverallState getOverallState()
        {
            return overallState;
        }

        /**
         * @return the state detail of this federated system
         */
        public TPDFederationStatus getStateDescription()
        {
            return stateDescription;
        }

        /**
         * @return host federation port
         */
        public TPDFederationPort getHostPort()
        {
            return hostPort;
        }

        /**
         * @return paired host federation port
         */
        public TPDFederationPort getHostPairedPort()
        {
            return hostPairedPort;
        }

        /**
         * @return peer federation port
         */
        public TPDFederationPort getPeerPort()
        {
            return peerPort;
        }

        /**
         * @return paired peer federation port
         */
        public TPDFederationPort getPeerPairedPort()
        {
            return peerPairedPort;
        }

        // </editor-fold>

        /**
         * Clear the state of the passed in federation port, if it is not null.
         * 
         * @param port
         *            passed in federation port
         * 
         * @return Cleaned state port else return null if passed in port is null.
         */
        private TPDFederationPort clearPortState(TPDFederationPort port)
        {
            if (port == null)
            {
                return null;
            }
            // Ports are immutable, so a cleared copy replaces the field instead of changing the
            // port in place.
            TPDFederationPort.Builder builder = TPDFederationPort.newBuilder(port);
            return builder.clearState().build();
        }

        /**
         * Reset the state of the passed in federation port to NORMAL, if it is not null.
         * 
         * @param port
         *            passed in federation port
         * 
         * @return Reset state port else return null if passed in port is null.
         */
        private TPDFederationPort resetPortState(TPDFederationPort port)
        {
            if (port == null)
            {
                return null;
            }
            TPDFederationPort.Builder builder = TPDFederationPort.newBuilder(port);
            builder.clearState();
            builder.setOverallState(TPDOverallState.NORMAL);
            return builder.build();
        }

        /**
         * Update the port state.
         * 
         * @param stArray
         *            array
         * @param port
         *            passed in federation port
         * 
         * @return a new port with state updated, the passed in port if the array is null,
         *         else null if passed in port is null.
         */
        private TPDFederationPort updatePortState(TPDStorageArray stArray, TPDFederationPort port)
        {
            // Checked before the port, so a missing array keeps even a null port as null without a
            // lookup.
            if (stArray == null)
            {
                return port;
            }
            if (port == null)
            {
                return null;
            }
            TPDPort tpdPort = stArray.findPort(port.getPortLpid());
            TPDFederationPort.Builder builder = TPDFederationPort.newBuilder(port);
            // Starts as FAILED; only a port that passes every check below is set back to NORMAL.
            builder.setOverallState(TPDOverallState.FAILED);
            // The checks run in order and the first failure wins, e.g. an offline non-FC port is
            // reported as PORT_NOT_FCTYPE, not PORT_OFFLINE.
            if (tpdPort == null)
            {
                builder.setStateDescription(TPDFederationStatus.PORT_NOT_FOUND);
            }
            else if (!tpdPort.getType().equals(TPDPortType.FC))
            {
                builder.setStateDescription(TPDFederationStatus.PORT_NOT_FCTYPE);
            }
            else if (tpdPort.isOffline())
            {
                builder.setStateDescription(TPDFederationStatus.PORT_OFFLINE);
            }
            else if (!tpdPort.isReady())
            {
                builder.setStateDescription(TPDFederationStatus.PORT_NOT_READY);
            }
            else
            {
                // Clearing first removes any earlier failure description before the state is set
                // to NORMAL.
                builder.clearState();
                builder.setOverallState(TPDOverallState.NORMAL);
            }
            return builder.build();
        }

        /**
         * Returns federation port look-up for a given port.
         * 
         * @param array
         *            a TPD storage array
         * @param port
         *            a TPD storage port
         * 
         * @return the federation port look-up for given port. otherwise, return
         *         NULL.
         * 
         */
        private TPDFederationPort getFederationPort(TPDStorageArray array, TPDPort port)
        {
            if (array == null || port == null)
            {
                return null;
            }

            // Assumes the LPID resolves to an FC port; another port type throws
            // ClassCastException.
            TPDFCPort fcPort = (TPDFCPort)array.findPort(port.getLpid());

            if (fcPort == null)
            {
                return null;
            }

            return TPDFederationPort.newBuilder()
                    .init(fcPort.getLpid(), fcPort.getPortWWN().toString(16).toUpperCase())
                    .build();
        }

        /**
         * Copy array details to federation object.
         * 
         * @param base
         *            array base object
         */
        private void setBaseProperties(@Nonnull TPDBaseObject base)
        {
            setUID(base.getUID());
            setParentUID(base.getParentUID());
            setArrayUID(base.getArrayUID());

            setName(base.getName());
            setArrayName(base.getArrayName());

            setDomain(base.getDomain());
            setDomainAllowed(base.isDomainAllowed());

            setOverallState(base.getOverallState());
            // Wraps the creation time in a new TPDCalendar, while the modified time is passed
            // through as is.
            setAtlasCreated(TPDCalendar.create(base.getAtlasCreated()));
            setAtlasModified(base.getAtlasModified());
        }
    }
}
