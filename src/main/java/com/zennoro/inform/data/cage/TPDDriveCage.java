package com.zennoro.inform.data.cage;

import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDHpSaleableMfgObject;
import com.zennoro.inform.data.base.TPDLedState;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.env.TPDCageCoolingFan;
import com.zennoro.inform.data.env.TPDCagePowerSupply;
import com.zennoro.inform.data.env.TPDFan;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * TPD Atlas Drive Cage.
 *
 */
public abstract class TPDDriveCage extends TPDHpSaleableMfgObject {

    private static final long serialVersionUID = 1L;

    /**
     * Drive Cage NodeWWN.
     */
    private BigInteger nodeWWN = null;

    /**
     * The system-configured type of the cage.
     */
    private TPDCageType type = TPDCageType.UNKNOWN;

    /**
     * the sub-type as itentified from the hardware. must be set by the subclasses.how to interpret this field is up to the
     * child classes since the base class does not known all types.
     */
    private TPDXlatType subType = null;

    /**
     * Drive Cage location.
     */
    private String location = null;

    /**
     * The loop split setting for the node pairs.
     */
    private boolean loopSplit = false;

    /**
     * Daisy chain - position on interface loop A.
     */
    private short chainPosLoopA = -1;

    /**
     * Daisy chain - position on interface loop B.
     */
    private short chainPosLoopB = -1;

    /**
     * available device types - see the TPDDevType enum for more detil.
     */
    List<TPDDevType> availDevTypes = null;

    /**
     * Indicates if the End-of-shelf is active.
     */
    private boolean eos = false;

    /**
     * Interface cards contained in the Drive Cage. has to be synchronizedList
     */
    protected List<TPDCageInterfaceCard> interfaceCards = Collections
            .synchronizedList(new ArrayList<TPDCageInterfaceCard>());

    /**
     * Magazines contained in the Drive Cage. has to be synchronizedList
     */
    private List<TPDMagazine> magazines = Collections.synchronizedList(new ArrayList<TPDMagazine>());

    /**
     * Disks contained in the Drive Cage. has to be synchronizedList
     */
    private List<TPDCageDisk> disks = Collections.synchronizedList(new ArrayList<TPDCageDisk>());

    /**
     * Power supplies contained in the Drive Cage. has to be synchronizedList
     */
    private List<TPDCagePowerSupply> powerSupplies = Collections.synchronizedList(new ArrayList<TPDCagePowerSupply>());

    /**
     * Cooling fans contained in the Drive Cage. has to be synchronizedList
     */
    protected List<TPDCageCoolingFan> coolingFans = Collections.synchronizedList(new ArrayList<TPDCageCoolingFan>());

    /**
     * Number of slots for each type of cage.
     */
    private static final Object[][] MAX_SLEDS = { { TPDCageType.DC0, 8 }, { TPDCageType.DC1, 5 }, { TPDCageType.DC2, 10 },
            { TPDCageType.DC3, 16 }, { TPDCageType.DC4, 10 }, { TPDCageType.DCS1, 24 }, { TPDCageType.DCS2, 24 },
            { TPDCageType.DCS3, 12 }, { TPDCageType.DCS4, 24 }, { TPDCageType.DCS5, 12 }, { TPDCageType.DCS6, 24 },
            { TPDCageType.DCS7, 24 }, { TPDCageType.DCS8, 24 }, { TPDCageType.DCN1, 24 }, { TPDCageType.DCN2, 24 },
            { TPDCageType.DCN3, 12 }, { TPDCageType.DCN4, 24 } };

    /**
     * a static map from a cage type to it's form factor; "null" is not the value in this static map.
     */
    private static ImmutableMap.Builder<TPDCageType, String> imBuilder = new ImmutableMap.Builder<>();
    /**
     * Built once in the static block from every TPDCageType value, so each type maps to LFF, SFF
     * or the invalid string and getFormFactor never returns null for a non-null type.
     */
    private static final ImmutableMap<TPDCageType, String> cageFormFactorMap;

    static {
        String LFF = TPDI18N.getString("API", "TPDDriveCage.LFF");
        String SFF = TPDI18N.getString("API", "TPDDriveCage.SFF");
        // Strings are resolved once at class load, so a locale change later does not alter these
        // values.
        String UNKNOWN = TPDI18N.INVALID();

        for (TPDCageType cageType : TPDCageType.values()) {
            switch (cageType) {
            case DC0:
            case DC1:
            case DC2:
            case DC3:
            case DC4:
            case DCS3:
            case DCS5:
            case DCS7:
            case DCN3:
            case DCS9:
                imBuilder.put(cageType, LFF);
                break;
            case DCS1:
            case DCS2:
            case DCN1:
            case DCS4:
            case DCS6:
            case DCS8:
            case DCN2:
            case DCN4:
            case DCS10:
                imBuilder.put(cageType, SFF);
                break;
            // Any cage type not listed, including UNKNOWN and types added later, maps to the
            // invalid string.
            default:
                imBuilder.put(cageType, UNKNOWN);
                break;
            }
        }
        cageFormFactorMap = imBuilder.build();
    }// end static constructor

    /**
     * Constructor.
     */
    protected TPDDriveCage() {
    }

