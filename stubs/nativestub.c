/*
 * Stand-in for the native libraries id3Image, id3Face, id3Finger and id3Bioseal, which can't be
 * had here. Built once per library with STUB_PACKAGE naming the Java package whose native methods
 * it serves. JNI_OnLoad asks nativestub.NativeStub for those methods and binds each to a libffi
 * closure that boxes the arguments and calls NativeStub.dispatch, where the behaviour lives.
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

#ifndef STUB_PACKAGE
#error "STUB_PACKAGE must name the Java package, such as \"eu/id3/image\""
#endif

typedef struct {
    ffi_cif cif;
    jint id;
    int count;          /* Java parameters, after JNIEnv* and jclass */
    char types[64];     /* one JNI type letter a parameter, 'L' for any reference */
    char result;        /* 'I' or 'L' */
} Binding;

static jclass stubClass, objectClass;
static jmethodID dispatchMethod, intValueMethod;
static jclass boxClass[128];
static jmethodID boxMethod[128];

static void call(ffi_cif *cif, void *ret, void **args, void *data) {
    Binding *b = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jobjectArray boxed = (*env)->NewObjectArray(env, b->count, objectClass, NULL);
    for (int i = 0; i < b->count; i++) {
        void *a = args[i + 2];
        char t = b->types[i];
        jobject v;
        switch (t) {
            case 'J': v = (*env)->CallStaticObjectMethod(env, boxClass['J'], boxMethod['J'], *(jlong *) a); break;
            case 'I': v = (*env)->CallStaticObjectMethod(env, boxClass['I'], boxMethod['I'], *(jint *) a); break;
            case 'F': v = (*env)->CallStaticObjectMethod(env, boxClass['F'], boxMethod['F'], (double) *(jfloat *) a); break;
            case 'Z': v = (*env)->CallStaticObjectMethod(env, boxClass['Z'], boxMethod['Z'], (jint) *(jboolean *) a); break;
            default: v = (*env)->NewLocalRef(env, *(jobject *) a); break;
        }
        (*env)->SetObjectArrayElement(env, boxed, i, v);
        (*env)->DeleteLocalRef(env, v);
    }
    jobject r = (*env)->CallStaticObjectMethod(env, stubClass, dispatchMethod, b->id, boxed);
    (*env)->DeleteLocalRef(env, boxed);
    if (b->result == 'I') {
        *(ffi_arg *) ret = r ? (ffi_arg) (*env)->CallIntMethod(env, r, intValueMethod) : (ffi_arg) -1;
        (*env)->DeleteLocalRef(env, r);
    } else {
        *(jobject *) ret = r;
    }
}

static ffi_type *ffiType(char t) {
    switch (t) {
        case 'J': return &ffi_type_sint64;
        case 'I': return &ffi_type_sint32;
        case 'F': return &ffi_type_float;
        case 'D': return &ffi_type_double;
        case 'Z': return &ffi_type_uint8;
        case 'B': return &ffi_type_sint8;
        case 'S': return &ffi_type_sint16;
        case 'C': return &ffi_type_uint16;
        default: return &ffi_type_pointer;
    }
}

/* Fills b->types from a JNI method descriptor such as "(J[BI)I"; returns -1 on an unknown shape. */
static int parse(const char *sig, Binding *b) {
    const char *p = sig + 1;
    b->count = 0;
    while (*p != ')') {
        char t = *p;
        if (*p == '[') {
            while (*p == '[') p++;
            t = 'L';
        }
        if (*p == 'L') {
            p = strchr(p, ';');
            t = 'L';
        }
        p++;
        if (b->count == (int) sizeof b->types) return -1;
        b->types[b->count++] = t;
    }
    b->result = p[1] == 'I' ? 'I' : 'L';
    return 0;
}

static int bind(JNIEnv *env, jclass cls, const char *name, const char *sig, jint id) {
    Binding *b = calloc(1, sizeof *b);
    if (!b || parse(sig, b)) return -1;
    b->id = id;
    ffi_type **argTypes = calloc(b->count + 2, sizeof *argTypes);
    argTypes[0] = argTypes[1] = &ffi_type_pointer;
    for (int i = 0; i < b->count; i++) argTypes[i + 2] = ffiType(b->types[i]);
    void *code;
    ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
    if (!closure
        || ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->count + 2,
                        b->result == 'I' ? &ffi_type_sint32 : &ffi_type_pointer, argTypes) != FFI_OK
        || ffi_prep_closure_loc(closure, &b->cif, call, b, code) != FFI_OK) return -1;
    JNINativeMethod method = {(char *) name, (char *) sig, code};
    return (*env)->RegisterNatives(env, cls, &method, 1);
}

static void box(JNIEnv *env, char t, const char *cls, const char *sig) {
    jclass c = (*env)->FindClass(env, cls);
    boxClass[(int) t] = (*env)->NewGlobalRef(env, c);
    boxMethod[(int) t] = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
    jclass stub = (*env)->FindClass(env, "nativestub/NativeStub");
    if (!stub) return JNI_ERR;
    stubClass = (*env)->NewGlobalRef(env, stub);
    objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    intValueMethod = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Integer"), "intValue", "()I");
    box(env, 'J', "java/lang/Long", "(J)Ljava/lang/Long;");
    box(env, 'I', "java/lang/Integer", "(I)Ljava/lang/Integer;");
    box(env, 'F', "java/lang/Float", "(F)Ljava/lang/Float;");
    box(env, 'Z', "java/lang/Boolean", "(Z)Ljava/lang/Boolean;");
    dispatchMethod = (*env)->GetStaticMethodID(env, stub, "dispatch", "(I[Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID natives = (*env)->GetStaticMethodID(env, stub, "natives", "(Ljava/lang/String;)[Ljava/lang/Object;");
    if (!dispatchMethod || !natives) return JNI_ERR;

    /* Quadruples: the class, the method's name, its descriptor and its dispatch id. */
    jobjectArray list = (*env)->CallStaticObjectMethod(env, stub, natives, (*env)->NewStringUTF(env, STUB_PACKAGE));
    if ((*env)->ExceptionCheck(env) || !list) return JNI_ERR;
    jsize n = (*env)->GetArrayLength(env, list);
    for (jsize i = 0; i + 3 < n; i += 4) {
        jclass cls = (*env)->GetObjectArrayElement(env, list, i);
        jstring name = (*env)->GetObjectArrayElement(env, list, i + 1);
        jstring sig = (*env)->GetObjectArrayElement(env, list, i + 2);
        jobject id = (*env)->GetObjectArrayElement(env, list, i + 3);
        const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
        const char *csig = (*env)->GetStringUTFChars(env, sig, NULL);
        int failed = bind(env, cls, cname, csig, (*env)->CallIntMethod(env, id, intValueMethod));
        (*env)->ReleaseStringUTFChars(env, name, cname);
        (*env)->ReleaseStringUTFChars(env, sig, csig);
        if (failed) return JNI_ERR;
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, sig);
        (*env)->DeleteLocalRef(env, id);
    }
    return JNI_VERSION_1_8;
}
