/*
 * Stand-in for the game's native side: the five JNI methods of
 * com.privotec.mobile.services.ActionUtilsWrapperJni. Each prints one line naming the call and its
 * arguments through Java's System.out (so a test can capture it with System.setOut);
 * onChartboostLoad answers the `success` it was given.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux actionutils.c -o libactionutils.so
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Prints text with System.out.println(String). */
static void println(JNIEnv *env, const char *text)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	if (sys == NULL) return;
	jfieldID outId = (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;");
	if (outId == NULL) return;
	jobject out = (*env)->GetStaticObjectField(env, sys, outId);
	jclass ps = (*env)->GetObjectClass(env, out);
	jmethodID mid = (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V");
	if (mid == NULL) return;
	jstring s = (*env)->NewStringUTF(env, text);
	if (s == NULL) return;
	(*env)->CallVoidMethod(env, out, mid, s);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, ps);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, sys);
}

/* Prints "native NAME(location=..., rest)"; rest may be NULL. A null location prints as null. */
static void printLocationCall(JNIEnv *env, const char *name, jstring location, const char *rest)
{
	const char *loc = location != NULL ? (*env)->GetStringUTFChars(env, location, NULL) : NULL;
	const char *shown = loc != NULL ? loc : "null";
	size_t len = strlen(name) + strlen(shown) + (rest != NULL ? strlen(rest) : 0) + 40;
	char *line = malloc(len);
	if (line != NULL) {
		snprintf(line, len, "native %s(location=%s%s%s)", name, shown,
		         rest != NULL ? ", " : "", rest != NULL ? rest : "");
		println(env, line);
		free(line);
	}
	if (loc != NULL) (*env)->ReleaseStringUTFChars(env, location, loc);
}

JNIEXPORT void JNICALL
Java_com_privotec_mobile_services_ActionUtilsWrapperJni_onInterstitialAdReceived(JNIEnv *env, jobject self,
                                                                                 jboolean success)
{
	(void) self;
	println(env, success ? "native onInterstitialAdReceived(success=true)"
	                     : "native onInterstitialAdReceived(success=false)");
}

JNIEXPORT void JNICALL
Java_com_privotec_mobile_services_ActionUtilsWrapperJni_onInterstitialAdClose(JNIEnv *env, jobject self)
{
	(void) self;
	println(env, "native onInterstitialAdClose()");
}

JNIEXPORT void JNICALL
Java_com_privotec_mobile_services_ActionUtilsWrapperJni_onChartboostCached(JNIEnv *env, jobject self,
                                                                           jstring location)
{
	(void) self;
	printLocationCall(env, "onChartboostCached", location, NULL);
}

JNIEXPORT jboolean JNICALL
Java_com_privotec_mobile_services_ActionUtilsWrapperJni_onChartboostLoad(JNIEnv *env, jobject self,
                                                                         jstring location, jboolean success)
{
	(void) self;
	printLocationCall(env, "onChartboostLoad", location, success ? "success=true" : "success=false");
	return success ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_privotec_mobile_services_ActionUtilsWrapperJni_onChartboostClose(JNIEnv *env, jobject self,
                                                                          jstring location)
{
	(void) self;
	printLocationCall(env, "onChartboostClose", location, NULL);
}
