/*
 * Hosts a BridgeWebView that loads the page URL passed in the fragment arguments. It exposes
 * native features to that page as named JavaScript-bridge handlers: local key/value storage,
 * sharing, image picking and compression, ID-card and driving-licence recognition, file download
 * and saving, payment, and enterprise-chat login. Most handlers keep the page's CallBackFunction
 * in a field, then start a permission request or an activity, and answer the page once the result
 * comes back. Results of activities started through getActivity().startActivityForResult arrive at
 * the host activity, which must pass them on to handleActivityResult or handleAvatarResult.
 * Background threads report through Handler fields, which dismiss progress dialogs and call the
 * stored callbacks.
 */
package com.jalnerix.saleapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.PhoneUtils;
import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.jalnerix.commonlibrary.widget.CommonDialog;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.ServerUrls;
import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.activity.ClipImageActivity;
import com.jalnerix.saleapp.activity.MainActivity;
import com.jalnerix.saleapp.activity.WaterCameraActivity;
import com.jalnerix.saleapp.activity.WebViewActivity;
import com.jalnerix.saleapp.base.BaseFragment;
import com.jalnerix.saleapp.entity.EventMessage;
import com.jalnerix.saleapp.entity.ZalteDex;
import com.jalnerix.saleapp.image.compress.ImageCompressThread;
import com.jalnerix.saleapp.image.ImageScaler;
import com.jalnerix.saleapp.image.UriPathResolver;
import com.jalnerix.saleapp.share.AlipayShareHelper;
import com.jalnerix.saleapp.unity.UnityLauncher;
import com.jalnerix.saleapp.net.RequestTask;
import com.jalnerix.saleapp.net.ResultCallback;
import com.jalnerix.saleapp.ocr.OCRBeanUtils;
import com.jalnerix.saleapp.ocr.OCRVideoDrivingLicenseActivity1;
import com.jalnerix.saleapp.ocr.OcrPicThreadV;
import com.jalnerix.saleapp.ocr.TmblOCRVehicleinfoVO;
import com.jalnerix.saleapp.ocr.idcard.CameraActivity;
import com.jalnerix.saleapp.ocr.idcard.OcrPicThreadI;
import com.jalnerix.saleapp.ocr.idcard.TmblOCRIdcardVO;
import com.jalnerix.saleapp.e.PreferenceHelper;
import com.jalnerix.saleapp.utils.CameraImageUtil;
import com.jalnerix.saleapp.utils.ImageBase64Codec;
import com.jalnerix.saleapp.utils.LogUtils;
import com.jalnerix.saleapp.utils.ShareHelper;
import com.jalnerix.saleapp.utils.ToastUtil;
import com.zaltedex.mpos.sdk.ZalteDexSdk;
import com.zaltedex.mpos.sdk.modle.InsuranceInfo;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWMediaMergedConvs;
import com.ym.vehicle.vo.VehicleInfo;
import com.yunmai.android.vo.IDCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import lib.permission.runtime.PermissionDenied;
import lib.permission.runtime.PermissionGranted;
import lib.permission.runtime.PermissionManager;
import lib.permission.runtime.PermissionRequest;
import lib.push.client.binding.PushReporter;

import newtouch.jsbridge.BridgeHandler;
import newtouch.jsbridge.BridgeWebView;
import newtouch.jsbridge.BridgeWebViewClient;
import newtouch.jsbridge.CallBackFunction;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes this fragment uses for activities: 1 and 2 are the avatar album and camera, 3 is
 * the crop screen, 21 and 11 are the single and multi file choosers, 2244 and 12110 are the
 * driving-licence video and local image, 2255 and 12256 are the ID-card camera and local image,
 * 11001 is the image to compress, and 1249 is the message page. Permission codes are 103 for the
 * avatar, 106 for the file chooser, 108 for saving a picture and 188 for compression.
 */
public class WebFragment extends BaseFragment implements Serializable {

    @BindView(R.id.frag_web_webView)
    BridgeWebView mWebView;

    //状态栏
    @BindView(R.id.web_ic_bar_back)
    ImageView mImgBarBack;
    @BindView(R.id.web_ic_bar_forward)
    ImageView mImgBarForward;
    @BindView(R.id.web_ic_navigation_back)
    ImageView mImgNavicationBack;
    /**
     * Shown only when webType is "1" (see initData). It holds the history back and forward icons
     * and the close icon.
     */
    @BindView(R.id.web_layout_status_bar)
    LinearLayout mLayoutBar;

    //错误页面
    @BindView(R.id.web_layout_error)
    LinearLayout mLayoutError;
    @BindView(R.id.web_error_btn_back)
    Button mBtnBack;
    /**
     * The refresh button's tag holds the URL to retry. onReceivedError sets it to the failing URL
     * and onReceivedSslError sets it to webUrl, each time just before the error layout is shown.
     */
    @BindView(R.id.web_error_btn_refresh)
    Button mBtnRefresh;

    @BindView(R.id.web_progress)
    ProgressBar mProgressBar;

    /**
     * Comes from the "web_url" argument. While it is null, initData and reloadPage load nothing.
     */
    private String webUrl;
    //webType = 0 ,不显示状态栏
    //webType = 1 ,显示状态栏
    private String webType = "0";
    @BindView(R.id.tIv)
    ImageView tIv;

    /**
     * Single-URI upload callback from the legacy openFileChooser overloads. handleActivityResult
     * answers it for request 21, or with null on any cancel, and then clears it.
     */
    private ValueCallback<Uri> fileCallbackSingle;
    /**
     * Multi-URI upload callback set in openMultiFileChooser. Before it is replaced or cleared it
     * must receive exactly one value, which is a URI array, or null on cancel.
     */
    private ValueCallback<Uri[]> fileCallbackMulti;
    private String cameraImagePath;
    /**
     * One field is shared by the avatar, driving-licence and ID-card choice dialogs. Each radio
     * listener dismisses whichever dialog was shown last.
     */
    private AlertDialog selectDialog;
    /**
     * Keeps the page's file callback while permission request 106 is pending, so photoYes can hand
     * it to openMultiFileChooser after the grant.
     */
    private ValueCallback<Uri[]> pendingFileCallback;
    /**
     * Page callback for forH5Download. compressHandler answers it once the download thread reports
     * success or failure.
     */
    private CallBackFunction downloadCallback;
    /**
     * Parameters from the latest onShowFileChooser. Their mode decides whether the picker allows
     * several images.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Page callback for setAvatar. It is answered only when the cropped image comes back with
     * request 3.
     */
    public CallBackFunction avatarCallback;

    /**
     * Enterprise chat API object taken from the application instance in onCreate, and used by the
     * openWWKChat handler.
     */
    private IWWAPI wwApi;
    private WWMediaMergedConvs wwMediaMergedConvs = new WWMediaMergedConvs();

    /**
     * Page callback for identifyDrivingLicense. It is answered from handleVehicleResult for a
     * local image, or directly in handleActivityResult for request 2244.
     */
    public CallBackFunction drivingLicenseCallback;

    //身份证识别
    public CallBackFunction idCardCallback;

