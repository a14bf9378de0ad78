/*
 * Checks that the virtual volume and VLUN report templates keep a very long volume list when
 * cloned through SerializationUtils. The clone writes each template to bytes and reads it back as
 * a new object. Each test compares the volume list read back with the one set.
 */
package com.zennoro.inform.data.sysreporter.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.SerializationUtils;
import org.junit.jupiter.api.Test;

/** Report templates stored through their writeExternal and read back through their readExternal. */
class ReportTemplateExternalTest {

    /** Names enough that their JSON form is longer than 65535 bytes. */
    private static final String VOLUMES = IntStream.range(0, 8000).mapToObj(i -> "volume" + i)
            .collect(Collectors.joining(","));

    @Test
    void virtualVolumeTemplateWithThousandsOfVolumesIsStoredAndReadBack() {
        TPDVirtualVolumeReportTemplate template = new TPDVirtualVolumeReportTemplate();
        // VOLUMES is 86,889 characters: 10 names of 7 characters, 90 of 8, 900 of 9 and 7,000 of
        // 10 make 78,890, and 7,999 commas are added.
        template.setVolumes(VOLUMES);
        TPDVirtualVolumeReportTemplate back = (TPDVirtualVolumeReportTemplate) SerializationUtils
                .clone(template);
        // The whole list must come back unchanged, not cut short.
        assertEquals(VOLUMES, back.getVolumes());
    }

    @Test
    void vlunTemplateWithThousandsOfVolumesIsStoredAndReadBack() {
        TPDVlunReportTemplate template = new TPDVlunReportTemplate();
        template.setReportCategory("Performance");
        template.setVolumes(VOLUMES);
        TPDVlunReportTemplate back = (TPDVlunReportTemplate) SerializationUtils.clone(template);
        assertEquals(VOLUMES, back.getVolumes());
    }
}
