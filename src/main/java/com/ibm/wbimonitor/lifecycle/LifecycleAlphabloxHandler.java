/*
 * Creates or removes cubes through a configuration MBean, driven by a zip archive of cube
 * definitions, and reports whether the cube application is installed locally. createAlphabloxCubes
 * and removeAlphabloxCubes follow the same path. Each resolves the MBean through
 * getAlphabloxConfigMBean and records every entry's size in a first pass over the archive. It then
 * rereads the archive and parses each non-XML entry with loadCube into a key/value map whose
 * "name" key names the cube. Each run collects localized messages into a LifecycleResultsBean with
 * code 1, 0 or -1, and puts the caller's invocation Subject back on exit.
 */
package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.AlphabloxConfigMBean;
import com.ibm.wbimonitor.lifecycle.spi.mbeans.AlphabloxConfigMBeanFactory;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.application.AppManagementProxy;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.management.util.SecurityHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.InstanceNotFoundException;
import javax.security.auth.Subject;

/**
 * Has only static members and keeps no state between calls apart from the shared logger.
 */
public class LifecycleAlphabloxHandler {

  public static final String COPYRIGHT = "\ufffd Copyright Example Vendor 2007, 2008.";

  // Classname for logging and tracing.
  private static final String className = LifecycleAlphabloxHandler.class
      .getName();

  // Logger object for logging and tracing.
  private static final Logger log = Logger.getLogger( className,
      "com.ibm.wbimonitor.lifecycle.i18n.messages" );

  /**
   * Asks the local application-management proxy whether the application named by
   * LifecycleProperties.getAlphabloxApplicationName() is installed on this server. Any exception
   * is logged and swallowed, so a failed lookup reads as false instead of propagating to the
   * caller.
   */
  public static boolean isAlphabloxLocal()
  {
    if (log.isLoggable( Level.FINER )) 
    {
      log.entering(className, "isAlphabloxLocal()");
    }
    
    boolean presentLocally = false;
    
    try{
      AppManagementProxy proxy = AppManagementProxy.getLocalProxy();
      
      presentLocally = proxy.checkIfAppExists( LifecycleProperties.getAlphabloxApplicationName(), 
                                               null, 
                                               null );
    } 
    catch( Exception exc )
    {
      // The probe string "101" identifies this catch site in the FFDC record.
      FFDCFilter.processException( exc, className, "101" );
      
      if( log.isLoggable(Level.FINEST) )
      {
        log.logp( Level.FINEST, className, "isAlphabloxLocal()", "", exc );
      }
    }
    
    if (log.isLoggable( Level.FINER )) 
    {
      log.exiting(className, "isAlphabloxLocal()", presentLocally );
    }
    return presentLocally;
  }
  