    /**
     * Constructor.
     *
     * @param UID
     *            Drive cage UID.
     * @param parentUID
     *            parentUID Parent UID.
     */
    protected TPDDriveCage(String UID, String parentUID) {
        super(UID, parentUID);
    }

    /**
     * Sets the Node WWN.
     *
     * @param nodeWWN
     *            node WWN.
     */
    public void setNodeWWN(BigInteger nodeWWN) {
        this.nodeWWN = nodeWWN;
    }

    /**
     * Sets the Drive Cage type.
     *
     * @param type
     *            Drive Cage type.
     */
    public void setType(TPDCageType type) {
        this.type = type;
    }

    /**
     * Sets the Drive Cage sub-type.
     *
     * @param subType
     *            Drive Cage sub-type.
     */
    public void setSubType(TPDXlatType subType) {
        this.subType = subType;
    }

    /**
     * Set the cage's location if known. (used to form the cage location string, i.e. 1:1:1)
     *
     * @param location
     *            String to to be used as the cage's location.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Sets loop split.
     *
     * @param loopSplit
     *            was loop split.
     */
    public void setLoopSplit(boolean loopSplit) {
        this.loopSplit = loopSplit;
    }

    /**
     * Sets the chain pos on Loop A.
     *
     * @param chainPosLoopA
     *            chain position.
     */
    public void setChainPosLoopA(short chainPosLoopA) {
        this.chainPosLoopA = chainPosLoopA;
    }

    /**
     * Sets the chain pos on loop B.
     *
     * @param chainPosLoopB
     *            chain position.
     */
    public void setChainPosLoopB(short chainPosLoopB) {
        this.chainPosLoopB = chainPosLoopB;
    }

    @Override
    public void setLocateON(boolean locateON) {
        // Changing the locate flag stamps the modified time before the value is set, so observers
        // see a change time for this update.
        super.setAtlasModified(Calendar.getInstance());
        this.locateON = locateON;
    }

    @Override
    public void setSafeToRemove(boolean safeToRemove) {
        // Same as setLocateON: record the modification time, then store the flag.
        super.setAtlasModified(Calendar.getInstance());
        this.safeToRemove = safeToRemove;
    }

    /**
     * gets the FW version of the drive cage.
     *
     * @return the FW version of the drive cage
     */
    public abstract String getFWVersion();

    /**
     * Set the availDevTypes (can be null).
     *
     * @param availDevTypes
     *            A list of device type that are available.
     */
    public void setAvailDevTypes(List<TPDDevType> availDevTypes) {
        this.availDevTypes = availDevTypes;
    }

    /**
     * Sets the interface cards contained in the drive cage.
     *
     * @param interfaceCards
     *            list of interface cards.
     */
    public void setInterfaceCards(@Nonnull List<TPDCageInterfaceCard> interfaceCards) {
        // The passed list is stored as given, so the synchronized wrapping the field comment asks
        // for is up to the caller.
        this.interfaceCards = interfaceCards;
    }

    /**
     * sets the cooling fans for the cage to description.
     *
     * @param coolingFans
     *            List of cooling fans
     */
    public void setCoolingFans(List<TPDCageCoolingFan> coolingFans) {
        this.coolingFans = coolingFans;
    }

    /**
     * There is only one CoolingFan for the DriveCage (instead of one for each PowerSupply) therefore this object is
     * being put in a list for consistancy.
     *
     * @param coolingFan
     *            the cooling fan object for the cage
     */
    public void setCoolingFan(TPDCageCoolingFan coolingFan) {
        // A fresh synchronized list replaces any earlier fan list, so one cooling fan is held; a
        // null fan is stored as a one-element list.
        List<TPDCageCoolingFan> tmpCoolingFans = Collections.synchronizedList(new ArrayList<TPDCageCoolingFan>());
        tmpCoolingFans.add(coolingFan);
        this.coolingFans = tmpCoolingFans;
    }

    /**
     * Sets the magazines contained in the drive cage.
     *
     * @param magazines
     *            Magazines contained in the drive cage
     */
    public void setMagazines(List<TPDMagazine> magazines) {
        this.magazines = magazines;
    }

    /**
     * Sets the disks contained in the drive cage.
     *
     * @param disks
     *            disks contained in the drive cage.
     */
    public void setDisks(List<TPDCageDisk> disks) {
        this.disks = disks;
    }

    /**
     * Sets the power supplies contained in the drive cage.
     *
     * @param powerSupplies
     *            power supplies.
     */
    public void setPowerSupplies(List<TPDCagePowerSupply> powerSupplies) {
        this.powerSupplies = powerSupplies;
    }

    /**
     * Set indicator if the End-of-shelf is active.
     *
     * @param eos
     *            End-of-shelf indicator
     */
    public void setEOS(boolean eos) {
        this.eos = eos;
    }

    /**
     * Gets Node WWN.
     *
     * @return nodeWWN nodeWwn.
     */
    public BigInteger getNodeWWN() {
        return nodeWWN;
    }

    public TPDCageType getType() {
        return type;
    }

    /**
     * Gets sub-type.
     *
     * @return subtype.
     */
    public TPDXlatType getSubType() {
        return subType;
    }

