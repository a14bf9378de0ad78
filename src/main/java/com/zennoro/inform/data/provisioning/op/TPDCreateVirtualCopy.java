package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;

import java.util.List;

/**
 * <code>TPDCreateVirtualCopy</code> represents a command to create a virtual
 * copy of a {@link TPDVolume}.
 */
public class TPDCreateVirtualCopy extends TPDVirtualCopyOp {

	private static final long serialVersionUID = -2417053447758436670L;

	private String parentName = null;
	private TPDBaseObject parentObject = null;
	private boolean readOnly = false;
	private boolean rcopy = false;
	private boolean set = false;
	/**
	 * Non-null only when the parent is an object set.
	 */
	private List<String> setMembers = null;
	private String namePattern = null;
	/**
	 * -1 means no explicit id was requested.
	 */
	private long id = -1;

	/**
	 * Constructs a <code>TPDCreateVirtualCopy</code> command.
	 * 
	 * @param name
	 *            Name given to the newly created virtual copy.
	 * @param idLong
	 *            The volume id to give the volume being created.
	 * @param retentionInterval
	 *            The retention interval of the newly created virtual copy.
	 * @param expirationInterval
	 *            The expiration interval of the newly created virtual copy.
	 * @param description
	 *            A comment for the newly created virtual copy.
	 * @param zeroDetect
	 *            Whether zero detection is enabled ops volume or not.
	 * @param parent
	 *            The {@link TPDVolume} of which a virtual copy is created.
	 * @param readOnly
	 *            Whether the newly created virtual copy is read-only. Or
	 *            read/write.
	 */
	public TPDCreateVirtualCopy(String name, long idLong, long retentionInterval,
			long expirationInterval, String description, Boolean zeroDetect,
			TPDVolume parent, boolean readOnly) {
		super(name, retentionInterval, expirationInterval, description,
				zeroDetect);

		// The array UID and parent name are taken from the volume, so parent must not be null or
		// construction throws NullPointerException.
		this.arrayUID = parent.getParentUID();
		this.parentName = parent.getName();
		this.parentObject = parent;
		this.readOnly = readOnly;
		// Only this constructor sets an explicit id; the others leave it at -1.
		this.id = idLong;
	}

	/**
	 * Constructs a <code>TPDCreateVirtualCopy</code> command.
	 * 
	 * @param namePattern
	 *            Name pattern for names of the volumes being created.
	 * @param retentionInterval
	 *            The retention interval(s) of the newly created virtual copy.
	 * @param expirationInterval
	 *            The expiration interval(s) of the newly created virtual copy.
	 * @param description
	 *            A comment for the newly created virtual copy.
	 * @param zeroDetect
	 *            Whether zero detection is enabled ops volume or not.
	 * @param parent
	 *            The {@link TPDObjectSet} of which virtual copies are created.
	 * @param readOnly
	 *            Whether the newly created virtual copy is read-only. Or
	 *            read/write.
	 */
	public TPDCreateVirtualCopy(String namePattern, 
			long retentionInterval,
			long expirationInterval, 
			String description,
			Boolean zeroDetect, 
			TPDObjectSet parent,
			boolean readOnly) {
		// A set copy passes a null name to the superclass; names come from namePattern instead.
		super(null, retentionInterval, expirationInterval, description,
				zeroDetect);

		// The set's command name, not its display name, is used as the parent name, and its member
		// list is captured at construction time.
		this.parentName = parent.getCmdName();
		this.arrayUID = parent.getParentUID();
		this.parentObject = parent;
		this.readOnly = readOnly;
		// Marks the parent name as a volume set so consumers read setMembers and namePattern.
		this.set = true;
		this.setMembers = parent.getMembers();
		this.namePattern = namePattern;
	}

	/**
	 * Constructs a <code>TPDCreateVirtualCopy</code> command.
	 * 
	 * @param namePattern
	 *            Name pattern for names of the volumes being created.
	 * @param retentionInterval
	 *            The retention interval(s) of the newly created virtual copy.
	 * @param expirationInterval
	 *            The expiration interval(s) of the newly created virtual copy.
	 * @param description
	 *            A comment for the newly created virtual copy.
	 * @param zeroDetect
	 *            Whether zero detection is enabled ops volume or not.
	 * @param parent
	 *            TPDRemoteCopyGroup of which virtual copies are created.
	 */
	public TPDCreateVirtualCopy(String namePattern,
			long retentionInterval,
			long expirationInterval, 
			String description,
			Boolean zeroDetect, 
			TPDRemoteCopyGroup parent) {
		// For a remote copy group the name pattern goes into the inherited name field rather than
		// namePattern, unlike the set constructor.
		super(null, retentionInterval, expirationInterval, description,
				zeroDetect);

		// The "rcgroup:" prefix distinguishes a remote copy group parent from a volume or set name
		// in the same parentName field.
		this.parentName = "rcgroup:" + parent.getDisplayName();
		this.arrayUID = parent.getArrayUID();
		this.parentObject = parent;
		// Copies of a remote copy group are always created read-only; there is no parameter to
		// change it.
		this.readOnly = true;
		this.rcopy = true;
		this.name = namePattern;
	}

	/**
	 * Sets the id of the volume being created.
	 * 
	 * @param id
	 *            Id for the newly created virtual copy.
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Sets the parent name of virtual copy operation.
	 * 
	 * @param parentName
	 *            Parent name of this operation.
	 */
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * Sets if created virtual copy(s) is read-only.
	 * 
	 * @param readOnly
	 *            Indicates if virtual copy(s) should be read-only.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Sets whether the parent name of this operation represents a volume set
	 * name.
	 * 
	 * @param set
	 *            If parent name is a volume set.
	 */
	public void setSet(boolean set) {
		this.set = set;
	}

	/**
	 * Gets the id of the volume being created.
	 * 
	 * @return Id for the newly created virtual copy.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Gets the name of the parent of the virtual copy being created.
	 * 
	 * @return Parent name of this operation.
	 */
	public String getParentName() {
		return parentName;
	}

	/**
	 * Gets the {@link TPDBaseObject} which represents the parent object.
	 * 
	 * @return The parent object.
	 */
	public TPDBaseObject getParentObject() {
		return parentObject;
	}
	
	/**
	 * Sets the {@link TPDBaseObject} which represents the parent object.
	 * @param parentObject
	 *            The parent object.
	 */
	public void setParentObject(TPDBaseObject parentObject) {
		this.parentObject = parentObject;
	}

	/**
	 * Gets if created virtual copy(s) is read-only.
	 * 
	 * @return Indicates if virtual copy(s) should be read-only.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Gets if created virtual copy(s) is created from a volume set.
	 * 
	 * @return Indicates if virtual copy(s) is created from a volume set.
	 */
	public boolean isSet() {
		return set;
	}

	/**
	 * Gets the members which needs to have virtualcopy made of if this request is a set.
	 * 
	 * @return A list of all the members belonging to this virtualcopy op if it is a set.
	 */
	public List<String> getSetMembers() {
		return setMembers;
	}

	/**
	 * Gets the pattern to use for master names when creating virtual copy(s).
	 * 
	 * @return Name pattern to use.
	 */
	public String getNamePattern() {
		return namePattern;
	}

	/**
	 * Indicates if the parent of this command is a remote copy group.
	 * 
	 * @return If parent is a TPDRemoteCopyGroup.
	 */
	public boolean isRemoteCopy() {
		return rcopy;
	}
}
