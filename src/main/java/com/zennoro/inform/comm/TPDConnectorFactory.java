package com.zennoro.inform.comm;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.comm.tcl.TPDCliClient;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.comm.tcl.discover.TPDTclDiscovery;
import com.zennoro.inform.comm.tcl.socket.security.TPDTrustManager;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.comm.TPDCertificate;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.comm.TPDTrustedCredentials;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.data.exception.AlreadyConnectedException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.user.TPDArrayUser;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.jetty.util.ConcurrentHashSet;

/**
 * Process-wide singleton that owns all open array connectors, keyed by service ID, and routes
 * connection requests either to a registered mimicker or to a real CLI connector.
 */
public final class TPDConnectorFactory
{

   /**
    * this is added for CLI connection simulation
    */
   public static boolean mimickerEnabled = false;
   /**
    * Mimickers are keyed by connection IP; an entry here, together with mimickerEnabled, diverts
    * every connect and validate call for that IP away from the network.
    */
   public static Map<String, TPDConnector> mimickers = new ConcurrentHashMap<String, TPDConnector>(0);
   public static Map<String, List<X509Certificate>> mimickerCerts = new ConcurrentHashMap<String, List<X509Certificate>>(0);
   public static Set<String> simulators = new ConcurrentHashSet<String>();

   /**
    * Created lazily under the class lock in getInstance, so only one instance ever exists.
    */
   private static TPDConnectorFactory instance = null;
   private TPDDiscovery discovery = null;
   private ConcurrentMap<String, TPDConnector> connectors = new ConcurrentHashMap<String, TPDConnector>();
   private TPDConnector current = null; // for connector in progress
   private ReentrantLock currentLock = new ReentrantLock();
   private Logger logger = null;

   private static TPDValidateCertificateIfc listener = null;
   /**
    * Starts with ENGLISH; setSupportedLocales only adds, so ENGLISH can never be removed.
    */
   private Set<ArrayLocale> supportedLocales = Collections
         .synchronizedSet(EnumSet.noneOf(ArrayLocale.class));

   private TPDConnectorFactory()
   {
      super();
      this.logger = Logger.getLogger(TPDConnectorFactory.class);
      supportedLocales.add(ArrayLocale.ENGLISH);
   }

   public synchronized static TPDConnectorFactory getInstance()
   {
      if (instance == null)
         instance = new TPDConnectorFactory();

      return instance;
   }
   
   public void setSupportedLocales(List<ArrayLocale> supportedLocales)
   {
      this.supportedLocales.addAll(supportedLocales);
   }
   
   public Set<ArrayLocale> getSupportedLocales()
   {
      return supportedLocales;
   }

   public TPDDiscovery getDiscovery()
   {
      // Not synchronized, so two threads calling this at once may each build a discovery object.
      if ((discovery == null))
      {
         discovery = new TPDTclDiscovery();
      }
      return discovery;
   }
   /**
    * this method is set the certificate validator
    * @param listener
    */
   public void setCertificateValidator(TPDValidateCertificateIfc listener)
   {
      // Static so that the static connector helpers hand the same validator to every CLI connector
      // they create.
      TPDConnectorFactory.listener = listener;
      TPDTclDataTrackerFactory.getInstance().setCertificateValidator(listener);
   }

   /**
    * this method is to get the peer certificate of the certificate on the array
    * @param ip
    * @return array TPDCertificate[]
    */   
   public TPDCertificate[] getCertificate(String ip)
   {
      TPDCertificate[] cert = null;
      if ((mimickerEnabled) && (mimickers.get(ip) != null))
      {
         // A mimicker registered without certificates yields null, the same result as a failed
         // real lookup.
         if (mimickerCerts.get(ip) == null)
         { // for null certificate
            return null;
         }
         return new TPDCertificate[] { new TPDCertificate(
               mimickerCerts.get(ip).get(0)) };
      }
      else
      {
         TPDCliClient cliClient = null;
         try
         {
            // Port -1 with secure true lets the client try any secured port just to read the peer
            // certificate.
            TPDCommInfo server = new TPDCommInfo(ip, true, -1, null, null); // try
                                                                              // to
                                                                              // connect
                                                                              // any
                                                                              // port
                                                                              // secured
            cliClient = new TPDCliClient(server);
            cert = cliClient.getCertificate();
         } catch (TPDException ex)
         {
            logger.error(5, ip + ": " + ex.getMessage());
         } finally
         {
            // The client is only used to fetch the certificate, so it is always disconnected, even
            // on error.
            if (cliClient != null)
               cliClient.disconnect();
         }
      }

      return cert;

   }

