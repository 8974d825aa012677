package RalviNex.ConfigurationHelpers;

import RalviNex.SASAdapter.SASAdapter;
import RalviNex.RalviNex_2;

import java.util.ArrayList;
import java.util.Iterator;

public class AutoConfigEngine extends ConfigEngine
{
    public AutoConfigEngine(SASAdapter Adapter)
        throws ConfigurationNotAllowedException,
               IlligalConfigOperationException
    {
        super(Adapter);
        this.Adapter   = Adapter;
    }

    /**
     * Redundancy needs at least two unconfigured physical drives; with zero or one this returns
     * false.
     */
    public boolean isRedundancyPossible()
    {
        ArrayList freePDList = getUnconfiguredPDList();

        if(freePDList.size() > 1)
            return true;

        return false;
    }

    /**
     * Splits the unconfigured drives into new arrays, makes one logical drive per new array, then
     * makes logical drives in the free space of existing arrays.
     */
    public void doAutoConfig(boolean withRedundancy)
        throws IlligalConfigOperationException,
               MaxConfigLimitCrossedException,
               ConfigurationNotAllowedException,
               InternalDataStructureCorruptionException
    {
        int aryRowCount    = 0;

        ArrayList freePDList = getUnconfiguredPDList();
        ArrayList arraysWithSpace = getArraysWithFreeSpaceRemaining();

        int numArms = 8;

        // Two arms per array only when redundancy is wanted and getMaxFWSupportedPRL() is 1; in
        // every other case eight.
        if(withRedundancy &&
                getMaxFWSupportedPRL() == 1)
        {
            numArms = 2;
        }
        else
        {
            numArms = 8;
        }

        // how many arms to be included in each array
        ArrayList pdsInSameArray =  new ArrayList(numArms);

        if(!newLDCanBeAdded())
            throw new ConfigurationNotAllowedException();

        // Rounded up so no free drive is left out, e.g. 10 drives with 8 arms gives 2 arrays.
        int numArraysWeShallCreate = (int) Math.ceil(
                (double)freePDList.size() / numArms);

        // Capped by the adapter's remaining array slots; with none left, no new array is made.
        int maxNewArrays = getCurrentAdapter().getInformation().getmaxArrays()
                - getNumArrays();

        if(maxNewArrays < numArraysWeShallCreate)
            numArraysWeShallCreate = maxNewArrays;

        int numLDWeShallCreate = numArraysWeShallCreate + arraysWithSpace.size();

        // Capped at 16 minus the existing logical drive count.
        if(numLDWeShallCreate > 16 - getNumLogicalDrives())
            numLDWeShallCreate = 16 - getNumLogicalDrives();

        if(numLDWeShallCreate == 0)
            throw new InternalDataStructureCorruptionException();

        // Spreads drives evenly, e.g. 10 drives over 2 arrays gives 5 per array. Because of
        // rounding up, the final array may get fewer.
        int numDrivesPerArray = (int)Math.ceil(
                (double)freePDList.size() / numArraysWeShallCreate);

        int newLDSCreated = 0;
        int arraysCreated = 0;

        // Iterates over a copy, so creating arrays cannot change the list being walked.
        ArrayList tempFreePDList = (ArrayList)freePDList.clone();

        for(Iterator i = tempFreePDList.iterator(); i.hasNext() &&
                newLDSCreated < numLDWeShallCreate &&
                arraysCreated < numArraysWeShallCreate;)
        {
            pdsInSameArray.add(i.next());

            if(++aryRowCount == numDrivesPerArray)
            {
                ArrayData newArray = createNewArray(pdsInSameArray);
                arraysCreated ++;

                ArrayHoleData aryHole = new ArrayHoleData(newArray, 0);
                createNewLD(aryHole, withRedundancy);
                newLDSCreated ++;
                pdsInSameArray.clear();

                aryRowCount = 0;
            }
        }

        // Leftover drives that did not fill a whole group form one last, smaller array, within the
        // same limits.
        if(pdsInSameArray.size() > 0 &&
                newLDSCreated < numLDWeShallCreate &&
                arraysCreated < numArraysWeShallCreate)
        {
            ArrayData newArray = createNewArray(pdsInSameArray);
            arraysCreated ++;

            ArrayHoleData aryHole = new ArrayHoleData(newArray, 0);
            createNewLD(aryHole, withRedundancy);
            newLDSCreated ++;
            pdsInSameArray.clear();
        }

        createNewLD(arraysWithSpace);
    }

