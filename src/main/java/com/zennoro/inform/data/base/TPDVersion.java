/*
 * Immutable version value made only through its Builder, which Jackson also uses when reading
 * JSON, so every instance passes through Builder.build. build derives baseInt from base and hands
 * the new object to intern, which draws on the Builder's static map, counter and lock. Versions
 * render as text with or without their build and patch parts. compareTo orders tpd versions by
 * their dot-separated base numbers and then by the numeric build prefix, and orders all others by
 * plain string order of base. equals and hashCode cover the flag and text fields but not UID or
 * baseInt.
 */
package com.zennoro.inform.data.base;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.Interner;
import com.zennoro.inform.datastore.HPPersistentMap;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(builder = TPDVersion.Builder.class)
public class TPDVersion extends TPDNoStateNoIdBaseObject implements Comparable<TPDVersion>, Immutable {

	private static final long serialVersionUID = 1L;

	private final boolean tpd;
	private final int showlevel;
	private final String base;
	private final String fix;
	private final String build;
	private final String release;
	private final String patches;

	/**
	 * Holds the digits of base with the dots removed, for example "3.2.1" gives 321. compareBase
	 * uses it only when the part-wise parse of base fails.
	 */
	private final int baseInt;

	/**
	 * Starts a builder preloaded with this version's fields for making a modified copy; this
	 * object stays unchanged.
	 */
	public Builder buildFrom() {
        return newBuilder(this);
    }

	public boolean isTpd() {
		return tpd;
	}

	public int getShowLevel() {
		return showlevel;
	}

	public String getBase() {
		return base;
	}

	public String getFix() {
		return fix;
	}

	public String getBuild() {
		return build;
	}

	public String getRelease() {
		return release;
	}
	
	public String getPatches() {
		return patches;
	}

	public String toStringWithBuild(boolean timestamp) {
		StringBuilder buf = new StringBuilder(base);

		if (fix != null) {
			buf.append(".").append(fix);
		}
		if (build != null) {
			buf.append(".").append(timestamp ? build : build.split("-")[0]);
		}
		appendRelease(buf);
		return buf.toString();
	}

	public String toStringWithBuildAndPatch(boolean timestamp) {
		StringBuilder buf = new StringBuilder(toStringWithBuild(timestamp));
		appendPatches(buf);
		return buf.toString();
	}

