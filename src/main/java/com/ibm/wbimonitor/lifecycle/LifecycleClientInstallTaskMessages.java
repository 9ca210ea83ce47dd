/*
 * Supplies localized wizard text by looking up keys in one shared ResourceBundle field. Every
 * constructor ends in getBundle, which loads the bundle for the given locale, uses the default
 * locale when it is null, and throws a RuntimeException when no bundle is found. Each getter
 * appends a fixed suffix to its argument and reads the result through getString, which returns
 * error text instead of throwing. Every overload that takes a Locale first reloads the default
 * bundle name into the shared field, so later calls without a locale keep that locale.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.websphere.management.application.client.AppDeploymentMessages;
import com.ibm.ws.ffdc.FFDCFilter;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class implements the AppDeploymentMessages class which is used by the
 * installation wizard UI to display content.
 * 
 */

public class LifecycleClientInstallTaskMessages implements
		AppDeploymentMessages {

	public static final String COPYRIGHT =
			"(C) Copyright IBM Corporation 2007."; //$NON-NLS-1$

	/**
	 * Replaced by each getBundle call and left null after a failed load; from then on every lookup
	 * returns error text instead of a message.
	 */
	private ResourceBundle messageBundle = null;

	public LifecycleClientInstallTaskMessages() {
		this("com.ibm.wbimonitor.lifecycle.i18n.messages", Locale.getDefault()); //$NON-NLS-1$
	}

	public LifecycleClientInstallTaskMessages(String bundleName) {
		this(bundleName, Locale.getDefault());
	}

	public LifecycleClientInstallTaskMessages(Locale locale) {
		this("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
	}

	public LifecycleClientInstallTaskMessages(String bundleName, Locale locale) {
		getBundle(bundleName, locale);
	}

	/**
	 * A null locale falls back to Locale.getDefault() rather than failing.
	 */
	private void getBundle(String bundleName, Locale incomingLocale) {
		Locale locale;
		if (incomingLocale == null) {
			locale = Locale.getDefault();
		} else {
			locale = incomingLocale;
		}
		try {
			messageBundle = ResourceBundle.getBundle(bundleName, locale);
		} catch (MissingResourceException e) {
			FFDCFilter
					.processException(
							e,
							"com.ibm.wbimonitor.lifecycle.LifecycleClientInstallTaskMessages.getBundle", //$NON-NLS-1$
							"100", this); //$NON-NLS-1$
			// Clearing the field before throwing means an instance kept after a failed locale
			// switch does not go on serving messages from the previous locale.
			messageBundle = null;
			System.out
					.println("LifecycleClientInstallTaskMessage: no bundle!!!"); //$NON-NLS-1$
			throw
			new RuntimeException(
					"LifecycleClientInstallTaskMessage: The resource bundle for this locale was not found."); //$NON-NLS-1$
		}
	}

	/**
	 * Never throws. A missing key or a null bundle yields the key, a space and the exception
	 * message; for example, key "T.column" with a null bundle returns "T.column
	 * LifecycleClientInstallTaskMessage: The ResourceBundle is null.".
	 */
	private String getString(String key) {
		try {
			return getString(key, messageBundle);
		} catch (Exception e) {
			System.out
					.println("LifecycleClientInstallTaskMessage: exception in getString!!!"); //$NON-NLS-1$
			return key + " " + e.getMessage(); //$NON-NLS-1$
		}
	}

	private String getString(String key, ResourceBundle table) throws Exception {
		if (table != null) {
			return table.getString(key);
		} else {
			throw
			new Exception(
					"LifecycleClientInstallTaskMessage: The ResourceBundle is null."); //$NON-NLS-1$
		}
	}

	/**
	 * The key is the argument plus a suffix, so task name "T" reads key "T.goalTitle".
	 */
	public String getGoalTitle(String s) {
		return getString(s + ".goalTitle"); //$NON-NLS-1$
	}

	/**
	 * Loads the default bundle name even if the instance was built with another bundle name, and
	 * the new locale stays in effect for later calls.
	 */
	public String getGoalTitle(String s, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getGoalTitle(s);
	}

	public String getGoalMessage(String s) {
		return getString(s + ".goalMessage"); //$NON-NLS-1$
	}

	public String getGoalMessage(String s, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getGoalMessage(s);
	}

	public String getEmptyTaskMessage(String s) {
		return getString(s + ".emptyMessage"); //$NON-NLS-1$
	}

	public String getEmptyTaskMessage(String s, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getEmptyTaskMessage(s);
	}

	public String getDisableTaskMessage(String s) {
		return getString(s + ".disableMessage"); //$NON-NLS-1$
	}

	public String getDisableTaskMessage(String s, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getDisableTaskMessage(s);
	}

	public String getColumnName(String s) {
		return getString(s + ".column"); //$NON-NLS-1$
	}

	public String getColumnName(String s, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getColumnName(s);
	}

	/**
	 * The second string is ignored; the result depends only on s and the locale.
	 */
	public String getColumnName(String s, String s1, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getColumnName(s);
	}

	/**
	 * The second string is ignored here as well.
	 */
	public String getColumnName(String s, String s1) {
		return getColumnName(s);
	}

	public String getMessage(String key) {
		return getString(key);
	}

	public String getMessage(String key, Locale locale) {
		getBundle("com.ibm.wbimonitor.lifecycle.i18n.messages", locale); //$NON-NLS-1$
		return getMessage(key);
	}

}
