/*
 * Checks that the context listener's start loads every source-array plugin, rule file and persona
 * and cluster mapping without logging a warning, and that its stop drops the cached mappings. A
 * temporary appender on the root logger collects each warning-or-worse event raised during
 * contextInitialized. It is detached in a finally block, so a failing start leaves no appender
 * behind for later tests. Then the factories and rule getters are read back, and the cluster map's
 * identity is compared across contextDestroyed.
 */
package com.zennoro.inform.oiu.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

import com.zennoro.inform.oiu.oiusrcmsa.MSASourceArrayImpl;
import com.zennoro.inform.oiu.oiusrctpar.TParSourceArrayImpl;
import com.zennoro.inform.oiu.oiusrcxiv.XiVSourceArrayImpl;
import com.zennoro.inform.oiu.oiusrcxp.HDSSourceArrayImpl;
import com.zennoro.inform.oiu.oiusrcxp.XPSourceArrayImpl;
import com.zennoro.inform.oiu.rules.MigrationLoadImpls;
import com.zennoro.inform.oiu.rules.RulesFactory;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.oiu.rules.SourceXPEligibilityImpl;
import com.zennoro.inform.oiu.rules.WinCluLoadImpls;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;

class OIUContextListenerTest {

    @Test
    void startLoadsEveryPluginRuleFileAndMapWithoutWarning() throws Exception {
        List<String> warnings = new ArrayList<>();
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        // The appender's name must match the one passed to removeAppender below. Each event is
        // kept as level, formatted message and thrown exception, which is printed as null when
        // there is none, so a failure shows the full text.
        AbstractAppender appender = new AbstractAppender("oiuWarnings", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                warnings.add(event.getLevel() + " " + event.getMessage().getFormattedMessage() + " " + event.getThrown());
            }
        };
        appender.start();
        // The WARN threshold lets only WARN, ERROR and FATAL events reach the list, and
        // updateLoggers makes the running loggers pick up the changed configuration.
        ctx.getConfiguration().getRootLogger().addAppender(appender, Level.WARN, null);
        ctx.updateLoggers();
        try {
            OIUContextListener.contextInitialized();
        } finally {
            ctx.getConfiguration().getRootLogger().removeAppender("oiuWarnings");
            ctx.updateLoggers();
        }
        // Comparing with an empty list, rather than asserting isEmpty, makes a failure print every
        // collected warning.
        assertEquals(new ArrayList<String>(), warnings);

        assertTrue(SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.TPAR) instanceof TParSourceArrayImpl);
        assertTrue(SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.XP) instanceof XPSourceArrayImpl);
        assertTrue(SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.HDS) instanceof HDSSourceArrayImpl);
        assertTrue(SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.XiV) instanceof XiVSourceArrayImpl);
        assertTrue(SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.MSA) instanceof MSASourceArrayImpl);

        // one value from each rule file the start reads
        RulesImpls rules = RulesFactory.getRules();
        assertEquals(25, MigrationLoadImpls.getMaxSupportedVolumesForOffline());
        assertFalse(rules.getSourceTparSupportedFW().get(0).getFirmware().isEmpty());
        assertTrue(rules.getSourceXPSupportedFW().containsKey("P9500"));
        assertFalse(rules.getSourceXPSupportedEmulationList().isEmpty());
        assertEquals("no", SourceXPEligibilityImpl.getVolumeDr());
        assertFalse(rules.isDRSupporedTpar());
        assertTrue(rules.isArrayModelSupported("8400"));
        // An empty model string must not count as a supported model.
        assertFalse(rules.isArrayModelSupported(""));
        assertEquals(4, WinCluLoadImpls.getCluNodesSupportedForWOMigration());
        assertTrue(rules.isALUASupported("2"));
        assertTrue(rules.isVVsetALUASupported("15"));
        assertTrue(rules.getSourceXiVSupportedFW().containsKey("2810"));
        assertFalse(rules.isXiVDRSuppored());
        assertTrue(rules.getSourceMSASupportedFW().containsKey("MSA 2040"));
        assertFalse(rules.isMSADRSuppored());

        // Both mappings are keyed first by version, here 3.2.2, and then by host OS name.
        assertTrue(PersonaLoaderFactory.loadPersonaMapping().get("3.2.2").containsKey("WindowsServer"));
        assertTrue(ClusterLoaderFactory.loadClusterMapping().get("3.2.2").containsKey("WindowsServer"));

        // the stop drops the maps: the next use reads the file again
        Object clusters = ClusterLoaderFactory.loadClusterMapping();
        OIUContextListener.contextDestroyed();
        // This compares identity, not equality: after the stop, the next load builds a new map
        // object even if its content is the same.
        assertNotSame(clusters, ClusterLoaderFactory.loadClusterMapping());
    }
}
