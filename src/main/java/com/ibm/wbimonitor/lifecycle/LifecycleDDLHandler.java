package com.ibm.wbimonitor.lifecycle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * LifecycleDDLHandler
 *
 * Helper methods for processing the contents of DDL files.
 */
public class LifecycleDDLHandler {
	
	static public final String COPYRIGHT = "(C) Copyright IBM Corporation 2007, 2008.";
	
	private static final String className = LifecycleDDLHandler.class.getName();
	private static final Logger log = Logger.getLogger( className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

	private static boolean DEBUG = false;

    /** regular expressions */
    private static final String COMMENT = "(\\s*--).*";
    private static final String GENERIC_SQL = ".*";
    private static final String DELIMITER_PATTERN_PREFIX = ".*[";
    private static final String DELIMITER_PATTERN_SUFFIX = "]\\s*$";
    private static final String STORED_PROCEDURE ="CREATE OR REPLACE PROCEDURE"; 
	
    
    /**
     * Executes all of the DDL statements in the passed byte array, using
     * the passed statement. Assumes the SQL is in UTF-8 format
     * @param ddlSql - byte[] of SQL statements in UTF-8 format
     * @param statementDelimiter - String containing the delimiter between SQL statements
	 * @param procedureDelimiter - String containing the Stored Procedure delimiter between SQL statements
     * @param statement - Statement to use for executing DDL statements
     * @throws SQLException thrown when encountered
     * @throws IOException thrown when encountered
     */
	public static void executeDDL(byte[] ddlSql, String statementDelimiter, String procedureDelimiter, Statement statement) throws SQLException, IOException {
		
		if (log.isLoggable(Level.FINER))
			log.entering(className, "executeDDL( byte[], String, String, Statement )",new Object[]{statementDelimiter, procedureDelimiter});
		

		// Each delimiter is placed inside a regex character class, so each of its characters
		// counts on its own. A line ends a statement when its last non-blank character is any one
		// of them. With ";" the pattern is ".*[;]\s*$".
		Vector sqlStatements = getStatements(ddlSql, DELIMITER_PATTERN_PREFIX + statementDelimiter + DELIMITER_PATTERN_SUFFIX,
				                              DELIMITER_PATTERN_PREFIX + procedureDelimiter + DELIMITER_PATTERN_SUFFIX );
		
		String tempSQL = null;
		
		log.logp(Level.FINER,className, "executeDDL( byte[], String, String, Statement )", "Total number of SQL statements found=" +sqlStatements.size());
        if (DEBUG) {
		      for (int i = 0; i< sqlStatements.size(); i++) {
		    	  System.out.println("------------------------------------ SQL Statement: "+ i + "---------------------------------------------");
		    	  System.out.println(sqlStatements.get(i).toString());
		    	  System.out.println("==================================================================================================");
		      }
        }
		
		int rc = 0;
		String sqlString = null;
		for (int i=0; i< sqlStatements.size(); i++) {
			tempSQL = ((String) sqlStatements.get(i)); 
			// This header test must match the one in getStatements, because it decides which
			// delimiter is cut off.
			sqlString = stripTrailingDelimiter(tempSQL, tempSQL.contains(STORED_PROCEDURE)?procedureDelimiter:statementDelimiter);

			if(sqlString == null) {
				log.logp(Level.FINER,className, "executeDDL( byte[], String, String, Statement )", "Warning: Found null SQL statement");
				continue;
			} else {
			    if (DEBUG)
				    System.out.println("Trimmed SQL="+sqlString);
			}
			log.logp(Level.FINER,className, "executeDDL( byte[], String, String, Statement )", "SQL Statement="+sqlString);
			rc = statement.executeUpdate(sqlString);
			log.logp(Level.FINER,className, "executeDDL( byte[], String, String, Statement )", "Return Code from SQL Statement=" + rc);
		}
		
		if (log.isLoggable(Level.FINER))
			log.exiting(className, "executeDDL( byte[], String, String, Statement )");
	}
	
	/**
	 * Creates a Vector of strings representing all of SQL statements given their delimiter marker
	 * @param ddlSql - byte[] of SQL statements in UTF-8 format
     * @param statementDelimiter - regular expression matching a line that ends an SQL statement
	 * @param procedureDelimiter - regular expression matching a line that ends a Stored Procedure
	 * @return Vector containing all statements found in the passed input
	 * @throws IOException thrown if it is encountered
	 */
	private static Vector getStatements(byte[] ddlSql, String statementDelimiter, String procedureDelimiter) throws IOException {
		
		if (log.isLoggable(Level.FINER))
			log.entering(className, "getStatements( byte[], String, String )",new Object[]{statementDelimiter, procedureDelimiter});
		
		// The vector starts with room for 100 statements and grows by 10.
		Vector sqlStatements = new Vector(100,10);
		String sqlLine = null;
		String  statement= "";

		/*
		* Define the pattern.  Matches any line.
		*/
		String   patternStr = "";
		patternStr = GENERIC_SQL;
		Pattern  pattern = Pattern.compile (patternStr);

		/*
		* Define the matcher object
		*/
		Matcher  matcher = null;

		/*
		* read in the passed byte array of SQL statements
		* raw line by raw line
		*/
		BufferedReader sqlReader =null;
		ByteArrayInputStream in = new ByteArrayInputStream(ddlSql);
		sqlReader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		boolean storedProcedure = false; 
		while( ((sqlLine = sqlReader.readLine()) != null) ) {

			/* Check against the pattern */
			matcher = pattern.matcher(sqlLine);

			if (matcher.matches()) {
				if (DEBUG) {
					System.out.println("Found text ->" + matcher.group() + "<- starting at " + matcher.start() + " and ending at " + matcher.end());
				}

				// Discard comment lines;  We can recognize these by line
				// starting with two hyphens.
		        if (sqlLine.matches(COMMENT)) {
		        	if (DEBUG) {
						System.out.println("Discard comments");
					}
		        	continue;
		        }
		     // If found procedure start, change delimiter pattern to the procedure delimiter
		        if (!storedProcedure && sqlLine.contains(STORED_PROCEDURE)) {
		        	// From a procedure header onward, only the procedure delimiter ends the
		        	// statement, so semicolons inside the body stay in it. The header is found
		        	// only if it is upper case with single spaces.
		        	storedProcedure = true;
		        }
				/*
				 * Add SQL character data to our statement variable
				 */

				// Match against expected delimiter pattern
		        if (sqlLine.matches(storedProcedure?procedureDelimiter:statementDelimiter)) {
					// End of SQL statement - Add to vector
					statement = statement.concat( sqlLine + "\n");
					// Text after the last delimiter line is never added, so an unterminated final
					// statement is silently dropped. Blank lines are kept and sit at the start of
					// the next statement until it is trimmed.
					sqlStatements.add(statement);
					if (DEBUG)
						System.out.println("Completed statement SQL : "+statement);
					statement = ""; // Reset
					storedProcedure = false;
				} else {
					// Concatenate string together
					statement = statement.concat(sqlLine + "\n" );
					if (DEBUG) {
						System.out.println("Add Partial statement: "+statement);
					}
				}
			} else {
				if (DEBUG)
					System.out.println(" Match not found");
			}

		}
		sqlReader.close();
		
		if (log.isLoggable(Level.FINER))
			log.exiting(className, "getStatements( byte[], String, String )","Vector");

		return sqlStatements;
	}
	
	
	/**
	 * Searches the passed zip contents for the DDL named
	 * @param ddlFileName - ddl file name to search for
	 * @param zipContents - byte[] of zip file contents
	 * @return byte[] of the requested DDL, if found, returned
	 * @throws FileNotFoundException thrown if requested DDL is not found
	 * @throws IOException thrown if it is encountered
	 */
	public static byte[] extractDDLFromZip(String ddlFileName, byte[] zipContents) throws FileNotFoundException,
	IOException {

		if (log.isLoggable(Level.FINER))
			log.entering(className, "extractDDLFromZip( String, byte[] )",ddlFileName );
		
		// Missing zip content is reported the same way as a missing entry.
		if (zipContents == null) {
			throw new FileNotFoundException("[" + ddlFileName + "] not found.");
		}
		
		// Sizes come from a separate pass over the same bytes. The stream below starts again at
		// the first entry.
		Hashtable sizes = LifecycleZipUtilities.getEntrySizes(new ZipInputStream(new ByteArrayInputStream(zipContents)));
		byte[] ddlByteArray = null;
		ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(zipContents));
		ZipEntry zipEntry = zipStream.getNextEntry();
        while (zipEntry != null) {
        	
            log.logp(Level.FINER,className, "extractDDLFromZip( String, byte[] )", "checking name=" + zipEntry.getName());

            // check for name
            if (ddlFileName.equalsIgnoreCase(zipEntry.getName())) {
                // prep variables
                int size = (Integer) sizes.get(zipEntry.getName());
                ddlByteArray = new byte[size];

                if (DEBUG) {
                    System.out.println("zipEntry set size=" + size);
                }
                
                // read in the bytes into ddlByteArray
                LifecycleZipUtilities.readEntry(zipStream, ddlByteArray);
                
     			// The entry time is formatted in GMT only for the log line.
     			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    			String time = sdf.format(new Date(zipEntry.getTime()));

    			log.logp(Level.FINER,className,"extractDDLFromZip( String, byte[] )",
                    "found name=" + zipEntry.getName() + " size=" + size + " time=" + time);

                break;
            }
            zipEntry = zipStream.getNextEntry();
        }
        zipStream.close();

		// Null means no entry matched. An empty entry still yields a zero-length array and is not
		// reported as missing.
		if (ddlByteArray == null) {
            throw new FileNotFoundException("[" + ddlFileName + "] not found.");
        }
		
		if (log.isLoggable(Level.FINER))
			log.exiting(className, "extractDDLFromZip( String, byte[] )","byte[]");
		return ddlByteArray;
	}
	
	
	
