package com.ibm.wbimonitor.lifecycle;

import com.ibm.wbimonitor.lifecycle.spi.LifecycleVersionDate;
import com.ibm.wbimonitor.lifecycle.spi.beans.LifecycleResultsBean;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleModelNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleStepNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionExistsException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionIntegrationException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionNotFoundException;
import com.ibm.wbimonitor.lifecycle.spi.exceptions.LifecycleVersionSchemaExistsException;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.ws.ffdc.FFDCFilter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * MEMO: Use these helper methods for logging only.  Methods that log messages
 * usually return a LifecycleResultsBean object, therefore these methods should
 * generally be the last call in a method.
 */
public class LifecycleHelper {
	/**
	 * All members are static. Beans built here carry 1L when a step completed and -1L when it was
	 * refused or failed. When a caller passes in an existing bean, only its message list grows;
	 * its result code and exception stay as they were.
	 */
	public final static String COPYRIGHT = "(C) Copyright IBM Corporation 2006, 2008."; //$NON-NLS-1$

	/**
	 * This method will log a lifecycle step completed message (LC0111) for the specified
	 * step and model ID.  This method will also return the specified
	 * LifecycleResultsBean object with the "msg" array augmented with the message that
	 * was just logged.  If the LifecycleResultsBean object is null, then one will be
	 * created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add message to (may be null).
	 * @param modelID the model ID.
	 * @param step a simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logStepCompleted(Logger l, String c, String m, LifecycleResultsBean r,
			String modelID, String step) {
		
		// This overload has no version date, so "*" fills that slot of LC0111. The versioned
		// overload below fills it with the formatted date.
		String msg = LifecycleMessages.getMessage("LC0111", new Object[] { modelID, "*", step }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (l.isLoggable(Level.INFO)) {
			l.logp(Level.INFO, c, m, msg);
		}
		// An existing bean keeps its own result code, so appending a completion message to a bean
		// that already failed leaves it at -1L.
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			// A new bean reports success as 1L, carries no exception and holds only this message.
			r = new LifecycleResultsBean(1L,null,new String[]{msg});
		}
		return r;
	}
	
	/**
	 * This method will log a lifecycle step completed message (LC0111) for the specified
	 * step, model ID, and version date.  This method will also return the specified
	 * LifecycleResultsBean object with the "msg" array augmented with the message that
	 * was just logged.  If the LifecycleResultsBean object is null, then one will be
	 * created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add message to (may be null).
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @param step a simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logStepCompleted(Logger l, String c, String m, LifecycleResultsBean r,
			String modelID, long versionDate, String step) {
		
		// LifecycleVersionDate.format turns the long version date into the text placed in the
		// second slot of LC0111.
		String msg = LifecycleMessages.getMessage("LC0111", new Object[] { modelID, LifecycleVersionDate.format(versionDate), step }); //$NON-NLS-1$
		if (l.isLoggable(Level.INFO)) {
			l.logp(Level.INFO, c, m, msg);
		}
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			r = new LifecycleResultsBean(1L,null,new String[]{msg});
		}
		return r;
	}

	/**
	 * This method will log a lifecycle step not allowed message (LC0112) for the specified
	 * step and model ID.  This method will also return the specified
	 * LifecycleResultsBean object with the "msg" array augmented with the message that
	 * was just logged.  If the LifecycleResultsBean object is null, then one will be
	 * created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add message to (may be null).
	 * @param modelID the model ID.
	 * @param step a simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @param state the state of the current model (used to determine when step is not allowed).
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logStepNotAllowed(Logger l, String c, String m, LifecycleResultsBean r,
			String modelID, String step, String state) {
		
		// "*" again fills the version date slot. The fourth argument is the model state exactly as
		// the caller gave it.
		String msg = LifecycleMessages.getMessage("LC0112", new Object[] { modelID, "*", step, state }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			// A refusal counts as a failure, so a new bean gets -1L. It carries no exception,
			// since nothing was thrown.
			r = new LifecycleResultsBean(-1L,null,new String[]{msg});
		}
		return r;
	}
	
	/**
	 * This method will log a lifecycle step not allowed message (LC0112) for the specified
	 * step, model ID, and version date.  This method will also return the specified
	 * LifecycleResultsBean object with the "msg" array augmented with the message that
	 * was just logged.  If the LifecycleResultsBean object is null, then one will be
	 * created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add message to (may be null).
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @param step a simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @param state the state of the current model (used to determine when step is not allowed).
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logStepNotAllowed(Logger l, String c, String m, LifecycleResultsBean r,
			String modelID, long versionDate, String step, String state) {
		
		// Same slots as the unversioned form, with the formatted version date in the second
		// position.
		String msg = LifecycleMessages.getMessage("LC0112", new Object[] { modelID, LifecycleVersionDate.format(versionDate), step, state }); //$NON-NLS-1$
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			r = new LifecycleResultsBean(-1L,null,new String[]{msg});
		}
		return r;
	}

	/**
	 * This method will log a lifecycle step failed message (LC0113) for the specified
	 * step, model ID, and specified Exception.  This method will also
	 * return the specified LifecycleResultsBean object with the "msg" array augmented
	 * with the message that was just logged.  If the LifecycleResultsBean object is null,
	 * then one will be created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add message to (may be null).
	 * @param modelID the model ID.
	 * @param step a simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @param e the Exception that caused the failure.
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logStepFailed(Logger l, String c, String m, LifecycleResultsBean r,
			String modelID, String step, Exception e) {
		
		// getErrorCause turns a null exception into "?", so e may be null here.
		String msg = LifecycleMessages.getMessage("LC0113",  //$NON-NLS-1$
				new Object[] { modelID, "*", step, getErrorCause(e) }); //$NON-NLS-1$
		
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		// ee stays null when e is null, so a new bean then carries no exception.
		Exception ee = null;
		if (e != null) {
			if (e instanceof SQLException) {
				// Copy the SQLException, using the error cause as its message.
				String sqlState = ((SQLException)e).getSQLState();
				int errorCode = ((SQLException)e).getErrorCode();
				// The copy keeps the SQLState and vendor error code but not the original's stack
				// trace or chained exceptions. If the original has a null message, the copy's
				// message is the original's toString text.
				ee = new SQLException(getErrorCause(e),sqlState,errorCode);
			}
			else {
				ee = e;
			}
		}
		// With an existing bean, ee is built but dropped: only the message is appended.
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			// ee replaces e here, so the bean's exception is the copy, not the original
			// SQLException.
			r = new LifecycleResultsBean(-1L,ee,new String[]{msg});
		}
		return r;
	}
	
	/**
	 * This method will log a lifecycle step failed message (LC0113) for the specified
	 * step, model ID, version date, and specified Exception.  This method will also
	 * return the specified LifecycleResultsBean object with the "msg" array augmented
	 * with the message that was just logged.  If the LifecycleResultsBean object is null,
	 * then one will be created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add message to (may be null).
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @param step a simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @param e the Exception that caused the failure.
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logStepFailed(Logger l, String c, String m, LifecycleResultsBean r,
			String modelID, long versionDate, String step, Exception e) {
		
		String msg = LifecycleMessages.getMessage("LC0113",  //$NON-NLS-1$
				new Object[] { modelID, LifecycleVersionDate.format(versionDate), step, getErrorCause(e) });
		
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			// This overload stores e as passed, with no SQLException copy.
			r = new LifecycleResultsBean(-1L,e,new String[]{msg});
		}
		return r;
	}

	/**
	 * This method will log a lifecycle IllegalArgumentException message (LC0010) for the specified
	 * method, and specified IllegalArgumentException.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that
	 * was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the IllegalArgumentException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logIllegalArgumentException(Logger l, String c, String m, IllegalArgumentException e) {
		
		// A null e yields "?". A non-null e whose message is null passes null as the argument,
		// because getErrorCause's toString fallback is not used here.
		String msg = LifecycleMessages.getMessage("LC0010", e == null ? "?" : e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		// The bean keeps e, which may be null.
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle exception message (LC0012) for the
	 * specified Exception.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that
	 * was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the Exception to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logException(Logger l, String c, String m, Exception e) {
		
		// getErrorCause supplies the text, so an exception without a message is reported by its
		// toString form.
		String msg = LifecycleMessages.getMessage("LC0012", getErrorCause(e)); //$NON-NLS-1$
		
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		// The bean keeps e as passed, alongside the message built from it.
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}

	/**
	 * This method will log a lifecycle Alphablox connector exception message (LC0160) and return a
	 * LifecycleResultsBean object. If the exception was due to the instance being non-secure 
	 * the error message that is posted is LC0162.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the ConnectorException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logAlphabloxConnectorException(Logger l, String c, String m, ConnectorException e) {
		String msg;
		// Only an exact match of the message "isSecurityEnabled=false" selects LC0162, which takes
		// no arguments. Any other message, a null message or a null e gets LC0160 with the error
		// cause.
		if ((e != null) && "isSecurityEnabled=false".equals(e.getMessage())) {	//$NON-NLS-1$
				msg = LifecycleMessages.getMessage("LC0162", null);				 //$NON-NLS-1$
		} else {
			msg = LifecycleMessages.getMessage("LC0160", getErrorCause(e));		 //$NON-NLS-1$
		}
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a message (LC0161) indicating we failed to lookup the 
	 * Alphablox Config MBean over JMX.  The LifecycleResultsBean with the msg of LC0161 is returned.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the Exception that is the cause of the failure.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logAlphabloxConfigMBeanNotFound(Logger l, String c, String m, Exception e) {
		// toString puts the class name before any message, e.g. "java.io.IOException: refused",
		// rather than the bare message that getErrorCause would give.
		String msg = LifecycleMessages.getMessage("LC0161", new Object[] { e == null ? "?" : e.toString() }); //$NON-NLS-1$ //$NON-NLS-2$ 
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		// The exception appears only as text. The returned bean holds null rather than e, and no
		// stack trace is traced.
		return new LifecycleResultsBean(-1L,null,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle model not found exception message (LC0003) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleModelNotFoundException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logModelNotFoundException(Logger l, String c, String m, LifecycleModelNotFoundException e) {

		// e must not be null: its model ID is read before anything is logged, so a null e throws
		// NullPointerException.
		String msg = LifecycleMessages.getMessage("LC0003", e.getModelID()); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle model exists exception message (LC0006) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleModelExistsException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logModelExistsException(Logger l, String c, String m, LifecycleModelExistsException e) {

		String msg = LifecycleMessages.getMessage("LC0006", e.getModelID()); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle version not found exception message (LC0004) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleVersionNotFoundException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logVersionNotFoundException(Logger l, String c, String m, LifecycleVersionNotFoundException e) {

		// The model ID and version date come from the exception, not from the caller, so e must
		// not be null here either.
		String msg = LifecycleMessages.getMessage("LC0004", new Object[] { e.getModelID(), LifecycleVersionDate.format(e.getVersionDate()) }); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle version exists exception message (LC0007) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleVersionExistsException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logVersionExistsException(Logger l, String c, String m, LifecycleVersionExistsException e) {

		String msg = LifecycleMessages.getMessage("LC0007", new Object[] { e.getModelID(), LifecycleVersionDate.format(e.getVersionDate()) }); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle version schema exists exception message (LC0269) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleVersionSchemaExistsException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logVersionSchemaExistsException(Logger l, String c, String m, LifecycleVersionSchemaExistsException e) {

		// Four slots: model ID, formatted version date, then getSchema and getModelIDSchema in
		// that order.
		String msg = LifecycleMessages.getMessage("LC0269", new Object[] { e.getModelID(), LifecycleVersionDate.format(e.getVersionDate()), e.getSchema(), e.getModelIDSchema() }); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle CEI connector exception message (LC0115) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the ConnectorException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logCEIConnectorException(Logger l, String c, String m, ConnectorException e) {

		// LC0115 takes no arguments, so the details of e reach only the FINEST trace and the
		// returned bean.
		String msg = LifecycleMessages.getMessage("LC0115", null); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle version integration exception message (LC0107) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleVersionIntegrationException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logVersionIntegrationException(Logger l, String c, String m, LifecycleVersionIntegrationException e) {

		// getErrorCause(e) falls back to toString when the integration exception has no message.
		String msg = LifecycleMessages.getMessage("LC0107", new Object[] { e.getModelID(), LifecycleVersionDate.format(e.getVersionDate()), getErrorCause(e) }); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle step not found exception message (LC0005) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleStepNotFoundException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStepNotFoundException(Logger l, String c, String m, LifecycleStepNotFoundException e) {

		String msg = LifecycleMessages.getMessage("LC0005", new Object[] { e.getModelID(), LifecycleVersionDate.format(e.getVersionDate()), e.getStepName() }); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}

	/**
	 * This method will log a lifecycle step exists exception message (LC0008) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the LifecycleStepExistsException to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStepExistsException(Logger l, String c, String m, LifecycleStepExistsException e) {

		String msg = LifecycleMessages.getMessage("LC0008", new Object[] { e.getModelID(), LifecycleVersionDate.format(e.getVersionDate()), e.getStepName() }); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle no access exception message (LC0001) and return a
	 * LifecycleResultsBean object.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the Exception to log.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logNoAccessException(Logger l, String c, String m, Exception e) {

		// Any Exception is accepted; updateResult routes SQLException here.
		String msg = LifecycleMessages.getMessage("LC0001", getErrorCause(e)); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}

	/**
	 * This method will log a lifecycle rollback exception message (LC0013) with the specified
	 * Exception.  This method will also return the specified LifecycleResultsBean object
	 * with the "msg" array augmented with the message that was just logged.  If the
	 * LifecycleResultsBean object is null, then one will be created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean to add exception message to (may be null).
	 * @param e the Exception to log.
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logRollbackException(Logger l, String c, String m,
			LifecycleResultsBean r, Exception e) {
		
		String msg = LifecycleMessages.getMessage("LC0013", getErrorCause(e)); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}

		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		// An existing bean keeps its result code and exception; e is stored only in a newly
		// created bean.
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			r = new LifecycleResultsBean(-1L,e,new String[]{msg});
		}
		return r;
	}
	
	/**
	 * This method will log a lifecycle no disconnect exception message (LC0002) with the specified
	 * Exception.  This method will also return the specified LifecycleResultsBean object
	 * with the "msg" array augmented with the message that was just logged.  If the
	 * LifecycleResultsBean object is null, then one will be created.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean to add exception message to (may be null).
	 * @param e the Exception to log.
	 * @return a LifecycleResultsBean object with the "msg" array augmented with the message that was just logged.
	 */
	public static LifecycleResultsBean logNoDisconnectException(Logger l, String c, String m,
			LifecycleResultsBean r, Exception e) {
		
		String msg = LifecycleMessages.getMessage("LC0002", getErrorCause(e)); //$NON-NLS-1$

		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}

		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
		
