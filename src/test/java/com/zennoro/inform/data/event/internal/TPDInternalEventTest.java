/*
 * Checks how an internal event collects component changes by kind. An ADD or REMOVE for a
 * component replaces its pending MODIFY, and a later MODIFY for it is dropped. A component given
 * by name alone is kept under that name with ID -1. Merging in another event applies the same
 * rules.
 */
package com.zennoro.inform.data.event.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.zennoro.inform.data.event.internal.TPDInternalEvent.CompClassType;

class TPDInternalEventTest {

    @Test
    void addAndRemoveTakePrecedenceOverModify() {
        TPDInternalEvent event = new TPDInternalEvent(TPDEventComponentType.UNKNOWN);

        event.add(1, "vol1", CompClassType.MODIFY);
        event.add(1, "vol1", CompClassType.ADD);          // drops the pending MODIFY
        event.add(2, "vol2", CompClassType.REMOVE);
        event.add(2, "vol2", CompClassType.MODIFY);       // ignored: already removed
        event.add("byName", CompClassType.MODIFY);        // name only, ID -1

        assertEquals(Collections.singleton(1L), event.getIDs(CompClassType.ADD));
        assertEquals(Collections.singleton(2L), event.getIDs(CompClassType.REMOVE));
        assertEquals(Collections.singleton("byName"), event.getNames(CompClassType.MODIFY));
        // The only MODIFY left is byName, which has no real ID, so the MODIFY ID set is empty.
        assertTrue(event.getIDs(CompClassType.MODIFY).isEmpty());

        // merging another event follows the same rules
        TPDInternalEvent other = new TPDInternalEvent(TPDEventComponentType.UNKNOWN);
        other.add(1, "vol1", CompClassType.MODIFY);
        event.add(other);
        // vol1 is already an ADD here, so the merged MODIFY is dropped and the count stays at the
        // single byName entry.
        assertEquals(1, event.getCount(CompClassType.MODIFY));
    }
}
