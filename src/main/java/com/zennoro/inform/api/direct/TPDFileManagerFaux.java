/*
 * Implements the file service operations of TPDFileManager for tests by reading and changing
 * objects held in the inherited dataStore. When the useMockData property is true, the constructor
 * loads JSON arrays into objects tied to stored arrays. The JSON comes either from a jar located
 * relative to the working directory or from the folder named by mockDataPath. Most create, modify
 * and remove methods run the inherited edit check, change a list taken from dataStore and put it
 * back, with nextID numbering new objects. A static translateUID map rewrites array UIDs before
 * some inherited lookups, and the antivirus getters return constant lists.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDAuthProvider;
import com.zennoro.inform.data.file.TPDCertificate;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileShare;
import com.zennoro.inform.data.file.TPDFileShareProtocol;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAd;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicy;
import com.zennoro.inform.data.file.TPDFsAntivirusPolicyPair;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsDns;
import com.zennoro.inform.data.file.TPDFsGateway;
import com.zennoro.inform.data.file.TPDFsGroup;
import com.zennoro.inform.data.file.TPDFsLdap;
import com.zennoro.inform.data.file.TPDFsNode;
import com.zennoro.inform.data.file.TPDFsNodeIp;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsQuotaType;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsSnapClean;
import com.zennoro.inform.data.file.TPDFsSnapCleanState;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.TPDObjectShare;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;
import com.zennoro.inform.data.file.op.TPDCreateFileStoragePool;
import com.zennoro.inform.data.file.op.TPDCreateFileStore;
import com.zennoro.inform.data.file.op.TPDCreateFsGroup;
import com.zennoro.inform.data.file.op.TPDCreateFsSnap;
import com.zennoro.inform.data.file.op.TPDCreateFsUser;
import com.zennoro.inform.data.file.op.TPDCreateNfsShare;
import com.zennoro.inform.data.file.op.TPDCreateObjectShare;
import com.zennoro.inform.data.file.op.TPDCreateSmbShare;
import com.zennoro.inform.data.file.op.TPDCreateVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDCreateVirtualIp;
import com.zennoro.inform.data.file.op.TPDFileStoragePoolOp;
import com.zennoro.inform.data.file.op.TPDInstallFileService;
import com.zennoro.inform.data.file.op.TPDModifyFileStoragePool;
import com.zennoro.inform.data.file.op.TPDModifyFileStore;
import com.zennoro.inform.data.file.op.TPDModifyFsGroup;
import com.zennoro.inform.data.file.op.TPDModifyFsUser;
import com.zennoro.inform.data.file.op.TPDModifyNfsShare;
import com.zennoro.inform.data.file.op.TPDModifyObjectShare;
import com.zennoro.inform.data.file.op.TPDModifySmbShare;
import com.zennoro.inform.data.file.op.TPDModifyVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDModifyVirtualIp;
import com.zennoro.inform.data.file.op.TPDRemoveFsSnap;
import com.zennoro.inform.data.file.op.TPDSetFsAd;
import com.zennoro.inform.data.file.op.TPDSetFsAuth;
import com.zennoro.inform.data.file.op.TPDSetFsBondMode;
import com.zennoro.inform.data.file.op.TPDSetFsDns;
import com.zennoro.inform.data.file.op.TPDSetFsGateway;
import com.zennoro.inform.data.file.op.TPDSetFsLdap;
import com.zennoro.inform.data.file.op.TPDSetFsMtu;
import com.zennoro.inform.data.file.op.TPDSetFsNfsv4Domain;
import com.zennoro.inform.data.file.op.TPDSetFsNodeIp;
import com.zennoro.inform.data.file.op.TPDSetFsNtp;
import com.zennoro.inform.data.file.op.TPDSetFsQuota;
import com.zennoro.inform.data.file.op.TPDSetFsRfc2307;
import com.zennoro.inform.data.file.op.TPDSetObjectProfile;
import com.zennoro.inform.data.file.op.TPDStartFsSnapClean;
import com.zennoro.inform.data.file.op.TPDStartStopFileService;
import com.zennoro.inform.data.file.op.TPDStopFsSnapClean;
import com.zennoro.inform.datastore.immutable.IList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.mrbean.MrBeanModule;
import org.codehaus.jackson.type.JavaType;

/**
 * File storage service faux implementation for use in testing.
 */
public class TPDFileManagerFaux extends TPDFileManager
{
    /**
     * Used only when loading mock data fails, to log the exception with its stack trace; every
     * other message in this class goes to standard output.
     */
    private static Logger m_logger = Logger.getLogger(TPDFileManagerFaux.class);
    /**
     * Static, so it is shared by every instance in the JVM. It turns true only after a load
     * finishes without an exception, so a finished load is never repeated while one that stopped
     * part way can run again.
     */
    private static boolean m_mockDataIsInitialized = false;
    /**
     * Static state behind the antivirus service status: it starts true, stopFsAntivirusService
     * clears it and startFsAntivirusService sets it again. The array argument is never consulted,
     * so one stop affects every array and every instance.
     */
    private static boolean fakeAvServiceRunning = true;
    /**
     * Source of the IDs given to new objects, including those loaded from mock data. Each use
     * reads the current value and then increments it, so IDs rise by one per object across every
     * kind of object this instance creates. An ID is used up even when the object it went to is
     * never stored.
     */
    private long nextID = 1;

    // Identifies two mock data locations:
    //    1. An absolute file system path
    //    2. The relative path within a packaged .jar file
    private String m_defaultMockDataLocation = "/build/lib/TestAPI.jar!com/zennoro/test/api/file/mockdata/resources/";

    /**
     * Loading runs inside the constructor, after the superclass constructor, so the inherited
     * dataStore must already hold the TPDStorageArray objects the mock data attaches to; otherwise
     * the first file fails with a TPDException, which is logged, and nothing is stored.
     */
    private TPDFileManagerFaux() {
        System.out.println("USING FAUX FILE MANAGER FOR TEST!!!");
        // Boolean.getBoolean is true only when the system property useMockData exists and equals
        // true ignoring case; any other value, or no property at all, skips the load.
        boolean useMockData = Boolean.getBoolean("useMockData");
        if (useMockData) {
            loadMockData();
        }
    }

