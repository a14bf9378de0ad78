/*
 * Carries a directory path and an export file location on top of the base object properties, with
 * a method that copies both fields and the base properties from another instance.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

public class TPDFsFileInfo extends TPDBaseObject
{
	private String directoryPath;
	private String exportFileLocation;

	public String getDirectoryPath() {
		return directoryPath;
	}

	public void setDirectoryPath(String directoryPath) {
		this.directoryPath = directoryPath;
	}

	public String getExportFileLocation() {
		return exportFileLocation;
	}

	public void setExportFileLocation(String exportFileLocation) {
		this.exportFileLocation = exportFileLocation;
	}

	/**
	 * Overwrites this object's two fields and ten base properties with those of fileDetails, which
	 * must not be null.
	 */
	public void setBaseProperties(TPDFsFileInfo fileDetails)
	{
		this.directoryPath = fileDetails.directoryPath;
		this.exportFileLocation = fileDetails.exportFileLocation;
		this.setUID(fileDetails.getUID());
		this.setParentUID(fileDetails.getParentUID());
		this.setArrayUID(fileDetails.getArrayUID());
		this.setName(fileDetails.getName());
		this.setID(fileDetails.getID());
		this.setDomain(fileDetails.getDomain());
		this.setDomainAllowed(fileDetails.isDomainAllowed());
		this.setOverallState(fileDetails.getOverallState());
		this.setAtlasCreated(fileDetails.getAtlasCreated());
		this.setAtlasModified(fileDetails.getAtlasModified());
	}

	@Override
	public String toString() {
		// Null fields are left out and each present part starts with a comma, so a path of "/a"
		// alone gives "TPDFsFileInfo{, directoryPath='/a', " then the base string and "}".
		final StringBuilder sb = new StringBuilder("TPDFsFileInfo{");
		if (directoryPath != null)
			sb.append(", directoryPath='").append(directoryPath).append('\'');
		if (exportFileLocation != null)
			sb.append(", exportFileLocation='").append(exportFileLocation).append('\'');
		sb.append(", ").append(super.toString());
		sb.append("}");
		return sb.toString();
	}
}