    /**
     * a String representation of the cage's form factor: either LFF (large form factor) or SFF (small form factor). If
     * unknown then the value returned is TPDI18N.INVALID()
     *
     * @return the form factor if known, else TPDI18N.INVALID()
     */
    public String getFormFactor() {
        // ImmutableMap.get returns null for a null key, so setType(null) makes this return null.
        return cageFormFactorMap.get(this.type);
    }// end getFormFactor()

    /**
     * Gets drive cage location.
     *
     * @return location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Was loop split.
     *
     * @return loopSplit.
     */
    public boolean isLoopSplit() {
        return loopSplit;
    }

    /**
     * Returns the chain pos on Loop A.
     *
     * @return chain position.
     */
    public short getChainPosLoopA() {
        return chainPosLoopA;
    }

    /**
     * Returns the chain pos on loop B.
     *
     * @return chain position.
     */
    public short getChainPosLoopB() {
        return chainPosLoopB;
    }

    @Override
    public boolean getLocateON() {
        return locateON;
    }

    @Override
    public boolean getSafeToRemove() {
        return safeToRemove;
    }

    /**
     * Gets the availDevTypes (can be null).
     *
     * @return A list of device types that are available.
     */
    public List<TPDDevType> getAvailDevTypes() {
        return availDevTypes;
    }

    /**
     * Gets the interface cards contained in the drive cage.
     *
     *
     * @return list of interface cards.
     */
    @Nonnull
    public List<TPDCageInterfaceCard> getInterfaceCards() {
        return interfaceCards;
    }

    public List<TPDMagazine> getMagazines() {
        return magazines;
    }

    public List<TPDCageDisk> getDisks() {
        return disks;
    }

    /**
     * Get indicator if the End-of-shelf is active.
     *
     * @return End-of-shelf indicator
     */
    public boolean isEOS() {
        return eos;
    }

    /**
     * Gets disk connected to the A or B side of a DC2 or DC4 cage.
     *
     * @param leftSide
     *            true if the disks of the left side of the shelf are to be returned, false for the right side.
     * @return the disks in the magazines on the requested side, or null if the loop is not split, there are no
     *         magazines or the cage is neither DC2 nor DC4.
     */
    public List<TPDCageDisk> getDisks(boolean leftSide) {
        // Left and right sides exist only when the loop is split, so an unsplit cage returns null
        // rather than an empty list.
        if (!loopSplit || magazines == null) {
            return null;
        }
        if (type != TPDCageType.DC2 && type != TPDCageType.DC4) {
            return null;
        }

        List<TPDCageDisk> diskDrives = Collections.synchronizedList(new ArrayList<TPDCageDisk>());

        for (TPDBaseObject obj : magazines) {
            // This cast assumes every magazine in a DC2 or DC4 cage is a TPDMagazineDC2; the type
            // check above is what keeps other magazine classes out of this loop.
            TPDMagazineDC2 mag = (TPDMagazineDC2) obj;
            if (mag.getLeftSide() == leftSide) {
                String magUID = mag.getUID();
                if (disks != null) {
                    for (TPDCageDisk disk : disks) {
                        // Disks are tied to magazines through the parent UID; a disk with a null
                        // parent UID throws here.
                        if (disk.getParentUID().equals(magUID)) {
                            diskDrives.add(disk);
                        }
                    }
                }
            }
        }
        return diskDrives;
    }

    /**
     * Gets the power supplies contained in the drive cage.
     *
     * @return power supplies.
     */
    public List<TPDCagePowerSupply> getPowerSupplies() {
        return powerSupplies;
    }

    /**
     * returns true if the chain pos on loopA or the chain pos on loopB are set (>0).
     *
     * @return true if the chain pos on loopA or the chain pos on loopB are set (>0).
     */
    public boolean getIsDaisyChained() {
        // Chain positions start at -1, and only positive values count, so position 0 is not
        // daisy-chained.
        if (chainPosLoopA > 0 || chainPosLoopB > 0) {
            return true;
        }
        return false;
    }

    /**
     * looks over the magazines and disks to determine how disks are contained in the drive cage.
     *
     * @return count of disk drives contained in the cage at array[0];disk drives on the left side are contained in the
     *         array[1]; disk drives on right side are contained in the array[2];
     */
    public int[] getDiskCount() {
        int[] count = new int[3];
        count[2] = 0;
        count[1] = 0;
        count[0] = 0;
        if (magazines == null) {
            return count;
        }

        for (TPDBaseObject obj : magazines) {
            // count[0] sums every magazine's disk count, whatever the magazine class. Example:
            // magazines with 4 left and 3 right disks give {7, 4, 3}.
            TPDMagazine mag = (TPDMagazine) obj;
            count[0] += mag.getDiskCount();
            if (mag instanceof TPDMagazineDC2) {
                TPDMagazineDC2 dc2 = (TPDMagazineDC2) mag;
                // A DC2 magazine that reports neither side still adds to the total in count[0], so
                // count[1] + count[2] can be less than count[0].
                if (dc2.getLeftSide() == true) {
                    count[1] += mag.getDiskCount();
                } else if (dc2.getRightSide() == true) {
                    count[2] += mag.getDiskCount();
                }
            }
        }
        return count;
    }// end getDiskCount()

