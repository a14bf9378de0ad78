/*
 * Implements the validation interface with every check returning false, so a caller holding this
 * object treats every operation, version comparison and domain check as not permitted. The methods
 * read none of their arguments and touch no shared state.
 */
package com.zennoro.inform.api.internal.util.operation;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDUserRole;

public class TPDNullArrayOperationValidation implements TPDOperationValidationIfc {

    /**
     * Overrides the interface default, so the call is not forwarded to the domainID overload.
     */
    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op) {
        return false;
    }

    public boolean isSameVersion(final String arrayUID, final String versionBase) {
        return false;
    }

    public boolean isValidVersion(final String arrayUID, final String minVersion, final String maxVersion) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final String opName) {
        return false;
    }

    public boolean isOperationAllowed(final TPDOperation op) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op, final long domainID) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op, final TPDObjectSet domainSet) {
        return false;
    }

    public boolean isDomainOperationAllowed(final TPDBaseObject object, final TPDOperation op) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op, final long domainID, final TPDArrayUser user) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final String opName, final TPDArrayUser arrayUser) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final long domainID, final String opName) {
        return false;
    }

    /**
     * Overriding this default means the user's role is never looked up, even for a non-null user.
     */
    public boolean isOperationAllowed(final String arrayUID, final long domainID, final String opName, final TPDArrayUser arrayUser) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final TPDUserRole userRole, final String opName) {
        return false;
    }

    /**
     * Also overrides a default, so arrayUser.getName() is never called and a null user does not
     * matter here.
     */
    public boolean isOperationAllowed(final String arrayUID, final TPDUserRole userRole, final String opName, final TPDArrayUser arrayUser) {
        return false;
    }

    public boolean isOperationAllowed(final String arrayUID, final TPDUserRole userRole, final String opName, final String userName) {
        return false;
    }

}
