/*
 * Stores serializable values as encrypted files, one file per entry name, in a per-lockbox
 * directory under the server data directory. put wraps the value in a LockBoxEntry, seals it with
 * an ObjectEncryptor keyed by a passphrase from generatePassPhrase, serializes and Base64-encodes
 * the sealed object, writes it to a temp file, decrypts that temp file as a check and only then
 * moves it over the entry file. get reverses these steps, checking an in-memory cache first when
 * lockbox.enable.cache is on. Subclasses supply getObjectEncryptor and may override
 * generatePassPhrase, and a fair read-write lock orders file reads against writes within one
 * instance.
 */
package com.hp.tpd.share.lockbox;

import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.file.FileUtils;
import com.hp.tpd.share.logger.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.SealedObject;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jboss.resteasy.util.Base64;
import org.jboss.resteasy.util.Hex;

/**
 * Encrypted file-based persistent storage of key-value pairs.  Each entry value is encrypted with a passphrase
 * derived from the entry's name.  On disk, each map entry is stored as an individual file; the contents of
 * the file has the stored value Base64-encoded.
 *
 * @param <T> the type of values in the map; must be Serializable
 * <p>
 */
public abstract class EncryptedLockBox<T extends Serializable> implements LockBox<T> {
  private static final Logger logger = Logger.getLogger(EncryptedLockBox.class);

  // Prefix used to derive entry passphrases.. not intended to be secure
  protected static final String PASSPHRASE_SALT = "PASSPHRASE_SALT_PLACEHOLDER";
  /**
   * Decided once at class load. It selects POSIX permission handling for new directories and
   * files, or the plain-write-plus-ACL path otherwise.
   */
  private static final boolean isPosix;

  static {
    // Registers the Bouncy Castle provider once per class load, so the PBE algorithm names given
    // to encryptors can be resolved through the JCA.
    Security.addProvider(new BouncyCastleProvider());
    isPosix = FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
  }

  private final String lockBoxName;
  private final File lockBoxDir;
  private final String pbeAlgorithm;
  private final String hashAlgorithm;
  /**
   * Fair mode grants the lock in arrival order. The lock belongs to this instance, so it only
   * orders threads that share the same lockbox object.
   */
  protected final ReadWriteLock fsLock = new ReentrantReadWriteLock(true);
  /**
   * Keyed by the plain entry name, not the hashed file name. It is only read or filled when
   * useWriteThroughCache is true.
   */
  private final ConcurrentMap<String, LockBoxEntry<T>> entryCache = new ConcurrentHashMap<>();
  /**
   * Both flags are read once from ServerConfig and default to true. Turning hashKeyNames off
   * changes every entry's file name, so files written under the other setting are no longer found
   * by name.
   */
  private static final boolean useWriteThroughCache = ServerConfig.getValueAsBoolean("lockbox.enable.cache", true);
  private static final boolean hashKeyNames = ServerConfig.getValueAsBoolean("lockbox.hash.keynames", true);

  //----------------------------------------------------------------------------
  // Method  : Constructor
  // Purpose :
  //----------------------------------------------------------------------------
  EncryptedLockBox(final String lockBoxName, final String pbeAlgorithm, final String hashAlgorithm) {
    this.lockBoxName = lockBoxName;
    // The directory is created here, so constructing a lockbox has a file-system side effect.
    // Construction fails with IllegalArgumentException if the data directory or the lockbox
    // directory cannot be made.
    this.lockBoxDir = initializeDirectory(lockBoxName);
    this.pbeAlgorithm = pbeAlgorithm;
    this.hashAlgorithm = hashAlgorithm;
  }

  //----------------------------------------------------------------------------
  // Method  : getLockBoxName
  // Purpose :
  // Where   :
  //----------------------------------------------------------------------------
  protected String getLockBoxName() {
    return lockBoxName;
  }

  //----------------------------------------------------------------------------
  // Method  : getObjectEncryptor
  // Purpose :
  //----------------------------------------------------------------------------
  protected abstract ObjectEncryptor getObjectEncryptor(final String name, final String algorithm);

  //----------------------------------------------------------------------------
  // Method  : getPbeAlgorithm
  // Purpose :
  //----------------------------------------------------------------------------
  protected String getPbeAlgorithm() {
    return pbeAlgorithm;
  }

  //----------------------------------------------------------------------------
  // Method  : getLockBoxPath
  // Purpose : Return the path to the lockbox files (uses the name field as the path)
  // Where   :
  //----------------------------------------------------------------------------
  public String getLockBoxPath() {
    return lockBoxDir.getAbsolutePath();
  }

