/*
 * Tracks StoreServ OS upgrade work on the service processor through files on disk. Each array,
 * found by IP address through the TPDApi array manager, gets a directory under SP_STAGE_DIR named
 * by its serial number, with one subdirectory per timestamp; data files in it are named
 * <timeVal>-<timeValChild>-<type>.txt. The directory helpers feed the naming, listing, summary,
 * rename and JSON read/write helpers, which share the static GSON and the lazily built
 * opFileTypeMap. The same methods also parse staged package names into TPDVersion, build
 * checkupgrade TCL commands, turn check results and node state into log rows, and ping hosts.
 */
package com.zennoro.inform.data.upgrade.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.comm.tcl.util.TPDTclParserFactory;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChain;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChainCommon;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChainElement;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeChainSuperBlock;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysState;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStateNode;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDSPPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.http.conn.util.InetAddressUtils;
import org.elasticsearch.common.base.Splitter;

/***
 *   
 *     This class is for simple utilities
 *     
 */

public class TPDArrayUpgradeUtils {

    public static final String NO_KITS_STAGED_MSG = "No kits are currently staged";
    public static final String INVALID_PKG_NAME_MSG = "getstagedproperty was called with an invalid package name";
    public static final String GETSTAGEDINFO_INVALID_PKG_NAME_MSG = "Verify the name of the kit being installed and correct it if the wrong name was provided.";
    public static final String RUN_CHECK_SCRIPT_CMD_MSG = "Need to run the check scripts command, there is no log available to view";
    public static final String ALL_NODES_AT_NEW_VERSION_MSG = "All nodes are at the new version";
    public static final String UPGRADESYS_STATE_NOT_SUPPORTED = "upgradesys_state : Permission denied";
    public static final String UPGRADESYS_STATUS_NOT_UNDER_UPGRADE = "System is not currently undergoing an online upgrade";

    private static Logger logger = Logger.getLogger(TPDArrayUpgradeUtils.class);

    /**
     * Null until the first stringToOpFileType call, when initOpFileTypeMap fills it with every
     * OpFileType keyed by its name.
     */
    private static Map<String, Object> opFileTypeMap = null;

    /**
     * Gson for the upgrade files. A time zone (as in TPDCalendar) goes by its id: java.util is closed to reflection.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(TimeZone.class, new TypeAdapter<TimeZone>() {
        // write keeps only the zone id (for example "Etc/UTC") rather than the zone's internal
        // fields, so any object holding a TimeZone can round-trip through the upgrade JSON files.
        @Override
        public void write(JsonWriter out, TimeZone tz) throws IOException {
            out.value(tz.getID());
        }

        @Override
        public TimeZone read(JsonReader in) throws IOException {
            // TimeZone.getTimeZone returns GMT for an id it does not know, so reading never fails
            // on a bad id. Because of nullSafe, a null zone is written as JSON null and read back
            // as null without reaching either method.
            return TimeZone.getTimeZone(in.nextString());
        }
    }.nullSafe()).create();

    /**
     * The trailing slash lets the serial number be appended directly when the per-array directory
     * is built.
     */
    private static final String TPD_UPGRADE_STAGE_DIR_NAME = "StoreServUpgrades/";

    /**
     * The StoreServ software upgrade stage directory on service processor.
     * Linux uses the service processor base directory, otherwise C:/ is used.
     */
    private static final String SP_STAGE_DIR = TPDSPPlatform.isRunningOnLinux() ? TPDSPPlatform.getSPBaseDir()
            + "data/" + TPD_UPGRADE_STAGE_DIR_NAME :
            "C:/" + TPD_UPGRADE_STAGE_DIR_NAME;

    /**
     * Each StoreServ has its own software upgrade stage directory, this function
     * generates the directory.
     * 
     * @param ipaddress
     * @return
     */
    public static String genUpgradeDir(String ipaddress) {
        File canonicalFile = null;

        // The path is SP_STAGE_DIR + serial number + "/" + timestamp. An IP address with no
        // matching array stops here with IllegalStateException, so every caller of this method
        // (genFilename, the listing helpers and fixFilename) can throw it.
        TPDStorageArray tpdStorageArray = getArrayByIP(ipaddress);
        if (tpdStorageArray == null)
            throw new IllegalStateException("Failed to generate OS upgrade progress tracking directory for StoreServ "
                    + ipaddress + ": StoreServ cannot be found.");
        String serialNumber = tpdStorageArray.getSerialNumber();

        try {
            // getCanonicalFile resolves "." and ".." parts and is the only call here that can
            // throw IOException.
            canonicalFile = new File(SP_STAGE_DIR + serialNumber).getCanonicalFile();

            if (!canonicalFile.exists()) {
                canonicalFile.mkdirs();
            }
            // isDirectory is false both when a plain file of that name exists and when mkdirs
            // could not create the directory, so either case throws here.
            if (!canonicalFile.isDirectory()) {
                throw new IllegalStateException(canonicalFile.getAbsolutePath()
                        + " is a file -- it should be a directory!");
            }

            // get the timestamp for the chain of operations on StoreServ.
            String dataDirTimeStamp = TPDArrayUpgradeLogUtils.getTPDUpgradeStageDirTimestamp(ipaddress);
            // Each chain of operations on the array gets its own timestamp subdirectory, so files
            // from different chains with the same name do not collide.
            canonicalFile = new File(canonicalFile, dataDirTimeStamp);

            // mkdirs returns false when the directory already exists; the result is not checked,
            // and the path is returned either way.
            canonicalFile.mkdirs(); // make all missing dir
        } catch (IOException e) {
            // Only the IP address goes into the new exception; the IOException is not passed on.
            throw new IllegalStateException("Failed to generate OS upgrade progress tracking directory for StoreServ "
                    + ipaddress);
        }

        // Example on Linux: <SP base dir>data/StoreServUpgrades/<serial>/<timestamp>.
        return canonicalFile.getAbsolutePath();
    }

    /**
     * Generate an OS upgrade progress tracking file for the given StoreArray and
     * fileName.
     * 
     * @return Absolute path of the tracking file; throws IllegalStateException if it
     *         cannot be created.
     */
    public static String genUpgradeLogTrackingFile(String ipaddress, String fileName) {
        File canonicalFile = null;

        // An unknown IP address throws, as in genUpgradeDir.
        TPDStorageArray tpdStorageArray = getArrayByIP(ipaddress);
        if (tpdStorageArray == null)
            throw new IllegalStateException("Failed to create OS upgrade log tracking file for StoreServ " + ipaddress
                    + ": StoreServ cannot be found.");
        String serialNumber = tpdStorageArray.getSerialNumber();

        try {

            canonicalFile = new File(SP_STAGE_DIR + serialNumber).getCanonicalFile();
            if (!canonicalFile.exists()) {
                canonicalFile.mkdirs();
            }
            // Unlike genUpgradeDir, the tracking file sits directly in the serial-number directory
            // and not in a timestamp subdirectory, so it stays in one place across chains of
            // operations.
            canonicalFile = new File(canonicalFile, fileName);

            // An existing file is reused as it is and not truncated. createNewFile returns false
            // only if the file appears between the exists check and the create call, and that case
            // is treated as a failure.
            if (!canonicalFile.exists()) {
                boolean created = canonicalFile.createNewFile();
                if (created == false) {
                    throw new IllegalStateException("Failed to create OS upgrade log tracking file for StoreServ "
                            + ipaddress);
                }
            }

        } catch (IOException e) {
            throw new IllegalStateException("Failed to generate OS upgrade log tracking file for StoreServ " + ipaddress);
        }

        return canonicalFile.getAbsolutePath();
    }

