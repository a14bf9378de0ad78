package com.zennoro.inform.comm.tcl;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.Lazy;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDAlertState;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.layout.TPDChunklet;
import com.zennoro.inform.data.layout.TPDLdChunklet;
import com.zennoro.inform.data.layout.TPDLdVolumeMap;
import com.zennoro.inform.data.layout.TPDVolumeChMap;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDRegistration;
import com.zennoro.inform.data.provisioning.TPDReservation;
import com.zennoro.inform.data.provisioning.TPDReservationType;
import com.zennoro.inform.data.provisioning.TPDScsi2Reservation;
import com.zennoro.inform.data.provisioning.TPDScsi3Reservation;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.user.TPDRbacRole;
import com.zennoro.inform.data.user.TPDUserConnection;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {

   private Logger logger;

   private Lazy<UpdatingValue<List<TPDUserConnection>>> updatingUserConnection;
   
   private Lazy<UpdatingValue<List<TPDArrayUser>>> updatingArrayUsers;

   public static TPDLdSettings getLdsettings(String arrayID) {
      return makeLdSettings(arrayID);
   }

   @Override
   public List<TPDChunklet> getSpareChunklets() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // Every list getter returns null for a missing array UID or a failed command, while an OK
      // reply with no objects gives an empty list.
      final TPDCliResponse getch = sendCommandQuiet(TclPrebuiltCommands.GET_SPARE_CH);
      if (getch != null && getch.isStateOK()) {
         List<TPDChunklet> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDChunklet.class,
            getch.getObjectsList(), getXlatMetaData());
         for (TPDChunklet chunklet : objects) {
            TPDUidUtil.setUID(arrayUID, chunklet);
         }
         return objects;
      }
      return null;
   }

   @Override
   public List<TPDLdChunklet> getLdChunklets(String ldName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      final TPDCliResponse getch = sendCommandQuiet(TclDynamicCommands.GET_LD_CH.get().objectName(ldName).build());
      if (getch != null && getch.isStateOK()) {
         List<TPDLdChunklet> ldChunklets = XmlObjectTranslator.makeObjects(arrayUID, TPDLdChunklet.class, getch.getObjectsList(),
            getXlatMetaData());
         for (TPDLdChunklet ldChunklet : ldChunklets) {
            TPDUidUtil.setUID(arrayUID, ldChunklet);
         }
         return ldChunklets;
      }
      return null;
   }

   @Override
   public List<TPDTemplate> getTemplates() {
      String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse gettempl = sendCommandQuiet(TclPrebuiltCommands.GET_TEMPLATE);
      if (gettempl != null && gettempl.isStateOK()) {
         List<TPDTemplate> templates = XmlObjectTranslator.makeObjects(arrayUID, TPDTemplate.class,
            gettempl.getObjectsList(), getXlatMetaData());
         for (TPDTemplate template : templates)
            TPDUidUtil.setUID(arrayUID, template);
         return templates;
      }
      return null;
   }

   @Override
   public TPDVolumeLdMap getVvLdMap(String vvName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      final TPDCliResponse getvvmap = sendCommandQuiet(TclDynamicCommands.GET_VV_LD_MAP.get().objectName(vvName).build());
      if (getvvmap != null && getvvmap.isStateOK()) {
         // An OK but empty reply gives null, as does any failed reply; only the first object list
         // is translated.
         if (!getvvmap.isEmpty()) {
            TPDVolumeLdMap object = XmlObjectTranslator.makeObject(arrayUID, TPDVolumeLdMap.class,
               getvvmap.getObjectList(0), getXlatMetaData());
            TPDUidUtil.setUID(arrayUID, object, vvName);
            return object;
         }
      }
      return null;
   }

   @Override
   public TPDVolumeChMap getVvChMap(String vvName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         return getVvChMap(vvName, arrayUID, cliSocket);
      }
   }

   @Override
   public List<TPDVolumeChMap> getVvChMap(final List<String> vvNames) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // One socket is reused for every name; names with no map are skipped, so the result can be
      // shorter than the input, and an empty input gives an empty list.
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         final List<TPDVolumeChMap> vvChMaps = new ArrayList<>();
         for (String vvName : vvNames) {
            final TPDVolumeChMap vvChMap = getVvChMap(vvName, arrayUID, cliSocket);
            if (vvChMap != null)
               vvChMaps.add(vvChMap);
         }
         return vvChMaps;
      }
   }

   private TPDVolumeChMap getVvChMap(String vvName, String arrayUID, TPDCliSocket cliSocket) {
      final TPDCliResponse getvvmap = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV_CH_MAP.get().objectName(vvName).build());
      if (getvvmap != null && getvvmap.isStateOK()) {
         if (!getvvmap.isEmpty()) {
            TPDVolumeChMap object = XmlObjectTranslator.makeObject(arrayUID, TPDVolumeChMap.class,
               getvvmap.getObjectList(0), getXlatMetaData());
            // Every volume-to-chunklet map from one array gets the same UID, arrayUID +
            // "-map-vvch", whatever the volume name.
            object.setUID(arrayUID + "-map-vvch");
            return object;
         }
      }
      return null;
   }

   @Override
   public TPDBaseObject getLdVvMap(String ldName) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      final TPDCliResponse getldmap = sendCommandQuiet(TclDynamicCommands.GET_LD_VV_MAP.get().objectName(ldName).build());
      if (getldmap != null && getldmap.isStateOK()) {
         if (!getldmap.isEmpty()) {
            TPDBaseObject object = XmlObjectTranslator.makeObject(arrayUID, TPDLdVolumeMap.class,
               getldmap.getObjectList(0), getXlatMetaData());
            // As with the chunklet map, the UID is fixed per array, arrayUID + "-map-ldvv",
            // whatever the LD name.
            object.setUID(arrayUID + "-map-ldvv");
            return object;
         }
      }
      return null;
   }

   @Override
   public List<Long> getCpgLdMap(String cpgName) {
      // Unlike the other lookups this one does not need the array UID, because it returns plain LD
      // IDs rather than objects.
      final TPDCliResponse getcpld = sendCommandQuiet(TclDynamicCommands.GET_CPG_LD_MAP.get().objectName(cpgName).build());
      if (getcpld != null && getcpld.isStateOK()) {
         if (!getcpld.isEmpty()) {
            final List<Long> allLdIDs = new ArrayList<>();
            // LD IDs from the "saldlist" entries come first, then those from "sdldlist"; either
            // list may be missing, and an OK reply with neither gives an empty list.
            final List<TclObjectList> saldlist =
               TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getcpld.getObjectList(0), "getcpldInd", "saldlist");
            if (saldlist != null)
               allLdIDs.addAll(getLdIDs(saldlist));

            final List<TclObjectList> sdldlist =
               TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getcpld.getObjectList(0), "getcpldInd", "sdldlist");
            if (sdldlist != null)
               allLdIDs.addAll(getLdIDs(sdldlist));
            return allLdIDs;
         }
      }
      return null;
   }

   private List<Long> getLdIDs(List<TclObjectList> dataLists) {
      final List<Long> ldIDs = new ArrayList<>();
      if (dataLists == null || dataLists.isEmpty())
         return ldIDs;

      dataLists.forEach(dataList -> {
         final long ldID = TclXlatUtil.getLong(getTclIfcDataTracker(), dataList, "getldInd", "id");
         // Entries whose ID reads as -1 are dropped.
         if (ldID != -1L)
            ldIDs.add(ldID);
      });
      return ldIDs;
   }

   @Override
   public List<TPDReservation> getScsiReservations() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse scsi = null;
      // One socket serves both the reservation query and the per-reservation fix calls, and it is
      // closed when the block exits.
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         scsi = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SCSI_RSRV);
         if (scsi != null && scsi.isStateOK()) {
            List<TPDReservation> reservations = XmlObjectTranslator.makeObjects(arrayUID, TPDReservation.class,
               scsi.getObjectsList(), getXlatMetaData());
            // Each reservation is fixed before its UID is read, so the registrations below get the
            // fixed parent UID.
            for (final TPDReservation reservation : reservations) {
               fix(cliSocket, reservation);
               // Only SCSI-3 reservations carry registrations; each one gets the reservation UID
               // as its parent and its position in the list, starting at 0, as an index.
               if (reservation.getRsvType() == TPDReservationType.SCSI3) {
                  List<TPDBaseObject> registrations =
                     ((TPDScsi3Reservation) reservation).getRegistrations();
                  if (registrations != null) {
                     int index = 0;
                     for (TPDBaseObject registration : registrations) {
                        registration.setParentUID(reservation.getUID());
                        fix((TPDRegistration) registration, index);
                        index++;
                     }
                  }
               }
            }
            return reservations;
         }
      }
      return null;
   }

   @Override
   public List<TPDScsi2Reservation> getScsi2Reservations() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse scsi2 = null;
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         scsi2 = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SCSI2_RSRV);
         if (scsi2 != null && scsi2.isStateOK()) {
            List<TPDScsi2Reservation> reservations = XmlObjectTranslator.makeObjects(arrayUID, TPDScsi2Reservation.class,
               scsi2.getObjectsList(), getXlatMetaData());
            reservations.forEach((final TPDScsi2Reservation reservation) -> fix(cliSocket, reservation));
            return reservations;
         }
      }
      return null;
   }

   @Override
   public List<TPDScsi3Reservation> getScsi3Reservations() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;

      TPDCliResponse scsi3 = null;
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         scsi3 = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_SCSI3_RSRV);
         if (scsi3 != null && scsi3.isStateOK()) {
            List<TPDScsi3Reservation> reservations = XmlObjectTranslator.makeObjects(arrayUID, TPDScsi3Reservation.class,
               scsi3.getObjectsList(), getXlatMetaData());
            for (final TPDScsi3Reservation reservation : reservations) {
               fix(cliSocket, reservation);
               List<TPDBaseObject> regs = reservation.getRegistrations();
               if (regs != null) {
                  int index = 0;
                  // Registration indexes count from 0 within each reservation and restart for the
                  // next one.
                  for (TPDBaseObject reg : regs) {
                     reg.setParentUID(reservation.getUID());
                     fix((TPDRegistration) reg, index);
                     index++;
                  }
               }
            }
            return reservations;
         }
      }
      return null;
   }

   @Override
   public List<TPDDomain> getDomains() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse getdom = null;
      List<TclObjectList> getdomsetList = null;
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         getdom = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_DOMAIN);
         // The domain-set query is sent only when the version check for "2.3.1" passes; otherwise
         // domains are built with a null domain-set list.
         if (super.isValidVersion("2.3.1", null)) {
            TPDCliResponse getdomset = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_DOMAIN_SET);
            if (getdomset != null && getdomset.isStateOK())
               getdomsetList = getdomset.getObjectsList();
         }
      }
      
      // A failed domain-set query is tolerated, but a failed domain query makes the whole result
      // null.
      if (getdom != null && getdom.isStateOK())
         return createDomains(getdom.getObjectsList(), getdomsetList, arrayUID);
      return null;
   }

   @Override
   public TPDDomain getDomain(final String name) {
      // This fetches every domain from the array and scans by name, so each lookup costs a full
      // query; a null name matches nothing.
      final List<TPDDomain> all = getDomains();
      if (all != null) {
         for (final TPDDomain domain : all) {
            if (domain.getName().equals(name)) {
               return domain;
            }
         }
      }

      return null;
   }

   @Override
   public List<TPDArrayUser> getUsers() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse getuser = sendCommandQuiet(TclDynamicCommands.GET_USER.build());
      if (getuser != null && getuser.isStateOK())
         return createUsers(getuser.getObjectsList(), arrayUID);
      return null;
   }
   
   @Override
   public List<TPDArrayUser> getCachedArrayUsers() {
      try {
         // Reads the last cached value; a missing value or an IOException while getting it both
         // give null.
         return updatingArrayUsers.get().getLatestValue().orElse(null);
      } catch (IOException e) {
         return null;
      }
   }
   
   @Override
   public TPDArrayUser getUser(String name) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      TPDCliResponse getuser = sendCommandQuiet(TclDynamicCommands.GET_USER.get().objectName(name).build());
      if (getuser != null && getuser.isStateOK()) {
         List<TPDArrayUser> objs = createUsers(getuser.getObjectsList(), arrayUID);
         if (objs != null) {
            // Zero or several matches both yield null, so a caller cannot tell "not found" from
            // "ambiguous".
            if (objs.size() != 1)
               // return null unless exactly one user was found
               return null;
            return objs.get(0);
         }
      }
      return null;
   }

   @Override
   public List<TPDUserConnection> getUserConnectionsDirectFromArray() {
      // The labeled block lets a missing array UID fall through to the shared null return at the
      // end.
      category: {
         final String arrayUID = getArrayUID();
         if (arrayUID == null)
            break category;

         TPDCliResponse getuser = sendCommandQuiet(TclPrebuiltCommands.GET_USERCONN);
         if (getuser != null && getuser.isStateOK()) {
            List<TclObjectList> tclObjectLists = getuser.getObjectsList();
            List<TPDUserConnection> userConnections = XmlObjectTranslator.makeObjects(arrayUID, TPDUserConnection.class,
               tclObjectLists, getXlatMetaData());

            // The version result is computed once per call and passed to each connection's fix
            // step.
            boolean versionGtOrEq311 = super.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion("3.1.1"));
            
            for (final TPDUserConnection userConnection : userConnections)
               fix(userConnection, arrayUID, versionGtOrEq311);
            
            return userConnections;
         }
      }
      return null;
   }

   @Override
   public List<TPDUserConnection> getCachedUserConnections() {
      try {
         // Same cache rule as for array users: no value yet or an IOException gives null.
         return updatingUserConnection.get().getLatestValue().orElse(null);
      } catch (IOException e) {
         return null;
      }
   }

   @Override
   public List<TPDRbacRole> getRbacRoles() {
      return getTclAuthTracker().getRbacRoles();
   }

   @Override
   public List<TPDAlert> getAlerts() {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;

      final List<TPDAlert> allAlerts = new ArrayList<>();
      // The loop pages through alerts with a server token: it starts at 0, each OK reply supplies
      // the next token, 0 ends the loop, and a negative value is logged and ends it with what was
      // gathered so far.
      long token = 0;
      // All pages go over one socket, which the try-with-resources closes on every exit, including
      // the early null return.
      try (final TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
         do {
            TclServerCommand command = TclDynamicCommands.GET_ALERT.get().parameter("-tok", token).build();
            TPDCliResponse getalert = cliSocket.sendCommandQuiet(command);
            if (getalert != null && getalert.isStateOK()) {
               // update the token
               token = TclXlatUtil.getLong(getTclIfcDataTracker(), getalert.getObjectList(0),
                  "getalerttopInd", "token");
               // parse alerts
               List<TclObjectList> alertsList =
                  TclXlatUtil.getObjectLists(getTclIfcDataTracker(), getalert.getObjectList(0),
                     "getalerttopInd", "alerts");
               if (alertsList != null && alertsList.size() > 0) {
                  List<TPDAlert> alerts = XmlObjectTranslator.makeObjects(arrayUID, TPDAlert.class,
                     alertsList, getXlatMetaData());
                  // fix the ids in the alerts and components
                  List<TPDAlert> modifiedAlerts = new ArrayList<>();
                  for (final TPDAlert alert : alerts) {
                     // Each alert is rebuilt through its builder so that its UIDs, its event's
                     // UIDs and any fix event's UID all derive from the array UID, with the event
                     // keyed under the alert's UID.
                     final TPDAlert.Builder alertBuilder =
                        TPDAlert.newBuilder(alert).setUIDs(arrayUID);
                     final TPDEvent.Builder eventBuilder = alertBuilder.getEventBuilder();
                     eventBuilder.setUIDs(alertBuilder.getUID());

                     final TPDEvent fixEvent = alert.getFixEvent();
                     if (fixEvent != null) {
                        TPDUidUtil.setUID(alertBuilder.getUID(), fixEvent);
                        alertBuilder.setFixEvent(fixEvent);
                     }

                     // Components are fixed on the event builder before it is built, so the built
                     // event carries the corrected components.
                     fixComponents(eventBuilder);

                     alertBuilder.setEvent(eventBuilder.build());
                     modifiedAlerts.add(alertBuilder.build());
                  }
                  allAlerts.addAll(modifiedAlerts);
               }
            }
            else
               return null;

            if (token == 0)
               break; // no more
               
            if (token < 0) {
               logger.warn(5,
                  getIpAddress() + ": got a bad token in response to " + command.toTclCommand() + ": " + token);
               break;
            }
         } while (true);
         
         return allAlerts;
      }
   }

   @Override
   public List<TPDAlert> getServiceAlerts() {
      // Service alerts need the "nonsc_xlat" interface index; without it the call returns null
      // before any other lookup.
      if (!getTclIfcDataTracker().hasInterfaceIndex("gettypesxlatInd", "nonsc_xlat"))
         return null;

      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;

      final TPDDataChangesTracker dataChangesTracker =
         TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);

      List<TclObjectList> tclObjectLists = null;
      // Data comes only from the data-changes poller's cache, never from a new command; if that
      // poller is not active for service alerts the result is null.
      if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Service_Alerts))
         tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Service_Alerts);

      if (tclObjectLists == null)
          return null;

      final List<TPDAlert> alerts = new ArrayList<>();
      tclObjectLists.forEach(tclObjectList -> {
         final TPDEvent event = XmlObjectTranslator.makeObject(arrayUID, TPDEvent.class, tclObjectList, getXlatMetaData());
         // Each cached record becomes a new alert in state NEW with count 1, marked as a service
         // alert, with its last time taken from the event's first time.
         final TPDAlert.Builder alertBuilder = TPDAlert.newBuilder();
         alertBuilder.setState(TPDAlertState.NEW)
            .setCount(1L)
            .setLastTime(event.getFirstTime())
            .setEvent(event)
            .setCatalogKey(null)
            .setService(true)
            .setID(TclXlatUtil.getServiceAlertID(getTclIfcDataTracker(), tclObjectList))
            .setArrayUID(arrayUID);
         alertBuilder.setUIDs(arrayUID);
         final TPDAlert alert = alertBuilder.build();
         
         alerts.add(alert);

         // fix event UID
         TPDUidUtil.setUID(alert.getUID(), event);
      });
      
      return alerts;
   }

   @Override
   public List<TPDEvent> getLastEvents(final int seconds) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // Fetches at most 1000 events from the last given number of seconds; -1 leaves the start and
      // end times unset.
      return getEvents(arrayUID, 1000, -1L, -1L, seconds);
   }

   @Override
   public List<TPDEvent> getEvents(Calendar start, Calendar end, int max) {
      final String arrayUID = getArrayUID();
      if (arrayUID == null)
         return null;
      
      // Times are sent in whole seconds since the epoch, for example 1500 ms becomes 1; start must
      // not be null.
      final long startTime = start.getTimeInMillis() / 1000;
      final long endTime = end == null ? -1 : end.getTimeInMillis() / 1000;
      // A null end leaves the range open-ended by passing -1 as the end time.
      return end == null ? getEvents(arrayUID, max, startTime, -1L, -1L)
         : getEvents(arrayUID, max, startTime, endTime, -1L);
   }

}
