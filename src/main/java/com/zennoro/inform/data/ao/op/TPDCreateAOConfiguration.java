/*
 * Describes a request to create an AO configuration over up to three CPG tiers, each with optional
 * minimum and maximum space in MiB, plus a mode. Both constructors store every value through the
 * setters and then call validate, so a badly formed request throws IllegalArgumentException before
 * the object exists. The checks require at least two tiers to have a CPG, no space limits on a
 * tier without a CPG, and all present CPGs to share one domain. Subclasses reuse this constructor
 * chain and may override the setters and validate.
 */
package com.zennoro.inform.data.ao.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.provisioning.TPDCpg;

import java.util.HashSet;
import java.util.Set;

public class TPDCreateAOConfiguration extends TPDBaseOp {

	private static final long serialVersionUID = -3998578074853638281L;
	
	protected TPDCpg tier0cpg = null;
	protected TPDCpg tier1cpg = null;
	protected TPDCpg tier2cpg = null;
	protected TPDOpXlatType mode = null;
	
	/**
	 * Zero means no limit was given; validateCpgs relies on this, since an absent tier must keep
	 * both of its values at 0.
	 */
	protected long tier0minSpaceMiB = 0;
	protected long tier0maxSpaceMiB = 0;
	
	protected long tier1minSpaceMiB = 0;
	protected long tier1maxSpaceMiB = 0;
	
	protected long tier2minSpaceMiB = 0;
	protected long tier2maxSpaceMiB = 0;
	
	public TPDCreateAOConfiguration(String name, 
			TPDCpg tier0cpg, TPDCpg tier1cpg, TPDCpg tier2cpg, 
			TPDOpXlatType mode) {
		// Passes zero for all six space limits, which validateCpgs always accepts, whichever tiers
		// are missing.
		this(name, tier0cpg, tier1cpg, tier2cpg, mode, 0,0,0,0,0,0);
	}
	
	public TPDCreateAOConfiguration(String name, 
			TPDCpg tier0cpg, TPDCpg tier1cpg, TPDCpg tier2cpg, 
			TPDOpXlatType mode,
			long tier0minSpaceMiB, long tier0maxSpaceMiB,
			long tier1minSpaceMiB, long tier1maxSpaceMiB,
			long tier2minSpaceMiB, long tier2maxSpaceMiB) {
		
		super(name);
		
		this.setTier0cpg(tier0cpg);
		this.setTier1cpg(tier1cpg);
		this.setTier2cpg(tier2cpg);
		
		this.setMode(mode);
		
		this.setTier0minSpaceMiB(tier0minSpaceMiB);
		this.setTier0maxSpaceMiB(tier0maxSpaceMiB);

		this.setTier1minSpaceMiB(tier1minSpaceMiB);
		this.setTier1maxSpaceMiB(tier1maxSpaceMiB);

		this.setTier2minSpaceMiB(tier2minSpaceMiB);
		this.setTier2maxSpaceMiB(tier2maxSpaceMiB);

		// Runs only after every field is set, because both checks read all three tiers together;
		// an overriding validate in a subclass is the one that runs here.
		validate();
		
	}

	public TPDCpg getTier0cpg() {
		return tier0cpg;
	}

	public TPDCpg getTier1cpg() {
		return tier1cpg;
	}

	public TPDCpg getTier2cpg() {
		return tier2cpg;
	}
	
	public String getTier0cpgName() {
		return this.tier0cpg == null ? null : this.tier0cpg.getName();
	}

	public String getTier1cpgName() {
		return this.tier1cpg == null ? null : this.tier1cpg.getName();
	}

	public String getTier2cpgName() {
		return this.tier2cpg == null ? null : this.tier2cpg.getName();
	}
	
	public long getTier0minSpaceMiB() {
		return tier0minSpaceMiB;
	}

	public long getTier0maxSpaceMiB() {
		return tier0maxSpaceMiB;
	}

	public long getTier1minSpaceMiB() {
		return tier1minSpaceMiB;
	}

	public long getTier1maxSpaceMiB() {
		return tier1maxSpaceMiB;
	}

