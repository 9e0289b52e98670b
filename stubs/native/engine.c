/*
 * Stand-in for the native game engine (the real one can't be had here). It implements every
 * native method the Java side declares, prints each call with its arguments on standard output
 * and keeps a record of them that com.belvavik.host.NativeEngine.take() hands to tests. init
 * answers true; run loops calling glThread.checkGLState() once a frame and returns when that throws.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls;
static size_t used, capacity;
static char last[512];
static int repeats;
static jobject glThread;

static void flush_repeats(void)
{
	if (repeats > 0)
		printf("engine: (the call above %d more times)\n", repeats);
	repeats = 0;
}

static void record(const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	pthread_mutex_lock(&lock);
	size_t len = strlen(line);
	if (used + len + 2 > capacity) {
		capacity = (used + len + 2) * 2;
		calls = realloc(calls, capacity);
	}
	memcpy(calls + used, line, len);
	used += len;
	calls[used++] = '\n';
	calls[used] = 0;
	if (strcmp(line, last) == 0) {
		repeats++;
	} else {
		flush_repeats();
		printf("engine: %s\n", line);
		strcpy(last, line);
	}
	fflush(stdout);
	pthread_mutex_unlock(&lock);
}

static const char *chars(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return buf;
}

#define LIB(name) Java_com_belvavik_application_EngineJNILib_##name

JNIEXPORT void JNICALL LIB(reset)(JNIEnv *env, jclass c) { record("reset"); }
JNIEXPORT void JNICALL LIB(setOrientation)(JNIEnv *env, jclass c, jint o) { record("setOrientation %d", o); }
JNIEXPORT void JNICALL LIB(queueMotionEvent)(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y, jfloat force, jint pointer)
{
	record("queueMotionEvent %d %.1f %.1f %.2f %d", action, x, y, force, pointer);
}
JNIEXPORT void JNICALL LIB(resize)(JNIEnv *env, jclass c, jint w, jint h) { record("resize %d %d", w, h); }
JNIEXPORT void JNICALL LIB(queueKeyEvent)(JNIEnv *env, jclass c, jint key, jint action, jint unicode)
{
	record("queueKeyEvent %d %d %d", key, action, unicode);
}
JNIEXPORT void JNICALL LIB(idle)(JNIEnv *env, jclass c, jboolean surface) { record("idle %d", surface); }
JNIEXPORT void JNICALL LIB(setInputEnabled)(JNIEnv *env, jclass c, jboolean e) { record("setInputEnabled %d", e); }
JNIEXPORT void JNICALL LIB(done)(JNIEnv *env, jclass c) { record("done"); }
JNIEXPORT void JNICALL LIB(setPause)(JNIEnv *env, jclass c, jboolean p) { record("setPause %d", p); }
JNIEXPORT void JNICALL LIB(invalidateGraphicsDeviceObjects)(JNIEnv *env, jclass c) { record("invalidateGraphicsDeviceObjects"); }
JNIEXPORT void JNICALL LIB(setActive)(JNIEnv *env, jclass c, jboolean a) { record("setActive %d", a); }

JNIEXPORT jboolean JNICALL LIB(init)(JNIEnv *env, jclass c, jobject activity, jobject thread, jobject assets,
		jstring dataPath, jstring obbPath)
{
	char data[256], obb[256];
	record("init %s %s", chars(env, dataPath, data, sizeof data), chars(env, obbPath, obb, sizeof obb));
	if (glThread != NULL)
		(*env)->DeleteGlobalRef(env, glThread);
	glThread = (*env)->NewGlobalRef(env, thread);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL LIB(run)(JNIEnv *env, jclass c)
{
	record("run");
	jmethodID check = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, glThread), "checkGLState", "()V");
	struct timespec frame = { 0, 16000000 };
	for (;;) {
		(*env)->CallVoidMethod(env, glThread, check);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			break;
		}
		nanosleep(&frame, NULL);
	}
	record("run end");
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIBFGSdk_onMainMenu(JNIEnv *env, jobject sdk, jlong handle)
{
	record("onMainMenu %lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIBFGSdk_onSplashScreenFinished(JNIEnv *env, jobject sdk, jlong handle)
{
	record("onSplashScreenFinished %lld", (long long) handle);
}

JNIEXPORT jboolean JNICALL Java_com_belvavik_application_EngineJNIAudio_fillBuffer(JNIEnv *env, jclass c, jlong handle)
{
	record("fillBuffer %lld", (long long) handle);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvavik_application_EngineJNIAudio_isPaused(JNIEnv *env, jclass c, jlong handle)
{
	record("isPaused %lld", (long long) handle);
	return JNI_FALSE;
}

static const char *field(JNIEnv *env, jobject o, const char *name, char *buf, size_t size)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
	return chars(env, (jstring) (*env)->GetObjectField(env, o, id), buf, size);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIPurchaseService_processTransactions(JNIEnv *env, jclass c,
		jlong handle, jobject list)
{
	jclass listClass = (*env)->GetObjectClass(env, list);
	jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
	jint n = (*env)->CallIntMethod(env, list, size);
	char line[480] = "";
	for (jint i = 0; i < n; i++) {
		jobject t = (*env)->CallObjectMethod(env, list, get, i);
		jclass tc = (*env)->GetObjectClass(env, t);
		char product[64], id[64], reason[64], item[256];
		snprintf(item, sizeof item, " [product=%s id=%s time=%lld state=%d reason=%s]",
				field(env, t, "productId", product, sizeof product),
				field(env, t, "transactionId", id, sizeof id),
				(long long) (*env)->GetLongField(env, t, (*env)->GetFieldID(env, tc, "transactionTime", "J")),
				(*env)->GetIntField(env, t, (*env)->GetFieldID(env, tc, "transactionState", "I")),
				field(env, t, "failReason", reason, sizeof reason));
		strncat(line, item, sizeof line - strlen(line) - 1);
	}
	record("processTransactions %lld %d%s", (long long) handle, n, line);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIPurchaseService_restoreCompletedTransactionsFailed(JNIEnv *env,
		jclass c, jlong handle, jboolean cancelled, jstring message)
{
	char text[256];
	record("restoreCompletedTransactionsFailed %lld %d %s", (long long) handle, cancelled, chars(env, message, text, sizeof text));
}

JNIEXPORT jstring JNICALL Java_com_belvavik_host_NativeEngine_take(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jstring result = (*env)->NewStringUTF(env, calls == NULL ? "" : calls);
	used = 0;
	if (calls != NULL)
		calls[0] = 0;
	pthread_mutex_unlock(&lock);
	return result;
}
