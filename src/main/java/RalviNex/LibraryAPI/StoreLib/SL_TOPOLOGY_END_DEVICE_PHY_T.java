/*
 * Reads an 8-byte SAS address; the node parser steps 16 bytes per phy, so the other 8 bytes of
 * each record are not read.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_END_DEVICE_PHY_T extends SL_TOPOLOGY_GENERIC_NODE {
	public SL_TOPOLOGY_END_DEVICE_PHY_T(byte[] packet,int position)
	{
		sasAddr = NetworkToJavaConverter.byteArrayToLong(packet, position);
		position+=8;
	}

	public long getSasAddr() {
		return sasAddr;
	}

	private long 	sasAddr;				
	private int 	reserved[] 			= new int[2];
}
