/*
 * Turns media files into pixel frames and sends frames or text to the native engine through
 * OpDispatcher.invoke. extractVideo and extractImages sample about maxImageNum bitmaps from a
 * video or GIF, or return the single decoded still image; processFrames flattens all frames into
 * one parameter array, and processText maps the native integer reply onto CPVerrificationResult.
 */
package com.bytedance.mobile.cpsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import app.monitor.GifDecoder;
import app.monitor.OpDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CPManagerUtils {

    private static String TAG = "METASEC";
    /**
     * Target number of frames sampled from one video or GIF.
     */
    private static int maxImageNum = 10;

    /**
     * The duration comes back in milliseconds and is scaled to microseconds for getFrameAtTime;
     * e.g. 5000 ms becomes 5,000,000 µs with a 500,000 µs step, giving frames at 0, 0.5 s, up to
     * 4.5 s. Frames the retriever cannot return are skipped, so the list may be shorter, and the
     * retriever is released in finally on every path.
     */
    public static List<Bitmap> extractVideo(String local_path) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(local_path);
            //获取视频时长，单位：毫秒
            String durationMs = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.e("TAG", String.format("frameCount :: %s", durationMs));
            if (durationMs == null)
            {
                return  null;
            }

            long duration = Long.parseLong(durationMs) * 1000;
            List<Bitmap> bmp_list = new ArrayList<>();
            long timeInterval = duration/maxImageNum;
            //遍历视频
            for (long time = 0; time < duration; time += timeInterval){
                //time单位：微妙
                Bitmap img = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (img != null) {
                    bmp_list.add(img);
                }

            }

            return bmp_list;
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole file first, both to reject unreadable files with null and to learn the
     * MIME type; non-GIF files yield just that one bitmap.
     */
    public static List<Bitmap> extractImages(String local_path) {
        List<Bitmap> bmp_list = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(local_path,options);
        if (bitmap == null) {
            return null;
        }
        String type = options.outMimeType;

        Log.d(TAG, "图片类型1："+type);
        if(type.contains("gif")) {
            GifDecoder gifDecoder = new GifDecoder();
            FileInputStream is = null;
            try {
                is = new FileInputStream(new File(local_path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            try {
                gifDecoder.read(is);
                int frameCount = gifDecoder.getFrameCount();
                int realImageNum = frameCount;
                //第一种，抽帧
                if (realImageNum > maxImageNum) {
                    //最多不超过10张
                    realImageNum = maxImageNum;
                }
                // The step is frameCount / realImageNum: 25 frames give a step of 2 and indices 0,
                // 2, up to 18, stopping at 10 frames; 7 frames give a step of 1 and all 7.
                for (int i = 0; i < frameCount && bmp_list.size() < realImageNum; i += frameCount / realImageNum) {
                    bmp_list.add(gifDecoder.getFrame(i));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            bmp_list.add(bitmap);
        }
        return bmp_list;
    }

    /**
     * Packs one bitmap as height, width, a stride of width × 4 bytes (one ARGB int per pixel, e.g.
     * 400 for width 100), two zero values, then the pixel array, and sends it under the
     * single-image op code.
     */
    public static byte[] processOnImage(Bitmap image, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {
        int height = image.getHeight();
        int width = image.getWidth();
        int size = height * width;

        int pixelsInt[] = new int[size];
        image.getPixels(pixelsInt, 0, width, 0, 0, width, height);

        int stride = width * 4;
        List<Object> params = new ArrayList<>();
        params.add((long)height);
        params.add((long)width);
        params.add((long)stride);
        params.add((long)0);
        params.add((long)0);
        params.add(pixelsInt);

        byte[] ret = (byte[])OpDispatcher.invoke(16777218,
                (int)contentType.getContentType(), scene.getScene(),
                null, params.toArray());

        Log.d(TAG, "runModelOnImage ret:" + ret);

        return ret;
    }

    /**
     * Same packing as processOnImage, repeated per frame into one flat array, so three frames give
     * 18 parameters; the native reply is returned as a byte array.
     */
    public static byte[] processFrames(List<Bitmap> images, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {
        // Each frame contributes height, width, stride, two zeros and its pixels
        List<Object> params = new ArrayList<>();

        for (Bitmap image: images) {
            int height = image.getHeight();
            int width = image.getWidth();
            int size = height * width;

            int pixelsInt[] = new int[size];
            image.getPixels(pixelsInt, 0, width, 0, 0, width, height);

            int stride = width * 4;

            params.add((long)height);
            params.add((long)width);
            params.add((long)stride);
            params.add((long)0);
            params.add((long)0);
            params.add(pixelsInt);
        }

        byte[] ret = (byte[])OpDispatcher.invoke(16777219,
                (int)contentType.getContentType(), scene.getScene(),
                null, params.toArray());

        Log.d(TAG, "runModelOnImage ret:" + ret);

        return ret;
    }


    public static CPConfig.CPVerrificationResult processText(String text, CPConfig.ContentType contentType
            , CPConfig.CPScenes scene) {
        // The native reply is cast to int; codes 0, 1 and 2 map to their results and any other
        // value falls back to Pass.
        int result = (int)OpDispatcher.invoke(16777220,
            (int)contentType.getContentType(), scene.getScene(), text, null);

        if (result == CPConfig.CPVerrificationResult.CPVerificationResultPass.getResult())
        {
            return CPConfig.CPVerrificationResult.CPVerificationResultPass;
        }
        else if (result == CPConfig.CPVerrificationResult.CPVerificationResultReject.getResult())
        {
            return CPConfig.CPVerrificationResult.CPVerificationResultReject;
        }
        else if (result == CPConfig.CPVerrificationResult.CPVerificationResultSelf.getResult())
        {
            return CPConfig.CPVerrificationResult.CPVerificationResultSelf;
        }
        else
        {
            return CPConfig.CPVerrificationResult.CPVerificationResultPass;
        }
    }

    private final static int CPP_LSHIFT = 24;
    private final static int JAVA_LSHIFT = 28;


}
