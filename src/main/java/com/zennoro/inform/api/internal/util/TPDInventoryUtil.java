/*
 * Turns the component tree of a storage array into flat inventory records for its cages, cage
 * interface cards, magazines, power supplies, SFPs, controller nodes, CPUs, memory modules,
 * internal drives, PCI cards, batteries and system disks. makeInventoryList picks a collector by
 * inventory type. Each collector walks the array's cages, nodes or disks and passes the components
 * it keeps to a type-specific makeInventory overload. Each overload fills a fresh record through
 * shared private helpers that copy manufacturing data, array identity, serial-number fields and
 * the owning cage or node, found with the array's findParent. Missing strings are replaced by the
 * NA or INVALID labels from TPDI18N.
 */
package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc;
import com.zennoro.inform.data.base.TPDHpSerialNumbersIfc;
import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardDC1;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardDC3;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPortSFP;
import com.zennoro.inform.data.cage.TPDCageType;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.cage.TPDMagazine;
import com.zennoro.inform.data.env.TPDBattery;
import com.zennoro.inform.data.env.TPDCagePowerSupply;
import com.zennoro.inform.data.env.TPDNodePowerSupply;
import com.zennoro.inform.data.inventory.TPDBaseInventory;
import com.zennoro.inform.data.inventory.TPDCageCompInventory;
import com.zennoro.inform.data.inventory.TPDCageIFCardInventory;
import com.zennoro.inform.data.inventory.TPDCageInventory;
import com.zennoro.inform.data.inventory.TPDCageMagazineInventory;
import com.zennoro.inform.data.inventory.TPDCagePsInventory;
import com.zennoro.inform.data.inventory.TPDCageSfpInventory;
import com.zennoro.inform.data.inventory.TPDDiskInventory;
import com.zennoro.inform.data.inventory.TPDHpInventoryIfc;
import com.zennoro.inform.data.inventory.TPDHpSaleableInventoryIfc;
import com.zennoro.inform.data.inventory.TPDInventoryType;
import com.zennoro.inform.data.inventory.TPDNodeBatteryInventory;
import com.zennoro.inform.data.inventory.TPDNodeCompInventory;
import com.zennoro.inform.data.inventory.TPDNodeCpuInventory;
import com.zennoro.inform.data.inventory.TPDNodeInternalDriveInventory;
import com.zennoro.inform.data.inventory.TPDNodeInventory;
import com.zennoro.inform.data.inventory.TPDNodePCICardInventory;
import com.zennoro.inform.data.inventory.TPDNodePhysMemoryInventory;
import com.zennoro.inform.data.inventory.TPDNodePsInventory;
import com.zennoro.inform.data.inventory.TPDNodeSfpInventory;
import com.zennoro.inform.data.node.TPDControllerCPU;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.TPDInternalDrive;
import com.zennoro.inform.data.node.TPDPCICard;
import com.zennoro.inform.data.node.TPDPhysicalMemory;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All the operations for the inventory.
 */
public abstract class TPDInventoryUtil {

  /**
   * Maps each listed inventory type to its collector and returns that collector's list. A type not
   * in the switch falls to default and yields null rather than an empty list, so callers must
   * check for null. A null type makes the enum switch throw a NullPointerException.
   */
  public static List<TPDBaseObject> makeInventoryList(TPDInventoryType type, TPDStorageArray array) {
    switch (type) {
      case CAGE: {
        return makeCageInventory(array);
      }
      case CAGE_CARD: {
        return makeCageIFCardInventory(array);
      }
      case CAGE_MAG: {
        return makeCageMagazineInventory(array);
      }
      case CAGE_PS: {
        return makeCagePsInventory(array);
      }
      case CAGE_SFP: {
        return makeCageSfpInventory(array);
      }
      case NODE: {
        return makeNodeInventory(array);
      }
      case NODE_CPU: {
        return makeNodeCpuInventory(array);
      }
      case NODE_MEM: {
        return makeNodePhysMemoryInventory(array);
      }
      case NODE_INTERNAL_DRIVE: {
        return makeNodeIDEDriveInventory(array);
      }
      case NODE_PCI: {
        return makeNodePCICardInventory(array);
      }
      case NODE_PS: {
        return makeNodePsInventory(array);
      }
      case NODE_BATTERY: {
        return makeNodeBatteryInventory(array);
      }
      case NODE_SFP: {
        return makeNodeSfpInventory(array);
      }
      case SYS_DISK: {
        return makeDiskInventory(array);
      }
      default: {
        return null;
      }
    }
  }

