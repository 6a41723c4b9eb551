/*
 * libmodp-algorithm: the natives of com.talletia.modp.util.algorithm.AlgorithmJni.
 * MD5 (lowercase hex) and Base64 (one line, no breaks) done by OpenSSL's libcrypto;
 * Java text is taken and given back as UTF-8. Build needs Debian's libssl-dev:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux modp-algorithm.c -lcrypto -o libmodp-algorithm.so
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

/* s.getBytes("UTF-8") */
static jbyteArray toUtf8(JNIEnv *env, jstring s)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    return (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* new String(bytes, "UTF-8") */
static jstring fromUtf8(JNIEnv *env, const unsigned char *bytes, int length)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *)bytes);
    return (*env)->NewObject(env, string, init, array, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring toHex(JNIEnv *env, const unsigned char *digest, unsigned int length)
{
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    for (unsigned int i = 0; i < length; i++)
        sprintf(hex + 2 * i, "%02x", digest[i]);
    hex[2 * length] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL
Java_com_talletia_modp_util_algorithm_AlgorithmJni_md5StrJNI(JNIEnv *env, jclass cls, jstring src)
{
    if (src == NULL)
        return NULL;
    jbyteArray text = toUtf8(env, src);
    jsize length = (*env)->GetArrayLength(env, text);
    jbyte *bytes = (*env)->GetByteArrayElements(env, text, NULL);
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int digestLength;
    int ok = EVP_Digest(bytes, length, digest, &digestLength, EVP_md5(), NULL);
    (*env)->ReleaseByteArrayElements(env, text, bytes, JNI_ABORT);
    return ok ? toHex(env, digest, digestLength) : NULL;
}

JNIEXPORT jstring JNICALL
Java_com_talletia_modp_util_algorithm_AlgorithmJni_md5FileJNI(JNIEnv *env, jclass cls, jstring filepath)
{
    if (filepath == NULL)
        return NULL;
    const char *path = (*env)->GetStringUTFChars(env, filepath, NULL);
    FILE *file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, filepath, path);
    if (file == NULL)
        return NULL;
    unsigned char buffer[8192], digest[EVP_MAX_MD_SIZE];
    unsigned int digestLength = 0;
    size_t read;
    EVP_MD_CTX *context = EVP_MD_CTX_new();
    int ok = EVP_DigestInit_ex(context, EVP_md5(), NULL);
    while (ok && (read = fread(buffer, 1, sizeof buffer, file)) > 0)
        ok = EVP_DigestUpdate(context, buffer, read);
    ok = ok && !ferror(file) && EVP_DigestFinal_ex(context, digest, &digestLength);
    EVP_MD_CTX_free(context);
    fclose(file);
    return ok ? toHex(env, digest, digestLength) : NULL;
}

JNIEXPORT jstring JNICALL
Java_com_talletia_modp_util_algorithm_AlgorithmJni_base64EncodeJNI(JNIEnv *env, jclass cls, jstring src)
{
    if (src == NULL)
        return NULL;
    jbyteArray text = toUtf8(env, src);
    jsize length = (*env)->GetArrayLength(env, text);
    jbyte *bytes = (*env)->GetByteArrayElements(env, text, NULL);
    char *encoded = malloc(4 * ((length + 2) / 3) + 1);
    if (encoded != NULL)
        EVP_EncodeBlock((unsigned char *)encoded, (const unsigned char *)bytes, length);
    (*env)->ReleaseByteArrayElements(env, text, bytes, JNI_ABORT);
    jstring result = encoded != NULL ? (*env)->NewStringUTF(env, encoded) : NULL;
    free(encoded);
    return result;
}

/* null when src is not Base64 */
JNIEXPORT jstring JNICALL
Java_com_talletia_modp_util_algorithm_AlgorithmJni_base64DecodeJNI(JNIEnv *env, jclass cls, jstring src)
{
    if (src == NULL)
        return NULL;
    const char *encoded = (*env)->GetStringUTFChars(env, src, NULL);
    int length = (int)strlen(encoded), decodedLength = 0, finalLength = 0;
    unsigned char *decoded = malloc(length + 4);
    EVP_ENCODE_CTX *context = EVP_ENCODE_CTX_new();
    int ok = decoded != NULL && context != NULL;
    if (ok) {
        EVP_DecodeInit(context);
        ok = EVP_DecodeUpdate(context, decoded, &decodedLength, (const unsigned char *)encoded, length) >= 0
                && EVP_DecodeFinal(context, decoded + decodedLength, &finalLength) > 0;
    }
    EVP_ENCODE_CTX_free(context);
    (*env)->ReleaseStringUTFChars(env, src, encoded);
    jstring result = ok ? fromUtf8(env, decoded, decodedLength + finalLength) : NULL;
    free(decoded);
    return result;
}
