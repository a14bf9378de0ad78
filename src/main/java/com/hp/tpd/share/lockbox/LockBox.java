package com.hp.tpd.share.lockbox;

import java.io.Serializable;

/**
 * Persistent storage for secrets.
 *
 * @param <T> the type of values in the map; must be Serializable
 * <p>
 */
public interface LockBox<T extends Serializable> {


  /**
   * Associates the specified value with the specified key in this lock box. If the map
   * previously contained a mapping for the key, the old value is replaced by the specified value.
   *
   * @param name the entry's key
   * @param secret       the entry's value
   * @throws LockBoxException
   */
  public void put (String name, T secret) throws LockBoxException;

  /**
   * Return the value associated with the specified key in this lock box.
   *
   * @param name the entry's key
   * @return the entry's value; will be null if the entry doesn't exist or if
   * the value is null
   * @throws LockBoxException
   */
  public T get (String name) throws LockBoxException;

  /**
   * Delete the entry associated with the specified key in this lock box.
   *
   * @param name the entry's key
   * @return true if the specified entry was deleted
   * @throws LockBoxException
   */
  public boolean remove (String name) throws LockBoxException;

  /**
   * Remove all entries from this lockbox.
   *
   * @return true if the lock box's entries were entirely removed
   * @throws LockBoxException
   */
  public boolean removeAll() throws LockBoxException;

  /**
   * Delete this lockbox.
   *
   * @return true if the lockbox was entirely deleted
   * @throws LockBoxException
   */
  public boolean deleteLockBox() throws LockBoxException;

  /**
   * Does this lockbox contain any entries
   *
   * @return true if the lockbox has no entries
   * @throws LockBoxException
   */
  public boolean isEmpty() throws LockBoxException;
	/**
   * Returns the path to the lockbox files.
   *
   * @return the path as a String
   */
  public String getLockBoxPath();
}