  /**
   * Builds one cage record per cage. Like most collectors, it starts from a synchronized list and
   * returns that list empty when the array has no cage list.
   */
  public static List<TPDBaseObject> makeCageInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDDriveCage> cages = array.getCages();

    if (cages == null) {
      return invComps;
    }

    for (TPDDriveCage cage : cages) {
      // The static type of cage is TPDDriveCage, so this call binds directly to the cage overload
      // rather than to the TPDBaseObject dispatcher.
      invComps.add(TPDInventoryUtil.makeInventory(array, cage));
    }

    return invComps;
  }

  /**
   * Collects one record per interface card of every cage. A cage whose card list is null
   * contributes nothing but does not stop the loop.
   */
  public static List<TPDBaseObject> makeCageIFCardInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDDriveCage> cages = array.getCages();

    if (cages == null) {
      return invComps;
    }

    for (TPDDriveCage cage : cages) {
      List<TPDCageInterfaceCard> cards = cage.getInterfaceCards();

      if (cards == null) {
        continue;
      }

      for (TPDBaseObject card : cards) {
        // The cast is needed because the loop variable is declared as TPDBaseObject. Without it,
        // the dispatcher overload would be chosen, which reaches the same card overload through
        // instanceof.
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDCageInterfaceCard) card));
      }
    }

    return invComps;
  }

  /**
   * Collects magazine records across all cages and skips cages that have no magazine list.
   */
  public static List<TPDBaseObject> makeCageMagazineInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDDriveCage> cages = array.getCages();

    if (cages == null) {
      return invComps;
    }
    for (TPDDriveCage cage : cages) {
      List<TPDMagazine> mags = cage.getMagazines();

      if (mags == null) {
        continue;
      }

      for (TPDBaseObject magazine : mags) {
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDMagazine) magazine));
      }
    }

    return invComps;
  }

  /**
   * Collects cage power supply records across all cages. Entries are not deduplicated, so a supply
   * listed twice appears twice.
   */
  public static List<TPDBaseObject> makeCagePsInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDDriveCage> cages = array.getCages();
    if (cages == null) {
      return invComps;
    }

    for (TPDDriveCage cage : cages) {
      List<TPDCagePowerSupply> pss = cage.getPowerSupplies();

      if (pss == null) {
        continue;
      }

      for (TPDBaseObject powerSupply : pss) {
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDCagePowerSupply) powerSupply));
      }
    }

    return invComps;
  }

  public static List<TPDBaseObject> makeCageSfpInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDDriveCage> cages = array.getCages();

    if (cages == null) {
      return invComps;
    }

    for (TPDDriveCage cage : cages) {
      // Only DC2 and DC4 cages are read. SFPs of any other cage type are left out of the list.
      if (cage.getType() != TPDCageType.DC2 && cage.getType() != TPDCageType.DC4) {
        continue;
      }

      List<TPDCageInterfaceCardPortSFP> sfps = cage.getSFPs();

      if (sfps == null) {
        continue;
      }

      for (TPDBaseObject sfp : sfps) {
        // Each element is cast to TPDFCPortSFP so the SFP overload runs. That overload decides
        // from the element's parent in the array whether to build a cage or a node SFP record.
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDFCPortSFP) sfp));
      } // for sfps
    } // for cages

    return invComps;
  }

  /**
   * Builds one node record per controller node, in the array's node order.
   */
  public static List<TPDBaseObject> makeNodeInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      invComps.add(TPDInventoryUtil.makeInventory(array, node));
    }

    return invComps;
  }

  /**
   * Collects CPU records across all nodes and skips nodes with no CPU list. The same walk is
   * repeated below for memory, internal drives and PCI cards.
   */
  public static List<TPDBaseObject> makeNodeCpuInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      List<TPDControllerCPU> list = node.getCPUs();

      if (list == null) {
        continue;
      }

      for (TPDBaseObject cpu : list) {
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDControllerCPU) cpu));
      }
    }

    return invComps;
  }

  public static List<TPDBaseObject> makeNodePhysMemoryInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      List<TPDPhysicalMemory> list = node.getPhysicalMems();

      if (list == null) {
        continue;
      }

      for (TPDBaseObject mem : list) {
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDPhysicalMemory) mem));
      }
    }

    return invComps;
  }

  public static List<TPDBaseObject> makeNodeIDEDriveInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      List<TPDInternalDrive> list = node.getIDEDrives();

      if (list == null) {
        continue;
      }

      for (TPDBaseObject ide : list) {
        invComps.add(TPDInventoryUtil.makeInventory(array, (TPDInternalDrive) ide));
      }
    }

    return invComps;
  }

  public static List<TPDBaseObject> makeNodePCICardInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      List<TPDPCICard> list = node.getPCICards();

      if (list == null) {
        continue;
      }

      for (TPDPCICard pci : list) {
        invComps.add(TPDInventoryUtil.makeInventory(array, pci));
      }
    }

    return invComps;
  }

  /**
   * Collects node power supply records with duplicates removed by UID. A supply reported under two
   * nodes yields one record, built from the first node in list order. For example, if nodes 0 and
   * 1 both list a supply with UID u, the second sighting finds u in psUidSet and is skipped.
   */
  public static List<TPDBaseObject> makeNodePsInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = new ArrayList<TPDBaseObject>();

    Set<String> psUidSet = new HashSet<String>();

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      List<TPDNodePowerSupply> list = node.getPowerSupplies();

      if (list == null) {
        continue;
      }

      for (TPDNodePowerSupply obj : list) {
        // HashSet accepts null, so among supplies with a null UID only the first one found is
        // kept.
        if (!psUidSet.contains(obj.getUID())) {
          psUidSet.add(obj.getUID());

          invComps.add(TPDInventoryUtil.makeInventory(array, obj));
        }
      }
    }

    return invComps;
  }

  /**
   * Deduplicates batteries through the equals and hashCode of TPDBattery rather than by UID, and
   * drops null entries. Only the first of a set of equal batteries, across all nodes, produces a
   * record.
   */
  public static List<TPDBaseObject> makeNodeBatteryInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    Set<TPDBattery> uniqSet = new HashSet<TPDBattery>();
    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      List<TPDBattery> list = node.getBatteries();

      if (list == null) {
        continue;
      }

      for (TPDBattery bat : list) {
        if (bat != null) {
          if (!uniqSet.contains(bat)) {
            invComps.add(TPDInventoryUtil.makeInventory(array, bat));
            uniqSet.add(bat);
          }
        }
      }
    }

    return invComps;
  }

  /**
   * Records the SFP of every FC port of every node; ports without an SFP are skipped.
   */
  public static List<TPDBaseObject> makeNodeSfpInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDControllerNode> nodes = array.getNodes();
    if (nodes == null) {
      return invComps;
    }

    for (TPDBaseObject nodeObj : nodes) {
      TPDControllerNode node = (TPDControllerNode) nodeObj;

      // getFCPorts must return a non-null list for every node, since the list is iterated
      // directly.
      List<TPDFCPort> ports = node.getFCPorts();

      for (TPDFCPort port : ports) {
        TPDFCPortSFP sfp = port.getSFP();

        if (sfp == null) {
          continue;
        }

        invComps.add(TPDInventoryUtil.makeInventory(array, sfp));
      }
    }

    return invComps;
  }

  /**
   * Builds one record per system disk; a null disk list gives an empty result.
   */
  public static List<TPDBaseObject> makeDiskInventory(TPDStorageArray array) {
    List<TPDBaseObject> invComps = Collections.synchronizedList(new ArrayList<TPDBaseObject>());

    List<TPDSystemDisk> disks = array.getDisks();

    if (disks != null) {
      for (TPDSystemDisk disk : disks) {
        invComps.add(TPDInventoryUtil.makeInventory(array, disk));
      }
    }

    return invComps;
  }

  /**
   * Routes a component whose static type is TPDBaseObject to the matching overload by instanceof
   * tests. The casts make each call bind to a specific overload; an uncast call would bind back to
   * this method and recurse. The first matching test wins, so the order decides the result for an
   * object that is an instance of more than one listed type. A null component, or one that matches
   * no test, returns null.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDBaseObject comp) {
    if (comp instanceof TPDDriveCage) {
      return makeInventory(array, (TPDDriveCage) comp);
    }
    if (comp instanceof TPDCageInterfaceCard) {
      return makeInventory(array, (TPDCageInterfaceCard) comp);
    }
    if (comp instanceof TPDMagazine) {
      return makeInventory(array, (TPDMagazine) comp);
    }
    if (comp instanceof TPDCagePowerSupply) {
      return makeInventory(array, (TPDCagePowerSupply) comp);
    }
    if (comp instanceof TPDFCPortSFP) {
      return makeInventory(array, (TPDFCPortSFP) comp);
    }
    if (comp instanceof TPDControllerNode) {
      return makeInventory(array, (TPDControllerNode) comp);
    }
    if (comp instanceof TPDControllerCPU) {
      return makeInventory(array, (TPDControllerCPU) comp);
    }
    if (comp instanceof TPDPhysicalMemory) {
      return makeInventory(array, (TPDPhysicalMemory) comp);
    }
    if (comp instanceof TPDInternalDrive) {
      return makeInventory(array, (TPDInternalDrive) comp);
    }
    if (comp instanceof TPDPCICard) {
      return makeInventory(array, (TPDPCICard) comp);
    }
    if (comp instanceof TPDNodePowerSupply) {
      return makeInventory(array, (TPDNodePowerSupply) comp);
    }
    if (comp instanceof TPDBattery) {
      return makeInventory(array, (TPDBattery) comp);
    }
    if (comp instanceof TPDSystemDisk) {
      return makeInventory(array, (TPDSystemDisk) comp);
    }

    return null; // unknown component type
  }

  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDDriveCage comp) {
    TPDCageInventory inv = new TPDCageInventory();

    setManufacturingData(inv, comp, array);
    setHpSerialNumbers(inv, comp);
    setHpSaleableSerialNumbers(inv, comp);

    inv.setCageType(comp.getType());
    inv.setPosition(comp.getID());

    TPDCageType type = comp.getType();

    // Cages of type DC2, DC4 and DCN1 report their own firmware version. Every other cage type
    // gets the NA label instead.
    if ((type == TPDCageType.DC2) || (type == TPDCageType.DC4)) {
      inv.setFWVersion(comp.getFWVersion());
    } else if (type == TPDCageType.DCN1) {
      inv.setFWVersion(comp.getFWVersion());
    } else {
      inv.setFWVersion(TPDI18N.NA());
    }

    inv.setNodeWWN(comp.getNodeWWN());

    return inv;
  }

  /**
   * Builds a card record. The owning cage comes from findParent and must be a TPDDriveCage, or the
   * cast throws.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDCageInterfaceCard comp) {
    TPDCageIFCardInventory inv = new TPDCageIFCardInventory();

    setManufacturingData(inv, comp, array);
    setHpSerialNumbers(inv, comp);
    setHpSaleableSerialNumbers(inv, comp);

    TPDDriveCage cage = (TPDDriveCage) array.findParent(comp);
    // setCageCompData writes the cage's firmware version into the record first. The branch below
    // then overwrites it with the card's own version or NA, so this call must stay before the
    // branch.
    setCageCompData(inv, cage);

    TPDCageType type = cage.getType();

    // Cards under DC0 and DC1 cages are read as TPDCageInterfaceCardDC1, and cards under DC3 cages
    // as TPDCageInterfaceCardDC3. A card of another class under such a cage throws
    // ClassCastException. For DC3, the model already set by setManufacturingData is replaced by
    // NA.
    if ((type == TPDCageType.DC0) || (type == TPDCageType.DC1)) {
      inv.setFWVersion(((TPDCageInterfaceCardDC1) comp).getFWVersion());
    } else if (type == TPDCageType.DC3) {
      inv.setFWVersion(((TPDCageInterfaceCardDC3) comp).getFWVersion());
      inv.setModel(TPDI18N.NA());
    } else {
      inv.setFWVersion(TPDI18N.NA());
    }

    return inv;
  }

  /**
   * Magazine records use NA instead of INVALID for a missing manufacturer, model, part number or
   * serial number. This overload sets none of the fields that setHpSerialNumbers fills.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDMagazine comp) {
    TPDCageMagazineInventory inv = new TPDCageMagazineInventory();

    setManufacturingData(inv, comp, array, TPDI18N.NA());

    TPDDriveCage cage = (TPDDriveCage) array.findParent(comp);
    setCageCompData(inv, cage);

    return inv;
  }

  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDCagePowerSupply comp) {
    TPDCagePsInventory inv = new TPDCagePsInventory();

    TPDDriveCage cage = (TPDDriveCage) array.findParent(comp);
    setCageCompData(inv, cage);

    inv.setPosition(comp.getID());

    TPDCageType type = cage.getType();

    // For DC0 and DC1 cages, the four manufacturing fields are pre-filled with NA before
    // setManufacturingData runs. That helper writes its fallback only into a record field that
    // reads as null. Assuming the record's getters return what its setters stored, a missing value
    // stays NA here, and a reported value still overwrites it. Example: a DC1 supply with a null
    // model ends with NA, while the same supply in a DC2 cage ends with INVALID.
    if ((type == TPDCageType.DC0) || (type == TPDCageType.DC1)) {
      setManufacturingDataNA(inv);
    }

    setManufacturingData(inv, comp, array);
    setHpSerialNumbers(inv, comp);
    setHpSaleableSerialNumbers(inv, comp);

    return inv;
  }

  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDFCPortSFP comp) {
    TPDBaseObject parent = array.findParent(comp);

    // An SFP whose parent is a cage interface card port becomes a cage SFP record, found through
    // three findParent hops: port, then card, then cage.
    if (parent instanceof TPDCageInterfaceCardPort) {
      TPDCageSfpInventory inv = new TPDCageSfpInventory();

      setManufacturingData(inv, comp, array);

      TPDCageInterfaceCardPort port = (TPDCageInterfaceCardPort) parent;
      TPDCageInterfaceCard card = (TPDCageInterfaceCard) array.findParent(port);
      TPDDriveCage cage = (TPDDriveCage) array.findParent(card);

      setCageCompData(inv, cage);

      inv.setPortName(port.getName());
      inv.setSpeed(comp.getSpeed());

      return inv;
    } else {
      // Any other parent is cast to TPDFCPort and its parent to TPDControllerNode. An SFP under a
      // third kind of parent throws ClassCastException rather than being skipped.
      TPDNodeSfpInventory inv = new TPDNodeSfpInventory();

      setManufacturingData(inv, comp, array);

      TPDFCPort port = (TPDFCPort) parent;
      TPDControllerNode node = (TPDControllerNode) array.findParent(port);

      setNodeCompData(inv, node);

      inv.setSpeed(comp.getSpeed());

      return inv;
    }
  }

  /**
   * Node records carry the node ID as position plus both serial-number field groups.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDControllerNode comp) {
    TPDNodeInventory inv = new TPDNodeInventory();

    setManufacturingData(inv, comp, array);
    setHpSerialNumbers(inv, comp);
    setHpSaleableSerialNumbers(inv, comp);

    inv.setPosition(comp.getID());

    return inv;
  }

  /**
   * The owning node must be a TPDControllerNode. A missing family or stepping becomes INVALID, and
   * speed is copied as returned.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDControllerCPU comp) {
    TPDNodeCpuInventory inv = new TPDNodeCpuInventory();

    setManufacturingData(inv, comp, array);

    TPDControllerNode node = (TPDControllerNode) array.findParent(comp);
    setNodeCompData(inv, node);

    inv.setPosition(comp.getID());

    if (comp.getFamily() != null) {
      inv.setFamily(comp.getFamily());
    } else {
      inv.setFamily(TPDI18N.INVALID());
    }
    inv.setSpeed(comp.getSpeed());

    if (comp.getStepping() != null) {
      inv.setStepping(comp.getStepping());
    } else {
      inv.setStepping(TPDI18N.INVALID());
    }

    return inv;
  }

  /**
   * A missing revision becomes INVALID, while a missing riser becomes NA. The DIMM type comes from
   * the component's getType.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDPhysicalMemory comp) {
    TPDNodePhysMemoryInventory inv = new TPDNodePhysMemoryInventory();

    setManufacturingData(inv, comp, array);

    TPDControllerNode node = (TPDControllerNode) array.findParent(comp);
    setNodeCompData(inv, node);

    inv.setSlotID(comp.getSlotID());

    if (comp.getRevision() != null) {
      inv.setRevision(comp.getRevision());
    } else {
      inv.setRevision(TPDI18N.INVALID());
    }

    inv.setSize(comp.getSize());
    inv.setCacheType(comp.getCacheType());
    inv.setDimmType(comp.getType());

    if (comp.getRiser() != null) {
      inv.setRiser(comp.getRiser());
    } else {
      inv.setRiser(TPDI18N.NA());
    }

    return inv;
  }

  /**
   * Only a missing firmware version gets a fallback; size and drive type are copied as returned.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDInternalDrive comp) {
    TPDNodeInternalDriveInventory inv = new TPDNodeInternalDriveInventory();

    setManufacturingData(inv, comp, array);

    TPDControllerNode node = (TPDControllerNode) array.findParent(comp);
    setNodeCompData(inv, node);

    inv.setPosition(comp.getID());

    if (comp.getFWVersion() != null) {
      inv.setFWVersion(comp.getFWVersion());
    } else {
      inv.setFWVersion(TPDI18N.INVALID());
    }

    inv.setSize(comp.getSize());
    inv.setDriveType(comp.getType());

    return inv;
  }

  /**
   * Only the firmware version gets a fallback; type, revision and maximum port speed are copied as
   * returned.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDPCICard comp) {
    TPDNodePCICardInventory inv = new TPDNodePCICardInventory();

    setManufacturingData(inv, comp, array);

    TPDControllerNode node = (TPDControllerNode) array.findParent(comp);
    setNodeCompData(inv, node);

    if (comp.getFWVersion() != null) {
      inv.setFWVersion(comp.getFWVersion());
    } else {
      inv.setFWVersion(TPDI18N.INVALID());
    }

    inv.setPCIType(comp.getType());
    inv.setRevision(comp.getRevision());
    inv.setPortsMaxSpeed(comp.getPortsMaxSpeed());

    return inv;
  }

  /**
   * Node power supply records keep the supply ID as position and the owning node's ID as node
   * position.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDNodePowerSupply comp) {
    TPDNodePsInventory inv = new TPDNodePsInventory();

    setManufacturingData(inv, comp, array);
    setHpSerialNumbers(inv, comp);
    setHpSaleableSerialNumbers(inv, comp);

    TPDControllerNode node = (TPDControllerNode) array.findParent(comp);
    setNodeCompData(inv, node);

    inv.setPosition(comp.getID());

    return inv;
  }

  /**
   * The battery's parent must be a node power supply, and that supply's parent a controller node.
   * The record stores both the battery ID and the supply ID as positions.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDBattery comp) {
    TPDNodeBatteryInventory inv = new TPDNodeBatteryInventory();

    setManufacturingData(inv, comp, array);
    setHpSerialNumbers(inv, comp);
    setHpSaleableSerialNumbers(inv, comp);

    TPDNodePowerSupply ps = (TPDNodePowerSupply) array.findParent(comp);
    TPDControllerNode node = (TPDControllerNode) array.findParent(ps);

    setNodeCompData(inv, node);

    inv.setPosition(comp.getID());
    inv.setPSPosition(ps.getID());

    inv.setExpDate(comp.getExpirationDate());

    return inv;
  }

  /**
   * The size recorded is the disk's consumable size. Only a missing firmware version is replaced
   * by INVALID.
   */
  public static TPDBaseInventory makeInventory(TPDStorageArray array, TPDSystemDisk comp) {
    TPDDiskInventory inv = new TPDDiskInventory();
    setManufacturingData(inv, comp, array);

    if (comp.getFWVersion() != null) {
      inv.setFWVersion(comp.getFWVersion());
    } else {
      inv.setFWVersion(TPDI18N.INVALID());
    }

    inv.setDevType(comp.getDevType());
    inv.setSpeed(comp.getSpeed());

    inv.setSize(comp.getConsumableSize());
    inv.setDeviceProtocol(comp.getDeviceProtocol());
    inv.setLifeLeftPercent(comp.getLifeLeftPercent());
    inv.setMediaType(comp.getMediaType());

    return inv;
  }

  /**
   * Default form used by most overloads: missing manufacturing strings become INVALID.
   */
  private static void setManufacturingData(
      TPDBaseInventory inv, TPDMfgObject comp, TPDStorageArray array) {
    setManufacturingData(inv, comp, array, TPDI18N.INVALID());
  }

  /**
   * Copies the UID, parent UID, name and four manufacturing strings, then stamps the array's
   * serial number, name and UID onto the record. For each manufacturing string, a non-null
   * component value always wins. Otherwise showlabel is written only if the record field is still
   * null, which lets a caller pre-fill a different label, as the cage power supply overload does
   * with NA.
   */
  private static void setManufacturingData(
      TPDBaseInventory inv, TPDMfgObject comp, TPDStorageArray array, String showlabel) {
    inv.setUID(comp.getUID());
    inv.setParentUID(comp.getParentUID());

    inv.setName(comp.getName());

    if (comp.getManufacturer() != null) {
      inv.setManufacturer(comp.getManufacturer());
    } else if (inv.getManufacturer() == null) {
      inv.setManufacturer(showlabel);
    }

    if (comp.getModel() != null) {
      inv.setModel(comp.getModel());
    } else if (inv.getModel() == null) {
      inv.setModel(showlabel);
    }

    if (comp.getPartNumber() != null) {
      inv.setPartNumber(comp.getPartNumber());
    } else if (inv.getPartNumber() == null) {
      inv.setPartNumber(showlabel);
    }

    if (comp.getSerialNumber() != null) {
      inv.setSerialNumber(comp.getSerialNumber());
    } else if (inv.getSerialNumber() == null) {
      inv.setSerialNumber(showlabel);
    }

    inv.setArraySerial(array.getSerialNumber());
    inv.setArrayName(array.getName());
    inv.setArrayUID(array.getUID());
  }

  /**
   * Pre-fills the same four fields that setManufacturingData falls back on. It affects missing
   * values only when called before that helper.
   */
  private static void setManufacturingDataNA(TPDBaseInventory inv) {
    inv.setManufacturer(TPDI18N.NA());
    inv.setModel(TPDI18N.NA());
    inv.setPartNumber(TPDI18N.NA());
    inv.setSerialNumber(TPDI18N.NA());
  }

  /**
   * Unlike setManufacturingData, each of the four fields is written unconditionally, using INVALID
   * when the component returns null. Any earlier value in the record is therefore overwritten.
   */
  private static void setHpSerialNumbers(TPDHpInventoryIfc inv, TPDHpSerialNumbersIfc comp) {

    if (comp.getAssemblyRevision() != null) {
      inv.setAssemblyRevision(comp.getAssemblyRevision());
    } else {
      inv.setAssemblyRevision(TPDI18N.INVALID());
    }

    if (comp.getCheckSum() != null) {
      inv.setCheckSum(comp.getCheckSum());
    } else {
      inv.setCheckSum(TPDI18N.INVALID());
    }

    if (comp.getHpModelName() != null) {
      inv.setHpModelName(comp.getHpModelName());
    } else {
      inv.setHpModelName(TPDI18N.INVALID());
    }

    if (comp.getSparePartNumber() != null) {
      inv.setSparePartNumber(comp.getSparePartNumber());
    } else {
      inv.setSparePartNumber(TPDI18N.INVALID());
    }
  }

  /**
   * Same rule for the two saleable fields: the component value, or INVALID when it is null.
   */
  private static void setHpSaleableSerialNumbers(
      TPDHpSaleableInventoryIfc inv, TPDHpSaleableSerialNumbersIfc comp) {
    if (comp.getSaleablePartNumber() != null) {
      inv.setSaleablePartNumber(comp.getSaleablePartNumber());
    } else {
      inv.setSaleablePartNumber(TPDI18N.INVALID());
    }

    if (comp.getSaleableSerialNumber() != null) {
      inv.setSaleableSerialNumber(comp.getSaleableSerialNumber());
    } else {
      inv.setSaleableSerialNumber(TPDI18N.INVALID());
    }
  }

  /**
   * Stamps the owning cage's type, its ID as cage position and its name on the record, and sets
   * the record's firmware version from the cage, or INVALID if the cage has none. Callers that
   * need a component's own firmware version must set it after this call.
   */
  private static void setCageCompData(TPDCageCompInventory inv, TPDDriveCage cage) {
    inv.setCageType(cage.getType());
    inv.setCagePosition(cage.getID());
    inv.setCageName(cage.getName());

    if (cage.getFWVersion() != null) {
      inv.setFWVersion(cage.getFWVersion());
    } else {
      inv.setFWVersion(TPDI18N.INVALID());
    }
  }

  /**
   * Node-owned records get only the node ID as node position. A null node throws
   * NullPointerException here.
   */
  private static void setNodeCompData(TPDNodeCompInventory inv, TPDControllerNode node) {

    inv.setNodePosition(node.getID());
  }
}
