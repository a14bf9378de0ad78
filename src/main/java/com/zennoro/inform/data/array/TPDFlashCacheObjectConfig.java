/*
 * Holds the flash cache policy and numeric id for a cached object; policy is NONE and id is 0
 * until set. setPolicyStr maps API text to a policy and ignores text it cannot map.
 * equalProperties compares id and policy plus the UID and name inherited from the base object.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDFlashCachePolicy;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDUpdateable;

import org.apache.commons.lang3.StringUtils;

public class TPDFlashCacheObjectConfig
    extends TPDNoStateNoIdBaseObject
    implements TPDUpdateable
{

    private static final long     serialVersionUID = 4421653068287714277L;

    private TPDFlashCachePolicy   policy           = TPDFlashCachePolicy.NONE;
    private long                  id;

    // ----------

    public TPDFlashCachePolicy getPolicy()
    {
        return policy;
    }

    public void setPolicy(final TPDFlashCachePolicy policy)
    {
        this.policy = policy;
    }

    // 3PAR API String items
    public void setPolicyStr(String s)
    {
        // enumOf returns null for unrecognised text, and the current policy is then left as it is.
        TPDFlashCachePolicy pol = TPDFlashCachePolicy.enumOf(s);
        if (pol != null)
        {
            this.policy = pol;
        }
    }

    public void setPolicyXlat(final TPDFlashCachePolicy pol)
    {
        this.policy = pol;
    }

    // ----------

    public long getId()
    {
        return id;
    }

    public void setId(final long id)
    {
        this.id = id;
    }

    // ----------

    @Override
    public boolean equalProperties(final Object obj)
    {
        if (obj instanceof TPDFlashCacheObjectConfig)
        {
            final TPDFlashCacheObjectConfig other = (TPDFlashCacheObjectConfig) obj;

            // UID and name use the null-safe StringUtils.equals, so two null values count as
            // equal; null obj fails the instanceof test and gives false.
            return (id == other.id && policy.equals(other.policy)
                && StringUtils.equals(getUID(), other.getUID()) && StringUtils.equals(
                getName(), other.getName()));
        }

        return false;
    }
}
