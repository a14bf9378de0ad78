package com.zennoro.inform.data.capacity;

/**
 * 
 * abstract base class for ratio calculation
 */


abstract class TPDRatio {
    

    /**
     * The display cap: ratios at or above this show as ">25:1".
     */
    public static final float MAX_RATIO = 25.0f;

    public abstract float getRatio();

    public abstract String getLimitedRatioAsString();
    
    /**
     * Ratios below 1:1 are raised to 1, and with no used space the ratio is 0 rather than -1.
     */
    protected float calculateRatio(long total, long used) {

        float result = 0;

        if (used > 0) {
            // never display values less than 1:1
            result = Math.max(1.0f, (1.0f*total)/used);
        }

        return result;
    }

    protected static String getLimitedRatioAsString(float ratio, boolean someDataWasWritten) {

        // negative Values are not allowed, but up to MAX_RATIO all values are possible.
        // values >= MAX_RATIO are shown as ">MAX_RATIO:1"
        
        String result = "--";  // results are only valid, if something was written or saved on HDs
        
        if(!(ratio < 0)) {
            if(!someDataWasWritten){
                return result;
            }
            if (ratio >= MAX_RATIO) {
                result = ">" + String.format ("%.0f", MAX_RATIO) + ":1";
            } else if (ratio > 1) {
                String sRatio;
                // Whole-number ratios print with no decimals, e.g. "3:1"; the rest print one
                // decimal, e.g. "2.5:1".
                if(ratio == (long)ratio) {
                   sRatio = String.format("%d", (long)ratio);
                } else {
                   sRatio = String.format("%.1f",ratio);
                }
                result =sRatio + ":1";
            } else {
                result = "1:1";
            }
                
           
        }
        return result;
    }
}