    /**
     * Makes one logical drive filling hole 0 of a new array. With redundancy it takes the first
     * level with firmware PRL 1 or 5, otherwise the first with PRL 0; if none matches it takes the
     * first offered. Throws if no levels are offered.
     */
    private void createNewLD(ArrayHoleData aryHole, boolean redundancy)
        throws IlligalConfigOperationException,
               MaxConfigLimitCrossedException,
               InternalDataStructureCorruptionException
    {
        ArrayList arraysToMakeLd = new ArrayList(1);
        arraysToMakeLd.add(aryHole);

        ArrayList raidLavelAndSize = getPossibleRAIDLevelAndSize(arraysToMakeLd);

        int foundIndex = -1;

        for(int i = 0; i < raidLavelAndSize.size(); i++)
        {
            if(!redundancy &&
                    ((RAIDLevelAndSize)raidLavelAndSize.get(i)).getFWPRL() == 0)
            {
                foundIndex = i;
                break;
            }
            else if(redundancy &&
                    (((RAIDLevelAndSize)raidLavelAndSize.get(i)).getFWPRL() == 1 ||
                    ((RAIDLevelAndSize)raidLavelAndSize.get(i)).getFWPRL() == 5))
            {
                foundIndex = i;
                break;
            }
        }

        if(foundIndex == -1)
        {
            foundIndex = 0;
        }

        RAIDLevelAndSize selectedRAIDLevelAndSize =
                (RAIDLevelAndSize) raidLavelAndSize.get(foundIndex);

        byte ldId;

        // Takes the lowest free LD id, i.e. the first zero entry in the occupied list. Running
        // past the list's end throws.
        for (ldId =0; getOccupiedLDIDList()[ldId] != 0; ldId++);

        // ld name would be Auto VD <ldId>
        LDData newLd = new LDData(
                arraysToMakeLd, // ArrayList arraysToMakeTheLD,
                selectedRAIDLevelAndSize.getGUIRAIDLevel(), // byte guiRAIDLevel,
                selectedRAIDLevelAndSize.getMaxSize(),  //long sizeInMB,
                this,
                ldId);

        newLd.setName(LD_NAME + ldId);
        newLd.setInitState((byte) 1);

        RAIDParameters params = RAIDParameters.getDefaultParams(
                getOEM(),
                getmfcDefaults(),
                Adapter,
                newLd.getGUIRAIDLavel());

        newLd.setStripeSize(params.getStripeSize());

        // check if BBU is present..
        boolean bbuPresent = false;
        // getBBUObject throwing any exception is read as no BBU present.
        try
        {
            Adapter.getBBUObject();
            bbuPresent = true;
        }
        catch(Exception e)
        {
            // no BBU available
        }

        // with a BBU present, write policy 1 is replaced by policy 16
        byte wrPolicy = params.getWritePolicy();

        // The BBU is checked only so that write policy 1 can be changed to 16.
        if (params.getWritePolicy() == 1 &&
            bbuPresent)
        {
            wrPolicy = 16;
        }

        newLd.setPolicy(
                params.getReadPolicy(),
                wrPolicy,
                params.getIoPolicy(),
                (byte) 0,
                (byte) 2);

        addNewLD(newLd);
    }

