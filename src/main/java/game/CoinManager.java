/*
 * Keeps a coin balance in preferences and grows it from play time and daily visits. tick must be
 * called often, because each call counts the time since the previous call only when that gap is
 * under 40 seconds. Every full hour of counted time gives one coin. A new local day gives three
 * coins if it follows the last recorded day and one coin after a longer gap. coinsGained collects
 * every grant until takeGained reads and clears it.
 */
package game;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import support.PrefsStore;

public class CoinManager {
	private int coins = 0;
	private long progressMs = 0;
	private long lastDay = 0;
	private long lastTime;
	public int coinsGained = 0;
	private long specialDay = 0;
	private PrefsStore storage;
	/**
	 * Captured once at construction; adding it to UTC millis makes day numbers roll over at local
	 * midnight.
	 */
	private int tzOffset;
	public boolean spentFlag = false;
	public boolean requested = false;
	
	public CoinManager(PrefsStore prefs) {
		storage = prefs;
		 
		 TimeZone tz = TimeZone.getDefault();  
		 GregorianCalendar cal = new GregorianCalendar(tz);  
		 tzOffset = tz.getOffset(cal.getTimeInMillis());  
		
		load();
	}
	
	public void addCoins(int num) {
		coins+=num;
		coinsGained+=num;
		save();
	}

	public int takeGained() {
		int ret = coinsGained;
		coinsGained=0;
		return ret;
	}
	
	public void tick() {
		long curTime = System.currentTimeMillis();
		// lastTime starts at 0, so the first tick only records the time and grants nothing.
		if (lastTime < curTime && curTime - lastTime < 40000) {
			progressMs += (curTime - lastTime);
			// One hour is 3,600,000 ms, and at most one coin is granted per call.
			if (progressMs >= 60*60000) {
				progressMs-=60*60000;
				coins++;
				coinsGained++;
			}
			long curDay = (System.currentTimeMillis() + tzOffset) / (24*60*60000);
			if (curDay > lastDay) {
				// A lastDay of 0 means no day was recorded yet, so the first day only stores
				// curDay.
				if (lastDay > 0) {
					if (curDay - lastDay == 1) {
						coins+=3;
						coinsGained+=3;
					}
					else {
						coins++;
						coinsGained++;
					}
				}
				lastDay=curDay;
			}
		}
		lastTime = curTime;
	}
	
	public void save() {
		storage.setInt("COINS_COINMANAGER", coins);
		storage.setLong("PROGRESS_COINMANAGER", progressMs);
		storage.setLong("DAY_COINMANAGER", lastDay);
		storage.setLong("DAY_COINSPECIAL", specialDay);
	}
	
	public void load() {
		coins = storage.getIntOr("COINS_COINMANAGER", 0);
		progressMs = storage.getLong("PROGRESS_COINMANAGER");
		lastDay = storage.getLong("DAY_COINMANAGER");
		specialDay = storage.getLong("DAY_COINSPECIAL");
	}

	public void spendCoin() {
		if (coins > 0) {
			coins--;
			spentFlag = true;
		}
	}

	public boolean isBonusAvailable() {
		if (coins <= 0)
			return false;
		// Two days is 172,800,000 ms since markSpecialDay.
		return System.currentTimeMillis() - specialDay > 2*24*60*60000;
	}

	public boolean hasCoins() {
		return coins > 0;
	}

	public int getCoins() {
		return coins;
	}

	public void markRequested() {
		requested = true;
	}

	public void markSpecialDay() {
		specialDay = System.currentTimeMillis();
		
	}
}
