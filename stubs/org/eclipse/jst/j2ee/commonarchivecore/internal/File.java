// Stand-in for the application-server host's archive model: one entry of an archive (see
// com.ibm.etools.commonarchive.EARFile), held in memory.
package org.eclipse.jst.j2ee.commonarchivecore.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class File
{
	private final String uri;
	private final boolean directory;
	private final byte[] contents;

	public File(String uri, boolean directory, byte[] contents)
	{
		this.uri = uri;
		this.directory = directory;
		this.contents = contents;
	}

	/** The full path within the archive. */
	public String getURI()
	{
		return uri;
	}

	/** The last segment of the path. */
	public String getName()
	{
		String u = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
		return u.substring(u.lastIndexOf('/') + 1);
	}

	public boolean isDirectoryEntry()
	{
		return directory;
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(directory ? new byte[0] : contents);
	}
}