  //----------------------------------------------------------------------------
  // Method  : put
  // Purpose : put with write-through cache (multiple readers handled via file system read locking
  //----------------------------------------------------------------------------
  public void put (String name, T secret) throws LockBoxException
  {
    // The cache is updated before the file write. If writeContents throws, this instance still
    // returns the new value from get while the file keeps the old one.
    LockBoxEntry<T> entry = new LockBoxEntry<>(name, secret);
    if (useWriteThroughCache) {
      entryCache.put(name, entry);
    }
    writeContents(name, entry);
  }

  //----------------------------------------------------------------------------
  // Method  : _get
  // Purpose : Get an entries value
  // Where   :
  //  Throws :
  //----------------------------------------------------------------------------
  private T _get(final String name) throws LockBoxException {
    // A cache hit skips the disk entirely. Changes made to the file by another instance or process
    // are not seen while an entry is cached.
    if (useWriteThroughCache) {
      LockBoxEntry<T> cachedEntry = entryCache.get(name);
      if (cachedEntry != null) {
        return cachedEntry.getValue();
      }
    }
    // The existence check and the read are separate steps. A file that vanishes between them makes
    // readFileContents return null, which is reported as a concurrent access rather than as a
    // missing entry.
    String filePath = getEntryFilePath(name);
    File file = new File(filePath);
    if (!file.exists()) {
      return null;
    } else {
      String cipherText =  readFileContents(filePath);
      if (cipherText == null) {
        throw new ConcurrentModificationException("Lockbox entry " + filePath + " was accessed concurrently -- which is unsupported");
      }
      // Decrypts with the passphrase derived from this name. Only an entry that decrypts to a
      // non-null LockBoxEntry is cached.
      LockBoxEntry<T> entry = decrypt(cipherText, name);
      if (entry == null) {
        return null;
      } else {
        if (useWriteThroughCache) {
          entryCache.put(name, entry);
        }
        return entry.getValue();
      }
    }
  }

  //----------------------------------------------------------------------------
  // Method  : get
  // Purpose : see _get
  //----------------------------------------------------------------------------
  @Override
  public T get(String name) throws LockBoxException {
    return _get(name);
  }

  //----------------------------------------------------------------------------
  // Method  : remove
  // Purpose : remove an entry from the lockbox
  // Where   :
  // Returns :
  //  Throws :
  //----------------------------------------------------------------------------
  @Override
  public boolean remove(String name) throws LockBoxException {
    // The cache entry is dropped even when the file delete later fails.
    if (useWriteThroughCache) {
      entryCache.remove(name);
    }
    File file = new File(getEntryFilePath(name));
    // A missing entry counts as a successful removal. A directory at the entry path returns false
    // without deleting anything.
    if (!file.exists()) {
      return true;
    } else if (file.isFile()) {
      return file.delete();
    }
    return false;
  }

  //----------------------------------------------------------------------------
  // Method  : removeAll()
  // Purpose : Delete all entries in this lockbox
  // Where   :
  // Returns :
  //  Throws :
  //----------------------------------------------------------------------------
  @Override
  public boolean removeAll() throws LockBoxException {
    if (useWriteThroughCache) {
      entryCache.clear();
    }
    // listFiles returns every file in the directory, so in BouncyLockBox this also deletes the
    // instance salt entry.
    File[] entries = lockBoxDir.listFiles();
    // Stops at the first subdirectory or failed delete and returns false. Entries not yet visited
    // stay on disk, although the cache was already cleared.
    for (File entry : entries) {
      if (!entry.isFile()) {
        return false;
      } else {
        if (!entry.delete()) {
          return false;
        }
      }
    }
    return true;
  }

  //----------------------------------------------------------------------------
  // Method  : deleteLockBox
  // Purpose : delete this lockbox and all entries
  // Where   :
  // Returns :
  //  Throws :
  //----------------------------------------------------------------------------
  @Override
  public boolean deleteLockBox() throws LockBoxException {
    // The directory is only deleted after all entries are gone. File.delete succeeds on a
    // directory only when it is empty.
    if (!removeAll()) {
      return false;
    }
    // Dropped from the factory cache before the directory delete, so the instance is removed from
    // the cache even if that delete returns false.
    LockBoxFactory.removeLockBoxFromCache(getLockBoxName());
    return lockBoxDir.delete();
  }

