/*
 * Turns a stream of XML parse callbacks that describe array events into a list of TPDRefreshEvent
 * objects, each tagged with the array UID given at construction. A tag-to-handler map decides
 * which elements matter. Each registered start tag pushes its handler on a stack, text goes to the
 * handler on top, and the matching end tag pops it. The inner handlers share the outer class's
 * in-progress event, component list, component and alert event, so they rely on Event containing
 * PrimaryComp or Comp, which in turn contain the component fields. startDocument must run before
 * any Event ends, because it creates the result list that getResults returns.
 */
package com.zennoro.inform.comm.tcl.event.xml;

import com.google.common.collect.ImmutableSet;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEventComponent;
import com.zennoro.inform.comm.tcl.event.TPDRefreshType;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse state lives in fields between callbacks, so one instance follows one document at a time.
 * startDocument replaces only the result list and leaves the handler stack and the in-progress
 * fields as they are.
 */
public class TPDEventXmlHandler {

  // The arrayUID
  private String arrayUID = null;

  // Logger channel.
  private Logger logger = null;

  // Handler rules map
  private Map<String,ElementXmlHandler> rulesMap = null;

  // Stack of active element handlers
  private Deque<ElementXmlHandler> eventHandlerDeque = null;

  // List of event results
  private List<TPDRefreshEvent> eventResults = null;

  // Items for current object being processed
  private TPDRefreshEvent currentEvent = null;
  /**
   * EventHandler builds this list for each Event and hands it to the event when the Event element
   * ends. addCurrentComponent appends to it.
   */
  private List<TPDRefreshEventComponent> currentComponents = null;
  /**
   * The component being filled by CompName, CompType and CompId text. It is null between
   * components, so those field handlers only work inside PrimaryComp or Comp.
   */
  private TPDRefreshEventComponent currentComponent = null;
  /**
   * A separate ADD event built from AlertId text. EventHandler appends it after the event it
   * arrived with and then clears it, so at most one alert event follows each Event.
   */
  private TPDRefreshEvent currentAlertEvent = null;
  
  /**
   * A component of any of these types makes isAddToResults drop the whole event it belongs to.
   */
  private static final Set<TPDEventComponentType> IGNORE_COMPONENT_TYPES = 
      ImmutableSet.<TPDEventComponentType>builder()
        .add(TPDEventComponentType.USER_CONNECTION)
        .build();

  /**
   * Type strings that are recognised but kept as UNKNOWN, with no warning and without marking the
   * event's source as unknown. This match is case-sensitive, unlike the equalsIgnoreCase checks in
   * ComponentTypeHandler, so the same string in a different case falls through to the unknown-type
   * warning.
   */
  private static final Set<String> KNOWN_UNSUPPORTED_COMPONENT_TYPES = 
      ImmutableSet.<String>builder()
        .add("comp_sw_process")
        .add("comp_sw_pr")
        .add("comp_sw_pdata")
        .add("comp_sw_cli")
        .add("comp_hw_eth")
        .add("comp_sw_misc")
        .build();
  
  /**
   * Constructs an instance of TPDEventXmlHandler.
   */
  public TPDEventXmlHandler(String arrayUID) { 
    this.arrayUID = arrayUID;
    
    // Create logger
    logger = Logger.getLogger(TPDEventXmlHandler.class.getName());
    // The map is filled once here and only read afterwards. Tags without an entry are skipped
    // entirely by startElement and endElement.
    rulesMap = Collections.synchronizedMap(new HashMap<String,ElementXmlHandler>());
    initHandlerRules();

    // Create handler stack
    eventHandlerDeque = new ArrayDeque<ElementXmlHandler>();
  }

