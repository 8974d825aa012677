/*
 * Replacement of the framework's client library (stubs/): a kernel exception carrying an error code.
 */
package KernelExceptions;

public class VKOperationFailedException extends Exception
{
	private int errorCode;

	public VKOperationFailedException(int errorCode)
	{
		super("error code " + errorCode);
		this.errorCode = errorCode;
	}

	private Object errorData;

	public VKOperationFailedException(int errorCode, Object errorData)
	{
		this(errorCode);
		this.errorData = errorData;
	}

	public int GetErrorCode()
	{
		return errorCode;
	}
}
