package com.zennoro.inform.data.sysreporter;

/**
 * The ACTUAL POJO for storing and conveying Filesystem NFS v3, v4 and RPCs
 * stats.
 *
 */
public class TPDSysReporterFsNfsStats extends TPDSysReporterData {

    /**
     * Java serialization matches this value; changing it stops instances serialized under the old
     * value from deserializing, because the class would no longer match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * NFS RPC client and server stats.
     */

    private double clientRpcCalls;
    /**
     * clientRpcRetrans is not tied to clientRpcCalls, so any retransmission ratio is computed by
     * the reader, for example 50 / 10,000 = 0.005 (0.5%). With zero calls, double division gives
     * NaN for 0/0 and Infinity otherwise, and it does not throw.
     */
    private double clientRpcRetrans;
    /**
     * serverRpcBadCalls and serverRpcCalls are also set separately, and nothing keeps bad calls at
     * or below total calls.
     */
    private double serverRpcBadCalls;
    private double serverRpcCalls;
    
    /**
     * V3 NFS stats
     */    

    private double v3Access;
    /**
     * Each v3 counter has its own field and setter and none is derived from another. No field
     * holds a v3 total, so a caller who needs one adds all twenty-two.
     */
    private double v3Commit;
    private double v3Create;
    private double v3FsInfo;
    private double v3FsStat;
    private double v3GetAttr;
    private double v3Link;
    private double v3LookUp;
    private double v3Null;
    private double v3MkDir;
    private double v3MkNod;
    private double v3PathConf;
    /**
     * As doubles, these counters are exact only up to 2^53 = 9,007,199,254,740,992. Past that,
     * neighbouring integers collapse; for example, 2^53 + 1 is stored as 2^53.
     */
    private double v3Read;
    private double v3ReadDir;
    private double v3ReadDirPlus;
    private double v3ReadLink;
    private double v3Remove;
    private double v3Rename;
    private double v3RmDir;
    private double v3SetAttr;
    private double v3SymLink;
    private double v3Write;
    
    /**
     * V4 NFS stats
     */    
    private double v4Read;
    /**
     * v3 and v4 counters share no field, so v3Read and v4Read are separate values and reads across
     * both versions need both getters. The v4 block holds fifty-nine counters.
     */
    private double v4Write;
    private double v4Access;
    private double v4BcCtl;
    private double v4BindConn;
    private double v4Close;
    private double v4Commit;
    private double v4Create;
    private double v4CreateSes;
    private double v4DelegPurge;
    private double v4DelegReturn;
    private double v4DestroyClid;
    private double v4DestroySes;
    private double v4ExchangeId;
    private double v4FreeStateId;
    private double v4GetAttr;
    private double v4GetDevInfo;
    private double v4GetDevList;
    private double v4GetDirDeleg;
    private double v4GetFh;
    private double v4LayoutCommit;
    private double v4LayoutGet;
    private double v4LayoutReturn;
    private double v4Link;
    private double v4Lock;
    private double v4LockT;
    private double v4LockU;
    private double v4LookUp;
    private double v4LookUpRoot;
    private double v4NVerify;
    /**
     * v4Op0Unused, v4Op1Unused and v4Op2Future are stored and exposed like every other counter. No
     * setter here ignores or rejects them.
     */
    private double v4Op0Unused;
    private double v4Op1Unused;
    private double v4Op2Future;
    private double v4Open;
    private double v4OpenConfig;
    private double v4OpenDgrd;
    private double v4OpenAttr;
    private double v4PutFh;
    private double v4PutPubFh;
    private double v4PutRootFh;
    private double v4ReadLink;
    private double v4ReClaimComp;
    private double v4ReDdir;
    private double v4RelLockOwner;
    private double v4Remove;
    private double v4Rename;
    private double v4ReNew;
    private double v4StoreFh;
    private double v4SaveFh;
    private double v4SecInfo;
    private double v4SecInfoNoNam;
    private double v4Sequence;
    private double v4SetSsv;
    private double v4SetAttr;
    private double v4SetClTid;
    private double v4SetClTidConf;
    private double v4TestStateId;
    private double v4Verify;
    /**
     * Under JavaBeans rules a field is a readable property only through its getter, so a new
     * counter needs a field plus a matching get/set pair.
     */
    private double v4WantDeleg;

    
    
    
    /**
     * @return the clientRpcCalls
     */
    public double getClientRpcCalls() {
        // Getters return a primitive and so never yield null. A field that was never set reads
        // 0.0, the Java default, which cannot be told apart from a real zero count.
        return this.clientRpcCalls;
    }

