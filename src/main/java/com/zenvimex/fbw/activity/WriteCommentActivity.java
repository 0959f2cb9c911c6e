/*
 * Screen for reviewing an order: the user sets a rating, types 5 to 500 characters and may attach
 * up to nine photos before submitting. `pics` holds the chosen file paths with an "add"
 * placeholder image kept as its last entry; the grid adapter, the picker result and the upload
 * chain all index into it. `initData` asks `ApiProvider` for upload credentials, which arrive in
 * `handleActionSuccess`. On submit, each photo is uploaded in turn by `updateImg`, and each
 * success starts the next. After the last upload, the object keys are joined and passed to
 * `submitComment`, whose success broadcasts an `EventModify` and closes the screen.
 * `loadDataAndFillView` depends on `rate` and `width` from `initData`, and `onActivityResult`
 * needs the adapter it builds.
 */
package com.zenvimex.fbw.activity;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.model.OssAccount;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.view.RatingView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.helps.RandomUtil;
import com.liu.mframe.net.ImageViewLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 撰写评论
 */

public class WriteCommentActivity extends BaseActivity  implements EasyPermissions.PermissionCallbacks {
    private ImageView imgBack;
    private GridView gridView;
    private RatingView ratingView;
    private TextView tvSubmit;
    private EditText editText;
    private TextView tvScore;
    private TextView tvTitle;
    private TextView tvtextcnt;

    /**
     * Chosen image paths, newest first, followed by the placeholder asset at the end, so the photo
     * count is always size() - 1.
     */
    private ArrayList<String> pics = new ArrayList<>();
    /**
     * Object keys of the photos already uploaded in the current submit attempt, in upload order;
     * cleared on failure and on success.
     */
    private ArrayList<String> successPics = new ArrayList<>();
    /**
     * Score sent with the comment: 10 until the rating bar reports a change.
     */
    private int score = 10;
    private BaseAdapter<String> adapter;
    private LayoutInflater inflater;
    private OrderModel mOrderModel;
    private String content;
    private ApiProvider apiProvider;
    private OssAccount mOssAccount;
    /**
     * Position in pics of the photo being uploaded; it moves forward after each successful upload
     * and goes back to 0 when the chain ends.
     */
    private int upPicindex = 0; //图片上传索引

    /**
     * width is the display width in pixels; w is the side length of each square grid cell derived
     * from it.
     */
    private int width,w;
    /**
     * Pixels per dp, used to scale every spacing value below.
     */
    private int rate;

