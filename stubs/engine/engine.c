/* Stands in for the game's native engine (libengine.so): takes the calls the Java side makes into
 * the engine (ShakeHelper.onAndroidCallback, WebDialog.onWebCallback) and records them; the
 * com.dalrolio.engine.Engine natives read that record back. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int shakes = 0;
static int webCalls = 0;
static char *lastToken = NULL;
static char *lastFlag = NULL;

static void keep(JNIEnv *env, jstring s, char **dst)
{
	free(*dst);
	*dst = NULL;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		if (c != NULL) {
			*dst = strdup(c);
			(*env)->ReleaseStringUTFChars(env, s, c);
		}
	}
}

static jstring give(JNIEnv *env, char **src)
{
	jstring r;
	pthread_mutex_lock(&lock);
	r = *src != NULL ? (*env)->NewStringUTF(env, *src) : NULL;
	pthread_mutex_unlock(&lock);
	return r;
}

/* the device was shaken */
JNIEXPORT void JNICALL Java_com_dalrolio_ext_ShakeHelper_onAndroidCallback(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	shakes++;
	pthread_mutex_unlock(&lock);
}

/* a web dialog handed back a token (e.g. a Facebook access token) with the dialog's flag */
JNIEXPORT void JNICALL Java_com_dalrolio_ext_WebDialog_onWebCallback(JNIEnv *env, jobject self,
		jstring token, jstring flag)
{
	pthread_mutex_lock(&lock);
	webCalls++;
	keep(env, token, &lastToken);
	keep(env, flag, &lastFlag);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_dalrolio_engine_Engine_shakeCount(JNIEnv *env, jclass cls)
{
	jint n;
	pthread_mutex_lock(&lock);
	n = shakes;
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT jint JNICALL Java_com_dalrolio_engine_Engine_webCallbackCount(JNIEnv *env, jclass cls)
{
	jint n;
	pthread_mutex_lock(&lock);
	n = webCalls;
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT jstring JNICALL Java_com_dalrolio_engine_Engine_lastWebToken(JNIEnv *env, jclass cls)
{
	return give(env, &lastToken);
}

JNIEXPORT jstring JNICALL Java_com_dalrolio_engine_Engine_lastWebFlag(JNIEnv *env, jclass cls)
{
	return give(env, &lastFlag);
}
