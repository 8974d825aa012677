/*
 * Replacement of the framework's client library (stubs/): sizes in 512-byte blocks and in MB.
 */
package Services;

public class KernelConstants
{
	public static final long BLOCKS_PER_MB = 2048;

	public static long BLK2MB(long blocks)
	{
		return blocks / BLOCKS_PER_MB;
	}

	public static long MB2BLK(long mb)
	{
		return mb * BLOCKS_PER_MB;
	}
}
