/*
 * Shows one tour invite with its reply list and lets the user post a reply. onCreate reads the
 * invite id from the launching Intent and starts a background load through TourInviteManager. It
 * also registers a listener so that any user-photo update redraws the page. Worker threads write
 * the shared tourInvite field and send every view change through the handler to the main thread.
 * updateViews rebuilds the header and the whole reply list on each call. A posted reply is added
 * locally at the head of the list and then reloaded from the server.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.ixranex.tour.R;
import org.ixranex.tour.listener.TourServiceListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourInviteManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.InviteComment;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.TourInvite;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.DialogUtils;
import org.ixranex.tour.util.Utils;
import org.ixranex.tour.widget.ProgressBar;

public class TourInviteDetailActivity extends Activity implements View.OnClickListener {

    private LinearLayout progressLayout;
    private LinearLayout contentView;
    private LinearLayout approvePhotoLayout;// 审批过的图片layout标签
    /**
     * Constructed with the activity, on the main thread, so runnables posted from the worker
     * threads run where views may be touched.
     */
    private Handler handler = new Handler();
    private String id;
    /**
     * Written by the load thread and read on the main thread. It stays null until the first
     * successful load, and updateViews draws nothing while it is null.
     */
    private TourInvite tourInvite;
    private ImageButton backBtn;
    private LinearLayout moreDetailContent;
    private Button commentSendBtn;
    private EditText commentInputView;

    private LinearLayout controllerLayout;
    private LinearLayout inputCommentLayout;

    private ImageView invite_head_img;
    private TextView user_name_view;
    private TextView reply_count_view;
    private TextView invite_datetime_view;
    private TextView invite_content_view;
    private ImageView view_author_view;
    /**
     * When true, the reply list keeps only comments whose user id equals the invite author's;
     * clicks on view_author_layout flip it.
     */
    private boolean viewAuthor = false;

    private TourServiceListener tourServiceListener = new TourServiceListener() {

        @Override
        public void userPhotoUpdate(String userId, String tag, byte[] data) {
            // Redraws for every photo update, whatever the userId, so the header and each reply
            // row are rebuilt and their photos set again.
            updateViewsInMainThread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 调用系统函数，使该页面为竖屏显示
        setContentView(R.layout.tour_invite_detail);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        contentView = (LinearLayout) findViewById(R.id.contentView);
        moreDetailContent = (LinearLayout) findViewById(R.id.more_detail_content);
        backBtn = (ImageButton) findViewById(R.id.button_back);
        backBtn.setOnClickListener(this);
        commentSendBtn = (Button) findViewById(R.id.comment_send_view);
        commentSendBtn.setOnClickListener(this);
        commentInputView = (EditText) findViewById(R.id.comment_input_view);
        controllerLayout = (LinearLayout) findViewById(R.id.controller_layout);
        inputCommentLayout = (LinearLayout) findViewById(R.id.input_comment_layout);
        invite_head_img = (ImageView) findViewById(R.id.invite_head_img);
        user_name_view = (TextView) findViewById(R.id.user_name_view);
        reply_count_view = (TextView) findViewById(R.id.reply_count_view);
        invite_datetime_view = (TextView) findViewById(R.id.invite_datetime_view);
        invite_content_view = (TextView) findViewById(R.id.invite_content_view);
        view_author_view = (ImageView) findViewById(R.id.view_author_view);

        // May be null if the extra is absent; the same value is passed to the loader and later
        // used as the target when posting a reply.
        id = getIntent().getStringExtra("id");
        loadInviteDetailData(id);

        // Paired with removeListener in onDestroy.
        TourServiceCallbackManager.getInstance().addListener(tourServiceListener);
    }

    private void loadInviteDetailData(final String id) {
        // Runs on the calling thread and touches views directly, so callers must be on the main
        // thread; updateAfterComment meets this by calling from a posted runnable.
        showProgressLayout();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "";
                boolean result = false;
                // Success needs both a true return and a non-null detail; otherwise message holds
                // one of the two failure texts for the toast.
                if (TourInviteManager.getInstance().loadInviteDetail(id)) {
                    tourInvite = TourInviteManager.getInstance().getTourInviteDetail();
                    if (tourInvite != null) {
                        result = true;
                    } else {
                        message = "获取不到数据";
                    }
                } else {
                    message = "获取失败";
                }

                // The progress layout is hidden in both outcomes, but contentView is made visible
                // only on success, so a failed load leaves a blank page with a toast.
                hiddenProgressLayout();
                if (result) {
                    updateViewsInMainThread();
                } else {
                    toast(message);
                }
            }
        }).start();
    }

    /**
     * Callable from any thread. It posts the work, re-shows contentView that showProgressLayout
     * hid, then rebuilds everything.
     */
    private void updateViewsInMainThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(View.VISIBLE);
                updateViews();
            }
        });
    }

    private void updateViews() {
        if (tourInvite != null) {
            // 设置用户名
            String displayName = Utils.formatDisplayName(tourInvite.getUserId(), tourInvite.getDisplayName(),
                    tourInvite.getUsername());
            user_name_view.setText(displayName);
            reply_count_view.setText(tourInvite.getCommentCount());
            invite_content_view.setText(tourInvite.getContent());
            // 设置时间
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long dateLong = System.currentTimeMillis();
            try {
                // Falls back to the current time when the value is not epoch milliseconds; for
                // example null, an empty string or "abc" all display the moment of drawing.
                dateLong = Long.parseLong(tourInvite.getCreateTime());
            } catch (Exception e) {
            }
            Date date = new Date(dateLong);
            String creatTime = dateformat.format(date);
            invite_datetime_view.setText(creatTime);
            // 设置图片
            String tag = tourInvite.getTag();
            // With no tag, the default head is shown; otherwise UserPhotoManager gets the default
            // as its placeholder along with the user image and tag.
            if (TextUtils.isEmpty(tag)) {
                invite_head_img.setImageDrawable(getResources().getDrawable(R.drawable.default_invite_photo_head));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.default_invite_photo_head);
                UserPhotoManager.getInstance().setPhoto(tourInvite.getUserId(), invite_head_img, drawable,
                        tourInvite.getUserImg(), tourInvite.getTag(), true);
            }
            // Reassigned on each rebuild; it reads the field when clicked, so it opens the profile
            // of whichever invite is loaded at that time.
            invite_head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TourInviteDetailActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("id", tourInvite.getUserId());
                    startActivity(intent);
                }
            });
            // 是否只看楼主发言的图标
            if (viewAuthor) {
                view_author_view.setImageDrawable(getResources().getDrawable(R.drawable.view_icon_pressed));
            } else {
                view_author_view.setImageDrawable(getResources().getDrawable(R.drawable.view_icon));
            }

            // 回复列表
            moreDetailContent.removeAllViews();
            List<InviteComment> comments = tourInvite.getComments();
            for (int i = 0; comments != null && i < comments.size(); i++) {
                InviteComment comment = comments.get(i);
                // The index comes from the position in the full list before filtering, so floor
                // numbers keep their values in author-only mode. For example, with replies by the
                // author, another user and the author, only "1楼" and "3楼" are shown.
                comment.setIndex(i + 1);
                // 是否被选择显示楼主的回复
                if (!viewAuthor || comment.getUserId().equals(tourInvite.getUserId())) {
                    addComment(comment);
                }
            }
        }
    }

    /**
     * Builds one reply row and appends it to moreDetailContent. It needs tourInvite to be loaded
     * and the index set by updateViews.
     */
    private void addComment(final InviteComment comment) {
        // Inflated with no parent, so the row gets explicit width and height params before being
        // added.
        View infoItem = getLayoutInflater().inflate(R.layout.invite_comment_item, null);
        ImageView invite_head_img = (ImageView) infoItem.findViewById(R.id.invite_head_img);
        TextView username_view = (TextView) infoItem.findViewById(R.id.user_name_view);
        TextView comment_view = (TextView) infoItem.findViewById(R.id.comment_view);
        TextView reply_index_view = (TextView) infoItem.findViewById(R.id.reply_index_view);
        TextView reply_datetime_view = (TextView) infoItem.findViewById(R.id.reply_datetime_view);
        LinearLayout author_layout = (LinearLayout) infoItem.findViewById(R.id.author_layout);
        // 设置图片
        String tag = comment.getTag();
        if (TextUtils.isEmpty(tag)) {
            invite_head_img.setImageDrawable(getResources().getDrawable(R.drawable.default_invite_photo_head));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.default_invite_photo_head);
            UserPhotoManager.getInstance().setPhoto(comment.getUserId(), invite_head_img, drawable,
                    comment.getUserImg(), comment.getTag(), true);
        }
        invite_head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TourInviteDetailActivity.this, PersonalCenterActivity.class);
                intent.putExtra("id", comment.getUserId());
                startActivity(intent);
            }
        });
        // 设置用户名
        String displayName = Utils
                .formatDisplayName(comment.getUserId(), comment.getDisplayName(), comment.getUsername());
        username_view.setText(displayName);
        // 设置正文
        comment_view.setText(comment.getContent());
        // 设置时间
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long dateLong = System.currentTimeMillis();
        try {
            dateLong = Long.parseLong(comment.getTime());
        } catch (Exception e) {
        }
        Date date = new Date(dateLong);
        reply_datetime_view.setText(dateformat.format(date));
        reply_index_view.setText(comment.getIndex() + "楼");

        // 设置标识是否是作者
        if (tourInvite.getUserId().equals(comment.getUserId())) {
            author_layout.setVisibility(View.VISIBLE);
        } else {
            author_layout.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoItem.setLayoutParams(params);
        moreDetailContent.addView(infoItem);
    }

    /**
     * Posted so that worker threads can call it.
     */
    private void toast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TourInviteDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressLayout() {
        // A new bar is made on each call; removeAllViews below keeps only one in the layout.
        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        progressBar.setText("加载中...");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        progressLayout.removeAllViews();
        progressLayout.addView(progressBar);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setVisibility(View.VISIBLE);
        // Hidden until updateViewsInMainThread shows it after a successful load.
        contentView.setVisibility(View.GONE);
    }

    private void hiddenProgressLayout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showCommentInputMode() {
        // Not posted: it is reached only from onClick, which already runs on the main thread.
        controllerLayout.setVisibility(View.GONE);
        inputCommentLayout.setVisibility(View.VISIBLE);
    }

    private void showControlMode() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                controllerLayout.setVisibility(View.VISIBLE);
                inputCommentLayout.setVisibility(View.GONE);
                // Clears the draft when leaving input mode.
                commentInputView.setText("");
            }
        });
    }

    /**
     * Runs on the worker thread after a successful post. It first inserts a local copy at the head
     * of the list, on the main thread that draws the list, so the comment shows at once as "1楼",
     * pushing the others down one floor. It then reloads from the server. getComments() must return
     * a non-null, modifiable list.
     */
    private void updateAfterComment(final String content) {
        final List<InviteComment> comments = tourInvite.getComments();
        final InviteComment inviteComment = new InviteComment();
        UserInfo userInfo = MyUserInfoManager.getInstance().get();
        // Without local user info, no local copy is added, but the reload below still runs.
        if (userInfo != null) {
            inviteComment.setDisplayName(userInfo.getDisplayName());
            inviteComment.setUsername(userInfo.getUsername());
            inviteComment.setUserId(userInfo.getId());
            // Epoch milliseconds as a string, the same form that addComment parses.
            inviteComment.setTime("" + System.currentTimeMillis());
            inviteComment.setContent(content);
            // Handler posts run in order, so this insertion happens before the rebuild posted by
            // updateViewsInMainThread, and the rebuild sees the new comment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    comments.add(0, inviteComment);
                }
            });
            updateViewsInMainThread();
            hiddenKeyBoard();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                commentInputView.setText("");
                // Reloads by the loaded invite's own id. The progress layout hides the content
                // until fresh server data replaces the local copy.
                loadInviteDetailData(tourInvite.getId());
            }
        });
    }

    /**
     * Posts a reply on a worker thread. Code "0" means success, "401" shows only the login dialog,
     * any other code toasts the server's message, and a null response toasts a failure text.
     */
    private void inviteComment(final String id, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "评论成功";
                ResultResponse resultResponse = TourInviteManager.getInstance().inviteComment(id, content, true);
                if (resultResponse == null) {
                    message = "请求失败";
                } else if (resultResponse.getCode().equals("0")) {
                    // Runs on the worker thread; updateAfterComment sends its view work through
                    // the handler.
                    updateAfterComment(content);
                    // Sets a static flag on TourInviteActivity after a successful reply.
                    TourInviteActivity.shouldUpdate = true;
                } else {
                    if (resultResponse.getCode().equals("401")) {// 未登录
                        showLoginConfirmDialog();
                        return;
                    } else {
                        message = resultResponse.getMsg();
                    }
                }
                // Also reached on success, with the success text.
                toast(message);
            }

        }).start();
    }

    private void showLoginConfirmDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = DialogUtils.buildLoginConfirmDialog(TourInviteDetailActivity.this);
                alert.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, photo updates no longer trigger redraws of this activity.
        TourServiceCallbackManager.getInstance().removeListener(tourServiceListener);
    }

    private void hiddenKeyBoard() {
        // Does nothing when no view has focus.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // The back and send buttons are matched by reference, the other views by their id.
        if (v == backBtn) {
            finish();
        } else if (v == commentSendBtn) {
            String input = commentInputView.getText().toString();
            // Only an empty string is rejected; whitespace such as "  " is still sent.
            if (TextUtils.isEmpty(input)) {
                toast("输入的内容能够不能为空");
                return;
            } else {
                inviteComment(id, input);
            }
        } else if (v.getId() == R.id.comment_layout) {
            // Checked before opening the input area. Sending itself relies on the server's "401"
            // reply.
            if (!ServiceManager.isLogined()) {
                showLoginConfirmDialog();
            } else {
                showCommentInputMode();
            }
        } else if (v.getId() == R.id.input_hidden_view) {
            hiddenKeyBoard();
            showControlMode();
        } else if (v.getId() == R.id.view_author_layout) {
            // Toggles the filter and rebuilds from data already loaded, without a network call.
            if (viewAuthor) {
                viewAuthor = false;
            } else {
                viewAuthor = true;
            }
            updateViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are reported in pairs around the lifecycle.
        AnalyticsDataManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataManager.onResume(this);
    }
}
