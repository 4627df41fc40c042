/*
 * Lets the user take or pick a new head image, uploads it to Qiniu, and then either returns at
 * once or moves on to tag selection. The camera button opens the TuSDK camera fragment, and its
 * capture callback uploads the saved file. The album button opens the album component, whose pick
 * goes through the advanced edit component, and that component uploads its output. Every upload
 * first asks GetTokenUtil for a token, and the put starts only when its Handler reply arrives. The
 * uploaded key is kept in the static picUrl. When no "type" extra is given, AddTagActivity is
 * started and its tag list becomes this activity's result.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.TagBean;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.GetTokenUtil;
import com.ralnevo.health.utils.MessageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.activity.TuFragmentActivity;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.view.widget.TuProgressHub;

/**
 * @ClassName: ChangeHeadDialogActivity
 * @Description: 修改头像DialogActivity
 */
public class ChangeHeadDialogActivity extends TuFragmentActivity implements View.OnClickListener, TuCameraFragment.TuCameraFragmentDelegate {

    private Button btn_camara;
    private Button btn_photo;
    private Button btn_cancel;

    /* 请求识别码 */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final int ADD_TAG = 4;
    /**
     * Message code that GetTokenUtil's reply must carry for the upload to begin; any other what
     * value leaves the Handler doing nothing.
     */
    public static final int REFRESH = 0;

    public static File dir;
    public static File sdcardTempFile;
    /**
     * Holds the last picked or captured image file; it is static, so the camera and edit callbacks
     * both overwrite the same field.
     */
    public static File tempfile;
    // 上传七牛图片的图片路径
    public static String picUrl = "";
    /**
     * Set to this activity in initActivity; being static, it points at the most recently
     * initialized instance.
     */
    private static Context mcontext;

    /**
     * Bound to this activity and used by cameraComponentHandler to present the camera fragment
     * modally.
     */
    private TuSdkHelperComponent mComponent = new TuSdkHelperComponent(this);


    /**
     * 滤镜加载回调
     */
    private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate()
    {
        // Runs once TuSDK's filter manager has loaded, and replaces the loading status shown in
        // initView with a success notice.
        public void onFilterManagerInited(FilterManager manager) {
            TuProgressHub.showSuccess(ChangeHeadDialogActivity.this, TuSdkContext.getString("lsq_inited"));
        }
    };