    /**
     * @param the clientRpcCalls to set
     */
    public void setClientRpcCalls(double clientRpcCalls) {
        // Setters overwrite rather than accumulate, so calling setClientRpcCalls(5) twice leaves
        // 5, not 10. Any double is accepted, including negative, NaN and infinite values.
        this.clientRpcCalls = clientRpcCalls;
    }

    /**
     * @return the clientRpcRetrans
     */
    public double getClientRpcRetrans() {
        // Fields are plain and unsynchronized. If an instance is filled on one thread and read on
        // another, the reader sees the values only after a happens-before edge such as a lock, a
        // volatile write or a thread start.
        return this.clientRpcRetrans;
    }

    /**
     * @param the clientRpcRetrans to set
     */
    public void setClientRpcRetrans(double clientRpcRetrans) {
        this.clientRpcRetrans = clientRpcRetrans;
    }
 
    /**
     * @return the serverRpcBadCalls
     */
    public double getServerRpcBadCalls() {
        return this.serverRpcBadCalls;
    }

    /**
     * @param the serverRpcBadCalls to set
     */
    public void setServerRpcBadCalls(double serverRpcBadCalls) {
        this.serverRpcBadCalls = serverRpcBadCalls;
    }
    
    /**
     * @return the serverRpcCalls
     */
    public double getServerRpcCalls() {
        return this.serverRpcCalls;
    }

    /**
     * @param the serverRpcCalls to set
     */
    public void setServerRpcCalls(double serverRpcCalls) {
        this.serverRpcCalls = serverRpcCalls;
    }
    
    /**
     * V3 NFS stats
     */        
   
    /**
     * @return the v3Access
     */
    public double getV3Access() {
        // Under JavaBeans naming, getV3Access and setV3Access form the property v3Access. Renaming
        // an accessor changes that property name for bean-based tools even if the field keeps its
        // name.
        return this.v3Access;
    }

    /**
     * @param the v3Access to set
     */
    public void setV3Access(double v3Access) {
        this.v3Access = v3Access;
    }

    /**
     * @return the v3Commit
     */
    public double getV3Commit() {
        return this.v3Commit;
    }

    /**
     * @param the v3Commit to set
     */
    public void setV3Commit(double v3Commit) {
        this.v3Commit = v3Commit;
    }

    /**
     * @return the v3Create
     */
    public double getV3Create() {
        return this.v3Create;
    }

    /**
     * @param the v3Create to set
     */
    public void setV3Create(double v3Create) {
        this.v3Create = v3Create;
    }

    /**
     * @return the v3FsInfo
     */
    public double getV3FsInfo() {
        return this.v3FsInfo;
    }

    /**
     * @param the v3FsInfo to set
     */
    public void setV3FsInfo(double v3FsInfo) {
        this.v3FsInfo = v3FsInfo;
    }

    /**
     * @return the v3FsStat
     */
    public double getV3FsStat() {
        return this.v3FsStat;
    }

    /**
     * @param the v3FsStat to set
     */
    public void setV3FsStat(double v3FsStat) {
        this.v3FsStat = v3FsStat;
    }

    /**
     * @return the v3GetAttr
     */
    public double getV3GetAttr() {
        return this.v3GetAttr;
    }

    /**
     * @param the v3GetAttr to set
     */
    public void setV3GetAttr(double v3GetAttr) {
        this.v3GetAttr = v3GetAttr;
    }

    /**
     * @return the v3Link
     */
    public double getV3Link() {
        return this.v3Link;
    }

    /**
     * @param the v3Link to set
     */
    public void setV3Link(double v3Link) {
        this.v3Link = v3Link;
    }

    /**
     * @return the v3LookUp
     */
    public double getV3LookUp() {
        return this.v3LookUp;
    }

    /**
     * @param the v3LookUp to set
     */
    public void setV3LookUp(double v3LookUp) {
        this.v3LookUp = v3LookUp;
    }

    /**
     * @return the v3Null
     */
    public double getV3Null() {
        return this.v3Null;
    }

