/*
 * Holds the file names of the rule XML documents and the XPath expressions used to read them, all
 * as static final String constants with no state or methods. Expressions starting with // match
 * their first element at any depth of a document. The rest have no leading slash, so they only
 * resolve against a context node, such as one picked by an absolute expression. Several source
 * families repeat the same relative paths under their own names. Because each value is a
 * compile-time constant, it is inlined into the classes that use it, so changing one means
 * recompiling those classes too.
 */
package com.zennoro.inform.oiu.utils;

public class OIURuleConstants {

	/**
	 * Bare file names with no directory part, so where the files are looked up is decided wherever
	 * these names are used.
	 */
	public static final String OIU_MIGRATION_XML = "Migration.xml";
	public static final String OIU_DESTINATION_XML = "TparDestination.xml";

	/**
	 * The leading // lets DESTINATIONS sit anywhere in the document, and the path then selects
	 * every DEST child of it.
	 */
	public static final String OIU_DESTINATION_EXPRESSION = "//DESTINATIONS/DEST"; 
	public static final String OIU_MIGRATION_SUPPORTEDOS_EXPRESSION = "//MIGRATION/SUPPORTEDOS/SOURCE"; 
	public static final String OIU_MIGRATION_SUPPORTEDMIGTYPE_EXPRESSION = "//MIGRATION/SUPPORTEDMIGRATIONTYPE/SOURCE";
	/**
	 * Relative paths from here hold no leading slash: against a SOURCE node they read that node's
	 * children, but against the document root they match only top-level elements.
	 */
	public static final String OIU_MIGRATION_OSES_EXPRESSION = "OSES/OS"; 
	public static final String OIU_MIGRATION_SINGLE_EXPRESSION = "SINGLEMIGRATION"; 
	public static final String OIU_MIGRATION_OS_EXPRESSION = "OS"; 
	public static final String OIU_MIGRATION_TYPE_EXPRESSION = "TYPE"; 
	public static final String OIU_FW_EXPRESSION = "FW";
	public static final String OIU_FW_SOURCE_EXPRESSION = "FWS/FW";
	public static final String OIU_SOURCE_MODEL_EXPRESSION = "MODELS/MODEL";
	public static final String OIU_FW_BUILD_EXPRESSION = "BUILD";
	public static final String OIU_OPERATOR_EXPRESSION = "OPERATOR";

	public static final String OIU_SOURCE_OPERATOR_EXPRESSION = "//SOURCES/OPERATOR";
	/**
	 * The element names use the LICENCE spelling, so the XML tags must be spelled that way even
	 * though the constant names say LICENSE.
	 */
	public static final String OIU_LICENSES_EXPRESSION = "LICENCES"; 
	public static final String OIU_LICENSE_EXPRESSION = "LICENCE";
	/**
	 * A literal value rather than a path, and lower case, so a case-sensitive comparison with
	 * "ANY" would not match it.
	 */
	public static final String OIU_DESTINATION_FW_ANY = "any";
	public static final String OIU_DESTINATION_XML_LIC_EXPRESSION = "LICENCES/LICENCE";
	public static final String OIU_MIGRATION_OSTYPE_EXPRESSION = "OSTYPE";

	public static final String OIU_MIGRATION_NODETYPE_EXPRESSION = "NODETYPE";
	public static final String OIU_MIGRATION_MIGTYPE_EXPRESSION = "MIGRATIONTYPES/MIGTYPE";
	/**
	 * Holds the same string as the MIGTYPE constant above, so either name selects the same nodes.
	 */
	public static final String OIU_MIGRATION_MIGTYPES_EXPRESSION = "MIGRATIONTYPES/MIGTYPE";
	public static final String OIU_MIGRATION_EXPRESSION = "//MIGRATION";
	/**
	 * Single element names, so each reads a direct child of whatever node it is evaluated against.
	 */
	public static final String OIU_MIGRATION_MAXLUNSIZE_EXPRESSION = "MAXLUNSIZEGB";
	public static final String OIU_MIGRATION_CLUNODES_EXPRESSION = "MAXCLUNODESAO";
	public static final String OIU_MIGRATION_VOLS_OFFLINE_EXPRESSION = "MAXOFFLINEMIGVOLS";


	public static final String OIU_SOURCE_TPAR_XML = "TparSource.xml";
	public static final String OIU_SOURCE_TPAR_ELIGIBILITY_XML = "TPARSourceMigrationEligibilityRules.xml";

