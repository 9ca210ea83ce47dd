package com.ibm.wbimonitor.lifecycle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class provides a set of static utility methods for handling ZIP files
 * and ZIP file entries.
 */
public class LifecycleZipUtilities
{
	public static final String COPYRIGHT = "\ufffd Copyright IBM Corporation 2007, 2008."; 						// $NON-NLS-1$
	
	// Class attributes.
	private static final String className = LifecycleZipUtilities.class.getName();
	private static final Logger log = Logger.getLogger(className,"com.ibm.wbimonitor.lifecycle.i18n.messages");	// $NON-NLS-1$
	
	/**
	 * Traverses a {@link ZipInputStream} and returns a {@link Hashtable}
	 * indicating the sizes of each entry in the ZIP file represented by <code>inputStream</code>.
	 * The key specifies the name of the ZIP file entry and the value is an Integer specifying
	 * the ZIP entry size. The stream is closed afterwards.
	 * <p>
	 * If <code>inputStream</code> is null, an empty table is returned.
	 *
	 * @param inputStream - (in) A {@link ZipInputStream} instance object specifying an existing,
	 * valid ZIP input stream that is positioned at the beginning of the ZIP file data.
	 * 
	 * @return The entry sizes keyed by entry name.
	 * @throws IOException
	 */
	public static Hashtable<String, Integer> getEntrySizes(ZipInputStream inputStream) throws IOException
	{
		// Define local attributes.
		Hashtable<String,Integer> result = new Hashtable<String,Integer>();
		ZipEntry zipEntry = null;
		// The buffer size only sets the chunk size; the count is the same for any length. Sizes
		// are counted by reading, because a streamed ZipEntry may report -1 from getSize().
		final byte [] bytes = new byte [1000];
		
		// Obtain a reference to the first zip entry. 
		if(inputStream !=null)
		{
			// The stream is closed only when every entry has been read. An IOException leaves it
			// open, and a null stream gives an empty table.
			zipEntry = inputStream.getNextEntry();
			
			while(zipEntry != null)
			{
				// Loop until the last zip entry in the input stream has been processed.
				int totalBytes = 0,nextBytes = 0;
				
				// Determine the number of bytes in this zip entry.
				nextBytes = inputStream.read(bytes, 0, bytes.length);
			
				// read returns -1 at the end of the current entry. It never returns 0 here because
				// the requested length is always 1000.
				while( nextBytes > 0)
				{
					// The counter is an int, so an entry of 2^31 bytes or more wraps negative.
					totalBytes += nextBytes;
					nextBytes = inputStream.read(bytes, 0, bytes.length);
				}
				
				// Add the zip entry size to the result.
				result.put(zipEntry.getName(),new Integer(totalBytes));
	
				// Close the current zip entry in the input stream.
				inputStream.closeEntry();
				
				// Reference the next zip entry.
				zipEntry = inputStream.getNextEntry();
			}
			
			// Close the input stream.
			inputStream.close();
		}
		
		if(log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "getEntrySizes( ZipInputStream )", "result=" + result);	//$NON-NLS-1$
		
		return result;
	}
	
	/**
	 * Reads a specific entry from the specified {@link ZipInputStream} and returns the specified bytes.
	 * <p>
	 * <b>Precondition:</b> The argument <code>inputStream</code> must specify a non-null 
	 * reference and that the stream has the first bytes to be read from the entry positioned to be read next.
	 * The <code>entryBytes</code> must be non-null also.
	 *
	 * @param inputStream - (in) A {@link ZipInputStream} instance object specifying an 
	 * existing, valid ZIP input stream that is positioned at a valid position in the stream for the 
	 * first byte to be read.
	 * @param entryBytes - (in) A byte array instance object specifying an existing, non-null array 
	 * of bytes that have been properly sized (also refer to the method {@link #getEntrySizes(ZipInputStream)}.
	 * 
	 * @return The <code>entryBytes</code> array filled with the entry data.
	 * @throws IOException
	 */
	public static byte[] readEntry(ZipInputStream inputStream, byte [] entryBytes) throws IOException
	{
		int totalBytes = 0;
		
		// Read the bytes of the current ZIP file entry.
		int nextBytes = inputStream.read(entryBytes, totalBytes, entryBytes.length);
		
		// The loop ends on -1 (end of entry) or 0 (array full). For a 2500-byte array and a
		// 3000-byte entry, it stops at 2500 and the last 500 bytes stay unread. For a 2000-byte
		// entry, bytes 2000 to 2499 stay zero.
		while( nextBytes > 0)
		{
			totalBytes += nextBytes;
			nextBytes = inputStream.read(entryBytes, totalBytes, entryBytes.length - totalBytes);
		}
		
		// The whole entry is decoded as UTF-8 only when FINEST is enabled.
		if(log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, "readEntry( ZipInputStream, byte[] )", "result=" + new String(entryBytes,"UTF-8"));	//$NON-NLS-1$
		
		return entryBytes;
	}
	
