package com.ibm.wbimonitor.lifecycle.spi.exceptions;

/**
 * The database schema of the model version is already registered to another model.
 */
public class LifecycleVersionSchemaExistsException extends LifecycleVersionException
{
   private static final long serialVersionUID = -1696347518052275430L;

   private final String schema;
   private final String modelIDSchema;

   /**
    * @param modelID the model ID.
    * @param versionDate the version key.
    * @param schema the schema name.
    * @param modelIDSchema the model that owns the schema.
    */
   public LifecycleVersionSchemaExistsException( String modelID, long versionDate, String schema, String modelIDSchema )
   {
      super(modelID, versionDate, "modelID=" + modelID + " versionDate=" + versionDate + " schema=" + schema
            + " modelIDSchema=" + modelIDSchema);
      this.schema = schema;
      this.modelIDSchema = modelIDSchema;
   }

   public String getSchema()
   {
      return schema;
   }

   public String getModelIDSchema()
   {
      return modelIDSchema;
   }
}
