/*
 * Parses the root record of a topology and builds its children. The constructor first records its
 * own position as the shared startpos and clears the shared address table. Offsets in every nested
 * record are then measured from this head, and expanders cached by an earlier parse are not
 * reused. It then reads an 8-byte header and sixteen 8-byte phy entries, and dispatches on each
 * entry's device type the same way the expander parser does.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_HEAD_NODE_T extends SL_TOPOLOGY_GENERIC_NODE {

	public SL_TOPOLOGY_HEAD_NODE_T(byte [] packet, int position){
		setStartpos(position);
		super.cleanUp();
		deviceType=packet[position]; position++;
		position=position+1;
		totalSize=NetworkToJavaConverter.byteArrayToShort(packet, position);
		position=position+2;
		position=position+3;
		numPhy=packet[position]; position++;

		//assuming we have 16 phys
		for(int i=0; i<phyList.length; i++){
			phyList[i]=new SL_TOPOLOGY_HEAD_PHY_T(packet, position);
			position=position+8;
		}

		//adding children
		children=new SL_TOPOLOGY_GENERIC_NODE[phyList.length];

		for(int i=0; i<children.length; i++){
			int childPos=phyList[i].getAttachedDeviceOffset()+startpos;
			switch (phyList[i].getAttachedDeviceType()) {
			// expander devices
			case 2:
			case 3:
				if(isInPacket(packet, childPos, 16))
					children[i]=SL_TOPOLOGY_EXPANDER_NODE_T.getInstance(packet, childPos);
				break;

			// end device
			case 4:
				if(isInPacket(packet, childPos, 1))
					children[i]=new SL_TOPOLOGY_END_DEVICE_NODE_T(packet, childPos);
				break;
				
			default:
				break;
			}
		}


	}

	public byte getDeviceType(){ return deviceType;}

	public short getTotalSize(){ return totalSize;}

	public byte getNumPhy(){ return numPhy;}

	public SL_TOPOLOGY_HEAD_PHY_T[] getPhyList(){ return phyList;}
	
	private void setStartpos(int pos){
		startpos=pos;
	}

	private static boolean isInPacket(byte[] packet, int pos, int length){
		return pos>=0 && length<=packet.length-pos;
	}

	private byte deviceType;
	private byte reserved;
	private short totalSize;
	private byte [] reserved1=new byte[3];
	private byte numPhy;
	private SL_TOPOLOGY_HEAD_PHY_T [] phyList=new SL_TOPOLOGY_HEAD_PHY_T[16];  //the phy list has a fixed size of 16

}
