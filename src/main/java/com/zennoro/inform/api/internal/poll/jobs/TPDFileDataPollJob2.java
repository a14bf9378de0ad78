/*
 * Polls a storage array's file-service user mapping. It copies the mapping file from the array
 * into the local working directory, deletes it on the array, and parses each line into a
 * TPDFsUsermapEntry. It then compares the parsed list with the entries cached in the data store,
 * and only when that yields a non-empty notification does it replace the cached entries and queue
 * the notification. _runDataPoll delegates to pollUsermapEntries, which reports collection start
 * and finish around its work; a failure resets the collection times of the supported component
 * types.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDFsUsermapEntry;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.datastore.immutable.IList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TPDFileDataPollJob2
extends TPDDataPollJob
{
	private boolean fileServicesInstallation = false;
	/**
	 * Static, so one cache is shared by every instance of this job; each entry expires five
	 * minutes after it is written.
	 */
	private static Cache<String, String> dnsResolveCache =
	CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

	private boolean missingVfsFQDNs = false;

	private boolean missingFsFQDNs = false;

        /**
         * Registers the job with the base poller under the FILE feature and FILE manager type,
         * handing it the latch as the poll-done signal.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
	public TPDFileDataPollJob2(TPDCommInfo server, boolean x_initialLoad, CountDownLatch x_pollDoneSignal)
		{
		super(server, x_initialLoad, TPDFeature.FILE, TPDManagerType.FILE, x_pollDoneSignal);
		}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes()
		{
		return new TPDEventComponentType[] { TPDEventComponentType.FS_USERMAP };
		}

	@SuppressWarnings("rawtypes")
	private List<Class> allUnityCacheClasses =
	new ArrayList<Class>(Arrays.asList(TPDFsUsermapEntry.class));
	
	@Override
	protected String getPollerName()
		{
		return "FilePoll2";
		}

	/**
	 * A TPDException or IOException inside pollUsermapEntries reaches here wrapped in a
	 * RuntimeException, after that method's finally block has already sent finishedDataCollection;
	 * this handler then only logs and resets the collection times.
	 */
	@Override
	public void _runDataPoll()
		{
        	boolean doNotCheckOthers = false;	

		try
			{
		
	        	pollUsermapEntries(doNotCheckOthers);
	
	        	
			}
		catch (Exception ex)
			{
			dataPollersLogger.info(fullPollerName +": resetting data collection time");
			TPDEventsHandler.getInstance().resetDataCollectionTimes(arrayUID, getSupportedComponentTypes());
			}
		}	
	
	@SuppressWarnings("unchecked")
	private void pollUsermapEntries(boolean doNotCheckOthers)
		{

		// When containsEvent reports no FS_USERMAP, the method returns before the start notice, so
		// neither the start nor the finish notice is sent.
		if (!containsEvent(TPDEventComponentType.FS_USERMAP))
			{
			return;
			}

		dataPollersLogger.info(fullPollerName +": START pollUsermapEntries");

		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FS_USERMAP);

        	try
            	{
        	    
                    // This return and the one below still pass through the finally block, so each
                    // startedDataCollection sent above is matched by a finishedDataCollection.
                    if (doNotCheckOthers) {
                	return;
                    }
                   
                    TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
                    if (stop || conn == null)
                	    {
                	    return;
                	    }
            	

            	    List<TPDFsUsermapEntry> newFsUsermapEntries = new ArrayList<TPDFsUsermapEntry>();
                    // Only the last path component is kept, so the copy is placed in the process's
                    // current working directory under that name.
                    String arrayfilename = conn.getFsUsermapFile();
                    String shortname = extractFilename(arrayfilename);
            	    String serverfilename = shortname;
                    conn.xferFileFromArrayFs(arrayfilename, serverfilename);
                    // The array copy is removed right after the transfer and before parsing, so a
                    // later parse failure does not leave it on the array.
                    conn.removeFilefromArray(arrayfilename);
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(serverfilename));
            	    try {
                        String line = null;
                        String sourceUser = "";
                        String targetUser = "";
                        String mappingOperator = "";
					    while ((line = bufferedReader.readLine()) != null) {
                            line = line.trim();
                            if (line.isEmpty()) {
                                continue;
                            }
                            // The first group is greedy, so a line is split at its last operator.
                            // For example, "a=>b==c" gives source "a=>b", operator "==" and target
                            // "c".
                            Pattern p = Pattern.compile("(.*)(==|=>)(.*)");
                            Matcher m = p.matcher(line);
                            // A line with no operator is logged and skipped, and parsing goes on
                            // with the next line.
                            if (!m.find()) {
                                // cant handle malformed line
                                TPDException usermapException = new TPDException("Error found reading mapping file.");
                                logger.fatal(usermapException);
                                continue;
                            }
                            sourceUser = m.group(1).trim();
                            mappingOperator = m.group(2).trim();
                            targetUser = m.group(3).trim();
                            // Lines such as "=>bob" or "alice==" are skipped one at a time, like
                            // a line with no operator.
                            if (sourceUser.isEmpty() || mappingOperator.isEmpty() || targetUser.isEmpty()) {
                                // cant handle malformed line
                                continue;
                            }
                           
                            TPDFsUsermapEntry Entry = new TPDFsUsermapEntry();
                            Entry.setSourceUser(sourceUser);
                            Entry.setMappingOperator(mappingOperator);
                            Entry.setTargetUser(targetUser);
                            Entry.setArrayUID(arrayUID);
                            // The parts are trimmed before they are joined, so "alice == bob" and
                            // "alice==bob" both get the name "alice==bob".
                            Entry.setName(sourceUser + mappingOperator + targetUser);
                            TPDUidUtil.setUID(arrayUID, Entry);
	                        newFsUsermapEntries.add(Entry);
					    }
													
					} finally {
						// Closing in finally releases the local file even if a read fails; that
						// IOException then reaches the outer catch.
						bufferedReader.close();
					}
            	
					
	        IList<TPDFsUsermapEntry> cachedFsUsermapEntries = dataStore.get(TPDFsUsermapEntry.class, arrayUID);
	        TPDDataCompareResult results =
        		TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FS_USERMAP, cachedFsUsermapEntries, newFsUsermapEntries);
	        TPDUpdateNotification notification =
        		TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
	        if (notification != null && !notification.isEmpty())
	        	{
	        	// If parsing yields nothing, for example from a blank file or one with only
	        	// malformed lines, the stored entries under this array are removed by parent
	        	// instead of putting an empty list.
	        	if (!newFsUsermapEntries.isEmpty())
	        	    {
	        	    dataStore.put(newFsUsermapEntries,arrayUID);
	        	    }
	        	else
	                    {
	                    dataStore.removeByParent(TPDFsUsermapEntry.class, arrayUID);
	                    }
	        	
        			notifTracker.addNotification(notification);
	        	}
	        }
	    catch (TPDException | IOException e)
	        {
	        logger.fatal(e);
	        throw new RuntimeException(e);
	        }
	    finally
	        {
	        TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FS_USERMAP);
	        dataPollersLogger.info(fullPollerName +": STOP pollUsermapEntries");
	        }
		}



	/**
	 * Backslashes become slashes only to find the split point. Each replacement is one character
	 * for one, so the index also fits the original string: "C:\tmp\map.txt" gives "map.txt", and a
	 * name with no separator is returned as is.
	 */
	private String extractFilename(String fullpath) {
		int lastslash = fullpath.replaceAll("\\\\","/").lastIndexOf("/");		
		return lastslash >= 0 ? fullpath.substring(lastslash+1) : fullpath;
	}
}
