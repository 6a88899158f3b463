/*
 * Stand-in for libScanPay, the maker's native card detector and reader, which can't be had here.
 * It recognises nothing: a corner of the card guide counts as seen where the frame is bright, and
 * the card before the camera is told by the system properties scanpay.card.number and
 * scanpay.card.date ("MM/YY"). Built by the Maven build with gcc for this machine.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define CARD_WIDTH 445
#define CARD_HEIGHT 276
#define CORNER 16
#define BRIGHT 128

static int previewWidth, previewHeight;
static unsigned char *luma;
static unsigned char card[CARD_WIDTH * CARD_HEIGHT];
static jchar corners;
static int found;
static char number[32], date[16];

/* The guide is the card-sized area in the middle of the frame. */
static int guideLeft(void) { return (previewWidth - CARD_WIDTH) / 2; }
static int guideTop(void) { return (previewHeight - CARD_HEIGHT) / 2; }

static int bright(int left, int top)
{
	long sum = 0;
	for (int y = top; y < top + CORNER; y++)
		for (int x = left; x < left + CORNER; x++)
			sum += luma[y * previewWidth + x];
	return sum / (CORNER * CORNER) >= BRIGHT;
}

/* Copies a system property into out; false when it is unset or empty. */
static int property(JNIEnv *env, const char *name, char *out, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
	out[0] = 0;
	if (value == NULL)
		return 0;
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	strncpy(out, chars, size - 1);
	out[size - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return out[0] != 0;
}

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_release(JNIEnv *env, jclass cls)
{
	free(luma);
	luma = NULL;
	corners = 0;
	found = 0;
	number[0] = date[0] = 0;
}

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_initSPCardDectector(JNIEnv *env, jclass cls,
	jint screenWidth, jint screenHeight, jint width, jint height, jfloat density, jstring modelPath)
{
	Java_scanpay_it_engine_SPNativeEngine_release(env, cls);
	previewWidth = width;
	previewHeight = height;
	luma = calloc((size_t)width * height, 1);
}

/* The frame is NV21: its first width * height bytes are the luma plane. */
JNIEXPORT jchar JNICALL Java_scanpay_it_engine_SPNativeEngine_detectCard(JNIEnv *env, jclass cls,
	jbyteArray data, jint width, jint height, jchar orientation)
{
	corners = 0;
	if (luma == NULL || width != previewWidth || height != previewHeight
		|| (*env)->GetArrayLength(env, data) < width * height)
		return 0;
	(*env)->GetByteArrayRegion(env, data, 0, width * height, (jbyte *)luma);

	int left = guideLeft(), top = guideTop();
	int right = left + CARD_WIDTH - CORNER, bottom = top + CARD_HEIGHT - CORNER;
	if (bright(left, top))
		corners |= 0x80;
	if (bright(right, top))
		corners |= 0x10;
	if (bright(left, bottom))
		corners |= 0x40;
	if (bright(right, bottom))
		corners |= 0x20;
	return corners;
}

JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_wrapCard(JNIEnv *env, jclass cls)
{
	if (luma == NULL)
		return;
	for (int y = 0; y < CARD_HEIGHT; y++)
		memcpy(card + y * CARD_WIDTH, luma + (guideTop() + y) * previewWidth + guideLeft(), CARD_WIDTH);
}

JNIEXPORT jboolean JNICALL Java_scanpay_it_engine_SPNativeEngine_scanCard(JNIEnv *env, jclass cls)
{
	if (corners != 0xF0 || !property(env, "scanpay.card.number", number, sizeof number))
		return JNI_FALSE;
	property(env, "scanpay.card.date", date, sizeof date);
	found = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_scanpay_it_engine_SPNativeEngine_isCardFound(JNIEnv *env, jclass cls)
{
	return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_scanpay_it_engine_SPNativeEngine_getCardNumber(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, number);
}

JNIEXPORT jstring JNICALL Java_scanpay_it_engine_SPNativeEngine_getDateNumber(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, date);
}

/* The wrapped card as opaque grey ARGB pixels, row after row. */
JNIEXPORT void JNICALL Java_scanpay_it_engine_SPNativeEngine_getImageWrap(JNIEnv *env, jclass cls, jintArray pixels)
{
	jsize count = (*env)->GetArrayLength(env, pixels);
	if (count > CARD_WIDTH * CARD_HEIGHT)
		count = CARD_WIDTH * CARD_HEIGHT;
	jint *argb = malloc(count * sizeof(jint));
	for (jsize i = 0; i < count; i++)
		argb[i] = (jint)(0xFF000000u | card[i] << 16 | card[i] << 8 | card[i]);
	(*env)->SetIntArrayRegion(env, pixels, 0, count, argb);
	free(argb);
}
