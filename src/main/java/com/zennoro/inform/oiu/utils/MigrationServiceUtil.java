package com.zennoro.inform.oiu.utils;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.TparFirmwareVO;
import com.zennoro.inform.oiu.rules.RulesImpls;
import com.zennoro.inform.util.TPDI18N;

import java.util.StringTokenizer;

public class MigrationServiceUtil {

	protected static Logger logger = Logger.getLogger(MigrationServiceUtil.class);

	/**
	 * This method would check whether given destFwVersion & srcFwVersion are
	 * at or above configured destFwVO & srcFwVO major,minor and release versions.
	 * @param destFwVersion
	 * @param srcFwVersion
	 * @return true if both destFw and srcFw are at least their configured versions
	 * @throws OIUException
	 */
	public static boolean isInformHostSupported(String destFwVersion, String srcFwVersion) throws OIUException {
		RulesImpls rule = new RulesImpls();
		TparFirmwareVO destFwVO, srcFwVO;

		try {
			destFwVO = rule.getSingleVVDestFW();
			srcFwVO = rule.getSingleVVSourceFW();
			// Both versions must meet their minimum, and the source is checked first.
			if (isVersionGreaterOrEqual(srcFwVO, srcFwVersion) && isVersionGreaterOrEqual(destFwVO, destFwVersion))
				return true;
		} catch (OIUException e) {
			throw e;
		}
		return false;
	}

	private static boolean isVersionGreaterOrEqual(TparFirmwareVO fwVO, String version) throws OIUException {
		// The version needs at least three dot-separated parts, and only the first character of
		// the third is used. For example, "3.2.1.MU3" reads as 3, 2, 1 and "3.2.10" reads release
		// 1. A null, short or non-numeric version becomes OIUERRAPP0000.
		StringTokenizer tokenizer = new StringTokenizer(version, ".");
		try {
			int major = Integer.parseInt(tokenizer.nextToken());
			int minor = Integer.parseInt(tokenizer.nextToken());
			int release = Integer.parseInt(tokenizer.nextToken().substring(0, 1));

			// Comparison runs major, then minor, then release; for example 4.0.0 meets a 3.3.1
			// minimum.
			if (major > fwVO.getMajor())
				return true;
			if (major == fwVO.getMajor() && minor > fwVO.getMinor())
				return true;
			if (major == fwVO.getMajor() && minor == fwVO.getMinor() && release >= fwVO.getRelease())
				return true;
		} catch (Exception e) {
			logger.error("Unable to get the proper firmware version string");
			throw new OIUException(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0000"));
		}
		return false;
	}
}
