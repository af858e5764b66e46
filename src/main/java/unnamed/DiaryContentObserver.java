package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

class DiaryContentObserver extends ContentObserver
{
	final CoachFragment owner;

	DiaryContentObserver(CoachFragment owner, Handler handler)
	{
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		// delayed refresh, so that several changes in a row lead to a single one
		owner.refreshHandler.removeMessages(2);
		owner.refreshHandler.sendMessageDelayed(owner.refreshHandler.obtainMessage(2, owner), 10 * 1000);
	}

	@Override
	public boolean deliverSelfNotifications()
	{
		return true;
	}
}
