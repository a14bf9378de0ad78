package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueBool;
import com.zennoro.inform.data.provisioning.TPDTemplateValueEnum;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <code>TPDCreateSetTemplateVolumeBase</code> represents configuration settings
 * of {@link TPDVolume} objects.
 */
public final class TPDCreateSetTemplateVolumeBase extends TPDVolumeLdSettingsTemplateOp {

	private static final long serialVersionUID = -5704564688480475005L;

	/**
	 * Both copy fields stay null unless given, meaning the template leaves them unspecified.
	 */
	private TPDTemplateValueNumber copySize = null;
	private TPDTemplateValueNumber copySizePct = null;

	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeBase</code> template.
	 */
	public TPDCreateSetTemplateVolumeBase() {
	}

	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeBase</code> template.
	 * 
	 * @param templateName
	 *            Template name.
	 * @param description
	 *            Description to associate with this volume template.
	 * @param notListedPropsRO
	 *            Indicates if properties not listed with the <tt>set</tt>
	 *            touch-command are read-only.
	 * @param tpType
	 *            Specifies the type the user space will be created as.
	 * @param userSize
	 *            Specifies user space size.
	 * @param copySize
	 *            Specifies the copy space size.
	 * @param copySizePct
	 *            Specifies the copy space size in percent.
	 * @param raid
	 *            Specifies RAID setting.
	 * @param availability
	 *            Specifies availability state.
	 * @param setSize
	 *            Specifies chunklet set size.
	 * @param stepSize
	 *            Specifies chunklet step size.
	 * @param prefCh
	 *            Specifies preferred chunklet size.
	 * @param rowSize
	 *            Specifies row size.
	 * @param staleSnapshots
	 *            Specifies if stale snapshots should be accepted.
	 * @param oneHost
	 *            Specifies if LD should be created one its own hosts.
	 * @param diskPattern
	 *            Specifies PD disk selection pattern.
	 * @param spt
	 *            Specifies number of sectors per track.
	 * @param hpc
	 *            Specifies number of heads per cylinder.
	 * @param ssz
	 *            Specifies number of sectors per cylinder.
	 */
	public TPDCreateSetTemplateVolumeBase(String templateName,
			String description, boolean notListedPropsRO,
			TPDTemplateValueEnum tpType,
			TPDTemplateValueNumber userSize,
			TPDTemplateValueNumber copySize,
			TPDTemplateValueNumber copySizePct, TPDTemplateValueSetting raid,
			TPDTemplateValueSetting availability,
			TPDTemplateValueSetting setSize, TPDTemplateValueSetting stepSize,
			TPDTemplateValueSetting prefCh, TPDTemplateValueSetting rowSize,
			TPDTemplateValueBool staleSnapshots,
			TPDTemplateValueBool oneHost, TPDTemplateValueString diskPattern,
			TPDTemplateValueNumber spt, TPDTemplateValueNumber hpc,
			TPDTemplateValueNumber ssz) {
		// Everything except the two copy size values is passed up to the shared volume LD settings
		// base, whose argument order differs from this constructor's, so the parameters are
		// reordered here.
		super(templateName, description, notListedPropsRO, tpType,
				userSize, raid,
				availability, setSize, stepSize, prefCh, rowSize,
				staleSnapshots, oneHost, diskPattern, spt, hpc, ssz);

		// Copy size and copy size percentage are stored independently; nothing here stops both
		// from being set at once, so a consumer must decide which one wins.
		this.copySize = copySize;
		this.copySizePct = copySizePct;
	}

	/**
	 * Sets the size used for allocation when creating snapshot spaces of this
	 * volume.
	 * 
	 * @param copySize
	 *            Size used.
	 */
	public void setCopySize(TPDTemplateValueNumber copySize) {
		this.copySize = copySize;
	}

	/**
	 * Set the percentage of the size used for allocation when creating snapshot
	 * spaces of this volume.
	 * 
	 * @param copySizePct
	 *            Percentage of size to use.
	 */
	public void setCopySizePct(TPDTemplateValueNumber copySizePct) {
		this.copySizePct = copySizePct;
	}

	/**
	 * Gets the size (in bytes) to be allocated initially for the copy portion
	 * of the volume.
	 * 
	 * @return The size, or <tt>null</tt> if it is not set.
	 */
	public TPDTemplateValueNumber getCopySize() {
		return copySize;
	}

	/**
	 * Gets the size (in mebi-bytes) to be allocated initially for the copy
	 * portion of the volume.
	 * 
	 * @return The size, or <tt>-1</tt> if not available (perhaps it is not set).
	 */
	public long getCopySizeMB() {
		// Null means no copy size was set and yields -1; the stored value is treated as bytes and
		// converted to MB.
		if (copySize == null)
			return -1;
		else
			return TPDCapacityUnit.MB.valueOf(copySize.getValue(),
					TPDCapacityUnit.B);
	}

	/**
	 * Gets copy size percentage as an additional percentage of the user size.
	 * 
	 * @return The percentage.
	 */
	public TPDTemplateValueNumber getCopySizePct() {
		// Returned as stored, with no conversion; null means no percentage is set.
		return copySizePct;
	}
}
