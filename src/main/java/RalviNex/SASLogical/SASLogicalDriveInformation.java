package RalviNex.SASLogical;

import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;

/**
 * What SASLogicalDrive.getInformation() gives: the logical drive's configuration as the
 * controller's configuration holds it.
 */
public class SASLogicalDriveInformation
{
	private MR_LD_CONFIG ldConfig;

	public SASLogicalDriveInformation(MR_LD_CONFIG ldConfig)
	{
		// refresh makes a new instance each time; this one keeps the config it was given.
		this.ldConfig = ldConfig;
	}

	public MR_LD_CONFIG getldConfig()
	{
		return ldConfig;
	}
}
