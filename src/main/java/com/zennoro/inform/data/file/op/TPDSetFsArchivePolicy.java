package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.data.file.TPDRetentionMode;

/**
 * This class is used to alter one or more archive policy parameters of an existing file
 * store group, virtual file server, or file store. If virtual file server is not
 * included, this command is performed on all virtual file servers. If a file store is
 * not included, the command is performed on all non-default file stores. NOTES This
 * command sets archive parameters of either a virtual file server or file store,
 * depending on the object the command is executed on. Command Syntax: <code>
 * setfsarchive policy [fspg] [fpgname] [fstore | vfs] [name] [rpmode] [default]
 * [minimum] [maximum] [autocommit] [inherited] [retention validation] <code>
 */
public class TPDSetFsArchivePolicy extends
    TPDDomainOp {

  private static final long serialVersionUID = 1L;

  /**
   * Retention Policy mode option parameter
   */
  private TPDRetentionMode rpmode = null;

  /**
   * fpgname parameter
   */
  private String fpgname = null;

  /**
   * vfsname parameter
   */
  private String vfsname = null;

  /**
   * fstorename parameter
   */
  private String fstorename = null;

  /**
   * default period option parameter
   */
  private String defaultPeriod = null;

  /**
   * minimum period option parameter
   */
  private String minPeriod = null;

  /**
   * maximum period option parameter
   */
  private String maxPeriod = null;

  /**
   * autocommitPeriod option parameter
   */
  private String autoCommitPeriod = null;

  /**
   * inherited option parameter
   */
  private Boolean inherited = null;

  /**
   * retenValidation option parameter
   */
  private Boolean retenValidation = null;

  /**
   * useParentPolicy option parameter
   */
  private Boolean useParentPolicy = null;

  /**
   * default constructor
   */
  public TPDSetFsArchivePolicy() {
  }

  /**
   * Basic constructor which initializes the object with the specified values.
   *
   * @param mode retention policy mode parameter
   * @param fpgname fpg name parameter. Can be: - name of the file system pool group
   *          containing the virtual file server. - IP address by which the virtual file
   *          server is known. - name of an interface group to which the virtual file
   *          server is assigned
   * @param vfsname vfs name parameter. Name of the virtual file server whose File
   *          Retention settings you want to change.
   * @param fstorename fstore name parameter. Name of the file store whose File
   *          Retention settings you want to change.
   * @param defaultperiod default period parameter. Time period the retained file is
   *          protected from deletion. This is the amount of time between now and the
   *          file's expiry date. If this period is less than the minimum period
   *          parameter the retained file cannot be deleted (regardless of the Retention
   *          Period mode). This period is expressed as 00 years 00 months 00 days 00
   *          hours 00 minutes, with all of the numbers optional.
   * @param minperiod minimum period parameter. Minimum duration of time that the
   *          retained file is protected from deletion.
   * @param maxperiod maximum period parameter. Maximum duration of time that the
   *          retained file is protected from deletion. This is the amount of time
   *          between now and the file's expiry date. To disable the Retention Period
   *          mode parameter (that is, that all files are locked forever, no deletion is
   *          allowed ever), set this number to oo years 00 months oo days 00 hours 00
   *          minutes. This period of time is expressed as 00 years 00 months 00 days 00
   *          hours 00 minutes, with all of the numbers optional. Think of the expiration
   *          date of the file as the organizing financial tool for all retained data.
   *          The more flexible the expiry date is the less flexible the management of
   *          retained data is. Note: If the maximum Period parameter is less than the
   *          default period parameter then the retention period is set to this lower
   *          period.
   * @param autocommperiod autocommit period parameter. For files committed
   *          automatically (implicitly), this is the time period starting from now until
   *          the expiry date that they are protected from deletion. To ensure that
   *          defaultperiod and autocommitperiod are the same length of time (such that a
   *          committed file is locked for the same period, regardless of the file
   *          retention method), set the autocommitperiod to 00:00:00:00:00. For this to
   *          happen, ensure that the defaulperiod is left unspecified, as in the
   *          setfsarchive command case. The effect here is when the file is committed,
   *          the autocommitperiod is added to now to create the expiry date. The expiry
   *          date organizes all retained files by how long they are protected from
   *          deletion.<br>
   *          Note: The file retention and autoc ommitperiod are expressed as 00 years 00
   *          months 00 days 00 hours 00 minutes, with all of the numbers optional. If the
   *          autocommit period parameter is greater than the default period parameter
   *          then the retention period is set to this greater period.
   * @param inherit allows all applicable Retention Policy settings be inherited from the
   *          virtual file server unchecked: all applicable Retention Policy settings be
   *          independent of all virtual file servers
   * @param retenvalidation validate the retention period after commit response: If the
   *          user is executing the command from the command line, valid response values,
   *          either yes or no, must follow this information shown as part of a prompt
   *          indicating that changes made to this parameter immediately applies to all
   *          virtual file servers whose Retention
   * @param useparent use parent policy parameter.
   */
  public TPDSetFsArchivePolicy(final TPDRetentionMode mode,
      final String fpgname,
      final String vfsname,
      final String fstorename,
      final String defaultperiod,
      final String minperiod,
      final String maxperiod,
      final String autocommperiod,
      final Boolean inherit,
      final Boolean retenvalidation,
      final Boolean useparent) {
    // Builds the parent identifier from the three names joined by underscores. A missing name
    // shows up as "null", for example "fpg1_vfs1_null".
    super((fpgname + "_" + vfsname + "_" + fstorename), null);
    // The period values are stored as strings, unparsed and unchecked against each other.
    this.rpmode = mode;
    this.fpgname = fpgname;
    this.vfsname = vfsname;
    this.fstorename = fstorename;
    this.defaultPeriod = defaultperiod;
    this.minPeriod = minperiod;
    this.maxPeriod = maxperiod;
    this.autoCommitPeriod = autocommperiod;
    this.inherited = inherit;
    this.retenValidation = retenvalidation;
    this.useParentPolicy = useparent;
  }

  /**
   * Method getFpgName.
   *
   * @return String
   */
  public String getFpgName() {
    return fpgname;
  }

  /**
   * Method setFpgName.
   *
   * @param fpgName String
   */
  public void setFpgName(final String fpgName) {
    this.fpgname = fpgName;
  }

  /**
   * Method getVfsName.
   *
   * @return String
   */
  public String getVfsName() {
    return vfsname;
  }

  /**
   * Method setVfsName.
   *
   * @param vfsName String
   */
  public void setVfsName(final String vfsName) {
    this.vfsname = vfsName;
  }

  /**
   * Method getFstoreName.
   *
   * @return String
   */
  public String getFstoreName() {
    return fstorename;
  }

  /**
   * Method setFstoreName.
   *
   * @param fstoreName String
   */
  public void setFstoreName(final String fstoreName) {
    this.fstorename = fstoreName;
  }

  /**
   * Method getDefaultPeriod.
   *
   * @return String
   */
  public String getDefaultPeriod() {
    return defaultPeriod;
  }

  /**
   * Method setDefaultPeriod.
   *
   * @param defaultPeriod String
   */
  public void setDefaultPeriod(final String defaultPeriod) {
    this.defaultPeriod = defaultPeriod;
  }

  /**
   * Method getMinPeriod.
   *
   * @return String
   */
  public String getMinPeriod() {
    return minPeriod;
  }

  /**
   * Method setMinPeriod.
   *
   * @param minPeriod String
   */
  public void setMinPeriod(final String minPeriod) {
    this.minPeriod = minPeriod;
  }

  /**
   * Method getMaxPeriod.
   *
   * @return String
   */
  public String getMaxPeriod() {
    return maxPeriod;
  }

  /**
   * Method setMaxPeriod.
   *
   * @param maxPeriod String
   */
  public void setMaxPeriod(final String maxPeriod) {
    this.maxPeriod = maxPeriod;
  }

  /**
   * Method getAutoCommitPeriod.
   *
   * @return String
   */
  public String getAutoCommitPeriod() {
    return autoCommitPeriod;
  }

  /**
   * Method setAutoCommitPeriod.
   *
   * @param autoCommitPeriod String
   */
  public void setAutoCommitPeriod(final String autoCommitPeriod) {
    this.autoCommitPeriod = autoCommitPeriod;
  }

  /**
   * Method getInherited.
   *
   * @return Boolean
   */
  public Boolean getInherited() {
    return inherited;
  }

  /**
   * Method setInherited.
   *
   * @param inherited Boolean
   */
  public void setInherited(final Boolean inherited) {
    this.inherited = inherited;
  }

  /**
   * Method getRetenValidation.
   *
   * @return Boolean
   */
  public Boolean getRetenValidation() {
    return retenValidation;
  }

  /**
   * Method setRetenValidation.
   *
   * @param retenValidation Boolean
   */
  public void setRetenValidation(final Boolean retenValidation) {
    this.retenValidation = retenValidation;
  }

  /**
   * Method getUseParentPolicy.
   *
   * @return Boolean
   */
  public Boolean getUseParentPolicy() {
    return useParentPolicy;
  }

  /**
   * Method setUseParentPolicy.
   *
   * @param useParentPolicy Boolean
   */
  public void setUseParentPolicy(final Boolean useParentPolicy) {
    this.useParentPolicy = useParentPolicy;
  }

  /**
   * @return {@link TPDRetentionMode} object that holds the rpmode command parameter
   */
  public TPDRetentionMode getRpmode() {
    return rpmode;
  }

  /**
   * @return String for the retention mode, lower cased.
   */
  public String getRpmodeAsString() {
    // Gives the lower-cased enum constant name for the command. A null mode returns null.
    return (rpmode == null) ? null : rpmode.toString().toLowerCase();
  }

  /**
   * @param rpmode {@link TPDRetentionMode} object that hold the rpmode command
   *          parameter
   */
  public void setRpmode(final TPDRetentionMode rpmode) {
    this.rpmode = rpmode;
  }

}
