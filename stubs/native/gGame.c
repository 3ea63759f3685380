/*
 * Stand-in for the native game engine libgGame (not rebuilt here): it gives every native method of
 * com.dalrovel.gv.GAMELib and reports each call with its arguments through android.util.Log under
 * the tag "gGame", so that a run or a test can read what the engine received.
 * What the engine would decide comes from system properties that a run or a test sets:
 *   gGame.request  the code the next getGameRequest returns (read once, then cleared)
 *   gGame.apcook   the AP-cook entries, "offset_ms:text;offset_ms:text"
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_dalrovel_gv_GAMELib_##name

static void Report(JNIEnv *env, const char *fmt, ...)
{
	char msg[4096];
	va_list args;
	va_start(args, fmt);
	vsnprintf(msg, sizeof(msg), fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "gGame");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf as UTF-8; null gives "null". */
static const char *Str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

/* Decodes bytes with the given Java charset into buf; null gives "null". */
static const char *Bytes(JNIEnv *env, jbyteArray b, const char *charset, char *buf, size_t size)
{
	if (b == NULL)
		return Str(env, NULL, buf, size);
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
	jstring name = (*env)->NewStringUTF(env, charset);
	jstring s = (jstring)(*env)->NewObject(env, string, init, b, name);
	Str(env, s, buf, size);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, string);
	return buf;
}

/* System.getProperty(key) into buf, "" when unset; clear removes it afterwards. */
static const char *Property(JNIEnv *env, const char *key, int clear, char *buf, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jstring name = (*env)->NewStringUTF(env, key);
	jmethodID get = (*env)->GetStaticMethodID(env, system,
		clear ? "clearProperty" : "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, name);
	buf[0] = '\0';
	if (value != NULL)
		Str(env, value, buf, size);
	(*env)->DeleteLocalRef(env, value);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, system);
	return buf;
}

/* Finds AP-cook entry index in gGame.apcook; returns its text and sets *offset, or NULL. */
static const char *APCookEntry(JNIEnv *env, int index, long *offset, char *buf, size_t size)
{
	char *entry = (char *)Property(env, "gGame.apcook", 0, buf, size);
	for (int n = 0; *entry != '\0'; n++) {
		char *end = strchr(entry, ';');
		if (end != NULL)
			*end = '\0';
		char *text = strchr(entry, ':');
		if (n == index && text != NULL) {
			*offset = strtol(entry, NULL, 10);
			return text + 1;
		}
		if (end == NULL)
			break;
		entry = end + 1;
	}
	return NULL;
}

JNIEXPORT void JNICALL FN(CGetResourcePath)(JNIEnv *env, jclass c, jstring path)
{
	char a[1024];
	Report(env, "CGetResourcePath %s", Str(env, path, a, sizeof(a)));
}

JNIEXPORT void JNICALL FN(CGetVerName)(JNIEnv *env, jclass c, jstring name)
{
	char a[256];
	Report(env, "CGetVerName %s", Str(env, name, a, sizeof(a)));
}

JNIEXPORT void JNICALL FN(XLoginNotifyPause)(JNIEnv *env, jclass c)
{
	Report(env, "XLoginNotifyPause");
}

JNIEXPORT void JNICALL FN(XLoginNotifyResume)(JNIEnv *env, jclass c)
{
	Report(env, "XLoginNotifyResume");
}

JNIEXPORT jint JNICALL FN(getGameRequest)(JNIEnv *env, jclass c)
{
	char a[32];
	int request = atoi(Property(env, "gGame.request", 1, a, sizeof(a)));
	if (request != 0)
		Report(env, "getGameRequest %d", request);
	return request;
}

JNIEXPORT void JNICALL FN(messageLoadNativeCrashHandler)(JNIEnv *env, jclass c)
{
	Report(env, "messageLoadNativeCrashHandler");
}

JNIEXPORT jint JNICALL FN(message)(JNIEnv *env, jclass c, jint msg, jint w, jint h)
{
	Report(env, "message %d %d %d", msg, w, h);
	return 0;
}

JNIEXPORT jint JNICALL FN(messageF)(JNIEnv *env, jclass c, jint msg, jfloat x, jfloat y)
{
	Report(env, "messageF %d %.1f %.1f", msg, x, y);
	return 0;
}

