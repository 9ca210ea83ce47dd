// Stand-in for the application-server host: base of a server install/uninstall extension task.
// The host instantiates the subclass by class name, hands it the scheduler and calls performTask().
package com.ibm.websphere.management.application.task;

import com.ibm.websphere.management.application.Scheduler;
import com.ibm.websphere.management.exception.AdminException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

public abstract class AbstractTask
{
	private static final AtomicLong sequence = new AtomicLong();

	protected Scheduler scheduler;
	protected Locale locale = Locale.getDefault();
	protected ResourceBundle bundle;

	public void setScheduler(Scheduler scheduler)
	{
		this.scheduler = scheduler;
	}

	public abstract boolean performTask() throws AdminException;

	/** An event of type status whose message is the bundle text of msgKey, with msgKey as user data. */
	protected Notification createNotification(String status, String msgKey, Object[] args)
	{
		String text = msgKey;
		if (bundle != null && bundle.containsKey(msgKey)) text = MessageFormat.format(bundle.getString(msgKey), args);
		Notification n = new Notification(status, getClass().getName(), sequence.incrementAndGet(), text);
		n.setUserData(msgKey);
		return n;
	}
}
