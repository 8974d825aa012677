/*
 * Replacement of the framework's client library (stubs/): address helpers. The local host
 * address is the loopback one, so nothing reaches another machine.
 */
package Services;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class FrameworkUtilities
{
	public static String getLocalHostAddress()
	{
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public static boolean checkIfLocalAddress(String ip)
	{
		try
		{
			InetAddress addr = InetAddress.getByName(ip);
			return addr.isLoopbackAddress() || NetworkInterface.getByInetAddress(addr) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