		if (r != null) {
			r.addMsg(msg);
		}
		else {
			r = new LifecycleResultsBean(-1L,e,new String[]{msg});
		}
		return r;
	}
	
	/**
	 * This method will log a lifecycle start completed message (LC0126) with the specified
	 * logger, class name, method name, model ID and version date.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStartCompleted(Logger l, String c, String m, String modelID,
			long versionDate) {
		
		// There is no bean parameter, unlike logStepCompleted: a new success bean is always
		// returned.
		String msg = LifecycleMessages.getMessage("LC0126", new Object[] { modelID, LifecycleVersionDate.format(versionDate) });
		if (l.isLoggable(Level.INFO)) {
			l.logp(Level.INFO, c, m, msg);
		}
		return new LifecycleResultsBean(1L,null,new String[]{msg});
	}
	
	/**
	 *This method will log a lifecycle start not allowed message (LC0132) with the specified
	 * logger, class name, method name, model ID and version date.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStartNotAllowed(Logger l, String c, String m, String modelID,
			long versionDate) {
		
		String msg = LifecycleMessages.getMessage("LC0132", new Object[] { modelID, LifecycleVersionDate.format(versionDate) });
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		// A refusal carries no exception, so the bean's exception is null.
		return new LifecycleResultsBean(-1L,null,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle start failed message (LC0129) with the specified
	 * logger, class name, method name, model ID, version date and Exception.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @param e the Exception.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStartFailed(Logger l, String c, String m, String modelID,
			long versionDate, Exception e) {
		
		// The exception is both summarised in the message through getErrorCause and stored in the
		// bean.
		String msg = LifecycleMessages.getMessage("LC0129", new Object[] { modelID, LifecycleVersionDate.format(versionDate), getErrorCause(e)});
		
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}

		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle stop completed message (LC0127) with the specified
	 * logger, class name, method name, model ID and version date.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStopCompleted(Logger l, String c, String m, String modelID,
			long versionDate) {
		
		// Always a new bean with 1L; no earlier messages are carried over.
		String msg = LifecycleMessages.getMessage("LC0127", new Object[] { modelID, LifecycleVersionDate.format(versionDate) });
		if (l.isLoggable(Level.INFO)) {
			l.logp(Level.INFO, c, m, msg);
		}
		return new LifecycleResultsBean(1L,null,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle stop not allowed message (LC0133) with the specified
	 * logger, class name, method name, model ID and version date.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStopNotAllowed(Logger l, String c, String m, String modelID,
			long versionDate) {
		
		// A refusal carries no exception, so the bean's exception is null.
		String msg = LifecycleMessages.getMessage("LC0133", new Object[] { modelID, LifecycleVersionDate.format(versionDate) });
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		return new LifecycleResultsBean(-1L,null,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle stop failed message (LC0134) with the specified
	 * logger, class name, method name, model ID and version date and Exception.  This method will also return
	 * a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @param e the Exception.
	 * @return a LifecycleResultsBean object with the "msg" array containing the message that was just logged.
	 */
	public static LifecycleResultsBean logStopFailed(Logger l, String c, String m, String modelID,
			long versionDate, Exception e) {
		
		String msg = LifecycleMessages.getMessage("LC0134", new Object[] { modelID, LifecycleVersionDate.format(versionDate), getErrorCause(e)});
		
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, msg);
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}

		return new LifecycleResultsBean(-1L,e,new String[]{msg});
	}
	
	/**
	 * This method will log a lifecycle notification failed message (LC0106) with the specified
	 * logger, class name, method name and exception.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param e the Exception to log.
	 */
	public static void logNotificationFailed(Logger l, String c, String m, Exception e) {
		
		// The message is looked up only when SEVERE is enabled. Nothing is returned, so the
		// failure leaves no record beyond the log.
		if (l.isLoggable(Level.SEVERE)) {
			l.logp(Level.SEVERE, c, m, LifecycleMessages.getMessage("LC0106", getErrorCause(e)));
		}
		
		if (l.isLoggable(Level.FINEST)) {
			// In tracing, also printout a stack trace.
			l.logp(Level.FINEST, c, m, "", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * This method will extract and return the message stored in the Exception parameter.  If
	 * the message is not available, this method will return the string form of the Exception.
	 * If the Exception is null, "?" is returned.
	 */
	public static String getErrorCause(Exception e) {
		
		// Example: new IOException("disk full") yields "disk full", new IOException() yields
		// "java.io.IOException", and null yields "?".
		return e != null ? (e.getMessage() != null ? e.getMessage() : e.toString()) : "?"; //$NON-NLS-1$
	}

	/**
	 * This method will rollback the transaction represented by the specified repository
	 * manager.  If a SQLException occurs, this method will add the error message to the
	 * LifecycleResultsBean object's msg array.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param r the LifecycleResultsBean object to add exception message to.
	 * @param mgr the LifecycleRepositoryManager object representing the transaction to be rolled back.
	 */
	public static void rollback(Logger l, String c, String m, LifecycleResultsBean r,
			LifecycleRepositoryManager mgr) {

		try {
			mgr.rollback();
		} catch (SQLException e) {
			// Probe IDs 101 to 108 tell the catch sites in this class apart in FFDC output; each
			// site uses a distinct one.
			FFDCFilter.processException(e, c, "101"); //$NON-NLS-1$
			// The return value is dropped, so with a null r the rollback failure reaches only the
			// log and FFDC.
			logRollbackException(l,c,m,r,e);
		}
	}

	/**
	 * This method will update the result ("result" column) in the model repository.  The
	 * result will be set in every version of the specified model.
	 *
	 * This method will log any exceptions encountered.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID to find step for.
	 * @param step the simple name of the step -- i.e. "create", "import", "filter", "start", "stop".
	 * @param r the result to set in database.
	 * @param mgr the repository manager to use for update.
	 */
	public static void updateResult(Logger l, String c, String m,
			String modelID, String step, LifecycleResultsBean r, LifecycleRepositoryManager mgr) {

		// A null mgr makes this a no-op, with nothing logged.
		if (mgr != null) {
			try {
				// A null array of version dates means nothing is written and no commit is made.
				long[] versionDates = mgr.getVersionDates(modelID);
				if (versionDates != null) {
					for (long versionDate : versionDates) {
						mgr.setResult(modelID, versionDate, step, r);
					}
					// One commit covers every version and happens only after all setResult calls
					// succeed. If an exception occurs partway, none of the writes is committed
					// here, and this method does not roll back.
					mgr.commit();
				}
			} catch (SQLException e) {
				FFDCFilter.processException(e, c, "102"); //$NON-NLS-1$
				// The beans returned by these log helpers are discarded. These four exception
				// types are only logged and are never thrown to the caller.
				LifecycleHelper.logNoAccessException(l,c,m,e);
			} catch (IOException e) {
				FFDCFilter.processException(e, c, "103"); //$NON-NLS-1$
				LifecycleHelper.logException(l,c,m,e);
			} catch (LifecycleStepNotFoundException e) {
				FFDCFilter.processException(e, c, "104"); //$NON-NLS-1$
				LifecycleHelper.logStepNotFoundException(l,c,m,e);
			} catch (LifecycleModelNotFoundException e) {
				FFDCFilter.processException(e, c, "105"); //$NON-NLS-1$
				LifecycleHelper.logModelNotFoundException(l,c,m,e);
			}
		}
	}

	/**
	 * This method will update the result ("result" column) in the model repository for
	 * the specified step, model ID, and version date.
	 * 
	 * This method will log any exceptions encountered.
	 * 
	 * @param l the Logger object in use.
	 * @param c the class name.
	 * @param m the method name.
	 * @param modelID the model ID.
	 * @param versionDate the version date.
	 * @param step the name of the step to update.
	 * @param r the result to set in database.
	 * @param mgr the repository manager to use for update.
	 */
	public static void updateResult(Logger l, String c, String m,
			String modelID, long versionDate, String step, LifecycleResultsBean r, LifecycleRepositoryManager mgr) {

		if (mgr != null) {
			try {
				// A single version is updated and committed. On failure this method does not roll
				// back or retry.
				mgr.setResult(modelID, versionDate, step, r);
				mgr.commit();
			} catch (SQLException e) {
				FFDCFilter.processException(e, c, "106"); //$NON-NLS-1$
				LifecycleHelper.logNoAccessException(l,c,m,e);
			} catch (IOException e) {
				FFDCFilter.processException(e, c, "107"); //$NON-NLS-1$
				LifecycleHelper.logException(l,c,m,e);
			} catch (LifecycleStepNotFoundException e) {
				FFDCFilter.processException(e, c, "108"); //$NON-NLS-1$
				LifecycleHelper.logStepNotFoundException(l,c,m,e);
			}
		}
	}
}
