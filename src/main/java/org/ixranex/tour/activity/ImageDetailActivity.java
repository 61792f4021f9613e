/*
 * Shows one shared photo, fetched by the id passed in the starting intent, with its author,
 * remark, time and place, read and approve counts, up to six approver avatars and the comment
 * list, and lets the user approve it, comment on it and share it. Network work runs on plain
 * threads. loadImageDetailData fetches the detail and then starts startLoadImages to download the
 * bitmap, and each worker hands view changes back through the shared handler. imageDetail is the
 * one shared model: the approve, unapprove and comment calls change it on a worker thread and then
 * ask updateViews to rebuild every view from it. Sharing is set up in onCreate through the Umeng
 * social SDK and refuses to run until the bitmap has arrived.
 */
package org.ixranex.tour.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.listener.TourServiceListener;
import org.ixranex.tour.manager.AnalyticsDataManager;
import org.ixranex.tour.manager.CameraImageManager;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.ImageApprove;
import org.ixranex.tour.model.ImageComment;
import org.ixranex.tour.model.ImageDetail;
import org.ixranex.tour.model.ResultResponse;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.Utils;
import org.ixranex.tour.widget.ProgressBar;

/**
 * The activity is its own click listener. onCreate registers it on the back and send buttons, and
 * onClick also dispatches other views by their resource id.
 */
public class ImageDetailActivity extends Activity implements OnClickListener
{
    /**
     * A Handler built with no looper argument binds to the thread that constructs the activity,
     * which is the main thread. Every runnable posted here by the worker threads therefore touches
     * views on that thread.
     */
    private Handler handler = new Handler();

    private LinearLayout progressLayout;
    private LinearLayout contentView;
    private LinearLayout moreDetailContent;

    private ImageButton backBtn;
    private ImageView imageView;
    private TextView user_display_name_view;
    private TextView imageRemarkView;
    private TextView createTimeLocationView;
    private TextView readCountView;
    private TextView approveCountView;
    private ImageView photo_head_view;
    private ImageView approveView;
    private LinearLayout inputCommentLayout;
    private LinearLayout controllerLayout;
    private EditText commentInputView;
    private Button commentSendBtn;
    private LinearLayout approvePhotoLayout;

    /**
     * Written by the load thread, then changed by the approve, unapprove and comment threads. It
     * stays null until the first load succeeds, which the avatar listener checks before asking for
     * a rebuild.
     */
    private ImageDetail imageDetail;
    /**
     * Assigned only inside a runnable posted to the handler, so it is written on the same thread
     * where share() reads it. While it is null, sharing is refused.
     */
    private Bitmap imageBitmap;

    /**
     * The image id from the intent extra "id". It is used for the detail request, the share URL,
     * approve, unapprove and comment requests.
     */
    private String id;

    /**
     * Added in onCreate and removed in onDestroy, so avatar callbacks stop reaching this activity
     * once it is destroyed.
     */
    private TourServiceListener tourServiceListener = new TourServiceListener() {
        @Override
        public void userPhotoUpdate(String userId, String tag, byte[] data) {
            // Any user's avatar update triggers a full rebuild once the detail has loaded. It goes
            // through the handler, created with the activity on the main thread, so view access
            // stays there.
            if (imageDetail != null) {
                updateViewsInMainThread();
            }
        }
    };

    /**
     * The social service for the Sina platform. initializeShare configures it, onActivityResult
     * uses its SSO handler, and share() fills and opens it.
     */
    private UMSocialService controller;