    private static final int REQUEST_CODE_PERMISSIONS = 1;

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colortransp);
        hideBackStatuBar();
        hideBackTitleBar();

        setTitelBar(R.layout.titlebar_writecomment);

        setContent(R.layout.activity_writecomment);

        this.imgBack = (ImageView) findViewById(R.id.image_back);
        this.gridView = (GridView) findViewById(R.id.gridview_act_writecomment);
        this.ratingView = (RatingView) findViewById(R.id.ratingview_act_writecomment);
        this.tvSubmit = (TextView) findViewById(R.id.text_submit);
        this.editText = (EditText) findViewById(R.id.edit_act_writecomment);
        this.tvScore = (TextView) findViewById(R.id.text_act_writecomment_score);
        this.tvTitle = (TextView)findViewById(R.id.text_title);
        this.tvtextcnt = (TextView)findViewById(R.id.text_act_writecomment_count);
    }

    @Override
    public void initData() {
        // The caller must put an OrderModel under the extra "order"; the title and the submitted
        // order number come from it.
        this.mOrderModel = (OrderModel) getIntent().getExtras().get("order");
        this.inflater = LayoutInflater.from(this);
        apiProvider = new ApiProvider(this, this);
        // Credentials are fetched up front so they are usually ready before the user taps submit.
        apiProvider.getOSS();

        // dip2px of 1 dp gives the pixel factor, e.g. 3 on a screen at three times density.
        this.rate = CommonFuncationHelper.dip2px(this, 1.0F);
        width = getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public void loadDataAndFillView() {
        tvTitle.setText(mOrderModel.getShopname());
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(rate * 12);
        gridView.setVerticalSpacing(rate * 12);
        gridView.setPadding(0, rate * 12, 0, 0);

        // Three columns share what is left after 104 dp of spacing and margins; e.g. width 1080
        // and rate 3 give (1080 - 312) / 3 = 256 px cells.
        w = (width - rate * 104) / 3;

        // The placeholder goes in before any photos, and later photos are inserted at index 0, so
        // it stays last.
        pics.add(0, "file:///android_asset/addpic_nomal.png");
        adapter = new BaseAdapter<>(pics);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                GridViewHolder holder;
                if (convertView == null) {
                    holder = new GridViewHolder();
                    convertView = inflater.inflate(R.layout.item_addpic_gridview, null);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_cell_addpic);
                    holder.deleImg = (ImageView) convertView.findViewById(R.id.img_cell_addpic_del);
                    // Fixing the cell to w by w makes every cell square, whatever the item layout
                    // says.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));
                    convertView.setTag(holder);
                } else {
                    holder = (GridViewHolder) convertView.getTag();
                }

                // The listener is set again on every bind because a recycled view may now show a
                // different position.
                holder.deleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pics.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });

                // The last cell is the placeholder, which cannot be deleted.
                if ((position == (pics.size() - 1))) {
                    holder.deleImg.setVisibility(View.GONE);
                } else {
                    holder.deleImg.setVisibility(View.VISIBLE);
                }

                ImageViewLoader.loadImage(WriteCommentActivity.this, holder.imageView,
                        pics.get(position));

                // Nine photos plus the placeholder make ten entries; hiding position 9 hides the
                // placeholder once the limit is reached.
                if (position >= 9) {
                    convertView.setVisibility(View.GONE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }

                return convertView;
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a tap on the placeholder opens the picker, and only while fewer than nine
                // photos are chosen.
                if (pics.size() < 10) {
                    if (position == pics.size() - 1) {
                        requestPermissions();
                    }
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content = editText.getText().toString();
                // The isEmpty check also covers a null string before the length test; e.g. "good"
                // (4 characters) is rejected.
                if (!TextUtils.isEmpty(content) && content.length() >= 5) {
                    // More than one entry means at least one real photo besides the placeholder.
                    if (pics.size() > 1) {
                        // Until getOSS has answered there are no upload credentials: they are
                        // asked for again and this tap uploads nothing.
                        if (mOssAccount == null) {
                            apiProvider.getOSS();
                            showToast("正在准备上传图片，请稍后重试");
                            return;
                        }
                        // Starts the upload chain at the current index; the comment itself is
                        // submitted later from the last upload's onSuccess.
                        updateImg(pics.get(upPicindex));
                    } else {
                        apiProvider.submitComment(mOrderModel.getOrdernumber(), score + "", content, "");
                    }
                    // The dialog stays up until submitComment succeeds or an upload fails.
                    showProgressDialog("");
                } else {
                    showToast("评论不能少于5个字");
                }
            }
        });

        ratingView.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChange(float oldRating, float newRating) {
                // Doubles the rating and rounds it to a whole number, e.g. 3.5 becomes 7 and 2.3
                // becomes 5.
                score = (int) (Math.rint(newRating * 2));
                tvScore.setText(score + "分");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int text_count = editText.getText().toString().length();
                // Beyond 500 characters the text is cut back to 500, which runs this again to
                // update the counter; the field stays editable.
                if (text_count <= 500) {
                    tvtextcnt.setText(text_count + "/500");
                    editText.setEnabled(true);
                } else {
                    s.delete(500, text_count);
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12345 is the request code passed to the picker in requestPermissions.
        if (resultCode == RESULT_OK && requestCode == 12345) {
            if (data != null) {
                List<String> images = data.getExtras().getStringArrayList(MultiImageSelectorActivity.EXTRA_RESULT);
                if (images != null) {
                    for (String image : images) {
                        // Paths already chosen are skipped, so picking the same image twice does
                        // not add a duplicate.
                        if (!pics.contains(image)) {
                            // Inserting at 0 keeps the placeholder last but reverses the picker's
                            // order, e.g. [a, b] becomes [b, a, placeholder].
                            pics.add(0, image);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getOSS")) {
            OssAccount result = (OssAccount) object;
            // A null result leaves any earlier account in place, so an upload can still use
            // previously obtained credentials.
            if (result != null) {
                mOssAccount = result;
            }
        } else if (actionName.equals("submitComment")) {
            // Resetting here lets the upload chain start from the first photo if the same screen
            // submits again.
            successPics.clear();
            upPicindex = 0;
            showToast("评论成功!");
            // Other screens subscribed to EventBus are told that the comment is complete.
            EventBus.getDefault().post(new EventModify(EventModify.EVENT_COMMENTCOMPLETE));
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
    }

    /**
     * Uploads one file to the "fbw" bucket. On success it either chains to the next photo in pics
     * or, after the last one, submits the comment with all object keys. A fresh client is built
     * for every photo from the current mOssAccount.
     */
    private void updateImg(String filePath) {
        String endpoint = ApiProvider.OSSENDPOINT;
        // This needs mOssAccount, which is set only when a getOSS request has succeeded; the
        // submit tap checks it.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(mOssAccount.getAccessKeyId(), mOssAccount.getAccessKeySecret(), mOssAccount.getSecurityToken());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次

        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);

        //实例化压缩图片类
        PhotoOperate photoOperate = new PhotoOperate(this);

        //按日期归档
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String datestr = simpleDateFormat.format(new Date());
        // The key is unique per upload: the date folder plus the current millisecond time plus
        // four random characters, e.g. upload/avatar/<date>/<millis>abcd.jpg.
        String objectKey = "upload/avatar/" + datestr + "/" + System.currentTimeMillis() + RandomUtil.generateString(4) + ".jpg";

        File oldFile = null;
        try {
            // PhotoOperate.scal produces a scaled copy, and that copy is what gets uploaded.
            oldFile = photoOperate.scal(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a scaled copy the picked file itself is sent; if it cannot be read either,
            // the upload ends in onFailure.
            oldFile = new File(filePath);
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("fbw", objectKey, oldFile.getPath());

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                // The key is read from the request, so it matches the objectKey built above.
                successPics.add(request.getObjectKey());

                upPicindex++;
                // Stops once every photo has been uploaded; e.g. with two photos pics has size 3,
                // so after the first upload 1 < 2 starts the second, and after the second 2 < 2 is
                // false.
                if (successPics.size() < (pics.size() - 1)) {
                    updateImg(pics.get(upPicindex));
                } else {
                    String picStr = "";
                    // Joins the keys with commas and no trailing comma, e.g. "k1,k2".
                    for (int i = 0; i < successPics.size(); i++) {
                        picStr += successPics.get(i);
                        if (i != (successPics.size() - 1)) {
                            picStr = picStr + ",";
                        }
                    }
                    apiProvider.submitComment(mOrderModel.getOrdernumber(), score + "", content, picStr);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // The whole attempt is discarded, so the next submit tap uploads every photo again
                // from index 0, not only the failed one.
                successPics.clear();
                upPicindex = 0;
                dismissProgressDialog();
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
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
        // The result is passed on to EasyPermissions so it can call onPermissionsGranted or
        // onPermissionsDenied and re-run the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将请求结果传递给 EasyPermission 库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Nothing is done here; once all permissions are granted, EasyPermissions calls
        // requestPermissions again through its annotation.
        if (perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast is shown if either permission is refused.
        if (perms.contains(Manifest.permission.CAMERA) || perms.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast("更换头像可能需要相机及读取相册权限请到应用程序-示例应用-权限管理打开定位权限");
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again after the user grants every
     * permission for request code 1, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSIONS)
    private void requestPermissions() {
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            // Asks only for the free slots: 10 entries minus the current size, e.g. three photos
            // plus the placeholder leave 6.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 10 - pics.size());
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
            startActivityForResult(intent, 12345);
        } else {
            EasyPermissions.requestPermissions(this, "更换头像可能需要相机及读取相册权限", REQUEST_CODE_PERMISSIONS, perms);
        }
    }

    /**
     * Caches the photo view and its delete icon on each recycled grid cell, so findViewById runs
     * only when a cell is first inflated.
     */
    class GridViewHolder {
        ImageView imageView;
        ImageView deleImg;
    }
}
