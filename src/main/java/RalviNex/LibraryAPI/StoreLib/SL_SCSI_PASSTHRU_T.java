package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A SCSI pass-through: short targetId @0, byte scsiStatus @2, byte cdbLength @3, 16-byte cdb @4,
 * int dataLength @20, 32 bytes of sense data @24, then dataLength bytes of data @56. The reply is
 * the same record with scsiStatus, sense data and data filled in.
 */
public class SL_SCSI_PASSTHRU_T {

	/**
	 * 2 + 1 + 1 + 16 + 4 + 32 = 56.
	 */
	public static final int HEADER_SIZE = 56;

	public SL_SCSI_PASSTHRU_T(byte[] packet, int position) {
		targetId = NetworkToJavaConverter.byteArrayToShort(packet, position);
		scsiStatus = packet[position + 2];
		// cdbLength is held to 0..16. As a signed byte, 0x80 and above give an empty cdb.
		cdb = new byte[Math.max(0, Math.min(16, packet[position + 3]))];
		System.arraycopy(packet, position + 4, cdb, 0, cdb.length);
		int length = NetworkToJavaConverter.byteArrayToInt(packet, position + 20);
		System.arraycopy(packet, position + 24, pRequestSenseData, 0, pRequestSenseData.length);
		// Clamped to the bytes after the header, and to at least 0; the header itself must be
		// present in full.
		length = Math.max(0, Math.min(length, packet.length - position - HEADER_SIZE));
		pData = new byte[length];
		System.arraycopy(packet, position + HEADER_SIZE, pData, 0, length);
	}

	/** A request to that target, with room for dataLength bytes of data. */
	public SL_SCSI_PASSTHRU_T(short targetId, byte[] cdb, int dataLength) {
		this.targetId = targetId;
		this.cdb = cdb;
		// Zero-filled data of dataLength bytes, with status and sense data zero.
		pData = new byte[dataLength];
	}

	public byte[] getByteArray() {
		byte[] retval = new byte[HEADER_SIZE + pData.length];
		NetworkToJavaConverter.shortTobyteArray(targetId, retval, 0);
		retval[2] = scsiStatus;
		// A cdb longer than 16 bytes is cut to 16, and its length is written as 16.
		retval[3] = (byte) Math.min(16, cdb.length);
		System.arraycopy(cdb, 0, retval, 4, Math.min(16, cdb.length));
		// Written from pData, so the length always matches the data that follows the header.
		NetworkToJavaConverter.intToByteArray(pData.length, retval, 20);
		System.arraycopy(pRequestSenseData, 0, retval, 24, pRequestSenseData.length);
		System.arraycopy(pData, 0, retval, HEADER_SIZE, pData.length);
		return retval;
	}

	public short gettargetId() {
		return targetId;
	}

	public byte getscsiStatus() {
		return scsiStatus;
	}

	public byte[] getpRequestSenseData() {
		return pRequestSenseData;
	}

	public byte[] getpData() {
		return pData;
	}

	private short targetId;
	private byte scsiStatus;
	private byte[] cdb;
	private byte[] pRequestSenseData = new byte[32];
	private byte[] pData;
}