    /**
     * @param the v3Null to set
     */
    public void setV3Null(double v3Null) {
        this.v3Null = v3Null;
    }

    /**
     * @return the v3MkDir
     */
    public double getV3MkDir() {
        return this.v3MkDir;
    }

    /**
     * @param the v3MkDir to set
     */
    public void setV3MkDir(double v3MkDir) {
        this.v3MkDir = v3MkDir;
    }

    /**
     * @return the v3MkNod
     */
    public double getV3MkNod() {
        return this.v3MkNod;
    }

    /**
     * @param the v3MkNod to set
     */
    public void setV3MkNod(double v3MkNod) {
        this.v3MkNod = v3MkNod;
    }

    /**
     * @return the v3PathConf
     */
    public double getV3PathConf() {
        return this.v3PathConf;
    }

    /**
     * @param the v3PathConf to set
     */
    public void setV3PathConf(double v3PathConf) {
        this.v3PathConf = v3PathConf;
    }

    /**
     * @return the v3Read
     */
    public double getV3Read() {
        return this.v3Read;
    }

    /**
     * @param the v3Read to set
     */
    public void setV3Read(double v3Read) {
        this.v3Read = v3Read;
    }

    /**
     * @return the v3ReadDir
     */
    public double getV3ReadDir() {
        return this.v3ReadDir;
    }

    /**
     * @param the v3ReadDir to set
     */
    public void setV3ReadDir(double v3ReadDir) {
        this.v3ReadDir = v3ReadDir;
    }

    /**
     * @return the v3ReadDirPlus
     */
    public double getV3ReadDirPlus() {
        return this.v3ReadDirPlus;
    }

    /**
     * @param the v3ReadDirPlus to set
     */
    public void setV3ReadDirPlus(double v3ReadDirPlus) {
        this.v3ReadDirPlus = v3ReadDirPlus;
    }

    /**
     * @return the v3ReadLink
     */
    public double getV3ReadLink() {
        return this.v3ReadLink;
    }

    /**
     * @param the v3ReadLink to set
     */
    public void setV3ReadLink(double v3ReadLink) {
        this.v3ReadLink = v3ReadLink;
    }

    /**
     * @return the v3Remove
     */
    public double getV3Remove() {
        return this.v3Remove;
    }

    /**
     * @param the v3Remove to set
     */
    public void setV3Remove(double v3Remove) {
        this.v3Remove = v3Remove;
    }

    /**
     * @return the v3Rename
     */
    public double getV3Rename() {
        return this.v3Rename;
    }

    /**
     * @param the v3Rename to set
     */
    public void setV3Rename(double v3Rename) {
        this.v3Rename = v3Rename;
    }

    /**
     * @return the v3RmDir
     */
    public double getV3RmDir() {
        return this.v3RmDir;
    }

    /**
     * @param the v3RmDir to set
     */
    public void setV3RmDir(double v3RmDir) {
        this.v3RmDir = v3RmDir;
    }

    /**
     * @return the v3SetAttr
     */
    public double getV3SetAttr() {
        return this.v3SetAttr;
    }

    /**
     * @param the v3SetAttr to set
     */
    public void setV3SetAttr(double v3SetAttr) {
        this.v3SetAttr = v3SetAttr;
    }

    /**
     * @return the v3SymLink
     */
    public double getV3SymLink() {
        return this.v3SymLink;
    }

    /**
     * @param the v3SymLink to set
     */
    public void setV3SymLink(double v3SymLink) {
        this.v3SymLink = v3SymLink;
    }
    
    /**
     * @return the v3Write
     */
    public double getV3Write() {
        return this.v3Write;
    }

    /**
     * @param the v3Write to set
     */
    public void setV3Write(double v3Write) {
        this.v3Write = v3Write;
    }
  
    
    /**
     * V4 NFS stats
     */        
    
    /**
     * @return the v4Read
     */
    public double getV4Read() {
        return this.v4Read;
    }

    /**
     * @param the v4Read to set
     */
    public void setV4Read(double v4Read) {
        this.v4Read = v4Read;
    }

    /**
     * @return the v4Write
     */
    public double getV4Write() {
        return this.v4Write;
    }

    /**
     * @param the v4Write to set
     */
    public void setV4Write(double v4Write) {
        this.v4Write = v4Write;
    }