    /**
     * return null if cannot find it.
     * 
     * @param ipaddress
     * @return
     */
    private static TPDStorageArray getArrayByIP(String ipaddress) {

        // The full array list is fetched from the API on each lookup and scanned in order, so the
        // first array whose address matches wins.
        IList<TPDStorageArray> all = TPDApi.getInstance().getArrayManager().getAllArrays();
        for (TPDStorageArray arr : all) {
            String ip = arr.getIpAddress();
            // Matching ignores case, so IPv6 hex digits such as "FE80::1" and "fe80::1" match;
            // other spellings of the same address, such as a compressed and an expanded IPv6 form,
            // do not.
            if (ip.compareToIgnoreCase(ipaddress) == 0) {
                return arr;
            }
        }
        // Callers differ on a miss: genUpgradeDir and genUpgradeLogTrackingFile throw, while
        // getUpdateViewUpgradeDir logs and returns null.
        return null;

    }

    /**
     * returns OpFileType
     * 
     * @param str
     * @return
     */

    public static OpFileType stringToOpFileType(String str) {
        // Lookup is exact and case-sensitive on the constant name: "PRE_CHECK" gives PRE_CHECK,
        // while "pre_check" or any unknown string gives null.
        initOpFileTypeMap();
        return (OpFileType) opFileTypeMap.get(str);
    }

    /**
     * Goes through genUpgradeDir, so missing directories are created as a side effect and an
     * unknown IP address throws.
     */
    public static String genFilePath(String ipaddress, String filename) {
        String dir = genUpgradeDir(ipaddress);
        StringBuilder sb = new StringBuilder(dir);
        sb.append(File.separator).append(filename);
        return sb.toString();
    }

    /**
     * 
     * Returns the path and file name for a data file of one chunk
     * of upgrade status including the proper extension
     * 
     * @param ipaddress
     * @param opFileType
     * @param timeVal
     * @param timeValChild
     * @return an absolute path including the directory as per the given IP address
     */
    public static String genFilename(String ipaddress, OpFileType opFileType, long timeVal, long timeValChild) {

        // Example: PRE_CHECK with timeVal 100 and timeValChild 250 gives <upgrade
        // dir>/100-250-PRE_CHECK.txt. The directory is created if missing.
        String dir = genUpgradeDir(ipaddress);
        StringBuilder sb = new StringBuilder(dir);
        sb.append(File.separator).append(genFilenameOnly(opFileType, timeVal, timeValChild));
        return sb.toString();
    }

    /**
     * The wildcard patterns in getListFilesByType, getListFiles and
     * getListFilesByModifiedTimestamp depend on this layout, with the type name last before
     * ".txt". Changing the separator or the extension would hide existing files from those
     * listings.
     */
    public static String genFilenameOnly(OpFileType opFileType, long timeVal, long timeValChild) {

        StringBuilder sb = new StringBuilder();
        // <timeVal>-<timeValChild>-<type>.txt
        sb.append(timeVal).append("-").append(timeValChild).append("-").append(opFileType.name()).append(".txt");
        return sb.toString();
    }

    public static String getUpdateViewFilename(String ipaddress, OpFileType opFileType, long timeVal, long timeValChild) {

        // Unlike genFilename, this path creates nothing; it returns null when the array, its
        // directory, the update-view timestamp or the timestamp subdirectory is missing, so
        // callers must check for null.
        String dir = getUpdateViewUpgradeDir(ipaddress);
        if (dir == null)
            return null;
        StringBuilder sb = new StringBuilder(dir);
        sb.append(File.separator).append(genFilenameOnly(opFileType, timeVal, timeValChild));
        return sb.toString();
    }

    /**
     * Read-only counterpart of genUpgradeDir. It takes the timestamp from getUpdateViewTimestamp
     * rather than getTPDUpgradeStageDirTimestamp and only returns a directory that already exists.
     */
    private static String getUpdateViewUpgradeDir(String ipaddress) {
        File canonicalFile = null;

        TPDStorageArray tpdStorageArray = getArrayByIP(ipaddress);
        if (tpdStorageArray == null) {
            logger.error("Failed to get OS upgrade progress tracking directory for StoreServ " + ipaddress);
            return null;
        }
        String serialNumber = tpdStorageArray.getSerialNumber();

        try {
            canonicalFile = new File(SP_STAGE_DIR + serialNumber).getCanonicalFile();

            if (!canonicalFile.exists()) {
                return null;
            }

            // With no update-view timestamp there is no directory to view, so null is returned
            // rather than a path to the bare serial directory.
            String dataDirTimeStamp = TPDArrayUpgradeLogUtils.getUpdateViewTimestamp(ipaddress);
            if (dataDirTimeStamp == null)
                return null;

            canonicalFile = new File(canonicalFile, dataDirTimeStamp);
            if (!canonicalFile.exists()) {
                return null;
            }

        } catch (IOException e) {
            // Failures here are logged and returned as null instead of thrown, matching the other
            // null returns of this method.
            logger.error("Failed to get OS upgrade progress tracking directory for StoreServ " + ipaddress);
            return null;
        }

        return canonicalFile.getAbsolutePath();
    }

    /**
     * synchronized so that two threads making the first lookup at the same time build the map only
     * once.
     */
    private static synchronized void initOpFileTypeMap() {
        if (opFileTypeMap == null) {
            opFileTypeMap = Collections.synchronizedMap(new HashMap<String, Object>());
            for (OpFileType type : OpFileType.values()) {
                // toString on an enum that does not override it returns the constant name, so keys
                // match the type names used in file names.
                opFileTypeMap.put(type.toString(), type);
            }
        }
    }

    /**
     * Pings the host with ping6 for IPv6 addresses and ping4 otherwise.
     *
     * @param host
     * @return
     */
    public static boolean ping(String host) {
        // isIPv6Address tests only literal address syntax; a host name always goes to ping4, even
        // if it resolves to an IPv6 address.
        return InetAddressUtils.isIPv6Address(host) ? ping6(host) : ping4(host);
    }

    public static boolean ping4(String host) {
        // The ping count flag differs by platform: Windows uses -n and other systems use -c;
        // either way exactly one echo request is sent.
        String val = System.getProperty("os.name");
        boolean isWindows = val.toLowerCase().contains("win");
        boolean isLinux = val.toLowerCase().contains("linux");
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("ping", (isWindows) ? "-n" : "-c", "1", host);
            Process proc = processBuilder.start();

            // waitFor blocks until the ping process exits; exit code 0 is taken as reachable and
            // any other code as unreachable.
            int returnVal = proc.waitFor();
            return returnVal == 0;
        } catch (Exception e) {
            // Any failure, including a missing ping binary or an interrupted wait, is logged and
            // reported as unreachable.
            logger.error(e);
        }

