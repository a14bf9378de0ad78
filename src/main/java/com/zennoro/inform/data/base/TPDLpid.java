/*
 * Holds an immutable node, slot and port triple, built through a builder that interns each
 * instance so equal triples share one object. The all-zero triple is treated as invalid: its
 * getters report -1, and its string forms show the localized invalid text. Instances come from
 * numbers, from a copy via newBuilder(copy), from an "N:S:P" string via buildFrom, or from Jackson
 * through the same builder. equals, hashCode and compareTo use the raw stored fields, not the
 * masked getter values.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.util.TPDI18N;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * TPDLpid class. This class is used to hold the Node-Slot-Port information for connections and
 * ports of PCI devices.
 * 
 */
@JsonDeserialize(builder = TPDLpid.Builder.class)
public class TPDLpid implements TPDUpdateable, Comparable<TPDLpid>, Immutable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(TPDLpid.class);

	private final long node;
	private final long slot;
	private final long port;

	public long getNode() {
		// Returns -1 only in place of an all-zero triple; any other stored value, including a
		// builder default of -1, is returned unchanged.
		return isValidNSP() ? node : -1;
	}

	public long getSlot() {
		return isValidNSP() ? slot : -1;
	}

	public long getPort() {
		return isValidNSP() ? port : -1;
	}
	
	/**
	 * @return true unless node, slot and port are all zero
	 */
	public boolean isValidNSP() {
		return ((node != 0) || (slot != 0) || (port != 0));
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (!isValidNSP()) {
			buf.append(TPDI18N.INVALID_NSP());
		} else {
			// Joins the parts with colons: node 1, slot 2, port 3 gives "1:2:3", the form
			// buildFrom parses.
			buf.append(node);
			buf.append(":");
			buf.append(slot);
			buf.append(":");
			buf.append(port);
		}
		return buf.toString();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDLpid)) {
			return false;
		}
		TPDLpid other = (TPDLpid) obj;

		// Compares raw fields, so an all-zero lpid and a -1:-1:-1 lpid are unequal even though
		// both report -1 from their getters.
		if (this.node != other.node) {
			return false;
		}
		if (this.slot != other.slot) {
			return false;
		}
		if (this.port != other.port) {
			return false;
		}

		return true;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds each long to an int the way Long.hashCode does and combines them with 31, over the
		// same three fields that equals compares.
		int result = (int) (this.node ^ (this.node >>> 32));
		result = 31 * result + (int) (this.slot ^ (this.slot >>> 32));
		result = 31 * result + (int) (this.port ^ (this.port >>> 32));

		return result;
	}

	/**
	 * @see com.zennoro.inform.data.base.TPDUpdateable#equalProperties(java.lang.Object)
	 */
	@Override
	public boolean equalProperties(Object obj) {
		return equals(obj);
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(TPDLpid obj) {
		// Orders by node, then slot, then port, returning the difference of the first unequal
		// pair: 1:5:0 against 1:2:9 gives 3. A null argument compares as equal.
		if (obj == null) {
			return 0;
		} else if (this.node != obj.node) {
			return (int) (this.node - obj.node);
		} else if (this.slot != obj.slot) {
			return (int) (this.slot - obj.slot);
		} else if (this.port != obj.port) {
			return (int) (this.port - obj.port);
		} else {
			return 0;
		}
	}

	/**
	 * Concatenates the digits without separators, so 1:2:3 becomes "123".
	 */
	public String toStringNoColon() {
		StringBuilder buf = new StringBuilder();
		if (!isValidNSP()) {
			buf.append(TPDI18N.INVALID_NSP());
		} else {
			buf.append(node);
			buf.append(slot);
			buf.append(port);
		}
		return buf.toString();
	}

	@JsonPOJOBuilder(withPrefix = "set")
	public static final class Builder {
		/**
		 * A single static strong interner shared by every builder. build returns the first
		 * instance made for a given triple, and Guava's strong interner keeps its entries
		 * referenced.
		 */
		private static Interner<TPDLpid> interner = Interners.newStrongInterner();

		/**
		 * Unset parts default to -1, so newBuilder().build() yields -1:-1:-1, which isValidNSP
		 * accepts.
		 */
		private long node = -1;
		private long slot = -1;
		private long port = -1;

		Builder(TPDLpid copy) {
			this.node = copy.node;
			this.slot = copy.slot;
			this.port = copy.port;
		}

		public Builder() {
		}

		public Builder setNode(long node) {
			this.node = node;
			return this;
		}

		public Builder setSlot(long slot) {
			this.slot = slot;
			return this;
		}

		public Builder setPort(long port) {
			this.port = port;
			return this;
		}

		public TPDLpid build() {
			// Two build(1,2,3) calls return the same instance; this is sound only because the
			// fields are final.
			return interner.intern(new TPDLpid(this));
		}

	}

	TPDLpid(Builder builder) {
		this.node = builder.node;
		this.slot = builder.slot;
		this.port = builder.port;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * A null copy starts from scratch, giving a builder with all parts at -1.
	 */
	public static Builder newBuilder(TPDLpid copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder(copy);
		}
	}

	public static TPDLpid build(long node, long slot, long port) {
		return newBuilder()
				.setNode(node)
				.setSlot(slot)
				.setPort(port)
				.build();
	}

	/**
	 * Returns null for unusable input unless args[0] is true, in which case it returns a default
	 * -1:-1:-1 lpid. Only args[0] is read.
	 */
	public static TPDLpid buildFrom(@Nonnull String lpidString, Boolean... args) {
		TPDLpid lpid = null;
		if (StringUtils.isNotEmpty(lpidString)) {
			// The string must split into exactly three parts. String.split drops trailing empty
			// parts, so "1:2:" gives two parts and is rejected.
			List<String> nsp = Arrays.asList(lpidString.split(":"));
			if (nsp.size() == 3) {
				// A parse failure such as "1:x:3" is logged and leaves lpid null instead of
				// throwing.
				try {
					lpid = build(Long.parseLong(nsp.get(0)),
							Long.parseLong(nsp.get(1)),
							Long.parseLong(nsp.get(2)));
				} catch (Exception ex) {
					logger.warnf(5, "Port string %s contains a non parsable long", new Object[]{lpidString});
				}
			} else {
				logger.warnf(5, "Port string %s is not in a valid format. Valid format - N:S:P", new Object[]{lpidString});
			}
		}
		// This check is also reached for null or empty input, which skips parsing and logging
		// entirely.
		if (lpid==null && args!=null && args.length>0) {
			boolean emptyValue = args[0];
			if (emptyValue) {
				lpid = newBuilder().build();
			}
		}
		return lpid;
	}
}
