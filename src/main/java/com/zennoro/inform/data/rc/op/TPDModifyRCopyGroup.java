/*
 * Collects every change to make to one remote-copy group in a single op: lists of policies,
 * periods, modes, frequencies and journals, a CPG setting, volumes to add or remove, a target to
 * add or remove, a journal bundle and two flags. Each part starts null and is set on its own. The
 * overridden setName copies the group name into each named sub-operation that is present at that
 * moment. Set those parts first and call setName afterwards, because parts assigned later keep
 * whatever name they already had. addJournals, addVolumes and removeVolumes are never renamed.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.List;

public class TPDModifyRCopyGroup extends TPDBaseOp {
    private static final long serialVersionUID = -5895864626887338232L;

    private List<TPDRCopyGroupPolicy> policies = null;
    private List<TPDRCopyGroupPeriod> periods = null;
    private List<TPDRCopyGroupMode> modes = null;
    private List<TPDRCopyGroupFreq> freqs = null;
    private List<TPDRCopyGroupJournal> journals = null;

    /**
     * A single bundle of per-system journal changes, kept apart from the journals list; setName
     * leaves it untouched.
     */
    private TPDModifyRCopyAllJournals addJournals = null;

    private List<TPDAddRCopyVolume> addVolumes = null;
    private List<TPDRemoveRCopyVolume> removeVolumes = null;
    private TPDRCopyGroupCpg rcCpg = null;
    private TPDRemoveGroupTarget removeTarget = null;
    /**
     * Defaults to false; it is written by setRemoteVolumeWWN and read by isAutoSetRemoteVolumeWWN.
     */
    private boolean autoSetRemoteVolumeWWN = false;
    /**
     * Defaults to true, so getNeedToStop reports true unless setNeedToStop(false) is called.
     */
    private boolean needToStop = true;
    private TPDAddRCopyGroupTarget addTarget = null;

    @Override
    public void setName(String name) {
        // Writes the inherited field directly and does not call super.setName, so any extra work
        // the base setter does is not run here.
        this.name = name;
        // List elements must be non-null, since a null element throws NullPointerException when it
        // is renamed.
        if (policies != null) {
            for(TPDRCopyGroupPolicy p : policies)
                p.setName(name);
        }
        if (periods != null) {
            for (TPDRCopyGroupPeriod p : periods)
                p.setName(name);
        }
        if (modes != null) {
            for(TPDRCopyGroupMode m : modes)
                m.setName(name);
        }
        if (freqs != null) {
            for (TPDRCopyGroupFreq f : freqs)
                f.setName(name);
        }
        if (journals != null) {
            for (TPDRCopyGroupJournal j : journals)
                j.setName(name);
        }

        // The single-valued parts are renamed only when they are present.
        if (rcCpg != null)
            rcCpg.setName(name);

        if (removeTarget != null)
            removeTarget.setName(name);

        if (addTarget != null)
            addTarget.setName(name);
    }

    public void setPolicy(List<TPDRCopyGroupPolicy> policies) {
        this.policies = policies;
    }

    public void setPeriods(List<TPDRCopyGroupPeriod> periods) {
        this.periods = periods;
    }

    public void setModes(List<TPDRCopyGroupMode> modes) {
        this.modes = modes;
    }

    public void setFreqs(List<TPDRCopyGroupFreq> freqs) {
        this.freqs = freqs;
    }

    public void setAddVolumes(List<TPDAddRCopyVolume> addVolumes) {
        this.addVolumes = addVolumes;
    }

    public void setRemoveVolumes(List<TPDRemoveRCopyVolume> removeVolumes) {
        this.removeVolumes = removeVolumes;
    }

    public void setCpg(TPDRCopyGroupCpg rcCpg) {
        this.rcCpg = rcCpg;
    }

    /**
     * Despite its name, this only sets the flag that isAutoSetRemoteVolumeWWN returns.
     */
    public void setRemoteVolumeWWN(boolean autoSetRemoteVolumeWWN) {
        this.autoSetRemoteVolumeWWN = autoSetRemoteVolumeWWN;
    }

    public void setJournals(List<TPDRCopyGroupJournal> journals) {
        this.journals = journals;
    }

    public void setNeedToStop(boolean needToStop) {
        this.needToStop = needToStop;
    }

    /**
     * Stores into addJournals; the journals list is left as it was.
     */
    public void setAddJournals(TPDModifyRCopyAllJournals journals) {
        this.addJournals = journals;
    }

    public boolean isAutoSetRemoteVolumeWWN() {
        return this.autoSetRemoteVolumeWWN;
    }

    public List<TPDRCopyGroupPolicy> getPolicy() { return policies; }

    public List<TPDRCopyGroupPeriod> getPeriods() {
        return periods;
    }

    public List<TPDRCopyGroupMode> getModes() {
        return modes;
    }

    public TPDRCopyGroupCpg getCpg() {
        return rcCpg;
    }

    public List<TPDAddRCopyVolume> getAddVolumes() {
        return addVolumes;
    }

    public List<TPDRemoveRCopyVolume> getRemoveVolumes() {
        return removeVolumes;
    }

    public List<TPDRCopyGroupFreq> getFreqs() {
        return freqs;
    }

    public List<TPDRCopyGroupJournal> getJournals() {
        return journals;
    }

    public TPDModifyRCopyAllJournals getAddJournals() { return addJournals; }

    public TPDRemoveGroupTarget getRemoveTarget() {return removeTarget;}

    public void setRemoveTarget(TPDRemoveGroupTarget target) { this.removeTarget = target; }

    public boolean getNeedToStop() {return this.needToStop;}

    public TPDAddRCopyGroupTarget getAddTarget() {
        return this.addTarget;
    }

    public void setAddTarget(TPDAddRCopyGroupTarget addTarget) {
        this.addTarget = addTarget;
    }
}