   /**
    * this method is used to make connection with the array
    * 
    * @param trustedCreds
    * @param appName
    * @param appVersion
    * @param authMethod
    * @return TPDCommInfo
    * @throws TPDException
    */
   public TPDCommInfo makeConnection(TPDTrustedCredentials trustedCreds,
         String appName, String appVersion, TPDAuthenticationMethod authMethod)
         throws TPDException
   {
      return makeConnection(trustedCreds.getIpAddress(),
            trustedCreds.getUserName(), trustedCreds.getPassword(),
            trustedCreds.isSecure(), trustedCreds.getPort(), appName,
            appVersion, authMethod);
   }

   /**
    * this method is used to make connection with the array
    * 
    * @param ipAddress
    * @param user
    * @param pswd
    * @param secure
    * @param port
    * @param appName
    * @param appVersion
    * @param authMethod
    * @return TPDCommInfo
    * @throws TPDException
    */
   public TPDCommInfo makeConnection(String ipAddress, String user,
         String pswd, boolean secure, int port, String appName,
         String appVersion, TPDAuthenticationMethod authMethod)
         throws TPDException

   {
      if ((mimickerEnabled) && (mimickers.get(ipAddress) != null))
      {
         // simulated array: connect the mimicker and check its certificate
         TPDConnector mimicker = getMimicker(ipAddress, user, pswd);
         // With both credentials present the trackers are loaded as part of connecting; otherwise
         // only a plain connect is made.
         if ((user != null) && (pswd != null))
            mimicker.connectAndLoadArrayTrackers(user, pswd, authMethod);
         else
            mimicker.connect(user, pswd, authMethod, false);
         checkMimickerCertificate(ipAddress);
         return mimicker.getCommInfo();
      }
      else
      {
         // Held for the whole connect, so "current" refers to one connection at a time and
         // stopConnection hits the one in progress.
         currentLock.lock(); // lock to make sure that the connector in
                             // progress (current) will not change if multiple
                             // connections are in progress
         if(logger.isInfoEnabled())
         {
            logger.info("START makeConnection " + ipAddress);
         }
         try
         {
            TPDCommInfo commInfo = null;
            // Reuses the known comm info for this IP when present so the existing service ID and
            // settings carry over.
            commInfo = TPDArrayQuickIndexes.getInstance()
                  .getCommByIpAddress(ipAddress);
            if (commInfo == null)
            {
               commInfo = new TPDCommInfo(ipAddress, secure, port, appName,
                     appVersion);
            }

            current = getTpdConnector(commInfo, user, pswd, false);
            // after connect, the service id of the array is used to check
            // if the server is already connected
            if ((user != null) && (pswd != null))
               current.connectAndLoadArrayTrackers(user, pswd, authMethod);
            else
               current.connect(user, pswd, authMethod, false);
            TPDCommInfo server = current.getCommInfo();
            // The service ID is only known after connecting and is the key that detects a second
            // connection to the same array.
            String key = server.getServiceID();
            if (key == null)
            {
               // Returns null while the lock is released in finally; the connector stays connected
               // but is not registered.
               return null;
            }

            if (connectors.containsKey(key))
            {
               // The duplicate connection is closed before throwing so the already registered
               // connector remains the only one.
               current.disconnect();
               throw new AlreadyConnectedException(ipAddress);
            }
            else
               connectors.put(key, current);

            return server;
         } catch (TPDException ex)
         {
            // On failure the half-open connector is closed before the exception is rethrown.
            if (current != null)
               current.disconnect();
            throw ex;
         }
         finally
         {
            currentLock.unlock();
            if(logger.isInfoEnabled())
            {
               logger.info("STOP makeConnection " + ipAddress);
            }
         }
      }
   }

   /**
    * this method is to stop the connection in progress
    * 
    * @param ipAddress
    */
   public void stopConnection(String ipAddress)
   {
      // Uses whatever connector makeConnection last set; before any call it is null.
      current.stopConnection(ipAddress);
   }

