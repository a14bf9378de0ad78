package com.hp.tpd.share.lockbox;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Seals and unseals objects with a key derived from a passphrase (password based encryption).
 * The key is derived once per passphrase with an all-zero salt. The random salt given to each seal does
 * not change that key with the lock box's Bouncy Castle algorithm, whose sealed objects carry no
 * cipher parameters, so entries open with the passphrase alone.
 */
public class ObjectEncryptor {
  private static final int SALT_LENGTH = 16;

  private final String algorithm;
  private final int iterationCount;
  private final SecretKey key;
  private final SecureRandom random = new SecureRandom();

  public ObjectEncryptor(String passphrase, String algorithm, int iterationCount, int keyLength) {
    this.algorithm = algorithm;
    this.iterationCount = iterationCount;
    try {
      key = SecretKeyFactory.getInstance(algorithm)
        .generateSecret(new PBEKeySpec(passphrase.toCharArray(), new byte[SALT_LENGTH], iterationCount, keyLength));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("Unusable encryption algorithm " + algorithm, e);
    }
  }

  public SealedObject encrypt(Serializable object) throws IOException {
    byte[] salt = new byte[SALT_LENGTH];
    random.nextBytes(salt);
    try {
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, iterationCount));
      return new SealedObject(object, cipher);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public Object decrypt(SealedObject sealed) throws IOException, ClassNotFoundException {
    try {
      return sealed.getObject(key);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }
}