    /**
     * Fills the dataStore from JSON files that each hold one array of objects. With no
     * mockDataPath, or one still containing the literal text ${mockDataPath}, it reads matching
     * entries from the default jar; otherwise it reads the .json files in the named folder. Each
     * file's name picks the class, and file order matters for TPDVirtualIp data, whose VFS must be
     * stored first. The first exception stops the load and is logged, leaving objects already
     * stored in place.
     */
    private void loadMockData() {
        // The static flag stops a second instance from adding the same objects again once a load
        // has finished.
        if (m_mockDataIsInitialized) {
            System.out.println("TPDFileManagerFaux: mock data already initialized, skipping loadMockData().");
            return;
        }

        System.out.println("TPDFileManagerFaux: Start loading mock data !!!");
        // A path given by the mockDataPath property selects the folder branch below; the default
        // value selects the jar branch.
        String mockDataLocation = System.getProperty("mockDataPath", m_defaultMockDataLocation);

        if (mockDataLocation.equals(m_defaultMockDataLocation) || mockDataLocation.contains("${mockDataPath}")) {
            //Ensure the owning directory is part of the relative path.
            String resourceDir = m_defaultMockDataLocation.split("!")[1];
            ZipFile jarFile = null;
            try {
                // The jar path is rebuilt from the working directory. Example: with an absolute
                // path of /work/src/enterprise/api/. the trailing dot is removed, the path is cut
                // before the first /enterprise giving /work/src, and the part before the
                // exclamation mark is appended, giving /work/src/build/lib/TestAPI.jar.
                String basePath = new File(".").getAbsolutePath();

                // trim trailing relative path indicator, e.g., "/tpd/trunk/code/enterprise/api/source/."
                basePath = basePath.replaceAll("[\\.]*[\\t ]*$", "");
                // May be on Windows
                basePath = basePath.replace("\\", "/");
                // If the working directory has no /enterprise segment, indexOf returns -1 and
                // substring throws StringIndexOutOfBoundsException, which the catch below logs
                // before returning with nothing loaded. Backslashes were turned into slashes first
                // so this search also works on Windows paths.
                basePath = basePath.substring(0, basePath.indexOf("/enterprise"));
                String mergedPathName = basePath + m_defaultMockDataLocation.split("!")[0];

                // load mock data from the included default JSON files for the jar
                jarFile = new ZipFile(mergedPathName);

                // Walks every jar entry; directories and entries outside the mock data package are
                // skipped.
                Enumeration<? extends ZipEntry> e = jarFile.entries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = e.nextElement();
                    String fullPath = entry.getName();
                    if (entry.isDirectory() || !fullPath.contains(resourceDir)) {
                        continue;
                    }

                    // Parse the data filename for the TPD object class
                    String[] splitPath = fullPath.split("/");
                    // Only the last path component is kept, and the class name is that file name
                    // up to its first hyphen with a .json or .JSON suffix removed. Example:
                    // TPDFsUser-extra.json and TPDFsUser.json both give TPDFsUser, while a
                    // mixed-case suffix such as .Json would stay in the name and make the class
                    // lookup fail.
                    String fileName = splitPath[splitPath.length - 1];
                    String tpdClassName = fileName.split("-")[0];
                    tpdClassName = tpdClassName.replace(".json", "").trim();
                    tpdClassName = tpdClassName.replace(".JSON", "").trim();

                    // Read mock data file for parsing
                    InputStream is = jarFile.getInputStream(entry);
                    // A new factory and parser are made per entry, and the entry's stream is
                    // closed after processMockDataFromJsonFile has stored that entry's objects.
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jsonParser = jsonFactory.createJsonParser(is);
                    processMockDataFromJsonFile(jsonParser, tpdClassName);
                    is.close();
                }
            } catch (Exception e) {
                // Any failure, such as a missing jar, an unknown class name or unparsable JSON,
                // ends the whole load here. Objects stored from earlier entries stay in the
                // dataStore and the flag stays false.
                m_logger.error("TPDFileManagerFaux: Exception while loading mock data. Error >> " + e.getMessage(), e);
                return;
            } finally {
                // Errors while closing are ignored; this also covers the case where the jar was
                // never opened and jarFile is still null.
                try {
                    jarFile.close();
                } catch (Exception e) {
                    //gobble nothing here
                }
            }
        } else {
            // Folder branch: the same naming rule as the jar branch, applied to each file returned
            // by getJsonFiles.
            try {
                // Load mock data from the Json files from the command line entry
                List<File> fileList = getJsonFiles(mockDataLocation);
                for (File file : fileList) {
                    // Parse the data filename for the TPD object class
                    String[] splitPath = file.getName().split("/");
                    String fileName = splitPath[splitPath.length - 1];
                    String tpdClassName = fileName.split("-")[0];
                    tpdClassName = tpdClassName.replace(".json", "").trim();
                    tpdClassName = tpdClassName.replace(".JSON", "").trim();

                    JsonFactory jsonFactory = new JsonFactory();
                    // The parser is created straight from the File, so no stream is opened or
                    // closed in this loop.
                    JsonParser jsonParser = jsonFactory.createJsonParser(file);
                    processMockDataFromJsonFile(jsonParser, tpdClassName);
                }
            } catch (Exception e) {
                // As in the jar branch, a missing folder or any parse or lookup failure stops the
                // load and leaves the flag false.
                m_logger.error("TPDFileManagerFaux: Exception while loading mock data. Error >> " + e.getMessage(), e);
                return;
            }
        }
        System.out.println("TPDFileManagerFaux: Finished loading mock data !!!");
        // Reached only when every file was processed without an exception.
        m_mockDataIsInitialized = true;
    }

    /**
     * Lists the regular files directly inside path whose names end in .json or .JSON; subfolders
     * are not searched. The order is whatever File.listFiles returns, which the platform does not
     * define, so files that depend on one another cannot rely on it.
     */
    public List<File> getJsonFiles(String path) throws TPDException {
        System.out.println("TPDFileManagerFaux: Start parse json files from folder >> " + path);

        File folder = new File(path);
        // if not exists
        if (!folder.exists()) {
            System.out.println("TPDFileManagerFaux Folder not found >> " + path);
            // A missing folder is reported both on standard output and as a TPDException, which
            // loadMockData catches and logs.
            throw new TPDException("TPDFileManagerFaux Folder not found >> " + path);
        }

        List<File> files = new ArrayList<>();
        for (final File f : folder.listFiles()) {
            if (f.isFile() && (f.getName().endsWith(".json") || f.getName().endsWith(".JSON"))) {
                System.out.println("TPDFileManagerFaux Including file >> " + f.getName() + " for parsing");
                files.add(f);
            }
        }
        return files;
    }

    /**
     * Reads a JSON array of objects of the class com.zennoro.inform.data.file.<tpdClassName>. It ties
     * each object to a storage array, gives it a fresh ID and stores it. It throws
     * ClassNotFoundException for an unknown class name and TPDException when the data store holds
     * no storage array.
     */
    public void processMockDataFromJsonFile(JsonParser jsonParser, String tpdClassName) throws JsonParseException, JsonMappingException,
            IOException, ClassNotFoundException, TPDException {
        // Register a module with ObjectMapper to perform type mapping
        ObjectMapper mapper = new ObjectMapper();
        // MrBeanModule lets Jackson build values for abstract types and interfaces by generating
        // an implementation, so the target classes need not be concrete.
        mapper.registerModule(new MrBeanModule());
        System.out.println("TPDFileManagerFaux Using bean mapper");
        Class<?> clazz;

        List<TPDBaseObject> tpdApiObjects = null;
        try {
            // The class is looked up only in the com.zennoro.inform.data.file package; an unknown
            // name is printed and rethrown as ClassNotFoundException.
            clazz = Class.forName("com.zennoro.inform.data.file." + tpdClassName);
        } catch (ClassNotFoundException e) {
            System.out.println("Error: Failed to find class of type= " + tpdClassName);
            throw e;
        }

        try {
            // The whole file is read as an ArrayList of the looked-up class, so its top level must
            // be a JSON array, even for a single object.
            JavaType type =
                    mapper.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
            // The cast is unchecked: the elements are then used as TPDBaseObject values, so each
            // class named by a file must extend TPDBaseObject for the loop below to call
            // getArrayUID and the setters.
            tpdApiObjects = (List<TPDBaseObject>) mapper.readValue(jsonParser, type);
        } catch (IOException e) {
            System.out.println("TPDFileManagerFaux::processMockDataFromJsonFile Error failed to parse mock oject for  type= "
                    + tpdClassName + " Error: " + e.getMessage());
            throw e;
        }

        // Update the TPD object with the appropriate system UID.
        // The arrayUID in the mock data is an index into the system list;
        // out of range indexes fall back to the first system.
        List<TPDStorageArray> arrayList = dataStore.get(TPDStorageArray.class).cloneList();

        // Mock objects can only attach to storage arrays already in the dataStore, so an empty or
        // missing array list makes the file fail after parsing, with none of its objects stored.
        if (arrayList != null && !arrayList.isEmpty()) {
            for (TPDBaseObject tpdApiObject : tpdApiObjects) {
                // The arrayUID field in the JSON must hold a decimal integer string, or parseInt
                // throws NumberFormatException. Example with two stored arrays: 1 selects the
                // second, while 0 and 7 both select the first.
                int arrayIndex = Integer.parseInt(tpdApiObject.getArrayUID());
                TPDBaseObject system = arrayList.get(0);
                if (arrayIndex < arrayList.size()) {
                    system = arrayList.get(arrayIndex);
                }
                String arrayUID = system.getUID();

                try {
                    // TPDUidUtil.setUID is chosen by reflection because compile-time overload
                    // resolution would only see TPDBaseObject here; getMethod needs an overload
                    // whose second parameter is exactly the loaded class, and when none exists the
                    // message below is printed.
                    Method utilMethod = TPDUidUtil.class.getMethod("setUID", String.class, clazz);
                    utilMethod.invoke(null, arrayUID, tpdApiObject);
                } catch (Exception e) {
                    System.out.println("Couldn't set UID on " + tpdClassName + " object with name: " + tpdApiObject.getName());
                    // Ok to proceed without a UID
                }

                // The array index from the JSON is replaced by the chosen array's real UID, which
                // also becomes the object's domain, and a fresh ID comes from nextID.
                tpdApiObject.setArrayUID(arrayUID);
                tpdApiObject.setDomain(arrayUID);
                tpdApiObject.setID(nextID++);

                // Virtual IPs are kept on their VFS rather than stored on their own.
                if (tpdApiObject instanceof TPDVirtualIp) {
                    // The VFS is looked up on the chosen array by the VIP's FSP and VFS names, so
                    // it must already be stored, meaning the TPDVirtualFileServer file has to be
                    // processed before the TPDVirtualIp file. The VIP is appended to that VFS's
                    // list, created when absent, and the VFS is put back.
                    TPDVirtualIp vip = (TPDVirtualIp) tpdApiObject;
                    TPDVirtualFileServer vfs =
                            getVirtualFileServer((TPDStorageArray) system, vip.getFspName(), vip.getVfsName());
                    List<TPDVirtualIp> vips = new ArrayList<TPDVirtualIp>();
                    vips = vfs.getVips();
                    if (vips == null) {
                        vips = new ArrayList<TPDVirtualIp>();
                    }
                    vips.add(vip);
                    vfs.setVips(vips);
                    dataStore.put(vfs);
                    System.out
                            .println("TPDFileManagerFaux Successfully added mock oject  type >> " + tpdClassName + " , name >> "
                                    + tpdApiObject.getName() + " , to VFS >> " + vfs.getUID());
                } else {
                    // Every other class is stored as it is, carrying the UIDs set above.
                    dataStore.put(tpdApiObject);
                    System.out
                            .println("TPDFileManagerFaux Successfully added mock oject  type >> " + tpdClassName + " , name >> "
                                    + tpdApiObject.getName() + " , to system >> " + arrayUID);
                }
            }
        } else {
            System.out.println("TPDFileManagerFaux No system found !!!");
            throw new TPDException("TPDFileManagerFaux No system found !!!");
        }

    }

    /**
     * Archived quota lists keyed by FSP name, an underscore and VFS name, e.g. fsp1_vfs1.
     * archiveFsQuotas writes an entry, replacing any earlier one for the same key, and
     * restoreFsQuotas reads it; the map lives only in this instance's memory.
     */
    private Map<String, List<TPDFsQuota>> mapArchivedQuotas = new HashMap<String, List<TPDFsQuota>>();

    /**
     * Builds a pool from the request and appends it to the pools stored under the array UID.
     * Capacities come from the requested size with integer division: 3000 requested gives capacity
     * 3000, free capacity 2000 (two thirds) and available capacity 2400 (four fifths). The file
     * count is capacity divided by 1024 twice, so 1073741824 gives 1024 files and 682 free files.
     */
    @Override
    public long createFileStoragePool(TPDStorageArray array, TPDCreateFileStoragePool createFileStoragePool) throws TPDException {
        editCreateFileStoragePool(array, createFileStoragePool);
        String arrayUID = array.getUID();

        List<String> vvlist = new ArrayList<String>();
        TPDFileStoragePool fsp = new TPDFileStoragePool();
        fsp.setOverallState(TPDOverallState.NORMAL);
        fsp.setFspName(createFileStoragePool.getFspName());
        // The ID takes nextID and the uuid is first set from the already incremented counter, then
        // reset to the ID further down. Example: with nextID at 7 the pool ends with ID 7, uuid 7
        // and fspNum 7, and nextID becomes 8.
        fsp.setID(nextID++);
        fsp.setUuid(Long.toString(nextID));
        fsp.setName(createFileStoragePool.getFspName());
        TPDUidUtil.setUID(arrayUID, fsp);
        fsp.setArrayUID(arrayUID);
        fsp.setDomain(arrayUID);
        fsp.setUuid(Long.toString(fsp.getID()));
        fsp.setFspNum(fsp.getID());
        fsp.setMountpath("/");
        fsp.setGeneration(1);
        fsp.setCreateTime(TPDCalendar.create(Calendar.getInstance()));
        fsp.setOverallState(TPDOverallState.NORMAL);
        fsp.setCapacity(createFileStoragePool.getRequestedSize());
        fsp.setFreeCapacity(fsp.getCapacity() * 2 / 3);
        fsp.setAvailCapacity(fsp.getCapacity() * 4 / 5);
        // The first volume name is the request name with suffix .0; growFileStoragePool adds later
        // suffixes from the list size.
        vvlist.add(createFileStoragePool.getName() + ".0");
        fsp.setVvs(vvlist);
        fsp.setDefaultCpg(createFileStoragePool.getCpgName());
        fsp.setGeneration(2);
        fsp.setFiles(fsp.getCapacity() / 1024 / 1024);
        fsp.setFreeFiles(fsp.getFiles() * 2 / 3);

        List<String> hosts = new ArrayList<String>();
        // Without a requested primary node the pool runs on node0 with node 1 as alternate.
        // Otherwise the alternate is the partner in the same even and odd pair: primary 3 gives
        // alternate 2, primary 4 gives alternate 5. Only the primary appears in hosts.
        if (createFileStoragePool.getPrimaryNode() == null) {
            hosts.add("node0");
            fsp.setPrimaryNode(0);
            fsp.setAlternateNode(1);
        } else {
            int primary = createFileStoragePool.getPrimaryNode();
            int alternate = -1;
            hosts.add("node" + primary);
            fsp.setPrimaryNode(primary);
            if ((primary) % 2 == 1 ) {
                alternate = primary -1;
            } else {
                alternate = primary + 1;
            }
            fsp.setAlternateNode(alternate);
        }
        fsp.setMountState("ACTIVATED");
        fsp.setHosts(hosts);
        fsp.setComment(createFileStoragePool.getComment());
        // The current node starts equal to the primary; failover in modifyFileStoragePool moves it
        // to the partner.
        fsp.setCurrentNode(fsp.getPrimaryNode());

        // Pools are kept per array: the list stored under this array UID is taken, extended and
        // put back whole.
        List<TPDFileStoragePool> existing = dataStore.get(TPDFileStoragePool.class, arrayUID).cloneList();
        if (existing == null) {
            existing = new ArrayList<TPDFileStoragePool>();
        }
        existing.add(fsp);
        dataStore.put(existing, arrayUID);

        // -2 is the constant that every long-returning operation in this class gives back.
        return -2;
    }

    /**
     * Finds the pool by UID among the pools of every array, changes it in the list from cloneList
     * and puts the whole list back. Changes are applied in a set order, so removeComment overrides
     * a new comment and a new primary node overrides a failover: failover from current node 2
     * gives 3, but a primary of 4 in the same request leaves current 4 and alternate 5.
     */
    @Override
    public long modifyFileStoragePool(TPDFileStoragePool fileStoragePool, TPDModifyFileStoragePool modifyFileStoragePool)
            throws TPDException {
        editModifyFileStoragePool(fileStoragePool, modifyFileStoragePool);
        List<TPDFileStoragePool> existing = dataStore.get(TPDFileStoragePool.class).cloneList();
        TPDFileStoragePool changing = null;
        for (TPDFileStoragePool fsp : existing) {
            if (fsp.getUID().equals(fileStoragePool.getUID())) {
                changing = fsp;
                // Removing and breaking at once ends the loop before the iterator is used again;
                // the pool is re-added at the end of the list after its changes.
                existing.remove(fsp);
                break;
            }
        }
        if (changing == null) {
            throw new TPDException("File storage pool to be modified not found");
        }
        if (modifyFileStoragePool.getComment() != null) {
            changing.setComment(modifyFileStoragePool.getComment());
        }
        if (modifyFileStoragePool.getRemoveComment() != null && modifyFileStoragePool.getRemoveComment()) {
            changing.setComment(null);
        }
        // Failover moves the current node to its pair partner, so 1 becomes 0 and 0 becomes 1.
        if (modifyFileStoragePool.getFailover() != null && modifyFileStoragePool.getFailover()) {
            changing.setCurrentNode( changing.getCurrentNode() % 2 == 1 ?
                    changing.getCurrentNode() - 1 : changing.getCurrentNode() + 1);
       }
        // A null activate flag leaves the mount state as it was.
        if (modifyFileStoragePool.getActivate() != null) {
            if (modifyFileStoragePool.getActivate()) {
                changing.setMountState("ACTIVATED");
            } else {
                changing.setMountState("DEACTIVATED");
            }
        }
        if (modifyFileStoragePool.getPrimaryNode() != null) {
            int primary = modifyFileStoragePool.getPrimaryNode();
            changing.setPrimaryNode(primary);
            changing.setCurrentNode(primary);
            changing.setAlternateNode(primary%2 == 1? primary -1 : primary + 1);
        }

        existing.add(changing);
        // The list is put back without an array UID, unlike createFileStoragePool, which stores it
        // under one.
        dataStore.put(existing);

        return -2;
    }

    /**
     * Adds the requested size to the stored pool's capacity and records one more volume; free and
     * available capacity and file counts stay as they were. Example: a pool of 3000 named pool
     * with volume pool.0, grown by 1000, ends with capacity 4000 and volumes pool.0 and pool.1.
     */
    @Override
    public long growFileStoragePool(TPDFileStoragePool fileStoragePool, TPDFileStoragePoolOp growFileStoragePool)
            throws TPDException {
        editGrowFileStoragePool(fileStoragePool, growFileStoragePool);
        List<TPDFileStoragePool> existing = dataStore.get(TPDFileStoragePool.class).cloneList();
        TPDFileStoragePool changing = null;
        for (TPDFileStoragePool fsp : existing) {
            if (fsp.getUID().equals(fileStoragePool.getUID())) {
                changing = fsp;
                existing.remove(fsp);
                break;
            }
        }
        if (changing == null) {
            throw new TPDException("File storage pool to be extended not found");
        }

        // A missing size throws before anything is put back, so the stored pools stay unchanged.
        if (growFileStoragePool.getRequestedSize() == null) {
            throw new TPDException("growFileStoragePool: No size provided for extension");
        } else {
            long growBy = growFileStoragePool.getRequestedSize();
            changing.setCapacity(changing.getCapacity() + growBy);

            // The new volume name uses the argument pool's name and its current volume count as
            // suffix, and the argument's list object is what gets set on the stored pool.
            List<String> existingVolumesList = fileStoragePool.getVvs();
            List<String> changingVolumesList = existingVolumesList;
            changingVolumesList.add(fileStoragePool.getName() + "." + existingVolumesList.size());
            changing.setVvs(changingVolumesList);

            existing.add(changing);
            dataStore.put(existing);
            return -2;
        }
    }

    /**
     * Removes the argument pool once a stored pool with the same UID is found; a UID that matches
     * nothing changes nothing and still returns -2.
     */
    @Override
    public long removeFileStoragePool(TPDFileStoragePool fsp, Boolean forget) throws TPDException {
        editRemoveFileStoragePool(fsp);
        IList<TPDFileStoragePool> existing = dataStore.get(TPDFileStoragePool.class);
        if (existing == null) {
            throw new TPDException("FileStoragePool to delete was not found.");
        }
        for (TPDFileStoragePool fileStoragePool : existing) {
            if (fileStoragePool.getUID().compareTo(fsp.getUID()) == 0) {
                // The argument object, not the matching stored one, is what is passed to
                // dataStore.remove.
                dataStore.remove(fsp);
                break;
            }
        }
        return -2;
    }

    @Override
    public long removeFileStoragePool(TPDFileStoragePool fsp) throws TPDException {
        // Same as the two-argument form with forget set to false.
        return removeFileStoragePool(fsp, false);
    }

    /**
     * Creates a VFS, first creating its pool when no FSP name is given, then numbers its VIPs and
     * attaches a certificate unless noCert is true. The VFS is appended to the list stored under
     * the array UID. IDs are taken in order: a created pool first, then the VFS, then one per VIP.
     */
    @Override
    public long createVirtualFileServer(TPDStorageArray array, TPDCreateVirtualFileServer createVirtualFileServer) throws TPDException
    {
        editCreateVirtualFileServer(array, createVirtualFileServer);

        // If the file storage pool name is not given, adapt it by creating a file storage pool
        // using the VFS name...
        if (createVirtualFileServer.getFspName() == null) {
            // The new pool takes the VFS name as both pool name and FSP name, plus the size and
            // CPG from the VFS request; the request's FSP name is then set so the VFS and its VIPs
            // refer to that pool.
            TPDCreateFileStoragePool createFsp = new TPDCreateFileStoragePool();
            createFsp.setRequestedSize(createVirtualFileServer.getRequestedSize());
            createFsp.setCpgName(createVirtualFileServer.getCpgName());
            createFsp.setComment("created as part of VFS " + createVirtualFileServer.getName());
            String fspname = createVirtualFileServer.getName();
            createFsp.setName(fspname);
            createFsp.setFspName(fspname);
            createFileStoragePool(array, createFsp);
            createVirtualFileServer.setFspName(fspname);
        }
        String arrayUID = array.getUID();

        TPDVirtualFileServer vfs = new TPDVirtualFileServer();
        vfs.setName(createVirtualFileServer.getName());
        // The uuid is read after the increment, so with nextID at 9 the VFS gets ID 9 and uuid 10.
        vfs.setID(nextID++);
        vfs.setUuid(Long.toString(nextID));
        vfs.setArrayUID(arrayUID);
        vfs.setVfsName(createVirtualFileServer.getName());
        vfs.setComment(createVirtualFileServer.getComment());
        vfs.setFspName(createVirtualFileServer.getFspName());
        vfs.setOverallState(TPDOverallState.NORMAL);
        TPDUidUtil.setUID(arrayUID, vfs);


        List<TPDVirtualIp> vips = new ArrayList<TPDVirtualIp>();
        // The VIP objects from the request are changed and reused rather than rebuilt, and getVips
        // must not be null here. Each gets the next ID and a policy ID holding that ID in eight
        // upper-case hex digits, e.g. ID 26 gives 0000001A; modifyVirtualIp and removeVirtualIp
        // find VIPs by this policy ID.
        for (TPDVirtualIp vip : createVirtualFileServer.getVips()) {
            vip.setID(nextID++);
            vip.setPolicyId(to8HexDigits(vip.getID()));
            vip.setPolicyId(vip.getPolicyId());
            TPDUidUtil.setUID(arrayUID, vip);
            vip.setNetworkName("user");
            vip.setFspName(createVirtualFileServer.getFspName());
            vip.setVfsName(createVirtualFileServer.getName());
            vips.add(vip);
        }
        vfs.setVips(vips);

        // Grace values are copied only when given, so an absent one keeps whatever
        // TPDVirtualFileServer starts with.
        if (createVirtualFileServer.getBlockGrace() != null) {
            vfs.setBlockGrace(createVirtualFileServer.getBlockGrace());
        }
        if (createVirtualFileServer.getInodeGrace() != null) {
            vfs.setInodeGrace(createVirtualFileServer.getInodeGrace());
        }

        // A certificate is made when noCert is null or false. Without supplied certificate text,
        // constant contents are used; validity runs from now to the same moment one year later,
        // and issuer, serial number, version and UID are constants, so every certificate made here
        // shares one UID.
        if (createVirtualFileServer.getNoCert() == null || !createVirtualFileServer.getNoCert())
        {
            // Create a certificate and assign it to the object.
            TPDCertificate cert = new TPDCertificate();
            if (createVirtualFileServer.getCertificate() == null) {
                cert.setContents("abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            } else {
                cert.setContents(createVirtualFileServer.getCertificate());
            }
            cert.setFspName(createVirtualFileServer.getFspName());
            cert.setVfsName(createVirtualFileServer.getName());
            cert.setFromDate(new GregorianCalendar());
            GregorianCalendar endDate = new GregorianCalendar();
            endDate.set(GregorianCalendar.YEAR, endDate.get(GregorianCalendar.YEAR) + 1); // 1 year cert
            cert.setToDate(endDate);
            cert.setIssuerDN("FauxIssuer");
            cert.setSubIssuerDN("FauxSubIssuer");
            cert.setSerialNumber("123456789");
            cert.setVersion("2.0");
            cert.setUID("cert-123456789");
            List<TPDCertificate> certs = new ArrayList<TPDCertificate>();
            certs.add(cert);
            vfs.setCerts(certs);
        }


        // VFS objects are stored per array, the same way as pools.
        List<TPDVirtualFileServer> existing = dataStore.get(TPDVirtualFileServer.class, arrayUID).cloneList();
        if (existing == null) {
            existing = new ArrayList<TPDVirtualFileServer>();
        }
        existing.add(vfs);
        dataStore.put(existing, arrayUID);

        return -2;
    }

    /**
     * Finds the VFS by UID among every array's VFS objects, applies only the non-null comment and
     * grace values, and puts the list back without an array UID. Unlike most methods here it runs
     * no inherited edit check.
     */
    @Override
    public void modifyVirtualFileServer(TPDVirtualFileServer virtualFileServer, TPDModifyVirtualFileServer modifyVirtualFileServer)
            throws TPDException
    {
        List<TPDVirtualFileServer> existing = dataStore.get(TPDVirtualFileServer.class).cloneList();
        TPDVirtualFileServer changing = null;
        for (TPDVirtualFileServer vfs : existing) {
            if (vfs.getUID().equals(virtualFileServer.getUID())) {
                changing = vfs;
                existing.remove(vfs);
                break;
            }
        }
        if (changing == null) {
            throw new TPDException("VirtualFileServer to modify not found");
        }
        if (modifyVirtualFileServer.getComment() != null) {
            changing.setComment(modifyVirtualFileServer.getComment());
        }
        if (modifyVirtualFileServer.getInodeGrace() != null) {
            changing.setInodeGrace(modifyVirtualFileServer.getInodeGrace());
        }
        if (modifyVirtualFileServer.getBlockGrace() != null) {
            changing.setBlockGrace(modifyVirtualFileServer.getBlockGrace());
        }

        existing.add(changing);
        dataStore.put(existing);
    }

    /**
     * Removes the argument VFS when one with the same UID is stored and does nothing otherwise.
     * Its VIPs go with it because they are kept on the VFS; its pool, file stores and shares are
     * not touched, and no edit check runs.
     */
    @Override
    public void removeVirtualFileServer(TPDVirtualFileServer vfs) throws TPDException {

        IList<TPDVirtualFileServer> existing = dataStore.get(TPDVirtualFileServer.class);
        if (existing == null) {
            throw new TPDException("VirtualFileServer to delete not found.");
        }
        for (TPDVirtualFileServer virtualFileServer : existing) {
            if(virtualFileServer.getUID().compareTo(vfs.getUID()) == 0) {
                dataStore.remove(vfs);
                break;
            }
        }
    }

    /**
     * Adds one VIP to a stored VFS by adding it to the list held by the VFS object from the
     * dataStore lookup; nothing is put back. The VLAN tag defaults to 0, the FSP name comes from
     * the argument VFS and the VFS name from the request.
     */
    @Override
    public void createVirtualIp(TPDVirtualFileServer virtualFileServer,
            TPDCreateVirtualIp createVip) throws TPDException {
        editCreateVirtualIp(virtualFileServer, createVip);
        IList<TPDVirtualFileServer> existing = dataStore.get(TPDVirtualFileServer.class);
        TPDVirtualFileServer changing = null;
        for (TPDVirtualFileServer vfs : existing) {
            if (vfs.getUID().equals(virtualFileServer.getUID())) {
                changing = vfs;
                break;
            }
        }
        if (changing == null) {
            throw new TPDException("VirtualFileServer to modify not found");
        }

        TPDVirtualIp newVip = new TPDVirtualIp();
        newVip.setID(nextID++);
        // The policy ID is the new ID in eight hex digits, the same form createVirtualFileServer
        // gives its VIPs.
        newVip.setPolicyId(to8HexDigits(newVip.getID()));
        newVip.setPolicyId(newVip.getPolicyId());
        TPDUidUtil.setUID(virtualFileServer.getArrayUID(), newVip);
        newVip.setVfsName(createVip.getVfsName());
        newVip.setFspName(virtualFileServer.getFspName());
        newVip.setAddress(createVip.getIpAddress());
        newVip.setSubnetMask(createVip.getSubnetMask());
        if (createVip.getVlanTag() != null) {
            newVip.setVlanTag(createVip.getVlanTag());
        } else {
            newVip.setVlanTag(0);
        }
        newVip.setNetworkName("user");
        // A VFS with no list yet gets a new list holding just this VIP.
        if (changing.getVips() == null) {
            List<TPDVirtualIp> vipList = new ArrayList<TPDVirtualIp>();
            vipList.add(newVip);
            changing.setVips(vipList);
        } else {
            changing.getVips().add(newVip);
        }
    }

    /**
     * Convert to an upper case hex string, zero padded to at least 8 digits.
     */
    private String to8HexDigits(long val) {
        // Long.toHexString gives the unsigned form, and zeros are added on the left until there
        // are eight digits: 255 becomes FF and then 000000FF. Longer values are not cut, so
        // 0x123456789 stays 123456789, and -1 gives sixteen Fs.
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toHexString(val).toUpperCase());
        while (sb.length() < 8) {
            sb.insert(0, "0");
        }
        return sb.toString();
     }

    /**
     * Finds the VFS by UID, then the VIP inside it by policy ID, compared with Objects.equals so
     * two null IDs also match. Only the VLAN tag, address and mask given in the request change,
     * and they change on the stored VIP object directly.
     */
    @Override
    public long modifyVirtualIp(TPDVirtualFileServer virtualFileServer, TPDVirtualIp virtualIp,
            TPDModifyVirtualIp modifyVip) throws TPDException {
        editModifyVirtualIp(virtualFileServer, virtualIp, modifyVip);
        IList<TPDVirtualFileServer> existing = dataStore.get(TPDVirtualFileServer.class);
        TPDVirtualFileServer changingVfs = null;
        TPDVirtualIp changingVip = null;
        for (TPDVirtualFileServer vfs : existing) {
            if (vfs.getUID().equals(virtualFileServer.getUID())) {
                changingVfs = vfs;
                break;
            }
        }

        if (changingVfs == null) {
            throw new TPDException("VirtualFileServer to modify not found");
        }

        for (TPDVirtualIp vip : changingVfs.getVips()) {
            if (Objects.equals(virtualIp.getPolicyId(), vip.getPolicyId())) {
                changingVip = vip;
                break;
            }
        }
        if (changingVip == null) {
            throw new TPDException("VirtualIp to modify not found");
        }

        if (modifyVip.getVlanTag() != null) {
            changingVip.setVlanTag(modifyVip.getVlanTag());
        }

        if (modifyVip.getIpAddress() != null) {
            changingVip.setAddress(modifyVip.getIpAddress());
        }

        if (modifyVip.getSubnetMask() != null) {
            changingVip.setSubnetMask(modifyVip.getSubnetMask());
        }

        return -2;
    }

    /**
     * Uses the same lookup as modifyVirtualIp; the matching VIP object is removed from the VFS's
     * own list, and a missing VFS or VIP raises TPDException.
     */
    @Override
    public void removeVirtualIp(TPDVirtualFileServer virtualFileServer,
            TPDVirtualIp vip) throws TPDException {
        editRemoveVirtualIp(virtualFileServer, vip);

        IList<TPDVirtualFileServer> existing = dataStore.get(TPDVirtualFileServer.class);
        TPDVirtualFileServer changingVfs = null;
        TPDVirtualIp removingVip = null;
        for (TPDVirtualFileServer vfs : existing) {
            if (vfs.getUID().equals(virtualFileServer.getUID())) {
                changingVfs = vfs;
                break;
            }
        }
        if (changingVfs == null) {
            throw new TPDException("VirtualFileServer to modify not found");
        }
        for (TPDVirtualIp avip : changingVfs.getVips()) {
            if (Objects.equals(vip.getPolicyId(), avip.getPolicyId())) {
                removingVip = avip;
                break;
            }
        }
        if (removingVip == null) {
            throw new TPDException("VirtualIp to remove not found");
        }

        changingVfs.getVips().remove(removingVip);
    }

    /**
     * Creates a file store whose name and fstoreName are both the request name and appends it to
     * the stores under the array UID. Only the inherited edit check looks at the pool and VFS
     * names given.
     */
    @Override
    public void createFileStore(TPDStorageArray array,
            TPDCreateFileStore createFileStore) throws TPDException {
        editCreateFileStore(array, createFileStore);
        String arrayUID = array.getUID();

        TPDFileStore fstore = new TPDFileStore();

        fstore.setName(createFileStore.getName());
        fstore.setID(nextID++);
        fstore.setArrayUID(arrayUID);
        fstore.setComment(createFileStore.getComment());
        fstore.setFspName(createFileStore.getFspName());
        fstore.setVfsName(createFileStore.getVfsName());
        fstore.setFstoreName(createFileStore.getName());
        fstore.setOverallState(TPDOverallState.NORMAL);


        TPDUidUtil.setUID(arrayUID, fstore);


        List<TPDFileStore> existing = dataStore.get(TPDFileStore.class, arrayUID).cloneList();
        if (existing == null) {
            existing = new ArrayList<TPDFileStore>();
        }
        existing.add(fstore);
        dataStore.put(existing, arrayUID);

    }

    /**
     * Only the comment can change; the store is found by UID across arrays and the list is put
     * back without an array UID.
     */
    @Override
    public void modifyFileStore(TPDFileStore fileStore, TPDModifyFileStore modifyFileStore) throws TPDException {
        editModifyFileStore(fileStore, modifyFileStore);
        List<TPDFileStore> existing = dataStore.get(TPDFileStore.class).cloneList();
        TPDFileStore changing = null;
        for (TPDFileStore fstore : existing) {
            if (fstore.getUID().equals(fileStore.getUID())) {
                changing = fstore;
                existing.remove(fstore);
                break;
            }
        }
        if (changing == null) {
            throw new TPDException("FileStore to modify not found");
        }
        if (modifyFileStore.getComment() != null) {
            changing.setComment(modifyFileStore.getComment());
        }

        existing.add(changing);
        dataStore.put(existing);
    }

    /**
     * Removes the stored file store with the same UID and does nothing when none matches. Shares
     * that name this file store stay stored, and no edit check runs.
     */
    @Override
    public void removeFileStore(TPDFileStore fstore) throws TPDException {
        IList<TPDFileStore> existing = dataStore.get(TPDFileStore.class);
        if (existing == null) {
            throw new TPDException("FileStore to delete not found.");
        }

        for (TPDFileStore fst : existing) {
            if(fstore.getUID().compareTo(fst.getUID()) == 0) {
                dataStore.remove(fst);
                break;
            }
        }

    }

    /**
     * Creates an NFS share and appends it to the NFS shares under the array UID. When no file
     * store name is given the request's name is used, and a missing share dir is stored as an
     * empty string.
     */
    @Override
    public void createNfsShare(TPDStorageArray array,
            TPDCreateNfsShare createNfsShare) throws TPDException {
        editCreateNfsShare(array, createNfsShare);
        List<TPDNfsShare> fileShares = dataStore.get(TPDNfsShare.class, array.getUID()).cloneList();
        if (fileShares == null) {
            fileShares = new ArrayList<TPDNfsShare>();
        }

        TPDNfsShare fshare = new TPDNfsShare();
        fshare.setShareName(createNfsShare.getShareName());
        fshare.setName(createNfsShare.getShareName());
        fshare.setFspName(createNfsShare.getFspName());
        fshare.setVfsName(createNfsShare.getVfsName());
        fshare.setProtocol(TPDFileShareProtocol.NFS);
        if (createNfsShare.getFstoreName() == null) {
            fshare.setFstoreName(createNfsShare.getName());
        } else {
            fshare.setFstoreName(createNfsShare.getFstoreName());
        }
        if (createNfsShare.getShareDir() == null) {
            fshare.setShareDir("");
        } else {
            fshare.setShareDir(createNfsShare.getShareDir());
        }
        fshare.setComment(createNfsShare.getComment());
        fshare.setOptions(createNfsShare.getOptions());

        // Without a share dir specified: /fsp/vfs/fstore
        // With a relative share dir specified: /fsp/vfs/fstore/<sharedir>
        // With an absolute share dir specified: /<sharedir>
        String sharePath = "/" + fshare.getFspName() + "/" + fshare.getVfsName() + "/" + fshare.getFstoreName();
        // Example with pool fsp1, VFS vfs1 and store fs1: no share dir gives /fsp1/vfs1/fs1, dir
        // data gives /fsp1/vfs1/fs1/data, and dir /exports/x is used as it is.
        if (createNfsShare.getShareDir() == null) {
            fshare.setSharePath(sharePath);
        } else {
            if (createNfsShare.getShareDir().startsWith("/")) {
                fshare.setSharePath(createNfsShare.getShareDir());
            } else {
                sharePath = sharePath + "/" + createNfsShare.getShareDir();
                fshare.setSharePath(sharePath);
            }
        }

        fshare.setClients(createNfsShare.getClients());
        fshare.setID(nextID++);

        TPDUidUtil.setUID(array.getUID(), fshare);
        fshare.setArrayUID(array.getUID());
        fileShares.add(fshare);
        dataStore.put(fileShares, array.getUID());
    }

    /**
     * Matches on pool, VFS, file store and share names rather than on UID, then removes the
     * argument share. TPDException is thrown when the store holds no NFS list or no share matches
     * all four names.
     */
    @Override
    public void removeNfsShare(TPDNfsShare nfsShare) throws TPDException {
        editRemoveNfsShare(nfsShare);
        IList<TPDNfsShare> existing = dataStore.get(TPDNfsShare.class);

        boolean found = false;
        if (existing == null) {
            throw new TPDException("NFS share to delete was not found.");
        }

        for (TPDNfsShare fileShare : existing) {
            if(fileShare.getFspName().equals(nfsShare.getFspName()) &&
                    fileShare.getVfsName().equals(nfsShare.getVfsName()) &&
                    fileShare.getFstoreName().equals(nfsShare.getFstoreName()) &&
                    fileShare.getShareName().equals(nfsShare.getShareName())) {
                dataStore.remove(nfsShare);
                found = true;
                break;
            }
        }
        if(!found) {
            throw new TPDException("NFS share to delete was not found."); 
        }

    }

    /**
     * Which shares belong to the pool is decided by the inherited getNfsShares; each one is
     * removed separately.
     */
    @Override
    public void removeNfsShares(TPDFileStoragePool fsp) throws TPDException {
        editRemoveNfsShares(fsp);
        IList<TPDNfsShare> sharesForFS = getNfsShares(fsp);
        for (TPDNfsShare share : sharesForFS) {
            dataStore.remove(share);
        }
    }

    /**
     * Edits every stored NFS share with the same array UID and UID, setting only the non-null
     * comment, options and clients on the stored objects. Nothing is put back, and a share that
     * matches nothing raises no error.
     */
    @Override
    public void modifyNfsShare(TPDNfsShare nfsShare,
            TPDModifyNfsShare modifyNfsShare) throws TPDException {
        editModifyNfsShare(nfsShare, modifyNfsShare);
        IList<TPDNfsShare> fileShares = dataStore.get(TPDNfsShare.class);
        for (TPDNfsShare share : fileShares) {
            if (share.getArrayUID().equals(nfsShare.getArrayUID()) &&
                    share.getUID().equals(nfsShare.getUID())) {

                if(modifyNfsShare.getComment() != null) {
                    share.setComment(modifyNfsShare.getComment());
                }
                if(modifyNfsShare.getOptions() != null) {
                    share.setOptions(modifyNfsShare.getOptions());
                }
                if(modifyNfsShare.getClients() != null) {
                    share.setClients(modifyNfsShare.getClients());
                }
            }
        }
    }

    /**
     * Creates an SMB share for the array. A missing share dir becomes an empty string, a missing
     * file store name falls back to the request's name, and missing allow permissions become the
     * single entry Everyone:read; access-based enumeration, cache and continuous availability are
     * copied only when given.
     */
    @Override
    public void createSmbShare(TPDStorageArray array,
            TPDCreateSmbShare createSmbShare) throws TPDException {
        editCreateSmbShare(array, createSmbShare);
        List<TPDSmbShare> fileShares = dataStore.get(TPDSmbShare.class, array.getUID()).cloneList();
        if (fileShares == null) {
            fileShares = new ArrayList<TPDSmbShare>();
        }
        fileShares.size();

        TPDSmbShare fshare = new TPDSmbShare();
        fshare.setName(createSmbShare.getShareName());
        fshare.setProtocol(TPDFileShareProtocol.SMB);
        fshare.setFspName(createSmbShare.getFspName());
        fshare.setVfsName(createSmbShare.getVfsName());
        fshare.setShareName(createSmbShare.getShareName());
        if (createSmbShare.getShareDir() == null) {
            fshare.setShareDir("");
        } else {
            fshare.setShareDir(createSmbShare.getShareDir());
        }
        if (createSmbShare.getFstoreName() == null) {
            fshare.setFstoreName(createSmbShare.getName());
        } else {
            fshare.setFstoreName(createSmbShare.getFstoreName());
        }
        fshare.setComment(createSmbShare.getComment());
        fshare.setAllowClients(createSmbShare.getAllowClients());
        fshare.setDenyClients(createSmbShare.getDenyClients());
        if (createSmbShare.getAccessBasedEnumeration() != null) {
            fshare.setAccessBasedEnumeration(createSmbShare.getAccessBasedEnumeration());
        }
        if (createSmbShare.getAllowPerms() == null) {
            // Arrays.asList returns a fixed-size list; copying it into an ArrayList gives a list
            // that accepts add.
            ArrayList<String> defaultAllowPerms = new ArrayList<String>(Arrays.asList("Everyone:read"));
            fshare.setAllowPerms(defaultAllowPerms);
        } else {
            fshare.setAllowPerms(createSmbShare.getAllowPerms());
        }
        fshare.setDenyPerms(createSmbShare.getDenyPerms());
        if (createSmbShare.getCache() != null) {
            fshare.setCache(createSmbShare.getCache());
        }
        if (createSmbShare.getContinuousAvailability() != null) {
            fshare.setContinuousAvailability(createSmbShare.getContinuousAvailability());
        }
        fshare.setID(nextID++);

        TPDUidUtil.setUID(array.getUID(), fshare);
        fshare.setArrayUID(array.getUID());
        fileShares.add(fshare);
        dataStore.put(fileShares, array.getUID());
    }

    /**
     * Works like modifyNfsShare: every stored SMB share with the same array UID and UID gets each
     * non-null field of the request, with no put and no error when nothing matches.
     */
    @Override
    public void modifySmbShare(TPDSmbShare smbShare, TPDModifySmbShare setSmbShare) throws TPDException {
        editModifySmbShare(smbShare, setSmbShare);
        IList<TPDSmbShare> fileShares = dataStore.get(TPDSmbShare.class);
        for (TPDSmbShare share : fileShares) {
            if (share.getArrayUID().equals(smbShare.getArrayUID()) &&
                    share.getUID().equals(smbShare.getUID())) {
                if (setSmbShare.getAllowClients() != null) {
                    share.setAllowClients(setSmbShare.getAllowClients());
                }
                if (setSmbShare.getDenyClients() != null) {
                    share.setDenyClients(setSmbShare.getDenyClients());
                }
                if(setSmbShare.getAllowPerms() != null) {
                    share.setAllowPerms(setSmbShare.getAllowPerms());
                }
                if(setSmbShare.getDenyPerms() != null) {
                    share.setDenyPerms(setSmbShare.getDenyPerms());
                }
                if(setSmbShare.getComment() != null) {
                    share.setComment(setSmbShare.getComment());
                }
                if(setSmbShare.getAccessBasedEnumeration() != null) {
                    share.setAccessBasedEnumeration(setSmbShare.getAccessBasedEnumeration());
                }
                if(setSmbShare.getCache() != null) {
                    share.setCache(setSmbShare.getCache());
                }
                if(setSmbShare.getContinuousAvailability() != null) {
                    share.setContinuousAvailability(setSmbShare.getContinuousAvailability());
                }
            }
        }
    }

    /**
     * Removes the argument share once a stored SMB share has the same UID, throwing TPDException
     * when the list is missing or nothing matches.
     */
    @Override
    public void removeSmbShare(TPDSmbShare smbShare) throws TPDException {
        editRemoveSmbShare(smbShare);
        IList<TPDSmbShare> existing = dataStore.get(TPDSmbShare.class);

        boolean found = false;
        if (existing == null) {
            throw new TPDException("SMB share to delete was not found.");
        }

        for (TPDFileShare fs : existing) {
            if(fs.getUID().compareTo(smbShare.getUID()) == 0) {
                dataStore.remove(smbShare);
                found = true;
                break;
            }
        }
        if(!found) {
            throw new TPDException("SMB share to delete was not found."); 
        }
    }

    /**
     * Removes each share that the inherited getSmbShares returns for the pool; no edit check runs
     * here.
     */
    @Override
    public void removeSmbShares(TPDFileStoragePool fsp) throws TPDException {
        IList<TPDSmbShare> shares = getSmbShares(fsp);
        for (TPDSmbShare share : shares) {
            dataStore.remove(share);
        }
    }

    /**
     * Changes the object profile held by the array's file services in place, one field per
     * non-null request value. startFileServices is where this class sets up an object profile,
     * with its initial values.
     */
    @Override
    public void setObjectProfile(TPDStorageArray array, TPDSetObjectProfile setObjProf) throws TPDException {
        editSetObjectProfile(array, setObjProf);
        TPDFileServices fsvcs = getFileServices(array);
        TPDObjectProfile profile = fsvcs.getObjectProfile();

        if (setObjProf.getKeepAlive() != null) {
            profile.setKeepAlive(setObjProf.getKeepAlive());
        }
        if (setObjProf.getKeepAliveTimeout() != null) {
            profile.setKeepAliveTimeout(setObjProf.getKeepAliveTimeout());
        }
        if (setObjProf.getMaxClients() != null) {
            profile.setMaxClients(setObjProf.getMaxClients());
        }
        if (setObjProf.getRBlockSize() != null) {
            profile.setRBlockSize(setObjProf.getRBlockSize());
        }
        if (setObjProf.getWBlockSize() != null) {
            profile.setWBlockSize(setObjProf.getWBlockSize());
        }
    }

    /**
     * Creates an object share. Unlike NFS and SMB shares, a missing share dir stays null. The URL
     * path is wrapped in slashes and taken from the share name when none is given: share bucket
     * gives /bucket/, URL path a/b gives /a/b/. SSL defaults to false.
     */
    @Override
    public void createObjectShare(TPDStorageArray array, TPDCreateObjectShare createObjShare) throws TPDException {
        editCreateObjectShare(array, createObjShare);
        List<TPDObjectShare> fileShares = dataStore.get(TPDObjectShare.class, array.getUID()).cloneList();
        if (fileShares == null) {
            fileShares = new ArrayList<TPDObjectShare>();
        }
        fileShares.size();

        TPDObjectShare fshare = new TPDObjectShare();
        fshare.setName(createObjShare.getShareName());
        fshare.setProtocol(TPDFileShareProtocol.OBJECT);
        fshare.setFspName(createObjShare.getFspName());
        fshare.setVfsName(createObjShare.getVfsName());
        fshare.setShareName(createObjShare.getShareName());
        if (createObjShare.getShareDir() == null) {
            fshare.setShareDir(null);
        } else {
            fshare.setShareDir(createObjShare.getShareDir());
        }
        if (createObjShare.getFstoreName() == null) {
            fshare.setFstoreName(createObjShare.getName());
        } else {
            fshare.setFstoreName(createObjShare.getFstoreName());
        }
        if (createObjShare.getUrlPath() == null) {
            fshare.setUrlPath("/" + createObjShare.getShareName() + "/");
        } else {
            fshare.setUrlPath("/" + createObjShare.getUrlPath() + "/");
        }
        if (createObjShare.getSsl() == null) {
            fshare.setSsl(false);
        } else {
            fshare.setSsl(createObjShare.getSsl());
        }

        fshare.setComment(createObjShare.getComment());
        fshare.setID(nextID++);

        TPDUidUtil.setUID(array.getUID(), fshare);
        fshare.setArrayUID(array.getUID());
        fileShares.add(fshare);
        dataStore.put(fileShares, array.getUID());
    }

    /**
     * Only comment and SSL can change; matching and in-place editing work as they do for NFS
     * shares.
     */
    @Override
    public void modifyObjectShare(TPDObjectShare objShare, TPDModifyObjectShare setObjShare) throws TPDException {
        editModifyObjectShare(objShare, setObjShare);
        IList<TPDObjectShare> fileShares = dataStore.get(TPDObjectShare.class);
        for (TPDObjectShare share : fileShares) {
            if (share.getArrayUID().equals(objShare.getArrayUID()) &&
                    share.getUID().equals(objShare.getUID())) {
                if(setObjShare.getComment() != null) {
                    share.setComment(setObjShare.getComment());
                }
                if(setObjShare.getSsl() != null) {
                    share.setSsl(setObjShare.getSsl());
                }
            }
        }
    }

    /**
     * Follows the same pattern as removeSmbShare, for object shares.
     */
    @Override
    public void removeObjectShare(TPDObjectShare objShare) throws TPDException {
        editRemoveObjectShare(objShare);
        IList<TPDObjectShare> existing = dataStore.get(TPDObjectShare.class);

        boolean found = false;
        if (existing == null) {
            throw new TPDException("OBJECT share to delete was not found.");
        }

        for (TPDFileShare fs : existing) {
            if(fs.getUID().compareTo(objShare.getUID()) == 0) {
                dataStore.remove(objShare);
                found = true;
                break;
            }
        }
        if(!found) {
            throw new TPDException("OBJECT share to delete was not found."); 
        }
    }

    /**
     * Removes each share that the inherited getObjectShares returns for the pool, with no edit
     * check.
     */
    @Override
    public void removeObjectShares(TPDFileStoragePool fsp) throws TPDException {
        IList<TPDObjectShare> shares = getObjectShares(fsp);
        for (TPDObjectShare share : shares) {
            dataStore.remove(share);
        }
    }

    /**
     * Creates a group. Without a group ID it uses 2000 plus the new ID, so ID 12 gives 2012, and
     * without a relative ID it uses the group ID as text, here 2012. The group list read covers
     * every array, and the extended list is put under this array's UID.
     */
    @Override
    public void createFsGroup(TPDStorageArray array, TPDCreateFsGroup createGroup) throws TPDException {
        editCreateFsGroup(array, createGroup);
        String arrayUID = array.getUID();
        TPDFsGroup group = new TPDFsGroup();
        group.setName(createGroup.getName());
        group.setID(nextID++);
        TPDUidUtil.setUID(arrayUID, group);
        group.setArrayUID(arrayUID);
        if (createGroup.getGroupID() != null) {
            group.setGroupID(createGroup.getGroupID());
        } else {
            group.setGroupID(2000 + group.getID());
        }
        if (createGroup.getRelativeID() != null) {
            group.setRelativeID(createGroup.getRelativeID());
        } else {
            group.setRelativeID(Long.toString(group.getGroupID()));
        }
        if (createGroup.getUsers() != null) {
            group.setUsers(createGroup.getUsers());
        }

        List<TPDFsGroup> existing = dataStore.get(TPDFsGroup.class).cloneList();
        existing.add(group);
        dataStore.put(existing, arrayUID);
    }

    /**
     * Replaces the group's user list when one is given, then updates user records: each user named
     * in the request's list gets the request's group name added to its other groups, unless that
     * is already its default group or already listed. Example: group eng with users ann and bob,
     * where ann's default is eng, skips ann and turns bob's other groups ops into ops and eng.
     * Users dropped from the list keep the group in their records.
     */
    @Override
    public void modifyFsGroup(TPDFsGroup fsGroup, TPDModifyFsGroup modifyGroup) throws TPDException {
        editModifyFsGroup(fsGroup, modifyGroup);
        List<TPDFsGroup> existing = dataStore.get(TPDFsGroup.class).cloneList();
        if (existing == null) {
            throw new TPDException("File system group to be modified not found"); 
        }

        TPDFsGroup changing = null;
        for (TPDFsGroup group : existing) {
            if (group.getUID().equals(fsGroup.getUID())) {
                changing = group;
                existing.remove(group);
                break;
            }
        }

        if (modifyGroup.getUsers() != null) {
            changing.setUsers(modifyGroup.getUsers());
        }

        existing.add(changing);
        dataStore.put(existing);

        // Need to reflect the new group in the users data store records.
        // If user is in the new group list, then add the group to the
        // relevant member record.
        IList<TPDFsUser> users = dataStore.get(TPDFsUser.class);
        // User records are edited in place through the list from the dataStore, without a put.
        for (TPDFsUser user : users) {
            if (modifyGroup.getUsers().contains(user.getName())) {
                List<String> userGroups = user.getOtherGroups();
                if (userGroups == null) { // could happen if user has one group
                    userGroups = new ArrayList<String>();
                }
                if (user.getDefaultGroup().equals(modifyGroup.getName()) ||
                        userGroups.contains(modifyGroup.getName())) {
                    continue;
                }
                userGroups.add(modifyGroup.getName());
                user.setOtherGroups(userGroups);
            }
        }
    }

    /**
     * Removes the stored group with the same UID and does nothing when none matches; users that
     * list the group keep it.
     */
    @Override
    public void removeFsGroup(TPDFsGroup fsGroup) throws TPDException {
        editRemoveFsGroup(fsGroup);
        IList<TPDFsGroup> existing = dataStore.get(TPDFsGroup.class);
        if (existing == null) {
            throw new TPDException("File system group to delete was not found.");
        }

        for (TPDFsGroup group : existing) {
            if(fsGroup.getUID().compareTo(group.getUID()) == 0) {
                dataStore.remove(group);
                break;
            }
        }
    }

    /**
     * Creates a user that is enabled unless the request says otherwise. Missing IDs follow the
     * group rule, 2000 plus the new ID, e.g. 2015 for ID 15, with the relative ID as that number
     * in text; a missing default group becomes an empty string and missing other groups stay
     * unset.
     */
    @Override
    public void createFsUser(TPDStorageArray array, TPDCreateFsUser createUser) throws TPDException {
        editCreateFsUser(array, createUser);
        String arrayUID = array.getUID();
        TPDFsUser user = new TPDFsUser();
        user.setName(createUser.getName());
        user.setID(nextID++);
        TPDUidUtil.setUID(arrayUID, user);
        user.setArrayUID(arrayUID);
        if (createUser.getEnabled() != null) {
            user.setEnabled(createUser.getEnabled());
        } else {
            user.setEnabled(true);
        }
        if (createUser.getUserID() != null) {
            user.setUserID(createUser.getUserID());
        } else {
            user.setUserID(2000 + user.getID());
        }
        if (createUser.getRelativeID() != null) {
            user.setRelativeID(createUser.getRelativeID());
        } else {
            user.setRelativeID(Long.toString(user.getUserID()));
        }
        if (createUser.getDefaultGroup() != null) {
            user.setDefaultGroup(createUser.getDefaultGroup());
        } else {
            user.setDefaultGroup("");
        }
        if (createUser.getOtherGroups() != null) {
            user.setOtherGroups(createUser.getOtherGroups());
        }

        List<TPDFsUser> existing = dataStore.get(TPDFsUser.class).cloneList();
        existing.add(user);
        dataStore.put(existing, arrayUID);
    }

    /**
     * Updates the enabled state and group fields that are given, then adds the request's user name
     * to each group named as the new default or among the other groups, skipping groups that
     * already list it. Groups the user left keep the name.
     */
    @Override
    public void modifyFsUser(TPDFsUser fsUser, TPDModifyFsUser modifyUser) throws TPDException {
        editModifyFsUser(fsUser, modifyUser);
        List<TPDFsUser> existing = dataStore.get(TPDFsUser.class).cloneList();

        TPDFsUser changing = null;
        for (TPDFsUser user : existing) {
            if (user.getUID().equals(fsUser.getUID())) {
                changing = user;
                existing.remove(user);
                break;
            }
        }

        if (changing == null) {
            throw new TPDException("File system user to be modified not found");
        }

        if (modifyUser.getEnabled() != null) {
            changing.setEnabled(modifyUser.getEnabled());
        }

        if (modifyUser.getDefaultGroup() != null) {
            changing.setDefaultGroup(modifyUser.getDefaultGroup());
        }

        if (modifyUser.getOtherGroups() != null) {
            changing.setOtherGroups(modifyUser.getOtherGroups());
        }

        existing.add(changing);
        dataStore.put(existing);

        // Need to reflect the new user in the groups data store records.
        // If user is in the new group list, then add the user to the
        // relevant group record.
        IList<TPDFsGroup> groups = dataStore.get(TPDFsGroup.class);
        for (TPDFsGroup group : groups) {
                List<String> groupUsers = group.getUsers();
            // A group with no user list gets a new one, which is set on the group only if the name
            // is added.
            if (groupUsers == null) {
                groupUsers = new ArrayList<String>();
            }
            // Note: The default group should always be in the group list.
            if (modifyUser.getDefaultGroup().equals(group.getName())) {
                if (!groupUsers.contains(modifyUser.getName())) {
                    groupUsers.add(modifyUser.getName());
                    group.setUsers(groupUsers);
                }
            } else if (modifyUser.getOtherGroups().contains(group.getName())) {
                if (!groupUsers.contains(modifyUser.getName())) {
                    groupUsers.add(modifyUser.getName());
                    group.setUsers(groupUsers);
                }
            }
        }

    }

    /**
     * Removes the stored user with the same UID; groups that list the user keep the name. A
     * missing user list raises TPDException, but a UID that matches nothing does not.
     */
    @Override
    public void removeFsUser(TPDFsUser fsUser) throws TPDException {
        editRemoveFsUser(fsUser);
        IList<TPDFsUser> existing = dataStore.get(TPDFsUser.class);
        if (existing == null) {
            throw new TPDException("File system user to delete was not found.");
        }

        for (int i=0;i < existing.size();i++) {
            for (TPDFsUser user : existing) {
                if(fsUser.getUID().compareTo(user.getUID()) == 0) {
                    dataStore.remove(user);
                    break;
                }
            }
        }
    }

    /**
     * Updates the quota that matches array, pool, VFS, type and key, or creates one. The key
     * matches either the key name or the numeric key as text: a quota named alice with key 1012 is
     * found by alice or by 1012. Limits given in the request replace the old ones and absent ones
     * are kept.
     */
    @Override
    public void setFsQuota(TPDVirtualFileServer virtualFileServer, TPDSetFsQuota setQuota) throws TPDException {
        editSetFsQuota(virtualFileServer, setQuota);

        List<TPDFsQuota> existing = dataStore.get(TPDFsQuota.class).cloneList();
        TPDFsQuota changing = null;
        for (TPDFsQuota quota : existing) {
            if ((quota.getArrayUID().equals(virtualFileServer.getArrayUID())) &&
                (quota.getFspName().equals(setQuota.getFspName())) &&
                (quota.getVfsName().equals(setQuota.getVfsName())) &&
                (quota.getType().equals(setQuota.getType())) &&
                    ((quota.getKeyName().equals(setQuota.getKey())) ||
                     (Long.valueOf(quota.getKey()).toString().equals(setQuota.getKey()))))
            {                                          // Match the key by name or by id
                changing = quota;
                existing.remove(quota);
                break;
            }
        }
        // A new quota gets key 1000 plus its ID, e.g. ID 15 gives 1015, zero current usage, grace
        // none, and a file store name only for FSTORE quotas, where the key is that store's name.
        if (changing == null) {
            // create a new quota with default values
            changing = new TPDFsQuota();
            changing.setID(nextID++);
            changing.setName(setQuota.getKey());
            TPDUidUtil.setUID(virtualFileServer.getArrayUID(), changing);
            changing.setArrayUID(virtualFileServer.getArrayUID());
            changing.setFspName(setQuota.getFspName());
            changing.setVfsName(setQuota.getVfsName());
            changing.setType(setQuota.getType());
            if (setQuota.getType() == TPDFsQuotaType.FSTORE) {
                changing.setFstoreName(setQuota.getKey());
            } else {
                changing.setFstoreName(null);
            }
            changing.setKeyName(setQuota.getKey());
            changing.setKey(changing.getID() + 1000);
            changing.setCurrentCapacity(0L);
            changing.setCurrentFile(0L);
            changing.setGraceCapacity("none");
            changing.setGraceFile("none");
        }

        if (setQuota.getSoftCapacity() != null) {
            changing.setSoftCapacity(setQuota.getSoftCapacity());
        }
        if (setQuota.getHardCapacity() != null) {
            changing.setHardCapacity(setQuota.getHardCapacity());
        }
        if (setQuota.getSoftFile() != null) {
            changing.setSoftFile(setQuota.getSoftFile());
        }
        if (setQuota.getHardFile() != null) {
            changing.setHardFile(setQuota.getHardFile());
        }

        existing.add(changing);
        // The quota list read above covers every array, and it is stored under the VFS's array
        // UID.
        dataStore.put(existing, virtualFileServer.getArrayUID());
    }

    /**
     * Reads the quotas selected by the argument's array UID, then removes the first that also
     * matches pool, VFS, type, key name and key. TPDException is raised when nothing matches.
     */
    @Override
    public void removeFsQuota(TPDFsQuota quota) throws TPDException {
        editRemoveFsQuota(quota);
        List<TPDFsQuota> existing = dataStore.get(TPDFsQuota.class, "getArrayUID", quota.getArrayUID()).cloneList();
        if (existing == null) {
            throw new TPDException("Quota to be removed not found");
        }

        TPDFsQuota removing = null;
        for (TPDFsQuota test : existing) {
            if ((test.getArrayUID().equals(quota.getArrayUID())) &&
                (test.getFspName().equals(quota.getFspName())) &&
                (test.getVfsName().equals(quota.getVfsName())) &&
                (test.getType().equals(quota.getType())) &&
                (test.getKeyName().equals(quota.getKeyName())) &&
                (test.getKey() == quota.getKey()))
            {
                dataStore.remove(test);
                removing = test;
                break;
            }
        }

        if (removing == null) {
            throw new TPDException("Quota to remove not found");
        }
    }

    /**
     * Copies the VFS's quotas, as returned by the inherited getFsQuotas, into mapArchivedQuotas
     * and returns a path string built from the names; no file is written. Example: pool fsp1 and
     * VFS vfs1 give /fsp1/vfs1/.admin/Quotas/quotas_fsp1_vfs1.exports under key fsp1_vfs1.
     */
    @Override
    public String archiveFsQuotas(TPDVirtualFileServer vfs) throws TPDException {
        editArchiveFsQuotas(vfs);
        List<TPDFsQuota> objList = getFsQuotas(vfs);
        List<TPDFsQuota> vfsQuotas = new ArrayList<TPDFsQuota>();
        for (TPDFsQuota quota : objList) {
            vfsQuotas.add(quota);
        }

        String key = vfs.getFspName() + "_" + vfs.getVfsName();
        mapArchivedQuotas.put(key, vfsQuotas);
        return "/" + vfs.getFspName() + "/" + vfs.getVfsName() + "/.admin/Quotas/quotas_" +
                vfs.getFspName() + "_" + vfs.getVfsName() + ".exports";
    }

    /**
     * Appends the quotas archived under the same pool and VFS names to those stored under the
     * VFS's array UID. The file name only goes to the edit check; the archive key comes from the
     * VFS names.
     */
    @Override
    public void restoreFsQuotas(TPDVirtualFileServer vfs, String filename) throws TPDException {
        editRestoreFsQuotas(vfs, filename);
        String key = vfs.getFspName() + "_" + vfs.getVfsName();
        List<TPDFsQuota> quotas = mapArchivedQuotas.get(key);
        List<TPDFsQuota> existing = dataStore.get(TPDFsQuota.class, vfs.getArrayUID()).cloneList();
        if (existing == null) {
            existing = new ArrayList<TPDFsQuota>();
        }

        for (TPDFsQuota quota : quotas) {
            existing.add(quota);
        }
        dataStore.put(existing, vfs.getArrayUID());
    }


    /**
     * Creates a snapshot named with the current GMT time, written as year-month-day, T, then
     * hours, minutes and seconds without separators, followed by an underscore and the tag, and
     * returns that name. removeFsSnap finds snapshots by this full name.
     */
    @Override
    public String createFsSnap(TPDStorageArray array, TPDCreateFsSnap createFsSnap) throws TPDException {
        editCreateFsSnap(array, createFsSnap);
        String arrayUID = array.getUID();
        TPDFsSnap fsSnap = new TPDFsSnap();
        Date date = new Date();
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String prefix = dateFormatGmt.format(date);
        fsSnap.setName(prefix + "_" + createFsSnap.getTag());
        fsSnap.setID(nextID++);
        TPDUidUtil.setUID(arrayUID, fsSnap);
        fsSnap.setArrayUID(arrayUID);
        fsSnap.setFspName(createFsSnap.getFspName());
        fsSnap.setVfsName(createFsSnap.getVfsName());
        fsSnap.setFstoreName(createFsSnap.getFstoreName());
        fsSnap.setOverallState(TPDOverallState.NORMAL);
        fsSnap.setCreateTime(Calendar.getInstance());

        List<TPDFsSnap> existing = dataStore.get(TPDFsSnap.class, arrayUID).cloneList();
        if (existing == null) {
            existing = new ArrayList<TPDFsSnap>();
        }
        existing.add(fsSnap);
        dataStore.put(existing, arrayUID);
        return fsSnap.getName();
    }

    /**
     * Removes the first stored snapshot, from any array, whose name equals the requested snap name
     * exactly; a name that matches nothing changes nothing.
     */
    @Override
    public void removeFsSnap(TPDStorageArray array, TPDRemoveFsSnap fsSnap) throws TPDException {
        editRemoveFsSnap(array, fsSnap);

        IList<TPDFsSnap> existing = dataStore.get(TPDFsSnap.class);
        if (existing == null) {
            throw new TPDException("File Store Snapshot to delete was not found.");
        }
        for (TPDFsSnap snap : existing) {
            if (fsSnap.getSnapName().compareTo(snap.getName()) == 0) {
                dataStore.remove(snap);
                break;
            }
        }
    }

    /**
     * Starts or resumes a snapshot clean for a pool, always building a new object in RUNNING
     * state. Resume replaces the stored clean with the same name and does nothing, without error,
     * when there is none; a fresh start appends without checking for a clean of that name. No edit
     * check runs.
     */
    @Override
    public void startFsSnapClean(TPDStorageArray array, TPDStartFsSnapClean startfssnap) throws TPDException {
        TPDFsSnapClean clean = new TPDFsSnapClean(); // TODO: maybe data object needs to end up distinct from op task
        String arrayUID = array.getUID();
        clean.setName(startfssnap.getName());
        clean.setID(nextID++);
        TPDUidUtil.setUID(arrayUID, clean);
        String fspName = startfssnap.getFspoolname();
        clean.setFspName(fspName);
        clean.setTaskState(TPDFsSnapCleanState.RUNNING);

        List<TPDFsSnapClean> existing = dataStore.get(TPDFsSnapClean.class, arrayUID).cloneList();
        if (startfssnap.isResume()) {
            if (existing == null) {
                throw new TPDException("File Storage Pool Snapshot Clean to resume was not found.");
            }

            // The replaced clean is removed from both the dataStore and the list before the new
            // object is added and the list put back, and the method returns at once so the list is
            // not walked further.
            for (int i = 0; i < existing.size(); i++) {
                TPDFsSnapClean snapClean = existing.get(i);
                if (clean.getName().compareTo(snapClean.getName()) == 0) {
                    dataStore.remove(snapClean);
                    existing.remove(snapClean);
                    existing.add(clean);
                    dataStore.put(existing, arrayUID);
                    return;
                }
            }
            return;
        } else {
            if (existing == null) {
                existing = new ArrayList<TPDFsSnapClean>();
            }
            existing.add(clean);
            dataStore.put(existing, arrayUID);
        }
    }

    /**
     * Pause replaces the named clean with a new PAUSED object, while stop or cancel removes it. In
     * both cases a name with no stored clean changes nothing and raises no error, and the new
     * object still uses up an ID.
     */
    @Override
    public void stopFsSnapClean(TPDStorageArray array, TPDStopFsSnapClean stopfssnap) throws TPDException {
        TPDFsSnapClean clean = new TPDFsSnapClean(); // TODO: maybe data object needs to end up distinct from op task
        String arrayUID = array.getUID();
        clean.setName(stopfssnap.getName());
        clean.setID(nextID++);
        TPDUidUtil.setUID(arrayUID, clean);
        String fspName = stopfssnap.getFspoolname();
        clean.setFspName(fspName);

        List<TPDFsSnapClean> existing = dataStore.get(TPDFsSnapClean.class, arrayUID).cloneList();
        if (stopfssnap.isPause()) {
            if (existing == null) {
                throw new TPDException("File Storage Pool Snapshot Clean to pause was not found.");
            }
            for (int i = 0; i < existing.size(); i++) {
                TPDFsSnapClean snapClean = existing.get(i);
                if (clean.getName().compareTo(snapClean.getName()) == 0) {
                    dataStore.remove(snapClean);
                    existing.remove(snapClean);
                    clean.setTaskState(TPDFsSnapCleanState.PAUSED);
                    existing.add(clean);
                    dataStore.put(existing, arrayUID);
                    return;
                }
            }
            return;
        } else { // stop or cancel
            if (existing == null) {
                throw new TPDException("File Storage Pool Snapshot Clean to stop was not found.");
            }
            for (int i = 0; i < existing.size(); i++) {
                TPDFsSnapClean snapClean = existing.get(i);
                if (clean.getName().compareTo(snapClean.getName()) == 0) {
                    dataStore.remove(snapClean);
                    return;
                }
            }
        }
    }

    /**
     * Returns the array's snapshot cleans whose pool name equals fspname; cleans without a pool
     * name are skipped, and a null fspname matches none.
     */
    @Override
    public List<TPDFsSnapClean> getFsSnapCleans(TPDStorageArray array, String fspname) {
        List<TPDFsSnapClean> filteredSnapCleans = new ArrayList<TPDFsSnapClean>();
        for (TPDFsSnapClean clean : dataStore.get(TPDFsSnapClean.class, array.getUID())) {
            if (clean.getFspName() != null && clean.getFspName().equals(fspname)) {
                filteredSnapCleans.add(clean);
            }
        }
        return filteredSnapCleans;
    }

    /**
     * Returns the same two constant entries for any array, one with status Up and one with status
     * Down; nothing is read from the dataStore.
     */
    @Override
    public IList<TPDFsAntivirusGlobal> getFsAntivirusGlobals(TPDStorageArray array) {
        TPDFsAntivirusGlobal fake = new TPDFsAntivirusGlobal();
        fake.setVendorName("MCAFEE");
        fake.setVendorIPAddr("10.2.2.156");
        fake.setVendorPort("9443");
        fake.setVendorStatus("Up");

        TPDFsAntivirusGlobal fake2 = new TPDFsAntivirusGlobal();
        fake2.setVendorName("MCAFEE");
        fake2.setVendorIPAddr("10.2.2.157");
        fake2.setVendorPort("9444");
        fake2.setVendorStatus("Down");

        List<TPDFsAntivirusGlobal> fakeList = new ArrayList<TPDFsAntivirusGlobal>();
        fakeList.add(fake);
        fakeList.add(fake2);

        return IList.adapt(fakeList);
    }

    /**
     * All three overloads return one constant policy: scanning enabled, action on open, access
     * allowed when unavailable, size exclusion 10 and two excluded extensions. They differ only in
     * which names are copied from the arguments; this one copies the VFS name and uses a constant
     * file store name.
     */
    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray array, String vfsName) {
        TPDFsAntivirusPolicy fake = new TPDFsAntivirusPolicy();
        fake.setVendorName("MCAFEE");
        fake.setVfsName(vfsName);
        fake.setFstoreName("engineering");

        fake.setScanPair(new TPDFsAntivirusPolicyPair("enable"));
        fake.setSmbFileOpPair(new TPDFsAntivirusPolicyPair("open"));
        fake.setUnavailPair(new TPDFsAntivirusPolicyPair("allow"));
        fake.setExcludeSizeMBPair(new TPDFsAntivirusPolicyPair("10"));
        fake.setExcludeExtPair(new TPDFsAntivirusPolicyPair("htm,jpg"));

        List<TPDFsAntivirusPolicy> fakeList = new ArrayList<TPDFsAntivirusPolicy>();
        fakeList.add(fake);

        return fakeList;
    }

    /**
     * Copies both the VFS and file store names; the policy values match the other overloads.
     */
    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray array, String vfsName, String fstoreName) {
        TPDFsAntivirusPolicy fake = new TPDFsAntivirusPolicy();
        fake.setVendorName("MCAFEE");
        fake.setVfsName(vfsName);
        fake.setFstoreName(fstoreName);

        fake.setScanPair(new TPDFsAntivirusPolicyPair("enable"));
        fake.setSmbFileOpPair(new TPDFsAntivirusPolicyPair("open"));
        fake.setUnavailPair(new TPDFsAntivirusPolicyPair("allow"));
        fake.setExcludeSizeMBPair(new TPDFsAntivirusPolicyPair("10"));
        fake.setExcludeExtPair(new TPDFsAntivirusPolicyPair("htm,jpg"));

        List<TPDFsAntivirusPolicy> fakeList = new ArrayList<TPDFsAntivirusPolicy>();
        fakeList.add(fake);

        return fakeList;
    }

    /**
     * Also copies the pool name; the policy values are the same as in the other overloads.
     */
    @Override
    public List<TPDFsAntivirusPolicy> getFsAntivirusPolicies(TPDStorageArray array, String fspName, String vfsName, String fstoreName) {
        TPDFsAntivirusPolicy fake = new TPDFsAntivirusPolicy();
        fake.setVendorName("MCAFEE");
        fake.setVfsName(vfsName);
        fake.setFspName(fspName);
        fake.setFstoreName(fstoreName);

        fake.setScanPair(new TPDFsAntivirusPolicyPair("enable"));
        fake.setSmbFileOpPair(new TPDFsAntivirusPolicyPair("open"));
        fake.setUnavailPair(new TPDFsAntivirusPolicyPair("allow"));
        fake.setExcludeSizeMBPair(new TPDFsAntivirusPolicyPair("10"));
        fake.setExcludeExtPair(new TPDFsAntivirusPolicyPair("htm,jpg"));

        List<TPDFsAntivirusPolicy> fakeList = new ArrayList<TPDFsAntivirusPolicy>();
        fakeList.add(fake);

        return fakeList;
    }

    /**
     * Returns two constant scans with reporting IDs 24 and 25 in STARTING and RUNNING states,
     * copying the VFS name and using a constant file store name.
     */
    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray array, String vfsName) {
        TPDFsAntivirusScan fake = new TPDFsAntivirusScan();
        fake.setVfsName(vfsName);
        fake.setFstoreName("engineering");
        fake.setReportingId("24");
        fake.setState("STARTING");
        fake.setNoOfInodesScanned("1024");
        fake.setNoOfInodesSkipped("6");
        fake.setAvgFileSizeKb("10567");
        fake.setAvgMbps("34");
        fake.setPath("/foo/bar");

        TPDFsAntivirusScan fake2 = new TPDFsAntivirusScan();
        fake2.setVfsName(vfsName);
        fake2.setFstoreName("engineering");
        fake2.setReportingId("25");
        fake2.setState("RUNNING");
        fake2.setNoOfInodesScanned("10256");
        fake2.setNoOfInodesSkipped("0");
        fake2.setAvgFileSizeKb("957");
        fake2.setAvgMbps("34");
        fake2.setPath("/foo/zib");

        List<TPDFsAntivirusScan> fakeList = new ArrayList<TPDFsAntivirusScan>();
        fakeList.add(fake);
        fakeList.add(fake2);

        return fakeList;
    }

    /**
     * The same two scans, with the file store name taken from the argument.
     */
    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray array, String vfsName, String fstoreName) {
        TPDFsAntivirusScan fake = new TPDFsAntivirusScan();
        fake.setVfsName(vfsName);
        fake.setFstoreName(fstoreName);
        fake.setReportingId("24");
        fake.setState("STARTING");
        fake.setNoOfInodesScanned("1024");
        fake.setNoOfInodesSkipped("6");
        fake.setAvgFileSizeKb("10567");
        fake.setAvgMbps("34");
        fake.setPath("/foo/bar");

        TPDFsAntivirusScan fake2 = new TPDFsAntivirusScan();
        fake2.setVfsName(vfsName);
        fake2.setFstoreName(fstoreName);
        fake2.setReportingId("25");
        fake2.setState("RUNNING");
        fake2.setNoOfInodesScanned("10256");
        fake2.setNoOfInodesSkipped("0");
        fake2.setAvgFileSizeKb("957");
        fake2.setAvgMbps("34");
        fake2.setPath("/foo/zib");

        List<TPDFsAntivirusScan> fakeList = new ArrayList<TPDFsAntivirusScan>();
        fakeList.add(fake);
        fakeList.add(fake2);

        return fakeList;
    }

    /**
     * The same two scans, with the pool name copied as well.
     */
    @Override
    public List<TPDFsAntivirusScan> getFsAntivirusScans(TPDStorageArray array, String fspName, String vfsName, String fstoreName) {
        TPDFsAntivirusScan fake = new TPDFsAntivirusScan();
        fake.setVfsName(vfsName);
        fake.setFspName(fspName);
        fake.setFstoreName(fstoreName);
        fake.setReportingId("24");
        fake.setState("STARTING");
        fake.setNoOfInodesScanned("1024");
        fake.setNoOfInodesSkipped("6");
        fake.setAvgFileSizeKb("10567");
        fake.setAvgMbps("34");
        fake.setPath("/foo/bar");

        TPDFsAntivirusScan fake2 = new TPDFsAntivirusScan();
        fake2.setVfsName(vfsName);
        fake2.setFspName(fspName);
        fake2.setFstoreName(fstoreName);
        fake2.setReportingId("25");
        fake2.setState("RUNNING");
        fake2.setNoOfInodesScanned("10256");
        fake2.setNoOfInodesSkipped("0");
        fake2.setAvgFileSizeKb("957");
        fake2.setAvgMbps("34");
        fake2.setPath("/foo/zib");

        List<TPDFsAntivirusScan> fakeList = new ArrayList<TPDFsAntivirusScan>();
        fakeList.add(fake);
        fakeList.add(fake2);

        return fakeList;
    }

    /**
     * Succeeds without changing anything.
     */
    @Override
    public void updateFsAntivirusDefinitions(TPDStorageArray array) throws TPDException {
        return;
    }

    public void clearFsAntivirusQuarantineCount(TPDStorageArray array, String vfsName) throws TPDException {
        return;
    }

    @Override
    public Boolean getFsAntivirusServiceStatus(TPDStorageArray array) {
        return fakeAvServiceRunning;
    }

    @Override
    public void startFsAntivirusService(TPDStorageArray array) {
        fakeAvServiceRunning = true;
    }

    @Override
    public void stopFsAntivirusService(TPDStorageArray array) {
        fakeAvServiceRunning = false;
    }

    // TODO: This is just a placeholder implementation. It needs to be
    // implemented along with the appropriate tests and mock data.
    
    @Override
    public long installFileServices(TPDStorageArray array, TPDInstallFileService installfs) throws TPDException {
        return -2;
    }

    /**
     * Builds the file services for an array from scratch with ID 1 and puts a one-element list
     * under the array UID. The setters below for node IPs, gateway, DNS, AD, LDAP, auth providers
     * and object profile reach these parts through the inherited getFileServices and edit them in
     * place. It runs no edit check and takes no value from nextID.
     */
    @Override
    public long startFileServices(TPDStorageArray array, TPDStartStopFileService startfs) {
        String arrayUID = array.getUID();

        TPDFileServices fsvcs = new TPDFileServices();
        fsvcs.setID(1);
        fsvcs.setArrayUID(arrayUID);
        // The services UID is set before any part is made, because each part's UID is derived from
        // fsvcs.getUID.
        TPDUidUtil.setUID(arrayUID, fsvcs);

        // Create 4 nodes
        TPDFsNode node0 = new TPDFsNode();
        // Node 0 is the only active node; all four are running and in the cluster with bond mode
        // 6, and each has two entries in its port list.
        node0.setNodeId(0);
        node0.setNodeName("1625787-0");
        node0.setFsvc(true);
        node0.setState("running");
        node0.setActive(true);
        node0.setInCluster(true);
        node0.setVersion("IR8-20140318");
        node0.setNspList("0:2:1,0:2:2");
        node0.setBondMode(6);
        TPDUidUtil.setUID(fsvcs.getUID(), node0);
        fsvcs.setFsNode(node0);

        TPDFsNode node1 = new TPDFsNode();
        node1.setNodeId(1);
        node1.setNodeName("1625787-1");
        node1.setFsvc(true);
        node1.setState("running");
        node1.setActive(false);
        node1.setInCluster(true);
        node1.setVersion("IR8-20140318");
        node1.setNspList("1:2:1,1:2:2");
        node1.setBondMode(6);
        TPDUidUtil.setUID(fsvcs.getUID(), node1);
        fsvcs.setFsNode(node1);

        TPDFsNode node2 = new TPDFsNode();
        node2.setNodeId(2);
        node2.setNodeName("1625787-2");
        node2.setFsvc(true);
        node2.setState("running");
        node2.setActive(false);
        node2.setInCluster(true);
        node2.setVersion("IR8-20140318");
        node2.setNspList("2:2:1,2:2:2");
        node2.setBondMode(6);
        TPDUidUtil.setUID(fsvcs.getUID(), node2);
        fsvcs.setFsNode(node2);

        TPDFsNode node3 = new TPDFsNode();
        node3.setNodeId(3);
        node3.setNodeName("1625787-3");
        node3.setFsvc(true);
        node3.setState("running");
        node3.setActive(false);
        node3.setInCluster(true);
        node3.setVersion("IR8-20140318");
        node3.setNspList("3:2:1,3:2:2");
        node3.setBondMode(6);
        TPDUidUtil.setUID(fsvcs.getUID(), node3);
        fsvcs.setFsNode(node3);

        // add server ip addresses for nodes
        TPDFsNodeIp nodeIp0 = new TPDFsNodeIp();
        // Each of the four node entries starts with an empty address and mask and VLAN 0;
        // setFsNodeIp fills them by node ID.
        nodeIp0.setNodeId(0);
        nodeIp0.setNodeCuid("cuid-for-faux-array-node-0");
        nodeIp0.setIpAddress("");
        nodeIp0.setSubnetMask("");
        nodeIp0.setVlanTag(0);
        TPDUidUtil.setUID(fsvcs.getUID(), nodeIp0);
        fsvcs.setFsNodeIp(nodeIp0);
        
        TPDFsNodeIp nodeIp1 = new TPDFsNodeIp();
        nodeIp1.setNodeId(1);
        nodeIp1.setNodeCuid("cuid-for-faux-array-node-1");
        nodeIp1.setIpAddress("");
        nodeIp1.setSubnetMask("");
        nodeIp1.setVlanTag(0);
        TPDUidUtil.setUID(fsvcs.getUID(), nodeIp1);
        fsvcs.setFsNodeIp(nodeIp1);
        
        TPDFsNodeIp nodeIp2 = new TPDFsNodeIp();
        nodeIp2.setNodeId(2);
        nodeIp2.setNodeCuid("cuid-for-faux-array-node-2");
        nodeIp2.setIpAddress("");
        nodeIp2.setSubnetMask("");
        nodeIp2.setVlanTag(0);
        TPDUidUtil.setUID(fsvcs.getUID(), nodeIp2);
        fsvcs.setFsNodeIp(nodeIp2);
        
        TPDFsNodeIp nodeIp3 = new TPDFsNodeIp();
        nodeIp3.setNodeId(3);
        nodeIp3.setNodeCuid("cuid-for-faux-array-node-3");
        nodeIp3.setIpAddress("");
        nodeIp3.setSubnetMask("");
        nodeIp3.setVlanTag(0);
        TPDUidUtil.setUID(fsvcs.getUID(), nodeIp3);
        fsvcs.setFsNodeIp(nodeIp3);
       
        // Add gateway info
        TPDFsGateway gateway = new TPDFsGateway();
        // The gateway address starts empty, and setFsGateway is the only method here that changes
        // it.
        gateway.setGatewayAddress("");
        gateway.setGatewayCuid("??");
        TPDUidUtil.setUID(fsvcs.getUID(), gateway);
        fsvcs.setFsGateway(gateway);

        // Add file server DNS info
        TPDFsDns dns = new TPDFsDns();
        // Empty but non-null lists, so setFsDns can replace each one on its own and readers never
        // meet a null list from this start.
        dns.setDnsAddresses(new ArrayList<String>());
        dns.setDnsSuffixes(new ArrayList<String>());
        TPDUidUtil.setUID(fsvcs.getUID(), dns);
        fsvcs.setFsDnsInfo(dns);

        // set default object support profile
        TPDObjectProfile objProfile = new TPDObjectProfile();
        // The starting object profile: port 80, SSL port 443, keep-alive on with timeout 5, at
        // most 50 clients, and read and write block sizes of 8192. setObjectProfile edits these
        // values; the port lists are not changed anywhere in this class.
        objProfile.setName("DefaultProfile");
        List<String> ports = new ArrayList<String>();
        ports.add("80");
        objProfile.setPorts(ports);
        List<String> sslPorts = new ArrayList<String>();
        sslPorts.add("443");
        objProfile.setSslPorts(sslPorts);
        objProfile.setKeepAlive(true);
        objProfile.setKeepAliveTimeout(5);
        objProfile.setMaxClients(50);
        objProfile.setRBlockSize(8192L);
        objProfile.setWBlockSize(8192);
        fsvcs.setObjectProfile(objProfile);

        // set the default file server ad auth info
        TPDFsAd fsAd = new TPDFsAd();
        // AD starts with the same domain text as LDAP below, status unknown, online check 0 and
        // all nodes no; setFsAd replaces these when joining.
        fsAd.setDomain("DOMAIN_###_NONE");
        fsAd.setForest("");
        fsAd.setStatus("unknown");
        fsAd.setOnlineCheckInt(0);
        fsAd.setAllNodes("no");
        TPDUidUtil.setUID(fsvcs.getUID(), fsAd);
        fsvcs.setFsAd(fsAd);

        // set defaults for ldap
        TPDFsLdap fsLdap = new TPDFsLdap();
        // LDAP starts with empty strings, no certificate and SSL mode NEITHER; setFsLdap can
        // switch the mode to SSL or TLS.
        fsLdap.setBindDN("");
        fsLdap.setCert(null);
        fsLdap.setCertCommonName("");
        fsLdap.setEnableSSL("NEITHER");
        fsLdap.setNetBios("");
        fsLdap.setSchema("");
        fsLdap.setSearchBase("");
        fsLdap.setServer("");
        fsLdap.setDomain("DOMAIN_###_NONE");
        TPDUidUtil.setUID(fsvcs.getUID(), fsLdap);
        fsvcs.setFsLdap(fsLdap);

        // set default auth provider to LOCAL
        List<TPDAuthProvider> fsAuths = new ArrayList<TPDAuthProvider>();
        // Only the LOCAL provider is active until setFsAuth replaces the list.
        fsAuths.add(TPDAuthProvider.LOCAL);
        fsvcs.setFsAuthProviders(fsAuths);

        List<TPDFileServices> fslist = new ArrayList<TPDFileServices>();
        fslist.add(fsvcs);
        // Each call puts a new one-element list for the array.
        dataStore.put(fslist, arrayUID);

        return -2;
    }

    /**
     * Marks each node of the array's file services as shutoff and leaves everything else stored;
     * the only code here that sets running is startFileServices, which builds new nodes.
     */
    @Override
    public long stopFileServices(TPDStorageArray array, TPDStartStopFileService stopfs) throws TPDException {
        TPDFileServices fileServices = getFileServices(array);
        List<TPDFsNode> nodes = fileServices.getFsNodes();

        for (TPDFsNode node : nodes) {
            node.setState("shutoff");
        }

        return -2;
    }

    /**
     * For best results, set systemsWithFsSupport comma separated list.
     * Otherwise the systems named system1 to system8 are allowed.
     */
    @Override
    public boolean isFileServicesAllowed(TPDStorageArray array) {

        String[] fsSysNames = {"system1", "system2", "system3", "system4", "system5", "system6", "system7", "system8"};
        
        String fsSysNamesString = System.getProperty("systemsWithFsSupport");
        // The property is split on commas, and each name is trimmed and compared without case:
        // with the value system1, LabA an array named laba is allowed. A non-empty property
        // replaces the built-in names entirely.
        if (fsSysNamesString != null && !fsSysNamesString.isEmpty()) {
            fsSysNames = fsSysNamesString.split(",");
        }

        String sysName = array.getName();
        for (String name : fsSysNames) {
            if (sysName.equalsIgnoreCase(name.trim())) {
                return true;
             }
        }

        return false;
    }

    /**
     * The file services feature is always reported as enabled by this faux manager.
     */
    @Override
    public boolean isFileServicesTPDFeatureEnabled(String arrayUID) {
        return true;
    }

    /**
     * Finds the node IP entry whose node ID equals the requested node and sets only the address,
     * mask and VLAN tag that are given.
     */
    @Override
    public void setFsNodeIp(TPDStorageArray array, TPDSetFsNodeIp setFsNodeIp) throws TPDException {
        editSetFsNodeIp(array, setFsNodeIp);
        TPDFileServices fsvcs = getFileServices(array);
        List<TPDFsNodeIp> nodeips = fsvcs.getFsNodeIps();
        TPDFsNodeIp nodeip = null;

        for (TPDFsNodeIp ip : nodeips) {
            if (ip.getNodeId() == setFsNodeIp.getNode().intValue()) {
                nodeip = ip;
                break;
            }
        }

        if (setFsNodeIp.getIpAddress() != null) {
            nodeip.setIpAddress(setFsNodeIp.getIpAddress());
        }
        if (setFsNodeIp.getSubnetMask() != null) {
            nodeip.setSubnetMask(setFsNodeIp.getSubnetMask());
        }
        if (setFsNodeIp.getVlanTag() != null) {
            nodeip.setVlanTag(setFsNodeIp.getVlanTag());
        }

    }

    @Override
    public void setFsGateway(TPDStorageArray array, TPDSetFsGateway setFsGateway) throws TPDException {
        TPDFileServices fsvcs = getFileServices(array);
        TPDFsGateway gateway = fsvcs.getFsGateway();
        if (setFsGateway.getGatewayAddress() != null) {
            gateway.setGatewayAddress(setFsGateway.getGatewayAddress());
        }
    }

    @Override
    public void setFsMtu(TPDStorageArray array, TPDSetFsMtu setFsMtu) throws TPDException {
        // The system configuration can't be touched, so this is a fauxed out op.
        return;
    }

    @Override
    public void setFsBondMode(TPDStorageArray array, TPDSetFsBondMode setFsBondMode) throws TPDException {
        // The system configuration can't be touched, so this is a fauxed out op.
    }

    @Override
    public void setFsRfc2307(TPDStorageArray array, TPDSetFsRfc2307 setFsRfc2307) throws TPDException
    {
        // A null flag leaves the setting alone; true or false is copied as given.
        TPDFileServices fsvcs = getFileServices(array);
        if (setFsRfc2307.getRfc2307Enabled() != null) {
            if (setFsRfc2307.getRfc2307Enabled()) {
                fsvcs.setRfc2307(true);
            } else {
                fsvcs.setRfc2307(false);
            }
        }
    }

    @Override
    public void setFsNfsV4Domain(TPDStorageArray array, TPDSetFsNfsv4Domain setFsNfsv4Domain) throws TPDException
    {
        TPDFileServices fsvcs = getFileServices(array);
        if (setFsNfsv4Domain.getNfsv4Domain() != null) {
            fsvcs.setNfsv4Domain(setFsNfsv4Domain.getNfsv4Domain());
        }
    }

    @Override
    public void removeFsNfsV4Domain(TPDStorageArray array) throws TPDException
    {
        TPDFileServices fsvcs = getFileServices(array);
        // The domain is set to null here; setFsNfsV4Domain with a value sets it again.
        fsvcs.setNfsv4Domain(null);
    }

    @Override
    public void setFsNtpServers(TPDStorageArray array, TPDSetFsNtp servers) throws TPDException
    {
        // We can't set the arbitrary IP address on the system, this will be a fauxed out op. 
    }

    @Override
    public void setFsDns(TPDStorageArray array, TPDSetFsDns setFsDns) throws TPDException {
        TPDFileServices fsvcs = getFileServices(array);
        TPDFsDns dns = fsvcs.getFsDnsInfo();
        if (setFsDns.getDnsAddresses() != null) {
            dns.setDnsAddresses(setFsDns.getDnsAddresses());
        }
        if (setFsDns.getDnsSuffixes() != null) {
            dns.setDnsSuffixes(setFsDns.getDnsSuffixes());
        }
    }

    @Override
    public String resolveToFQDN(String arrayUID, String ipAddress) throws TPDException {
        // Any non-null address resolves to the same constant host name, whatever the array; a null
        // address gives null.
        if (ipAddress == null) {
            return null;
        }

        return "filemgrfauxname.faux.example"; 
    }

    /**
     * Only the first AD entry is used. A true leave flag wins over any domain and clears only the
     * domain; joining sets the domain, a lower-case forest (CORP.EXAMPLE gives corp.example),
     * status Online, check interval 60 and all nodes yes.
     */
    @Override
    public void setFsAd(TPDStorageArray array, TPDSetFsAd setFsAd) throws TPDException {
        TPDFileServices fsvcs = getFileServices(array);
        TPDFsAd ad = fsvcs.getFsAds().get(0); // assume only one
        if (setFsAd.getLeave() != null && setFsAd.getLeave()) {
            ad.setDomain(null);
        } else if (setFsAd.getDomain() != null) {
            ad.setDomain(setFsAd.getDomain());
            ad.setForest(setFsAd.getDomain().toLowerCase());
            ad.setStatus("Online");
            ad.setOnlineCheckInt(60);
            ad.setAllNodes("yes");
        }
    }

    /**
     * Copies each LDAP field that is given. SSL is checked before TLS, so a request asking for
     * both ends with TLS, and asking for neither keeps the earlier mode. Certificate data is
     * wrapped in a new TPDCertificate that holds only its contents.
     */
    @Override
    public void setFsLdap(TPDStorageArray array, TPDSetFsLdap setldap) throws TPDException {
        editSetFsLdap(array, setldap);

        TPDFileServices fsvcs = getFileServices(array);
        TPDFsLdap ldap = fsvcs.getFsLdap();

        if (setldap.getSchema() != null) {
            ldap.setSchema(setldap.getSchema());
        }
        if (setldap.getCertCommonName() != null) {
            ldap.setCertCommonName(setldap.getCertCommonName());
        }
        if (setldap.getNetBios() != null) {
            ldap.setNetBios(setldap.getNetBios());
        }
        if (setldap.getUseSSL() != null && setldap.getUseSSL()) {
            ldap.setEnableSSL("SSL");
        }
        if (setldap.getUseTLS() != null && setldap.getUseTLS()) {
            ldap.setEnableSSL("TLS");
        }
        if (setldap.getBindDN() != null) {
            ldap.setBindDN(setldap.getBindDN());
        }
        if (setldap.getSearchBase() != null) {
            ldap.setSearchBase(setldap.getSearchBase());
        }
        if (setldap.getServer() != null) {
            ldap.setServer(setldap.getServer());
        }
        if (setldap.getCertData() != null) {
            TPDCertificate cert = new TPDCertificate();
            cert.setContents(setldap.getCertData());
            ldap.setCert(cert);
        }
    }

    @Override
    public void setFsAuth(TPDStorageArray array, TPDSetFsAuth setauth) throws TPDException
    {
        // The whole provider list is replaced by the request's list; a null list keeps the current
        // one.
        TPDFileServices fsvcs = getFileServices(array);
        if (setauth.getAuthProviders() != null) {
            List<TPDAuthProvider> authprovs = setauth.getAuthProviders();
            fsvcs.setFsAuthProviders(authprovs);
        }
    }

    @SuppressWarnings("unused")
    private String getStoreAllManagerURL(TPDStorageArray array) {
        if (array == null) {
            return null;
        }
        String vif = getStoreAllManagerVIF(array);
        if (vif != null) {
            return "https://" + vif + "/fusion"; 
        }
        return null;
    }

    // TODO: This should be stored in the in memory database of private IPs.
    private String getStoreAllManagerVIF(TPDStorageArray array) {
        Map<String, String> vifmap = new HashMap<String, String>();
        vifmap.put("s706", "10.112.65.155");   
        for (String sysName : vifmap.keySet()) {
            if (sysName.equals(array.getName())) {
                return vifmap.get(sysName);
            }
        }
        return null;
    }

    /**
     * Reports the initial data load as complete for any non-null array.
     */
    @Override
    public boolean isInitialDataLoadComplete(TPDStorageArray array) throws TPDException {
        if (array == null) {
            return false;
        }
        return true;
    }

    /**
     * When the array's UID has a mapping, the passed array object itself receives the mapped UID
     * before the inherited lookup, so the caller's object keeps the new UID after the call.
     */
    @Override
    public <T extends TPDFileShare> IList<T> getFileShares(TPDStorageArray array, TPDFileShareProtocol protocol) {
        if (translateUID.get(array.getUID()) != null) {
            array.setUID(translateUID.get(array.getUID()));
            array.setArrayUID(translateUID.get(array.getUID()));
        }
        return super.getFileShares(array, protocol);
    }

    @Override
    public IList<TPDFileShare> getFileShares(TPDStorageArray array) {
        // The same UID rewrite as the protocol form, applied before the inherited lookup.
        if (translateUID.get(array.getUID()) != null) {
            array.setUID(translateUID.get(array.getUID()));
            array.setArrayUID(translateUID.get(array.getUID()));
        }
        return super.getFileShares(array);
    }

    @Override
    public IList<TPDFileStore> getFileStores(TPDStorageArray array) {
        // The same in-place UID rewrite before the inherited file store lookup.
        if (translateUID.get(array.getUID()) != null) {
            array.setUID(translateUID.get(array.getUID()));
            array.setArrayUID(translateUID.get(array.getUID()));
        }
        return super.getFileStores(array);
    }

    @Override
    public IList<TPDVirtualFileServer> getVirtualFileServers(String arrayUID) {
        // The string form maps the UID without changing any object and falls back to the given UID
        // when no mapping exists.
        if (translateUID.get(arrayUID) != null) {
            return super.getVirtualFileServers(translateUID.get(arrayUID));
        }
        return super.getVirtualFileServers(arrayUID);
    }

    @Override
    public IList<TPDVirtualFileServer> getVirtualFileServers(TPDStorageArray array) {
        // The same in-place UID rewrite before the inherited VFS lookup.
        if (translateUID.get(array.getUID()) != null) {
            array.setUID(translateUID.get(array.getUID()));
            array.setArrayUID(translateUID.get(array.getUID()));
        }
        return super.getVirtualFileServers(array);
    }

    /**
     * Static map from an array UID to the UID used in its place, shared by every instance and
     * consulted only by the five lookup overrides above.
     */
    static Map<String, String> translateUID = new HashMap<String, String>();
    /**
     * A later call with the same from value replaces the earlier target.
     */
    public static void addUIDMapping(String from, String to) {
        translateUID.put(from, to);
    }
}
