/*
 * Stand-in (替身) for libcocos2dcpp, the game's C++ side. The real game engine and game code are
 * not available here. It only receives CocosBridge.nativePostMessage and writes each message to the
 * Android log under the tag "cocos2dcpp" as "<messageName> <payload>".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *chars(JNIEnv *env, jstring s)
{
	return s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
}

JNIEXPORT void JNICALL Java_com_teltador_lib_nativebridge_CocosBridge_nativePostMessage(JNIEnv *env, jclass clz,
		jstring name, jstring payload)
{
	const char *n = chars(env, name);
	const char *p = chars(env, payload);
	size_t len = strlen(n) + strlen(p) + 2;
	char *text = malloc(len);
	snprintf(text, len, "%s %s", n, p);
	if (name != NULL)
		(*env)->ReleaseStringUTFChars(env, name, n);
	if (payload != NULL)
		(*env)->ReleaseStringUTFChars(env, payload, p);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
	jstring msg = (*env)->NewStringUTF(env, text);
	free(text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
}