    /**
     * get the cage interface card port that is connected to the node port's that's head of loop A. At the time this
     * method is called it is assumed that this drive cage is on loop A.
     *
     * @return the cage interface card port that is connected to the node port for loop A. The node port can be
     *         determined by calling getNodePort() on the TPDCageInterfaceCardPort that is returned. If null is
     *         returned then no node port for loop A was found.
     */
    public TPDCageInterfaceCardPort getLoopANodePort() {
        if (interfaceCards == null) {
            return null;
        }

        for (TPDBaseObject obj : interfaceCards) {
            TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;
            TPDCageInterfaceCardPort port = card.findPort(true);
            if (port != null) {
                return port;
            }
        }
        return null;
    } // end getLoopANodePort

    /**
     * get the cage interface card port that is connected to the node port's that's head of loop B. At the time this
     * method is called it is assumed that this drive cage is on loop B.
     *
     * @return the cage interface card port that is connected to the node port for loop B. The node port can be
     *         determined by calling getNodePort() on the TPDCageInterfaceCardPort that is returned. If null is
     *         returned then no node port for loop B was found.
     */
    public TPDCageInterfaceCardPort getLoopBNodePort() {
        if (interfaceCards == null) {
            return null;
        }

        for (TPDBaseObject obj : interfaceCards) {
            TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;
            TPDCageInterfaceCardPort port = card.findPort(false);
            if (port != null) {
                return port;
            }
        }
        return null;
    } // end getLoopBNodePort

    /**
     * get the cage interface card ports that are connected to the node port's that are head of loop A. At the time this
     * method is called it is assumed that this drive cage is on loop A.
     *
     * @return the cage interface card ports that are connected to the node port for loop A. The node port can be
     *         determined by calling getNodePort() on the TPDCageInterfaceCardPort that is returned.
     */
    public TPDCageInterfaceCardPort[] getLoopANodePorts() {
        // DC3 cages expose four loop indexes per loop and all other types two; the array is
        // indexed by loop index, so slots with no matching port stay null.
        int portsCount = 2;
        if (type == TPDCageType.DC3) {
            portsCount = 4;
        }
        TPDCageInterfaceCardPort[] ports = new TPDCageInterfaceCardPort[portsCount];
        if (interfaceCards == null) {
            return ports;
        }

        // For each loop index the last matching card wins, because later cards overwrite earlier
        // entries.
        for (int loopIndex = 0; loopIndex < portsCount; loopIndex++) {
            for (TPDBaseObject obj : interfaceCards) {
                TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;

                if (card.isLoopA()) {
                    TPDCageInterfaceCardPort port = card.getPort(true, loopIndex);

                    if (port != null) {
                        ports[loopIndex] = port;
                    }
                }
            }
        }
        return ports;
    } // end getLoopANodePorts

    /**
     * get the cage interface card ports that are connected to the node port's that are head of loop B. At the time this
     * method is called it is assumed that this drive cage is on loop B.
     *
     * @return the cage interface card ports that are connected to the node port for loop B. The node port can be
     *         determined by calling getNodePort() on the TPDCageInterfaceCardPort that is returned.
     */
    public TPDCageInterfaceCardPort[] getLoopBNodePorts() {
        int portsCount = 2;
        if (type == TPDCageType.DC3) {
            portsCount = 4;
        }
        TPDCageInterfaceCardPort[] ports = new TPDCageInterfaceCardPort[portsCount];
        if (interfaceCards == null) {
            return ports;
        }

        // For each loop index the last loop-B card with a port there overwrites earlier ones.
        for (int loopIndex = 0; loopIndex < portsCount; loopIndex++) {
            for (TPDBaseObject obj : interfaceCards) {
                TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;

                if (card.isLoopB()) {
                    TPDCageInterfaceCardPort port = card.getPort(false, loopIndex);

                    if (port != null) {
                        ports[loopIndex] = port;
                    }
                }
            }
        }
        return ports;
    } // end getLoopBNodePorts

    /**
     * Gets the total number of magazine slots for the cage.
     *
     * @return number of slots supported by the drive cage
     */
    public int getTotalMagazineSlots() {

        // Linear lookup in MAX_SLEDS; types missing from the table, such as DCS9, DCS10 or
        // UNKNOWN, give 0 slots.
        for (int i = 0; i < MAX_SLEDS.length; i++) {
            TPDCageType temp = (TPDCageType) MAX_SLEDS[i][0];
            if (temp == type) {
                // The second column holds autoboxed ints, so the cast to Integer is exact.
                // Example: DCS3 returns 12.
                return (Integer) MAX_SLEDS[i][1];
            }
        }

        return 0;

    }

    /**
     * Gets the number of magazine slots used for the cage.
     *
     * @return the number of slots used on the drive cage.
     */
    public int getUsedMagazineSlots() {
        if (magazines != null) {
            // Counts magazine objects present, not the slot positions they occupy.
            return magazines.size();
        }
        return 0;
    }

    /**
     * returns speed the cage is running at. in the event that two speed exist on the cage, the slowest speed will be
     * the one that is returned.
     *
     * @return speed
     */
    public TPDXlatType getSpeed() {
        TPDXlatType cageSpeed = null;

        if (interfaceCards == null) {
            return cageSpeed;
        }

        for (TPDBaseObject obj : interfaceCards) {
            TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;
            TPDXlatType cardSpeed = card.getSpeed();

            // Cards reporting no speed are ignored; if none report one, null is returned.
            if (cardSpeed == null) {
                continue;
            }
            if (cageSpeed == null) {
                cageSpeed = cardSpeed;
            } else {
                // compareTo returns exactly 1 only for enums with two constants or custom
                // implementations; a Comparable returning another positive value would leave the
                // faster speed in place. The lower-ordered value is kept as the slowest speed.
                if (cageSpeed.compareTo(cardSpeed) == 1) {
                    cageSpeed = cardSpeed;
                }
            }
        }
        return cageSpeed;
    }