  /**
   * Creates and then starts one cube per non-XML archive entry. The result code stays 1 when every
   * step succeeds. It becomes -1 when a create fails, which leaves that cube unstarted and ends the
   * loop, and 0 when a start fails. A null archive returns code 1 with no messages and never looks up
   * the MBean.
   */
  public static LifecycleResultsBean createAlphabloxCubes( 
                                      LifecycleAlphabloxConfigBean configBean,
                                      byte[] cubeDefnArchive )
      throws ConnectorException, InstanceNotFoundException, IOException
  {
    if (log.isLoggable( Level.FINER )) {
      log.entering(className, "createAlphabloxCubes( LifecycleAlphabloxConfigBean, byte[] )",  //$NON-NLS-1$
          new Object[]{configBean, cubeDefnArchive});
    }
   
    // Collects one localized message per cube, in archive order, for the returned bean.
    Vector messages = new Vector();
    // Stays null unless a create fails; it then holds that failure's error, and the loop stops, so
    // at most one error is kept.
    Exception error = null;
    long resultCode = 1L;
    
    if( cubeDefnArchive != null )
    {
      // The caller's Subject is saved before the MBean is looked up or called, and the finally
      // block restores it even when an exception escapes.
      Subject oldSubject = SecurityHelper.getInvocationSubject();
      
      try{
        // Throws InstanceNotFoundException before any entry is read if no MBean can be obtained.
        AlphabloxConfigMBean alphaMBean = getAlphabloxConfigMBean( configBean );
        
        // Model ID and version date are used only as message arguments.
        String model        = configBean.getModelID();
        long   versionDate  = configBean.getVersionDate();
        
        //get the sizes of each entry in the archive.
        Hashtable entries = LifecycleZipUtilities.getEntrySizes(
                  new ZipInputStream(new ByteArrayInputStream(cubeDefnArchive)) );
        
        // A second stream over the same bytes is needed because the size pass consumed its own
        // stream; sizes are looked up here by entry name.
        ZipInputStream zis = new ZipInputStream(
                                            new ByteArrayInputStream(cubeDefnArchive) );
        
        ZipEntry nextEntry = zis.getNextEntry();
        
        // The loop ends after the first failed create (-1) but keeps going after a failed start
        // (0). For cubes A, B and C where B fails to start, C is still created and started and the
        // run returns 0.
        while( nextEntry != null &&
               resultCode != -1L )
        {
          String cubeDefnFilename = nextEntry.getName();
          
          if (log.isLoggable( Level.FINEST ))
          {
            log.logp( Level.FINEST, className, 
                      "createAlphabloxCubes( LifecycleAlphabloxConfigBean, byte[] )",  //$NON-NLS-1$
                      "Processing cube definition [" + cubeDefnFilename + "]." );  //$NON-NLS-1$
          }
          
          /*
           * XML entries in the archive are not cube definitions and are skipped.
           */
          if( ! cubeDefnFilename.endsWith( ".xml" ) )
          {
             
            // The entry is read into a buffer sized from the first pass, then parsed as key=value
            // lines.
            Map cubeDefn = loadCube( LifecycleZipUtilities.readEntry(
                                            zis, 
                                            new byte[((Integer)entries.get(cubeDefnFilename)).intValue()] ) );
            
            // The definition's "name" value is used for both the MBean calls and the messages.
            String cubeName = (String)cubeDefn.get( "name" );
            
            /*
             * Call createCube on cube definition.
             */
            LifecycleResultsBean alphaResults = alphaMBean.createCube( cubeName, cubeDefn );
            
            // Any code other than -1 counts as created, so a 0 from the MBean still produces the
            // success message LC0551.
            if( alphaResults.getResultCode() != -1L )
            {
              messages.add( LifecycleMessages.getMessage(
                  "LC0551", 
                  new Object[]{ model, LifecycleVersionDate.format( versionDate ), cubeName } ) );
            }
            else
            {
              resultCode = -1L;
              error      = alphaResults.getError();
              
              messages.add( LifecycleMessages.getMessage(
                  "LC0553", 
                  new Object[]{ model,
                                LifecycleVersionDate.format( versionDate ),
                                cubeName,
                                LifecycleHelper.getErrorCause( alphaResults.getError() ) } ) );
            }
            
            /*
             * Call startCube on the cube, once it is created.
             */
            if( resultCode != -1L )
            {
              // Reached only when this cube's create succeeded, because a failed create has
              // already set the code to -1.
              LifecycleResultsBean startCubeResults = alphaMBean.startCube( cubeName );
              
              if( startCubeResults.getResultCode() == -1L )
              {
                // A failed start lowers the code to 0 and the loop continues. A later successful
                // cube does not raise it back to 1, but a later failed create still sets it to -1.
                resultCode = 0L;
                
                messages.add( LifecycleMessages.getMessage(
                    "LC0554", 
                    new Object[]{ model,
                                  LifecycleVersionDate.format( versionDate ),
                                  cubeName,
                                  LifecycleHelper.getErrorCause( startCubeResults.getError() ) } ) );
              }
            }
          }
          
          // Closing the entry skips any unread bytes, including those of skipped XML entries,
          // before the next entry header is read.
          zis.closeEntry(); 
          nextEntry = zis.getNextEntry();
        }
        
        
        zis.close();
      }
      finally
      {
        SecurityHelper.setInvocationSubject( oldSubject );
      }
    }

    // With a null archive or no non-XML entries the array is empty and the code stays 1.
    String[] messageArray = (String[])messages.toArray( new String[]{} ); 
    LifecycleResultsBean results = new LifecycleResultsBean( resultCode, error, messageArray );
    
    if (log.isLoggable( Level.FINER )) {
      log.exiting(className, "createAlphabloxCubes( LifecycleAlphabloxConfigBean, byte[] )",  //$NON-NLS-1$
          results);
    }
        
    return results;
  }
  
