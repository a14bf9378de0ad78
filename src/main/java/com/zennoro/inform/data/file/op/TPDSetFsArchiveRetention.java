package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;

/**
 * This class is used to reset or set the data retention policy of a file to one of the
 * following: The set option specifies a file retention period (in the expiration date
 * attribute) until which the file is protected from deletion. The file retention period
 * is extended if necessary. The reset option clears the data retention settings on a
 * file. Note: The reset option is ignored for files belonging to a QuotaPlayground file
 * system. If a virtual file server is not included, this command uses all VFSes. If a
 * file store is not included, this command calls recursively all of the non-default
 * file stores in the virtual file server. Command Syntax: <code>
 * setfsarchive retention [[fspg] fpgname [vfs] vname | fstore ipaddress | interface] [path] [expdate] [inputfile] [fstore]
 * <code>
 */
public class TPDSetFsArchiveRetention extends
    TPDDomainOp {

  private static final long serialVersionUID = 1L;

  /**
   * fpgname parameter
   */
  private String fpgname = null;

  /**
   * fstoreName parameter
   */
  private String fstoreName = null;

  /**
   * vname parameter
   */
  private String vfsname = null;

  /**
   * expdate parameter
   */
  private String expdate = null;

  /**
   * path to directory containing the files
   */
  private String basepath = null;

  /**
   * file name, accepts wildcard characters
   */
  private String files = null;

  /**
   * file name containing the paths to the filename(s)
   */
  private String inputfile = null;

  /**
   * default constructor
   */
  public TPDSetFsArchiveRetention() {
  }

  /**
   * Basic constructor which initializes the object with the specified values.
   *
   * @param fpgname Can be: - name of a file system pool group - IPv4 or IPv6 address by
   *          which the virtual file server is known - name of an interface group
   * @param vfsname the name of the virtual file server servicing the file system
   * @param expdate is the expiry date of the file in it's virtual file server. This can
   *          be expressed as: - yyyy-mm-dd To denote no expiry-date, enter
   *          9999-12-12.The default value of this field, if not specified on the command
   *          line, is the expiry date indicated by the (Default Period) parameter of the
   *          setfsarchive policy command. This parameter is not required when using the
   *          reset option.
   * @param basepath path to directory containing file
   * @param files file name, accepts wildcard characters
   * @param inputfile file name containing the paths to the filename(s)
   */
  public TPDSetFsArchiveRetention(final String fpgname,
      final String vfsname,
      final String expdate,
      final String basepath,
      final String files,
      final String inputfile) {
    // Leaves fstoreName null. The seven-argument constructor sets it too.
    this.fpgname = fpgname;
    this.vfsname = vfsname;
    this.expdate = expdate;
    this.basepath = basepath;
    this.files = files;
    this.inputfile = inputfile;
  }

  /**
   * Basic constructor which initializes the object with the specified values.
   *
   * @param fpgname Can be: - name of a file system pool group - IPv4 or IPv6 address by
   *          which the virtual file server is known - name of an interface group
   * @param vfsname the name of the virtual file server servicing the file system
   * @param expdate is the expiry date of the file in it's virtual file server. This can
   *          be expressed as: - yyyy-mm-dd To denote no expiry-date, enter
   *          9999-12-12.The default value of this field, if not specified on the command
   *          line, is the expiry date indicated by the (Default Period) parameter of the
   *          setfsarchive policy command. This parameter is not required when using the
   *          reset option.
   * @param basepath path to directory containing file
   * @param files file name, accepts wildcard characters
   * @param inputfile file name containing the paths to the filename(s)
   * @param fstoreName the fstoreName to set
   */
  public TPDSetFsArchiveRetention(final String fpgname,
      final String vfsname,
      final String expdate,
      final String basepath,
      final String files,
      final String inputfile,
      final String fstoreName) {
    // expdate, basepath, files and inputfile are stored without any format or existence checks.
    this.fpgname = fpgname;
    this.vfsname = vfsname;
    this.expdate = expdate;
    this.basepath = basepath;
    this.files = files;
    this.inputfile = inputfile;
    this.fstoreName = fstoreName;
  }

  /**
   * @return String object that holds the fpgName command argument
   */
  public String getFpgName() {
    return fpgname;
  }

  /**
   * @param fpgname String object that holds the fpgName command argument
   */
  public void setFpgName(final String fpgname) {
    this.fpgname = fpgname;
  }

  /**
   * @return String object that holds the vfsName command argument
   */
  public String getVfsName() {
    return vfsname;
  }

  /**
   * @param vfsname String object that holds the vfsName command argument
   */
  public void setVfsName(final String vfsname) {
    this.vfsname = vfsname;
  }

  /**
   * @return String object that holds the basepath command argument
   */
  public String getBasepath() {
    return basepath;
  }

  /**
   * @param basepath String object that holds the basepath command argument
   */
  public void setBasepath(final String basepath) {
    this.basepath = basepath;
  }

  /**
   * @return String object that holds the files command argument
   */
  public String getFiles() {
    return files;
  }

  /**
   * @param files String object that holds the files command argument
   */
  public void setFiles(final String files) {
    this.files = files;
  }

  /**
   * @return String object that holds the expdate command argument
   */
  public String getExpdate() {
    return expdate;
  }

  /**
   * @param expdate String object that holds the expdate command argument
   */
  public void setExpdate(final String expdate) {
    this.expdate = expdate;
  }

  /**
   * @return String object that holds the inputfile command argument
   */
  public String getInputFile() {
    return inputfile;
  }

  /**
   * @param inputfile String object that holds the inputfile command argument
   */
  public void setInputFile(final String inputfile) {
    this.inputfile = inputfile;
  }

  /**
   * @return the fstoreName
   */
  public String getFstoreName() {
    return fstoreName;
  }

  /**
   * @param fstoreName the fstoreName to set
   */
  public void setFstoreName(final String fstoreName) {
    this.fstoreName = fstoreName;
  }
}
