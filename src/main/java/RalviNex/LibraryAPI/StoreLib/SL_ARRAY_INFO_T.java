package RalviNex.LibraryAPI.StoreLib;

import java.util.Arrays;
import java.util.Comparator;

/**
 * An array with its LD count, used and total blocks and its free holes (sizes per drive). Built
 * here, not read from a controller. The hole table is always longer than getfreeCount(), as
 * ArrayData.removeFreeSpace reads the entry after the last one.
 */
public class SL_ARRAY_INFO_T {

	/** A new, empty array: one hole over the whole size of its drives. */
	public SL_ARRAY_INFO_T(MR_ARRAY array) {
		this.array = array;
		// A total over all drives, while hole sizes stay per drive: a size of 1000 blocks on 3
		// drives gives 3000.
		totalBlocks = array.getsize() * array.getnumDrives();
		// The single hole starts at block 0 and spans the whole per-drive size.
		freeInfo[0] = new freeInfo_SL_ARRAY_INFO_T(0, array.getsize());
		freeCount = 1;
	}

	public MR_ARRAY getarray() {
		return array;
	}

	public int getldCount() {
		return ldCount;
	}

	public void setldCount(int ldCount) {
		this.ldCount = ldCount;
	}

	public long getusedBlocks() {
		return usedBlocks;
	}

	public void setusedBlocks(long usedBlocks) {
		this.usedBlocks = usedBlocks;
	}

	public long gettotalBlocks() {
		return totalBlocks;
	}

	public void settotalBlocks(long totalBlocks) {
		this.totalBlocks = totalBlocks;
	}

	public int getfreeCount() {
		return freeCount;
	}

	public void setfreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	/** The hole table itself; its first getfreeCount() entries are the holes. */
	public freeInfo_SL_ARRAY_INFO_T[] getfreeInfo_SL_ARRAY_INFO_T() {
		return freeInfo;
	}

	public void addFreeSpace(freeInfo_SL_ARRAY_INFO_T hole) {
		// Grows to freeCount + 2, so at least one slot always follows the last hole. With 2 holes
		// in a table of 2, a third hole makes the table 4 long.
		if (freeInfo.length < freeCount + 2) {
			freeInfo = Arrays.copyOf(freeInfo, freeCount + 2);
		}
		freeInfo[freeCount++] = hole;
	}

	/**
	 * Orders the holes by start block and merges each hole into the one before it when they touch
	 * or overlap; a merged hole's actual size is at least its new size.
	 */
	public void sortAndConsolidateFreeSpaces() {
		// Zero or one hole is already sorted and merged.
		if (freeCount < 2) {
			return;
		}
		// Sorts only the first freeCount entries; the null slots after them stay where they are.
		Arrays.sort(freeInfo, 0, freeCount, Comparator.comparingLong(freeInfo_SL_ARRAY_INFO_T::getstartBlock));
		int last = 0;
		for (int i = 1; i < freeCount; i++) {
			freeInfo_SL_ARRAY_INFO_T prev = freeInfo[last];
			freeInfo_SL_ARRAY_INFO_T next = freeInfo[i];
			long prevEnd = prev.getstartBlock() + prev.getnumBlocks();
			// Touching holes also merge: one at 0 of 100 blocks and one at 100 of 50 become one at
			// 0 of 150.
			if (next.getstartBlock() <= prevEnd) {
				long end = Math.max(prevEnd, next.getstartBlock() + next.getnumBlocks());
				prev.setnumBlocks(end - prev.getstartBlock());
				// Takes the largest of the new size and both actual sizes, so the actual size
				// never falls below numBlocks.
				prev.setactualNumBlocks(Math.max(prev.getnumBlocks(),
						Math.max(prev.getactualNumBlocks(), next.getactualNumBlocks())));
			} else {
				// Moves each kept hole down over the merged ones, compacting the table in place.
				freeInfo[++last] = next;
			}
		}
		// Clears the slots that the merge freed, so every entry after freeCount is null.
		for (int i = last + 1; i < freeCount; i++) {
			freeInfo[i] = null;
		}
		freeCount = last + 1;
	}

	private MR_ARRAY array;
	private int ldCount;
	private long usedBlocks;
	private long totalBlocks;
	private int freeCount;
	/**
	 * Starts with two slots, so the entry after the first hole exists.
	 */
	private freeInfo_SL_ARRAY_INFO_T[] freeInfo = new freeInfo_SL_ARRAY_INFO_T[2];
}
