package com.ibm.wbimonitor.observationmgr.spi;

/**
 * Thrown when the observation manager cannot create a CEI configuration session or cannot carry
 * out a change of the event distribution or of a queue binding.
 */
public class MMManagementException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MMManagementException(String message) {
        super(message);
    }

    public MMManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
