/*
 * Presents volumes to a host's storage groups on an array over WBEM, or removes them, and looks up
 * hosts, their SCSI protocol controllers and host LUN IDs. getHosts lists an array's hosts, and
 * the storage group lookups follow the AuthorizedSubject and then the AuthorizedTarget
 * associations from a host to its protocol controllers. presentVolumesToHost and
 * unpresentVolumesFromHost call ExposePaths or HidePaths once per controller on the service
 * returned by ArrayManager, then poll the returned job. Errors are not thrown but collected in a
 * map from volume name to message, which setExceptionMap fills for the whole batch, so an empty
 * map means no failure was recorded.
 */
package com.zennoro.inform.oiu.oiusrcxp.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.oiusrcxp.XPApiConstants;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMDataType;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.cim.CIMProperty;
import org.metricshub.wbem.javax.cim.UnsignedInteger16;
import org.metricshub.wbem.javax.wbem.CloseableIterator;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;

public class HostManager
{
	private static CIMDataType refDataType = new CIMDataType(14, 1);
	private static CIMDataType stringDataType = new CIMDataType(8, 1);
	/**
	 * These two array types describe the string and unsigned 16-bit array arguments passed to
	 * ExposePaths and HidePaths.
	 */
	private static CIMDataType stringArrayDataType = CIMDataType.STRING_ARRAY_T;
	private static CIMDataType uint16ArrayDataType = CIMDataType.UINT16_ARRAY_T;

	protected static Logger logger = Logger.getLogger(HostManager.class);

	
	 /**
	  * Returns the InstanceID text, the same property that getHost and the storage group lookups
	  * compare host identifiers against.
	  */
	 public static String getHostPortId(CIMInstance host) {
		   return host.getProperty("InstanceID").getValue().toString();
		  }
	
	 /**
	  * Returns the first protocol controller reached from the host through the AuthorizedSubject
	  * and AuthorizedTarget associations, or null when none is found. The array lookup's result is
	  * not used here; a WBEMException from it or from the walk is logged and rethrown as a
	  * localized OIUException.
	  */
	 public static CIMInstance getHostnameANDOS(WBEMClient objWBEMClient, String pArrayID, CIMInstance host) throws OIUException
	 {
			
		 CIMInstance hstpc =null;
			
			try{ 		
				// Check that the array exists
				ArrayManager.getArray(objWBEMClient, pArrayID);

				
				CloseableIterator hostAPs = objWBEMClient.associatorInstances(host.getObjectPath(), "HITACHI_AuthorizedSubject", "", "", "", true, null);
				// The loop stops at the first access point that leads to a controller, and the
				// inner iterator is closed on both the found and the not-found path.
				while (hostAPs.hasNext()) {
					CIMInstance hostAP = (CIMInstance) hostAPs.next();
					
					CloseableIterator hstspc = objWBEMClient.associatorInstances(hostAP.getObjectPath(), "HITACHI_AuthorizedTarget", "HITACHI_SCSIProtocolController", "", "", true, null);
					if (hstspc.hasNext()) {
						hstpc= (CIMInstance) hstspc.next();
						hstspc.close();
						break;
					}
					hstspc.close();
				}
				hostAPs.close();
				
			} catch(WBEMException e) {
				logger.error(e.getMessage());
				throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRSRC0213"));
			}
			
	       
	       
	        return hstpc;	
	 }
		
