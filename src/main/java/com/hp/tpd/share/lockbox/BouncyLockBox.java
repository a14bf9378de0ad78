package com.hp.tpd.share.lockbox;

import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.crypto.SealedObject;

import org.jboss.resteasy.util.Base64;

/**
 * An encrypted lock box implementation that uses Bouncy Castle crypto.
 * 
 * 
 * @param <T> the type of stored objects
 */
public class BouncyLockBox<T> extends EncryptedLockBox {
  public final static String INSTANCE_SALT_ENTRY_NAME = "instance_salt";
  /**
   * One salt per lockbox name, kept for the life of the process; deleteLockBox removes it so a
   * recreated box reads or creates a fresh salt file.
   */
  private static ConcurrentHashMap<String, String> passphraseSalts = new ConcurrentHashMap<>();
  /**
   * Unbounded and shared by all lockboxes; it holds one encryptor per distinct passphrase, so it
   * grows with the number of entry names used.
   */
  static Cache<Key, ObjectEncryptor> objectEncryptorCache = CacheBuilder.newBuilder().build();

  //----------------------------------------------------------------------------
  // Method  : Constructor
  // Purpose :
  //----------------------------------------------------------------------------
  public BouncyLockBox(String lockBoxName, String pbeAlgorithm, String hashAlgorithm) {
    super(lockBoxName, pbeAlgorithm, hashAlgorithm);
  }

  //----------------------------------------------------------------------------
  // Method  : deleteLockBox
  // Purpose : delete the lockbox passphrase salt and all entries
  // Where   :
  //  Throws :
  //----------------------------------------------------------------------------
  public boolean deleteLockBox() throws LockBoxException {
    passphraseSalts.remove(getLockBoxName());
    return super.deleteLockBox();
  }

  //----------------------------------------------------------------------------
  // Method  : getObjectEncryptor
  // Purpose : Return an implementation of an ObjectEncryptor for use in the lockbox.
  // This implementation uses the given PBE algorithm with 256 bit keys and a
  // 65536 iteration count.
  //----------------------------------------------------------------------------
  protected ObjectEncryptor getObjectEncryptor(final String name, final String pbeAlgorithm) {
    try {
      final Key key = new Key(name, pbeAlgorithm, 65536, 256);
      // Cache.get runs the loader at most once per equal Key; a loader failure comes back wrapped
      // in ExecutionException.
      return objectEncryptorCache.get(key, () -> new ObjectEncryptor(key.name, key.algorithm, key.iterationCount, key.keyLength));
    } catch (ExecutionException e) {
      // propagate always throws, so this path never reaches the return below.
      Throwables.propagate(e);
    }
    return null;
  }

  //----------------------------------------------------------------------------
  // Method  : generatePassPhrase
  // Purpose : generate a passphrase unique to the service instance
  //----------------------------------------------------------------------------
  @Override
  protected String generatePassPhrase(final String lockBoxName, final String name) throws LockBoxException {
    // The passphrase is the instance salt followed by the entry name; if the salt file is lost or
    // replaced, every existing entry here becomes undecryptable.
    return getPassphraseSalt(lockBoxName) + name;
  }

  //----------------------------------------------------------------------------
  // Method  : getPassphraseSalt
  // Purpose :
  // Where   :
  //  Throws :
  //----------------------------------------------------------------------------
  private String getPassphraseSalt(final String lockBoxName) throws LockBoxException {
    // Reads or creates the salt once per lockbox name; a LockBoxException inside the lambda is
    // rethrown by propagate wrapped in an unchecked RuntimeException.
    return passphraseSalts.computeIfAbsent(lockBoxName, key -> {
      try {
        return getOrCreateInstancePassphraseSalt();
      } catch (LockBoxException e) {
        Throwables.propagate(e);
      }
      return null;
    });
  }

