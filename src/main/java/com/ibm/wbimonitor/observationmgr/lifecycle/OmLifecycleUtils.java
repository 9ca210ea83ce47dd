package com.ibm.wbimonitor.observationmgr.lifecycle;

import com.ibm.etools.commonarchive.EARFile;
import com.ibm.wbimonitor.monresources.MonitorWasResources;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jst.j2ee.commonarchivecore.internal.File;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads META-INF/monResources.xml, the file that marks an EAR as a monitor model application,
 * into a MonitorWasResources. The layout:
 * <pre>
 * &lt;monResources&gt;
 *   &lt;model id="OrderModel" version="2008-03-01T12:00:00Z" generatorVersion="6.1.0"
 *          supportsMultithreading="true" supportsReordering="false"/&gt;
 * &lt;/monResources&gt;
 * </pre>
 * id (the model GUID) and version are required; version is a UTC instant as above or a number of
 * milliseconds since the epoch. generatorVersion may be left out; the two capability flags are
 * false unless "true". A file without a model element gives null, as does an absent file.
 */
public class OmLifecycleUtils
{
	private static final String className = OmLifecycleUtils.class.getName();
	private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	private static final String MON_RESOURCES = "META-INF/monResources.xml";

	/** The resources of the EAR being installed, or null when it holds none. */
	public static MonitorWasResources getMonitorWasResources(EARFile earFile) throws AdminException
	{
		File file = earFile.getFile(MON_RESOURCES);
		return file == null ? null : getMonitorWasResources(file.getInputStream());
	}

	/** The resources of an installed application, or null when it holds none. */
	public static MonitorWasResources getMonitorWasResources(String appName) throws AdminException
	{
		byte[] contents = AppManagementProxy.getLocalProxy().getApplicationContents(appName, MON_RESOURCES, null, null);
		return contents == null ? null : getMonitorWasResources(new ByteArrayInputStream(contents));
	}

	/** The resources read from a monResources.xml stream (left open), or null when it names no model. */
	public static MonitorWasResources getMonitorWasResources(InputStream in) throws AdminException
	{
		if (log.isLoggable(Level.FINER)) log.entering(className, "getMonitorWasResources( InputStream )");
		MonitorWasResources result = null;
		try
		{
			NodeList models = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("model");
			if (models.getLength() > 0)
			{
				Element model = (Element) models.item(0);
				String id = model.getAttribute("id").trim();
				String version = model.getAttribute("version").trim();
				String generatorVersion = model.getAttribute("generatorVersion").trim();
				result = new MonitorWasResources(id,
						version.matches("\\d+") ? Long.parseLong(version) : Instant.parse(version).toEpochMilli(),
						generatorVersion.isEmpty() ? null : generatorVersion,
						"true".equals(model.getAttribute("supportsMultithreading").trim()),
						"true".equals(model.getAttribute("supportsReordering").trim()));
			}
		}
		catch (Exception e)
		{
			FFDCFilter.processException(e, className, "101");
			throw new AdminException(e);
		}
		if (log.isLoggable(Level.FINER)) log.exiting(className, "getMonitorWasResources( InputStream )", result);
		return result;
	}

	/** Copies the rest of in to out; neither is closed. */
	public static void writeToOutputStream(OutputStream out, InputStream in) throws IOException
	{
		in.transferTo(out);
	}
}
