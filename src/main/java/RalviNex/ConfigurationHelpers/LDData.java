package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.RalviNex_2;
import RalviNex.SASLogical.DDFRAIDLevelInfo;

import Services.KernelConstants;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Currently is used just to create a new LD
 */
public class LDData
{
	
	/**
	 * Builds the configuration for one new logical drive from the selected array holes, claiming
	 * space from each hole in order until the requested size is covered. The first hole's row size
	 * decides the arm count for every span. Throws IlligalConfigOperationException when the RAID
	 * level is unsupported, the arm count does not fit the level, a hole cannot take the drive,
	 * more than 8 spans would be needed, or the holes cannot cover the size; space already claimed
	 * from the arrays is then given back.
	 */
	public LDData(ArrayList arySelectedArraysHoles,byte guiRAIDLevel,long sizeINMB,BaseConfigEngine engine,byte ldId) throws IlligalConfigOperationException,InternalDataStructureCorruptionException
	{
		this.engine=engine;
		Adapter=engine.getCurrentAdapter();
		raidLevels_MR_CTRL_INFO raidCapability=Adapter.getInformation().getraidLevels_MR_CTRL_INFO();

		this.guiRAIDLevel=guiRAIDLevel;
		ArrayHoleData firstAryHole;
		byte rlq=0,prl,srl=0;
		
			// An empty selection fails here with an index exception before any validation.
			firstAryHole=(ArrayHoleData) arySelectedArraysHoles.get(0);
			
			// strip the spanned flag (0x40) to get the primary RAID level
			prl=(byte)(guiRAIDLevel & (~0x40));
							
			// A secondary RAID level of 3 is set only for this OEM code, only when more than one
			// hole is selected and only when the controller reports that capability.
			if(RalviNex_2.getOemType()==2561) {
				if(arySelectedArraysHoles.size()>1) {	
					if(raidCapability.getSRL_03()>0) {
						srl=3;
					}
				} 
			}
			
			sizeDistributionFactor=1;
			finalLDSizeInBlocks=0;
			
			switch(prl) {
				case 0: // non-redundant arrays
					// With no redundancy every arm carries data, so the factor equals the row size
					// and the raw blocks requested equal the logical size.
					sizeDistributionFactor=firstAryHole.getArrayData().getRowSize();
				break;
				case 1:// mirrored array (just two HDDs)
					if(firstAryHole.getArrayData().getRowSize()!=2)
						throw new IlligalConfigOperationException();

					sizeDistributionFactor=1;
				break;
				case 5:// 5 and 6 - require at least 3 Arms. 
					if(firstAryHole.getArrayData().getRowSize()<=2)
						throw new IlligalConfigOperationException();
					rlq=3;
					sizeDistributionFactor=firstAryHole.getArrayData().getRowSize()-1;//one HDD is used as parity
				break;
				case 6:
					if(firstAryHole.getArrayData().getRowSize()<=2)
						throw new IlligalConfigOperationException();
					rlq=3;
					sizeDistributionFactor=firstAryHole.getArrayData().getRowSize()-2;//two HDDs are used as parity
				break;
				// Level 17 leaves the factor at 1; its raw size is recomputed after the switch.
				case 17: // checking for enough arms
					if(firstAryHole.getArrayData().getRowSize()<3)
						throw new IlligalConfigOperationException();
				break;
				default:throw new IlligalConfigOperationException();
				
			}//end of PRL switch
			
			raidLevelInfoForLD= new DDFRAIDLevelInfo(prl,srl,rlq);

			// Converts the logical size into raw blocks across all arms. For example, RAID 5 on 4
			// arms gives a factor of 3, so 300 logical blocks need 300*4/3 = 400 raw blocks.
			long sizeWeNeedToFillInBlocks=KernelConstants.MB2BLK(sizeINMB)*firstAryHole.getArrayData().getRowSize()/sizeDistributionFactor;
			int guiRaidLevel=prl;
			// Level 17 is written to the controller as primary level 1 and needs twice the logical
			// size in raw blocks, whatever the row size. guiRaidLevel keeps the original value for
			// the size accounting in the loop.
			if(prl==17) {
				prl=1;
				sizeWeNeedToFillInBlocks=KernelConstants.MB2BLK(sizeINMB)*2L;
			}
			// Anything left below 8192 blocks per arm counts as covered, both when ending the loop
			// and in the final check.
			long minLDSizeThatCanBeConfigured=8*1024*firstAryHole.getArrayData().getRowSize();
			
			int span=0;
			ListIterator li=arySelectedArraysHoles.listIterator();
			
			while(li.hasNext()) {
				// once the requested size is covered, the remaining holes are dropped from the selection
				if(sizeWeNeedToFillInBlocks<minLDSizeThatCanBeConfigured) {
					li.next();
					li.remove();
					continue;
				}

				ArrayHoleData nextHole=(ArrayHoleData)li.next();
				// A hole whose array already carries a RAID level must match this drive's level.
				if(nextHole.getArrayData().getRAIDLevelInfo()!=null && !nextHole.getArrayData().getRAIDLevelInfo().equals(raidLevelInfoForLD))
					throw returnClaimedSpace();
				
				if(span>=MR_LD_CONFIG.MAX_SPANS)
					throw returnClaimedSpace();

				if(!nextHole.getArrayData().canAddLd())
					throw returnClaimedSpace();
					
					nextHole.getArrayData().addLogicalDrive(this,nextHole.getFreeIndex(),sizeWeNeedToFillInBlocks);
					
					freeInfo_SL_ARRAY_INFO_T freeSpaceInArray=nextHole.getArrayData().getFreeSpaceOccupiedByLD(this);
					
					// Subtracts the raw blocks actually granted, which can be less than requested,
					// so the next hole supplies the rest.
					sizeWeNeedToFillInBlocks-=freeSpaceInArray.getnumBlocks()*nextHole.getArrayData().getRowSize();
					
					arrayHolesOfWhichLDisPart.add(nextHole);
					ld_config.getspan()[span].setstartBlock(freeSpaceInArray.getstartBlock());
					
						ld_config.getspan()[span].setnumBlocks(freeSpaceInArray.getnumBlocks());
					
					ld_config.getspan()[span].setarrayRef(nextHole.getArrayData().getSLArrayInfoT().getarray().getarrayRef());
					
					if(guiRaidLevel == 17) {
						// For level 17 half of the raw span blocks are usable, since the factor
						// stays 1 for this level.
						finalLDSizeInBlocks+=( ld_config.getspan()[span].getnumBlocks() * firstAryHole.getArrayData().getRowSize())/2;
					} else 
						finalLDSizeInBlocks+=ld_config.getspan()[span].getnumBlocks() * sizeDistributionFactor;
				
					span++;
			}
			
			// Running out of holes with more than the minimum still missing rejects the drive; the
			// space already claimed from arrays in the loop is given back first.
			if(sizeWeNeedToFillInBlocks>=minLDSizeThatCanBeConfigured)
				throw returnClaimedSpace();
			
			ld_config.getparams().setPRL((char)prl);
			ld_config.getparams().setRLQ((char)rlq);
			ld_config.getparams().setSRL((char)srl);
			ld_config.getparams().setnumDrives((char)firstAryHole.getArrayData().getRowSize());
			// The span depth counts only the holes actually used; unused holes were removed from
			// the caller's list.
			ld_config.getparams().setspanDepth((char)arrayHolesOfWhichLDisPart.size());
			ld_config.getparams().setstate((char)3);
			
			ld_config.getproperties().getldRef().settargetId((char)ldId);
	}
	