	/**
	 * This method is used to present volumes to host.
	 * @param objWBEMClient : WBEMClient
	 * @param pArrayID : String
	 * @param hostVO	: SrcHostVO
	 * @param srcVolumes : List<SrcVolumeVO>
	 * @param existingLunNumbers : ArrayList<Long>
	 * @return Map
	 */
	 public static Map<String,String> presentVolumesToHost(WBEMClient objWBEMClient, String pArrayID, SrcHostVO hostVO,List<SrcVolumeVO> srcVolumes , ArrayList<Long> existingLunNumbers) {
	  // Keyed by volume name; it stays empty when no failure is recorded.
	  Map<String,String> exceptionMap = new HashMap<String,String>();

	  int methRetCode = -1;
	  try {
	   // Get the instance of ControllerConfigService
	   CIMInstance controller = ArrayManager.getControllerConfigService(objWBEMClient, pArrayID);

	   // Get the storage groups associated with a host
	   List<CIMInstance> groups = getStorageGroupsForHostPresentation(objWBEMClient, pArrayID, hostVO.getId());
	   	logger.info("groups.size Value : "+groups.size());
			// Each controller of the host is handled in turn; an empty group list means no
			// ExposePaths call is made and an empty map is returned.
			for (CIMInstance group : groups) {
				
				// The arguments, the output holder and the job path are rebuilt for each group, so
				// every controller gets its own ExposePaths call with the same volume list.
				CIMArgument<?>[] in = new CIMArgument[4];
				CIMArgument<?>[] out = new CIMArgument[1];
				CIMObjectPath cpOutJob = null;
				// Taken before any of this group's errors are recorded, so it holds only the
				// failures from earlier groups.
				Map<String,String> priorErrors = new HashMap<String,String>(exceptionMap);
				logger.info("presentVolumesToHost parameters- ");
				logger.info("Host Name : "+hostVO.getName());
				logger.info("group.getObjectPath() Value : "+group.getObjectPath().toString());
				logger.info("controller.getObjectPath() Value : "+controller.getObjectPath().toString());
				/**
				 * InArguments:
				 * (1) DeviceAccesses			: UINT16[]
				 * (2) LUNames 				    : STRING[]
				 * (3) DeviceNumbers			: STRING[]
				 * (4) ProtocolControllers      : REF[]
				 */
				Vector DeviceAccesses = new Vector();
				// LUNames, DeviceAccesses, lunIDlist and so DeviceNumbers are all filled in
				// srcVolumes order, so index i of each refers to the same volume; they must keep
				// the same length and order.
				Vector LUNames = new Vector();
				Vector DeviceNumbers = new Vector();
				ArrayList lunIDlist = new ArrayList();
				// Local to the group loop, so numbering restarts at 1 for each group and every
				// group gets the same numbers.
				long offlineLUNID = 1;
				for (SrcVolumeVO srcVol : srcVolumes){
					
					LUNames.add(srcVol.getObjectID().getId().trim());
									
					// One access value per volume keeps DeviceAccesses as long as LUNames.
					DeviceAccesses.add(new Integer("2"));
					
					/**
					 * Volumes without a presentation get sequential LUN IDs starting at 1
					 **/
					if(srcVol.getPresentations() == null || srcVol.getPresentations().size() == 0){
						lunIDlist.add(offlineLUNID);
						offlineLUNID=offlineLUNID+1;
					} else {			
						// Only the first presentation's LUN is reused; for example, a volume
						// presented earlier at LUN 7 asks for 7 again.
						lunIDlist.add(Long.valueOf(srcVol.getPresentations().get(0).getLun()));
					}
					
				}
				logger.info("DeviceNumbers before fixing LUNID conflicts : "+lunIDlist);
				/**
				 * LUNID Fixer 
				 */
					 LunIdFixer performLunList=new LunIdFixer();
					 // A new fixer, and so an empty ledger, is used for each group, so the same
					 // inputs give every group the same IDs. For example, existing IDs [0,1,2] and
					 // requested [1,5,5] give [3,5,4]: 1 is taken and moves to the lowest free ID,
					 // 3, and the repeated 5 moves to the next free ID, 4. With no existing IDs,
					 // requested [1,1] gives [1,0], so LUN 0 can be assigned.
					 ArrayList<Long> DeviceNumbersLong=performLunList.fixList(existingLunNumbers, lunIDlist);
					 for(int i=0;i<DeviceNumbersLong.size();i++){
					    	// Long.toHexString gives lower-case hex without padding, so 10 becomes
					    	// "a" and 255 becomes "ff"; getHostLunID reads DeviceNumber back with
					    	// radix 16.
					    	String lunHex = Long.toHexString(DeviceNumbersLong.get(i));
					    	DeviceNumbers.add(lunHex);
					    }
					    logger.info("DeviceNumbers in HEX after fixing LUNID conflicts : "+DeviceNumbers);
				
				
				in[0] = new CIMArgument("DeviceAccesses",uint16ArrayDataType, DeviceAccesses.toArray());
				in[1] = new CIMArgument("LUNames", stringArrayDataType, LUNames.toArray());
				in[2] = new CIMArgument("DeviceNumbers",stringArrayDataType, DeviceNumbers.toArray());
				// Only this group's controller path is passed, so each call exposes the volumes
				// through a single controller.
				in[3] = new CIMArgument("ProtocolControllers", new CIMDataType("CIM_SCSIProtocolController", 14), new Object[] {group.getObjectPath() });
			     			     
				// Only WBEMException is handled in this method, so a return value that is not
				// numeric makes parseInt throw out to the caller.
				Object methRetVal = objWBEMClient.invokeMethod(controller.getObjectPath(), "ExposePaths", in, out);
				
				/**
				 * OutArguments:
				 * (1) Job 			: CIM_ConcreteJob
				 * (2) ProtocolControllers    : CIMObjectPath[]
				 */
				logger.info("invokeMethod - ExposePaths for presentVolumesToHost result : "+methRetVal.toString());
				//Check Method Return Value, If it is not 0 or 4096 then error occured. Set the exception map
				methRetCode = Integer.parseInt(methRetVal.toString());
				// A bad return code marks every volume, but polling still follows if a Job comes
				// back.
				if(!(methRetCode == 0 || methRetCode == 4096)){
					logger.error("ERROR: presentVolumesToHost Method Failed as return code is not 0 nor 4096, It is : "+methRetCode);
					setExceptionMap(srcVolumes, exceptionMap, "ERROR: presentVolumesToHost Method Failed as return code is not 0 nor 4096, It is : "+methRetCode);
				}
				if(out.length==0){
					logger.error("ERROR: presentVolumesToHost Output Parameter is null");
					setExceptionMap(srcVolumes, exceptionMap, "ERROR: presentVolumesToHost Output Parameter is null");
				}
				for (int i = 0; i < out.length; i++) {
					
					if(out[i]==null){
						logger.error("ERROR: presentVolumesToHost Out Parameter is having a null value: "+out[i]);
					} else {
						// The cast is unchecked; only the Job output is read, the ProtocolControllers
						// array is not used.
						CIMArgument<CIMObjectPath> cp = (CIMArgument<CIMObjectPath>) out[i];
						// The job output is recognised by a name containing "Job"; without one, no
						// polling happens and only the return code check decides this group's
						// outcome.
						if(cp.getName().toString().contains("Job")){
							cpOutJob = cp.getValue();
						}
					}
				}				
				
				// Polls every 5 seconds for up to 120 rounds, about 10 minutes; on timeout the
				// loop ends and every volume is marked as failed.
				if(cpOutJob != null){
					// elapsed counts finished rounds, and the loop condition multiplies it by 5 to
					// match the 5-second sleep, so the timeout constant is compared in seconds. If
					// the constant were 20, polls would run at elapsed 0 to 3, four polls in all,
					// and the check below would then find 4*5 >= 20.
					long elapsed = 0;
					do {
					    try{
					     // The job is read again on every round so that its status properties are
					     // current.
					     CIMInstance jobInst = objWBEMClient.getInstance(cpOutJob, false, true,null);
					     logger.info("\n ExposePaths jobInst Instance " + jobInst.toString());
					     
					    CIMProperty cpOperationalStatus = jobInst.getProperty("OperationalStatus");
				       CIMProperty<String> cpJobStatus = (CIMProperty<String>) jobInst.getProperty("JobStatus");


				       // Element 0 of OperationalStatus is tested on its text containing "2", so
				       // values such as 12 or 32 also pass; the job counts as done only once
				       // OperationalStatus also holds 17 (Completed).
				       if(((UnsignedInteger16[])cpOperationalStatus.getValue())[0].toString().contains("2") && Arrays.asList((UnsignedInteger16[])cpOperationalStatus.getValue()).contains(XPApiConstants.CIM_COMPLETED)){
					      logger.info("\n ExposePaths for presentVolumesToHost job is completed. OperationalStatus: " + ((UnsignedInteger16[])cpOperationalStatus.getValue())[0]);
					      // Success restores the map as it was before this group, so errors recorded
					      // earlier for this group, such as a bad return code, are dropped.
					      exceptionMap = new HashMap<String,String>(priorErrors);
					      break;
					     }
					     
				       // JobStatus is matched as text, so any status containing FAILED counts;
				       // because OperationalStatus is tested first, a job already shown complete
				       // there is never treated as failed.
				       if(cpJobStatus.getValue().toString().contains("FAILED")){
					      logger.error("ERROR: Error Occurred while ExposePaths for presentVolumesToHost job is running, job failed");
					      logger.error("\n presentVolumesToHost Job is FAILED. JobStatus: " + cpJobStatus.getValue().toString());
					      setExceptionMap(srcVolumes, exceptionMap, "presentVolumesToHost Job is FAILED. JobStatus: " + cpJobStatus.getValue().toString());
					      // break leaves only the poll loop and keeps this group's errors; the
					      // outer loop goes on to the next group.
					      break;
					     }
				      // A JobStatus containing COMPLETED is accepted even when OperationalStatus
				      // has not yet shown completion.
				      if(cpJobStatus.getValue().toString().contains("COMPLETED") ) {
					      logger.info("\n ExposePaths for presentVolumesToHost is completed. JobStatus: " + cpJobStatus.getValue().toString());
					      exceptionMap = new HashMap<String,String>(priorErrors);
					      break;
					     }	

						logger.info("\nWaiting for the ExposePaths for presentVolumesToHost to be completed...");
						logger.info("Current presentVolumesToHost OperationalStatus: "+((UnsignedInteger16[])cpOperationalStatus.getValue())[0].toString());
						 
					     Thread.sleep(5*1000);
					    } catch(Exception e) {
					     logger.error("presentVolumesToHost failed",e);
					     logger.error("Exception Occurred: "+e);
					     setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
					     // Any error while polling, including a missing property or an interrupted
					     // sleep, marks every volume and returns at once, so later groups are not
					     // processed.
					     return exceptionMap;
					    }
					    
					   } while ((++elapsed) * 5 < XPApiConstants.XP_SMIS_CONCRETE_JOB_TIMEOUT); 
					// With a positive timeout this is reached only by running out of rounds: every
					// break happens while elapsed*5 is still below the limit, so jobs that
					// completed or failed are not also marked as timed out.
					if(elapsed * 5 >= XPApiConstants.XP_SMIS_CONCRETE_JOB_TIMEOUT){
						logger.error("ERROR: ExposePaths for presentVolumesToHost job did not complete in time");
						setExceptionMap(srcVolumes, exceptionMap, "ERROR: ExposePaths for presentVolumesToHost job did not complete in time");
					}
				}
			}
		} catch (WBEMException e) {
			// A WBEM error at any stage ends all remaining groups, and every volume's entry is
			// overwritten with this message.
			logger.error("presentVolumeToHostforXP failed", e);
			setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
		}
		return exceptionMap;
	}
	
