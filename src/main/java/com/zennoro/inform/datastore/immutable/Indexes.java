/*
 * Defines named groupings of stored objects and reads the group for given values from the current
 * transaction's data. Each constant holds a function that turns an object into an array of values.
 * key() turns that array into a Key prefixed by the constant's name. get() builds the same kind of
 * Key from caller-supplied values and looks it up in the groupBy map of the ImmutableData held by
 * TransactionManager. The static helpers walk volume copy trees by calling get() on
 * VOLUME_ARRAY_PARENTID with a volume's array UID and ID, recursing into each returned copy.
 */
package com.zennoro.inform.datastore.immutable;

import com.github.krukow.clj_ds.PersistentMap;
import com.google.common.base.Function;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.task.TPDApplicationTask;
import com.zennoro.inform.datastore.HasUID;

import javassist.util.proxy.ProxyObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Indexes over TPDBaseObject: each constant maps an object to the values it is grouped by,
 * or to null when the object does not belong to the index.
 */
public enum Indexes {

	/**
	 * Key strings start with the constant's name, so renaming a constant or reordering the values
	 * it returns changes which stored groups match. Callers of get() must pass values in the same
	 * order and with the same string forms.
	 */
	CLASS_DOMAIN(o -> d(cls(o), domain(o))),
	CLASS_NAME(o -> d(cls(o), o.getName())),
	CLASS_PARENT(o -> d(cls(o), o.getParentUID())),
	CLASS_PARENT_DOMAIN(o -> d(cls(o), o.getParentUID(), domain(o))),
	CLASS_PARENT_NAME(o -> d(cls(o), o.getParentUID(), o.getName())),
	CLASS_PARENT_ID(o -> d(cls(o), o.getParentUID(), id(o))),
	CLASS_ID(o -> d(cls(o), id(o))),
	CLASS(o -> d(cls(o))),
	PARENT(o -> d(o.getParentUID())),


	/**
	 * Groups volumes under (array UID, ID of the volume they copy); a copyOfID of -1 keeps the
	 * volume out of this index. The helpers below use it to find a volume's direct copies.
	 */
	VOLUME_ARRAY_PARENTID(o -> {
		if (o instanceof TPDVolume) {
			final TPDVolume tpdVolume = (TPDVolume) o;
			final Long copyID = tpdVolume.getCopyOfID();
			if (copyID != -1)
				return d(o.getArrayUID(), copyID);
		}
		return null;
	}),

	PARENT_DOMAIN(o -> d(o.getParentUID(), domain(o))),
	/**
	 * The set type enters the key as its ordinal, so callers of get() pass the int ordinal, not
	 * the enum constant, to get a matching key string.
	 */
	OBJSECTSETTYPE_PARENT_NAME(o -> {
		if (o instanceof TPDObjectSet) {
			final TPDObjectSet objectSet = (TPDObjectSet) o;
			return d(objectSet.getType().ordinal(), objectSet.getParentUID(), objectSet.getName());
		}
		return null;
	}),

	VOLUMESBY_ARRAY_USERCPGID(o -> {
		if (o instanceof TPDVolume) {
			final TPDVolume volume = (TPDVolume) o;
			return d(volume.getArrayUID(), volume.getUserCpgID());
		}
		return null;
	}),

	VOLUMESBY_ARRAY_COPYCPGID(o -> {
		if (o instanceof TPDVolume) {
			final TPDVolume volume = (TPDVolume) o;
			return d(volume.getArrayUID(), volume.getCopyCpgID());
		}
		return null;
	}),

	/**
	 * Vluns with no host name are left out; the active flag is the last key part, so active and
	 * inactive vluns form separate groups.
	 */
	VLUNS_BY_ARRAY_HOSTNAME_ACTIVE(o -> {
		if (o instanceof TPDVlun) {
			final TPDVlun vlun = (TPDVlun) o;
			if (vlun.getHostName() != null)
				return d(vlun.getArrayUID(), vlun.getHostName(), vlun.isActive());
		}
		return null;
	}),

