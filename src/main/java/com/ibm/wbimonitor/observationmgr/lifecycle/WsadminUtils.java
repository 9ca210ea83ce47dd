package com.ibm.wbimonitor.observationmgr.lifecycle;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceFactory;

import javax.management.ObjectName;

/**
 * Reads event-infrastructure configuration objects through the host's configuration service.
 */
public class WsadminUtils
{
	/** Every event group profile list the host defines (none, an empty array). */
	public ObjectName[] getAllEventGroupProfileLists(Session session) throws Exception
	{
		return ConfigServiceFactory.getConfigService().resolve(session, "EventGroupProfileList=");
	}

	/** An attribute of a configuration object, as text (null when it has no value). */
	public String getAttribute(Session session, ObjectName configObject, String attributeName) throws Exception
	{
		Object value = ConfigServiceFactory.getConfigService().getAttribute(session, configObject, attributeName);
		return value == null ? null : value.toString();
	}
}
