/*
 * Reads one 8-byte phy entry of an expander: the device type at byte 0, the phy id at byte 1, two
 * skipped bytes, then a short offset at byte 4. The expander adds that offset to startpos to find
 * the attached device.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_EXPANDER_PHY_T extends SL_TOPOLOGY_GENERIC_NODE{

	public SL_TOPOLOGY_EXPANDER_PHY_T(byte[] packet, int position){
		attachedDeviceType=packet[position]; position++;
		attachedPhyId=packet[position]; position++;
		position=position+2;
		attachedDeviceOffset=NetworkToJavaConverter.byteArrayToShort(packet, position);
		position=position+2;
	}

	public byte getAttachedDeviceType(){return attachedDeviceType;}

	public byte getAttachedPhyId(){return attachedPhyId;}

	public short getAttachedDeviceOffset(){return attachedDeviceOffset;}

	private byte attachedDeviceType; //this is declared as an enum in c
	private byte attachedPhyId;
	private byte [] reserved=new byte[2];
	private short attachedDeviceOffset;
	private short reserved1;

}