    @Override
    protected void initActivity() {
        super.initActivity();
        mcontext = this;
        setRootView(R.layout.activity_dialog_change_icon, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        btn_camara = (Button) findViewById(R.id.btn_camara);
        btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        btn_camara.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // 显示组件加载
        TuProgressHub.setStatus(this, TuSdkContext.getString("lsq_initing"));
        // Starts the filter check that ends in mFilterManagerDelegate; the status hub set just
        // above stays visible until that callback fires.
        TuSdk.checkFilterManager(mFilterManagerDelegate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by child views such as the buttons reach here, so tapping outside
        // them closes the dialog without setting a result.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The camera and album buttons start separate TuSDK flows, and both end in uploadFile.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_camara:
                cameraComponentHandler();
                break;
            case R.id.btn_photo:
                editAdvancedComponentHandler();
                break;
        }
    }

    /** 相机组件 */
    private void cameraComponentHandler()
    {
        // 判断是否由相机权限
        if (CameraHelper.showAlertIfNotSupportCamera(this)) return;

        // 相机控制器配置选项
        TuCameraOption option = new TuCameraOption();

        // 保存照片到自定义相册
        option.setSaveToAlbum(true);
        // Captured photos are also saved to a device album under this name.
        option.setSaveToAlbumName("realtech_health");

        // 开启滤镜
        option.setEnableFilters(true);
        // 默认滤镜
        option.setShowFilterDefault(true);

        // 显示滤镜配置
        option.setEnableFilterConfig(true);

        option.setSaveLastFilter(true);

        // 自动选择当前滤镜组第一个滤镜
        option.setAutoSelectGroupDefaultFilter(true);

        // 长按拍照
        option.setEnableLongTouchCapture(true);
        // Ratio type is passed through to TuSDK as is.
        option.setRatioType(2);

        TuCameraFragment fragment = option.fragment();
        // With this activity as delegate, captures reach onTuCameraFragmentCaptured and errors
        // reach onComponentError.
        fragment.setDelegate(this);

        mComponent.presentModalNavigationActivity(fragment, true);
    }

    /** 相册组件 */
    public void editAdvancedComponentHandler()
    {
        // The picked result is handed to openEditAdvanced, so an album image always passes through
        // the editor before it is uploaded.
        TuSdk.albumCommponent(this, new TuSdkComponent.TuSdkComponentDelegate()
        {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
            {
                openEditAdvanced(result, error, lastFragment);
            }
        }).showComponent();
    }

    /** 进入裁切页面 */
    private void openEditAdvanced(TuSdkResult result, Error error, TuFragment lastFragment)
    {
        // 组件将会自动关闭
        if (result == null || lastFragment == null || error != null)
        {
            // A cancelled or failed pick ends here; only the stack trace is printed and nothing is
            // uploaded.
            if (error != null) {
                error.printStackTrace();
            }
            return;
        }

        // 高级编辑组件
        TuEditComponent component = TuSdk.editCommponent(lastFragment, new TuSdkComponent.TuSdkComponentDelegate()
        {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
            {
                TLog.d("onEditAdvancedComponentReaded: %s | %s", result, error);
                // As with the album, an error or a missing result uploads nothing.
                if (result == null || error != null) {
                    return;
                }
                System.out.println("imageSqlInfo name:" + result.imageSqlInfo.name);
                System.out.println("imageSqlInfo path:" + result.imageSqlInfo.path);
                // The editor's saved output path becomes the file to upload.
                tempfile = new File(result.imageSqlInfo.path);

                uploadFile(tempfile);

            }
        });

        // 传递编码参数
        component.setImage(result.image).setImageSqlInfo(result.imageSqlInfo).setTempFilePath(result.imageFile)
                .setAutoDismissWhenCompleted(true).showComponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户点击取消操作
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // Returns when a gallery result carries no Intent, as happens when the user backs out.
            if (data == null || "".equals(data)) {
                return;
            }
            data.getData();

        }else if(requestCode == ADD_TAG){
            System.out.println("==============>");
            // ADD_TAG comes back from AddTagActivity, which is started after a successful upload
            // without a "type" extra. Only an OK result forwards its tag list as this activity's
            // result and closes it; otherwise the dialog stays open.
            if(RESULT_OK==resultCode){
                List<TagBean> listTagBean = (List<TagBean>) data.getSerializableExtra("listTagBean");
                Intent intent = new Intent();
                intent.putExtra("listTagBean",(Serializable) listTagBean);
                setResult(RESULT_OK,intent);
                finish();
            }
       }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片到七牛
     */
    private void uploadFile(final File file) {
        // A null file is only logged; no upload starts and the user sees no message.
        if (file == null) {
            DebugUtils.d("=====", "上传到七牛的 file为空");
        } else {
            // The key joins the current millisecond time and the user id as strings. For example,
            // 1234567890123 and "42" give "123456789012342". Two uploads by the same user get
            // different keys as long as they fall in different milliseconds.
            final String key = System.currentTimeMillis() + LoginInfo.getInstance(getBaseContext()).getUserid();

            GetTokenUtil getTokenUtil = GetTokenUtil.getInstance();
            // The token is fetched asynchronously and GetTokenUtil replies to this Handler; the
            // upload starts only when the message's what equals REFRESH.
            getTokenUtil.getToken(getBaseContext(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case REFRESH:
                            // The token is read from GetTokenUtil's static field, not from the
                            // message.
                            final String token = GetTokenUtil.token;

                            // With no configured upload host the default UploadManager is used;
                            // otherwise a Zone is built with that host as both its main and backup
                            // address.
                            final UploadManager uploadManager = ConstUtil.qiniu_upHost == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
                                    .zone(new Zone(new ServiceAddress(ConstUtil.qiniu_upHost), new ServiceAddress(ConstUtil.qiniu_upHost))).build());
                            // The final null leaves the upload options at their defaults.
                            uploadManager.put(file, key, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
                                    // A failed upload stores no key and ends nothing; this screen
                                    // stays open for another try.
                                    if (!info.isOK()) {
                                        MessageUtils.showToast("上传失败,请重试");
                                        return;
                                    }
                                    Log.i("qiniu", "success");
                                    Log.i("key", key);

                                    // Stores the storage key, not a full URL.
                                    picUrl = key;
                                    // Reads the "type" extra of the intent that opened this
                                    // dialog. Any non-empty value ends the dialog here with
                                    // RESULT_OK, while an absent or empty one continues to tag
                                    // selection.
                                    String type = getIntent().getStringExtra("type");
                                    if (!TextUtils.isEmpty(type)) {
                                        // 完成
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        // 跳转到AddTagActivity 选择标签
                                        Intent intent = new Intent(ChangeHeadDialogActivity.this, AddTagActivity.class);
                                        // The File travels as a Serializable extra.
                                        intent.putExtra("file", file);
                                        // The outcome is handled by the ADD_TAG branch of
                                        // onActivityResult.
                                        startActivityForResult(intent, ADD_TAG);
                                    }
                                }
                            }, null);
                            break;

                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            });

        }
    }

    /** 相机组件 回调 */
    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error)
    {
        // Camera errors are only logged, and the dialog stays open.
        TLog.d("onComponentError: fragment - %s, result - %s, error - %s", fragment, result, error);
    }

    @Override
    public void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result) {

        // The camera screen closes before the upload starts, so the user is back on this dialog
        // while the token request runs.
        fragment.hubDismissRightNow();
        fragment.dismissActivityWithAnim();
        TLog.d("onTuCameraFragmentCaptured: %s", result);
        tempfile = new File(result.imageSqlInfo.path);
        uploadFile(tempfile);
    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result){
        TLog.d("onTuCameraFragmentCapturedAsync: %s", result);
        // Only logs; the upload path runs from onTuCameraFragmentCaptured.
        return false;
    }
}
