package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A storage command buffer: a 44-byte header (int status @0, set by the reply; byte command type
 * @4; byte opcode @5; int controller id @8; 8-byte reference @20; int data length @32), then the
 * data @44. The data length is both what is sent and the reply size asked for; the reply comes
 * back in the same layout, its payload @44.
 */
public class SimpleCommandPacket {

	public static final int HEADER_SIZE = 44;

	public SimpleCommandPacket(byte cmdType, byte opcode, int ctrlId, int size) {
		this(cmdType, opcode, ctrlId, null, size, null);
	}

	public SimpleCommandPacket(byte cmdType, byte opcode, int ctrlId, byte[] reference, int size) {
		this(cmdType, opcode, ctrlId, reference, size, null);
	}

	/** data may be null (nothing to send, only a reply of datasz bytes asked for). */
	public SimpleCommandPacket(byte cmdType, byte opcode, int ctrlId, byte[] reference, int datasz, byte[] data) {
		// The larger of the asked size and the data, so the buffer holds both: datasz 512 with 16
		// data bytes gives 512.
		int dataLength = Math.max(datasz, data == null ? 0 : data.length);
		buffer = new byte[HEADER_SIZE + dataLength];
		// The status int at 0 stays zero until the reply sets it.
		buffer[4] = cmdType;
		buffer[5] = opcode;
		NetworkToJavaConverter.intToByteArray(ctrlId, buffer, 8);
		if (reference != null) {
			// At most 8 reference bytes are taken; a shorter reference leaves the rest zero.
			System.arraycopy(reference, 0, buffer, 20, Math.min(8, reference.length));
		}
		// One length serves both as the size sent and as the reply size asked for.
		NetworkToJavaConverter.intToByteArray(dataLength, buffer, 32);
		if (data != null) {
			System.arraycopy(data, 0, buffer, HEADER_SIZE, data.length);
		}
	}

	public byte[] getByteArray() {
		// Returns the buffer itself, not a copy.
		return buffer;
	}

	private byte[] buffer;
}