	/**
	 * Set exception Map 
	 * @param srcVolumes
	 * @param exceptionMap
	 * @param exceptionMessage
	 */
	 public static void setExceptionMap(List<SrcVolumeVO> srcVolumes, Map<String,String> exceptionMap, String exceptionMessage){
		 // Every volume in the batch gets the same message, which replaces any earlier message
		 // under that name; volumes sharing a name end up as one entry.
		 for (SrcVolumeVO vol : srcVolumes){
			 exceptionMap.put(vol.getName(), exceptionMessage);
		 }
	 }

	/**
	 * This method is used to unpresent volumes from host.
	 * @param objWBEMClient : WBEMClient
	 * @param pArrayID : String
	 * @param hostVO	: SrcHostVO
	 * @param srcVolumes : List<SrcVolumeVO>
	 * @return Map
	 */
	 public static Map<String,String> unpresentVolumesFromHost(WBEMClient objWBEMClient, String pArrayID, SrcHostVO hostVO,List<SrcVolumeVO> srcVolumes) {
	  Map<String,String> exceptionMap = new HashMap<String,String>();

	  int methRetCode = -1;
	  try {
	   // Get the instance of ControllerConfigService
	   CIMInstance controller = ArrayManager.getControllerConfigService(objWBEMClient, pArrayID);

	   // Get the storage groups associated with a host
	   List<CIMInstance> groups = getStorageGroupsForHostUnPresentation(objWBEMClient, pArrayID, hostVO);

		/**
		 * InArguments:
		 * (1) LUNames 			: STRING[]
		 * (2) ProtocolControllers 	: REF[]
		 */
		CIMArgument<?>[] in = new CIMArgument[2];
		logger.info("groups.size Value : "+groups.size());
		Vector LUNames = new Vector();
		for (SrcVolumeVO srcVol : srcVolumes){
			LUNames.add(srcVol.getObjectID().getId());				
		}
		in[0] = new CIMArgument("LUNames", stringArrayDataType, LUNames.toArray());
		
	   for (CIMInstance group : groups) {
	    
	    
	    logger.info("unpresentVolumesFromHost parameters- ");
	    logger.info("Host Name : "+hostVO.getName());
	    logger.info("Host ID : "+hostVO.getId());
	    logger.info("group.getObjectPath() Value : "+group.getObjectPath().toString());
	    logger.info("controller.getObjectPath() Value : "+controller.getObjectPath().toString());
	    /**
	     * OutArguments:
	     * (1) Job      : CIM_ConcreteJob
	     * (2) ProtocolControllers    : CIMObjectPath[]
	     */
	    CIMArgument<?>[] out = new CIMArgument[1];

	    CIMObjectPath cpOutJob = null;
	    // Taken before this group's errors are recorded, so a completed job restores the map to
	    // the earlier groups' failures only.
	    Map<String,String> priorErrors = new HashMap<String,String>(exceptionMap);
	    

	    // Each call hides the volumes on this one controller only.
	    in[1] = new CIMArgument("ProtocolControllers", new CIMDataType("HITACHI_SCSIProtocolController", 14), new Object[] {group.getObjectPath() });


	    Object methRetVal = objWBEMClient.invokeMethod(controller.getObjectPath(), "HidePaths", in, out);
	    logger.info("invokeMethod - HidePaths for unpresentVolumesFromHost result : "+methRetVal.toString());
	    
	  //Check Method Return Value, If it is not 0 or 4096 then error occured. Set the exception map
		methRetCode = Integer.parseInt(methRetVal.toString());
		if(!(methRetCode == 0 || methRetCode == 4096)){
			logger.error("ERROR: unpresentVolumesFromHost Failed since method return code is not 0 nor 4096, It is : "+methRetCode);
			setExceptionMap(srcVolumes, exceptionMap, "ERROR: presentVolumesToHost Method Failed as return code is not 0 nor 4096, It is : "+methRetCode);
		}
	    
	    if(out.length==0){
			logger.error("ERROR: unpresentVolumesFromHost Output Parameter is null");
			setExceptionMap(srcVolumes, exceptionMap, "ERROR: presentVolumesToHost Output Parameter is null");
		}
   
	    for (int i = 0; i < out.length; i++) {
	    	if(out[i]==null){
				logger.error("ERROR: unpresentVolumesFromHost Out Parameter is having a null value: "+out[i]);
			} else {
				CIMArgument<CIMObjectPath> cp = (CIMArgument<CIMObjectPath>) out[i];
				if(cp.getName().toString().contains("Job")){
					cpOutJob = cp.getValue();
				}
			}
	     
	    }
	    
	    if(cpOutJob != null){
					long elapsed = 0;
					do {
					    try{
					     CIMInstance jobInst = objWBEMClient.getInstance(cpOutJob, false, true,null);
					     logger.info("\n HidePaths jobInst Instance " + jobInst.toString());

					    CIMProperty cpOperationalStatus = jobInst.getProperty("OperationalStatus");
				       CIMProperty<String> cpJobStatus = (CIMProperty<String>) jobInst.getProperty("JobStatus");
				       // ErrorCode is read only when the job fails, to build the message and to
				       // decide on the early exit below.
				       CIMProperty<UnsignedInteger16> cpJobErrorCode = (CIMProperty<UnsignedInteger16>) jobInst.getProperty("ErrorCode");
					
				       if(((UnsignedInteger16[])cpOperationalStatus.getValue())[0].toString().contains("2") && Arrays.asList((UnsignedInteger16[])cpOperationalStatus.getValue()).contains(XPApiConstants.CIM_COMPLETED)){
					      logger.info("\n HidePaths for unpresentVolumesFromHost job is completed. OperationalStatus: " + ((UnsignedInteger16[])cpOperationalStatus.getValue())[0]);
					      exceptionMap = new HashMap<String,String>(priorErrors);
					      break;
					     }

				       if(cpJobStatus.getValue().toString().contains("FAILED")){
					      logger.error("ERROR: Error Occurred while HidePaths for unpresentVolumesFromHost job is running, job failed");
					      logger.error("\nJob is FAILED. JobStatus: " + cpJobStatus.getValue().toString());
					      logger.error("\nJob is FAILED. ErrorCode: " + cpJobErrorCode.getValue().toString());
					      // Every volume is marked with the job's ErrorCode rather than with its
					      // JobStatus.
					      setExceptionMap(srcVolumes, exceptionMap, "Job is FAILED. ErrorCode: " + cpJobErrorCode.getValue().toString());
					      // An ErrorCode containing 9028 returns at once and skips any remaining
					      // groups; any other failure leaves the poll loop and continues with the
					      // next group.
					      if(cpJobErrorCode.getValue().toString().contains("9028")){
					       logger.error("\nJob is FAILED. ErrorCode: " + cpJobErrorCode.getValue().toString());
					       return exceptionMap;
					       
					       
					      }
					      break;
				      
					     }
				      if(cpJobStatus.getValue().toString().contains("COMPLETED") ) {
					      logger.info("\n HidePaths for unpresentVolumesFromHost job is completed. JobStatus: " + cpJobStatus.getValue().toString());
					      exceptionMap = new HashMap<String,String>(priorErrors);
					      break;
					     } 
				      logger.info("\nWaiting for the HidePaths for unpresentVolumesFromHost Job to be completed...");
				      logger.info("Current OperationalStatus: "+((UnsignedInteger16[])cpOperationalStatus.getValue())[0].toString());
				      Thread.sleep(5*1000);
				     } catch(Exception e) {
				      logger.error("HidePaths-unpresentVolumesFromHost failed",e);
				      logger.error("Exception Occurred: "+e);
				      setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
				      return exceptionMap;
				     }

					} while ((++elapsed) * 5 < XPApiConstants.XP_SMIS_CONCRETE_JOB_TIMEOUT);    
					if(elapsed * 5 >= XPApiConstants.XP_SMIS_CONCRETE_JOB_TIMEOUT){
						logger.error("ERROR: HidePaths for unpresentVolumesFromHost job did not complete in time");
						setExceptionMap(srcVolumes, exceptionMap, "ERROR: HidePaths for unpresentVolumesFromHost job did not complete in time");
					}
			}
			
	   }
	  } catch (WBEMException e) {
	   logger.error("HidePaths-unpresentVolumesFromHost failed", e);
	   setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
	  } 
	  catch (Exception e) {
			 // This catch also covers unchecked errors, such as a non-numeric return value or a
			 // missing property, so those failures come back in the map instead of being thrown.
			 logger.error("Exception occured in unpresentVolumesFromHost() for arrayId: " +pArrayID+", "+ e.getMessage());
			 setExceptionMap(srcVolumes, exceptionMap, e.getMessage());
	  }
	  return exceptionMap;
	 }    
	
	
	 /**
	  * Collects the protocol controllers reached from the host whose InstanceID equals
	  * pHostIdentifier, across all of its AuthorizedSubject associators; the list is empty when
	  * the host has no controllers.
	  */
	 public static List<CIMInstance> getStorageGroupsForHostPresentation(WBEMClient objWBEMClient, String pArrayId, String pHostIdentifier) throws WBEMException  
	 {
		
		List<CIMInstance> storageGroupPCs = new ArrayList<CIMInstance>();
		CIMInstance host = getHost(objWBEMClient, pArrayId, pHostIdentifier);
		CloseableIterator<CIMInstance> hostAPs = objWBEMClient.associatorInstances(host.getObjectPath(), "HITACHI_AuthorizedSubject", "", "", "", true, null);
		while (hostAPs.hasNext()) {
			CIMInstance hostAP = hostAPs.next();
			
			// Every controller of every access point is kept, not just the first as in
			// getHostnameANDOS.
			CloseableIterator hstspc = objWBEMClient.associatorInstances(hostAP.getObjectPath(), "HITACHI_AuthorizedTarget", "HITACHI_SCSIProtocolController", "", "", true, null);
			while (hstspc.hasNext()) {
				storageGroupPCs.add((CIMInstance) hstspc.next());
			}
			hstspc.close();
								
		}
		hostAPs.close();
		
        return storageGroupPCs;		
	   
	 }
	 
	 
	 	
