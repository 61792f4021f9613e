/*
 * Lets the user write a short invite text of up to MAX_WORD characters and publish it. A
 * TextWatcher keeps the remaining-count label in step with the input. The send button checks that
 * the text is non-empty and within the limit, then invitePublish hides the keyboard, shows a
 * progress dialog and calls TourInviteManager on a worker thread. On code "0" the activity returns
 * RESULT_OK and finishes; "401" shows a login dialog, and other outcomes toast a message.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.ixranex.tour.R;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.TourInviteManager;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.util.DialogUtils;

public class TourInvitePublishActivity extends Activity implements View.OnClickListener, TextWatcher {

    private InputStream imageInputStream;
    private String sceneId = "";
    private Handler handler = new Handler();
    private ProgressDialog progressDialog = null;
    private EditText commentInputView;
    private TextView wordsView;
    private Button commentSendView;
    private ImageButton backBtn;

    /**
     * Used by both the live counter and the check on send. The counter can go negative: 150
     * characters shows -10, and sending is then refused.
     */
    private static final int MAX_WORD = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 调用系统函数，使该页面为竖屏显示
        setContentView(R.layout.tour_invite_publish);
        backBtn = (ImageButton) findViewById(R.id.button_back);
        backBtn.setOnClickListener(this);
        commentSendView = (Button) findViewById(R.id.comment_send_view);
        commentSendView.setOnClickListener(this);
        commentInputView = (EditText) findViewById(R.id.comment_input_view);
        wordsView = (TextView) findViewById(R.id.words_view);
        commentInputView.addTextChangedListener(this);
        // Sets the count before any typing; with empty text it shows 140.
        wordsView.setText("" + (MAX_WORD - commentInputView.getText().length()));
    }

    private void toast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TourInvitePublishActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void invitePublish() {
        hiddenKeyBoard();
        showOrUpdateProgressDialog("发布中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String remark = commentInputView.getText().toString();
                String message = "发布成功";
                ResultResponse resultResponse = TourInviteManager.getInstance().invitePublish(remark, true);
                // Dismissal is posted before the result branches, so the dialog closes in every
                // outcome, including "401".
                cancelProgressDialogIfShowing();
                if (resultResponse == null) {
                    message = "发布失败";
                } else if (resultResponse.getCode().equals("401")) {// 未登录
                    showLoginConfirmDialog();
                    // Returns early so that only the login dialog appears, without a toast.
                    return;
                } else if (resultResponse.getCode().equals("0")) {
                    Intent data = new Intent();
                    // An empty Intent with RESULT_OK tells the caller the publish succeeded; the
                    // success toast is still posted after finish.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    message = resultResponse.getMsg();
                }
                toast(message);
            }
        }).start();
    }

    private void showLoginConfirmDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = DialogUtils.buildLoginConfirmDialog(TourInvitePublishActivity.this);
                alert.show();
            }
        });
    }

    private void hiddenKeyBoard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses the bitmap as JPEG at quality 100 into an in-memory byte array.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == commentSendView) {
            String input = commentInputView.getText().toString();
            if (TextUtils.isEmpty(input)) {
                toast("输入的内容能够不能为空");
                return;
            } else {
                // String.length counts UTF-16 units, so a character outside the Basic Multilingual
                // Plane counts as 2 toward the limit.
                if (input.length() > MAX_WORD) {
                    toast("字数超过限制");
                    return;
                }
                invitePublish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showOrUpdateProgressDialog(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Creates a dialog only when none is showing; otherwise it just swaps the message,
                // so repeated calls reuse one dialog.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(TourInvitePublishActivity.this, "请稍候", message);
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning false leaves every key, back included, to the dialog's
                            // default handling.
                            return false;
                        }
                    });
                } else {
                    progressDialog.setMessage(message);
                }
            }
        });
    }

    private void cancelProgressDialogIfShowing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from dismiss is ignored. Resetting the field to null makes the
                // next show build a new dialog.
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed from the full text length after each change, not from the change size.
        int num = s.length();
        wordsView.setText("" + (MAX_WORD - num));
    }
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsDataManager.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataManager.onResume(this);
    }
}
