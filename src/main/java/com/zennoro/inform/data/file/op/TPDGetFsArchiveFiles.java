/*
 * Carries the inputs for listing archive files of a file system: five optional strings, each null
 * until it is set by the full constructor or its setter, with no checks or derived values.
 */
package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;

public class TPDGetFsArchiveFiles extends TPDDomainOp {

    private static final long serialVersionUID = 1L;

    private String fpgname = null;
    private String vfsname = null;
    private String basepath = null;
    private String files = null;
    private String inputfile = null;

    public TPDGetFsArchiveFiles() {

    }

    /**
     * Assigns the arguments in the order fpgname, vfsname, basepath, files, inputfile; since all
     * are Strings, a swapped argument compiles without error. No name is passed to TPDDomainOp, so
     * its no-argument constructor runs.
     */
    public TPDGetFsArchiveFiles(String fpgname, String vfsname, String basepath, String files,
            String inputfile) {
        this.fpgname = fpgname;
        this.vfsname = vfsname;
        this.basepath = basepath;
        this.files = files;
        this.inputfile = inputfile;
    }

    /**
     * Accessor names use FpgName and VfsName casing while the fields are lower-case, so bean-style
     * property mapping sees fpgName and vfsName.
     */
    public String getFpgName() {
        return fpgname;
    }

    public void setFpgName(String fpgname) {
        this.fpgname = fpgname;
    }

    public String getVfsName() {
        return vfsname;
    }

    public void setVfsName(String vfsname) {
        this.vfsname = vfsname;
    }

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getInputFile() {
        return inputfile;
    }

    public void setInputFile(String inputfile) {
        this.inputfile = inputfile;
    }

}
