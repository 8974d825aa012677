package RalviNex;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.ArrayHoleData;
import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.RAIDLevelAndSize;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Helpers of the configuration engine tests. The stand-in's MR adapter has four free disks
 * (positions 0-3 of an engine's free list: 73, 73, 146 and 146 GB, i.e. 69504, 69504, 139136 and
 * 139136 MB coerced); its two 300 GB disks hold a foreign configuration.
 */
abstract class ConfigTestBase extends StandInTest
{
	/** The configuration the controller holds now, read back through the adapter. */
	static MR_CONFIG_DATA config(SASAdapter adapter) throws Exception
	{
		// Operation 0 reads the held configuration into the operation's param.
		OperationDetails read = new OperationDetails(0, null);
		adapter.fireConfigOperation(read);
		return (MR_CONFIG_DATA) read.getParam();
	}

	/** Hole 0 of each array. */
	static ArrayList holes(ArrayData... arrays)
	{
		ArrayList holes = new ArrayList();
		for (ArrayData array : arrays)
			holes.add(new ArrayHoleData(array, 0));
		return holes;
	}

	/** The engine's free disks at these positions of its free list. */
	static ArrayList disks(BaseConfigEngine engine, int... positions)
	{
		ArrayList disks = new ArrayList();
		for (int position : positions)
			disks.add(engine.getUnconfiguredPDList().get(position));
		return disks;
	}

	/** The offered levels as "level:min-max" (MB), in the engine's order. */
	static String levels(ArrayList offered)
	{
		StringBuilder text = new StringBuilder();
		for (Object o : offered)
		{
			RAIDLevelAndSize level = (RAIDLevelAndSize) o;
			// For example, "0:8-139008 1:4-69504" stands for level 0 from 8 to 139008 MB, then
			// level 1.
			text.append(text.length() == 0 ? "" : " ").append(level.getGUIRAIDLevel() + ":" + level.getMinSize() + "-" + level.getMaxSize());
		}
		return text.toString();
	}

	static String name(MR_LD_CONFIG ld)
	{
		// String.trim drops the padding NULs and spaces of the fixed-length name field.
		return new String(ld.getproperties().getname(), StandardCharsets.US_ASCII).trim();
	}

	/** Writes LD 0 of the given level and size on a new array of the MR adapter's free disks at these positions. */
	void writeLD(int level, long sizeInMB, int... positions) throws Exception
	{
		ConfigEngine engine = new ConfigEngine(mr);
		engine.addNewLD(new LDData(holes(engine.createNewArray(disks(engine, positions))), (byte) level, sizeInMB, engine, (byte) 0));
		engine.writeConfiguration();
		// Refreshed so later reads through mr see the written LD.
		mr.refresh();
	}
}
