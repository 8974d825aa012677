/*
 * Parses a connector list from a packet: a count word, then up to eight 20-byte connector records
 * stored in a fixed eight-slot array.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class MR_SAS_CONNECTORS {
	public MR_SAS_CONNECTORS(byte[] packet,int position)
	{
		int rawCount = NetworkToJavaConverter.byteArrayToInt(packet, position);
		// Clamped to the range 0 to 8 so the loop never runs past connectors; a raw count of 12
		// becomes 8.
		this.setCount(Math.max(0, Math.min(rawCount, connectors.length)));
		// Skips the 4-byte count and 4 more bytes before the first record.
		position += 8;
		for(int i=0; i< count; i++)
		{
			connectors[i] = new MR_SAS_CONNECTOR_INFO(packet,position);
			position += 20;
		}
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public MR_SAS_CONNECTOR_INFO[] getConnectors() {
		return connectors;
	}
	public void setConnectors(MR_SAS_CONNECTOR_INFO[] connectors) {
		this.connectors = connectors;
	}

	private int 	count;
	private int 	reserved;
	private MR_SAS_CONNECTOR_INFO[]connectors = new MR_SAS_CONNECTOR_INFO[8];
}
