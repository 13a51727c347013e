/*
 * Stand-in for the band maker's "native-lib" (its watch-face generator), written for this project: the real library
 * is not available. The build compiles it with the machine's gcc into target/native/libnative-lib.so, and the tests'
 * JVM finds it through -Djava.library.path. It holds the JNI functions of the two native methods that
 * theme/dup/CustomWallpaperActivity calls:
 *  - wallpaperGetTimePositionFromJNI: positions worked out from the sizes given (the time block, the icons above and
 *    below it), one value into element 0 of each array;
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

/* Time position 0 right-down, 1 right-up, 2 left-down, 3 left-up, in preview pixels (uiWidth x uiHeight); a round
 * face (shape 0) keeps further from the edge. */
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
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_lanratra_ibraceletplus_aigoband_theme_dup_CustomWallpaperActivity_wallpapergendataFromJNI(
        JNIEnv *env, jobject self, jbyteArray src, jbyteArray out, jint colorType, jint shape, jint width, jint height,
        jint reviewWidth, jint reviewHeight, jint unitWidth, jint timePos, jint above, jint below,
        jint red, jint green, jint blue) {
    return gendata(env, src, out, width, height);
}
