/*
 * STAND-IN for the native UMT usage-log library (libum), which cannot be had. It keeps the usage
 * log for real: ndkUmtStart opens a log file in the store directory, each event is one line
 * "<unix time> <type> <key> <value>", ndkUmtEnd closes it. ndkUmtUpload hands the stored logs on
 * by moving them out of the store into "<store>.sent"; the metrics server they would go to is not
 * rebuilt. Built by the Maven build into target/native as libum.so.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

static FILE *logFile = NULL;
static char logPath[4096];
static int networkUse = 0;

static void copyString(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = '\0';
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jint JNICALL Java_com_fenlavo_tools_UMT_ndkUmtStart(JNIEnv *env, jobject self, jstring path, jstring serial)
{
	char dir[4000], ser[256];
	copyString(env, path, dir, sizeof dir);
	copyString(env, serial, ser, sizeof ser);
	if (logFile != NULL)
		fclose(logFile);
	snprintf(logPath, sizeof logPath, "%s/umt_%ld.log", dir, (long)time(NULL));
	logFile = fopen(logPath, "a");
	if (logFile == NULL)
		return -1;
	fprintf(logFile, "%ld START %s network=%d\n", (long)time(NULL), ser, networkUse);
	fflush(logFile);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenlavo_tools_UMT_ndkUmtEvent(JNIEnv *env, jobject self, jint type, jstring key, jstring value)
{
	char k[2048], v[2048];
	if (logFile == NULL)
		return -1;
	copyString(env, key, k, sizeof k);
	copyString(env, value, v, sizeof v);
	fprintf(logFile, "%ld %d %s %s\n", (long)time(NULL), (int)type, k, v);
	fflush(logFile);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fenlavo_tools_UMT_ndkUmtEnd(JNIEnv *env, jobject self)
{
	if (logFile == NULL)
		return -1;
	fprintf(logFile, "%ld END\n", (long)time(NULL));
	fclose(logFile);
	logFile = NULL;
	logPath[0] = '\0';
	return 0;
}

/* Moves every finished log of the store to "<store>.sent"; -1 when there is none to send. */
JNIEXPORT jint JNICALL Java_com_fenlavo_tools_UMT_ndkUmtUpload(JNIEnv *env, jobject self, jstring path, jstring appName)
{
	char dir[2000], sent[2100], from[4200], to[4200];
	int moved = 0;
	copyString(env, path, dir, sizeof dir);
	DIR *d = opendir(dir);
	if (d == NULL)
		return -1;
	snprintf(sent, sizeof sent, "%s.sent", dir);
	mkdir(sent, 0700);
	struct dirent *e;
	while ((e = readdir(d)) != NULL) {
		if (strncmp(e->d_name, "umt_", 4) != 0)
			continue;
		snprintf(from, sizeof from, "%s/%s", dir, e->d_name);
		if (strcmp(from, logPath) == 0)
			continue;
		snprintf(to, sizeof to, "%s/%s", sent, e->d_name);
		if (rename(from, to) == 0)
			moved++;
	}
	closedir(d);
	return moved > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_fenlavo_tools_UMT_ndkUmtNetworkUse(JNIEnv *env, jobject self, jint flag)
{
	networkUse = flag;
	return 0;
}
