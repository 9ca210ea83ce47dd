package com.ibm.wbimonitor.repository.exceptions;

/**
 * Raised when dashboards cannot be imported into or removed from the repository.
 */
public class RepositoryImportException extends Exception {

        private static final long serialVersionUID = 1L;
}
