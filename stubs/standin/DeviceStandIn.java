/*
 * The stand-in (stubs/): one device of a stand-in controller (ControllerStandIn): a disk, an
 * enclosure, a virtual enclosure, a CD-ROM, a tape or a processor, and what the controller reports
 * of it: its entry in the PD list (MR_PD_ADDRESS), its PD information (MR_PD_INFO) and its SCSI
 * inquiry data. The bytes go where the records' parsing constructors read them.
 */
package standin;

import Services.NetworkToJavaConverter;

import java.nio.charset.StandardCharsets;

final class DeviceStandIn
{
	static final int DISK = 0;
	static final int TAPE = 1;
	static final int PROCESSOR = 3;
	static final int CDROM = 5;
	static final int ENCLOSURE = 13;
	static final int VIRTUAL_ENCLOSURE = 31;

	static final short NO_ENCLOSURE = (short) 0xFFFF;
	/** A block is 512 bytes; a (decimal) GB of them. */
	static final long BLOCKS_PER_GB = 1000000000L / 512;
	/** Disk sizes are coerced down to a multiple of 128 MB, after 1 MB kept for the configuration. */
	private static final long COERCION_BLOCKS = 128 * 2048;
	private static final long RESERVED_BLOCKS = 2048;

	static final int PD_ADDRESS_LENGTH = 24;
	static final int PD_INFO_LENGTH = 360;
	static final int INQUIRY_LENGTH = 96;

	final short deviceId;
	final int scsiType;
	final short enclDeviceId;
	final int enclIndex;
	final int slot;
	final long rawBlocks;
	final String product;
	final long sasAddress;
	/** The controller port it is attached to. */
	final int port;
	/** The number the host's operating system gives the disk, -1 when it sees none. */
	final int osDriveNumber;
	/** Whether the disk holds a bootable partition. */
	final boolean bootable;
	/** Changes whenever the device's state does, as MR_PD_REF tells. */
	short seqNum = 1;

	DeviceStandIn(int deviceId, int scsiType, int enclDeviceId, int enclIndex, int slot, long rawBlocks,
		String product, long sasAddress, int port, int osDriveNumber, boolean bootable)
	{
		this.deviceId = (short) deviceId;
		this.scsiType = scsiType;
		this.enclDeviceId = (short) enclDeviceId;
		this.enclIndex = enclIndex;
		this.slot = slot;
		this.rawBlocks = rawBlocks;
		this.product = product;
		this.sasAddress = sasAddress;
		this.port = port;
		this.osDriveNumber = osDriveNumber;
		this.bootable = bootable;
	}

	boolean isDisk()
	{
		return scsiType == DISK;
	}

	long nonCoercedBlocks()
	{
		return Math.max(0, rawBlocks - RESERVED_BLOCKS);
	}

	long coercedBlocks()
	{
		return nonCoercedBlocks() / COERCION_BLOCKS * COERCION_BLOCKS;
	}

	/** MR_PD_ADDRESS (24): ids, enclosure index, slot, SCSI type, port bitmap, SAS addresses. */
	byte[] address()
	{
		byte[] b = new byte[PD_ADDRESS_LENGTH];
		NetworkToJavaConverter.shortTobyteArray(deviceId, b, 0);
		NetworkToJavaConverter.shortTobyteArray(enclDeviceId, b, 2);
		b[4] = (byte) enclIndex;
		b[5] = (byte) slot;
		b[6] = (byte) scsiType;
		b[7] = (byte) (port & 0xF);
		NetworkToJavaConverter.LongToByteArray(sasAddress, b, 8);
		return b;
	}

	/** Standard inquiry data: type, removable bit, version, vendor @8, product @16, revision @32. */
	byte[] inquiry()
	{
		byte[] b = new byte[INQUIRY_LENGTH];
		b[0] = (byte) (scsiType & 0x1F);
		b[1] = (byte) (scsiType == CDROM || scsiType == TAPE ? 0x80 : 0);
		b[2] = 5;
		b[3] = 2;
		b[4] = (byte) (INQUIRY_LENGTH - 5);
		text("STANDIN", b, 8, 8);
		text(product, b, 16, 16);
		text("1.00", b, 32, 4);
		return b;
	}

	/** MR_PD_INFO with the firmware state the controller's configuration gives the device. */
	byte[] info(short fwState)
	{
		byte[] b = new byte[PD_INFO_LENGTH];
		NetworkToJavaConverter.shortTobyteArray(deviceId, b, 0);
		NetworkToJavaConverter.shortTobyteArray(seqNum, b, 2);
		System.arraycopy(inquiry(), 0, b, 4, INQUIRY_LENGTH);
		b[165] = (byte) scsiType;
		b[166] = (byte) port;
		b[167] = 1;
		NetworkToJavaConverter.shortTobyteArray(fwState, b, 184);
		b[187] = 1;
		b[188] = 1;
		NetworkToJavaConverter.LongToByteArray(sasAddress, b, 192);
		NetworkToJavaConverter.LongToByteArray(rawBlocks, b, 232);
		NetworkToJavaConverter.LongToByteArray(nonCoercedBlocks(), b, 240);
		NetworkToJavaConverter.LongToByteArray(coercedBlocks(), b, 248);
		NetworkToJavaConverter.shortTobyteArray(enclDeviceId, b, 256);
		b[258] = (byte) enclIndex;
		b[259] = (byte) slot;
		b[359] = (byte) slot;
		return b;
	}

	private static void text(String s, byte[] b, int offset, int length)
	{
		byte[] t = s.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < length; i++)
			b[offset + i] = i < t.length ? t[i] : (byte) ' ';
	}
}
