// Stand-in for the application-server host: an install-wizard (client) task. Its table has the
// column names in row 0 and the values in row 1; validate() answers null or error messages.
package com.ibm.websphere.management.application.client;

import java.io.Serializable;
import java.util.Vector;

public abstract class AppDeploymentTask implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String name;
	protected String[] colNames;
	protected boolean[] mutables;
	protected boolean[] requiredColumns;
	protected String[][] taskData;
	protected String[] taskValidateErrorMessages;

	public AppDeploymentTask(AppDeploymentController controller)
	{
	}

	public String[] getColumnNames()
	{
		return colNames;
	}

	public String[][] getTaskData()
	{
		return taskData;
	}

	public void setTaskData(String[][] taskData)
	{
		this.taskData = taskData;
	}

	public abstract String[] validate();

	protected void buildErrorMessages(Vector messages)
	{
		taskValidateErrorMessages = messages.isEmpty() ? null : (String[]) messages.toArray(new String[0]);
	}
}
