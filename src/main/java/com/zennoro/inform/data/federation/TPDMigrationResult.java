package com.zennoro.inform.data.federation;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Result of one migration phase for a volume or volume set: its state, the phase data (first the
 * phase name, later what the phase recorded), the ID of the entity it started (e.g. the import
 * task) and the last error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TPDMigrationResult implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private TPDMigrationVolumeState	state;
	private String					data;
	private String					entityID;
	private String					error;

	public TPDMigrationResult()
	{
	}

	/**
	 * Entity ID and error stay null until set.
	 */
	public TPDMigrationResult(final TPDMigrationVolumeState state, final String data)
	{
		this.state = state;
		this.data = data;
	}

	public TPDMigrationVolumeState getState()
	{
		return this.state;
	}

	public void setState(final TPDMigrationVolumeState state)
	{
		this.state = state;
	}

	public String getData()
	{
		return this.data;
	}

	public void setData(final String data)
	{
		this.data = data;
	}

	public String getEntityID()
	{
		return this.entityID;
	}

	public void setEntityID(final String entityID)
	{
		this.entityID = entityID;
	}

	public String getError()
	{
		return this.error;
	}

	public void setError(final String error)
	{
		this.error = error;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;
		// getClass rather than instanceof, so an instance of a subclass never equals a plain
		// result.
		if (o == null || getClass() != o.getClass())
			return false;

		final TPDMigrationResult other = (TPDMigrationResult) o;
		// The state is compared with ==; the three strings null-safely, two nulls counting as
		// equal.
		return state == other.state && StringUtils.equals(data, other.data)
				&& StringUtils.equals(entityID, other.entityID) && StringUtils.equals(error, other.error);
	}

	@Override
	public int hashCode()
	{
		// Same four fields as equals, so equal results hash alike.
		return Objects.hash(state, data, entityID, error);
	}
}