	/**
	 * 
	 * @param arySelectedArraysHoles list of ArrayHoleData 
	 * @param guiRAIDLevel RAID level of the LD
	 * @param sizeINMB	Size of the LD in MB
	 * @param engine BaseConfigEngine instance
	 * @param ldId The LD ID of the LD
	 * @param stripeSize Stripe size of the LD
	 * 
	 */
	public LDData(ArrayList arySelectedArraysHoles,byte guiRAIDLevel,long sizeINMB,BaseConfigEngine engine,byte ldId,byte stripeSize) throws IlligalConfigOperationException,InternalDataStructureCorruptionException
	{
		this.engine=engine; 
	
		Adapter=engine.getCurrentAdapter();
		raidLevels_MR_CTRL_INFO raidCapability=Adapter.getInformation().getraidLevels_MR_CTRL_INFO();
	
		this.guiRAIDLevel=guiRAIDLevel;
		ArrayHoleData firstAryHole;
		byte rlq=0,prl,srl=0;
		
			firstAryHole=(ArrayHoleData) arySelectedArraysHoles.get(0);
			
			// strip the spanned flag (0x40) to get the primary RAID level
			prl=(byte)(guiRAIDLevel & (~0x40));
			
			if(RalviNex_2.getOemType()==2561) {
				if(arySelectedArraysHoles.size()>1) {	
					if(raidCapability.getSRL_03()>0) {
						srl=3;
					}
				}
			}
		
			sizeDistributionFactor=1;
			finalLDSizeInBlocks=0;
			switch(prl) {
				case 0: // non-redundant arrays
					sizeDistributionFactor=firstAryHole.getArrayData().getRowSize();
				break;
				case 1:// mirrored array (just two HDDs)
					if(firstAryHole.getArrayData().getRowSize()!=2)
						throw new IlligalConfigOperationException();
					
					sizeDistributionFactor=1;
				break;
				case 5:// 5 and 6 - require at least 3 Arms. 
					if(firstAryHole.getArrayData().getRowSize()<=2)
						throw new IlligalConfigOperationException();
					rlq=3;
					sizeDistributionFactor=firstAryHole.getArrayData().getRowSize()-1;//one HDD is used as parity
				break;
				case 6:
					if(firstAryHole.getArrayData().getRowSize()<=2)
						throw new IlligalConfigOperationException();
					rlq=3;
					sizeDistributionFactor=firstAryHole.getArrayData().getRowSize()-2;//two HDDs are used as parity
				break;
				case 17:
					// This overload accepts level 17 on 2 or more arms, unlike the other constructor.
					// Half the row size is usable, also for an odd row size, so the sizes below use
					// that exact half in place of a whole-number factor.
					if(firstAryHole.getArrayData().getRowSize()<2)
						throw new IlligalConfigOperationException();
				break;
				default:throw new IlligalConfigOperationException();
				
			}//end of PRL switch
			
			raidLevelInfoForLD= new DDFRAIDLevelInfo(prl,srl,rlq);
			
			long sizeWeNeedToFillInBlocks=prl==17 ? KernelConstants.MB2BLK(sizeINMB)*2L : KernelConstants.MB2BLK(sizeINMB)*firstAryHole.getArrayData().getRowSize()/sizeDistributionFactor;
			long minLDSizeThatCanBeConfigured=8*1024*firstAryHole.getArrayData().getRowSize();
			
			// Used as an even share per array when several holes are spanned without the OEM
			// secondary level.
			long minArrayBlks = (sizeWeNeedToFillInBlocks/arySelectedArraysHoles.size());
			
			// The smallest free space among the selected holes caps what any single span may use,
			// keeping spans the same size.
			long minSizedArrayInBlocks = ((ArrayHoleData)arySelectedArraysHoles.get(0)).getFreeSpaceTotalSizeInBlocks();
			for(int i = 1; i< arySelectedArraysHoles.size(); i++){
				minSizedArrayInBlocks = Math.min(minSizedArrayInBlocks, ((ArrayHoleData)arySelectedArraysHoles.get(i)).getFreeSpaceTotalSizeInBlocks());
			}
			int span=0;
			
			ListIterator li=arySelectedArraysHoles.listIterator();
			
			while(li.hasNext()) {
				// once the requested size is covered, the remaining holes are dropped from the selection
				if(sizeWeNeedToFillInBlocks<minLDSizeThatCanBeConfigured) {
					li.next();
					li.remove();
					continue;
				}
				
				ArrayHoleData nextHole=(ArrayHoleData)li.next();
			
				if(nextHole.getArrayData().getRAIDLevelInfo()!=null && !nextHole.getArrayData().getRAIDLevelInfo().equals(raidLevelInfoForLD))
					throw returnClaimedSpace();
				
				if(span>=MR_LD_CONFIG.MAX_SPANS)
					throw returnClaimedSpace();
				
				if(!nextHole.getArrayData().canAddLd())
					throw returnClaimedSpace();				

					long usableSpaceInArray = minSizedArrayInBlocks;
					
					if(arySelectedArraysHoles.size()>1){
						if(RalviNex_2.getOemType()==2561 && raidCapability.getSRL_03() != 0){
							
							nextHole.getArrayData().addLogicalDrive(this,nextHole.getFreeIndex(),sizeWeNeedToFillInBlocks,stripeSize);

						} else {
							nextHole.getArrayData().addLogicalDrive(this,nextHole.getFreeIndex(),minArrayBlks,stripeSize,usableSpaceInArray);
						}
					} else {
						nextHole.getArrayData().addLogicalDrive(this,nextHole.getFreeIndex(),sizeWeNeedToFillInBlocks,stripeSize,usableSpaceInArray);
					}

					nextHole.getArrayData().setGuiRAIDLevel(guiRAIDLevel);
					
					freeInfo_SL_ARRAY_INFO_T freeSpaceInArray=nextHole.getArrayData().getFreeSpaceOccupiedByLD(this);
					
					long effectiveNumBlocksRequiredFromTheArray = freeSpaceInArray.getnumBlocks();

					sizeWeNeedToFillInBlocks-=effectiveNumBlocksRequiredFromTheArray*nextHole.getArrayData().getRowSize();
					
					arrayHolesOfWhichLDisPart.add(nextHole);
					ld_config.getspan()[span].setstartBlock(freeSpaceInArray.getstartBlock());
					
					ld_config.getspan()[span].setnumBlocks(effectiveNumBlocksRequiredFromTheArray);
					
					ld_config.getspan()[span].setarrayRef(nextHole.getArrayData().getSLArrayInfoT().getarray().getarrayRef());
					
					finalLDSizeInBlocks+= prl==17 ? ld_config.getspan()[span].getnumBlocks() * firstAryHole.getArrayData().getRowSize() / 2 : ld_config.getspan()[span].getnumBlocks() * sizeDistributionFactor;

					span++;
			}

			if(sizeWeNeedToFillInBlocks>=minLDSizeThatCanBeConfigured)
				throw returnClaimedSpace();	

			ld_config.getparams().setPRL((char)prl);
			ld_config.getparams().setRLQ((char)rlq);
			ld_config.getparams().setSRL((char)srl);
			ld_config.getparams().setnumDrives((char)firstAryHole.getArrayData().getRowSize());
			ld_config.getparams().setspanDepth((char)arrayHolesOfWhichLDisPart.size());
			ld_config.getparams().setstate((char)3);

			ld_config.getproperties().getldRef().settargetId((char)ldId);
	}
	
