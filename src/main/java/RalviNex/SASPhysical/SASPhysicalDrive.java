package RalviNex.SASPhysical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_INFO_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;

/**
 * Represents a SAS hard disk.
 */
public class SASPhysicalDrive extends SASPhysicalDevice implements ISASObject {

	/**
	 * Builds the disk and refreshes it at once, so getInformation() holds its device info as soon
	 * as construction returns; a failed first refresh makes the constructor throw.
	 */
	public SASPhysicalDrive(short PDID, short deviceID, SASAdapter adapter, MR_PD_ADDRESS address)
			throws VKNotRespondingException, VKOperationFailedException {
		super(PDID, deviceID, adapter, address);
		refresh();
	}

	public short getSeqNum() {
		// The sequence number from the reference in the disk's device info.
		return super.getInformation().getref().getseqNum();
	}

	/**
	 * The coerced size, in blocks: the part of the disk that arrays use.
	 */
	public long getSize() {
		return super.getInformation().getcoercedSize();
	}

	/**
	 * The firmware state of the disk.
	 */
	public short getState() {
		return super.getInformation().getfwState();
	}

	/**
	 * Reads the controller's configuration and returns this disk's spare entry, with the arrays
	 * it is dedicated to.
	 *
	 * @return the disk's MR_SPARE, or null when the disk is no spare
	 */
	public MR_SPARE getDedicatedHotspareInfo() throws VKOperationFailedException,
			VKNotRespondingException, VKInvalidOperationException {
		// The configuration is read again on every call; the first spare with this device id wins.
		MR_SPARE[] mrSpare = ((SASAdapter) parent()).readSpareInfo();
		for (int i = 0; mrSpare != null && i < mrSpare.length; i++) {
			if (mrSpare[i] != null && mrSpare[i].getref().getdeviceId() == getDeviceId()) {
				return mrSpare[i];
			}
		}
		return null;
	}

	/**
	 * Asks the controller for the partitions on this disk (command type 2, opcode 1: the device ID
	 * in the first two bytes of the reference, the OS drive number as an int in its last four).
	 *
	 * @param osDriveNumber the number the operating system gives the disk
	 * @return the partition information the controller reports
	 */
	public SL_PARTITION_INFO_T getPartitionInfo(int osDriveNumber)
			throws VKOperationFailedException {
		// Bytes 2 and 3 of the reference stay zero.
		byte[] reserved = new byte[8];
		NetworkToJavaConverter.shortTobyteArray(getDeviceId(), reserved, 0);
		NetworkToJavaConverter.intToByteArray(osDriveNumber, reserved, 4);
		SimpleCommandPacket scPack = new SimpleCommandPacket(
				(byte) 2, (byte) 1,
				((SASAdapter) parent()).getCtrlID(), reserved, SL_PARTITION_INFO_T.PARTITION_INFO_LENGTH);
		NetworkDataPacket nwDataPack = new NetworkDataPacket(scPack
				.getByteArray());

		try {
			processCommand(nwDataPack);
			byte[] partInfoBuff = nwDataPack.getDataBuffer();

			// The reply status is the int at offset 0; a nonzero status becomes the exception's
			// code.
			int ret = NetworkToJavaConverter.byteArrayToInt(partInfoBuff);
			if (ret != 0) {
				throw new VKOperationFailedException(ret);
			}

			// The partition information starts after the 44-byte reply header.
			return new SL_PARTITION_INFO_T(partInfoBuff, SimpleCommandPacket.HEADER_SIZE);
		} catch (IOException e) {
			// I/O, protocol and invalid-operation errors all become code 4096, as in
			// SASArray.readConfiguration.
			throw new VKOperationFailedException(4096);
		} catch (VivaldiFrameworkProtocolErrorException e) {
			throw new VKOperationFailedException(4096);
		} catch (VKInvalidOperationException e) {
			throw new VKOperationFailedException(4096);
		}
	}
}
