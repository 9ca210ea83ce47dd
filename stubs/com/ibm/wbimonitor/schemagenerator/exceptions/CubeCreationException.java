/*
 * Stand-in for an outside part (the monitor's schema generator): the exception it throws when
 * generating the union cube definitions of a model fails.
 */
package com.ibm.wbimonitor.schemagenerator.exceptions;

public class CubeCreationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CubeCreationException(String message) {
        super(message);
    }
}
