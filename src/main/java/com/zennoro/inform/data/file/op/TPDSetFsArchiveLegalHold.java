package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;

/**
 * This class is used to reset, unset or set the data retention policy of a file to one
 * of the following: The set option specifies a file retention period (in the
 * expiration date attribute) until which the file is protected from deletion. The file
 * retention period is extended if necessary. The unset option removes immutability. The
 * reset option clears the data retention settings on a file. Note: The reset option is
 * ignored for files belonging to a QuotaPlayground file store. If a VFS is not
 * included, this command uses all VFSes. If a file store is not included, this command
 * calls recursively all of the non-default file stores in the VFS.
 *
 *         <code>
 * setfsarchive legal [[fspg] fpgname [vfs] name | fstore ip address | interface] [path] [/clear] [inputfile] [fstore]
 * </code>
 *
 */
public class TPDSetFsArchiveLegalHold extends
    TPDDomainOp {

  private static final long serialVersionUID = 1L;

  /**
   * whether the legal hold is cleared
   */
  private Boolean clear = false;

  /**
   * private String variable to store the fstore name
   */
  private String fstoreName = null;

  /**
   * which file store pool group to use
   */
  private String fpgname = null;

  /**
   * name of the vfs to use
   */
  private String vfsname = null;

  /**
   * location of the base path file directory
   */
  private String basepath = null;

  /**
   * file location which accepts wildcard expressions
   */
  private String files = null;

  /**
   * location of input file which contains the paths separated by \n
   */
  private String inputfile = null;

  /**
   * fstore name
   */
  private String fstname = null;

  /**
   * Default constructor
   */
  public TPDSetFsArchiveLegalHold() {
  }

  /**
   * Basic constructor to initialize the object
   *
   * @param clear whether the legal hold is cleared
   * @param fpgname name of file pool group to use
   * @param vfsname name of virtual file server to use
   * @param basepath file path for the files
   * @param files file names accepts wildcards
   * @param inputfile location the list of files
   * @param fstname fstore name
   */
  public TPDSetFsArchiveLegalHold(final Boolean clear,
      final String fpgname,
      final String vfsname,
      final String basepath,
      final String files,
      final String inputfile,
      final String fstname) {
    // Leaves fstoreName null. Use the eight-argument constructor to also set it.
    this.clear = clear;
    this.fpgname = fpgname;
    this.vfsname = vfsname;
    this.basepath = basepath;
    this.files = files;
    this.inputfile = inputfile;
    // fstname and fstoreName are separate fields; this constructor only sets fstname.
    this.fstname = fstname;
  }

  /**
   * Basic constructor to initialize the object
   *
   * @param clear whether the legal hold is cleared
   * @param fpgname name of file pool group to use
   * @param vfsname name of virtual file server to use
   * @param basepath file path for the files
   * @param files file names accepts wildcards
   * @param inputfile location the list of files
   * @param fstname fstore name
   * @param fstoreName the fstoreName to set
   */
  public TPDSetFsArchiveLegalHold(final Boolean clear,
      final String fpgname,
      final String vfsname,
      final String basepath,
      final String files,
      final String inputfile,
      final String fstname,
      final String fstoreName) {
    this.clear = clear;
    this.fpgname = fpgname;
    this.vfsname = vfsname;
    this.basepath = basepath;
    this.files = files;
    this.inputfile = inputfile;
    this.fstname = fstname;
    // Both fstore fields are set independently; nothing here checks that they match.
    this.fstoreName = fstoreName;
  }

  /**
   * @return the fpgName parameter
   */
  public String getFpgName() {
    return fpgname;
  }

  /**
   * @param fpgname the fpgName to set
   */
  public void setFpgName(final String fpgname) {
    this.fpgname = fpgname;
  }

  /**
   * @return String containing the vfsName parameter
   */
  public String getVfsName() {
    return vfsname;
  }

  /**
   * @param vfsname the vfsName to set
   */
  public void setVfsName(final String vfsname) {
    this.vfsname = vfsname;
  }

  /**
   * @return the basepath parameter
   */
  public String getBasepath() {
    return basepath;
  }

  /**
   * @param basepath the basepath to set
   */
  public void setBasepath(final String basepath) {
    this.basepath = basepath;
  }

  /**
   * @return the files parameter
   */
  public String getFiles() {
    return files;
  }

  /**
   * @param files the files to set
   */
  public void setFiles(final String files) {
    this.files = files;
  }

  /**
   * @return the clear parameter
   */
  public Boolean getClear() {
    return clear;
  }

  /**
   * @param clear the clear to set
   */
  public void setClear(final Boolean clear) {
    this.clear = clear;
  }

  /**
   * @return the inputfile parameter
   */
  public String getInputFile() {
    return inputfile;
  }

  /**
   * @param inputfile the inputFile to set
   */
  public void setInputFile(final String inputfile) {
    this.inputfile = inputfile;
  }

  /**
   * @return the fstname parameter
   */
  public String getFstName() {
    return fstname;
  }

  /**
   * @param fstname the fstName to set
   */
  public void setFstName(final String fstname) {
    this.fstname = fstname;
  }

  /**
   * @return the fstore name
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
