package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleDBContext;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleAlphabloxConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleCEIConfigBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleIntegrationBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleModelBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleStepBean;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleVersionBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.persistence.UTCDate;
import com.ibm.wbimonitor.repository.LifecycleAccess;
import com.ibm.wbimonitor.repository.beans.RepositoryModelBean;
import com.ibm.wbimonitor.repository.beans.RepositoryStepBean;
import com.ibm.wbimonitor.repository.beans.RepositoryVersionBean;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * <p>A manager that allows both model managers and the monitor server to
 * view and update the model lifecycle repository without requiring detailed
 * knowledge of the repository schema.</p>
 */
public class LifecycleRepositoryManager {

        public static final String   COPYRIGHT = "\ufffd Copyright Example Software 2007, 2008.";

        private static final String className = LifecycleRepositoryManager.class.getName();
        private static final Logger log = Logger.getLogger(className, "com.ibm.wbimonitor.lifecycle.i18n.messages");

        /**
         * These keys name entries inside a version's serialised deployment options, not repository
         * fields. They are instance fields, so callers reach them through an instance. Changing a
         * value leaves entries already stored under the old key unread.
         */
        public final String KEY_ABX_SCHEDULEHOURS = "com.ibm.wbimonitor.lifecycle.deploy.AlphabloxScheduleHours";
        public final String KEY_ABX_SCHEDULEMINUTES = "com.ibm.wbimonitor.lifecycle.deploy.AlphabloxScheduleMinutes";
        public final String KEY_CODEGEN_VERSION = "com.ibm.wbimonitor.lifecycle.deploy.GeneratorVersion";
        
        //short values corresponding to 0 and 1, respectively
        private static final short SHORT_0 = 0;
        private static final short SHORT_1 = 1;

        /**
         * Plain static counters changed in the constructors, disconnect and finalize. Only the
         * FINER log messages read them.
         */
        private static int instances = 0; // # of instances of LifecycleRepositoryManager that exist in memory
        private static int connections = 0; // # of connections held open by the class

        /**
         * The constructors set this field and disconnect() clears it. Every public method
         * dereferences it, so after disconnect() they throw NullPointerException. finalize checks
         * it so that a disconnected instance is not closed twice.
         */
        private LifecycleAccess lifecycleAccess = null;

