/*
 * get_jnienv: GetJnienvPlugin hands the Java VM over once the engine is up; native callers then get a
 * JNIEnv for their thread from get_jni_env().
 */
#include <jni.h>
#include <pthread.h>

static JavaVM *java_vm;
static pthread_key_t attached_key;
static pthread_once_t attached_once = PTHREAD_ONCE_INIT;

static void detach(void *vm)
{
    (*(JavaVM *)vm)->DetachCurrentThread((JavaVM *)vm);
}

static void make_attached_key(void)
{
    pthread_key_create(&attached_key, detach);
}

JNIEXPORT void JNICALL Java_eu_id3_get_1jnienv_GetJnienvPlugin_initializeJavaVM(JNIEnv *env, jobject plugin)
{
    (*env)->GetJavaVM(env, &java_vm);
}

/*
 * The JNIEnv of the calling thread, or NULL before initializeJavaVM or when attaching fails. A thread
 * that is not yet attached is attached as a daemon, and detached when it exits.
 */
JNIEXPORT JNIEnv *get_jni_env(void)
{
    JNIEnv *env = NULL;
    if (java_vm == NULL)
        return NULL;
    if ((*java_vm)->GetEnv(java_vm, (void **)&env, JNI_VERSION_1_6) != JNI_EDETACHED)
        return env;
    if ((*java_vm)->AttachCurrentThreadAsDaemon(java_vm, (void *)&env, NULL) != JNI_OK)
        return NULL;
    pthread_once(&attached_once, make_attached_key);
    pthread_setspecific(attached_key, java_vm);
    return env;
}
