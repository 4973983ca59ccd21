/*
 * Shows a dialog titled with the app name, using the pro name when Assets.proVersion is set, with
 * the given message and icon and no "never" option. Confirming opens the given page through the
 * activity; the "never" and "later" callbacks do nothing.
 */
package com.alleto.newelements;

import game.Assets;

public class DialogHelper {

	public static void showDialog(final GameContext state, int msgResId, final int page,int icon) {
		Dialog2 dialog = new Dialog2();

		if (Assets.proVersion)
			dialog.setTitle(state.activity
				.getString(R.string.app_name_pro));
		else
			dialog.setTitle(state.activity
					.getString(R.string.app_name));		
		dialog.setMessage(state.activity.getString(msgResId));
		dialog.setImageResId(icon);
		dialog.setShowNever(false);

		dialog.setListener(new Dialog2.DialogButtonListener() {
			@Override
			public void onConfirm() {
				state.activity.openPage(page);
			}				

			@Override
			public void onNever() {

			}

			@Override
			public void onLater() {

			}

		});

		dialog.show(state.activity, state.activity.handler);
	}
}
