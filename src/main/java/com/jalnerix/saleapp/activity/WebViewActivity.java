/*
 * Hosts a WebFragment inside a screen whose back button does nothing, and adds an in-app update
 * and a payment-confirmation step around it. The phone permission (code 100) must be granted
 * before the fragment is created; for the login page a background thread then asks the server for
 * the latest version. A newer version posts message 666 to the main-thread handler, which shows an
 * update dialog. Confirming requests storage permission (code 101), and DownloadTask then saves
 * the APK and offers to install it. The fragment reports the order number through onProposalNo,
 * and a successful payment result sends that number to the server.
 */
package com.jalnerix.saleapp.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.FileUtils;
import com.estar.app.appatw.common.ConditionVO;
import com.estar.app.appatw.common.DataVO;
import com.jalnerix.commonlibrary.widget.CommonDialog;
import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.ServerUrls;
import com.jalnerix.saleapp.base.BaseActivity;
import com.jalnerix.saleapp.fragment.WebFragment;
import com.jalnerix.saleapp.net.HttpUtil;
import com.jalnerix.saleapp.net.RequestTask;
import com.jalnerix.saleapp.net.ResultCallback;
import com.jalnerix.saleapp.e.PermissionHelper;
import com.jalnerix.saleapp.utils.LogUtils;
import com.jalnerix.saleapp.utils.ToastUtil;
import com.zaltedex.mpos.sdk.ZalteDexSdk;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import lib.permission.runtime.PermissionDenied;
import lib.permission.runtime.PermissionGranted;
import lib.permission.runtime.PermissionManager;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements WebFragment.ProposalCallback {

    /**
     * Filled in initPermissions and compared against the server version in checkVersion; stays
     * empty if the permission step never runs.
     */
    private String currentVersion = "";
    /**
     * Written on the version-check thread and read later by the handler dialog and DownloadTask.
     */
    private String latestVersion;
    /**
     * Set from the version response, then sliced for the file name and extended with a query
     * string in DownloadTask.
     */
    private String downloadUrl = "";
    private File apkFile;      // apk文件
    private String proposalNo; // 订单号
    /**
     * Only compared in onActivityResult, where a result with this code reruns the version check or
     * closes the screen.
     */
    private int installRequestCode = 12828; // 安装apk的回调Code

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    private WebFragment webFragment;
    private String url;

    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView lengthText;
    private TextView downloadText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initPermissions() {
        // Request code 100 routes the outcome to getPermissionYes or getPermissionNo through the
        // annotations below.
        PermissionHelper.requestPhonePermissions(this, 100);
        currentVersion = AppUtils.getAppVersionName(this);
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside, so the user must pick one of
     * its buttons, and both of them finish this activity.
     */
    @PermissionDenied(100)
    private void getPermissionNo(List<String> perms) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("权限管理");
        dialog.setMessage("销售支持应用使用需要允许手机读取设备信息，请到手机设置中权限管理开启对应的权限");
        dialog.setPositiveButton("去设置", (dialog1, which) -> {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
            finish();
        });
        dialog.setNegativeButton("取消", (dialog1, which) -> finish());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @PermissionGranted(100)
    private void getPermissionYes(List<String> perms) {
        // The null check keeps a repeated grant for code 100 from adding a second fragment on top
        // of the first.
        if (webFragment == null) {
            initWebFragment();
            // The version check runs only when the fragment shows the login page, which is the
            // page chosen for a launcher start in initWebFragment.
            if ("https://m.insurer.example/mobile-sales/view/login/login.html".equals(url)) {
                checkVersion();
            }
        }
    }

    @Override
    public void initProgressDialog() {
        // Keeps the keyboard hidden on entry and resizes the layout when it opens, so page inputs
        // are not covered.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        View rootView = LayoutInflater.from(this).inflate(R.layout.progress_layout, null);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressText = rootView.findViewById(R.id.progressTv);
        downloadText = rootView.findViewById(R.id.downloadTv);
        lengthText = rootView.findViewById(R.id.lengthTv);

        // Built once here and reused by every DownloadTask: shown in onPreExecute, filled in
        // onProgressUpdate, dismissed in onPostExecute.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在更新");
        builder.setView(rootView);
        builder.setIcon(R.mipmap.ic_logo);
        builder.setCancelable(false);

        progressDialog = builder.create();
    }

    /**
     * Created during activity construction, so it binds to the main looper; background threads use
     * it to show dialogs and toasts on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 666 is posted by checkVersion when a newer version exists; 4 is posted by
            // DownloadTask when the download throws.
            if (666 == msg.what) {

                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle("温馨提示");
                builder.setIcon(R.mipmap.ic_logo);
                builder.setMessage("新版本" + latestVersion + "已发布，老版本部分功能可能会受影响，请尽快升级");
                builder.setPositiveButton("马上更新", (dialog, which) -> {
                    PermissionHelper.requestStoragePermission(WebViewActivity.this, 101);
                });
                // Non-cancelable, with only the update button, so this dialog stays until the user
                // starts the update.
                builder.show().setCancelable(false);
            } else if (4 == msg.what) {
                Toast.makeText(WebViewActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    /**
     * 版本查询检测
     */
    private void checkVersion() {
        // Runs on its own thread because HttpUtil.postXml blocks on the network; results go back
        // to the UI only through the handler.
        new Thread(() -> {
            try {
                DataVO data = new DataVO();
                ConditionVO vo = new ConditionVO();
                vo.setAppName("DDBXSAndroid_H5");
                vo.setUnitCode("P1025");
                vo.setDptCde("");
                data.getList().add(vo);
                data.setFunction("qAndroidCheckVersion");
                data.setMethod("DDBXSAndroid_H5");
                data.setFlag("1");

                DataVO result = HttpUtil.postXml(ServerUrls.getAppVersionUrl(), data);
                downloadUrl = result.getDownloadUrl();
                latestVersion = result.getVersion();
            } catch (Exception e) {
                e.printStackTrace();
                latestVersion = "0";
            }

            if (TextUtils.isEmpty(latestVersion)) {
                return;
            }
            //检测出新版本
            if (compareVersion(currentVersion, latestVersion) < 0) {
                // Reached only when the server version is strictly higher, for example current
                // 1.2.10 against latest 1.10 gives -1.
                Message msg = new Message();
                msg.what = 666;
                handler.sendMessage(msg);
            }
        }).start();

    }

    @PermissionGranted(101)
    private void getDownloadPermissionYes(List<String> perms) {
        startDownload();
    }

    @PermissionDenied(101)
    private void getDownloadPermissionNo(List<String> perms) {
        ToastUtil.show("更新apk失败，请到手机设置中权限管理开启对应的权限");
    }

    private void startDownload() {
        DownloadTask task = new DownloadTask();
        task.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将权限申请结果交给权限库处理
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 文件下载异步类
     */
    class DownloadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * Returns "ok" on success and null on any exception, after posting message 4 so the error
         * toast appears on the main thread.
         */
        @Override
        protected String doInBackground(Void... params) {
            // 切割下载地址，拿到该apk文件的后缀名和名称
            String apkMimeType = downloadUrl.substring(downloadUrl.lastIndexOf(".") + 1).toLowerCase();
            // For a URL ending in /sale.apk this yields name sale and suffix apk; both are cut
            // before the query string is appended below.
            String apkFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.lastIndexOf("."));
            InputStream in = null;
            FileOutputStream fos = null;
            try {
                // The version is added as a query parameter; the file is still named from the path
                // cut above.
                downloadUrl += "?v=" + latestVersion;
                // 发起http请求，获取apk文件的内容
                URL url = new URL(downloadUrl);
                URLConnection conn = url.openConnection();
                conn.connect();
                in = conn.getInputStream();
                // Kept as float so the divisions below keep fractions before the casts truncate
                // them.
                float length = conn.getContentLength();
                float totalLength = 0;
                int len;
                String localPath = Environment.getExternalStorageDirectory() + "/download/version";
                String filePath = apkFileName + "." + apkMimeType;
                File file = new File(localPath);
                // Deleting and recreating the version folder leaves only the file being downloaded
                // in it.
                FileUtils.deleteDir(file);
                file.mkdirs();

                apkFile = new File(localPath + "/" + filePath);
                fos = new FileOutputStream(apkFile);

                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) > 0) {
                    totalLength += len;
                    // Sends percent, megabytes read, and total megabytes; for a 5,242,880-byte
                    // file, after 1,048,576 bytes it sends 20, 1 and 5.
                    publishProgress(
                            (int) ((totalLength / length) * 100),
                            (int) ((totalLength / (1024 * 1024))),
                            (int) ((length / (1024 * 1024))));
                    fos.write(buf, 0, len);
                }
                in.close();
                fos.close();
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            } finally {
                closeQuietly(in);
                closeQuietly(fos);
            }

            return null;
        }

        /**
         * A null result only closes the progress dialog, because the failure toast was already
         * requested from doInBackground.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if ("ok".equals(s)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle("版本安装提示");
                builder.setIcon(R.mipmap.ic_logo);
                builder.setMessage("版本下载成功，现在安装?");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    installApk();
                });
                builder.show().setCancelable(false);
            }
        }

        /**
         * 更新进度条
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressText.setText(String.valueOf(values[0]));
            progressBar.setProgress(values[0]);
            downloadText.setText(String.valueOf(values[1]));
            lengthText.setText(String.valueOf(values[2]));
        }
    }

    /**
     * 构建支付结果传送数据
     *
     * @return json
     */
    private String buildPayResultJson() {
        // Produces
        // {"head":{"function":"quote","method":"payResultConfirm"},"data":{"proposalNo":...}}, or
        // an empty string if building the JSON throws.
        try {
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject data = new JSONObject();
            head.put("function", "quote");
            head.put("method", "payResultConfirm");
            data.put("proposalNo", proposalNo);
            json.put("head", head);
            json.put("data", data);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 安装下载完毕的APK文件
     */
    private void installApk() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        String type = getMimeType(apkFile);
        // From API 24 the file is shared through a content Uri with read permission granted to the
        // installer; older versions pass a file Uri directly. setFlags replaces all earlier flags
        // in each branch.
        if (Build.VERSION.SDK_INT >= 24) {
            // Android 7.0 及以上通过FileProvider提供文件Uri
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority passed here must match the FileProvider authority declared for this
            // app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "com.jalnerix.saleapp", apkFile);
            i.setDataAndType(uri, type);
        } else {
            i.setDataAndType(Uri.fromFile(apkFile), type);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(i);
    }

    private String getMimeType(File file) {
        String mimeType = "*";
        String fileName = file.getName();
        //获取后缀名前的分隔符"."在fileName中的位置。
        int position = fileName.lastIndexOf(".");
        // 获取文件的后缀名
        String suffix = fileName.substring(position + 1).toLowerCase();
        switch (suffix) {
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case "bmp":
                mimeType = "image";
                break;
            case "m4a":
            case "mp3":
            case "mid":
            case "xmf":
            case "ogg":
            case "wav":
                mimeType = "audio";
                break;
            case "3gp":
            case "mp4":
                mimeType = "video";
                break;
            case "apk":
                mimeType = "application/vnd.android.package-archive";
                break;
        }
        // 非apk文件使用通配子类型
        if (!suffix.equals("apk")) {
            mimeType += "/*";
        }

        return mimeType;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares numeric dot-separated parts one by one, treating missing parts as 0, so 1.2 equals
     * 1.2.0 and 1.10 is newer than 1.9. Because no part can be negative, the fallback latest
     * version "0" never counts as newer.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = versionPart(x, i);
            int q = versionPart(y, i);
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Keeps only the leading digits, so "3-beta" reads as 3 and "beta" reads as 0; digits too
        // large for an int also read as 0 through the catch.
        String digits = parts[i].trim().replaceAll("\\D.*", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentTransaction != null && webFragment != null) {
            fragmentTransaction.remove(webFragment);
        }
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回按钮
    }

    private void initWebFragment() {
        Intent intent = getIntent();
        // The launcher starts this screen without a url: it opens the login page.
        url = Intent.ACTION_MAIN.equals(intent.getAction())
                ? "https://m.insurer.example/mobile-sales/view/login/login.html" : intent.getStringExtra("url");
        String type = intent.getStringExtra("type");

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        webFragment = WebFragment.newInstance(url, type);
        fragmentTransaction.add(R.id.web_frame_container, webFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the order number so it survives the activity being recreated, for example while
        // the payment screen is in front, and can still be confirmed afterwards.
        outState.putString("cache", proposalNo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        proposalNo = savedInstanceState.getString("cache");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onProposalNo(String proposalNo) {
        this.proposalNo = proposalNo;
    }

    @Override
    @TargetApi(19)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付成功后提交订单号进行支付结果确认
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment, posts the saved order number to the server; the reply is
        // only logged.
        if (requestCode == ZalteDexSdk.REQUEST.PAY && resultCode == ZalteDexSdk.RESULT.PAY_SUCCESS) {
            RequestTask task = new RequestTask(this, ServerUrls.getMobilePlatUrl(),
                    buildPayResultJson(), new ResultCallback() {
                @Override
                public void onResult(String result) {
                    LogUtils.log("WebViewActivity", result);
                }
            });
            task.execute();
        } else if (requestCode == installRequestCode) {
            // A canceled result closes the screen; any other result code besides OK is ignored.
            if (resultCode == RESULT_OK) {
                // 用户允许应用内部安装未知应用权限
                LogUtils.print("用户已允许应用内部安装未知应用权限");
                checkVersion();
            } else if (resultCode == RESULT_CANCELED) {
                LogUtils.print("用户未允许应用内部安装未知应用权限");
                finish();
            }
        } else {
            // Every other request code is passed to both fragment handlers, which pick out the
            // codes they started.
            webFragment.handleActivityResult(requestCode, resultCode, data);
            webFragment.handleAvatarResult(requestCode, resultCode, data);
        }
    }

}
