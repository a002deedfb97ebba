/*
 * Sets up the native content-check engine once per process and routes text, image and video checks
 * to it. The static init loads the native library, registers platform, network and monitoring
 * handlers with OpDispatcher, then builds a manager whose private init passes the flattened config
 * to the native side before the instance is published. verifyContent and vectorizeContent both
 * gate on non-empty input and on the scene being listed in the config, then hand off to
 * CPManagerUtils for the actual native calls. get() returns null until init has completed.
 */
package com.bytedance.mobile.cpsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.monitor.ClassPresence;
import app.monitor.ContextHolder;
import app.monitor.PackageNameHandler;
import app.monitor.VersionNameHandler;
import app.monitor.FilesDirHandler;
import app.monitor.CopyAssetsHandler;
import cp.bd.core.FallbackNetworkBridge;
import app.monitor.MonitorBase;
import cp.bd.core.NativeLoader;
import app.monitor.NetworkBridge;
import app.monitor.NoopMonitor;
import app.monitor.OpDispatcher;
import app.monitor.SdkMonitorBridge;
import cp.bd.core.TTNetBridge;

import java.util.List;

public class CPManager {

    /**
     * Assigned only after manager.init() returns, so get() stays null until the whole setup has
     * finished.
     */
    private static volatile CPManager sInstance = null;
    private static String libname = "cpsdk";
    private Context mContext = null;
    private CPConfig mConfig = null;

    Context getContext() { return mContext;}
    private CPManager(CPConfig config, Context context) {
        if (config == null) {
            throw new NullPointerException("config could not be null");
        }
        if (context == null) {
            throw new NullPointerException("context could not be null");
        }
        // Only the application context is kept, so the manager does not hold on to an activity.
        mContext = context.getApplicationContext();
        mConfig = config;
    }

