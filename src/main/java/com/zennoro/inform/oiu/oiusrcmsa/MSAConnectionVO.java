/*
 * Holds an array descriptor with connection and security flags, all set by the constructor and
 * changeable afterward.
 */
package com.zennoro.inform.oiu.oiusrcmsa;

import com.zennoro.inform.oiu.objects.SrcArrayVO;

public class MSAConnectionVO {

    private SrcArrayVO srcVO;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * directly.
     */
    boolean            isConnected;
    private boolean    secure;

    public SrcArrayVO getSrcVO() {
        return srcVO;
    }

    /**
     * Named setDstVO, but it writes the same field that getSrcVO returns.
     */
    public void setDstVO(SrcArrayVO srcVO) {
        this.srcVO = srcVO;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public void setSecure(boolean Secure) {
        this.secure = Secure;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public MSAConnectionVO(SrcArrayVO srcVO, boolean isConnected, boolean Secure) {
        this.srcVO = srcVO;
        this.isConnected = isConnected;
        this.secure = Secure;
    }
}
