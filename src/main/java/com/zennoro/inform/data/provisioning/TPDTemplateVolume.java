/*
 * Volume template: a TPDTemplate extended with CPG names, allocation limits and warnings, geometry
 * numbers, policy flags, sizes and a compression policy. Each of these is wrapped in a template
 * value carrying readOnly and unspecified flags. The provisioning type is not stored as such:
 * setTpTypeProp spreads a TPDTpType over three boolean values (baseTP, baseDedupe, snapDynamic),
 * and getTpTypeProp rebuilds an enum value from them on each call. equalProperties runs the
 * TPDTemplate check, then compares the fields pairwise through TPDCompareUtil and stops at the
 * first mismatch.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.util.TPDCompareUtil;

public class TPDTemplateVolume extends TPDTemplate implements Shadowable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every property field starts null, and each getter returns the stored object itself.
	 */
	private TPDTemplateValueString cpgProp = null;
	private TPDTemplateValueNumber allocLimitProp = null;
	private TPDTemplateValueNumber allocWarnProp = null;
	private TPDTemplateValueNumber sectorsPerTrackProp = null;
	private TPDTemplateValueNumber headsPerCylinderProp = null;
	private TPDTemplateValueNumber vlunSectorSizeProp = null;

	private TPDTemplateValueBool polStaleSnapshotProp = null;
	private TPDTemplateValueBool polOneHostProp = null;
	private TPDTemplateValueBool polTPBZeroProp = null;

	private TPDTemplateValueNumber copySizeProp = null;
	private TPDTemplateValueNumber copySizePctProp = null;
	private TPDTemplateValueNumber userSizeProp = null;

	/**
	 * These three booleans are the stored form of the provisioning type. They can be set one at a
	 * time or all together through setTpTypeProp, and whichever call runs last decides their
	 * value.
	 */
	private TPDTemplateValueBool baseTPProp = null;
	private TPDTemplateValueBool baseDedupeProp = null;
	private TPDTemplateValueBool snapDynamicProp = null;

	private TPDTemplateValueString userCpgProp = null;
	private TPDTemplateValueNumber userAllocLimitProp = null;
	private TPDTemplateValueNumber userAllocWarnProp = null;

	private TPDTemplateValueString copyCpgProp = null;
	private TPDTemplateValueNumber copyAllocLimitProp = null;
	private TPDTemplateValueNumber copyAllocWarnProp = null;

	private TPDTemplateValueBool compressionPolicy = null;

	public TPDTemplateVolume() {
	}
	
	public TPDTemplateVolume(String UID, String parentUID) {
		super(UID, parentUID);
	}

	public void setCpgProp(TPDTemplateValueString cpgProp) {
		this.cpgProp = cpgProp;
	}

	public void setAllocLimitProp(TPDTemplateValueNumber allocLimitProp) {
		this.allocLimitProp = allocLimitProp;
	}

	public void setAllocWarnProp(TPDTemplateValueNumber allocWarnProp) {
		this.allocWarnProp = allocWarnProp;
	}

	public void setSectorsPerTrackProp(TPDTemplateValueNumber sectorsPerTrackProp) {
		this.sectorsPerTrackProp = sectorsPerTrackProp;
	}

	public void setHeadsPerCylinderProp(TPDTemplateValueNumber headsPerCylinderProp) {
		this.headsPerCylinderProp = headsPerCylinderProp;
	}

	public void setVlunSectorSizeProp(TPDTemplateValueNumber vlunSectorSizeProp) {
		this.vlunSectorSizeProp = vlunSectorSizeProp;
	}

	public void setPolStaleSnapshotProp(TPDTemplateValueBool polStaleSnapshotProp) {
		this.polStaleSnapshotProp = polStaleSnapshotProp;
	}

	public void setPolOneHostProp(TPDTemplateValueBool polOneHostProp) {
		this.polOneHostProp = polOneHostProp;
	}

	public void setPolTPBZeroProp(TPDTemplateValueBool polTPBZeroProp) {
		this.polTPBZeroProp = polTPBZeroProp;
	}

	public void setCopySizeProp(TPDTemplateValueNumber copySizeProp) {
		this.copySizeProp = copySizeProp;
	}

	public void setCopySizePctProp(TPDTemplateValueNumber copySizePctProp) {
		this.copySizePctProp = copySizePctProp;
	}

	public void setUserSizeProp(TPDTemplateValueNumber userSizeProp) {
		this.userSizeProp = userSizeProp;
	}

	public void setBaseTPProp(TPDTemplateValueBool baseTPProp) {
		this.baseTPProp = baseTPProp;
	}

	public void setBaseDedupeProp(TPDTemplateValueBool baseDedupeProp) {
		this.baseDedupeProp = baseDedupeProp;
	}

	public void setSnapDynamicProp(TPDTemplateValueBool snapDynamicProp) {
		this.snapDynamicProp = snapDynamicProp;
	}

	/**
	 * Replaces all three boolean objects at once. Objects given earlier to setBaseTPProp,
	 * setBaseDedupeProp or setSnapDynamicProp are dropped, and a later call to one of those
	 * setters overrides just that part.
	 */
	public void setTpTypeProp(TPDTemplateValueEnum tpTypeProp) {

		// A null type clears all three, after which getTpTypeProp returns null.
		if (tpTypeProp == null) {

			this.baseTPProp = null;
			this.baseDedupeProp = null;
			this.snapDynamicProp = null;

			return;
		}

		// The enum value's flags are copied onto each of the three new booleans, so all three
		// start with the same readOnly and unspecified state.
		boolean readOnly = tpTypeProp.isReadOnly();
		boolean unspecified = tpTypeProp.isUnspecified();

		// Fresh objects are made even when old ones exist, so no value from an earlier type
		// carries over.
		this.baseTPProp = new TPDTemplateValueBool();
		this.baseDedupeProp = new TPDTemplateValueBool();
		this.snapDynamicProp = new TPDTemplateValueBool();

		this.baseTPProp.setReadOnly(readOnly);
		this.baseDedupeProp.setReadOnly(readOnly);
		this.snapDynamicProp.setReadOnly(readOnly);

		this.baseTPProp.setUnspecified(unspecified);
		this.baseDedupeProp.setUnspecified(unspecified);
		this.snapDynamicProp.setUnspecified(unspecified);

		// The held enum must be a TPDTpType or the cast throws ClassCastException. A null value
		// matches none of the branches below and leaves all three booleans false.
		TPDTpType tpType = (TPDTpType) tpTypeProp.getValue();
		// TDVV sets baseDedupe and snapDynamic, TPVV sets baseTP and snapDynamic, and CPVV sets
		// snapDynamic only. Any other type, such as BASE or SNAP, leaves all three false.
		if (tpType == TPDTpType.TDVV) {

			this.baseDedupeProp.setValue(true);
			this.snapDynamicProp.setValue(true);

		} else if (tpType == TPDTpType.TPVV) {

			this.baseTPProp.setValue(true);
			this.snapDynamicProp.setValue(true);

		} else if (tpType == TPDTpType.CPVV) {

			this.snapDynamicProp.setValue(true);

		}
	}

	public void setUserCpgProp(TPDTemplateValueString userCpgProp) {
		this.userCpgProp = userCpgProp;
	}

	public void setUserAllocLimitProp(TPDTemplateValueNumber userAllocLimitProp) {
		this.userAllocLimitProp = userAllocLimitProp;
	}

	public void setUserAllocWarnProp(TPDTemplateValueNumber userAllocWarnProp) {
		this.userAllocWarnProp = userAllocWarnProp;
	}

	public void setCopyCpgProp(TPDTemplateValueString copyCpgProp) {
		this.copyCpgProp = copyCpgProp;
	}

	public void setCopyAllocLimitProp(TPDTemplateValueNumber copyAllocLimitProp) {
		this.copyAllocLimitProp = copyAllocLimitProp;
	}

	public void setCopyAllocWarnProp(TPDTemplateValueNumber copyAllocWarnProp) {
		this.copyAllocWarnProp = copyAllocWarnProp;
	}

	public TPDTemplateValueString getCpgProp() {
		return this.cpgProp;
	}

	public TPDTemplateValueNumber getAllocLimitProp() {
		return this.allocLimitProp;
	}

	public TPDTemplateValueNumber getAllocWarnProp() {
		return this.allocWarnProp;
	}

	public TPDTemplateValueNumber getSectorsPerTrackProp() {
		return this.sectorsPerTrackProp;
	}

	public TPDTemplateValueNumber getHeadsPerCylinderProp() {
		return this.headsPerCylinderProp;
	}

	public TPDTemplateValueNumber getVlunSectorSizeProp() {
		return this.vlunSectorSizeProp;
	}

	public TPDTemplateValueBool getPolStaleSnapshotProp() {
		return this.polStaleSnapshotProp;
	}

	public TPDTemplateValueBool getPolOneHostProp() {
		return this.polOneHostProp;
	}

	public TPDTemplateValueBool getPolTPBZeroProp() {
		return this.polTPBZeroProp;
	}

	public TPDTemplateValueNumber getCopySizeProp() {
		return this.copySizeProp;
	}

	public TPDTemplateValueNumber getCopySizePctProp() {
		return this.copySizePctProp;
	}

	public TPDTemplateValueNumber getUserSizeProp() {
		return this.userSizeProp;
	}

	/**
	 * Builds a new TPDTemplateValueEnum on each call, so editing the returned object does not
	 * change this template; to change the type, pass a value back through setTpTypeProp.
	 */
	public TPDTemplateValueEnum getTpTypeProp() {

		// baseTP and snapDynamic are both required, while baseDedupe may be null on its own and
		// then counts as false.
		if (this.baseTPProp == null || this.snapDynamicProp == null)
			return null;

		TPDTemplateValueEnum tpType = new TPDTemplateValueEnum();
		// The readOnly and unspecified flags are read from baseTPProp only.
		tpType.setReadOnly(this.baseTPProp.isReadOnly());
		tpType.setUnspecified(this.baseTPProp.isUnspecified());

		// The checks run in priority order. Dedupe true gives TDVV, the type setTpTypeProp takes
		// for it. Otherwise baseTP and snapDynamic both true give TPVV. Otherwise snapDynamic true
		// gives CPVV. With all three false the result stays UNKNOWN.
		TPDTpType type = TPDTpType.UNKNOWN;

		if (this.baseDedupeProp != null && this.baseDedupeProp.getValue())
			type = TPDTpType.TDVV;
		else if (this.baseTPProp.getValue() && this.snapDynamicProp.getValue())
			type = TPDTpType.TPVV;
		else if (this.snapDynamicProp.getValue())
			type = TPDTpType.CPVV;

		// Example: after setTpTypeProp with TPVV, baseTP and snapDynamic are true and baseDedupe
		// is false, so the second branch yields TPVV again. After setTpTypeProp with BASE, all
		// three are false and the result is UNKNOWN.
		tpType.setValue(type);

		return tpType;
	}

	public TPDTemplateValueString getUserCpgProp() {
		return this.userCpgProp;
	}

	public TPDTemplateValueNumber getUserAllocLimitProp() {
		return this.userAllocLimitProp;
	}

	public TPDTemplateValueNumber getUserAllocWarnProp() {
		return this.userAllocWarnProp;
	}

	public TPDTemplateValueString getCopyCpgProp() {
		return this.copyCpgProp;
	}

	public TPDTemplateValueNumber getCopyAllocLimitProp() {
		return this.copyAllocLimitProp;
	}

	public TPDTemplateValueNumber getCopyAllocWarnProp() {
		return this.copyAllocWarnProp;
	}

	public void setCompressionPolicy(TPDTemplateValueBool compressionPolicy) {
		this.compressionPolicy = compressionPolicy;
	}

	public TPDTemplateValueBool getCompressionPolicy() {
		return this.compressionPolicy;
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null)
			return false;
		
		if (!(obj instanceof TPDTemplateVolume))
			return false;
		
		// The TPDTemplate part is compared first, and only if it matches are the volume fields
		// cast and checked.
		if (!super.equalProperties(obj))
			return false;

		TPDTemplateVolume other = (TPDTemplateVolume) obj;

		// Each check passes the pair to TPDCompareUtil as it is, nulls included, and the first
		// pair that differs ends the method with false.
		if (!TPDCompareUtil.equalProperties(this.cpgProp, other.cpgProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.allocLimitProp, other.allocLimitProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.allocWarnProp, other.allocWarnProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.sectorsPerTrackProp, other.sectorsPerTrackProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.headsPerCylinderProp, other.headsPerCylinderProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.vlunSectorSizeProp, other.vlunSectorSizeProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.polStaleSnapshotProp, other.polStaleSnapshotProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.polOneHostProp, other.polOneHostProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.polTPBZeroProp, other.polTPBZeroProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.copySizeProp, other.copySizeProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.copySizePctProp, other.copySizePctProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.userSizeProp, other.userSizeProp))
			return false;

		// The provisioning type is compared through its three stored booleans, so two volumes
		// given the same TPDTpType with the same flags match here.
		if (!TPDCompareUtil.equalProperties(this.baseTPProp, other.baseTPProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.baseDedupeProp, other.baseDedupeProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.snapDynamicProp, other.snapDynamicProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.userCpgProp, other.userCpgProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.userAllocLimitProp, other.userAllocLimitProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.userAllocWarnProp, other.userAllocWarnProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.copyCpgProp, other.copyCpgProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.copyAllocLimitProp, other.copyAllocLimitProp))
			return false;

		if (!TPDCompareUtil.equalProperties(this.copyAllocWarnProp, other.copyAllocWarnProp))
			return false;

		return true;
	}

}
