/*
 * Stand-in for the native engine libATG_L.so, for tests under Robolectric: not the engine. It
 * implements, through JNI, the nine native methods that Presto declares: a plain scan of the
 * installed apps against the cheat list libData.so, lookups in the engine file key=value lines,
 * an emulator check on android.os.Build, the re-login data and the alert, logged under "Presto".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "Presto"

/* 0 before the first scan and after StopWorkThread, else what the last WorkThread left. */
static volatile int engine_state = 0;

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void log_warn(JNIEnv *env, const char *msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID w = (*env)->GetStaticMethodID(env, log, "w", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, w, (*env)->NewStringUTF(env, TAG), (*env)->NewStringUTF(env, msg));
}

/* Throws NullPointerException, as a Java engine would, where there is no context. */
static int no_context(JNIEnv *env, jobject ctx) {
    if (ctx != NULL) return 0;
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "context is null");
    return 1;
}

static jstring call_string(JNIEnv *env, jobject obj, const char *name) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, obj, m);
}

static jstring call_utils(JNIEnv *env, const char *name, jobject ctx) {
    jclass utils = (*env)->FindClass(env, "com/pelvotec/Presto/SDK/Utils");
    jmethodID m = (*env)->GetStaticMethodID(env, utils, name, "(Landroid/content/Context;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, utils, m, ctx);
}

static char *build_field(JNIEnv *env, const char *name) {
    jclass build = (*env)->FindClass(env, "android/os/Build");
    jfieldID f = (*env)->GetStaticFieldID(env, build, name, "Ljava/lang/String;");
    return dup_jstring(env, (jstring) (*env)->GetStaticObjectField(env, build, f));
}

static int emulator(JNIEnv *env, jclass presto) {
    char *fingerprint = build_field(env, "FINGERPRINT");
    char *hardware = build_field(env, "HARDWARE");
    int emul = (fingerprint && strncmp(fingerprint, "generic", 7) == 0)
            || (hardware && (strcmp(hardware, "goldfish") == 0 || strcmp(hardware, "ranchu") == 0));
    free(fingerprint);
    free(hardware);
    (*env)->CallStaticVoidMethod(env, presto, (*env)->GetStaticMethodID(env, presto, "setEmul", "(I)V"), emul);
    return emul;
}

static int alert(JNIEnv *env, int flag) {
    char msg[64];
    snprintf(msg, sizeof msg, "AlertDetect: cheat detected, flag %d", flag);
    log_warn(env, msg);
    return flag;
}

/* True when an entry of Utils.Applist is the package's folder under /data/app/. */
static int installed(const char *apps, const char *pkg) {
    size_t n = strlen(pkg);
    for (const char *p = apps; p != NULL && (p = strstr(p, pkg)) != NULL; p += n)
        if (p > apps && p[-1] == '/' && (p[n] == '-' || p[n] == '/')) return 1;
    return 0;
}

/* Copies the value of key from the engine file at Presto.EGdataPath into out; 0 when missing. */
static int lookup(JNIEnv *env, jclass presto, jstring key, char *out, size_t size) {
    jfieldID field = (*env)->GetStaticFieldID(env, presto, "EGdataPath", "Ljava/lang/String;");
    char *path = dup_jstring(env, (jstring) (*env)->GetStaticObjectField(env, presto, field));
    char *k = dup_jstring(env, key);
    FILE *f = path && k ? fopen(path, "r") : NULL;
    char line[1024];
    size_t n = k ? strlen(k) : 0;
    int found = 0;
    while (f != NULL && !found && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] != '#' && strncmp(line, k, n) == 0 && line[n] == '=') {
            snprintf(out, size, "%s", line + n + 1);
            found = 1;
        }
    }
    if (f != NULL) fclose(f);
    free(path);
    free(k);
    return found;
}

static jstring relogin(JNIEnv *env, jclass presto, jobject ctx) {
    if (no_context(env, ctx)) return NULL;
    char *pkg = dup_jstring(env, call_string(env, ctx, "getPackageName"));
    char *version = dup_jstring(env, call_utils(env, "getVersionName", ctx));
    char data[1024];
    snprintf(data, sizeof data, "%s,%s,%d,%d", pkg, version ? version : "", emulator(env, presto), engine_state);
    free(pkg);
    free(version);
    return (*env)->NewStringUTF(env, data);
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_AlertDetect(JNIEnv *env, jclass presto, jobject ctx, jint flag) {
    return alert(env, flag);
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_isEmulator(JNIEnv *env, jclass presto, jobject ctx) {
    return emulator(env, presto);
}

JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_getSResx(JNIEnv *env, jclass presto, jstring key) {
    char value[1024];
    return (*env)->NewStringUTF(env, lookup(env, presto, key, value, sizeof value) ? value : "");
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_getNSResx(JNIEnv *env, jclass presto, jstring key) {
    char value[1024], *end;
    if (!lookup(env, presto, key, value, sizeof value)) return -1;
    long number = strtol(value, &end, 10);
    return end == value || *end != 0 ? -1 : (jint) number;
}

JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_ReLogin(JNIEnv *env, jclass presto, jobject ctx, jint option) {
    return relogin(env, presto, ctx);
}

JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_ReLoginAsync(JNIEnv *env, jclass presto, jobject ctx, jint option) {
    jstring data = relogin(env, presto, ctx);
    if (data == NULL) return NULL;
    jmethodID set = (*env)->GetStaticMethodID(env, presto, "setsData", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, presto, set, data);
    return data;
}

/* One scan pass: mode 1 after the files were restored, mode 2 when the restore failed. */
JNIEXPORT jstring JNICALL Java_com_pelvotec_Presto_SDK_Presto_WorkThread(JNIEnv *env, jclass presto, jobject ctx, jint mode) {
    if (mode != 1) {
        engine_state = 2;
        return (*env)->NewStringUTF(env, "");
    }
    if (no_context(env, ctx)) return NULL;
    jobject files = (*env)->CallObjectMethod(env, ctx,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctx), "getFilesDir", "()Ljava/io/File;"));
    char *dir = dup_jstring(env, call_string(env, files, "getParent"));
    char *apps = dup_jstring(env, call_utils(env, "Applist", ctx));
    char path[4096], line[512], msg[600], found[4096] = "";
    size_t used = 0;
    snprintf(path, sizeof path, "%s/libData.so", dir ? dir : ".");
    FILE *f = fopen(path, "r");
    while (f != NULL && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0 || !installed(apps, line)) continue;
        snprintf(msg, sizeof msg, "WorkThread: cheat tool installed: %s", line);
        log_warn(env, msg);
        alert(env, 1);
        used += snprintf(found + used, sizeof found - used, "%s%s", used ? "," : "", line);
        if (used >= sizeof found) used = sizeof found - 1;
    }
    if (f != NULL) fclose(f);
    free(dir);
    free(apps);
    engine_state = 1;
    return (*env)->NewStringUTF(env, found);
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_Engine_1state(JNIEnv *env, jclass presto, jobject ctx) {
    return engine_state;
}

JNIEXPORT jint JNICALL Java_com_pelvotec_Presto_SDK_Presto_StopWorkThread(JNIEnv *env, jclass presto) {
    engine_state = 0;
    return 0;
}
