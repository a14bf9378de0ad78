/*
 * StandInCimArray: the in-memory model of a STAND-IN source array managed over WBEM (CIM-XML), for
 * runs and tests only. StandInCimServer serves it on the wire.
 *
 * Source arrays of the import subsystem are devices; they are not rebuilt. This plain model holds
 * what such an array's WBEM provider shows: the storage system, its storage processor system and
 * FC ports, its software identity and the provider's own, its services, volumes, hosts (SCSI
 * protocol controllers with their authorized privileges and storage hardware IDs) and the
 * associations between them; and it runs the methods the import plug-ins invoke (ExposePaths,
 * HidePaths, CreateStorageHardwareID), changing what later queries return. An unknown object or a
 * clash is refused as the device refuses it (a return code other than 0/4096, or a CIM error).
 *
 * Kinds: XP and HDS (one provider family, class prefix HITACHI_, namespace root/smis/current,
 * system Name "<model>.<serial>", ExposePaths and HidePaths run as a job) and XiV (prefix IBMTSDS_,
 * namespace root/ibm, system Name "<x>-<serial>" with OtherIdentifyingInfo, methods run at once).
 */
package com.zennoro.inform.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInCimArray {

    /** Kinds of source array, with their model, serial, firmware and the provider's version. */
    public enum Kind {
        XP("HITACHI", "root/smis/current", "P9500", "10001", "70-06-32-00/00"),
        HDS("HITACHI", "root/smis/current", "VSP", "20002", "70-06-32-00/00"),
        XiV("IBMTSDS", "root/ibm", "IBM.2810", "7830003", "11.6.2");

        final String prefix;
        final String namespace;
        final String model;
        final String serial;
        final String firmware;

        Kind(final String prefix, final String namespace, final String model, final String serial,
                final String firmware) {
            this.prefix = prefix;
            this.namespace = namespace;
            this.model = model;
            this.serial = serial;
            this.firmware = firmware;
        }

        boolean hitachi() {
            return "HITACHI".equals(prefix);
        }
    }

    /** One CIM instance: class, key names and typed values (String, String[] for arrays, Inst for references). */
    static final class Inst {
        final String cls;
        final List<String> keys;
        final Map<String, String> types = new LinkedHashMap<>();
        final Map<String, Object> values = new LinkedHashMap<>();

        Inst(final String cls, final String... keys) {
            this.cls = cls;
            this.keys = Arrays.asList(keys);
        }

        Inst set(final String name, final String type, final Object value) {
            types.put(name, type);
            values.put(name, value);
            return this;
        }

        String str(final String name) {
            Object v = values.get(name);
            return v instanceof String ? (String) v : null;
        }
    }

    /** Result of a method: return code and output parameters (name, type, value). */
    static final class Result {
        final long rc;
        final List<Object[]> out = new ArrayList<>();

        Result(final long rc) {
            this.rc = rc;
        }
    }

    static final long OK = 0;
    static final long FAILED = 4;
    static final long INVALID_PARAMETER = 5;
    static final long JOB_STARTED = 4096;
    /** XiV: the requested mapping is not defined. */
    static final long NOT_MAPPED = 45635;

    final Kind kind;
    final List<Inst> instances = new ArrayList<>();
    private final Inst system;
    private final Inst processor;
    private final Inst hardwareIds;
    private int next = 1;

    StandInCimArray(final Kind kind) {
        this.kind = kind;
        String sysName = kind.model + (kind.hitachi() ? "." : "-") + kind.serial;
        system = add(new Inst(cls("StorageSystem"), "CreationClassName", "Name"))
                .set("Name", "string", sysName)
                .set("ElementName", "string", kind.model + " " + kind.serial)
                .set("OperationalStatus", "uint16[]", new String[] {"2"})
                .set("StatusDescriptions", "string[]", new String[] {"OK"});
        if (kind.hitachi()) {
            system.set("OtherIdentifyingInfo", "string[]", new String[] {kind.serial});
        } else {
            system.set("OtherIdentifyingInfo", "string[]", new String[] {kind.model + ".114", kind.serial})
                    .set("CodeLevel", "string", kind.firmware);
        }
        processor = add(new Inst(cls("StorageProcessorSystem"), "CreationClassName", "Name"))
                .set("Name", "string", sysName + ".CL1").set("ElementName", "string", "CL1");
        assoc("ComponentCS", "GroupComponent", system, "PartComponent", processor);
        Inst software = add(new Inst(cls("SoftwareIdentity"), "InstanceID"))
                .set("InstanceID", "string", "firmware").set("VersionString", "string", kind.firmware);
        assoc("InstalledSoftwareIdentity", "System", processor, "InstalledSoftware", software);
        Inst provider = add(new Inst(cls("SoftwareIdentity"), "InstanceID"))
                .set("InstanceID", "string", "provider").set("VersionString", "string", "v7.4.0")
                .set("ElementName", "string", "SMI-S provider");
        assoc("SMISSoftwareIdentity", "Antecedent", provider, "Dependent", system);
        for (int i = 0; i < 2; i++) {
            Inst port = add(new Inst(cls("FCPort"), "CreationClassName", "DeviceID", "SystemCreationClassName",
                    "SystemName"))
                    .set("DeviceID", "string", "CL1-" + (char) ('A' + i))
                    .set("SystemName", "string", processor.str("Name"))
                    .set("SystemCreationClassName", "string", processor.cls)
                    .set("ElementName", "string", "CL1-" + (char) ('A' + i))
                    .set("PermanentAddress", "string", String.format("%s%06X%02X", kind.hitachi() ? "50060E80" : "50017380",
                            Integer.parseInt(kind.serial), i))
                    .set("PortNumber", "uint16", String.valueOf(i));
            assoc("SystemDevice", "GroupComponent", processor, "PartComponent", port);
        }
        hardwareIds = service("StorageHardwareIDManagementService");
        service("ControllerConfigurationService");
    }

    /** Class name of this kind for a base name (the few that differ by kind are named here). */
    String cls(final String base) {
        if (!kind.hitachi()) {
            switch (base) {
                case "StorageVolume":
                    return "IBMTSDS_SEVolume";
                case "AuthorizedPrivilege":
                    return "IBMTSDS_Privilege";
                case "SCSIPCForStorageVolume":
                    return "IBMTSDS_ProtocolControllerForSEUnit";
                default:
                    break;
            }
        }
        return kind.prefix + "_" + base;
    }

    /** A class is one asked for when named alike, or when asked as the CIM_ class of its base name. */
    static boolean isA(final String cls, final String wanted) {
        // Unlike a WBEM server, which answers a query for a class with the instances of its
        // subclasses too, this stub matches a class only by the same name, or by CIM_ followed by
        // the part after the first underscore. So IBMTSDS_SEVolume answers to CIM_SEVolume, not to
        // CIM_StorageVolume. A null or empty class matches everything.
        return wanted == null || wanted.isEmpty() || cls.equalsIgnoreCase(wanted)
                || wanted.equalsIgnoreCase("CIM_" + cls.substring(cls.indexOf('_') + 1));
    }

    private Inst add(final Inst inst) {
        for (String key : inst.keys) {
            if (key.equals("CreationClassName")) {
                inst.set(key, "string", inst.cls);
            }
        }
        instances.add(inst);
        return inst;
    }

    private Inst assoc(final String base, final String role1, final Inst one, final String role2, final Inst two) {
        return add(new Inst(cls(base), role1, role2).set(role1, "ref", one).set(role2, "ref", two));
    }

    private Inst service(final String base) {
        Inst service = add(new Inst(cls(base), "CreationClassName", "Name", "SystemCreationClassName", "SystemName"))
                .set("Name", "string", base).set("SystemCreationClassName", "string", system.cls)
                .set("SystemName", "string", system.str("Name"));
        assoc("HostedService", "Antecedent", system, "Dependent", service);
        return service;
    }

    String systemName() {
        return system.str("Name");
    }

    // ---- what a caller (test) changes behind the library's back ----

    /** Adds a volume of the given size (MiB); returns its DeviceID. */
    synchronized String addVolume(final String name, final long mib) {
        int n = next++;
        String id = kind.hitachi() ? String.format("%04X", 0x100 + n) : systemName() + "-" + (1000 + n);
        Inst volume = add(new Inst(cls("StorageVolume"), "CreationClassName", "DeviceID", "SystemCreationClassName",
                "SystemName"))
                .set("DeviceID", "string", id)
                .set("SystemCreationClassName", "string", system.cls)
                .set("SystemName", "string", systemName())
                .set("ElementName", "string", name)
                .set("OperationalStatus", "uint16[]", new String[] {"2"})
                .set("BlockSize", "uint64", "512")
                .set("ConsumableBlocks", "uint64", String.valueOf(mib * 2048));
        if (kind.hitachi()) {
            volume.set("Name", "string", id)
                    .set("OtherIdentifyingInfo", "string[]",
                            new String[] {String.format("60060E80%08X%016X", Integer.parseInt(kind.serial), n)})
                    .set("ErrorMethodology", "string", "RAID5(3D+1P)")
                    .set("ThinlyProvisioned", "boolean", "false")
                    .set("ConsistsOf", "uint16", "1")
                    .set("Purpose", "string", "")
                    .set("Usage", "uint16", "2");
        } else {
            volume.set("Name", "string", String.format("60017380%08X", Integer.parseInt(kind.serial) * 16 + n))
                    .set("Size", "uint64", String.valueOf(mib * 1024 * 1024));
        }
        assoc("SystemDevice", "GroupComponent", system, "PartComponent", volume);
        return id;
    }

    /** Adds a host (protocol controller) with its initiator WWNs; returns its name. */
    synchronized String addHost(final String name, final String... wwns) {
        if (name.isEmpty() || find(cls("SCSIProtocolController"), "ElementName", name) != null) {
            throw new IllegalArgumentException("host " + name + " exists or has no name");
        }
        Inst privilege = newHost(name);
        for (String wwn : wwns) {
            newHardwareId(wwn, privilege);
        }
        return name;
    }

    private Inst newHost(final String name) {
        int n = next++;
        Inst spc = add(new Inst(cls("SCSIProtocolController"), "CreationClassName", "DeviceID",
                "SystemCreationClassName", "SystemName"))
                .set("DeviceID", "string", "spc" + n)
                .set("SystemCreationClassName", "string", system.cls)
                .set("SystemName", "string", systemName())
                .set("ElementName", "string", name)
                .set("Name", "string", name)
                .set("HostMode", "uint16", "0");
        Inst privilege = add(new Inst(cls("AuthorizedPrivilege"), "InstanceID"))
                .set("InstanceID", "string", kind.prefix + ":privilege" + n);
        assoc("AuthorizedTarget", "Privilege", privilege, "TargetElement", spc);
        return privilege;
    }

    private Inst newHardwareId(final String wwn, final Inst privilege) {
        Inst id = add(new Inst(cls("StorageHardwareID"), "InstanceID"))
                .set("InstanceID", "string", kind.prefix + ":" + systemName() + "-" + (next++))
                .set("StorageID", "string", wwn)
                .set("IDType", "uint16", "2")
                .set("ElementName", "string", wwn);
        assoc("ConcreteDependency", "Antecedent", hardwareIds, "Dependent", id);
        assoc("AuthorizedSubject", "Privilege", privilege, "PrivilegedElement", id);
        return id;
    }

    // ---- queries ----

    synchronized Inst find(final String cls, final String property, final String value) {
        for (Inst inst : instances) {
            if (isA(inst.cls, cls) && value.equalsIgnoreCase(inst.str(property))) {
                return inst;
            }
        }
        return null;
    }

    /** The instance of that class whose keys all match (key names ignore case), or null. */
    synchronized Inst find(final String cls, final Map<String, String> keys) {
        for (Inst inst : instances) {
            if (!isA(inst.cls, cls) || inst.keys.size() != keys.size()) {
                continue;
            }
            boolean match = true;
            for (String key : inst.keys) {
                String given = null;
                for (Map.Entry<String, String> e : keys.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(key)) {
                        given = e.getValue();
                    }
                }
                match &= given != null && given.equals(inst.str(key));
            }
            if (match) {
                return inst;
            }
        }
        return null;
    }

    synchronized List<Inst> enumerate(final String cls) {
        List<Inst> found = new ArrayList<>();
        for (Inst inst : instances) {
            if (isA(inst.cls, cls)) {
                found.add(inst);
            }
        }
        return found;
    }

    /** Associations of the class asked for that refer to the object (in the role asked for). */
    synchronized List<Inst> references(final Inst object, final String assocClass, final String role) {
        List<Inst> found = new ArrayList<>();
        for (Inst inst : instances) {
            if (isA(inst.cls, assocClass) && roleOf(inst, object, role) != null) {
                found.add(inst);
            }
        }
        return found;
    }

    /** Objects at the other end of the associations of the object, of the class (and role) asked for. */
    synchronized List<Inst> associators(final Inst object, final String assocClass, final String resultClass,
            final String role, final String resultRole) {
        List<Inst> found = new ArrayList<>();
        for (Inst assoc : references(object, assocClass, role)) {
            String own = roleOf(assoc, object, role);
            for (Map.Entry<String, Object> e : assoc.values.entrySet()) {
                if (e.getValue() instanceof Inst && !e.getKey().equals(own)
                        && (resultRole == null || resultRole.isEmpty() || e.getKey().equalsIgnoreCase(resultRole))
                        && isA(((Inst) e.getValue()).cls, resultClass) && !found.contains(e.getValue())) {
                    found.add((Inst) e.getValue());
                }
            }
        }
        return found;
    }

    private static String roleOf(final Inst assoc, final Inst object, final String role) {
        for (Map.Entry<String, Object> e : assoc.values.entrySet()) {
            if (e.getValue() == object && (role == null || role.isEmpty() || e.getKey().equalsIgnoreCase(role))) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---- methods ----

    /** Runs a method of a service; args map a parameter name to its values (Strings, or Insts for references). */
    synchronized Result invoke(final Inst target, final String method, final Map<String, List<Object>> args) {
        if (target.cls.equals(cls("ControllerConfigurationService")) && method.equals("ExposePaths")) {
            try {
                return exposePaths(args);
            } catch (NumberFormatException ex) {
                return new Result(INVALID_PARAMETER); // a device number that is no number
            }
        }
        if (target.cls.equals(cls("ControllerConfigurationService")) && method.equals("HidePaths")) {
            return hidePaths(args);
        }
        if (target.cls.equals(cls("StorageHardwareIDManagementService")) && method.equals("CreateStorageHardwareID")) {
            return createStorageHardwareId(args);
        }
        // Any other method or target gives null in this stub, where a WBEM server answers with a
        // CIM error.
        return null;
    }

    /**
     * Exposes volumes (LUNames: their Names) through protocol controllers at device numbers (hex for this
     * provider family, decimal for XiV), and/or gives initiators (InitiatorPortIDs) access through a new host
     * group on target ports (TargetPortIDs) when no controller is given. Validates everything before it changes
     * anything.
     */
    private Result exposePaths(final Map<String, List<Object>> args) {
        List<Object> luNames = arg(args, "LUNames");
        List<Object> numbers = arg(args, "DeviceNumbers");
        List<Object> initiators = arg(args, "InitiatorPortIDs");
        List<Object> targets = arg(args, "TargetPortIDs");
        List<Object> controllers = arg(args, "ProtocolControllers");
        if (luNames.isEmpty() && initiators.isEmpty() || !numbers.isEmpty() && numbers.size() != luNames.size()
                || new java.util.HashSet<>(numbers).size() != numbers.size()
                || !all(controllers, "SCSIProtocolController") || !luNames.isEmpty() && controllers.isEmpty()) {
            return new Result(INVALID_PARAMETER);
        }
        for (Object target : targets) {
            if (find(cls("FCPort"), "PermanentAddress", String.valueOf(target)) == null) {
                return new Result(INVALID_PARAMETER);
            }
        }
        for (Object initiator : initiators) {
            if (find(cls("StorageHardwareID"), "StorageID", String.valueOf(initiator)) != null) {
                return new Result(FAILED);
            }
        }
        int radix = kind.hitachi() ? 16 : 10;
        List<Inst> volumes = new ArrayList<>();
        for (int i = 0; i < luNames.size(); i++) {
            Inst volume = find(cls("StorageVolume"), "Name", String.valueOf(luNames.get(i)));
            if (volume == null) {
                return new Result(INVALID_PARAMETER);
            }
            volumes.add(volume);
            for (Object spc : controllers) {
                for (Inst lun : references((Inst) spc, cls("SCSIPCForStorageVolume"), "Antecedent")) {
                    boolean sameVolume = lun.values.get("Dependent") == volume;
                    boolean sameNumber = !numbers.isEmpty() && Long.parseLong(lun.str("DeviceNumber"), radix)
                            == Long.parseLong(String.valueOf(numbers.get(i)), radix);
                    if (!numbers.isEmpty() && sameVolume != sameNumber) {
                        return new Result(FAILED); // volume exposed at another number, or number taken
                    }
                }
            }
        }
        List<Object> spcs = new ArrayList<>(controllers);
        if (!initiators.isEmpty()) {
            Inst privilege;
            if (spcs.isEmpty()) {
                privilege = newHost("hostgroup" + next);
                spcs.add(associators(privilege, cls("AuthorizedTarget"), "", "", "").get(0));
            } else {
                privilege = associators((Inst) spcs.get(0), cls("AuthorizedTarget"), "", "", "").get(0);
            }
            for (Object initiator : initiators) {
                newHardwareId(String.valueOf(initiator), privilege);
            }
        }
        for (Object spc : spcs) {
            for (int i = 0; i < volumes.size(); i++) {
                Inst volume = volumes.get(i);
                if (associators((Inst) spc, cls("SCSIPCForStorageVolume"), "", "", "").contains(volume)) {
                    continue;
                }
                long number = numbers.isEmpty() ? freeNumber((Inst) spc, radix)
                        : Long.parseLong(String.valueOf(numbers.get(i)), radix);
                assoc("SCSIPCForStorageVolume", "Antecedent", (Inst) spc, "Dependent", volume)
                        .set("DeviceNumber", "string", Long.toString(number, radix));
            }
        }
        return done();
    }

    /**
     * Hides volumes (LUNames, as for ExposePaths; DeviceAccesses, when given, one per volume) from protocol
     * controllers: their LUN mappings there go. A volume not exposed through one of them is skipped (as ExposePaths
     * skips one exposed already) by this provider family; XiV answers that the mapping is not defined.
     */
    private Result hidePaths(final Map<String, List<Object>> args) {
        List<Object> luNames = arg(args, "LUNames");
        List<Object> accesses = arg(args, "DeviceAccesses");
        List<Object> controllers = arg(args, "ProtocolControllers");
        if (luNames.isEmpty() || controllers.isEmpty() || !all(controllers, "SCSIProtocolController")
                || !accesses.isEmpty() && accesses.size() != luNames.size()) {
            return new Result(INVALID_PARAMETER);
        }
        List<Inst> luns = new ArrayList<>();
        for (Object name : luNames) {
            Inst volume = find(cls("StorageVolume"), "Name", String.valueOf(name));
            if (volume == null) {
                return new Result(INVALID_PARAMETER);
            }
            for (Object spc : controllers) {
                int before = luns.size();
                for (Inst lun : references((Inst) spc, cls("SCSIPCForStorageVolume"), "Antecedent")) {
                    if (lun.values.get("Dependent") == volume) {
                        luns.add(lun);
                    }
                }
                if (luns.size() == before && !kind.hitachi()) {
                    return new Result(NOT_MAPPED);
                }
            }
        }
        instances.removeAll(luns);
        return done();
    }

    /** A method's success: at once for XiV, as a job (done at once) for this provider family. */
    private Result done() {
        if (!kind.hitachi()) {
            return new Result(OK);
        }
        Result result = new Result(JOB_STARTED); // this provider runs it as a job, done at once
        // The job is made already finished (JobState 7, Completed; OperationalStatus OK and
        // Completed), so a caller that polls it never sees it running. A job whose start is
        // reported with 4096 may otherwise still be running when that code comes back.
        Inst job = add(new Inst(cls("ConcreteJob"), "InstanceID"))
                .set("InstanceID", "string", kind.prefix + ":job" + (next++))
                .set("OperationalStatus", "uint16[]", new String[] {"2", "17"})
                .set("JobState", "uint16", "7")
                .set("JobStatus", "string", "COMPLETED")
                .set("ErrorCode", "uint16", "0");
        result.out.add(new Object[] {"Job", "ref", job});
        return result;
    }

    private long freeNumber(final Inst spc, final int radix) {
        long number = 0;
        for (Inst lun : references(spc, cls("SCSIPCForStorageVolume"), "Antecedent")) {
            number = Math.max(number, Long.parseLong(lun.str("DeviceNumber"), radix) + 1);
        }
        return number;
    }

    /**
     * Creates a storage hardware ID for StorageID (a port WWN): in the host of HardwareID when one is given,
     * else in a host of its own (ElementName, or a name of the provider's choosing).
     */
    private Result createStorageHardwareId(final Map<String, List<Object>> args) {
        List<Object> storageId = arg(args, "StorageID");
        List<Object> joined = arg(args, "HardwareID");
        if (storageId.size() != 1 || String.valueOf(storageId.get(0)).isEmpty() || !all(joined, "StorageHardwareID")) {
            return new Result(INVALID_PARAMETER);
        }
        String wwn = String.valueOf(storageId.get(0));
        if (find(cls("StorageHardwareID"), "StorageID", wwn) != null) {
            return new Result(FAILED);
        }
        Inst privilege;
        if (joined.isEmpty()) {
            List<Object> name = arg(args, "ElementName");
            privilege = newHost(name.isEmpty() ? "host_" + wwn.toLowerCase() : String.valueOf(name.get(0)));
        } else {
            privilege = associators((Inst) joined.get(0), cls("AuthorizedSubject"), "", "", "").get(0);
        }
        Result result = new Result(OK);
        result.out.add(new Object[] {"HardwareID", "ref", newHardwareId(wwn, privilege)});
        return result;
    }

    /** Whether every reference given names a known object of that class. */
    private boolean all(final List<Object> refs, final String base) {
        for (Object ref : refs) {
            if (!(ref instanceof Inst) || !isA(((Inst) ref).cls, cls(base))) {
                return false;
            }
        }
        return true;
    }

    private static List<Object> arg(final Map<String, List<Object>> args, final String name) {
        for (Map.Entry<String, List<Object>> e : args.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return new ArrayList<>();
    }
}
