package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;

/**
 * This class is used to export a list of quarantined files to a CSV file on the root
 * of the file tree. If the file system that the virtual file server exports to clients
 * is resident on a single node, then the command is executed on that node with locally
 * quarantined files. If the file system that the virtual file server exports to clients
 * is resident across multiple nodes, then the command is run on each node with locally
 * quarantined files. If a file store is not included, this command acts on a virtual
 * file server.
 *
 *
 *
 *         Command Syntax:
 *         setfsantivirus quarantine [/fspg] {fspgroup|fspname|ipaddress} [/vfs] vfsname
 *         [/fstore] fstorename [exportlist]
 *
 */
public class TPDSetFsAntivirusQuarantine extends
    TPDDomainOp {

  private static final long serialVersionUID = 1L;

  /**
   * A <code>String</code> object used to house the value of the vfsName property.
   */
  private String vfsName = null;

  /**
   * String object for the fsp name command parameter
   */
  private String fspName = null;

  /**
   * String object that holds the fstoreName command parameter
   */
  private String fstoreName = null;

  /**
   * Quarantine operation type
   */
  private QuarType type = null;

  /**
   * Enum for operation type.
   */
  public enum QuarType {

    /**
     * Each constant carries the literal command keyword that getTypeAsString returns.
     */
    EXPORT_LIST("exportlist"), // exports quarantined file list
    MOVE("move"), // moves quarantined files to store
    RESET("reset"), // clear the policy quarantine options
    DELETE("delete"); // Delete files by policy

    private String value;

    QuarType(final String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Checks whether the given type is one of the known operation types.
     *
     * @param val the type to check
     * @return true if the type is non-null and has a known value.
     */
    public static boolean validValue(final QuarType val) {
      // Any non-null constant passes, since every constant's value matches one of the four
      // literals. Only null is rejected.
      return (val != null
          && (val.getValue().equals(TPDSetFsAntivirusQuarantine.QuarType.EXPORT_LIST.getValue())
              || val.getValue().equals(TPDSetFsAntivirusQuarantine.QuarType.MOVE.getValue())
              || val.getValue().equals(TPDSetFsAntivirusQuarantine.QuarType.RESET.getValue())
              || val.getValue().equals(TPDSetFsAntivirusQuarantine.QuarType.DELETE.getValue())));
    }
  }

  /**
   * Default constructor, initializes all member variables to null;
   */
  public TPDSetFsAntivirusQuarantine() {
  }

  /**
   * Basic constructor to initialize the object with all of the command parameters
   *
   * @param fspName String fsp name parameter
   * @param vfsName String vfs name parameter
   * @param fstoreName the file store name
   * @param type the quarantine operation type
   */
  public TPDSetFsAntivirusQuarantine(final String fspName,
      final String vfsName,
      final String fstoreName,
      final QuarType type) {
    // The type may be null; getTypeAsString then returns null.
    this.vfsName = vfsName;
    this.fspName = fspName;
    this.fstoreName = fstoreName;
    this.type = type;
  }

  /**
   * Get the QuarType.
   *
   * @return the type {@link QuarType} value.
   */
  public QuarType getType() {
    return type;
  }

  /**
   * Get the QuarType as string value.
   *
   * @return the type {@link QuarType} value.
   */
  public String getTypeAsString() {
    // A null type yields null rather than throwing.
    return (type == null) ? null : type.getValue();
  }

  /**
   * Set the QuarType.
   *
   * @param type the type to set
   */
  public void setType(final QuarType type) {
    this.type = type;
  }

  /**
   * @return String fspname parameter
   */
  public String getFspName() {
    return fspName;
  }

  /**
   * @param fspName String object containing the fspname command parameter
   */
  public void setFspName(final String fspName) {
    this.fspName = fspName;
  }

  /**
   * @return String vfs name parameter
   */
  public String getVfsName() {
    return vfsName;
  }

  /**
   * @param vfsName String object containing the vfsname command parameter
   */
  public void setVfsName(final String vfsName) {
    this.vfsName = vfsName;
  }

  /**
   * @return String object containing the fstore command parameter
   */
  public String getFstoreName() {
    return fstoreName;
  }

  /**
   * @param fstoreName String object containing the fstore command parameter
   */
  public void setFstoreName(final String fstoreName) {
    this.fstoreName = fstoreName;
  }

}
