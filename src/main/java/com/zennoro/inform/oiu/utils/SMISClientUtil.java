/*
 * Wraps a WBEM client to query and drive an SMI-S provider. Each public query opens its own
 * connection from the SMISConnectionVO through WBEMClientUtil, runs one operation, copies the
 * returned iterator into a list and releases the connection in a finally block, so no connection
 * outlives a call. A WBEMException is logged and rethrown as an OIUException carrying the
 * localized OIUERRAPP0008 text. createJob invokes a provider method and returns the object path of
 * the job it started, which getJobStatus can then read. The print helpers write property names and
 * values to standard output.
 */
package com.zennoro.inform.oiu.utils;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SMISConnectionVO;
import com.zennoro.inform.oiu.objects.SMISJobVO;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.List;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.cim.UnsignedInteger16;
import org.metricshub.wbem.javax.cim.UnsignedInteger32;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.EnumerateResponse;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

/*
 *  Wrapper class around SMIS java client
 */

public class SMISClientUtil {

	private static Logger logger = Logger.getLogger(SMISClientUtil.class);

	/**
	 * Delegates to WBEMClientUtil.establishConnection with the same connection details.
	 */
	private static WBEMClient establishConnection(SMISConnectionVO connVO)
			throws OIUException {
		return WBEMClientUtil.establishConnection(connVO);
	}

	/**
	 * Drains the iterator into a new list in arrival order; a null iterator gives an empty list
	 * rather than null, so callers can loop over the result directly.
	 */
	private static List<CIMObjectPath> convertEnumToListOfObjectPath(
			CloseableIterator<CIMObjectPath> eList) {
		List<CIMObjectPath> objPathList = new ArrayList<CIMObjectPath>();
		if (eList != null) {
			while (eList.hasNext()) {
				CIMObjectPath objPath = eList.next();
				objPathList.add(objPath);
			}
		}
		return objPathList;
	}

	/**
	 * Copies only the batch held by this one pull response; getAssociatorInstances has to request
	 * any further batches itself.
	 */
	private static List<CIMInstance> convertEnumToListOfInstance(
			EnumerateResponse<CIMInstance> instanceEnums) {
		List<CIMInstance> objPathList = new ArrayList<CIMInstance>();
		if (instanceEnums != null) {
			CloseableIterator<CIMInstance> it = instanceEnums.getResponses();
			while (it.hasNext()) {
				CIMInstance objPath = it.next();
				objPathList.add(objPath);
			}
		}
		return objPathList;
	}

	/**
	 * Same draining as convertEnumToListOfObjectPath, but for an iterator of instances.
	 */
	private static List<CIMInstance> convertIteratorToListOfInstance(
			CloseableIterator<CIMInstance> eList) {
		List<CIMInstance> objPathList = new ArrayList<CIMInstance>();
		if (eList != null) {
			while (eList.hasNext()) {
				CIMInstance objPath = eList.next();
				objPathList.add(objPath);
			}
		}
		return objPathList;
	}

	/**
	 * Returns only the key paths of the instances of the class that objPath names, with no other
	 * properties.
	 */
	public static List<CIMObjectPath> getInstanceNames(SMISConnectionVO connVO,
			CIMObjectPath objPath) throws OIUException {

		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			logger.info("Going to get instance names of " + objPath.getObjectName() + " on " + connVO.toString());
			CloseableIterator<CIMObjectPath> instanceNameEnums = cimClient
					.enumerateInstanceNames(objPath);

			return convertEnumToListOfObjectPath(instanceNameEnums);
		} catch (WBEMException e) {
			logger.error("Unable to enumerate instance names", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		} finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}

	public static List<CIMInstance> getInstances(SMISConnectionVO connVO,
			CIMObjectPath objPath) throws OIUException {

		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			logger.info("Going to get instances of " + objPath + " on " + connVO.toString());
			// deep is true so subclass properties are included, and the null property list asks
			// for every property.
			CloseableIterator<CIMInstance> instanceEnums = cimClient
					.<CIMInstance> enumerateInstances(objPath, true, false,
							false, null);

			return convertIteratorToListOfInstance(instanceEnums);
		} catch (WBEMException e) {
			logger.error("Unable to enumerate instances", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		} finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}

