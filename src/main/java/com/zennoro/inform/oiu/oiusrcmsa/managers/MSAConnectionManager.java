/*
 * Keeps a registry of arrays, each holding a host, credential, session key, security flag and
 * model, and talks to their REST API over HTTP. getSessionKey logs in and takes the key from the
 * status object of the XML reply, and execRequest sends a call with that key and parses the reply
 * into an MSAArrayResponse. On an SSLException both fetch the peer certificate, install it as
 * HttpRequest's shared trust store, rebuild the secure client and try once more. executeRequest
 * ties these together: when the array reports an unrecognized user, it logs in again and reissues
 * the call.
 */
package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.oiusrcmsa.MSAApiConstants;
import com.zennoro.inform.oiu.utils.HttpRequest;
import com.zennoro.inform.oiu.utils.InstallCert;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.XmlParser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;

public class MSAConnectionManager {
  /**
   * Keys ignore case, so "Array1" and "ARRAY1" name the same entry, and addSrcArray with an
   * existing id replaces that entry.
   */
  private Map<String, MSASrcInfo> SrcArrInfo = new TreeMap<String, MSASrcInfo>( String.CASE_INSENSITIVE_ORDER );
  protected static Logger logger = Logger.getLogger(MSAConnectionManager.class);

  /**
   * Returns the map's live key view, so removing a key through it also removes that array.
   */
  public Set<String> getArrayIds(){
    return SrcArrInfo.keySet();
  }

  public MSASrcInfo getSrcArrayInfo(String arrayId) throws OIUException{
    if (SrcArrInfo.containsKey(arrayId)){
      return SrcArrInfo.get(arrayId);
    }else{
      logger.error("MSA Array not found.");
      throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCS1001"));
    }
  }

  /**
   * The session key is stored as given; setSessionKey replaces it later by logging in again.
   */
  public void addSrcArray(String arrayId,String ip,String credentials,String sesKey,boolean Secure,MSAApiConstants.MSAModelType arrayModel){
    MSASrcInfo src = new MSASrcInfo(ip,credentials,sesKey,Secure,arrayModel);
    SrcArrInfo.put(arrayId,src);
  }
  
  public void removeSrcArray(String arrayId) {
	  if(SrcArrInfo.containsKey(arrayId)){
		  SrcArrInfo.remove(arrayId);
	  }
  }
  
  /**
   * Logs in with the stored host, credential and security flag, then writes the new key into the
   * existing entry.
   */
  public void setSessionKey(String arrayId) throws OIUException{
	  if (SrcArrInfo.containsKey(arrayId)){
		  MSASrcInfo src = SrcArrInfo.get(arrayId);
		  String sessionKey = getSessionKey(src.getIp(), src.getCredential(), src.getSecurity());
		  src.setSessionKey(sessionKey);
		  SrcArrInfo.put(arrayId,src);		  
	  }else{
		  logger.error("MSA Array not found.");
	      throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCS1001"));
	  }	    
  }
  
  /**
   * Returns the text of the last status object's response property, but only when its
   * response-type-numeric property is exactly "0"; any other code, a transport failure or a parse
   * failure raises OIUException.
   */
  public String getSessionKey(String Ip, String Credential, boolean Security) throws OIUException{
    // logged without the credential part
    String loginUrl= MSAApiConstants.mapPortSecurity(Security).toString()+"://"+ Ip +"/api/login/";
    String url= loginUrl+ Credential;
    HttpResponse httpresponse = null;
    try{
      long startTime = System.currentTimeMillis();
      logger.info("Url is : "+loginUrl);
      httpresponse = HttpRequest.executeRequest(url,Security);
      
      long Time = (System.currentTimeMillis() - startTime);
      // Only calls that take longer than one second are logged with their timing.
      if (Time > 1000){
        logger.info("Time: "+Time+"\nUrl is: "+loginUrl);
      }
    }catch (SSLException sslExp){
      try{
        int port = Security ? MSAApiConstants.MSA_REST_DEFAULT_SEC_PORT : MSAApiConstants.MSA_REST_DEFAULT_UNSEC_PORT;
        URL aurl = new URL(url);
        HttpRequest.trustStore = InstallCert.installCertificate(aurl.getHost(), port);        
      }catch (Exception E1){
        logger.error("Peer Certificate installation failed.", E1);
        throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0003"));
      }
      setSecureClient();
      try{
        httpresponse= HttpRequest.executeRequest(url,Security);
      }catch (Exception e2){
        logger.error("Failed to get session key for system with Ip "+Ip);
        logger.error(e2.getMessage(), e2);
        throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0002"));
      }
    }catch (Exception E){
      logger.error("Failed to get session key for system with Ip"+Ip+E.getMessage(), E);
      throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0002"));
    }
      // Parsing runs outside the try blocks, so XML errors surface through convertXmlToObject's
      // own message and code.
      MSAArrayResponse msa = convertXmlToObject(httpresponse);
      if (!msa.getStatus().getValue("response-type-numeric").equals("0")){
        logger.error("Failed to get session key for given credentials."+msa.getStatus().getValue("response"));
        throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0002"));
      }
      return msa.getStatus().getValue("response");
	}
  
