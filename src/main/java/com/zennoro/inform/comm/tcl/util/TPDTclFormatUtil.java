package com.zennoro.inform.comm.tcl.util;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDTclFormatUtil {

   /**
    * Takes a given command and options, escapes special tcl characters in the
    * options, and wraps special options characters with {} to prevent tcl from
    * interpreting the content a commands
    * 
    * @param command
    *           base command
    * @param options
    *           options to pass to the command
    * @return fully escaped command
    * @deprecated
    */
   @Deprecated
   public static String formatTclCommand(final String command, final Object... options) {
      StringBuilder cmdBuffer = new StringBuilder();
      // When options is null, no opening brace is added but the closing brace still is.
      if (null != options) {
         cmdBuffer.append("{");
      }
      cmdBuffer.append(command);
      // format the command options
      formatInternalOptions(cmdBuffer, false, options);
      cmdBuffer.append("}");
      return cmdBuffer.toString();
   }

   /**
    * Escapes all the NON-quoted special characters. Special characters can be
    * escaped via "\" they are nested in "{}"
    * 
    * @param cmdBuffr
    *           the command
    * @param cliStyle
    *           true for CLI style false otherwise
    * @param options
    *           options passed to a command
    */
   private static void formatInternalOptions(final StringBuilder cmdBuffr, boolean cliStyle, final Object... options) {
      if (null != options) {
         // format the command options
         for (Object option : options) {
            if (null != option) {
               if (option instanceof Object[]) {
                  Object[] arrayOptions = (Object[]) option;
                  for (Object arrayOption : arrayOptions) {
                     if (arrayOption != null) {
                     cmdBuffr.append(formatCmdOption(arrayOption, cliStyle));
                  }
               }
            } else if (option instanceof List<?>) {
               List<?> listOptions = (List<?>) option;
               for (Object listOption : listOptions) {
                  if (listOption != null) {
                     cmdBuffr.append(formatCmdOption(listOption, cliStyle));
                  }
               }
            } else {
               cmdBuffr.append(formatCmdOption(option, cliStyle));
               }
            }
         }
      }

   }

   /**
    * The arrays are sorted in the static block because binarySearch depends on that order.
    */
   private static char[] SPECIAL_CHARS = { '$', '[', ';', '\\', '{', '}', ' ', '\t' };
   private static char[] BRACE_ESCAPE_CHARS = { '{', '}' };
   static {
      Arrays.sort(SPECIAL_CHARS);
      Arrays.sort(BRACE_ESCAPE_CHARS);
   }

   /**
    * Wraps user input with special options in \" or {" depending on the type of style
    * @param option a command option
    * @return the escaped command option
    */
   public static String formatCmdOption(Object option, boolean cliStyle) {
      StringBuilder buf = new StringBuilder();
      buf.append(" ");
      String strOption = option.toString();
      
      // An empty option still has to be sent as one word, as "" or {}.
      if (strOption.isEmpty()) {
         if (cliStyle) {
            buf.append("\"\"");
         } else {
            buf.append("{}");            
         }
         return buf.toString();
      }
      
      // If there isn't a single special char, just append the string
      boolean noSpecial = true;
      for (char ch : SPECIAL_CHARS) {
         if (strOption.indexOf(ch) != -1) {
            noSpecial = false;
            break;
         }
      }
      if (noSpecial) {
         buf.append(option);
         return buf.toString();
      }
      
      boolean hasSpace = strOption.contains(" ");
      boolean hasBackslash = strOption.contains("\\");
      boolean hasBrace = strOption.contains("{") || strOption.contains("}");
      boolean hasTab = strOption.contains("\t");
      // Only a space, brace or tab without a backslash is delimited; otherwise every special char
      // is escaped with a backslash
      boolean delimit = (hasSpace || hasBrace || hasTab) && !hasBackslash;
      
      // If it has a space or brace delimit with a brace or quote
      if (delimit) {
         if (cliStyle) {
         buf.append("\"");
      } else {
         buf.append("{");
         }
      }

      // Iterate the string and escape the special chars
      for (int i=0; i < strOption.length(); i++) {
         char ch = strOption.charAt(i);
         // For example, "a b\c" becomes " a\ b\\c" with no delimiters.
         if (!delimit) {
            // Escape every special char serially with a backslash
            if (Arrays.binarySearch(SPECIAL_CHARS, ch) >= 0) {
               buf.append('\\');
            }
         } 
         else {
            // Inside the delimiters only braces are escaped, so "a {b}" becomes " {a \{b\}}".
            // Escape only braces
            if (Arrays.binarySearch(BRACE_ESCAPE_CHARS, ch) >= 0) {
               buf.append('\\');
            }
         }
         buf.append(ch);
      }
      
      // If it has a space or brace delimit with a brace or quote
      if (delimit) {
         if (cliStyle) {
         buf.append("\"");
      } else {
         buf.append("}");
      }
      }
      
      return buf.toString();
   }

   /**
    * Creates a connect command to send to the inserv.
    * 
    * @param username
    *           User asking for a virtual connection to the array.
    * @param password
    *           Password of the user, escaped into the command
    * @param appName
    *           The name of the application trying to connect.
    * @param appVersion
    *           Version of the application.
    * @param appHost
    *           Host that the application is running on.
    * @param noEndBracket
    *           If true, don't include the end bracket
    * @return returns the login command
    */
   public static String makeLoginCmd(String username,
                                     String password,
                                     String appName,
                                     String appVersion,
                                     String appHost,
                                     boolean noEndBracket,
                                     TPDAuthenticationMethod authMethod) {

      String clearOrCertificate = "";
      if (authMethod != null) {
         clearOrCertificate = authMethod.getApiValue();
      }
      // Backslash is replaced first, so the backslashes added for braces are not doubled again.
      String newPassword = password, specialList[] = { "\\", "{", "}" };
      // Only backslashes are escaped in the username; a space or brace in it is passed through
      // unchanged.
      username = username.replace("\\", "\\\\");
      StringBuilder cmd = new StringBuilder();

      // Replace special characters with the escaped version
      for (String special : specialList)
         if (password.contains(special))
            newPassword = newPassword.replace(special, "\\" + special);

      cmd.append("{").append(username);

      // If the password has a space in it, use "{}" delimiters
      if (password.contains(" ")) {
         cmd.append(" {").append(newPassword).append("} ").append(clearOrCertificate);
      } else {
         cmd.append(" ").append(newPassword).append(" ").append(clearOrCertificate);
      }

      // The application fields are added only when all three are non-null; appVersion and appHost
      // are never quoted.
      if (appName != null && appVersion != null && appHost != null) {
         // Include the application
         if (appName.contains(" ")) {
            cmd.append(" {").append(appName).append("}");
         } else {
            cmd.append(" ").append(appName);
         }
         cmd.append(" ").append(appVersion);
         cmd.append(" ").append(appHost);
      }

      // maskPasswords uses the open form, with noEndBracket true, as a prefix to match a login
      // command.
      if (!noEndBracket)
         cmd.append("}");

      return cmd.toString();
   }

   public static String maskPasswords(final TclServerCommand command,
                                      final String username,
                                      final String password) {
      return maskPasswords(command.toTclCommand(), username, password);
   }

   /*
    * Masks passwords in the given Tcl server command.
    */
   public static String maskPasswords(String command, String username, String password) {

      // Mask the password in a login command
      String loginPrefix = makeLoginCmd(username, password, null, null, null, true, null);
      if (command.startsWith(loginPrefix)) {
         // The password is the second word, after "{username "; endIndex is the last character
         // before the space that ends the prefix.
         int startIndex = command.indexOf(' ') + 1;
         int endIndex = loginPrefix.length() - 2;
         return replace(command, '*', startIndex, endIndex);
      }

      // Mask the last argument in a setpassword call
      if (command.contains("setpassword")) {
         int lastIndex = command.lastIndexOf(' ');
         // length - 2 leaves out the closing brace, so the last argument is masked up to just
         // before "}".
         int endIndex = command.length() - 2;
         return replace(command, '*', lastIndex + 1, endIndex);
      } else if (command.contains("checkpassword")) {
         int lastIndex = command.lastIndexOf(' ');
         int endIndex = command.length() - 2;
         return replace(command, '*', lastIndex + 1, endIndex);
         // Mask the 2nd argument in a createuser call
      } else if (command.contains("createuser")) {
         // The password is taken as the third word after the first brace.
         int beginIndex = command.indexOf('{');
         int nextIndex = command.indexOf(' ', beginIndex);
         int pwdStartIndex = command.indexOf(' ', nextIndex + 1);
         int pwdEndIndex = command.indexOf(' ', pwdStartIndex + 1);
         return replace(command, '*', pwdStartIndex + 1, pwdEndIndex - 1);
         // Mask the password in a createfsuser or setfsuser call
      } else if (command.contains("createfsuser") || command.contains("setfsuser") || 
                 command.contains("setfs ad") || command.contains("setfs ldap")) {
         String passSwitch = "-passwd";
         int beginIndex = command.indexOf(passSwitch);
         if (beginIndex > -1) {
            int pwdStartIndex = command.indexOf(' ', beginIndex + passSwitch.length());
            int pwdEndIndex = command.indexOf(' ', pwdStartIndex + 1);
            command = replace(command, '*', pwdStartIndex + 1, pwdEndIndex - 1);
         }
      } // Mask the initiator or target CHAP password.
      else if (command.contains("sethost initchap") || command.contains("sethost targetchap")) {
         String tokens[] = command.split(" ");
         if (tokens.length >= 4) {
         int pwdEndIndex = command.lastIndexOf(' ') - 1;
         int pwdStartIndex = command.lastIndexOf(' ', pwdEndIndex) + 1;
         if (pwdStartIndex <= pwdEndIndex)
            command = replace(command, '*', pwdStartIndex, pwdEndIndex); 
         }
      }
      // Mask the password when trying to change or disable encryption.
      else if (command.contains("controlencryption restore") || command.contains("controlencryption enable_start")
            || command.contains("controlencryption enable_start_ekm") || command.contains("controlencryption backup ")
            || command.contains("controlencryption rekey_start")) {
         String tokens[] = command.substring(command.indexOf("controlencryption")).split(" ");
         if (tokens.length > 2) {
            // indexOf finds the first occurrence, so the same text appearing earlier in the
            // command would be masked instead.
            int pwdStartIndex = command.indexOf(tokens[2]);
            // A trailing brace on the token belongs to the command, so it is kept out of the
            // masked span.
            int endOffset = tokens[2].endsWith("}") ? 2 : 1;
            int pwdEndIndex = pwdStartIndex + tokens[2].length() - endOffset;
            if (pwdStartIndex <= pwdEndIndex)
               command = replace(command, '*', pwdStartIndex, pwdEndIndex);
         }
      }
      // Mask the password when trying to set standalone ekm.
      else if (command.contains("controlencryption setekm")) {
         String tokens[] = command.substring(command.indexOf("controlencryption")).split(" ");
         // The password is the tenth word counted from "controlencryption".
         if (tokens.length > 9) {
            int pwdStartIndex = command.indexOf(tokens[9]);
            int endOffset = tokens[9].endsWith("}") ? 2 : 1;
            int pwdEndIndex = pwdStartIndex + tokens[9].length() - endOffset;
            if (pwdStartIndex <= pwdEndIndex)
               command = replace(command, '*', pwdStartIndex, pwdEndIndex);
         }

      }
      // Mask the password of LDAP service account.
      else if (command.contains("setauthparam ldap-service-account-password")) {
         int lastIndex = command.lastIndexOf(' ');
         int endIndex = command.length() - 2;
         return replace(command, '*', lastIndex + 1, endIndex);
      }

      return command;
   }

   /**
    * The span from startIndex to endIndex, inclusive, always becomes exactly five '*', which hides
    * the password length.
    */
   private static String replace(String str, Character ch, int startIndex, int endIndex) {
      StringBuilder buf = new StringBuilder();
      buf.append(str.substring(0, startIndex));
      buf.append(StringUtils.repeat(ch, 5));
      buf.append(str.substring(endIndex + 1));
      return buf.toString();
   }

   /**
    * Converts the key[value] strings provided by the inserv to a map
    * 
    * @param inservKvps
    *           inserv properties whose values have the form key[value]
    * @return key value pair map
    */
   public static Map<String, String> convertInservKvpsToImcKvps(Map<String, String> inservKvps) {
      // Only the map values are parsed; the input keys are dropped.
      Map<String, String> imcKvps = new HashMap<String, String>();
      // the inserv formats the kvps differently than the imc
      // key[value]
      if (inservKvps.size() > 0) {
         for (String data : inservKvps.values()) {
            // parse the property
            StringBuilder key = new StringBuilder(), val = new StringBuilder();
            boolean parsingKey = true;
            for (int i = 0; i < data.length(); i++) {
               char c = data.charAt(i);
               if (parsingKey) {
                  if (c == '[') {
                     parsingKey = false;
                     continue;
                  } else {
                     key.append(c);
                     continue;
                  }
               } else {
                  // Only the first "key[value]" in each value is used; a pair with an empty key is
                  // reset and parsing goes on.
                  if (c == ']') {
                     if (key.length() > 0) {
                        // There is no nesting, so the value ends at the first ']'.
                        imcKvps.put(key.toString(), val.toString());
                        break;
                     } else {
                        key = new StringBuilder();
                        val = new StringBuilder();
                     }
                  } else {
                     val.append(c);
                  }
               }
            }
         }
      }
      return imcKvps;
   }

   /**
    * package visibility for ease of unit testing
    */
   final static char KVP_VALUE_START_DELIM = '[';
   final static char KVP_VALUE_END_DELIM = ']';

   /**
    * Converts a key value pair map to inserv name value pairs
    * 
    * @param imcKvps
    *           key value pair map
    * @param keyRoot
    *           inserv property key prefix
    * @return inserv name value pairs
    */
   public static Map<String, String> convertImcKvpsToInservKvps(String keyRoot,
           Map<String, String> imcKvps) {
      Map<String, String> inservKvps = new HashMap<String, String>();
      if (null != imcKvps && imcKvps.size() > 0) {
         int recordCount = 0;
         for (Map.Entry<String, String> imcKvp : imcKvps.entrySet()) {
            // Keys are keyRoot plus a running index; for example, "p" gives p0, p1, and so on, in
            // the map's iteration order.
            String key = keyRoot + Integer.toString(recordCount++);
            String val = (imcKvp.getKey() + KVP_VALUE_START_DELIM + imcKvp.getValue() + KVP_VALUE_END_DELIM);
            inservKvps.put(key, val);
         }
      }
      return inservKvps;
   }
}
