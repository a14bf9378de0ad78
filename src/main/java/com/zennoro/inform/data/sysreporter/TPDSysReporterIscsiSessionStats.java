/*
 * Plain holder for one set of session statistics: pduS values split into command and respond
 * parts, kbS values split into Rx and Tx parts, and an error count split into digest and timeout
 * parts. Each field is a double that starts at 0.0, and the class only stores and returns values,
 * with no arithmetic between fields.
 */
package com.zennoro.inform.data.sysreporter;

public class TPDSysReporterIscsiSessionStats extends TPDSysReporterData
{
	private static final long serialVersionUID = 1L;
	
	private double pduS;
	private double pduSCommand;
	private double pduSRespond;
	/**
	 * Stored as given, not computed: setting pduSCommand or pduSRespond leaves this total
	 * unchanged, so it matches its parts only if the caller sets it that way.
	 */
	private double pduSTotalCommandRespond;
	private double kbS;	
	private double kbSRx;
	private double kbSTx;
	/**
	 * Likewise independent of kbSRx and kbSTx; nothing here adds them up.
	 */
	private double kbSTotalRxTx;
	/**
	 * Kept separately from errorsDigest and errorsTimeout, so the three values need not agree.
	 */
	private double errors;
	private double errorsDigest;
	private double errorsTimeout;

	public double getPduS()
	{
		return pduS;
	}

	public void setPduS(double pduS)
	{
		this.pduS = pduS;
	}

	public double getPduSCommand()
	{
		return pduSCommand;
	}

	public void setPduSCommand(double pduSCommand)
	{
		this.pduSCommand = pduSCommand;
	}

	public double getPduSRespond()
	{
		return pduSRespond;
	}

	public void setPduSRespond(double pduSRespond)
	{
		this.pduSRespond = pduSRespond;
	}

	public double getPduSTotalCommandRespond()
	{
		return pduSTotalCommandRespond;
	}

	public void setPduSTotalCommandRespond(double pduSTotalCommandRespond)
	{
		this.pduSTotalCommandRespond = pduSTotalCommandRespond;
	}

	public double getKbS()
	{
		return kbS;
	}

	public void setKbS(double kbS)
	{
		this.kbS = kbS;
	}

	public double getKbSRx()
	{
		return kbSRx;
	}

	public void setKbSRx(double kbSRx)
	{
		this.kbSRx = kbSRx;
	}

	public double getKbSTx()
	{
		return kbSTx;
	}

	public void setKbSTx(double kbSTx)
	{
		this.kbSTx = kbSTx;
	}

	public double getKbSTotalRxTx()
	{
		return kbSTotalRxTx;
	}

	public void setKbSTotalRxTx(double kbSTotalRxTx)
	{
		this.kbSTotalRxTx = kbSTotalRxTx;
	}

	public double getErrors()
	{
		return errors;
	}

	public void setErrors(double errors)
	{
		this.errors = errors;
	}

	public double getErrorsDigest()
	{
		return errorsDigest;
	}

	public void setErrorsDigest(double errorsDigest)
	{
		this.errorsDigest = errorsDigest;
	}

	public double getErrorsTimeout()
	{
		return errorsTimeout;
	}

	public void setErrorsTimeout(double errorsTimeout)
	{
		this.errorsTimeout = errorsTimeout;
	}	
}
