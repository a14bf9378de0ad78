/*
 * Assigns UIDs to the model objects read from a storage array. Each setUID overload picks the
 * fields that tell one object of its kind apart under its parent and hands them to a private
 * setUIDs helper. That helper asks the TPDUuidTracker singleton for a UUID keyed on the object's
 * runtime class (for builders, the class that declares the builder), the parent UID and that key.
 * It then stores the result as the object's UID and records the parent UID beside it. Composite
 * keys are flattened by makeIndexName, and the storage array is its own parent, so parents must be
 * given UIDs before their children. Several overloads also walk nested children, such as event
 * components, SFP monitors and link stats, right after the parent gets its UID.
 */
package com.zennoro.inform.comm.tcl.util;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDLicenseFeature;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.DefaultValues;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDiskPosition;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoIdBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.cage.TPDCageDisk;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPortSFP;
import com.zennoro.inform.data.cage.TPDDaisyChain;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.cage.TPDMagazine;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDBatteryLog;
import com.zennoro.inform.data.env.TPDCageCoolingFan;
import com.zennoro.inform.data.env.TPDCageFan;
import com.zennoro.inform.data.env.TPDCagePowerSupply;
import com.zennoro.inform.data.env.TPDNodeFan;
import com.zennoro.inform.data.env.TPDNodePowerSupply;
import com.zennoro.inform.data.env.TPDSystemFan;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.TPDEventComponent;
import com.zennoro.inform.data.event.TPDEventContainer;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.file.TPDCertificate;
import com.zennoro.inform.data.file.TPDFileServiceFeatures;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAd;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsAntivirusQuarantine;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsAuditLog;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.TPDFsDns;
import com.zennoro.inform.data.file.TPDFsGateway;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsLdap;
import com.zennoro.inform.data.file.TPDFsNode;
import com.zennoro.inform.data.file.TPDFsNodeIp;
import com.zennoro.inform.data.file.TPDFsNtp;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsRoute;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFsUsermapEntry;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.layout.TPDChunklet;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.node.TPDControllerCPU;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.TPDInternalDrive;
import com.zennoro.inform.data.node.TPDMicroControllerUnit;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.TPDPhysicalMemory;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.port.TPDAllInitiator;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.port.TPDFCoEData;
import com.zennoro.inform.data.port.TPDISCSISession;
import com.zennoro.inform.data.port.TPDISCSIVLAN;
import com.zennoro.inform.data.port.TPDNetPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.port.TPDPortPersona;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCFCData;
import com.zennoro.inform.data.port.TPDSFPMonitor;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.data.port.TPDZone;
import com.zennoro.inform.data.port.TPDZoneMember;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunFC;
import com.zennoro.inform.data.provisioning.TPDVlunISCSI;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeCpg;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLd;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyJournal;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.service.TPDCIMConfig;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.TPDWSAPIConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDFCoEStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiSessionStatsRecord;
import com.zennoro.inform.data.stats.TPDIscsiStatsRecord;
import com.zennoro.inform.data.stats.TPDLdStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCmpStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuMemStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeCpuStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeLinksStatsRecord;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDQosStatsRecord;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDRcipStatsRecord;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStats;
import com.zennoro.inform.data.stats.TPDRemoteCopyLinkStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunFCStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunISCSIStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
import com.zennoro.inform.data.sysreporter.TPDSysReporterInfo;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDInternalTask;
import com.zennoro.inform.data.task.TPDScheduleTask;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDDomainPriv;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDUserAuthorizations;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.user.TPDUserRole;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Declared abstract and given only static members, so callers use it through static calls and
 * never create instances of it.
 */
public abstract class TPDUidUtil
{
    /**
     * Written to only by the CPG, volume, volume builder, domain and threshold alert overloads. It
     * traces each UID after it has been generated.
     */
    private static Logger logger = Logger.getLogger(TPDUidUtil.class);

    public static void setUID(final String parentUID, final TPDUserRole object)
    {
        // The name and the string form of the static role are joined with no separator. For
        // example, name "u1" with role text "R" gives the key "u1R".
        setUIDs(object, parentUID, object.getName() + object.getStaticRole());
    }

    public static void setUID(final String parentUID, final TPDHostAgent object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDChunklet object)
    {
        // Joins the disk ID and the getDiskCh value with a hyphen. For example, 12 and 40 give the
        // key "12-40".
        setUIDs(object, parentUID, makeIndexName(object.getDiskID(), object.getDiskCh()));
    }

    public static void setUID(final String parentUID, final TPDVersion object)
    {
        // The key depends on which parts are present. With an empty name it is base-build. With a
        // name but an empty build it is name-base. Otherwise it is all three, so name "OS", base
        // "3.2.1" and build "MU2" give "OS-3.2.1-MU2".
        final String name = object.getName();
        if (StringUtils.isEmpty(name))
        {
            setUIDs(object, parentUID, makeIndexName(object.getBase(), object.getBuild()));
        }
        else if (StringUtils.isEmpty(object.getBuild()))
        {
            setUIDs(object, parentUID, makeIndexName(object.getName(), object.getBase()));
        }
        else
        {
            setUIDs(object, parentUID, makeIndexName(name, object.getBase(), object.getBuild()));
        }
    }

