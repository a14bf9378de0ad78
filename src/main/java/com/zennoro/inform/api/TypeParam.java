package com.zennoro.inform.api;

import com.zennoro.inform.data.base.TPDArrayType;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the array types an API method is available for.
 * 
 * @see VersionParam
 */
class TypeParam {

    /**
     * Stays null when the varargs array itself is null, for example when the constructor is called
     * with a single null cast to the array type.
     */
    Set<TPDArrayType> types = null;

    /**
     * Duplicate types collapse into one set entry.
     */
    TypeParam(TPDArrayType... types) {
        if (types != null) {
            this.types = new HashSet<TPDArrayType>();
            for (TPDArrayType type : types) {
                this.types.add(type);
            }
        }
    }
}
