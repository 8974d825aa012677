/*
 * Models a CD-ROM on a SAS adapter. The constructor fetches the drive record from the controller
 * through the inherited refresh, and the size, firmware state, sequence number and interface type
 * are read from that cached record.
 */
package RalviNex.SASPhysical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

/**
 * Represents a SAS CD-ROM device.
 * 
 */
public class SASCDROM extends SASPhysicalDevice implements ISASObject {

	public SASCDROM(short PDID, short deviceID, ISASObject adapter, MR_PD_ADDRESS address)
			throws VKNotRespondingException, VKOperationFailedException {
		// The adapter argument must be a SASAdapter; any other ISASObject fails this cast before
		// any command is sent.
		super(PDID, deviceID, (SASAdapter) adapter, address);
		// Needed before any getter: getInformation() is null until a refresh succeeds, and a
		// failure here aborts construction.
		refresh();
	}

	public short getID() {
		return super.getID();
	}

	public short getSeqNum() {
		return super.getInformation().getref().getseqNum();
	}

	public ISASObject next() {
		// Always null, so traversal finds no sibling from a CD-ROM.
		return null;
	}

	public ISASObject previous() {
		return null;
	}

	public ISASObject parent() {
		return super.parent();
	}

	// *********** Optional Methods ***************//
	public boolean refresh() throws VKNotRespondingException,
			VKOperationFailedException {
		
		return super.refresh();
	}

	public long getSize() {
		return super.getInformation().getrawSize();
	}

	public short getState() {
		return super.getInformation().getfwState();
	}

	public byte getDriveType() {
		// Returns the interface field as of the last refresh, not a live query.
		return getInformation().getstate_MR_PD_INFO1().getpdType_MR_PD_INFO1().getintf();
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

}