	/**
	 * Leaves out build and patches, so the example above gives "3.2.1 (GA)".
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder(base);

		if (fix != null) {
			buf.append(".").append(fix);
		}
		appendRelease(buf);
		return buf.toString();
	}

	private void appendRelease(StringBuilder buf) {
		if (release != null) {
			buf.append(" (").append(release).append(")");
		}
	}
	
	private void appendPatches(StringBuilder buf) {
		if (!StringUtils.isBlank(patches)) {
			buf.append("+").append(patches);
		}
	}

	/**
	 * Compares the superclass properties first, then the flag, the show level, and the base,
	 * build, release and patch strings, each null-tolerant through StringUtils.equals.
	 */
	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDVersion)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}

		TPDVersion other = (TPDVersion) obj;

		if (this.tpd != other.tpd) {
			return false;
		}
		if (this.showlevel != other.showlevel) {
			return false;
		}
		if (!StringUtils.equals(this.base, other.base)) {
			return false;
		}
		if (!StringUtils.equals(this.build, other.build)) {
			return false;
		}
		if (!StringUtils.equals(this.release, other.release)) {
			return false;
		}
		if (!StringUtils.equals(this.patches, other.patches)) {
			return false;
		}
		return true;
	}

	/**
	 * Requires the exact same class, so a subclass instance never equals a TPDVersion. hashCode
	 * hashes the same seven fields to stay consistent with this.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TPDVersion that = (TPDVersion) o;
		return tpd == that.tpd &&
				showlevel == that.showlevel &&
				Objects.equals(base, that.base) &&
				Objects.equals(fix, that.fix) &&
				Objects.equals(build, that.build) &&
				Objects.equals(release, that.release) &&
				Objects.equals(patches, that.patches);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tpd, showlevel, base, fix, build, release, patches);
	}

	/**
	 * A tpd version compares by base (see compareBase) and then by the numeric build. If either
	 * build is missing the result is 0, so compareTo can report 0 for versions that equals treats
	 * as different.
	 */
	@Override
	public int compareTo(TPDVersion obj) {
		if(equals(obj)) {
			return 0;
		}

		// Only this object's tpd flag picks the ordering; the flag on obj is not consulted.
		if(tpd) {
			int baseCompare = compareBase(obj);
			if (baseCompare != 0) {
				return baseCompare;
			}
			long thisBuild = getNumericBuild();
			long objBuild = obj.getNumericBuild();

			// A build of -1 means absent. For example, builds "57-a" and "9" give 57 > 9, so the
			// result is 1.
			if (thisBuild != -1 && objBuild != -1) {
				if (thisBuild > objBuild) {
					return 1;
				} else if (thisBuild < objBuild) {
					return -1;
				}
			}
			return 0;
		}

		// Plain lexicographic order, so "10" sorts before "9"; base must be non-null here.
		return base.compareTo(obj.base);
	}

	/**
	 * These four helpers carry compareTo's rules, including its zero result when a tpd build is
	 * missing.
	 */
	public boolean lessThan(TPDVersion other) {
		return compareTo(other) < 0;
	}

	public boolean lessThanEquals(TPDVersion other) {
		return compareTo(other) <= 0;
	}

	public boolean greaterThan(TPDVersion other) {
		return compareTo(other) > 0;
	}

	public boolean greaterThanEquals(TPDVersion other) {
		return compareTo(other) >= 0;
	}

	public int compareBase(TPDVersion other) {
		if (tpd) {
			// Compares the dot-separated parts numerically, a missing part counting as 0; for
			// example "2.1.0" against "2.0.5" gives a positive result.
			if (base != null && other.base != null) {
				try {
					return compareBaseParts(base, other.base);
				} catch (NumberFormatException ex) {
					// Not numeric; use baseInt below.
				}
			}
			// Reached when either base is null or a part is not a number. It subtracts the
			// digit-joined integers, for example 321 - 320 = 1.
			return baseInt - other.baseInt;
		}
		return base.compareTo(other.base);
	}

	/**
	 * Splits on literal dots and pads the shorter list with zeros, so "4" against "4.0.0" gives 0.
	 * Long.parseLong throws NumberFormatException on any non-digit part, and compareBase catches
	 * it.
	 */
	private static int compareBaseParts(String a, String b) {
		String[] aParts = a.split("\\.");
		String[] bParts = b.split("\\.");
		for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
			long aPart = i < aParts.length ? Long.parseLong(aParts[i]) : 0;
			long bPart = i < bParts.length ? Long.parseLong(bParts[i]) : 0;
			if (aPart != bPart) {
				return aPart < bPart ? -1 : 1;
			}
		}
		return 0;
	}

	public boolean isBaseEquals(String other) {
		return TPDStringUtil.nonNullEquals(this.base, other);
	}

	/**
	 * Parses the part of build before the first dash, so "57-x" gives 57. A non-numeric prefix
	 * throws NumberFormatException out of compareTo.
	 */
	private long getNumericBuild() {
		if(build == null) {
			return -1;
		}
		return Long.parseLong(build.split("-")[0]);
	}

	
    /**
     * Jackson maps each JSON property to the matching setX method and then calls build, so
     * deserialized versions go through intern like any other. The interner map, counter and lock
     * are static, and so are shared by every builder.
     */
    @JsonPOJOBuilder(withPrefix = "set")
	public static class Builder<T extends Builder> extends TPDNoStateNoIdBaseObject.Builder<Builder> implements Interner<TPDVersion> {
		private static HPPersistentMap<TPDVersion, TPDVersion> interner = HPPersistentMap.EMPTY;
        private static AtomicInteger counter = new AtomicInteger(0);
        private static final Object INTERN_LOCK = new Object();

		private boolean tpd = false;
		/**
		 * Stays at -1 until setShowLevel is called.
		 */
		private int showlevel = -1;
		private String base = null;
		private String fix = null;
		private String build = null;
		private String release = null;
		private String patches = null;
		private int baseInt;

        /**
         * Also copies baseInt, which build recomputes from base whenever base parses as an
         * integer.
         */
        Builder(TPDVersion copy) {
            super(copy);
            this.tpd = copy.tpd;
            this.showlevel = copy.showlevel;
            this.base = copy.base;
            this.fix = copy.fix;
            this.build = copy.build;
            this.release = copy.release;
            this.patches = copy.patches;
            this.baseInt = copy.baseInt;
        }

        public Builder() {
        }
        

		public Builder setTpd(boolean tpd) {
			this.tpd = tpd;
			return this;
		}

		public Builder setShowLevel(int showlevel) {
			this.showlevel = showlevel;
			return this;
		}

		public Builder setBase(String base) {
			this.base = base;
			return this;
		}

		public Builder setFix(String fix) {
			this.fix = fix;
			return this;
		}

		public Builder setBuild(String build) {
			this.build = build;
			return this;
		}

		public Builder setRelease(String release) {
			this.release = release;
			return this;
		}
		
		public Builder setPatches(String patches) {
			this.patches = patches;
			return this;
		}
		
		/**
		 * Overridden to return this builder type for chaining. It writes the UID field inherited
		 * from the base builder.
		 */
		@Override
		public Builder setUID(String uid) {
		    this.UID = uid;
		    return this;
		}

		// baseInt is derived from base in build(), so the given value is ignored.
		public Builder setBaseInt(int baseInt) {
			return this;
		}

		public TPDVersion build() {
			// A null base, or one such as "3.2.a" that does not parse, leaves baseInt as it was: 0
			// on a fresh builder, or the copied value.
			if (base != null) {
				try {
					baseInt = Integer.parseInt(base.replaceAll("\\.", ""));
				} catch (NumberFormatException ex) {
					// OK.
				}
			}
			return intern(new TPDVersion(this));
		}

        /**
         * These four accessors expose the static shared state through the Interner interface that
         * intern belongs to. setInterner replaces the map for every builder at once.
         */
        public AtomicInteger getCounter() {
            return counter;
        }

        public HPPersistentMap<TPDVersion, TPDVersion> getInterner() {
            return interner;
        }

        public Object getInternLock() {
            return INTERN_LOCK;
        }

        public void setInterner(HPPersistentMap<TPDVersion, TPDVersion> internerMod) {
            interner = internerMod;
        }
	}

	/**
	 * Copies every builder field, so baseInt must already be derived; build does that before
	 * calling here.
	 */
	protected TPDVersion(Builder builder) {
	    super(builder);
		this.tpd = builder.tpd;
		this.showlevel = builder.showlevel;
		this.base = builder.base;
		this.fix = builder.fix;
		this.build = builder.build;
		this.release = builder.release;
		this.patches = builder.patches;
		this.baseInt = builder.baseInt;
	}

    /**
     * Returns new empty builder. No instances are created.
     */
	public static Builder newBuilder() {
		return new Builder<Builder>();
	}

    /**
     * Initialise builder with values copied from the object. No instances are created.
     */
	public static Builder newBuilder(TPDVersion copy) {
		if (copy == null) {
			return newBuilder();
		} else {
			return new Builder<Builder>(copy);
		}
	}
	
    /**
     * Lists every field except baseInt and UID, using Guava's toStringHelper.
     */
    public String toDebugString(){
        return com.google.common.base.Objects.toStringHelper(this).
        add("tpd", tpd).
        add("showlevel", showlevel).
        add("base", base).
        add("fix", fix).
        add("build", build).
        add("release", release).
        add("patches", patches).toString();
    }
	
}
