package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.provisioning.TPDVolume;

/**
 * Represents the VolumePair parameter that is used in creating a remote copy group.
 * 
 */
public class TPDVolumePair {
  // local and remote vols must not be on the same system
  private TPDVolume local = null;

  private TPDVolume remote = null;

  private boolean autoCreate = false;

  private boolean noSync = false;

  /**
   * Suffix appended to the local name to build the remote name when autoCreate is set.
   */
  private static String REMOTEVOL_STR = ".r";

  // longer local names are trimmed when building the automatic remote name
  private static int MAX_ALLOWED_SOURCE_VOL_CHARS = 31 - 2; // ".r"

  /**
   * @param local volume
   * @param remote volume
   */
  public TPDVolumePair(TPDVolume local, TPDVolume remote) {
    // This constructor never allows a null remote and leaves autoCreate and noSync false.
    if (local == null || remote == null)
      throw new RuntimeException("Both local and remote volumes are required!");
    if (local.getParentUID().equals(remote.getParentUID()))
      throw new RuntimeException("Local and remote volumes must be on different systems!");
    if (!local.hasCopySpace()) {
      throw new RuntimeException("Remote copy local volume require copy space!");
    }
    if (!remote.hasCopySpace()) {
      throw new RuntimeException("Remote copy remote volume require copy space!");
    }
    this.local = local;
    this.remote = remote;
  }

  /**
   * @param local volume
   * @param remote volume
   * @param autoCreate
   */
  public TPDVolumePair(TPDVolume local, TPDVolume remote, boolean autoCreate) {
    this(local, remote, autoCreate, false);
  }

  /**
   * @param local volume
   * @param remote volume, may be null when autoCreate is set
   * @param autoCreate
   * @param noSync
   */
  public TPDVolumePair(TPDVolume local, TPDVolume remote, boolean autoCreate, boolean noSync) {
    // Set first because the checks below depend on it to accept a null remote.
    this.autoCreate = autoCreate;
    if (local == null || (remote == null && !autoCreate)) {
      throw new RuntimeException("Both local and remote volumes are required!");
    }
    // The system check is skipped when the remote is null, which only autoCreate allows.
    if (remote != null && local.getParentUID().equals(remote.getParentUID())) {
      throw new RuntimeException("Local and remote volumes must be on different systems!");
    }
    if (!local.hasCopySpace()) {
      throw new RuntimeException("Remote copy local volume require copy space!");
    }
    // With autoCreate the remote's copy space is not checked; remote may be null then.
    if (!autoCreate && !remote.hasCopySpace()) {
      throw new RuntimeException("Remote copy remote volume require copy space!");
    }

    this.local = local;
    this.remote = remote;
    this.noSync = noSync;
  }

  /**
   * @return the local volume
   */
  public TPDVolume getLocal() {
    return local;
  }

  /**
   * @return the local volume name
   */
  public String getLocalName() {
    return this.local.getName();
  }

  /**
   * returns the local arrayUID.
   * 
   * @return String
   */
  public String getLocalArrayUID() {
    return this.local.getArrayUID();
  }

  /**
   * @return the remote volume
   */
  public TPDVolume getRemote() {
    return remote;
  }

  /**
   * returns the remote arrayUID.
   * 
   * @return String, null if there is no remote volume
   */
  public String getRemoteArrayUID() {
    if (remote != null)
      return remote.getArrayUID();
    return null;
  }

  /**
   * returns the autoCreate.
   * 
   * @return boolean
   */
  public boolean isAutoCreate() {
    return autoCreate;
  }

  /**
   * @return the remote volume name
   */
  public String getRemoteName() {
    // With autoCreate the name is derived from the local volume and remote is not read, so a null
    // remote is fine.
    if (autoCreate) {
      if (local.getName().length() > MAX_ALLOWED_SOURCE_VOL_CHARS) {
        // The tail of the local name is replaced by ".r" plus the local ID, keeping the length: a
        // 35-character name with ID "12" keeps its first 31 characters and ends in ".r12", 35 in
        // all.
        String trimStr = REMOTEVOL_STR + local.getID();
        int index = local.getName().length() - trimStr.length();
        String sourceName = local.getName().substring(0, index);
        return sourceName + trimStr;
      }

      return local.getName() + REMOTEVOL_STR;
    }
    // Without autoCreate the constructors guarantee a non-null remote.
    return remote.getName();
  }

  /**
   * gets the noSync.
   * 
   * @return boolean
   */
  public boolean isNoSync() {
    return noSync;
  }
}
