/*
 * Builds a key-value option and its argument for a federation set operation over a list of
 * TPDFedSystem entries, in the mode held by keyValuePairOp. The two string builders point the base
 * class's fedSystem at each entry in turn so they can reuse its key and value formatting.
 * Afterwards the base holds the last non-null entry. getCmdKeyValuePairOp relies on these builders
 * to decide whether the option is sent at all.
 */
package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.data.federation.TPDFedSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a federation operation. <br>
 * <br>
 * This class provides the options required to perform operations related to federation.
 * <li>FedUUID
 * <li>Comment
 * <li>TPDFedSystem (key=value)
 */
public class TPDSetFederationOp extends TPDBaseFederationOp {

    private static final long serialVersionUID = 1L;

    private List<TPDFedSystem> fedSystems = new ArrayList<TPDFedSystem>();

    private String keyValuePairOp = null;

    public static final String SET_KV = "setkv";
    public static final String CLR_KV = "clrkey";
    public static final String CLR_ALL = "clrallkeys";

    public TPDSetFederationOp() {
    }

    public TPDSetFederationOp(String name, String comments) {
        super(name, null, comments, null);
    }

    public TPDSetFederationOp(String name, String comments, TPDFedSystem fedSystem) {
        super(name, null, comments, fedSystem);
        if (fedSystem != null)
            fedSystems.add(fedSystem);
    }

    /**
     * The given list is used as is, not copied. It must be non-null and mutable by the time
     * setFedSystem is called or the strings are built, and the base fedSystem stays null until
     * then.
     */
    public TPDSetFederationOp(String name, String comments, List<TPDFedSystem> fedSystems) {
        super(name, null, comments, null);
        this.fedSystems = fedSystems;
    }

    public TPDSetFederationOp(TPDBaseFederationOp fedOp) {
        super(fedOp.getName(), fedOp.getFedUUID(), fedOp.getComments(), fedOp.getFedSystem());
        this.arrayUID = fedOp.getArrayUID();
        if (fedOp.getFedSystem() != null)
            fedSystems.add(fedOp.getFedSystem());
    }

    @Override
    public void setFedSystem(TPDFedSystem fedSystem) {
        super.setFedSystem(fedSystem);
        if (fedSystem != null)
            fedSystems.add(fedSystem);
    }

    public String getKeyValuePairOp() {
        return keyValuePairOp;
    }

    public void setKeyValuePairOp(String keyValuePairOp) {
        this.keyValuePairOp = keyValuePairOp;
    }

    /**
     * Returns "-setkv", "-clrkey" or "-clrallkeys", or null when no mode is set or the chosen mode
     * has nothing to send. CLR_ALL and any other string go out unchecked. Because the SET_KV check
     * runs getKeyValuePairsString, this call also moves the base fedSystem.
     */
    public String getCmdKeyValuePairOp() {
        if (keyValuePairOp == null)
            return null;

        // If we're trying to set keys and there is nothing to set, don't send the option
        if (keyValuePairOp.equals(SET_KV)) {
            String kvPairs = getKeyValuePairsString();
            if (kvPairs == null || kvPairs.isEmpty())
                return null;
        }

        if (keyValuePairOp.equals(CLR_KV)) {
            String keys = getKeysString();
            if (keys == null || keys.isEmpty())
                return null;
        }

        return "-" + keyValuePairOp;
    }

    public String getKeysString() {

        StringBuilder kvPairs = new StringBuilder();

        if (keyValuePairOp != null && keyValuePairOp.equals(CLR_KV)) {
            for (TPDFedSystem fedSys : fedSystems) {
                if (fedSys == null)
                    continue;
                // Calls the base setter, not the override. The override would append the system
                // again to the list being iterated.
                super.setFedSystem(fedSys);
                if (kvPairs.length() > 0)
                    kvPairs.append(",");
                kvPairs.append(super.getKey());
            }
        }

        if (kvPairs.length() == 0)
            return null;

        return kvPairs.toString();
    }

    /**
     * With SET_KV and systems whose array UIDs are A and B, this returns
     * FederationMember_A=A[...],FederationMember_B=B[...]. Any other mode returns null.
     */
    @Override
    public String getKeyValuePairsString() {

        StringBuilder kvPairs = new StringBuilder();

        if (keyValuePairOp != null && keyValuePairOp.equals(SET_KV)) {
            for (TPDFedSystem fedSys : fedSystems) {
                if (fedSys == null)
                    continue;
                super.setFedSystem(fedSys);
                if (kvPairs.length() > 0)
                    kvPairs.append(",");
                kvPairs.append(super.getKeyValuePairsString());
            }
        }

        if (kvPairs.length() == 0)
            return null;

        return kvPairs.toString();
    }
}