  /**
   * Each handler instance is shared by every element with that tag, so all per-element state is
   * kept in the outer class fields rather than in the handlers.
   */
  private void initHandlerRules() {
    // Fill in list of rules
    rulesMap.put(Tags.EVENT, new EventHandler());
    rulesMap.put(Tags.CLASS, new ClassHandler());
    rulesMap.put(Tags.COMP_NAME, new ComponentNameHandler());
    rulesMap.put(Tags.PRIMARY_COMP, new PrimaryComponentHandler());
    rulesMap.put(Tags.COMP, new ComponentHandler());
    rulesMap.put(Tags.COMP_TYPE, new ComponentTypeHandler());
    rulesMap.put(Tags.COMP_ID, new ComponentIdHandler());
    rulesMap.put(Tags.ALERT_ID, new AlertIdHandler());
    rulesMap.put(Tags.TIME, new TimeHandler() );
    rulesMap.put(Tags.EVENT_STRING, new EventStringHandler());
  }

  /**
   * Creates a fresh result list. Calling it again discards the events gathered so far from the
   * list that getResults returns.
   */
  public void startDocument() throws SAXException {
    eventResults = new ArrayList<TPDRefreshEvent>();
  }

  public void startElement(String name, Attributes atts)  {

    // Unregistered elements push nothing, so any text inside them reaches whichever registered
    // handler is on top of the stack, for example the Event handler.
    ElementXmlHandler handler = rulesMap.get(name);
    if (handler!=null) {
      // Store the handler
      eventHandlerDeque.push(handler);
      // Allow the element handler to deal with the start element
      handler.startElement(name, atts);
    }
  }

  /**
   * Pops exactly one handler per registered end tag, so pushes and pops stay paired as long as
   * registered elements are properly nested.
   */
  public void endElement(final String name) {

    // Should only be calling for tags we've registered handlers for
    if (!rulesMap.containsKey(name)) {
      // Without this early return, an unregistered end tag would pop the handler of its enclosing
      // registered element and misroute later text and end tags.
      return;
    }

    // Make sure the stack isn't empty
    if (!eventHandlerDeque.isEmpty()) {
      // Pop the topmost handler and let it finish the element
      ElementXmlHandler handler = eventHandlerDeque.pop();
      if (handler!=null) {
        handler.endElement(name);
      }
    }
  }

  /**
   * Each call hands its text to the handler of the innermost registered element. The field setters
   * overwrite on every call, so if one element's text arrives in several calls, only the last
   * piece is kept.
   */
  public void characters(String data) {
    if (!eventHandlerDeque.isEmpty()) {
      // get the top handler in the stack
      ElementXmlHandler handler = eventHandlerDeque.peek();
      if (handler!=null) {
        handler.characters(data);
      }
    }
  }

  /*
   * Return a list of events parsed from the xml
   */
  public List<TPDRefreshEvent> getResults() {
    // Returns the live list, not a copy. It is null until startDocument has run.
    return eventResults;
  }

  /**
   * Brackets one Event element. Opening it starts a new event and component list; closing it
   * finalises the event and moves it, plus any pending alert event, into the results.
   */
  private class EventHandler extends ElementXmlHandler {
    
    @Override
    public void startElement(String name, Attributes atts) {
      // Any previous event is simply replaced; nothing from it carries over.
      currentEvent = new TPDRefreshEvent(arrayUID);
      currentComponents = new ArrayList<TPDRefreshEventComponent>();
    }

    /**
     * The parameter receives the tag name passed in by the outer endElement.
     */
    @Override
    public void endElement(String data) {
      currentEvent.setComponents(currentComponents);
      // A Time element sets the date earlier in the same Event. Without one, the event is stamped
      // with the moment its end tag is handled.
      if(currentEvent.getCreateDate() == null) {
        currentEvent.setCreateDate(Calendar.getInstance().getTime());
      }
      
      // Only the main event is filtered here; the pending alert event below is appended whatever
      // this returns.
      if(isAddToResults()) {
        eventResults.add(currentEvent);
      }
      
      currentEvent = null;
      currentComponents = null;
      
      // The alert is added after the main event, so the results read main event first and its
      // alert next, e.g. [MODIFY event, ADD alert event].
      if (currentAlertEvent!=null) {
        eventResults.add(currentAlertEvent);
        currentAlertEvent = null;
      }
    }
  }
  
  
  /**
   * Method used to filter out unknown components that we may not be interested in
   * processing.
   * 
   * @return true if the event should be added to the results, false otherwise
   */
  private boolean isAddToResults() {
    
    // Reads back the list that EventHandler set on the event just before calling this method.
    List<TPDRefreshEventComponent> components = currentEvent.getComponents();
    
    if(components == null) {
      return false;
    }
    
    for(TPDRefreshEventComponent component : components) {
      
      // ignore some component types that are just notifications of connection
      if(IGNORE_COMPONENT_TYPES.contains( component.getType() )) {
        // A single ignored component is enough to drop the event, e.g. one USER_CONNECTION among
        // three components.
        return false;
      }
      
      // filter out unknown components unless the event is marked as having an unknown source
      if(component.getType() == TPDEventComponentType.UNKNOWN
          && currentEvent.isUnknownSource() == false ) {
        // An UNKNOWN component drops the event unless ComponentTypeHandler has flagged the event
        // as having an unknown source.
        return false;
      }
    }
    
    return true;
  }

