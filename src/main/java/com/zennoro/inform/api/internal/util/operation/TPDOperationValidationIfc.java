package com.zennoro.inform.api.internal.util.operation;

import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDUserRole;

public interface TPDOperationValidationIfc {

    /**
     * This method checks if the operation 'op' is allowed for current user for at least one domains on the array with ID uid.
     */
    public default boolean isOperationAllowed(final String arrayUID, final TPDOperation op) {
        // -1 asks for the operation in any domain, with no single-domain check.
        return isOperationAllowed(arrayUID, op, -1L);
    }

    public boolean isSameVersion(final String arrayUID, final String versionBase);

    public boolean isValidVersion(final String arrayUID, final String minVersion, final String maxVersion);

    public boolean isOperationAllowed(final String arrayUID, final String opName);

    /**
     * This method checks if the operation 'op' is allowed on at least one of the connected arrays.
     */
    public boolean isOperationAllowed(final TPDOperation op);

    /**
     * If domainID is -1, just uses the op as sent, no domain check. otherwise, checks if the operation is allowed in that domain.
     */
    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op, final long domainID);

    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op, final TPDObjectSet domainSet);

    /**
     * returns false if one of the domains in the domain set contradicts the other.
     * That is, if domains on the domain set supports and does not support some operation or one of them is in static role and another user is in user defined role,
     * this method will return false.
     */
    public boolean isDomainOperationAllowed(final TPDBaseObject object, final TPDOperation op);

    public boolean isOperationAllowed(final String arrayUID, final TPDOperation op, final long domainID, final TPDArrayUser user);

    public boolean isOperationAllowed(final String arrayUID, final String opName, final TPDArrayUser arrayUser);

    public boolean isOperationAllowed(final String arrayUID, final long domainID, final String opName);

    /**
     * Checks the user's role in the given domain; returns false if the user or the role is missing.
     * This method does not verify if the domainID exists on the array specified by the arrayUID.
     */
    public default boolean isOperationAllowed(final String arrayUID, final long domainID, final String opName, final TPDArrayUser arrayUser) {
        TPDUserRole userRole = null;
        if (arrayUser == null) {
            return false;
        } else {
            // The domain ID is taken on trust; an unknown domain only shows up as a null role.
            userRole = arrayUser.getRole(domainID);
            if (userRole == null) {
                return false;
            }
        }
        return isOperationAllowed(arrayUID, userRole, opName, arrayUser.getName());
    }

    /**
     * This method checks if the userRole is allowed for this operation on given arrayUID with out taking domain id association.
     */
    public default boolean isOperationAllowed(final String arrayUID, final TPDUserRole userRole, final String operation) {
        // A null user name makes the check use the role alone instead of the per-user session.
        return isOperationAllowed(arrayUID, userRole, operation, (String) null);
    }

    public default boolean isOperationAllowed(final String arrayUID, final TPDUserRole userRole, final String opName, final TPDArrayUser arrayUser) {
        // arrayUser must not be null here; getName is called without a check.
        return isOperationAllowed(arrayUID, userRole, opName, arrayUser.getName());
    }

    /**
     * This method checks if the operation is allowed for the given user role. if the operation is disallowed, this will return false else will return true.
     */
    public boolean isOperationAllowed(final String arrayUID, final TPDUserRole userRole, final String opName, final String userName);

}