    public static void setUID(final String parentUID, final TPDSystemDisk object)
    {
        // Prefers the current position, falls back to the last known position, and uses the text
        // "unknown" when both are null. The position string is paired with the disk ID through the
        // name-and-id helper.
        TPDDiskPosition pos = object.getPosition();
        if (pos == null)
        {
            pos = object.getLastPosition();
        }

        setUIDs(object, parentUID, pos != null ? pos.toString() : "unknown", object.getID());
    }

    public static void setUID(final TPDStorageArray object)
    {
        // The array is the root of the tree. Its UID is its WWN written as uppercase hex, so a WWN
        // of 0x2ff70002ac01 gives "2FF70002AC01". It does not go through the tracker.
        object.setUID(object.getWWN().toString(16).toUpperCase());
        // The parent UID is set to the array's own UID, so child objects can take getUID() of the
        // array as their parent.
        object.setParentUID(object.getUID());
    }

    public static void setUID(final String parentUID, final TPDControllerNode object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDPCICard object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDControllerCPU object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDPhysicalMemory object)
    {
        setUIDs(object, parentUID, object.getSlotID());
    }

    public static void setUID(final String parentUID, final TPDInternalDrive object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDNodePowerSupply object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDNodeFan object)
    {
        // Every node fan passes the fixed id 0, so all node fans under one parent give the tracker
        // the same arguments.
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDBattery object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDBatteryLog object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDDriveCage object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDCageInterfaceCard object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDCageInterfaceCardPort object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDMagazine object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDCageDisk object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDCageCoolingFan object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDCagePowerSupply object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDCageFan object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDLicense object)
    {
        // Uses the fixed id 0, giving one tracker key per parent for licenses.
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDDaisyChain object)
    {
        // Keyed on the lpid of the chain's port. getPort() is called without a null check.
        setUIDs(object, parentUID, object.getPort().getLpid());
    }

    public static void setUID(final String parentUID, final TPDLicenseFeature object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDSysEncryptionStatus object)
    {
        // Uses the fixed id 0, like the license overload, so the parent holds a single
        // encryption-status key.
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDLdapConfig object)
    {
        setUIDs(object, parentUID, object.getLdapServer());
    }

    public static void setUID(final String parentUID, final TPDMicroControllerUnit object)
    {
        setUIDs(object, parentUID, object.getNodeID());
    }

    public static void setUID(final String parentUID, final TPDSystemFan object)
    {
        // The primary node ID and the fan ID are joined, so node 1 fan 3 gives "1-3".
        setUIDs(object, parentUID, makeIndexName(object.getPrimaryNodeID(), object.getID()));
    }

    public static void setUID(final String parentUID, final TPDISCSISession object)
    {
        setUIDs(object, parentUID,
                makeIndexName(object.getIpAddress(), object.getTpgt(), object.getTsih()));
    }

    public static void setUID(final String parentUID, final TPDISCSIVLAN object)
    {
        setUIDs(object, parentUID, makeIndexName(object.getIpAddress(), object.getVlanId()));
    }

    public static void setUID(final String parentUID, final TPDPort port)
    {
        // CNA ports go through setCnaPortUid, which passes no class to the tracker. All other
        // ports use the lpid helper keyed on the port's runtime class.
        if ((port.isCNA()))
        {
            setCnaPortUid(port, parentUID, port.getLpid());
        }
        else
        {
            setUIDs(port, parentUID, port.getLpid());
        }
    }

    public static void setUID(final String parentUID, final TPDSwitch sw)
    {
        setUIDs(sw, parentUID, sw.getLogicalName());
    }

    /**
     * The SFP's parent is the port itself, so the port must already hold its UID. The port's lpid
     * is used as the SFP's key.
     */
    public static <T extends TPDPort> void setUIDs(final T port, final TPDFCPortSFP object)
    {
        // This runs before the null check because setUIDs returns on its own for a null SFP. The
        // check that follows guards the array UID copy and the monitor loop.
        setUIDs(object, port.getUID(), port.getLpid());

        if (object == null)
            return;

        // The SFP takes its array UID from the port rather than from a separate argument.
        object.setArrayUID(port.getArrayUID());
        final List<TPDSFPMonitor> monitors = object.getMonitors();

        if (monitors == null)
            return;

        // Each monitor is parented to the SFP just assigned, using the overload keyed on the port
        // lpid and the monitor type.
        for (TPDSFPMonitor monitor : monitors)
            setUID(object.getUID(), port.getLpid(), monitor);
    }

    public static void setUID(final String parentUID, final TPDFCoEData object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDRCFCData object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDZone object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDZoneMember object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDLpid portLpid,
            final TPDSFPMonitor object)
    {
        // The key is the port lpid text plus the monitor type ID. "unknown" stands in when the
        // type is null, for example "0:1:2-unknown".
        final TPDXlatType type = object.getType();
        setUIDs(object, parentUID, makeIndexName(portLpid.toString(),
                type == null ? "unknown" : type.getID()));
    }

    public static void setUID(final String parentUID, final String cardPortName, final TPDSFPMonitor object)
    {
        // Same scheme as the lpid variant, but the first part is a card port name supplied by the
        // caller instead of an lpid.
        final TPDXlatType type = object.getType();
        setUIDs(object, parentUID, makeIndexName(cardPortName,
                type == null ? "unknown" : type.getID()));
    }

