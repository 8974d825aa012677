package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_PD_REF;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;

/**
 * Tracks one hot spare during a configuration edit. It records the arrays it already serves (old)
 * and the arrays newly dedicated in this session (new).
 */
public class SpareData {

  /**
   * The list of arrays added in this session. It holds ArrayData entries.
   */
  private ArrayList newArraysToWhichThisPDBelongs = new ArrayList();
  private boolean isNew;
  private ConfigEngine configEngine;
  /**
   * The list of arrays the spare already served, filled by setOldArraysToWhichThisPDBelongs. It
   * holds SASArray entries.
   */
  private ArrayList oldArraysThatAreReferencedByThisHotspare = new ArrayList(); // from information of SASArrays
  private SASPhysicalDrive physicalDrive;
  private MR_SPARE mr_spare;
  private char isEnclAffinity;

  public SpareData(SASPhysicalDrive pd, boolean isNew, BaseConfigEngine configEngine) throws IlligalConfigOperationException {
    // An enclosure affinity of 0 is the default when none is given.
    this(pd, isNew, configEngine, (char) 0);
  }
  
  public SpareData(SASPhysicalDrive pd, boolean isNew, BaseConfigEngine configEngine, char isEnclAffinity) throws IlligalConfigOperationException {
    this.physicalDrive = pd;
    this.isNew = isNew;
    // The engine must actually be a ConfigEngine, or this cast throws.
    this.configEngine = (ConfigEngine) configEngine;
    this.isEnclAffinity = isEnclAffinity;
  }

  /**
   * A spare may reference fewer than 16 arrays in total, counting the one to be added. For an
   * existing spare, the controller count plus the new ones plus that one must stay below 16. For
   * example, 14 existing plus 1 new is allowed, but 15 plus 1 is not.
   */
  public boolean canThisPDBeDedicatedToMoreArrays() {
    if (isNew) {
      return newArraysToWhichThisPDBelongs.size() + 1 < MR_SPARE.MAX_ARRAYS;
    } else {
      try {
        // If the drive query fails, the method returns false, so the drive is treated as unable to
        // take another array.
        return ((physicalDrive.getDedicatedHotspareInfo()).getarrayCount() + newArraysToWhichThisPDBelongs.size() + 1) < MR_SPARE.MAX_ARRAYS;
      } catch (VKOperationFailedException ex) {
      } catch (VKNotRespondingException ex) {
      } catch (VKInvalidOperationException ex) {
      }
    }
    return false;
  }

  public SASPhysicalDrive getSASPhysicalDrive() {
    return physicalDrive;
  }

  protected void addArrayAsDedicated(ArrayData dedicatedTo) throws IlligalConfigOperationException, InternalDataStructureCorruptionException {
    // The limit is checked before adding and counts this array, so a spare never reaches 16.
    if (canThisPDBeDedicatedToMoreArrays() == false) {
      throw new IlligalConfigOperationException();
    }

    newArraysToWhichThisPDBelongs.add(dedicatedTo);
	// Only a new hot spare is added to the spare list, and only with its first array
    if (isNew && newArraysToWhichThisPDBelongs.size() == 1) {
      configEngine.addToSpareList(this);
    }
  }

  protected void removeArrayFromDedicatedList(ArrayData dedicatedTo) throws InternalDataStructureCorruptionException {
    // Removing an array that was never added signals inconsistent bookkeeping.
    if (newArraysToWhichThisPDBelongs.remove(dedicatedTo) == false) {
      throw new InternalDataStructureCorruptionException();
    }

    // A new spare left with no arrays goes back to the engine as a ready drive, mirroring the
    // registration done in addArrayAsDedicated.
    if (isNew && newArraysToWhichThisPDBelongs.size() == 0) {
      configEngine.returnSpareAsReady(this);
    }
  }

