/*
 * Keeps in-memory lookup tables from an array UID to its user, comm info, license, name, serial
 * and system type, plus a reverse table from connection IP to array UID. Each table is an
 * HPPersistentMap field. Every add or remove replaces the field with the map returned by plus or
 * minus. add(arrayUID, comm) and removeComm keep the UID and IP tables in step. updateIndexedData
 * refreshes the name, serial, license and type entries from a TPDStorageArray, writing only the
 * values that differ from the cached ones.
 */
package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.datastore.HPPersistentMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Tracks the arrays and their states
 * 
 *
 */
public class TPDArrayQuickIndexes {

    /**
     * Each table starts as the shared empty map and is replaced on every change.
     */
    private HPPersistentMap<String, TPDArrayUser> uid2user = HPPersistentMap.EMPTY;
    private HPPersistentMap<String, TPDCommInfo> uid2comm = HPPersistentMap.EMPTY;
    private HPPersistentMap<String, TPDLicense> uid2ArrayLicense = HPPersistentMap.EMPTY;
    private HPPersistentMap<String, String> ip2uid = HPPersistentMap.EMPTY;
    private HPPersistentMap<String, String> uid2ArrayName = HPPersistentMap.EMPTY;
    private HPPersistentMap<String, String> uid2ArraySerial = HPPersistentMap.EMPTY;
    private HPPersistentMap<String, TPDXlatType> uid2ArrayType = HPPersistentMap.EMPTY;

    /**
     * The default is 30 days expressed in hours: 30 × 24 = 720.
     */
    private long taskHours = 30 * 24l;

