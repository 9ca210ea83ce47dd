// Stand-in for the application-server host: hands out the configuration service. The stand-in's
// configuration comes from settings and from the applications the stand-in host installed:
//   Server=            attribute developmentMode (Boolean, setting host.developmentMode)
//   Security=          attribute enabled (Boolean, setting host.securityEnabled)
//   EventGroupProfileList=  one list at cell scope (key cell, setting host.cellName, default
//                      cell1), attribute name (setting host.eventGroupProfileList, default
//                      EventGroupProfileList1)
//   SIBus=<bus>        the bus the host has (setting host.siBus, default MonitorBus); no other
//   Deployment=<app>   attribute deployedObject (AttributeList of the Booleans zeroBinaryCopy,
//                      zeroEarCopy, useMetadataFromBinaries from the app's install options);
//                      only for an installed application
// Any other containment path resolves to no objects.
package com.ibm.websphere.management.configservice;

import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.ObjectName;

import standin.host.ApplicationManagement;

public class ConfigServiceFactory
{
	private static final ConfigService service = new ConfigService()
	{
		public ObjectName[] resolve(Object context, String containmentPath) throws Exception
		{
			int eq = containmentPath.indexOf('=');
			String type = containmentPath.substring(0, eq < 0 ? containmentPath.length() : eq);
			String name = eq < 0 ? "" : containmentPath.substring(eq + 1);
			if (type.equals("Server")) name = System.getProperty("host.processName", "dmgr");
			else if (type.equals("Security")) name = "Security";
			else if (type.equals("EventGroupProfileList")) return new ObjectName[] {new ObjectName("WebSphere:configType=" + type + ",cell="
					+ System.getProperty("host.cellName", "cell1") + ",name=" + System.getProperty("host.eventGroupProfileList", "EventGroupProfileList1"))};
			else if (type.equals("SIBus") ? !name.equals(System.getProperty("host.siBus", "MonitorBus"))
					: !type.equals("Deployment") || ApplicationManagement.getInstallOptions(name) == null) return new ObjectName[0];
			return new ObjectName[] {new ObjectName("WebSphere:configType=" + type + ",name=" + name)};
		}

		public Object getAttribute(Object context, ObjectName configObject, String attributeName) throws Exception
		{
			String type = configObject.getKeyProperty("configType");
			if (type.equals("Server") && attributeName.equals("developmentMode")) return Boolean.getBoolean("host.developmentMode");
			if (type.equals("Security") && attributeName.equals("enabled")) return Boolean.getBoolean("host.securityEnabled");
			if (type.equals("EventGroupProfileList") && attributeName.equals("name")) return configObject.getKeyProperty("name");
			Hashtable options = type.equals("Deployment") ? ApplicationManagement.getInstallOptions(configObject.getKeyProperty("name")) : null;
			if (options == null || !attributeName.equals("deployedObject")) throw new AttributeNotFoundException(configObject + " " + attributeName);
			AttributeList list = new AttributeList();
			for (String flag : new String[] {"zeroBinaryCopy", "zeroEarCopy", "useMetadataFromBinaries"})
			{
				list.add(new Attribute(flag, Boolean.TRUE.equals(options.get(flag))));
			}
			return list;
		}
	};

	public static ConfigService getConfigService()
	{
		return service;
	}
}