    public static void setUID(final String parentUID, final TPDNetPort object)
    {
        setUIDs(object, parentUID, object.getIpAddress());
    }

    public static void setUID(final String nodeUID, final TPDPortLESB object)
    {
        // A null record is skipped before the tracker lookup, which would otherwise dereference
        // it.
        if (object == null)
        {
            return;
        }

        // The nodeUID argument is not used as the parent directly. The parent is the UUID the
        // tracker gives for the TPDFCPort key with that node UID and this record's lpid.
        final String parentUID = TPDUuidTracker.getInstance().getUUID(TPDFCPort.class, nodeUID,
                object.getLpid());

        // The key joins lpid, device name and ALPA, so two records on the same port but with
        // different devices get distinct keys.
        setUIDs(object, parentUID, makeIndexName(object.getLpid().toString(), object.getDeviceName(),
                object.getAlpa()));
    }

    public static void setUID(final String parentUID, final TPDHost object)
    {
        // Uses the name-and-id helper, so the host name and numeric ID both go into the tracker
        // key.
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDHostPersona object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDHostOsPersona object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDPortPersona object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDHostPath object)
    {
        if (object == null)
        {
            return;
        }

        String name = null;

        final TPDLpid port = object.getPort();
        // When no port is set, the placeholder "F:F:F" stands in for the lpid so the key can still
        // be built.
        final String lpid = (port == null ? "F:F:F" : port.toString());
        // FC paths are keyed WWN-lpid and iSCSI paths IQN-lpid-IP. Each branch also sets the path
        // type and reuses that index string as the path name.
        if (object instanceof TPDFCHostPath)
        {
            object.setType(TPDPortType.FC);

            // The host WWN is turned into text by TPDStringUtil before it is joined with the lpid.
            final String wwn = TPDStringUtil.getWWNString(((TPDFCHostPath) object).getHostWWN());
            setUIDs(object, parentUID, makeIndexName(wwn, lpid));
            name = makeIndexName(wwn, lpid);
        }
        else if (object instanceof TPDISCSIHostPath)
        {
            object.setType(TPDPortType.ISCSI);

            final String iqn = ((TPDISCSIHostPath) object).getISCSIName();
            final String ip = ((TPDISCSIHostPath) object).getIPAddress();
            setUIDs(object, parentUID, makeIndexName(iqn, lpid, ip));
            name = makeIndexName(iqn, lpid, ip);
        }

        // For a host path that is neither FC nor iSCSI, no UID is set and the name is overwritten
        // with null.
        object.setName(name);
    }

    public static void setUID(final String parentUID, final TPDVlun object, final String volUID,
            final String hostUID)
    {
        if (object == null)
        {
            return;
        }

        object.isActive();
        // A null lpid stays null here. makeIndexName then writes it as the text "null" in the key.
        final String lpid = (object.getLpid() == null ? null : object.getLpid().toString());

        String vlunPath = null;
        // The cast is chosen by the reported port type, so a vlun reporting FC must be a TPDVlunFC
        // and one reporting ISCSI a TPDVlunISCSI. Any other type leaves the path part null.
        if (object.getPortType() == TPDPortType.FC)
        {
            final TPDVlunFC fcVlun = (TPDVlunFC) object;
            vlunPath = fcVlun.getTextWWN();
        }
        else if (object.getPortType() == TPDPortType.ISCSI)
        {
            final TPDVlunISCSI iscsiVlun = (TPDVlunISCSI) object;
            vlunPath = iscsiVlun.getISCSIName();
        }

        // The key is ID-volume UID-host UID-lpid-path. For example, ID 3 on an FC vlun gives
        // something like "3-volA-hostB-0:1:1-<wwn text>".
        setUIDs(object, parentUID, makeIndexName(object.getID(), volUID, hostUID, lpid, vlunPath));
    }

    public static void setUID(final String parentUID, final TPDCpg object)
    {
        // Keyed on name and ID. The debug line runs afterwards so it can print the UID just
        // stored.
        setUIDs(object, parentUID, object.getName(), object.getID());
        logger.debugf(
                "Generating UID for CPG: parentUID = %s, name = %s, ID = %s, generated uid = %s",
                parentUID, object.getName(), object.getID(), object.getUID());
    }

    public static void setUID(final String parentUID, final TPDVolume object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
        logger.debugf(
                "Generating UID for Volume: parentUID = %s, name = %s, ID = %s, generated uid = %s",
                parentUID, object.getName(), object.getID(), object.getUID());
    }

    public static void setUID(final String parentUID, final TPDVolume.Builder object)
    {
        // Goes through the builder helper. That helper keys on TPDVolume, the declaring class, and
        // throws IllegalArgumentException if that class is TPDNoIdBaseObject or one of its
        // supertypes.
        setUIDs(object, parentUID, object.getName(), object.getID());
        logger.debugf(
                "Generating UID for VolumeBuilder: parentUID = %s, name = %s, ID = %s, generated uid = %s",
                parentUID, object.getName(), object.getID(), object.getUID());
    }

    public static void setUID(final String parentUID, final TPDCompactedVolume object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDVolumeCpg object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDLd object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDCompactedLd object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDDomain object)
    {
        // Domains use the name-and-id helper and log the result, as CPGs and volumes do.
        setUIDs(object, parentUID, object.getName(), object.getID());
        logger.debugf(
                "Generating UID for Domain: parentUID = %s, name = %s, ID = %s, generated uid = %s",
                parentUID, object.getName(), object.getID(), object.getUID());
    }

