/*
 * Replacement of the framework's client library (stubs/): the framework answered a command with
 * a protocol error.
 */
package Framework.Network;

public class VivaldiFrameworkProtocolErrorException extends Exception
{
	public VivaldiFrameworkProtocolErrorException(int errorCode)
	{
		super("framework protocol error " + errorCode);
	}
}
