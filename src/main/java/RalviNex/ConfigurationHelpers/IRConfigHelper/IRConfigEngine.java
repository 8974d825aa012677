/*
 * Builds a new configuration for an IR SAS adapter on top of the free-drive, new-array and
 * new-logical-drive lists shared through BaseConfigEngine. The constructor asks the adapter for
 * its drive distribution and removes free drives that hold a boot partition. createNewArray then
 * moves chosen drives from the free list into one array record, and getPossibleRAIDLevelAndSize
 * offers levels and capped sizes for it. setPrimaryDisk moves one member drive to the front, and
 * writeConfiguration sends the new arrays and logical drives to the adapter as one request.
 * primaryDiskSelected is cleared whenever an array is created or the configuration is written.
 */
package RalviNex.ConfigurationHelpers.IRConfigHelper;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigurationNotAllowedException;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.ConfigurationHelpers.InternalDataStructureCorruptionException;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.MaxConfigLimitCrossedException;
import RalviNex.ConfigurationHelpers.RAIDLevelAndSize;
import RalviNex.ConfigurationHelpers.UnsupportedConfigException;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_INFO_T;
import RalviNex.LibraryAPI.StoreLib.pci_MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.pd_MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.KernelConstants;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Holds one pending array at a time; the primary-disk methods all read the first entry of
 * newArrayCreatedList.
 */
public class IRConfigEngine extends BaseConfigEngine {

    /**
     * Both array creation and the RAID-level query reject arrays with fewer drives than this.
     */
    private static final int MIN_ROW_SIZE = 2;
    /**
     * Size cap in MB, applied to every offered size; 2097152 MB is 2 TB.
     */
    private static final long IR_MAX_LDSIZE_2TB = 2097152L;
    /**
     * Becomes true only after setPrimaryDisk succeeds, and is reset by createNewArray,
     * writeConfiguration and isPrimaryDiskSelected.
     */
    private boolean primaryDiskSelected=false;

    /**
     * Limits are checked before any drive is taken, so a rejected request leaves the free list
     * untouched. The array size is the smallest coerced size among its drives: drives of 100, 80
     * and 120 blocks give an array of 80 blocks.
     */
    @Override
	public ArrayData createNewArray(ArrayList apdList)
        throws MaxConfigLimitCrossedException,
               IlligalConfigOperationException,
               UnsupportedConfigException {
        if(apdList.size()>MAX_ROW_SIZE) {
            throw new MaxConfigLimitCrossedException();
        }

        if(actArrayObjectList.size() +newArrayCreatedList.size()>=MAX_ARRAYS) {
            throw new MaxConfigLimitCrossedException();
        }

        if(apdList.size()<MIN_ROW_SIZE) {
            throw new UnsupportedConfigException();
        }

        // Works on a shallow copy so the caller's list is never modified.
        ArrayList pdList = (ArrayList)apdList.clone();

        ListIterator li = pdList.listIterator();
        while (li.hasNext()) {
            SASPhysicalDrive pd = (SASPhysicalDrive)li.next();
            // Each drive must currently be in the free list; a drive listed twice fails on its
            // second removal, and the drives taken so far are given back.
            if(!freePDList.remove(pd)) {
                // For [A, B, A] the third removal fails with previousIndex 2, so A and B go back
                // once each.
                freePDList.addAll(pdList.subList(0, li.previousIndex()));
                throw new IlligalConfigOperationException();
            }
        }

        // Slots past the chosen drives get empty entries, so the array always holds MAX_ROW_SIZE
        // entries.
        pd_MR_ARRAY[] pdFWList = new pd_MR_ARRAY[MAX_ROW_SIZE];
        pd_MR_ARRAY mr_pd;
        long minSizeInBlocks = ((SASPhysicalDrive)pdList.get(0)).getInformation().getcoercedSize(); // initialise to size of
                                                     // the first PD
        SASPhysicalDrive pd;
        for(int i=0; i<pdList.size(); i++) {
            pd = (SASPhysicalDrive)pdList.get(i);
            minSizeInBlocks = Math.min(minSizeInBlocks, pd.getInformation().getcoercedSize());
            mr_pd = new pd_MR_ARRAY(pd);
            mr_pd.setfwState((short)0x18);   // DONOT swap these lines
            pdFWList[i] = mr_pd;
        }

        for(int i=pdList.size(); i<MAX_ROW_SIZE; i++) {
            pdFWList[i] = new pd_MR_ARRAY();
        }

        MR_ARRAY mr_array = new MR_ARRAY(dummyArrayRefForGUI,(char)pdList.size(),
                                             pdFWList, minSizeInBlocks);

        ArrayData adata = new ArrayData(new SL_ARRAY_INFO_T(mr_array),(ArrayList)pdList.clone(), false, this);
        adata.addToArrayList(newArrayCreatedList);

        primaryDiskSelected=false;

        return adata;
    }

