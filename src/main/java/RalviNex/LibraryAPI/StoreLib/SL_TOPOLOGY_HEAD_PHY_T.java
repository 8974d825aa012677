/*
 * Reads a head phy entry: the phy id at byte 0, the device type at byte 1 and a short offset at
 * byte 2. The head steps 8 bytes per entry, so the last four bytes of each entry are not read
 * here.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_HEAD_PHY_T extends SL_TOPOLOGY_GENERIC_NODE{

	public SL_TOPOLOGY_HEAD_PHY_T(byte [] packet, int position){
		attachedPhyId=packet[position]; position++;
		attachedDeviceType=packet[position]; position++;
		attachedDeviceOffset=NetworkToJavaConverter.byteArrayToShort(packet, position);
	
	}

	public byte getAttachedPhyId(){return attachedPhyId;}

	public byte getAttachedDeviceType(){return attachedDeviceType;}

	public short getAttachedDeviceOffset(){return attachedDeviceOffset;}

	private byte attachedPhyId;
	private byte attachedDeviceType;
	private short attachedDeviceOffset;
	private int reserved; //TODO we have to check the size

}
