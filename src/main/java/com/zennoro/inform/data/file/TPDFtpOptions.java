/*
 * Holds a set of FTP server options as typed fields and converts between them and one
 * comma-separated key=value string. The string constructor splits the text into entries, parses
 * each known key into a Long, Boolean or String field, and gathers unrecognised entries in
 * otherOptions. getOptions walks the fields in a fixed order and rebuilds a string, skipping nulls
 * and appending otherOptions last. Booleans are read from yes or true in any case and written back
 * as YES or NO, so input text does not come back verbatim. equalProperties compares every field,
 * and clone gives a shallow copy whose shared values are all immutable Long, Boolean or String
 * objects.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDStringUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDFtpOptions implements TPDUpdateable, Cloneable {
   /**
    * Version identifier checked by Java serialization; changing it makes previously serialized
    * instances unreadable.
    */
   private static final long serialVersionUID = -2092551146876005886L;

   /**
    * Every typed option starts as null, meaning "not given"; getOptions leaves null fields out
    * entirely, so null and an explicit value are different states.
    */
   private Long accept_timeout = null;
   private Boolean allow_anon_ssl = null;
   private Long anon_max_rate = null;
   private Boolean anon_mkdir_write_enable = null;
   private Boolean anon_other_write_enable = null;
   private String anon_umask = null;
   private Boolean anon_upload_enable = null;
   private Boolean anon_world_readable_only = null;
   private String ascii_mode = null;

   private String chown_upload_mode = null;
   private String connection_mode = null;
   private Long connect_timeout = null;
   private Long data_connection_timeout = null;
   private Boolean dirlist_enable = null;
   private String file_access_mode = null;
   private String file_open_mode = null;

   private Boolean force_anon_data_ssl = null;
   private Boolean force_anon_logins_ssl = null;
   private Boolean force_local_data_ssl = null;
   private Boolean force_local_logins_ssl = null;
   private Boolean hide_ids = null;
   private String home_dir_prefix = null;
   private Boolean home_dir_support = null;
   private Long idle_session_timeout = null;
   private Boolean implicit_ssl = null;
   private Long local_max_rate = null;
   private String local_umask = null;
   private Boolean lock_upload_files = null;
   private String login_access_mode = null;
   private Long max_clients = null;
   private Boolean mdtm_write = null;
   private Boolean no_anon_password = null;
   private Long pasv_max_port = null;
   private Long pasv_min_port = null;

   private Boolean require_ssl_reuse = null;
   private String ssl_version = null;
   private Boolean text_userdb_names = null;

   /**
    * Package-private and holds the raw text of entries the constructor did not recognise, joined
    * with commas; setOtherOptions passes it through TPDStringUtil.sortCSVString.
    */
   String otherOptions = null;

   /**
    * Leaves every option null, so getOptions on a fresh instance returns null rather than an empty
    * string.
    */
   public TPDFtpOptions() {

   }

   /**
    * A null argument leaves all fields null. Entries are separated by commas and each one must
    * have the form key=value; a known key with no '=' throws ArrayIndexOutOfBoundsException at
    * sub[1], and a non-numeric value for a Long key throws NumberFormatException.
    */
   public TPDFtpOptions(String optionStr) {
      if (optionStr != null) {
         String[] options = optionStr.split(",");
         for (String option : options) {
            // Only the whole entry is trimmed, so "accept_timeout = 5" splits into "accept_timeout
            // " and " 5", matches no case, and lands in otherOptions.
            option = option.trim();
            // A value that itself contains '=' is cut at the second '=', since only sub[1] is
            // read: "ssl_version=a=b" stores "a".
            String[] sub = option.split("=");
            // Keys are matched case-sensitively; "Accept_timeout=5" goes to the default branch.
            switch (sub[0]) {
            case "accept_timeout":
               // Values are parsed without trimming, so "accept_timeout=60" gives 60 while
               // "accept_timeout=60 " (with a space before the next comma) would already have been
               // trimmed by the entry trim and still give 60.
               accept_timeout = new Long(sub[1]);
               break;
            case "allow_anon_ssl":
               // Any value other than yes or true in any case, such as "1" or "on", stores false
               // rather than leaving the field null.
               if (isTrue(sub[1])) {
                  allow_anon_ssl = true;
               } else {
                  allow_anon_ssl = false;
               }
               break;
            case "anon_max_rate":
               anon_max_rate = new Long(sub[1]);
               break;
            case "anon_mkdir_write_enable":
               if (isTrue(sub[1])) {
                  anon_mkdir_write_enable = true;
               } else {
                  anon_mkdir_write_enable = false;
               }
               break;
            case "anon_other_write_enable":
               if (isTrue(sub[1])) {
                  anon_other_write_enable = true;
               } else {
                  anon_other_write_enable = false;
               }
               break;
            case "anon_umask":
               // Mask and mode values are kept as text, so leading zeros such as "022" survive
               // unchanged into getOptions.
               anon_umask = sub[1];
               break;
            case "anon_upload_enable":
               if (isTrue(sub[1])) {
                  anon_upload_enable = true;
               } else {
                  anon_upload_enable = false;
               }
               break;
            case "anon_world_readable_only":
               if (isTrue(sub[1])) {
                  anon_world_readable_only = true;
               } else {
                  anon_world_readable_only = false;
               }
               break;
            case "ascii_mode":
               ascii_mode = sub[1];
               break;
            case "chown_upload_mode":
               chown_upload_mode = sub[1];
               break;
            case "connection_mode":
               connection_mode = sub[1];
               break;
            case "connect_timeout":
               connect_timeout = new Long(sub[1]);
               break;
            case "data_connection_timeout":
               data_connection_timeout = new Long(sub[1]);
               break;
            case "dirlist_enable":
               if (isTrue(sub[1])) {
                  dirlist_enable = true;
               } else {
                  dirlist_enable = false;
               }
               break;
            case "file_access_mode":
               file_access_mode = sub[1];
               break;
            case "file_open_mode":
               file_open_mode = sub[1];
               break;
            case "force_anon_data_ssl":
               if (isTrue(sub[1])) {
                  force_anon_data_ssl = true;
               } else {
                  force_anon_data_ssl = false;
               }
               break;
            case "force_anon_logins_ssl":
               if (isTrue(sub[1])) {
                  force_anon_logins_ssl = true;
               } else {
                  force_anon_logins_ssl = false;
               }
               break;
            case "force_local_data_ssl":
               if (isTrue(sub[1])) {
                  force_local_data_ssl = true;
               } else {
                  force_local_data_ssl = false;
               }
               break;
            case "force_local_logins_ssl":
               if (isTrue(sub[1])) {
                  force_local_logins_ssl = true;
               } else {
                  force_local_logins_ssl = false;
               }
               break;
            case "hide_ids":
               if (isTrue(sub[1])) {
                  hide_ids = true;
               } else {
                  hide_ids = false;
               }
               break;
            case "home_dir_prefix":
               home_dir_prefix = sub[1];
               break;
            case "home_dir_support":
               if (isTrue(sub[1])) {
                  home_dir_support = true;
               } else {
                  home_dir_support = false;
               }
               break;
            case "idle_session_timeout":
               idle_session_timeout = new Long(sub[1]);
               break;
            case "implicit_ssl":
               if (isTrue(sub[1])) {
                  implicit_ssl = true;
               } else {
                  implicit_ssl = false;
               }
               break;
            case "local_max_rate":
               local_max_rate = new Long(sub[1]);
               break;
            case "local_umask":
               local_umask = sub[1];
               break;
            case "lock_upload_files":
               if (isTrue(sub[1])) {
                  lock_upload_files = true;
               } else {
                  lock_upload_files = false;
               }
               break;
            case "login_access_mode":
               login_access_mode = sub[1];
               break;
            case "max_clients":
               max_clients = new Long(sub[1]);
               break;
            case "mdtm_write":
               if (isTrue(sub[1])) {
                  mdtm_write = true;
               } else {
                  mdtm_write = false;
               }
               break;
            case "no_anon_password":
               if (isTrue(sub[1])) {
                  no_anon_password = true;
               } else {
                  no_anon_password = false;
               }
               break;
            case "pasv_max_port":
               pasv_max_port = new Long(sub[1]);
               break;
            case "pasv_min_port":
               pasv_min_port = new Long(sub[1]);
               break;
            case "require_ssl_reuse":
               if (isTrue(sub[1])) {
                  require_ssl_reuse = true;
               } else {
                  require_ssl_reuse = false;
               }
               break;
            case "ssl_version":
               ssl_version = sub[1];
               break;
            case "text_userdb_names":
               if (isTrue(sub[1])) {
                  text_userdb_names = true;
               } else {
                  text_userdb_names = false;
               }
               break;
            // Unrecognised entries keep their trimmed text, key and value together, and are joined
            // with commas in input order. An empty entry from input such as "" or "a=1,,b=2" is
            // stored as an empty string, which the isEmpty check then lets the next unknown entry
            // replace.
            default:
               if (otherOptions == null || otherOptions.isEmpty()) {
                  otherOptions = option;
               } else {
                  otherOptions += ",";
                  otherOptions += option;
               }
            }
         }
         // Runs once after the loop, so the stored otherOptions is the sortCSVString result of the
         // whole collected list rather than the raw concatenation.
         setOtherOptions(otherOptions);
      }
   }

   /**
    * Shallow copy from Object.clone; the class implements Cloneable, so the catch branch is not
    * reached and callers get a new instance sharing the same immutable field values.
    */
   @Override
   public TPDFtpOptions clone() {
      try {
         return (TPDFtpOptions) super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   /**
    * Case-insensitive match against exactly "yes" or "true"; the caller passes sub[1], which must
    * not be null.
    */
   private boolean isTrue(String s) {
      if (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("true")) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Every value set through here, including the constructor's, goes through
    * TPDStringUtil.sortCSVString with "," as the separator.
    */
   public void setOtherOptions(String otherOptions) {
      this.otherOptions = TPDStringUtil.sortCSVString(otherOptions, ",");
   }

   public String getOtherOptions() {
      return otherOptions;
   }

   /**
    * Returns true only when obj is the exact same class, not a subclass, and every typed field
    * plus otherOptions is equal, with two nulls counting as equal. The ordered otherOptions text
    * is compared as a plain string.
    */
   @Override
   public boolean equalProperties(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      TPDFtpOptions other = (TPDFtpOptions) obj;
      return new EqualsBuilder().append(accept_timeout, other.accept_timeout).append(allow_anon_ssl, other.allow_anon_ssl)
            .append(anon_max_rate, other.anon_max_rate).append(anon_mkdir_write_enable, other.anon_mkdir_write_enable)
            .append(anon_other_write_enable, other.anon_other_write_enable).append(anon_umask, other.anon_umask)
            .append(anon_upload_enable, other.anon_upload_enable).append(anon_world_readable_only, other.anon_world_readable_only)
            .append(ascii_mode, other.ascii_mode).append(chown_upload_mode, other.chown_upload_mode)
            .append(connection_mode, other.connection_mode).append(connect_timeout, other.connect_timeout)
            .append(data_connection_timeout, other.data_connection_timeout).append(dirlist_enable, other.dirlist_enable)
            .append(file_access_mode, other.file_access_mode).append(file_open_mode, other.file_open_mode)
            .append(force_anon_data_ssl, other.force_anon_data_ssl).append(force_anon_logins_ssl, other.force_anon_logins_ssl)
            .append(force_local_data_ssl, other.force_local_data_ssl).append(force_local_logins_ssl, other.force_local_logins_ssl)
            .append(hide_ids, other.hide_ids).append(home_dir_prefix, other.home_dir_prefix)
            .append(home_dir_support, other.home_dir_support).append(idle_session_timeout, other.idle_session_timeout)
            .append(implicit_ssl, other.implicit_ssl).append(local_max_rate, other.local_max_rate)
            .append(local_umask, other.local_umask).append(lock_upload_files, other.lock_upload_files)
            .append(login_access_mode, other.login_access_mode).append(max_clients, other.max_clients)
            .append(mdtm_write, other.mdtm_write).append(no_anon_password, other.no_anon_password)
            .append(pasv_max_port, other.pasv_max_port).append(pasv_min_port, other.pasv_min_port)
            .append(require_ssl_reuse, other.require_ssl_reuse).append(ssl_version, other.ssl_version)
            .append(text_userdb_names, other.text_userdb_names).append(otherOptions, other.otherOptions)
            .isEquals();
   }

   /**
    * Builds the string by appending one key=value pair per non-null field in declaration order, so
    * output order never depends on input order. For example accept_timeout=60 and hide_ids=true
    * with all else null gives "accept_timeout=60,hide_ids=YES". If every field is null and
    * otherOptions is null or empty, the result is null.
    */
   public String getOptions() {
      String rtnString = null;
      rtnString = appendOption(rtnString, getKeyValuePair("accept_timeout", accept_timeout));
      rtnString = appendOption(rtnString, getKeyValuePair("allow_anon_ssl", allow_anon_ssl));
      rtnString = appendOption(rtnString, getKeyValuePair("anon_max_rate", anon_max_rate));
      rtnString = appendOption(rtnString, getKeyValuePair("anon_mkdir_write_enable", anon_mkdir_write_enable));
      rtnString = appendOption(rtnString, getKeyValuePair("anon_other_write_enable", anon_other_write_enable));
      rtnString = appendOption(rtnString, getKeyValuePair("anon_umask", anon_umask));
      rtnString = appendOption(rtnString, getKeyValuePair("anon_upload_enable", anon_upload_enable));
      rtnString = appendOption(rtnString, getKeyValuePair("anon_world_readable_only", anon_world_readable_only));
      rtnString = appendOption(rtnString, getKeyValuePair("ascii_mode", ascii_mode));
      rtnString = appendOption(rtnString, getKeyValuePair("chown_upload_mode", chown_upload_mode));
      rtnString = appendOption(rtnString, getKeyValuePair("connection_mode", connection_mode));
      rtnString = appendOption(rtnString, getKeyValuePair("connect_timeout", connect_timeout));
      rtnString = appendOption(rtnString, getKeyValuePair("data_connection_timeout", data_connection_timeout));
      rtnString = appendOption(rtnString, getKeyValuePair("dirlist_enable", dirlist_enable));
      rtnString = appendOption(rtnString, getKeyValuePair("file_access_mode", file_access_mode));
      rtnString = appendOption(rtnString, getKeyValuePair("file_open_mode", file_open_mode));
      rtnString = appendOption(rtnString, getKeyValuePair("force_anon_data_ssl", force_anon_data_ssl));
      rtnString = appendOption(rtnString, getKeyValuePair("force_anon_logins_ssl", force_anon_logins_ssl));
      rtnString = appendOption(rtnString, getKeyValuePair("force_local_data_ssl", force_local_data_ssl));
      rtnString = appendOption(rtnString, getKeyValuePair("force_local_logins_ssl", force_local_logins_ssl));
      rtnString = appendOption(rtnString, getKeyValuePair("hide_ids", hide_ids));
      // The two home directory options are written only as a pair: both appear, prefix first, when
      // home_dir_support is true and home_dir_prefix is non-null. In any other combination neither
      // key is written, even though each field may hold a value.
      if (home_dir_support != null) {
         boolean dirPrefix = (home_dir_prefix != null);
         if (home_dir_support && dirPrefix) {
            rtnString = appendOption(rtnString, getKeyValuePair("home_dir_prefix", home_dir_prefix));
            rtnString = appendOption(rtnString, getKeyValuePair("home_dir_support", home_dir_support));
         }
      }
      rtnString = appendOption(rtnString, getKeyValuePair("idle_session_timeout", idle_session_timeout));
      rtnString = appendOption(rtnString, getKeyValuePair("implicit_ssl", implicit_ssl));
      rtnString = appendOption(rtnString, getKeyValuePair("local_max_rate", local_max_rate));
      rtnString = appendOption(rtnString, getKeyValuePair("local_umask", local_umask));
      rtnString = appendOption(rtnString, getKeyValuePair("lock_upload_files", lock_upload_files));
      rtnString = appendOption(rtnString, getKeyValuePair("login_access_mode", login_access_mode));
      rtnString = appendOption(rtnString, getKeyValuePair("max_clients", max_clients));
      rtnString = appendOption(rtnString, getKeyValuePair("mdtm_write", mdtm_write));
      rtnString = appendOption(rtnString, getKeyValuePair("no_anon_password", no_anon_password));
      rtnString = appendOption(rtnString, getKeyValuePair("pasv_max_port", pasv_max_port));
      rtnString = appendOption(rtnString, getKeyValuePair("pasv_min_port", pasv_min_port));
      rtnString = appendOption(rtnString, getKeyValuePair("require_ssl_reuse", require_ssl_reuse));
      rtnString = appendOption(rtnString, getKeyValuePair("ssl_version", ssl_version));
      rtnString = appendOption(rtnString, getKeyValuePair("text_userdb_names", text_userdb_names));
      // Unknown entries are appended last and as one block, so they follow all typed options in
      // the output.
      if (otherOptions != null && !otherOptions.isEmpty()) {
         rtnString = appendOption(rtnString, otherOptions);
      }
      return rtnString;
   }

   /**
    * Joins with a comma and no spaces; a null or empty option leaves currentOptions unchanged, so
    * the first non-empty option starts the string without a leading comma.
    */
   private String appendOption(String currentOptions, String option) {
      if (option == null || option.isEmpty()) {
         return currentOptions;
      }
      if (currentOptions == null) {
         currentOptions = option;
      } else {
         currentOptions += ",";
         currentOptions += option;
      }
      return currentOptions;
   }

   /**
    * Scans otherOptions and returns the value of the first entry whose text starts with opt_name.
    * The match is by prefix, so asking for "max" also matches an entry "max_idle=5" and returns
    * "5". Returns null when otherOptions is null or no entry matches; an entry that matches but
    * has no '=' throws at sub[1].
    */
   public String getOtherOption(String opt_name) {
      if (otherOptions == null) {
         return null;
      }
      String[] options = otherOptions.split(",");
      for (String option : options) {
         if (option.startsWith(opt_name)) {
            String[] sub = option.split("=");
            return sub[1];
         }
      }
      return null;
   }

   /**
    * Formats one field as key=value, returning null for a null value so appendOption skips it.
    * Long uses its decimal text, String is copied as is, and Boolean becomes YES or NO; any other
    * type returns null.
    */
   private String getKeyValuePair(String key, Object o) {
      if (o == null) {
         return null;
      }
      String rtn = key + "=";
      if (o instanceof Long) {
         return rtn += ((Long) o).toString();
      }
      if (o instanceof String) {
         return rtn += (String) o;
      }
      if (o instanceof Boolean) {
         // Booleans are always written in uppercase YES or NO, whatever spelling the constructor
         // read, so "allow_anon_ssl=true" comes back as "allow_anon_ssl=YES".
         return rtn += ((Boolean) o).booleanValue() ? "YES" : "NO";
      }
      return null;
   }

   /**
    * Plain accessors follow for each option. Setting a field to null removes its pair from
    * getOptions output, and setters store values without parsing or range checks.
    */
   public Long getAccept_timeout() {
      return accept_timeout;
   }

   public void setAccept_timeout(Long accept_timeout) {
      this.accept_timeout = accept_timeout;
   }

   public Boolean getAllow_anon_ssl() {
      return allow_anon_ssl;
   }

   public void setAllow_anon_ssl(Boolean allow_anon_ssl) {
      this.allow_anon_ssl = allow_anon_ssl;
   }

   public Long getAnon_max_rate() {
      return anon_max_rate;
   }

   public void setAnon_max_rate(Long anon_max_rate) {
      this.anon_max_rate = anon_max_rate;
   }

   public Boolean getAnon_mkdir_write_enable() {
      return anon_mkdir_write_enable;
   }

   public void setAnon_mkdir_write_enable(Boolean anon_mkdir_write_enable) {
      this.anon_mkdir_write_enable = anon_mkdir_write_enable;
   }

   public Boolean getAnon_other_write_enable() {
      return anon_other_write_enable;
   }

   public void setAnon_other_write_enable(Boolean anon_other_write_enable) {
      this.anon_other_write_enable = anon_other_write_enable;
   }

   public String getAnon_umask() {
      return anon_umask;
   }

   public void setAnon_umask(String anon_umask) {
      this.anon_umask = anon_umask;
   }

   public Boolean getAnon_upload_enable() {
      return anon_upload_enable;
   }

   public void setAnon_upload_enable(Boolean anon_upload_enable) {
      this.anon_upload_enable = anon_upload_enable;
   }

   public Boolean getAnon_world_readable_only() {
      return anon_world_readable_only;
   }

   public void setAnon_world_readable_only(Boolean anon_world_readable_only) {
      this.anon_world_readable_only = anon_world_readable_only;
   }

   /**
    * Setting chown_upload_mode to an empty string still writes "chown_upload_mode=" in getOptions,
    * because getKeyValuePair only skips null values; the same holds for every String option.
    */
   public String getChown_upload_mode() {
      return chown_upload_mode;
   }

   public void setChown_upload_mode(String chown_upload_mode) {
      this.chown_upload_mode = chown_upload_mode;
   }

   public String getConnection_mode() {
      return connection_mode;
   }

   public void setConnection_mode(String connection_mode) {
      this.connection_mode = connection_mode;
   }

   public Long getConnect_timeout() {
      return connect_timeout;
   }

   public void setConnect_timeout(Long connect_timeout) {
      this.connect_timeout = connect_timeout;
   }

   public Long getData_connection_timeout() {
      return data_connection_timeout;
   }

   public void setData_connection_timeout(Long data_connection_timeout) {
      this.data_connection_timeout = data_connection_timeout;
   }

   public Boolean getDirlist_enable() {
      return dirlist_enable;
   }

   public void setDirlist_enable(Boolean dirlist_enable) {
      this.dirlist_enable = dirlist_enable;
   }

   public String getFile_open_mode() {
      return file_open_mode;
   }

   public void setFile_open_mode(String file_open_mode) {
      this.file_open_mode = file_open_mode;
   }

   public Boolean getForce_anon_data_ssl() {
      return force_anon_data_ssl;
   }

   public void setForce_anon_data_ssl(Boolean force_anon_data_ssl) {
      this.force_anon_data_ssl = force_anon_data_ssl;
   }

   public Boolean getForce_anon_logins_ssl() {
      return force_anon_logins_ssl;
   }

   public void setForce_anon_logins_ssl(Boolean force_anon_logins_ssl) {
      this.force_anon_logins_ssl = force_anon_logins_ssl;
   }

   public Boolean getForce_local_data_ssl() {
      return force_local_data_ssl;
   }

   public void setForce_local_data_ssl(Boolean force_local_data_ssl) {
      this.force_local_data_ssl = force_local_data_ssl;
   }

   public Boolean getForce_local_logins_ssl() {
      return force_local_logins_ssl;
   }

   public void setForce_local_logins_ssl(Boolean force_local_logins_ssl) {
      this.force_local_logins_ssl = force_local_logins_ssl;
   }

   public Boolean getHide_ids() {
      return hide_ids;
   }

   public void setHide_ids(Boolean hide_ids) {
      this.hide_ids = hide_ids;
   }

   public String getHome_dir_prefix() {
      return home_dir_prefix;
   }

   /**
    * Setting home_dir_prefix alone has no effect on getOptions output unless home_dir_support is
    * also true.
    */
   public void setHome_dir_prefix(String home_dir_prefix) {
      this.home_dir_prefix = home_dir_prefix;
   }

   public Boolean getHome_dir_support() {
      return home_dir_support;
   }

   /**
    * Only true makes the home directory pair appear in getOptions; false or null both drop it
    * along with the prefix.
    */
   public void setHome_dir_support(Boolean home_dir_support) {
      this.home_dir_support = home_dir_support;
   }

   public Long getIdle_session_timeout() {
      return idle_session_timeout;
   }

   public void setIdle_session_timeout(Long idle_session_timeout) {
      this.idle_session_timeout = idle_session_timeout;
   }

   public Boolean getImplicit_ssl() {
      return implicit_ssl;
   }

   public void setImplicit_ssl(Boolean implicit_ssl) {
      this.implicit_ssl = implicit_ssl;
   }

   public Long getLocal_max_rate() {
      return local_max_rate;
   }

   public void setLocal_max_rate(Long local_max_rate) {
      this.local_max_rate = local_max_rate;
   }

   public String getLocal_umask() {
      return local_umask;
   }

   public void setLocal_umask(String local_umask) {
      this.local_umask = local_umask;
   }

   public Boolean getLock_upload_files() {
      return lock_upload_files;
   }

   public void setLock_upload_files(Boolean lock_upload_files) {
      this.lock_upload_files = lock_upload_files;
   }

   public Long getMax_clients() {
      return max_clients;
   }

   public void setMax_clients(Long max_clients) {
      this.max_clients = max_clients;
   }

   public Boolean getMdtm_write() {
      return mdtm_write;
   }

   public void setMdtm_write(Boolean mdtm_write) {
      this.mdtm_write = mdtm_write;
   }

   public Boolean getNo_anon_password() {
      return no_anon_password;
   }

   public void setNo_anon_password(Boolean no_anon_password) {
      this.no_anon_password = no_anon_password;
   }

   /**
    * Both passive port bounds are stored and written independently, with no check that the minimum
    * is below the maximum.
    */
   public Long getPasv_max_port() {
      return pasv_max_port;
   }

   public void setPasv_max_port(Long pasv_max_port) {
      this.pasv_max_port = pasv_max_port;
   }

   public Long getPasv_min_port() {
      return pasv_min_port;
   }

   public void setPasv_min_port(Long pasv_min_port) {
      this.pasv_min_port = pasv_min_port;
   }

   public Boolean getRequire_ssl_reuse() {
      return require_ssl_reuse;
   }

   public void setRequire_ssl_reuse(Boolean require_ssl_reuse) {
      this.require_ssl_reuse = require_ssl_reuse;
   }

   public String getSsl_version() {
      return ssl_version;
   }

   public void setSsl_version(String ssl_version) {
      this.ssl_version = ssl_version;
   }

   public Boolean getText_userdb_names() {
      return text_userdb_names;
   }

   public void setText_userdb_names(Boolean text_userdb_names) {
      this.text_userdb_names = text_userdb_names;
   }

   /**
    * The ascii_mode, file_access_mode and login_access_mode accessors sit here rather than in
    * field order, but getOptions still writes them at their declared positions.
    */
   public String getAscii_mode() {
      return ascii_mode;
   }

   public void setAscii_mode(String ascii_mode) {
      this.ascii_mode = ascii_mode;
   }

   public String getFile_access_mode() {
      return file_access_mode;
   }

   public void setFile_access_mode(String file_access_mode) {
      this.file_access_mode = file_access_mode;
   }

   public String getLogin_access_mode() {
      return login_access_mode;
   }

   public void setLogin_access_mode(String login_access_mode) {
      this.login_access_mode = login_access_mode;
   }

}
