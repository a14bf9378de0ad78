/*
 * Resolves the storage-array "source" plugin for a given array type and keeps one instance per
 * type for later calls. getSourceArray asks the plugin manager from PluginsFactory for the
 * SOURCE-type plugin service named after the type's string form, checks that it implements
 * ISourceArray, and stores it in a static map. The first call for a type goes through the plugin
 * manager; later calls return the stored object without it. getTparSourcePlugin does the same
 * lookup for TPAR but requires ITparSourceArray and stores nothing. Every failure is logged with
 * its cause and rethrown as OIUException carrying the same localized message.
 */
package com.zennoro.inform.oiu.plugin;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.oiusrctpar.ITparSourceArray;
import com.zennoro.inform.oiu.utils.EnumToStringConverter;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.PluginTypeEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDI18N;

import java.util.HashMap;
import java.util.Map;

public class SourceArrayFactory {

    /**
     * Cache of resolved plugins, one per array type, read and written only inside synchronized
     * getSourceArray. Entries are never removed, and a failed lookup stores nothing, so the next
     * call for that type tries again.
     */
    private static Map<SourceArrayTypeEnum, ISourceArray> iSrcArray = new HashMap<SourceArrayTypeEnum, ISourceArray>();
    private static Logger logger = Logger.getLogger(SourceArrayFactory.class);

    /**
     * Returns the plugin for the given array type, resolving it once and then serving it from the
     * cache. Being synchronized, two threads that both miss the cache for a type cannot both
     * resolve and store it.
     */
    public static synchronized ISourceArray getSourceArray(
            SourceArrayTypeEnum srcArrType) throws OIUException {
        // A null type passes this check, since HashMap allows null keys, and then fails with
        // NullPointerException at the switch below.
        if (iSrcArray.containsKey(srcArrType)) {
            return iSrcArray.get(srcArrType);
        }

        PluginManager pluginMgr;
        try {
            // A plugin manager is obtained on every cache miss; any exception from it is logged
            // with its cause and replaced by the generic localized OIUException.
            pluginMgr = PluginsFactory.createPluginService();
        } catch (Exception e2) {
            logger.error("Unable to load plugin", e2);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRAPP0006"));
        }
        PluginService sourcePSvc = null;
        ISourceArray sourceImpl = null;
        // Each case below repeats the same two steps with its own enum constant: find the SOURCE
        // plugin whose name is that constant's string form, then require that plugin to implement
        // ISourceArray.
        switch (srcArrType) {
        case VMAX:
            if (sourcePSvc == null) {
                try {
                    // Type and name strings both come from EnumToStringConverter, so the plugin's
                    // getType and getName must match them; StandardPluginService compares them
                    // ignoring case.
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.VMAX));
                    if (sourcePSvc == null) {
                        // A missing plugin is turned into a bare Exception so it reaches the same
                        // catch, log line and OIUException as a lookup that throws.
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    // A service that exists but does not implement ISourceArray leaves sourceImpl
                    // null and then fails with the same error as a missing plugin.
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load EMC plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            // Stored only after both checks pass, so a later call for VMAX skips the plugin
            // manager entirely.
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Same two steps as VMAX, under the VNX name string.
        case VNX:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.VNX));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load EMC plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Same two steps as VMAX, under the CX name string.
        case CX:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.CX));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load EMC plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Same two steps under the XP name string; a plugin of the wrong type is logged as an XP
        // plugin failure.
        case XP:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.XP));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load XP plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Same two steps under the HDS name string; a plugin of the wrong type is logged as an HDS
        // plugin failure.
        case HDS:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.HDS));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load HDS plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Resolves the TPAR plugin as a plain ISourceArray and caches it; getTparSourcePlugin
        // looks up the same name but checks for ITparSourceArray instead.
        case TPAR:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.TPAR));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load 3PAR plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // XiV failures are logged at warn level, unlike the other cases, but still end in the same
        // OIUException.
        case XiV:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.XiV));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.warn("Unable to load XiV Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.warn("Unable to load XiV plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Same two steps under the MSA name string.
        case MSA:
            if (sourcePSvc == null) {
                try {
                    sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                            EnumToStringConverter
                                    .getPluginServiceType(PluginTypeEnum.SOURCE),
                            EnumToStringConverter
                                    .getSourceArrayTypeString(SourceArrayTypeEnum.MSA));
                    if (sourcePSvc == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load MSA Plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            if (sourceImpl == null) {
                try {
                    if (sourcePSvc instanceof ISourceArray) {
                        sourceImpl = (ISourceArray) sourcePSvc;
                    }
                    if (sourceImpl == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    logger.error("Unable to load MSA plugin", e);
                    throw new OIUException(TPDI18N.formatWithBundle(
                            "LOCALIZED_API", "OIUERRAPP0006"));
                }
            }
            iSrcArray.put(srcArrType, sourceImpl);
            return sourceImpl;
        // Reached by any enum constant without a case above; nothing is cached, so every call for
        // such a type logs and throws again.
        default:
            logger.error("Unable to load source plugin for: " + srcArrType);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRAPP0006"));
        }
    }

    /**
     * Looks up the TPAR source plugin as ITparSourceArray. Unlike getSourceArray it is not
     * synchronized, neither reads nor fills the cache, and asks PluginsFactory for a plugin
     * manager on every call.
     */
    public static ITparSourceArray getTparSourcePlugin()
            throws OIUException {
        PluginManager pluginMgr;

        try {
            pluginMgr = PluginsFactory.createPluginService();

        } catch (Exception e2) {
            logger.error("Unable to load plugin", e2);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRAPP0006"));
        }
        try {
            ITparSourceArray sourceImpl = null;
            // Same type and name strings as the TPAR case in getSourceArray.
            PluginService sourcePSvc = pluginMgr.getPluginServiceByTypeAndName(
                    EnumToStringConverter
                            .getPluginServiceType(PluginTypeEnum.SOURCE),
                    EnumToStringConverter
                            .getSourceArrayTypeString(SourceArrayTypeEnum.TPAR));
            // A missing plugin and a plugin of the wrong type both end in the catch below with the
            // same localized message; only the log line's stack trace shows which step failed.
            if (sourcePSvc == null) {
                throw new Exception();
            }
            if (!(sourcePSvc instanceof ITparSourceArray)) {
                throw new Exception();
            }
            sourceImpl = (ITparSourceArray) sourcePSvc;
            return sourceImpl;
        } catch (Exception e) {
            logger.error("Unable to load Plugin", e);
            throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API",
                    "OIUERRAPP0006"));
        }
    }
}
