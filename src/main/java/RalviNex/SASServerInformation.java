package RalviNex;

/**
 * The information a storage server gives about itself (framework command 259): the system type
 * in its first byte; 4 bytes in all.
 */
public class SASServerInformation
{
	private byte systemType;

	public SASServerInformation(byte[] packet, int position)
	{
		// A packet shorter than position + 1 throws here; readInformation turns that into
		// VKNotRespondingException(5).
		systemType = packet[position];
	}

	/**
	 * RAIDParameters.getDefaultParams compares it with 4 and 8.
	 */
	public byte getSystemType()
	{
		return systemType;
	}
}
