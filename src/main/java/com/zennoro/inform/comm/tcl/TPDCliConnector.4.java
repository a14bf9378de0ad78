package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.Lazy;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.CpgsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.LdsCreator;
import com.zennoro.inform.comm.tcl.translator.creators.provisioning.VolumesCreator;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDCpgHistory;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLd;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedVolume;
import com.zennoro.inform.data.user.TPDDomain;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * CLI-socket implementation of TPDConnector; public getters return null when the array UID is
 * unknown or a required command fails, and several return an empty list when the command succeeds
 * with no matches.
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

	private Lazy<UpdatingValue<List<String>>> updatingMigratedVolumes;

	@Override
	public List<TPDCpgHistory> getCpgHistory(final String cpgName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		TPDCliResponse getcpghist = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			getcpghist = cliSocket
					.sendCommandQuiet(TclDynamicCommands.GET_SPACE_HIST.get()
							.objectName(cpgName).build());

			// A failed or non-OK reply falls through to the null return after the socket closes.
			if (getcpghist != null && getcpghist.isStateOK()) {

				final List<TPDCpgHistory> objs = new ArrayList<>();

				final List<TclObjectList> cpgsHistList = getcpghist
						.getObjectsList();

				// The creator is built once per call because it issues its own scan-time query on
				// this socket.
				final CpgsCreator objectCreator = new CpgsCreator(arrayUID,
						getXlatMetaData(),
						getLatestVolumeDdrScanTimePerCPG(cliSocket));

				cpgsHistList.forEach((cpgHistData) -> {

					final TPDCpgHistory cpgHistory = new TPDCpgHistory();

					final TclObjectList timecpgData = TclXlatUtil
							.getObjectList(getTclIfcDataTracker(), cpgHistData,
									"getspacehistInd", "timecpg");

					cpgHistory.setTime(
							TclXlatUtil.getCalendar(getTclIfcDataTracker(), timecpgData, "getspacehistInd",
									"timecpg,secs", getTimeZone()));

					final TclObjectList valueList = TclXlatUtil.getObjectList(getTclIfcDataTracker(),
							cpgHistData, "getspacehistInd", "value");

					final TclObjectList cpginfoData = TclXlatUtil.getObjectList(getTclIfcDataTracker(), valueList,
							"getspaceInd", "cpginfo");

					final TPDCpg cpg = createCpg(cpginfoData, arrayUID, objectCreator);

					// Keeps only history entries whose CPG name equals the requested name, so an
					// unknown name gives an empty list, not null.
					if (cpg.getName().equals(cpgName)) {

						cpgHistory.setCpg(cpg);

						objs.add(cpgHistory);
					}
				});

				return objs;
			}
		}

		return null;
	}

	@Override
	public List<TPDVolume> getVolumes() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final VolumesCreator objectCreator = new VolumesCreator(arrayUID,
				getXlatMetaData());

		List<TclObjectList> getvvsetList = null;
		List<TclObjectList> getcpgList = null;
		List<TclObjectList> getvvcpgList = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			// get all vv sets
			if (super.isValidVersion("2.3.1", null)) {

				final TPDCliResponse getvvset = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);

				if (getvvset != null && getvvset.isStateOK()) {

					getvvsetList = getvvset.getObjectsList();
				}
			}

			// get all cpgs
			if (super.isValidVersion(null, "2.2.4")) {

				final TPDCliResponse getcpg = cliSocket
						.sendCommandQuiet(buildgetcpgcommand());

				if (getcpg != null && getcpg.isStateOK()) {

					getcpgList = getcpg.getObjectsList();
				}
			}

			// get all vv cpgs
			if (super.isValidVersion("3.1.1", null)) {

				final TPDCliResponse getvvcpg = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV_CPG.build());

				if (getvvcpg != null && getvvcpg.isStateOK()) {

					getvvcpgList = getvvcpg.getObjectsList();
				}
			}

			if (!objectCreator.hasSlicingFields()) {

				// get all vvs
				final TPDCliResponse getvv = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV.build());

				if (getvv != null && getvv.isStateOK()) {

					return createVolumes(getvv.getObjectsList(), getvvsetList, getcpgList, getvvcpgList, arrayUID,
							objectCreator);
				}
			}
			else {

				final List<TPDVolume> totalObjects = new ArrayList<>();

				long cursorId = 0;

				// Paged fetch: the first request uses cursor 0, and each reply carries the rows in
				// list 0 and the next cursor in element 1. The loop ends once the returned cursor
				// is 0. A successful reply with no object lists leaves the cursor unchanged, so
				// the same page is requested again.
				do {

					final TPDCliResponse getvv = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV.get()
							.slicing(objectCreator.getSlicingFields(), cursorId).build());

					// One failed page discards everything collected so far and returns null rather
					// than a partial list.
					if (getvv == null || !getvv.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getvv.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDVolume> objects = createVolumes(objectsList.getLists(0), getvvsetList,
								getcpgList, getvvcpgList, arrayUID, objectCreator);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						// The next cursor must be read after this page is stored; if it is not 0,
						// the next request resumes from it.
						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}
		}

		return null;
	}

	@Override
	public List<TPDCompactedVolume> getCompactedVolumes() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		List<String> getvvSlicingFields = null;

		if (isValidVersion("3.1.3.60", null)) {

			getvvSlicingFields = getSlicingFields(TPDCompactedVolume.class);
		}

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			if (getvvSlicingFields == null) {

				// get all vvs
				final TPDCliResponse getvv = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV.build());

				if (getvv != null && getvv.isStateOK()) {

					return createCompactVolumes(getvv.getObjectsList(), arrayUID, null);
				}
			}
			else {

				final List<TPDCompactedVolume> totalObjects = new ArrayList<>();

				long cursorId = 0;

				// Same paging contract as the volume fetch: the cursor comes from element 1, rows
				// from list 0, and any failed page makes the whole result null.
				do {

					final TPDCliResponse getvv = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV.get()
							.slicing(getvvSlicingFields, cursorId).build());

					if (getvv == null || !getvv.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getvv.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDCompactedVolume> objects = createCompactVolumes(objectsList.getLists(0), arrayUID,
								getvvSlicingFields);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}

			return null;
		}
	}

	// try-with-resource doesn't need else if null.
	@SuppressWarnings({ "PMD.AvoidDeeplyNestedIfStmts", "PMD.TooManyMethods", "PMD.AvoidRethrowingException",
			"PMD.NPathComplexity" })
	@Override
	public TPDVolume getVolume(final String volumeName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final VolumesCreator objectCreator = new VolumesCreator(arrayUID,
				getXlatMetaData());

		List<TclObjectList> getvvList = null;
		List<TclObjectList> getvvsetList = null;
		List<TclObjectList> getcpgList = null;
		List<TclObjectList> getvvcpgList = null;

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			TPDCliResponse getvv;

			if (objectCreator.hasSlicingFields()) {

				// A cursor of -1 asks for the sliced fields of just the named volume in one reply,
				// with no paging.
				getvv = cliSocket.sendCommandQuiet(
						TclDynamicCommands.GET_VV.get().objectName(volumeName)
								.slicing(objectCreator.getSlicingFields(), -1L).build());
			}
			else {

				// get specified volume
				getvv = cliSocket.sendCommandQuiet(
						TclDynamicCommands.GET_VV.get().objectName(volumeName).build());
			}

			if (getvv == null || !getvv.isStateOK()) {

				return null;
			}

			getvvList = getvv.getObjectsList();

			// get all vv sets
			if (super.isValidVersion("2.3.1", null)) {

				final TPDCliResponse getvvset = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);

				if (getvvset != null && getvvset.isStateOK()) {

					getvvsetList = getvvset.getObjectsList();
				}
			}

			// get all cpgs
			if (super.isValidVersion(null, "2.2.4")) {

				final TPDCliResponse getcpg = cliSocket
						.sendCommandQuiet(buildgetcpgcommand());

				if (getcpg != null && getcpg.isStateOK()) {

					getcpgList = getcpg.getObjectsList();
				}
			}

			// get specified vv cpgs
			if (super.isValidVersion("3.1.1", null)) {

				final TPDCliResponse getvvcpg = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_VV_CPG.get().objectName(volumeName).build());

				if (getvvcpg != null && getvvcpg.isStateOK()) {

					getvvcpgList = getvvcpg.getObjectsList();
				}
			}
		}

		// The volume is built only after the socket is closed. Anything other than exactly one
		// built volume, including several matches, yields null.
		if (getvvList != null && !getvvList.isEmpty()) {

			final List<TPDVolume> objs = createVolumes(getvvList, getvvsetList, getcpgList, getvvcpgList, arrayUID,
					objectCreator);

			if (objs != null && objs.size() == 1) {

				return objs.get(0);
			}
		}

		return null;
	}

	@Override
	public List<TPDVolume> getVolumes(final Collection<String> volumeNames) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final VolumesCreator objectCreator = new VolumesCreator(arrayUID,
				getXlatMetaData());

		final List<TclObjectList> getvvList = new ArrayList<>();
		List<TclObjectList> getvvsetList = null;
		List<TclObjectList> getcpgList = null;
		final List<TclObjectList> getvvcpgList = new ArrayList<>();

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			// One or two commands are sent per name: the volume, and from 3.1.1 its CPG data.
			// Names that fail or return nothing are skipped silently, so the result may be shorter
			// than the input.
			for (final String volumeName : volumeNames) {

				TPDCliResponse getvv;

				if (objectCreator.hasSlicingFields()) {

					getvv = cliSocket.sendCommandQuiet(
							TclDynamicCommands.GET_VV.get().objectName(volumeName)
									.slicing(objectCreator.getSlicingFields(), -1L).build());
				}
				else {

					// get specified volume
					getvv = cliSocket.sendCommandQuiet(
							TclDynamicCommands.GET_VV.get().objectName(volumeName).build());
				}

				if (getvv != null && getvv.isStateOK()) {

					final List<TclObjectList> getvvData = getvv.getObjectsList();

					if (!getvvData.isEmpty()) {

						// Only the first object of each reply is kept, so each name contributes at
						// most one volume.
						getvvList.add(getvvData.get(0));

						if (super.isValidVersion("3.1.1", null)) {

							final TPDCliResponse getvvcpg = cliSocket.sendCommandQuiet(
									TclDynamicCommands.GET_VV_CPG.get().objectName(volumeName).build());

							if (getvvcpg != null && getvvcpg.isStateOK()) {

								final List<TclObjectList> getvvCpgData = getvvcpg.getObjectsList();

								if (!getvvCpgData.isEmpty()) {

									getvvcpgList.add(getvvCpgData.get(0));
								}
							}
						}
					}
				}
			}

			// get all vv sets
			if (super.isValidVersion("2.3.1", null)) {

				final TPDCliResponse getvvset = cliSocket
						.sendCommandQuiet(TclPrebuiltCommands.GET_VV_SET);

				if (getvvset != null && getvvset.isStateOK()) {

					getvvsetList = getvvset.getObjectsList();
				}
			}

			// get all cpgs
			if (super.isValidVersion(null, "2.2.4")) {

				// Unlike the other volume getters, this uses the plain GET_CPG command and never
				// adds the -space parameter.
				final TPDCliResponse getcpg = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_CPG.build());

				if (getcpg != null && getcpg.isStateOK()) {

					getcpgList = getcpg.getObjectsList();
				}
			}
		}

		return createVolumes(getvvList, getvvsetList, getcpgList, getvvcpgList, arrayUID, objectCreator);
	}

	@Override
	public List<String> getMigratedVolumes() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		// Selects volumes whose key Migration0 matches any value, via the -ifkm parameter.
		final TPDCliResponse getvvResponse = sendCommandQuiet(
				TclDynamicCommands.GET_VV.get().parameter("-ifkm", "Migration0=*").build());

		// A failed, non-OK or empty reply all yield an empty list; null is returned only when the
		// array UID is missing.
		if (getvvResponse != null && getvvResponse.isStateOK() && !getvvResponse.isEmpty()) {

			final List<String> volNames = new ArrayList<>();

			final List<TclObjectList> getvvList = getvvResponse.getObjectsList();

			getvvList.forEach((getvv) -> volNames
					.add(TclXlatUtil.getString(getTclIfcDataTracker(), getvv, "getvvInd", "name")));

			return volNames;
		}

		return Collections.emptyList();
	}

	@Override
	public List<String> getCachedMigratedVolumes() {

		try {

			// Returns the latest cached value, or null if none exists yet or the read throws
			// IOException.
			return updatingMigratedVolumes.get().getLatestValue().orElse(null);
		}
		catch (final IOException e) {

			return null;
		}
	}

	private TclServerCommand buildgetcpgcommand() {

		TclCommandBuilder command = TclDynamicCommands.GET_CPG.get();

		// The -space parameter is added only from 3.2.1.76.
		if (super.isValidVersion("3.2.1.76", null)) {

			command = command.parameter("-space");
		}

		return command.build();
	}

	@Override
	public List<TPDLd> getLds() {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final LdsCreator objectCreator = new LdsCreator(arrayUID,
				getXlatMetaData());

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			if (!objectCreator.hasSlicingFields()) {

				// get all LDs
				final TPDCliResponse getld = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_LD.build());

				if (getld != null && getld.isStateOK()) {

					return createLds(getld.getObjectsList(), arrayUID, objectCreator);
				}
			}
			else {

				final List<TPDLd> totalObjects = new ArrayList<>();

				long cursorId = 0;

				do {

					final TPDCliResponse getld = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_LD.get()
							.slicing(objectCreator.getSlicingFields(), cursorId).build());

					if (getld == null || !getld.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getld.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDLd> objects = createLds(objectsList.getLists(0), arrayUID, objectCreator);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}
		}

		return null;
	}

	@Override
	public List<TPDCompactedLd> getCompactedLds() {
		
		return getCompactedLds(null, null);
	}
	
	@Override
	public List<TPDCompactedLd> getCompactedLds(TPDDomain domain) {
		
		// The domain name is sent as an equality filter; it takes effect only when slicing is
		// used.
		List<TPDCompactedLd> totalObjects =  getCompactedLds("domain", domain.getName());
		
		//Filter Compat LD's  if the version doesn't support filtering by domain name. 
		if (totalObjects != null && !isValidVersion("3.1.3.60", null)) {
			
			final List<TPDCompactedLd> filtered = totalObjects.stream()
					.filter(ld -> StringUtils.equals(ld.getDomain(), domain.getName()))
					.collect(Collectors.toList());
			
			return filtered;
		}

		return totalObjects;
	};

	@Override
	public List<TPDCompactedLd> getCompactedLds(TPDCpg cpg) {
	
		List<TPDCompactedLd> totalObjects =  getCompactedLds("cpgid", Long.valueOf(cpg.getID()));
		
		//Filter Compat LD's  if the version doesn't support filtering by CPG ID. 
		if (totalObjects != null && !isValidVersion("3.1.3.60", null)) {
			
			final List<TPDCompactedLd> filtered = totalObjects.stream()
					.filter(ld -> ld.getCpgID() == cpg.getID())
					.collect(Collectors.toList());
			
			return filtered;
		}

		return totalObjects;
		
	};

	private List<TPDCompactedLd> getCompactedLds(String filterName, Object filterValue) {
		

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}
		
		List<String> getldSlicingFields = null;

		if (isValidVersion("3.1.3.60", null)) {

			getldSlicingFields = getSlicingFields(TPDCompactedLd.class);
		}

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			// Without slicing fields the filter arguments are ignored and all LDs are fetched, so
			// the public overloads must filter the result themselves.
			if (getldSlicingFields == null) {

				// get all LDs
				final TPDCliResponse getld = cliSocket
						.sendCommandQuiet(TclDynamicCommands.GET_LD.build());

				if (getld != null && getld.isStateOK()) {

					return createCompactLds(getld.getObjectsList(), arrayUID, null);
				}
			}
			else {

				final List<TPDCompactedLd> totalObjects = new ArrayList<>();

				long cursorId = 0;

				// The builder is recreated on each pass because equalsFilter and slicing are
				// applied to it in place; reusing one builder across pages would stack the
				// parameters.
				do {
					TclCommandBuilder getldcommand = TclDynamicCommands.GET_LD.get();
					
					// A null filter name fetches every LD; the domain and CPG overloads pass a
					// field name and value here.
					if (filterName !=  null) {
						
						getldcommand.equalsFilter(filterName, filterValue);
					}
					
					getldcommand.slicing(getldSlicingFields, cursorId);

					final TPDCliResponse getld = cliSocket.sendCommandQuiet(getldcommand.build());

					if (getld == null || !getld.isStateOK()) {

						return null;
					}

					final List<TclObjectList> objectsLists = getld.getObjectsList();

					if (objectsLists != null && !objectsLists.isEmpty()) {

						final TclObjectList objectsList = objectsLists.get(0);

						final List<TPDCompactedLd> objects = createCompactLds(objectsList.getLists(0), arrayUID,
								getldSlicingFields);

						if (!objects.isEmpty()) {

							totalObjects.addAll(objects);
						}

						cursorId = objectsList.getLong(1);
					}

				} while (cursorId != 0);

				return totalObjects;
			}

			return null;
		}
	};

	@Override
	public List<TPDCompactedLd> getCompactedLds(Collection<Long> IDs) {
		
		// The server-side query is unfiltered, so ID filtering is always done locally; a null IDs
		// collection throws here.
		List<TPDCompactedLd> totalObjects = getCompactedLds();
		
		if (totalObjects == null) {

			return null;
		}

		final List<TPDCompactedLd> filtered = totalObjects.stream()
				.filter(ld -> IDs.contains(ld.getID()))
				.collect(Collectors.toList());
		
		return filtered;
	}

	// try-with-resource doesn't need else if null.
	@SuppressWarnings({ "PMD.TooManyMethods", "PMD.AvoidReassigningParameters" })
	@Override
	public TPDLd getLd(final String ldName) {

		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {

			return getLd(cliSocket, ldName);
		}
	}

	/**
	 * The socket passed in is not used; both commands go through this class's own
	 * sendCommandQuiet.
	 */
	@SuppressWarnings({ "PMD.TooManyMethods", "PMD.AvoidReassigningParameters" })
	public TPDLd getLd(final TPDCliSocket cliSocket, final String ldName) {

		final String arrayUID = getArrayUID();

		if (arrayUID == null) {

			return null;
		}

		final LdsCreator objectCreator = new LdsCreator(arrayUID,
				getXlatMetaData());

		TPDCliResponse getld;

		if (objectCreator.hasSlicingFields()) {

			getld = sendCommandQuiet(
					TclDynamicCommands.GET_LD.get().objectName(ldName).slicing(objectCreator.getSlicingFields(), -1L)
							.build());
		}
		else {

			// get specified LD
			getld = sendCommandQuiet(
					TclDynamicCommands.GET_LD.get().objectName(ldName).build());
		}

		if (getld != null && getld.isStateOK()) {

			final List<TPDLd> objs = createLds(getld.getObjectsList(), arrayUID, objectCreator);

			// If several LDs match, only the first is returned.
			if (objs != null && objs.size() > 0) {

				return objs.get(0);
			}
		}

		return null;
	}

	@Override
	public TPDLdSettings getLdSettings() {
		
		return makeLdSettings();
	}
}
