/*
 * Describes a named volume set in a migration: its volumes, the hosts it is exported to, LUN id
 * maps per host and per host set, and two TPDMigrationResult records for the export and unexport
 * steps, both starting QUEUED. The name is held by TPDBaseOp and decides the compareTo order,
 * while equals and hashCode look only at this class's own fields. Progress is the rounded mean of
 * the volumes' completion percentages. The volume and host list getters turn null into an empty
 * list, and the other getters return stored references directly.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown lets JSON with extra properties deserialize without error; it uses the
 * org.codehaus annotation, not the com.fasterxml one in TPDMigrationSystem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigrationVVSet extends TPDBaseOp implements Comparable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Both constructors leave this at -1 until setID stores a value.
	 */
	private long						setId				= -1;
	private String						domain				= null;
	private boolean						consistencyGroup;
	private List<TPDMigrationVolume>	migrationVolumes;
	private List<String>				exportHosts;
	private TPDMigrationResult			exportResult;
	private TPDMigrationResult			unexportResult;
	private boolean						objectSetFlag		= false;

	/**
	 * Both maps stay null until a setter stores one, and equals treats null as different from an
	 * empty map.
	 */
	private Map<String, Long>	hostExportsLunIdMap;
	private Map<String, Long>	hostSetExportsLunIdMap;

	public TPDMigrationVVSet()
	{
		// Even the no-argument constructor creates both results, so their getters return non-null
		// until a setter stores null.
		this.exportResult = new TPDMigrationResult(TPDMigrationVolumeState.QUEUED, TPDMigrationPhase.EXPORTING_TO_HOST.name());
		this.unexportResult = new TPDMigrationResult(TPDMigrationVolumeState.QUEUED, TPDMigrationPhase.OIU_UNEXPORT.name());
	}

	public TPDMigrationVVSet(final String vvSetName, final boolean consistencyGroup, final List<TPDMigrationVolume> vols,
			final List<String> exportHosts)
	{
		super(vvSetName);
		this.setId = -1;
		this.consistencyGroup = consistencyGroup;
		this.migrationVolumes = vols;
		this.exportHosts = exportHosts;
		this.exportResult = new TPDMigrationResult(TPDMigrationVolumeState.QUEUED, TPDMigrationPhase.EXPORTING_TO_HOST.name());
		this.unexportResult = new TPDMigrationResult(TPDMigrationVolumeState.QUEUED, TPDMigrationPhase.OIU_UNEXPORT.name());
	}

	public long getID()
	{
		return this.setId;
	}

	public void setID(final long _id)
	{
		this.setId = _id;
	}

	public String getDomain()
	{
		return this.domain;
	}

	public void setDomain(final String _domain)
	{
		this.domain = _domain;
	}

	public boolean getConsistencyGroup()
	{
		return this.consistencyGroup;
	}

	public void setConsistencyGroup(final boolean consistencyGroup)
	{
		this.consistencyGroup = consistencyGroup;
	}

	public List<TPDMigrationVolume> getMigrationVolumes()
	{
		if (this.migrationVolumes == null)
		{
			// Collections.emptyList is immutable, so callers must not add to the value returned
			// for a null list; a stored list is returned by reference.
			return Collections.emptyList();
		}
		return this.migrationVolumes;
	}

	public void setMigrationVolumes(final List<TPDMigrationVolume> _volInfo)
	{
		this.migrationVolumes = _volInfo;
	}

	public List<String> getExportHosts()
	{
		if (this.exportHosts == null)
		{
			return Collections.emptyList();
		}
		return this.exportHosts;
	}

	public void setExportHosts(final List<String> hostsToExport)
	{
		this.exportHosts = hostsToExport;
	}

	public TPDMigrationResult getExportResult()
	{
		return this.exportResult;
	}

	public void setExportResult(final TPDMigrationResult result)
	{
		this.exportResult = result;
	}

	public boolean getObjectSetFlag()
	{
		return this.objectSetFlag;
	}

	public void setObjectSetFlag(final boolean _objset)
	{
		this.objectSetFlag = _objset;
	}

	public int getPercentCompleted()
	{
		int total = 0;
		int cnt = 0;

		// A null or empty list returns 0 before the division, so cnt is never zero there.
		if (TPDCollectionUtil.nullOrEmpty(this.migrationVolumes))
			return 0;

		for (final TPDMigrationVolume migrationVolume : this.migrationVolumes)
		{
			total += migrationVolume.getPercentCompleted();
			cnt++;
		}
		// Float division then Math.round: volumes at 50, 51 and 100 sum to 201, and 201/3 = 67.0
		// gives 67, while 50 and 51 give 50.5, which rounds up to 51.
		return Math.round((float) total / (float) cnt);
	}

	public Map<String, Long> getHostExportsLunIdMap()
	{
		return this.hostExportsLunIdMap;
	}

	public void setHostExportsLunIdMap(final Map<String, Long> hostExportsLunIdMap)
	{
		this.hostExportsLunIdMap = hostExportsLunIdMap;
	}

	public Map<String, Long> getHostSetExportsLunIdMap()
	{
		return this.hostSetExportsLunIdMap;
	}

	public void setHostSetExportsLunIdMap(final Map<String, Long> hostSetExportsLunIdMap)
	{
		this.hostSetExportsLunIdMap = hostSetExportsLunIdMap;
	}

	public TPDMigrationResult getUnexportResult()
	{
		return this.unexportResult;
	}

	public void setUnexportResult(final TPDMigrationResult result)
	{
		this.unexportResult = result;
	}

	/**
	 * Only this class's fields are compared and the TPDBaseOp name is not, so two sets with
	 * different names but identical contents are equal even though compareTo orders them by name.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		if (this == o)
			return true;
		if (!(o instanceof TPDMigrationVVSet))
			return false;

		TPDMigrationVVSet other = (TPDMigrationVVSet) o;

		if (consistencyGroup != other.consistencyGroup)
			return false;
		if (objectSetFlag != other.objectSetFlag)
			return false;
		if (setId != other.setId)
			return false;

		if (!StringUtils.equals(domain, other.domain))
			return false;
		if (!TPDCompareUtil.equalsString(exportHosts, other.exportHosts))
			return false;
		if (exportResult != null ? !exportResult.equals(other.exportResult) : other.exportResult != null)
			return false;
		if (hostExportsLunIdMap != null ? !hostExportsLunIdMap.equals(other.hostExportsLunIdMap) : other.hostExportsLunIdMap != null)
			return false;
		if (hostSetExportsLunIdMap != null ? !hostSetExportsLunIdMap.equals(other.hostSetExportsLunIdMap) : other.hostSetExportsLunIdMap != null)
			return false;
		if (!TPDCompareUtil.equals(migrationVolumes, other.migrationVolumes))
			return false;
		if (unexportResult != null ? !unexportResult.equals(other.unexportResult) : other.unexportResult != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Starts from zero, since equals does not compare base class state.
		int result = 0;
		// The long id's upper and lower 32 bits are XOR-folded into one int, then each field that
		// equals compares is mixed in with the usual multiply-by-31 step.
		result = 31 * result + (int) (setId ^ (setId >>> 32));
		result = 31 * result + (domain != null ? domain.hashCode() : 0);
		result = 31 * result + (consistencyGroup ? 1 : 0);
		result = 31 * result + (migrationVolumes != null ? migrationVolumes.hashCode() : 0);
		result = 31 * result + (exportHosts != null ? exportHosts.hashCode() : 0);
		result = 31 * result + (exportResult != null ? exportResult.hashCode() : 0);
		result = 31 * result + (unexportResult != null ? unexportResult.hashCode() : 0);
		result = 31 * result + (objectSetFlag ? 1 : 0);
		result = 31 * result + (hostExportsLunIdMap != null ? hostExportsLunIdMap.hashCode() : 0);
		result = 31 * result + (hostSetExportsLunIdMap != null ? hostSetExportsLunIdMap.hashCode() : 0);
		return result;
	}

	// Orders by name; a null name sorts before any other
	@Override
	public int compareTo(Object o)
	{
		// A null argument sorts before this set, and any object that is not a TPDMigrationVVSet
		// sorts after it.
		if (o == null)
			return 1;
		if (this == o)
			return 0;
		if (!(o instanceof TPDMigrationVVSet))
			return -1;

		TPDMigrationVVSet other = (TPDMigrationVVSet) o;
		if (this.getName() == null)
			return (other.getName() == null) ? 0 : -1;

		// When both names are present, String.compareTo decides case-sensitively, character by
		// character, so "Set10" sorts before "Set2" and uppercase before lowercase.
		return (other.getName() == null) ? 1 : this.getName().compareTo(other.getName());
	}

}
