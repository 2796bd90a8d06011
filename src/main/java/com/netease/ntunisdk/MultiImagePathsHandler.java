/*
 * Shares several images or videos, listed in one ';'-separated ShareInfo field, through an Android
 * send intent. hasMultiImageOrVideoPaths decides whether a share belongs here. The task then shows
 * a cancelable progress dialog on the UI thread and turns each path into a FileProvider content
 * URI on a worker thread, downloading remote paths first. It finally builds an ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent aimed at the app that PackageTable lists for the share channel.
 * Context and the SdkNGShareCompat callback are held weakly, and a failure or cancel is reported
 * through shareFinished(false).
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.sharecompat.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MultiImagePathsHandler extends AsyncTask<Void, Integer, ArrayList<Uri>>
{
    private static final String TAG = MultiImagePathsHandler.class.getSimpleName();

    /**
     * Maps a channel number to the share types that may carry several ';'-separated paths; a
     * channel not present never takes the multi-path route.
     */
    private static final HashMap<Integer, HashSet<String>> supportMultiPathMap = new HashMap<>();
    static {
        supportMultiPathMap.put(313, new HashSet<>(Collections.singletonList("TYPE_IMAGE")));
        supportMultiPathMap.put(314, new HashSet<>(Arrays.asList("TYPE_IMAGE", "TYPE_VIDEO")));
    }

    /**
     * Held weakly so the running task does not keep the activity alive; each use re-reads the
     * reference and skips its work when the reference has been cleared.
     */
    private final WeakReference<Context> contextRef;
    private final ShareInfo shareInfo;
    private final WeakReference<SdkNGShareCompat> sdkNGShareCompatRef;
    private ProgressDialog progressDialog;
    /**
     * Set only by the dialog's cancel listener, which has already reported failure, so
     * onPostExecute must not report or launch again.
     */
    private boolean canceled = false;

    public MultiImagePathsHandler(Context context, ShareInfo shareInfo, SdkNGShareCompat sdkNGShareCompat)
    {
        contextRef = new WeakReference<>(context);
        this.shareInfo = shareInfo;
        sdkNGShareCompatRef = new WeakReference<>(sdkNGShareCompat);
    }

    /**
     * Returns true only when the channel supports the type and the matching field contains a ';'.
     * For example, channel 314 with TYPE_VIDEO and "a.mp4;b.mp4" gives true. Channel 313 with
     * TYPE_VIDEO gives false because its set holds only TYPE_IMAGE, and a single path "a.png"
     * gives false because it has no separator.
     */
    public static boolean hasMultiImageOrVideoPaths(ShareInfo shareInfo)
    {
        HashSet<String> supportMultiPathTypeHashSet = supportMultiPathMap.get(shareInfo.getShareChannel());
        if (null != supportMultiPathTypeHashSet && supportMultiPathTypeHashSet.contains(shareInfo.getType())) {
            return ("TYPE_IMAGE".equalsIgnoreCase(shareInfo.getType()) && shareInfo.getImage() != null && shareInfo.getImage().contains(";"))
                    || ("TYPE_VIDEO".equalsIgnoreCase(shareInfo.getType()) && shareInfo.getVideoUrl() != null && shareInfo.getVideoUrl().contains(";"));
        }
        return false;
    }

    @Override
    protected void onPreExecute()
    {
        Context context = contextRef.get();
        // Without a context no dialog is shown and progressDialog stays null, which onPostExecute
        // checks before dismissing.
        if (null != context) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    UniSdkUtils.w(TAG, "onCancel");
                    canceled = true;
                    // Interrupts the worker; if a result is computed anyway, onPostExecute ignores
                    // it because canceled is now true.
                    cancel(true);

                    SdkNGShareCompat compat = sdkNGShareCompatRef.get();
                    if (null != compat) {
                        compat.shareFinished(false);
                    }
                }
            });
            progressDialog.show();
        }
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params)
    {
        DownloadUtil util = null;

        try {
            UniSdkUtils.i(TAG, "doInBackground");

            ArrayList<Uri> uris = new ArrayList<>();

            String type = shareInfo.getType();
            String[] paths;
            if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
                // String.split drops trailing empty parts, so "a.png;b.png;" gives two paths.
                // However, "a.png;;b.png" yields an empty middle path that fails the file check
                // below and aborts the share.
                paths = shareInfo.getImage().split(";");
            } else if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
                paths = shareInfo.getVideoUrl().split(";");
            } else {
                UniSdkUtils.i(TAG, "doInBackground -> invalid type");
                return null;
            }

            Context context = contextRef.get();
            for (String path : paths) {
                // The prefix check also admits https and ftps URLs.
                if (path.startsWith("http") || path.startsWith("ftp")) {
                    File newFile;
                    boolean downloadRet;

                    // Remote images are decoded and re-encoded as PNG into the app's external
                    // files dir under a timestamped .png name. The raw download is never written
                    // to disk.
                    if (!"TYPE_VIDEO".equalsIgnoreCase(type)) {
                        UniSdkUtils.i(TAG, "doInBackground -> http image, download");
                        Bitmap bitmap = null;
                        FileOutputStream fos = null;
                        HttpURLConnection httpUrlConnection = null;
                        try {
                            // Files go to the app-specific external directory, and the URI below
                            // uses the ".compat.fileprovider" authority, so FileProvider must be
                            // configured to cover this directory or getUriForFile throws.
                            File extDir = context.getExternalFilesDir(null);
                            String filename = "uni_share_compat_image_cached_" + System.currentTimeMillis() + ".png";
                            newFile = new File(extDir, filename);
                            UniSdkUtils.d(TAG, "doInBackground -> file path: " + newFile.getAbsolutePath());
                            URL url = new URL(path);
                            httpUrlConnection = (HttpURLConnection) url.openConnection();
                            httpUrlConnection.setDoInput(true);
                            httpUrlConnection.connect();
                            // decodeStream returns null for data it cannot decode; the compress
                            // call then throws, and the catch marks the download as failed.
                            bitmap = BitmapFactory.decodeStream(httpUrlConnection.getInputStream());
                            fos = new FileOutputStream(newFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            downloadRet = true;
                        } catch (Exception e) {
                            downloadRet = false;
                            if (UniSdkUtils.isDebug) {
                                e.printStackTrace();
                            }
                            UniSdkUtils.e(TAG, "execute -> e: " + e.getMessage());
                            newFile = null;
                        } finally {
                            if (null != fos) {
                                fos.close();
                            }
                            if (null != bitmap) {
                                bitmap.recycle();
                            }
                            if (null != httpUrlConnection) {
                                // Closes the response stream and releases the socket.
                                httpUrlConnection.disconnect();
                            }
                        }

                    } else {
                        UniSdkUtils.i(TAG, "doInBackground -> http video, download");
                        // One DownloadUtil is created lazily and reused for every video path in
                        // this run.
                        if (null == util) {
                            util = new DownloadUtil(context);
                        }
                        String fullPath = util.downloadVideo(path);
                        if (null != fullPath) {
                            newFile = new File(fullPath);
                            // A returned path counts as success only if the file actually exists.
                            downloadRet = newFile.exists();
                        } else {
                            downloadRet = false;
                            newFile = null;
                        }
                    }

                    if (!downloadRet) {
                        return null;
                    }

                    // Downloaded items are shared as content URIs from the app's own provider; the
                    // receiving app gets read access through grantUriPermission in onPostExecute.
                    uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".compat.fileprovider", newFile));

                } else {
                    File newFile = new File(path);
                    // Local paths are used as given, without copying, and are wrapped with the
                    // same provider authority.
                    if (newFile.exists() || newFile.length() > 0) { // file path

                        uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".compat.fileprovider", newFile));

                    } else {
                        UniSdkUtils.e(TAG, "doInBackground -> " + path + " is invalid");
                        return null;
                    }
                }
            }

            return uris;

        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "execute -> e: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> uris)
    {
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }

            if (!canceled) {
                SdkNGShareCompat compat = sdkNGShareCompatRef.get();
                if (null == uris || 0 == uris.size()) {
                    if (null != compat) {
                        compat.shareFinished(false);
                    }
                    return;
                }

                Context context = contextRef.get();
                // If either weak reference was cleared, nothing is launched and no result is
                // reported.
                if (null == context || null == compat) {
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.putExtra(Intent.EXTRA_TITLE, shareInfo.getTitle());
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getDesc());
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String type = shareInfo.getType();
                if ("TYPE_IMAGE".equalsIgnoreCase(type)) {
                    shareIntent.setType("image/*");
                } else if ("TYPE_VIDEO".equalsIgnoreCase(type)) {
                    shareIntent.setType("video/*");
                }

                // One item uses ACTION_SEND with a single stream. Two or more items use
                // ACTION_SEND_MULTIPLE, where the streams and the text are both passed as lists.
                if (1 == uris.size()) {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.getText());
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    ArrayList<String> textList = new ArrayList<>(1);
                    textList.add(shareInfo.getText());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textList);
                }

                int shareChannel = shareInfo.getShareChannel();
                // PackageTable is filled asynchronously by its init, so before loading finishes
                // these lookups return null and the channel falls into the no-package branch
                // below.
                List<String> packageNameList = PackageTable.getPackageSet(shareChannel);
                String appName = PackageTable.getAppName(shareChannel);
                String className = PackageTable.getClassName(shareChannel);
                UniSdkUtils.i(TAG, "appName=" + appName + " / className=" + className + " / packageNameList=" + packageNameList);
                if (packageNameList != null) {
                    boolean found = false;
                    String notInstallPackageName = null;
                    // The first installed package in list order becomes the target.
                    // notInstallPackageName keeps the list's first entry, so when nothing is
                    // installed the market prompt names that package.
                    for (String pkg : packageNameList) {
                        if (null == notInstallPackageName) {
                            notInstallPackageName = pkg;
                        }
                        if (AppPackageUtil.hasPackageInstalled(context, pkg)) {
                            UniSdkUtils.i(TAG, "has installed");
                            found = true;
                            // With no mapped class, the intent is limited to the package and shown
                            // through a chooser; with a class, it names an exact component and is
                            // launched directly.
                            if (TextUtils.isEmpty(className)) {
                                shareIntent.setPackage(pkg);
                            } else {
                                shareIntent.setClassName(pkg, className);
                            }
                            if (!"TYPE_LINK".equalsIgnoreCase(shareInfo.getType())) {
                                for (Uri uri : uris) {
                                    // Read access is granted on every URI to the chosen package so
                                    // it can open the provider's files.
                                    context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                            }
                            break;
                        }
                    }
                    if (!found && !TextUtils.isEmpty(notInstallPackageName)) {
                        UniSdkUtils.i(TAG, "app for sharing is not installed?");
                        compat.shareFinished(false);
                        // The context must be an Activity here and at the launch below; a
                        // non-Activity context throws, and the surrounding catch blocks log the
                        // error.
                        MarketJumper.onNoAppInstalledProcess((Activity) context, appName, notInstallPackageName);
                        return;
                    }
                } else {
                    // Channel 99 leaves the intent open to any matching app. Any other channel
                    // without a package list restricts the intent to a fixed package name, so only
                    // an app with that name could receive it.
                    if (99 == shareChannel) {
                        UniSdkUtils.i(TAG, "no specific package");
                    } else {
                        UniSdkUtils.e(TAG, "no package list");
                        shareIntent.setPackage("has.no.this.package");
                    }
                }

                // getIdentifier returns 0 when the app defines no string named app_name; the
                // chooser title then falls back to "Share to ...".
                int appNameResId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
                String appNameStr = (appNameResId == 0 ? "Share to ..." : context.getString(appNameResId));
                try {
                    if (TextUtils.isEmpty(className)) {
                        ((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, appNameStr), SdkNGShareCompat.REQ_CODE_COPY);
                    } else {
                        ((Activity) context).startActivityForResult(shareIntent, SdkNGShareCompat.REQ_CODE_COPY);
                    }
                    // The share is marked as started only after the activity starts without
                    // throwing; a launch error reports failure instead.
                    compat.setmShareStarted(true);
                } catch (Throwable tr) {
                    UniSdkUtils.e(TAG, "" + tr.getMessage());
                    compat.shareFinished(false);
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "onPostExecute -> e: " + e.getMessage());
        }
    }

    private static String getSuffix(String path)
    {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dotIdx = path.lastIndexOf(".");
        if (dotIdx > 0 && dotIdx < path.length()) {
            return path.substring(dotIdx);
        }
        return ".jpg";
    }
}
