/*
 * Stand-in for the game's native engine (libProject_Amber_Mobile), which is not rebuilt here.
 * It implements each native method of com.synotra.LEGOgame.Fusion by writing one android.util.Log
 * line (tag "TTF-Engine") with the arguments it was handed; it renders and plays nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FUSION(name) JNICALL Java_com_synotra_LEGOgame_Fusion_##name

static void engine_log(JNIEnv *env, const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "TTF-Engine");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Logs "<name> <string>" for the natives that take one string */
static void log_string(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    engine_log(env, "%s %s", name, chars ? chars : "(null)");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void FUSION(nativeSetWritePath)(JNIEnv *env, jclass cls, jstring path)
{
    log_string(env, "nativeSetWritePath", path);
}

JNIEXPORT void FUSION(nativeSetSavePath)(JNIEnv *env, jclass cls, jstring path)
{
    log_string(env, "nativeSetSavePath", path);
}

JNIEXPORT void FUSION(nativeSetCachePath)(JNIEnv *env, jclass cls, jstring path)
{
    log_string(env, "nativeSetCachePath", path);
}

JNIEXPORT void FUSION(nativeInitializeAssetManager)(JNIEnv *env, jclass cls, jobject assetManager)
{
    engine_log(env, "nativeInitializeAssetManager %s", assetManager ? "set" : "(null)");
}

JNIEXPORT void FUSION(nativeSetCommandLine)(JNIEnv *env, jclass cls, jstring commandLine)
{
    const char *chars = (*env)->GetStringUTFChars(env, commandLine, NULL);
    engine_log(env, "nativeSetCommandLine \"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, commandLine, chars);
}

JNIEXPORT void FUSION(nativeSetDeviceStrings)(JNIEnv *env, jclass cls, jstring model, jstring product,
                                              jstring manufacturer, jstring hardware)
{
    jstring values[4] = { model, product, manufacturer, hardware };
    const char *chars[4];
    for (int i = 0; i < 4; i++)
        chars[i] = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : NULL;
    engine_log(env, "nativeSetDeviceStrings model=%s product=%s manufacturer=%s hardware=%s",
               chars[0] ? chars[0] : "(null)", chars[1] ? chars[1] : "(null)",
               chars[2] ? chars[2] : "(null)", chars[3] ? chars[3] : "(null)");
    for (int i = 0; i < 4; i++)
        if (chars[i])
            (*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
}

JNIEXPORT void FUSION(nativeSetAudioOutputBufferSize)(JNIEnv *env, jclass cls, jint size)
{
    engine_log(env, "nativeSetAudioOutputBufferSize %d", size);
}

JNIEXPORT void FUSION(nativeSetAlertDialogResponse)(JNIEnv *env, jclass cls, jint button)
{
    engine_log(env, "nativeSetAlertDialogResponse %d", button);
}

/* The stand-in's front end always lets the player leave */
JNIEXPORT jboolean FUSION(nativeBackButtonPressed)(JNIEnv *env, jclass cls)
{
    engine_log(env, "nativeBackButtonPressed -> true");
    return JNI_TRUE;
}

JNIEXPORT void FUSION(nativeSetConsumedItems)(JNIEnv *env, jclass cls, jintArray items)
{
    char list[1024] = "";
    int used = 0;
    jsize count = (*env)->GetArrayLength(env, items);
    jint *values = (*env)->GetIntArrayElements(env, items, NULL);
    for (jsize i = 0; i < count && used < (int) sizeof list - 16; i++)
        used += snprintf(list + used, sizeof list - used, "%s%d", i ? "," : "", values[i]);
    (*env)->ReleaseIntArrayElements(env, items, values, JNI_ABORT);
    engine_log(env, "nativeSetConsumedItems [%s]", list);
}

JNIEXPORT void FUSION(addAPKEntry)(JNIEnv *env, jclass cls, jstring apk, jstring entry, jlong length, jlong offset)
{
    const char *apkChars = (*env)->GetStringUTFChars(env, apk, NULL);
    const char *entryChars = (*env)->GetStringUTFChars(env, entry, NULL);
    engine_log(env, "addAPKEntry %s %s length=%lld offset=%lld", apkChars, entryChars,
               (long long) length, (long long) offset);
    (*env)->ReleaseStringUTFChars(env, entry, entryChars);
    (*env)->ReleaseStringUTFChars(env, apk, apkChars);
}

JNIEXPORT void FUSION(nativeSurfaceCreated)(JNIEnv *env, jclass cls)
{
    engine_log(env, "nativeSurfaceCreated");
}

JNIEXPORT void FUSION(nativeSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
    engine_log(env, "nativeSurfaceChanged %dx%d", width, height);
}

JNIEXPORT void FUSION(nativeDrawFrame)(JNIEnv *env, jclass cls)
{
    engine_log(env, "nativeDrawFrame");
}

JNIEXPORT void FUSION(nativeTouchEvent)(JNIEnv *env, jclass cls, jint action, jint actionIndex,
                                        jintArray pointerIds, jfloatArray xs, jfloatArray ys)
{
    char list[1024] = "";
    int used = 0;
    jsize count = (*env)->GetArrayLength(env, pointerIds);
    jint *ids = (*env)->GetIntArrayElements(env, pointerIds, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (jsize i = 0; i < count && used < (int) sizeof list - 48; i++)
        used += snprintf(list + used, sizeof list - used, " %d:(%.1f,%.1f)", ids[i], x[i], y[i]);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pointerIds, ids, JNI_ABORT);
    engine_log(env, "nativeTouchEvent action=%d index=%d%s", action, actionIndex, list);
}