    /**
     * This method returns a list of information about components having state which doesn't have an overall alert
     * color.
     *
     * @return List of information messages
     */
    public List<String> getComponentsStatesDescr() {
        List<String> states = Collections.synchronizedList(new ArrayList<String>());
        if (magazines != null) {
            for (TPDBaseObject obj : magazines) {
                TPDMagazine mag = (TPDMagazine) obj;
                states.addAll(mag.getComponentsStatesDescr());
            }
        }
        if (interfaceCards != null) {
            // Loop states are added only when interfaceCards is set because getLoopsStatesDescr
            // iterates the cards without a null check.
            states.addAll(this.getLoopsStatesDescr());
            for (TPDBaseObject obj : interfaceCards) {
                TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;
                states.addAll(card.getComponentsStatesDescr());
            }
        }
        if (powerSupplies != null) {
            for (TPDBaseObject obj : powerSupplies) {
                TPDCagePowerSupply ps = (TPDCagePowerSupply) obj;
                // The end-of-shelf flag is passed so the power supply can judge its own state; a
                // null result means no message.
                String stateDescr = ps.getComponentsStatesDescr(eos);
                if (stateDescr != null) {
                    states.add(stateDescr);
                }
            }
        }

        if (coolingFans != null) {
            for (TPDCageCoolingFan fan : coolingFans) {
                states.addAll(fan.getComponentsStatesDescr());
            }
        }

        return states;
    }

    /**
     *
     * @param states
     *            - list of current states to add to.
     * @param ports
     *            - list of ports to iterate.
     * @param cardName
     *            - name of the card the port comes from.
     */
    private void addDCSLoopStates(final List<String> states, final List<TPDCageInterfaceCardPort> ports,
            final String cardName) {

        if (ports == null || ports.isEmpty()) {
            return;
        }

        for (TPDCageInterfaceCardPort port : ports) {
            String portName = TPDI18N.formatWithBundle("LOCALIZED_API", "IfcSasPort.name", cardName, port.getName());
            int loopIdx = port.getLoopIndex();
            // only loop indexes 0 and 1 are reported
            if (loopIdx == 0 || loopIdx == 1) {
                TPDCageInterfaceCardPortDCS sasPort = (TPDCageInterfaceCardPortDCS) port;
                String stateMeaning = sasPort.getAbnormalStateString();
                if (stateMeaning != null) {
                    states.add(portName + " " + stateMeaning);
                }
            }
        }
    }

    /**
     * add the DC3 loop states to the list for the ports.
     *
     * @param states
     *            list of states to add to.
     * @param ports
     *            ports to check their states.
     * @param loop
     *            identifier for the loop... either A or B
     */
    private void addDC3LoopStates(final List<String> states, final List<TPDCageInterfaceCardPort> ports,
            final String loop) {

        if (ports == null || ports.isEmpty()) {
            return;
        }

        for (TPDCageInterfaceCardPort port : ports) {
            int loopIdx = port.getLoopIndex();
            String portName = TPDI18N.formatWithBundle("LOCALIZED_API", "IfcPort.name", loop, loopIdx);
            TPDCageInterfaceCardPortDC3 dc3port = (TPDCageInterfaceCardPortDC3) port;
            TPDComponentState state = dc3port.getLoopState();
            if (state != null) {
                // Normal loops are skipped so that only abnormal states are reported, and a null
                // actual state adds no message.
                if (state.getOverall() == TPDOverallState.NORMAL) {
                    continue;
                }
                // we have a non-normal state so add
                if (state.getActual() != null) {
                    states.add(portName + " " + state.getActual().getDescription());
                }
            } // end if DC3 port state not null
        } // end loop through all the ports
    }

    /**
     * looks at the loops and adds in some descriptors based upon various states of the ports.
     *
     * @return information messages describing the states.
     */
    private List<String> getLoopsStatesDescr() {
        List<String> states = Collections.synchronizedList(new ArrayList<String>());

        List<TPDCageInterfaceCardPort> portsA = getPorts(true);
        List<TPDCageInterfaceCardPort> portsB = getPorts(false);

        // DC3 reports per-port loop states, the listed DCS/DCN types report per-card SAS port
        // states, and every other type only reports a whole loop as failed.
        if (this.type == TPDCageType.DC3) {
            addDC3LoopStates(states, portsA, "A");
            addDC3LoopStates(states, portsB, "B");
        } else if (this.type == TPDCageType.DCS1 || this.type == TPDCageType.DCS2 || this.type == TPDCageType.DCN1) {
            // loop over all the cards
            for (TPDBaseObject cardOb : getInterfaceCards()) {
                TPDCageInterfaceCard card = (TPDCageInterfaceCard) cardOb;
                // loop over the ports
                addDCSLoopStates(states, card.getPorts(), card.getName());
            }
        } else {
            if (isLoopFailed(portsA)) {
                String loopName = TPDI18N.formatWithBundle("LOCALIZED_API", "IfcLoop.name", "A");
                states.add(loopName + " " + TPDOverallState.FAILED.toString());
            }

            if (isLoopFailed(portsB)) {
                String loopName = TPDI18N.formatWithBundle("LOCALIZED_API", "IfcLoop.name", "B");
                states.add(loopName + " " + TPDOverallState.FAILED.toString());
            }
        }

        return states;
    } // end getLoopsStatesDescr

