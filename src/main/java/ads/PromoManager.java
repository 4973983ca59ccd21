/*
 * Shows an occasional promotional dialog for other apps, picked at random from a list that the
 * constructor builds once. The constructor leaves out any entry whose opt-out flag is set or whose
 * package is installed. After start, each tryShow call must pass several gates: started, no
 * earlier market visit, a non-empty list, a random chance, the elapsed interval and a handler. It
 * then posts a runnable that builds the dialog. The dialog's buttons report dismissal to the
 * listener, and an item the user opts out of is dropped from the list once the dialog closes.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.alleto.newelements.R;
import support.PrefsStore;
import support.RandomUtil;

public class PromoManager {
	/**
	 * Holds one promotion: the package to look up, the preference key for its opt-out flag, and
	 * the string and drawable resource ids shown in the dialog.
	 */
	public class PromoItem {
		public PromoItem(String packageName, String settingKey, int title, int imageRes) {
			this.packageName = packageName;
			this.settingKey = settingKey;
			this.title = title;
			this.imageRes = imageRes;
		}

		private String packageName;
		private String settingKey;
		private int imageRes;
		private int title;
	}

	private Context context;
	private PromoListener listener;
	private Handler handler;
	private PrefsStore settings;
	private ArrayList<PromoItem> items;
	/**
	 * Index in items of the promotion on screen; it is set when the dialog runnable runs and read
	 * later by the checkbox, removal and market code.
	 */
	private int currentIndex = 0;
	private boolean started = false;
	/**
	 * Once the open button sets this, nothing in this class clears it, so every later tryShow
	 * returns false.
	 */
	private boolean openedMarket = false;
	private long intervalMillis = 100000L;
	private long lastShownTime;
	private Runnable pendingDialog;
	/**
	 * Snapshot of listener.isCallbackEnabled() taken in tryShow just before the dialog is posted.
	 */
	private boolean callbackEnabled = true;
	/**
	 * Mirrors the checkbox; removeCurrentItem acts only while this is true, and it clears it.
	 */
	private boolean dontShowAgain = false;

	public PromoManager(Context context, PrefsStore settings, Handler handler, PromoListener listener) {
		this.context = context;
		this.settings = settings;
		this.handler = handler;
		this.listener = listener;

		items = new ArrayList<PromoItem>();

		// Entries are filtered as they are added, so the list may end up empty, and the same
		// package may appear more than once, which removeCurrentItem handles.
		addItem("com.alleto.mrbutton", "matchbutton", R.string.promo_matchbutton, R.drawable.promo_matchbutton);
		addItem("com.alleto.gemtris", "gemtris", R.string.promo_gemtris, R.drawable.promo_gemtris);
		addItem("com.alleto.newelements", "newelements", R.string.promo_newelements, R.drawable.promo_newelements);
		addItem("com.alleto.goldandtrains", "gold", R.string.promo_gold, R.drawable.promo_gold);
		addItem("com.alleto.flowers", "flowers", R.string.promo_flowers, R.drawable.promo_flowers);
		addItem("com.alleto.flowers", "flowers", R.string.promo_flowers, R.drawable.promo_flowers);

	}

	/**
	 * Returns false and adds nothing when the user already opted out of this key or the package is
	 * installed.
	 */
	private boolean addItem(String packageName, String settingKey, int title, int imageRes) {
		if (settings.getBoolean(settingKey))
			return false;

		if (isPackageInstalled(packageName))
			return false;

		items.add(new PromoItem(packageName, settingKey, title, imageRes));
		return true;
	}

	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = true;
		// getPackageInfo throws NameNotFoundException for an unknown package, and that exception
		// is the only sign of absence checked here.
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private void removeCurrentItem() {
		if (dontShowAgain) {
			// Remove from list as well
			dontShowAgain = false;

			// Guards against an index left out of range by earlier removals.
			if (currentIndex < 0 || currentIndex >= items.size())
				return;

			String pkgname = items.remove(currentIndex).packageName;
			if (pkgname != null) {
				// Remove all other entries with the same package name
				int index = items.size();
				while (--index >= 0) {
					if (items.get(index).packageName.compareTo(pkgname) == 0) {
						items.remove(index);
					}
				}
			}
		}
	}

	private void openMarket() {
		if (currentIndex >= items.size() || currentIndex < 0)
			return;

		if (handler != null) {
			// Posted rather than run inline, so the market launch and the removal happen after the
			// click handler has dismissed the dialog; currentIndex is read again when this runs.
			handler.post(new Runnable() {

				@Override
				public void run() {
					String url = marketUrl(items.get(currentIndex).packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						// Will fail if market app not installed, ignore this
						// error
					}

					removeCurrentItem();
				}
			});
		}
	}

	public void start() {
		// Only the first call stamps the time, so the first promotion waits a full interval after
		// start, and repeat calls do not push it back.
		if (!started)
			markShownTime();

		started = true;
	}

	public void cancelPending() {
		if (handler != null && pendingDialog != null) {
			try {
				// Stops a dialog that was posted but not yet built; a dialog already on screen
				// stays, and pendingDialog keeps its value.
				handler.removeCallbacks(pendingDialog);
			} catch (Exception e) {
			}
		}
	}

	public boolean tryShow(long intervalInSeconds, int chanceIn) {

		// Both fields are updated on every call, even when a later gate rejects it; e.g. 90
		// seconds becomes 90000 ms.
		dontShowAgain = false;
		intervalMillis = intervalInSeconds * 1000l;

		if (!started)
			return false;

		if (openedMarket) {
			return false;
		}

		if (items.size() <= 0) {
			return false;
		}

		// Passes only when RandomUtil.nextInt returns 0; a chanceIn of zero or less is clamped to
		// 1.
		if (RandomUtil.nextInt(Math.max(1, chanceIn)) != 0) {
			return false;
		}

		// E.g. last stamp at t with a 90000 ms interval: every call before t+90000 returns false.
		if ((System.currentTimeMillis() - lastShownTime) < intervalMillis) {
			return false;
		}

		if (handler == null)
			return false;

		// Stamped here, before the dialog is built, so a second call inside the interval fails
		// even if the posted runnable has not run yet.
		markShownTime();

		pendingDialog = new Runnable() {

			public void run() {
				// The item is chosen when the runnable runs, not when tryShow is called.
				currentIndex = RandomUtil.nextInt(items.size());

				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.promo_dialog);

				TextView tv = dialog.findViewById(R.id.title_view);
				tv.setText(items.get(currentIndex).title);

				CheckBox cb = dialog.findViewById(R.id.dont_show_checkbox);
				cb.setChecked(false);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The opt-out is saved at once, so the next constructor skips this key;
						// unchecking the box writes false again.
						settings.setBoolean(items.get(currentIndex).settingKey, isChecked);
						dontShowAgain = isChecked;
					}
				});

				// Back press or an outside touch ends up here; every dismiss path notifies the
				// listener, clears pendingDialog and applies any pending removal.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null && callbackEnabled)
							listener.onPromoDismissed();

						dialog.dismiss();
						pendingDialog = null;
						removeCurrentItem();
					}
				});

				// The close view may be missing from the layout
				View closeView = dialog.findViewById(R.id.close_view);
				if (closeView != null) {
					closeView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null && callbackEnabled)
								listener.onPromoDismissed();

							dialog.dismiss();
							pendingDialog = null;
							removeCurrentItem();
						}
					});
				}

				ImageView iv = dialog.findViewById(R.id.image_view);
				iv.setImageResource(items.get(currentIndex).imageRes);

				Button cancelButton = dialog.findViewById(R.id.later_button);
				cancelButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (listener != null && callbackEnabled)
							listener.onPromoDismissed();

						dialog.dismiss();
						pendingDialog = null;
						removeCurrentItem();
					}
				});

				Button actionButton = dialog.findViewById(R.id.open_button);
				actionButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (listener != null && callbackEnabled)
							listener.onPromoDismissed();

						// removeCurrentItem is not called here because the runnable that
						// openMarket posts calls it after starting the activity.
						openedMarket = true;
						openMarket();
						dialog.dismiss();
						pendingDialog = null;
					}
				});

				dialog.show();
			}
		};

		if (handler != null) {
			if (listener != null) {
				// The listener hears onPromoShowing before the dialog is built, which happens
				// later when the handler runs the runnable.
				callbackEnabled = listener.isCallbackEnabled();
				listener.onPromoShowing();
			}
			handler.post(pendingDialog);
		}

		// True means a dialog was scheduled, not that it is already visible.
		return true;
	}

	public static String marketUrl(String packageName) {
		return "market://details?id=" + packageName;
	}

	private void markShownTime() {
		lastShownTime = System.currentTimeMillis();
	}

	/**
	 * Delays the next promotion by a full interval from now.
	 */
	public void resetTimer() {
		markShownTime();
	}
}