    /**
     * @return the v4Access
     */
    public double getV4Access() {
        return this.v4Access;
    }

    /**
     * @param the v4Access to set
     */
    public void setV4Access(double v4Access) {
        this.v4Access = v4Access;
    }

    /**
     * @return the v4BcCtl
     */
    public double getV4BcCtl() {
        return this.v4BcCtl;
    }

    /**
     * @param the v4BcCtl to set
     */
    public void setV4BcCtl(double v4BcCtl) {
        this.v4BcCtl = v4BcCtl;
    }

    /**
     * @return the v4BindConn
     */
    public double getV4BindConn() {
        return this.v4BindConn;
    }

    /**
     * @param the v4BindConn to set
     */
    public void setV4BindConn(double v4BindConn) {
        this.v4BindConn = v4BindConn;
    }

    /**
     * @return the v4Close
     */
    public double getV4Close() {
        return this.v4Close;
    }

    /**
     * @param the v4Close to set
     */
    public void setV4Close(double v4Close) {
        this.v4Close = v4Close;
    }

    /**
     * @return the v4Commit
     */
    public double getV4Commit() {
        return this.v4Commit;
    }

    /**
     * @param the v4Commit to set
     */
    public void setV4Commit(double v4Commit) {
        this.v4Commit = v4Commit;
    }

    /**
     * @return the v4Create
     */
    public double getV4Create() {
        return this.v4Create;
    }

    /**
     * @param the v4Create to set
     */
    public void setV4Create(double v4Create) {
        this.v4Create = v4Create;
    }

    /**
     * @return the v4CreateSes
     */
    public double getV4CreateSes() {
        return this.v4CreateSes;
    }

    /**
     * @param the v4CreateSes to set
     */
    public void setV4CreateSes(double v4CreateSes) {
        this.v4CreateSes = v4CreateSes;
    }

    /**
     * @return the v4DelegPurge
     */
    public double getV4DelegPurge() {
        return this.v4DelegPurge;
    }

    /**
     * @param the v4DelegPurge to set
     */
    public void setV4DelegPurge(double v4DelegPurge) {
        this.v4DelegPurge = v4DelegPurge;
    }

    /**
     * @return the v4DelegReturn
     */
    public double getV4DelegReturn() {
        return this.v4DelegReturn;
    }

    /**
     * @param the v4DelegReturn to set
     */
    public void setV4DelegReturn(double v4DelegReturn) {
        this.v4DelegReturn = v4DelegReturn;
    }

    /**
     * @return the v4DestroyClid
     */
    public double getV4DestroyClid() {
        return this.v4DestroyClid;
    }

    /**
     * @param the v4DestroyClid to set
     */
    public void setV4DestroyClid(double v4DestroyClid) {
        this.v4DestroyClid = v4DestroyClid;
    }

    /**
     * @return the v4DestroySes
     */
    public double getV4DestroySes() {
        return this.v4DestroySes;
    }

    /**
     * @param the v4DestroySes to set
     */
    public void setV4DestroySes(double v4DestroySes) {
        this.v4DestroySes = v4DestroySes;
    }

    /**
     * @return the v4ExchangeId
     */
    public double getV4ExchangeId() {
        return this.v4ExchangeId;
    }

    /**
     * @param the v4ExchangeId to set
     */
    public void setV4ExchangeId(double v4ExchangeId) {
        this.v4ExchangeId = v4ExchangeId;
    }



    /**
     * @return the v4FreeStateId
     */
    public double getV4FreeStateId() {
        return this.v4FreeStateId;
    }

    /**
     * @param the v4FreeStateId to set
     */
    public void setV4FreeStateId(double v4FreeStateId) {
        this.v4FreeStateId = v4FreeStateId;
    }

    /**
     * @return the v4GetAttr
     */
    public double getV4GetAttr() {
        return this.v4GetAttr;
    }

    /**
     * @param the v4GetAttr to set
     */
    public void setV4GetAttr(double v4GetAttr) {
        this.v4GetAttr = v4GetAttr;
    }

    /**
     * @return the v4GetDevInfo
     */
    public double getV4GetDevInfo() {
        return this.v4GetDevInfo;
    }