    /**
     *
     * @param loopA
     *            - true if we want loop a
     * @return all the ports on the loop identified by the parameter.
     */
    private List<TPDCageInterfaceCardPort> getPorts(final boolean loopA) {
        List<TPDCageInterfaceCardPort> all = Collections.synchronizedList(new ArrayList<TPDCageInterfaceCardPort>());
        // loop through all the interface cards
        for (TPDBaseObject temp : this.interfaceCards) {
            TPDCageInterfaceCard card = (TPDCageInterfaceCard) temp;
            List<TPDCageInterfaceCardPort> ports = card.getPorts();
            // card.getPorts() is assumed non-null here, unlike getSFPs and findParent which skip
            // null port lists.
            for (TPDCageInterfaceCardPort port : ports) {
                if (port.getLoopA() == loopA) {
                    all.add(port);
                }
            }
        } // end loop through interface cards

        return all;
    }

    /**
     * A loop counts as failed when every one of its ports is failed.
     */
    private boolean isLoopFailed(final List<TPDCageInterfaceCardPort> ports) {
        // An empty or null port list is treated as not failed, so a cage with no ports on a loop
        // reports nothing for that loop.
        if (ports == null || ports.isEmpty()) {
            return false;
        }
        int failedCount = 0;
        for (TPDCageInterfaceCardPort port : ports) {
            // The cage type is read from each port rather than from this cage, and the cast that
            // follows assumes DC2 and DC4 ports are always TPDCageInterfaceCardPortDC2 instances.
            if (port.getCageType() == TPDCageType.DC2 || port.getCageType() == TPDCageType.DC4) {
                TPDCageInterfaceCardPortDC2 dc2 = (TPDCageInterfaceCardPortDC2) port;
                if (dc2.getLinkRXLED() == TPDLedState.OFF && dc2.getLinkTXLED() == TPDLedState.OFF) {
                    failedCount++;
                }
            } else if (port.getCageType() == TPDCageType.DC3) {
                TPDCageInterfaceCardPortDC3 dc3 = (TPDCageInterfaceCardPortDC3) port;
                // Unlike addDC3LoopStates, this reads getLoopState() without a null check, so a
                // DC3 port with no loop state throws here instead of being skipped.
                if (dc3.getLoopState().getOverall() != TPDOverallState.NORMAL) {
                    failedCount++;
                }
            }
        }

        // A loop is failed only when every port on it counts as failed; a port whose cage type is
        // neither DC2, DC4 nor DC3 never counts, so any such port keeps the loop from being
        // reported failed.
        if (failedCount == ports.size()) {
            return true;
        }

        return false;
    }

    /**
     * Determine if the cage is connected to the node port.
     *
     * @param nodePortLpid
     *            the LPID of the node wose port we want to check
     * @return true if the cage is connected to the node port for LPID; else false
     */
    public boolean isConected(TPDLpid nodePortLpid) {
        TPDCageInterfaceCardPort[] portsA = this.getLoopANodePorts();
        if (portsA != null) {
            // The arrays from getLoopANodePorts/getLoopBNodePorts can hold null slots for unfilled
            // loop indexes, so such a slot is skipped.
            for (TPDCageInterfaceCardPort port : portsA) {
                TPDLpid lpid = port == null ? null : port.getNodePort();
                if (lpid != null && lpid.equals(nodePortLpid)) {
                    return true;
                }
            }
        }

        TPDCageInterfaceCardPort[] portsB = this.getLoopBNodePorts();
        if (portsB != null) {
            for (TPDCageInterfaceCardPort port : portsB) {
                TPDLpid lpid = port == null ? null : port.getNodePort();
                if (lpid != null && lpid.equals(nodePortLpid)) {
                    return true;
                }
            }
        }
        return false;
    } // end isConected

    /**
     * gets the fans for the DC
     *
     * @return the fans if they are known; else null
     */
    public List<TPDCageCoolingFan> getCoolingFans() {
        return this.coolingFans;
    }

    /**
     * gets a list of all the SFP's for the DriveCage.
     *
     * @return list of all the SFP's
     */
    public List<TPDCageInterfaceCardPortSFP> getSFPs() {
        List<TPDCageInterfaceCardPortSFP> list = Collections
                .synchronizedList(new ArrayList<TPDCageInterfaceCardPortSFP>());

        if (interfaceCards == null) {
            return list;
        }

        for (TPDBaseObject temp : interfaceCards) {
            TPDCageInterfaceCard card = (TPDCageInterfaceCard) temp;

            List<TPDCageInterfaceCardPort> ports = card.getPorts();
            if (ports == null)
                continue;
            for (TPDCageInterfaceCardPort portdcs : ports) {
                TPDCageInterfaceCardPortSFP sfp = portdcs.getSFP();
                if (sfp != null) {
                    list.add(sfp);
                }
            }

        } // loop through interface cards

        return list;
    }

