/*
 * Stand-in for libstudio, the app's own hidden native part behind com.app.free.studio.libs.Native
 * (not shipped with the source). It carries none of the hidden text: no shader, no letters, no
 * code. Only the natives the app calls are here, and every check made against them stays refused.
 */
#include <jni.h>

/* A control character: no code the app stores starts with it, so the checks keep failing. */
static const char REFUSED[] = "\x01";

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getHelp(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, REFUSED);
}

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getTime(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, REFUSED);
}

/* No shaders. */
JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getVi(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getFi(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

/* Eight blank entries (digits 2-9), so the caller's split(",") keeps its eight places. */
JNIEXPORT jstring JNICALL Java_com_app_free_studio_libs_Native_getLet(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, " , , , , , , , ");
}

/* <= 0: not a verified install. */
JNIEXPORT jint JNICALL Java_com_app_free_studio_libs_Native_getType(JNIEnv *env, jobject obj, jobject context) {
    return 0;
}
