package RalviNex.LibraryAPI.StoreLib;

import java.util.Hashtable;

/**
 * 
 * allows for polymorphism when walking and checking get data
 * encapsulates the children as well
 *
 */
public abstract class SL_TOPOLOGY_GENERIC_NODE {
	
	/**
	 * Null for a phy whose device type is not 2, 3 or 4 or whose offset falls outside the packet.
	 */
	public SL_TOPOLOGY_GENERIC_NODE[] getChildren(){
		return children;
	}
	
	/**
	 * Clears the table shared by every node, not only this tree's entries.
	 */
	public void cleanUp(){
		sasAddrList.clear();
	}
	
	protected SL_TOPOLOGY_GENERIC_NODE [] children;
	
	/**
	 * Static, so parsing a second topology at the same time would change the base that child
	 * offsets of the first use.
	 */
	protected static int startpos;
	
	protected static Hashtable sasAddrList=new Hashtable();
}
