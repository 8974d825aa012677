/*
 * Models a tape device on a SAS adapter as an ISASObject, following the same
 * construct-then-refresh pattern through SASPhysicalDevice. The constructor accepts any ISASObject
 * parent but narrows it to SASAdapter before handing it up. It then refreshes, and getDriveType
 * reads the interface field nested in the device information.
 */
package RalviNex.SASPhysical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

public class SASTape extends SASPhysicalDevice implements ISASObject {

    public SASTape(short pdID, short devID, ISASObject parent,
            MR_PD_ADDRESS address) throws VKNotRespondingException,
            VKOperationFailedException {
        // The cast throws ClassCastException during construction when parent is an ISASObject
        // other than a SASAdapter; a null parent passes the cast unchanged.
        super(pdID, devID, (SASAdapter)parent, address);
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

    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException {
        return super.refresh();
    }

    public long getSize() {
        return 0;
    }

    public short getState() {
        return 0;
    }

    /**
     * Reads the intf byte through the nested information, state and pdType structures obtained
     * from getInformation. Each link in that chain must be non-null, or a NullPointerException
     * results.
     */
    public byte getDriveType(){
        return getInformation().getstate_MR_PD_INFO1().getpdType_MR_PD_INFO1().getintf();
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