   /**
    * this method returns the connector for the array, connecting with the
    * user name and password if it is not connected yet.
    * 
    * @param server
    * @param user
    * @param pswd
    * @param authMethod
    * @return TPDConnector
    * @throws TPDException
    */
   public TPDConnector getConnector(TPDCommInfo server, String user,
         String pswd, TPDAuthenticationMethod authMethod) throws TPDException
   {
      // Connectors are keyed by service ID, so a second request for the same array returns the
      // existing one without reconnecting.
      String key = server.getServiceID();
      TPDConnector conn = connectors.get(key);
      if (conn != null) // already connected
         return conn;

      TPDConnector connector = null;
      connector = getTpdConnector(server, user, pswd, false);
      if ((user != null) && (pswd != null))
         connector.connect(user, pswd, authMethod, false);
      else
         connector.connect();
      connectors.put(key, connector);

      return connector;
   }

   /**
    * this method is used to find the connected TPDConnector by arrayUID
    * 
    * @param arrayUID
    * @return TPDConnector
    */
   public TPDConnector getConnector(String arrayUID)
   {
      for (TPDConnector c : connectors.values())
      {
         String temp = c.getArrayUID();
         if ((temp != null) && (temp.equals(arrayUID)))
         {
            return c;
         }
      }
      return null;
   }

   /**
    * this method is used to find the connected TPDConnector with the lowest
    * or highest version
    * 
    * @param lowVersion
    * @return TPDConnector
    */
   public TPDConnector getConnector(boolean lowVersion)
   {
      TPDConnector responseConn = null;
      for (TPDConnector c : connectors.values())
      {
         // The first connector seeds the comparison; with no connectors the result is null.
         if (responseConn == null)
         {
            responseConn = c;
         } else
         {
            TPDVersion cVersion = responseConn.getVersion();
            TPDVersion nVersion = c.getVersion();
            if (lowVersion)
            {
               // Strictly less, so on equal versions the first one found is kept.
               if (nVersion.compareTo(cVersion) < 0)
                  responseConn = c;
            } else
            {
               if (nVersion.compareTo(cVersion) > 0)
                  responseConn = c;
            }
         }
      }
      return responseConn;
   }

   /**
    * this method is used to disconnect user from array
    * 
    * @param server
    * @param user
    */
   public void disconnect(TPDCommInfo server, String user)
   {
      String key = server.getServiceID();
      // Removed from the map first so no other caller can pick it up while it is being stopped and
      // closed.
      TPDConnector conn = connectors.remove(key);
      if (conn != null)
      {
         conn.stopEvents();
         conn.disconnect();
      }

   }

   public void updateMaxDataSockets(int maxDataSockets)
   {
      for (TPDConnector conn : connectors.values())
      {
         conn.updateMaxDataSockets(maxDataSockets);
      }
   }

   /**
    * this method is used for to validate user and password to connect to the
    * array. In addition it will return the TPDArrayUser object which will
    * contain permissions available to user.
    * 
    * @param commInfo
    * @param user
    * @param pswd
    * @return TPDArrayUser
    * @throws TPDException
    */   
   public static TPDArrayUser validateUser(TPDCommInfo commInfo, String user,
         String pswd, TPDAuthenticationMethod authMethod) throws TPDException
   {
      String ipAddress = commInfo.getConnectionIP();
      TPDConnector temp = null;
      if ((mimickerEnabled)
            && (mimickers.get(ipAddress) != null))
      {
         TPDConnector mimicker = getMimicker(ipAddress, user, pswd);
         mimicker.setUserOperationPermMap(user);
         checkMimickerCertificate(ipAddress);
         TPDArrayUser arrayUser = mimicker.getUser(user);
         if (arrayUser == null)
         {
            throw new TPDException("Invalid user or password");
         }
         return arrayUser;
      } else
      {
         try
         {
            // A temporary connector is used only to read the user and its permissions and is
            // always disconnected afterwards.
            temp = makeTempConnector(commInfo, user, pswd, authMethod, true);
            temp.setUserOperationPermMap(user);
            return temp.getUser();
         } finally
         {
            if (temp != null)
               temp.disconnect();
         }
      }
   }

