/*
 * Helps AliPayActivity make sure the Alipay app is available. isAlipayAppExisted scans the
 * installed packages. When the app is missing, getInstallPath copies the APK shipped in the assets
 * to the cache dir, sends its version to the upgrade endpoint and, if a newer one is offered,
 * downloads it over the same cache file. It then returns that path for installUpgrade to pass to
 * the system installer. The file and network work here blocks, so the caller runs getInstallPath
 * off the UI thread; failures during the upgrade check and download are logged, and the bundled
 * APK is used instead.
 */
package com.ixsario.sdk.pay.ali;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.XcUtils;

class AlipayServiceHelper {
    private static final String TAG = AlipayServiceHelper.class.getSimpleName();
    
    private static final String ALIPAY_APK_TMP_NAME = "alipay_plugin_tmp.apk";
    
    private static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
    
    
    /**
     * 检查支付宝APP是否已经安装
     * 
     * @param context 当前运行的Activity
     */
    static boolean isAlipayAppExisted(Context context){
        boolean existed=false;
        PackageManager manager = context.getPackageManager();
        
        List<PackageInfo> pkgList=manager.getInstalledPackages(0);
        for(int i=0;i<pkgList.size();i++)
        {
           PackageInfo packageInfo = pkgList.get(i);
           // Compares the exact package name, ignoring case, and stops at the first match.
           if (packageInfo.packageName.equalsIgnoreCase("com.alipay.android.app")){
              existed=true;
              break;
           }
        }
        return existed;
    }
    
    private static final String CHECK_UPGRADE_ENDPOINT = "https://msp.alipay.com/x.htm";
    /**
     * 准备支付宝安装包并检查更新，返回安装包路径
     * @param context
     */
    static String getInstallPath(Context context){
        String apkPath;
        try {
            // A copy failure returns null, which AliPayActivity treats as no install being
            // possible.
            apkPath = copyApkToCache(context);
        } catch (IOException e) {
            Log.e(TAG, "copyApkToCache", e);
            return null;
        }
        // getPackageArchiveInfo can return null for a file it cannot parse; checkUpgrade then
        // fails inside its try and returns null, so the bundled APK is kept.
        PackageInfo pkgInfo=context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        String upgradedApkDownLink = checkUpgrade(context,pkgInfo);
        Log.i(TAG, "检查支付宝新版本："+upgradedApkDownLink);
        // The download's success flag is ignored, and the same path is returned whether or not the
        // download succeeded.
        if(upgradedApkDownLink!=null) {
            downloadAlipayApk(context, upgradedApkDownLink ,apkPath);
        }
        return apkPath;
    }

    
    private static String copyApkToCache(Context context) throws IOException{
        File cacheDir=context.getCacheDir();
        File cacheFile=new File(cacheDir, ALIPAY_APK_TMP_NAME);
        // An existing file from an earlier run is truncated and overwritten by the
        // FileOutputStream below, so each call refreshes it from the asset.
        if(!cacheFile.exists()) {
            cacheFile.createNewFile();
        }
        String cachePath=cacheFile.getAbsolutePath();
        InputStream is=null;
        OutputStream os=null;
        try{
            is=context.getAssets().open(ALIPAY_PLUGIN_NAME);
            os=new FileOutputStream(cachePath);
            XcUtils.copyStream(is,os);
        } finally {
            if (is!=null) {
                is.close();
            }
            if (os!=null) {
                os.close();
            }
        }
        return cachePath;
    }

    private static String checkUpgrade(Context context,PackageInfo packageInfo) {
        String updateUrl = null;
        try {
            JSONObject resp = sendCheckUpgradeRequest(context, packageInfo.versionName);
            
            // needUpdate is read as a string and compared to "true", ignoring case; a missing key
            // throws JSONException, which is caught below and leaves the result null.
            if (resp.getString("needUpdate").equalsIgnoreCase("true")) {
                updateUrl = resp.getString("updateUrl");
            }
        } catch (Exception e) {
            Log.e(TAG, "checkUpgrade", e);
        }
        return updateUrl;
    }
    private static JSONObject sendCheckUpgradeRequest(final Context context, final String versionName) throws JSONException, IOException {
        // The request body has the shape
        // {"action":"update","data":{"platform":"android","version":versionName,"partner":...}}.
        JSONObject req = new JSONObject();
        req.put(AlixDefine.action, AlixDefine.actionUpdate);
        // jsonData
        JSONObject data = new JSONObject();
        data.put(AlixDefine.platform, "android");
        data.put(AlixDefine.VERSION, versionName);
        data.put(AlixDefine.partner, "");
        
        req.put(AlixDefine.data, data);
        
        NetworkManager networkManager = new NetworkManager(context);
        // A reply that is not a JSON object makes this constructor throw JSONException, which
        // checkUpgrade catches.
        String response = networkManager.SendAndWaitResponse(req.toString(), CHECK_UPGRADE_ENDPOINT);
        return new JSONObject(response);
    }
    private static boolean downloadAlipayApk(Context context, String url, String cachePath){
        boolean downloaded;
        try{
            NetworkManager networkManager = new NetworkManager(context);
            // An IOException becomes false; any other result comes straight from NetworkManager.
            downloaded = networkManager.urlDownloadToFile(context, url, cachePath);
        } catch(IOException e){
            Log.e(TAG, "downloadApk", e);
            downloaded = false;
        }
        return downloaded;
    }
    
    static void installUpgrade(Context context, String cachePath){
        BaseHelper.chmod("644", cachePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the installer start even when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);          
        intent.setDataAndType(Uri.parse(
                        "file://" + cachePath),
                        "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
