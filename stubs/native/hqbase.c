/*
 * Stand-in (替身) for libhqbase, the SDK's native cipher. The real cipher is not available here:
 * NativeCrypto.nativeEncrypt and nativeDecrypt hand back a copy of the bytes unchanged.
 */
#include <jni.h>

static jbyteArray copy(JNIEnv *env, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	jbyteArray out = (*env)->NewByteArray(env, len);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	(*env)->SetByteArrayRegion(env, out, 0, len, bytes);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_teltador_lib_nativebridge_NativeCrypto_nativeEncrypt(JNIEnv *env, jobject self,
		jbyteArray data, jint len, jint debug)
{
	return copy(env, data);
}

JNIEXPORT jbyteArray JNICALL Java_com_teltador_lib_nativebridge_NativeCrypto_nativeDecrypt(JNIEnv *env, jobject self,
		jbyteArray data, jint len, jint debug)
{
	return copy(env, data);
}