	public long getTier2minSpaceMiB() {
		return tier2minSpaceMiB;
	}

	public long getTier2maxSpaceMiB() {
		return tier2maxSpaceMiB;
	}

	public TPDOpXlatType getMode() {
		return mode;
	}
	
	protected void setMode(TPDOpXlatType mode) {
		this.mode = mode;
	}

	public void setTier0cpg(TPDCpg tier0cpg) {
		this.tier0cpg = tier0cpg;
	}

	public void setTier1cpg(TPDCpg tier1cpg) {
		this.tier1cpg = tier1cpg;
	}

	public void setTier2cpg(TPDCpg tier2cpg) {
		this.tier2cpg = tier2cpg;
	}
	
	public void setTier0minSpaceMiB(long spaceMiB) {
		this.tier0minSpaceMiB = spaceMiB;
	}

	public void setTier0maxSpaceMiB(long spaceMiB) {
		this.tier0maxSpaceMiB = spaceMiB;
	}

	public void setTier1minSpaceMiB(long spaceMiB) {
		this.tier1minSpaceMiB = spaceMiB;
	}

	public void setTier1maxSpaceMiB(long spaceMiB) {
		this.tier1maxSpaceMiB = spaceMiB;
	}

	public void setTier2minSpaceMiB(long spaceMiB) {
		this.tier2minSpaceMiB = spaceMiB;
	}

	public void setTier2maxSpaceMiB(long spaceMiB) {
		this.tier2maxSpaceMiB = spaceMiB;
	}
	
	protected void validate() {
		
		validateCpgs();
		validateDomains();
		
	}

	protected void validateCpgs() {
		
		// Starts at three tiers and drops one for each missing CPG. For example, with tier 0 and
		// tier 2 null, count ends at 1 and the two-tier rule throws.
		int count = 3;

		if ( this.tier0cpg == null ) {
			count--;
			// A null CPG with a nonzero minimum or maximum is rejected before the tier count is
			// checked.
			if ( this.tier0minSpaceMiB != 0 || this.tier0maxSpaceMiB != 0 )
				throw new IllegalArgumentException("Tier 0 minimum or maximum space cannot be set because the CPG is undefined.");
		}
		
		if ( this.tier1cpg == null ) {
			count--;
			if ( this.tier1minSpaceMiB != 0 || this.tier1maxSpaceMiB != 0 )
				throw new IllegalArgumentException("Tier 1 minimum or maximum space cannot be set because the CPG is undefined.");
		}
		
		if ( this.tier2cpg == null ) {
			count--;
			if ( this.tier2minSpaceMiB != 0 || this.tier2maxSpaceMiB != 0 )
				throw new IllegalArgumentException("Tier 2 minimum or maximum space cannot be set because the CPG is undefined.");
		}

		if ( count < 2 ) {
			throw new IllegalArgumentException("At least two CPG tiers MUST be defined!");
		}
	
		
	}

	protected void validateDomains() {
		
		// Collects one domain string per present CPG, so the set size is the number of distinct
		// domains among them.
		Set<String> domainSet = new HashSet<String>();

		if ( this.tier0cpg != null ) 
			domainSet.add(this.getNonNullDomain(this.tier0cpg));
		
		if ( this.tier1cpg != null ) 
			domainSet.add(this.getNonNullDomain(this.tier1cpg));
		
		if ( this.tier2cpg != null ) 
			domainSet.add(this.getNonNullDomain(this.tier2cpg));
		
		// For example, domains "A", "A" and a null domain give the set {"A", placeholder}, size 2,
		// which throws. Two CPGs that both lack a domain map to the same placeholder and pass.
		if ( domainSet.size() > 1 ) {
			throw new IllegalArgumentException("All CPGs MUST be in the same domain!");
		}
				
	}

	private String getNonNullDomain(TPDCpg tierCpg) {
		String domain = tierCpg.getDomain();
		// Maps a null domain to a fixed placeholder so that a CPG without a domain still counts as
		// one distinct entry in the set.
		return domain == null ? "DOMAIN_###_NONE" : tierCpg.getDomain();
	}
	
}
