/* Stand-in for the app's native library "api-keys" (the real one holds a hidden product key that
 * can't be had): getMagic() answers an empty string. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_co_valmera_app_ValmeraApplication_getMagic(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
