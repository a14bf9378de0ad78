package com.zennoro.inform.util;

import java.io.File;

public abstract class TPDDirUtil {

	/**
	 * Read once at class load.
	 */
	public final static String FILE_SEPARATOR = (String) System.getProperties().get("file.separator");
	
	/**
	 * These fields are mutable through the setters below, and only paths built after a change pick
	 * up the new value.
	 */
	public static String APP_DIRECTORY = "InFormMC";

	public final static String LOG_DIR = "log";
	
	public final static String SECURITY_DIR = "security";
	
	
	/**
	 * Evaluated once at class load with the locale in effect at that moment.
	 */
	public static String HELP_DIR = "../help/InFormMC/InFormMC_"+TPDI18N.getLocale().toString()+"/InFormMC/help_content/webhelp/";
	
	public final static String CACHE_DIR = "cache";

	public final static String ENCRYPTION_DIR = "encryption";
	
	public final static String OVERFLOW_FILE = "overflow";
	
	public final static String PERSIST_FILE = "persist";
	
	public final static String TRUSTSTORE_NAME = "HP-3PAR-MC-TrustStore";
	
	// Root data directory under the jetty base (or the working directory)
	public final static String DATA_ROOT = System.getProperty("jetty.base", ".") + FILE_SEPARATOR + "data";

	public static String makeAppDir() {
		StringBuilder buf = new StringBuilder();
		buf.append(DATA_ROOT);
		buf.append(FILE_SEPARATOR);
		buf.append(APP_DIRECTORY );
		return buf.toString();
	}
	
	public static String makeAppDir(String directory) {
		StringBuilder buf = new StringBuilder();
		buf.append(makeAppDir());
		buf.append(FILE_SEPARATOR);
		buf.append(directory);				
		return buf.toString();
	}
	
	public static String makeLogDir() {
		StringBuilder buf = new StringBuilder();
		buf.append(TPDDirUtil.makeAppDir(TPDDirUtil.LOG_DIR));
		return buf.toString();
	}
	
	/**
	 * @param fileName name of the keystore to find or to create in the correct path location.
	 * @param appDir from which app directory to look for the keystore
	 * @return the path of the keystore file in the given app directory
	 */
	public static String makeKeystoreFile(String fileName, String appDir) {
		StringBuilder buf = new StringBuilder();
		buf.append(TPDDirUtil.makeAppDir(appDir));
		buf.append(FILE_SEPARATOR);
		buf.append(fileName);				
		return buf.toString();
	}
	
	public static String makeLogFile(String fileName) {
		StringBuilder buf = new StringBuilder();
		buf.append(TPDDirUtil.makeAppDir(LOG_DIR));
		buf.append(FILE_SEPARATOR);
		buf.append(fileName);				
		return buf.toString();
	}
	
	public static String makeDBCacheFile(String fileName) {
		StringBuilder buf = new StringBuilder();
		buf.append(makeAppDir(CACHE_DIR));
		buf.append(FILE_SEPARATOR);
		buf.append(fileName);				
		return buf.toString();
	}
	
	public static void setAppDir(String dir) {
		TPDDirUtil.APP_DIRECTORY = dir;
	}
	
	public static void setHelpTopicDirectory(String dir) {
		TPDDirUtil.HELP_DIR = dir;
	}
	
	/**
	 * Create the backup directory used during encryption operations
	 * (data/tmp/encryption under the data root) if it does not exist yet,
	 * and build the path of the backup file inside it.
	 * @param fileName name of the keystore to find or to create in the correct path location.
	 * @return the path and name of the keystore backup store file.
	 */
	public static String makeEncryptionBackupFile(String fileName) {
		StringBuilder buf = new StringBuilder();
		buf.append(DATA_ROOT);
		buf.append(FILE_SEPARATOR);
		buf.append("tmp");
		buf.append(FILE_SEPARATOR);
		buf.append(ENCRYPTION_DIR);
		
		File dirs = new File(buf.toString());
		
		if (!dirs.exists()) {
			// The result of mkdirs is ignored, so a failure to create the directory only shows up
			// when the file is used.
			dirs.mkdirs();
		}
		buf.append(FILE_SEPARATOR);
		buf.append(fileName);				
		return buf.toString();
	}
}