	APPTASKS_BY_RESOURCE_UID(o->{
		if (o instanceof TPDApplicationTask) {
			final TPDApplicationTask task = (TPDApplicationTask)o;
			if(task.getAssociatedResourceUID()!=null)return d(task.getAssociatedResourceUID());
		}
		return null;
	}),
	

	/**
	 * Each host-path index skips paths whose grouped field is null, returning null just as for an
	 * object of another type.
	 */
	HOSTPATHS_BY_ARRAY_LPID(o -> {
		if (o instanceof TPDHostPath) {
			final TPDHostPath hostPath = (TPDHostPath) o;
			if (hostPath.getPort() != null)
				return d(hostPath.getArrayUID(), hostPath.getPort());

		}
		return null;
	}),
	HOSTPATHS_BY_ARRAY_HOSTUID(o -> {
		if (o instanceof TPDHostPath) {
			final TPDHostPath hostPath = (TPDHostPath) o;
			if (hostPath.getHostUID() != null)
				return d(hostPath.getArrayUID(), hostPath.getHostUID());
		}
		return null;
	}),
	HOSTPATHS_BY_ARRAY_HOSTAGENTUID(o -> {
		if (o instanceof TPDHostPath) {
			final TPDHostPath hostPath = (TPDHostPath) o;
			if (hostPath.getHostAgentUID() != null)
				return d(hostPath.getArrayUID(), hostPath.getHostAgentUID());
		}
		return null;
	});


	private final Function<TPDBaseObject, Object[]> function;

	//`getID()` may throw a runtime exception; such objects, and an id of -1, give a null id.
	private static Long id(TPDBaseObject o) {
		final long id;
		try {
			id = o.getID();
			if (id == -1) return null;
		} catch (RuntimeException e) {
			return null;
		}
		return id;

	}

	/** An object's own class; a recorded object (a proxy) is kept under the class it records. */
	private static Class<?> cls(TPDBaseObject o) {
		return o instanceof ProxyObject ? o.getClass().getSuperclass() : o.getClass();
	}

	private static String domain(TPDBaseObject o) {
		String domain = o.getDomain();
		// A null domain is replaced by a fixed placeholder so objects without a domain still share
		// one group under the domain indexes.
		if (domain == null) domain = "DOMAIN_###_NONE";
		return domain;
	}

	Indexes(Function<TPDBaseObject, Object[]> function) {
		this.function = function;
	}


	/**
	 * Find the key for this object.
	 */
	public Key key(TPDBaseObject o) {
		// When the function returns null, Arrays.toString gives "null", so every excluded object
		// maps to the key made of the constant's name followed by null.
		final Object[] apply = function.apply(o);
		return Key.make(this, apply);
	}

	private static Object[] d(Object... as) {
		return as;
	}


	/**
	 * Get the items in this group
	 */
	@Nonnull
	public <T extends TPDBaseObject> FancyCollection<T> get(@Nonnull Object... key) {

		// Opens a transaction only when none is active and commits only the one it opened, so a
		// call inside a caller's transaction leaves that transaction open.
		boolean startedTransaction = false;
		if (!TransactionManager.inTransaction()) {
			TransactionManager.startTransaction();
			startedTransaction = true;
		}

		try {
			final ImmutableData base = TransactionManager.stores.get().data;
			final Key s = Key.make(this, key);
			@SuppressWarnings("unchecked") final PersistentMap<String, HasUID> baseMap = (PersistentMap) base.groupBy.get(s);

			// A missing group yields an empty collection that still carries the key.
			if (baseMap != null) return new FancyCollection<>(baseMap.values(), s);
			else return new FancyCollection<>(Collections.emptyList(), s);
		}
		finally {
			if (startedTransaction) TransactionManager.commit();
		}

	}

