/*
 * Builds in memory the artifacts one model version needs for registration and install, all derived
 * from the model ID, schema and version date. Two fixtures of one model share a schema but differ
 * in their monitoring-context table, so model-level scripts touch a table shared by all versions
 * and version-level scripts touch a table of their own. zip packs name/content pairs, and ear
 * writes the same model, mapper and scripts to a file under META-INF paths.
 */
package com.ibm.wbimonitor.lifecycle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The parts of one model version made for the tests: model XML, a name mapper with
 * SCHEMANAME/<modelId> and the monitoring-context table, a schema zip of Derby scripts whose tables
 * carry the version in their name, a cube zip and the model application (EAR) that holds them all.
 */
public final class ModelFixture {

    public final String modelId;
    public final String schema;
    public final long version;

    public ModelFixture(String modelId, String schema, long version) {
        this.modelId = modelId;
        this.schema = schema;
        this.version = version;
    }

    /** The version's monitoring-context instance table. */
    public String mcTable() {
        // For example schema R9DS at version 1000000000000 gives R9DS.MC_1000000000000.
        return schema + ".MC_" + version;
    }

    public byte[] model() {
        return text("<model id=\"" + modelId + "\"/>");
    }

    public byte[] nameMapper() {
        // Two properties lines: the model's schema, and MC1 as the only monitoring context, mapped
        // to the version's table.
        return text("SCHEMANAME/" + modelId + "=" + schema + "\nMCTABLE/MC1=" + mcTable() + "\n");
    }

    /**
     * The "complete" scripts hold only a comment line, while the rest create, drop or empty
     * MODEL_INFO or the version's table.
     */
    public byte[] schemaZip() throws IOException {
        return zip("derby/createModel.ddl", "CREATE TABLE " + schema + ".MODEL_INFO (NAME VARCHAR(64));\n",
                "derby/createVersion.ddl", "-- version tables\nCREATE TABLE " + mcTable() + " (ID INT);\n",
                "derby/createSchemaComplete.ddl", "-- schema complete\n",
                "derby/dropVersion.ddl", "DROP TABLE " + mcTable() + ";\n",
                "derby/dropModel.ddl", "DROP TABLE " + schema + ".MODEL_INFO;\n",
                "derby/deleteSchemaComplete.ddl", "-- schema deleted\n",
                "derby/deleteMCInstances.ddl", "DELETE FROM " + mcTable() + ";\n",
                "derby/deleteMCInstancesComplete.ddl", "-- instances deleted\n");
    }

    public byte[] cubeZip() throws IOException {
        // The $...$ markers are left as written in the cube content.
        return zip("cubes/" + modelId + ".cube", "name=" + modelId + "_" + version
                + "\nschema=$SCHEMA$\nhours=$SCHEDULEHOURS$\nminutes=$SCHEDULEMINUTES$\n",
                "cubes/" + modelId + ".xml", "<cube/>");
    }

    public byte[] monResources() {
        return text("<monResources><model id=\"" + modelId + "\" version=\"" + version
                + "\" generatorVersion=\"1.0\" supportsMultithreading=\"true\" supportsReordering=\"false\"/></monResources>");
    }

    /** Writes the model application to the folder and returns its file. */
    public File ear(File dir) throws IOException {
        // The file name carries model and version, so versions written to one folder don't
        // overwrite each other.
        File ear = new File(dir, modelId + "_" + version + ".ear");
        try (OutputStream out = new FileOutputStream(ear)) {
            // Unlike schemaZip, the EAR holds no "complete" scripts, and its cube has only name
            // and schema lines.
            out.write(zip("META-INF/monResources.xml", new String(monResources(), StandardCharsets.UTF_8),
                    "META-INF/model/" + modelId + ".mm", new String(model(), StandardCharsets.UTF_8),
                    "META-INF/namemapper/namemapper.properties", new String(nameMapper(), StandardCharsets.UTF_8),
                    "META-INF/cubes/" + modelId + ".cube", "name=" + modelId + "_" + version + "\nschema=$SCHEMA$\n",
                    "META-INF/dbscripts/derby/createModel.ddl", "CREATE TABLE " + schema + ".MODEL_INFO (NAME VARCHAR(64));\n",
                    "META-INF/dbscripts/derby/createVersion.ddl", "CREATE TABLE " + mcTable() + " (ID INT);\n",
                    "META-INF/dbscripts/derby/dropVersion.ddl", "DROP TABLE " + mcTable() + ";\n",
                    "META-INF/dbscripts/derby/dropModel.ddl", "DROP TABLE " + schema + ".MODEL_INFO;\n",
                    "META-INF/dbscripts/derby/deleteMCInstances.ddl", "DELETE FROM " + mcTable() + ";\n"));
        }
        return ear;
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A zip of the given entries: name, content, name, content, ... */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Entries come in name/content pairs; an odd count creates the last entry and then
            // throws ArrayIndexOutOfBoundsException on its missing content.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(text(namesAndContents[i + 1]));
                zip.closeEntry();
            }
        }
        // Read only after try-with-resources closes the ZipOutputStream, which finishes the
        // archive; earlier bytes would lack its end records.
        return bytes.toByteArray();
    }
}
