/*
 * Carries one health-check finding as mutable string fields: the component checked, an identifier,
 * the issue, and four summary values. Nothing validates or links the fields; each setter stores
 * its argument as given.
 */
package com.zennoro.inform.data.base.op;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * A problem reported by the health check tool.
 */
public class TPDCheckHealth extends TPDBaseObject {

    private String component; // name of the checked component
    private String identifier;
    private String issue; // status of the component
    /**
     * The four summary fields are independent; setting one does not change the others.
     */
    private String sumString;
    private String sumDescr;
    private String sumComp;
    /**
     * Kept as a string, so no parsing or range check applies here.
     */
    private String sumQty;
    
	
    public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getSumString() {
		return sumString;
	}

	public void setSumString(String sumString) {
		this.sumString = sumString;
	}

	public String getSumDescr() {
		return sumDescr;
	}

	public void setSumDescr(String sumDescr) {
		this.sumDescr = sumDescr;
	}

	public String getSumComp() {
		return sumComp;
	}

	public void setSumComp(String sumComp) {
		this.sumComp = sumComp;
	}

	public String getSumQty() {
		return sumQty;
	}

	public void setSumQty(String sumQty) {
		this.sumQty = sumQty;
	}

	/**
	 * Leaves every field null until a setter fills it.
	 */
	public TPDCheckHealth()
    {
        super();
    }


}
