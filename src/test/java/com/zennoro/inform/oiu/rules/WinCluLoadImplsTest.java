/*
 * Checks that giving migrationCluNodeSupport a MIGRATION element with only a supported model
 * leaves getCluNodesSupportedForWOMigration's value unchanged.
 */
package com.zennoro.inform.oiu.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class WinCluLoadImplsTest {

    @Test
    void migrationWithoutMaxCluNodesKeepsTheNodeLimit() throws Exception {
        String xml = "<MIGRATION><SUPPORTEDMODEL><MODEL>7200</MODEL></SUPPORTEDMODEL></MIGRATION>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The value is read just before the call, so the check compares against whatever value
        // holds at that point rather than a fixed number.
        long before = WinCluLoadImpls.getCluNodesSupportedForWOMigration();

        WinCluLoadImpls.migrationCluNodeSupport(doc.getElementsByTagName("MIGRATION"));

        assertEquals(before, WinCluLoadImpls.getCluNodesSupportedForWOMigration());
    }
}