    /**
     * gets the revision of the A module.
     *
     * @return revison for module A
     */
    public abstract String getRevisionA();

    /**
     * gets the revision of the B module.
     *
     * @return revison for module B
     */
    public abstract String getRevisionB();

    /**
     * returns TPDOverallState.NORMAL only if all of the interface cards are in a normal state
     *
     * @return worst state found from the list of interface cards
     */
    public TPDOverallState getWorstInterfaceCardsState() {
        return TPDSearchUtil.findWorstState(interfaceCards);
    }

    /**
     * Gets worst SFP state.
     *
     * @return worst state found from the list of SFP.
     */
    public TPDOverallState getWorstSFPsState() {
        List<TPDCageInterfaceCardPortSFP> sfps = getSFPs();
        return TPDSearchUtil.findWorstState(sfps);
    }

    /**
     * Gets magazines abnormal status.
     *
     * @return TPDOverallState.NORMAL only if all of the magazines are in a normal state
     */
    public TPDOverallState getWorstMagazinesState() {
        return TPDSearchUtil.findWorstState(magazines);
    }

    /**
     * Gets disks abnormal status.
     *
     * @return TPDOverallState.NORMAL only if all of the disks are in a normal state
     */
    public TPDOverallState getWorstDisksState() {
        return TPDSearchUtil.findWorstState(disks);
    }

    /**
     * returns TPDOverallState.NORMAL only if all of the power supplies are in a normal state
     *
     * @return worst state found from the list of power supplies
     */
    public TPDOverallState getWorstPowerSuppliesState() {
        return TPDSearchUtil.findWorstState(powerSupplies);
    }

    /**
     * returns true if this cage contains a disk, fan, power supply, interface card or any of their subcomponents having
     * the passed in UID.
     *
     * @param component
     *            - the component we are checking to see if it is a part of the cage
     * @return true if we should update this cage with the component object
     */
    public boolean isPartOf(TPDBaseObject component) {
        // A null component throws here; a component with a null UID never matches because
        // nonNullEquals is used below.
        return this.isPartOf(component.getUID());
    }

