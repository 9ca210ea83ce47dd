/*
 * Holds the five values read from a model application's model element, fixed at construction: the
 * model GUID, the version as epoch milliseconds whether the file gave digits or a UTC instant, the
 * generator version, and two capability flags that OmLifecycleUtils sets true only for the exact
 * text "true".
 */
package com.ibm.wbimonitor.monresources;

/**
 * What a model application's META-INF/monResources.xml says about the model it carries
 * (read by OmLifecycleUtils).
 */
public class MonitorWasResources
{
	private final String modelGuid;
	private final long modelVersion;
	/**
	 * Null when OmLifecycleUtils finds the attribute absent or blank.
	 */
	private final String generatorVersion;
	private final boolean supportsMultithreading;
	private final boolean supportsReordering;

	public MonitorWasResources(String modelGuid, long modelVersion, String generatorVersion, boolean supportsMultithreading, boolean supportsReordering)
	{
		this.modelGuid = modelGuid;
		this.modelVersion = modelVersion;
		this.generatorVersion = generatorVersion;
		this.supportsMultithreading = supportsMultithreading;
		this.supportsReordering = supportsReordering;
	}

	public String getModelGuid()
	{
		return modelGuid;
	}

	/** The version timestamp, milliseconds since the epoch. */
	public long getModelVersion()
	{
		return modelVersion;
	}

	public String getGeneratorVersion()
	{
		return generatorVersion;
	}

	public boolean isSupportsMultithreading()
	{
		return supportsMultithreading;
	}

	public boolean isSupportsReordering()
	{
		return supportsReordering;
	}

	/**
	 * Prints every field, so the log output of OmLifecycleUtils shows the whole parsed element.
	 */
	public String toString()
	{
		return "MonitorWasResources[model=" + modelGuid + ", version=" + modelVersion + ", generator=" + generatorVersion
				+ ", multithreading=" + supportsMultithreading + ", reordering=" + supportsReordering + "]";
	}
}
