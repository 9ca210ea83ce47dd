package com.ibm.wbimonitor.observationmgr.lifecycle;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import javax.management.ObjectName;

/**
 * Questions about the host's service-integration configuration, asked through the host's
 * configuration service.
 */
public class AdminTaskUtils
{
	/** The configuration object of the named bus, or null when the host defines no such bus. */
	public Object getSIBus(Session session, String busName) throws Exception
	{
		ObjectName[] buses = ConfigServiceFactory.getConfigService().resolve(session, "SIBus=" + busName);
		return buses.length == 0 ? null : buses[0];
	}
}
