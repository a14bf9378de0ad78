package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * <code>TPDCreateSetTemplateLd</code> represents configuration settings of
 * {@link TPDLogicalDisk} objects.
 */
public final class TPDCreateSetTemplateLd extends TPDLdSettingsTemplateOp {

	private static final long serialVersionUID = -5974293911559069740L;

	/**
	 * Null until set, which getSizeMB reports as -1.
	 */
	private TPDTemplateValueNumber size = null;

	/**
	 * Constructs a <code>TPDCreateSetTemplateLd</code> template.
	 */
	public TPDCreateSetTemplateLd() {
	}

	/**
	 * Constructs a <code>TPDCreateSetTemplateLd</code> template.
	 * 
	 * @param templateName
	 *            Template name.
	 * @param description
	 *            Description to associate with this object.
	 * @param notListedPropsRO
	 *            Indicates if properties not listed with the <tt>set</tt>
	 *            touch-command are read-only.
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
	 * @param diskPattern
	 *            Specifies PD disk selection pattern.
	 * @param size
	 *            Specifies template LD size.
	 */
	public TPDCreateSetTemplateLd(String templateName, String description,
			boolean notListedPropsRO, TPDTemplateValueSetting raid,
			TPDTemplateValueSetting availability, TPDTemplateValueSetting setSize,
			TPDTemplateValueSetting stepSize, TPDTemplateValueSetting prefCh,
			TPDTemplateValueSetting rowSize, TPDTemplateValueString diskPattern,
			TPDTemplateValueNumber size) {
		// The superclass owns all LD layout settings; this class adds just the template LD size.
		super(templateName, description, notListedPropsRO, raid, availability,
				setSize, stepSize, prefCh, rowSize, diskPattern);

		// Size is kept only here; the inherited LD settings are handed to the superclass first so
		// that this field is all the subclass adds.
		this.size = size;
	}

	/**
	 * Sets the size used to created the corresponding logical disk.
	 * 
	 * @param size
	 *            Size of the corresponding disk.
	 */
	public void setSize(TPDTemplateValueNumber size) {
		this.size = size;
	}

	/**
	 * Returns the size of the corresponding logical disk.
	 * 
	 * @return The logical disk size.
	 */
	public TPDTemplateValueNumber getSize() {
		return size;
	}

	/**
	 * Returns the size of the corresponding logical disk.
	 * 
	 * @return Logical disk size.
	 */
	public long getSizeMB() {
		// A null size means no size was set, reported as -1; otherwise the stored byte count is
		// converted to MB through TPDCapacityUnit, so a caller must treat -1 as "unset" and not as
		// a real size.
		if (size == null)
			return -1;
		else
			return TPDCapacityUnit.MB.valueOf(size.getValue(),
					TPDCapacityUnit.B);
	}
}