	 /**
	  * Unlike the presentation lookup, this scans every host of the array. A controller is kept
	  * when its host's InstanceID equals hostVO's id, or when its own ElementName equals hostVO's
	  * name, even under another host. For example, all controllers of the host whose id matches
	  * are kept, plus a controller under a different host whose ElementName matches hostVO's name.
	  */
	 public static List<CIMInstance> getStorageGroupsForHostUnPresentation(WBEMClient objWBEMClient, String pArrayId, SrcHostVO hostVO) throws WBEMException  
	 {		
		
		List<CIMInstance> storageGroupPCs = new ArrayList<CIMInstance>();
		CIMInstance host= null;
		List<CIMInstance>hosts=getHosts(objWBEMClient, pArrayId);
		for (CIMInstance hst : hosts) { 
		   String id=hst.getProperty("InstanceID").getValue().toString();
			
		CloseableIterator<CIMInstance> hostAPs = objWBEMClient.associatorInstances(hst.getObjectPath(), "HITACHI_AuthorizedSubject", "", "", "", true, null);
			while (hostAPs.hasNext()) {
				CIMInstance hostAP = hostAPs.next();
									
				CloseableIterator hstspc = objWBEMClient.associatorInstances(hostAP.getObjectPath(), "HITACHI_AuthorizedTarget", "HITACHI_SCSIProtocolController", "", "", true, null);
					while (hstspc.hasNext()) {
							CIMInstance hstspcInstance= (CIMInstance) hstspc.next();
							String hostName=hstspcInstance.getProperty("ElementName").getValue().toString();
							if(id.equals(hostVO.getId()) ||  hostName.equals(hostVO.getName())){								
								storageGroupPCs.add(hstspcInstance);
							}	
						}
					hstspc.close();
			}
			hostAPs.close();
			
		}
		return storageGroupPCs;		
		   
	 }
	 
	 
	 /**
	  * Returns the DeviceNumber, parsed as hex, of the volume's association from a controller of
	  * this host; returns 0 if there is none or on a WBEM error.
	  */
	 public static long getHostLunID(WBEMClient objWBEMClient, String pArrayID, CIMInstance volume, String hostID) 
	 {
		long hostLunID=0;
		 try {
			 

						 List<CIMInstance> hostPCs = getStorageGroupsForHostPresentation(objWBEMClient, pArrayID, hostID);
						 // Walks the volume's controller associations and keeps only those whose
						 // Antecedent DeviceID belongs to one of this host's controllers.
						 CloseableIterator<CIMInstance> hostLunIDs = objWBEMClient.referenceInstances(volume.getObjectPath(), "HITACHI_SCSIPCForStorageVolume", "", true, null);
						 while (hostLunIDs.hasNext()) {
								
							 CIMInstance hstpcs=hostLunIDs.next();

								 // Associations from other hosts' controllers carry their LUNs, not this host's
								 Object pcID = ((CIMObjectPath) hstpcs.getProperty("Antecedent").getValue()).getKeyValue("DeviceID");
								 if (hostPCs.stream().noneMatch(pc -> pc.getObjectPath().getKeyValue("DeviceID").equals(pcID))) {
									 continue;
								 }
								 // DeviceNumber is hex text, so "1f" becomes 31; when several
								 // associations match, the last one read wins.
								 BigInteger bi = new BigInteger(hstpcs.getProperty("DeviceNumber").getValue().toString(), 16);			
								 hostLunID=bi.longValue();
								
						 }
						 hostLunIDs.close();
					
					
				} catch (WBEMException e) {
					// On a WBEM error the value found before the error is returned, which is 0 if
					// the error came before any match.
					e.printStackTrace();
				}
		 
	
		return hostLunID;		
		 
	 }
	 	 
	
	