  /**
   * Parses the HTTP entity into an MSAArrayResponse through XmlParser; every parse failure becomes
   * the same OIUException, and parses over 500 ms are logged.
   */
  public MSAArrayResponse convertXmlToObject(HttpResponse httpresponse) throws OIUException {
    try{
      long startTime = System.currentTimeMillis();
      XmlParser<MSAArrayResponse> xmlParser = new XmlParser<MSAArrayResponse>();
      MSAArrayResponse response = new MSAArrayResponse();
      
      response = xmlParser.convert(httpresponse,response);
      long Time = (System.currentTimeMillis() - startTime);
      if(Time>500){
        logger.info("Time for XML parse is : "+Time);
      }  
      return response;
    }catch (Exception e){
      logger.error("Failed to convert HttpResponse to XML", e);
      throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRAPP0014"));
    }   
  }
  
  public MSAArrayResponse execRequest(String ip, String url, String sessionKey, boolean Security) throws OIUException{
    
    String httpUrl = ip+"/api/"+url;
    if (Security){
      httpUrl="https://"+ httpUrl;
    }else{
      httpUrl="http://"+ httpUrl;
    }
    HttpResponse httpresponse=null;
    Map<String, String> Headers = new HashMap<String, String>();
    // The session key travels as an HTTP header named sessionKey, not in the URL.
    Headers.put("sessionKey", sessionKey);
    try{
      long startTime = System.currentTimeMillis();
      logger.info("Url is : "+httpUrl);
        httpresponse= HttpRequest.executeRequest(httpUrl, Headers, Security);
        long Time = (System.currentTimeMillis() - startTime);
      	if (Time > 1000){
      		logger.info("Time: "+Time+"\nUrl is: "+httpUrl);
      	}
      }catch (SSLException sslExp){
        try{
          int port = Security ? MSAApiConstants.MSA_REST_DEFAULT_SEC_PORT : MSAApiConstants.MSA_REST_DEFAULT_UNSEC_PORT;
          HttpRequest.trustStore = InstallCert.installCertificate(ip, port);
        }catch (Exception E1){
          logger.error("Peer Certificate installation failed.", E1);
          throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0003"));
        }
        setSecureClient();
        try{
          httpresponse= HttpRequest.executeRequest(httpUrl, Headers, Security);
        }catch (Exception e2){
          logger.error("Failed to execute Url "+httpUrl+" even after certificate installation.");
          logger.error(e2.getMessage(), e2);
          throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0002"));
        }
      }catch (Exception E){
        logger.error("Failed to execute Url "+httpUrl);
        logger.error(E.getMessage(), E);
        throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0002"));
      }
      // Reached only after the first call or its retry returned a response.
      return convertXmlToObject(httpresponse);
  }
  
  /**
   * Looks up the array and runs the request with its cached session key. If the status response
   * text contains the unrecognized-user message, it logs in again and repeats the whole call
   * recursively with the fresh key.
   */
  public MSAArrayResponse executeRequest(String arrayId, String url) throws OIUException{
	  MSASrcInfo src = getSrcArrayInfo (arrayId);
	  MSAArrayResponse response = execRequest(src.getIp(),url,src.getSessionKey(),src.getSecurity());
	  if (response.getStatus().getValue("response").contains("The user is not recognized on this system")){
		  setSessionKey(arrayId);
		  return executeRequest(arrayId,url);
	  }else{
		  return response;
	  }
  }
  
	/**
	 * Called right after each trust store replacement and before the retry; any failure building
	 * the client becomes OIUException.
	 */
	public void setSecureClient() throws OIUException{
		try{
			HttpRequest.setSecureClient();
		}catch(Exception e){
			logger.error("Could not create secure Http Client."+e.getMessage(), e);
			throw new OIUException(com.zennoro.inform.util.TPDI18N.formatWithBundle("LOCALIZED_API","OIUERRCER0002"));
		}
	}
}
