package RalviNex.SASAdapter;

import KernelServices.NotifyObject;

import RalviNex.AENHandlerInterface;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;

import java.util.Observable;

/**
 * The battery backup unit of an adapter; the adapter makes it when the controller reports one
 * and hands it the battery events, which it passes to its observers.
 */
public class SASBatteryBackUp extends Observable implements AENHandlerInterface
{
	private SASAdapter sasAdapter;

	public SASBatteryBackUp(SASAdapter sAdapter)
	{
		sasAdapter = sAdapter;
	}

	/**
	 * Tells the observers of a battery event, as NotifyObject(0x102000 | argType, event).
	 */
	public boolean handleAEN(Object obj)
	{
		// obj must be an MR_EVT_DETAIL; anything else throws ClassCastException before any
		// observer hears of it.
		MR_EVT_DETAIL mrEventDetail = (MR_EVT_DETAIL) obj;
		NotifyObject nObj = new NotifyObject(0x102000 | mrEventDetail.getargType(), mrEventDetail);

		// Without setChanged() notifyObservers tells nobody.
		setChanged();
		notifyObservers(nObj);
		return true;
	}
}
