/*
 * Maps share channels and platform names to target app packages, display names, activity classes
 * and two per-channel flags, all loaded from a JSON config. init copies the bundled asset into the
 * app's files directory on first use and reads that copy on later runs. It parses the config on a
 * new thread into static tables, which the static getters read directly, so until parsing finishes
 * they return null or false. Each platform entry lists packages and the channel numbers ("types")
 * it serves, and every listed channel shares the same package list instance.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PackageTable
{
    private static final String TAG = "PackageTable";
    private static final String CONFIG_FILE_NAME = "share_compat_config.json";

    /**
     * Keyed by the config's top-level platform name; the other tables are keyed by channel number.
     */
    private static final Map<String, List<String>> sPlatformMap = new HashMap<>();
    private static final SparseArray<List<String>> sTypeMap = new SparseArray<>();
    private static final SparseArray<String> sAppNameMap = new SparseArray<>();
    private static final SparseArray<String> sClassMap = new SparseArray<>();
    private static final SparseBooleanArray sBackMap = new SparseBooleanArray();
    private static final SparseBooleanArray sInsertMap = new SparseBooleanArray();

    /**
     * Returns at once, so callers must tolerate empty tables for a while after this call.
     */
    static void init(final Context context)
    {
        UniSdkUtils.i(TAG, "init");
        new Thread()
        {
            @Override
            public void run()
            {
                File file = new File(context.getFilesDir(), CONFIG_FILE_NAME);
                String content = copyAndReadAssets(context, CONFIG_FILE_NAME, file.getPath());
                UniSdkUtils.i(TAG, "content=" + content);
                try {
                    // An empty string from a failed read makes this throw, which leaves every
                    // table empty.
                    JSONObject root = new JSONObject(content);
                    Iterator<String> keys = root.keys();
                    while (keys.hasNext()) {
                        String platform = keys.next();
                        JSONObject value = root.optJSONObject(platform);
                        // Missing flags read as false, and a missing name reads as an empty
                        // string.
                        String appName = value.optString("name");
                        boolean canBack = value.optBoolean("can_back");
                        boolean insert = value.optBoolean("insert");

                        JSONArray packArray = value.optJSONArray("packages");
                        List<String> pkgSet = new LinkedList<>();
                        // A platform without a packages or types array throws here, which ends the
                        // loop through the catch; platforms already parsed stay stored.
                        for (int i = 0; i != packArray.length(); ++i) {
                            String pkgName = packArray.optString(i);
                            pkgSet.add(pkgName);
                        }

                        JSONArray typeArray = value.optJSONArray("types");
                        JSONObject classMap = value.optJSONObject("mapping");
                        for (int j = 0; j != typeArray.length(); ++j) {
                            int shareType = typeArray.optInt(j);
                            // A channel listed under more than one platform keeps the values of
                            // the last platform iterated.
                            sTypeMap.put(shareType, pkgSet);
                            sAppNameMap.put(shareType, appName);
                            sBackMap.put(shareType, canBack);
                            sInsertMap.put(shareType, insert);
                            if (null != classMap) {
                                // Class names are looked up with the channel number as a string
                                // key; for example, a "mapping" of {"5": "x.Y"} sets the class for
                                // channel 5 only.
                                String cls = classMap.optString(String.valueOf(shareType));
                                if (!TextUtils.isEmpty(cls)) {
                                    sClassMap.put(shareType, cls);
                                }
                            }
                        }

                        sPlatformMap.put(platform, pkgSet);
                    }
                    UniSdkUtils.i(TAG, String.valueOf(sPlatformMap));
                    UniSdkUtils.i(TAG, String.valueOf(sTypeMap));
                    UniSdkUtils.i(TAG, String.valueOf(sAppNameMap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    static List<String> getPackageSet(String platform)
    {
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        // The name is lowercased with Locale.ROOT, so only lowercase platform keys in the config
        // can match.
        return sPlatformMap.get(platform.toLowerCase(Locale.ROOT));
    }

    static List<String> getPackageSet(int type)
    {
        return sTypeMap.get(type);
    }

    static String getAppName(int type)
    {
        return sAppNameMap.get(type);
    }

    static String getClassName(int type)
    {
        return sClassMap.get(type);
    }

    static boolean shouldShowFloating(int type)
    {
        // SparseBooleanArray returns false for an absent key, so an unknown channel counts as
        // unable to go back and this returns true.
        return !sBackMap.get(type);
    }

    static boolean shouldInsertUri(int type)
    {
        // Returns false for channels absent from the config.
        return sInsertMap.get(type);
    }

    /**
     * Returns the asset text, copying it to outFileName only when that file does not yet exist.
     * Once the copy exists it is read instead, so later changes to the asset are not seen. On an
     * I/O error it returns whatever bytes were read, possibly an empty string.
     */
    private static String copyAndReadAssets(Context context, String assetsFileName, String outFileName)
    {
        InputStream in = null;
        OutputStream out = null;
        // Bytes are decoded once at the end, so a character split between reads stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            File file = new File(outFileName);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = context.getAssets().open(assetsFileName);
                // The asset is opened before the file is created, so a missing asset throws before
                // an empty copy can be left behind.
                boolean newFile = file.createNewFile();
                Log.d(TAG, "createNewFile result=" + newFile);
                out = new FileOutputStream(file);
            }

            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read > 0) {
                bytes.write(buffer, 0, read);

                if (null != out) {
                    out.write(buffer, 0, read);
                }
                read = in.read(buffer);
            }
            if (null != out) {
                out.flush();
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "" + e);
        } catch (IOException e) {
            Log.w(TAG, "" + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
