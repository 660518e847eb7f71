package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class DialogUtils {

	/**
	 * Asks whether to set up the network now; the confirm button opens the system's network
	 * settings.
	 */
	public static void showConfirmWebDialog(final Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("设置", (dialog, which) -> {
					dialog.dismiss();
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				})
				.setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
				.show();
	}
}
