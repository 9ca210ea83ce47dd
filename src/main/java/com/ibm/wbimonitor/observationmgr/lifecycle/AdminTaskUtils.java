package com.ibm.wbimonitor.observationmgr.lifecycle;

import com.ibm.websphere.management.Session;

import javax.management.ObjectName;

/**
 * Questions about the host's service-integration configuration. The host's configured bus is
 * named by the setting host.siBus, which defaults to the bus the monitor requires
 * (LifecycleUtilities.getMonitorSIBusName()).
 */
public class AdminTaskUtils
{
	/** The configuration object of the named bus, or null when the host defines no such bus. */
	public Object getSIBus(Session session, String busName) throws Exception
	{
		String defined = System.getProperty("host.siBus", com.ibm.wbimonitor.lifecycle.spi.LifecycleUtilities.getMonitorSIBusName());
		return defined.equals(busName) ? new ObjectName("WebSphere:configType=SIBus,name=" + ObjectName.quote(busName)) : null;
	}
}
