/*
 * Sends HTTP GET requests through one of two cached Apache HttpClient instances: a plain default
 * client, and an HTTPS client built on a trust store read from a configured directory or from the
 * Java runtime's security directory. Both clients live in a static map keyed by whether the
 * connection is secure, and the secure one is built lazily by setSecureClient on first use.
 * executeRequest adds a fixed User-Agent and the caller's headers, logs calls slower than one
 * second, and turns any non-200 status into an exception carrying the response body. On a socket
 * error it rebuilds the secure client and retries the request once.
 */
package com.zennoro.inform.oiu.utils;

import com.hp.tpd.share.logger.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private static final String USER_AGENT = "Chrome/41.0.2228.0";
	
	protected static Logger logger = Logger.getLogger(HttpRequest.class);
	/**
	 * Shared by every build of the secure client; setSecureClient sets HTTP/1.1 on it each time it
	 * runs.
	 */
	private static HttpParams params = new BasicHttpParams();
	//So far only 2 client is going to exists(SecuredClient and NonSecuredClient)
	private static Map<Boolean, HttpClient> clients = new HashMap<Boolean, HttpClient>(); 
	private static Object object = new Object();
	
	/**
	 * A key store file is read only while this is null, so a rebuild after a socket error reuses
	 * the store already loaded.
	 */
	public static KeyStore trustStore = null;
	
	/**
	 * Creates the default client on the first call and returns that same instance afterwards; it
	 * has no custom scheme registry or pool limits.
	 */
	public static HttpClient getNonSecuredClient(){
		
		if(!clients.containsKey(false)){
			clients.put(false, new DefaultHttpClient());
		}
		return clients.get(false);
	}
	
	
	public static HttpClient getSecuredClient()  throws Exception {
		
		if(!clients.containsKey(true)){
			setSecureClient();
		}
		
		return clients.get(true);
	}
	
	/**
	 * Builds a new secure client and replaces any cached one; the file looked for is oiu.keystore
	 * under the canonical oiu.keystore.path directory, or in the working directory when that
	 * property is absent.
	 */
	public static void setSecureClient() throws Exception {
		String USER_HOME = AppConfigReader.getProperty("oiu.keystore.path");
		String keyStoreName = "oiu.keystore";
		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		SSLSocketFactory socketFactory = null;
		if (trustStore == null) {
			File file = null;
			String fileName = USER_HOME + File.separator;
			if( USER_HOME == null)
		        file = new File(keyStoreName);
			else{
				File path = null;
				path = new File(USER_HOME);
				USER_HOME = path.getCanonicalPath();
				fileName = USER_HOME + File.separator;
				file = new File(fileName + keyStoreName);
			}
			char[] password = {'c','h','a','n','g','e','i','t'};
			// Example: with java.home at /opt/jre, the candidates become
			// /opt/jre/lib/security/oiu.keystore and then /opt/jre/lib/security/cacerts.
			if (!file.isFile()) {
			     char SEP = File.separatorChar;
			     String JAVA_HOME = System.getProperty("java.home");
			     if (JAVA_HOME == null || JAVA_HOME.length() == 0) {
			    	 JAVA_HOME = System.getProperty("jre.home");  // fallback
			     }	     
			     File dir = new File(JAVA_HOME + SEP + "lib" + SEP + "security");
			     file = new File(dir, keyStoreName);
			     if (!file.isFile()) {
			          file = new File(dir, "cacerts");
			     }
			}
			InputStream in = null;
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
			   in = new FileInputStream(file); 
			   trustStore.load(in, password);
			} catch (EOFException eofex) {
			   trustStore.load(null);
			}finally {
			   if (in != null) {
			        in.close();
			   }
			}
				
         }
		
		socketFactory = new SSLSocketFactory(trustStore);
		socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		
		SchemeRegistry registry = new SchemeRegistry();
		// Only https on port 443 is registered with this pool.
		registry.register(new Scheme("https", 443,socketFactory));
		PoolingClientConnectionManager cxMgr = new PoolingClientConnectionManager(registry);
		// Up to 100 pooled connections in total, and 50 to any single route.
		cxMgr.setMaxTotal(100);
		cxMgr.setDefaultMaxPerRoute(50);
		clients.put(true,  new DefaultHttpClient(cxMgr, params));
	}
	
	public static HttpResponse executeRequest(String url,Map<String, String> Headers,boolean secure) throws Exception {
		return executeRequest(url, Headers, secure, false);
	}

	/**
	 * The retried flag limits socket-error recovery to one extra attempt: the recursive call
	 * passes true, and a second SocketException is rethrown.
	 */
	private static HttpResponse executeRequest(String url,Map<String, String> Headers,boolean secure,boolean retried) throws Exception {
		HttpClient client = secure ? HttpRequest.getSecuredClient() : HttpRequest.getNonSecuredClient();
		HttpGet request = new HttpGet(url);
		request.addHeader("User-Agent", USER_AGENT);
		// Headers must not be null; addHeader appends, so a caller's User-Agent is sent alongside
		// the fixed one.
		for (Map.Entry<String, String> entry : Headers.entrySet()){  
		    request.addHeader(entry.getKey(),entry.getValue());
		}
		long startTime = System.currentTimeMillis();
		HttpResponse response = null;
		try{
		 response = client.execute(request);
		 long Time = System.currentTimeMillis() - startTime;
		 if(Time > 1000)
		 {
			 logger.info(" URL Execution took : "+Time);
		 }

		   int statusCode = response.getStatusLine().getStatusCode();
		   // Any status other than 200, including other 2xx codes, fails; reading the body into
		   // the message also consumes the entity.
		   if (statusCode !=200) {
			   String entityResp = EntityUtils.toString(response.getEntity(), "UTF-8");
			   throw new Exception("Failed to execute the HTTP request on URL: " + url + "\n" + entityResp);
		   } else
			   return response;
		   
		} catch(SocketException Ex) {
			// Consuming the entity frees the pooled connection before a retry or rethrow.
			if (response != null) {
				HttpEntity entity = response.getEntity();
	            if (entity != null){
					EntityUtils.consumeQuietly(entity);					            			
	            }
			}
            
            if (retried) {
            	throw Ex;
            }
            // Rebuild the secured client and retry the request once
            if (secure) {
            	HttpRequest.setSecureClient();
            }
            return HttpRequest.executeRequest(url,Headers, secure, true);
		} catch(SSLException sslExp) {
			logger.info("Certificate not installed : "+sslExp.getMessage());
			
			if(response != null )
			{
				try{
					HttpEntity entity = response.getEntity();
		            if (entity != null){
		            	EntityUtils.consumeQuietly(entity);          						
		            }
	            }catch (Exception e){
	    		    System.out.println("Nothing to consume in response");
	    		}
           
			}
            
            throw sslExp;
		} catch(Exception e) {
			logger.info("Unknown exception while executing Http Request." + e.getMessage());
			if (response != null) {
				HttpEntity entity = response.getEntity();
	            if (entity != null){
					EntityUtils.consumeQuietly(entity);			
	            }
			}
			throw e;
        }
		
		
	}
	
	/**
	 * Same as the header-taking form, with an empty header map.
	 */
	public static HttpResponse executeRequest(String url, boolean secure) throws Exception {
		return executeRequest(url, new HashMap< String, String>(),  secure);
	}
	
}