  /**
   * Follows the same path as createAlphabloxCubes but deletes each defined cube and has no start
   * step. The code is therefore 1 when every delete succeeds or there is nothing to do, and -1 at
   * the first failed delete, which ends the loop.
   */
  public static LifecycleResultsBean removeAlphabloxCubes(
                                                LifecycleAlphabloxConfigBean configBean,
                                                byte[] cubeDefnArchive )
      throws ConnectorException, InstanceNotFoundException, IOException
  {
    if (log.isLoggable( Level.FINER )) {
      log.entering(className, "removeAlphabloxCubes( LifecycleAlphabloxConfigBean, byte[] )",  //$NON-NLS-1$
          new Object[]{configBean, cubeDefnArchive});
    }
    
    Vector messages = new Vector();
    Exception error = null;
    long resultCode = 1L;
    
    if( cubeDefnArchive != null )
    {
      Subject oldSubject = SecurityHelper.getInvocationSubject();
      
      try{
        // Throws InstanceNotFoundException before any entry is read if no MBean can be obtained.
        AlphabloxConfigMBean alphaMBean = getAlphabloxConfigMBean( configBean );
        
        String model        = configBean.getModelID();
        long   versionDate  = configBean.getVersionDate();
        
        //get the sizes of each entry in the archive.
        Hashtable entries = LifecycleZipUtilities.getEntrySizes(
                  new ZipInputStream(new ByteArrayInputStream(cubeDefnArchive)) );
        
        ZipInputStream zis = new ZipInputStream(
                                            new ByteArrayInputStream(cubeDefnArchive) );
        
        ZipEntry nextEntry = zis.getNextEntry();
        
        // Stops at the first failed delete, so cubes later in the archive are left in place.
        while( nextEntry != null &&
               resultCode != -1L )
        {
          String cubeDefnFilename = nextEntry.getName();
          
          if (log.isLoggable( Level.FINEST ))
          {
            log.logp( Level.FINEST, className, 
                      "removeAlphabloxCubes( LifecycleAlphabloxConfigBean, byte[] )",  //$NON-NLS-1$
                      "Processing cube definition [" + cubeDefnFilename + "]." );  //$NON-NLS-1$
          }
          
          /*
           * XML entries in the archive are not cube definitions and are skipped.
           */
          if( ! cubeDefnFilename.endsWith( ".xml" ) )
          {
            Map cubeDefn = loadCube( LifecycleZipUtilities.readEntry(
                                            zis, 
                                            new byte[((Integer)entries.get(cubeDefnFilename)).intValue()] ) );
            
            String cubeName = (String)cubeDefn.get( "name" );
            
            /*
             * Call deleteCube on the cube.
             */
            LifecycleResultsBean alphaResults = alphaMBean.deleteCube( 
                                                  (String)cubeDefn.get( "name" ) );
            
            // Any code other than -1 counts as deleted and produces LC0552.
            if( alphaResults.getResultCode() != -1L )
            {
              messages.add( LifecycleMessages.getMessage(
                  "LC0552", 
                  new Object[]{ model, LifecycleVersionDate.format( versionDate ), cubeName } ) );
            }
            else
            {
              // The MBean's error becomes the returned error, alongside failure message LC0555.
              resultCode = -1L;
              error      = alphaResults.getError();
              
              messages.add( LifecycleMessages.getMessage(
                  "LC0555", 
                  new Object[]{ model,
                                LifecycleVersionDate.format( versionDate ),
                                cubeName,
                                LifecycleHelper.getErrorCause( alphaResults.getError() ) } ) );
            }
          }
          
          zis.closeEntry(); 
          nextEntry = zis.getNextEntry();
        }
        
        
        zis.close();
      }
      finally
      {
        SecurityHelper.setInvocationSubject( oldSubject );
      }
    }

    String[] messageArray = (String[])messages.toArray( new String[]{} ); 
    LifecycleResultsBean results = new LifecycleResultsBean( resultCode, error, messageArray );
    
    if (log.isLoggable( Level.FINER )) {
      log.exiting(className, "removeAlphabloxCubes( LifecycleAlphabloxConfigBean, byte[] )",  //$NON-NLS-1$
          results);
    }
        
    return results;
  }
  

  
  /**
   * Decodes the bytes as UTF-8 and maps each key=value line to a trimmed key and value; empty
   * lines and lines beginning with # are ignored. Only the first = splits, so "desc=a=b" maps desc
   * to "a=b". A repeated key overwrites the earlier value.
   */
  @SuppressWarnings("unchecked")
  private static Map loadCube( byte[] cubeData )
    throws IOException
  {
    Hashtable cubeDefnMap = new Hashtable();
    
    int lineNo = 1;
    BufferedReader in = new BufferedReader(
                                new InputStreamReader(
                                  new ByteArrayInputStream( cubeData ),
                                       "UTF-8" ) );
    
    String line = in.readLine();
    
    while (line != null) 
    {
      // A line of only spaces is not empty and has no '=', so it falls through to the parse error
      // below.
      if( "".equals( line ) || line.startsWith( "#" ) )
      {
        // ignore empty lines and comments.
      }
      else
      {
        String[] lineParts = line.split( "=", 2 );  //$NON-NLS-1$
        
        if( lineParts.length != 2 )
        {
          // lineNo counts every physical line, skipped ones included, so the number in the message
          // matches the line's position within the entry.
          throw new IOException( "Unable to parse cube definition line " + lineNo + " [" + line + "]." );  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
          cubeDefnMap.put( lineParts[0].trim(), lineParts[1].trim() );
        }
      }
      
      line = in.readLine();
      lineNo++;
    }
    
    in.close();
    
    return cubeDefnMap;
  }
  