	/**
	 * Follows the association class assoc from fromObject to instances of toClass. The null role
	 * arguments let either end of the association match.
	 */
	public static List<CIMObjectPath> getAssociatorInstanceNames(
			SMISConnectionVO connVO, CIMObjectPath fromObject, String assoc,
			String toClass) throws OIUException {

		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			logger.info("Going to get associator instance names of " + assoc
					+ " from " + fromObject + " to " + toClass + " on "
					+ connVO.toString());
			CloseableIterator<CIMObjectPath> instanceNameEnums = cimClient
					.associatorNames(fromObject,
							assoc, toClass, null, null);
			return convertEnumToListOfObjectPath(instanceNameEnums);
		} catch (WBEMException e) {
			logger.error("Unable to enumerate associator instance names", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		} finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}

	public static List<CIMInstance> getAssociatorInstances(
			SMISConnectionVO connVO, CIMObjectPath fromObject, String assoc,
			String toClass) throws OIUException {

		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			logger.info("Going to get associator instances of " + assoc
					+ " from " + fromObject + " to " + toClass + " on "
					+ connVO.toString());
			// Uses the pull form of associators, which asks for at most 100 instances per
			// response, so the first response may hold only part of the result.
			EnumerateResponse<CIMInstance> instanceEnums = cimClient
					.<CIMInstance> associators(fromObject,
							assoc, toClass, null, null,
							true, null, null, null,
							null, false,
							new UnsignedInteger32(100));
			List<CIMInstance> instList = convertEnumToListOfInstance(instanceEnums);
			// Keeps asking for the next batch of up to 100 with the previous response's context
			// until the provider marks the end. For example, 250 associated instances take at
			// least three requests.
			while (instanceEnums != null && !instanceEnums.isEnd()) {
				instanceEnums = cimClient.<CIMInstance> getInstancesWithPath(
						fromObject, instanceEnums.getContext(), new UnsignedInteger32(100));
				instList.addAll(convertEnumToListOfInstance(instanceEnums));
			}
			return instList;
		} catch (WBEMException e) {
			logger.error("Unable to enumerate associator instances", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		} finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}
	
	public static CIMInstance getInstance(SMISConnectionVO connVO, CIMObjectPath objPath) throws OIUException {
		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			// localOnly and includeClassOrigin are false, and the null property list returns every
			// property of the instance.
			return cimClient.getInstance(objPath, false, false, null);
		} catch (WBEMException e) {
			logger.error("Unable to get instance ", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		} finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}
	
	/**
	 * Reads JobState, JobStatus, ErrorCode and ErrorDescription. A WBEMException throws, but any
	 * other failure returns null. This includes a missing JobState or JobStatus or a non-numeric state or code.
	 * Callers must check for null.
	 */
	public static SMISJobVO getJobStatus(SMISConnectionVO connVO, CIMObjectPath objPath) throws OIUException {
		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			CIMInstance jobInst = cimClient.getInstance(objPath, false, false, null);
			CIMProperty<?> errCode = jobInst.getProperty("ErrorCode");
			CIMProperty<?> errDesc = jobInst.getProperty("ErrorDescription");
			// JobState must parse as an int and JobStatus is kept as text. A missing or null
			// ErrorCode becomes 0 and a missing ErrorDescription becomes "".
			SMISJobVO jobVO = new SMISJobVO(Integer.parseInt(jobInst.getProperty("JobState").getValue().toString()), 
					jobInst.getProperty("JobStatus").getValue().toString(), 
					(errCode == null || errCode.getValue() == null) ? 0 : Integer.parseInt(errCode.getValue().toString()), 
					(errDesc == null || errDesc.getValue() == null) ? "" : errDesc.getValue().toString());
			return jobVO;
		} catch (WBEMException e) {
			logger.error("Unable to get job status ", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		}
		catch (Exception ex) {
			logger.error("Exception getting job info. ", ex);
			return null;
		}
		finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}

