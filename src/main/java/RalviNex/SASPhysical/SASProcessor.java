/*
 * Models a physical device on a SAS adapter as an ISASObject, built on SASPhysicalDevice. The
 * constructor passes the identifiers, parent adapter and address up to the superclass and then
 * refreshes, so device data is loaded before the object is used. Later refreshes go the same way
 * through the superclass.
 */
package RalviNex.SASPhysical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

public class SASProcessor extends SASPhysicalDevice implements ISASObject {

    public SASProcessor(short pdID, short devID, SASAdapter parent,
            MR_PD_ADDRESS address) throws VKNotRespondingException,
            VKOperationFailedException {
        super(pdID, devID, parent, address);
        // Refresh runs only after super(...) has completed, as Java requires. Any exception it
        // throws escapes the constructor, so no object is created.
        this.refresh();
    }

    public short getID() {
        return 0;
    }

    public short getSeqNum() {
        return 0;
    }

    public ISASObject next() {
        return null;
    }

    public ISASObject previous() {
        return null;
    }

    public ISASObject parent() {
        return null;
    }

    /**
     * Adds nothing to the superclass refresh; its boolean result and exceptions pass straight
     * through.
     */
    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException {
        return super.refresh();
    }

    public long getSize() {
        return 0;
    }

    public short getState() {
        return 0;
    }

    public boolean isOperationAllowed(byte operation) throws IllegalArgumentException {
        return false;
    }

    public void notifyMethod(Object objNotify) {
    }

    public int fireOperation(OperationDetails oper) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException {
        return 0;
    }
}
