// Stand-in for the application-server host: a client task offered to the install wizard (its
// name, the helper that runs it, and its page texts).
package com.ibm.websphere.management.application.client;

public class AppDeploymentTaskInfo
{
	private final String name;
	private final AppDeploymentTaskHelper helper;
	private final AppDeploymentMessages messages;

	public AppDeploymentTaskInfo(String name, AppDeploymentTaskHelper helper, Object module, AppDeploymentMessages messages)
	{
		this.name = name;
		this.helper = helper;
		this.messages = messages;
	}

	public String getName()
	{
		return name;
	}

	public AppDeploymentTaskHelper getHelper()
	{
		return helper;
	}

	public AppDeploymentMessages getMessages()
	{
		return messages;
	}
}
