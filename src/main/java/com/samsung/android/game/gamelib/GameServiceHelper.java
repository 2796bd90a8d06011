/*
 * Binds to a game service in whichever of two candidate packages is installed, preferring the
 * newer one, and forwards calls to it through an AIDL interface. bind stores the context and
 * starts the bind. The connection callback then fills the binder field and notifies the bind
 * listener, and only after that can getVersion, init, the transfer calls and registerListener
 * reach the service. While no binder is held, or when a remote call throws, those methods return a
 * default of 0, false or -1. unbind clears the binder and the bound flag before releasing the
 * connection.
 */
package com.samsung.android.game.gamelib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.game.neteasesdk.INeteaseSceneSdkListener;
import com.samsung.android.game.neteasesdk.INeteaseSceneSdkService;

/**
 * Utility class to wrap binding behavior.
 */
public class GameServiceHelper {
    private static final String TAG = "GameServiceHelper";
    private Context mContext = null;
    private INeteaseSceneSdkService mGameServiceBinder = null;
    private Listener mListener = null;
    private BindListener mBindListener = null;
    private boolean mBound = false;

    public boolean bind(Context context) {
        mContext = context;
        // find game service package
        String targetPkgName = "com.enhance.gameservice";
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager != null) {
            // getPackageInfo throws NameNotFoundException when the package is not installed, so
            // the name is switched only if the newer package exists; otherwise the older name
            // stays.
            try {
                packageManager.getPackageInfo("com.samsung.android.game.gos",
                        PackageManager.GET_META_DATA);
                targetPkgName = "com.samsung.android.game.gos";
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "New package doesn't exist.");
            }
        }
        Log.d(TAG, "targetPkgName: " + targetPkgName);
        Intent intent = new Intent("com.samsung.android.game.neteasesdk.SceneSdkService");
        // setPackage makes the intent explicit, which bindService requires on current Android
        // versions.
        intent.setPackage(targetPkgName);
        boolean ret = false;
        if (mContext != null) {
            ret = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // mBound is set whatever bindService returned, so unbind will call unbindService after
            // any attempt; the catch there handles a connection the system rejects.
            mBound = true;
            Log.i(TAG, "bindService. ret: " + ret);
        }
        return ret;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "game service connect");
            // Every forwarding method checks this field for null, so calls made before this
            // callback return their defaults.
            mGameServiceBinder = INeteaseSceneSdkService.Stub.asInterface(service);
            if (mBindListener != null) {
                mBindListener.bindCallBack();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "game service disconnect");
            // Calls fall back to their defaults until the system reconnects and onServiceConnected
            // runs again.
            mGameServiceBinder = null;
        }
    };

    public float getVersion() {
        // Stays 0 when the service is not connected or the remote call fails.
        float ver = 0;
        if (mGameServiceBinder == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                ver = mGameServiceBinder.getVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ver;
    }

    public boolean init() {
        boolean ret = false;
        if (mGameServiceBinder == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                ret = mGameServiceBinder.initNeteaseSceneSdk();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int transferGameInfo(String info) {
        // -1 means not connected or a remote failure; any other value comes from the service.
        int ret = -1;
        if (mGameServiceBinder == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                ret = mGameServiceBinder.transferGameInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int transferThreadId(String info) {
        int ret = -1;
        if (mGameServiceBinder == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                ret = mGameServiceBinder.transferThreadId(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void unbind() {
        if (mContext == null) {
            return;
        }
        // A started bind holds the connection, connected, disconnected or still on its way, until
        // unbindService.
        if (mBound) {
            mBound = false;
            mGameServiceBinder = null;
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbind can't be called. Error: " + e.getMessage());
            }
        }
    }

    public boolean registerListener(final Listener listener) {
        // The listener is stored even while unconnected, but it reaches the service only if a
        // binder is held. A call made before bindCallBack returns false and leaves the service
        // without a listener. A null listener clears the one set on the service.
        mListener = listener;
        if (mGameServiceBinder != null) {
            if (mListener == null) {
                try {
                    return mGameServiceBinder.setNeteaseSceneSdkListener(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // The stub forwards to the current mListener rather than the captured argument, so
                // a later registerListener call redirects callbacks.
                INeteaseSceneSdkListener sceneSdkListener = new INeteaseSceneSdkListener.Stub() {
                    @Override
                    public void systemCallBack(int resultId) {
                        // mListener is read at call time, on a binder thread rather than the main
                        // thread; a listener cleared meanwhile gets nothing.
                        Listener listener = mListener;
                        if (listener != null) {
                            listener.systemCallBack(resultId);
                        }
                    }
                };
                try {
                    return mGameServiceBinder.setNeteaseSceneSdkListener(sceneSdkListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void registerBindListener(final BindListener listener) {
        // This listener is read only in onServiceConnected, so it must be set before the
        // connection completes to receive bindCallBack.
        mBindListener = listener;
    }

    public interface Listener {
        void systemCallBack(final int resultId);
    }

    public interface BindListener {
        void bindCallBack();
    }
}
