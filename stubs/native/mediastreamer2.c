/*
 * Stand-in for libmediastreamer2, the native voice-stream library that
 * org.linphone.mediastream.DXMediastreamer loads in its static block.
 * It carries no audio: it only keeps the stream's running state, so that the
 * Java side sees a stream start and stop as it would with the real library.
 * updateAudio() is the stream's loop: it returns once the stream stops or a
 * new one replaces it.
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int running;
static unsigned long session;

static void set_running(int on)
{
	pthread_mutex_lock(&lock);
	if (on)
		session++;
	running = on;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_init(JNIEnv *env, jobject self, jboolean enableIPv6)
{
	set_running(0);
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_uninit(JNIEnv *env, jobject self)
{
	set_running(0);
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_updateAudio(JNIEnv *env, jobject self)
{
	unsigned long mine;

	pthread_mutex_lock(&lock);
	mine = session;
	while (running && session == mine)
		pthread_cond_wait(&changed, &lock);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_stopAudio(JNIEnv *env, jobject self)
{
	set_running(0);
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_startSpeak(JNIEnv *env, jobject self, jstring dst, jint port)
{
	set_running(1);
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_startListen(JNIEnv *env, jobject self, jstring localIp, jint localPort, jstring codec)
{
	set_running(1);
}

/* No microphone here: gain and mute have nothing to act on. */
JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_setMicrophoneGain(JNIEnv *env, jobject self, jfloat gain)
{
}

JNIEXPORT void JNICALL
Java_org_linphone_mediastream_DXMediastreamer_setMicrophoneMute(JNIEnv *env, jobject self, jboolean isMuted)
{
}
