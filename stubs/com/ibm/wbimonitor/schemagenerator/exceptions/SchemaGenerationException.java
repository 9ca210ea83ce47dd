/*
 * Stand-in for an outside part (the monitor's schema generator): the exception it throws when
 * generating the union-view DDL of a model fails.
 */
package com.ibm.wbimonitor.schemagenerator.exceptions;

public class SchemaGenerationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SchemaGenerationException(String message) {
        super(message);
    }
}