        return false;
    }


    public static boolean ping6(String host) {
        String osName = System.getProperty("os.name");
        boolean isWindows = osName.toLowerCase().contains("win");

        try {
            ProcessBuilder processBuilder = null;

            // Windows uses ping with -6, while other systems call the separate ping6 command.
            if (isWindows) {
                processBuilder = new ProcessBuilder("ping", "-6", "-n", "1", host);
            }
            else {
                processBuilder = new ProcessBuilder("ping6", "-c", "1", host);
            }
            Process process = processBuilder.start();

            // As in ping4, the result is only whether the process exited with code 0.
            return process.waitFor() == 0;
        } catch (Exception e) {
            logger.error(e);
        }
        return false;
    }


    /**
     * Get unique hashcode from string - but try to avoid spooling this into the logs
     * since it makes them so large
     * 
     * @param val
     * @param N
     * @return
     */
    public static String hashCodeAndString(String val, int N) {
        // Example: val "abcdefgh" with N 3 gives "Hashcode: <hash>; Bytes: 8; RAW DATA: abc
        // ..............  fgh". "Bytes" is the character count. When the length is at most N, head
        // and tail are both the whole string, so it appears twice. N must not be negative, or
        // substring throws.
        if (val == null)
            return null;

        int len = val.length();
        String head = val.substring(0, Math.min(len, N));
        int tailIndex = Math.max(0, len - N);
        String tail = val.substring(tailIndex);
        String str = "Hashcode: " + val.hashCode() + "; Bytes: " + len + "; RAW DATA: " + head + "  ..............  "
                + tail;
        return str;

    }



    /**
     * Builds one row for the status, one summary row when raw data exists, then two rows per check
     * result (fields, then a shortened message).
     */
    public static ArrayList<String> arrayCheckToString(TPDArrayUpgradeCmdHdr hdr) {
        ArrayList<String> rows = new ArrayList();
        StringBuilder s = new StringBuilder();
        // A null header gives an empty list rather than null, so callers can loop over the result
        // directly.
        if (hdr == null)
            return rows;

        s.append("STATUS:" + hdr.getStatus().toString());
        // replaceAll removes only CR LF pairs; a lone "\n" or "\r" stays in the row.
        rows.add(s.toString().replaceAll("\\r\\n", ""));
        s.setLength(0);

        if (hdr.getRawData() != null) {
            // "null" is printed when raw data exists but no parsed list does, which tells an
            // unparsed response apart from an empty one with count 0.
            s.append("Checks Count:"
                    + (hdr.getDataList() != null ? hdr.getDataList().size() : "null"));
            s.append("; " + hashCodeAndString(hdr.getRawData(), 30));
            rows.add(s.toString().replaceAll("\\r\\n", ""));
        }

        if (hdr.getDataList() != null) {
            for (int i = 0; i < hdr.getDataList().size(); i++) {
                // Every element of the data list must be a TPDCmdUpgradeCheckResults; any other
                // type throws ClassCastException.
                TPDCmdUpgradeCheckResults chk = (TPDCmdUpgradeCheckResults) hdr.getDataList().get(i);
                s.setLength(0);
                s.append("Name:");
                s.append(chk.getTestName());
                s.append("; StartTime:");
                s.append(chk.getTestStart());
                s.append("; EndTime:");
                s.append(chk.getTestEnd());
                s.append("; Status:");
                s.append(chk.getTestReturn());
                rows.add(s.toString().replaceAll("\\r\\n", ""));

                s.setLength(0);
                s.append("Message:");
                // Message text can be long, so only 30 characters from each end, with its hash and
                // length, go into the row.
                s.append(hashCodeAndString(chk.getTestText(),30));
                rows.add(s.toString().replaceAll("\\r\\n", ""));
            }
        }

        return rows;
    }


    /**
     * Same rows as arrayCheckToString, except that each check gives a single row with only its
     * name and status, without times or message.
     */
    public static ArrayList<String> arrayCheckToStringSummary(TPDArrayUpgradeCmdHdr hdr) {

        ArrayList<String> rows = new ArrayList();
        StringBuilder s = new StringBuilder();
        if (hdr == null)
            return rows;

        s.append("STATUS:" + hdr.getStatus().toString());
        rows.add(s.toString().replaceAll("\\r\\n", ""));
        s.setLength(0);

        if (hdr.getRawData() != null) {
            s.append("Checks Count:"
                    + (hdr.getDataList() != null ? hdr.getDataList().size() : "null"));
            s.append("; " + hashCodeAndString(hdr.getRawData(), 30));
            rows.add(s.toString().replaceAll("\\r\\n", ""));
        }

        if (hdr.getDataList() != null) {
            for (int i = 0; i < hdr.getDataList().size(); i++) {
                TPDCmdUpgradeCheckResults chk = (TPDCmdUpgradeCheckResults) hdr.getDataList().get(i);
                s.setLength(0);
                s.append("Name:");
                s.append(chk.getTestName());
                s.append("; Status:");
                s.append(chk.getTestReturn());
                rows.add(s.toString().replaceAll("\\r\\n", ""));
            }
        }

        return rows;
    }



    /**
     * The first row holds the ping result, then one row per node, then a row of counts, then the
     * state's toString when a state is given. A null node list still yields the ping and count
     * rows, with every count at 0.
     */
    public static ArrayList<String> getStateAndNodeInfo(List<TPDControllerNode> nodes, TPDArrayUpgradeState state,
            boolean pingFlag) {

        ArrayList<String> rows = new ArrayList<String>();
        int nodesOnlineCount = 0;
        int nodesClusterCount = 0;
        int nodesCount = 0;
        // The padding in each format string lines up the "=" columns of all rows.
        String s = String.format("[icmp-array-ping]                                 = [%s]", Boolean.toString(pingFlag));
        rows.add(s);
        if (nodes != null) {
            for (TPDControllerNode n : nodes) {
                s = String.format("[name, online, incluster, master]                 = [%s, %s, %s, %s]", n.getName(),
                        Boolean.toString(n.isOnline()), Boolean.toString(n.isInCluster()), Boolean.toString(n.isMaster()));
                rows.add(s);
                // A node counts toward each total it qualifies for, so online and in-cluster nodes
                // are counted independently and each may be lower than nodesCount.
                if (n.isOnline())
                    nodesOnlineCount++;
                if (n.isInCluster())
                    nodesClusterCount++;
                nodesCount++;
            }
        }
        s = String.format("[nodesCount, nodesOnlineCount, nodesClusterCount] = [%d, %d, %d]", nodesCount,
                nodesOnlineCount, nodesClusterCount);
        rows.add(s);

        if (state != null) {
            rows.add(state.toString());
        }

        return rows;
    }


    public static TPDBaseObject getRespPreCheck(String ipAddress, long timestamp, long timestampChild) {

        // The status is set to OK before the file is read, so a missing or unreadable file still
        // yields OK with null raw data; callers must check the raw data.
        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();
        hdr.setStatus(TPDArrayUpgradeCmdHdr.Status.OK);
        // genFilename creates the upgrade directory if missing and throws for an unknown IP
        // address.
        String filename = genFilename(ipAddress, OpFileType.PRE_CHECK, timestamp, timestampChild);
        // eolFlag false keeps the CR LF line endings, so the raw text keeps its original line
        // layout.
        String rawData = readFromFile2(filename, false);
        hdr.setRawData(rawData);
        return hdr;
    }


    /**
     * The path is fixed; when the file does not exist, readFromFile logs the error and null comes
     * back.
     */
    public static String readCmdFromFile() {
        // CHECK FILE -- C:\cntl\cmd.txt
        return readFromFile("C:\\cntl\\cmd.txt");
    }


    /**
     * Reads the whole file and strips Windows line endings.
     * 
     * @param file
     * @return the content, or null on failure
     */
    public static String readFromFile(String file) {

        try {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one token. An empty file makes next() throw NoSuchElementException, which is
            // caught, so null is returned.
            String str = new Scanner(new File(file)).useDelimiter("\\A").next();
            // CR LF pairs are removed, not replaced, so lines are joined: "a\r\nb" becomes "ab".
            str = str.replaceAll("\\r\\n", ""); // strip Windows line endings
            return str;
        } catch (Exception e) {
            logger.error("readFromFile: ExceptionStack", e);
        }
        return null;
    }

    /**
     * Same read as readFromFile, but CR LF removal happens only when eolFlag is true, and only the
     * exception message is logged.
     */
    public static String readFromFile2(String file, boolean eolFlag) {

        try {

            String str = new Scanner(new File(file)).useDelimiter("\\A").next();
            if (eolFlag)
                str = str.replaceAll("\\r\\n", ""); // strip Windows line endings
            return str;
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return null;
    }



    public static List<String> markerStringToList(String s) {
        // The marker string is cut into 5-character pieces; the last piece may be shorter.
        Iterable<String> pieces = Splitter.fixedLength(5).split(s);

        int i = 0;
        StringBuffer sb = new StringBuffer();
        ArrayList<String> list = new ArrayList();

        // Pieces are paired as "first-second" with two spaces after each pair. Example:
        // "AAAAABBBBBCCCCC" gives the single row "AAAAA-BBBBB  CCCCC-".
        for (String ss : pieces) {
            // A new row starts every 12 pieces, so each full row covers 60 characters of input.
            if (i % 12 == 0 && i > 0) {
                list.add(sb.toString());
                sb.setLength(0);
            }
            sb.append(ss);
            if (i % 2 == 0)
                sb.append("-");
            else
                sb.append("  ");
            i++;
        }

        // A final partial row is kept, so no piece is lost when the piece count is not a multiple
        // of 12.
        if (sb.length() > 0)
            list.add(sb.toString());

        return list;
    }




    public static TPDVersion stagedToTPDVersion(String ver) {

        if (ver != null) {

            // The check ignores case, so "revert_..." and "REVERT_..." both return null without an
            // error being logged.
            if (ver.toUpperCase().startsWith("REVERT")) // to avoid logging error. it is a valid regular usecase of patching.
                return null;

            String delims1 = "[-]";
            String[] verSplitList = ver.split(delims1);
            if (verSplitList.length != 3) {
                // With trace logging on, the error is logged with a stack trace to show which
                // caller passed the bad string.
                if (logger.isTraceEnabled()) {
                    logger.error("Incorrect staged pkg format:" + ver, new Exception("TRACE"));
                } else {
                    logger.error("Incorrect staged pkg format:" + ver);
                }
                return null;
            }

            String versionRelease = verSplitList[2]; // END

            String token = verSplitList[0]; // it should be "OS"
            // The prefix must be exactly "OS"; the comparison is case-sensitive.
            if (!token.equals("OS")) {
                logger.error("parsed string: 1st element should be OS. Instead found: " + token);
                return null;
            }

            /**
             * Parse the 2nd element, the first three parts form the base and the 4th
             * is the build
             */
            String delims2 = "[.]";
            String versionInternal = verSplitList[1];
            String[] verSplitInternal = versionInternal.split(delims2);
            // The middle part must have exactly four dot-separated pieces; the first three become
            // the base and the fourth the build.
            if (verSplitInternal.length != 4) {
                logger.error("Incorrect verSplitInternal pkg format: Expected a.b.c.d, where d=Build; a.b.c=base;"
                        + versionInternal);
                return null;
            }

            // BUILD FINAL RETURN OBJECT
            String versionBase = verSplitInternal[0] + "." + verSplitInternal[1] + "." + verSplitInternal[2];
            String versionBuild = verSplitInternal[3];
            TPDVersion.Builder version = TPDVersion.newBuilder();
            version.setBase(versionBase);
            version.setBuild(versionBuild);
            // A suffix starting with P, U or T is stored as patches; any other suffix is stored as
            // the release. The test is only on the first letter, so "T2" and "Tx" both become
            // patches.
            if ((!versionRelease.startsWith("P")) && (!versionRelease.startsWith("U"))
                    && (!versionRelease.startsWith("T")))
                version.setRelease(versionRelease);
            else
                version.setPatches((versionRelease));
            return version.build();
        } else {
            return null;
        }
    }


    /**
     * Parses the built-in interface schema into a list.
     * 
     * @return ArrayList, or null on failure
     */

    public static ArrayList loadInterfaceFile() {


        // The schema text from loadSchema is parsed by the native TCL parser into a raw list. Any
        // exception is logged with its message only, and null is returned.
        try {
            String ifData = loadSchema();
            TPDTclParser parser = TPDTclParserFactory.getParserExtNone(TPDTclParser.ParserType.NATIVE);
            ArrayList interfaces = parser.makeList(ifData);

            return interfaces;

        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    private static String loadSchema() {

        // Six brace-delimited TCL lists are joined with no separator; the parser still reads them
        // as separate elements because each is a complete braced word. Each list pairs an
        // indicator name with field names and numbers.
        StringBuffer sb = new StringBuffer();

        /* TEST PRE-CHECK DATA */
        sb.append(
                "{xxGetUpgradePreCheckGetlogInd {{name 0} {starttime 1} {message 2} {name2 3} {status 4} {endtime 5}}}");
        /* TEST PRE-CHECK SCHEMA */
        sb.append("{xxGetUpgradePreCheckSchemaInd {{name 0}}}");
        /* TEST STAGED INFO */
        sb.append("{xxGetUpgradeStagedInd {{name 0}}}");
        /* TEST UPGRADESYS STATUS */
        sb.append("{xxGetUpgradesysStatusInd {{NodeNumber 0} {NodeVersion 1} {NodeState 2}}}");
        /* TEST GETUPGRADEPRECHECKIND */
        sb.append("{xxGetUpgradePreCheckInd {{name 0} {status 1}}}");
        /* INITIATE FROM FRAGMENT */
        sb.append("{xxGetUpgHdrSSMCInd {{type 0} {starttime 1} {endtime 2} {nodecount 3} {marker 4}}}");

        return sb.toString();
    }



    /****************************** FILE R/W FUNCTIONS *************************************/

    public static List<String> getListFilesByType(String ipAddress, String fileType) {
        // genUpgradeDir creates the directory if it is missing, so listing has a side effect and
        // throws for an unknown IP address.
        File dir = new File(genUpgradeDir(ipAddress));
        // The pattern only matches names ending in "-" + fileType + ".txt": "PRE_CHECK" matches
        // "100-250-PRE_CHECK.txt" but not "100-250-PRE_CHECK_GETLOG.txt". A fileType of "*"
        // matches every data file.
        FileFilter fileFilter = new WildcardFileFilter("*-*-" + fileType + ".txt");
        // listFiles returns null when the directory cannot be read; the check below then gives an
        // empty list.
        File[] files = dir.listFiles(fileFilter);
        List<String> list = new ArrayList<String>();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                list.add(files[i].getName());
            }
        }
        // The sort is by text, not by number, so timestamps of different lengths sort out of
        // numeric order: "100-..." comes before "99-...".
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER); // NAME-ASC
        return list;
    }

    public static List<String> getListFiles(String ipAddress, String fileType, String timestamp) {
        File dir = new File(genUpgradeDir(ipAddress));

        // timestamp and fileType go into the wildcard as they are, so either may itself be "*".
        // getListByTimestamp passes a decimal timestamp, and getListInDir passes "*" for both to
        // list every data file.
        FileFilter fileFilter = new WildcardFileFilter(timestamp + "-*-" + fileType + ".txt");
        File[] files = dir.listFiles(fileFilter);
        List<String> list = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                list.add(files[i].getName());
            }
        }
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER); // NAME-ASC

        return list;
    }


    /**
     * Same match as getListFiles, but the names are ordered by file modification time, oldest
     * first, instead of by name.
     */
    public static List<String> getListFilesByModifiedTimestamp(String ipAddress, String fileType, String timestamp) {
        File dir = new File(genUpgradeDir(ipAddress));

        FileFilter fileFilter = new WildcardFileFilter(timestamp + "-*-" + fileType + ".txt");
        File[] files = dir.listFiles(fileFilter);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Arrays.sort on objects is stable, so files with equal modification times keep
                // the order listFiles returned them in.
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });
        List<String> list = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                list.add(files[i].getName());
            }
        }

        return list;
    }



    /**
     * Returns one entry per timestamp and file type, holding the newest file and
     * the number of files found for it.
     * 
     * @param ipaddress
     * @return List
     */
    public static List<TPDArrayUpgradeFile> getTestDirSummary(String ipaddress) {
        // Files sharing a timestamp and type collapse into one entry, which holds the file with
        // the largest child timestamp and a count of how many files were seen for that key.
        Map<String, TPDArrayUpgradeFile> summaryMap = Collections
                .synchronizedMap(new HashMap<String, TPDArrayUpgradeFile>());

        File dir = new File(genUpgradeDir(ipaddress));
        // Every regular file in the directory is read, including files such as the 0-0 super block
        // and buffer files, and each becomes a TPDArrayUpgradeFile.
        File[] listOfFiles = dir.listFiles();

        if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length; i++) {
                if (listOfFiles[i].isFile()) {
                    TPDArrayUpgradeFile upFile = new TPDArrayUpgradeFile(listOfFiles[i].getName());
                    // The key joins timestamp and type with no separator, for example timestamp
                    // "100" and type PRE_CHECK give "100PRE_CHECK".
                    String key = upFile.getTimestamp() + upFile.getFileType();

                    TPDArrayUpgradeFile summaryObj = summaryMap.get(key);
                    if (summaryObj == null) {
                        summaryMap.put(key, upFile);
                    }
                    else {
                        // The count is raised on the entry already stored; if the new file has a
                        // larger child timestamp it takes that entry's place and inherits the
                        // count. Example: 100-5-X, 100-9-X, 100-7-X leave the 100-9-X entry with
                        // the count raised twice.
                        summaryObj.setCount(summaryObj.getCount() + 1);
                        if (summaryObj.getTimestampChildL() < upFile.getTimestampChildL()) {
                            summaryMap.remove(key);
                            summaryMap.put(key, upFile);
                            upFile.setCount(summaryObj.getCount());
                        }
                    }
                }
            }
        }

        // Create a new list of objects
        List<TPDArrayUpgradeFile> arrayList;
        arrayList = new ArrayList<TPDArrayUpgradeFile>();
        // copy all map summary records to array
        for (Map.Entry<String, TPDArrayUpgradeFile> entry : summaryMap.entrySet()) {
            arrayList.add(entry.getValue());
        }

        // Sort the list.
        Collections.sort(arrayList);

        return arrayList;
    }


    /**
     * Returns the upgrade files of the given timestamp
     * 
     * @param ipaddress
     * @param timestamp
     * @return List
     * @throws Exception
     */
    public static List<TPDArrayUpgradeFile> getListByTimestamp(String ipaddress, long timestamp) throws Exception {
        // The pattern becomes "<timestamp>-*-*.txt", so every type from that chain is listed,
        // ordered by name.
        String datasetIdString = Long.valueOf(timestamp).toString();
        List<String> list = getListFiles(ipaddress, "*", datasetIdString);
        List<TPDArrayUpgradeFile> upgradeFileList = new ArrayList<TPDArrayUpgradeFile>();
        if (list != null) {
            for (String s : list) {
                TPDArrayUpgradeFile upFile = new TPDArrayUpgradeFile(s);
                upgradeFileList.add(upFile);
            }
        }
        return upgradeFileList;
    }

    /**
     * Formats the timestamp as dd/MM/yyyy HH:mm:ss in UTC
     * 
     * @param ts ---> Timestamp
     * @return DateString
     */
    public static String dateString(long ts) {
        // A new formatter per call means none is shared between threads, since SimpleDateFormat
        // keeps mutable state. Example: ts 0 gives "01/01/1970 00:00:00".
        Date date = new Date(ts);
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        String formatted = format.format(date);
        return formatted;
    }

    /**
     * Formats the timestamp as dd/MM/yyyy HH:mm:ss in the given time zone
     * 
     * @param ts ---> Timestamp
     * @return DateString
     */
    public static String dateString(long ts, String timezone) {
        Date date = new Date(ts);
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad time zone name
        // formats as GMT instead of failing.
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        String formatted = format.format(date);
        return formatted;
    }

    /**
     * Gives the same path as genFilePath and also creates the upgrade directory if it is missing.
     */
    public static String genFilepath(String ipaddress, String filename) {
        File dir = new File(genUpgradeDir(ipaddress));
        return dir + File.separator + filename;
    }

    /**
     * Checksum for file
     * 
     * @param filename
     * @return MD5 checksum
     * @throws IOException
     */
    public static String md5File(String filename) throws IOException {
        FileInputStream fis = new FileInputStream(new File(filename));
        // md5Hex reads the stream to its end and returns 32 lowercase hex digits.
        String md5 = DigestUtils.md5Hex(fis);
        fis.close();
        return md5;
    }

    /**
     * md5String
     * 
     * @param str
     * @return MD5 checksum
     * @throws IOException
     */
    public static String md5String(String str) throws IOException {
        // The string is hashed as UTF-8 bytes and returned as 32 lowercase hex digits.
        return DigestUtils.md5Hex(str);
    }

    /**
     * returns ArrayList
     * 
     * @return ArrayList
     */
    public static List<TPDArrayUpgradeFile> getListInDir(String ipAddress) {
        // Lists every data file in the current upgrade directory, ordered by name, as parsed
        // TPDArrayUpgradeFile objects.
        List<String> list = getListFiles(ipAddress, "*", "*");
        List<TPDArrayUpgradeFile> upgradeFileList = new ArrayList<TPDArrayUpgradeFile>();
        for (String s : list) {
            TPDArrayUpgradeFile upFile = new TPDArrayUpgradeFile(s);
            upgradeFileList.add(upFile);
        }
        return upgradeFileList;
    }


    /***
     * fixFilename
     * 
     * @param dryRunFlag
     * @param ipAddress
     * @param upFile
     * @return
     * @throws IOException
     */

    public static String fixFilename(boolean dryRunFlag, String ipAddress, TPDArrayUpgradeFile upFile)
            throws IOException {

        // The file must already exist under the name built from upFile; readAttributes throws
        // NoSuchFileException, an IOException, when it does not.
        String filename = genFilename(ipAddress, upFile.getFileType(), upFile.getTimestampL(),
                upFile.getTimestampChildL());

        Path filePath = Paths.get(filename);
        BasicFileAttributes attr = Files.readAttributes(filePath, BasicFileAttributes.class);

        // get last modification date
        FileTime lastmodify = attr.lastModifiedTime();
        long modifyTime = lastmodify.toMillis();
        // Integer division drops the remainder, so a file modified less than 1000 ms after its
        // child timestamp, or any time before it, is left alone. Example: child 1000 and modified
        // 3500 give an offset of 2 seconds, and the file is renamed to <ts>-3500-<type>.txt.
        long delta = modifyTime - upFile.getTimestampChildL();
        Long timeOffset = delta / 1000;

        if (timeOffset > 0L) {

            // RENAME FILE
            File dir = new File(genUpgradeDir(ipAddress));
            String newName = genFilename(ipAddress, upFile.getFileType(), upFile.getTimestampL(), modifyTime);
            Path filePathNew = Paths.get(newName);

            // ACTUALLY DO IT
            if (!dryRunFlag) {
                // REPLACE_EXISTING overwrites a file that already has the new name.
                Files.move(filePath, filePathNew, StandardCopyOption.REPLACE_EXISTING);
            }

            // DONE
            logger.info(
                    "Fixed FILENAME: SEC_OFFSET: " + timeOffset + " old: " + filename + " NEW: " + newName);
            return newName;
        }
        // Nothing to rename
        return null;
    }


    /*******************************
     * Upgrade data type that is being managed
     * 
     ************************************************/

    public enum OpFileType {
        /**
         * Constant names appear in file names and are parsed back with stringToOpFileType, so
         * renaming a constant leaves existing files with a type that no longer maps.
         */
        PRE_CHECK, PRE_CHECK_GETLOG, POST_CHECK, POST_CHECK_GETLOG, UPGRADE_OFFLINE, UPGRADE_SIMPLE, UPGRADE_ADVANCED, UPGRADE_PATCH, UPGRADE_REVERT_MU, UPGRADE_REVERT_PATCH, UPGRADE_GETLOG, GETNODES, NA, CHECKPOINT_START, CHECKPOINT_STOP, CHECKPOINT_CONT, RETRY_BUFFER, ADMITHW, ADMITHW_GETLOG, CHAIN, CHAIN_SUPER, UPGRADE_FINISH, UPGRADE_AUTO, UNDEFINED, JUNK;
    }



    /**
     * @param filename
     * @param obj
     */
    public static void writeJson(String filename, Object obj) {
        Gson gson = GSON;
        // The whole object is turned into JSON text first, so a serialization failure leaves the
        // file untouched.
        String json = gson.toJson(obj);

        FileWriter writer = null;
        try {
            // FileWriter truncates an existing file and uses the platform default charset.
            writer = new FileWriter(filename);
            writer.write(json);

        } catch (IOException e) {
            // Write errors are only logged; the caller gets no sign that the file was not written.
            logger.error(e);

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.error(e.getStackTrace());
                }
            }
        }
    }


    /**
     * @param obj
     */
    public static String computeMD5(Object obj) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Gson gson = GSON;
        // The hash is taken over the JSON form, so two objects with the same serialized fields
        // give the same hash. The result is 32 lowercase hex digits from encodeHex.
        String json = gson.toJson(obj);
        byte[] bytesOfMessage = json.getBytes("UTF-8");

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] thedigest = md.digest(bytesOfMessage);
        return new String(Hex.encodeHex(thedigest));
    }


    /**
     * @param filename
     * @param c
     */
    public static Object readJson(String filename, Class c) {
        Object obj = null;
        Gson gson = GSON;

        try {
            // A missing file throws FileNotFoundException, an IOException, which is logged, so
            // null comes back.
            BufferedReader br = new BufferedReader(new FileReader(filename));
            // obj is only assigned when fromJson returns, so any parse error leaves it null; an
            // empty file also yields null from Gson.
            obj = gson.fromJson(br, c);
            br.close();

        } catch (IOException e) {
            logger.error(e);
        } catch (Throwable e) {
            // any other failure returns what was read so far
        }
        return obj;
    }


    /**
     * @param hdr
     */
    public static TPDBaseObject convertCmdHdrToStatusHdr(TPDArrayUpgradeCmdHdr hdr) {

        // Only the operation count, status, timestamp and child timestamp are copied; the status
        // becomes its string form, and raw data and the data list are dropped.
        TPDArrayUpgradeStatusHdr shdr = new TPDArrayUpgradeStatusHdr();
        shdr.setOperationCount(hdr.getOperationCount());
        shdr.setStatus(hdr.getStatus().toString());
        shdr.setTimestamp(hdr.getTimestamp());
        shdr.setTimestampChild(hdr.getTimestampChild());

        return shdr;
    }


    /**
     * Splits the check script output into one list of fields per check.
     * 
     * @param str
     * @param checkType
     */

    public static ArrayList buildArrayListForPreAndUpgradeChecksChelsea(String str, String checkType) {

        // String.split treats these markers as regular expressions, so characters in checkType
        // such as "." or "(" act as regex syntax and not as literal text.
        String findStr = String.format("==== %s begin:", checkType);
        String findStr2 = String.format("==== %s end:", checkType);
        String findStr3 = "====";
        String findStr4 = ",";

        // split the string around findStr
        String[] parts = str.split(findStr);
        // create a list of checks
        ArrayList<ArrayList> checkList = new ArrayList<ArrayList>();

        for (String s1 : parts) {
            // Text before the first begin marker is its own part; it is skipped only when empty,
            // so leading text becomes a check entry of its own.
            if (s1.length() > 0) {
                int count = 0;
                ArrayList<String> checkSingle = new ArrayList<String>();

                String[] parts2 = s1.split(findStr2);
                for (String s2: parts2) {
                    // here we split the string around the delimiter to get the various parts
                    String[] parts3 = s2.split(findStr3);
                    for (String s3: parts3) {
                        // split out each comma separated member
                        String[] parts4 = s3.split(findStr4);
                        for (String s4 : parts4) {
                            // trim out the spaces now that we're splitting on a comma
                            String finalStr = s4.trim();
                            // The first four fields are kept even when empty. The fifth is kept
                            // only if it starts with "status=", with that prefix removed. Once six
                            // fields are held, only non-empty extras are added.
                            if (checkSingle.size() == 6) {
                                // extra fields are only kept when not empty
                                if (finalStr.length() > 0) {
                                    count++; 
                                    checkSingle.add(finalStr); 
                                }
                            } else if (++count == 5) {
                                if (finalStr.startsWith("status=")) {
                                    // the string is status=____ and replace will remove it
                                    String statusStr = finalStr.replace("status=", "");
                                    checkSingle.add(statusStr);
                                }
                            } else {
                                checkSingle.add(finalStr);
                            }
                        }
                    } 
                }
                checkList.add(checkSingle);
            }
        }
        return checkList;
    }


    /**
     * The super block always has the name 0-0-CHAIN_SUPER.txt, so there is one per upgrade
     * directory.
     */
    public static String genFilenameSuperBlock(String ipaddress) {
        return genFilename(ipaddress, OpFileType.CHAIN_SUPER, 0, 0);
    }


    /**
     * The retry buffer always has the name 0-0-RETRY_BUFFER.txt in the current upgrade directory,
     * and that directory is created if missing.
     */
    public static String genFilenameBufferData(String ipaddress) {
        return genFilename(ipaddress, OpFileType.RETRY_BUFFER, 0, 0);
    }


    public static String getUpdateViewFilenameBufferData(String ipaddress) {
        // Read-only form of genFilenameBufferData: null when the update-view directory does not
        // exist.
        return getUpdateViewFilename(ipaddress, OpFileType.RETRY_BUFFER, 0, 0);
    }


    public static String genFilenameChain(String ipaddress, Long ts) {
        // The chain id fills both name parts, giving <ts>-<ts>-CHAIN.txt; ts must not be null,
        // since it is unboxed to long.
        return genFilename(ipaddress, OpFileType.CHAIN, ts, ts);
    }


    /**
     * @param ipAddress
     * @param opFileType
     * @param ts
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */

    public static long chainIdToCheckId(String ipAddress, OpFileType opFileType, Long ts)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        // Read the Operations Chain Header
        String filename = TPDArrayUpgradeUtils.genFilenameSuperBlock(ipAddress);
        TPDArrayUpgradeChainSuperBlock sb = (TPDArrayUpgradeChainSuperBlock) TPDArrayUpgradeChainCommon
                .readFromDisk(filename, TPDArrayUpgradeChainSuperBlock.class);

        // Read the entire Operations Chain by its id
        TPDArrayUpgradeChain chain = TPDArrayUpgradeChain.readFromDisk(TPDArrayUpgradeUtils.genFilenameChain(ipAddress, ts));
        // 0 is the not-found value for every failure: a missing chain, a failed verify or no
        // element of the type.
        if (chain == null) {
            logger.error("TPDArrayUpgradeChain.readFromDisk null");
            return 0;
        }

        if (chain.getVerifyRC() != 0) {
            logger.error("TPDArrayUpgradeChain.readFromDisk chain.getVerifyRC");
            return 0;
        }

        // Start at the end of the list to get out the last "opFileType"
        if (chain.getChainElement().size() <= 0)
            return 0;
        // The scan runs from the last element back, so the most recent element of the given type
        // wins. Example: [PRE_CHECK at 10, UPGRADE_SIMPLE at 20, PRE_CHECK at 30] with PRE_CHECK
        // returns 30.
        int maxIndex = chain.getChainElement().size() - 1;
        for (int i = 0; i < chain.getChainElement().size(); i++) {
            TPDArrayUpgradeChainElement element = chain.getChainElement()
                    .get(maxIndex - i);
            if (element.getFileType() == opFileType) {
                return element.getTimestamp();
            }
        }
        return 0;
    }


    /**
     * Formats the version as base.build, or base alone when the build is missing.
     * 
     * @param ver
     * @return
     */
    private static String tpdVersionBaseBuild(TPDVersion ver) {
        String tmp;
        if (ver.getBuild() != null)
            tmp = ver.getBase() + "." + ver.getBuild();
        else {
            tmp = ver.getBase();
            logger.error("TPDVersion: getBuild() is NULL");
        }
        return tmp;
    }


    /**
     * A ready TPDVersion takes priority; otherwise the version string is parsed. It returns null
     * when the string is missing, parsing is switched off, the string is a revert string, or
     * parsing fails.
     */
    private static TPDVersion computeTargetVersion(TPDArrayUpgradeInfo info) {

        if (info.getTargetVersion() != null) {
            return info.getTargetVersion();
        }

        if (info.getTargetVersionStr() == null)
            return null;

        // Skipping here avoids the error logs that stagedToTPDVersion would write for strings it
        // cannot parse.
        if (info.isSkipTargetVersionParsing())
            return null; // DO NOT SPAM DEBUG LOG

        // ignore revert. begins with revert_#.#.#
        if (info.getTargetVersionStr().toUpperCase().startsWith("REVERT"))
            return null;

        TPDVersion targetVersion = TPDArrayUpgradeUtils.stagedToTPDVersion(info.getTargetVersionStr());
        if (targetVersion == null) {
            logger.error("targetVersion = " + info.getTargetVersionStr() + "cannot be parsed correctly");
            return null;
        }

        return targetVersion;
    }


    /**
     * Builds the check upgrade TCL command.
     * 
     * @param info
     * @return
     */
    public static String buildCheckTclCmd(TPDArrayUpgradeInfo info) {

        // Uses the time frame held in info, with no build name, so the version comes from info.
        return buildCheckTclCmdCore(info, info.getTimeFrame(), null);
    }


    public static String buildCheckTclCmd(TPDArrayUpgradeInfo info, TPDArrayUpgradeTimeFrame timeFrame) {
        // A given time frame overrides the one in info; the version still comes from info.
        return buildCheckTclCmdCore(info, timeFrame, null);

    }

    public static String buildCheckTclCmd(TPDArrayUpgradeInfo info, TPDArrayUpgradeTimeFrame timeFrame,
            String buildName) {
        // A buildName other than null or "0" is used as the version string in place of info's
        // target version.
        return buildCheckTclCmdCore(info, timeFrame, buildName);

    }


    private static String buildCheckTclCmdCore(TPDArrayUpgradeInfo info, TPDArrayUpgradeTimeFrame timeframe,
            String buildName) {
        // "0" is the version sent when no build name is given and no target version can be worked
        // out.
        String verStr = "0";
        String cmdStr = null;

        // GET_RESULTS, POST_CHECK ----> default version and "online"
        // others ---> need verStr + upgtype

        if (timeframe == TPDArrayUpgradeTimeFrame.GET_RESULTS) {
            // GET_RESULTS and POST_CHECK always send version "0" and "online", whatever the target
            // version and upgrade type in info say.
            cmdStr = TPDTclFormatUtil.formatTclCommand("checkupgrade", "checkupgradenew_upgradescript", timeframe,
                    verStr, "online");

        }
        else if (timeframe == TPDArrayUpgradeTimeFrame.POST_CHECK) {
            cmdStr = TPDTclFormatUtil.formatTclCommand("checkupgrade", "checkupgradenew_upgradescript", timeframe,
                    verStr, "online");
        }
        else if (timeframe == TPDArrayUpgradeTimeFrame.PRE_CHECK_LIST || timeframe == TPDArrayUpgradeTimeFrame.PRE_CHECK) {

            // A given build name has priority; otherwise the parsed target version is formatted as
            // base.build.
            if (buildName != null && !buildName.equals("0")) {
                verStr = buildName;
            }
            else {
                TPDVersion ver = computeTargetVersion(info);
                if (ver != null)
                    verStr = tpdVersionBaseBuild(ver);
            }


            // Only the advanced-operation path passes the extra "0" argument and the UC_ADVANCED
            // flag to the command formatter.
            if (info.getStoreServUpgradeParms().getAdvancedOperation()) {
                String ADVANCED_FLAG = "UC_ADVANCED";
                cmdStr = TPDTclFormatUtil.formatTclCommand("checkupgrade", "checkupgradenew_upgradescript",
                        timeframe, verStr, info.getUpgradeType(), "0", Arrays.asList(ADVANCED_FLAG));
            }
            else {
                cmdStr = TPDTclFormatUtil.formatTclCommand("checkupgrade", "checkupgradenew_upgradescript",
                        timeframe, verStr, info.getUpgradeType());
            }

        }
        else {
            // With debug logging on, a stack trace is logged to show which caller asked for this
            // time frame.
            if (logger.isDebugEnabled())
                logger.debug("timeframe = " + timeframe.toString() + "; targetVersionStr = "
                        + (info.getTargetVersionStr() != null ? info.getTargetVersionStr() : "null"), new Exception("TRACE"));

            // Same version choice as the pre-check branch, but the advanced-operation flag is not
            // checked for these time frames.
            if (buildName != null && !buildName.equals("0")) {
                verStr = buildName;
            }
            else {
                TPDVersion ver = computeTargetVersion(info);
                if (ver != null)
                    verStr = tpdVersionBaseBuild(ver);
            }
            if (logger.isDebugEnabled())
                logger.debug("verStr = " + verStr);

            cmdStr = TPDTclFormatUtil.formatTclCommand("checkupgrade", "checkupgradenew_upgradescript", timeframe,
                    verStr, info.getUpgradeType());
        }

        return cmdStr;
    }

    public static boolean isErrorResp(TPDCliResponse resp) {
        // True only for a response in the OK state whose data list has exactly two entries, the
        // first a String equal to "ERR" in any case. Example: ["err", "text"] gives true, while
        // ["ERR"] or a failed response gives false.
        if (resp != null && resp.isStateOK()) {
            if (resp.getDataList() != null) {
                if (resp.getDataList().size() == 2) {
                    if (resp.getDataList().get(0) instanceof String) {
                        if (((String) resp.getDataList().get(0)).equalsIgnoreCase("ERR")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * @param uss
     * @return
     */
    public static boolean isPostUpgradeState(TPDCmdUpgradesysState uss) {

        // BASIC STATS
        if (uss.getUpgdinprog() == null || uss.getPostupgrade() == null)
            return false;
        // Both flags must be present and nonzero before the nodes are checked; a missing flag is
        // treated as not post-upgrade.
        if (uss.getUpgdinprog() == 0 || uss.getPostupgrade() == 0)
            return false;

        // IS "NO PACKAGE" ON THE "NODE LOOP"?
        List<TPDBaseObject> objectList = uss.getNodeStateList();
        // An empty node list is reported as an interface error and gives false.
        if (objectList.size() == 0) {
            logger.error("uss.getNodeStateList() == null. Not possible. Interface error.");
            return false;
        }

        TPDCmdUpgradesysStateNode stateNode;
        for (TPDBaseObject object : objectList) {
            stateNode = (TPDCmdUpgradesysStateNode) object;
            if (stateNode == null) {
                logger.error("stateNode == null. Not possible. Interface error.");
                return false;
            }

            // Returns true at the first node whose version type and old/new type are both OLD;
            // otherwise false once all nodes are checked.
            if (stateNode.getVersionTypeNode() == TPDCmdUpgradesysStateNode.VersionTypeNode.OLD) {

                if (stateNode.getOldNewType() == TPDCmdUpgradesysStateNode.OldNewType.OLD) {
                    logger.info("No PKG loaded on node.");
                    return true;
                }

            }
            // Logged for each node that did not return, including nodes whose version type is OLD
            // but whose old/new type is not.
            logger.info("PKG loaded on node.");

        }

        return false;
    }



    // Logs the object's fields through reflection
    public static void logObject(Object obj, String tag) throws Exception {
        if (obj == null)
            return;

        StringBuffer sb = new StringBuffer();
        int i = 0;
        int chunk = 5;
        int count = 0;

        // Only fields declared by the object's own class are logged; inherited fields are not.
        for (Field field : obj.getClass().getDeclaredFields()) {
            // For classes in modules closed to reflection, such as java.util, setAccessible
            // throws, and the exception reaches the caller.
            field.setAccessible(true);
            String name = field.getName();
            Object value = field.get(obj);

            // The logger field, in any case, is skipped so the logger is not printed into its own
            // output.
            if (name.equalsIgnoreCase("logger") == true)
                continue;

            // SKIP SOME FIELDS BECAUSE THEY PRODUCE LITERALLY HEAPS OF TEXT
            // names in all capitals and underscores are skipped
            if (isUpperCaseUnderscore(name))
                continue;
            // Values whose string form contains one of these package names are skipped, which
            // covers any object printed as class@hash from those packages.
            if (value != null) {
                // Skip: com.zennoro.inform.data.upgrade.adaptor.TPDUpAdaptorInterface@c5fc2000
                if (value.toString().contains("com.zennoro.inform.data.upgrade.monitor"))
                    continue;

                if (value.toString().contains("com.zennoro.inform.data.upgrade.io"))
                    continue;

                if (value.toString().contains("com.zennoro.inform.data.upgrade.adaptor"))
                    continue;

            }

            sb.append(String.format("%s:%s, ", name, value));

            // Fields are logged five to a line, each line numbered from 0. Example: seven fields
            // give "0.tag:" with five fields, then "1.tag:" with the last two.
            i++;
            if ((i % chunk == 0) && (i > 0)) {
                logger.info(count + "." + tag + ":" + sb.toString());
                count++;
                sb.setLength(0);
            }
        }

        // No trailing line is written when the logged fields are a multiple of five or none were
        // logged, since nothing is left in the buffer.
        if (i % chunk == 0 || i <= 0)
            return;
        logger.info(count + "." + tag + ":" + sb.toString());
    }

    // Return TRUE if string is all caps and underscores
    public static boolean isUpperCaseUnderscore(String s) {
        // Example: "MAX_SIZE" gives true, while "Max" and "V2" give false, since digits are
        // neither uppercase nor "_". An empty string gives true.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '_')
                continue;
            if (Character.isUpperCase(s.charAt(i)))
                continue;

            return false;
        }

        return true;
    }



    /**
     * Calculate the reverted version if LP revert is needed.
     * 
     * @param currentVersion
     * @return
     */
    public static TPDVersion calculateLastPatchRevertedVersion(TPDVersion currentVersion) {

        // Copies every version field except patches, then drops the last comma-separated patch.
        // Example: "P1,P2,P3" becomes "P1,P2", while "P1" becomes null.
        String installedPatches = currentVersion.getPatches();
        TPDVersion.Builder newVersion = TPDVersion.newBuilder();
        newVersion.setBase(currentVersion.getBase());
        newVersion.setBuild(currentVersion.getBuild());
        newVersion.setFix(currentVersion.getFix());
        newVersion.setRelease(currentVersion.getRelease());
        newVersion.setShowLevel(currentVersion.getShowLevel());
        newVersion.setTpd(currentVersion.isTpd());

        ArrayList<String> patchList = new ArrayList<>();
        if (installedPatches != null)
            patchList.addAll(Arrays.asList(installedPatches.split(",")));

        // With no patches installed, setPatches is never called, so the new version's patches stay
        // at the builder's default.
        if (installedPatches != null) {
            if (patchList.size() > 1) {
                // if more than one patch in the list, then remove the last
                patchList.remove(patchList.size() - 1);
                // Pieces are joined back without trimming, so any spaces around the commas remain.
                String newPatch = String.join(",", patchList);
                newVersion.setPatches(newPatch);
            }
            else {
                // if only one patch in the list, then set patches to null
                newVersion.setPatches(null);
            }
        }

        return newVersion.build();
    }

    public static String getLastPatchFromVersion(TPDVersion currentVersion) {

        String patch = null;

        String installedPatches = currentVersion.getPatches();

        ArrayList<String> patchList = new ArrayList<>();
        if (installedPatches != null)
            patchList.addAll(Arrays.asList(installedPatches.split(",")));

        // Example: "P1,P2" gives "P2"; null gives null. An empty string splits into one empty
        // piece, so "" is returned.
        if (installedPatches != null && patchList.size() >= 1) {
            // return the last patch string
            return patchList.get(patchList.size() - 1);
        }

        return null;

    }


    /**
     *
     * This method extracts patch number from the patch version string, like "4.0.0.0-P5"
     *
     * @param patchVersionStr the string which contains patch number
     * @return the patch number such as "P5", or null if none is found
     */
    public static String getRevertPatchNumber(String patchVersionStr) {
        if (patchVersionStr == null)
            return null;
        String revertPatch = patchVersionStr.split("\\.").length > 3 ? patchVersionStr.split("\\.")[3].trim() : null;
        if (revertPatch == null || revertPatch.isEmpty())
            return null;
        if (revertPatch.contains("-"))
            revertPatch = revertPatch.split("\\-").length > 1 ? revertPatch.split("\\-")[1].trim() : null;
        // The final piece must match [P|p]\d+, for example "P5" or "p12"; anything else gives
        // null.
        if (revertPatch != null && revertPatch.matches("[P|p]\\d+"))
            return revertPatch;
        else
            return null;

    }
}
