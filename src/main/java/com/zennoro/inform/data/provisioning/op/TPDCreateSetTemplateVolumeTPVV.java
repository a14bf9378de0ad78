package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueBool;
import com.zennoro.inform.data.provisioning.TPDTemplateValueEnum;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;

/**
 * <code>TPDCreateSetTemplateVolumeTPVV</code> represents configuration settings
 * of {@link TPDVolume} objects.
 */
public final class TPDCreateSetTemplateVolumeTPVV extends TPDVolumeTemplateOp {

	private static final long serialVersionUID = -3613726320062908732L;

	/**
	 * Both flags stay null unless supplied, so a null result from the getters means the template
	 * does not set them.
	 */
	private TPDTemplateValueBool zeroFill = null;

	private TPDTemplateValueBool compressionPolicy = null;

	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeTPVV</code> template.
	 */
	public TPDCreateSetTemplateVolumeTPVV() {
	}

	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeTPVV</code> template without
	 * copy space settings.
	 */
	public TPDCreateSetTemplateVolumeTPVV(String templateName,
			String description, boolean notListedPropsRO,
			TPDTemplateValueEnum tpType, TPDTemplateValueString userCpg,
			TPDTemplateValueNumber userWarn, TPDTemplateValueNumber userLimit,
			TPDTemplateValueNumber userSize,
			TPDTemplateValueBool staleSnapshots,
			TPDTemplateValueBool oneHost, TPDTemplateValueBool zeroFill,
			TPDTemplateValueNumber spt, TPDTemplateValueNumber hpc,
			TPDTemplateValueNumber ssz, TPDTemplateValueBool compressionPolicy) {
		// Delegates with null copy CPG, warning and limit, so a template built this way leaves
		// copy space unspecified.
		this(templateName, description, notListedPropsRO, tpType, userCpg,
				userWarn, userLimit, null, null, null, userSize,
				staleSnapshots, oneHost, zeroFill, spt, hpc, ssz, compressionPolicy);
	}
	
	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeTPVV</code> template.
	 *
	 * @param templateName
	 *            Template name.
	 * @param description
	 *            Description to associate with this template.
	 * @param notListedPropsRO
	 *            Indicates if properties not listed with the <tt>set</tt>
	 *            touch-command are read-only.
	 * @param tpType
	 *            Specifies the type the user space will be created as.
	 * @param userCpg
	 *            Specifies the user CPG.
	 * @param userWarn
	 *            Specifies allocation warning for user space.
	 * @param userLimit
	 *            Specifies allocation limit for user space.
	 * @param copyCpg
	 *            Specifies the copy CPG.
	 * @param copyWarn
	 *            Specifies allocation warning for copy space.
	 * @param copyLimit
	 *            Specifies allocation limit for copy space.
	 * @param userSize
	 *            Specifies the user space size.
	 * @param staleSnapshots
	 *            Specifies if stale snapshots should be accepted.
	 * @param oneHost
	 *            Specifies if LD should be created one its own hosts.
	 * @param zeroFill
	 *            Specifies if TPVV should be zerofilled.
	 * @param spt
	 *            Specifies number of sectors per track.
	 * @param hpc
	 *            Specifies number of heads per cylinder.
	 * @param ssz
	 *            Specifies number of sectors per cylinder.
	 * @param compressionPolicy
	 *            Specifies the compression policy
	 */
	public TPDCreateSetTemplateVolumeTPVV(String templateName,
			String description, boolean notListedPropsRO,
			TPDTemplateValueEnum tpType, TPDTemplateValueString userCpg,
			TPDTemplateValueNumber userWarn, TPDTemplateValueNumber userLimit,
			TPDTemplateValueString copyCpg,
			TPDTemplateValueNumber copyWarn, TPDTemplateValueNumber copyLimit,
			TPDTemplateValueNumber userSize,
			TPDTemplateValueBool staleSnapshots,
			TPDTemplateValueBool oneHost, TPDTemplateValueBool zeroFill,
			TPDTemplateValueNumber spt, TPDTemplateValueNumber hpc,
			TPDTemplateValueNumber ssz,  TPDTemplateValueBool compressionPolicy) {
		// The superclass takes only the common volume values; user and copy space CPG, warning and
		// limit are assigned to inherited fields after this call returns.
		super(templateName, description, notListedPropsRO, tpType,
				userSize, staleSnapshots, oneHost, spt, hpc, ssz);

		// Inherited fields are written directly; any of these may be null, meaning unspecified in
		// the template.
		this.userCpg = userCpg;
		this.userWarn = userWarn;
		this.userLimit = userLimit;
		this.zeroFill = zeroFill;
		this.compressionPolicy = compressionPolicy;
		this.copyCpg = copyCpg;
		this.copyWarn = copyWarn;
		this.copyLimit = copyLimit;
	}
	
	/**
	 * Specifies if TPVV should be zerofilled.
	 * 
	 * @param zeroFill
	 *            A {@link TPDTemplateValueBool} object indicating if the TPVV should be zerofilled.
	 */
	public void setZeroFill(TPDTemplateValueBool zeroFill) {
		this.zeroFill = zeroFill;
	}

	/**
	 * Gets if TPVV should be zerofilled.
	 * 
	 * @return A {@link TPDTemplateValueBool} object indicating if the TPVV should be zerofilled.
	 */
	public TPDTemplateValueBool getZeroFill() {
		return zeroFill;
	}
	
	/**
	 * Specifies if tpvv should have compression enabled.
	 * 
	 * @param compressionPolicy
	 *            A {@link TPDTemplateValueBool} object representing a compression policy for the creation of the newly created TPVV.
	 */
	public void setCompressionPolicy(TPDTemplateValueBool compressionPolicy) {
		this.compressionPolicy = compressionPolicy;
	}

	/**
	 * Gets the specified compression policy for this volume.
	 * 
	 * @return A {@link TPDTemplateValueBool} object indicating the compression policy for this volume.
	 */
	public TPDTemplateValueBool getCompressionPolicy() {
		return compressionPolicy;
	}
}
