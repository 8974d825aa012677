/*
 * Reads and writes the 4-byte reference that names a PD. Both shorts are decoded with
 * NetworkToJavaConverter and encoded back at the same offsets, so a parsed reference serializes to
 * the bytes it came from.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Reference to a PD (4 bytes): short deviceId @0, short seqNum @2.
 */
public class MR_PD_REF {

	public static final int SIZE = 4;

	public MR_PD_REF(byte[] packet, int position) {
		deviceId = NetworkToJavaConverter.byteArrayToShort(packet, position);
		seqNum = NetworkToJavaConverter.byteArrayToShort(packet, position + 2);
	}

	public MR_PD_REF(short deviceId, short seqNum) {
		this.deviceId = deviceId;
		this.seqNum = seqNum;
	}

	/**
	 * Builds a fresh 4-byte array on each call; pd_MR_ARRAY and MR_SPARE copy it into their own
	 * records.
	 */
	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		NetworkToJavaConverter.shortTobyteArray(deviceId, retval, 0);
		NetworkToJavaConverter.shortTobyteArray(seqNum, retval, 2);
		return retval;
	}

	public short getdeviceId() {
		return deviceId;
	}

	public short getseqNum() {
		return seqNum;
	}

	private short deviceId;
	private short seqNum;
}
