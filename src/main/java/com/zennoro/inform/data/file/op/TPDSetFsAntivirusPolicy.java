package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;

/**
 * This class is used to set the degree and manner in which files are scanned. Connects
 * file store options to a scan vendor when using either antivirus. If a file store is
 * not included, this command acts on a virtual file server.
 *
 *
 * Command Syntax:
 * <code>
 * setfsantivirus policy [{fspgroup|fpgname|ipaddress}]
 * [vfsname] [[/fstore] fstorename]
 * scan=ENABLED|DISABLED|inherit|override
 * [vendor=vendorname]
 * [excludesizemb=excludesizemb]
 * [excludeext=excludeext]
 * [fileop=OPEN|CLOSE|OPEN_AND_CLOSE|inherit]
 * [unavail=ACCESS|DENY|inherit]
 * </code>
 */
public class TPDSetFsAntivirusPolicy extends
    TPDDomainOp {

  private static final long serialVersionUID = 1L;

  /**
   * fsp name parameter for command. Can be: - Name of the file system pool group
   * containing the virtual file server - IP address by which the virtual file server is
   * known - Name of the file system pool group containing the virtual file server
   */
  private String fspName = null;

  /**
   * Name of the virtual file server
   */
  private String vfsName = null;

  /**
   * Name of the file store (Optional)
   */
  private String fstoreName = null;

  /**
   * Must be enabled, disabled, inherit, or override
   */
  private String scan = null;

  /**
   * Name of the vendor
   */
  private String vendorName = null;

  /**
   * Must be open, close, openclose, or inherit
   */
  private String fileOp = null;

  /**
   * Must be Allow, Deny, or inherit
   * If DENY, block access when scan is enabled but all of the following are true:
   * - Antivirus is enabled
   * - All agents are offline
   * - HSMs are offline
   */
  private String unavail = null;

  /**
   * Max file size to run antivirus
   */
  private String excludeSizeMB = null;

  /**
   * Extensions to exclude from antivirus
   */
  private String excludeExt = null;

  /**
   * default constructor
   */
  public TPDSetFsAntivirusPolicy() {
  }

  /**
   * Basic constructor to create the setfsantivirus policy fsp vfs fstore options
   *
   * @param pol the TPDFsAntivirusPolicy object to retrieve the antivirus policy
   *          information from
   */
  public TPDSetFsAntivirusPolicy(final TPDFsAntivirusPolicy pol) {
    // The policy's fsp, vfs and fstore names are taken as they are; only the option values below
    // go through inherit and conversion.
    fspName = pol.getFspName();
    vfsName = pol.getVfsName();
    fstoreName = pol.getFstoreName();

    vendorName = pol.getVendorName();

    // With an fstore present, a scan value that is not marked override is sent as "inherit" so the
    // fstore follows the virtual file server. Without an fstore the policy value is always sent,
    // converted.
    if (pol.getFstoreName() != null && !pol.getScanPair().isOverride()) {
      // if we have an fstore and the override
      // is not set on the scan parameter
      // set the scan parameter to inherit
      scan = "inherit";
    } else {
      // otherwise use the value from the policy object
      scan = TPDSetFsAntivirusPolicy.convertValue(pol.getScanPair().getValue());
    }

    // Same rule as scan, applied to the SMB file operation pair. Its value is converted, so
    // OPEN_AND_CLOSE becomes "openclose".
    if (pol.getFstoreName() != null && !pol.getSmbFileOpPair().isOverride()) {
      // if we have an fstore and the override is not set
      // on the fileop parameter set the fileop command
      // parameter to inherit
      fileOp = "inherit";
    } else {
      // otherwise use the value from the policy object
      fileOp = TPDSetFsAntivirusPolicy.convertValue(pol.getSmbFileOpPair().getValue());
    }

    // Same inherit rule for the unavailable action. Its value is converted, so ALLOW or DENY are
    // sent lower cased.
    if (pol.getFstoreName() != null && !pol.getUnavailPair().isOverride()) {
      unavail = "inherit";
    } else {
      unavail = TPDSetFsAntivirusPolicy.convertValue(pol.getUnavailPair().getValue());
    }

    // The size exclusion follows the same inherit rule, but its value is passed through as is,
    // without convertValue.
    if (pol.getFstoreName() != null && !pol.getExcludeSizeMBPair().isOverride()) {
      excludeSizeMB = "inherit";
    } else {
      excludeSizeMB = pol.getExcludeSizeMBPair().getValue();
    }

    // The extension exclusion follows the same inherit rule and is also passed through
    // unconverted.
    if (pol.getFstoreName() != null && !pol.getExcludeExtPair().isOverride()) {
      excludeExt = "inherit";
    } else {
      excludeExt = pol.getExcludeExtPair().getValue();
    }

  }

  /**
   * Base Constructor to create the setfsantivirus policy fsp vfs fstore options object
   *
   * @param fspName String object for the fspname option
   * @param vfsName String object for the vfsname option
   * @param fstoreName String object for the fstoreName option
   * @param scan String object for the scan option
   * @param vendorName String object for the vendorName option
   * @param fileOp String object for the fileOp option
   * @param unavail String object for the unavail option
   * @param excludeSizeMB String object for the excludeSizeMB option
   * @param excludeExt String object for the excludeExt option
   */
  public TPDSetFsAntivirusPolicy(final String fspName,
      final String vfsName,
      final String fstoreName,
      final String scan,
      final String vendorName,
      final String fileOp,
      final String unavail,
      final String excludeSizeMB,
      final String excludeExt) {
    // Every value is stored exactly as given. No inherit substitution or conversion is done here,
    // so callers must pass command-ready strings.
    this.fspName = fspName;
    this.vfsName = vfsName;
    this.fstoreName = fstoreName;

    this.scan = scan;
    this.vendorName = vendorName;
    this.fileOp = fileOp;
    this.unavail = unavail;
    this.excludeSizeMB = excludeSizeMB;
    this.excludeExt = excludeExt;

  }

  /**
   * @return String object for the fspName command parameter
   */
  public String getFspName() {
    return fspName;
  }

  /**
   * @param fspName String object for the fspName command parameter
   */
  public void setFspName(final String fspName) {
    this.fspName = fspName;
  }

  /**
   * @return String object for the vfsName command parameter
   */
  public String getVfsName() {
    return vfsName;
  }

  /**
   * @param vfsName String object for the vfsName command parameter
   */
  public void setVfsName(final String vfsName) {
    this.vfsName = vfsName;
  }

  /**
   * @return String object for the fstoreName command parameter
   */
  public String getFstoreName() {
    return fstoreName;
  }

  /**
   * @param fstoreName String object for the fstoreName command parameter
   */
  public void setFstoreName(final String fstoreName) {
    this.fstoreName = fstoreName;
  }

  /**
   * @return String object for the scan command parameter
   */
  public String getScan() {
    return scan;
  }

  /**
   * @param scan String object for the scan command parameter
   */
  public void setScan(final String scan) {
    this.scan = scan;
  }

  /**
   * @return String object for the vendorName command parameter
   */
  public String getVendorName() {
    return vendorName;
  }

  /**
   * @param vendorName String object for the vendorName command parameter
   */
  public void setVendorName(final String vendorName) {
    this.vendorName = vendorName;
  }

  /**
   * @return String object for the fileOp command parameter
   */
  public String getFileOp() {
    return fileOp;
  }

  /**
   * @param fileOp String object for the fileOp command parameter
   */
  public void setFileOp(final String fileOp) {
    this.fileOp = fileOp;
  }

  /**
   * @return String object for the unavail command parameter
   */
  public String getUnavail() {
    return unavail;
  }

  /**
   * @param unavail String object for the unavail command parameter
   */
  public void setUnavail(final String unavail) {
    this.unavail = unavail;
  }

  /**
   * @return String object for the excludeSizeMB command parameter
   */
  public String getExcludeSizeMB() {
    return excludeSizeMB;
  }

  /**
   * @param excludeSizeMB String object for the excludeSizeMB command parameter
   */
  public void setExcludeSizeMB(final String excludeSizeMB) {
    this.excludeSizeMB = excludeSizeMB;
  }

  /**
   * @return String object for the excludeExt command parameter
   */
  public String getExcludeExt() {
    return excludeExt;
  }

  /**
   * @param excludeExt String object for the excludeExt command parameter
   */
  public void setExcludeExt(final String excludeExt) {
    this.excludeExt = excludeExt;
  }

  /**
   * This method allows us to convert the values returned from
   * TPDFsAntivirusPolicy parameter to valid inputs for the setfsantivirus policy
   * command
   *
   * @param value String value for the parameter
   * @return String object that is a valid fsantivirus policy command parameter
   */
  public static String convertValue(final String value) {
    // Maps values from the policy object to command tokens. For example, "Open" or "DENY" become
    // lower case, OPEN_AND_CLOSE becomes "openclose", ON becomes "enable" and OFF becomes
    // "disable". The last three checks are case sensitive; anything else is returned unchanged. A
    // null value throws NullPointerException at the first equalsIgnoreCase.
    String rtn;
    // "close" is not in this list, so "CLOSE" keeps its case and falls through to the last branch.
    if (value.equalsIgnoreCase("open") || value.equalsIgnoreCase("allow")
        || value.equalsIgnoreCase("deny")) {
      rtn = value.toLowerCase();
    } else if (value.equals("OPEN_AND_CLOSE")) {
      rtn = "openclose";
    } else if (value.equals("ON")) {
      rtn = "enable";
    } else if (value.equals("OFF")) {
      rtn = "disable";
    } else {
      rtn = value;
    }

    return rtn;
  }
}
