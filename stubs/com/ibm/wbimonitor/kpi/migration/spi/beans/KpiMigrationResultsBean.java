/*
 * Stand-in for an outside part (the monitor's KPI migration): the result of a KPI migration,
 * export or import — a result code (1 = success), the exported KPI document, the error and
 * the messages.
 */
package com.ibm.wbimonitor.kpi.migration.spi.beans;

public class KpiMigrationResultsBean
{
    private final long resultCode;
    private final byte[] stream;
    private final Exception error;
    private final String[] msgs;

    public KpiMigrationResultsBean(long resultCode, byte[] stream, Exception error, String[] msgs) {
        this.resultCode = resultCode;
        this.stream = stream;
        this.error = error;
        this.msgs = msgs;
    }

    public long getResultCode() {
        return resultCode;
    }

    public byte[] getStream() {
        return stream;
    }

    public Exception getError() {
        return error;
    }

    public String[] getMsgs() {
        return msgs;
    }
}
