/*
 * Describes changes to an existing host named by the base op: an optional new name, a persona ID
 * and descriptors. The constructor sets all three and the setters overwrite them as given.
 */
package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.host.TPDHostDescriptors;

public class TPDSetHost extends TPDBaseOp {

    private static final long serialVersionUID = 8473959556129801577L;

    private String newName = null;
    /**
     * Takes a raw persona ID; -1 is the same no-persona value that TPDCreateHost uses for a null
     * persona.
     */
    private long persona = -1;
    private TPDHostDescriptors descriptors = null;

    public TPDSetHost(String name, String newName, long persona, TPDHostDescriptors descriptors) {
        super(name);
        this.newName = newName;
        this.persona = persona;
        this.descriptors = descriptors;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setPersona(long persona) {
        this.persona = persona;
    }

    public void setDescriptors(TPDHostDescriptors descriptors) {
        this.descriptors = descriptors;
    }

    public String getNewName() {
        return newName;
    }

    public long getPersona() {
        return persona;
    }

    public TPDHostDescriptors getDescriptors() {
        return descriptors;
    }
}
