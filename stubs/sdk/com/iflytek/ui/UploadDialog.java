// Stand-in for the iFlytek speech SDK's UploadDialog: uploads word lists for recognition (nothing to
// upload to here).
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

public class UploadDialog extends Dialog {

	public UploadDialog(Context context) {
		super(context);
	}

	public void setListener(Object listener) {
	}
}