  protected MR_SPARE buildMR_SPARE() throws VKOperationFailedException, VKNotRespondingException, VKInvalidOperationException, InternalDataStructureCorruptionException {
    if (isNew == false) {
      mr_spare = physicalDrive.getDedicatedHotspareInfo();
    } else {
      mr_spare = new MR_SPARE(new MR_PD_REF(physicalDrive.getDeviceId(), physicalDrive.getSeqNum()));
    }

    short arrayRef[] = mr_spare.getarrayRef();
    int refCount = mr_spare.getarrayCount();
    // This method must only be called after at least one new array has been added.
    if (newArraysToWhichThisPDBelongs.size() == 0) {
      throw new InternalDataStructureCorruptionException();
    }
    for (int i = 0; i < newArraysToWhichThisPDBelongs.size(); i++) {
      // New references are appended after the existing ones, starting at index refCount, so old
      // references are kept in front.
      arrayRef[(refCount++)] = ((ArrayData) newArraysToWhichThisPDBelongs.get(i)).getSLArrayInfoT().getarray().getarrayRef();
    }
    mr_spare.setarrayRef(arrayRef, (byte) refCount);
    mr_spare.getspareType_MR_SPARE1().setisDedicated((char) 1);
    mr_spare.getspareType_MR_SPARE1().setisEnclAffinity(isEnclAffinity);
    return mr_spare;
  }

  protected void setOldArraysToWhichThisPDBelongs(ISASObject[] actArrayObjectList) throws VKOperationFailedException, VKNotRespondingException, VKInvalidOperationException, InternalDataStructureCorruptionException {
    // Only existing spares have controller-side references to read.
    if (isNew) {
      throw new InternalDataStructureCorruptionException();
    }
    MR_SPARE spare = physicalDrive.getDedicatedHotspareInfo();
    for (int i = 0; i < spare.getarrayCount(); i++) {
      // Each controller array reference is used as an index into actArrayObjectList, so the list
      // must be indexed by array reference.
      oldArraysThatAreReferencedByThisHotspare.add(actArrayObjectList[spare.getarrayRef()[i]]);
    }
  }

  /**
   * Collects the information of the arrays already referenced by this existing
   * spare that are not yet marked in referencedArrays, and marks them there.
   *
   * @param referencedArrays flags per array reference, 1 when already handled
   * @return the information of the newly marked arrays; empty for a new spare
   * @throws InternalDataStructureCorruptionException
   */
  protected ArrayList getUnreferencedArrays(byte referencedArrays[]) throws InternalDataStructureCorruptionException {
    ArrayList unReferencedArrayList = new ArrayList(2);
    if (newArraysToWhichThisPDBelongs.size() == 0) {
      throw new InternalDataStructureCorruptionException();
    }

    // A new spare has no old arrays, so it contributes nothing. The check for at least one new
    // array still applies first.
    if (isNew) {
      return unReferencedArrayList;
    }

    for (int i = 0; i < oldArraysThatAreReferencedByThisHotspare.size(); i++) {
      // Marking the entry makes each array reported once across all spares that share the same
      // referencedArrays table.
      if (referencedArrays[((SASArray) oldArraysThatAreReferencedByThisHotspare.get(i)).getArrayRef()] != 1) {
        referencedArrays[((SASArray) oldArraysThatAreReferencedByThisHotspare.get(i)).getArrayRef()] = 1;
        unReferencedArrayList.add(((SASArray) oldArraysThatAreReferencedByThisHotspare.get(i)).getInformation());
      }
    }
    return unReferencedArrayList;
  }

  protected boolean isThisOneNewlyReferencingAnyArray() {
    return newArraysToWhichThisPDBelongs.size() > 0;
  }

/*
this function returns a list of Shorts ==> arrayReferences of all the SASArrays to which this hotspare belongs.  Including the old and potentially added ones
 */
  public ArrayList arraysToWhichThisSpareIsDedicated() {
    // Old references come first, followed by the new ones, in the order they were added.
    ArrayList list = new ArrayList();

    for (int i = 0; i < oldArraysThatAreReferencedByThisHotspare.size(); i++) {
      list.add(new Short(((SASArray) oldArraysThatAreReferencedByThisHotspare.get(i)).getArrayRef()));
    }

    for (int i = 0; i < newArraysToWhichThisPDBelongs.size(); i++) {
      list.add(new Short(((ArrayData) newArraysToWhichThisPDBelongs.get(i)).getSLArrayInfoT().getarray().getarrayRef()));
    }
    return list;
  }
}