	 /**
	  * Lists the array's hosts as hardware ID instances reached from its first hardware ID
	  * management service, keeping only those whose IDType is 2. If getArray returns null, this
	  * throws CIM_ERR_NOT_FOUND; an array with no such service gives an empty list.
	  */
	 public static List<CIMInstance> getHosts(WBEMClient objWBEMClient, String pArrayId) throws WBEMException {
		
		
		List<CIMInstance> hosts = new ArrayList<CIMInstance>();
		    
				CIMInstance array = ArrayManager.getArray(objWBEMClient,pArrayId);
				if (array == null) {
					throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "Storage system not found: " + pArrayId);
				}
				
				CloseableIterator<CIMInstance> mgmtServiceIter = objWBEMClient.associatorInstances(array.getObjectPath(), "", "HITACHI_StorageHardwareIDManagementService", "", "", false, null);
				// Only the first associated management service is used.
				if(mgmtServiceIter.hasNext()){
					CIMInstance mgmtService = mgmtServiceIter.next();
					CloseableIterator<CIMInstance> hostsIter = objWBEMClient.associatorInstances(mgmtService.getObjectPath(), "", "HITACHI_StorageHardwareID", "", "", false, null);
					while (hostsIter.hasNext()) {
						CIMInstance host = hostsIter.next();
						UnsignedInteger16 idType = (UnsignedInteger16) host.getProperty("IDType").getValue();
						
						if (idType.intValue() == 2) {
						 hosts.add(host);
						}
						
					}
					hostsIter.close();
					
				}
				mgmtServiceIter.close();
					
