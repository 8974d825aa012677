package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;
import java.util.Vector;

/*
This class will be used for the Reconstruction Wizard
*/
public class ReconstructionEngine {

  private SASLogicalDrive ld;
  
  private final static int RECON_INSE_MODE = 1;
  private final static int RECON_DELE_MODE = 2;
  private final static int RECON_NOCH_MODE = 3;

  /*
Creates a reconstruction engine for migrating the given LD
 */
  public ReconstructionEngine(SASLogicalDrive ld) {
    this.ld = ld;
  }

  /**
   * Creates a list of allowed RAID levels based on the new and old physical drive count
   *
   * @param currentRaidLevel
   * @param currentPhysicalDeviceCount
   * @param newPdCount
   * @param selectedPDs the selected physical drives; the first one is checked when a RAID6 LD is reduced
   */

  public byte[] getAllowedRaidLevels(byte currentRaidLevel, short currentPhysicalDeviceCount, short newPdCount, ArrayList selectedPDs) {
    try {
      byte allowedRaidLevels[] = null;
      int pdAdded = 0; // if this number is > 0, then number of PD added - pdRemoved should be 0
      int pdRemoved = 0; // if this number is > 0, then number of PD removed - pdAdded should be 0
      Vector allowedLevels = new Vector();
      int mode;


      // The mode is set only by comparing the counts, so swapping drives while keeping the same
      // count counts as no change. For example, 4 -> 6 is insert mode with pdAdded = 2.
      if (newPdCount > currentPhysicalDeviceCount) {
        // Insert mode
        mode = RECON_INSE_MODE;
        pdAdded = newPdCount - currentPhysicalDeviceCount;

      } else if (newPdCount < currentPhysicalDeviceCount) {
        //Delete mode
        mode = RECON_DELE_MODE;
        pdRemoved = currentPhysicalDeviceCount - newPdCount;
      } else {
        // No change of pd Count
        mode = RECON_NOCH_MODE;
      }

      // Any RAID level not listed here, or a mode with no matching branch, leaves the result null.
      // Callers must treat null as "no reconstruction allowed".
      switch (currentRaidLevel) {
        case 0:
          switch (mode) {
            case RECON_INSE_MODE:
              // Added a disk(s) to a RAID0 group, could change to RAID1 or RAID5, or RAID6 if multiple disks added
              if (pdAdded == 1) {
                // Three or more drives are the minimum that leads to RAID5 here, so a single added
                // drive only reaches RAID5 once the total is at least 3.
                if (newPdCount >= 3) {
                  allowedRaidLevels = new byte[2];
                  allowedRaidLevels[0] = 0;
                  allowedRaidLevels[1] = 5;
                } else if (newPdCount == 2) {
                  allowedRaidLevels = new byte[2];
                  allowedRaidLevels[0] = 0;
                  allowedRaidLevels[1] = 1;
                } else {
                  allowedRaidLevels = new byte[1];
                  allowedRaidLevels[0] = 0;
                }
              } else if (pdAdded > 1) {
                allowedRaidLevels = new byte[3];
                allowedRaidLevels[0] = 0;
                allowedRaidLevels[1] = 5;
                allowedRaidLevels[2] = 6;
              }

              break;

            case RECON_NOCH_MODE:
              // No change of disk count
              allowedRaidLevels = new byte[1];
              allowedRaidLevels[0] = 0;

              break;

            case RECON_DELE_MODE:
              // NA -- RAID0 cannot have a PD removed.
              break;

          }
          break;

        case 1:
          switch (mode) {
            case RECON_INSE_MODE:
              // Insert mode. RAID0, RAID5 and RAID6 possible
              allowedRaidLevels = new byte[3];
              allowedRaidLevels[0] = 0;
              allowedRaidLevels[1] = 5;
              allowedRaidLevels[2] = 6;

              break;

            case RECON_DELE_MODE:
              // Reduce mode. Only with 1 disk removed: RAID1 -- RAID0
              if (pdRemoved == 1) {
                allowedRaidLevels = new byte[1];
                allowedRaidLevels[0] = 0;
              }

              break;

            case RECON_NOCH_MODE:
              // No change of disk count
              allowedRaidLevels = new byte[1];
              allowedRaidLevels[0] = 0;

              break;

          }
          break;

        case 5:
          switch (mode) {
            case RECON_INSE_MODE:
              // Possible  RAID5->RAID0, no change, addition of another disk
              allowedRaidLevels = new byte[3];
              allowedRaidLevels[0] = 0;
              allowedRaidLevels[1] = 5;
              allowedRaidLevels[2] = 6;
              break;

            case RECON_DELE_MODE:
              // Reduce mode. Only from RAID5 -- RAID0
              if (pdRemoved == 1) {
                allowedRaidLevels = new byte[1];
                allowedRaidLevels[0] = 0;
              }

              break;

            case RECON_NOCH_MODE:
              // No change of disk count
              allowedRaidLevels = new byte[1];
              allowedRaidLevels[0] = 0;

              break;

          }
          break;


        case 6:
          switch (mode) {
            case RECON_INSE_MODE:
              // Possible  RAID6->RAID0, RAID6->RAID5, no change, addition of another disk(s)
              allowedRaidLevels = new byte[3];
              allowedRaidLevels[0] = 0;
              allowedRaidLevels[1] = 5;
              allowedRaidLevels[2] = 6;
              break;

            case RECON_DELE_MODE:
              // Reduce mode.
              // 
              // RAID0 is ruled out depending on the state of the LD and of the first selected PD

              boolean raid0NotAllowed = false;
              // This check reads only the first selected drive, so selectedPDs must be non-empty
              // whenever a RAID6 group is reduced and the LD state matches. It must also hold
              // SASPhysicalDrive objects, or the cast fails.
              if (ld.getState() == 1) {
                SASPhysicalDrive selectedPd = (SASPhysicalDrive) selectedPDs.get(0);
                if (selectedPd.getState() == 24) {
                  raid0NotAllowed = true;
                }
              }
              // For example, a 4-drive RAID6 reduced to 3 offers {0, 5}, or {5} when RAID0 is
              // ruled out. A 3-drive RAID6 reduced to 2 offers {0, 1} or {1}.
              if (pdRemoved == 1) {                 
                // RAID6 -> RAID5 And  RAID6 -> RAID0
                switch (newPdCount) {
                  case 2:
                    allowedRaidLevels = raid0NotAllowed ?
                            new byte[]{1} : new byte[]{0, 1};

                    break;

                  default:
                    // RAID6-> RAID5 / RAID6 -> RAID0
                    allowedRaidLevels = raid0NotAllowed ?
                            new byte[]{5} : new byte[]{0, 5};
                    break;
                }
              } else if (pdRemoved == 2 && !raid0NotAllowed) {
                // RAID6 - > RAID0 
                allowedRaidLevels = new byte[1];
                allowedRaidLevels[0] = 0;
              }

              break;

            case RECON_NOCH_MODE:
              // No change of disk count
              allowedRaidLevels = new byte[2];
              allowedRaidLevels[0] = 0;
              allowedRaidLevels[1] = 5;
              break;
          }
          break;

      }

      /*
      remove the raid6 option if the controller doesnt support raid6
      */
      raidLevels_MR_CTRL_INFO rLevels = ((SASAdapter) ld.parent()).getInformation().getraidLevels_MR_CTRL_INFO();
      if (rLevels.getraidLevel_6() == 0 && allowedRaidLevels != null) {
          // The scan stops at the first 6 it finds and shrinks the array by one. Each table above
          // lists 6 at most once.
          for (int i=0;i<allowedRaidLevels.length;i++)
              if (allowedRaidLevels[i] == 6) {
                byte tmpAllowedRaidLevels[] = allowedRaidLevels.clone();
                allowedRaidLevels = new byte[tmpAllowedRaidLevels.length-1];
                for (int j=0;j<tmpAllowedRaidLevels.length-1;j++)
                    allowedRaidLevels[j] = tmpAllowedRaidLevels[j];
                break;            }

      }
      return allowedRaidLevels;
    } catch (Throwable t) {
      // Any failure from the state or adapter queries propagates unchanged to the caller,
      // including checked exceptions that are not declared.
      throw sneakyThrow(t);
    }
  }

  // Rethrows checked exceptions of the drive queries without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The unchecked cast lets a checked Throwable escape without a throws clause. The return type
    // only allows "throw sneakyThrow(t)" to satisfy the compiler.
    throw (T) t;
  }
}
