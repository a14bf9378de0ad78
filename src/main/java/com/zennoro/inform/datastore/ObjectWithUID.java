/*
 * Holds a serializable value under an identifier made by joining the parts with hyphens, so the
 * parts "a" and "b" give "a-b". get returns a deep copy made by serialization, while set stores
 * the reference it is given.
 */
package com.zennoro.inform.datastore;

import com.zennoro.inform.datastore.immutable.NotYetDone;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

public class ObjectWithUID<T extends Serializable> implements HasUID {
    private String uid;
    private T object;

    public ObjectWithUID(T object, String... uidParts) {
        this.uid = String.join("-", uidParts);
        this.object = object;
    }

    public T get() {
        return (T) SerializationUtils.clone(object);
    }

    public void set(T object) {
        this.object = object;
    }

    @Override
    public String getUID() {
        throw new NotYetDone();
    }
}