		 return hosts;

	}

	 /**
	  * Returns the first host whose InstanceID equals pHostIdentifier exactly, or null when none
	  * does; each call reads the host list again over WBEM.
	  */
	 public static CIMInstance getHost(WBEMClient objWBEMClient, String pArrayId, String pHostIdentifier) throws WBEMException {
		
		CIMInstance host= null;
		List<CIMInstance>hosts=getHosts(objWBEMClient, pArrayId);
		for (CIMInstance hst : hosts) { 
		   
			String id=hst.getProperty("InstanceID").getValue().toString();
			if(id.equals(pHostIdentifier)){
				host=hst;
				break;
			}
		 
		}
		
		return host;

	 }

	 /**
	  * Same search as getHost, but matched on the StorageID property.
	  */
	 public static CIMInstance getHostWithStorID(WBEMClient objWBEMClient, String pArrayId, String pHostIdentifier) throws WBEMException {
			
			CIMInstance host= null;
			List<CIMInstance>hosts=getHosts(objWBEMClient, pArrayId);
			for (CIMInstance hst : hosts) { 
			   
				String id=hst.getProperty("StorageID").getValue().toString();
				if(id.equals(pHostIdentifier)){
					host=hst;
					break;
				}
			 
			}
			
			return host;
	 }
		 
