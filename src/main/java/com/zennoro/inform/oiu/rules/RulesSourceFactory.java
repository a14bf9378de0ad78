/*
 * Creates the rule loader and eligibility objects for each source type and the destination and
 * migration rules on first request, and keeps each in a static field. Every later call then
 * returns that same instance, so all callers in the JVM share one object per rule kind. Thirteen
 * getters are synchronized static methods, which lock on the class object. This means two threads
 * making a first call at once cannot both see null and create two instances. Nothing here ever
 * resets a field to null.
 */
package com.zennoro.inform.oiu.rules;

/**
 * This is a factory class for the rule loaders of each source type.<br>
 * Each loader instance is created lazily on first request and reused
 * afterwards.
 */

public class RulesSourceFactory {

	/**
	 * Each field stays null until its getter first runs, and after that it holds the one shared
	 * instance.
	 */
	private static ISourceTparLoader sourceTparRules = null;
	private static ISourceEmcLoader sourceEmcRules = null;
	private static ISourceXPLoader sourceXPRules = null;
	private static ISourceXiVLoader sourceXiVRules = null;
	private static ISourceMSALoader sourceMSARules = null;
	private static IDestinationLoader destRules = null;
	private static IMigrationLoader migRules = null;
	private static ISourceTparEligibility eligibility = null;
	private static ISourceEmcEligibility emcEligibility = null;
	private static ISourceXPEligibility xpEligibility = null;
	private static ISourceXiVEligibility xivEligibility = null;
	private static ISourceMSAEligibility msaEligibility = null;
	private static IWinCluOnlineLoader winclu = null;
	private static ISingleVVLoader singleVVLoader = null;
	private static IVVsetLoader vvsetLoader = null;

	/**
	 * This getter is not synchronized, so its null check and creation run without holding the
	 * class lock.
	 */
	public static IVVsetLoader getVvsetLoader() {
		if (vvsetLoader == null) {
			vvsetLoader = new VVsetImpls();
		}
		return vvsetLoader;
	}

	/**
	 * The lock on the class covers both the null check and the assignment, so exactly one instance
	 * is created.
	 */
	public synchronized static ISourceEmcLoader getSourceEmcRules() {
		if (sourceEmcRules == null) {
			sourceEmcRules = new SourceEmcLoadImpls();
		}
		return sourceEmcRules;
	}

	/**
	 * Like getVvsetLoader, this getter runs its check and creation without the class lock.
	 */
	public static ISingleVVLoader getSingleVVLoader() {
		if (singleVVLoader == null) {
			singleVVLoader = new SingleVVImpls();
		}
		return singleVVLoader;
	}

	public synchronized static ISourceTparLoader getSourceTparRules() {
		if (sourceTparRules == null) {
			sourceTparRules = new SourceTparLoadImpls();
		}
		return sourceTparRules;
	}

	public synchronized static ISourceXPLoader getSourceXPRules() {
		if (sourceXPRules == null) {
			sourceXPRules = new SourceXPLoadImpls();
		}
		return sourceXPRules;
	}

	public synchronized static ISourceXiVLoader getSourceXiVRules() {
		if (sourceXiVRules == null) {
			sourceXiVRules = new SourceXiVLoadImpls();
		}
		return sourceXiVRules;
	}

	public synchronized static ISourceMSALoader getSourceMSARules() {
		if (sourceMSARules == null) {
			sourceMSARules = new SourceMSALoadImpls();
		}
		return sourceMSARules;
	}

	public synchronized static IDestinationLoader getDestinationRules() {
		if (destRules == null) {
			destRules = new DestinationLoadImpls();
		}
		return destRules;
	}

	public synchronized static IMigrationLoader getMigrationRules() {
		if (migRules == null) {
			migRules = new MigrationLoadImpls();
		}
		return migRules;
	}

	public synchronized static ISourceEmcEligibility getMigrationEmcEligibilityRules() {
		if (emcEligibility == null) {
			emcEligibility = new SourceEmcEligibilityImpl();
		}
		return emcEligibility;
	}

	public synchronized static ISourceTparEligibility getMigrationEligibilityRules() {
		if (eligibility == null) {
			eligibility = new SourceTparEligibilityImpl();
		}
		return eligibility;
	}

	public synchronized static ISourceXPEligibility getMigrationXPEligibilityRules() {
		if (xpEligibility == null) {
			xpEligibility = new SourceXPEligibilityImpl();
		}
		return xpEligibility;
	}

	public synchronized static ISourceXiVEligibility getMigrationXiVEligibilityRules() {
		if (xivEligibility == null) {
			xivEligibility = new SourceXiVEligibilityImpl();
		}
		return xivEligibility;
	}

	public synchronized static ISourceMSAEligibility getMigrationMSAEligibilityRules() {
		if (msaEligibility == null) {
			msaEligibility = new SourceMSAEligibilityImpl();
		}
		return msaEligibility;
	}

	public synchronized static IWinCluOnlineLoader getWinCluRules() {
		if (winclu == null) {
			winclu = new WinCluLoadImpls();
		}
		return winclu;
	}
}
