package com.hp.tpd.share.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemReader;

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
        String first = csr.generateCSR("Org", "Unit", "a@b.c", "City", "State", "US", "one.test", "2048",
                "dns=one.test");
        String second = csr.generateCSR("Org", "Unit", "a@b.c", "City", "State", "US", "two.test", "2048", null);
        assertNotEquals(first, second);
        assertEquals(1, extensionRequests(first));
        assertEquals(0, extensionRequests(second)); // no names given: none carried over from the first
        assertTrue(new File(etc, "csr/temp_keystore").isFile());
        assertTrue(csr.readFile(CSRUtils.OUTPUT_CSR_FILE).contains(second.strip().split("\n")[1]));
        csr.deleteFile(CSRUtils.OUTPUT_CSR_FILE);
        assertNull(csr.readFile(CSRUtils.OUTPUT_CSR_FILE));
    }

    @Test
    void organizationWithACommaStaysOneNameAttribute() throws Exception {
        File etc = new File(System.getProperty("jetty.base"), "etc");
        etc.mkdirs();
        Files.writeString(new File(etc, "jetty-ssl-context.xml").toPath(), "<Configure id=\"sslContextFactory\">"
                + "<Set name=\"KeyStorePassword\"><Property name=\"jetty.sslContext.keyStorePassword\" default=\"s3cret\"/>"
                + "</Set></Configure>");
        String pem = CSRUtils.getInstance().generateCSR("Acme, Inc.", "Unit", "a@b.c", "City", "State", "US",
                "one.test", "2048", null);
        X500Name subject = new PKCS10CertificationRequest(new PemReader(new StringReader(pem)).readPemObject()
                .getContent()).getSubject();
        assertEquals("Acme, Inc.", subject.getRDNs(BCStyle.O)[0].getFirst().getValue().toString());
    }

    private static int extensionRequests(final String pem) throws Exception {
        return new PKCS10CertificationRequest(new PemReader(new StringReader(pem)).readPemObject().getContent())
                .getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest).length;
    }
}