	public static final String OIU_SOURCE_EMC_XML = "EMCSource.xml";
	public static final String OIU_SOURCE_EMC_ELIGIBILITY_XML = "EMCSourceMigrationEligibilityRules.xml";
	/**
	 * Each steps through one child element to a version part, so the four together split a version
	 * into major, minor, release and build fields.
	 */
	public static final String OIU_SOURCE_EMC_XML_MAJOR_EXPRESSION = "SMI-S/MAJOR";
	public static final String OIU_SOURCE_EMC_XML_MINOR_EXPRESSION = "SMI-S/MINOR";
	public static final String OIU_SOURCE_EMC_XML_RELEASE_EXPRESSION = "SMI-S/RELEASE";
	public static final String OIU_SOURCE_EMC_XML_BUILD_EXPRESSION = "SMI-S/BUILD";
	
	/**
	 * This pair holds the same strings as the DEST/FW and DEST/BUILD constants of the later source
	 * groups; they are separate constants, so changing one leaves the others as they are.
	 */
	public static final String OIU_SOURCE_EMC_DEST_FW_MAJOR_EXPRESSION = "DEST/FW";
	public static final String OIU_SOURCE_EMC_DEST_FW_BUILD_EXPRESSION = "DEST/BUILD";

	public static final String OIU_SOURCE_XP_XML = "XPSource.xml";
	public static final String OIU_SOURCE_XP_MIGRATION_XML = "XPSourceMigrationEligibilityRules.xml";
	public static final String OIU_SOURCE_XP_XML_MAJOR_EXPRESSION = "SMI-S/MAJOR";
	public static final String OIU_SOURCE_XP_XML_MINOR_EXPRESSION = "SMI-S/MINOR";
	/**
	 * Unlike the relative paths around them, these three are absolute, so they search the whole
	 * document for SOURCE elements rather than only the current node.
	 */
	public static final String OIU_SOURCE_XP_XML_EMULATION_TYPE_EXPRESSION = "//SOURCE/EMULATION";
	public static final String OIU_SOURCE_XP_XML_PROVISIONING_EXPRESSION = "//SOURCE/PROVISIONING";
	public static final String OIU_SOURCE_XP_XML_HOST_OSTYPE_EXPRESSION = "//SOURCE/HOSTOS";
	public static final String OIU_SOURCE_XP_XML_ENCRYPTEDVOL_EXPRESSION = "ENCRYPTEDVOL";
	public static final String OIU_SOURCE_XP_XML_MINSUPPORTEDSIZE_EXPRESSION = "MINSUPPORTEDSIZE";
	public static final String OIU_SOURCE_XP_XML_MAXSUPPORTEDSIZE_EXPRESSION = "MAXSUPPORTEDSIZE";
	public static final String OIU_SOURCE_XP_XML_DRSUPPORTED_EXPRESSION = "ISDRSUPPORTED";
	
	public static final String OIU_SOURCE_XP_DEST_FW_MAJOR_EXPRESSION = "DEST/FW";
	public static final String OIU_SOURCE_XP_DEST_FW_BUILD_EXPRESSION = "DEST/BUILD";

	// XiV Source constants;
	public static final String OIU_SOURCE_XiV_XML = "XiVSource.xml";
	/**
	 * Repeats the relative element names of the group above; only the file names differ from one
	 * source family to the next.
	 */
	public static final String OIU_SOURCE_XiV_MIGRATION_XML = "XiVSourceMigrationEligibilityRules.xml";
	public static final String OIU_SOURCE_XiV_XML_ENCRYPTEDVOL_EXPRESSION = "ENCRYPTEDVOL";
	public static final String OIU_SOURCE_XiV_XML_MINSUPPORTEDSIZE_EXPRESSION = "MINSUPPORTEDSIZE";
	public static final String OIU_SOURCE_XiV_XML_MAXSUPPORTEDSIZE_EXPRESSION = "MAXSUPPORTEDSIZE";
	public static final String OIU_SOURCE_XiV_XML_DRSUPPORTED_EXPRESSION = "ISDRSUPPORTED";
	public static final String OIU_SOURCE_XiV_DEST_FW_MAJOR_EXPRESSION = "DEST/FW";
	public static final String OIU_SOURCE_XiV_DEST_FW_BUILD_EXPRESSION = "DEST/BUILD";
	
	
	// MSA Source constants;
	public static final String OIU_SOURCE_MSA_XML = "MSASource.xml";
	public static final String OIU_SOURCE_MSA_MIGRATION_XML = "MSASourceMigrationEligibilityRules.xml";
	public static final String OIU_SOURCE_MSA_XML_ENCRYPTEDVOL_EXPRESSION = "ENCRYPTEDVOL";
	public static final String OIU_SOURCE_MSA_XML_MINSUPPORTEDSIZE_EXPRESSION = "MINSUPPORTEDSIZE";
	public static final String OIU_SOURCE_MSA_XML_MAXSUPPORTEDSIZE_EXPRESSION = "MAXSUPPORTEDSIZE";
	public static final String OIU_SOURCE_MSA_XML_DRSUPPORTED_EXPRESSION = "ISDRSUPPORTED";
	public static final String OIU_SOURCE_MSA_DEST_FW_MAJOR_EXPRESSION = "DEST/FW";
	public static final String OIU_SOURCE_MSA_DEST_FW_BUILD_EXPRESSION = "DEST/BUILD";

