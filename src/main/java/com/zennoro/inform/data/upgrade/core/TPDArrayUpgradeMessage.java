package com.zennoro.inform.data.upgrade.core;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 * Holder of message's attributes
 * <p/>
 *
 */
public class TPDArrayUpgradeMessage {

	/**
	 * Task Id of this message
	 */
	private String messageID;

	/**
	 * Default template of this message
	 */
	private String defaultTemplate;

	/**
	 * Arguments passed by the task
	 */
	private Object[] messageArgs;

	/**
	 * @param messageID
	 *            Task Id of this message
	 * @param defaultTemplate
	 *            Default template of this message
	 * @param messageArgs
	 *            Arguments passed by the task
	 */
	public TPDArrayUpgradeMessage(String messageID, String defaultTemplate, Object... messageArgs) {
		this.messageID = messageID;
		this.defaultTemplate = defaultTemplate;
		this.messageArgs = messageArgs;
	}

	/**
	 * @param messageID
	 *            Task Id of this message
	 * @param messageArgs
	 *            Arguments passed by the task
	 */
	public TPDArrayUpgradeMessage(String messageID, Object... messageArgs) {
		this(messageID, null, messageArgs);
	}

	/**
	 * @param messageID
	 *            Task Id of this message
	 * @param defaultTemplate
	 *            Default template of this message
	 * @param messageArgsList
	 *            Arguments passed by task
	 */
	public TPDArrayUpgradeMessage(String messageID, String defaultTemplate, List<Object> messageArgsList) {
		// Copies the list into an array, so later changes to the list are not seen. A null list
		// throws NullPointerException.
		this(messageID, defaultTemplate, messageArgsList.toArray());
	}

	/**
	 * @param messageID
	 *            Task Id of this message
	 * @param messageArgsList
	 *            Arguments passed by task
	 */
	public TPDArrayUpgradeMessage(String messageID, List<Object> messageArgsList) {
		this(messageID, null, messageArgsList);
	}

	/**
	 * @return Task Id of this message
	 */
	public String getMessageID() {
		return messageID;
	}

	/**
	 * @return Arguments passed by the task
	 */
	public Object[] getMessageArgs() {
		return messageArgs;
	}

	/**
	 * @return Default template of this message
	 */
	public String getDefaultTemplate() {
		return defaultTemplate;
	}

	/**
	 * @return return the message using the arguments passed in to fill in the template's placeholders
	 */
	public String getDefaultMessage() {
		// Without a template there is no default message, so equals and hashCode compare
		// template-less messages by ID and arguments.
		if (defaultTemplate == null)
			return null;
		return buildMessage(defaultTemplate, messageArgs);
	}

	/**
	 * @param template
	 *            Template of the message
	 * @param messageArgs
	 *            message arguments
	 * @return The message constructed from arguments and the template
	 */
	public static String buildMessage(String template, Object... messageArgs) {
		// A null varargs array makes Arrays.asList throw NullPointerException.
		return buildMessage(template, Arrays.asList(messageArgs));
	}

	/**
	 * @param template
	 *            Template of the message
	 * @param msgArgs
	 *            message arguments
	 * @return The message constructed from arguments and the template
	 */
	public static String buildMessage(String template, List<Object> msgArgs) {

		for (int index = 0; msgArgs != null && index < msgArgs.size(); index++) {

			// Markers are found as regular expressions with no boundary check, so %1 also matches
			// the start of %10. With 10 or more arguments, %10 becomes the first argument followed
			// by "0".
			String marker = "%" + (index + 1);
			String messageArg;
			if (msgArgs.get(index) != null) {
				messageArg = TPDArrayUpgradeMsgCatalogUtils.localizeText(null, msgArgs.get(index).toString());
			} else {
				messageArg = "null";
			}

			// quoteReplacement keeps '$' and '\' in argument text from being read as group
			// references.
			template = template.replaceAll(marker, Matcher.quoteReplacement(messageArg));

		}

		return template;

	}

	/**
	 * task id, default template, arguments passed to task
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(messageID);
		sb.append(",").append(defaultTemplate);
		for (int i = 0; messageArgs != null && i < messageArgs.length; i++) {
			sb.append(",").append(messageArgs[i]);
		}
		return sb.toString();
	}

	/**
	 *
	 * @param obj
	 *            The object to compare with
	 * @return Result of comparison with the object
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TPDArrayUpgradeMessage other = (TPDArrayUpgradeMessage) obj;
		// Equality is based on the built default message. Without one, the IDs and arguments
		// are compared.
		String message = this.getDefaultMessage();
		String otherMessage = other.getDefaultMessage();
		if (message == null && otherMessage == null)
			return Objects.equals(messageID, other.messageID) && Arrays.deepEquals(messageArgs, other.messageArgs);
		return Objects.equals(message, otherMessage);
	}

	/**
	 * Compute this object's hashcode
	 *
	 * @return the hashcode
	 */
	@Override
	public int hashCode() {
		String message = getDefaultMessage();
		if (message == null)
			return Objects.hash(messageID, Arrays.deepHashCode(messageArgs));
		return Objects.hash(message);
	}
}
