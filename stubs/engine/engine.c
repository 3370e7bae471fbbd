/*
 * Stand-in for the game engine's native side (Cocos2d-x with Lua), the host of com.telsanex.common:
 * the four native methods of utility. Each call is printed on one line, its name and its strings, to
 * standard output, or appended to the file that the environment variable ENGINE_LOG names.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void print_call(JNIEnv *env, const char *name, jstring first, jstring second) {
	const char *path = getenv("ENGINE_LOG");
	FILE *out = path ? fopen(path, "a") : stdout;
	if (out == NULL) {
		out = stdout;
	}
	const char *a = (*env)->GetStringUTFChars(env, first, NULL);
	fprintf(out, "%s %s", name, a);
	(*env)->ReleaseStringUTFChars(env, first, a);
	if (second != NULL) {
		const char *b = (*env)->GetStringUTFChars(env, second, NULL);
		fprintf(out, " %s", b);
		(*env)->ReleaseStringUTFChars(env, second, b);
	}
	fprintf(out, "\n");
	if (out == stdout) {
		fflush(out);
	} else {
		fclose(out);
	}
}

JNIEXPORT void JNICALL Java_com_telsanex_common_utility_nativeSetEventToLua(JNIEnv *env, jclass cls,
		jstring eventType, jstring params) {
	print_call(env, "nativeSetEventToLua", eventType, params);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_utility_nativeSetMachineCode(JNIEnv *env, jclass cls, jstring str) {
	print_call(env, "nativeSetMachineCode", str, NULL);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_utility_nativeSetPackageName(JNIEnv *env, jclass cls, jstring str) {
	print_call(env, "nativeSetPackageName", str, NULL);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_utility_nativeSetVersionName(JNIEnv *env, jclass cls, jstring str) {
	print_call(env, "nativeSetVersionName", str, NULL);
}