    //图片压缩
    private String compressPath;
    /**
     * A single progress dialog serves both recognition flows. It is shown before an OCR thread
     * starts and dismissed by vehicleOcrHandler or idOcrHandler.
     */
    private Dialog ocrDialog;
    /**
     * Shown when the image to compress comes back with 11001. imgCompressHandler dismisses it on
     * every message.
     */
    private Dialog compressDialog;
    /**
     * Decoded copies of the JPEG bytes sent to the OCR threads. The result handlers later encode
     * them to base64 and attach them to the recognised data.
     */
    private Bitmap vehicleBitmap = null;
    private Bitmap idBitmap = null;
    /**
     * Raw JSON from the savePicture handler, kept until permission 108 is granted and storageYes
     * parses it.
     */
    private String pendingSaveData = "";

    /**
     * Set by forH5Download before its thread starts. The thread reads them when downloadFile runs.
     */
    private String downloadUrl = "";
    private String downloadFileName = "";
    /**
     * When the page sends flag "message", openWebView starts the page for a result, so the message
     * count is queried again when it closes.
     */
    private String openFlag = "";
    /**
     * Written by queryMessageNum and by the unBindMobile handler. registerPush reads it later,
     * when its asynchronous callback runs.
     */
    private String userCode;
    private CallBackFunction imgCompressCallback;
    /**
     * The host activity, cast in onAttach. It stays null if the activity does not implement
     * ProposalCallback.
     */
    private ProposalCallback proposalCallback;


    /**
     * 102 身份证识别
     * 100 行驶证识别
     */

    @OnClick(R.id.web_error_btn_back)
    public void clickErrorBack() {
        // Finishes the whole host activity rather than going back in the WebView history.
        closeCurrentWebView();
    }

    @OnClick(R.id.web_error_btn_refresh)
    public void clickErrorRefresh() {
        mLayoutError.setVisibility(View.GONE);
        // Retries the URL stored in the refresh button's tag.
        mWebView.loadUrl((String) mBtnRefresh.getTag());
    }