	/**
	 * Appends the entries in the specified <code>byteArray</code> and the entries in the specified
	 * <code>newEntries</code> map and returns them as a new array of bytes.
	 * 
	 * @param byteArray - A reference to a byte array instance object specifying an existing array of
	 * bytes representing an existing ZIP file content or <code>null</code> if there are no entries to
	 * be appended to.
	 * @param newEntries - A reference to a {@link HashMap} object instance specifying a map of new
	 * entries to be appended to the specified <code>byteArray</code> or <code>null</code> if there are
	 * no new entries to append. A <code>null</code> return value will occur if both <code>byteArray</code>
	 * and <code>newEntries</code> are <code>null</code>.
	 * 
	 * @return A byte array instance object representing the result of appending the specified
	 * <code>newEntries</code> to the end of the specified <code>byteArray</code>.
	 * @throws IOException
	 */
	public static byte[] append(byte [] byteArray, HashMap<String,byte[]> newEntries) throws IOException
	{
		final String methodName = "append( byte[], " + HashMap.class.getSimpleName() + "< String, byte[] >";	// $NON-NLS-1$				// $NON-NLS-2$
		
		// Create the container for the results.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		// When byteArray is null and newEntries is null or empty, nothing is written, and the
		// method returns null.
		if ((byteArray != null) || (newEntries != null && newEntries.size() != 0))
		{
			// Obtain a reference to a ZIP output stream.
			ZipOutputStream zipOut = new ZipOutputStream(byteOut);
			
			if(byteArray != null)
			{
				// Obtain a reference to a ZIP input stream.
				ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(byteArray));
				
				// Define fields to hold ZIP file entry location info.
				ZipEntry entryLoc = null;
				byte [] bytes = new byte[1000];
	
				// Obtain a reference to the first zip entry. 
				entryLoc = zipIn.getNextEntry();
				
				while(entryLoc != null)
				{
					// Initialize number of bytes read.
					int totalBytes = 0,nextBytes = 0;
					
					// Create a new zip entry in the output zip stream based on the next entry
					// in the input stream.
					zipOut.putNextEntry(new ZipEntry(entryLoc.getName()));
								
					// Determine the number of bytes in this zip entry.
					nextBytes = zipIn.read(bytes, 0, bytes.length);
					
					// Read the input zip file in chunks and write the bytes to the output zip file.
					while( nextBytes > 0)
					{
						zipOut.write(bytes, 0, nextBytes);
						totalBytes += nextBytes;
						nextBytes = zipIn.read(bytes, 0, bytes.length);
					}
		
					// Close the current zip entry in the input files as well as the output file.
					zipIn.closeEntry();
					
					// Close the current zip entry output stream.
					zipOut.closeEntry();
					
					if(log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, methodName, "[" + entryLoc.getName() + "] " + totalBytes + " bytes copied.");	//$NON-NLS-1$
					
					// Reference the next zip entry in the input files.
					entryLoc = zipIn.getNextEntry();
				}
				
				// Close the input stream.
				zipIn.close();
			}	
	
			if(newEntries != null && newEntries.size() != 0)
			{
				// Get the names of each file entry to be appended to the result.
				Set<String> keySet = newEntries.keySet();
				
				// HashMap iteration order is unspecified, so appended entries do not follow
				// insertion order. A name already present in byteArray makes putNextEntry throw a
				// ZipException for a duplicate entry.
				for(String name: keySet)
				{
					// Each map value must be non-null, because write(entryBytes) dereferences it.
					byte [] entryBytes = newEntries.get(name);
					
					// Create a new zip entry in the output zip stream for the new entry.
					zipOut.putNextEntry(new ZipEntry(name));
								
					// Write the bytes for the current entry to the output ZIP stream.
					zipOut.write(entryBytes);
					
					// Close the current zip entry.
					zipOut.closeEntry();
					
					if(log.isLoggable(Level.FINEST)) log.logp(Level.FINEST, className, methodName, "[" + name + "] " + entryBytes.length + " bytes appended.");	//$NON-NLS-1$ 	// $NON-NLS-2$	// $NON-NLS-3$
				}
			}
			
			// Finish and close the ZIP output stream.
			zipOut.finish();
			zipOut.close();
		}	