    /**
     * The holder class creates the instance on the first getInstance call; JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final TPDArrayQuickIndexes INSTANCE = new TPDArrayQuickIndexes();
    }

    public static TPDArrayQuickIndexes getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TPDArrayQuickIndexes() {

    }

    public void add(String arrayUID, TPDArrayUser user) {
        uid2user = uid2user.plus(arrayUID, user);
    }

    public void removeUser(String arrayUID) {
        uid2user = uid2user.minus(arrayUID);
    }

    public TPDArrayUser getUser(String arrayUID) {
        return uid2user.valAt(arrayUID);
    }

    public void add(String arrayUID, TPDCommInfo comm) {
        uid2comm = uid2comm.plus(arrayUID, comm);
        // Also records the reverse IP entry. If two arrays share an IP, the array added last owns
        // that IP in ip2uid.
        ip2uid = ip2uid.plus(comm.getConnectionIP(), arrayUID);
    }

    public void removeComm(String arrayUID) {
        // The comm info is read before removal so its IP can be used to drop the reverse entry.
        final TPDCommInfo removed = uid2comm.valAt(arrayUID);
        uid2comm = uid2comm.minus(arrayUID);

        if (removed != null) {
            ip2uid = ip2uid.minus(removed.getConnectionIP());
        }
    }

    public TPDCommInfo getComm(String arrayUID) {
        return uid2comm.valAt(arrayUID);
    }

    @Nonnull
    public List<TPDCommInfo> getAllComm() {
        List<TPDCommInfo> all = new ArrayList<>();
        // Resolves each key through getComm, so the list follows the map's key order.
        uid2comm.forEachKey(k -> {
            all.add(getComm(k));
        });
        return all;
    }

    public List<String> getAllArraysUID() {
        List<String> all = new ArrayList<>();
        // Array UIDs are taken from the comm table, so only arrays with comm info are listed.
        uid2comm.forEachKey(all::add);
        return all;
    }

    /**
     * This method returns the comminfo for the corresponding array with the given IP address
     * 
     * @param ipAddress
     */
    public TPDCommInfo getCommByIpAddress(String ipAddress) {
        // Linear scan over the comm entries; findCommByIP answers the same question through the
        // ip2uid table.
        Iterator<Map.Entry<String, TPDCommInfo>> iterator = uid2comm.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TPDCommInfo> entry = iterator.next();
            if (entry.getValue().getConnectionIP().equals(ipAddress)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public boolean isExistsComm(String arrayUID) {
        return uid2comm.containsKey(arrayUID);
    }

    public int getSizeComm() {
        return uid2comm.count();
    }

    public TPDCommInfo findCommByIP(String ipAddress) {
        // Returns null both when the IP is unknown and when it maps to a null UID.
        if (!ip2uid.containsKey(ipAddress)) {
            return null;
        }
        final String arrayUID = ip2uid.valAt(ipAddress);
        if (arrayUID != null) {
            return getComm(arrayUID);
        }
        return null;
    }

    public void addArrayName(String arrayUID, String name) {
        uid2ArrayName = uid2ArrayName.plus(arrayUID, name);
    }

    public void removeArrayName(String arrayUID) {
        uid2ArrayName = uid2ArrayName.minus(arrayUID);
    }

    public String getArrayName(String arrayUID) {
        if (!uid2ArrayName.containsKey(arrayUID)) {
            return null;
        }
        return uid2ArrayName.valAt(arrayUID);
    }

    public List<String> getArrayNames(List<String> arrayUIDs) {
        // The result keeps the input order; a UID with no name contributes a null at its position.
        // A null input returns an empty list.
        List<String> names = Collections.synchronizedList(new ArrayList<>());
        if (arrayUIDs == null)
            return names;
        for (String arrayUID : arrayUIDs) {
            names.add(uid2ArrayName.valAt(arrayUID));
        }
        return names;
    }

    public void addArraySerial(String arrayUID, String serial) {
        uid2ArraySerial = uid2ArraySerial.plus(arrayUID, serial);
    }

    public void removeArraySerial(String arrayUID) {
        uid2ArraySerial = uid2ArraySerial.minus(arrayUID);
    }

    public String getArraySerial(String arrayUID) {
        if (!uid2ArraySerial.containsKey(arrayUID)) {
            return null;
        }
        return uid2ArraySerial.valAt(arrayUID);
    }

    public void addArrayLicense(String arrayUID, TPDLicense license) {
        // A null license is ignored, so any previously cached license stays in place.
        if (license != null) {
            uid2ArrayLicense = uid2ArrayLicense.plus(arrayUID, license);
        }
    }

    public void removeArrayLicense(String arrayUID) {
        uid2ArrayLicense = uid2ArrayLicense.minus(arrayUID);
    }

    public TPDLicense getArrayLicense(String arrayUID) {
        return uid2ArrayLicense.valAt(arrayUID);
    }

    public void addArrayType(String arrayUID, TPDXlatType type) {
        uid2ArrayType = uid2ArrayType.plus(arrayUID, type);
    }

    public void removeArrayType(String arrayUID) {
        uid2ArrayType = uid2ArrayType.minus(arrayUID);
    }

    public TPDXlatType getArrayType(String arrayUID) {
        if (!uid2ArrayType.containsKey(arrayUID)) {
            return null;
        }
        return uid2ArrayType.valAt(arrayUID);
    }

    public void setTaskHours(long taskHours) {
        this.taskHours = taskHours;
    }

    public long getTaskHours() {
        return this.taskHours;
    }

    /**
     * updates different data indexes associated with the array
     * 
     * @param array
     */
    public synchronized void updateIndexedData(TPDStorageArray array) {
        final String arrayUID = array.getUID();
        final String name = array.getName();
        final String cachedName = getArrayName(arrayUID);
        if ((cachedName == null) || !cachedName.equals(name)) {
            addArrayName(arrayUID, name);
        }

        final String serial = array.getSerialNumber();
        final String cachedSerial = getArraySerial(arrayUID);
        if ((cachedSerial == null) || !cachedSerial.equals(serial)) {
            addArraySerial(arrayUID, serial);
        }

        final TPDLicense license = array.getLicense();
        final TPDLicense cachedLicense = getArrayLicense(arrayUID);
        if ((cachedLicense == null) || !cachedLicense.equalProperties(license)) {
            addArrayLicense(arrayUID, license);
        }

        final TPDXlatType type = array.getSystemType();
        final TPDXlatType cachedType = getArrayType(arrayUID);
        if ((cachedType == null) || !cachedType.equalProperties(type)) {
            addArrayType(arrayUID, type);
        }
    }

}
