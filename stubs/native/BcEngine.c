/*
 * Stand-in for the vendor's native bank-card recognition engine libBcEngine (not available),
 * with the JNI functions of ym.bankcard.ocr.NativeBcOcr.
 * It holds no licence key and accepts none: LicenseStr refuses every licence string and, as an
 * unlicensed engine does, recognition is refused after the image is checked. No image is ever
 * held, so the image calls report that, and the release calls clear the handles they are given.
 */
#include <jni.h>

#define BC_OK 0
#define BC_NOT_LICENSED (-1)
#define BC_BAD_IMAGE (-2)
#define BC_NO_IMAGE (-3)

JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_LicenseStr(JNIEnv *env, jobject self, jbyteArray licence)
{
    return BC_NOT_LICENSED;
}

/* A YUV420 frame of w x h pixels holds w * h * 3 / 2 bytes. */
static int frame_ok(JNIEnv *env, jbyteArray yuv, jint w, jint h)
{
    return yuv != NULL && w > 0 && h > 0
        && (*env)->GetArrayLength(env, yuv) >= (jlong) w * h * 3 / 2;
}

JNIEXPORT jlong JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_GetCardNum(JNIEnv *env, jobject self, jbyteArray yuv, jint orientation)
{
    if (yuv == NULL || (*env)->GetArrayLength(env, yuv) == 0)
        return BC_BAD_IMAGE;
    return BC_NOT_LICENSED;
}

JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_RecYuvImg(JNIEnv *env, jobject self, jbyteArray yuv, jint width,
                                           jint height, jintArray recWidthAndHeight, jintArray rect,
                                           jbyteArray result)
{
    if (!frame_ok(env, yuv, width, height))
        return BC_BAD_IMAGE;
    return BC_NOT_LICENSED;
}

JNIEXPORT jlong JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_GetTrnImageThread(JNIEnv *env, jobject self)
{
    return 0; /* no recognised image */
}

JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_GetCardBinInfo(JNIEnv *env, jobject self, jlong image,
                                                jbyteArray binInfo, jint binInfoLength)
{
    return BC_NO_IMAGE;
}

/* Fills nothing: no characters were recognised. */
JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_GetCharInfoThread(JNIEnv *env, jobject self, jintArray info, jint charCount)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_GetCardNumRectThread(JNIEnv *env, jobject self, jintArray info)
{
    return BC_NO_IMAGE;
}

JNIEXPORT jlong JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_SaveImageJpg(JNIEnv *env, jobject self, jlong image, jbyteArray name)
{
    return BC_NO_IMAGE;
}

static void clear_handles(JNIEnv *env, jlongArray handles)
{
    if (handles == NULL)
        return;
    jsize n = (*env)->GetArrayLength(env, handles);
    jlong zero = 0;
    for (jsize i = 0; i < n; i++)
        (*env)->SetLongArrayRegion(env, handles, i, 1, &zero);
}

JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_freeImage(JNIEnv *env, jobject self, jlong image, jlongArray tmpImages)
{
    clear_handles(env, tmpImages);
    return BC_OK;
}

JNIEXPORT jint JNICALL
Java_ym_bankcard_ocr_NativeBcOcr_closeOCR(JNIEnv *env, jobject self, jlongArray ocrHandle)
{
    clear_handles(env, ocrHandle);
    return BC_OK;
}