	/**
	 @return the number of this volume's descendants at any level
	 */
	public static int getVolumeDescendantCount(TPDVolume volume) {
		// Direct copies are volumes on the same array whose copyOfID equals this volume's ID; the
		// count adds each copy's own descendants plus the copies themselves. Example: A has copies
		// B and C, and B has copy D: D gives 0, B gives 0+1=1, C gives 0, A gives 1+0+2=3.
		int count = 0;
		List<TPDVolume> copies = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());
		for(TPDVolume copy : copies)
		{
			count += getVolumeDescendantCount(copy);
		}
		count += copies.size();
		return count;
	}

	/**
	 @return the list of this volume's descendants at any level
	 */
	public static List<TPDVolume> getVolumeDescendants(TPDVolume volume){
		// Pre-order: each child is added before its own descendants, so a copy always comes before
		// the copies made from it.
		List<TPDVolume> descendants = new ArrayList<>();
		List<TPDVolume> children = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());
		for(TPDVolume child : children){
			descendants.add(child);
			List<TPDVolume> grandchildren = getVolumeDescendants(child);
			descendants.addAll(grandchildren);
		}
		return descendants;
	}

	/**
	 * @return the list of this volume's remote descendants at any level
	 */
	public static List<TPDVolume> getRemoteCopyDescendants(TPDVolume volume){
		List<TPDVolume> remoteCopyDescendants = new ArrayList<>();
		// A volume that is not itself a remote copy has none; otherwise a descendant qualifies
		// only when it is a remote copy in the same remote copy group, compared with equals.
		if (!volume.isRemoteCopy()){
			return remoteCopyDescendants;
		}
		List<TPDVolume> descendants = getVolumeDescendants(volume);
		for(TPDVolume descendant : descendants){
			if(descendant.isRemoteCopy()){
				if(descendant.getRemoteCopyGroup().equals(volume.getRemoteCopyGroup())) remoteCopyDescendants.add(descendant);
			}
		}
		return remoteCopyDescendants;
	}

	/**
	 * @return the number of this volume's remote descendants at any level.
	 */
	public static int getRemoteCopyDescendantCount(TPDVolume volume){
		List<TPDVolume> copies = getRemoteCopyDescendants(volume);
		return copies.size();
	}

	/**
	 * @return the virtual copies that are remote copies.
	 */
	public static List<TPDVolume> getUsedRemoteCopyDescendants(TPDVolume volume) {
		List<TPDVolume> usedRemoteCopyDescendants = new ArrayList<>();
		// A virtual-copy volume returns an empty list; otherwise the result keeps descendants that
		// are both remote copies and virtual copies.
		if (volume.getType().equals(TPDVolumeType.VIRT_COPY)) {
			return usedRemoteCopyDescendants;
		}
		List<TPDVolume> descendants = getVolumeDescendants(volume);
		for(TPDVolume descendant : descendants){
			if(descendant.isRemoteCopy() && descendant.getType().equals(TPDVolumeType.VIRT_COPY)){
				usedRemoteCopyDescendants.add(descendant);
			}
		}
		return usedRemoteCopyDescendants;
	}

	public static boolean hasUsedRemoteCopyDescendants(TPDVolume volume) {
		// Same test as getUsedRemoteCopyDescendants without its early return for a virtual-copy
		// volume, stopping at the first match.
		List<TPDVolume> descendants = getVolumeDescendants(volume);
		for (TPDVolume descendant : descendants) {
			if (descendant.isRemoteCopy() && descendant.getType().equals(TPDVolumeType.VIRT_COPY)) {
				return true;
			}
		}
		return false;
	}

	public static int getExportedVCopiesCount(TPDVolume volume) {
		int count = 0;
		// Adds the matching descendants of each copy, then the direct copies that are both
		// exported and virtual copies.
		List<TPDVolume> copies = Indexes.VOLUME_ARRAY_PARENTID.get(volume.getArrayUID(), volume.getID());
		for(TPDVolume copy : copies)
		{
			count += getExportedVCopiesCount(copy);
		}
		for(TPDVolume copy : copies){
			if(copy.isExported() && copy.isVirtualCopy()) count++;
		}
		return count;
	}
}
