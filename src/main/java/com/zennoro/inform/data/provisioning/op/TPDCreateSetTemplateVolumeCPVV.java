package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueBool;
import com.zennoro.inform.data.provisioning.TPDTemplateValueEnum;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;

/**
 * <code>TPDCreateSetTemplateVolumeCPVV</code> represents configuration settings
 * of {@link TPDVolume} objects.
 */
public final class TPDCreateSetTemplateVolumeCPVV extends TPDVolumeLdSettingsTemplateOp {

	/**
	 * This subclass declares no fields of its own; it only fills inherited copy space settings.
	 */
	private static final long serialVersionUID = 412937729963887909L;

	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeCPVV</code> template.
	 */
	public TPDCreateSetTemplateVolumeCPVV() {
	}

	/**
	 * Constructs a <code>TPDCreateSetTemplateVolumeCPVV</code> template.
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
	 * @param copyCpg
	 *            Specifies the copy CPG.
	 * @param copyWarn
	 *            Specifies allocatation warning for the copy portion of the
	 *            volume.
	 * @param copyLimit
	 *            Specifies allocation limit for the copy portion of the volume.
	 * @param userSize
	 *            Specifies user space size.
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
	public TPDCreateSetTemplateVolumeCPVV(String templateName,
			String description, boolean notListedPropsRO,
			TPDTemplateValueEnum tpType, TPDTemplateValueString copyCpg,
			TPDTemplateValueNumber copyWarn, TPDTemplateValueNumber copyLimit,
			TPDTemplateValueNumber userSize, TPDTemplateValueSetting raid,
			TPDTemplateValueSetting availability,
			TPDTemplateValueSetting setSize, TPDTemplateValueSetting stepSize,
			TPDTemplateValueSetting prefCh, TPDTemplateValueSetting rowSize,
			TPDTemplateValueBool staleSnapshots,
			TPDTemplateValueBool oneHost, TPDTemplateValueString diskPattern,
			TPDTemplateValueNumber spt, TPDTemplateValueNumber hpc,
			TPDTemplateValueNumber ssz) {
		// Copy space values are not passed to the superclass; they are set on inherited fields
		// afterwards, so this call must come first or those assignments would be lost.
		super(templateName, description, notListedPropsRO, tpType,
				userSize, raid,
				availability, setSize, stepSize, prefCh, rowSize,
				staleSnapshots, oneHost, diskPattern, spt, hpc, ssz);

		// The copy CPG, warning and limit fields are inherited and assigned directly here, since
		// the superclass constructor takes no copy space arguments.
		this.copyCpg = copyCpg;
		this.copyWarn = copyWarn;
		this.copyLimit = copyLimit;
	}
}