	/**
	 * Same value as OIU_SOURCEXP_EXPRESSION below, so both select every SOURCE under a SOURCES
	 * element.
	 */
	public static final String OIU_SOURCE_EXPRESSION = "//SOURCES/SOURCE";
	public static final String OIU_SOURCE_XML_SUPLDEV_EXPRESSION = "//SOURCES/SUPPORTEDLDEV";
	public static final String OIU_SOURCE_XML_HOSTOS_EXPRESSION = "//SOURCES/HOSTOS";
	public static final String OIU_SOURCE_XML_SUPHOST_EXPRESSION = "//SOURCES/SOURCEHOST";
	

	public static final String OIU_SOURCE_XML_MODEL_EXPRESSION = "MODEL";		
	public static final String OIU_SOURCE_XML_FW_EXPRESSION = "FIRMWARE";	
	/**
	 * These deeper paths go through the FIRMWARE element that OIU_SOURCE_XML_FW_EXPRESSION selects
	 * directly.
	 */
	public static final String OIU_SOURCE_XML_MAJOR_EXPRESSION = "FIRMWARE/MAJOR";	
	public static final String OIU_SOURCE_XML_MINOR_EXPRESSION = "FIRMWARE/MINOR";
	public static final String OIU_SOURCE_XML_RELEASE_EXPRESSION = "FIRMWARE/RELEASE";
	public static final String OIU_SOURCE_XML_HOST_OSTYPE_EXPRESSION = "HOSTOS/OS";
	/**
	 * Bare names such as OS and TYPE recur across this class; evaluated against different context
	 * nodes they read different elements.
	 */
	public static final String OIU_SOURCE_XML_HOST_OSTYPE = "OS";
	public static final String OIU_SOURCE_XML_LDEV_EXPRESSION = "LDEV";
	public static final String OIU_SOURCE_XML_HOST_TYPE_EXPRESSION = "SOURCEHOST/SUPPORTEDTYPE";
	public static final String OIU_SOURCE_XML_HOST_SUPPORTED_TYPE_EXPRESSION = "SUPPORTEDTYPE";
	public static final String OIU_SOURCE_XML_HOST_SUPPORTED_OSTYPE_EXPRESSION = "OS";
	
	/**
	 * Absolute, so it finds EMULATION/TYPE anywhere in the document, not only under the current
	 * source node.
	 */
	public static final String OIU_SOURCE_XML_EMULATION_TYPE_EXPRESSION = "//EMULATION/TYPE";
	public static final String OIU_SOURCE_XML_EMULATION_TYPE= "TYPE";
	/**
	 * The path spells the element PROVITIONING, so the XML must use that exact spelling for it to
	 * match.
	 */
	public static final String OIU_SOURCE_XML_PROVISIONING_TYPE_EXPRESSION = "PROVITIONING/TYPE";
	public static final String OIU_SOURCE_XML_PROVISIONING_TYPE= "TYPE";
	/**
	 * Each of these reads a different child of an OTHERPROP element under the context node.
	 */
	public static final String OIU_SOURCE_XML_ENCRYPTEDVOL_EXPRESSION = "OTHERPROP/ENCRYPTEDVOL";
	public static final String OIU_SOURCE_XML_JNLVOL_EXPRESSION = "OTHERPROP/JNLVOL";
	public static final String OIU_SOURCE_XML_REMOTECDEVICE_EXPRESSION = "OTHERPROP/REMOTECDEVICE";
	public static final String OIU_SOURCE_XML_LOCKVOL_EXPRESSION = "OTHERPROP/LOCKVOL";
	public static final String OIU_SOURCE_XML_LUPATHCOMMANDDEVICE_EXPRESSION = "OTHERPROP/LUPATHCOMMANDDEVICE";
	public static final String OIU_SOURCE_XML_MINSUPPORTEDSIZE_EXPRESSION = "OTHERPROP/MINSUPPORTEDSIZE";
	public static final String OIU_SOURCE_XML_MAXSUPPORTEDSIZE_EXPRESSION = "OTHERPROP/MAXSUPPORTEDSIZE";
	public static final String OIU_SOURCE_XML_DRSUPPORTED_EXPRESSION = "OTHERPROP/DRSUPPORTED";
	
