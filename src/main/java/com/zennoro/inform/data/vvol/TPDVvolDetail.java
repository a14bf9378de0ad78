package com.zennoro.inform.data.vvol;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.provisioning.TPDVolume;

/**
 * Immutable VVol detail object, built through its {@link Builder}.
 */
@JsonDeserialize(builder = TPDVvolDetail.Builder.class)
public class TPDVvolDetail extends TPDVolume implements Immutable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Adds no state of its own. It only rejects a non-TPDVvolDetail argument before delegating to
	 * the base update; a null argument is ignored.
	 */
	public void update(Object obj)
	{
		if (obj == null)
			return;
		if (!(obj instanceof TPDVvolDetail))
		{
			throw new IllegalArgumentException("Invalid object " + obj.getClass().getName());
		}
		super.update(obj);
	}

	public boolean equalProperties(Object obj)
	{
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		// Requires both objects to be TPDVvolDetail, so a plain TPDVolume with identical
		// properties is never reported as equal.
		if (!(obj instanceof TPDVvolDetail))
			return false;

		try
		{
			// Any exception from the base comparison is logged and treated as a mismatch.
			if (!super.equalProperties(obj))
				return false;
		} catch (Exception e)
		{
			Logger.getLogger(TPDVvolDetail.class).error("Error in equalsProperties for " + getName(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Builder for this class. This builder is configured to support JSON
	 * deserialization.
	 */
	@JsonPOJOBuilder(withPrefix = "set") // Required for Jackson JSON
	public static class Builder extends TPDVolume.Builder
	{

		Builder(TPDVvolDetail copy) {
			super(copy);
			// The domain-allowed flag is forced to true even when copying an instance, so a VVol
			// detail always carries it.
			this.domainAllowed = true;
		}

		
		public Builder() {
			this.domainAllowed = true;
		}

		@Override
		public TPDVvolDetail build()
		{
			return new TPDVvolDetail(this);
		}		
	}

	protected TPDVvolDetail(Builder builder) {
		super(builder);
		// Reads the flag back from the builder, which both builder constructors set to true.
		this.domainAllowed = builder.geDomainAllowed();
		
	}

	/**
	 * {@link Builder} factory for {@link TPDVvolDetail}.
	 *
	 * @return builder
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Return a {@link Builder} re-using the contents of the provided instance.
	 *
	 * @param copy
	 *            instance
	 * @return builder
	 */
	public static Builder newBuilder(TPDVvolDetail copy) {
		// A null copy falls back to an empty builder rather than throwing.
		if (copy == null) {
			return newBuilder();
		}
		return new Builder(copy);
	}
	
}
