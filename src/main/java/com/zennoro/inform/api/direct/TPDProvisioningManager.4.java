package com.zennoro.inform.api.direct;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.event.internal.TPDComponentID;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDPartialException;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.provisioning.op.TPDCreatePCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDPromoteCopy;
import com.zennoro.inform.data.provisioning.op.TPDResyncPCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeAL;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTpTypeConversion;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager for volume provisioning work on an array: modify, tune, virtual copy, physical copy and
 * removal. Each operation first looks up the connector from the volume's parent UID, and when no
 * connector is found the call quietly does nothing.
 */
public class TPDProvisioningManager extends TPDNotificationManager
		implements
			TPDProvisioningManagerIfc
{

	/**
	 * Only thin or dedup-provisioned volumes can be modified here. Parameter changes are sent
	 * before any grow, so a failed grow after a successful modify comes back as a partial failure
	 * and not as a plain error.
	 */
	@Override
	public void modifyVolume(TPDVolume volume, TPDSetVolumeTPVV setVolume)
			throws TPDException
	{
		if (!volume.isThinProvisioned() && !volume.isTdvvProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_TPVV_REQ")); }

		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// A missing connector returns without error, so the caller cannot tell it apart from
		// success.
		if (conn == null) { return; }
		String name = volume.getName();
		String newName = setVolume.getNewName();
		// The request must target the current name. A rename inside the modify step only takes
		// effect on the array after that call.
		setVolume.setName(name);
		boolean throwPartial = false;
		if (setVolume.isParamsSet()) {
			conn.modifyVolume(setVolume);
			// From this point the array has already been changed, so any later failure is only
			// partial.
			throwPartial = true;
		}
		try {
			if (setVolume.isGrowing()) {
				// The grow runs after the modify, so if a rename was applied it has to address the
				// volume by its new name.
				if (newName != null) {
					// update to newName if it was set
					setVolume.setName(newName);
				}
				conn.growVolume(setVolume);
			}
		} catch (TPDException ex) {
			if (throwPartial) {
				logger.error(ex.getMessage(), ex);
				throw new TPDPartialException(ex.getMessage());
			}
			throw ex;
		}
	}

	/**
	 * Tuning is refused for virtual copies, system-policy, peer or importing volumes, volumes the
	 * domain does not permit, and volumes with an active task.
	 */
	@Override
	public boolean isTuneAllowed(TPDVolume volume) throws TPDException
	{
		if (volume.isVirtualCopy()) { return false; }
		if (volume.isPolicySystem() || volume.isPeer() || volume.isImporting()) { return false; }
		if (!apiAdapter.isDomainOperationAllowed(volume, TPDOperation.VOLUME_TUNE)) { return false; }
		// any active tasks on the same volume
		if (anyActiveTasks(volume)) return false;

		return true;
	}

	@Override
	public void restartTuneVolume(TPDVolume volume) throws TPDException
	{
		if (volume.isThinProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_TPVV_NOT_ALLOW")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		conn.restartTuneVolume(new TPDBaseOp(name));
	}

	@Override
	public void rollbackTuneVolume(TPDVolume volume) throws TPDException
	{
		if (volume.isThinProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_TPVV_NOT_ALLOW")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		conn.rollbackTuneVolume(new TPDBaseOp(name));
	}

	/**
	 * Region tuning needs a BASE or CPVV volume, and only CPVV may also move copy space. Copy
	 * space and user space go out as separate requests.
	 */
	@Override
	public void tuneVolume(TPDVolume volume, TPDTuneVolumeAL tuneVolume)
			throws TPDException
	{
		TPDTpType tpType = volume.getTpType();
		if (tpType != TPDTpType.BASE && tpType != TPDTpType.CPVV) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_BASE_CPVV_REQ"));
		}
		if (tpType == TPDTpType.BASE && tuneVolume.getCopyCpg() != null) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.TUNE_CPY_NOT_ALLOW"));
		}
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		if (tuneVolume.getCopyCpg() != null) {
			String userCpg = tuneVolume.getUserCpg();
			// User CPG is cleared so that the first request moves only the copy space. It is put
			// back afterwards, and copy CPG is cleared so that the next request moves only the
			// user space.
			tuneVolume.setUserCpg(null);
			tuneVolume.setName(makeName(name, tuneVolume.getCount()));
			conn.tuneVolume(tuneVolume);
			tuneVolume.setCopyCpg(null);
			tuneVolume.setUserCpg(userCpg);
		}
		if (tuneVolume.getUserCpg() != null) {
			// A count of zero or more is narrowed to an int. One tune request is sent for each
			// generated name, each reusing the same request object.
			List<String> names = makeCreateVolumeNames(arrayUID, name,
					(int) tuneVolume.getCount());
			for (int i = 0; i < names.size(); i++) {
				tuneVolume.setName(names.get(i));
				conn.tuneVolume(tuneVolume);
			}
		}
	}

	@Override
	public void tuneVolume(TPDVolume volume, TPDTuneVolumeFP tuneVolume)
			throws TPDException
	{
		if (!volume.isFullyProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_FP_REQ")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		tuneVolume.setName(makeName(volume.getName(), tuneVolume.getCount()));
		conn.tuneVolume(tuneVolume);
	}

	@Override
	public void tuneVolume(TPDVolume volume, TPDTuneVolumeTPVV tuneVolume)
			throws TPDException
	{
		TPDTpType tpType = volume.getTpType();
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		tuneVolume.setName(makeName(name, tuneVolume.getCount()));
		// The single-SD option is forced when the volume cannot use two SDs, or when it is already
		// TPVV_SD1.
		if (!volume.isSupports2SD() || tpType == TPDTpType.TPVV_SD1) {
			tuneVolume.setOneSD(true);
		}
		conn.tuneVolume(tuneVolume);
	}

	@Override
	public void tuneVolume(TPDVolume volume,
			TPDTuneVolumeTpTypeConversion convertVolume) throws TPDException
	{
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		convertVolume.setName(makeName(name, convertVolume.getCount()));
		conn.tuneVolume(convertVolume);
	}

	@Override
	public boolean isFatConversionAllowed(TPDVolume fromVV) throws TPDException
	{
		if (fromVV.isFullyProvisioned()) { return false; }
		return isVVConversionAllowed(fromVV);
	}

	/**
	 * For a volume that is already dedup-provisioned, conversion only makes sense when compression
	 * or dedup is changing. The same rule applies to thin volumes in the thin check.
	 */
	@Override
	public boolean isDedupeConversionAllowed(TPDVolume fromVV,
			boolean compressionChanging, boolean dedupChanging)
			throws TPDException
	{
		if (fromVV.isTdvvProvisioned() && !compressionChanging && !dedupChanging) { return false; }
		return isVVConversionAllowed(fromVV);
	}

	@Override
	public boolean isThinConversionAllowed(TPDVolume fromVV,
			boolean isCompressionChanging, boolean isDedupChanging)
			throws TPDException
	{
		if (fromVV.isThinProvisioned() && !isCompressionChanging && !isDedupChanging) { return false; }
		return isVVConversionAllowed(fromVV);
	}

	/**
	 * Conversion also needs the volume to be outside remote copy and to have no exported virtual
	 * copy. After that it must pass the general tune check.
	 */
	private boolean isVVConversionAllowed(TPDVolume fromVV) throws TPDException
	{
		if (fromVV.isRemoteCopy()) return false;
		if (hasExportedVirtualCopy(fromVV)) return false;
		return isTuneAllowed(fromVV);
	}

	// ------------------LocalTask: Virtual Copy ------------------------

	@Override
	public boolean isVirtualCopyAllowed(TPDVolume volume) throws TPDException
	{
		if (volume.isPolicySystem() || volume.isPeer() || volume.isImporting()
				|| volume.isRemoteCopySnapshot()) { return false; }
		if (!apiAdapter.isDomainOperationAllowed(volume, TPDOperation.VCOPY_CREATE)) { return false; }
		TPDStorageArray array = (TPDStorageArray) dataStore.get(volume.getParentUID());
		if (array == null) return false;
		TPDLicense license = array.getLicense();
		if (license == null || !license.isVirtCopyEnabled()) { return false; }
		TPDConnector conn = apiAdapter.getConnector(array.getUID());
		// The version rules only apply when a connector exists. Without one, both version-limited
		// checks are skipped.
		if (conn != null && TPDValidationUtil.isValidVersion(array.getArrayUID(), "2.3.1", null)) {
			// 2.3.1 - CLI: Virtual Copy of a TPVV base volume is not allowed to be created without specifying cpg
			TPDTpType tpType = volume.getTpType();
			if (tpType == TPDTpType.TPVV && volume.getCopyCpgID() == -1) { return false; }
		}
		TPDVolumeType type = volume.getType();
		// A volume without snapshot space must either grow its snapshot space dynamically or
		// itself be a virtual copy. Null snapshot space counts as zero.
		long copySize = 0;
		if (volume.getSnapSpace() != null) copySize = volume.getSnapSpace().getTotal();
		if (!volume.isSnapDynamic() && type != TPDVolumeType.VIRT_COPY && copySize <= 0) return false;

		// 2.2.4 - CLI: It is not possible to create a virtual copy of a a read only virtual copy's children
		if (volume.isReadOnly() && volume.getRwChildID() != -1 && conn != null
				&& TPDValidationUtil.isValidVersion(array.getArrayUID(), null, "2.2.4")) return false;

		return true;
	}

	@Override
	public void createVirtualCopy(TPDCreateVirtualCopy createVcopy)
			throws TPDException
	{
		createVirtualCopy(createVcopy,
				TPDCollectionUtil.create(createVcopy.getId()));
	}

	@Override
	public void scheduleVirtualCopy(TPDCreateVirtualCopy createVcopy,
			TPDCreateSchedule createSchedule) throws TPDException
	{
		String arrayUID = createVcopy.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) return;
		conn.scheduleCopy(createVcopy, createSchedule);
	}

	@Override
	public void createVirtualCopyGroup(TPDCreateVirtualCopyGroup createGroup)
			throws TPDException
	{
		String arrayUID = createGroup.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createCopy(createGroup);
			// zero detect option only when -ro option is not selected
			List<String> copyNames = createGroup.getCopyNames();
			Boolean zeroDetectFlag = createGroup.isZeroDetect();
			// A null flag means zero detect was not asked for.
			if (zeroDetectFlag != null && zeroDetectFlag && !createGroup.isReadOnly()) {
				for (String copyName : copyNames) {
					TPDSetVirtualCopy setVcopy = new TPDSetVirtualCopy(copyName, -1L, -1L, null, null,
							true);
					conn.modifyVolume(setVcopy);
				}
			}
		}
	}

	@Override
	public void modifyVirtualCopy(TPDVolume volume,
			TPDSetVirtualCopy setVcopy) throws TPDException
	{
		if (volume.getType() != TPDVolumeType.VIRT_COPY) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_VCOPY_REQ")); }
		String name = volume.getName();
		setVcopy.setName(name);
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.modifyVolume(setVcopy);
		}
	}

	@Override
	public void promoteVirtualCopy(TPDPromoteCopy operation)
			throws TPDException
	{
		String arrayUID = operation.getVolume().getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.promoteCopy(operation);
		}
	}

	// ------------------LocalTask: Physical Copy ------------------------

	@Override
	public boolean isPhysicalCopyAllowed(TPDVolume parent, TPDVolume dest)
			throws TPDException
	{
		if (parent.isPeer() || parent.isImporting() || dest.isPeer()
				|| dest.isImporting() || parent.isRemoteCopySnapshot()) { return false; }
		// Domains are compared null-safe, so two volumes with no domain count as the same domain.
		if (parent.getUID().equals(dest.getUID())) return false;
		if (!StringUtils.equals(parent.getDomain(), dest.getDomain())) return false;
		if (dest.getType() == TPDVolumeType.VIRT_COPY) return false;

		if (!apiAdapter.isDomainOperationAllowed(parent, TPDOperation.PCOPY_CREATE)) { return false; }

		if (dest.isExported() || dest.isPolicySystem() || dest.isRemoteCopy()
				|| dest.isRemoteCopySnapshot()) { return false; }

		if (dest.getVirtualSpace().getTotal() < parent.getVirtualSpace().getTotal()) return false;
		if (dest.getType() == TPDVolumeType.PHYS_COPY) { return false; }

		// destination cannot be an ancestor or descendant
		List<TPDVolume> copies = getAllCopies(dest);
		// This relies on TPDVolume equality to find the parent among the destination's copies.
		if (copies.contains(parent)) return false;
		return true;

	}

	@Override
	public boolean isPhysicalCopyAllowed(TPDVolume parent, TPDVolume dest,
			boolean checkParent) throws TPDException
	{
		if (parent.getUID().equals(dest.getUID())) return false;
		if (checkParent) {
			if (parent.isPeer() || parent.isImporting()||parent.isRemoteCopySnapshot()) return false;
			if (!apiAdapter.isDomainOperationAllowed(parent, TPDOperation.PCOPY_CREATE)) return false;
		}

		if (dest.isPeer() || dest.isImporting() || dest.isExported()
				|| dest.isPolicySystem() || dest.isRemoteCopy()
				|| dest.isRemoteCopySnapshot()) { return false; }

		TPDVolumeType destType = dest.getType();
		if (destType == TPDVolumeType.VIRT_COPY
				|| destType == TPDVolumeType.PHYS_COPY) { return false; }
		if (!StringUtils.equals(parent.getDomain(), dest.getDomain())) return false;
		if (dest.getVirtualSpace().getTotal() < parent.getVirtualSpace().getTotal()) return false;
		// destination cannot be an ancestor or descendant
		List<TPDVolume> copies = getAllCopies(dest);
		if (copies.contains(parent)) return false;
		return true;
	}

	/**
	 * Checks only whether the volume can act as a physical-copy source. A read-only virtual copy
	 * cannot.
	 */
	@Override
	public boolean isPhysicalCopyAllowed(TPDVolume parent) throws TPDException
	{
		if (parent.isPeer() || parent.isImporting() || parent.isRemoteCopySnapshot()) { return false; }
		if (!apiAdapter.isDomainOperationAllowed(parent, TPDOperation.PCOPY_CREATE)) return false;

		TPDVolumeType type = parent.getType();
		long copySize = 0;
		if (parent.getSnapSpace() != null) copySize = parent.getSnapSpace().getTotal();
		if (!parent.isSnapDynamic() && type != TPDVolumeType.VIRT_COPY && copySize <= 0) return false;

		if (type == TPDVolumeType.VIRT_COPY && parent.isReadOnly()) return false;

		return true;
	}

	@Override
	public void createPhysicalCopy(TPDVolume parent, TPDVolume dest, boolean saveSnapshot,
			TPDOpXlatType priority) throws TPDException
	{
		String arrayUID = parent.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createCopy(new TPDCreatePCopy(parent.getName(), dest.getName(), saveSnapshot, priority));
			List<TPDComponentID> compID = new ArrayList<TPDComponentID>();
			compID.add(TPDComponentID.make(parent));
			compID.add(TPDComponentID.make(dest));
		}
	}

	/**
	 * Thin volumes are renamed through the TPVV modify, which can also set zero detect. Any other
	 * volume only gets a plain rename, and zeroDetect is ignored.
	 */
	@Override
	public void modifyPhysicalCopy(TPDVolume volume, String newName, Boolean zeroDetect)
			throws TPDException
	{
		if (volume.getType() != TPDVolumeType.PHYS_COPY) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_PCOPY_REQ")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			if (volume.isThinProvisioned()) {
				TPDSetVolumeTPVV setVolume = new TPDSetVolumeTPVV();
				setVolume.setName(volume.getName());
				setVolume.setNewName(newName);
				if (zeroDetect != null) {
					setVolume.setZeroDetect(zeroDetect);
				}
				conn.modifyVolume(setVolume);
			} else {
				conn.renameVolume(new TPDSingleParamOp(volume.getName(), newName));
			}
		}
	}

	/**
	 * Only a physical copy can be resynced. saveSnapshot is passed on to the array as given.
	 */
	@Override
	public void resyncPhysicalCopy(TPDVolume volume, boolean saveSnapshot)
			throws TPDException
	{
		if (volume.getType() != TPDVolumeType.PHYS_COPY) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_PCOPY_REQ"));
		}

		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			String name = volume.getName();
			conn.resyncCopy(new TPDResyncPCopy(name, saveSnapshot));
		}
	}

	@Override
	public void promotePhysicalCopy(TPDVolume volume) throws TPDException
	{
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.promoteCopy(new TPDPromoteCopy(volume));
		}
	}

	@Override
	public void stopPhysicalCopy(TPDVolume volume) throws TPDException
	{
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			String name = volume.getName();
			conn.stopCopy(new TPDBaseOp(name));
		}
	}

	// ------------------- Removal ------------------

	@Override
	public boolean isRemoveAllowed(TPDVolume parentVolume, TPDVolume volume) throws TPDException
	{
		if (volume.isPolicySystem()) return false;
		if (volume.isImporting()) return false;
		if (volume.isRemoteCopy()) return false;
	    Calendar retention = volume.getRetentionTime();
	    if (retention != null) {
	    	Calendar now = Calendar.getInstance();
	    	// Comparison is by instant. The time zone is aligned with the retention value so both
	    	// calendars read the same fields.
	    	now.setTimeZone(retention.getTimeZone());
		    // A retention time equal to now still blocks removal. Removal is allowed only once now
		    // is strictly after it.
		    if (now.after(retention) == false) return false;
	    }
		// A virtual copy with a known parent cannot be removed while a physical copy was made from
		// it.
		if (volume.isVirtualCopy() && parentVolume != null) {
			List<TPDVolume> children = getCopies(volume);
			// A null child list is treated as having no children, so removal is allowed.
			if (children == null) return true;
			for (TPDVolume child : children) {
				if (child.getCopyOfID() == volume.getID() && child.isPhysicalCopy())
					return false;
			}
		}

		return true;
	}
}
