/*
 * Holds one session's user, password, local admin flag and authentication method; only the
 * password can change after construction. equals and hashCode use the same three fields, so
 * changing the password leaves a stored map key findable.
 */
package com.zennoro.inform.api.direct;

import java.io.Serializable;
import java.util.Objects;

import com.zennoro.inform.api.TPDAuthenticationMethod;

/**
 * The credentials of one user session. Two are equal when user, local admin flag and authentication
 * method are: the password is left out, as it may change while the credentials are a map key.
 */
public class TPDSessionCredentials implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String username;
    /**
     * Not final, unlike the other fields, because setPassword replaces it.
     */
    private String password;
    private final boolean localAdmin;
    private final TPDAuthenticationMethod authMethod;

    public TPDSessionCredentials(String username, String password, TPDAuthenticationMethod authMethod) {
        // A caller that gives no flag gets a session that is not local admin.
        this(username, password, false, authMethod);
    }

    public TPDSessionCredentials(String username, String password, boolean localAdmin,
            TPDAuthenticationMethod authMethod) {
        this.username = username;
        this.password = password;
        this.localAdmin = localAdmin;
        this.authMethod = authMethod;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocalAdmin() {
        return localAdmin;
    }

    public TPDAuthenticationMethod getAuthMethod() {
        return authMethod;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof, so it is never equal.
        if (!(obj instanceof TPDSessionCredentials)) {
            return false;
        }
        TPDSessionCredentials other = (TPDSessionCredentials) obj;
        return localAdmin == other.localAdmin && authMethod == other.authMethod
                && Objects.equals(username, other.username);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null username or method, which matches the null handling of
        // equals.
        return Objects.hash(username, localAdmin, authMethod);
    }
}
