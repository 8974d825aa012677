/*
 * Replacement of the framework's client library (stubs/): the status a kernel object reports.
 */
package KernelServices;

public class SimpleStatusNotification
{
	private Object source;
	private int status;
	private Object data;

	public SimpleStatusNotification(Object source, int status, Object data)
	{
		this.source = source;
		this.status = status;
		this.data = data;
	}
}