    public static void setUID(final String parentUID, final TPDArrayUser object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDUserAuthorizations object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDDomainPriv object)
    {
        // Both a null privilege and a null user role leave the object without a UID.
        if (object == null)
        {
            return;
        }

        final TPDUserRole role = object.getUserRole();
        if (role == null)
        {
            return;
        }

        // The key is the role's toString() text, so privileges under one parent are told apart
        // only by their role.
        setUIDs(object, parentUID, role.toString());
    }

    public static void setUID(final String parentUID, final TPDRbacRole object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDUserConnection object)
    {
        setUIDs(object, parentUID, object.getPid());
    }

    public static void setUID(final String parentUID, final TPDObjectSet object)
    {
        if (object == null)
        {
            return;
        }

        // Object sets are keyed on name, ID and set type name. Two sets with the same name and ID
        // but different types therefore differ in the type part of the key.
        final String objectUID = makeObjectSetUID(parentUID, object.getType(), object.getName(),
                object.getID());

        // The UID and parent are stored directly, because the key has four parts and none of the
        // setUIDs helpers takes that shape.
        object.setUID(objectUID);
        object.setParentUID(parentUID);
    }

    /**
     * Builds the same tracker arguments as setUID for a TPDObjectSet, so a caller can get the UID
     * from its parts without holding an object. The class key is always TPDObjectSet, whatever the
     * runtime class.
     */
    public static String makeObjectSetUID(final String parentUID, final TPDObjectSetType setType,
            final String name, final long id)
    {
        return TPDUuidTracker.getInstance().getUUID(TPDObjectSet.class, parentUID, name, id,
                setType.name());
    }

    public static void setUID(final String parentUID, final TPDRCopyVolumeStatsRecord object)
    {
        // The record name and the link node are joined with a hyphen.
        setUIDs(object, parentUID, makeIndexName(object.getName(), object.getLinkNode()));
    }

    public static void setUID(final String parentUID, final TPDIscsiStatsRecord object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDIscsiSessionStatsRecord object)
    {
        if (object == null)
        {
            return;
        }

        // A record with a null lpid is left without a UID.
        final TPDLpid lpid = object.getLpid();
        if (lpid == null)
        {
            return;
        }

        // The key starts with a fixed tag followed by lpid, TSIH and iSCSI name, for example
        // "SESSION-STATS-0:3:1-12-iqn...".
        setUIDs(object, parentUID,
                makeIndexName("SESSION-STATS", lpid.toString(), object.getTsih(), object.getIscsiName()));
    }

    public static void setUID(final String parentUID,
            final TPDRemoteCopyLinkStatsRecord object)
    {
        if (object == null)
        {
            return;
        }

        // The record itself takes a fixed name, so it is told apart only by its parent and class.
        setUIDs(object, parentUID, "RCOPY-LINK-STATS");
        final List<TPDRemoteCopyLinkStats> stats = object.getLinkStats();
        if (stats != null)
        {
            // The record's new UID is read after the call above, so each link stat is parented to
            // the record.
            final String recordUID = object.getUID();
            for (final TPDRemoteCopyLinkStats stat : stats)
            {
                // Each stat's array UID is set to the parentUID passed in, which is the record's
                // parent and not the record.
                stat.setArrayUID(parentUID);
                setUID(recordUID, stat);
            }
        }
    }

    /**
     * Private, so link stats get their UIDs only through their enclosing record.
     */
    private static void setUID(final String parentUID,
            final TPDRemoteCopyLinkStats object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDNodeLinksStatsRecord object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDVolumesCmpStatsRecord object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDNodeCmpStatsRecord object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDNodeCpuStatsRecord object)
    {
        if (object == null)
        {
            return;
        }

        // The class key is the literal TPDNodeCpuStatsRecord.class, not object.getClass().
        // Instances of any subclass share the base class's key space.
        final String objectUID = TPDUuidTracker.getInstance().getUUID(
                TPDNodeCpuStatsRecord.class, parentUID, object.getID());
        object.setUID(objectUID);
        object.setParentUID(parentUID);
    }

    public static void setUID(final String parentUID, final TPDNodeCpuMemStatsRecord object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDAlert object)
    {
        // The APPLICATION or SYSTEM prefix keeps an application alert and a system alert with the
        // same ID from sharing a key.
        setUIDs(object, parentUID, object.isApplication() ? "APPLICATION" : "SYSTEM", object.getID());
    }

    public static void setUID(final String parentUID, final TPDAlert.Builder builder)
    {
        // This mirrors the TPDAlert overload but uses the builder helper, whose class key is the
        // class that declares the builder.
        setUIDs(builder, parentUID, builder.isApplication() ? "APPLICATION" : "SYSTEM",
                builder.getID());
    }

