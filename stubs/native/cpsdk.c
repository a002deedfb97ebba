/*
 * Stand-in for the maker's native library cpsdk, not its model: MSProxy.a answers init, a text
 * check against a short word list and a per-frame summary of image pixels, computed from its input.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *blocked_words[] = {"scam", "spam", "idiot"};

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue value) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    return (*env)->CallStaticObjectMethodA(env, c, valueOf, &value);
}

static jlong long_value(JNIEnv *env, jobject boxed) {
    jclass c = (*env)->FindClass(env, "java/lang/Long");
    return (*env)->CallLongMethod(env, boxed, (*env)->GetMethodID(env, c, "longValue", "()J"));
}

static jboolean app_id_set(JNIEnv *env, jobjectArray info) {
    if (info == NULL || (*env)->GetArrayLength(env, info) == 0) {
        return JNI_FALSE;
    }
    jstring app_id = (jstring) (*env)->GetObjectArrayElement(env, info, 0);
    return app_id != NULL && (*env)->GetStringUTFLength(env, app_id) > 0;
}

static jint check_text(JNIEnv *env, jstring text) {
    if (text == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *lower = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    for (char *p = lower; *p; p++) {
        *p = (char) tolower((unsigned char) *p);
    }
    jint reject = 0;
    for (size_t i = 0; i < sizeof(blocked_words) / sizeof(blocked_words[0]); i++) {
        if (strstr(lower, blocked_words[i]) != NULL) {
            reject = 1;
        }
    }
    free(lower);
    return reject;
}

/* args holds height, width, stride, 0, 0 (Long) and the ARGB int[] of each frame. */
static jbyteArray describe_frames(JNIEnv *env, jobjectArray args) {
    jsize count = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
    size_t cap = 64 + (size_t) count * 16, len = 0;
    char *out = malloc(cap);
    out[0] = '\0';
    for (jsize f = 0; f + 5 < count; f += 6) {
        jlong height = long_value(env, (*env)->GetObjectArrayElement(env, args, f));
        jlong width = long_value(env, (*env)->GetObjectArrayElement(env, args, f + 1));
        jintArray pixels = (jintArray) (*env)->GetObjectArrayElement(env, args, f + 5);
        jsize n = (*env)->GetArrayLength(env, pixels);
        jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
        unsigned long long r = 0, g = 0, b = 0;
        for (jsize i = 0; i < n; i++) {
            r += (px[i] >> 16) & 0xFF;
            g += (px[i] >> 8) & 0xFF;
            b += px[i] & 0xFF;
        }
        (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
        if (n > 0) {
            r /= n;
            g /= n;
            b /= n;
        }
        len += snprintf(out + len, cap - len, "frame %d %lldx%lld mean #%02llx%02llx%02llx\n",
                        f / 6, (long long) width, (long long) height, r, g, b);
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) len, (const jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_bytedance_mobsec_matrix_MSProxy_a(
        JNIEnv *env, jclass cls, jint opcode, jint arg, jlong result, jstring group, jobject args) {
    jvalue value;
    switch (opcode) {
        case 16777217:
            value.z = app_id_set(env, (jobjectArray) args);
            return box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", value);
        case 16777220:
            value.i = check_text(env, group);
            return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", value);
        case 16777218:
        case 16777219:
            return describe_frames(env, (jobjectArray) args);
        default:
            return NULL;
    }
}
