package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * This class is used to modify an auditing policy. A security policy can be attached to
 * a virtual file server or file store. If a file store component is specified, the
 * policy is set on that file store. Otherwise, it is set on the virtual file server.
 *
 *         IMPORTANT: To apply security set to the user & group audit on NTFS security
 *         style file systems, use the following command to apply security from the
 *         changed auditing settings to all of this virtual file server's data files and
 *         directories: > setfssecurity secondapply [/fspg] {fspgroup | ipaddress} [/vfs]
 *         name
 *
 *         Command Syntax: setfsaudit policy [[/fspg]
 *         {fspgname|virtual_file_server_IPaddress} | interface] [/vfs] vfsname * file
 *         [size={shorthand units|megabyte}] [rotatetime=time] [retention=time] [type=NTFS
 *         | CIFS | ANY | NONE | inherit | override] [format={SDF | W3C | EVT | EVT-CELERRA
 *         | EVT-SHORT | XML | BIN | DAT}] [replica={Yes | No | Inherited to File
 *         System}] [delete={Yes | No | inherit}] [username=username]
 *
 */
public class TPDSetFsAuditPolicy extends
    TPDBaseOp {

  private static final long serialVersionUID = 1L;

  /**
   * String object that holds the fpgname command parameter
   */
  private String fpgname = null;

  /**
   * String object that holds the vfsname command parameter
   */
  private String vfsname = null;

  /**
   * String object that holds the size command parameter
   */
  private String size = null;

  /**
   * Integer object that holds the timeinminutes command parameter
   */
  private Integer timeInMinutes = null;

  /**
   * String object that holds the retention command parameter
   */
  private String retention = null;

  /**
   * String object that holds the file format command parameter
   */
  private String format = null;

  /**
   * String object that holds the type command parameter
   */
  private String type = null;

  /**
   * Boolean object that holds the delete command parameter
   */
  private Boolean delete = null;

  /**
   * Boolean object that holds the replica command parameter
   */
  private Boolean replica = null;

  /**
   * String object that holds the username command parameter
   */
  private String user = null;

  /**
   * default constructor
   */
  public TPDSetFsAuditPolicy() {
  }

  /**
   * Basic constructor to set the object with the constructor arguments
   *
   * @param fpgname fpgname to use
   * @param vfsname vfsname to use
   * @param size size of log file
   * @param timeInMinutes time before log rotates
   * @param retention time before log is deleted
   * @param format format of log file
   * @param type type of log file
   * @param delete will old log files be deleted ?
   * @param replica whether auditing is replicated (Only if auditing enabled, file
   *          system security style NTFS).
   * @param user username to audit. ALL USERNAMES
   */
  public TPDSetFsAuditPolicy(final String fpgname,
      final String vfsname,
      final String size,
      final Integer timeInMinutes,
      final String retention,
      final String format,
      final String type,
      final Boolean delete,
      final Boolean replica,
      final String user) {
    // Every option is stored unvalidated. A null value stays null, presumably so the option is
    // left out.
    this.fpgname = fpgname;
    this.vfsname = vfsname;
    this.size = size;
    // Holds the rotation time as a number of minutes, matching the rotatetime option.
    this.timeInMinutes = timeInMinutes;
    this.retention = retention;
    this.format = format;
    this.type = type;
    this.delete = delete;
    // replica is exposed through getReplicaEnable and setReplicaEnable, not getReplica.
    this.replica = replica;
    this.user = user;
  }

  /**
   * @return String object that holds the fpgname command parameter
   */
  public String getFpgName() {
    return fpgname;
  }

  /**
   * @param fpgname String object that holds the fpgname command parameter
   */
  public void setFpgName(final String fpgname) {
    this.fpgname = fpgname;
  }

  /**
   * @return String object that holds the vfsname command parameter
   */
  public String getVfsName() {
    return vfsname;
  }

  /**
   * @param vfsname String object that holds the vfsname command parameter
   */
  public void setVfsName(final String vfsname) {
    this.vfsname = vfsname;
  }

  /**
   * @return String object that holds the size command parameter
   */
  public String getSize() {
    return size;
  }

  /**
   * @param size String object that holds the size command parameter
   */
  public void setSize(final String size) {
    this.size = size;
  }

  /**
   * @return Integer object that holds the time in minutes command parameter
   */
  public Integer getTimeInMinutes() {
    return timeInMinutes;
  }

  /**
   * @param timeInMinutes Integer object that holds the time in minutes command parameter
   */
  public void setTimeInMinutes(final Integer timeInMinutes) {
    this.timeInMinutes = timeInMinutes;
  }

  /**
   * @return String object that holds the retention command parameter
   */
  public String getRetention() {
    return retention;
  }

  /**
   * @param retention String object that holds the retention command parameter
   */
  public void setRetention(final String retention) {
    this.retention = retention;
  }

  /**
   * @return String object that holds the format command parameter
   */
  public String getFormat() {
    return format;
  }

  /**
   * @param format String object that holds the format command parameter
   */
  public void setFormat(final String format) {
    this.format = format;
  }

  /**
   * @return String object that holds the type command parameter
   */
  public String getType() {
    return type;
  }

  /**
   * @param type String object that holds the type command parameter
   */
  public void setType(final String type) {
    this.type = type;
  }

  /**
   * @return Boolean object that holds the replica command parameter
   */
  public Boolean getReplicaEnable() {
    return replica;
  }

  /**
   * @param replica Boolean object that holds the replica command parameter
   */
  public void setReplicaEnable(final Boolean replica) {
    this.replica = replica;
  }

  /**
   * @return Boolean object that holds the delete command parameter
   */
  public Boolean getDelete() {
    return delete;
  }

  /**
   * @param delete Boolean object that holds the delete command parameter
   */
  public void setDelete(final Boolean delete) {
    this.delete = delete;
  }

  /**
   * @return the user
   */
  public String getUserName() {
    return user;
  }

  /**
   * @param user the username to set
   */
  public void setUserName(final String user) {
    this.user = user;
  }

}
