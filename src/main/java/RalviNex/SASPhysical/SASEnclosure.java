/*
 * Models a SAS enclosure and rebuilds its status record on each refresh. The inherited drive
 * record is reloaded first, then the adapter's enclosure list entry for this device is read. A
 * real enclosure then gets its status by a controller command; a virtual one gets a zeroed record
 * filled with counts from the list entry. Asynchronous events trigger a refresh and are then
 * passed on to observers.
 */
package RalviNex.SASPhysical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.AENHandlerInterface;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;

public class SASEnclosure extends SASPhysicalDevice implements ISASObject,AENHandlerInterface {

	/**
	 * Status built during the current refresh; it is published to tempenclInfo only after every
	 * step succeeds.
	 */
	private SL_ENCL_STATUS_T enclInfo;
	private SL_ENCL_STATUS_T tempenclInfo;

	public SASEnclosure(short PDID, short deviceID, ISASObject adapter, MR_PD_ADDRESS address)
			throws VKNotRespondingException, VKOperationFailedException {
		super(PDID, deviceID, (SASAdapter) adapter, address);

		refresh();
	}

	public short getID() {
		return super.getID();
	}

	public short getSeqNum() {
		return super.getInformation().getref().getseqNum();
	}

	public ISASObject next() {
		return super.next();
	}

	public ISASObject previous() {
		return super.previous();
	}

	public ISASObject parent() {
		return super.parent();
	}

	// *********** Optional Methods ***************//
	public boolean refresh() throws VKNotRespondingException,
			VKOperationFailedException {

		// Runs first because the device-type check below reads getInformation(), which this call
		// reloads.
		super.refresh();

		MR_ENCL_LIST enclList;
		try {
			// request the enclosure list from the adapter
			OperationDetails operDtl = new OperationDetails(5, null);
			((SASAdapter) parent()).fireOperation(operDtl);
			// Operation code 5 leaves its result in the details' parameter, which is cast to an
			// enclosure list.
			enclList = (MR_ENCL_LIST) operDtl.getParam();
			
			// This device's list entry feeds both branches below.
			MR_ENCL_INFO enclListInfo=enclList.getEnclosure(getDeviceId());

			/*
			 * Here we need to perform a check on the SCSIDEVTYPE , if this is
			 * enclosure get the enclosure information from the controller, if
			 * this is a virtual enclosure , build the status from the
			 * enclosure list entry
			 */
			if (getInformation().getscsiDevType() != DEVICE_VIRTUAL_ENCLOSURE) {
				//An actual enclosure
				byte[] reserved = new byte[8];
				
				// The device ID fills the first two of the eight reserved bytes, naming the
				// enclosure to report on.
				NetworkToJavaConverter.shortTobyteArray(getDeviceId(), reserved, 0);
				// The response comes back in the same packet and is read after processCommand.
				SimpleCommandPacket scPack = new SimpleCommandPacket(
						(byte) 8, (byte) 1,
						((SASAdapter)parent()).getCtrlID(),
						reserved, 1028);
				NetworkDataPacket nwDataPack = new NetworkDataPacket(scPack
						.getByteArray());

				processCommand(nwDataPack);
				byte[] enclStatusBuff = nwDataPack.getDataBuffer();

				// The first int of the reply is a status code; any nonzero value, for example 12,
				// becomes the failure code unchanged.
				int ret = NetworkToJavaConverter.byteArrayToInt(enclStatusBuff);
				if (ret != 0) {
					throw new VKOperationFailedException(ret);
				}
				// The status body follows the command header, so parsing starts at HEADER_SIZE.
				enclInfo = new SL_ENCL_STATUS_T(enclStatusBuff, SimpleCommandPacket.HEADER_SIZE,enclListInfo);
			} else {
				//a virtual enclosure
				enclInfo = new SL_ENCL_STATUS_T(new byte[76], 0,
						enclListInfo);

				// we need to populate the SL_ENCL_STATUS_T based on the virtual enclosure info
				populateSL_ENCL_STATUS_TfromMR_ENCL_INFO(enclInfo,enclListInfo);
			}
			// Reached only when every step succeeded; a failed refresh leaves the earlier
			// published status in place.
			tempenclInfo = enclInfo;
		} catch (IOException e) {
			// I/O, protocol and invalid-operation errors are all reported as failure code 4096.
			throw new VKOperationFailedException(4096);
		} catch (VivaldiFrameworkProtocolErrorException e) {
			throw new VKOperationFailedException(4096);
		} catch (VKInvalidOperationException e) {
			throw new VKOperationFailedException(4096);
		}
		// As in the base refresh(), success returns true and failure is an exception.
		return true;
	}

	public long getSize() {
		return 0;
	}

	public short getState() {
		return 0;
	}

	public boolean isOperationAllowed(byte operID)
			throws IllegalArgumentException {
		return false;
	}

	@Override
	public void notifyMethod(Object msg) {
	}

	@Override
	public int fireOperation(OperationDetails operation)
			throws VKOperationFailedException, VKInvalidOperationException,
			VKNotRespondingException {
		return 0;
	}

	/*
	 * Returns the Enclosure States information
	 */
	public SL_ENCL_STATUS_T getStatusInformation() {
		// Returns the status from the last successful refresh.
		return tempenclInfo;
	}

	/*
	 * The AEN handleAEN method
	 */
	@Override
	public boolean handleAEN(Object obj) {
		MR_EVT_DETAIL mrEventDetail = (MR_EVT_DETAIL) obj;
		// The event code is 0x102000 ORed with the argument type; for example, argument type 3
		// gives 0x102003.
		NotifyObject nObj = new NotifyObject(0x102000
				| mrEventDetail.getargType(), mrEventDetail);
		try {
			// Refresh failures are only printed, so observers are still notified and may read
			// stale status.
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Observable notifies observers only while the changed flag is set, so this must come
		// before notifyObservers.
		setChanged();

		notifyObservers(nObj);
		return true;
	}
	
  /**
   * Copies only the six component counts; in refresh the destination starts from a zeroed 76-byte
   * buffer, so its other fields stay zero.
   */
  public void populateSL_ENCL_STATUS_TfromMR_ENCL_INFO( SL_ENCL_STATUS_T enclDst , MR_ENCL_INFO enclSrc )
  {
	enclDst.setalarmCount(enclSrc.getalarmCount());
	enclDst.setfanCount(enclSrc.getfanCount());
	enclDst.setpsCount(enclSrc.getpsCount());
	enclDst.setsimCount(enclSrc.getSIMCount());
	enclDst.setslotCount(enclSrc.getslotCount());
	enclDst.settsCount(enclSrc.gettempSensorCount());  
  }
}
