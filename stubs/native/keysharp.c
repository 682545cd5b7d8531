/*
 * Stand-in for the native library KeySharp_Android_Core (the vendor's library can't be had): the
 * native methods of com.selvetra.ks.KSNative, done with OpenSSL. Private keys come as DER
 * (PKCS#8 PrivateKeyInfo or PKCS#1 RSAPrivateKey), certificates as DER. Hash types 2 and 6 sign
 * with SHA-1, all others (0, 9, 20) with SHA-256. SEED comes from OpenSSL's legacy provider.
 * Negative returns are KSResult codes. Built by pom.xml with gcc into target/native.
 */
#include <jni.h>
#include <string.h>
#include <openssl/cms.h>
#include <openssl/evp.h>
#include <openssl/provider.h>
#include <openssl/x509.h>

#define FAIL_PKCS_MAKE_SIGNEDMSG (-402)
#define FAIL_PKCS_DEC_PRIKEY (-403)
#define FAIL_PKCS_BUFFER_OVERFLOW (-406)
#define FAIL_PKCS_ETC (-407)

static const EVP_MD *digest_for(jint hashType) {
    return (hashType == 2 || hashType == 6) ? EVP_sha1() : EVP_sha256();
}

/* Copies len bytes into a Java array, or fails when it does not fit. */
static jint put(JNIEnv *env, jbyteArray out, const unsigned char *data, int len) {
    if (len > (*env)->GetArrayLength(env, out)) return FAIL_PKCS_BUFFER_OVERFLOW;
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    return len;
}

static unsigned char *bytes(JNIEnv *env, jbyteArray array, jint len) {
    unsigned char *copy = OPENSSL_malloc(len > 0 ? len : 1);
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) copy);
    return copy;
}

static EVP_PKEY *private_key(JNIEnv *env, jbyteArray key, jint keyLen) {
    unsigned char *der = bytes(env, key, keyLen);
    const unsigned char *p = der;
    EVP_PKEY *pkey = d2i_AutoPrivateKey(NULL, &p, keyLen);
    OPENSSL_free(der);
    return pkey;
}

static jint brief_sign(JNIEnv *env, jbyteArray out, jbyteArray msg, jint msgLen, jbyteArray key, jint keyLen, jint hashType) {
    EVP_PKEY *pkey = private_key(env, key, keyLen);
    if (pkey == NULL) return FAIL_PKCS_DEC_PRIKEY;
    unsigned char *data = bytes(env, msg, msgLen);
    unsigned char sig[1024];
    size_t sigLen = sizeof(sig);
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    jint result = FAIL_PKCS_MAKE_SIGNEDMSG;
    if (EVP_DigestSignInit(ctx, NULL, digest_for(hashType), NULL, pkey) == 1
            && EVP_DigestSign(ctx, sig, &sigLen, data, msgLen) == 1) {
        result = put(env, out, sig, (int) sigLen);
    }
    EVP_MD_CTX_free(ctx);
    OPENSSL_free(data);
    EVP_PKEY_free(pkey);
    return result;
}

/* A CMS SignedData over the message (carried inside) with the signer's certificate. */
static jint cms_sign(JNIEnv *env, jbyteArray out, jbyteArray msg, jint msgLen, jbyteArray cert, jint certLen,
        jbyteArray key, jint keyLen, jint hashType) {
    EVP_PKEY *pkey = private_key(env, key, keyLen);
    if (pkey == NULL) return FAIL_PKCS_DEC_PRIKEY;
    unsigned char *certDer = bytes(env, cert, certLen);
    const unsigned char *p = certDer;
    X509 *x509 = d2i_X509(NULL, &p, certLen);
    unsigned char *data = bytes(env, msg, msgLen);
    BIO *in = BIO_new_mem_buf(data, msgLen);
    jint result = FAIL_PKCS_MAKE_SIGNEDMSG;
    CMS_ContentInfo *cms = x509 == NULL ? NULL : CMS_sign(NULL, NULL, NULL, NULL, CMS_PARTIAL | CMS_BINARY);
    if (cms != NULL && CMS_add1_signer(cms, x509, pkey, digest_for(hashType), CMS_BINARY) != NULL
            && CMS_final(cms, in, NULL, CMS_BINARY) == 1) {
        unsigned char *der = NULL;
        int len = i2d_CMS_ContentInfo(cms, &der);
        result = len > 0 ? put(env, out, der, len) : FAIL_PKCS_MAKE_SIGNEDMSG;
        OPENSSL_free(der);
    }
    CMS_ContentInfo_free(cms);
    BIO_free(in);
    OPENSSL_free(data);
    X509_free(x509);
    OPENSSL_free(certDer);
    EVP_PKEY_free(pkey);
    return result;
}

