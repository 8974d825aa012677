/*
 * Parses an expander record and, recursively, the devices attached to its phys, building a tree of
 * nodes. getInstance reads a 16-byte header and caches the node by SAS address in the shared
 * static table. It then reads one 8-byte entry per phy and follows each entry's offset, which is
 * relative to the static startpos that the head node sets. Because the table is checked before any
 * phy is read, an address met twice yields the same object and its parsing is not repeated.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_EXPANDER_NODE_T extends SL_TOPOLOGY_GENERIC_NODE{

	/**
	 * @param byte [] packet
	 * @param int position
	 * @return SL_TOPOLOGY_EXPANDER_NODE_T instance of SL_TOPOLOGY_EXPANDER_NODE_T
	 */
	public static SL_TOPOLOGY_EXPANDER_NODE_T getInstance(byte[] packet, int position){
		SL_TOPOLOGY_EXPANDER_NODE_T instance= new SL_TOPOLOGY_EXPANDER_NODE_T();

		instance.deviceType=packet[position]; position++;
		instance.numPhy=packet[position]; position++;

		position=position+2;
		instance.deviceBitMap=new SL_TOPOLOGY_DEVICE_BITMAP(packet, position);
		position=position+4;
		instance.sasAddr=NetworkToJavaConverter.byteArrayToLong(packet, position);
		
		// The node is stored before its phys and children are parsed. A path that leads back to
		// this address therefore returns this partly built instance instead of recursing again.
		if(sasAddrList.get(new Long(instance.sasAddr))==null) {//add it to the list and create children also
			sasAddrList.put(new Long(instance.sasAddr), instance);
		}
		else //skip the parsing and return the instance stored in list
			return ((SL_TOPOLOGY_EXPANDER_NODE_T)sasAddrList.get(new Long(instance.sasAddr)));
		
		position=position+Long.SIZE/8;

		// numPhy is read as unsigned and capped by the whole 8-byte entries left. With a 64-byte
		// packet, position 16 and numPhy 8, (64-16)/8 = 6 phys are read.
		int phyCount=Math.max(0, Math.min(instance.numPhy & 0xFF, (packet.length-position)/8));
		instance.phyList=new SL_TOPOLOGY_EXPANDER_PHY_T[phyCount];
		for(int i=0; i<phyCount; i++){
			instance.phyList[i]=new SL_TOPOLOGY_EXPANDER_PHY_T(packet, position);
			position=position+8;
		}

		//adding children
		instance.children=new SL_TOPOLOGY_GENERIC_NODE[phyCount];

		for(int i=0; i<instance.children.length; i++){
			int childPos=instance.phyList[i].getAttachedDeviceOffset()+startpos;
			switch (instance.phyList[i].getAttachedDeviceType()) {
			// expander devices
			case 2:
			case 3:
				// 16 bytes is the header that getInstance reads: 1+1+2 bytes, the 4-byte bitmap
				// and the 8-byte address.
				if(isInPacket(packet, childPos, 16))
					instance.children[i]=getInstance(packet, childPos);
				break;

			// end device
			case 4:
				if(isInPacket(packet, childPos, 1))
					instance.children[i]=new SL_TOPOLOGY_END_DEVICE_NODE_T(packet, childPos);
				break;
				
			default:
				// Any other device type leaves this child slot null.
				break;
			}
		}

		return instance;
	}

	private static boolean isInPacket(byte[] packet, int pos, int length){
		// The test is written as length<=packet.length-pos so that a large pos cannot overflow
		// pos+length.
		return pos>=0 && length<=packet.length-pos;
	}

	public byte getDeviceType(){ return deviceType;}

	public byte getNumPhy(){ return numPhy;}

	public SL_TOPOLOGY_DEVICE_BITMAP getDeviceBitmap(){ return deviceBitMap;}

	public long getSasAddr(){ return sasAddr;}

	public SL_TOPOLOGY_EXPANDER_PHY_T [] getPhyList(){ return phyList;}
	
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof SL_TOPOLOGY_EXPANDER_NODE_T))
			return false;
		return ((SL_TOPOLOGY_EXPANDER_NODE_T)o).getSasAddr()==sasAddr;
	}
	
	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of the address, which stays consistent with equals.
		return (int)sasAddr;
	}

	private byte deviceType;
	private byte numPhy;
	private byte [] reserved = new byte[2];
	private SL_TOPOLOGY_DEVICE_BITMAP deviceBitMap;
	private long sasAddr;
	private SL_TOPOLOGY_EXPANDER_PHY_T [] phyList;	
}