/**
 * Maps a host mode string by exact, case-sensitive match, and null or any unlisted value gives
 * UNKNOWN. Several codes share a result: "1" and "33" give VMWARE, "12" and "44" give
 * WINDOWS_SERVER_2008, and "3" and "8" give HP_UX. For example, "macosx" gives APPLE_MAC_OS_X, but
 * "MacOSX" or " 0" gives UNKNOWN.
 */
public static com.zennoro.inform.oiu.utils.OperatingSystemsEnum getHostModeEnum(String hostMode)
{
	// The null check is needed because a switch on a null String throws NullPointerException.
	if(hostMode == null)
		return OperatingSystemsEnum.UNKNOWN;
		switch(hostMode)
		{
			case "0": return OperatingSystemsEnum.LINUX;			
			case "1": return OperatingSystemsEnum.VMWARE;
			case "5": return OperatingSystemsEnum.OPENVMS;
			case "7": return OperatingSystemsEnum.TRU64_UNIX;
			case "8": return OperatingSystemsEnum.HP_UX;	
			case "9": return OperatingSystemsEnum.SOLARIS;	

			case "12": return OperatingSystemsEnum.WINDOWS_SERVER_2008;
			case "15": return OperatingSystemsEnum.IBM_AIX; 
			case "33": return OperatingSystemsEnum.VMWARE; 
			case "10": return OperatingSystemsEnum.NETWARE;

			case "44": return OperatingSystemsEnum.WINDOWS_SERVER_2008;
			case "3" : return OperatingSystemsEnum.HP_UX; 
			case "76": return OperatingSystemsEnum.UVM; 
			case "macosx": return OperatingSystemsEnum.APPLE_MAC_OS_X;

		}
		return OperatingSystemsEnum.UNKNOWN;
}
 }