  /**
   * Sets the event type from the Class text, ignoring case. It needs currentEvent, so Class must
   * sit inside an Event.
   */
  private class ClassHandler extends ElementXmlHandler {
    
    @Override
    public void characters(String data) {      
      if (data.equalsIgnoreCase("evt_class_config_del")) {
        currentEvent.setType(TPDRefreshType.REMOVE);
        currentEvent.setDataChange(true);
      } else if (data.equalsIgnoreCase("evt_class_config_add")) {
        currentEvent.setType(TPDRefreshType.ADD);
        currentEvent.setDataChange(true);
      } else if (data.equalsIgnoreCase("evt_class_config_mod") || 
                 data.equalsIgnoreCase("evt_class_status_mod")) {
        currentEvent.setType(TPDRefreshType.MODIFY);
        currentEvent.setDataChange(true);
      } else if (data.equalsIgnoreCase("evt_class_alert")) {
        // Alert classes map to MODIFY, the same as config and status modifications.
        currentEvent.setType(TPDRefreshType.MODIFY);
        currentEvent.setDataChange(true);
      } else {
        // An unrecognised class leaves the event's type and data-change flag as they were when the
        // event was created.
        if (logger.isInfoEnabled()) {
          logger.info("Unknown event class: "+data);
        }
      }
    }
  }

  /**
   * Opens a component at its start tag and commits it at its end tag.
   */
  private class PrimaryComponentHandler extends ElementXmlHandler {
    
    @Override
    public void startElement(String name, Attributes atts) {
      currentComponent = new TPDRefreshEventComponent();
    }

    @Override
    public void endElement(String name)  {
      addCurrentComponent();
    }
  }

  /**
   * Starting a Comp first commits any component still open, so an earlier component that was never
   * committed is not overwritten. The Comp's own end tag commits the new one.
   */
  private class ComponentHandler extends ElementXmlHandler {

    @Override
    public void startElement(String name, Attributes atts) {
      addCurrentComponent();
      currentComponent = new TPDRefreshEventComponent();
    }

    @Override
    public void endElement(String name) {
      addCurrentComponent();
    }
  }

  /**
   * Commits the open component to the event's list and always clears it, so two calls in a row add
   * the component only once.
   */
  private void addCurrentComponent() {
    // Only add if the component was found in the correct place
    if ( (currentComponent!=null) && (currentComponent.getType() != TPDEventComponentType.UNKNOWN) ) {
      // This needs currentComponents, so a component is only committed inside an Event. Components
      // left UNKNOWN, whether of an unrecognised or a known unsupported type, never reach the
      // list.
      currentComponents.add(currentComponent);
    }
    currentComponent = null;
  }

  private class ComponentNameHandler extends ElementXmlHandler {
    
    @Override
    public void characters(String data) {
      // Needs an open component; CompName text outside PrimaryComp or Comp finds currentComponent
      // null.
      currentComponent.setName(new String(data));
    }
  }
  
  /**
   * Maps the CompType text, ignoring case, to a component type with UNKNOWN as the default. It
   * then records metrics for the raw text and stores the type on the open component, which must
   * exist.
   */
  private class ComponentTypeHandler extends ElementXmlHandler {
    
