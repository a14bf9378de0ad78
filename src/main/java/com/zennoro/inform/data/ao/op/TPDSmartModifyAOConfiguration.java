/*
 * Wraps a modify request together with the configuration it would change, and keeps a dirty flag
 * for each tier CPG, the mode and the new name. The constructor copies the request, then sets each
 * flag by comparing the new value with the current one. The overridden getters return null for any
 * field that is not dirty, so only changes reach the caller. A field set later through a setter is
 * marked dirty, and the reset methods clear both the value and its flag.
 */
package com.zennoro.inform.data.ao.op;

import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.provisioning.TPDCpg;

/**
 * a class that subclasses {@link TPDModifyAOConfiguration}, but which contains
 * the current {@link TPDAOConfiguration},<br />to be modified using a<br />
 * helper class that keeps track of otherwise-null values
 */
public class TPDSmartModifyAOConfiguration extends TPDModifyAOConfiguration {

	private static final long serialVersionUID = 8321114578945793369L;
	
	/**
	 * Read in the constructor without a null check, so a current configuration must always be
	 * supplied.
	 */
	private TPDAOConfiguration currentConfig = null;
	private boolean tier0cpgDirty = false;
	private boolean tier1cpgDirty = false;
	private boolean tier2cpgDirty = false;
	private boolean modeDirty = false;
	private boolean newNameDirty = false;
	
	/**
	 * The overridden setters mark every field dirty while super(newConfig) runs. This class's
	 * field initializers then reset every flag to false, so the lines below set the real flags.
	 */
	public TPDSmartModifyAOConfiguration (TPDModifyAOConfiguration newConfig, TPDAOConfiguration currentConfig)
	{
		super(newConfig);
		
		this.setCurrentConfig(currentConfig);
		
		this.setTier0cpgDirty(!cpgsAreEqual(newConfig.getTier0cpg(), currentConfig.getTier0cpgName()));
		this.setTier1cpgDirty(!cpgsAreEqual(newConfig.getTier1cpg(), currentConfig.getTier1cpgName()));
		this.setTier2cpgDirty(!cpgsAreEqual(newConfig.getTier2cpg(), currentConfig.getTier2cpgName()));
		
		this.setNewNameDirty( !currentConfig.getName().equals(newConfig.getNewName()) );
		
		// Relies on TPDOpXlatType.equalProperties to decide whether the mode really changed.
		this.setModeDirty( ! currentConfig.getMode().equalProperties(newConfig.getMode()) );
		
	}

	private boolean cpgsAreEqual(TPDCpg cpg, String cpgName) {
		
		// Two absent CPGs count as equal. A present CPG matches only by name, so a null current
		// name against a present CPG counts as a change.
		return 
				( cpg == null && cpgName == null ) || 
				( cpg != null && cpg.getName().equals(cpgName) );
		
	}

	public TPDAOConfiguration getCurrentConfig() {
		return currentConfig;
	}

	protected void setCurrentConfig(TPDAOConfiguration currentConfig) {
		this.currentConfig = currentConfig;
	}

	@Override
	public void setTier0cpg(TPDCpg tier0cpg) {
		super.setTier0cpg(tier0cpg);
		// Marks the tier dirty on any explicit set, even when the value equals the current one.
		this.setTier0cpgDirty(true);
	}

	@Override
	public void setTier1cpg(TPDCpg tier1cpg) {
		super.setTier1cpg(tier1cpg);
		this.setTier1cpgDirty(true);
	}

	@Override
	public void setTier2cpg(TPDCpg tier2cpg) {
		super.setTier2cpg(tier2cpg);
		this.setTier2cpgDirty(true);
	}

	@Override
	protected void setMode(TPDOpXlatType mode) {
		// Assigns the field directly instead of calling super.setMode, and marks the mode dirty.
		this.mode = mode;
		this.setModeDirty(true);
	}

	@Override
	protected void setNewName(String newName) {
		this.newName = newName;
		this.setNewNameDirty(true);
	}

	@Override
	public String getTier0cpgName() {
		// null means the tier is unchanged, while "---" means the change clears the tier.
		if ( this.isTier0cpgDirty() ) {
			return this.tier0cpg == null ? "---" : this.tier0cpg.getName();
		}
		else return null;
	}

	@Override
	public String getTier1cpgName() {
		if ( this.isTier1cpgDirty() ) {
			return this.tier1cpg == null ? "---" : this.tier1cpg.getName();
		}
		else return null;
	}

	@Override
	public String getTier2cpgName() {
		if ( this.isTier2cpgDirty() ) {
			return this.tier2cpg == null ? "---" : this.tier2cpg.getName();
		}
		else return null;
	}

	public boolean isTier0cpgDirty() {
		return tier0cpgDirty;
	}

	public void setTier0cpgDirty(boolean tier0cpgDirty) {
		this.tier0cpgDirty = tier0cpgDirty;
	}

	public boolean isTier1cpgDirty() {
		return tier1cpgDirty;
	}

	public void setTier1cpgDirty(boolean tier1cpgDirty) {
		this.tier1cpgDirty = tier1cpgDirty;
	}

	public boolean isTier2cpgDirty() {
		return tier2cpgDirty;
	}

	public void setTier2cpgDirty(boolean tier2cpgDirty) {
		this.tier2cpgDirty = tier2cpgDirty;
	}

	public boolean isModeDirty() {
		return modeDirty;
	}

	public void setModeDirty(boolean modeDirty) {
		this.modeDirty = modeDirty;
	}

	public boolean isNewNameDirty() {
		return newNameDirty;
	}

	public void setNewNameDirty(boolean newNameDirty) {
		this.newNameDirty = newNameDirty;
	}

	@Override
	public String getNewName() {
		// Returns null when the name is unchanged, so the caller can skip renaming.
		return this.isNewNameDirty() ? this.newName : null;
	}

	@Override
	public TPDOpXlatType getMode() {
		return this.isModeDirty() ? this.mode : null;
	}

	public void resetTier0cpg() {
		// setTier0cpg marks the tier dirty, so the flag has to be cleared after it, not before.
		this.setTier0cpg(null);
		this.setTier0cpgDirty(false);
	}

	public void resetTier1cpg() {
		this.setTier1cpg(null);
		this.setTier1cpgDirty(false);
	}

	public void resetTier2cpg() {
		this.setTier2cpg(null);
		this.setTier2cpgDirty(false);
	}

	public void resetMode() {
		this.setMode(null);
		this.setModeDirty(false);
	}

	public void resetNewName() {
		this.setNewName(null);
		this.setNewNameDirty(false);
	}
	
	/**
	 * Leaves every tracked field null and not dirty, so every overridden getter returns null.
	 */
	public void reset () {
		this.resetTier0cpg();
		this.resetTier1cpg();
		this.resetTier2cpg();
		this.resetMode();
		this.resetNewName();
	}

	/**
	 * Counts the tiers that would change, from 0 to 3.
	 */
	public int getDirtyCPGCount() {

		int count = 0;
		if ( this.isTier0cpgDirty() ) count++;
		if ( this.isTier1cpgDirty() ) count++;
		if ( this.isTier2cpgDirty() ) count++;
		return count;
		
	}
	
}
