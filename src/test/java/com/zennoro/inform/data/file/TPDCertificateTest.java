/*
 * Checks how a certificate handles missing dates: text that cannot be parsed leaves the from and
 * to dates null, and toString then prints them as null.
 */
package com.zennoro.inform.data.file;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TPDCertificateTest {

    @Test
    void unparseableDateTextLeavesTheDateUnset() {
        TPDCertificate cert = new TPDCertificate();
        cert.setFromDateFromString("not a date");
        cert.setToDateFromString("not a date");

        assertNull(cert.getFromDate());
        assertNull(cert.getToDate());
    }

    @Test
    void certificateWithoutDatesPrintsThemAsNull() {
        TPDCertificate cert = new TPDCertificate();
        cert.setContents("abc");

        // Only the tail of toString is checked, so fields printed before fromDate may change
        // without failing this test.
        assertTrue(cert.toString().contains("; fromDate=null; toDate=null; contents=abc}"));
    }
}
