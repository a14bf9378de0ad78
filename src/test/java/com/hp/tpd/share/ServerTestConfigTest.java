package com.hp.tpd.share;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ServerTestConfigTest {

    @Test
    void sfrmAndSessionsCountPollIntervalsAreSetApart() {
        ServerTestConfig.setSfrmPollIntervalSeconds(7);
        ServerTestConfig.setSessionsCountPollIntervalSeconds(9);
        assertEquals(7, ServerTestConfig.getSfrmPollIntervalSeconds(60));
        assertEquals(9, ServerTestConfig.getSessionsCountPollIntervalSeconds(15));
    }
}