    @OnClick(R.id.web_ic_bar_back)
    public void clickBarBack() {
        // Only moves when there is history, so tapping at the first page does nothing.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @OnClick(R.id.web_ic_bar_forward)
    public void clickBarForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }

    }

    @OnClick(R.id.web_ic_navigation_back)
    public void clickNavigationBack() {
        closeCurrentWebView();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment.
     * ImageCompressThread posts its result here, so the callback and the toasts run on that
     * thread. The dialog is dismissed before the code is checked, so no message code can leave the
     * spinner showing.
     */
    @SuppressLint("HandlerLeak")
    private Handler imgCompressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (compressDialog != null && compressDialog.isShowing()) compressDialog.dismiss();
            switch (msg.what) {
                case 100:
                    LogUtils.log("compress", "--- handlerImgCompressSuccess ---");
                    // Code 100 carries the compressed image as a base64 string in obj, and that
                    // string goes to the page unchanged.
                    String base64Str = (String) msg.obj;
                    if (imgCompressCallback != null) imgCompressCallback.onCallBack(base64Str);
                    else
                        LogUtils.log("compress", "-- imgCompressFunction初始化失败 --");
                    break;
                // Codes 59 and 0 only show a toast. The page's CompressImageToVR callback gets no
                // answer in these cases.
                case 59:
                    LogUtils.log("compress", "--- Refuse ---");
                    Toast.makeText(getActivity(), "图片资源过大！", Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    LogUtils.log("compress", "--- OOM ---");
                    Toast.makeText(getActivity(), "图片资源解析错误！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Receives download outcomes. downloadFile sends 1 on success and 0 on any exception, and
     * forH5Download sends 0 when its JSON cannot be read. Code 1 becomes {"code":"1"} for the
     * page, and every other code becomes {"code":"0"}.
     */
    private Handler compressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                //下载成功
                downloadCallback.onCallBack("{\"code\":\"1\"}");
            } else {
                downloadCallback.onCallBack("{\"code\":\"0\"}");
            }
        }
    };

    //行驶证识别
    private Handler vehicleOcrHandler = new Handler() {
        // OcrPicThreadV posts here. Success is code 100, with the VehicleInfo object in obj, and
        // every other code shows a failure toast.
        public void handleMessage(android.os.Message msg) {
            if (ocrDialog != null && ocrDialog.isShowing()) {
                ocrDialog.dismiss();
            }
            if (msg.what == 100) {
                handleVehicleResult(msg.obj);
            } else {
                //识别失败
                Toast.makeText(getActivity(), "识别失败！", Toast.LENGTH_SHORT).show();
            }
        }

    };

    //身份证识别
    private Handler idOcrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the shared OCR dialog first. Success for the ID card is code 102, which
            // differs from the 100 used by the vehicle handler.
            if (ocrDialog != null && ocrDialog.isShowing()) {
                ocrDialog.dismiss();
            }
            if (msg.what == 102) {
                handleIdCardResult(msg.obj);
            } else {
                //识别失败
                Toast.makeText(getActivity(), "识别失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs when permission request 188 is denied. The dialog cannot be closed with back or by
     * touching outside it, so the user must pick a button, and both buttons finish the host
     * activity.
     */
    @PermissionDenied(188)
    private void compressNo(List<String> permissions) {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("权限管理");
        dialog.setMessage("销售支持应用使用需要允许拍照权限，请到手机设置中权限管理开启对应的权限");
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Opens the system list of all installed applications. The host activity is
                // finished right after it is started.
                Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                startActivity(intent);
                getActivity().finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getActivity().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs once camera and write-storage permission are granted for 188. It picks one image from
     * the media store, and the result returns as 11001 to handleActivityResult.
     */
    @PermissionGranted(188)
    private void compressYes(List<String> permissions) {
        LogUtils.log("compress", "--- permission yes ---");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        getActivity().startActivityForResult(intent, 11001);
    }

    /**
     * Denial of the avatar permissions (103). It behaves like compressNo: the user must choose,
     * and either button finishes the host activity.
     */
    @PermissionDenied(103)
    private void no(List<String> permissions) {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("权限管理");
        dialog.setMessage("销售支持应用使用需要允许拍照权限，请到手机设置中权限管理开启对应的权限");
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                startActivity(intent);
                getActivity().finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getActivity().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Denial of the file-chooser permissions (106). Same dialog and the same rule that either
     * button finishes the host activity.
     */
    @PermissionDenied(106)
    private void photoNo(List<String> permissions) {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("权限管理");
        dialog.setMessage("销售支持应用使用需要允许拍照权限，请到手机设置中权限管理开启对应的权限");
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                startActivity(intent);
                getActivity().finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getActivity().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Grant for 106. It opens the picker with the callback kept by onShowFileChooser.
     */
    @PermissionGranted(106)
    private void photoYes(List<String> permissions) {
        openMultiFileChooser(pendingFileCallback);
    }

    /**
     * Denial of write storage for savePicture (108). Only the dialog text differs from the other
     * denial dialogs.
     */
    @PermissionDenied(108)
    private void storageNo(List<String> permissions) {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("权限管理");
        dialog.setMessage("销售支持应用使用需要允许存储权限，请到手机设置中权限管理开启对应的权限");
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS");
                startActivity(intent);
                getActivity().finish();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getActivity().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //保存H5传过来的base64图片到外部存储
    @PermissionGranted(108)
    private void storageYes(List<String> permissions) {
        // pendingSaveData is expected to look like {"name":..., "image": base64}. The file goes to
        // the external storage root under saleApp/name. JSON and IO errors are only logged, and
        // the page is never answered.
        try {
            JSONObject jsonObject = new JSONObject(pendingSaveData);
            String name = jsonObject.getString("name");
            String photoPath = Environment.getExternalStorageDirectory() + File.separator + "saleApp" + File.separator + name;
            // Refuses names that resolve outside the saleApp folder. For example, "../a.png" is
            // dropped with a log entry instead of being written one level up.
            if (!isInsideDirectory(new File(Environment.getExternalStorageDirectory(), "saleApp"), new File(photoPath))) {
                LogUtils.log("WebFragment", "invalid file name: " + name);
                return;
            }
            saveBitmapToFile(ImageBase64Codec.decodeBitmap(jsonObject.getString("image")), photoPath);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The trailing separator keeps sibling folders from matching. For dir /sdcard/saleApp the
        // prefix is "/sdcard/saleApp/", so /sdcard/saleAppX/a.png is rejected.
        // /sdcard/saleApp/../a.png canonicalises to /sdcard/a.png and is also rejected.
        // Canonicalising can throw IOException, which propagates to the caller.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    //选择头像：拍照或从相册选取
    @PermissionGranted(103)
    private void yes(List<String> permissions) {
        // Runs when avatar permission 103 is granted. It shows a dialog offering camera (request
        // 2) or album (request 1), and both results go to handleAvatarResult and then on to
        // cropping.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.select_photo, null);
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.payGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.takePhoto) {
                    selectDialog.dismiss();
                    Uri photoURI = CameraImageUtil.getCameraUri(getActivity());
                    cameraImagePath = UriPathResolver.resolvePath(getActivity(), photoURI);
                    if (photoURI != null && cameraImagePath != null) {
                        LogUtils.log("Avator:" + cameraImagePath);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From API 24 the camera receives a content URI, and this flag lets it
                        // write the photo into that URI.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        getActivity().startActivityForResult(intent, 2);
                    }
                } else if (checkedId == R.id.selectFromAlbum) {
                    selectDialog.dismiss();
                    Intent intent;
                    // API 19 and later pick from the media store. Older versions use the generic
                    // GET_CONTENT picker, and both ask for image types only.
                    if (Build.VERSION.SDK_INT >= 19) {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                    }
                    intent.setType("image/*");
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });
        builder.setView(dialogView)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // builder.show() returns the dialog, and keeping it lets the radio listener dismiss it
        // once a choice is made.
        selectDialog = builder.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment receives only the results it started itself. Here that means the message
        // page from openWebView (1249), after which the unread count is queried again.
        if (1249 == requestCode) {
            queryMessageNum();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Payment needs the host to implement ProposalCallback. Any other host leaves the
            // field null, and shengfutongPay then fails inside its try block before the payment
            // call.
            proposalCallback = (ProposalCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments written by newInstance. A missing "web_type" leaves webType null,
        // which initData treats like "0" and hides the bar.
        if (getArguments() != null) {
            webUrl = getArguments().getString("web_url");
            webType = getArguments().getString("web_type");
        }
        int labelRes = getActivity().getApplicationInfo().labelRes;

        // The shared enterprise chat API comes from the application object rather than being
        // created here.
        wwApi = SaleApp.getInstance().getWwApi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes results on to PermissionManager. The annotated grant and deny methods carry the
        // same codes (103, 106, 108, 188) that the handlers pass to PermissionRequest.
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 查询消息数量并通知页面
     */
    private void queryMessageNum() {
        // Builds {"head":{"function":"customer","method":"queryMsgNum"},"data":{userCode,
        // clientType "1", version}}. If userInfo cannot be parsed, the catch skips every later
        // put, and the request is sent as an empty JSON object.
        JSONObject request = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject body = new JSONObject();
        String userInfo = PreferenceHelper.getValue("userInfo");
        try {
            // Also stores userCode in the field, where registerPush can read it later.
            userCode = new JSONObject(userInfo).getString("userCode");
            head.put("function", "customer");
            head.put("method", "queryMsgNum");
            body.put("userCode", TextUtils.isEmpty(userCode) ? "" : userCode);
            body.put("clientType", "1");
            body.put("version", AppUtils.getAppVersionName(getActivity()));
            request.put("head", head);
            request.put("data", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RequestTask(getActivity(), ServerUrls.getServerUrl(), request.toString(), new ResultCallback() {
            @Override
            public void onResult(String result) {
                // messageNum defaults to 0. If the reply lacks data, messageNum or
                // messageTypelist, the list becomes null, and String.valueOf turns it into the
                // text "null" in preferences.
                int messageNum = 0;
                JSONArray messageTypeList;
                try {
                    JSONObject json = new JSONObject(result);
                    messageNum = json.getJSONObject("data").getInt("messageNum");
                    messageTypeList = json.getJSONObject("data").getJSONArray("messageTypelist");
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageTypeList = null;
                }
                PreferenceHelper.putValue("messageNum", String.valueOf(messageNum));
                PreferenceHelper.putValue("messageTypeList", String.valueOf(messageTypeList));
                // Sends the stored list to the page, then posts the "red_packet" event to any
                // other EventBus subscribers.
                notifyMessageNum();
                EventBus.getDefault().post(new EventMessage("red_packet"));
            }
        }).execute();
    }


    @Override
    public void initListener() {

        // Tells the page the device IMEI as soon as the handlers are being set up. The page's
        // reply is ignored.
        mWebView.callHandler("webViewInit", PhoneUtils.getIMEI(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });

        //PC页面，app首页模块
        mWebView.registerHandler("openHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Expects {"data": <key/val JSON>, "tag": ...}. If parsing fails, the values stay
                // empty and saveDataFromJs returns early, but MainActivity is still started with
                // tag "" and this activity finishes.
                String errorType = "", val = "";
                try {
                    JSONObject o = new JSONObject(data);
                    val = o.getString("data");
                    errorType = o.getString("tag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                saveDataFromJs(val);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("tag", errorType);
                startActivity(intent);
                getActivity().finish();
            }
        });

        //PC页面，打开一个新页面
        mWebView.registerHandler("openWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Reads url, type, flag and data in that order, and the first missing field stops
                // parsing. For example, if only "flag" is missing, webType is updated, openFlag
                // keeps its earlier value, and the data is not saved.
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    url = jsonObject.getString("url");
                    webType = jsonObject.getString("type");
                    openFlag = jsonObject.getString("flag");
                    String dataStr = jsonObject.getString("data");
                    saveDataFromJs(dataStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", webType);
                // Only the "message" flag starts the page through the fragment, so
                // onActivityResult sees 1249 and refreshes the count.
                if ("message".equals(openFlag)) {
                    startActivityForResult(intent, 1249);
                } else {
                    startActivity(intent);
                }

                // Opening the login page also finishes the current activity, so back does not
                // return here.
                if (!TextUtils.isEmpty(url) && url.endsWith("view/login/login.html")) {
                    getActivity().finish();
                }
            }
        });

        //保存PC传过来的数据
        mWebView.registerHandler("setData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Saves the whole payload only when both key and val are non-empty, and then
                // answers {"code":"1"}. Empty values answer {"code":"0"}. A missing field throws,
                // and the page gets no answer at all.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String key = jsonObject.getString("key");
                    String val = jsonObject.getString("val");
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                        saveDataFromJs(data);
                        callBack.onCallBack("{\"code\":\"1\"}");
                    } else {
                        callBack.onCallBack("{\"code\":\"0\"}");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.registerHandler("getData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Only the key "rotateView" is answered, with the value stored under
                // "rotateScreen". For example, {"key":"rotateView"} gets {"rotateView":"0"} when
                // nothing is stored, and any other key gets no reply.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String key = jsonObject.getString("key");
                        if ("rotateView".equals(key)) {
                            String values = PreferenceHelper.getValue("rotateScreen", "0");
                            JSONObject result = new JSONObject();
                            result.put(key, values);

                            callBack.onCallBack(result.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //H5 页面 toast 弹框
        mWebView.registerHandler("toast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Reads "mes" and shows it only when non-empty. Malformed JSON leaves it empty, so
                // nothing is shown.
                String mes = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    mes = jsonObject.getString("mes");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(mes)) {
                    ToastUtil.show(mes);
                }
            }
        });

        /**
         * 关闭当前页面
         */
        mWebView.registerHandler("back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                closeCurrentWebView();
            }
        });

        /**
         * 微信分享
         */
        mWebView.registerHandler("sharetoWeChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Needs both "text" and "type". If either is missing, parsing throws, nothing is
                // shared, and the page gets no reply.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String content = jsonObject.getString("text");
                    String type = jsonObject.getString("type");
                    ShareHelper.shareText(content, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 短信分享
         */
        mWebView.registerHandler("sharetoMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Passes the page's number and text to ShareHelper.sendSms. Malformed input is
                // only logged.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String content = jsonObject.getString("text");
                    String phoneNo = jsonObject.getString("phoneNo");
                    ShareHelper.sendSms(getActivity(), phoneNo, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 分享图片到微信
         */
        mWebView.registerHandler("sharepicturetoWeChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // "image" and "type" are handed to ShareHelper unchanged. A missing field stops
                // the share.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String image = jsonObject.getString("image");
                    String type = jsonObject.getString("type");
                    ShareHelper.shareImage(image, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 分享网页到微信
         */
        mWebView.registerHandler("shareWebtoWeChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // All five fields are required. If any one is missing, for example "img", the
                // exception skips the share.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String title = jsonObject.getString("title");
                    String type = jsonObject.getString("type");
                    String desc = jsonObject.getString("desc");
                    String img = jsonObject.getString("img");
                    String url = jsonObject.getString("url");
                    ShareHelper.shareWebpage(title, desc, img, url, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 盛付通支付
         */
        mWebView.registerHandler("shengfutongPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Gson maps the page JSON onto ZalteDex. The proposal number goes to the host
                // activity before the payment call, so it is delivered even if building
                // InsuranceInfo later throws. A null licence number becomes "", and every
                // exception is caught, which skips ZalteDexSdk.pay.
                InsuranceInfo insuranceInfo = new InsuranceInfo();
                try {
                    ZalteDex zalteDex = new Gson().fromJson(data.toString(), ZalteDex.class);
                    /**
                     *用于回调Activity的方法
                     */
                    proposalCallback.onProposalNo(zalteDex.getProposalNo());
                    insuranceInfo.salesmanId = zalteDex.getUserCode(); //工号
                    insuranceInfo.salesmanName = zalteDex.getUserName();//姓名
                    insuranceInfo.orderId = zalteDex.getPayApplyNo();//缴费申请书号
                    if (zalteDex.getLicenseNo() != null) {
                        insuranceInfo.carLicense = zalteDex.getLicenseNo();//车牌号
                    } else {
                        insuranceInfo.carLicense = "";
                    }
                    insuranceInfo.money = zalteDex.getSumPremium();//订单金额
                    insuranceInfo.verificationCode = zalteDex.getIdentityCode();//验证码
                    insuranceInfo.beneficiary = zalteDex.getInsuredName();//被保险人
                    ZalteDexSdk.pay(getActivity(), insuranceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.registerHandler("clearCache", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
            }
        });

        //H5页面：获取app版本号
        mWebView.registerHandler("getVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Answers {"version": <app version name>} from AppUtils.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("version", AppUtils.getAppVersionName(getActivity()));
                    callBack.onCallBack(jsonObject.toString());
                    LogUtils.debug("WebFragment", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //设置个人头像
        mWebView.registerHandler("setAvatar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Keeps the callback, then asks for camera, read-storage and write-storage
                // permission under code 103. A grant leads to yes() and a denial to no().
                avatarCallback = callBack;
                PermissionRequest permissionRequest = PermissionManager.with(WebFragment.this);
                permissionRequest.requestCode(103);
                permissionRequest.permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionRequest.send();

            }
        });


        //企业微信授权登录
        mWebView.registerHandler("openWWKChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Builds the authorisation request from fixed strings and sends it through wwApi.
                // Only errCode 0 answers the page, with {"WWKCode": code}, and String.valueOf
                // writes a null code as "null". Cancel (-1) and failure (1) only show toasts.
                WWAuthMessage.Req authMessage = new WWAuthMessage.Req();
                //AppID企业微信必填
                authMessage.sch = "YOUR_WWAUTH_SCHEMA";
                authMessage.appId = "YOUR_APP_ID";
                authMessage.agentId = "YOUR_AGENT_ID";
                authMessage.state = "YOUR_STATE";
                wwApi.sendMessage(authMessage, new IWWAPIEventHandler() {
                    @Override
                    public void handleResp(BaseMessage baseMessage) {
                        if (baseMessage instanceof WWAuthMessage.Resp) {
                            WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseMessage;
                            if (resp.errCode == -1) {
                                Toast.makeText(getActivity(), "登录取消", Toast.LENGTH_SHORT).show();
                            } else if (resp.errCode == 1) {
                                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                            } else if (resp.errCode == 0) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("WWKCode", String.valueOf(resp.code));
                                    callBack.onCallBack(json.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
            }
        });

        //企业微信
        mWebView.registerHandler("sharetoWWKChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
            }
        });

        //企业微信
        mWebView.registerHandler("sharePicturetoWWKChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {

            }
        });

        //企业微信
        mWebView.registerHandler("shareWebtoWWKChat", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {

            }
        });
        /**
         * 压缩图片 - 前端上传图片压缩
         */
        mWebView.registerHandler("CompressImageToVR", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Starts the compression flow. Permission 188 leads to compressYes, the picked
                // image returns as 11001, ImageCompressThread compresses it, and
                // imgCompressHandler returns the base64 result to this callback.
                LogUtils.log("compress", "--- 选择上传图片 ---");
                imgCompressCallback = callBack;
                PermissionRequest permissionRequest = PermissionManager.with(WebFragment.this);
                permissionRequest.requestCode(188);
                permissionRequest.permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionRequest.send();

            }
        });

        /**
         * 打开VR
         */
        mWebView.registerHandler("ShowVR", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // optString puts "DEFAULT" in place of each missing field, so only malformed JSON
                // stops the launch.
                try {
                    JSONObject jObj = new JSONObject(data);
                    String uid = jObj.optString("uid", "DEFAULT");
                    String name = jObj.optString("name", "DEFAULT");
                    String avatar = jObj.optString("avatar", "DEFAULT");
                    String agency = jObj.optString("agency", "DEFAULT");
                    LogUtils.log("ShowVR", "\n uid:" + uid + "\n name:" + name + "\n avatar:" + avatar + "\n agency:" + agency);
                    UnityLauncher.launch(getActivity(), uid, name, avatar, agency);
                } catch (JSONException je) {
                    je.printStackTrace();
                    LogUtils.log("ShowVR", "用户(Json)数据读取异常");
                }
            }
        });

        /**
         * 转屏
         */
        mWebView.registerHandler("rotateScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Expects {"key":"rotateScreen","val":...}. Empty data stores "0", written as
                // single-quoted JSON, which org.json parses. The orientation is then read back
                // from preferences: "1" gives landscape and anything else gives portrait, even
                // when the payload used a different key.
                if (!TextUtils.isEmpty(data)) {
                    saveDataFromJs(data);
                } else {
                    String rotateStr = "{'key':'rotateScreen','val':'" + 0 + "'}";
                    saveDataFromJs(rotateStr);
                }

                String rotate = PreferenceHelper.getValue("rotateScreen", "0");
                if (rotate.equals("1")) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });
        /**
         * 图片转base - 行驶证识别
         */
        mWebView.registerHandler("identifyDrivingLicense", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBack) {

                // Reuses the photo dialog with relabelled options. "Video recognition" opens
                // OCRVideoDrivingLicenseActivity1, whose result (2244) already carries OCR JSON.
                // "Local image" picks a file (12110), which handleActivityResult sends to
                // OcrPicThreadV.
                drivingLicenseCallback = callBack;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.select_photo, null);
                RadioButton photoButton = (RadioButton) dialogView.findViewById(R.id.takePhoto);
                RadioButton cameraButton = (RadioButton) dialogView.findViewById(R.id.selectFromAlbum);
                photoButton.setText("视频识别");
                cameraButton.setText("本地图片");

                RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.payGroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.takePhoto) {
                            selectDialog.dismiss();
                            Intent intent = new Intent(getActivity(), OCRVideoDrivingLicenseActivity1.class);
                            intent.putExtra("name", "行驶证");
                            getActivity().startActivityForResult(intent, 2244);
                        } else if (checkedId == R.id.selectFromAlbum) {

                            selectDialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            getActivity().startActivityForResult(intent, 12110);
                        }
                    }
                });
                builder.setView(dialogView)
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                selectDialog = builder.show();

            }
        });

        /**
         * 识别身份证
         */
        mWebView.registerHandler("identifyID", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {

                // Same dialog pattern for ID cards. The camera option uses CameraActivity with
                // request 2255, and the local image uses 12256 with OcrPicThreadI.
                idCardCallback = callBack;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.select_photo, null);
                RadioButton photoButton = (RadioButton) dialogView.findViewById(R.id.takePhoto);
                RadioButton cameraButton = (RadioButton) dialogView.findViewById(R.id.selectFromAlbum);
                photoButton.setText("视频识别");
                cameraButton.setText("本地图片");

                RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.payGroup);
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.takePhoto) {
                            selectDialog.dismiss();
                            /**
                             * OCR身份证识别
                             */
                            Intent intent = new Intent(getActivity(), CameraActivity.class);
                            getActivity().startActivityForResult(intent, 2255);
                        } else if (checkedId == R.id.selectFromAlbum) {
                            selectDialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            getActivity().startActivityForResult(intent, 12256);
                        }
                    }
                });
                builder.setView(dialogView)
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                selectDialog = builder.show();
            }
        });


        // H5页面加载完成后，通知页面消息类型列表
        mWebView.registerHandler("onWebViewFinished", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Once the page reports it has loaded, the stored message-type list is pushed into
                // it.
                notifyMessageNum();
            }
        });

        mWebView.registerHandler("updateMessageNum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {

            }
        });

        /**
         * 保存H5页面的图片到外部存储
         */
        mWebView.registerHandler("savePicture", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // The payload waits in pendingSaveData while write-storage permission 108 is
                // requested. storageYes then writes the file, and the page is not answered.
                pendingSaveData = data;
                PermissionRequest permissionRequest = PermissionManager.with(WebFragment.this);
                permissionRequest.requestCode(108);
                permissionRequest.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionRequest.send();

            }
        });

        /**
         * 下载H5页面的文件
         */
        mWebView.registerHandler("forH5Download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {

                // Saves the callback before parsing, so a parse failure can still be answered with
                // {"code":"0"} through compressHandler.
                downloadCallback = callBack;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    downloadUrl = jsonObject.getString("fileUrl");
                    downloadFileName = jsonObject.getString("fileName");
                } catch (JSONException e) {
                    e.printStackTrace();
                    compressHandler.sendEmptyMessage(0);
                    return;
                }

                // The download runs on a new thread, because network I/O is not allowed on the
                // main thread. Its outcome returns through compressHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(downloadUrl, downloadFileName);
                    }
                }).start();
            }
        });

        /**
         * 水印拍照
         */
        mWebView.registerHandler("waterMarkCamera", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Opens the watermark camera with the page's "carCode". Without that field nothing
                // opens.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String carCode = jsonObject.getString("carCode");
                    Intent intent = new Intent(getActivity(), WaterCameraActivity.class);
                    intent.putExtra("carCode", carCode);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        /**
         * 设备解绑
         */
        mWebView.registerHandler("unBindMobile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
                // Refreshes userCode from the stored userInfo, then reports the push registration
                // again. The page gets no reply.
                try {
                    String userInfo = PreferenceHelper.getValue("userInfo");
                    JSONObject jsonObject = new JSONObject(userInfo);
                    userCode = jsonObject.getString("userCode");
                    LogUtils.log("解绑设备：" + userCode);
                    registerPush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //支付宝分享
        mWebView.registerHandler("shareToAlipay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {

                // 分享
                boolean Supported = AlipayShareHelper.isAlipaySupported();
                if (Supported) {
                    boolean shareFlag = AlipayShareHelper.shareJson(data);
                    if (!shareFlag) {
                        Toast.makeText(getActivity(), "分享内容错误！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "您的支付宝版本不支持分享功能！", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public void initData() {

        // DOM storage and an application cache of 8 * 1024 * 1024 = 8388608 bytes in the app's
        // cache directory. File access lets pages load file URLs.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCacheDir);
        mWebView.getSettings().setAllowFileAccess(true);
        // Network images stay blocked until onPageFinished lifts the block, so text and layout
        // render before images download.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setAppCacheEnabled(true);



        // JavaScript must be on for the bridge handlers and the javascript: calls in
        // notifyMessageNum to work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // Appends ";application_demoAndroid" to the default user agent, so the server and the page
        // can tell the request comes from this app.
        StringBuilder userAgentString = new StringBuilder(mWebView.getSettings().getUserAgentString());
        mWebView.getSettings().setUserAgentString(userAgentString.append(";").append("application_demoAndroid").toString());
        // The custom clients must be set before the first loadUrl, so the first page already has
        // error handling, URL interception and file choosing.
        mWebView.setWebViewClient(new CustomWebViewClient(mWebView));
        mWebView.setWebChromeClient(new FileChooserChromeClient());
        if (null != webUrl) {

            // Adds the current time in milliseconds as a cache-busting query. For example,
            // "page.html?a=1" becomes "page.html?a=1&" followed by the time, and "page.html"
            // becomes "page.html?" followed by the time.
            StringBuilder sb = new StringBuilder(webUrl);
            if (webUrl.contains("?")) {
                sb.append("&");
                sb.append(System.currentTimeMillis());
            } else {
                sb.append("?");
                sb.append(System.currentTimeMillis());
            }
            mWebView.loadUrl(sb.toString());
        }
        // Only the exact string "1" shows the status bar. A null or any other value hides it.
        if ("1".equals(webType)) {
            mLayoutBar.setVisibility(View.VISIBLE);
        } else {
            mLayoutBar.setVisibility(View.GONE);
        }

    }

    /**
     * 通知H5页面消息类型列表
     */
    public void notifyMessageNum() {
        // JSONObject.quote escapes and quotes the stored text. For example, [{"t":"a"}] becomes
        // javascript:webViewNotice("[{\"t\":\"a\"}]"), and a null value becomes the quoted text
        // "null". The null check covers calls that arrive before the view is bound.
        String messageTypeStr = PreferenceHelper.getValue("messageTypeList");
        if (null != mWebView) {
            mWebView.loadUrl("javascript:webViewNotice(" + JSONObject.quote(String.valueOf(messageTypeStr)) + ")");
        }
    }

    /**
     * 重新加载WEB页面
     */

    public void reloadPage() {
        // Uses the same timestamp rule as initData, so each reload requests a URL that has not
        // been used before.
        if (null != mWebView) {
            if (null != webUrl) {
                StringBuilder sb = new StringBuilder(webUrl);
                if (webUrl.contains("?")) {
                    sb.append("&");
                    sb.append(System.currentTimeMillis());
                } else {
                    sb.append("?");
                    sb.append(System.currentTimeMillis());
                }
                mWebView.loadUrl(sb.toString());
            }
        }
    }

    public void registerPush() {
        // The registration ID arrives asynchronously. userCode is read when the callback runs, not
        // when registerPush is called, and it is reported together with "newsales".
        MobPush.getRegistrationId(registrationId -> {
            Log.d("demopush", "RegistrationId:" + registrationId);
            PushReporter.report(getActivity(), userCode, registrationId, "newsales");

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onCreate reads "web_url" and "web_type" from these arguments.
     */
    public static WebFragment newInstance(String url, String webType) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_type", webType);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Every close path in this fragment (error back, the navigation icon and the page's "back")
     * ends the host activity.
     */
    private void closeCurrentWebView() {
        LogUtils.log("---销毁当前webview---");
        getActivity().finish();
    }


    private void handleIdCardResult(Object result) {
        // The result from idOcrHandler is cast to IDCard and mapped to the page's value object.
        // The image attached is idBitmap, which was set when the local image was chosen (12256).
        IDCard idCard = (IDCard) result;
        if (idCard != null) {
            TmblOCRIdcardVO tmblOCRIdcardVO = OCRBeanUtils.resultToTmblOCRIdcardVO(idCard);
            if (tmblOCRIdcardVO != null) {
                String img = ImageBase64Codec.encodeBitmap(idBitmap);
                LogUtils.log("[LENGTH]:" + img.length());
                // The limit is 1024 * 1024 * 1.5 = 1572864 base64 characters. At or above it the
                // page gets no answer, only the toast. Below it the bitmap is encoded again for
                // the value that is sent.
                if (img.length() >= (1024 * 1024 * 1.5)) {
                    Toast.makeText(getActivity(), "图片过大！", Toast.LENGTH_LONG).show();
                } else {
                    tmblOCRIdcardVO.setID_IMAGE(ImageBase64Codec.encodeBitmap(idBitmap));
                    idCardCallback.onCallBack(new Gson().toJson(tmblOCRIdcardVO));
                }
            } else {
                //识别失败
                Toast.makeText(getActivity(), "识别失败！", Toast.LENGTH_SHORT).show();
            }

        } else {
            //识别失败
            Toast.makeText(getActivity(), "识别失败！", Toast.LENGTH_SHORT).show();
        }

    }


    private void handleVehicleResult(Object result) {
        // Mirrors handleIdCardResult for the driving licence. It attaches vehicleBitmap, which was
        // set at 12110, and reuses the string that was already encoded.
        VehicleInfo vehicleInfo = (VehicleInfo) result;
        if (vehicleInfo != null) {

            TmblOCRVehicleinfoVO tmblOCRVehicleinfoVO = OCRBeanUtils.VehicleInfoToTmblOCRVehicleinfoVO(vehicleInfo);

            if (tmblOCRVehicleinfoVO != null) {

                String img = ImageBase64Codec.encodeBitmap(vehicleBitmap);
                LogUtils.log("[LENGTH]:" + img.length());
                // Same limit of 1572864 base64 characters. Larger images get a toast and no reply
                // to the page.
                if (img.length() >= (1024 * 1024 * 1.5)) {
                    Toast.makeText(getActivity(), "图片过大！", Toast.LENGTH_LONG).show();
                } else {
                    tmblOCRVehicleinfoVO.setXS_IDIMAGE(img);
                    drivingLicenseCallback.onCallBack(new Gson().toJson(tmblOCRVehicleinfoVO));
                }
            } else {
                //识别失败
                Toast.makeText(getActivity(), "识别失败！", Toast.LENGTH_SHORT).show();
            }

        } else {
            //识别失败
            Toast.makeText(getActivity(), "识别失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存H5传过来的数据
     */
    private void saveDataFromJs(String data) {
        // Expects {"key":..., "val":...}. Null or empty data is ignored. Otherwise putValue still
        // runs after a parse failure, using whatever values were read before the exception, or the
        // empty defaults.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String val = "", key = "";
        try {
            JSONObject jsonObject = new JSONObject(data);
            key = jsonObject.getString("key");
            val = jsonObject.getString("val");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferenceHelper.putValue(key, val);
    }


    /**
     * Adds image unblocking, error pages and external-app URL handling on top of the bridge
     * client.
     */
    class CustomWebViewClient extends BridgeWebViewClient {

        public CustomWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Lifts the network-image block set in initData. It runs before the superclass call.
            mWebView.getSettings().setBlockNetworkImage(false);
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME. Other errors replace the page with
            // empty HTML, show the error layout and keep the failing URL for refresh.
            if (errorCode != -10) {
                mWebView.loadData("", "text/html", "utf_8");
                mLayoutError.setVisibility(View.VISIBLE);
                mBtnRefresh.setTag(failingUrl);
                LogUtils.log("-----onReceivedError-----:" + description);
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page loading. Refresh then retries webUrl, which has no
            // timestamp, rather than the URL that failed.
            mWebView.loadData("", "text/html", "utf_8");
            mLayoutError.setVisibility(View.VISIBLE);
            mBtnRefresh.setTag(webUrl);
            handler.cancel();
            LogUtils.log("-----onReceivedSslError-----:" + error.toString());
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: and sms: go to the system dialler or messaging app. If starting fails, control
            // falls back to the superclass handling.
            if (url.startsWith("tel:") || url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else if (url.startsWith("alipay") || url.startsWith("alipays:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else if (url.startsWith("weixin:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "未检测到微信应用", Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                return super.shouldOverrideUrlLoading(view, url);

            }
        }

    }

    /**
     * 处理文件选择、JS弹框及加载进度
     */
    class FileChooserChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openSingleFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openSingleFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openSingleFileChooser(uploadMsg);
        }

        //调用选择列表逻辑
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true commits this fragment to answering filePathCallback. The answer comes
            // through permission 106, then photoYes, openMultiFileChooser and handleActivityResult
            // for request 11.
            pendingFileCallback = filePathCallback;
            WebFragment.this.fileChooserParams = fileChooserParams;

            PermissionRequest permissionRequest = PermissionManager.with(WebFragment.this);
            permissionRequest.requestCode(106);
            permissionRequest.permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionRequest.send();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The result is confirmed immediately, so the page's script continues without waiting
            // for the user to tap OK.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 95 percent or more the progress bar hides, and the back and forward icons turn
            // grey when there is no history in that direction.
            if (newProgress >= 95) {
                mProgressBar.setVisibility(View.GONE);
                if (!mWebView.canGoBack()) {
                    mImgBarBack.setImageResource(R.mipmap.ic_bar_back_unable);
                }

                if (!mWebView.canGoForward()) {
                    mImgBarForward.setImageResource(R.mipmap.ic_bar_forward_unable);
                }
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);

                }

            }
        }


    }

    private void openSingleFileChooser(ValueCallback<Uri> uploadMsg) {
        fileCallbackSingle = uploadMsg;

        // Only openable image content is offered. The chosen URI returns as request 21.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        getActivity().startActivityForResult(Intent.createChooser(i, "Image Chooser"), 21);
    }

    @SuppressLint("NewApi")
    private void openMultiFileChooser(ValueCallback<Uri[]> filePathCallback) {
        // Any earlier pending callback is answered with null before being replaced, so the earlier
        // chooser request is closed.
        if (fileCallbackMulti != null) {
            fileCallbackMulti.onReceiveValue(null);
        }
        fileCallbackMulti = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            Uri photoURI = CameraImageUtil.getCameraUri(getActivity());
            cameraImagePath = UriPathResolver.resolvePath(getActivity(), photoURI);

            if (photoURI != null && cameraImagePath != null) {

                cameraImagePath = "file://" + cameraImagePath;
                if (Build.VERSION.SDK_INT >= 24) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                takePictureIntent = null;
            }
        }
        // The document picker is the main option. Multiple selection is allowed only when the page
        // asked for MODE_OPEN_MULTIPLE.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        contentSelectionIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        //页面要求多选时允许选择多张图片
        boolean allowMultiple = fileChooserParams != null
                && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

        if (allowMultiple) {
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // The camera intent, when present, appears as an extra choice next to the document picker
        // in the same chooser.
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "影像上传");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        getActivity().startActivityForResult(chooserIntent, 11);
    }

    private String getPathFromUri(Uri uri) {
        ContentResolver cr = getActivity().getContentResolver();
        // Reads the second column of the first row of the provider's result for this URI.
        Cursor cursor = cr.query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(1);// 图片文件路径
        } finally {
            cursor.close();
        }
    }


    /**
     * Runs on the download thread. It creates saleApp if needed, refuses names that escape it, and
     * replaces any existing file. It then copies the stream in 1024-byte chunks and posts 1 to
     * compressHandler, while any exception posts 0.
     */
    private void downloadFile(String url, String name) {
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            InputStream is = conn.getInputStream();
            //该文件的长度
            int contentLength = conn.getContentLength();
            LogUtils.log("WebFragment", "contentLength = " + contentLength);

            String path = Environment.getExternalStorageDirectory() + "/saleApp/";
            File file1 = new File(path);
            if (!file1.exists()) {//判断文件目录是否存在
                file1.mkdir();
            }
            // path already ends in "/", so the name follows a doubled separator. Canonicalisation
            // in isInsideDirectory collapses it.
            File file = new File(path + File.separator + name);
            if (!isInsideDirectory(file1, file)) {
                is.close();
                throw new IOException("invalid file name: " + name);
            }
            if (file.exists()) {
                file.delete();
            }
            //输入到本地的流
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                LogUtils.log("WebFragment", "download-finish");
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } finally {
                    // The nested finally blocks close the input stream even if closing the output
                    // stream throws.
                    is.close();
                }
            }

            compressHandler.sendEmptyMessage(1);

        } catch (Exception e) {
            e.printStackTrace();
            compressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 保存图片
     */
    private void saveBitmapToFile(Bitmap bitmap, String photoPath) {

        // An existing file is deleted first. Otherwise the missing parent folders are created.
        File photoFile = new File(photoPath);
        if (photoFile.exists()) {
            photoFile.delete();
        } else {
            File dir = photoFile.getParentFile();
            dir.mkdirs();
        }
        FileOutputStream fileOS = null;
        try {
            fileOS = new FileOutputStream(photoFile);
            // The image is written as PNG, which is lossless, so the quality value of 100 has no
            // effect on the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);
            fileOS.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The image is also inserted into the media store and announced to the media scanner,
            // so it appears in the gallery. The toast is shown even if writing the file failed.
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), photoFile.getAbsolutePath(), photoFile.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath)));
        Toast.makeText(getActivity(), "已经保存到 ".concat(photoPath), Toast.LENGTH_LONG).show();
    }

    /**
     * 处理文件选择、OCR识别及图片压缩的返回结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel is checked before the request code. Any cancelled request, of any code, answers
        // both pending upload callbacks with null and clears them.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (fileCallbackSingle != null) {
                fileCallbackSingle.onReceiveValue(null);
                fileCallbackSingle = null;
            }
            if (fileCallbackMulti != null) {
                fileCallbackMulti.onReceiveValue(null);
                fileCallbackMulti = null;
            }

            if (11 == requestCode) {
                LogUtils.log("影像上传取消拍照，删除占位文件");
                if (cameraImagePath != null) {
                    // 去掉 "file://" 前缀
                    CameraImageUtil.deletePlaceholderFile(getActivity(), cameraImagePath.substring(7));
                }
            }
        } else if (requestCode == 21) {
            if (null == fileCallbackSingle) return;
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result != null) {
                String path = UriPathResolver.resolvePath(getActivity(), result);
                if (!TextUtils.isEmpty(path)) {
                    // A resolved file path replaces the content URI, so the page receives a file
                    // URI.
                    result = Uri.parse("file:///" + path);
                }
            }
            fileCallbackSingle.onReceiveValue(result);
            fileCallbackSingle = null;
        } else if (requestCode == 11) {
            if (null == fileCallbackMulti) return;
            Uri[] results = null;
            // With EXTRA_OUTPUT set, a camera result usually arrives with no data, so the
            // placeholder path is used as the photo.
            if (data == null) {
                //Capture Photo if no image available
                if (cameraImagePath != null) {
                    results = new Uri[]{Uri.parse(cameraImagePath)};
                    LogUtils.log("YX:[Camera-o]" + results[0]);
                }
            } else {
                //删除占位文件
                if (cameraImagePath != null) {
                    // A gallery pick leaves the camera placeholder unused, so it is deleted here.
                    CameraImageUtil.deletePlaceholderFile(getActivity(), cameraImagePath.substring(7));
                }

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks arrive in ClipData, one URI per item. A non-null dataString,
                // handled next, replaces that array with a single URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = Uri.parse("file://" + UriPathResolver.resolvePath(getActivity(), item.getUri()));
                        LogUtils.log("YX:[realPtah]" + results[i]);
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse("file://" + UriPathResolver.resolvePath(getActivity(), Uri.parse(dataString)))};
                    LogUtils.log("YX:[realPtah]" + results[0]);
                }
            }
            fileCallbackMulti.onReceiveValue(results);
            fileCallbackMulti = null;
        } else if (requestCode == 2244 && data != null) {
            // The video activity returns its OCR JSON and a success flag. The licence image path
            // comes from the serialised vehicleInfo extra.
            String ocrJson = data.getStringExtra("ocrJson");
            String imgPathTempNew = data.getStringExtra("imgPathTempNew");
            boolean status = data.getBooleanExtra("falgOCR", false);

            if (status) {
                Gson gson = new Gson();
                TmblOCRVehicleinfoVO tmblOCRVehicleinfoVO = gson.fromJson(ocrJson, TmblOCRVehicleinfoVO.class);
                // This VehicleInfo class comes from a different package than the imported one used
                // by handleVehicleResult.
                vehicleBitmap = BitmapFactory.decodeFile(((com.ym.cc.vehicle.vo.VehicleInfo) data.getSerializableExtra("vehicleInfo")).getImgPath());
                String image = ImageBase64Codec.encodeBitmap(vehicleBitmap);
                tmblOCRVehicleinfoVO.setXS_IDIMAGE(image);
                // This path skips the 1572864-character limit applied in handleVehicleResult.
                drivingLicenseCallback.onCallBack(gson.toJson(tmblOCRVehicleinfoVO));
            } else {
                Toast.makeText(getActivity(), "识别失败!", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 12110 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri localURI = data.getData();
                // The image is scaled and recompressed as JPEG at quality 60. The bytes go to
                // OcrPicThreadV, and a decoded copy is kept for attaching later. An exception
                // before the dialog is shown leaves no spinner and gives the page no answer.
                Bitmap scaleBit = ImageScaler.decodeScaled(getActivity(), localURI);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaleBit.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                byte[] call = baos.toByteArray();
                baos.flush();
                baos.close();
                scaleBit.recycle();
                if (call != null) {
                    //提示正在识别
                    ocrDialog = ProgressDialog.show(getActivity(), "", "正在识别，请稍后!");
                    vehicleBitmap = BitmapFactory.decodeByteArray(call, 0, call.length);
                    new OcrPicThreadV(getActivity(), call, vehicleOcrHandler).start();
                } else {
                    Toast.makeText(getActivity(), "选取本地图片失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        } else if (requestCode == 2255 && data != null) {

            /**
             * OCR身份证识别
             */
            try {
                // CameraActivity recognises the card itself and returns the flag, the image path
                // and the JSON. The image is encoded to base64 and added before replying.
                boolean ocrFlag = data.getBooleanExtra("ocrFlag", false);
                if (ocrFlag) {
                    String path = data.getStringExtra("imgPath");
                    String idJson = data.getStringExtra("idJson");
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    Gson mGson = new Gson();
                    TmblOCRIdcardVO tmblOCRIdcardVO = mGson.fromJson(idJson, TmblOCRIdcardVO.class);

                    String imageString = ImageBase64Codec.encodeBitmap(bitmap);
                    tmblOCRIdcardVO.setID_IMAGE(imageString);
                    idCardCallback.onCallBack(new Gson().toJson(tmblOCRIdcardVO));
                } else {
                    Toast.makeText(getActivity(), "识别失败", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 12256 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri localURI = data.getData();
                // Same steps as 12110, but for the ID card: the bytes go to OcrPicThreadI and the
                // decoded copy is kept in idBitmap.
                Bitmap scaleBit = ImageScaler.decodeScaled(getActivity(), localURI);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                scaleBit.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                byte[] call = baos.toByteArray();
                baos.flush();
                baos.close();
                scaleBit.recycle();
                if (call != null) {
                    //提示正在识别
                    ocrDialog = ProgressDialog.show(getActivity(), "", "正在识别，请稍后!");
                    idBitmap = BitmapFactory.decodeByteArray(call, 0, call.length);
                    new OcrPicThreadI(getActivity(), call, idOcrHandler).start();
                } else {
                    Toast.makeText(getActivity(), "选取本地图片失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else if (requestCode == 11001 && resultCode == Activity.RESULT_OK && data != null) {
            LogUtils.log("compress", "--- OnResult ---");
            // The dialog is shown before the path is resolved. When resolving fails, code 0 goes
            // to imgCompressHandler, which dismisses the dialog and shows the parse-error toast.
            compressDialog = ProgressDialog.show(getActivity(), "", "正在处理资源，请稍候...");
            //获取图片的绝对路径
            compressPath = UriPathResolver.resolvePath(getActivity(), data.getData());
            LogUtils.log("CompressPath", compressPath);
            if (compressPath != null) {
                new ImageCompressThread(compressPath, imgCompressHandler).start();
            } else {
                imgCompressHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 处理头像选择与裁剪的返回结果
     */
    public void handleAvatarResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK ends the flow. For the camera (2), the unused
        // placeholder is deleted, using the path stored without a prefix.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 2) {
                LogUtils.log("头像上传取消拍照，删除占位文件");
                CameraImageUtil.deletePlaceholderFile(getActivity(), cameraImagePath);
            }
            return;
        }
        switch (requestCode) {
            // Converts the album result to a file path and sends it to cropping.
            case 1:
                //选择相册中的头像后，调用剪切逻辑
                startImageClip(getRealPath(data.getData()));
                break;
            case 2:
                //选择照相中的头像后，调用剪切逻辑
                startImageClip(cameraImagePath);
                break;
            // The crop screen returns a file path. The cropped image is sent to the page as
            // {"avatar": base64}.
            case 3:
                try {
                    String path = data.getStringExtra("result_path");
                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    JSONObject json = new JSONObject();
                    json.put("avatar", ImageBase64Codec.encodeBitmap(bitmap));
                    avatarCallback.onCallBack(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The crop result comes back as request 3 through the host activity, which passes it to
     * handleAvatarResult.
     */
    private void startImageClip(String path) {
        Intent intent = new Intent(getActivity(), ClipImageActivity.class);
        intent.putExtra("pass_path", path);
        getActivity().startActivityForResult(intent, 3);
    }

    /**
     * A file-scheme URI gives its path directly. Any other scheme is looked up through
     * getPathFromUri.
     */
    public String getRealPath(Uri fileUrl) {
        String scheme = fileUrl.getScheme();
        if (scheme.equals("file")) {
            return fileUrl.getPath();
        }
        return getPathFromUri(fileUrl);
    }

    /**
     * Implemented by the host activity. shengfutongPay hands it the proposal number before the
     * payment call.
     */
    public interface ProposalCallback {
        void onProposalNo(String proposalNo);
    }

}
