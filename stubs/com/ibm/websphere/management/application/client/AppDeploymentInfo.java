// Stand-in for the application-server host: the application being installed, as the client
// (install-wizard) tasks see it: its EAR contents and its options table. moduleUri null means
// the EAR itself. The stand-in host's application management implements it.
package com.ibm.websphere.management.application.client;

import java.io.InputStream;
import java.util.Hashtable;

public interface AppDeploymentInfo
{
	boolean containsURI(String moduleUri, String uri) throws AppDeploymentException;

	/** The entry's contents, or null when the EAR does not hold it. */
	InputStream getInputStream(String moduleUri, String uri) throws AppDeploymentException;

	Hashtable getAppOptions() throws AppDeploymentException;

	void setAppOptions(Hashtable options) throws AppDeploymentException;
}
