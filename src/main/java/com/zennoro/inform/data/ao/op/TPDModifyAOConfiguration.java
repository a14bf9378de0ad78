/*
 * Extends the create request with a new name, keeping the same tier, space and mode fields. It
 * also keeps the same validation. Each constructor runs the full base constructor, which includes
 * validation, and only then stores newName.
 */
package com.zennoro.inform.data.ao.op;

import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.provisioning.TPDCpg;

public class TPDModifyAOConfiguration extends TPDCreateAOConfiguration {

	private static final long serialVersionUID = -6341037282138572625L;
	
	/**
	 * Set after super(...) returns, so base validation never sees it.
	 */
	protected String newName = null;
	
	public TPDModifyAOConfiguration(String name, String newName,
			TPDCpg tier0cpg, TPDCpg tier1cpg, TPDCpg tier2cpg,
			TPDOpXlatType mode) {
		super(name, tier0cpg, tier1cpg, tier2cpg, mode);
		
		this.setNewName(newName);
		
	}

	public TPDModifyAOConfiguration(String name, String newName,
			TPDCpg tier0cpg, TPDCpg tier1cpg, TPDCpg tier2cpg,
			TPDOpXlatType mode, long tier0minSpaceMiB, long tier0maxSpaceMiB,
			long tier1minSpaceMiB, long tier1maxSpaceMiB, long tier2minSpaceMiB,
			long tier2maxSpaceMiB) {
		
		super(name, tier0cpg, tier1cpg, tier2cpg, mode, 
				tier0minSpaceMiB, tier0maxSpaceMiB, 
				tier1minSpaceMiB, tier1maxSpaceMiB, 
				tier2minSpaceMiB, tier2maxSpaceMiB);
		
		this.setNewName(newName);
		
	}
	
	/**
	 * Copies every field into the full constructor, so validation runs again and any setter
	 * overrides in a subclass apply to the copied values.
	 */
	protected TPDModifyAOConfiguration (TPDModifyAOConfiguration config) {
		this(
				config.name, 
				config.newName, 
				config.tier0cpg, config.tier1cpg, config.tier2cpg, 
				config.mode,
				config.tier0minSpaceMiB, config.tier0maxSpaceMiB,
				config.tier1minSpaceMiB, config.tier1maxSpaceMiB,
				config.tier2minSpaceMiB, config.tier2maxSpaceMiB
		);
	}
	
	public String getNewName() {
		return newName;
	}

	protected void setNewName(String newName) {
		this.newName = newName;
	}
	
	/**
	 * Performs the same two checks as the base class: tier count with space limits, then a shared
	 * domain.
	 */
	@Override
	protected void validate() {
		
		validateCpgs();
		validateDomains();

	}

}
