package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsArchivePolicy extends TPDBaseObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This starts as UNKNOWN rather than null, but setRpmode still accepts null.
	 */
	private TPDRetentionMode rpmode = TPDRetentionMode.UNKNOWN;
	
	/**
	 * Periods are a number followed by one unit character, e.g. "30d", and the *Value and *Units
	 * getters split that form. All four start null.
	 */
	private String defaultPeriod = null;
	private String minPeriod = null;
	private String maxPeriod = null;
	private String	autoCommitPeriod = null;
	
	private boolean inherited = false;
	private boolean retenValidation = false;
	/**
	 * This defaults to true, unlike the other two flags.
	 */
	private boolean useParentPolicy = true;
	
	private String  fspName = null;
	private String  vfsName = null;
	private String  fstoreName = null;

	public TPDFsArchivePolicy() {
		super();

	}

	public TPDRetentionMode getRpmode() {
		return rpmode;
	}

	public void setRpmode(TPDRetentionMode rpmode) {
		this.rpmode = rpmode;
		
	}

	//maps a retention mode string to the matching TPDRetentionMode,
	//anything other than "enterprise" gives UNKNOWN
	public void setRpModeFromString(String rpmode) {
		// Case is ignored, so "Enterprise" also gives ENTERPRISE. A null argument throws
		// NullPointerException.
		if (rpmode.equalsIgnoreCase("enterprise"))
			this.rpmode = TPDRetentionMode.ENTERPRISE;
		else
			this.rpmode = TPDRetentionMode.UNKNOWN;
		
	}

	public String getDefaultPeriod() {
		return defaultPeriod;
	}

	public void setDefaultPeriod(String defperiod) {
		this.defaultPeriod = defperiod;
	}

	/**
	 * "30d" gives 30. A single character leaves an empty prefix and throws NumberFormatException,
	 * an empty string throws StringIndexOutOfBoundsException, and a null period throws
	 * NullPointerException. The other *Value getters follow the same rules.
	 */
	public long getDefaultPeriodValue() {
		//last element of the period is actually the units (h, m etc)
		return Long.valueOf(defaultPeriod.substring(0, defaultPeriod.length() - 1));
	}

	/**
	 * "30d" gives 'd'. The character is returned as it is, with no check against known units.
	 */
	public char getDefaultPeriodUnits() {
		//last element of the period is actually the units (h, m etc)
		return  (defaultPeriod.charAt(defaultPeriod.length() - 1));
	}

	public String getMinPeriod() {
		return minPeriod;
	}

	public void setMinPeriod(String minperiod) {
		this.minPeriod = minperiod;
	}

	public long getMinPeriodValue() {
		//last element of String period is really the time units (m, M, d  etc)
		return Long.valueOf(minPeriod.substring(0, minPeriod.length() - 1));
	}

	public char getMinPeriodUnits() {
		//last element of String period is really the time units (m, M, d  etc)
		return (minPeriod.charAt(minPeriod.length() - 1));
	}

	public String getMaxPeriod() {
		return maxPeriod;
	}
	
	public void setMaxPeriod(String maxperiod) {
		this.maxPeriod = maxperiod;
	}

	public long getMaxPeriodValue() {
		//last element of String period is really the time units (m, M, d  etc)
		return Long.valueOf(maxPeriod.substring(0, maxPeriod.length() - 1));
	}

	public char getMaxPeriodUnits() {
		//last element of String period is really the time units (m, M, d  etc)
		return (maxPeriod.charAt(maxPeriod.length() - 1));
	}

	public String getAutoCommitPeriod() {
		return autoCommitPeriod;
	}
	
	public void setAutoCommitPeriod(String autocommitperiod) {
		this.autoCommitPeriod = autocommitperiod;
	}

	public long getAutoCommitPeriodValue() {
		//last element of String period is really the time units (m, M, d  etc)
		return Long.valueOf(autoCommitPeriod.substring(0, autoCommitPeriod.length() - 1));
	}

	public char getAutoCommitPeriodUnits() {
		//last element of String period is really the time units (m, M, d  etc)
		return (autoCommitPeriod.charAt(autoCommitPeriod.length() - 1));
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public boolean isRetenValidation() {
		return retenValidation;
	}

	public void setRetenValidation(boolean retenValidation) {
		this.retenValidation = retenValidation;
	}
	
	//"enabled" (any case) sets the flag, anything else clears it
	public void setRetenValidationFromString(String retenVal) {
		// A null argument throws NullPointerException. "ENABLED" counts as enabled.
		if(retenVal.equalsIgnoreCase("enabled"))
			setRetenValidation(true);
		else
			setRetenValidation(false);
	}

	public boolean isUseParentPolicy() {
		return useParentPolicy;
	}

	public void setUseParentPolicy(boolean useParentpolicy) {
		this.useParentPolicy = useParentpolicy;
	}
	
	//"enabled" (any case) sets the flag, anything else clears it
	public void setUseParentPolicyFromString(String useParent) {
		if (useParent.equalsIgnoreCase("enabled"))
			setUseParentPolicy(true);
		else
			setUseParentPolicy(false);
		
	}


	public String getFspName() {
		return fspName;
	}

	public void setFspName(String fspname) {
		this.fspName = fspname;
	}

	public String getVfsName() {
		return vfsName;
	}

	public void setVfsName(String vfsname) {
		this.vfsName = vfsname;
	}

	public String getFstoreName() {
		return fstoreName;
	}

	public void setFstoreName(String fstorename) {
		this.fstoreName = fstorename;
	}
	
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;

		if (this == obj)
			return true;

		if (this.getClass() != obj.getClass())
			return false;

		TPDFsArchivePolicy other = (TPDFsArchivePolicy) obj;
		// Periods compare as text, so "60m" and "1h" differ even though they cover the same time.
		return new EqualsBuilder()
				.appendSuper(super.equalProperties(obj))
				.append(this.fspName, other.fspName)
				.append(this.vfsName, other.vfsName)
				.append(this.fstoreName, other.fstoreName)
				.append(this.rpmode, other.rpmode)
				.append(this.defaultPeriod, other.defaultPeriod)
				.append(this.minPeriod, other.minPeriod)
				.append(this.maxPeriod, other.maxPeriod)
				.append(this.autoCommitPeriod, other.autoCommitPeriod)
				.append(this.inherited, other.inherited)
				.append(this.retenValidation, other.retenValidation)
				.append(this.useParentPolicy, other.useParentPolicy)
				.isEquals();
	}
	
	/**
	 * This returns the numeric prefix only, e.g. "12h" gives 12. It fails the same way as
	 * getDefaultPeriodValue.
	 */
	private long setPeriodValueFromString(String period) {
		return Long.valueOf(period.substring(0, period.length() -  1));
		
	}

	/**
	 * This returns seconds, and the units are case-sensitive: "2h" gives 7200, "1w" 604800, "1M"
	 * 2592000 and "1y" 31536000. An unknown unit returns 0. Each call also writes three lines to
	 * standard output. Very large values wrap around on long overflow.
	 */
	private long setPeriodFromString(String period) {
		//note the last element of period is actually the units
		//so strip this off to get the value to set
		System.out.println("!!!!! setting period from " + period + " !!!!!");
		char units = period.charAt(period.length() - 1);
		System.out.println("!!!!! units = " + units);
		long value = Long.valueOf(period.substring(0, period.length() - 1));
		System.out.println("!!!!! value = " + value);
		switch(units) {
			case 's':
				return value;
				
			case 'm':
				return value * 60;
				
			case 'h' :
				return value * 60 * 60;

			case 'd':
				return value * 60 * 60 * 24;
				
			case 'w' :
				return value * 60 * 60 * 24 * 7;

			case 'M' :
				return value * 60 * 60 * 24 * 30;  //assume 30 day month

			case 'y' :
				return value * 60 * 60 * 24 * 365; //use 365 days
			default:
				return 0;
		}
		
	}

	//convert the internally used long period into 
	//a string with the correct time period unit, e.g. h, m, d etc
	public String getPeriodAsString(long periodValue, char periodUnits) {
		// This reverses the split done by the getters: (30, 'd') gives "30d". The unit is not
		// checked.
		return Long.valueOf(periodValue).toString() + periodUnits;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// The labels are shortened here: fpg holds fspName and vfs holds vfsName.
		buf.append("\nFsArchivePolicy{" + "fpg=" + this.getFspName() 
				+ "; vfs=" + this.getVfsName() 
				+ "; fstore=" + this.getFstoreName()
				);
		buf.append("; rpmode=" + this.getRpmode() 
				+ "; defPer=" + this.getDefaultPeriod()
				);
		buf.append("; minPer=" + this.getMinPeriod() 
				+ "; maxPer=" + this.getMaxPeriod()
				);
		buf.append("; autoCommPer=" + this.getAutoCommitPeriod()
				+ "; inherited=" + this.isInherited()
				); 
		buf.append("; retenVal=" + this.isRetenValidation()
				+ "; useParent=" + this.isUseParentPolicy()
				);

		buf.append("; ID=" + this.getID() 
				+ "; UID=" + this.getUID()
				+ "; parentUID=" + this.getParentUID()
				+ "; arrayUID=" + this.getArrayUID() 
				+ "}\n");
		return buf.toString();
	}

}