    // overload used in auto config to create logical drives in the free
    // space left over on the existing arrays
    private void createNewLD(ArrayList arraysWithSpaceList)
        throws IlligalConfigOperationException,
               MaxConfigLimitCrossedException,
               InternalDataStructureCorruptionException
    {
        if(arraysWithSpaceList.size() < 1)
            return;

        ArrayList arraysToMakeLd = new ArrayList(arraysWithSpaceList.size());

        for(int i = 0; i < arraysWithSpaceList.size(); i++)
        {
            arraysToMakeLd.add(arraysWithSpaceList.get(i));
        }

        ArrayList listOfArraysToMakeNewLd = new ArrayList();

        // Groups arrays by canSpan. An array already in an earlier group does not start a new
        // group, but it can still appear in more than one group.
        for(int i = 0; i < arraysToMakeLd.size(); i++)
        {
            boolean arrayAlreadyConsidered = false;
            ArrayData aryData = (ArrayData)arraysToMakeLd.get(i);
            ArrayList arraysToMakeNewLd = new ArrayList();

            for(int k = 0; k < listOfArraysToMakeNewLd.size(); k++)
            {
                if(((ArrayList)listOfArraysToMakeNewLd.get(k)).contains(aryData))
                    arrayAlreadyConsidered = true;
            }

            if(!arrayAlreadyConsidered)
            {
                for (int j = 0; j < arraysToMakeLd.size(); j++)
                {
                    ArrayData aryData2 = (ArrayData)arraysToMakeLd.get(j);
                    if(aryData.canSpan(aryData2))
                        arraysToMakeNewLd.add(aryData2);
                }

                listOfArraysToMakeNewLd.add(arraysToMakeNewLd);
            }
        }

        // now we have a ArrayList of ArrayList of array(s) from all of which
        // a new Logical Drive can be created
        ArrayList listOfArrayHolesToMakeNewLd = new ArrayList();

        for(int i = 0; i < listOfArraysToMakeNewLd.size(); i++)
        {
            ArrayList aryDataList = (ArrayList)listOfArraysToMakeNewLd.get(i);
            // The hole count is read from the group's first array, and the same index is used on
            // every array in the group.
            int holeCount = ((ArrayData)aryDataList.get(0)).getSLArrayInfoT().getfreeCount();
            int holeIndex = 0;

            for(int j = 0; j < holeCount; j++)
            {
                ArrayList arrayHolesToMakeNewLd = new ArrayList();

                for(int k = 0; k < aryDataList.size(); k++)
                {
                    ArrayData aryData = (ArrayData)aryDataList.get(k);
                    ArrayHoleData aryHole = new ArrayHoleData(aryData, holeIndex);
                    arrayHolesToMakeNewLd.add(aryHole);
                }

                listOfArrayHolesToMakeNewLd.add(arrayHolesToMakeNewLd);

                // increment the holeIndex
                holeIndex++;
            }
        }

        // the listOfArrayHoles now has ArrayList(s) of ArrayHoleData(s)
        // for each array which can be part of a new Logical Drive to be
        // created.... we shall be looping through each of these and creating
        // logical drive one after another
        ArrayList listOfArrayHoles = listOfArrayHolesToMakeNewLd;

        // Stops at MAX_LOGICAL_DRIVES, even when hole groups remain.
        for(int arrayHolesIndex = 0 ; arrayHolesIndex < listOfArrayHoles.size() &&
                getNumLogicalDrives() < MAX_LOGICAL_DRIVES; arrayHolesIndex++)
        {
            ArrayList arrayHoles = (ArrayList)listOfArrayHoles.get(arrayHolesIndex);

            // we need to set the freeIndex of each holes to 0 which would change
            // after creation of each LD
            for(int idx = 0; idx < arrayHoles.size(); idx++)
                ((ArrayHoleData)arrayHoles.get(idx)).setFreeIndex(0);

            ArrayList raidLavelAndSize = getPossibleRAIDLevelAndSize(arrayHoles);

            int foundIndex = -1;
            // Prefers the RAID level the existing array already has, so the new drive matches it;
            // if that level is not offered, the first one is used.
            byte guiRaidLevelForThisArray = ((ArrayHoleData)arrayHoles.get(0)).getArrayData().getGUIRAIDLevel();

            // look for if GUI RAID Level option is available for this
            // array hole... if available take it else just take the first
            // of RAIDLevelAndSize arrayList
            for(int i = 0; i < raidLavelAndSize.size(); i++)
            {
                if(((RAIDLevelAndSize)raidLavelAndSize.get(i)).getGUIRAIDLevel() ==
                    guiRaidLevelForThisArray)
                {
                    foundIndex = i;
                    break;
                }
            }

            if(foundIndex == -1)
            {
                foundIndex = 0;
            }

            RAIDLevelAndSize selectedRAIDLevelAndSize =
                    (RAIDLevelAndSize) raidLavelAndSize.get(foundIndex);

            byte ldId;
            for (ldId =0; getOccupiedLDIDList()[ldId] != 0; ldId++);

            // ld name would be Auto VD <ldId>
            LDData newLd = new LDData(
                    arrayHoles, // ArrayList arraysToMakeTheLD,
                    selectedRAIDLevelAndSize.getGUIRAIDLevel(), // byte guiRAIDLevel,
                    selectedRAIDLevelAndSize.getMaxSize(),  //long sizeInMB,
                    this,
                    ldId,
                    (byte) 7);

            newLd.setName(LD_NAME + ldId);
            newLd.setInitState((byte) 1);

            // Unlike the single-hole overload, this one takes the OEM from RalviNex_2 and the
            // adapter from the inherited field, and the write policy does not depend on a BBU.
            RAIDParameters params = RAIDParameters.getDefaultParams(
                    RalviNex_2.getOemType(),
                    getmfcDefaults(),
                    adapter,
                    newLd.getGUIRAIDLavel());

            newLd.setStripeSize(params.getStripeSize());
            newLd.setPolicy(
                params.getReadPolicy(),
                params.getWritePolicy(),
                params.getIoPolicy(),
                (byte) 0,
                (byte) 2);

            addNewLD(newLd);
        }
    }

    public void setOEM(int oem)
    {
        oemType = oem;
    }

    public int getOEM()
    {
        return oemType;
    }


    private int oemType = 0;
    private SASAdapter Adapter;
    private static final String LD_NAME = "Auto VD ";
}
