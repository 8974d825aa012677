package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A DCMD pass-through: a 32-byte block (int opCode @0, byte flags @4 (0x1 send the payload, 0x2
 * read it from the controller), int payload length @8, rest reserved), then the payload. The
 * reply echoes the block and carries the payload after it.
 */
public class SL_DCMD_INPUT_T {

	public static final int BLOCK_SIZE = 32;

	public SL_DCMD_INPUT_T(byte[] packet, int position) {
		opCode = NetworkToJavaConverter.byteArrayToInt(packet, position);
		// Masked to 0..255, so a flags byte of 0x80 or above is not sign-extended into the char.
		flags = (char) (packet[position + 4] & 0xFF);
		int length = NetworkToJavaConverter.byteArrayToInt(packet, position + 8);
		// Clamped to at least 0 and to the bytes after the block: a length of 100 with 40 payload
		// bytes present keeps 40.
		length = Math.max(0, Math.min(length, packet.length - position - BLOCK_SIZE));
		pData = new byte[length];
		System.arraycopy(packet, position + BLOCK_SIZE, pData, 0, length);
	}

	public byte[] getByteArray() {
		byte[] retval = new byte[BLOCK_SIZE + pData.length];
		NetworkToJavaConverter.intToByteArray(opCode, retval, 0);
		retval[4] = (byte) flags;
		// Written from pData.length rather than the value read, so a clamped length is sent back
		// clamped.
		NetworkToJavaConverter.intToByteArray(pData.length, retval, 8);
		System.arraycopy(pData, 0, retval, BLOCK_SIZE, pData.length);
		return retval;
	}

	public void setopCode(int opCode) {
		this.opCode = opCode;
	}

	public void setflags(char flags) {
		this.flags = flags;
	}

	public void setpData(byte[] pData) {
		this.pData = pData;
	}

	private int opCode;
	private char flags;
	private byte[] pData;
}
