/*
 * Builds dialogs that screens share; the one here asks the user to log in and opens LoginActivity
 * on confirm.
 */
package org.ixranex.tour.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.ixranex.tour.activity.LoginActivity;

public class DialogUtils {

	/**
	 * The "please log in" dialog: its confirm opens LoginActivity.
	 */
	public static AlertDialog buildLoginConfirmDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("您还没有登录，是否现在登录？");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		}).setNegativeButton("取消", null);
		return builder.create();
	}
}
