package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <code>TPDCreateVirtualCopyGroup</code> represents a command to create multiple
 * virtual copies as a group.
 */
public class TPDCreateVirtualCopyGroup extends TPDVirtualCopyOp {

	private static final long serialVersionUID = 1437450975428360295L;

	private boolean readOnly = false;
	private Map<String, String> copyToParent = null;
	private Map<String, Long> copyToId = null;

	/**
	 * Constructs a <code>TPDCreateVirtualCopyGroup</code> command.
	 * 
	 * @param parentToCopyName
	 *            {@link Map} which maps parent volumes to volume names the
	 *            virtual copies should be given.
	 * @param copyToId
	 *            Maps the copy volume names to volume ids. Can be left out if
	 *            it is not necessary to set explicit ids for the each volume
	 *            copy.
	 * @param retentionInterval
	 *            The retention interval(s) of the newly created virtual copy.
	 * @param expirationInterval
	 *            The expiration interval(s) of the newly created virtual copy.
	 * @param description
	 *            A comment for the newly created virtual copy.
	 * @param zeroDetect
	 *            Whether zero detection is enabled ops volume or not.
	 * @param readOnly
	 *            Whether the newly created virtual copy is read-only. Or
	 *            read/write.
	 */
	public TPDCreateVirtualCopyGroup(Map<TPDVolume, String> parentToCopyName,
			Map<String, Long> copyToId, long retentionInterval,
			long expirationInterval, 
			String description,
			Boolean zeroDetect, 
			boolean readOnly) {
		super(null, retentionInterval, expirationInterval, description, zeroDetect);

		this.readOnly = readOnly;
		this.copyToParent = new HashMap<String, String>();
		// Counter gives each unnamed copy a distinct key, so several null names do not overwrite
		// each other in the map.
		AtomicLong counter = new AtomicLong();

		for (Map.Entry<TPDVolume, String> e : parentToCopyName.entrySet()) {
			TPDVolume v = e.getKey();

			// The requested copy mode must differ from the parent's mode: a read-only copy needs a
			// read/write parent and a read/write copy needs a read-only parent, otherwise
			// construction fails on the first mismatching volume.
			if (readOnly && v.isReadOnly())
				throw new RuntimeException(
						TPDI18N.getLocalizedString("Error.ONLY_RW_PARENT"));
			else if (!readOnly && !v.isReadOnly())
				throw new RuntimeException(
						TPDI18N.getLocalizedString("Error.ONLY_RO_PARENT"));

			// The first volume fixes the array UID; every later volume must share it, so all
			// copies in one group are made on one array.
			if (arrayUID == null)
				arrayUID = v.getParentUID();
			else if (!arrayUID.equals(v.getParentUID()))
				throw new RuntimeException(
						TPDI18N.getLocalizedString("Error.INV_VOL_SAME_INSERV"));

			// Keys are copy names, so two parents mapped to the same copy name keep only the last
			// one seen.
			String s = e.getValue();

			// Unnamed copies get a unique placeholder key
			if (s == null)
				copyToParent.put("PROP_###_NONE" + counter.getAndIncrement(), v.getName());
			else
				copyToParent.put(e.getValue(), v.getName());
		}

		// Stored as given; may be null when no explicit ids are needed.
		this.copyToId = copyToId;
	}

	/**
	 * Sets the parent volumes for the virtual copies which will be created.
	 * 
	 * @param copyToParent
	 *            {@link Map} which maps the volume names the virtual copies
	 *            should be given to {@link TPDVolume} parent names.
	 */
	public void setParent(Map<String, String> copyToParent) {
		this.copyToParent = copyToParent;
	}

	/**
	 * Sets the volume ids for the volume copies.
	 * 
	 * @param copyToId
	 *            Maps the copy volume names to volume ids. Can be left out if
	 *            it is not necessary to set explicit ids for the each volume
	 *            copy.
	 */
	public void setCopyToId(Map<String, Long> copyToId) {
		this.copyToId = copyToId;
	}

	/**
	 * Sets if the volume copies being created should be read-only.
	 * 
	 * @param readOnly
	 *            Create read-only volume copies.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Indicates if the copies is being created as read-only or read/write.
	 * 
	 * @return Whether this represents the creation of read-only volume copies.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Gets the formatted <tt>parent[:copy[:id]]</tt> entries.
	 * 
	 * @return Formated parent/copy entries.
	 */
	public List<String> getCopyToParent() {
		// Builds one entry per copy as parent, parent:copy, or parent:copy:id. For parent vol1,
		// copy snap1 and id 42 the entry is "vol1:snap1:42"; an unnamed copy yields just "vol1".
		// Order follows HashMap iteration, so it is not stable.
		List<String> list = new ArrayList<String>();

		if (copyToParent != null) {
			for (Map.Entry<String, String> en : copyToParent.entrySet()) {
				StringBuilder buf = new StringBuilder(en.getValue());

				// Placeholder keys are omitted, leaving only the parent name; an id can be
				// attached only to a named copy.
				if (!en.getKey().startsWith("PROP_###_NONE")) {
					buf.append(":").append(en.getKey());

					if (copyToId != null && copyToId.containsKey(en.getKey()))
						buf.append(":").append(copyToId.get(en.getKey()));
				}

				list.add(buf.toString());
			}
		}

		return list;
	}

	/**
	 * Gets a {@link List} of names which should be given the volume copies.
	 * 
	 * @return Names to the volume copies.
	 */
	public List<String> getCopyNames() {
		// Placeholder keys for unnamed copies are included here as they are.
		List<String> copyNames = new ArrayList<String>();

		if (copyToParent != null)
			copyNames.addAll(copyToParent.keySet());

		return copyNames;
	}

	/**
	 * Gets the volume ids for the volume copies.
	 * 
	 * @return Ids for each copy.
	 */
	public Map<String, Long> getCopyToId() {
		return copyToId;
	}
}
