package com.zennoro.inform.api.direct;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.exception.TPDPartialException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.layout.TPDVolumeChMap;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.TPDTemplateCPG;
import com.zennoro.inform.data.provisioning.TPDTemplateLD;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCompactCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.provisioning.op.TPDSetCpg;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.util.TPDI18N;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc {
	private ConcurrentHashMap<TPDLdSettingsOp, UpdatingValue<TPDEstimatedSpace>> updatingEstimatedSpace = new ConcurrentHashMap<>();
	private ConcurrentHashMap<TPDCpg, UpdatingValue<TPDBaseObject>> updatingEstimatedSpaceByDiskPattern = new ConcurrentHashMap<>();

	@Override
	public String getVolumeTemplateDomain(TPDTemplateVolume template) {
		if (template == null) {
			return null;
		}

		// Domain of the user CPG
		if (template.getUserCpgProp() != null) {
			TPDCpg cpg = dataStore.getByName(TPDCpg.class, template.getArrayUID(), template.getUserCpgProp().getValue());
			if (cpg != null && cpg.getDomain() != null) {
				return cpg.getDomain();
			}
		}

		// Fall back to the domain of the copy CPG
		if (template.getCopyCpgProp() != null) {
			TPDCpg cpg = dataStore.getByName(TPDCpg.class, template.getArrayUID(), template.getCopyCpgProp().getValue());
			if (cpg != null && cpg.getDomain() != null) {
				return cpg.getDomain();
			}
		}

		return null;
	}

	@Override
	public boolean isTemplateExists(TPDStorageArray array, String name) throws TPDException {
		if (array == null) {
			return false;
		}

		// A name counts as taken if any CPG, volume or LD template on the array already uses it.
		@SuppressWarnings("unchecked")
		final Class<? extends TPDBaseObject>[] classes = new Class[] { TPDTemplateCPG.class, TPDTemplateVolume.class,
				TPDTemplateLD.class };
		return dataStore.containsWithName(classes, array.getUID(), name);
	}

	@Override
	public IList<TPDAOConfiguration> getAdaptiveOptimizationConfigs(TPDStorageArray array) {
		return dataStore.get(TPDAOConfiguration.class, array.getUID());
	}

	@Override
	public TPDAOConfiguration getAdaptiveOptimizationConfigByName(TPDStorageArray array, String name) {
		return dataStore.getByName(TPDAOConfiguration.class, array.getUID(), name);
	}

	@Override
	public TPDAOConfiguration getAdaptiveOptimizationConfig(TPDCpg cpg) {
		final long cpgID = cpg.getID();
		final String arrayUID = cpg.getParentUID();

		// With adaptive optimization disabled for the array, no config is reported even if one is
		// stored.
		if (!TPDFeature.ADAPTIVE_OPTIMIZATION.isEnabled(arrayUID)) {
			return null;
		}

		final IList<TPDAOConfiguration> aoObjects = dataStore.get(TPDAOConfiguration.class, arrayUID);
		// Returns the first config that contains this CPG; no other match is considered.
		TPDAOConfiguration result = aoObjects.stream().filter(ao -> {
			return ao.containsCpg(cpgID);
		}).findFirst().orElse(null);

		return result;
	}

	@Override
	public boolean isAdaptiveOptimizationConfigExists(TPDStorageArray array, String name) throws TPDException {
		return dataStore.containsWithName(TPDAOConfiguration.class, array.getUID(), name);
	}

	@Override
	public TPDAOConfiguration getAdaptiveOptimizationConfig(String arrayUID, long AOCfgId) {
		// Lookup by id is also gated on the feature flag.
		if (!TPDFeature.ADAPTIVE_OPTIMIZATION.isEnabled(arrayUID)) {
			return null;
		}

		TPDBaseObject cfg = dataStore.getById(TPDAOConfiguration.class, arrayUID, AOCfgId);

		return (TPDAOConfiguration) cfg;
	}

	@Override
	public List<TPDCpg> getAdaptiveOptimizationConfigCpgs(String arrayUID, long AOCfgId) {
		List<TPDCpg> cpgs = null;
		// Returns null when AO is disabled or the config is missing, but returns a possibly empty
		// list when it exists.
		TPDAOConfiguration aoCfg = getAdaptiveOptimizationConfig(arrayUID, AOCfgId);
		if (aoCfg != null) {
			cpgs = new ArrayList<TPDCpg>();
			// A tier is present only when its name is set; a tier whose CPG id no longer resolves
			// is logged and skipped, so the list may hold fewer than three entries.
			if (aoCfg.getTier0cpgName() != null) {
				TPDCpg cpg = dataStore.getById(TPDCpg.class, arrayUID, aoCfg.getTier0cpgID());
				if (cpg != null) {
					cpgs.add(cpg);
				} else {
					logger.warnf("AO config %s tier 0 cpg with id %s for array %s doesn't exist", aoCfg.getName(),
							aoCfg.getTier0cpgID(), arrayUID);
				}
			}
			if (aoCfg.getTier1cpgName() != null) {
				TPDCpg cpg = dataStore.getById(TPDCpg.class, arrayUID, aoCfg.getTier1cpgID());
				if (cpg != null) {
					cpgs.add(cpg);
				} else {
					logger.warnf("AO config %s tier 1 cpg with id %s for array %s doesn't exist", aoCfg.getName(),
							aoCfg.getTier1cpgID(), arrayUID);
				}
			}
			if (aoCfg.getTier2cpgName() != null) {
				TPDCpg cpg = dataStore.getById(TPDCpg.class, arrayUID, aoCfg.getTier2cpgID());
				if (cpg != null) {
					cpgs.add(cpg);
				} else {
					logger.warnf("AO config %s tier 2 cpg with id %s for array %s doesn't exist", aoCfg.getName(),
							aoCfg.getTier2cpgID(), arrayUID);
				}
			}
		}
		return cpgs;
	}

	@Override
	public TPDVolumeChMap getVolumeChMap(TPDVolume volume) throws TPDException {
		TPDConnector conn = apiAdapter.getConnector(volume.getParentUID());
		// A missing connector means the array is not reachable; null is returned without an error.
		if (conn == null) {
			return null;
		}

		return conn.getVvChMap(volume.getName());
	}

	@Override
	public List<TPDVolumeChMap> getVolumesChMaps(TPDCpg cpg) throws TPDException {
		// Volume names are gathered before the connector check, so that lookup runs even when the
		// array has no connection.
		IList<TPDVolume> volumes = getVolumes(cpg);
		List<String> volumesNames = TPDCollectionUtil.makeNames(volumes);

		TPDConnector conn = apiAdapter.getConnector(cpg.getParentUID());
		// No connector means null, not an empty list.
		if (conn == null) {
			return null;
		}

		return conn.getVvChMap(volumesNames);
	}

	@Override
	public Optional<TPDEstimatedSpace> getEstimatedSpace(TPDStorageArray array, TPDLdSettingsOp ldSettings)
			throws TPDException {
		// One UpdatingValue per distinct settings object, so the map depends on TPDLdSettingsOp
		// equality; the expire listener removes the entry so the next call builds a fresh one. The
		// 30 and 29 arguments are passed as given.
		final UpdatingValue<TPDEstimatedSpace> updateEstimatedSpace = updatingEstimatedSpace
				.computeIfAbsent(ldSettings, settings -> {
					UpdatingValue<TPDEstimatedSpace> uv = UpdatingValue.create(
							() -> {
								return getEstimatedSpace(array.getUID(), settings);
							},
							"getEstimatedSpace", array.getIpAddress(), 30, 29);
					uv.addExpireListener(updatingEstimatedSpace::remove);
					return uv;
				});
		try {
			// An IOException from the cached value yields null rather than an Optional, so callers
			// must check for both.
			return updateEstimatedSpace.getLatestValue();
		} catch (IOException e) {
			return null;
		}
	}

	private TPDEstimatedSpace getEstimatedSpace(String arrayUID, TPDLdSettingsOp ldSettings) throws TPDException {
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		return (conn != null) ? (TPDEstimatedSpace) conn.getEstimatedSpace(ldSettings) : null;
	}

	@Override
	public TPDBaseObject getEstimatedSpace(TPDStorageArray array, TPDCpg cpg) throws TPDException {
		// Same per-key caching as above, keyed by the CPG, so CPG equality decides whether two
		// calls share an estimate.
		final UpdatingValue<TPDBaseObject> updateEstimatedSpace = updatingEstimatedSpaceByDiskPattern.computeIfAbsent(
				cpg, cpg1 -> {
					UpdatingValue<TPDBaseObject> uv = UpdatingValue.create(
							() -> {
								return getEstimatedSpace(array.getUID(), cpg1);
							},
							"getEstimatedSpace", array.getIpAddress(), 30, 29);
					uv.addExpireListener(updatingEstimatedSpaceByDiskPattern::remove);
					return uv;
				});
		try {
			// Unwraps the Optional with get(), which throws NoSuchElementException when no
			// estimate is present; an IOException returns null instead.
			return updateEstimatedSpace.getLatestValue().get();
		} catch (IOException e) {
			return null;
		}
	}

	private TPDBaseObject getEstimatedSpace(String arrayUID, TPDCpg cpg) throws TPDException {
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// The estimate is taken from the CPG's snapshot growth parameters, so a CPG without snap
		// grow data fails here.
		return (conn != null) ? conn.getEstimatedSpace(cpg.getSnapGrowData().getParams()) : null;
	}

	@Override
	public void createVLUN(TPDStorageArray array, TPDCreateVlun createVlun) throws TPDException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		final List<TPDCreateVlun> createVluns = new ArrayList<>();
		createVluns.add(createVlun);
		// A TPDMultipleException from the single-VLUN call is swallowed; other TPDExceptions still
		// propagate.
		try {
			createVlun(conn, createVlun);
		} catch (TPDMultipleException e) {
			// Ignored
		}
	}

	@Override
	public void createVLUNs(TPDStorageArray array, List<TPDCreateVlun> createVluns) throws TPDMultipleException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		createVluns(conn, createVluns);
	}

	@Override
	public void removeVLUN(TPDVlun vlun, boolean noVCN) throws TPDException {
		if (vlun == null) {
			return;
		}

		final String arrayUID = vlun.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		remove(conn, vlun, noVCN);
	}

	@Override
	public void removeVLUNs(List<TPDVlun> vluns, boolean noVCN) throws TPDException {
		// A null list is a no-op; an empty list does nothing either.
		if (vluns == null) {
			return;
		}

		// VLUNs are grouped by owning array so each connector is fetched once; arrays without a
		// connector are skipped silently.
		final Map<String, List<TPDVlun>> array2vluns = TPDMapUtil.parent2Objects(vluns);

		for (Map.Entry<String, List<TPDVlun>> entry : array2vluns.entrySet()) {
			final String arrayUID = entry.getKey();

			final TPDConnector conn = apiAdapter.getConnector(arrayUID);
			if (conn == null) {
				continue;
			}

			final List<TPDVlun> arrayVluns = entry.getValue();
			for (TPDVlun arrayVlun : arrayVluns) {
				remove(conn, arrayVlun, noVCN);
			}
		}
	}

	@Override
	public void createCpg(TPDStorageArray array, TPDCreateCpg createCpg) throws TPDException {
		// Request and name are validated before any connector lookup, so these errors are raised
		// even for unreachable arrays.
		if (createCpg == null) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_CPG_REQ"));
		}

		if (StringUtils.isEmpty(createCpg.getName())) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_CPG_NAME_REQ"));
		}

		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// With no connector the create is silently skipped.
		if (conn != null) {
			conn.createCpg(createCpg);
		}
	}

	@Override
	public void modifyCpg(TPDCpg cpg, TPDSetCpg setCpg) throws TPDException {
		final String arrayUID = cpg.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// Only when settings change does every unset field get filled from the CPG's current
			// state, so the array receives the full set rather than just the changed fields.
			if (setCpg.isSettingsChanged()) {
				// LD settings are needed to map the CPG's current actual values back to setting
				// choices.
				final TPDLdSettings ldSettings = getLdSettings(arrayUID);
				if (ldSettings == null) {
					throw new TPDException("Internal error: unable to get LD settings");
				}

				TPDSettingValue raidValue = setCpg.getRaid();
				if (raidValue == null) {
					raidValue = ldSettings.getRaid().findByActual(cpg.getRaid().getStateValue());
				}
				// A value that resolves to the default is sent as null; this applies equally to
				// values the caller supplied and to values read back from the CPG.
				if (raidValue != null && raidValue.isDefault()) {
					raidValue = null;
				}
				setCpg.setRaid(raidValue);

				TPDSettingValue availValue = setCpg.getAvail();
				if (availValue == null) {
					availValue = ldSettings.getAvailability().findByActual(cpg.getLdAvailability());
				}
				if (availValue != null && availValue.isDefault()) {
					availValue = null;
				}
				setCpg.setAvail(availValue);

				TPDSettingValue setSizeValue = setCpg.getSetSize();
				if (setSizeValue == null) {
					setSizeValue = ldSettings.getSetSize().findByActual(cpg.getLdSetSize());
				}
				if (setSizeValue != null && setSizeValue.isDefault()) {
					setSizeValue = null;
				}
				setCpg.setSetSize(setSizeValue);

				TPDSettingValue stepSizeValue = setCpg.getStepSize();
				if (stepSizeValue == null) {
					stepSizeValue = ldSettings.getStepSize().findByActual(cpg.getLdStepSize());
				}
				if (stepSizeValue != null && stepSizeValue.isDefault()) {
					stepSizeValue = null;
				}
				setCpg.setStepSize(stepSizeValue);

				TPDSettingValue prefChValue = setCpg.getPrefCh();
				if (prefChValue == null) {
					prefChValue = ldSettings.getPrefChunklets().findByActual(cpg.getLdPreferredChunklets());
				}
				if (prefChValue != null && prefChValue.isDefault()) {
					prefChValue = null;
				}
				setCpg.setPrefCh(prefChValue);

				TPDSettingValue rowSizeValue = setCpg.getRowSize();
				if (rowSizeValue == null) {
					rowSizeValue = ldSettings.getRowSize().findByActual(cpg.getLdRowSize());
				}
				if (rowSizeValue != null && rowSizeValue.isDefault()) {
					rowSizeValue = null;
				}
				setCpg.setRowSize(rowSizeValue);

				// The disk pattern is carried over from the CPG when the caller left it unset,
				// since settings changes are sent as a complete set.
				if (setCpg.getDiskPattern() == null) {
					setCpg.setDiskPattern(cpg.getDiskPattern());
				}
			}

			conn.modifyCpg(setCpg);
		}
	}

	@Override
	public void removeCpg(TPDCpg cpg, boolean removeLds) throws TPDException {
		remove(cpg, removeLds);
	}

	@Override
	public void compactCpg(TPDCpg cpg, TPDCompactCpg compactCpg) throws TPDException, TPDWarning {
		final String arrayUID = cpg.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// The request's names are replaced with just this CPG, discarding any names the caller
			// set.
			compactCpg.setNames(TPDCollectionUtil.create(cpg.getName()));
			conn.compactCpg(compactCpg);
		}
	}

	@Override
	public void checkScheduleBurstiness(String arrayUID, TPDCreateSchedule createSchedule) throws TPDException {
		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}
		conn.checkScheduleBurstiness(createSchedule);
	}

	@Override
	public void scheduleCompactCpg(List<TPDBaseObject> cpgList, TPDCompactCpg compactCpg,
			TPDCreateSchedule createSchedule) throws TPDException {
		final Map<String, List<TPDBaseObject>> byParentMap = TPDMapUtil.parent2Objects(cpgList);
		for (String parentUID : byParentMap.keySet()) {
			// Groups by parent array and issues one scheduled compact per array; the same
			// compactCpg object is reused, so its names hold only the last array's CPGs when the
			// loop ends.
			final List<String> cpgNames = TPDCollectionUtil.makeNames((Collection) byParentMap.get(parentUID));
			if (cpgNames == null || cpgNames.isEmpty()) {
				continue;
			}

			final TPDConnector conn = apiAdapter.getConnector(parentUID);
			if (conn == null) {
				continue;
			}

			// Overwrites the names on the shared request object on each pass.
			compactCpg.setNames(cpgNames);

			conn.scheduleCompactCpg(compactCpg, createSchedule);
		}
	}

	@Override
	public String checkCompactCpg(TPDCpg cpg, TPDCompactCpg compactCpg) throws TPDException {
		final String arrayUID = cpg.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// As in compactCpg, the check is limited to this single CPG.
			compactCpg.setNames(TPDCollectionUtil.create(cpg.getName()));
			return conn.checkCompactCpg(compactCpg);
		}
		return null;
	}

	@Override
	public TPDLdSettings getLdSettings(TPDStorageArray array) {
		if (array == null) {
			return null;
		}

		return getLdSettings(array.getUID());
	}

	@Override
	public boolean isVolumeIdAllowed(TPDStorageArray array, long id) {
		return !dataStore.containsWithId(TPDVolume.class, array.getUID(), id);
	}

	@Override
	public boolean isVolumeIdAllowed(TPDStorageArray array, long id, int count) {
		final List<Long> ids = new ArrayList<>();
		// Checks the contiguous range id through id+count-1; for example id 10 and count 3 checks
		// 10, 11 and 12. A count of zero or less gives an empty list.
		for (long i = 0; i < count; i++) {
			ids.add(id + i);
		}

		return dataStore.containsNoneWithIds(TPDVolume.class, array.getUID(), ids);
	}

	@Override
	public TPDVolume getBaseVolume(TPDVolume volume) throws TPDException {
		TPDVolume base = volume;
		if (volume == null) {
			return null;
		}

		// Walks parent links until the root; a volume without a parent is its own base.
		TPDVolume parent = (TPDVolume) getParent(volume);
		while (parent != null) {
			base = parent;
			parent = (TPDVolume) getParent(parent);
		}

		return base;
	}

	@Override
	public boolean hasVirtualCopy(TPDVolume vol) {
		return getCopiesCount(vol) > 0;
	}

	private boolean hasExportedVirtualCopy(TPDVolume vol) throws TPDException {
		// True when at least one exported virtual copy exists.
		final int count = Indexes.getExportedVCopiesCount(vol);
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createVolume(TPDStorageArray array, TPDCreateVolumeFP createVolume) throws TPDException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createVolume(createVolume);
		}
	}

	@Override
	public void createVolume(TPDStorageArray array, TPDCreateVolumeTPVV createVolume) throws TPDException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createVolume(createVolume);
		}
	}

	@Override
	public void modifyVolume(TPDVolume volume, TPDSetVolumeFP setVolume) throws TPDException {
		// Only fully provisioned volumes can be changed through this path.
		if (!volume.isFullyProvisioned()) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_FP_REQ"));
		}

		final String arrayUID = volume.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// A missing connector ends the call quietly, after the provisioning check has already
		// passed.
		if (conn == null) {
			return;
		}

		final String name = volume.getName();
		final String newName = setVolume.getNewName();

		// The rename is applied by modifyVolume first, so the grow step below must address the
		// volume by its new name when one was given; the current name is used only for the
		// parameter change.
		setVolume.setName(name);
		// Set once the parameter change has reached the array; a later grow failure is then
		// reported as TPDPartialException because the array is already partly modified.
		boolean throwPartial = false;
		if (setVolume.isParamsSet()) {
			conn.modifyVolume(setVolume);
			throwPartial = true;
		}

		try {
			if (setVolume.isGrowing()) {
				if (newName != null) {
					setVolume.setName(newName);
				}
				conn.growVolume(setVolume);
			}
		} catch (TPDException ex) {
			if (throwPartial) {
				logger.error(ex.getMessage(), ex);
				throw new TPDPartialException(ex.getMessage());
			} else {
				throw ex;
			}
		}
	}

}
