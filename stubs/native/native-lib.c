/*
 * Stand-in for the band maker's "native-lib" (its watch-face generator), written for this project: the real library
 * is not available. The build compiles it with the machine's gcc into target/native/libnative-lib.so, and the tests'
 * JVM finds it through -Djava.library.path. It holds the JNI functions of the native methods that
 * theme/dup/CustomWallpaperActivity, and the SDK's service/OtaDial and service/Ota declare:
 *  - stringFromJNI: names the library;
 *  - wallpaperGetTimePositionFromJNI: positions worked out from the sizes given (the time block, the icons above and
 *    below it; for the SDK classes the six digits of hh mm ss), one value into element 0 of each array;
 *  - wallpapergendataFromJNI: the picture's pixels (4 bytes each, R G B A as a Bitmap copies them) packed 16 bits
 *    each (RGB565, low byte first) into the output buffer for width x height pixels; returns the bytes written.
 * A plain stand-in: no compression, fonts or the band's own bin layout.
 */
#include <jni.h>

static void put(JNIEnv *env, jintArray array, jint value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0) {
        (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
    }
}

static jint gendata(JNIEnv *env, jbyteArray src, jbyteArray out, jint width, jint height) {
    jint pixels = width * height;
    jint srcPixels = (*env)->GetArrayLength(env, src) / 4;
    jint outPixels = (*env)->GetArrayLength(env, out) / 2;
    if (pixels > srcPixels) pixels = srcPixels;
    if (pixels > outPixels) pixels = outPixels;
    if (pixels <= 0) return 0;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (jint i = 0; i < pixels; i++) {
        unsigned r = (unsigned char) in[4 * i], g = (unsigned char) in[4 * i + 1], b = (unsigned char) in[4 * i + 2];
        unsigned v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
        dst[2 * i] = (jbyte) (v & 0xff);
        dst[2 * i + 1] = (jbyte) (v >> 8);
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return pixels * 2;
}

/* The six digits of hh mm ss side by side, a half-digit gap between the pairs, centred in the area. */
static jint digits(JNIEnv *env, jintArray xy[12], jint left, jint top, jint areaWidth, jint digitWidth) {
    jint start = left + (areaWidth - 7 * digitWidth) / 2;
    for (int i = 0; i < 6; i++) {
        put(env, xy[2 * i], top);
        put(env, xy[2 * i + 1], start + i * digitWidth + (i / 2) * (digitWidth / 2));
    }
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_lanratra_ibraceletplus_aigoband_theme_dup_CustomWallpaperActivity_stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "native-lib stand-in");
}

/* Time position 0 right-down, 1 right-up, 2 left-down, 3 left-up, in preview pixels (uiWidth x uiHeight); a round
 * face (shape 0) keeps further from the edge. extra1..6 carry the time, top and bottom positions in watch pixels. */
JNIEXPORT jint JNICALL
Java_com_lanratra_ibraceletplus_aigoband_theme_dup_CustomWallpaperActivity_wallpaperGetTimePositionFromJNI(
        JNIEnv *env, jobject self, jintArray timeX, jintArray timeY, jintArray topX, jintArray topY,
        jintArray bottomX, jintArray bottomY, jintArray extra1, jintArray extra2, jintArray extra3, jintArray extra4,
        jintArray extra5, jintArray extra6, jint timePos, jint shape, jint watchWidth, jint watchHeight,
        jint uiWidth, jint uiHeight) {
    jint mx = uiWidth / (shape == 0 ? 5 : 8), my = uiHeight / (shape == 0 ? 5 : 8);
    jint w = uiWidth * 2 / 5, h = uiHeight / 5, icon = h / 2;
    jint right = timePos == 0 || timePos == 1, down = timePos == 0 || timePos == 2;
    jint x = right ? uiWidth - mx - w : mx;
    jint y = down ? uiHeight - my - h - icon : my + icon;
    put(env, timeX, x);
    put(env, timeY, y);
    put(env, topX, x);
    put(env, topY, y - icon);
    put(env, bottomX, x);
    put(env, bottomY, y + h);
    if (uiWidth > 0 && uiHeight > 0) {
        put(env, extra1, x * watchWidth / uiWidth);
        put(env, extra2, y * watchHeight / uiHeight);
        put(env, extra3, x * watchWidth / uiWidth);
        put(env, extra4, (y - icon) * watchHeight / uiHeight);
        put(env, extra5, x * watchWidth / uiWidth);
        put(env, extra6, (y + h) * watchHeight / uiHeight);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_lanratra_ibraceletplus_aigoband_theme_dup_CustomWallpaperActivity_wallpapergendataFromJNI(
        JNIEnv *env, jobject self, jbyteArray src, jbyteArray out, jint colorType, jint shape, jint width, jint height,
        jint reviewWidth, jint reviewHeight, jint unitWidth, jint timePos, jint above, jint below,
        jint red, jint green, jint blue) {
    return gendata(env, src, out, width, height);
}

/* The SDK's two classes declare the same methods with the digit layout: one body each, under both names. */
#define SDK_CLASS(NAME) \
JNIEXPORT jstring JNICALL Java_com_meltelio_sdk_ble_keepfit_service_##NAME##_stringFromJNI(JNIEnv *env, jobject self) { \
    return (*env)->NewStringUTF(env, "native-lib stand-in"); \
} \
JNIEXPORT jint JNICALL Java_com_meltelio_sdk_ble_keepfit_service_##NAME##_wallpaperGetTimePositionFromJNI( \
        JNIEnv *env, jobject self, jintArray h10y, jintArray h10x, jintArray h1y, jintArray h1x, jintArray m10y, \
        jintArray m10x, jintArray m1y, jintArray m1x, jintArray s10y, jintArray s10x, jintArray s1y, jintArray s1x, \
        jint left, jint top, jint areaWidth, jint styleId, jint digitWidth, jint digitHeight) { \
    jintArray xy[12] = {h10y, h10x, h1y, h1x, m10y, m10x, m1y, m1x, s10y, s10x, s1y, s1x}; \
    return digits(env, xy, left, top, areaWidth, digitWidth); \
} \
JNIEXPORT jint JNICALL Java_com_meltelio_sdk_ble_keepfit_service_##NAME##_wallpapergendataFromJNI( \
        JNIEnv *env, jobject self, jbyteArray src, jbyteArray out, jint colorModel, jint shape, jint width, \
        jint height, jint reviewWidth, jint reviewHeight, jint unitWidth, jint left, jint top, jint areaWidth, \
        jint zoomTime, jint zoomDate, jint frameSize) { \
    return gendata(env, src, out, width, height); \
}

SDK_CLASS(OtaDial)
SDK_CLASS(Ota)