		return ((byteOut.size()!=0) ? byteOut.toByteArray() : null); 
		
	}
	
	/**
	 * Replaces any instance of the substrings <code>$SCHEMA$</code>, <code>$SCHEDULEHOURS$</code>
	 * and <code>$SCHEDULEMINUTES$</code> in each entry in the ZIP file represented by the argument
	 * <code>zipArray</code> with <code>schema</code>, <code>hours</code> and <code>minutes</code>.
	 * 
	 * @param zipArray
	 * @param schema
	 * @param hours
	 * @param minutes
	 * @return The resulting ZIP content, or <code>null</code> if <code>zipArray</code> is null.
	 * @throws IOException
	 */
	public static byte[] replaceVars(byte [] zipArray, String schema, int hours, int minutes) throws IOException
	{
		// Create the container for the results.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		if (zipArray != null )
		{
			// Create a ZIP output stream to hold the entries in the input ZIP stream with
			// instances of $SCHEMA$ in each entry replaced with the actual schema name.
			ZipOutputStream zipOut = new ZipOutputStream(byteOut);
			
			// Scan the entries in the input ZIP stream and get an array of the entry sizes.
			Hashtable<String,Integer> entrySizes = LifecycleZipUtilities.getEntrySizes(new ZipInputStream( new ByteArrayInputStream(zipArray) ));
			
			// Create another ZIP input stream to traverse through for processing.
			ZipInputStream zipIn = new ZipInputStream( new ByteArrayInputStream(zipArray) );
			
			// Define fields to hold ZIP file entry location info.
			ZipEntry entryLoc = null;
	
			// Obtain a reference to the first zip entry. 
			entryLoc = zipIn.getNextEntry();
			
			while(entryLoc != null)
			{
				// Loop until the last zip entry in the ZIP input stream has been processed.
				
				// Determine the size of the current zip entry.
				String entryName = entryLoc.getName();
				// Sizes are looked up by name. With duplicate names, every entry of that name gets
				// the size of the last one.
				int entrySize = entrySizes.get(entryName).intValue();
				
				// Read the current entry into a byte array of the appropriate size.
				byte[] entryBytes = readEntry(zipIn,new byte[entrySize]);
				
				// Close the current zip entry in the input ZIP stream.
				zipIn.closeEntry();
				
				// Create a new zip entry in the output zip stream based on the next entry
				// in the input ZIP stream.
				zipOut.putNextEntry(new ZipEntry(entryName));
								
				// Write out a String representation of the entries byte array to 
				// the new ZIP output stream after replacement of the markers.
				String newEntry = new String(entryBytes,"UTF-8");	// $NON-NLS-1$
				// Every entry is handled as UTF-8 text; bytes that are not valid UTF-8 are
				// replaced during decoding. The schema is quoted, so '$' and '\' in it are taken as
				// they are. A null schema throws.
				newEntry = newEntry.replaceAll("\\$SCHEMA\\$", Matcher.quoteReplacement(schema));	// $NON-NLS-1$
				// Numbers are written without padding: hours 5 becomes "5", not "05".
				newEntry = newEntry.replaceAll("\\$SCHEDULEHOURS\\$", Integer.toString(hours));	// $NON-NLS-1$
				newEntry = newEntry.replaceAll("\\$SCHEDULEMINUTES\\$", Integer.toString(minutes));	// $NON-NLS-1$

				zipOut.write(newEntry.getBytes("UTF-8"));			// $NON-NLS-1$
				
				// Close the current zip entry output stream.
				zipOut.closeEntry();
				
				// Reference the next zip entry in the input ZIP stream.
				entryLoc = zipIn.getNextEntry();
			}

			// Close the ZIP input stream and finish processing on the
			// ZIP output stream.
			zipIn.close();
			zipOut.finish();
			zipOut.close();
		}

		// The result is null only when zipArray is null.
		return ((byteOut.size()!=0) ? byteOut.toByteArray() : null); 
	}

}