    /**
     * @param the v4GetDevInfo to set
     */
    public void setV4GetDevInfo(double v4GetDevInfo) {
        this.v4GetDevInfo = v4GetDevInfo;
    }

    /**
     * @return the v4GetDevList
     */
    public double getV4GetDevList() {
        return this.v4GetDevList;
    }

    /**
     * @param the v4GetDevList to set
     */
    public void setV4GetDevList(double v4GetDevList) {
        this.v4GetDevList = v4GetDevList;
    }

    /**
     * @return the v4GetDirDeleg
     */
    public double getV4GetDirDeleg() {
        return this.v4GetDirDeleg;
    }

    /**
     * @param the v4GetDirDeleg to set
     */
    public void setV4GetDirDeleg(double v4GetDirDeleg) {
        this.v4GetDirDeleg = v4GetDirDeleg;
    }

    /**
     * @return the v4GetFh
     */
    public double getV4GetFh() {
        return this.v4GetFh;
    }

    /**
     * @param the v4GetFh to set
     */
    public void setV4GetFh(double v4GetFh) {
        this.v4GetFh = v4GetFh;
    }


    /**
     * @return the v4LayoutCommit
     */
    public double getV4LayoutCommit() {
        return this.v4LayoutCommit;
    }

    /**
     * @param the v4LayoutCommit to set
     */
    public void setV4LayoutCommit(double v4LayoutCommit) {
        this.v4LayoutCommit = v4LayoutCommit;
    }

    /**
     * @return the v4LayoutGet
     */
    public double getV4LayoutGet() {
        return this.v4LayoutGet;
    }

    /**
     * @param the v4LayoutGet to set
     */
    public void setV4LayoutGet(double v4LayoutGet) {
        this.v4LayoutGet = v4LayoutGet;
    }

    /**
     * @return the v4LayoutReturn
     */
    public double getV4LayoutReturn() {
        return this.v4LayoutReturn;
    }

    /**
     * @param the v4LayoutReturn to set
     */
    public void setV4LayoutReturn(double v4LayoutReturn) {
        this.v4LayoutReturn = v4LayoutReturn;
    }

    /**
     * @return the v4Link
     */
    public double getV4Link() {
        return this.v4Link;
    }

    /**
     * @param the v4Link to set
     */
    public void setV4Link(double v4Link) {
        this.v4Link = v4Link;
    }

    /**
     * @return the v4Lock
     */
    public double getV4Lock() {
        return this.v4Lock;
    }

    /**
     * @param the v4Lock to set
     */
    public void setV4Lock(double v4Lock) {
        this.v4Lock = v4Lock;
    }

    /**
     * @return the v4LockT
     */
    public double getV4LockT() {
        return this.v4LockT;
    }

    /**
     * @param the v4LockT to set
     */
    public void setV4LockT(double v4LockT) {
        this.v4LockT = v4LockT;
    }

    /**
     * @return the v4LockU
     */
    public double getV4LockU() {
        return this.v4LockU;
    }

    /**
     * @param the v4LockU to set
     */
    public void setV4LockU(double v4LockU) {
        this.v4LockU = v4LockU;
    }

    /**
     * @return the v4LookUp
     */
    public double getV4LookUp() {
        return this.v4LookUp;
    }

    /**
     * @param the v4LookUp to set
     */
    public void setV4LookUp(double v4LookUp) {
        this.v4LookUp = v4LookUp;
    }

    /**
     * @return the v4LookUpRoot
     */
    public double getV4LookUpRoot() {
        return this.v4LookUpRoot;
    }

    /**
     * @param the v4LookUpRoot to set
     */
    public void setV4LookUpRoot(double v4LookUpRoot) {
        this.v4LookUpRoot = v4LookUpRoot;
    }

    /**
     * @return the v4NVerify
     */
    public double getV4NVerify() {
        return this.v4NVerify;
    }

    /**
     * @param the v4NVerify to set
     */
    public void setV4NVerify(double v4NVerify) {
        this.v4NVerify = v4NVerify;
    }

    /**
     * @return the v4Op0Unused
     */
    public double getV4Op0Unused() {
        return this.v4Op0Unused;
    }

    /**
     * @param the v4Op0Unused to set
     */
    public void setV4Op0Unused(double v4Op0Unused) {
        this.v4Op0Unused = v4Op0Unused;
    }

