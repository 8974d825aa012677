/*
 * Splits a 4-byte device word into eight role flags, one per bit from bit 0 to bit 7, each kept in
 * its own int. Bits 8 and above are read but not stored.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class SL_TOPOLOGY_DEVICE_BITMAP {
	public SL_TOPOLOGY_DEVICE_BITMAP(byte[] packet,int position)
	{
		int deviceword = NetworkToJavaConverter.byteArrayToInt(packet, position);
		// bitpos goes up by one after each flag, so the calls must stay in this order to keep each
		// role on its own bit.
		int bitpos = 0;
		// Each flag holds the masked bit, not 0 or 1: a set bit n yields 1 << n. Example: word
		// 0x05 gives SSPInitiator 1, SMPInitiator 4 and the other six 0, so callers must test for
		// nonzero rather than compare with 1.
		this.setSSPInitiator(deviceword & (1 << bitpos));
		bitpos++;
		this.setSTPInitiator(deviceword & (1 << bitpos));
		bitpos++;
		this.setSMPInitiator(deviceword & (1 << bitpos));
		bitpos++;
		this.setSATAHost(deviceword & (1 << bitpos));
		bitpos++;
		this.setSSPTarget(deviceword & (1 << bitpos));
		bitpos++;
		this.setSTPTarget(deviceword & (1 << bitpos));
		bitpos++;
		this.setSMPTarget(deviceword & (1 << bitpos));
		bitpos++;
		this.setSATADevice(deviceword & (1 << bitpos));
		bitpos++;
		
	}
	
	public int getSSPInitiator() {
		return SSPInitiator;
	}
	public void setSSPInitiator(int sSPInitiator) {
		this.SSPInitiator = sSPInitiator;	}
	
	public int getSTPInitiator() {
		return STPInitiator;
	}
	public void setSTPInitiator(int sTPInitiator) {
		this.STPInitiator = sTPInitiator;	}
	
	public int getSMPInitiator() {
		return SMPInitiator;
	}
	public void setSMPInitiator(int sMPInitiator) {
		this.SMPInitiator = sMPInitiator;	}
	
	public int getSATAHost() {
		return SATAHost;
	}
	public void setSATAHost(int sATAHost) {
		this.SATAHost = sATAHost;	}
	
	public int getSSPTarget() {
		return SSPTarget;
	}
	public void setSSPTarget(int sSPTarget) {
		this.SSPTarget = sSPTarget;	}
	
	public int getSTPTarget() {
		return STPTarget;
	}
	public void setSTPTarget(int sTPTarget) {
		this.STPTarget = sTPTarget;	}
	
	public int getSMPTarget() {
		return SMPTarget;
	}
	public void setSMPTarget(int sMPTarget) {
		this.SMPTarget = sMPTarget;	}
	
	public int getSATADevice() {
		return SATADevice;
	}
	public void setSATADevice(int sATADevice) {
		SATADevice = sATADevice;	}
	/*0: SSP initiator
	1: STP initiator
	2: SMP initiator
	3: SATA host
	4: SSP Target
	5: STP Target
	6: SMP Target
	7: SATA device*/
	
	private int SSPInitiator;
	private int STPInitiator;
	private int SMPInitiator;
	private int SATAHost;
	private int SSPTarget;
	private int STPTarget;
	private int SMPTarget;
	private int SATADevice;
	private int reserved;

}