	/**
	 * The name of the newly creates LD
	 * @param name
	 * @throws IlligalConfigOperationException when the length of the new name is greater then maximum possible size
	 */
	public void setName(String name) throws IlligalConfigOperationException
	{
		byte []nameAry=name.getBytes();
		if(nameAry.length>15)
			throw new IlligalConfigOperationException();
		// The length was already checked above, so the copy never exceeds 15 bytes. Bytes follow
		// the platform default charset.
		System.arraycopy(nameAry, 0, ld_config.getproperties().getname(),0,nameAry.length<15?nameAry.length:15);
		
	}
	
	public void setStripeSize(byte stripeSize) throws IlligalConfigOperationException
	{
		// Stripe size must lie within the controller's reported minimum and maximum.
		if(stripeSize<Adapter.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmin()||stripeSize>Adapter.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmax())
			throw new IlligalConfigOperationException();

		ld_config.getparams().setstripeSize((char)stripeSize);
	}
	
	/**
	 * set the cache policies for the new LD
	 * @param readPolicy			read policy
	 * @param writePolicy			write policy
	 * @param ioPolicy				Cache IO poilcy
	 * @param accessPolicy			Access policy
	 * @param diskCachePolicy		Disk cache policy
	 * @throws IlligalConfigOperationException
	 */
	public void setPolicy(byte readPolicy, byte writePolicy,byte ioPolicy,byte accessPolicy,byte diskCachePolicy) throws IlligalConfigOperationException
	{
		// The read, write and IO values are bit flags sharing one cache policy byte, so they must
		// not overlap.
		byte cachePolicy=(byte) (readPolicy|writePolicy|ioPolicy);

		ld_config.getproperties().setdefaultCachePolicy((char)cachePolicy);
		ld_config.getproperties().setaccessPolicy((char)accessPolicy);
		ld_config.getproperties().setdiskCachePolicy((char)diskCachePolicy);
	}