    public static void setUID(final String parentUID, final TPDEvent object)
    {
        if (object == null)
        {
            return;
        }

        // The first-seen time is used in milliseconds. The text "unknown" stands in when it is
        // null, so node 0, sequence 42 with no time gives "0-42-unknown".
        Object firstTime = null;
        if (object.getFirstTime() != null)
        {
            firstTime = object.getFirstTime().getTimeInMillis();
        }
        else
        {
            firstTime = "unknown";
        }

        // The event's own UID must be set before the loop below, because every component and
        // container is parented to it.
        setUIDs(object, parentUID,
                makeIndexName(object.getNodeID(), object.getSequence(), firstTime));

        final List<TPDEventComponent> comps = object.getComponents();
        if (comps != null)
        {
            final String eventUID = object.getUID();
            for (final TPDEventComponent comp : comps)
            {
                // Components and their containers are all parented to the event's UID, not to the
                // component's.
                setUID(eventUID, comp);
                final List<TPDEventContainer> conts = comp.getContainers();
                if (conts != null)
                {
                    for (final TPDBaseObject tempc : conts)
                    {
                        // The list elements are read through the TPDBaseObject type and cast back
                        // to TPDEventContainer for overload resolution.
                        final TPDEventContainer cont = (TPDEventContainer) tempc;
                        setUID(eventUID, cont);
                    }
                }
            }
        }
    }

    public static void setUID(final String parentUID, final TPDEvent.Builder builder)
    {
        if (builder == null)
        {
            return;
        }

        // Builds the same key as the TPDEvent overload from the builder's fields, so a builder and
        // an event built from it pass the same name part to the tracker.
        Object firstTime = null;
        if (builder.getFirstTime() != null)
        {
            firstTime = builder.getFirstTime().getTimeInMillis();
        }
        else
        {
            firstTime = "unknown";
        }

        setUIDs(builder, parentUID,
                makeIndexName(builder.getNodeID(), builder.getSequence(), firstTime));

        final List<TPDEventComponent> comps = builder.getComponents();
        if (comps != null)
        {
            // The UID is read back from the builder after the builder helper has stored it.
            final String eventUID = builder.getUID();
            for (final TPDEventComponent comp : comps)
            {
                setUID(eventUID, comp);
                final List<TPDEventContainer> conts = comp.getContainers();
                if (conts != null)
                {
                    for (final TPDBaseObject tempc : conts)
                    {
                        final TPDEventContainer cont = (TPDEventContainer) tempc;
                        setUID(eventUID, cont);
                    }
                }
            }
        }
    }

    public static void setUID(final String parentUID, final TPDEventContainer object)
    {
        // The container's type ID is unboxed to a long, so getType() and its ID must not be null.
        setUIDs(object, parentUID, object.getType().getID().longValue());
    }

    public static void setUID(final String parentUID, final TPDEventContainer.Builder builder)
    {
        // Like the object variant, but it runs through the builder id helper and its
        // TPDNoIdBaseObject check.
        setUIDs(builder, parentUID, builder.getType().getID().longValue());
    }

    public static void setUID(final String parentUID, final TPDEventComponent.Builder builder)
    {
        // The key is the component type's ID as a long, checked by the builder id helper.
        setUIDs(builder, parentUID, builder.getType().getID().longValue());
    }

    public static void setUID(final String parentUID, final TPDArrayIdentifiersImpl.Builder builder)
    {
        // The builder's current UID is the key, and it is then replaced by the tracker's result.
        // So the builder must already hold a UID when this is called.
        setUIDs(builder, parentUID, builder.getUID());
    }

    public static void setUID(final String parentUID,
            final TPDTclDataTracker.Builder builder)
    {
        // Same pattern as the array identifiers builder: the current UID is the input key and is
        // overwritten by the tracker's UUID.
        setUIDs(builder, parentUID, builder.getUID());
    }

    public static void setUID(final String parentUID, final TPDPortStatsRecord object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDRcipStatsRecord object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDDiskStatsRecord object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDVolumeStatsRecord object,
            final String volumeUID)
    {
        // The key is the UID of the volume the record describes, supplied by the caller.
        setUIDs(object, parentUID, volumeUID);
    }

    public static void setUID(final String parentUID, final TPDLdStatsRecord object)
    {
        setUIDs(object, parentUID, object.getLdName());
    }

    public static void setUID(final String parentUID, final TPDVlunStatsRecord object,
            final String volumeUID, final String hostUID)
    {
        if (object == null)
        {
            return;
        }

        // The same key scheme as TPDVlun, so lpid, volume UID and host UID take the same positions
        // in both.
        final String lpid = (object.getLpid() == null ? null : object.getLpid().toString());

        String vlunPath = null;
        if (object.getPortType() == TPDPortType.FC)
        {
            final TPDVlunFCStatsRecord fc = (TPDVlunFCStatsRecord) object;
            BigInteger wwn = fc.getWWN();
            // A null WWN or one equal to DefaultValues.BIG_INT_NEG_1 leaves the path part null, so
            // it appears as "null" in the key.
            if (wwn != null && !wwn.equals(DefaultValues.BIG_INT_NEG_1))
            {
                vlunPath = TPDStringUtil.getWWNString(wwn);
            }
        }
        else if (object.getPortType() == TPDPortType.ISCSI)
        {
            TPDVlunISCSIStatsRecord iscsi = (TPDVlunISCSIStatsRecord) object;
            vlunPath = iscsi.getISCSIName();
        }

        // The key is ID-volume UID-host UID-lpid-path, matching the vlun overload's layout.
        setUIDs(object, parentUID, makeIndexName(object.getID(), volumeUID, hostUID, lpid, vlunPath));
    }

