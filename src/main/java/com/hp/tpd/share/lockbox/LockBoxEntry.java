package com.hp.tpd.share.lockbox;

import java.io.Serializable;

/**
 * One named value of a lock box, sealed as a whole.
 *
 * @param <T> the type of the value
 */
public class LockBoxEntry<T extends Serializable> implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String name;
  private final T value;

  /**
   * The value must be Serializable so that the whole entry can be sealed.
   */
  public LockBoxEntry(String name, T value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public T getValue() {
    return value;
  }
}
