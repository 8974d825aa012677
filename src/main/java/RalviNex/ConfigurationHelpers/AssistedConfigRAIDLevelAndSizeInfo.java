/*
 * Collects the sizing and capacity figures for one RAID level, which is fixed at construction,
 * while candidate arrays and hole groups are gathered. Whole arrays and hole groups both raise a
 * running count of creatable logical drives by each array's own limit, counting an array once.
 * Maximum size is summed across calls, while minimum and selected values are overwritten. Getters
 * return the internal lists themselves, so a caller's changes show up here.
 */
package RalviNex.ConfigurationHelpers;

import java.util.ArrayList;

public class AssistedConfigRAIDLevelAndSizeInfo
{
    public AssistedConfigRAIDLevelAndSizeInfo(byte raidLevel)
    {
        this.raidLevel = raidLevel;
    }

    public byte getRaidLevel()
    {
        return raidLevel;
    }

    void setMinSizeInMB(long minSizeInMB)
    {
        this.minSizeInMB = minSizeInMB;
    }

    public void setSelectedNumLogicalDrives(int selectedNumLogicalDrives)
    {
        this.selectedNumLogicalDrives = selectedNumLogicalDrives;
    }

    public void setSelectedSizeInMB(long selectedSizeInMB)
    {
        this.selectedSizeInMB = selectedSizeInMB;
    }

    /**
     * Adds to the running total rather than replacing it: calls with 100 and then 250 leave a
     * maximum of 350 MB.
     */
    void addMaxSizeInMB(long maxSizeInMB)
    {
        this.maxSizeInMB += maxSizeInMB;
    }

    ArrayList getListOfArrays()
    {
        return listOfArrayData;
    }

    void addToListOfArrays(ArrayData arrayData)
    {
        // Membership is tested with contains, so an array already listed is neither added again
        // nor counted a second time.
        if (!listOfArrayData.contains(arrayData))
        {
            listOfArrayData.add(arrayData);

            maxLDsThatCanBeCreated += arrayData.getMaxLDSThatCanBeAddedToThisArray();
        }
    }

    void addToListOfArrayHolesForExistingRAIDLevel(ArrayList arrayHoles)
    {
        boolean arrayAlreadyConsidered = false;
        // Assumes arrayHoles is non-empty and that its first hole names the array the whole group
        // belongs to.
        ArrayData arrayData = ((ArrayHoleData)arrayHoles.get(0)).getArrayData();
        
        for(int index = 0; index < listOfArrayHolesForExistingRAIDLevel.size(); index++)
        {
            if(((ArrayHoleData)((ArrayList)listOfArrayHolesForExistingRAIDLevel.get(index)).get(0)).getArrayData().getSLArrayInfoT().getarray().getarrayRef() ==
                    arrayData.getSLArrayInfoT().getarray().getarrayRef())
            {
                arrayAlreadyConsidered = true;
                break;
            }
        }

        // The group is always stored, but capacity is added only for an array not seen before, so
        // two groups from one array add its limit once.
        listOfArrayHolesForExistingRAIDLevel.add(arrayHoles);
        if(!arrayAlreadyConsidered)
           maxLDsThatCanBeCreated += arrayData.getMaxLDSThatCanBeAddedToThisArray();
    }

    ArrayList getListOfArrayHolesForExistingRAIDLevel()
    {
        return listOfArrayHolesForExistingRAIDLevel;
    }

    public long getMinSizeInMB()
    {
        return minSizeInMB;
    }

    public long getMaxSizeInMB()
    {
        return maxSizeInMB;    
    }

    int getSelectedNumLogicalDrives()
    {
        return selectedNumLogicalDrives;
    }

    long getSelectedSizeInMB()
    {
        return selectedSizeInMB;
    }

    public int maxLDSThatCanBeCreated()
    {
        return maxLDsThatCanBeCreated;    
    }

    public void addHoleIndex(int index)
    {
        holeIndexs.add(new Integer(index));    
    }

    public ArrayList getHoleIndexs()
    {
        return holeIndexs;    
    }

    private byte raidLevel;
    private long minSizeInMB;
    private long maxSizeInMB;
    private ArrayList listOfArrayData = new ArrayList();
    private ArrayList listOfArrayHolesForExistingRAIDLevel = new ArrayList();
    private int selectedNumLogicalDrives;
    private long selectedSizeInMB;
    private int maxLDsThatCanBeCreated = 0;
    private ArrayList holeIndexs = new ArrayList();
}
