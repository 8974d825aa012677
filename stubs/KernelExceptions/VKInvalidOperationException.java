/*
 * Replacement of the framework's client library (stubs/): a kernel exception carrying an error code.
 */
package KernelExceptions;

public class VKInvalidOperationException extends Exception
{
	private int errorCode;

	public VKInvalidOperationException(int errorCode)
	{
		super("error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int GetErrorCode()
	{
		return errorCode;
	}
}
