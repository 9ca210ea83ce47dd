// Stand-in for the application-server host: the checked failure of a deployment step.
package com.ibm.websphere.management.application.client;

public class AppDeploymentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AppDeploymentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