  /**
   * Remote configurations get an RMI admin client built from host and port, with caching disabled
   * and credentials added only for secure connections. Local configurations use the factory's
   * no-argument lookup. A null from either path becomes InstanceNotFoundException, so callers
   * never receive a null MBean.
   */
  private static AlphabloxConfigMBean getAlphabloxConfigMBean( LifecycleAlphabloxConfigBean configBean )
    throws ConnectorException, InstanceNotFoundException
  {
    AdminClient adminClient = null;
    AlphabloxConfigMBean mbean = null;

    if ( configBean.isRemoteConnection() ) 
    {
      // Create properties for connection.
      Properties props = new Properties();
      props.setProperty("cacheDisabled", "true");
      props.setProperty("type", "RMI");
      props.setProperty("host", configBean.getHost());
      // Properties holds only strings, so the integer port is converted here.
      props.setProperty("port", Integer.toString(configBean.getPort()));
      
      // Sends the user ID and password only when the bean asks for a secure connection; otherwise
      // security is explicitly switched off for the client.
      if (configBean.isSecureConnection()) {
        props.setProperty("securityEnabled", "true");
        props.setProperty("username", configBean.getUserID());
        props.setProperty("password", configBean.getPassword());
      }
      else
      {
        props.setProperty("securityEnabled", "false");
      }

      adminClient = AdminClientFactory.createAdminClient( props );
      
      mbean = AlphabloxConfigMBeanFactory.getMBean( adminClient );
    } 
    else 
    {
      mbean = AlphabloxConfigMBeanFactory.getMBean();
    }

    if ( mbean == null )
    {
      throw new InstanceNotFoundException( "AlphabloxConfigMBeanFactory.getMBean returned null." );
    }
    
    return mbean;
  }
}
