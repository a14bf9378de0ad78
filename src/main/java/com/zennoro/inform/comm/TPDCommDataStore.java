/*
 * Storage contract for TPDBaseObject values: put adds one object, get looks objects up by type and
 * search string, and remove deletes by type and parent UID, returning strings.
 */
package com.zennoro.inform.comm;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.immutable.IList;

import javax.annotation.Nonnull;

public interface TPDCommDataStore {
      void put(@Nonnull TPDBaseObject value);
      @Nonnull <T extends TPDBaseObject> IList<T> get(@Nonnull Class <T> c, String searchString);
      @Nonnull <T extends TPDBaseObject> IList<String> remove(Class<T> type, String parentUID);

}
