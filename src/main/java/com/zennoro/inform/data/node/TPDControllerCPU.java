/*
 * Holds controller CPU details (family, stepping, speed and bus speed) on top of the parent's
 * manufacturing data, and compares two instances field by field.
 */
package com.zennoro.inform.data.node;

import com.zennoro.inform.data.base.TPDMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;

import org.apache.commons.lang3.StringUtils;

public class TPDControllerCPU extends TPDMfgObject
{
	private static final long serialVersionUID = 1L;

	private String family = null;
	private String stepping = null;
	/**
	 * The numeric fields start at -1 and keep that value until their setter runs.
	 */
	private int speed = -1;
	private double busSpeed = -1;

	// /////////////////// Constructors
	
	public TPDControllerCPU()
	{	
	}
	
	public TPDControllerCPU(String UID,String parentUID)
	{
		super(UID,parentUID);
	}
		
	// /////////////////// Setters and Getters

	public void setFamily(String family){
		
		this.family = family;
		
	}
	
	public void setStepping(String stepping){
		
		this.stepping = stepping;	
	}
	
	public void setSpeed(int speed){
		this.speed = speed;	
	}
	
	public void setBusSpeed(double busSpeed){
		
		this.busSpeed = busSpeed;
		
	}
	
	public void setOverallState(TPDOverallState overallState){
		
		// Overall state is not supported on this type: both the setter and the getter throw
		// RuntimeException, so callers must not use them here.
		throw new RuntimeException("Not Supported");
		
	}
	
	public String getFamily(){
		
		return family;
				
	}
	
	public String getStepping(){
		return stepping;
		
	}
	
	public int getSpeed(){
		
		return speed;
		
	}
	
	public double getBusSpeed(){
		
		return busSpeed;
	}
	
	public TPDOverallState getOverallState()
	{
		throw new RuntimeException("Not Supported");
	}

	// /////////////////// Other Methods

	/*
	 * Compare two objects to see if the high level properties are equal.
	 */
	public boolean equalProperties(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof TPDControllerCPU))
		{
			return false;
		}

		if (!super.equalProperties(obj))
		{
			return false;
		}

		final TPDControllerCPU other = (TPDControllerCPU) obj;

		// The parent's properties are checked first. The string fields then use
		// StringUtils.equals, so two nulls match, and the numbers must be exactly equal.
		if (!StringUtils.equals(family, other.family))
		{
			return false;
		}
		
		if (!StringUtils.equals(stepping, other.stepping))
		{
			return false;
		}
		
		if (speed != other.speed )
		{
			return false;
		}
		
		if (!(busSpeed == other.busSpeed) )
		{
			return false;
		}

		return true;
	}
}
