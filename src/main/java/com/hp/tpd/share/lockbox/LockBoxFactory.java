package com.hp.tpd.share.lockbox;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one lock box per name, stored under the data directory in a folder of that name.
 */
public class LockBoxFactory {
  static final String PBE_ALGORITHM = "PBEWITHSHA256AND256BITAES-CBC-BC";
  static final String HASH_ALGORITHM = "SHA-256";

  private static final ConcurrentMap<String, LockBox<?>> lockBoxes = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public static <T extends Serializable> LockBox<T> getInstance(String lockBoxName) {
    // There is one box per name across threads. The cast is unchecked, so asking for an existing
    // name with another T returns the same box.
    return (LockBox<T>) lockBoxes.computeIfAbsent(lockBoxName,
      name -> new BouncyLockBox<T>(name, PBE_ALGORITHM, HASH_ALGORITHM));
  }

  public static void removeLockBoxFromCache(String lockBoxName) {
    // The next getInstance builds a new box; holders of the old one keep it.
    lockBoxes.remove(lockBoxName);
  }
}
