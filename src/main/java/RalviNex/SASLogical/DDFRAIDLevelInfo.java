package RalviNex.SASLogical;

/**
 * The RAID level of a logical drive: primary level (PRL), secondary level (SRL) and qualifier
 * (RLQ). Two are equal when all three are.
 */
public class DDFRAIDLevelInfo
{
	private byte PRL;
	private byte SRL;
	private byte RLQ;

	public DDFRAIDLevelInfo(byte prl, byte srl, byte rlq)
	{
		PRL = prl;
		SRL = srl;
		RLQ = rlq;
	}

	public byte getPRL()
	{
		return PRL;
	}

	public boolean equals(Object obj)
	{
		if(!(obj instanceof DDFRAIDLevelInfo))
			return false;

		DDFRAIDLevelInfo other = (DDFRAIDLevelInfo)obj;
		return PRL == other.PRL && SRL == other.SRL && RLQ == other.RLQ;
	}

	public int hashCode()
	{
		// PRL is not masked, so a negative PRL sign-extends over the top bits; for example PRL 1,
		// SRL 0, RLQ 0 give 0x10000.
		return (PRL << 16) | ((SRL & 0xFF) << 8) | (RLQ & 0xFF);
	}
}
