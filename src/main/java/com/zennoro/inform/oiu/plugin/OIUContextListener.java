/*
 * Startup runs in a fixed order: plugin manager, migration rules, per-source-type array rules,
 * eligibility rules per source type, then the persona and cluster mappings. Each group has its own
 * try block that logs a warning and continues, so one failure does not stop the later groups.
 * Shutdown only clears the two mapping caches; plugins and rules are left as they are.
 */
package com.zennoro.inform.oiu.plugin;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.rules.IMigrationLoader;
import com.zennoro.inform.oiu.rules.ISingleVVLoader;
import com.zennoro.inform.oiu.rules.ISourceMSAEligibility;
import com.zennoro.inform.oiu.rules.ISourceMSALoader;
import com.zennoro.inform.oiu.rules.ISourceTparEligibility;
import com.zennoro.inform.oiu.rules.ISourceTparLoader;
import com.zennoro.inform.oiu.rules.ISourceXPEligibility;
import com.zennoro.inform.oiu.rules.ISourceXPLoader;
import com.zennoro.inform.oiu.rules.ISourceXiVEligibility;
import com.zennoro.inform.oiu.rules.ISourceXiVLoader;
import com.zennoro.inform.oiu.rules.IVVsetLoader;
import com.zennoro.inform.oiu.rules.IWinCluOnlineLoader;
import com.zennoro.inform.oiu.rules.RulesSourceFactory;

/**
 * Handles init/destroy of the OIU context. On init it loads the plugins,
 * the migration and source array rules and the persona and cluster mappings.
 */
public class OIUContextListener
{
    public static Logger oiuLogger = Logger.getLogger(OIUContextListener.class);

    /**
     * Context Initialized method loads all the classes and rules for startup
     */
    public static void contextInitialized()
    {
        oiuLogger.info("Starting to load HPE OIU Plugin classes..");
        try
        {
        	// Plugin setup failure is logged as a warning only, and every rule load below still
        	// runs.
        	PluginManager pluginMgr = PluginsFactory.createPluginService();
        	pluginMgr.initPlugins();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to init plugin manager", e);
        }
        
        // The loader lookups are outside the try blocks, so only failures in the read calls are
        // caught and logged.
        IMigrationLoader migRules = RulesSourceFactory.getMigrationRules();
        try
        {
            migRules.readMigrationRules();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load migration rules", e);
        }
    	
        IWinCluOnlineLoader winCluRules = RulesSourceFactory.getWinCluRules();
        ISourceXPLoader xpSourceRules = RulesSourceFactory.getSourceXPRules();
        ISourceTparLoader tparSourceRules = RulesSourceFactory.getSourceTparRules();
        ISingleVVLoader tparSingleVVRules = RulesSourceFactory.getSingleVVLoader();
        IVVsetLoader tparVvsetRule = RulesSourceFactory.getVvsetLoader();
        ISourceXiVLoader xivSourceRules = RulesSourceFactory.getSourceXiVRules();
        ISourceMSALoader msaSourceRules = RulesSourceFactory.getSourceMSARules();
        // These seven reads share one try block. If one throws, the reads after it in this block
        // are skipped, but the eligibility and mapping loads below still run.
        try
        {
            xpSourceRules.readSourceXPArrayRules();
            tparSourceRules.readSOurceTparArrayRules();
            winCluRules.readWinCluOnlineRules();
            tparSingleVVRules.readSingleVVRules();
            tparVvsetRule.readVVsetRules();
            xivSourceRules.readSourceXiVArrayRules();
            msaSourceRules.readSourceMSAArrayRules();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load source or destination rules or windows cluster rules", e);
        }

        ISourceXPEligibility migXPEligibilityRules = RulesSourceFactory.getMigrationXPEligibilityRules();
        try
        {
            // Each eligibility read has its own try block, so a failure for one source type does
            // not stop the others.
            migXPEligibilityRules.readSourceXPMigrationRules();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load migration eligibility rules for XP", e);
        }

        ISourceTparEligibility migEligibilityRules = RulesSourceFactory.getMigrationEligibilityRules();
        try
        {
            migEligibilityRules.readSourceTPARMigrationRules();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load migration eligibility rules for TPAR", e);
        }
        
        ISourceXiVEligibility migXiVEligibilityRules = RulesSourceFactory.getMigrationXiVEligibilityRules();
        try
        {
        	migXiVEligibilityRules.readSourceXiVMigrationRules();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load migration eligibility rules for XiV", e);
        }
        
        ISourceMSAEligibility migMSAEligibilityRules = RulesSourceFactory.getMigrationMSAEligibilityRules();
        try
        {
        	migMSAEligibilityRules.readSourceMSAMigrationRules();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load migration eligibility rules for MSA", e);
        }

        try
        {
        	// loadPersonaMapping catches and logs its own exceptions and returns the map as built
        	// so far. A failure there therefore shows up as an empty or partial map rather than
        	// reaching this catch.
        	PersonaLoaderFactory.loadPersonaMapping();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load persona mapping file", e);
        }
        
        try
        {
        	// Same as the persona load: loadClusterMapping logs its own failures and returns its
        	// map, possibly empty.
        	ClusterLoaderFactory.loadClusterMapping();
        }
        catch (Exception e)
        {
            oiuLogger.warn("Failed to load persona mapping file", e);
        }
    }

    /***
     * Method to destroy the objects used in OIU
     */
    public static void contextDestroyed()
	{
        oiuLogger.info("Shutting down HPE Online Import Utility");
        // Only the cached maps are cleared; a later contextInitialized rebuilds both from their
        // XML resources.
        PersonaLoaderFactory.destroyPersonaMap();
        ClusterLoaderFactory.destroyPersonaMap();
	}
}
