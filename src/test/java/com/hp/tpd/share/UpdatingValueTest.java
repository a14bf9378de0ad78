package com.hp.tpd.share;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class UpdatingValueTest {

    @Test
    void refreshMovesTheLatestValueToTheOldOne() throws IOException {
        AtomicInteger calls = new AtomicInteger();
        UpdatingValue<Integer> value = UpdatingValue.createAndNeverExpire(calls::incrementAndGet, "counter", null, 3600);

        value.updateNow();
        await().until(value::isValueAvailable);
        value.updateNow();
        await().until(value::isOldValueAvailable);

        assertEquals(2, value.getLatestValue().get());
        assertEquals(1, value.getOldValue().get());
        value.cancelNextUpdate();
    }

    @Test
    void failedRefreshIsThrownUntilALaterRefreshSucceeds() throws IOException {
        AtomicInteger calls = new AtomicInteger();
        UpdatingValue<String> value = UpdatingValue.createAndGetOnce(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("array busy");
            }
            return "ready";
        }, "flaky");

        await().until(() -> value.getException() != null);
        assertThrows(IOException.class, value::getLatestValue);

        value.updateNow();
        await().until(value::isValueAvailable);

        assertEquals("ready", value.getLatestValue().get());
    }
}