    public static void setUID(final String parentUID, final TPDFCoEStatsRecord object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(final String parentUID, final TPDArrayTask object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDScheduleTask object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDRemoteCopyTarget object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDRemoteCopyLink object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDRemoteCopyGroup object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDRemoteCopyGroupTarget object)
    {
        setUIDs(object, parentUID, object.getTargetID());
    }

    public static void setUID(final String parentUID, final TPDRemoteCopyGroupVolume object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDRemoteCopyJournal object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDLdSettings object)
    {
        // A fixed name, so there is one key per parent for LD settings.
        setUIDs(object, parentUID, "LDSETTINGS");
    }

    public static void setUID(final String parentUID, final TPDAOConfiguration object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDDiscoveredInfo object)
    {
        // A fixed name, so there is one key per parent for discovered info.
        setUIDs(object, parentUID, "DISCOVERY");
    }

    /**
     * Takes any TPDBaseObject and gives it the fixed name "SRD". The class part of the key is the
     * runtime class, so different classes still get different keys.
     */
    public static void setUIDSysReporter(final String parentUID, final TPDBaseObject object)
    {
        setUIDs(object, parentUID, "SRD");
    }

    public static void setUID(final String parentUID, final TPDQos object)
    {
        if (object == null)
            return;

        // The name is joined with the target type's short description, then paired with the ID.
        // getTargetType() is called without a null check.
        final String indexName = makeIndexName(object.getName(), object.getTargetType().getShortDescription());
        setUIDs(object, parentUID, indexName, object.getID());
    }

    public static void setUID(final String parentUID, final TPDQosStatsRecord object)
    {
        // Keyed on the record ID alone, unlike TPDQos, which also uses name and target type.
        setUIDs(object, parentUID, object.getID());

    }

    public static void setUID(final String parentUID, final TPDNfsShare object)
    {
        // The key is FSP name, VFS name, file store name and share name. For example,
        // "fsp1-vfs1-fs1-share1". The SMB, object and FTP share overloads below use the same
        // layout.
        final String indexName = makeIndexName(object.getFspName(),
                object.getVfsName(), object.getFstoreName(), object.getShareName());
        setUIDs(object, parentUID, indexName);
    }

    public static void setUID(final String parentUID, final TPDSmbShare object)
    {
        final String indexName = makeIndexName(object.getFspName(),
                object.getVfsName(), object.getFstoreName(), object.getShareName());
        setUIDs(object, parentUID, indexName);
    }

    public static void setUID(final String parentUID, final TPDObjectShare object)
    {
        final String indexName = makeIndexName(object.getFspName(),
                object.getVfsName(), object.getFstoreName(), object.getShareName());
        setUIDs(object, parentUID, indexName);
    }

    public static void setUID(final String parentUID, final TPDFtpShare object)
    {
        final String indexName = makeIndexName(object.getFspName(),
                object.getVfsName(), object.getFstoreName(), object.getShareName());
        setUIDs(object, parentUID, indexName);
    }

    public static void setUID(final String parentUID, final TPDFsGroup object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsUser object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsSnap object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDFsAntivirusGlobal object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsAntivirusScan object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsAntivirusPolicy object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsAntivirusQuarantine object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsSnapClean object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsQuota object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsArchivePolicy object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsAuditSmb object)

    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsAuditLog object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsAuditPolicy object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDObjectProfile object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsUsermapEntry object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFileServices object)
    {
        // A fixed name, so there is one key per parent for file services.
        setUIDs(object, parentUID, "FSVC");
    }

    public static void setUID(final String parentUID, final TPDFileServiceFeatures object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFsNode object)
    {
        // Keyed on the node ID. The node IP overload below uses the same field, so the two are
        // kept apart only by their class keys.
        setUIDs(object, parentUID, object.getNodeId());
    }

    public static void setUID(final String parentUID, final TPDFsNodeIp object)
    {
        setUIDs(object, parentUID, object.getNodeId());
    }

    public static void setUID(final String parentUID, final TPDFsGateway object)
    {
        // The gateway, DNS and NTP settings each pass the fixed id 0, one key per parent for each
        // class.
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDFsDns object)
    {
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDFsNtp object)
    {
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDFsAd object)
    {
        // Active Directory and LDAP settings are both keyed on their domain.
        setUIDs(object, parentUID, object.getDomain());
    }

    public static void setUID(final String parentUID, final TPDFsLdap object)
    {
        setUIDs(object, parentUID, object.getDomain());
    }

    public static void setUID(final String parentUID, final TPDFileStoragePool object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDVirtualFileServer object)
    {
        // The FSP and VFS names are joined, for example "fsp1-vfs1".
        final String indexName = makeIndexName(object.getFspName(), object.getVfsName());
        setUIDs(object, parentUID, indexName);
    }

    public static void setUID(final String parentUID, final TPDVirtualIp object)
    {
        setUIDs(object, parentUID, object.getPolicyId());
    }

    public static void setUID(final String parentUID, final TPDFsRoute object)
    {
        setUIDs(object, parentUID, object.getRouteId());
    }

    public static void setUID(final String parentUID, final TPDCertificate object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDFileStore object)
    {
        // Concatenated by hand with hyphens, giving the same text makeIndexName would give for
        // these three parts.
        setUIDs(object, parentUID, object.getFspName() + "-" + object.getVfsName() + "-"
                + object.getFstoreName());
    }