    /**
     * Needs exactly one selected array and room for another logical drive. Sizes are in MB, capped
     * at 2 TB. With 3 drives and a 500000 MB array, RAID 0 gives 1500000 MB, RAID 1 is skipped,
     * and RAID 1E (level code 17) gives 750000 MB. Each entry carries the same value as both of
     * its sizes.
     */
    public ArrayList getPossibleRAIDLevelAndSize(ArrayList selarraylist) throws IlligalConfigOperationException {
        //ARRAY and RAID level :
        //0, size=n*array
        //1, size=arraysize
        //1E,size=n*arraysize/2
        //compare with max size
        if(selarraylist.size()!=1) {
            throw new IlligalConfigOperationException();
        }
        if(!newLDCanBeAdded()) {
            throw new IlligalConfigOperationException();
        }

        MR_ARRAY array = ((ArrayData)selarraylist.get(0)).getSLArrayInfoT().getarray();

        ArrayList aryRAIDLevelAndSize = new ArrayList();

        raidLevels_MR_CTRL_INFO  raidCapability = adapter.getInformation().getraidLevels_MR_CTRL_INFO();
        
        if (array.getnumDrives() < MIN_ROW_SIZE) {
            throw new IlligalConfigOperationException();        
        }
         
        if(raidCapability.getraidLevel_0() != 0 && array.getnumDrives() >= MIN_ROW_SIZE && array.getnumDrives() <= MAX_ROW_SIZE) { // RAID 0
            long possibleSize = array.getnumDrives() * KernelConstants.BLK2MB(array.getsize());
            possibleSize = Math.min(possibleSize, IR_MAX_LDSIZE_2TB);
            aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)0,possibleSize,possibleSize));
        }

        // RAID 1 is offered only for exactly two drives, at the size of one drive.
        if(raidCapability.getraidLevel_1() != 0 && array.getnumDrives() == 2) { //RAID 1
            long possibleSize = KernelConstants.BLK2MB(array.getsize());
            possibleSize = Math.min(possibleSize, IR_MAX_LDSIZE_2TB);
            aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)1,possibleSize,possibleSize));
        }

        if(raidCapability.getraidLevel_1E() != 0 && array.getnumDrives() > 2 &&
           array.getnumDrives() <= MAX_ROW_SIZE) { //RAID 1E

            // RAID 1E is not offered on controllers with these PCI IDs
            pci_MR_CTRL_INFO pci = adapter.getInformation().getpci_MR_CTRL_INFO();
            // 1E is skipped only when vendor, device and subvendor IDs all match and the subdevice
            // ID is one of the two listed.
            if (pci.getvendorId()    != 0x1000 ||
                pci.getdevId()       != 0x0054 ||
                pci.getsubVendorId() != 0x1028 ||
                ((pci.getsubDevId()  != 0x1f09) && (pci.getsubDevId() != 0x1f08))) {
                // Multiplies before halving, so the integer division rounds down once: 3 drives of
                // 1001 MB give 3003 / 2 = 1501.
                long possibleSize = KernelConstants.BLK2MB(array.getsize())*array.getnumDrives()/2;
                possibleSize = Math.min(possibleSize, IR_MAX_LDSIZE_2TB);

                aryRAIDLevelAndSize.add(new RAIDLevelAndSize((byte)17,possibleSize,possibleSize));
            }
        }

        return aryRAIDLevelAndSize;
    }

    /**
     * At least one new logical drive is required; having new logical drives but no new array is
     * treated as corrupt state. Arrays and logical drives are sent in the order of their lists.
     */
    public void writeConfiguration()
        throws IlligalConfigOperationException,
               InternalDataStructureCorruptionException,
               VKNotRespondingException,
               VKInvalidOperationException,
               VKOperationFailedException {

        if(newLDCreatedList.size()==0) {
            throw new IlligalConfigOperationException();
        }

        int numArrays = newArrayCreatedList.size();

        if( numArrays == 0) {
            throw new InternalDataStructureCorruptionException();
        }

        MR_CONFIG_DATA config_data = new MR_CONFIG_DATA();

        MR_ARRAY[] newArrays = new MR_ARRAY[newArrayCreatedList.size()];
        for(int i=0; i<newArrayCreatedList.size(); i++) {
            newArrays[i] = ((ArrayData)newArrayCreatedList.get(i)).getSLArrayInfoT().getarray();
        }

        MR_LD_CONFIG[] ld_config = new MR_LD_CONFIG[newLDCreatedList.size()];
        for(int i=0; i<newLDCreatedList.size(); i++) {
            ld_config[i] = ((LDData)newLDCreatedList.get(i)).ld_config;
        }

        config_data.setarray(newArrays);
        config_data.setld(ld_config);

        primaryDiskSelected=false;
        adapter.fireConfigOperation(new OperationDetails(1,config_data));
    }

    /**
     * fireOperation fills operObj's parameter with the drive distribution. Any exception is
     * printed and swallowed, so the engine is still built, with the free list as it stood.
     */
    public IRConfigEngine(SASAdapter adp)
        throws ConfigurationNotAllowedException,
               IlligalConfigOperationException {
        super(adp);
        dummyArrayRefForGUI = 0;
        
        OperationDetails operObj  = new OperationDetails(21,null);
         
        try{
            adapter.fireOperation(operObj);
            SL_DRIVE_DISTRIBUTION_T slPDDistribution=(SL_DRIVE_DISTRIBUTION_T) operObj.getParam();
            SASPhysicalDrive pd;
            SL_PARTITION_INFO_T partInfo;
            // For each mapped device, the free list is scanned from the end so that remove(j)
            // cannot shift drives still to be visited.
            for(int i=0;i<slPDDistribution.getmappedDevicesCount();i++)
            {
                // drop free drives that hold a boot partition
                freeLoop:
                for(int j=freePDList.size()-1;j>=0;j--)
                {
                    pd=(SASPhysicalDrive)freePDList.get(j);
                    if(slPDDistribution.getmappedDriveInfo()[i].getdriveId()==pd.getDeviceId())
                    {
                        // The partition table is read through the OS drive number that the
                        // distribution maps to this device.
                        partInfo=pd.getPartitionInfo(slPDDistribution.getmappedDriveInfo()[i].getosDriveNumber());
                        for(int k=0;k<partInfo.getPartitionCount();k++)
                        {
                            if(partInfo.getPartitionDetails()[k].getBootIndicator()==1)
                            {
                                // One boot partition is enough; leaving freeLoop stops both the
                                // partition and free-list scans for this mapped device.
                                freePDList.remove(j);
                                break freeLoop;
                            }
                        }
                    }
                }       
            }   
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Rejects any adapter whose type is not SAS IR.
     */
    protected void init() throws ConfigurationNotAllowedException,
                                 IlligalConfigOperationException {

        // This engine accepts only IR adapters.
        if(adapter.getAdapterType()!= SASAdapter.ADAPTER_SAS_IR) {
            throw new IlligalConfigOperationException();
        }

    }

    /**
     * Allows a new array only while none is pending and the total count is below MAX_ARRAYS.
     */
    public boolean canCreateNewArray() {
        if((getNumArrays() < MAX_ARRAYS) && (newArrayCreatedList.size()<1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag is only meaningful with exactly one pending array, so it is cleared otherwise
     * before being returned.
     */
    public boolean isPrimaryDiskSelected() {
        if (newArrayCreatedList.size() != 1) {
            primaryDiskSelected=false;
        }
        return primaryDiskSelected;
    }

    /**
     * Works on the first pending array. The chosen drive must be a member whose coerced size does
     * not exceed the array size. It is moved to the front of the constituent list and swapped to
     * slot 0 of the array's drive entries.
     */
    public void setPrimaryDisk(short deviceId)
        throws ConfigurationNotAllowedException,
               IlligalConfigOperationException {

        if (newArrayCreatedList == null || newArrayCreatedList.size() == 0) { // no new array has been created
            throw new IlligalConfigOperationException();
        }

        // Get the drive under consideration and its array size
        ArrayData arrayData = (ArrayData)newArrayCreatedList.get(0);
        ArrayList pdList = arrayData.getConstituentPDList();
        long minArmSize = arrayData.getSLArrayInfoT().getarray().getsize();

        // Check if the specified deviceid refers to a disk in array pdlist
        // If not then throw exception
        int i = 0;
        SASPhysicalDrive pd;
        for ( ; i < pdList.size(); i++) {
            pd = (SASPhysicalDrive)pdList.get(i);
            if (pd.getDeviceId() != deviceId) {
                continue;
            }

            // Check if its size is ok.
            if (pd.getInformation().getcoercedSize() > minArmSize) {
                throw new ConfigurationNotAllowedException();
            }

            // if its the first in the list, then done!
            if (i > 0) { // swap the position in the list
                pdList.remove(pd);
                pdList.add(0, pd);
            }

            break;
        }

        // The loop ran to the end without a break, so the device is not a member of the array.
        if (i >= pdList.size()) {
            throw new IlligalConfigOperationException();
        }

        // Swap the position in the array itself along with that in the pdList
        pd_MR_ARRAY pdArray[] = arrayData.getSLArrayInfoT().getarray().getpd_MR_ARRAY1();
        // The list above shifts drives down while this swaps them, so choosing C in [A, B, C]
        // gives [C, A, B] in the list but [C, B, A] here.
        for (i = 0; i < pdArray.length; i++) {
            if (pdArray[i].getref().getdeviceId() != deviceId) {
                continue;
            }

            if (i > 0) { // have to swap
                pd_MR_ARRAY tmp = pdArray[i];
                pdArray[i] = pdArray[0];
                pdArray[0] = tmp;
            }
            break;
        }

        // Stores the reordered entries back on the array.
        arrayData.getSLArrayInfoT().getarray().setpd_MR_ARRAY1(pdArray);
        primaryDiskSelected=true;
    }

    /**
     * Relies on setPrimaryDisk having put the chosen drive at index 0 of the first array's
     * constituent list.
     */
    public SASPhysicalDrive getPrimaryDisk() {
        if(!primaryDiskSelected) {
            return null;
        }

        return (SASPhysicalDrive)(((ArrayData)newArrayCreatedList.get(0)).getConstituentPDList().get(0));
    }

    /**
     * Applies the same size rule as setPrimaryDisk, so each returned drive would pass its size
     * check; returns an empty list when no array is pending.
     */
    public ArrayList getEligiblePrimaryDisks() {
        ArrayList retList = new ArrayList();

        if (newArrayCreatedList == null || newArrayCreatedList.size() == 0) {
            return retList;
        }

        ArrayData arrayData = (ArrayData)newArrayCreatedList.get(0);
        ArrayList pdList = arrayData.getConstituentPDList();
        long arraySize = arrayData.getSLArrayInfoT().getarray().getsize();

        for (int i = 0; i < pdList.size(); i++) {
            if (((SASPhysicalDrive)pdList.get(i)).getInformation().getcoercedSize() <= arraySize) {
                retList.add(pdList.get(i));
            }
        }

        return retList;
    }
}