  //----------------------------------------------------------------------------
  // Method  : getOrCreateInstancePassphraseSalt
  // Purpose : Manage the salt for the current instance of the service in a lockbox entry
  // The first time the file is accessed it will be initialized with a randomly generated salt
  // and 2048 bits of random data.
  //----------------------------------------------------------------------------
  private String getOrCreateInstancePassphraseSalt() throws LockBoxException {
    // The salt is stored as an ordinary entry file in the lockbox directory, named by the same
    // hashing rule, so removeAll also deletes it.
    String filePath = getEntryFilePath(INSTANCE_SALT_ENTRY_NAME);
    File file = new File(filePath);
    if (!file.exists()) {
      //first time init of salt and random data
      String salt = UUID.randomUUID().toString();
      // 2048 random bits written in base 32 give up to about 410 characters, stored after the
      // salt; only the UUID part before "::" is ever returned.
      String bigRandom = new BigInteger(2048, new SecureRandom()).toString(32);
      String entry = salt + "::" + bigRandom;
      String cipherText = encryptSalt(entry);
      // Written straight to the final path, without the temp-file check and move used for normal
      // entries.
      _writeFileWithPermissions(filePath, cipherText);
      return salt;
    } else {
      String cipherText = readFileContents(filePath);
      String plaintext = decryptSalt(cipherText);
      // A UUID string holds no "::", so parts[0] is always the whole salt.
      String[] parts = plaintext.split("::");
      return parts[0];
    }
  }

  //----------------------------------------------------------------------------
  // Method  : decryptSalt
  // Purpose : decrypt the current instance passphrase salt
  //----------------------------------------------------------------------------
  private String decryptSalt(String cipherText) throws LockBoxException {
    try {
      // The salt is sealed with a fixed passphrase, since an instance-derived passphrase would
      // need the salt it is trying to read.
      ObjectEncryptor oe = getObjectEncryptor(PASSPHRASE_SALT + INSTANCE_SALT_ENTRY_NAME, getPbeAlgorithm());
      byte[] data = Base64.decode(cipherText);
      try (ObjectInputStream ois = new ObjectInputStream(
        new ByteArrayInputStream(data)
      )) {
        SealedObject so = (SealedObject) ois.readObject();
        String plaintext = (String) oe.decrypt(so);
        return plaintext;
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new LockBoxException(e);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : encryptSalt
  // Purpose : encrypt the passphrase salt for this instance
  //----------------------------------------------------------------------------
  private String encryptSalt(final String salt) throws LockBoxException {
    try {
      final ObjectEncryptor oe = getObjectEncryptor(PASSPHRASE_SALT + INSTANCE_SALT_ENTRY_NAME, getPbeAlgorithm());
      final SealedObject so = oe.encrypt(salt);

      try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
          oos.writeObject(so);
          // Closing flushes the object stream so toByteArray sees the complete serialized object.
          oos.close();
          return new String(Base64.encodeBytes(baos.toByteArray()));
        }
      }
    } catch (IOException e) {
      throw new LockBoxException(e);
    }
  }

  /**
   * Simple type to represent key rather than using a string key to increase performance for the
   * object encryptor cache
   */
  private static class Key {
    /**
     * All four fields take part in equals and hashCode, so encryptors for different algorithms or
     * key sizes never share a cache slot.
     */
    final String name;
    final String algorithm;
    final int iterationCount;
    final int keyLength;

    public Key(final String name, final String algorithm, final int iterationCount, final int keyLength) {
      this.name = name;
      this.algorithm = algorithm;
      this.iterationCount = iterationCount;
      this.keyLength = keyLength;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;

      final Key key = (Key) o;

      if (iterationCount != key.iterationCount)
        return false;
      if (keyLength != key.keyLength)
        return false;
      if (name != null ? !name.equals(key.name) : key.name != null)
        return false;
      if (algorithm != null ? !algorithm.equals(key.algorithm) : key.algorithm != null)
        return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + (algorithm != null ? algorithm.hashCode() : 0);
      result = 31 * result + iterationCount;
      result = 31 * result + keyLength;
      return result;
    }
  }
}
