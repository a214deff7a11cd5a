/* Stand-in for the game's native library libgame.so (the C++ game and the Cocos2d-x engine, not
 * rebuilt here): it implements the one native that the Java code calls, nativeDll.nLoginNve. */
#include <jni.h>
#include <stdio.h>

static const char *field(JNIEnv *env, jobject actor, const char *name, jstring *value)
{
	jclass cls = (*env)->GetObjectClass(env, actor);
	jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
	*value = (jstring) (*env)->GetObjectField(env, actor, id);
	return *value ? (*env)->GetStringUTFChars(env, *value, NULL) : NULL;
}

/* Writes the actor's token and sign on one line; answers whether both are set. */
JNIEXPORT jboolean JNICALL Java_com_dordania_wzzhuc_nativeDll_nLoginNve(JNIEnv *env, jclass cls, jobject actor)
{
	jstring token, sign;
	const char *t = field(env, actor, "sToken", &token);
	const char *s = field(env, actor, "sSign", &sign);
	jboolean ok = t && *t && s && *s;

	fprintf(stderr, "nLoginNve: token=%s sign=%s\n", t ? t : "(null)", s ? s : "(null)");
	fflush(stderr);
	if (t)
		(*env)->ReleaseStringUTFChars(env, token, t);
	if (s)
		(*env)->ReleaseStringUTFChars(env, sign, s);
	return ok;
}
