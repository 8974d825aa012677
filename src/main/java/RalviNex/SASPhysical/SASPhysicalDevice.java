package RalviNex.SASPhysical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.AENHandlerInterface;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.MR_PD_INFO;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.Observable;

/**
 * This is the super class for all SAS Physical Devices. This in turn is
 * extended by Enclosure, SAS Hard Disk and SAS CD ROM.
 * 
 */
public class SASPhysicalDevice extends Observable implements 
		ISASObject,AENHandlerInterface {
	public static final short DEVICE_DIRECT = 0;
	public static final short DEVICE_PROCESSOR = 3; // processor
	public static final short DEVICE_CDROM = 5;
	public static final short DEVICE_TAPE = 1;
	public static final short DEVICE_ENCLOSURE = 13;
	public static final short DEVICE_VIRTUAL_ENCLOSURE = 31;
	public static final short DEVICE_ALL = 256;
	
	
	/**
	 * The ID is used as the object's identity, and the device ID is what goes into command
	 * packets.
	 */
	private short ID; // this is a unique running number with in the controller
						// for a particular.
	private short deviceID;

	// reference to parent
	private SASAdapter sasAdapter;

	// status and attribute related data members.
	protected MR_PD_INFO pdInfo;
	/**
	 * Getters read this copy, and it is replaced only after a reply has been read without error.
	 */
	protected MR_PD_INFO temppdInfo;

	protected MR_PD_ADDRESS pdAddress;

	/*
	 * Constructor Arguments: IN short id : The ID of the SASPhysicalDevice IN
	 * short deviceId : The DeviceID of the SASPhysicalDevice IN SASAdapter
	 * sAdapter: The reference to the parent object i.e. SASAdapter IN
	 * MR_PD_ADDRESS addr : The MR_PD_ADDRESS of the SASPhysicalDevice
	 */
	public SASPhysicalDevice(short id, short deviceid, SASAdapter sAdapter,
			MR_PD_ADDRESS addr) throws VKNotRespondingException,
			VKOperationFailedException {

		// updating local variables with the appropriate arguments.
		this.ID = id;
		this.deviceID = deviceid;
		this.sasAdapter = sAdapter;
		this.pdAddress = addr;
	}
	
	
	@Override
	public short getDeviceId(){
		return deviceID;
	}

	@Override
	public short getSeqNum() {
		return 0;
	}

	// *************Mandatory Methods******************//
	@Override
	public short getID() {
		return ID;
	}

	@Override
	public ISASObject next() {
		return null;
	}

	@Override
	public ISASObject previous() {
		return null;
	}

	/*
	 * parent Method which returns the reference to its parent.
	 */
	@Override
	public ISASObject parent() {
		return sasAdapter;
	}

	// *********************Optional Methods *************//

	/*
	 * refresh Method to refresh the current physical device information with
	 * the latest available data
	 */
	@Override
	public boolean refresh() throws VKNotRespondingException,
			VKOperationFailedException {
		// Always returns true; any failure comes out as an exception.
		createInformation();
		return true;
	}

	/*
	 * This method is common for Hard Disk as well as CD ROM , so the following
	 * are done in this method: a.Framing the commands and sending it over The
	 * framing is done here as the parts of the MR_COMMAND is common for this
	 * methods b.Created an object of MR_PD_INFO and assigned it to local
	 * variable
	 */
	private void createInformation() throws VKNotRespondingException,
			VKOperationFailedException {
		// pack the MR_COMMAND and SimpleCommandPacket, which is later returned
		// using NetworkDataPacket.
		byte[] reserved = new byte[8];
		// The device ID goes into the first two bytes of the reserved block that names the target
		// disk.
		NetworkToJavaConverter.shortTobyteArray(getDeviceId(), reserved, 0);
		SimpleCommandPacket scPack = new SimpleCommandPacket(
				(byte) 2, (byte) 0,
				sasAdapter.getCtrlID(), reserved, 516);
		NetworkDataPacket nwDataPack = new NetworkDataPacket(scPack
				.getByteArray());

		// obtained the result and returned it after doing necessary
		// comparisons.

		byte[] pdinfoBuff;
		try {
			processCommand(nwDataPack);
			pdinfoBuff = nwDataPack.getDataBuffer();

			// The reply buffer starts with an int status; nonzero means the controller rejected
			// the request, and that value is thrown.
			int ret = NetworkToJavaConverter.byteArrayToInt(pdinfoBuff);
			if (ret != 0) {
				throw new VKOperationFailedException(ret);
			}

			// The device info structure starts at byte offset 44 of the reply buffer.
			pdInfo = new MR_PD_INFO(pdinfoBuff, SimpleCommandPacket.HEADER_SIZE);
			temppdInfo = pdInfo;	
		} catch (IOException e) {
			// IOException, protocol errors and invalid operations all become failure code 4096, so
			// the caller cannot tell them apart.
			throw new VKOperationFailedException(4096);
		} catch (VivaldiFrameworkProtocolErrorException e) {
			throw new VKOperationFailedException(4096);
		} catch (VKInvalidOperationException e) {
			throw new VKOperationFailedException(4096);
		}
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public short getState() {
		return 0;
	}

	/**
	 * Takes an int, while subclasses declare isOperationAllowed(byte); the byte versions are
	 * overloads, not overrides.
	 */
	@Override

	public boolean isOperationAllowed(int operID)
			throws IllegalArgumentException {
		return false;
	}

	@Override
	public void notifyMethod(Object msg) {
	}

	/*
	 * Process command prepares and sends the command packet over the socket.
	 * And get the response from the packet received.
	 */
	public int processCommand(NetworkDataPacket nwDataPack) throws IOException,
			VKInvalidOperationException, VivaldiFrameworkProtocolErrorException {
		// All device I/O goes through the parent adapter's channel, so a device whose adapter is
		// null fails here.
		return sasAdapter.processCommand(nwDataPack);
	}

	/*
	 * Returns the MR_PD_INFO Object
	 */
	public MR_PD_INFO getInformation() {
		return temppdInfo;
	}
	
	/*
	 * Returns the MR_PD_ADDRESS Object
	 */
	public MR_PD_ADDRESS getAddress(){
		return pdAddress;
	}

	@Override
	public int fireOperation(OperationDetails operation)
			throws VKOperationFailedException, VKInvalidOperationException,
			VKNotRespondingException {
		return 0;
	}


	public String getVendorInfo() {
		// Fields of the standard SCSI inquiry data: vendor is bytes 8 to 15, product is 16 to 31,
		// revision is 32 to 35. Padding is trimmed, and the platform default charset is used.
		return new String(getInformation().getinquiryData(), 8, 8).trim();
	}


	public String getProductInfo() {

		return new String(getInformation().getinquiryData(), 16, 16).trim();
	}


	public String getProductRevisionLevel() {
		return new String(getInformation().getinquiryData(), 32, 4).trim();
	}
	
	@Override
	public boolean handleAEN(Object obj) {
		// Returns false to show the event was not handled here; SASEnclosure overrides this.
		return false;
	}
}
