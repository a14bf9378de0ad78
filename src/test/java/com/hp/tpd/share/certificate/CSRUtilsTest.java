package com.hp.tpd.share.certificate;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Certificate signing requests are written under jetty.base, as the server's keystore manager reads them. */
class CSRUtilsTest {

    @Test
    void twoRequestsInARowBothLandUnderJettyBase() throws Exception {
        File etc = new File(System.getProperty("jetty.base"), "etc");
        etc.mkdirs(); // a server's jetty.base holds etc/ and its SSL context with the keystore password
        Files.writeString(new File(etc, "jetty-ssl-context.xml").toPath(), "<Configure id=\"sslContextFactory\">"
                + "<Set name=\"KeyStorePassword\"><Property name=\"jetty.sslContext.keyStorePassword\" default=\"s3cret\"/>"
                + "</Set></Configure>");
        CSRUtils csr = CSRUtils.getInstance();
        String first = csr.generateCSR("Org", "Unit", "a@b.c", "City", "State", "US", "one.test", "2048", null);
        String second = csr.generateCSR("Org", "Unit", "a@b.c", "City", "State", "US", "two.test", "2048", null);
        assertNotEquals(first, second);
        assertTrue(new File(etc, "csr/temp_keystore").isFile());
        assertTrue(csr.readFile(CSRUtils.OUTPUT_CSR_FILE).contains(second.strip().split("\n")[1]));
    }
}
