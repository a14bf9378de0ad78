package com.zennoro.inform.data.upgrade.core;

/**
 * Handles messages produced by upgrade operation and displays them to the user
 * <p/>
 *
 */
public class TPDArrayUpgradeMessageHandler {

	/**
	 * Update the log with task status message
	 * 
	 * @param message
	 *            Status message
	 */
	protected void updateTaskStatus(TPDArrayUpgradeMessage message) {
		updateTaskStatus(message.getMessageID(), message.getDefaultTemplate(), message.getMessageArgs());
	}

	/**
	 * Update the log with task status message
	 * 
	 * @param localizedCode
	 *            Identifier for the message
	 * @param defaultTemplate
	 *            Default template
	 * @param msgArgs
	 *            Message arguments
	 */
	public void updateTaskStatus(String localizedCode, String defaultTemplate, Object... msgArgs) {
		System.out.println(localText(localizedCode, defaultTemplate, msgArgs));
	}

	/**
	 * Update the log with task message
	 * 
	 * @param message
	 *            Task message
	 */
	public void updateTaskMessage(TPDArrayUpgradeMessage message) {
		updateTaskMessage(message.getMessageID(), message.getDefaultTemplate(), message.getMessageArgs());
	}

	/**
	 * Update the log with each of the given upgrade messages
	 * 
	 * @param messages
	 *            messages for upgrade
	 */
	public void updateTaskMessage(TPDArrayUpgradeMessages messages) {
		// Throws NullPointerException if messages or its list is null.
		for (TPDArrayUpgradeMessage message : messages.getMessages()) {
			updateTaskMessage(message);
		}
	}

	/**
	 * Update the log with task message
	 * 
	 * @param localizedCode
	 *            Identifier for the message
	 * @param defaultTemplate
	 *            Default template
	 * @param msgArgs
	 *            Message arguments
	 */
	public void updateTaskMessage(String localizedCode, String defaultTemplate, Object... msgArgs) {
		System.out.println(localText(localizedCode, defaultTemplate, msgArgs));
	}

	/**
	 * With no template the output is the code followed by comma-joined arguments, for example
	 * "ID1,a,b". Arguments are not localized on this path, but they are when a template is given.
	 */
	private String localText(String localizedCode, String defaultTemplate, Object... msgArgs) {

		String localizedText = null;

		if (defaultTemplate != null) {

			localizedText = TPDArrayUpgradeMessage.buildMessage(defaultTemplate, msgArgs);

		} else {

			// A null localizedCode here throws NullPointerException from the StringBuilder
			// constructor.
			StringBuilder s = new StringBuilder(localizedCode);
			if (msgArgs != null) {
				for (Object msgArg : msgArgs) {
					s.append(",").append(msgArg);
				}
			}

			localizedText = s.toString();

		}

		return localizedText;
	}

	/**
	 * Update upgrade log with run time messages
	 * 
	 * @param output
	 *            Log message
	 */
	public void updateTaskLogArrayOutput(String output) {
		System.out.println(TPDArrayUpgradeMsgCatalogUtils.localizeText(null, output));
	}
}