   private static void checkMimickerCertificate(String ipAddress) throws TPDException
   {
      TPDTrustManager trustManager = new TPDTrustManager(
            "HP-3PAR-MC-TrustStore", "security", null);
      List<X509Certificate> certChain = null;
      certChain = mimickerCerts.get(ipAddress);
      try
      {
         // see checkServerTrusted
         trustManager.setHostName(ipAddress);
         // Certificates are checked without being rejected outright; a failure surfaces as a
         // CertificateException wrapped in TPDException.
         trustManager.setRejectCertificates(false);
         // Throws NullPointerException when no certificate list is registered for the address.
         X509Certificate[] x509ChainArr = new X509Certificate[certChain.size()]; // TPDTrustManager-->checkServerTrusted()	
		 x509ChainArr = certChain.toArray(x509ChainArr);
		 trustManager.checkServerTrusted(x509ChainArr, "RSA");
      } catch (CertificateException e)
      {
         throw new TPDException(e.getMessage());
      }
   }

   public static TPDConnector makeTempConnector(TPDCommInfo commInfo,
         String user, String pswd, TPDAuthenticationMethod authMethod,
         boolean validateUser) throws TPDException
   {
      TPDConnector connector = null;
      TPDCommInfo clone = null;
      try
      {
         // Works on a clone so connecting does not change the caller's comm info.
         clone = (TPDCommInfo) commInfo.clone();
         connector = getTpdConnector(clone, user, pswd, true);
         connector.connect(user, pswd, authMethod, validateUser);
         return connector;
      } catch (CloneNotSupportedException e)
      {
         Logger.getLogger(TPDConnectorFactory.class).error(e.getMessage(), e);
      } catch (TPDException ex)
      {
         if (connector != null)
         {
            connector.disconnect();
            connector = null;
         }
         throw ex;
      }
      // Reached only when cloning fails, in which case null is returned instead of throwing.
      return null;
   }

   private static TPDConnector getTpdConnector(TPDCommInfo tpdCommInfo,
         String user, String pswd, boolean tempConnection)
   {
      if (mimickerEnabled)
      {
         TPDConnector mimicker = getMimicker(tpdCommInfo.getConnectionIP(),
               user, pswd);
         if (mimicker != null)
            return mimicker;
      }

      // Real CLI connector, given the static certificate validator.
      return TPDCliConnector.getInstance(tpdCommInfo, tempConnection, listener);
   }

   /**
    * this method is to get mimicker
    * 
    * @param connectionIP
    * @return TPDConnector
    */   
   public static TPDConnector getMimicker(String connectionIP)
   {
      return mimickers.get(connectionIP);
   }

   /**
    * this method is to get mimicker for user and password
    * 
    * @param connectionIP
    * @param user
    * @param pswd
    * @return TPDConnector
    */
   public static TPDConnector getMimicker(String connectionIP, String user,
         String pswd)
   {
      TPDConnector mimicker = getMimicker(connectionIP);
      if (mimicker != null)
      {
         try
         {
            // Connect errors are ignored here; callers check the user or certificate afterwards.
            mimicker.connect(user, pswd, TPDAuthenticationMethod.CLEAR, false);
         } catch (TPDException e)
         {
         }
      }
      return mimicker;
   }

	public void addMimicker(TPDConnector mimickerConnector, X509Certificate cert)
	{
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		// Registering any mimicker switches mimicker routing on for the whole process.
		mimickerEnabled = true;
		String connectionIP = mimickerConnector.getCommInfo()
				.getConnectionIP();
		mimickers.put(connectionIP, mimickerConnector);
		certs.add(cert);
		mimickerCerts.put(connectionIP, certs);
	}

	/**
	 * this method is to add mimicker with certificate list
	 * 
	 * @param mimickerConnector
	 * @param certs
	 */
	public void addMimicker(TPDConnector mimickerConnector,
			List<X509Certificate> certs)
	{
		mimickerEnabled = true;
		String connectionIP = mimickerConnector.getCommInfo()
				.getConnectionIP();
		mimickers.put(connectionIP, mimickerConnector);
		// The list is stored as given; a null list makes getCertificate return null for this
		// address.
		mimickerCerts.put(connectionIP, certs);
	}

   /**
    * this method checks whether a mimicker is registered for the address
    * 
    * @param connectionIP
    * @return boolean
    */
   public static boolean isMimicker(String connectionIP)
   {
      return mimickers.containsKey(connectionIP);
   }

   /**
    * Simulator addresses are only recorded here and do not affect connection routing in this
    * class.
    */
   public static void addSimulator(String ipAddress)
   {
      simulators.add(ipAddress);
   }

   public static void removeSimulator(String ipAddress)
   {
      simulators.remove(ipAddress);
   }

   public static boolean isSimulator(String ipAddress)
   {
      return simulators.contains(ipAddress);
   }

}
