/*
 * Replacement of the framework's client library (stubs/): a notification passed between
 * observers; the code's bits above 20 tell its origin.
 */
package KernelServices;

public class NotifyObject
{
	private int notifyCode;
	private Object notifyObject;

	public NotifyObject(int notifyCode, Object notifyObject)
	{
		this.notifyCode = notifyCode;
		this.notifyObject = notifyObject;
	}

	public int getNotifyCode()
	{
		return notifyCode;
	}

	public Object getNotifyObject()
	{
		return notifyObject;
	}
}
