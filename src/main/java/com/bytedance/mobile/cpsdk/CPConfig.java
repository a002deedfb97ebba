/*
 * Holds the app, channel, device and session identifiers plus a list of scene codes, filled in
 * through the nested Builder and flattened by toNativeValue into a string array for the native
 * side. Builder extends CPConfig, so setters write straight into the fields and build() returns
 * that same object rather than a copy. The enums supply the numeric codes for scenes, content
 * types and verification results that CPManager compares and passes on.
 */
package com.bytedance.mobile.cpsdk;

import java.util.ArrayList;
import java.util.List;

public class CPConfig {


    public String mAppID = "";
    public String mChannel = "";
    public String mDeviceID = "";
    public String mSessionID = "";
    /**
     * Scene codes in insertion order; addScene does not skip duplicates, so a scene added twice is
     * sent twice.
     */
    public List<Long> mScenes = new ArrayList<>();

    private CPConfig() {

    }

    public  static  class Builder extends  CPConfig{

        public Builder() {
            super();
        }

        public Builder setAppID(String app_id) {
            mAppID = app_id;
            return this;
        }

        public Builder setChannel(String channel) {
            mChannel = channel;
            return this;
        }

        public Builder setDeviceID(String device_id) {
            mDeviceID = device_id;
            return this;
        }

        public  Builder setSecssionID(String secssion_id)
        {
            mSessionID = secssion_id;
            return this;
        }

        public Builder addScene(CPConfig.CPScenes scene) {

            mScenes.add(scene.getScene());
            return this;
        }

        /**
         * Rejects only a null or empty app ID; a whitespace-only ID passes here but becomes an
         * empty string once wrap trims it.
         */
        public CPConfig build() {
            if (mAppID != null && !mAppID.isEmpty()) {
                return this;
            }
            throw new IllegalArgumentException("appID must be set!");
        }
    }

    String wrap(String str) {
        if (str == null) {
            return "";
        }
        return str.trim();
    }

    /**
     * Zero maps to an empty string, so a scene code of 0 would be sent as an empty slot rather
     * than "0".
     */
    String wrap(int value) {
        if (value == 0) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Fixed order: app ID, channel, device ID, session ID, then one entry per scene; e.g. app ID "
     * 7 ", a null channel and scenes 1 and 3 give ["7", "", "", "", "1", "3"].
     */
    public String[] toNativeValue() {
        List<String> list = new ArrayList<>();
        list.add(wrap(mAppID));
        list.add(wrap(mChannel));
        list.add(wrap(mDeviceID));
        list.add(wrap(mSessionID));
        for (Long scene: mScenes) {
            list.add(wrap(scene.intValue()));
        }
        return list.toArray(new String[0]);
    }

    public  enum  CPScenes {
        kCPSceneTypeGeneralPublicChat (1),
        kCPSceneTypeGeneralGroupChat (2),
        kCPSceneTypeGeneralPrivateChat (3),
        kCPSceneTypeRoleName (4);

        private long mScene;

        CPScenes(int scene) {
            mScene = scene;
        }

        public final long getScene() {
            return mScene;
        }
    }

    public enum ContentType {
        kCPContentTypeText (1),
        kCPContentTypeAudio(2),
        kCPContentTypeImage(3),
        kCPContentTypeVideo(4);

        private long mContentType;

        ContentType(long contentType) {
            mContentType = contentType;
        }

        public final long getContentType() {
            return mContentType;
        }

    }

    public enum CPVerrificationResult {
        CPVerificationResultPass(0),
        CPVerificationResultReject(1),
        CPVerificationResultSelf(2)
        ;

        private int mResult;

        CPVerrificationResult(int res) {
            mResult = res;
        }

        public final int getResult() {
            return mResult;
        }
    }
}