    @Override
    public void characters(String data) {
      // Default type
      TPDEventComponentType type = TPDEventComponentType.UNKNOWN;
      
      // Look for a match
      if (data.equalsIgnoreCase("comp_sw_port")) {
        type = TPDEventComponentType.PORT;
      } else if (data.equalsIgnoreCase("comp_hw_sfp")) {
        // Several strings share one type. Here an SFP is reported as a PORT, and the cage parts
        // below all become CAGE.
        type = TPDEventComponentType.PORT;
      } else if (data.equalsIgnoreCase("comp_sw_host")) {
        type = TPDEventComponentType.HOST;
      } else if (data.equalsIgnoreCase("comp_sw_vv")) {
        type = TPDEventComponentType.VOLUME;
      } else if (data.equalsIgnoreCase("comp_sw_snap")) {
        type = TPDEventComponentType.VOLUME;
      } else if (data.equalsIgnoreCase("comp_sw_vlun")) {
        type = TPDEventComponentType.VLUN;
      } else if (data.equalsIgnoreCase("comp_sw_ld")) {
        type = TPDEventComponentType.LOGICAL_DISK;
      } else if (data.equalsIgnoreCase("comp_sw_pd")) {
        type = TPDEventComponentType.SYSTEM_DISK;
      } else if (data.equalsIgnoreCase("comp_sw_ch")) {
        type = TPDEventComponentType.CHUNKLET;
      } else if (data.equalsIgnoreCase("comp_sw_alert")) {
        type = TPDEventComponentType.ALERT;
      } else if (data.equalsIgnoreCase("comp_hw_cage")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_hw_cage_ifc")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_hw_cage_sled")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_sw_cage_sled")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_hw_cage_ps")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_hw_cage_bat")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_hw_cage_fan")) {
        type = TPDEventComponentType.CAGE;
      } else if (data.equalsIgnoreCase("comp_hw_node")) {
        type = TPDEventComponentType.NODE;
      } else if (data.equalsIgnoreCase("comp_hw_node_ide")) {
        type = TPDEventComponentType.NODE;
      } else if (data.equalsIgnoreCase("comp_hw_cm_dimm")) {
        type = TPDEventComponentType.NODE;
      } else if (data.equalsIgnoreCase("comp_hw_disk")) {
        type = TPDEventComponentType.CAGE_DISK;
      } else if (data.equalsIgnoreCase("comp_hw_battery")) {
        type = TPDEventComponentType.BATTERY;
      } else if (data.equalsIgnoreCase("comp_sw_cp")) {
        type = TPDEventComponentType.CPG;
      } else if (data.equalsIgnoreCase("comp_sw_template")) {
        type = TPDEventComponentType.TEMPLATE;
      } else if (data.equalsIgnoreCase("comp_sw_eventlog")) {
        type = TPDEventComponentType.EVENTLOG;
      } else if (data.equalsIgnoreCase("comp_sw_license")) {
        type = TPDEventComponentType.LICENSE;
      } else if (data.equalsIgnoreCase("comp_sw_domain")) {
        type = TPDEventComponentType.DOMAIN;
      } else if (data.equalsIgnoreCase("comp_sw_system")) {
        type = TPDEventComponentType.SYSTEM;
      } else if (data.equalsIgnoreCase("comp_sw_os")) {
        type = TPDEventComponentType.SYSTEM;
      } else if (data.equalsIgnoreCase("comp_sw_spare")) {
        type = TPDEventComponentType.SPARE;
      } else if (data.equalsIgnoreCase("comp_sw_user")) {
        type = TPDEventComponentType.USER;
      } else if (data.equalsIgnoreCase("comp_sw_user_conn")) {
        type = TPDEventComponentType.USER_CONNECTION;
      } else if (data.equalsIgnoreCase("comp_sw_task")) {
        type = TPDEventComponentType.TASK;
      } else if (data.equalsIgnoreCase("comp_sw_rmm")) {
        type = TPDEventComponentType.REMOTE_COPY;
      } else if (data.equalsIgnoreCase("comp_sw_rmm_volume")) {
        type = TPDEventComponentType.REMOTE_COPY_VOLUME;
      } else if (data.equalsIgnoreCase("comp_sw_rmm_group")) {
        type = TPDEventComponentType.REMOTE_COPY_GROUP;
      } else if (data.equalsIgnoreCase("comp_sw_rmm_target")) {
        type = TPDEventComponentType.REMOTE_COPY_TARGET;
      } else if (data.equalsIgnoreCase("comp_sw_rmm_link")) {
        type = TPDEventComponentType.REMOTE_COPY_LINK;
      } else if (data.equalsIgnoreCase("comp_sw_federation")) {
        type = TPDEventComponentType.FEDERATION;
      } else if (data.equalsIgnoreCase("comp_sw_objset")) {
        type = TPDEventComponentType.OBJECT_SET;
      } else if (data.equalsIgnoreCase("comp_hw_nodefan")) {
        type = TPDEventComponentType.SYSTEM_FAN;
      } else if (data.equalsIgnoreCase("comp_hw_ps")) {
        type = TPDEventComponentType.POWER_SUPPLY;
      } else if (data.equalsIgnoreCase("comp_sw_scheduler")) {
        type = TPDEventComponentType.SCHEDULER;
      } else if (data.equalsIgnoreCase("comp_sw_ao")) {
        type = TPDEventComponentType.ADAPTIVE_OPTIMIZATION;
      } else if (data.equalsIgnoreCase("comp_sw_dar")) {
        type = TPDEventComponentType.DAR;
      } 
      
      // --------------------------------------
      // File Persona Events
      // --------------------------------------
      else if(data.equalsIgnoreCase("comp_sw_fs_fsvc") ) {
        type = TPDEventComponentType.FS_FSVC;
      } else if(data.equalsIgnoreCase("comp_sw_fs_sp") ) {
          type = TPDEventComponentType.FS_FSP;
      }else if(data.equalsIgnoreCase("comp_sw_fs_name") ) {
        type = TPDEventComponentType.FS_FSP;
      }else if(data.equalsIgnoreCase("comp_sw_fs_vs") ) {
        type = TPDEventComponentType.FS_VFS;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore") ) {
        type = TPDEventComponentType.FS_FSTORE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_ip") ) {
        type = TPDEventComponentType.FS_VS_IP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_node_bond") ) {
        type = TPDEventComponentType.FS_NODE_BOND;
      } else if(data.equalsIgnoreCase("comp_sw_fs_node_if") ) {
        type = TPDEventComponentType.FS_NODE_IF;
      } else if(data.equalsIgnoreCase("comp_sw_fs_node_ip") ) {
        type = TPDEventComponentType.FS_NODE_IP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_auth_node_ad") ) {
        type = TPDEventComponentType.FS_AUTH_NODE_AD;
      } else if(data.equalsIgnoreCase("comp_sw_fs_auth_ldap") ) {
        type = TPDEventComponentType.FS_AUTH_LDAP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_auth_local_user") ) {
        type = TPDEventComponentType.FS_AUTH_LOCAL_USER;
      } else if(data.equalsIgnoreCase("comp_sw_fs_auth_local_group") ) {
        type = TPDEventComponentType.FS_AUTH_LOCAL_GROUP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_auth_stacking") ) {
        type = TPDEventComponentType.FS_AUTH_STACKING;
      } else if(data.equalsIgnoreCase("comp_sw_fs_av_vse") ) {
          type = TPDEventComponentType.FS_AV_VSE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_av") ) {
        type = TPDEventComponentType.FS_VS_AV;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore_av") ) {
        type = TPDEventComponentType.FS_FSTORE_AV;
      } else if(data.equalsIgnoreCase("comp_sw_fs_av_scan") ) {
        type = TPDEventComponentType.FS_AV_SCAN;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_cert") ) {
        type = TPDEventComponentType.FS_VS_CERT;
      } else if(data.equalsIgnoreCase("comp_sw_fs_http") ) {
          type = TPDEventComponentType.FS_HTTP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore_share_http") ) {
        type = TPDEventComponentType.FS_FSTORE_SHARE_OBJECT;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_fstore_share_nfs") ) {
        type = TPDEventComponentType.FS_FSTORE_SHARE_NFS;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore_share_smb") ) {
        type = TPDEventComponentType.FS_FSTORE_SHARE_SMB;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_fstore_share_ftp") ) {
        type = TPDEventComponentType.FS_FSTORE_SHARE_FTP;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_fshare") ) {
        type = TPDEventComponentType.FS_FSTORE_SHARE_FTP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_quota_user") ) {
        type = TPDEventComponentType.FS_VS_QUOTA_USER;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_quota_group") ) {
        type = TPDEventComponentType.FS_VS_QUOTA_GROUP;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore_quota") ) {
        type = TPDEventComponentType.FS_FSTORE_QUOTA;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_quota") ) {
        type = TPDEventComponentType.FS_VS_QUOTA;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore_archive") ) {
        type = TPDEventComponentType.FS_FSTORE_ARCHIVE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vfs_archive") ) {
        type = TPDEventComponentType.FS_VFS_ARCHIVE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_fstore_snapshot") ) {
          type = TPDEventComponentType.FS_FSTORE_SNAPSHOT;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_sp_snapreclaim") ) {
        type = TPDEventComponentType.FS_SP_SNAPRECLAIM;
      } else if(data.equalsIgnoreCase("comp_sw_fs_node") ) {
        type = TPDEventComponentType.FS_NODE;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_update") ) {
          type = TPDEventComponentType.FS_UPDATE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_usermap") ) {
        type = TPDEventComponentType.FS_USERMAP;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_faa_policy") ) {
            type = TPDEventComponentType.FS_FAA_POLICY;
      } else if(data.equalsIgnoreCase("comp_sw_fs_faa_auditlog") ) {
        type = TPDEventComponentType.FS_FAA_AUDITLOG;
      }  else if(data.equalsIgnoreCase("comp_sw_fs_faa_smb") ) {
        type = TPDEventComponentType.FS_FAA_SMB;
      } else if(data.equalsIgnoreCase("comp_sw_fs_logcollection") ) {
          type = TPDEventComponentType.FS_LOGCOLLECTION;
      } else if(data.equalsIgnoreCase("comp_sw_fs_vs_backup") ) {
        type = TPDEventComponentType.FS_VS_BACKUP;
      } else if(data.equalsIgnoreCase("comp_sw_cert") ) {
      type = TPDEventComponentType.CERTIFICATE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_ip_route") ) {
        type = TPDEventComponentType.FS_IP_ROUTE;
      } else if(data.equalsIgnoreCase("comp_sw_fs_smb") ) {
        type = TPDEventComponentType.FS_SMB;
      } else if(data.equalsIgnoreCase("comp_sw_fs_retention_validation") ) {
        type = TPDEventComponentType.FS_RETENTION_VALIDATION;
      } else if(data.equalsIgnoreCase("comp_sw_fs_usermap") ) {
        type = TPDEventComponentType.FS_USERMAP;
      } else if(data.equalsIgnoreCase("comp_sw_qw") ) {
      type = TPDEventComponentType.REMOTE_COPY_TARGET;
      } else if(data.equalsIgnoreCase("comp_sw_sysmgr") ) {
      type = TPDEventComponentType.SYSTEM;
    } else if (data.equalsIgnoreCase("comp_sw_auth")) {
      type = TPDEventComponentType.AUTHORIZATION;
    } else if (data.equalsIgnoreCase("comp_sw_wsapi")) {
      type = TPDEventComponentType.WSAPI_CONFIG;
    } else if (data.equalsIgnoreCase("comp_sw_cimserver")) {
      type = TPDEventComponentType.CIM_CONFIG;
    } else if (data.equalsIgnoreCase("comp_sw_snmp")) {
      type = TPDEventComponentType.SNMP_CONFIG;
    }
      // --------------------------------------
      // Exception Cases
      // --------------------------------------
      
      // These component types are known but not processed, so they are not reported as unknown
      else if(KNOWN_UNSUPPORTED_COMPONENT_TYPES.contains(data)) {
        // ignore, a known exception
      }
      
      // --------------------------------------
      // Warn Unknown Events Found
      // --------------------------------------
      
      else {
        // Unrecognised strings keep the UNKNOWN default. Besides the warning, the event is flagged
        // so that isAddToResults does not drop it for an UNKNOWN component.
        logger.warn(5,  "Unknown event type: " + data );
        
        currentEvent.setUnknownSource( true );
      }
      
      // ------------------
      // Capture metrics on all events
      // ------------------
      Metrics.manualRecord( "Event:" + data , 0L, TimeUnit.MILLISECONDS );
      // Every type string, recognised or not, gets two zero-millisecond samples: one keyed by the
      // string alone and one keyed by the array UID and the string, e.g. "Event:comp_sw_vv" and
      // "Event:" + arrayUID + ":comp_sw_vv".
      Metrics.manualRecord( "Event:" + arrayUID + ":" + data, 0L, TimeUnit.MILLISECONDS );
      
      
      // set the type on the component
      currentComponent.setType(type);
    }
  }
  
  /**
   * Stores the CompId text as the open component's ID. Like the other field handlers, it needs an
   * open component.
   */
  private class ComponentIdHandler extends ElementXmlHandler {
    
    @Override
    public void characters(String data)  {
      // Set the id on the component
      currentComponent.setID(new String(data));
    }
  }

  /**
   * Builds a standalone ADD event holding one ALERT component whose ID is the AlertId text, dated
   * at parse time. A second AlertId in the same Event replaces the first before it is emitted.
   */
  private class AlertIdHandler extends ElementXmlHandler {
    @Override
    public void characters(String data)  {
      currentAlertEvent = new TPDRefreshEvent(arrayUID);
      currentAlertEvent.setType(TPDRefreshType.ADD);
      currentAlertEvent.setDataChange(true);
      currentAlertEvent.setCreateDate(Calendar.getInstance().getTime());

      ArrayList<TPDRefreshEventComponent> components = new ArrayList<TPDRefreshEventComponent>();
      TPDRefreshEventComponent component = new TPDRefreshEventComponent();
      component.setID(data);
      component.setType(TPDEventComponentType.ALERT);
      components.add(component);

      currentAlertEvent.setComponents(components);
    }
  }

  /**
   * Converts the Time text, a count of seconds since the epoch, into the current event's creation
   * date. An open Event is required.
   */
  private class TimeHandler extends ElementXmlHandler {
    
    @Override
    public void characters(String data) {

      // Get the number of seconds since the epoch
      long seconds = TPDTclXlatUtil.getLong(data);

      // Convert to milliseconds
      Calendar calendar =  new GregorianCalendar();
      // Multiplying by 1000 turns seconds into the milliseconds the calendar expects, e.g. "90"
      // becomes 90000 ms, which is 90 seconds after the epoch.
      calendar.setTimeInMillis(seconds * 1000L);

      currentEvent.setCreateDate(calendar.getTime());
    }
  }
  
  /**
   * Stores the EventString text on the current event; if the text arrives in several calls, the
   * last piece wins.
   */
  private class EventStringHandler extends ElementXmlHandler {
    
    @Override
    public void characters(String data) {
      currentEvent.setEventString(new String(data));
    }
  }

  /**
   * Element names used as keys in rulesMap. ROOT has no handler, so the wrapping list element
   * itself pushes nothing and triggers nothing.
   */
  public static class Tags {
    public static final String ROOT = "EventList";
    public static final String EVENT = "Event";
    public static final String CLASS = "Class";
    public static final String COMP_NAME = "CompName";
    public static final String PRIMARY_COMP = "PrimaryComp";
    public static final String COMP = "Comp";
    public static final String COMP_TYPE = "CompType";
    public static final String COMP_ID = "CompId";
    public static final String ALERT_ID  = "AlertId";
    public static final String TIME = "Time";
    public static final String EVENT_STRING = "EventString";
  }
}