    /**
     * Replaces every $SCHEMA$ variable in the passed UTF-8 DDL with the given value.
     * @param ddlByteArray - byte[] of DDL in UTF-8 format
     * @param replacementValue - value substituted for $SCHEMA$
     * @throws java.io.IOException thrown if it is encountered
     * @return byte[] of the resulting DDL in UTF-8 format
     */
    public static byte[] replaceVars(byte[] ddlByteArray, String replacementValue)
    throws  IOException {

        String ddl = new String(ddlByteArray, "UTF-8");

        // The replacement is quoted, so "$" and "\" in it are taken as they are. A plain value
        // like "MON" turns "$SCHEMA$.T" into "MON.T".
        String newDDL = ddl.replaceAll("\\$SCHEMA\\$", Matcher.quoteReplacement(replacementValue));

        return newDDL.getBytes("UTF-8");
    }
	
	 /**
     * Method to remove any trailing Delimiter from an SQL statement.
     *
     * @param str - String that may contain trailing delimiter.
     * @param delimiter - String delimiter value to be removed.
     * @return - String minus delimiter, or null if the delimiter is not found after the first character.
     */
	private static String stripTrailingDelimiter(String str, String delimiter) {

		String sql = null;


		//remove trailing delimiter
		int lastIndex = str.lastIndexOf(delimiter);
		// A delimiter at index 0, or no delimiter at all, gives null. Only the last occurrence is
		// cut and the rest is trimmed, so "DROP TABLE T;\n" with ";" gives "DROP TABLE T".
		if (lastIndex > 0)
			sql = str.substring(0,lastIndex).trim();

		if (DEBUG) {
			System.out.println("LifecycleDDLHandler.stripTrailingDelimiter: sql="+ sql);
		}

		return sql;
	}
}