    /**
     * Rebuilt from imageBitmap on every share() call.
     */
    private UMImage shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.image_detail);

        this.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        this.contentView = (LinearLayout) findViewById(R.id.contentView);
        this.moreDetailContent = (LinearLayout) findViewById(R.id.more_detail_content);
        this.backBtn = (ImageButton) findViewById(R.id.button_back);
        this.backBtn.setOnClickListener(this);
        this.imageView = (ImageView) findViewById(R.id.image_view);
        this.user_display_name_view = (TextView) findViewById(R.id.user_display_name_view);
        this.imageRemarkView = (TextView) findViewById(R.id.image_remark_view);
        this.createTimeLocationView = (TextView) findViewById(R.id.create_time_location_view);
        this.readCountView = (TextView) findViewById(R.id.read_count_view);
        this.approveCountView = (TextView) findViewById(R.id.approve_count_view);
        this.photo_head_view = (ImageView) findViewById(R.id.photo_head_view);
        this.approveView = (ImageView) findViewById(R.id.approve_view);
        this.controllerLayout = (LinearLayout) findViewById(R.id.controller_btn_layout);
        this.inputCommentLayout = (LinearLayout) findViewById(R.id.input_comment_layout);
        this.commentSendBtn = (Button) findViewById(R.id.comment_send_view);
        this.commentSendBtn.setOnClickListener(this);
        this.commentInputView = (EditText) findViewById(R.id.comment_input_view);
        this.approvePhotoLayout = (LinearLayout) findViewById(R.id.approve_photo_layout);

        // The id must be read before both loadImageDetailData and initializeShare, because the
        // share URL is built from it. Reading it later would put null into the request and into
        // the URL.
        this.id = this.getIntent().getStringExtra("id");
        // This has to run on the main thread, because showProgressLayout changes views directly
        // before the worker thread starts.
        loadImageDetailData(id);

        TourServiceCallbackManager.getInstance().addListener(tourServiceListener);

        initializeShare();
    }

    private void initializeShare() {
        // These are static fields of UMWXHandler, so they hold for the whole process, not just
        // this screen. For id "42", CONTENT_URL becomes the Weixin share URL from Constants
        // followed by "&imageId=42&comeFrom=" and Constants.CLIENT_TYPE.
        UMWXHandler.WX_APPID = Constants.WX_APP_ID;
        UMWXHandler.CONTENT_URL = Constants.getImageWeixinShareUrl() + "&imageId=" + id + "&comeFrom=" + Constants.CLIENT_TYPE;

        UMWXHandler umwxHandler = UMServiceFactory.getUMWXHandler(this);
        UMSocialService umSocialService = UMServiceFactory.getUMSocialService("Weixin", RequestType.SOCIAL);
        // The custom platform's click callback sets CONTENT_TITLE when the user taps it, building
        // the title from the app_name string wrapped in '#' markers.
        umwxHandler.addWXCustomPlatform(umSocialService, "微信", R.drawable.weixin_icon, false, new SocializeListeners.OnCustomPlatformClickListener()
        {
            @Override
            public void onClick(CustomPlatform platform, String shareContent, UMediaObject media) {
                String appName = getResources().getString(R.string.app_name);
                String shareTitle = "#" + appName + "途景#";
                UMWXHandler.CONTENT_TITLE = shareTitle;
            }
        });

        // Attaching the SSO handler here is what lets onActivityResult find it later and pass the
        // authorization result back.
        controller = UMServiceFactory.getUMSocialService("Sina", RequestType.SOCIAL);
        controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());

        controller.getConfig().setShareMail(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 64132 are forwarded to the Sina SSO handler. Every other
        // result goes only to super.
        UMSsoHandler ssoHandler = controller.getConfig().getSinaSsoHandler();
        if (ssoHandler != null && requestCode == 64132) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the progress view on the calling thread, then loads on a worker thread. Success needs
     * both a true return from loadImageDetail and a non-null getImageDetail. Each failure path
     * picks its own toast message.
     */
    private void loadImageDetailData(final String id) {
        showProgressLayout();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                String message = "";
                if (CameraImageManager.getInstance().loadImageDetail(id)) {
                    imageDetail = CameraImageManager.getInstance().getImageDetail();
                    if (imageDetail != null) {
                        result = true;
                    }else {
                        message = "获取不到数据";
                    }
                }else {
                    message = "获取失败";
                }
                // Posted on both paths, so the spinner goes away whether the load succeeded or
                // failed.
                hiddenProgressLayout();
                if (result) {
                    // The bitmap download starts while the views are being built. The two results
                    // are posted separately and either may arrive first. updateViews never sets
                    // the bitmap, so their order does not matter.
                    startLoadImages(imageDetail.getUrl());
                    updateViewsInMainThread();
                }else {
                    toast(message);
                }
            }
        }).start();
    }

    /**
     * Downloads the image bytes with HttpClientManager and decodes them on a worker thread. If the
     * download returns null, decoding throws, or the bitmap is null or recycled, nothing is shown
     * and imageBitmap stays null, so share() keeps refusing.
     */
    private void startLoadImages(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClientManager client = new HttpClientManager();
                LogHelper.trace("image load, url=" + url);
                byte[] respBytes = client.httpGet(url);
                if (respBytes != null) {
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeByteArray(respBytes, 0, respBytes.length);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Both the field and the view are set inside the posted runnable, so
                            // they change together on the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageBitmap = bitmap;
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                            LogHelper.trace("image load finish !!!");
                        }
                        else {
                            LogHelper.trace("image is null or have recycled!! reload !!! bitmap=" + bitmap);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Also makes contentView visible each time, undoing the GONE set by showProgressLayout. Safe
     * to call from any thread.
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

    /**
     * Rebuilds every view from imageDetail on each call. It runs again after each avatar update,
     * approve, unapprove and comment, which is why the avatar row and comment list are cleared
     * before they are filled again.
     */
    private void updateViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int ext = 2;
        // The height keeps the image's aspect ratio inside the screen width minus the padding. For
        // a 1080-pixel screen and a 1200x800 image: (1080-4)*800/1200 = 717 in integer math, minus
        // 4 gives 713.
        int viewHeight = (screenWidth - 2 * ext) * imageDetail.getHeight() / imageDetail.getWidth() - 2 * ext;
        LogHelper.trace("viewHeight:" + viewHeight + ", imageDetail.getHeight()=" + imageDetail.getHeight());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, viewHeight);
        imageView.setLayoutParams(layoutParams);
        // The padding of ext on each side matches the 2*ext subtracted in the size above.
        imageView.setPadding(ext, ext, ext, ext);

        if (TextUtils.isEmpty(imageDetail.getRemark())) {
            this.imageRemarkView.setVisibility(View.GONE);
        }
        else {
            this.imageRemarkView.setText(imageDetail.getRemark());
        }

        String disName = Utils.formatDisplayName(imageDetail.getUserId(),
                imageDetail.getUserDisplayName(),
                imageDetail.getUsername());

        this.user_display_name_view.setText(disName);

        Drawable defaultDrawable = getResources().getDrawable(R.drawable.default_photo_head);
        // Shows the default head drawable until UserPhotoManager provides the author's photo.
        // Later photo updates reach the tourServiceListener and trigger a rebuild.
        UserPhotoManager.getInstance().setPhoto(imageDetail.getUserId(), photo_head_view, defaultDrawable, imageDetail.getPhotoUrl(), imageDetail.getTag(), false);

        this.photo_head_view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageDetailActivity.this, PersonalCenterActivity.class);
                intent.putExtra("id", imageDetail.getUserId());
                startActivity(intent);
            }
        });

        // getCreateTime holds epoch milliseconds as a string. If it cannot be parsed, the current
        // time is shown instead. If it is empty, creatTime stays "" and only the location fills
        // the format string.
        String creatTime = "";
        if (!TextUtils.isEmpty(imageDetail.getCreateTime())) {
            SimpleDateFormat dateformat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss") ;
            long dateLong = System.currentTimeMillis();
            try
            {
                dateLong = Long.parseLong(imageDetail.getCreateTime());
            }
            catch (Exception e) {
                ;
            }
            java.util.Date date=new Date(dateLong);
            creatTime = dateformat.format(date);
        }

        String locationAddress="";
        if (!TextUtils.isEmpty(imageDetail.getLocationRemark())) {
            locationAddress = imageDetail.getLocationRemark();
        }
        // The camera_datetime_location resource takes two arguments: the formatted time, then the
        // location remark or "".
        String info = getResources().getString(R.string.camera_datetime_location, creatTime, locationAddress);
        this.createTimeLocationView.setText(info);

        this.readCountView.setText(imageDetail.getReadCount());
        // The count is concatenated into a String so that setText receives text.
        this.approveCountView.setText("" + imageDetail.getApproveCount());

        // Cleared first so that repeated rebuilds do not stack duplicate avatars.
        approvePhotoLayout.removeAllViews();
        List<ImageApprove> approves = imageDetail.getApproves();
        // The loop breaks once i exceeds 5, so at most six avatars are shown (indexes 0 to 5).
        // Unlike the comment list, getApproves has no null check here, so it must return a list.
        for (int i=0; i<approves.size(); i++) {
            if (i > 5) {
                break;
            }
            final ImageApprove imageApprove = approves.get(i);
            ImageView photoView = new ImageView(this);
            // These sizes and margins are raw pixels, because LinearLayout.LayoutParams takes
            // pixels.
            int photoW = 60;
            int photoH = 60;
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(photoW, photoH);
            pl.setMargins(5, 0, 5, 0);
            photoView.setLayoutParams(pl);

            Drawable defaultDrawable1 = getResources().getDrawable(R.drawable.default_photo_head_small);
            UserPhotoManager.getInstance().setPhoto(imageApprove.getUserId(), photoView, defaultDrawable1, imageApprove.getPhotoUrl(), imageApprove.getTag(), false);

            photoView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImageDetailActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("id", imageApprove.getUserId());
                    startActivity(intent);
                }
            });
            approvePhotoLayout.addView(photoView);
        }

        // A null comment list is allowed and leaves the section empty.
        this.moreDetailContent.removeAllViews();
        List<ImageComment> comments = this.imageDetail.getComments();
        for (int i=0; comments!=null && i<comments.size(); i++) {
            ImageComment comment = comments.get(i);
            addComment(comment);
        }

        // Any casing of "true" counts as already approved. getMyApprove must not be null here.
        if (this.imageDetail.getMyApprove().equalsIgnoreCase("true")) {
            this.approveView.setImageDrawable(getResources().getDrawable(R.drawable.approve_pressed));
        }
        else {
            this.approveView.setImageDrawable(getResources().getDrawable(R.drawable.approve));
        }
    }

    /**
     * Inflates one comment row, fills the commenter's avatar, name, text and time, and appends it
     * below the rows added before it. The list order from getComments therefore becomes the
     * on-screen order.
     */
    private void addComment(final ImageComment comment) {
        View infoItem = getLayoutInflater().inflate(R.layout.image_comment_item, null);

        TextView username_view = (TextView) infoItem.findViewById(R.id.username_view);
        TextView comment_view = (TextView) infoItem.findViewById(R.id.comment_view);
        TextView create_time_view = (TextView) infoItem.findViewById(R.id.create_time_view);
        ImageView comment_photo_head_view = (ImageView) infoItem.findViewById(R.id.comment_photo_head_view);

        Drawable defaultDrawable = getResources().getDrawable(R.drawable.default_photo_head_small);
        UserPhotoManager.getInstance().setPhoto(comment.getUserId(), comment_photo_head_view, defaultDrawable, comment.getPhotoUrl(), comment.getTag(), false);

        comment_photo_head_view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageDetailActivity.this, PersonalCenterActivity.class);
                intent.putExtra("id", comment.getUserId());
                startActivity(intent);
            }
        });

        String displayName = Utils.formatDisplayName(comment.getUserId(),
                comment.getUserDisplayName(),
                comment.getUsername());
        username_view.setText(displayName);
        comment_view.setText(comment.getContent());

        // This pattern uses dashes, unlike the slashes used for the image time. A time that cannot
        // be parsed falls back to the current moment.
        SimpleDateFormat dateformat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
        long dateLong = System.currentTimeMillis();
        try
        {
            dateLong = Long.parseLong(comment.getTime());
        }
        catch (Exception e) {
            ;
        }
        java.util.Date date=new Date(dateLong);
        create_time_view.setText(dateformat.format(date));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoItem.setLayoutParams(params);
        moreDetailContent.addView(infoItem);
    }

    /**
     * Posts the toast to the handler so the worker threads can call it.
     */
    private void toast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ImageDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Undoes the addListener call made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TourServiceCallbackManager.getInstance().removeListener(tourServiceListener);
    }

    /**
     * Changes views directly, so it must run on the main thread. Each call adds a new ProgressBar,
     * and onCreate calls it once.
     */
    private void showProgressLayout() {
        ProgressBar progressBar = new ProgressBar(getApplicationContext());
        progressBar.setText("加载中...");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        progressLayout.addView(progressBar);

        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setVisibility(View.VISIBLE);

        contentView.setVisibility(View.GONE);
    }

    /**
     * Posted, because it is called from the load worker thread.
     */
    private void hiddenProgressLayout() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the approve request on a worker thread. Failures keep the model unchanged, and the
     * toast shows either the failure text or the server's msg when the code is not "0".
     */
    private void imageApprove(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "成功";
                ResultResponse resultResponse = CameraImageManager.getInstance().imageApprove(id);
                if (resultResponse == null) {
                    message = "请求失败";
                }
                else {
                    if (!resultResponse.getCode().equals("0")) {
                        message = resultResponse.getMsg();
                    }
                    else {
                        // 更新
                        imageDetail.setMyApprove("true");
                        // On code "0", the model is updated locally instead of reloaded: the
                        // my-approve flag is set, an entry for the current user is added, and
                        // approveCount goes up by one.
                        List<ImageApprove> approves = imageDetail.getApproves();
                        String myUserId = null;
                        String myUserDisplayName = null;
                        UserInfo userInfo = MyUserInfoManager.getInstance().get();
                        // Without a stored user info, the approve is recorded under getServerUserId
                        // with the guest label.
                        if (userInfo == null) {
                            myUserId = MainApplication.getServerUserId();
                            myUserDisplayName = "游客";
                        }
                        else {
                            myUserId = userInfo.getId();
                            myUserDisplayName = userInfo.getDisplayName();
                        }

                        ImageApprove imageApprove = new ImageApprove();
                        imageApprove.setUserId(myUserId);
                        imageApprove.setUserDisplayName(myUserDisplayName);
                        // Inserted at index 0 so the current user shows first among the six
                        // avatars.
                        approves.add(0, imageApprove);
                        imageDetail.setApproveCount(imageDetail.getApproveCount() + 1);
                    }
                }
                // Both calls run on every outcome, so the views are rebuilt and a toast appears
                // even after a failure.
                updateViewsInMainThread();
                toast(message);
            }
        }).start();
    }

    /**
     * The reverse of imageApprove on a worker thread. On code "0" it clears the my-approve flag
     * and removes the user's entry from the approve list. Failures follow the same message rules.
     */
    private void imageUnApprove(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "成功";
                ResultResponse resultResponse = CameraImageManager.getInstance().imageUnApprove(id);
                if (resultResponse == null) {
                    message = "请求失败";
                }
                else {
                    if (!resultResponse.getCode().equals("0")) {
                        message = resultResponse.getMsg();
                    }
                    else {
                        // 更新
                        imageDetail.setMyApprove("false");
                        List<ImageApprove> approves = imageDetail.getApproves();
                        // Entries are matched against getServerUserId only.
                        String myUserId = MainApplication.getServerUserId();
                        // The break right after remove must stay. Continuing a for-each after
                        // removing from the list would throw ConcurrentModificationException. Only
                        // the first entry matching getServerUserId is removed.
                        for (ImageApprove approve : approves) {
                            if (approve.getUserId().equals(myUserId)) {
                                approves.remove(approve);
                                break;
                            }
                        }
                    }
                }
                // As in imageApprove, the rebuild and toast happen whatever the outcome.
                updateViewsInMainThread();
                toast(message);
            }
        }).start();
    }

    /**
     * 进入输入留言模式
     */
    private void showCommentInputMode() {
        // Changes views directly, so it is called only from onClick on the main thread.
        controllerLayout.setVisibility(View.GONE);
        inputCommentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 进入操作模式
     */
    private void showControlMode() {
        // Posted so the comment worker thread can call it as well as onClick.
        handler.post(new Runnable() {
            @Override
            public void run() {
                controllerLayout.setVisibility(View.VISIBLE);
                inputCommentLayout.setVisibility(View.GONE);
                commentInputView.setText("");
            }
        });

    }

    /**
     * 图片评论
     * @param id
     * @param content
     */
    private void imageComment(final String id, final String content) {
        // Sends the comment on a worker thread. On success it puts a local copy at the front of
        // the comment list, hides the keyboard, and returns to control mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "成功";
                ResultResponse resultResponse = CameraImageManager.getInstance().imageComment(id, content);
                if (resultResponse == null) {
                    message = "请求失败";
                }
                else {
                    if (!resultResponse.getCode().equals("0")) {
                        message = resultResponse.getMsg();
                    }
                    else {
                        List<ImageComment> imageComments = imageDetail.getComments();
                        // Both the comment id and its user id are getServerUserId. The time is
                        // stored as a millisecond string so that addComment's Long.parseLong can
                        // read it back.
                        String myUserId = MainApplication.getServerUserId();
                        final ImageComment imageComment = new ImageComment();
                        imageComment.setId(myUserId);
                        imageComment.setUserId(myUserId);
                        imageComment.setTime("" + System.currentTimeMillis());
                        UserInfo userInfo = MyUserInfoManager.getInstance().get();
                        // Name and photo are copied only when user info is stored and
                        // ServiceManager reports a login. Otherwise they stay unset, and
                        // formatDisplayName gets only the user id.
                        if (userInfo != null && ServiceManager.isLogined()) {
                            imageComment.setUsername(userInfo.getUsername());
                            imageComment.setUserDisplayName(userInfo.getDisplayName());
                            imageComment.setPhotoUrl(userInfo.getPhoto());
                        }

                        imageComment.setContent(content);
                        // Inserted at index 0, so the new comment is drawn at the top.
                        imageComments.add(0, imageComment);

                        hiddenKeyBoard();
                        // showControlMode clears the input only on success, so text from a failed
                        // send stays in the box for another try.
                        showControlMode();
                    }
                }
                updateViewsInMainThread();
                toast(message);
            }
        }).start();
    }

    /**
     * Uses the window token of the currently focused view. With no focus, nothing is hidden.
     */
    private void hiddenKeyBoard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v)
    {
        LogHelper.trace("v.getId()=" + v.getId());
        // The back and send buttons are matched by reference against the fields set in onCreate.
        if (v == backBtn) {
            finish();
        }
        else if (v == commentSendBtn) {
            String input = commentInputView.getText().toString();
            // TextUtils.isEmpty only rejects "", so text made of spaces is still sent.
            if (TextUtils.isEmpty(input)) {
                toast("输入的内容能够不能为空");
            }
            else {
                imageComment(id, input);
            }
        }
        else {
            // Any other clicked view is dispatched by resource id. Ids not listed here do nothing.
            switch (v.getId()) {
                case R.id.approve_layout:
                    // An image already approved only shows a toast. This branch never sends an
                    // unapprove request.
                    if (imageDetail.getMyApprove().equalsIgnoreCase("true")) {
                        toast("您已经赞过这张图片了");
                    }
                    else {
                        imageApprove(id);
                    }
                    break;
                case R.id.comment_layout:
                    showCommentInputMode();
                    break;
                case R.id.share_layout:
                    share();
                    break;
                // Leaves comment mode without sending. showControlMode also clears the typed text.
                case R.id.input_hidden_view:
                    hiddenKeyBoard();
                    showControlMode();
                    break;
            }
        }
    }

    /**
     * Builds the share text and image from the loaded detail and bitmap, then opens the Umeng
     * share panel on controller.
     */
    private void share() {
        if (this.imageBitmap == null) {
            toast("图片未下载完，不能分享");
        }
        else {
            // The same time parsing and fallback as in updateViews, so the shared time matches the
            // one on screen.
            String creatTime = "";
            if (!TextUtils.isEmpty(imageDetail.getCreateTime())) {
                SimpleDateFormat dateformat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss") ;
                long dateLong = System.currentTimeMillis();
                try
                {
                    dateLong = Long.parseLong(imageDetail.getCreateTime());
                }
                catch (Exception e) {
                    ;
                }
                java.util.Date date=new Date(dateLong);
                creatTime = dateformat.format(date);
            }

            String disName = Utils.formatDisplayName(imageDetail.getUserId(), imageDetail.getUserDisplayName(), imageDetail.getUsername());
            String appName = getResources().getString(R.string.app_name);

            String shareContent = "";
            // The location remark is preferred over the scene name. If the time is empty, or both
            // place fields are empty, the text is only the fixed phrase, the app name and
            // Constants.CLIENT_DOWNLOAD_URL.
            if (!TextUtils.isEmpty(creatTime) && !TextUtils.isEmpty(imageDetail.getLocationRemark())) {
                shareContent += disName + "于" + creatTime + "在" + imageDetail.getLocationRemark();
            }else if (!TextUtils.isEmpty(creatTime) && !TextUtils.isEmpty(imageDetail.getSceneName())){
                shareContent += disName + "于" + creatTime + "在" + imageDetail.getSceneName();
            }
            shareContent += "拍的这幅图超赞！" + appName + "手机客户端下载地址" + Constants.CLIENT_DOWNLOAD_URL;

            // The image is built from the bitmap already on screen, not from the URL, which is why
            // share needs the download to have finished.
            shareImage = new UMImage(this, imageBitmap);
            controller.setShareContent(shareContent);
            controller.setShareImage(shareImage);

            controller.openShare(ImageDetailActivity.this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics manager sees every foreground period of this
        // screen.
        AnalyticsDataManager.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataManager.onResume(this);
    }
}
