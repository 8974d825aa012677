/*
 * Decodes a 44-byte end device node: type, phy count, 2-byte device id, 4-byte device bitmap, 4
 * skipped bytes, then two 16-byte phy records. Nodes compare equal by device id alone.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_END_DEVICE_NODE_T  extends SL_TOPOLOGY_GENERIC_NODE {
	public SL_TOPOLOGY_END_DEVICE_NODE_T(byte[] packet,int position)
	{
		deviceType = packet[position];
		position++;
		numPhy = packet[position];
		position++;
		deviceId = NetworkToJavaConverter.byteArrayToShort(packet, position);
		position += 2;
		deviceBitMap = new SL_TOPOLOGY_DEVICE_BITMAP(packet,position);
		position+=4;
		position+=4;
		// Always reads two phy records, at offsets 12 and 28, whatever numPhy holds.
		for(int i=0; i< this.phyList.length; i++)
		{
			phyList[i] = new SL_TOPOLOGY_END_DEVICE_PHY_T(packet,position);
			position+=16;
		}
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public byte getNumPhy() {
		return numPhy;
	}

	public short getDeviceId() {
		return deviceId;
	}

	public SL_TOPOLOGY_DEVICE_BITMAP getDeviceBitMap() {
		return deviceBitMap;
	}

	public SL_TOPOLOGY_END_DEVICE_PHY_T[] getPhyList() {
		return phyList;
	}

	@Override
	public boolean equals(Object o)
	{
		// Other fields are ignored, so two nodes with the same id but different phys are equal;
		// hashCode uses the same id to stay consistent with this.
		if(!(o instanceof SL_TOPOLOGY_END_DEVICE_NODE_T)) return false;
		return ((SL_TOPOLOGY_END_DEVICE_NODE_T)o).getDeviceId() == deviceId;			
	}

	@Override	
	public  int hashCode() {
		return this.deviceId;
	}
	
	private SL_TOPOLOGY_END_DEVICE_PHY_T phyList[] = new SL_TOPOLOGY_END_DEVICE_PHY_T[2];	
	
	private byte deviceType;		
	private byte	numPhy;			
	private short	deviceId;			
	private SL_TOPOLOGY_DEVICE_BITMAP	deviceBitMap;	
	private int		reserved;		
	
}
