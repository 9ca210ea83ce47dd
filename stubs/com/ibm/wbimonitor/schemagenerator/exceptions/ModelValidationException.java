/*
 * Stand-in for an outside part (the monitor's schema generator): the exception it throws when
 * validating a new model version against the existing ones fails.
 */
package com.ibm.wbimonitor.schemagenerator.exceptions;

public class ModelValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ModelValidationException(String message) {
        super(message);
    }
}
