package RalviNex.ConfigurationHelpers;

/**
 * One RAID level that can be made on the selected array holes, with the smallest and largest size
 * (in MB) that it can take there.
 */
public class RAIDLevelAndSize
{
	/**
	 * @param guiRAIDLevel	RAID level as the GUI knows it: the primary level, with 0x40 set for the
	 * 						spanned levels (64 = 00, 65 = 10, 69 = 50, 70 = 60); 17 is RAID 1E
	 * @param minSize		smallest size in MB
	 * @param maxSize		largest size in MB
	 */
	public RAIDLevelAndSize(byte guiRAIDLevel, long minSize, long maxSize)
	{
		this.guiRAIDLevel = guiRAIDLevel;
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	public byte getGUIRAIDLevel()
	{
		return guiRAIDLevel;
	}

	/**
	 * The primary RAID level that the controller is given for this GUI level, as LDData derives it:
	 * the spanned flag 0x40 stripped, and 1E (17) written as level 1.
	 */
	public byte getFWPRL()
	{
		// Clearing 0x40 drops the spanned flag, e.g. 69 (0x45) gives 5 and 65 gives 1.
		byte prl = (byte)(guiRAIDLevel & (~0x40));
		// RAID 1E, spanned or not, is sent to the controller as level 1.
		if(prl == 17)
			prl = 1;
		return prl;
	}

	public long getMinSize()
	{
		return minSize;
	}

	public long getMaxSize()
	{
		return maxSize;
	}

	private byte guiRAIDLevel;
	private long minSize;
	private long maxSize;
}