    /**
     * @return the v4Op1Unused
     */
    public double getV4Op1Unused() {
        return this.v4Op1Unused;
    }

    /**
     * @param the v4Op1Unused to set
     */
    public void setV4Op1Unused(double v4Op1Unused) {
        this.v4Op1Unused = v4Op1Unused;
    }

    /**
     * @return the v4Op2Future
     */
    public double getV4Op2Future() {
        return this.v4Op2Future;
    }

    /**
     * @param the v4Op2Future to set
     */
    public void setV4Op2Future(double v4Op2Future) {
        this.v4Op2Future = v4Op2Future;
    }

    /**
     * @return the v4Open
     */
    public double getV4Open() {
        return this.v4Open;
    }

    /**
     * @param the v4Open to set
     */
    public void setV4Open(double v4Open) {
        this.v4Open = v4Open;
    }

    /**
     * @return the v4OpenConfig
     */
    public double getV4OpenConfig() {
        return this.v4OpenConfig;
    }

    /**
     * @param the v4OpenConfig to set
     */
    public void setV4OpenConfig(double v4OpenConfig) {
        this.v4OpenConfig = v4OpenConfig;
    }

    /**
     * @return the v4OpenDgrd
     */
    public double getV4OpenDgrd() {
        return this.v4OpenDgrd;
    }

    /**
     * @param the v4OpenDgrd to set
     */
    public void setV4OpenDgrd(double v4OpenDgrd) {
        this.v4OpenDgrd = v4OpenDgrd;
    }

    /**
     * @return the v4OpenAttr
     */
    public double getV4OpenAttr() {
        return this.v4OpenAttr;
    }

    /**
     * @param the v4OpenAttr to set
     */
    public void setV4OpenAttr(double v4OpenAttr) {
        this.v4OpenAttr = v4OpenAttr;
    }

    /**
     * @return the v4PutFh
     */
    public double getV4PutFh() {
        return this.v4PutFh;
    }

    /**
     * @param the v4PutFh to set
     */
    public void setV4PutFh(double v4PutFh) {
        this.v4PutFh = v4PutFh;
    }

    /**
     * @return the v4PutPubFh
     */
    public double getV4PutPubFh() {
        return this.v4PutPubFh;
    }

    /**
     * @param the v4PutPubFh to set
     */
    public void setV4PutPubFh(double v4PutPubFh) {
        this.v4PutPubFh = v4PutPubFh;
    }

    /**
     * @return the v4PutRootFh
     */
    public double getV4PutRootFh() {
        return this.v4PutRootFh;
    }

    /**
     * @param the v4PutRootFh to set
     */
    public void setV4PutRootFh(double v4PutRootFh) {
        this.v4PutRootFh = v4PutRootFh;
    }

    /**
     * @return the v4ReadLink
     */
    public double getV4ReadLink() {
        return this.v4ReadLink;
    }

    /**
     * @param the v4ReadLink to set
     */
    public void setV4ReadLink(double v4ReadLink) {
        this.v4ReadLink = v4ReadLink;
    }

    /**
     * @return the v4ReClaimComp
     */
    public double getV4ReClaimComp() {
        return this.v4ReClaimComp;
    }

    /**
     * @param the v4ReClaimComp to set
     */
    public void setV4ReClaimComp(double v4ReClaimComp) {
        this.v4ReClaimComp = v4ReClaimComp;
    }

    /**
     * @return the v4ReDdir
     */
    public double getV4ReDdir() {
        return this.v4ReDdir;
    }

    /**
     * @param the v4ReDdir to set
     */
    public void setV4ReDdir(double v4ReDdir) {
        this.v4ReDdir = v4ReDdir;
    }

    /**
     * @return the v4RelLockOwner
     */
    public double getV4RelLockOwner() {
        return this.v4RelLockOwner;
    }

    /**
     * @param the v4RelLockOwner to set
     */
    public void setV4RelLockOwner(double v4RelLockOwner) {
        this.v4RelLockOwner = v4RelLockOwner;
    }

    /**
     * @return the v4Remove
     */
    public double getV4Remove() {
        return this.v4Remove;
    }

    /**
     * @param the v4Remove to set
     */
    public void setV4Remove(double v4Remove) {
        this.v4Remove = v4Remove;
    }