JNIEXPORT jint JNICALL FN(messageT)(JNIEnv *env, jclass c, jint msg, jint length, jbyteArray data)
{
	char a[2048];
	Report(env, "messageT %d %d %s", msg, length, Bytes(env, data, "UTF-8", a, sizeof(a)));
	return 0;
}

JNIEXPORT jint JNICALL FN(APCookCount)(JNIEnv *env, jclass c)
{
	char a[2048];
	long offset;
	int count = 0;
	while (APCookEntry(env, count, &offset, a, sizeof(a)) != NULL)
		count++;
	Report(env, "APCookCount %d", count);
	return count;
}

JNIEXPORT jint JNICALL FN(APCookTime)(JNIEnv *env, jclass c, jint index)
{
	char a[2048];
	long offset = 0;
	APCookEntry(env, index, &offset, a, sizeof(a));
	Report(env, "APCookTime %d %ld", index, offset);
	return (jint)offset;
}

JNIEXPORT jstring JNICALL FN(APCookText)(JNIEnv *env, jclass c, jint index)
{
	char a[2048];
	long offset;
	const char *text = APCookEntry(env, index, &offset, a, sizeof(a));
	Report(env, "APCookText %d %s", index, text != NULL ? text : "null");
	return text != NULL ? (*env)->NewStringUTF(env, text) : NULL;
}

JNIEXPORT void JNICALL FN(CGetLoginData)(JNIEnv *env, jclass c, jstring uid, jstring token)
{
	char a[256], b[256];
	Report(env, "CGetLoginData %s %s", Str(env, uid, a, sizeof(a)), Str(env, token, b, sizeof(b)));
}

JNIEXPORT void JNICALL FN(CGetFBLogined)(JNIEnv *env, jclass c)
{
	Report(env, "CGetFBLogined");
}

JNIEXPORT void JNICALL FN(CGetFBInviteData)(JNIEnv *env, jclass c, jstring data)
{
	char a[1024];
	Report(env, "CGetFBInviteData %s", Str(env, data, a, sizeof(a)));
}

JNIEXPORT void JNICALL FN(CGetFBLogout)(JNIEnv *env, jclass c)
{
	Report(env, "CGetFBLogout");
}

JNIEXPORT void JNICALL FN(OnTouch)(JNIEnv *env, jclass c, jint action, jint id, jfloat x, jfloat y)
{
	Report(env, "OnTouch %d %d %.1f %.1f", action, id, x, y);
}

JNIEXPORT void JNICALL FN(OnTextInput)(JNIEnv *env, jclass c, jint tag, jint type, jbyteArray text)
{
	char a[2048];
	Report(env, "OnTextInput %d %d %s", tag, type, Bytes(env, text, "UTF-32LE", a, sizeof(a)));
}

JNIEXPORT void JNICALL FN(OnGetPurchase)(JNIEnv *env, jclass c, jbyteArray data, jbyteArray signature)
{
	char a[2048], b[1024];
	Report(env, "OnGetPurchase %s %s", Bytes(env, data, "UTF-8", a, sizeof(a)),
		Bytes(env, signature, "UTF-8", b, sizeof(b)));
}

JNIEXPORT void JNICALL FN(OnGooglePurchaseFail)(JNIEnv *env, jclass c, jstring order)
{
	char a[256];
	Report(env, "OnGooglePurchaseFail %s", Str(env, order, a, sizeof(a)));
}

JNIEXPORT void JNICALL FN(OnConsumeDone)(JNIEnv *env, jclass c, jbyteArray data)
{
	char a[2048];
	Report(env, "OnConsumeDone %s", Bytes(env, data, "UTF-8", a, sizeof(a)));
}

#define LOADING(name) \
	JNIEXPORT jint JNICALL FN(nRegisterFor##name)(JNIEnv *env, jclass c) \
	{ \
		Report(env, "nRegisterFor" #name); \
		return 1; \
	} \
	JNIEXPORT void JNICALL FN(nUnregisterFor##name)(JNIEnv *env, jclass c) \
	{ \
		Report(env, "nUnregisterFor" #name); \
	}

LOADING(SetLoadingProgressMsg)
LOADING(ShowLoadingProgress)
LOADING(HideLoadingProgress)