  //----------------------------------------------------------------------------
  // Method  : isEmpty
  // Purpose : Is the lockbox empty
  // Where   :
  // Returns :
  //  Throws :
  //----------------------------------------------------------------------------
  @Override
  public boolean isEmpty() throws LockBoxException {
    File[] entries = lockBoxDir.listFiles();
    // A null from listFiles, such as when the directory is missing or cannot be read, is treated
    // as empty.
    return entries == null || entries.length == 0;
  }

  //----------------------------------------------------------------------------
  // Method  : initializeDirectory
  // Purpose : <datadir>/lockBoxName
  //----------------------------------------------------------------------------
  private File initializeDirectory(final String lockBoxName) {
    // The trailing separator does not affect the File built from this path. The same string is
    // later passed to the directory-creation helpers.
    String lockBoxPath = ServerConfig.getDataFile(lockBoxName).getAbsolutePath() + File.separatorChar;
    File lockBoxFile = new File(lockBoxPath);
    // An existing path is returned as is, whether it is a directory or not.
    if (lockBoxFile.exists()) {
      return lockBoxFile;
    } else if (lockBoxFile.exists() && !lockBoxFile.isDirectory()) {
      throw new IllegalArgumentException("Error initializing lock box: " + lockBoxPath + " is not a directory");
    }

    // Only the single data directory level is created, using mkdir rather than mkdirs. Its parent
    // must already exist.
    makeDataFolder();

    if (!lockBoxFile.exists()) {
      if (isPosix) {
        // POSIX systems create the directory with its permissions in one call, with no window
        // where it has wider access. Other systems use a plain mkdir.
        createDirectoryPathLinux(lockBoxPath);
      } else {
        createDirectoryPathWindows(lockBoxPath);
      }
    }
    return lockBoxFile;
  }