    public static void setUID(final String parentUID, final TPDInternalTask object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDApplicationTask object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDTemplate object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(final String parentUID, final TPDCapacity object)
    {
        // The device type and domain are joined, so capacity is tracked per device type and domain
        // pair.
        setUIDs(object, parentUID, makeIndexName(object.getDevType(), object.getDomain()));
    }

    public static void setUID(final String parentUID, final TPDEstimatedSpace object)
    {
        setUIDs(object, parentUID, "ESTIMATED-SPACE");
    }

    public static void setUID(final String parentUID, final TPDCageInterfaceCardPortSFP object)
    {
        // Uses the fixed id 0, one key per parent.
        setUIDs(object, parentUID, 0);
    }

    public static void setUID(final String parentUID, final TPDRemoteCopy object)
    {
        // Uses the fixed id 0. getRemoteCopyUID builds the same tracker arguments for an object
        // whose runtime class is TPDRemoteCopy.
        setUIDs(object, parentUID, 0);
    }

    public static String getRemoteCopyUID(final String arrayUID)
    {
        // Lets callers get the remote copy UID from an array UID alone, without holding a
        // TPDRemoteCopy object.
        return TPDUuidTracker.getInstance().getUUID(TPDRemoteCopy.class, arrayUID, 0L);
    }

    public static void setUID(final String parentUID,
            final TPDRemoteCopyGroupCombo object)
    {
        String origRemoteName = null;
        String origPrimary = null;
        String origNameWithConfig = null;

        TPDRemoteCopyGroup rcGroup = null;

        // Takes the original names from the first group present, checked in this order: primary,
        // then secondary 1, then secondary 2.
        if (object.getPrimary() != null)
        {
            rcGroup = object.getPrimary();
            origPrimary = rcGroup.calculateOriginalPrimaryName();
            origRemoteName = rcGroup.calculateOriginalRemoteName();
        }
        else if (object.getSecondary1() != null)
        {
            rcGroup = object.getSecondary1();
            origPrimary = rcGroup.calculateOriginalPrimaryName();
            origRemoteName = rcGroup.calculateOriginalRemoteName();
        }
        else if (object.getSecondary2() != null)
        {
            rcGroup = object.getSecondary2();
            origPrimary = rcGroup.calculateOriginalPrimaryName();
            origRemoteName = rcGroup.calculateOriginalRemoteName();
        }

        // The primary and remote original names are concatenated with no separator to form the
        // combo's key.
        origNameWithConfig = origPrimary + origRemoteName;
        setUIDs(object, parentUID, origNameWithConfig);
    }

    public static void setUID(final String parentUID, final TPDThresholdAlert object)
    {
        // Keyed on name and ID, like the other named, numbered objects.
        setUIDs(object, parentUID, object.getName(), object.getID());
        logger.debug(
                "Generating UID for TPDThresholdAlert: parentUID = %s, name = %s, ID = %s, generated uid = %s",
                parentUID, object.getName(), object.getID(), object.getUID());
    }

    public static void setUID(final String parentUID, final TPDSysReporterInfo object)
    {
        // A fixed name, so there is one key per parent for system reporter info.
        setUIDs(object, parentUID, "ShowSrInfoObject");
    }

    public static void setUID(final String parentUID, final TPDVvol object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(final String parentUID, final TPDVvolDetail object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    public static void setUID(final String parentUID, final TPDVirtualMachine object)
    {
        // The VM's UUID is the key when it is non-empty. Otherwise the VM name is used.
        if (StringUtils.isEmpty(object.getUUID()))
        {
            setUIDs(object, parentUID, object.getName());
        }
        else
        {
            setUIDs(object, parentUID, object.getUUID());
        }
    }

    public static void setUID(final String parentUID, final TPDStorageContainer object)
    {
        setUIDs(object, parentUID, object.getName(), object.getID());
    }

    /**
     * Used when both a name and a numeric ID are needed. The tracker key is the runtime class,
     * parent, name and id.
     */
    private static <T extends TPDBaseObject> void setUIDs(final T object,
            final String parentUID, final String name, final long id)
    {
        // Each helper returns quietly on a null object, which lets callers pass in optional
        // children without checking them first.
        if (object == null)
        {
            return;
        }

        final String objectUID = TPDUuidTracker.getInstance().getUUID(object.getClass(), parentUID,
                name, id);

        object.setUID(objectUID);
        object.setParentUID(parentUID);
    }

    private static <T extends TPDBaseObject> void setUIDs(final T object,
            final String parentUID, final TPDLpid lpid)
    {
        if (object == null)
        {
            return;
        }

        // A null lpid leaves the object without a UID or parent, rather than asking the tracker
        // for a key without one.
        if (lpid == null)
        {
            return;
        }

        final String objectUID = TPDUuidTracker.getInstance().getUUID(object.getClass(), parentUID,
                lpid);

        object.setUID(objectUID);
        object.setParentUID(parentUID);
    }

    private static <T extends TPDPort> void setCnaPortUid(final T port,
            final String parentUID, final TPDLpid lpid)
    {
        // With a null lpid the port keeps whatever UID and parent it had before.
        if (lpid != null)
        {
            // CNA ports are looked up without a class key
            final String objectUID = TPDUuidTracker.getInstance().getUUID(null, parentUID, lpid);

            port.setUID(objectUID);
            port.setParentUID(parentUID);
        }
    }

    private static <T extends TPDBaseObject> void setUIDs(final T object,
            final String parentUID, final String name)
    {
        if (object == null)
        {
            return;
        }

        final String objectUID = TPDUuidTracker.getInstance().getUUID(object.getClass(), parentUID,
                name);

        object.setUID(objectUID);
        object.setParentUID(parentUID);
    }

    private static <T extends TPDBaseObject> void setUIDs(final T object,
            final String parentUID, final long id)
    {
        if (object == null)
        {
            return;
        }

        // The overload is chosen by the static type of the key. Integer literals such as 0 widen
        // to long and land here.
        final String objectUID = TPDUuidTracker.getInstance().getUUID(object.getClass(), parentUID,
                id);

        // A battery reaching this helper also records the parent UID as its node UID.
        if (object instanceof TPDBattery)

        {
            ((TPDBattery) object).setNodeUID(parentUID);
        }

        object.setUID(objectUID);
        object.setParentUID(parentUID);
    }

    private static <T extends TPDBaseObject.Builder> void setUIDs(
            final T builder, final String parentUID, final String name)
    {
        if (builder == null)
        {
            return;
        }

        // builders are nested classes; the UID is keyed on the built class
        final String objectUID = TPDUuidTracker.getInstance().getUUID(
                builder.getClass().getDeclaringClass(), parentUID, name);

        builder.setUID(objectUID);
        builder.setParentUID(parentUID);
    }

    private static <T extends TPDBaseObject.Builder> void setUIDs(final T builder,
            final String parentUID, final long id)
    {
        if (builder == null)
        {
            return;
        }

        // The class key is the class that declares the builder, so the key lines up with the class
        // of the object it builds.
        Class clazz = builder.getClass().getDeclaringClass();

        // Guava throws IllegalArgumentException when the declaring class is TPDNoIdBaseObject or
        // one of its supertypes.
        Preconditions.checkArgument(!clazz.isAssignableFrom(TPDNoIdBaseObject.class));

        final String objectUID = TPDUuidTracker.getInstance().getUUID(clazz,
                parentUID, id);

        builder.setUID(objectUID);
        builder.setParentUID(parentUID);
    }

    private static <T extends TPDBaseObject.Builder> void setUIDs(final T builder,
            final String parentUID,
            final String name, final long id)
    {

        if (builder == null)
        {
            return;
        }

        // Same class key and TPDNoIdBaseObject check as the id-only builder helper, with the name
        // added to the tracker key.
        Class clazz = builder.getClass().getDeclaringClass();

        Preconditions.checkArgument(!clazz.isAssignableFrom(TPDNoIdBaseObject.class));

        final String objectUID = TPDUuidTracker.getInstance().getUUID(clazz,
                parentUID, name, id);

        builder.setUID(objectUID);
        builder.setParentUID(parentUID);
    }

    /**
     * Joins the parts with hyphens. Each part is written with StringBuilder.append(Object), so a
     * null part becomes the text "null". For example, ("a", 3, null) gives "a-3-null", and no
     * parts give an empty string.
     */
    public static String makeIndexName(final Object... comps)
    {
        final StringBuilder buffer = new StringBuilder();

        // The flag puts a separator before every part except the first, so there is neither a
        // leading nor a trailing hyphen.
        boolean addSep = false;
        for (Object comp : comps)
        {
            if (addSep)
                buffer.append("-");
            else
                addSep = true;

            buffer.append(comp);
        }

        return buffer.toString();
    }

    public static void setUID(String parentUID, TPDFederationCluster object)
    {
        // Keyed on the creation time in milliseconds. getCreatedDateTime() must not be null.
        setUIDs(object, parentUID, object.getCreatedDateTime().getTimeInMillis());

    }

    public static void setUID(String parentUID, TPDFederatedSystem object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(String parentUID, TPDMigrationSystem object)
    {
        setUIDs(object, parentUID, object.getName());
    }

    public static void setUID(String parentUID, TPDFederation object)
    {
        setUIDs(object, parentUID, object.getFedUUID());
    }

    public static void setUID(String parentUID, TPDPeer object)
    {
        // Uses the peer name when it is present and falls back to the node WWN when the name is
        // null.
        setUIDs(object, parentUID, object.getPeerName() == null ? object.getNodewwn()
                : object.getPeerName());
    }

    public static void setUID(String parentUID, TPDPeerPath object)
    {
        setUIDs(object, parentUID, object.getLpid());
    }

    public static void setUID(String parentUID, TPDWSAPIConfig object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(String parentUID, TPDVASAConfig object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(String parentUID, TPDCIMConfig object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(String parentUID, TPDSNMPMgr object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(String parentUID, TPDSNMPConfig object)
    {
        setUIDs(object, parentUID, object.getID());
    }

    public static void setUID(String parentUID, TPDAllInitiator object)
    {
        // Keyed on the initiator's name and number through the name-and-id helper.
        setUIDs(object, parentUID, object.getName(), object.getNumber());
    }

    public static void setUID(String parentUID, TPDVolumeLdMap object, String vvName)
    {
        // The key is the volume name supplied by the caller, not a field read from the map.
        setUIDs(object, parentUID, vvName);
    }

}
