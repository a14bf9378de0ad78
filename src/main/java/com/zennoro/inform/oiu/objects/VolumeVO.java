/*
 * Value key describing a volume by cpgName and the thp and dedupe flags, with equals and hashCode
 * defined over all three so it can be used as a hash map or set key.
 */
package com.zennoro.inform.oiu.objects;

public class VolumeVO {
    private String  cpgName;
    private boolean thp;
    private boolean dedupe;

    /**
     * Arguments come in the order cpgName, dedupe, thp, which differs from the field order;
     * swapping the two booleans silently builds a different key.
     */
    public VolumeVO(String cpgName, boolean dedupe, boolean thp) {
        this.cpgName = cpgName;
        this.thp = thp;
        this.dedupe = dedupe;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cpgName == null) ? 0 : cpgName.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; a null cpgName
        // contributes 0.
        result = prime * result + (dedupe ? 1231 : 1237);
        result = prime * result + (thp ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        VolumeVO other = (VolumeVO) obj;
        if (cpgName == null) {
            if (other.cpgName != null) return false;
        }
        else if (!cpgName.equals(other.cpgName)) return false;
        if (dedupe != other.dedupe) return false;
        if (thp != other.thp) return false;
        return true;
    }
}