  //----------------------------------------------------------------------------
  // Method  : makeDataFolder
  // Purpose :
  //----------------------------------------------------------------------------
  private void makeDataFolder() {
    String dataPath = ServerConfig.getDataDirectory();
    File dataDir = new File(dataPath);
    if (dataDir.exists() && !dataDir.isDirectory()) {
      throw new IllegalArgumentException("Error initializing lock box: " + dataPath + " is not a directory");
    }

    if (!dataDir.exists() && !dataDir.mkdir()) {
      throw new IllegalArgumentException("Error initializing lock box: could not create directory " + dataPath);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : createDirectoryPathWindows
  // Purpose :
  //----------------------------------------------------------------------------
  private void createDirectoryPathWindows(final String lockBoxPath) {
    File lockBoxFile = new File(lockBoxPath);
    if (!lockBoxFile.mkdir()) {
      throw new IllegalArgumentException("Error initializing lock box: could not create directory " + lockBoxPath);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : createDirectoryPathLinux
  // Purpose :
  //----------------------------------------------------------------------------
  private void createDirectoryPathLinux(final String lockBoxPath) {
    try {
      // rwxr----- gives the owner full access, the group read-only access, and others none. The
      // process umask can still narrow this at creation.
      Set<PosixFilePermission> perms =
        PosixFilePermissions.fromString("rwxr-----");
      FileAttribute<Set<PosixFilePermission>> attr =
        PosixFilePermissions.asFileAttribute(perms);
      // createDirectory fails if the path already exists or its parent is missing. Both cases
      // surface as IllegalArgumentException.
      Files.createDirectory(
        new File(lockBoxPath).toPath(),
        attr);
    } catch (IOException e) {
      throw new IllegalArgumentException("Error initializing lock box: could not create directory " + lockBoxPath);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : getEntryFilePath
  // Purpose : For the given key entry, return the absolute (fully qualified)
  // file path of the location where its file is or will be stored
  //----------------------------------------------------------------------------
  protected String getEntryFilePath (final String key) throws LockBoxException
  {
    // With hashing on, the name becomes the 40-character lowercase hex of its 20-byte SHA-1 digest
    // over the UTF-8 bytes. Names of any length or character set then map to safe, fixed-length
    // file names. With hashing off, the raw name is used and must be a valid file name.
    String fileName = key;
    if (hashKeyNames) {
      try {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] md5hash = new byte[32];
        md.update(key.getBytes("UTF-8"));
        md5hash = md.digest();
        fileName = Hex.encodeHex(md5hash);
      } catch (IOException | NoSuchAlgorithmException e) {
        throw new LockBoxException(e);
      }
    }
    return lockBoxDir.getPath() + File.separator + fileName;
  }

  //----------------------------------------------------------------------------
  // Method  : readFileContents
  //----------------------------------------------------------------------------
  protected final String readFileContents (final String filePath) throws LockBoxException
  {
    try {
      // Taken before the try-body work and released in finally. A thread that already holds the
      // write lock, as writeFileContents does, can still take this read lock because
      // ReentrantReadWriteLock lets the writer also acquire read.
      fsLock.readLock().lock();
      String contents = null;
      File file = new File(filePath);
      if (file.exists()) {
        // Only the first line is read, so stored contents must fit on one line. An empty file
        // yields null, the same result as a missing file.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
          contents = reader.readLine();
        } catch (IOException e) {
          throw new LockBoxException(e);
        }
      }
      return contents;
    } finally {
      fsLock.readLock().unlock();
    }
  }

  //----------------------------------------------------------------------------
  // Method  : writeContents
  // Purpose : Given an entry's value and its location (fully qualified file
  // path) on disk, write the value - Base64-encoded - to file.
  // Where   :
  //  - entryName
  //  - entry
  //  Throws :
  //----------------------------------------------------------------------------
  protected final void writeContents(String entryName, LockBoxEntry<T> entry) throws LockBoxException {
    // The entry is encrypted with the passphrase for entryName. The same name must later be passed
    // to decrypt, or the stored file cannot be read back.
    writeFileContents(entryName, getEntryFilePath(entryName), encrypt(entry));
  }

  //----------------------------------------------------------------------------
  // Method  : writeFileContents
  //----------------------------------------------------------------------------
  protected final void writeFileContents(String entryName, String filePath, String contents) throws LockBoxException {
    try {
      // The whole temp-write, verify and move sequence runs under the write lock, so readers of
      // this instance never see a half-written entry file.
      fsLock.writeLock().lock();
      // Each entry has a fixed temp name next to it (entry path plus .tmp). Concurrent writers of
      // the same entry are serialized by the write lock.
      String tempFilePath = filePath + ".tmp";
      _writeFileWithPermissions(tempFilePath, contents);
      boolean fileHappy = false;
      try {
        // Round-trips the temp file through the same read and decrypt path that get uses, to prove
        // it can be read back before it replaces the real file.
        final String cipherText = readFileContents(tempFilePath);
        decrypt(cipherText, entryName);
        fileHappy = true;
      } catch (Exception ex) {
        logger.error("Temp lockbox file is invalid.  Did the OS go to sleep on us?", ex);
      }
      // When the check fails, the error is only logged. The existing entry file stays unchanged,
      // the temp file stays on disk, and the method returns normally.
      if (fileHappy) {
        //if we get here, we've verified that the temp file added successfully before we renamed it atomically
        try {
          // A replace-existing move falls back to a non-atomic move when the file system does not
          // support atomic moves.
          FileUtils.atomicFileMove(tempFilePath, filePath);
        } catch (IOException ex) {
          throw new LockBoxException(ex);
        }
      }
    } finally {
      fsLock.writeLock().unlock();
    }
  }

  //----------------------------------------------------------------------------
  // Method  : _writeFileWithPermissions
  // Purpose :
  //----------------------------------------------------------------------------
  protected void _writeFileWithPermissions(String tempFilePath, String contents) throws LockBoxException {
    // On POSIX systems the file is created with rw-r----- (owner read/write, group read, others
    // none) in the same call that opens it. TRUNCATE_EXISTING clears any leftover content from an
    // earlier temp file.
    if (isPosix) {
      Set<OpenOption> options = new HashSet<>();
      options.add(StandardOpenOption.WRITE);
      options.add(StandardOpenOption.CREATE);
      options.add(StandardOpenOption.TRUNCATE_EXISTING);
      Set<PosixFilePermission> perms =
        PosixFilePermissions.fromString("rw-r-----");
      FileAttribute<Set<PosixFilePermission>> attr =
        PosixFilePermissions.asFileAttribute(perms);
      try (SeekableByteChannel sbc =
          Files.newByteChannel(new File(tempFilePath).toPath(), options, attr)) {

        // A single write call on a file channel; the contents are encoded as UTF-8 by
        // getByteBuffer.
        sbc.write(getByteBuffer(contents));
      } catch (IOException e) {
        throw new LockBoxException(e);
      }
    } else {
      try {
        // FileWriter uses the platform default charset. The Base64 text it writes is ASCII, so the
        // bytes match the POSIX branch.
        try (FileWriter fw = new FileWriter(tempFilePath)) {
          fw.write(contents);
        }
      } catch (IOException e) {
        throw new LockBoxException(e);
      }
      // Access is narrowed only after the contents are written, so the file exists with default
      // ACLs until this call completes.
      removeUsersAccessOnWindows(tempFilePath);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : getByteBuffer
  //----------------------------------------------------------------------------
  private ByteBuffer getByteBuffer (final String data) throws LockBoxException
  {
    Charset charset = Charset.forName("UTF-8");
    // A fresh encoder is created per call because CharsetEncoder instances are not thread-safe.
    CharsetEncoder encoder = charset.newEncoder();
    try {
      return encoder.encode(CharBuffer.wrap(data));
    } catch (CharacterCodingException e) {
      throw new LockBoxException(e);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : removeUsersAccessOnWindows
  // Purpose : remove the users access (builtin\\users) on the above temp entry
  // through its permissions
  //----------------------------------------------------------------------------
  private void removeUsersAccessOnWindows(final String tempFilePath) throws LockBoxException {
    try {
      Path file = Paths.get(tempFilePath);
      AclFileAttributeView aclAttr =
        Files.getFileAttributeView(file, AclFileAttributeView.class);
      // getAcl returns a list that can be changed here. The edited list is written back with
      // setAcl.
      List<AclEntry> entries = aclAttr.getAcl();
      // Removes only the first entry whose principal is named BUILTIN\Users. The break matters
      // because removing from the list while iterating it would throw
      // ConcurrentModificationException on the next step.
      for (AclEntry aclEntry : entries) {
        if (aclEntry.principal().getName().equals("BUILTIN\\Users")) {
          entries.remove(aclEntry);
          break;
        }
      }
      aclAttr.setAcl(entries);
    } catch (IOException e) {
      throw new LockBoxException(e);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : encrypt
  // Purpose : encrypt a lockbox entry
  // Where   :
  //  - entry
  // Returns : Base64-encoded byte array representing the sealed object
  //  Throws :
  //----------------------------------------------------------------------------
  private String encrypt(LockBoxEntry<T> entry) throws LockBoxException {
    try {
      // The key depends on the passphrase from generatePassPhrase, so a subclass override changes
      // which files this class can decrypt.
      final ObjectEncryptor oe = getObjectEncryptor(generatePassPhrase(lockBoxName, entry.getName()), pbeAlgorithm);
      final SealedObject so = oe.encrypt(entry);

      try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
          oos.writeObject(so);
          // Closing the ObjectOutputStream flushes its buffered bytes into baos. Without this,
          // toByteArray could return incomplete serialized data.
          oos.close();
          // The stored form is Base64 of the Java-serialized SealedObject.
          return new String(Base64.encodeBytes(baos.toByteArray()));
        }
      }
    } catch (IOException e) {
      throw new LockBoxException(e);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : decrypt
  // Purpose : decrypt lockbox entry from the cipher text
  // Where   :
  //  - cipherText
  //  - name
  // Returns :
  //  Throws :
  //----------------------------------------------------------------------------
  private LockBoxEntry<T> decrypt(final String cipherText, final String name) throws LockBoxException {
    try {
      byte[] data = Base64.decode(cipherText);
      try (ObjectInputStream ois = new ObjectInputStream(
        new ByteArrayInputStream(data)
      )) {
        // Deserializes the SealedObject first. The passphrase is then derived from the requested
        // name, so reading a file under a different name than it was written with fails in the
        // decrypt step.
        SealedObject so = (SealedObject) ois.readObject();
        ObjectEncryptor oe = getObjectEncryptor(generatePassPhrase(lockBoxName, name), pbeAlgorithm);
        // The cast to LockBoxEntry<T> is unchecked. A value of a different type only fails later,
        // where the caller uses it as T.
        LockBoxEntry<T> entry = (LockBoxEntry<T>) oe.decrypt(so);
        return entry;
      }
    } catch (IOException | ClassNotFoundException e) {
      throw new LockBoxException(e);
    }
  }

  //----------------------------------------------------------------------------
  // Method  : generatePassPhrase
  // Purpose : provide a means to override for subclass specific encryption
  //----------------------------------------------------------------------------
  protected String generatePassPhrase(String lockboxName, String name) throws LockBoxException {
    // Default passphrase: the fixed class prefix followed by the entry name, so every entry gets
    // its own key. For an entry named "db", the passphrase is PASSPHRASE_SALT followed by "db".
    return PASSPHRASE_SALT + name;
  }
}
