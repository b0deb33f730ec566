/*
 * Stand-in for the native signing library "yourpetsign" behind
 * dravidor.client.android.sign.NativeLibUtil (the original is not available). It does the real
 * work through the Java objects it is handed (javax.crypto.Cipher, java.security.MessageDigest).
 *
 * Contract, shared with the server stand-in (stubs/server):
 *   KEY = the 16 ASCII bytes "standin-wire-key", one key for every use.
 *   sign1 / sign2 (bytes, keyNo, mode): cipher ("AES/ECB/PKCS5Padding") is initialised with
 *     mode (1 = Cipher.ENCRYPT_MODE, 2 = Cipher.DECRYPT_MODE) and SecretKeySpec(KEY, "AES"), and
 *     cipher.doFinal(bytes) is returned. keyNo (the Java "offset" argument: 1 = HTTP body and
 *     chat socket, 2 = web page sign) selects nothing: both use KEY. So a request body is
 *     AES-128-ECB-PKCS5(KEY, protobuf bytes), and a response body must be the same.
 *   sign3 (text, value): MessageDigest "MD5" over UTF-8(text) followed by KEY; the 16-byte
 *     digest is returned (NativeLibUtil hex-encodes it). value (1 = password, 2 = statistics)
 *     selects nothing.
 *   The context, the build type and the PackageInfo (signature) arguments are not checked.
 * A Java exception raised by the cipher or digest is left pending, so it reaches the caller.
 */
#include <jni.h>

static const char KEY[16] = {'s', 't', 'a', 'n', 'd', 'i', 'n', '-', 'w', 'i', 'r', 'e', '-', 'k', 'e', 'y'};

static jbyteArray key_bytes(JNIEnv *env) {
    jbyteArray key = (*env)->NewByteArray(env, sizeof(KEY));
    if (key != NULL) {
        (*env)->SetByteArrayRegion(env, key, 0, sizeof(KEY), (const jbyte *) KEY);
    }
    return key;
}

static jbyteArray run_cipher(JNIEnv *env, jobject cipher, jbyteArray bytes, jint mode) {
    if (cipher == NULL || bytes == NULL) {
        return (*env)->NewByteArray(env, 0);
    }
    jclass spec_class = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (spec_class == NULL) {
        return NULL;
    }
    jmethodID spec_init = (*env)->GetMethodID(env, spec_class, "<init>", "([BLjava/lang/String;)V");
    jbyteArray key = key_bytes(env);
    jstring algorithm = (*env)->NewStringUTF(env, "AES");
    if (spec_init == NULL || key == NULL || algorithm == NULL) {
        return NULL;
    }
    jobject spec = (*env)->NewObject(env, spec_class, spec_init, key, algorithm);
    if (spec == NULL) {
        return NULL;
    }
    jclass cipher_class = (*env)->GetObjectClass(env, cipher);
    jmethodID init = (*env)->GetMethodID(env, cipher_class, "init", "(ILjava/security/Key;)V");
    jmethodID do_final = (*env)->GetMethodID(env, cipher_class, "doFinal", "([B)[B");
    if (init == NULL || do_final == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, cipher, init, mode, spec);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (jbyteArray) (*env)->CallObjectMethod(env, cipher, do_final, bytes);
}

JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign1(JNIEnv *env, jobject thiz, jobject context, jint type,
                                                      jobject package_info, jobject cipher, jbyteArray bytes,
                                                      jint key_no, jint mode) {
    return run_cipher(env, cipher, bytes, mode);
}

JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign2(JNIEnv *env, jobject thiz, jobject context, jint type,
                                                      jobject package_info, jobject cipher, jbyteArray bytes,
                                                      jint key_no, jint mode) {
    return run_cipher(env, cipher, bytes, mode);
}

JNIEXPORT jbyteArray JNICALL
Java_dravidor_client_android_sign_NativeLibUtil_sign3(JNIEnv *env, jobject thiz, jobject context, jint type,
                                                      jobject package_info, jobject digest, jstring text,
                                                      jint value) {
    if (digest == NULL || text == NULL) {
        return (*env)->NewByteArray(env, 0);
    }
    jclass string_class = (*env)->GetObjectClass(env, text);
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    if (get_bytes == NULL || charset == NULL) {
        return NULL;
    }
    jbyteArray text_bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, get_bytes, charset);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass digest_class = (*env)->GetObjectClass(env, digest);
    jmethodID update = (*env)->GetMethodID(env, digest_class, "update", "([B)V");
    jmethodID finish = (*env)->GetMethodID(env, digest_class, "digest", "()[B");
    jbyteArray key = key_bytes(env);
    if (update == NULL || finish == NULL || key == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, digest, update, text_bytes);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, digest, update, key);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (jbyteArray) (*env)->CallObjectMethod(env, digest, finish);
}