	public void setDiskCachePolicy(byte diskCachePolicy) throws IlligalConfigOperationException
	{
		ld_config.getproperties().setdiskCachePolicy((char)diskCachePolicy);
	}
	public void setInitState(byte initState) throws IlligalConfigOperationException
	{
		// Values outside 0 to 2 are silently ignored and leave the current init state.
		if(initState<0||initState>2)
			return;
		ld_config.getparams().setinitState((char)initState);
	}

	/**
	 * Undoes creation: removes this drive from its owning list, returns its space to each array
	 * and frees its ID. Throws if the drive is not in the list, for example when it was never
	 * added or was already deleted.
	 */
	public void deleteNewLD() throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		if(!containedIn.remove(this))
			throw new IlligalConfigOperationException();
		
		returnSpaceToArrays();
		// After this, constituentArrayHoles returns null, and a second delete fails at the list
		// removal above.
		arrayHolesOfWhichLDisPart=null;
		
		engine.freeLDID(ld_config.getproperties().getldRef().gettargetId());
	}
	
	private void returnSpaceToArrays() throws InternalDataStructureCorruptionException
	{
		for(int i=0;i<arrayHolesOfWhichLDisPart.size();i++)
		{
			((ArrayHoleData)arrayHolesOfWhichLDisPart.get(i)).getArrayData().returnLDSpace(this);
		}
	}
	
	/** Gives back the space this drive claimed from its arrays, for a drive that cannot be built. */
	private IlligalConfigOperationException returnClaimedSpace() throws InternalDataStructureCorruptionException
	{
		returnSpaceToArrays();
		return new IlligalConfigOperationException();
	}
	
	protected void addToList(ArrayList ary)
	{
		ary.add(this);
		// Records the owning list so deleteNewLD can remove this drive from it.
		containedIn=ary;
	}
	
	/**set the correct arrayRef for the spans from the arrays data*/
	protected void updateArrayRefInformation()
	{
		// Span i corresponds to the i-th hole added, so refs are refreshed in the same order.
		for(int i=0;i<arrayHolesOfWhichLDisPart.size();i++)
		{
			short arrayRef=((ArrayHoleData)arrayHolesOfWhichLDisPart.get(i)).getArrayData().getSLArrayInfoT().getarray().getarrayRef();
			ld_config.getspan()[i].setarrayRef(arrayRef);
		}
		
	}
	
	public ArrayList constituentArrayHoles()
	{
		return arrayHolesOfWhichLDisPart;
	}
	
	
	 private ArrayList arrayHolesOfWhichLDisPart=new ArrayList();
	protected ArrayList containedIn=null;
	public MR_LD_CONFIG ld_config=new MR_LD_CONFIG();
	
	protected SASAdapter Adapter; 
	
	private long finalLDSizeInBlocks; 
	private int sizeDistributionFactor=1;
	
	/**
	 * Size of the LD in MB
	 * @return
	 */
	public long getSize()
	{
		return  KernelConstants.BLK2MB(finalLDSizeInBlocks);
	}
	
	protected BaseConfigEngine engine;

	public String getLDName()
	{
		return new String(ld_config.getproperties().getname()).trim();
	}
	
	public byte getLDID()
	{
		return (byte)ld_config.getproperties().getldRef().gettargetId();
	}

	/**
	 * convert size to RAID 
	 * @param size
	 * @param guiRAIDLevel
	 * @param armLength
	 * @return
	 * @throws IlligalConfigOperationException 
	 */
	static long convertSizeToRAIDSize(long size,byte guiRAIDLevel,int armLength) throws IlligalConfigOperationException{
		float sizeDistributionFactor;

		switch(guiRAIDLevel & ~0x40) {
		case 0: // non-redundant arrays
			sizeDistributionFactor = 1;
			break;
		case 1:// mirrored array (just two HDDs)
			if(armLength!=2)
				throw new IlligalConfigOperationException();

			sizeDistributionFactor = 0.5f;
			break;
		case 5:// 5 - requires at least 3 Arms. 
			if(armLength <= 2)
				throw new IlligalConfigOperationException();
			sizeDistributionFactor = ((float)(armLength-1)/(float)armLength);
			break;
		default: 
			throw new IlligalConfigOperationException();
		}//end of PRL switch
		
		return (long)(size * sizeDistributionFactor);
	}
	
protected byte guiRAIDLevel;
public byte getGUIRAIDLavel(){ return guiRAIDLevel;}

protected DDFRAIDLevelInfo raidLevelInfoForLD;
DDFRAIDLevelInfo getRAIDLevelInfo(){return raidLevelInfoForLD;}

public SASAdapter getAdapter()
{
	return Adapter;
}
	
}