    /**
     * Stores the application context in ContextHolder first, then sends the config array from
     * toNativeValue through OpDispatcher.call and unboxes the reply as a Boolean.
     */
    private boolean init() {

        if (mContext != null) {
            ContextHolder.getInstance().context = mContext.getApplicationContext();
        } else {
            ContextHolder.getInstance().context = null;
        }
        Log.i("METASEC", "16777217");
        boolean ret = ((Boolean)OpDispatcher.call(mConfig.toNativeValue())).booleanValue();
        Log.d("METASEC", "CPManagerAPI.init:" + ret);
        return  ret;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public static void init(CPConfig config, Context context) {
        // getApplicationContext is called before any null check, so a null context fails here with
        // a NullPointerException rather than in the constructor.
        Context safeContext = context.getApplicationContext();
        if (sInstance == null) {
            // Double-checked locking: only the first successful call does setup, and later calls,
            // even with a different config, change nothing; if setup throws, sInstance stays null
            // and the next call tries again.
            synchronized (CPManager.class) {
                if (sInstance == null) {
                    // The native library is loaded and every handler registered before
                    // manager.init(), so they are in place when the native init call runs.
                    NativeLoader.load(safeContext, libname);
                    OpDispatcher.register(65537, new PackageNameHandler());
                    OpDispatcher.register(65538, new VersionNameHandler());
                    OpDispatcher.register(65539, new FilesDirHandler());
                    OpDispatcher.register(65540, new CopyAssetsHandler());
                    // Prefer the TTNet stack when it is on the classpath
                    NetworkBridge network_bridge;
                    // The same bridge object serves all three network op codes below.
                    if (ClassPresence.hasClasses("com.bytedance.ttnet.TTNetInit")) {
                        network_bridge = new TTNetBridge();
                    } else {
                        network_bridge = new FallbackNetworkBridge();
                    }
                    OpDispatcher.register(196609, network_bridge);
                    OpDispatcher.register(196610, network_bridge);
                    OpDispatcher.register(196611, network_bridge);

                    MonitorBase monitor_bridge;
                    if (ClassPresence.hasClasses("com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils")) {
                        monitor_bridge = new SdkMonitorBridge();
                    } else {
                        monitor_bridge = new NoopMonitor();
                    }
                    // The chosen monitor is both installed as the MonitorBase instance and
                    // registered for two op codes.
                    MonitorBase.setInstance(monitor_bridge);
                    OpDispatcher.register(131073, monitor_bridge);
                    OpDispatcher.register(131074, monitor_bridge);
                    Log.d("METASEC", "init...");
                    CPManager manager = new CPManager(config, safeContext);
                    manager.init();
                    sInstance = manager;
                }
            }
        }

    }

    public static CPManager get() {
        return sInstance;
    }


    /**
     * Returns Pass for null or empty text, a null content type, or a scene absent from the
     * configured list; e.g. with scenes 1 and 2 configured, a private-chat scene (3) passes
     * without a native call. Only text reaches the native model; image, video and audio pass here.
     * With no scenes configured the loop never reads scene, so even a null scene yields Pass.
     */
    public CPConfig.CPVerrificationResult verifyContent(String text, CPConfig.ContentType
            contentType, CPConfig.CPScenes scene) {

        Log.d("METASEC", "verifyContent contentType:" + (contentType == null ? null : contentType.getContentType()));

        if ((text != null) && (!text.isEmpty())
                && (contentType != null) ) {
            // Only scenes registered in the config are checked
            boolean need_cp = false;
            for (Long registeredScene: mConfig.mScenes) {
                if (registeredScene.longValue() == scene.getScene()) {
                    need_cp = true;
                }
            }
            if (!need_cp) {
                return CPConfig.CPVerrificationResult
                        .CPVerificationResultPass;
            }
        }
        else {
            return CPConfig.CPVerrificationResult
                    .CPVerificationResultPass;
        }

        if ((contentType == CPConfig.ContentType.kCPContentTypeImage)
                || (contentType == CPConfig.ContentType.kCPContentTypeVideo)) {
            return CPConfig.CPVerrificationResult.CPVerificationResultPass;
        } else if (contentType == CPConfig.ContentType.kCPContentTypeText) {
            return runModelOnText(text, contentType, scene);
        } else if (contentType == CPConfig.ContentType.kCPContentTypeAudio) {
            return  CPConfig.CPVerrificationResult.CPVerificationResultPass;
        } else {
            return CPConfig.CPVerrificationResult.CPVerificationResultPass;
        }
    }

    /**
     * Uses the same gating as verifyContent but answers null instead of Pass; for image and video
     * the text argument is read as a local file path, and text or audio content yields null.
     */
    public byte[] vectorizeContent(String text, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {
        Log.d("METASEC", "vectorizeContent contentType:" + (contentType == null ? null : contentType.getContentType()));

        if ((text != null) && (!text.isEmpty())
                && (contentType != null) ) {
            boolean need_cp = false;
            for (Long registeredScene: mConfig.mScenes) {
                if (registeredScene.longValue() == scene.getScene()) {
                    need_cp = true;
                }
            }
            if (!need_cp) {
                return null;
            }
        }
        else {
            return null;
        }

        if (contentType == CPConfig.ContentType.kCPContentTypeImage) {
            return runModelOnImage(text, contentType, scene);
        } else if (contentType == CPConfig.ContentType.kCPContentTypeVideo) {
            return runModelOnVideo(text, contentType, scene);
        } else if (contentType == CPConfig.ContentType.kCPContentTypeText) {
            return  null;
        } else if (contentType == CPConfig.ContentType.kCPContentTypeAudio) {
            return  null;
        } else {
            return null;
        }
    }


    /**
     * Returns null when the file cannot be decoded as an image; otherwise every extracted frame
     * goes to the native side in one processFrames call.
     */
    private byte[] runModelOnImage(String text, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {

        List<Bitmap> bmp_list = CPManagerUtils.extractImages(text);
        if (bmp_list == null) {
            return null;
        }

        byte[] ret = CPManagerUtils.processFrames(bmp_list, contentType, scene);

        Log.d("METASEC", "runModelOnImage ret:" + new String(ret));

        return ret;
    }

    /**
     * Null when the retriever reports no duration; frames sampled across the clip are sent
     * together the same way as image frames.
     */
    private byte[] runModelOnVideo(String text, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {

        List<Bitmap> bmp_list = CPManagerUtils.extractVideo(text);
        if (bmp_list == null) {
            return null;
        }
        byte[] ret = CPManagerUtils.processFrames(bmp_list, contentType, scene);

        Log.d("METASEC", "runModelOnVideo ret:" + new String(ret));

        return ret;
    }

    /**
     * Text is passed through unchanged; CPManagerUtils maps the native integer reply to a result.
     */
    private CPConfig.CPVerrificationResult runModelOnText(String text, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {
        return CPManagerUtils.processText(text, contentType, scene);

    }
}