	public static final String OIU_SOURCEXP_EXPRESSION = "//SOURCES/SOURCE";
	public static final String OIU_SOURCEXP_MODEL_EXPRESSION = "//SOURCES/MODELS";

	public static final String OIU_SOURCE_ROOTEXP_EXPRESSION = "//SOURCES";
	public static final String OIU_SOURCE_VOLUME_EXPRESSION = "//SOURCE/VOLUME";
	public static final String OIU_SOURCE_HOST_EXPRESSION = "//SOURCE/HOST";

	public static final String OIU_ISDRSUPPORTED_EXPRESSION = "ISDRSUPPORTED";
	public static final String OIU_HOST_TYPES_EXPRESSION = "HOSTTYPESUPPORTED/TYPE";

	/**
	 * Its root expression below is the same //MIGRATION string as OIU_MIGRATION_EXPRESSION,
	 * applied to a different file.
	 */
	public static final String OIU_WINCLUSTER_ONLINE_XML = "WinClusterOnlineRules.xml";
	public static final String OIU_WINCLUSTER_EXPRESSION = "//MIGRATION";
	public static final String OIU_WINCLUSTER_MAXCLU = "MAXCLUNODES";
	public static final String OIU_WINCLUSTER_DEST_FW = "//MIGRATION/DESTINATION";
	public static final String OIU_WINCLUSTER_SOURCE_FW = "//MIGRATION/SOURCE";
	public static final String OIU_WINCLUSTER_SUPPORTEDMODEL = "//MIGRATION/SUPPORTEDMODEL";
	public static final String OIU_WINCLUSTER_MODEL = "MODEL";

	public static final String OIU_SINGLEVV_XML = "SingleVV.xml";
	/**
	 * Only the ALUA element name is relative; the other SingleVV paths are absolute and point at
	 * fixed children of SINGLEVV.
	 */
	public static final String OIU_SINGLEVV_SOURCE_EXPRESSION = "//SINGLEVV/SOURCE";
	public static final String OIU_SINGLEVV_DEST_EXPRESSION = "//SINGLEVV/DESTINATION";	
	public static final String OIU_SINGLEVV_ALUA_EXPRESSION = "//SINGLEVV/ALUASUPPORT";	
	public static final String OIU_SINGLEVV_ALUA = "ALUA";
	
	public static final String OIU_VVSET_XML = "VVsetRule.xml";
	public static final String OIU_VVSET_ALUA_EXPRESSION = "//VVSET/ALUASUPPORT";	
	public static final String OIU_VVSET_ALUA = "ALUA";
	
	
	/**
	 * SRCTYPE below is a bare element name, so it resolves only relative to a context node such as
	 * the SOURCE nodes this path selects.
	 */
	public static final String OIU_MIGRATION_SIMULTANEOUS_SUPPORTEDMIGTYPE_EXPRESSION = "//MIGRATION/SUPPORTEDSIMULTANEOUS/SOURCE";
	public static final String OIU_MIGRATION_SIMULTANEOUS_SUPPORTEDMIGTYPE = "SRCTYPE";
	
	public static final String HOST_OS_CLUSTERMAPPING		= "Persona_ClusterMapping.xml";

    /**
     * The double slash after MIGRATION lets SUPPORTEDNON3PARCLUSTER sit at any depth under
     * MIGRATION, not only as a direct child.
     */
    public static final String OIU_CLUSTER_EXPRESSION = "//MIGRATION//SUPPORTEDNON3PARCLUSTER/DESTINATION";
    
	



}
