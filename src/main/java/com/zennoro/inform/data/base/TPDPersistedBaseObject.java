/*
 * Externalizable contract exposing a string UID; T is self-bounded.
 */
package com.zennoro.inform.data.base;

import java.io.Externalizable;

public interface TPDPersistedBaseObject<T extends TPDPersistedBaseObject> extends Externalizable {
    public String getUID();

}