	/**
	 * Invokes method on objectPath and returns the path found in the output argument whose name
	 * contains "Job". Throws OIUException with OIUERRAPP0008 for a null return, a return value
	 * that is not accepted or a WBEMException. Throws OIUERRAPP0009 when no output argument is a
	 * job.
	 */
	public static CIMObjectPath createJob(SMISConnectionVO connVO,
			CIMObjectPath objectPath, String method,
			CIMArgument<?>[] inParams) throws OIUException {

		WBEMClient cimClient = WBEMClientUtil.establishConnection(connVO);

		try {
			// A single output slot for the client to fill during the invocation.
			@SuppressWarnings("rawtypes")
			CIMArgument[] outParams = new CIMArgument[1];

			logger.info("Going to create job " + method + " on " + connVO.toString() + ": " + objectPath + " with arguments ");

			// Joins every input argument with ";" into one log line. inParams must not be null
			// because the loop reads it directly.
			String inString = "";
			for (CIMArgument prop : inParams){
				inString += prop.toString()+ ";";
			}
			logger.info(inString);
			
			Object ret = cimClient.invokeMethod(objectPath, method, inParams,
					outParams);

			if (ret == null) {
				logger.error("Failed to create job. Null return.");
				throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0008"));
			}
			
			// Logs the return value as given by the device.
			logger.info("Method returned " + ret);
			// Only return values 0 and 4096 go on to the output scan. Any other value, such as 1,
			// throws.
			if (!ret.equals(new UnsignedInteger32(0L))
					&& !ret.equals(new UnsignedInteger32(4096L)) || outParams.length == 0) {
				logger.error("Failed to create job.");
				throw new OIUException(TPDI18N.formatWithBundle(
						"LOCALIZED_API", "OIUERRAPP0008"));
			} else {
				@SuppressWarnings("rawtypes")
				CIMArgument cpOutJob = null;
				
				boolean foundJob = false;
				String outString = "";
				// Scans every output slot and logs an empty slot as "null". If more than one
				// argument name contains "Job", the last match wins.
				for (CIMArgument prop : outParams) {
					if (prop == null){
						outString += "null;";
					}
					else{
						outString += prop.toString() + ";";
						
						if (prop.getName().toString().contains("Job")) {
							// Rebuilds the argument under the name "Job" with the matched value;
							// only that value is used below.
							cpOutJob = new CIMArgument("Job", new CIMDataType(8, 1), prop.getValue());
							foundJob = true;
						}
					}
				}
				
				logger.info("Out params: " + outString);
				if (!foundJob) {
					throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0009"));
				}

				// Parses the string form of the job value as an object path, which is the form
				// getJobStatus takes.
				return new CIMObjectPath(cpOutJob.getValue().toString());
			}
		} catch (WBEMException e) {
			logger.error("Unable to enumerate instance names", e);
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
					"OIUERRAPP0008"));
		} finally {
			WBEMClientUtil.releaseConnection(cimClient);
		}
	}

	/**
	 * Prints every property of every instance, one line per property.
	 */
	public static void printInstanceContent(List<CIMInstance> instList) {
		for (CIMInstance item : instList) {
			for (CIMProperty<?> prop : item.getProperties()) {
				printProperty(prop);
			}
		}
	}

	/**
	 * Prints only the named properties. Each name in filter must exist on every instance, since
	 * printProperty reads the property's type without a null check.
	 */
	public static void printInstanceContent(List<CIMInstance> instList,
			String[] filter) {
		for (CIMInstance item : instList) {
			for (String pName : filter) {
				printProperty(item.getProperty(pName));
			}
		}
	}

	/**
	 * Prints only the key properties of each path.
	 */
	public static void printPathContent(List<CIMObjectPath> pathList) {
		for (CIMObjectPath item : pathList) {
			for (CIMProperty<?> prop : item.getKeys()) {
				printProperty(prop);
			}
		}
	}

	/**
	 * String, uint16 and uint32 arrays are joined with a trailing space after each element. Any
	 * other type uses toString, and a null value prints as empty. For example, a string array
	 * {"a","b"} prints as "Name: a b ".
	 */
	private static void printProperty(CIMProperty<?> prop) {
		String propValue = "";
		if (prop.getDataType().equals(CIMDataType.STRING_ARRAY_T)) {
			for (String val : (String[]) prop.getValue()) {
				propValue += val + " ";
			}
		} else if (prop.getDataType().equals(CIMDataType.UINT16_ARRAY_T)) {
			for (UnsignedInteger16 val : (UnsignedInteger16[]) prop
					.getValue()) {
				propValue += String.valueOf(val) + " ";
			}
		} else if (prop.getDataType().equals(CIMDataType.UINT32_ARRAY_T)) {
			for (UnsignedInteger32 val : (UnsignedInteger32[]) prop
					.getValue())
				propValue += String.valueOf(val) + " ";
		} else {
			propValue = (prop.getValue() != null) ? prop.getValue().toString()
					: "";
		}
		System.out.println(prop.getName() + ": " + propValue);
	}
}