    /**
     * @return the v4Rename
     */
    public double getV4Rename() {
        return this.v4Rename;
    }

    /**
     * @param the v4Rename to set
     */
    public void setV4Rename(double v4Rename) {
        this.v4Rename = v4Rename;
    }

    /**
     * @return the v4ReNew
     */
    public double getV4ReNew() {
        return this.v4ReNew;
    }

    /**
     * @param the v4ReNew to set
     */
    public void setV4ReNew(double v4ReNew) {
        this.v4ReNew = v4ReNew;
    }

    /**
     * @return the v4StoreFh
     */
    public double getV4StoreFh() {
        return this.v4StoreFh;
    }

    /**
     * @param the v4StoreFh to set
     */
    public void setV4StoreFh(double v4StoreFh) {
        this.v4StoreFh = v4StoreFh;
    }

    /**
     * @return the v4SaveFh
     */
    public double getV4SaveFh() {
        return this.v4SaveFh;
    }

    /**
     * @param the v4SaveFh to set
     */
    public void setV4SaveFh(double v4SaveFh) {
        this.v4SaveFh = v4SaveFh;
    }

    /**
     * @return the v4SecInfo
     */
    public double getV4SecInfo() {
        return this.v4SecInfo;
    }

    /**
     * @param the v4SecInfo to set
     */
    public void setV4SecInfo(double v4SecInfo) {
        this.v4SecInfo = v4SecInfo;
    }

    /**
     * @return the v4SecInfoNoNam
     */
    public double getV4SecInfoNoNam() {
        return this.v4SecInfoNoNam;
    }

    /**
     * @param the v4SecInfoNoNam to set
     */
    public void setV4SecInfoNoNam(double v4SecInfoNoNam) {
        this.v4SecInfoNoNam = v4SecInfoNoNam;
    }

    /**
     * @return the v4Sequence
     */
    public double getV4Sequence() {
        return this.v4Sequence;
    }

    /**
     * @param the v4Sequence to set
     */
    public void setV4Sequence(double v4Sequence) {
        this.v4Sequence = v4Sequence;
    }

    /**
     * @return the v4SetSsv
     */
    public double getV4SetSsv() {
        return this.v4SetSsv;
    }

    /**
     * @param the v4SetSsv to set
     */
    public void setV4SetSsv(double v4SetSsv) {
        this.v4SetSsv = v4SetSsv;
    }

    /**
     * @return the v4SetAttr
     */
    public double getV4SetAttr() {
        return this.v4SetAttr;
    }

    /**
     * @param the v4SetAttr to set
     */
    public void setV4SetAttr(double v4SetAttr) {
        this.v4SetAttr = v4SetAttr;
    }

    /**
     * @return the v4SetClTid
     */
    public double getV4SetClTid() {
        return this.v4SetClTid;
    }

    /**
     * @param the v4SetClTid to set
     */
    public void setV4SetClTid(double v4SetClTid) {
        this.v4SetClTid = v4SetClTid;
    }

    /**
     * @return the v4SetClTidConf
     */
    public double getV4SetClTidConf() {
        return this.v4SetClTidConf;
    }

    /**
     * @param the v4SetClTidConf to set
     */
    public void setV4SetClTidConf(double v4SetClTidConf) {
        this.v4SetClTidConf = v4SetClTidConf;
    }

    /**
     * @return the v4TestStateId
     */
    public double getV4TestStateId() {
        return this.v4TestStateId;
    }

    /**
     * @param the v4TestStateId to set
     */
    public void setV4TestStateId(double v4TestStateId) {
        this.v4TestStateId = v4TestStateId;
    }

    /**
     * @return the v4Verify
     */
    public double getV4Verify() {
        return this.v4Verify;
    }

    /**
     * @param the v4Verify to set
     */
    public void setV4Verify(double v4Verify) {
        // A NaN passed to any setter compares unequal to itself, so an equality check on the value
        // read back fails for it.
        this.v4Verify = v4Verify;
    }

    /**
     * @return the v4WantDeleg
     */
    public double getV4WantDeleg() {
        return this.v4WantDeleg;
    }

    /**
     * @param the v4WantDeleg to set
     */
    public void setV4WantDeleg(double v4WantDeleg) {
        this.v4WantDeleg = v4WantDeleg;
    }
}
