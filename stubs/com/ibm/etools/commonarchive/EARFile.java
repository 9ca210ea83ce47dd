// Stand-in for the application-server host's archive model: an enterprise archive (EAR) read
// from a zip file. The entries are read into memory when it is opened; URIs use '/' and have no
// leading slash.
package com.ibm.etools.commonarchive;

import org.eclipse.jst.j2ee.commonarchivecore.internal.File;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EARFile
{
	private final String path;
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public EARFile(String path) throws IOException
	{
		this.path = path;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(path)))
		{
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
			{
				String uri = e.getName().replace('\\', '/');
				while (uri.startsWith("/")) uri = uri.substring(1);
				files.put(uri, new File(uri, e.isDirectory(), e.isDirectory() ? null : in.readAllBytes()));
			}
		}
	}

	public boolean containsFile(String uri)
	{
		return files.containsKey(uri);
	}

	/** The file entries (no directory entries) whose URI starts with prefix, in archive order. */
	public List filterFilesByPrefix(String prefix)
	{
		List<File> result = new ArrayList<File>();
		for (File f : files.values())
		{
			if (!f.isDirectoryEntry() && f.getURI().startsWith(prefix)) result.add(f);
		}
		return result;
	}

	/** The entry, or null when the archive does not hold it. */
	public File getFile(String uri)
	{
		return files.get(uri);
	}

	public String toString()
	{
		return "EARFile[" + path + "]";
	}
}
