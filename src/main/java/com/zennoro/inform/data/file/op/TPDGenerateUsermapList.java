/*
 * Carries the quota type and authentication provider for a user-map listing request, on top of the
 * share fields inherited from TPDSetFileShare, and turns each enum into the fixed word a caller
 * passes on.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.file.TPDAuthProvider;
import com.zennoro.inform.data.file.TPDFsQuotaType;

public class TPDGenerateUsermapList extends TPDSetFileShare {

    /**
     * Both fields stay null when the no-argument constructor is used, and both string getters then
     * return null.
     */
    private TPDFsQuotaType type = null;
    private TPDAuthProvider provider = null;

    public TPDGenerateUsermapList(TPDFsQuotaType type, TPDAuthProvider provider) {
        this.type = type;
        this.provider = provider;
    }

    public TPDGenerateUsermapList() {

    }

    public TPDFsQuotaType getType() {
        return type;
    }

    /**
     * Maps GROUP to "groups" and USER to "users"; any other value, including an unset null type,
     * gives null, so callers must handle a missing value.
     */
    public String getTypeAsString() {
        if (type == TPDFsQuotaType.GROUP) {
            return "groups";
        } else if (type == TPDFsQuotaType.USER) {
            return "users";
        } else {
            return null;
        }
    }

    public void setType(TPDFsQuotaType type) {
        this.type = type;
    }

    public TPDAuthProvider getProvider() {
        return provider;
    }

    /**
     * Maps AD, LDAP and LOCAL to "ActiveDirectory", "Ldap" and "Local" with exactly that casing;
     * an unset or unlisted provider returns null.
     */
    public String getProviderAsString() {
        if (provider == TPDAuthProvider.AD) {
            return "ActiveDirectory";
        } else if (provider == TPDAuthProvider.LDAP) {
            return "Ldap";
        } else if (provider == TPDAuthProvider.LOCAL) {
            return "Local";
        } else {
            return null;
        }
    }

    public void setProvider(TPDAuthProvider provider) {
        this.provider = provider;
    }

}
