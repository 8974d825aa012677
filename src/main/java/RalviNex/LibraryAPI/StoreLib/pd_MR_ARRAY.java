/*
 * Represents one drive slot of an array record. A slot is taken from packet bytes, left empty, or
 * built from a PD object's device id and sequence number, then encoded back to 8 bytes.
 */
package RalviNex.LibraryAPI.StoreLib;

import RalviNex.ISASObject;

import Services.NetworkToJavaConverter;

/**
 * One drive slot of an array (8 bytes): MR_PD_REF ref @0, short fwState @4, 2 reserved. An empty
 * slot has device id 0xFFFF.
 */
public class pd_MR_ARRAY {

	public static final int SIZE = 8;

	public pd_MR_ARRAY(byte[] packet, int position) {
		ref = new MR_PD_REF(packet, position);
		fwState = NetworkToJavaConverter.byteArrayToShort(packet, position + 4);
	}

	public pd_MR_ARRAY() {
		// 0xFFFF cast to short is -1, the empty-slot marker; seqNum and fwState stay 0.
		ref = new MR_PD_REF((short) 0xFFFF, (short) 0);
	}

	/**
	 * fwState is left at 0 until setfwState is called.
	 */
	public pd_MR_ARRAY(ISASObject pd) {
		ref = new MR_PD_REF(pd.getDeviceId(), pd.getSeqNum());
	}

	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		System.arraycopy(ref.getByteArray(), 0, retval, 0, MR_PD_REF.SIZE);
		NetworkToJavaConverter.shortTobyteArray(fwState, retval, 4);
		return retval;
	}

	public MR_PD_REF getref() {
		return ref;
	}

	public short getfwState() {
		return fwState;
	}

	public void setfwState(short fwState) {
		this.fwState = fwState;
	}

	private MR_PD_REF ref;
	private short fwState;
}
