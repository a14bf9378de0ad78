package com.zennoro.inform.oiu.utils;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.SMISConnectionVO;
import com.zennoro.inform.util.TPDI18N;

import java.net.URL;
import java.util.Locale;

import org.metricshub.wbem.javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import org.metricshub.wbem.javax.wbem.WBEMException;
import org.metricshub.wbem.javax.wbem.client.PasswordCredential;
import org.metricshub.wbem.javax.wbem.client.UserPrincipal;
import org.metricshub.wbem.javax.wbem.client.WBEMClient;
import org.metricshub.wbem.javax.wbem.client.WBEMClientFactory;

public class WBEMClientUtil {

	private static Logger logger = Logger.getLogger(SMISClientUtil.class);

	/**
	 * Establishes a connection to the CIM server.
	 *
	 * @param connVO
	 *            the conn vo
	 * @return the wBEM client, or null if the connection could not be set up
	 * @throws OIUException
	 *             if the client could not be initialized
	 */
	protected static WBEMClient establishConnection(SMISConnectionVO connVO)
			throws OIUException {
		try {
			// Default the port from the connection type
			if (connVO.getPort() == -1) {
				connVO.setPort(connVO.isSecure() ? 5989L
						: 5988L);
			}
			if (connVO.isSecure()) {
				logger.info("Secure Connection");
				int port = (int) connVO.getPort();
				// The certificate is installed before the trust store is set. The system property
				// is JVM-wide and affects every later TLS connection.
				InstallCert.installCertificate(connVO.getHost(), port);
				System.setProperty("javax.net.ssl.trustStore",
						"oiu.keystore");

			}

			// Initialize client
			WBEMClient client = null;
			// A malformed string lands in the generic catch and null is returned. If the URL has
			// no explicit port, getPort gives -1, which goes into the path as "-1".
			URL cimomUrl = new URL(connVO.getHostConnectionString());

			client = WBEMClientFactory.getClient("CIM-XML");

			CIMObjectPath path = new CIMObjectPath(cimomUrl.getProtocol(),
					cimomUrl.getHost(),
					String.valueOf(cimomUrl.getPort()),
					connVO.getNamespace(), null, null);

			Subject subject = new Subject();
			subject.getPrincipals().add(new UserPrincipal(connVO.getUsername()));
			subject.getPrivateCredentials().add(
					new PasswordCredential(connVO.getPassword()));

			client.initialize(path, subject, Locale.getAvailableLocales());
			logger.info("Initialized connection: " + connVO.toString());

			return client;
		} catch (WBEMException e) {
			logger.error("Unable to create cim instance", e);
			throw new OIUException(
					TPDI18N.formatWithBundle(
							"LOCALIZED_API", "OIUERRAPP0008"));
		} catch (Exception e) {
			logger.error("Unable to create cim instance", e);
			return null;
		}
	}

	/**
	 * Release connection.
	 *
	 * @param cimClient
	 *            the cim client
	 */
	protected static void releaseConnection(WBEMClient cimClient) {
		if (cimClient != null) {
			// Close WBEMClient itself
			cimClient.close();

			// This clears only the local parameter. The caller still holds the closed client and
			// must drop it itself.
			cimClient = null;
		}
	}

}
