package com.zennoro.inform.comm.tcl;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDFileServiceFeatures;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsNode;
import com.zennoro.inform.data.file.TPDFsNodeIp;
import com.zennoro.inform.data.file.TPDFsUsermapGlobals;
import com.zennoro.inform.data.file.TPDObjectProfile;
import com.zennoro.inform.data.file.op.TPDGenerateUsermapList;
import com.zennoro.inform.data.file.op.TPDInstallFileService;
import com.zennoro.inform.data.file.op.TPDRemoveFileService;
import com.zennoro.inform.data.file.op.TPDSetFsBondMode;
import com.zennoro.inform.data.file.op.TPDSetFsDns;
import com.zennoro.inform.data.file.op.TPDSetFsGateway;
import com.zennoro.inform.data.file.op.TPDSetFsMtu;
import com.zennoro.inform.data.file.op.TPDSetFsNfsv4Domain;
import com.zennoro.inform.data.file.op.TPDSetFsNodeIp;
import com.zennoro.inform.data.file.op.TPDSetFsNtp;
import com.zennoro.inform.data.file.op.TPDSetFsRfc2307;
import com.zennoro.inform.data.file.op.TPDStartStopFileService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File transfer and file services operations that talk to the array over the CLI socket.
 */
public final class TPDCliConnector extends TPDCliDataTranslator
implements TPDConnector {

	/**
	 * Sends a local file's raw bytes to the file services side. The return value is either a byte
	 * count or a negative-style TclResponseState code, so callers must tell the two apart by
	 * value.
	 */
	@Override
	public long xferFileToArrayFs(String fromFile, String remotepath)
			throws TPDException {
		File localfile = new File(fromFile);		
		long size = 0;

		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			FileInputStream reader = new FileInputStream(localfile);
			size = localfile.length();

			// The "fs" target and the local file length go out first; the raw bytes are written
			// only after the array accepts this command.
			TPDCliResponse response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.SEND_FS_FILE.get()
					.parameter("fs", size)
					.parameter( remotepath )
					.build());

			if( response == null )
			return TclResponseState.FILE_COMMAND_NULL_RESPONSE.getiState();
			else if( response.isStateOK() == false )
			return response.getState().getiState();
			else {
				byte[] bytes = new byte[22];

				int read = 0;
				long byteswritten = 0;
				// The loop runs until the byte count announced in SEND_FS_FILE has been written,
				// so the array receives exactly as many bytes as it was told to expect.
				while( byteswritten < size ) {
					read = reader.read(bytes, 0, bytes.length);
					cliSocket.writeData(bytes, 0, read);
					byteswritten += read;
				}		

				String line = cliSocket.readLine();
				// A reply line that is missing or starts with "0" leaves size as the local file
				// length, so the byte count is returned; any other numeric reply replaces it, and
				// a non-numeric one becomes an error state.
				if( line != null && line.startsWith("0") == false )
				try {
					size = Long.parseLong(line);
				}
				catch( NumberFormatException nfe ) {
					size = TclResponseState.UNEXPECTED_NON_NUMERIC_RESPONSE.getiState();
				}
			}
		} catch (FileNotFoundException fnfe) {
			size = TclResponseState.FILE_NOT_FOUND.getiState();
		} catch (IOException ioe) {
			size = TclResponseState.FILE_ERROR_WRITING.getiState();
		}

		return size;
	}


	/**
	 * Sends a text file either to a node or, when fs is true, to file services. The whole file is
	 * read into memory first, so a read failure is reported before any socket is opened.
	 */
	@Override
	public long xferFileToArray(int node, boolean fs,
			String fromfile, String remotepath) throws TPDException {

		FileReader fileReader = null;
		StringBuffer buffer = new StringBuffer();
		BufferedReader bufferedReader = null;
		int chars = 0;

		try {
			fileReader = new FileReader( fromfile );
			bufferedReader = new BufferedReader( fileReader );

			String line = null;
			int lines = 0;

			while( (line = bufferedReader.readLine()) != null ) {
				lines++;				
				// The count must match the text sent below, which is rebuilt with a "\n" after
				// every line. For example, lines "ab" and "c" give 3 + 2 = 5 chars, even if the
				// file used "\r\n" or had no trailing newline.
				chars += line.length() + 1; // +1 for \n
				buffer.append( line + "\n" );
			}
		}
		catch( FileNotFoundException fnfe ) {
			return TclResponseState.FILE_NOT_FOUND.getiState();
		}
		catch( IOException ioe ) {
			return TclResponseState.FILE_ERROR_READING.getiState();
		}

		String nodestr = null;

		// When fs is true, the node argument is ignored.
		if( fs )
		nodestr = "fs";
		else
		nodestr = Integer.toString(node);

		TPDCliResponse response = null;

		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			response = cliSocket.sendCommandQuiet(
					TclDynamicCommands.SEND_FILE.get()
					.parameter(nodestr, chars)
					.parameter( remotepath )
					.build());

			if( response == null )
			return TclResponseState.FILE_COMMAND_NULL_RESPONSE.getiState();
			else if( response.isStateOK() == false )
			return response.getState().getiState();
			else {
				// The file content itself is sent as the full command text, so it follows the
				// announce command on the same socket.
				response = cliSocket.sendCommandQuiet(
						TclCommandBuilder.newBuilder()
						.overrideFullCommand(buffer.toString())
						.build());

				if( response == null )
				return TclResponseState.FILE_DATA_NULL_RESPONSE.getiState();
				else if( response.isStateOK() == false )
				return response.getState().getiState();
				else {
					bufferedReader.close();
					fileReader.close();
				}
			}
		} catch (IOException e) {
			return TclResponseState.FILE_ERROR_WRITING.getiState();
		}

		// On success the result is the character count announced to the array, not a reply from
		// it.
		return chars;	
	}

	/**
	 * Fetches a file from file services into localpath. Like the upload, it returns either a byte
	 * count or a TclResponseState code.
	 */
	@Override
	public long xferFileFromArrayFs(String fromfile, String localpath)
			throws TPDException {
		long transfer = 0;
		TPDCliResponse response = null;

		long size = 0;
		File file = new File(localpath);

		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			response = cliSocket.sendCommandQuiet(TclDynamicCommands
					.GET_FS_FILE.get().parameter(fromfile).build());

			if( response == null || response.isEmpty() )
			return TclResponseState.FILE_COMMAND_NULL_RESPONSE.getiState();
			else if( response.isStateOK() == false )
			return response.getState().getiState();
			else {				
				// The first value of the reply is the file size. The loop below reads exactly that
				// many bytes before the trailing status line.
				size = response.getObjectList(0).getLong(0);
				byte[] bytes = new byte[22];

				int read = 0;
				long bytesread = 0;
				FileOutputStream outputStream = new FileOutputStream( file );

				while( bytesread < size ) {
					read = cliSocket.readData(bytes, 0, bytes.length);
					outputStream.write(bytes, 0, read);
					bytesread += read;
				}

				String line = cliSocket.readLine();
				// Same reply rule as the upload: no line, or a line starting with "0", means the
				// transfer succeeded and the returned count is the announced size.
				if( line != null && line.startsWith("0") == false ) {
					try {
						transfer = Long.parseLong(line);
					}
					catch( NumberFormatException nfe ) {
						transfer = TclResponseState.UNEXPECTED_NON_NUMERIC_RESPONSE.getiState();
					}
				}
				else 
				transfer = size;
			}
		}
		catch( IOException ie ) {
			return TclResponseState.FILE_ERROR_READING.getiState();
		}

		return transfer;
	}

	
	@Override
	public String getFsArchiveScanResult(long jobid, TPDFileStore fstore) {
		// Without an array UID nothing is sent, and null is returned in the same way as for a
		// failed or empty reply.
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return null;

		String resultFileName = null;
		TPDCliResponse response = null;		
															
		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			
			// The virtual file server name is the object; the job id, file store and file
			// provisioning group narrow the scan, and -export asks for a result file.
			response = cliSocket.sendCommandQuiet(TclDynamicCommands
					.GET_FS_ARCHIVE_SCANS.get().objectName (fstore.getVfsName())
					.parameter( "-jobid", jobid )
					.parameter( "-export" )
					.parameter( "-fstore", fstore.getName() )
					.parameter( "-fpg", fstore.getFspName() )
					.build());
		}

		if( response != null && response.isStateOK() && response.isEmpty() == false )
		resultFileName = response.getObjectList(0).getString(0);

		return resultFileName;
	}
	
	@Override
    public TPDFsUsermapGlobals getFsUsermapGlobals() {
		// Callers always get an object, even when there is no UID or the reply is bad; it is
		// simply left unfilled.
		TPDFsUsermapGlobals fsUsermapGlobals = new TPDFsUsermapGlobals();
		
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return fsUsermapGlobals;

		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_USERMAP_GLOBAL);

		if( response != null && response.isStateOK() && response.isEmpty() == false ) {
			fsUsermapGlobals = XmlObjectTranslator.makeObject(
					arrayUID, TPDFsUsermapGlobals.class, response.getObjectList(0), getXlatMetaData());
		}

	    return fsUsermapGlobals;
    }

	@Override
    public void setFsUsermapFile(String filename) throws TPDException {
		sendOperation(TclDynamicCommands.SET_FS_USERMAP.get()
    			.parameter("-importconf", filename)
    			.build());
    }
	
	@Override
    public void setFsUsermapEnable(boolean enable) throws TPDException {
		sendOperation(TclDynamicCommands.SET_FS_USERMAP.get()
    			.parameter("-enable", enable)
    			.build());
    }
	
	@Override
    public String getFsUsermapFile() throws TPDException {
		TPDCliResponse resp = sendOperation(TclPrebuiltCommands.GET_FS_USERMAP_FILE);
		
		if( resp != null && resp.isEmpty() == false && resp.isStateOK() ) {
			String filename = resp.getObjectList(0).getString(0);
			return filename;
		}
		
	    return null;
    }

	@Override
    public long generateUsermapList(TPDGenerateUsermapList genlist) throws TPDException {
	    return sendTaskOperation("GenerateUsermapList", genlist);
    }

	@Override
	public List<TPDFsNode> getFileServicesNodes() {
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return null;

		TPDCliResponse response = null;
		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_NODE);
		}

		if( response != null && response.isStateOK() ) {
			List<TPDFsNode> fsnodes = XmlObjectTranslator.makeObjects(
					arrayUID, TPDFsNode.class, response.getObjectsList(),getXlatMetaData());
			if( fsnodes == null )
			return null;
			else {
				// Each node gets a UID derived from the array UID so that it is unique across
				// arrays.
				for( TPDFsNode fsnode : fsnodes ) {
					TPDUidUtil.setUID(arrayUID, fsnode);
				}
			}
			return fsnodes;
		}
		return null;
	}

	@Override
	public TPDFileServices getFileServices() {
		String arrayUID = getArrayUID();
		if( arrayUID == null )
		return null;

		TPDCliResponse response = null;
		try ( TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS);
		}

		if( response != null && response.isStateOK() && response.isEmpty() == false ) {
			TPDFileServices fsvc = XmlObjectTranslator.makeObject(
					arrayUID, TPDFileServices.class, 
					response.getObjectList(0), getXlatMetaData());
			if( fsvc == null )
			return null;
			else {
				// There is only one file services object per array, so its ID is fixed at 1.
				fsvc.setID(1L);
				TPDUidUtil.setUID(arrayUID, fsvc);

				if( fsvc.getFsNodes() != null ) {
					for( TPDFsNode o : fsvc.getFsNodes() ) {
						// Child objects take their UID from the file services UID, so the parent's
						// UID must be set before this point.
						TPDUidUtil.setUID(fsvc.getUID(), o);
					}
				}
				if( fsvc.getFsNodeIps() != null ) {
					for( TPDFsNodeIp nodeIp : fsvc.getFsNodeIps() ) {
						TPDUidUtil.setUID(fsvc.getUID(), nodeIp);
					}
				}
				if( fsvc.getFsDnsInfo() != null ) {
					TPDUidUtil.setUID(fsvc.getUID(), fsvc.getFsDnsInfo());
				}
				if( fsvc.getObjectProfiles() != null ) {
					for( TPDObjectProfile objectProfile : fsvc.getObjectProfiles() ) {
						TPDUidUtil.setUID(fsvc.getUID(), objectProfile);
					}
				}

				return fsvc;
			}
		}
		return null;
	}

    @Override
    public TPDFileServiceFeatures getFileServiceFeatures() {
        String arrayUID = getArrayUID();
        if (arrayUID == null) {
            return null;
        }

        // A features object with ID and UID set is returned even when the array is older than the
        // version below or the query fails; in that case its feature list stays unset.
        TPDFileServiceFeatures fsFeatures = new TPDFileServiceFeatures();
        fsFeatures.setID(1L);
        fsFeatures.setArrayUID(arrayUID);
        TPDUidUtil.setUID(arrayUID, fsFeatures);
        if (!isValidVersion("3.2.2.406", null)) {
            return fsFeatures;
        }

        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_FS_FEATURES);
        if (response != null && response.isStateOK() && response.isEmpty() == false) {
            List<String> featuresList = new ArrayList<String>();
            String featuresText = response.getObjectList(0).toString();
            // The reply holds one feature per line.
            String[] features = featuresText.split("\n");
            featuresList = Arrays.asList(features);
            fsFeatures.setAvailableFileServiceFeatures(featuresList);
            return fsFeatures;
        }

        return fsFeatures;
    }

	@Override
	public long installFileServices(TPDInstallFileService installfs) throws TPDException {
		return sendTaskOperation("InstallFileService", installfs);
	}

	@Override
	public long startFileServices(TPDStartStopFileService startfs)
			throws TPDException {
		// On versions that pass this check, starting is a task and its id is returned. Otherwise
		// the operation runs directly and -1 stands for "no task id".
		if( super.isValidVersion("3.2.2", null) )
		return sendTaskOperation("StartFileService", startfs);
		else {
			sendOperation("StartFileService", startfs);
			return -1;
		}
	}

	@Override
	public long stopFileServices(TPDStartStopFileService stopfs)
			throws TPDException {
		return sendTaskOperation("StopFileService", stopfs);
	}

	@Override
	public long removeFileServices(TPDRemoveFileService removefs)	throws TPDException {
		return sendTaskOperation("RemoveFileService", removefs);
	}

	@Override
	public void setFsRfc2307(TPDSetFsRfc2307 setRfc2307) throws TPDException {
		sendOperation("SetFsRfc2307", setRfc2307);	
	}

	@Override
	public void setFsNfsV4Domain(TPDSetFsNfsv4Domain setNfsV4Domain) throws TPDException {
		sendOperation("SetFsNfsV4Domain", setNfsV4Domain);	
	}

	@Override
	public void removeFsNfsV4Domain() throws TPDException {
		// Removal reuses the set-operation type with an empty object; the operation name alone
		// selects removal.
		sendOperation("RemoveFsNfsV4Domain", new TPDSetFsNfsv4Domain());	
	}

	@Override
	public void setFsNodeIp(TPDSetFsNodeIp setNodeIp) throws TPDException {
		sendOperation("SetFsNodeIp", setNodeIp);	
	}

	@Override
	public void setFsGateway(TPDSetFsGateway setGateway) throws TPDException {
		sendOperation("SetFsGateway", setGateway);	
	}

	@Override
	public void setFsMtu(TPDSetFsMtu setMtu) throws TPDException {
		sendOperation("SetFsMtu", setMtu);	
	}

	@Override
	public void setFsBondMode(TPDSetFsBondMode setBondMode) throws TPDException {
		sendOperation("SetFsBondMode", setBondMode);	
	}

	@Override
	public void setFsNtpServers(TPDSetFsNtp setNtpServers) throws TPDException {
		sendOperation("SetFsNtp", setNtpServers);	
	}

	@Override
	public void setFsDns(TPDSetFsDns setDns) throws TPDException {
		sendOperation("SetFsDns", setDns);
	}
}