/* SEED-CBC with PKCS#7 padding; a NULL iv means all zeros. */
static jint seed_encrypt(JNIEnv *env, jbyteArray out, jbyteArray in, jint inLen, jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen) {
    static int providers;
    if (!providers) {
        OSSL_PROVIDER_load(NULL, "default");
        providers = OSSL_PROVIDER_load(NULL, "legacy") != NULL;
    }
    EVP_CIPHER *seed = EVP_CIPHER_fetch(NULL, "SEED-CBC", NULL);
    if (seed == NULL || keyLen != 16 || (iv != NULL && ivLen != 16)) {
        EVP_CIPHER_free(seed);
        return FAIL_PKCS_ETC;
    }
    unsigned char k[16], v[16] = {0};
    (*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *) k);
    if (iv != NULL) (*env)->GetByteArrayRegion(env, iv, 0, 16, (jbyte *) v);
    unsigned char *plain = bytes(env, in, inLen);
    unsigned char *cipher = OPENSSL_malloc(inLen + 16);
    int len = 0, last = 0;
    jint result = FAIL_PKCS_ETC;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (EVP_EncryptInit_ex(ctx, seed, NULL, k, v) == 1 && EVP_EncryptUpdate(ctx, cipher, &len, plain, inLen) == 1
            && EVP_EncryptFinal_ex(ctx, cipher + len, &last) == 1) {
        result = put(env, out, cipher, len + last);
    }
    EVP_CIPHER_CTX_free(ctx);
    OPENSSL_free(cipher);
    OPENSSL_free(plain);
    EVP_CIPHER_free(seed);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_BriefSign(JNIEnv *env, jobject self, jbyteArray out, jbyteArray msg,
        jint msgLen, jbyteArray key, jint keyLen, jint hashType) {
    return brief_sign(env, out, msg, msgLen, key, keyLen, hashType);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_KoscomBriefSign(JNIEnv *env, jobject self, jbyteArray out, jbyteArray msg,
        jint msgLen, jbyteArray key, jint keyLen, jint hashType) {
    return brief_sign(env, out, msg, msgLen, key, keyLen, hashType);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_CmsSign(JNIEnv *env, jobject self, jbyteArray out, jbyteArray msg,
        jint msgLen, jbyteArray cert, jint certLen, jbyteArray key, jint keyLen, jint hashType) {
    return cms_sign(env, out, msg, msgLen, cert, certLen, key, keyLen, hashType);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_KoscomSign(JNIEnv *env, jobject self, jbyteArray out, jbyteArray msg,
        jint msgLen, jbyteArray cert, jint certLen, jbyteArray key, jint keyLen, jint hashType) {
    return cms_sign(env, out, msg, msgLen, cert, certLen, key, keyLen, hashType);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_SHA256(JNIEnv *env, jobject self, jbyteArray out, jbyteArray msg, jint msgLen) {
    unsigned char *data = bytes(env, msg, msgLen);
    unsigned char hash[32];
    unsigned int len = 0;
    int ok = EVP_Digest(data, msgLen, hash, &len, EVP_sha256(), NULL);
    OPENSSL_free(data);
    return ok == 1 ? put(env, out, hash, (int) len) : FAIL_PKCS_ETC;
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_EnvIDNandRandom(JNIEnv *env, jobject self, jbyteArray out, jbyteArray idn,
        jint idnLen, jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen) {
    return seed_encrypt(env, out, idn, idnLen, key, keyLen, iv, ivLen);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_EnvIDNandRandomWhitoutIDN(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray random, jint randomLen, jbyteArray key, jint keyLen) {
    return seed_encrypt(env, out, random, randomLen, key, keyLen, NULL, 0);
}
