package com.hp.tpd.share.lockbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.hp.tpd.share.ServerConfig;

class BouncyLockBoxTest {

    @TempDir
    Path base;

    @AfterEach
    void restoreDataDirectory() {
        System.clearProperty("jetty.base");
        ServerConfig.clearCachedDataDirectory();
    }

    @Test
    void putGetRemoveThroughEncryptedFiles() throws Exception {
        System.setProperty("jetty.base", base.toString());
        ServerConfig.clearCachedDataDirectory();

        LockBox<String> box = LockBoxFactory.getInstance("testbox");
        box.put("array-1", "secret-password");
        assertEquals("secret-password", box.get("array-1"));

        // A second lock box on the same folder has no cached entries: it decrypts the file.
        LockBox<String> reread = new BouncyLockBox<String>("testbox", LockBoxFactory.PBE_ALGORITHM,
                LockBoxFactory.HASH_ALGORITHM);
        assertEquals("secret-password", reread.get("array-1"));
        File entryFile = new File(((EncryptedLockBox<?>) box).getEntryFilePath("array-1"));
        assertFalse(new String(Files.readAllBytes(entryFile.toPath()), StandardCharsets.UTF_8).contains("secret-password"));

        assertTrue(box.remove("array-1"));
        assertNull(box.get("array-1"));
        assertTrue(box.deleteLockBox());
    }

    @Test
    void nonAsciiKeysDifferingAfterTheirFirstCharactersKeepTheirOwnEntries() throws Exception {
        System.setProperty("jetty.base", base.toString());
        ServerConfig.clearCachedDataDirectory();

        LockBox<String> box = LockBoxFactory.getInstance("accentbox");
        box.put("array-\u00e9-1", "first-password");
        box.put("array-\u00e9-2", "second-password");
        LockBox<String> reread = new BouncyLockBox<String>("accentbox", LockBoxFactory.PBE_ALGORITHM,
                LockBoxFactory.HASH_ALGORITHM);
        assertEquals("first-password", reread.get("array-\u00e9-1"));
        assertEquals("second-password", reread.get("array-\u00e9-2"));
        assertTrue(box.deleteLockBox());
    }
}