        /**
         * Obtain a connection to the database on behalf of the monitor server.
         *
         * @throws SQLException If an error occurs.
         */
        public LifecycleRepositoryManager() throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "ctor()");

                // get a connection to the database within a LifecycleDBContext
                LifecycleDBContext.begin("jdbc/wbm/MonitorAdminDatabase");
                // The access object is created between LifecycleDBContext.begin and end with the
                // same data source name. end() is reached only if this call returns normally.
                lifecycleAccess = new LifecycleAccess("jdbc/wbm/MonitorAdminDatabase");
                LifecycleDBContext.end();

                // Counted only after the access object is built, so a constructor that throws
                // leaves both counters unchanged.
                instances++;
                connections++;

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "ctor()", "[instances=" + instances + " connections=" + connections + "]");
        }

        /**
         * Obtain a connection to the database on behalf of the model
         * manager.
         *
         * @param dataSource The data source of the repository database.
         *
         * @throws SQLException If an error occurs.
         */
        public LifecycleRepositoryManager( DataSource dataSource ) throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "ctor( DataSource )", new Object[] { dataSource });

                // This constructor takes the data source directly and does not open a
                // LifecycleDBContext.
                lifecycleAccess = new LifecycleAccess(dataSource);

                instances++;
                connections++;

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "ctor( DataSource )", "[instances=" + instances + " connections=" + connections + "]");
        }

        /**
         * <p>Change the commit behavior of the database connection
         * after construction.</p>
         *
         * @param flag whether to automatically commit the transaction.
         *
         * @throws SQLException If an error occurs.
         */
        public void setAutoCommit( boolean flag ) throws SQLException {

                // Each update method issues its own write. Grouping several into one unit needs
                // auto-commit off here and commit() or rollback() afterwards. With auto-commit on,
                // multi-write methods such as addVersion and setAlphabloxConfig can stop part-way
                // with their earlier writes kept.
                if(log.isLoggable(Level.FINER))
                        log.entering(className, "setAutoCommit( boolean )", new Object[] { Boolean.valueOf(flag) });

                // defer to DBManager
                lifecycleAccess.setAutoCommit(flag);

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "setAutoCommit( boolean )");
        }

        /**
         * <p>Commit changes to the database, typically used when the
         * commit behavior has been controlled with
         * <code>setAutoCommit()</code>.</p>
         *
         * @throws SQLException If an error occurs.
         */
        public void commit() throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "commit()");

                // defer to DBManager
                lifecycleAccess.commit();

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "commit()");
        }

        /**
         * <p>Roll back changes to the database if the commit behavior
         * has been controlled with <code>setAutoCommit()</code>
         *
         * @throws SQLException If an error occurs.
         */
        public void rollback() throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "rollback()");

                // defer to DBManager
                lifecycleAccess.rollback();

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "rollback()");
        }

        /**
         * <p>Get the connection object associated with this manager.</p>
         *
         * @return The connection object associated with this manager.
         */
        public Connection getConnection() throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "getConnection()");

                // moveMCInstances passes this same connection object to the error queue recovery.
                Connection connection = lifecycleAccess.getConnection();

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "getConnection()", connection);

                return connection;
        }

        /**
         * <p>Create a statement object associated with the manager's connection.</p>
         *
         * @return A statement object to access the repository.
         */
        public Statement createStatement() throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "createStatement()");

                Statement statement = lifecycleAccess.createStatement();

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "createStatement()", statement);

                return statement;
        }

        /**
         * <p>Pass the query string through to the repository database.</p>
         *
         * @return <code>true</code> if the first result is a
         *         <code>ResultSet</code> object; <code>false</code>
         *         if it is an update count or there are no results.
         */
        public boolean execute( String query ) throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "execute( String )", new Object[] { query });

                boolean result = lifecycleAccess.execute(query);

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "execute( String )", Boolean.valueOf(result));

                return result;
        }

        /**
         * <p>Pass the query string through to the repository database.</p>
         *
         * @return A <code>ResultSet</code> object that contains the data
         *         produced by the given query.
         */
        public ResultSet executeQuery( String query ) throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "executeQuery( String )", new Object[] { query });

                ResultSet result = lifecycleAccess.executeQuery(query);

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "executeQuery( String )", result);

                return result;
        }

        /**
         * <p>Pass the query string through to the repository database.</p>
         *
         * @return either the row count for INSERT, UPDATE or DELETE
         *         statements, or 0 for SQL statements that return nothing.
         */
        public int executeUpdate( String query ) throws SQLException {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "executeUpdate( String )", new Object[] { query });

                int count = lifecycleAccess.executeUpdate(query);

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "executeUpdate( String )", new Integer(count));

                return count;
        }

        /**
         * <p>Disconnect from the database, closing the connection
         * without waiting for the object to be finalized.</p>
         */
        public void disconnect() {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "disconnect()");

                // A second disconnect() throws NullPointerException because the field is already
                // null. connections drops by one here, and finalize does not decrement it again
                // for this instance.
                lifecycleAccess.closeConnection();
                lifecycleAccess = null;

                connections--;

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "disconnect()", "[instances=" + instances + " connections=" + connections + "]");
        }

        /**
         * <p>Disconnect from the database, closing the connection if it is still open.</p>
         */
        @Override
        protected void finalize() throws Throwable {

                if(log.isLoggable(Level.FINER))
                        log.entering(className, "finalize()");

                // closeConnection runs here only if disconnect() was never called. super.finalize
                // runs even if closing throws, but then the exception propagates and instances is
                // not decremented.
                try {
                        if (lifecycleAccess != null) {
                                lifecycleAccess.closeConnection();
                                lifecycleAccess = null;
                                
                                connections--;
                        }
                } finally {
                        super.finalize();
                }

                instances--;

                if(log.isLoggable(Level.FINER))
                        log.exiting(className, "finalize()", "[instances=" + instances + " connections=" + connections + "]");
        }

        /**
         * Get the model identifiers of all the models in the
         * repository.
         *
         * @return The model identifers associated with all models
         *         in the repository, or <code>null</code> if there
         *         are none defined.
         *
         * @throws SQLException If an error occurs.
         */
        public String[] getModelIDs() throws SQLException {

                return lifecycleAccess.getAllModelIds();
        }

        /**
         * Query whether a model exists in the repository.
         *
         * @param modelID The model being queried.
         *
         * @return <code>true</code> if the model exists in the repository.
         *
         * @throws SQLException If an error occurs.
         */
        public boolean isModel( String modelID ) throws SQLException {

                return lifecycleAccess.isRepositoryModel(modelID);
        }

        /**
         * Add a model to the repository.
         *
         * @param modelID The internal model identifier.
         * @param config The config for the model, if CEI model. If <code>null</code>, presumed to be a non-CEI model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelExistsException If the model is already defined in the repository.
         */
        public void addModel( String modelID, LifecycleCEIConfigBean config ) throws SQLException, LifecycleModelExistsException {

                // The write below is the same call the setters use to update existing models, so
                // this check is what makes addModel refuse a duplicate ID. The check and the write
                // are separate calls.
                if(lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelExistsException(modelID);

                //setup model data
                RepositoryModelBean model = new RepositoryModelBean(modelID);
                // A new model always starts "Consistent". With a null config the CEI fields are
                // not set at all. Otherwise they are copied as given, nulls included, unlike
                // setCEIConfig, which turns nulls into "".
                model.setIntegrationStatus("Consistent");
                if (config != null) {
                    model.setCeiCell(config.getCell());
                    model.setCeiNode(config.getNode());
                    model.setCeiServer(config.getServer());
                    model.setCeiCluster(config.getCluster());
                    model.setCeiHost(config.getHost());
                    // The port field holds decimal text, so 9080 becomes "9080". getCEIConfig
                    // parses it back with Integer.parseInt and returns -1 only when the field is
                    // null.
                    model.setCeiPort(Integer.toString(config.getPort()));
                    model.setCeiUserId(config.getUserID());
                    model.setCeiPassword(config.getPassword());
                    model.setEventGroupProfileList(config.getEventGroupListProfileName());
                }

                //write model data
                lifecycleAccess.addOrUpdateRepositoryModel(model);
        }

        /**
         * Remove a model from the repository.
         *
         * @param modelID The internal model identifier.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void removeModel( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                //off to DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                lifecycleAccess.deleteRepositoryModel(modelID);
        }

        /**
         * List the basic attributes of all models in the repository.
         *
         * @return An array containing the essential attributes of all
         *         defined models, or <code>null</code> if there are none.
         *
         * @throws SQLException If an error occurs.
         */
        public LifecycleModelBean[] listModels() throws SQLException {

                RepositoryModelBean model = null;

                //get the ID list
                String[] modelIDs = lifecycleAccess.getAllModelIds();
                // Returns null, not an empty array, when there are no models.
                if(modelIDs == null)
                        return null;

                //build the model bean array for caller
                LifecycleModelBean[] modelBeans = new LifecycleModelBean[modelIDs.length];
                int modelIndex=0;
                // Each ID is looked up again, one query per model, and the result keeps the order
                // of getAllModelIds.
                for(String modelID : modelIDs) {
                        //extract the basic model bean
                        model = lifecycleAccess.getRepositoryModel(modelID);
                        modelBeans[modelIndex++] = new LifecycleModelBean(modelID,
                                                                          model.getIntegrationStatus());
                }

                return modelBeans;
        }

        /**
         * Get the user-defined name map for a named model.
         *
         * @param modelID The model being queried.
         *
         * @return The property key for each item being renamed, and the value
         *         after renaming; empty if no name map is stored.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the name mapper cannot be deserialised.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public Properties getNames( String modelID ) throws SQLException, IOException, LifecycleModelNotFoundException {

                //get the various elements of the model
                RepositoryModelBean model = lifecycleAccess.getRepositoryModel(modelID);
                if(model == null)
                        throw new LifecycleModelNotFoundException(modelID);

                // Never null: an absent map gives an empty Properties.
                Properties nameMapper = new Properties();
                byte[] rawNameMapper = model.getMegaNameMapper();
                if(rawNameMapper != null)
                        nameMapper.load(new ByteArrayInputStream(rawNameMapper));

                return nameMapper;
        }

        /**
         * Reset the user-defined name map for a named model.
         *
         * @param modelID The model being updated.
         *
         * @param nameMapper The property key for each item being renamed,
         *                   and the value after renaming; <code>null</code>
         *                   stores an empty map.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the name mapper cannot be serialised.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void setNames( String modelID, Properties nameMapper ) throws SQLException, IOException, LifecycleModelNotFoundException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                // A null map is stored as an empty one, so getNames afterwards returns an empty
                // Properties either way.
                if(nameMapper == null)
                        nameMapper = new Properties();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // store writes ISO 8859-1 with escapes plus a timestamp comment line, so storing
                // the same map twice gives different bytes.
                nameMapper.store(buffer, null);
                byte[] rawNameMapper = buffer.toByteArray();

                //create a bean for the new data
                RepositoryModelBean model = new RepositoryModelBean(modelID);
                // The bean carries only the key and the name map. The model setters in this class
                // follow the same pattern and pass only the fields they change to
                // addOrUpdateRepositoryModel.
                model.setMegaNameMapper(rawNameMapper);

                //update the model
                lifecycleAccess.addOrUpdateRepositoryModel(model);
        }

        /**
         * Get the modelID associated with a DB schema.
         * @param schema The schema being queried.
         * @return The model ID of the first non-provisional version using the
         *         schema, or <code>null</code> if there is none.
         * @throws SQLException If an error occurs.
         */
        public String getModelID(String schema) throws SQLException{
        	// This stays null; a match returns from inside the loop. schema must be non-null
        	// because schema.equals is called on it. When several models share a schema, the first
        	// in getAllModelIds order wins.
        	String modelID = null;
        	//get the ID list
            String[] modelIDs = lifecycleAccess.getAllModelIds(); 
            if(modelIDs == null)
                    return null;
            for(String id : modelIDs) {
                //get the list of all versions for current model ID
                long[] versionDates = lifecycleAccess.getAllVersionsOfModel(id);
                // Models whose version list is null are skipped.
                if (versionDates != null){
	                //iterate versions for a given model
	                for(long versionDate : versionDates) {
	                    // Provisional versions are skipped before their bean is fetched, so a
	                    // schema used only by a provisional version does not resolve to a model.
	                    if (!isProvisional(id, versionDate)){
	                    	RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(id, versionDate); 
	                    	String dbSchema = version.getSchema();
	                    	// A version whose schema is null never matches.
	                    	if(schema.equals(dbSchema))
	                    		return id;
	                    }
                	}
        		}
            }
            return modelID;        	
        }
        
        /**
         * List all attributes of a model.
         *
         * @param modelID The model being queried.
         *
         * @return The attributes of the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public LifecycleModelBean listModel( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                //get the bean from the DBManager
                RepositoryModelBean model = lifecycleAccess.getRepositoryModel(modelID);
                if(model == null)
                        throw new LifecycleModelNotFoundException(modelID);

                //wrap it in a LifecycleModelBean and return
                return new LifecycleModelBean(modelID, model.getIntegrationStatus());
        }

        /**
         * Get the integration status of a model.
         *
         * @param modelID The model being queried.
         *
         * @return The status of the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public String getIntegrationStatus( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                //get the bean from the DBManager
                RepositoryModelBean model = lifecycleAccess.getRepositoryModel(modelID);
                if(model == null)
                        throw new LifecycleModelNotFoundException(modelID);

                //return the status of the model
                return model.getIntegrationStatus();
        }

        /**
         * Update the integration status and type for the model.
         *
         * @param modelID The model being updated.
         * @param integrationTypeID the type of integration we are performing
         * @param status The new status.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void setIntegration( String modelID, String integrationTypeID, String status ) throws SQLException, LifecycleModelNotFoundException {
            
            //do some model checks before dropping into DBManager
            if(!lifecycleAccess.isRepositoryModel(modelID))
                    throw new LifecycleModelNotFoundException(modelID);

            //create a bean for the new data
            RepositoryModelBean model = new RepositoryModelBean(modelID);
            // Null type and status become "", so both fields are always set on the bean.
            model.setIntegrationType((integrationTypeID != null) ? integrationTypeID : "");
            model.setIntegrationStatus((status != null) ? status : "");

            //update the model
            lifecycleAccess.addOrUpdateRepositoryModel(model);
        }

        /**
         * Update the integration status for the model.
         *
         * @param modelID The model being updated.
         * @param status The new status.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void setIntegrationStatus( String modelID, String status ) throws SQLException, LifecycleModelNotFoundException {
                
        	//do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                //create a bean for the new data
                RepositoryModelBean model = new RepositoryModelBean(modelID);
                model.setIntegrationStatus((status != null) ? status : "");

                //update the model
                lifecycleAccess.addOrUpdateRepositoryModel(model);
        }
        

        /**
         * Get the general properties for the model.
         *
         * @param modelID The model being queried.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the general properties cannot be deserialised.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public Properties getGeneralProperties( String modelID ) throws SQLException, IOException, LifecycleModelNotFoundException {

                RepositoryModelBean model = lifecycleAccess.getRepositoryModel(modelID);
                if(model == null)
                        throw new LifecycleModelNotFoundException(modelID);

                // Never null: absent properties give an empty Properties.
                Properties generalProperties = new Properties();
                byte[] rawGeneralProperties = model.getGeneralProperties();
                if(rawGeneralProperties != null) {
                        generalProperties.load(new ByteArrayInputStream(rawGeneralProperties));
                }
                return generalProperties;
        }

        /**
         * Reset the general properties for the model.
         *
         * @param modelID The model being updated.
         * @param generalProperties The general Properties (non-node integration)
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the general properties cannot be serialised.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void setGeneralProperties( String modelID, Properties generalProperties ) throws SQLException, IOException, LifecycleModelNotFoundException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                // A null argument is stored as an empty set, matching setNames.
                if(generalProperties == null)
                        generalProperties = new Properties();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                generalProperties.store(buffer, null);
                byte[] rawGeneralProperties = buffer.toByteArray();

                //create a bean for the new data
                RepositoryModelBean model = new RepositoryModelBean(modelID);
                model.setGeneralProperties(rawGeneralProperties);

                //update the model
                lifecycleAccess.addOrUpdateRepositoryModel(model);
        }

        /**
         * Extract the CEI configuration details for the model.
         *
         * @param modelID The model being queried.
         *
         * @return The configuration details of the CEI server;
         *         the port is -1 if none is stored.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public LifecycleCEIConfigBean getCEIConfig( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                RepositoryModelBean model = lifecycleAccess.getRepositoryModel(modelID);
                if(model == null)
                        throw new LifecycleModelNotFoundException(modelID);
                // A stored port that is non-null but not a decimal integer, "" included, makes
                // parseInt throw NumberFormatException.
                return new LifecycleCEIConfigBean(modelID, model.getCeiCell(), model.getCeiNode(),
                                                  model.getCeiServer(), model.getCeiCluster(),
                                                  model.getCeiHost(), (model.getCeiPort() != null) ? Integer.parseInt(model.getCeiPort()) : -1,
                                                  model.getCeiUserId(), model.getCeiPassword(), model.getEventGroupProfileList());
        }

        /**
         * Set the CEI configurarion details for the model.
         *
         * @param config The new configuration to be applied to the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void setCEIConfig( LifecycleCEIConfigBean config ) throws SQLException, LifecycleModelNotFoundException {

                //do some checks
                String modelID = config.getModelID();
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                //build a model bean with all the data to update
                RepositoryModelBean model = new RepositoryModelBean(modelID);
                // Every CEI field is set, with nulls becoming "", so this call replaces the whole
                // configuration; setCEIConfigCredentials sets only user ID and password.
                model.setCeiCell((config.getCell() != null) ? config.getCell() : "");
                model.setCeiNode((config.getNode() != null) ? config.getNode() : "");
                model.setCeiServer((config.getServer() != null) ? config.getServer() : "");
                model.setCeiCluster((config.getCluster() != null) ? config.getCluster() : "");
                model.setCeiHost((config.getHost() != null) ? config.getHost() : "");
                // The port is always written as text, so a -1 passed in is stored as "-1" and
                // reads back as -1.
                model.setCeiPort(Integer.toString(config.getPort()));
                model.setCeiUserId((config.getUserID() != null) ? config.getUserID() : "");
                model.setCeiPassword((config.getPassword() != null) ? config.getPassword() : "");
                model.setEventGroupProfileList((config.getEventGroupListProfileName() != null) ? config.getEventGroupListProfileName() : "");

                //update the model
                lifecycleAccess.addOrUpdateRepositoryModel(model);
        }

        /**
         * Update the CEI configurarion credentials without
         * resetting everything else in LifecycleCEIConfigBean.
         *
         * @param config The new configuration to be applied to the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public void setCEIConfigCredentials( LifecycleCEIConfigBean config ) throws SQLException, LifecycleModelNotFoundException {

                //do some checks
                String modelID = config.getModelID();
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                //build a model bean with all the data to update
                RepositoryModelBean model = new RepositoryModelBean(modelID);
                // Only the two credential fields are set on this bean, which is how the rest of
                // the CEI configuration is kept.
                model.setCeiUserId((config.getUserID() != null) ? config.getUserID() : "");
                model.setCeiPassword((config.getPassword() != null) ? config.getPassword() : "");

                //update the model
                lifecycleAccess.addOrUpdateRepositoryModel(model);
        }

        /**
         * List the integration status of all non-provisional versions of a model.
         *
         * @param modelID The model being queried.
         *
         * @return An array containing the status of all the non-provisional versions.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public LifecycleIntegrationBean[] listIntegration( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                RepositoryVersionBean version = null;
                LifecycleIntegrationBean integrationBeans[] = null;

                //get the list of all versions for current model ID
                long[] versionDates = lifecycleAccess.getAllVersionsOfModel(modelID);
                // A null version list is reported here as a missing model. getVersionDates checks
                // the model first and returns null for the same situation.
                if(versionDates == null)
                        throw new LifecycleModelNotFoundException(modelID);

                //count the number of accounted for versions so that the integrationBeans array can be sized accordingly
                int inRetVerIndex = 0;
                // The array is sized in this first pass and filled in the second using the same
                // isProvisional test. Both passes must use the same filter, or the fill overruns
                // the array or leaves null slots. When every version is provisional the result is
                // an empty array, not null.
                for (long element : versionDates)
                        if (!isProvisional(modelID, element))
                                inRetVerIndex++;

                integrationBeans = new LifecycleIntegrationBean[inRetVerIndex];

                //iterate versions for the model
                inRetVerIndex = 0;
                for(long versionDate : versionDates) {
                    if (!isProvisional(modelID, versionDate)){

                        //extract the basic version bean
                        version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);

                        //use the initial state if one is recorded, otherwise the current state
                        String status = (version.getInitialState()!=null && !"".equals(version.getInitialState()))?version.getInitialState():version.getCurrentState();

                        //extract the status data into the appropriate arraymember
                        integrationBeans[inRetVerIndex++] = new LifecycleIntegrationBean(modelID,
                                                                versionDate,
                                                                status,
                                                                version.getTargetState(),
                                                                (version.getReplacementVersionDate() != null) ? version.getReplacementVersionDate().longValue() : 0L,
                                                                version.getIntegrationStatus());
                    }
                }
                return integrationBeans;
        }

        /**
         * <p>Get the version dates of all non-provisional versions of a model.
         *
         * @param modelID The model being queried.
         *
         * @return An array of the version dates for the model,
         *         or <code>null</code> if the model has no such versions.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public long[] getVersionDates( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                //get the list of all versions for requested model ID
                long[] versions = lifecycleAccess.getAllVersionsOfModel(modelID);
                if(versions == null)
                        return null;

                // Determine how many are NOT prov_regis versions
                int count=0;
                // Counting and copying use the same isProvisional test, which runs twice per
                // version. The size from the first pass matches the second only if no register
                // step changes in between.
                for (long element : versions)
                        if (!isProvisional(modelID, element))
                                count++;
                // Returns null, never an empty array, both when the model has no versions and when
                // all of them are provisional.
                if (count==0)
                        return null;

                //copy version dates into output array
                long[] versionDates = new long[count];
                count=0;
                for(long version : versions) {
                        if (!isProvisional(modelID, version))
                                versionDates[count++] = version;
                }

                return versionDates;
        }

        /**
         * <p>Get the version dates of all provisional versions of a model.
         *
         * @param modelID The model being queried.
         *
         * @return An array of the version dates for the model,
         *         or <code>null</code> if the model has no provisional versions.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public long[] getProvisionalVersionDates( String modelID ) throws SQLException, LifecycleModelNotFoundException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                //get the list of all versions for requested model ID
                long[] versions = lifecycleAccess.getAllVersionsOfModel(modelID);
                if(versions == null)
                        return null;

                // Determine how many are prov_regis versions
                int count=0;
                // Counting and copying apply the same test, so the array size matches the number
                // of copied dates.
                for (long element : versions)
                        if (isProvisional(modelID, element))
                                count++;
                // Returns null, never an empty array, when there are no versions or none is
                // provisional.
                if (count==0)
                        return null;

                //copy version dates into output array
                long[] versionDates = new long[count];
                count=0;
                for(long version : versions) {
                        if (isProvisional(modelID, version))
                                versionDates[count++] = version;
                }

                return versionDates;
        }

        /**
         * <p>Query whether a model version exists in the repository.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return <code>true</code> if the version exists in the repository.
         *
         * @throws SQLException If an error occurs.
         */
        public boolean isVersion( String modelID, long versionDate ) throws SQLException {

                return lifecycleAccess.isRepositoryVersion(modelID, versionDate);
        }

        /**
         * <p>Add a version of the model to the repository. An existing
         * provisional version with the same date is replaced.
         *
         * @param modelID The model being updated.
         * @param versionDate The new version of the model.
         * @param model The XML that defines the model.
         * @param application The WebSphere application containing this model.
         * @param generatorVersion The code generator version, stored in the deployment options; may be <code>null</code>.
         * @param diagrams The XML that defines the diagrams in the model.
         * @param nameMapper The list of renamed objects.
         * @param cube The XML that defines the Cubes in the model.
         * @param schema The DDL that defines the schema in the model.
         * @param dms The DDL that defines the DMS information.
         * @param udf The jars for the application's user defined functions.
         * @param deploymentOptions The deployment configuration options for the new version's runtime artifacts.
         * @param generalProperties The general properties of the new version.
         * @param steps The deployment steps for the model.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If some of the serialisation fails.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         * @throws LifecycleVersionExistsException If a non-provisional version already exists in the repository.
         */
        public void addVersion( String modelID, long versionDate, // keys
                                byte[] model,
                                String application,
                                String generatorVersion, // needs to be inserted into deployment options
                                byte[] diagrams,
                                Properties nameMapper,
                                byte[] cube,
                                byte[] schema,
                                byte[] dms,
                                byte[] udf,              // UDF jars
                                Properties deploymentOptions,
                                Properties generalProperties,
                                LifecycleStepBean steps[] )
                throws SQLException, IOException, LifecycleModelNotFoundException, LifecycleVersionExistsException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryModel(modelID))
                        throw new LifecycleModelNotFoundException(modelID);

                //an existing provisional version is replaced
                if(lifecycleAccess.isRepositoryVersion(modelID, versionDate)) {
                        // Only a provisional version with the same date may be overwritten; a
                        // non-provisional one is rejected before anything changes.
                        if(!isProvisional(modelID, versionDate))
                                throw new LifecycleVersionExistsException(modelID, versionDate);
                        // The old provisional version is deleted before the new data is serialised
                        // and written. If anything below throws, the old version is already gone,
                        // unless auto-commit is off and the caller rolls back. A null Properties
                        // argument is one such case.
                        lifecycleAccess.deleteRepositoryVersion(modelID, versionDate);
                }

                //extract the various model properties to store
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // nameMapper, deploymentOptions and generalProperties are stored here without a
                // null check, unlike setNames and the setGeneralProperties methods, so a null
                // argument throws NullPointerException. The same holds for steps in the loop
                // below. Properties.store writes a timestamp comment line even with a null
                // comment, so equal maps give different bytes; compare loaded Properties, not raw
                // arrays.
                nameMapper.store(buffer, null);
                byte[] rawNameMapper = buffer.toByteArray();

                buffer = new ByteArrayOutputStream();
                deploymentOptions.store(buffer, null);
                byte[] rawDeploymentOptions = buffer.toByteArray();

                buffer = new ByteArrayOutputStream();
                generalProperties.store(buffer, null);
                byte[] rawGeneralProperties = buffer.toByteArray();

                //create the version bean, and populate with the data
                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setModel(model);
                version.setApplication(application);
                version.setNameMapperProperties(rawNameMapper);
                version.setDiagrams(diagrams);
                version.setCube(cube);
                version.setSchemaDDLs(schema);
                version.setDmsDDLs(dms);
                version.setUdfJars(udf);
                version.setDeploymentOptions(rawDeploymentOptions);
                version.setGeneralProperties(rawGeneralProperties);

                // Every new version starts with current state "inactive" and integration status
                // "Consistent", whatever a replaced provisional version held.
                version.setCurrentState("inactive");
                version.setIntegrationStatus("Consistent");

                //add the version data to the database
                lifecycleAccess.addOrUpdateRepositoryVersion(version);

                //ensure that the codegen version is stored in the deployment properties
                if (generatorVersion != null) {
                    try{
                        // The caller's deployment options were stored above. They are read back,
                        // KEY_CODEGEN_VERSION is added or overwritten, and the whole set is
                        // written again, so any caller-supplied value for that key is replaced by
                        // generatorVersion.
                        Properties props = getDeploymentOptions(modelID, versionDate);

                        if(props == null)
                            props = new Properties();

                        props.setProperty(KEY_CODEGEN_VERSION, generatorVersion);
                        // A failure of this read-modify-write reaches the caller as an
                        // SQLException carrying only the original exception's text, even though
                        // this method also declares IOException.
                        setDeploymentOptions(modelID, versionDate, props);
		            }catch (LifecycleVersionNotFoundException lvnfe) {
				        // Should never happen since the version was added above
				        throw new SQLException(lvnfe.toString());
		            }catch (IOException ioe) {
				        //This should never happen
				        throw new SQLException(ioe.toString());
		            }
		        }

                //create all the bean data for the steps on the version
                for(LifecycleStepBean step : steps) {
                        // Each step becomes its own repository row keyed by model, version date
                        // and step name. Run times pass into UTCDate as milliseconds; a null time
                        // stays null.
                        RepositoryStepBean repoStep = new RepositoryStepBean(modelID, versionDate, step.getStepName());
                        repoStep.setLastSuccessRunTime((step.getLastSuccessRunTime() != null)
                                                        ? new UTCDate(step.getLastSuccessRunTime().getTime()) : null);
                        repoStep.setLastFailRunTime((step.getLastFailRunTime() != null)
                                                        ? new UTCDate(step.getLastFailRunTime().getTime()) : null);
                        // Completion is stored as a Short 1 or 0, and readers in this class treat
                        // only exactly 1 as complete.
                        repoStep.setIsComplete(new Short(step.isComplete() ? SHORT_1 : SHORT_0));
                        repoStep.setMonitorVersion(step.getMonitorVersion());

                        lifecycleAccess.addOrUpdateRepositoryStep(repoStep);
                }
        }

        /**
         * Remove a version from the repository.
         *
         * @param modelID The model being updated.
         * @param versionDate The version being removed from the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the version is not defined in the repository.
         */
        public void removeVersion( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //off to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                // Provisional status is not checked, so both kinds of version are removed.
                lifecycleAccess.deleteRepositoryVersion(modelID, versionDate);
        }

        /**
         * List the basic attributes of all non-provisional versions of
         * all models in the repository.
         *
         * @return An array containing the essential attributes of all
         *         such versions, or <code>null</code> if there are none.
         *
         * @throws SQLException If an error occurs.
         */
        public LifecycleVersionBean[] listVersions() throws SQLException, LifecycleVersionNotFoundException {

                //get the version ID list
                String[] modelIDs = lifecycleAccess.getAllModelIds();
                if(modelIDs == null)
                        return null;

                RepositoryVersionBean version = null;
                // The version lists from the first pass are kept so the second pass walks exactly
                // the same dates. Fetching them again could return a different number and overrun
                // versionBeans.
                long[][] versionsLists = new long[modelIDs.length][];

                //calculate how many versions there are on all models
                int fullArrayIndex = 0;
                int inRetVerIndex = 0;
                for(String modelID : modelIDs) {
                        //get the list of all versions for current model ID
                        versionsLists[fullArrayIndex] = lifecycleAccess.getAllVersionsOfModel(modelID);
                        if(versionsLists[fullArrayIndex] != null){
	                        //Figure out how many are NOT prov_regis firsts.
	                        for(long versionDate : versionsLists[fullArrayIndex])
	                                if (!isProvisional(modelID, versionDate))
	                                	inRetVerIndex++;
                        }
                        // The index advances for every model, including those with no versions, to
                        // stay aligned with modelIDs.
                        fullArrayIndex++;
                }
                // Returns null, not an empty array, when no model has a non-provisional version.
                if (inRetVerIndex==0)
                	return null;

                // build the version bean array for caller
                LifecycleVersionBean[] versionBeans = new LifecycleVersionBean[inRetVerIndex];                
                fullArrayIndex = 0;
                inRetVerIndex = 0;
                for(String modelID : modelIDs) {
                        //iterate versions for the model, if it still has a list
                        if(versionsLists[fullArrayIndex] != null)
                        for(long versionDate : versionsLists[fullArrayIndex]) {
                        	if (!isProvisional(modelID, versionDate)){
		                        //extract the basic version bean
        		                version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
        		                // Stays null when the deployment options lack KEY_CODEGEN_VERSION.
        		                // An IOException while loading them is rethrown as SQLException
        		                // with the original text.
        		                String codeGenVersion = null;
        		                try{
        		                    Properties props = getDeploymentOptions(modelID, versionDate);
        		                    if(props != null)
        		                        codeGenVersion = props.getProperty(KEY_CODEGEN_VERSION, null);
        		                }catch (IOException ioe) {
        		                	//This should never happen
        		                	throw new SQLException(ioe.toString());
        		                }
                        		// listSteps does its own existence check and step query for each
                        		// version, so the cost grows with the number of versions. It
                        		// yields null for a version with no steps.
                        		versionBeans[inRetVerIndex++] = new LifecycleVersionBean(modelID, 
												             versionDate,
								             version.getCurrentState(),
								             version.getTargetState(),
								             version.getApplication(),
								             codeGenVersion,
								             listSteps(modelID, versionDate));
                        	}
                        } 

                        fullArrayIndex++;
                }
                return versionBeans;
        }


        /**
         *
         * @param modelID A valid modelID.
         *
         * @return An array containing the essential attributes of all the
         *         non-provisional versions (in this model) in the repository,
         *         or <code>null</code> if there are none.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If a version is not defined in the repository.
         * @throws LifecycleModelNotFoundException If the model is not defined in the repository.
         */
        public LifecycleVersionBean[] listVersions(String modelID) throws SQLException, LifecycleVersionNotFoundException, LifecycleModelNotFoundException {

                //get the version ID list
                long[] versions = lifecycleAccess.getAllVersionsOfModel(modelID);
                // As in listIntegration, a null version list is reported as a missing model, while
                // a model whose versions are all provisional gives null.
                if(versions == null)
                        throw new LifecycleModelNotFoundException(modelID);

                //calculate how many real versions (i.e. not prov_regis firsts) there are on this model
                int count = 0;
                for(long version : versions)
                        if (!isProvisional(modelID, version))
                                count++;
                if (count==0)
                	return null;

                //build the version bean array for caller
                int inRetVerIndex = 0;
                LifecycleVersionBean[] versionBeans = new LifecycleVersionBean[count];                

                for(long versionDate : versions) {
                	if (!isProvisional(modelID, versionDate)){
                		//Extract the basic version bean
        		        RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
        		        String codeGenVersion = null;
        		        try{
        		            Properties props = getDeploymentOptions(modelID, versionDate);
        		            if(props != null)
        		                codeGenVersion = props.getProperty(KEY_CODEGEN_VERSION, null);
        		        }catch (IOException ioe) {
        		        	//This should never happen
        		        	throw new SQLException(ioe.toString());
        		        }
                		versionBeans[inRetVerIndex++] = new LifecycleVersionBean(modelID, 
												         versionDate,
								         version.getCurrentState(),
								         version.getTargetState(),
								         version.getApplication(),
								         codeGenVersion,
								         listSteps(modelID, versionDate));
                	}
                }

                return versionBeans;
        }	
	
        /**
         * @param modelID A valid modelID.
         * @param versionDate The version of the model being queried.
         * @return The attributes for a version.
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public LifecycleVersionBean listVersion( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                // No provisional filter here, unlike listVersions: a provisional version is
                // returned like any other.
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                String codeGenVersion = null;
                try{
                    Properties props = getDeploymentOptions(modelID, versionDate);
                    if(props != null)
                        codeGenVersion = props.getProperty(KEY_CODEGEN_VERSION, null);
                }catch (IOException ioe) {
                	//This should never happen
                	throw new SQLException(ioe.toString());
                }

                return new LifecycleVersionBean(modelID,
                                                versionDate,
                                                version.getCurrentState(),
                                                version.getTargetState(),
                                                version.getApplication(),
                                                codeGenVersion,
                                                listSteps(modelID, versionDate));
        }

        /**
         * @param application The name of an application.
         * @return The apropriate version bean, or <code>null</code> if there is none.
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public LifecycleVersionBean listVersion( String application ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(application);
                // An application with no matching version yields null rather than
                // LifecycleVersionNotFoundException. The match is not filtered by provisional
                // status, unlike getModelID(String).
                if(version == null){
                   	return null;
                }

                String codeGenVersion = null;
                try{
                    // The version found by application supplies the model ID and date for the option
                    // and step lookups.
                    Properties props = getDeploymentOptions(version.getModelId(), version.getVersion());
                    
                    if(props != null)
                        codeGenVersion = props.getProperty(KEY_CODEGEN_VERSION, null);
                }catch (IOException ioe) {
                	//This should never happen
                	throw new SQLException(ioe.toString());
                }

                return new LifecycleVersionBean(version.getModelId(),
                		version.getVersion(),
                		version.getCurrentState(),
                		version.getTargetState(),
                		version.getApplication(),
                		codeGenVersion,
                		listSteps(version.getModelId(), version.getVersion()));
        }

        /**
         * Get the WebSphere application that packages the monitoring model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version being queried.
         *
         * @return The name of the application in which the monitoring model resides in WebSphere.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public String getApplication( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getApplication();
        }

        /**
         * Update the WebSphere application that packages the monitoring model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param application The new application name.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setApplication( String modelID, long versionDate, String application ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                // Null becomes "", so the field is always set on the bean.
                version.setApplication((application != null) ? application : "");

                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Get the current state of a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The current deployment state.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public String getCurrentState( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getCurrentState();
        }

        /**
         * Update the current state of a version of the model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param state The new deployment state.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setCurrentState( String modelID, long versionDate, String state ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                // As with the other state setters, null becomes "" and only this one field is set
                // on the bean.
                version.setCurrentState((state != null) ? state : "");

                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Update the recorded initialState, i.e. the state prior to
         * this integration.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param state The new deployment state to use as initialState.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setInitialState( String modelID, long versionDate, String state ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                // listIntegration reports the initial state whenever it is non-empty, so storing
                // "" here makes it fall back to the current state.
                version.setInitialState((state != null) ? state : "");

                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Get the target state of a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         * @return The target deployment state.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public String getTargetState( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getTargetState();
        }

        /**
         * Update the target state of a version of the model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param state The new deployment state.
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setTargetState( String modelID, long versionDate, String state ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setTargetState((state != null) ? state : "");

                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Get the integration status of a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The status of the version.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public String getIntegrationStatus( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getIntegrationStatus();
        }

        /**
         * Update the integration status for a version of the model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param status The new status.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setIntegrationStatus( String modelID, long versionDate, String status ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setIntegrationStatus((status != null) ? status : "");

                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * <p>Update the replacement version for a version of the model.</p>
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param replacementVersionDate The ID of the replacement version.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setReplacementVersion(String modelID, long versionDate, long replacementVersionDate) throws SQLException, LifecycleVersionNotFoundException {

            //do some checks, and dispatch to DBManager
            if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                    throw new LifecycleVersionNotFoundException(modelID, versionDate);

            RepositoryVersionBean vBean = new RepositoryVersionBean(modelID, versionDate);
            // listIntegration reports a null replacement as 0, so storing 0 here reads back the
            // same as never setting one.
            vBean.setReplacementVersionDate(new Long(replacementVersionDate));

            lifecycleAccess.addOrUpdateRepositoryVersion(vBean);

        }

        /**
         * <p>Determine if a stop has been requested for a version of the model.</p>
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return <code>true</code> if the <code>isStopRequested</code>
         *         attribute of the version is set.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is
         *         not defined in the repository.
         */
        public boolean isStopRequested( String modelID, long versionDate) throws SQLException, LifecycleVersionNotFoundException {

            //do some checks, and dispatch to DBManager
            RepositoryVersionBean vBean = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
            if(vBean == null)
                    throw new LifecycleVersionNotFoundException(modelID, versionDate);

            // Only a stored 1 means a stop is requested; null or any other value gives false.
            return ((vBean.getIsStopRequested() != null) && (vBean.getIsStopRequested().shortValue() == 1 ? true : false));
        }

        /**
         * Get the model definition from the repository model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The model definition.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public byte[] getModel( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getModel();
        }

        /**
         * Get the user-defined name map for a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the name mapper cannot be deserialised.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         *
         * @return The property key for each item being renamed, and the value
         *         after renaming; empty if no name map is stored.
         */
        public Properties getNames( String modelID, long versionDate ) throws SQLException, IOException, LifecycleVersionNotFoundException {

                //get the various elements of the model
                RepositoryVersionBean versionBean = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(versionBean == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                Properties nameMapper = new Properties();
                byte[] rawNameMapper = versionBean.getNameMapperProperties();
                if(rawNameMapper != null)
                        nameMapper.load(new ByteArrayInputStream(rawNameMapper));

                return nameMapper;
        }

        /**
         * Get the Cube definition from the repository model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The Cube definition of the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public byte[] getCubes( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

            //try to extract the bean data
            RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
            if(version == null)
                    throw new LifecycleVersionNotFoundException(modelID, versionDate);

            return version.getCube();
        }

        /**
         * Get the model diagrams from the repository model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The model definition diagram XML.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public byte[] getDiagrams( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getDiagrams();
        }

        /**
         * Get the schema DDL from the repository model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The database schema DDL.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public byte[] getSchema( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //try to extract the bean data
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                return version.getSchemaDDLs();
        }

        /**
         * Get the DMS DDL from the repository model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The DMS DDL.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public byte[] getDMS( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

            //try to extract the bean data
            RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
            if(version == null)
                    throw new LifecycleVersionNotFoundException(modelID, versionDate);

            return version.getDmsDDLs();
        }

        /**
         * Get the deployment options for the model, used to configure the
         * runtime artifacts of the model at deployment time.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the deployment options cannot be deserialised.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public Properties getDeploymentOptions( String modelID, long versionDate ) throws SQLException, IOException, LifecycleVersionNotFoundException {

                //try to extract the various elements of the model
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                // Never returns null: with nothing stored the result is an empty Properties.
                Properties deployment = new Properties();
                byte[] rawDeployment = version.getDeploymentOptions();
                if(rawDeployment != null)
                        deployment.load(new ByteArrayInputStream(rawDeployment));

                return deployment;
        }

        /**
         * Reset the deployment options for the model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param deployment The options to be applied to the model deployment.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the deployment options cannot be serialised.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setDeploymentOptions( String modelID, long versionDate, Properties deployment ) throws SQLException, IOException, LifecycleVersionNotFoundException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                // This replaces the whole serialised option set. To change one key, read it with
                // getDeploymentOptions, modify it and write it back, as addVersion and
                // setAlphabloxConfig do. Writing a fresh Properties drops KEY_CODEGEN_VERSION and
                // the schedule keys.
                if(deployment == null)
                        deployment = new Properties();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                deployment.store(buffer, null);
                byte[] rawDeployment = buffer.toByteArray();

                //create a bean for the new data
                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setDeploymentOptions(rawDeployment);

                //update the version
                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Get the general properties for a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the general properties cannot be deserialised.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public Properties getGeneralProperties( String modelID, long versionDate ) throws SQLException, IOException, LifecycleVersionNotFoundException {

                //try to extract the various elements of the model
                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                Properties generalProperties = new Properties();
                byte[] rawGeneralProperties = version.getGeneralProperties();
                if(rawGeneralProperties != null)
                        generalProperties.load(new ByteArrayInputStream(rawGeneralProperties));

                return generalProperties;
        }

        /**
         * Reset the general properties for a version of the model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param generalProperties The general properties to be applied to the model.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException If the general properties cannot be serialised.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setGeneralProperties( String modelID, long versionDate, Properties generalProperties ) throws SQLException, IOException, LifecycleVersionNotFoundException {

                //do some model checks before dropping into DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                if(generalProperties == null)
                        generalProperties = new Properties();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                generalProperties.store(buffer, null);
                byte[] rawGeneralProperties = buffer.toByteArray();

                //create a bean for the new data
                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setGeneralProperties(rawGeneralProperties);

                //update the version
                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Extract the target Alphablox Server configuration details for
         * a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return The configuration details of the Alphablox Server;
         *         the port is -1 if none is stored.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public LifecycleAlphabloxConfigBean getAlphabloxConfig( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
                if(version == null)
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                //extract the schedule from deployment options, defaulting to 0 hours and 1 minute
                int scheduleHours = 0;
                int scheduleMinutes = 1;
                try{
                    Properties props = getDeploymentOptions(modelID, versionDate);
                    if(props != null){
                        // A missing key falls back to 0 hours and 1 minute. A stored value that is
                        // not a decimal integer makes parseInt throw NumberFormatException, which
                        // is not caught. For example, stored "2" and "30" give scheduleHours 2 and
                        // scheduleMinutes 30.
                        scheduleHours = Integer.parseInt(props.getProperty(KEY_ABX_SCHEDULEHOURS, "0"));
                        scheduleMinutes = Integer.parseInt(props.getProperty(KEY_ABX_SCHEDULEMINUTES, "1"));
                    }
                }catch (IOException ioe) {
                	//This should never happen
                	throw new SQLException(ioe.toString());
                }

                //build the config bean
                return new LifecycleAlphabloxConfigBean(modelID, versionDate, version.getAbxHost(),
                                                        (version.getAbxPort() != null) ? version.getAbxPort().intValue() : -1,
                                                        version.getAbxUser(), version.getAbxPassword(), scheduleHours, scheduleMinutes);
        }

        /**
         * Set the Alphablox Server configurarion details for the model.
         *
         * @param config The new configuration to be applied to the model.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setAlphabloxConfig( LifecycleAlphabloxConfigBean config ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks
                String modelID = config.getModelID();
                long versionDate = config.getVersionDate();
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                //store the schedule as deployment options for the version
                try{
                    // The schedule lives in the deployment options rather than the ABX fields, and
                    // it is written first as a separate update. Host, port and credentials follow
                    // in a second write. With auto-commit on, a failure between the two leaves the
                    // new schedule stored with the old server details.
                    Properties props = getDeploymentOptions(modelID, versionDate);
                    if(props == null)
                        props = new Properties();

                    // Values are stored as decimal text, so 0 hours and 15 minutes become "0" and
                    // "15", which getAlphabloxConfig parses back.
                    props.setProperty(KEY_ABX_SCHEDULEHOURS, Integer.toString(config.getScheduleHours()));
                    props.setProperty(KEY_ABX_SCHEDULEMINUTES, Integer.toString(config.getScheduleMinutes()));
                    setDeploymentOptions(modelID, versionDate, props);

                }catch (IOException ioe) {
                	//This should never happen
                	throw new SQLException(ioe.toString());
                }

                //create a bean for the new data
                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setAbxHost((config.getHost() != null) ? config.getHost() : "");
                // The port is stored as given, including -1; getAlphabloxConfig also reports -1
                // when the field is null.
                version.setAbxPort(new Integer(config.getPort()));
                version.setAbxUser((config.getUserID() != null) ? config.getUserID() : "");
                version.setAbxPassword((config.getPassword() != null) ? config.getPassword() : "");

                //update the version
                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Get the KPI cache refresh interval of a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         * @return The refresh interval, or 0 if none is stored.
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public short getKpiCacheRefreshInterval( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

            RepositoryVersionBean version = lifecycleAccess.getRepositoryVersion(modelID, versionDate);
            if(version == null)
                    throw new LifecycleVersionNotFoundException(modelID, versionDate);

            // Returns 0 when nothing is stored, which cannot be told apart from a stored 0.
            return (version.getKpiCacheRefreshInterval() != null) ? version.getKpiCacheRefreshInterval().shortValue() : 0;
        }

        /**
         * Update the KPI cache refresh interval of a version of the model.
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param interval The refresh interval.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public void setKpiCacheRefreshInterval( String modelID, long versionDate, short interval ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                RepositoryVersionBean version = new RepositoryVersionBean(modelID, versionDate);
                version.setKpiCacheRefreshInterval(new Short(interval));

                lifecycleAccess.addOrUpdateRepositoryVersion(version);
        }

        /**
         * Clear the KPI cache.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleException If the operation does not succeed.
         */
        public void clearKpiCache() throws SQLException, LifecycleException {
            // defer to DBManager
            if (!lifecycleAccess.clearKpiCache())
                    throw new LifecycleException("LifecycleAccess.clearKpiCache failed.");
        }

        /**
         * List the steps that comprise a version of the model.
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         *
         * @return an array of the steps of the version, or <code>null</code>
         *         if there are none.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleVersionNotFoundException If the the version is not defined in the repository.
         */
        public LifecycleStepBean[] listSteps( String modelID, long versionDate ) throws SQLException, LifecycleVersionNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryVersion(modelID, versionDate))
                        throw new LifecycleVersionNotFoundException(modelID, versionDate);

                //get the steps from DBManager, if there are any defined
                RepositoryStepBean[] steps = lifecycleAccess.getRepositorySteps(modelID, versionDate);
                // Returns null rather than an empty array when the version has no steps. Otherwise
                // there is one bean per repository row in the order returned, each with its
                // deserialised result.
                if(steps == null)
                        return null;

                //wrap the repository beans in LifecycleBeans and hand back to user
                LifecycleStepBean[] stepBeans = new LifecycleStepBean[steps.length];
                int stepIndex = 0;
                for(RepositoryStepBean step : steps)
                        stepBeans[stepIndex++] = new LifecycleStepBean(modelID,
                                                                       versionDate,
                                                                       step.getStepName(),
                                                                       (step.getLastSuccessRunTime() != null) ? step.getLastSuccessRunTime().getDate() : null,
                                                                       (step.getLastFailRunTime() != null) ? step.getLastFailRunTime().getDate() : null,
                                                                       ((step.getIsComplete() != null) && (step.getIsComplete().shortValue() == 1 ? true : false)),
                                                                       step.getMonitorVersion(),
                                                                       getResult(step));

                return stepBeans;
        }

        /**
         * <p>Get the appropriate step from the model.</p>
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         * @param stepID The step being queried.
         *
         * @return the corresponding LifecycleStepBean
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public LifecycleStepBean listStep(String modelID, long versionDate, String stepID) throws SQLException, LifecycleStepNotFoundException {
            //dispatch to DBManager
            RepositoryStepBean step = lifecycleAccess.getRepositoryStep(modelID, versionDate, stepID);
            // There is no separate model or version check here: an absent model, version or step
            // all end as LifecycleStepNotFoundException.
            if(step == null)
                    throw new LifecycleStepNotFoundException(modelID, versionDate, stepID);

           //wrap the repository beans in LifecycleBeans and hand back to user
           LifecycleStepBean stepBean = new LifecycleStepBean(modelID,
                                                         versionDate,
                                                         stepID,
                                                         (step.getLastSuccessRunTime() != null) ? step.getLastSuccessRunTime().getDate() : null,
                                                         (step.getLastFailRunTime() != null) ? step.getLastFailRunTime().getDate() : null,
                                                         ((step.getIsComplete() != null) && (step.getIsComplete().shortValue() == 1 ? true : false)),
                                                         step.getMonitorVersion(),
                                                         getResult(step));

           return stepBean;
        }

        /**
         * Extract the LifecycleResultsBean from the serialisation in a repository step bean
         *
         *  @param step A complete RepositoryStepBean from this DB instance.
         *  @return The corresponding results bean, or <code>null</code> if there is
         *          none or it cannot be read.
         *
         * @throws SQLException If an error occurs.
        */
        private LifecycleResultsBean getResult( RepositoryStepBean step ) throws SQLException {

          //analyse the LifecycleStep result in the RepositoryStepBean, assuming it is present
          byte[] buffer = step.getMessage();
          LifecycleResultsBean result = null;
          // An empty array, which updateStepFailed, updateStepSucceeded and updateStepUndone all
          // store, reads back as no result without any deserialisation attempt.
          if((buffer != null) && (buffer.length != 0)) {
             try {
                     // The step message holds a Java-serialised LifecycleResultsBean. A read or
                     // class-loading failure is logged and becomes a null result rather than an
                     // exception. A stored object of another type fails the cast with a
                     // ClassCastException, which is not caught here.
                     result = (LifecycleResultsBean)(new ObjectInputStream(new ByteArrayInputStream(buffer))).readObject();
             }
             catch(IOException ioe) {
                     // Log the error and return no result
                     FFDCFilter.processException( ioe, className, "101", this );
                     LifecycleHelper.logException(log, className, "getResult( RepositoryStepBean )", ioe);
             }
             catch(ClassNotFoundException cnfe) {
                     // Shouldn't happen
                     FFDCFilter.processException( cnfe, className, "102", this );
                     LifecycleHelper.logException(log, className, "getResult( RepositoryStepBean )", cnfe);
             }
          }

          return result;
        }

        /**
         * <p>Query whether a step of a version of the model is
         * complete.</p>
         *
         * @param modelID The model being queried.
         * @param versionDate The version of the model being queried.
         * @param name The step being queried.
         *
         * @return The completeness status of the step.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public boolean isComplete( String modelID, long versionDate, String name ) throws SQLException, LifecycleStepNotFoundException {

                //try to extract the step bean from the DBManager
                RepositoryStepBean step = lifecycleAccess.getRepositoryStep(modelID, versionDate, name);
                if(step == null)
                        throw new LifecycleStepNotFoundException(modelID, versionDate, name);

                // Null or any value other than 1 counts as not complete.
                return (step.getIsComplete() != null) && (step.getIsComplete().shortValue() == 1 ? true : false);
        }

        /**
         * <p>Reset the completeness of a step of a version of the model.</p>
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param name The step being updated.
         * @param complete The new status, <code>true</code> if the step is complete.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void setComplete( String modelID, long versionDate, String name, boolean complete ) throws SQLException, LifecycleStepNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryStep(modelID, versionDate, name))
                        throw new LifecycleStepNotFoundException(modelID, versionDate, name);

                RepositoryStepBean step = new RepositoryStepBean(modelID, versionDate, name);
                // For the "register" step this is the write setProvisional relies on, so it also
                // flips the version's provisional status and whether the listing methods include
                // it.
                step.setIsComplete(new Short(complete ? SHORT_1 : SHORT_0));

                lifecycleAccess.addOrUpdateRepositoryStep(step);
        }

        /**
         * <p>Update the status of a named step in each non-provisional
         * version of the model to failing.</p>
         *
         * @param modelID The model being updated.
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the the model is not defined in the repository.
         * @throws LifecycleStepNotFoundException If the the step is not defined for each version of the model.
         */
        public void updateStepFailed( String modelID, String name ) throws SQLException, LifecycleStepNotFoundException, LifecycleModelNotFoundException {

                // Only non-provisional versions are updated. The loop throws at the first version
                // lacking this step, and versions before it are already updated unless the caller
                // has auto-commit off and rolls back.
                long versionDates[] = getVersionDates(modelID);
                if(versionDates != null)
                        for(long versionDate : versionDates)
                                updateStepFailed(modelID, versionDate, name);
        }

        /**
         * <p>Update the status of a named step in each given model version
         * to failing.</p>
         * @param integrations: an array of LifecycleIntegrationBeans
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         */
        public void updateStepFailed( LifecycleIntegrationBean[] integrations, String name ) throws SQLException, LifecycleStepNotFoundException {

            // Versions before the first one lacking the step keep their update when the exception
            // propagates. A null array throws NullPointerException.
            for (LifecycleIntegrationBean integration: integrations) {
                updateStepFailed(integration.getModelID(), integration.getVersionDate(), name);
            }
        }

        /**
         * <p>Update the status of a named step for a version of the model
         * to failing.  Note that this step only marks the failure.</p>
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void updateStepFailed( String modelID, long versionDate, String name ) throws SQLException, LifecycleStepNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryStep(modelID, versionDate, name))
                        throw new LifecycleStepNotFoundException(modelID, versionDate, name);

                //set the failure time and monitor version, and clear the message
                RepositoryStepBean step = new RepositoryStepBean(modelID, versionDate, name);
                // A failure records the time and the monitor version and empties the stored
                // result. Completion and the last success time are not set on this bean.
                step.setLastFailRunTime(new UTCDate());
                step.setMonitorVersion(LifecycleProperties.getMonitorVersion());
                step.setMessage(new byte[0]);

                lifecycleAccess.addOrUpdateRepositoryStep(step);

        }

        /**
         * <p>Update the status of a named step in each non-provisional
         * version of the model to succeeded.</p>
         *
         * @param modelID The model being updated.
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the the model is not defined in the repository.
         */
        public void updateStepSucceeded( String modelID, String name ) throws SQLException, LifecycleStepNotFoundException, LifecycleModelNotFoundException {

                // Same scope and partial-update behaviour as updateStepFailed(String, String):
                // non-provisional versions only, stopping at the first version without the step.
                long versionDates[] = getVersionDates(modelID);
                if(versionDates != null)
                        for(long versionDate : versionDates)
                                updateStepSucceeded(modelID, versionDate, name);
        }

        /**
         * <p>Update the status of a named step in each given model version
         * to succeeded.</p>
         *
         * @param integrations: an array of LifecycleIntegrationBeans
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         */
        public void updateStepSucceeded( LifecycleIntegrationBean[] integrations, String name ) throws SQLException, LifecycleStepNotFoundException {

            // Versions before the first one lacking the step keep their update when the exception
            // propagates.
            for (LifecycleIntegrationBean integration: integrations) {
                updateStepSucceeded(integration.getModelID(), integration.getVersionDate(), name);
            }
        }

        /**
         * <p>Update the status of a named step for a version of the model
         * to succeeded.  Note that this step only marks the success.</p>
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void updateStepSucceeded( String modelID, long versionDate, String name ) throws SQLException, LifecycleStepNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryStep(modelID, versionDate, name))
                        throw new LifecycleStepNotFoundException(modelID, versionDate, name);

                //set the success time and monitor version, and mark the step complete
                RepositoryStepBean step = new RepositoryStepBean(modelID, versionDate, name);
                // After a success the fail time is set to 0 ms, not null. listSteps and listStep
                // return that as a Date of 0 ms, so consumers have to treat 0 as "no failure".
                step.setLastFailRunTime(new UTCDate(0L));  //reset the fail event.
                step.setLastSuccessRunTime(new UTCDate());
                // Success also sets completion to 1. For the "register" step this turns a
                // provisional version non-provisional.
                step.setIsComplete(new Short(SHORT_1));
                step.setMonitorVersion(LifecycleProperties.getMonitorVersion());
                step.setMessage(new byte[0]);

                lifecycleAccess.addOrUpdateRepositoryStep(step);
        }

        /**
         * <p>Reset the status of a named step in each non-provisional
         * version of the model to not run.</p>
         *
         * @param modelID The model being updated.
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleModelNotFoundException If the the model is not defined in the repository.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void updateStepUndone( String modelID, String name ) throws SQLException, LifecycleStepNotFoundException, LifecycleModelNotFoundException {

                // Same scope and partial-update behaviour as updateStepFailed(String, String).
                long versionDates[] = getVersionDates(modelID);
                if(versionDates != null)
                        for(long versionDate : versionDates)
                                updateStepUndone(modelID, versionDate, name);
        }

        /**
         * <p>Reset the status of a named step in each given model version
         * to not run.</p>
         *
         * @param integrations: an array of LifecycleIntegrationBeans
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void updateStepUndone( LifecycleIntegrationBean[] integrations, String name ) throws SQLException, LifecycleStepNotFoundException {

            // Versions before the first one lacking the step keep their update when the exception
            // propagates.
            for (LifecycleIntegrationBean integration: integrations) {
                updateStepUndone(integration.getModelID(), integration.getVersionDate(), name);
            }
        }

        /**
         * <p>Reset the status of a named step for a version of the model
         * to not run.  Note that this step only marks the reset.</p>
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param name The step being updated.
         *
         * @throws SQLException If an error occurs.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void updateStepUndone( String modelID, long versionDate, String name ) throws SQLException, LifecycleStepNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryStep(modelID, versionDate, name))
                        throw new LifecycleStepNotFoundException(modelID, versionDate, name);

                //reset the run times, completion, monitor version and message
                RepositoryStepBean step = new RepositoryStepBean(modelID, versionDate, name);
                // Undo sets both run times to 0 ms, completion to 0 and the monitor version to "".
                // It also empties the message, so getResult returns null.
                step.setLastFailRunTime(new UTCDate(0L));  //reset the fail event.
                step.setLastSuccessRunTime(new UTCDate(0L));
                step.setIsComplete(new Short(SHORT_0));
                // Undo clears the monitor version to "", whereas failure and success record
                // LifecycleProperties.getMonitorVersion().
                step.setMonitorVersion("");
                step.setMessage(new byte[0]);

                lifecycleAccess.addOrUpdateRepositoryStep(step);
        }

        /**
         * <p>Set the results and diagnostics obtained by the last
         * run of a named step for a version of the model.</p>
         *
         * @param modelID The model being updated.
         * @param versionDate The version of the model being updated.
         * @param name The step to be updated.
         * @param result The results, an object implementing <code>Serializable</code>, or <code>null</code>.
         *
         * @throws SQLException If an error occurs.
         * @throws IOException if results cannot be serialised.
         * @throws LifecycleStepNotFoundException If the the step is not defined in the repository.
         */
        public void setResult( String modelID, long versionDate, String name, LifecycleResultsBean result ) throws SQLException, IOException, LifecycleStepNotFoundException {

                //do some checks, and dispatch to DBManager
                if(!lifecycleAccess.isRepositoryStep(modelID, versionDate, name))
                        throw new LifecycleStepNotFoundException(modelID, versionDate, name);

                //serialise the results
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // A result whose object graph is not Serializable makes writeObject throw
                // NotSerializableException, an IOException, before anything is written to the
                // repository.
                ObjectOutputStream resultStream = new ObjectOutputStream(buffer);
                // With a null result, only the four-byte stream header that ObjectOutputStream
                // writes on construction ends up in the buffer. getResult sees a non-empty array
                // and reaches end of stream in readObject, then logs the IOException and returns
                // null. So null still reads back as null, but each read of the step adds an FFDC
                // record.
                if(result != null)
                        resultStream.writeObject(result);

                //create a repository step for the update that updates one field
                RepositoryStepBean step = new RepositoryStepBean(modelID, versionDate, name);
                step.setMessage(buffer.toByteArray());
                lifecycleAccess.addOrUpdateRepositoryStep(step);
        }

        /**
         * <p>Set whether a model version is provisional.  Provisional versions are
         * recorded with an incomplete register step, non-provisional versions with
         * a complete one.</p>
         *
         * @param modelID An integration or start model version.
         * @param versionDate The version of the model being updated.
         * @param flag The provisional status, <code>true</code> if the version is provisional.
         * @throws SQLException If an error occurs.
         */
        public void setProvisional( String modelID, long versionDate, boolean flag ) throws SQLException {

                // Provisional is stored inverted: flag true writes 0 to the register step's
                // completion, flag false writes 1. If the version has no register step, the
                // exception is recorded and swallowed. The call then returns normally with nothing
                // stored, and the version keeps reading as provisional.
                try {
                        // defer to public method (which defers in turn to DBManager)
                        setComplete(modelID, versionDate, "register", !flag);
                }
                catch(LifecycleStepNotFoundException lsnfe) {
                        FFDCFilter.processException( lsnfe, className, "103", this );
                        LifecycleHelper.logStepNotFoundException(log, className, "setProvisional( String, long, boolean )", lsnfe);
                }
        }

        /**
         * Count the active MC instances of a given version.
         *
         * @param modelID with this model ID.
         * @param version with this version number
         */
        public int getActiveMCInstances(String modelID, long version) throws SQLException, LifecycleVersionNotFoundException{
            if(!lifecycleAccess.isRepositoryVersion(modelID, version))
                    throw new LifecycleVersionNotFoundException(modelID, version);

            return lifecycleAccess.countActiveMCs(modelID, version);
        }

        /**
         * Move the MC instances of a given version to another version
         * by running the error queue recovery.
         *
         * @param modelID with this model ID.
         * @param fromVersion from this version number
         * @param toVersion to this version number
         *
         * @return the message returned by the recovery.
         *
         * @throws LifecycleVersionException If the recovery reports a failure.
         */
        public String moveMCInstances(String modelID, long fromVersion, long toVersion, boolean fullCorrelation) throws SQLException, IOException, LifecycleVersionNotFoundException, LifecycleVersionException{
            // Both versions must exist; fromVersion is checked first, so it is the one reported
            // when both are absent.
            if(!lifecycleAccess.isRepositoryVersion(modelID, fromVersion))
                    throw new LifecycleVersionNotFoundException(modelID, fromVersion);
            if(!lifecycleAccess.isRepositoryVersion(modelID, toVersion))
                throw new LifecycleVersionNotFoundException(modelID, toVersion);

            // Both versions' models and name maps go to the recovery together with the connection
            // from getConnection(). getModel and getNames each query again and throw
            // LifecycleVersionNotFoundException if a version has gone since the checks above.
            Object[] recovery = lifecycleAccess.processErrorQueueRecovery(getModel(modelID, fromVersion), getNames(modelID, fromVersion),
                                                              getModel(modelID, toVersion), getNames(modelID, toVersion),
                                                              getConnection());

            // The recovery's element 0 is read as a Long result code and element 1 as a String
            // message; other types fail with ClassCastException. Codes 0 and 1 return the message,
            // and any other code throws LifecycleVersionException carrying it.
            long errorCode = ((Long)recovery[0]).longValue();
            if(errorCode != 1L && errorCode != 0L)
                    throw new LifecycleVersionException(modelID, fromVersion, (String)recovery[1]);

            return (String)recovery[1];
        }

        /**
         * Determine whether a model version is provisional, i.e. whether its
         * register step is incomplete.  A version without a register step is
         * treated as provisional.
         *
         * @param modelID An integration or start model version.
         * @param versionDate The version of the model being queried.
         *
         * @return The provisional status, <code>true</code> if the version is provisional.
         */
        private boolean isProvisional( String modelID, long versionDate ) throws SQLException {

                // A version counts as provisional unless its "register" step exists and reads as
                // complete. A version with no register step stays provisional, so every listing
                // method that filters with this helper leaves it out. Each call costs one step
                // lookup, and when the step is absent it also costs an FFDC record and a log
                // entry.
                boolean result = true;

                try {
                        // isComplete treats only a stored value of exactly 1 as complete, so a
                        // register step holding null or any other value also makes the version
                        // provisional.
                        result = !isComplete(modelID, versionDate, "register");
                }
                catch(LifecycleStepNotFoundException lsnfe) {
                        FFDCFilter.processException( lsnfe, className, "104", this );
                        LifecycleHelper.logStepNotFoundException(log, className, "isProvisional( String, long )", lsnfe);
                }

                return result;
        }
}
