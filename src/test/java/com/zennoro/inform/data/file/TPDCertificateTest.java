package com.zennoro.inform.data.file;

import static org.junit.jupiter.api.Assertions.assertNull;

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
}
