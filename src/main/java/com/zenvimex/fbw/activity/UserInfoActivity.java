/*
 * Lets the user view and edit their nickname, sex, birthday and avatar and save them through
 * ApiProvider. initData asks for the server copy of the user and an OSS upload account, and the
 * answers arrive by action name in the handleAction callbacks. Dialog edits only change mUser and
 * the labels until save sends them with editUserInfo. An avatar change gets permissions, picks one
 * image, scales it and uploads it to OSS with STS credentials, then reports the object key via
 * editAvatar. Either edit, on success, posts a user-modify event on EventBus.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvimex.fbw.R;
import com.zenvimex.fbw.helper.EventModify;
import com.zenvimex.fbw.model.OssAccount;
import com.zenvimex.fbw.model.User;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.DatePicker;
import com.zenvimex.fbw.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.helps.RandomUtil;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class UserInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private ImageView imgBack;
    private ImageView imgAvatar;
    private TextView tvSave;
    private TextView tvSex;
    private TextView tvBirthday;
    private RelativeLayout relAvatar;
    private RelativeLayout relBirthday;
    private RelativeLayout relSex;
    private RelativeLayout relnick;
    private TextView tvNick;
    private LinearLayout linBoxparent;
    private LayoutInflater layoutInflater;


    private ApiProvider apiProvider;
    /**
     * Starts as the "user" intent extra and is replaced by the server copy when getUserInfo
     * succeeds; every dialog edit writes into it and save reads from it.
     */
    private User mUser;
    /**
     * Holds whichever dialog was created most recently by the nickname or sex method; the sex
     * option listeners dismiss through it.
     */
    private MyDialog dialogsex;
    private MyDialog dialogNick;
    /**
     * Stays null until getOSS succeeds; updateImg will not upload without it.
     */
    private OssAccount mOssAccount;
    /**
     * Loading and error overlay over the content box; its click listener retries the user fetch.
     */
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_userinfo);
        setContent(R.layout.activity_userinfo);
        imgBack = (ImageView) findViewById(R.id.image_back);
        imgAvatar = (ImageView) findViewById(R.id.img_act_userinfo);
        tvSave = (TextView) findViewById(R.id.text_act_userinfo_save);

        tvSex = (TextView) findViewById(R.id.text_act_userinfo_sex);
        tvBirthday = (TextView) findViewById(R.id.text_act_userinfo_birthday);

        relAvatar = (RelativeLayout) findViewById(R.id.rel_act_userinfo_avatar);
        relBirthday = (RelativeLayout) findViewById(R.id.rel_act_userinfo_birthday);
        relSex = (RelativeLayout) findViewById(R.id.rel_act_userinfo_sex);
        relnick = (RelativeLayout) findViewById(R.id.rel_act_userinfo_nick);

        tvNick = (TextView) findViewById(R.id.text_act_userinfo_name);
        linBoxparent = (LinearLayout) findViewById(R.id.lin_act_userinfo_boxparent);
        dynamicBox = new DynamicBox(this, linBoxparent);
    }

    @Override
    public void initData() {
        // The caller must supply a User under the "user" extra.
        mUser  = (User) getIntent().getExtras().get("user");
        layoutInflater = LayoutInflater.from(this);
        apiProvider = new ApiProvider(this, this);
        // Save stays disabled until handleActionFinish reports that the getUserInfo action has
        // finished.
        tvSave.setEnabled(false);
        apiProvider.getUserInfo();
        // Fetched up front because updateImg needs it; if it is still missing when an image is
        // picked, updateImg asks for it again.
        apiProvider.getOSS();
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(UserInfoActivity.this, "UserInfoSave", null, 0);
                // Sends the current mUser values, including every dialog edit; handleActionFinish
                // closes the progress dialog and a successful save also closes the screen.
                apiProvider.editUserInfo(mUser.getNickname(), mUser.getSex(), mUser.getBirthday());
                showProgressDialog("");
            }
        });
        relSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(UserInfoActivity.this, "UserInfoSex", null, 0);
                showSexSelectDialog();
            }
        });
        relBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(UserInfoActivity.this, "UserInfoBirthday", null, 0);
                showSelectDateDialog(tvBirthday.getText().toString(), tvBirthday);
            }
        });
        relnick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(UserInfoActivity.this, "UserInfoNick", null, 0);
                showmidfyNick();
            }
        });

        relAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEventValue(UserInfoActivity.this, "UserInfoAvatar", null, 0);
                // Either opens the image picker at once or asks for the permissions first.
                requestPermissions();
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry after an error: refetches the user and shows the loading layout again.
                apiProvider.getUserInfo();
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12345 is the request code that requestPermissions uses when it starts the picker; other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == 12345) {
            if (data != null) {
                // The picker runs in single mode, so only the first path in the result list is
                // used.
                String imgpath = data.getExtras().getStringArrayList(MultiImageSelectorActivity.EXTRA_RESULT).get(0);
                // The picked file is shown at once, before the upload's outcome is known, and the
                // view is left as is whatever that outcome is.
                ImageViewLoader.loadImageCircleImage(this, imgAvatar, imgpath,
                        R.mipmap.avatar_default);
                try {
                    // Anything thrown by updateImg is only printed.
                    updateImg(imgpath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a date picker that starts from currentDate; confirm writes the chosen date both into
     * targetView and into mUser's birthday, and tapping outside does not close it.
     */
    public void showSelectDateDialog(String currentDate, final TextView targetView) {
        MyDialog.Builder buider = new MyDialog.Builder(this);
        buider.setTitle("请选择日期");
        final DatePicker datePicker = new DatePicker(this);
        buider.setContentView(datePicker);
        // Starts from the text currently shown, which is empty when the server birthday was null
        // or "0000-00-00".
        datePicker.setCurrentDate(currentDate);
        buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                targetView.setText(datePicker.getSelectDate());
                mUser.setBirthday(datePicker.getSelectDate());
                dialog.dismiss();
            }
        });
        buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MyDialog dialog_time = buider.create();
        dialog_time.setCanceledOnTouchOutside(false);
        dialog_time.show();
    }


    /**
     * Edits the nickname in a dialog prefilled with mUser's current nickname; the result only
     * reaches the server on save.
     */
    private void showmidfyNick() {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("修改昵称");
        View contentView = layoutInflater.inflate(R.layout.layout_midfynick_dialog, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.edit_dialog_midfynick);
        editText.setText(mUser.getNickname());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A blank or whitespace-only entry shows a toast and leaves the dialog open
                // because dismiss is skipped; a non-blank entry is stored as typed, surrounding
                // spaces included.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    showToast("请填写昵称");
                } else {
                    mUser.setNickname(editText.getText().toString());
                    tvNick.setText(editText.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setContentView(contentView);
        dialogsex = builder.create();
        dialogsex.setCanceledOnTouchOutside(false);
        dialogsex.show();
    }


    /**
     * Offers three sex options; each sets the label, stores a code in mUser and dismisses the
     * dialog.
     */
    private void showSexSelectDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("选择性别");
        View contentView = layoutInflater.inflate(R.layout.layout_selectsex_dialog, null);
        TextView tvUnsex = (TextView) contentView.findViewById(R.id.text_act_dialog_selectsex_unsex);
        TextView tvmale = (TextView) contentView.findViewById(R.id.text_act_dialog_selectsex_male);
        TextView tvfemale = (TextView) contentView.findViewById(R.id.text_act_dialog_selectsex_female);

        tvUnsex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSex.setText("保密");
                // Codes are "0" for this option, "1" for male and "2" for female;
                // handleActionSuccess maps them back to the same labels.
                mUser.setSex("0");
                // dialogsex is read only at click time, and it is assigned to this dialog below
                // before the dialog is shown, so the reference is already set.
                dialogsex.dismiss();
            }
        });
        tvfemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSex.setText("女");
                mUser.setSex("2");
                dialogsex.dismiss();
            }
        });
        tvmale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSex.setText("男");
                mUser.setSex("1");
                dialogsex.dismiss();
            }
        });
        builder.setContentView(contentView);
        dialogsex = builder.create();
        dialogsex.setCanceledOnTouchOutside(false);
        dialogsex.show();
    }


    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("editAvatar")) {
            dismissProgressDialog();
        } else if (actionName.equals("editUserInfo")) {
            dismissProgressDialog();
        } else if (actionName.equals("getUserInfo")) {
            tvSave.setEnabled(true);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Only the user fetch shows the error layout; a failed getOSS leaves mOssAccount null,
        // which updateImg checks.
        if (actionName.equals("getUserInfo")) {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getUserInfo")) {
            User user=(User) object;
            // A null user leaves the loading layout showing.
            if (user!=null){
                dynamicBox.hideAll();
                mUser=user;
                String avatarString;
                // Avatar values starting with "http" are used as full URLs; any other value is
                // treated as a path on IMGHOST, so "upload/avatar/a.jpg" becomes IMGHOST +
                // "upload/avatar/a.jpg".
                if (mUser.getAvatar().startsWith("http")){
                    avatarString=mUser.getAvatar();
                }else {
                    avatarString= ApiProvider.IMGHOST+mUser.getAvatar();
                }
                ImageViewLoader.loadImage(this, imgAvatar, avatarString, R.mipmap.avatar_default);
                // A sex code other than "0", "1" or "2" leaves the label as it was.
                if (mUser.getSex().equals("0")) {
                    tvSex.setText("保密");
                } else if (mUser.getSex().equals("1")) {
                    tvSex.setText("男");
                } else if (mUser.getSex().equals("2")) {
                    tvSex.setText("女");
                }
                tvNick.setText(mUser.getNickname());
                // A null or all-zero birthday clears the label; otherwise only the first ten
                // characters, the length of a yyyy-MM-dd date, are shown.
                if (mUser.getBirthday() != null && !mUser.getBirthday().equals("0000-00-00")) {
                    tvBirthday.setText(mUser.getBirthday().substring(0, 10));
                } else {
                    tvBirthday.setText("");
                }
            }
        } else if (actionName.equals("getOSS")) {
            OssAccount account= (OssAccount) object;
            if (account!=null){
                mOssAccount=account;
            }
        }else if (actionName.equals("editAvatar")) {
            showToast("头像修改成功");
            // Notifies EventBus subscribers with EVENT_USERMODIFY; unlike editUserInfo, the screen
            // stays open after an avatar change.
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_USERMODIFY));
        }else if (actionName.equals("editUserInfo")) {
            showToast("用户信息修改成功");
            EventBus.getDefault().post(new EventModify().setEventAction(EventModify.EVENT_USERMODIFY));
            finish();
        }
    }

    /**
     * Scales the picked image, uploads it to OSS and passes the resulting object key to
     * editAvatar. The progress dialog opened here is closed when scaling or the upload fails, or
     * by handleActionFinish once editAvatar finishes.
     */
    private void updateImg(String filePath) {
        // Requires mOssAccount, which is set by a successful getOSS. The STS token supplies
        // temporary credentials for the uploader. Until they arrive they are asked for again.
        if (mOssAccount == null) {
            apiProvider.getOSS();
            showToast("头像修改失败，请重试");
            return;
        }
        showProgressDialog("");
        String endpoint=ApiProvider.OSSENDPOINT;
        OSSCredentialProvider credentialProvider =
                new OSSStsTokenCredentialProvider(mOssAccount.getAccessKeyId(),
                        mOssAccount.getAccessKeySecret(), mOssAccount.getSecurityToken());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider,conf);
        PhotoOperate photoOperate=new PhotoOperate(this);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        String dateString=simpleDateFormat.format(new Date());
        // The key is "upload/avatar/", then today's yyyy-MM-dd folder, "/", the current time in
        // milliseconds, four random characters and ".jpg", so two uploads on one day get different
        // names unless both the time and the suffix match.
        String objectKey="upload/avatar/"+dateString+"/"+System.currentTimeMillis()+ RandomUtil.generateString(4)+".jpg";
        File oldFile=null;
        try {
             // The upload sends the scaled copy that PhotoOperate.scal returns, not the picked
             // file; if scaling throws, the progress dialog is closed and a failure toast is
             // shown.
             oldFile=photoOperate.scal(filePath);
        }catch (Exception e){
            e.printStackTrace();
            dismissProgressDialog();
            showToast("头像修改失败，请重试");
            return;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("fbw", objectKey,
                oldFile.getPath());

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Upload progress is received but not shown.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        // The put runs asynchronously; only on success is editAvatar called with the object key,
        // and its result comes back through the handleAction methods.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                apiProvider.editAvatar(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // On failure the progress dialog is closed and the error details are only logged;
                // no toast is shown.
                dismissProgressDialog();
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the granted or denied callback and
        // re-invokes the method annotated with this request code once every permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast appears only when the camera or storage-read permission is among those denied.
        if(perms.contains(Manifest.permission.CAMERA)||perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast("更换头像可能需要相机及读取相册权限请到应用程序-翻贝网-权限管理打开定位权限");
        }
    }

    /**
     * Runs on an avatar tap and again through the annotation after a grant. With both permissions
     * held it opens the picker in single mode with a camera option under request code 12345;
     * otherwise it asks for them with a rationale message.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    private void requestPermissions() {
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
            startActivityForResult(intent, 12345);

        } else {
            EasyPermissions.requestPermissions(this, "更换头像可能需要相机及读取相册权限", REQUEST_CODE_PERMISSIONS, perms);
        }
    }
}