    /**
     *
     * @param compUID
     *            the UID of the component we are checking.
     *
     * @return true if this cage contains a disk, fan, power supply, interface card or any of their subcomponents having
     *         the passed in UID.
     */
    public boolean isPartOf(final String compUID) {
        if (coolingFans != null) {
            for (TPDBaseObject fan : coolingFans) {
                if (TPDStringUtil.nonNullEquals(fan.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (powerSupplies != null) {
            for (TPDBaseObject obj : powerSupplies) {
                TPDCagePowerSupply ps = (TPDCagePowerSupply) obj;

                if (TPDStringUtil.nonNullEquals(ps.getUID(), compUID)) {
                    return true;
                }

                // Power supplies and interface cards are searched one level deeper; magazines and
                // disks match by their own UID only.
                if (ps.isPartOf(compUID)) {
                    return true;
                }
            }
        }
        if (interfaceCards != null) {
            for (TPDBaseObject obj : interfaceCards) {
                TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;

                if (TPDStringUtil.nonNullEquals(card.getUID(), compUID)) {
                    return true;
                }

                if (card.isPartOf(compUID)) {
                    return true;
                }
            }
        }
        if (magazines != null) {
            for (TPDBaseObject mag : magazines) {
                if (TPDStringUtil.nonNullEquals(mag.getUID(), compUID)) {
                    return true;
                }
            }
        }
        if (disks != null) {
            for (TPDBaseObject disk : disks) {
                if (TPDStringUtil.nonNullEquals(disk.getUID(), compUID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * find the parent for the child if possible
     *
     * @param child
     *            the child who's parent we are going to find
     * @return the parent that can be found for the child, else null
     */
    public TPDBaseObject findParent(TPDBaseObject child) {

        String childParentUID = child.getParentUID();

        // A direct child of the cage is matched before the type-specific searches.
        if (TPDStringUtil.nonNullEquals(this.UID, childParentUID)) {
            return this;
        }

        // disks come from magazines
        if (child instanceof TPDCageDisk) {
            if (magazines != null) {
                for (TPDBaseObject mag : magazines) {
                    if (TPDStringUtil.nonNullEquals(mag.getUID(), childParentUID)) {
                        return mag;
                    }
                }
            }
        }

        // fans come from power supplies
        else if (child instanceof TPDFan) {
            if (powerSupplies != null) {
                for (TPDBaseObject ps : powerSupplies) {
                    if (TPDStringUtil.nonNullEquals(ps.getUID(), childParentUID)) {
                        return ps;
                    }
                }
            }
        }
        // cageInterfaceCardPorts come from cageInterfaceCards
        else if (child instanceof TPDCageInterfaceCardPort) {
            if (interfaceCards != null) {
                for (TPDBaseObject card : interfaceCards) {
                    if (TPDStringUtil.nonNullEquals(card.getUID(), childParentUID)) {
                        return card;
                    }
                }
            }
        }
        // FCPortSFP's come from cageInterfaceCardPorts
        else if (child instanceof TPDFCPortSFP) {
            if (interfaceCards != null) {
                for (TPDBaseObject obj : interfaceCards) {
                    TPDCageInterfaceCard card = (TPDCageInterfaceCard) obj;
                    List<TPDCageInterfaceCardPort> ports = card.getPorts();
                    if (ports != null) {
                        for (TPDCageInterfaceCardPort port : ports) {
                            if (TPDStringUtil.nonNullEquals(port.getUID(), childParentUID)) {
                                return port;
                            }
                        }
                    }
                }
            }
        }

        return null;

    }

    /**
     *
     * @param compUID
     *            the UID of the component we want to find
     * @return the component that matches the UID if there is one that exists; else null
     */
    public <T extends TPDBaseObject> T findComponent(final String compUID) {
        // Search order is fans, power supplies (and their components), interface cards (and their
        // components), magazines, then disks; the first UID match wins. The unchecked cast means a
        // wrong T fails at the caller.
        if (coolingFans != null) {
            for (TPDBaseObject fan : coolingFans) {
                if (TPDStringUtil.nonNullEquals(fan.getUID(), compUID)) {
                    return (T) fan;
                }
            }
        }
        if (powerSupplies != null) {
            for (TPDCagePowerSupply ps : powerSupplies) {
                if (TPDStringUtil.nonNullEquals(ps.getUID(), compUID)) {
                    return (T) ps;
                } else {
                    T comp = (T) ps.findComponent(compUID);
                    if (comp != null) {
                        return comp;
                    }
                }
            }
        }
        if (interfaceCards != null) {
            for (TPDCageInterfaceCard card : interfaceCards) {
                if (TPDStringUtil.nonNullEquals(card.getUID(), compUID)) {
                    return (T) card;
                } else {
                    T comp = card.findComponent(compUID);
                    if (comp != null) {
                        return comp;
                    }
                }
            }
        }
        if (magazines != null) {
            for (TPDBaseObject mag : magazines) {
                if (TPDStringUtil.nonNullEquals(mag.getUID(), compUID)) {
                    return (T) mag;
                }
            }
        }
        if (disks != null) {
            for (TPDBaseObject disk : disks) {
                if (TPDStringUtil.nonNullEquals(disk.getUID(), compUID)) {
                    return (T) disk;
                }
            }
        }

        return null;

    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDDriveCage)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDDriveCage other = (TPDDriveCage) obj;

        // scalar
        if (!TPDCompareUtil.equals(nodeWWN, other.nodeWWN)) {
            return false;
        }
        // enum
        if (type != other.type) {
            return false;
        }
        // subType
        if (!TPDCompareUtil.equalProperties(subType, other.subType)) {
            return false;
        }
        // scalar
        if (!StringUtils.equals(location, other.location)) {
            return false;
        }
        // scalar
        if (loopSplit != other.loopSplit) {
            return false;
        }
        // scalar
        if (chainPosLoopA != other.chainPosLoopA) {
            return false;
        }
        // scalar
        if (chainPosLoopB != other.chainPosLoopB) {
            return false;
        }
        // scalar
        if (locateON != other.locateON) {
            return false;
        }
        // scalar
        if (safeToRemove != other.safeToRemove) {
            return false;
        }

        // overallState is dereferenced without a null check, so it must be set on this object.
        if (!overallState.equals(other.overallState)) {
            return false;
        }

        // interface cards
        if (!TPDCompareUtil.equalProperties(this.interfaceCards, other.interfaceCards)) {
            return false;
        }

        // magazine
        if (!TPDCompareUtil.equalProperties(this.magazines, other.magazines)) {
            return false;
        }

        // coolingFans
        if (!TPDCompareUtil.equalProperties(this.coolingFans, other.coolingFans)) {
            return false;
        }

        // disk
        if (!TPDCompareUtil.equalProperties(this.disks, other.disks)) {
            return false;
        }

        // power supply
        if (!TPDCompareUtil.equalProperties(this.powerSupplies, other.powerSupplies)) {
            return false;
        }

        return true;
    }

    public TPDMagazine findMagazineByUID(String uid) {
        if (magazines == null || uid == null) {
            return null;
        }
        // Synchronized-list wrappers do not lock during stream traversal, so a concurrent add to
        // the magazines list can throw here; findAny() also gives no guarantee about which match
        // is returned if two magazines share a UID.
        return magazines.stream().filter(m -> uid.equals(m.getUID())).findAny().orElse(null);
    }

    /**
     * This search for one level only.
     *
     * @param uid
     *            the uid of the cage interface card to look for.
     *
     * @return the cage interface card with the matching UID.
     */
    public TPDCageInterfaceCard findInterfaceCardByUID(final String uid) {
        if (this.interfaceCards == null || uid == null) {
            return null;
        }
        return interfaceCards.stream().filter(i -> uid.equals(i.getUID())).findAny().orElse(null);
    }

    public TPDCageCoolingFan findCoolingFanByUID(String uid) {
        if (coolingFans == null || uid == null) {
            return null;
        }
        return coolingFans.stream().filter(c -> uid.equals(c.getUID())).findAny().orElse(null);
    }

    public TPDCagePowerSupply findPowerSupplyByUID(String uid) {
        if (powerSupplies == null || uid == null) {
            return null;
        }
        return powerSupplies.stream().filter(p -> uid.equals(p.getUID())).findAny().orElse(null);
    }

}
