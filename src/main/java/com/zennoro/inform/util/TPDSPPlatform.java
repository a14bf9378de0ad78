/*
 * Works out once, at class load, whether the process runs on Linux, on an SP host and on an
 * MM-type platform, and which platform name applies, then serves these values as constants. The
 * platform name comes from the first source that yields one: the SP_PRODUCT_NAME environment
 * variable, an override file under /sp/, the DMI product_name file, and finally Unknown. The MM
 * check depends on that name, so the static blocks must keep their current order.
 */
package com.zennoro.inform.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * This class has methods used to determine what kind of linux platform this is so we can make platform-specific
 * decisions.
 */

public class TPDSPPlatform {
    /**
     * Matches os.name exactly, so any other value reads as not Linux.
     */
    private static final boolean isRunningOnLinux = "Linux".equals(System.getProperty("os.name"));
    private static final String SP_BASE_DIR = "/sp/";
    private static final String SP_BIN_DIR = "/sp/bin/";
    private static final String PRODUCT_NAME_FILE = "/sys/devices/virtual/dmi/id/product_name";
    private static final String PRODUCT_NAME_ENV = System.getenv("SP_PRODUCT_NAME");
    private static final String PRODUCT_NAME_OVERRIDE = SP_BASE_DIR + "SP_PRODUCT_NAME";
    private static final String SSMC_BASE = "/opt/hpe/ssmc/ssmcbase/";

    private static final boolean isRunningOnSP;
    private static final String spPlatform;

    static {
        // Any one of the bin directory, the override file or the environment variable marks an SP
        // host. The platform name is found separately and may be a DMI product name even when this
        // flag is false.
        isRunningOnSP = Files.exists(Paths.get(SP_BIN_DIR))
                || Files.exists(Paths.get(PRODUCT_NAME_OVERRIDE))
                || PRODUCT_NAME_ENV != null;
        spPlatform = init_spPlatform();
    }

    private static final String ABM_PLATFORM_INDENTIFIER = "ABM";
    private static final String MM_PLATFORM_IDENTIFIER = "3PARMM";
    private static final boolean isRunningOnMM;

    static {
        // Exact, case-sensitive match on the whole name, after newlines have been stripped.
        isRunningOnMM = spPlatform.equals(MM_PLATFORM_IDENTIFIER)
           || spPlatform.equals(ABM_PLATFORM_INDENTIFIER);
    }

    private static String init_spPlatform() {
        String spPlatform = null;

        // From environment
        if (PRODUCT_NAME_ENV != null) {
            spPlatform = PRODUCT_NAME_ENV;
        }

        // From SP override file
        if (spPlatform == null) {
            try {
                File platformFile = new File(PRODUCT_NAME_OVERRIDE);
                if (platformFile.exists()) {
                    String fileContent = new String(Files.readAllBytes(platformFile.toPath()));
                    // Every newline is removed, not just a trailing one, and the bytes are decoded
                    // with the platform default charset.
                    spPlatform = fileContent.replace("\n", "");
                }
            } catch (IOException ignored) {}
        }

        // From virtual file
        if (spPlatform == null) {
            try {
                File platformFile = new File(PRODUCT_NAME_FILE);
                // The file is read without an existence check; if it is missing, as on hosts other
                // than Linux, the read throws IOException and the name falls through to Unknown.
                String fileContent = new String(Files.readAllBytes(platformFile.toPath()));
                spPlatform = fileContent.replace("\n", "");
            } catch (IOException ignored) {}
        }

        // Set a default
        if (spPlatform == null) {
            spPlatform = "Unknown";
        }

        return spPlatform;
    }

    public static boolean isRunningOnLinux() {
        return isRunningOnLinux;
    }

    public static boolean isRunningOnSP() {
        return isRunningOnSP;
    }

    public static boolean isRunningOnMM() {
        return isRunningOnMM;
    }

    public static String getSPPlatform() {
        return spPlatform;
    }

    public static String getSPBaseDir() {
        return SP_BASE_DIR;
    }

    public static String getSSMCBaseDir() { return SSMC_BASE; }

    // Convenience method for testing. Prints out class variables
    public static void main(String[] args) {
        System.out.println("  SP_BASE_DIR      = " + SP_BASE_DIR);
        System.out.println("  SP_BIN_DIR       = " + SP_BIN_DIR);
        System.out.println("  PRODUCT_NAME_ENV = " + PRODUCT_NAME_ENV);
        System.out.println("  PRODUCT_NAME_OVERRIDE = " + PRODUCT_NAME_OVERRIDE);
        System.out.println("  spPlatform       = " + spPlatform);
        System.out.println("  isRunningOnLinux = " + isRunningOnLinux);
        System.out.println("  isRunningOnSP    = " + isRunningOnSP);
        System.out.println("  isRunningOnMM    = " + isRunningOnMM);
    }
}
