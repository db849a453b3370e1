/*
 * The native part of mellevex.util.DirHash (libDirHashNative.so): the hashed folder of a source
 * folder and the link from the source folder to it.
 *
 * The hashed relative path of a source "a/b/" is "hh/hh/a%2Fb/": two levels named by bytes of
 * the FNV-1a hash of the source, then the whole source with '/' and '%' written as %2F and %25,
 * so that each source has a folder of its own.
 */
#include <jni.h>
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static void throwError(JNIEnv *env, const char *what, const char *path)
{
  char msg[PATH_MAX + 256];
  snprintf(msg, sizeof msg, "DirHash.%s: %s: %s", what, path, strerror(errno));
  (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), msg);
}

/* base + the hashed relative path of source, in a new buffer */
static char *hashedPath(const char *base, const char *source)
{
  size_t n = strlen(source), len = strlen(base);
  unsigned int h = 2166136261u;
  size_t i;
  char *out;

  while (n > 0 && source[n - 1] == '/')
    n--;
  for (i = 0; i < n; i++) {
    h ^= (unsigned char)source[i];
    h *= 16777619u;
  }
  out = malloc(len + 3 * n + 8);
  memcpy(out, base, len);
  len += sprintf(out + len, "%02x/%02x/", h & 0xff, (h >> 8) & 0xff);
  for (i = 0; i < n; i++) {
    if (source[i] == '/' || source[i] == '%')
      len += sprintf(out + len, "%%%02X", source[i]);
    else
      out[len++] = source[i];
  }
  strcpy(out + len, "/");
  return out;
}

/* base + source without its trailing slashes, in a new buffer */
static char *linkPath(const char *base, const char *source)
{
  char *out = malloc(strlen(base) + strlen(source) + 1);
  size_t n;

  strcpy(out, base);
  strcat(out, source);
  n = strlen(out);
  while (n > 1 && out[n - 1] == '/')
    out[--n] = 0;
  return out;
}

/* makes the folder and its parents; 0 on success */
static int mkdirs(const char *path)
{
  char *p = strdup(path), *s;
  int rc = 0;

  for (s = p + 1; rc == 0 && *s; s++) {
    if (*s == '/' && s[1] != 0) {
      *s = 0;
      if (mkdir(p, 0777) != 0 && errno != EEXIST)
        rc = -1;
      *s = '/';
    }
  }
  if (rc == 0 && mkdir(p, 0777) != 0 && errno != EEXIST)
    rc = -1;
  free(p);
  return rc;
}

JNIEXPORT jstring JNICALL Java_mellevex_util_DirHash_hash(JNIEnv *env, jclass cls, jstring jsource)
{
  const char *source = (*env)->GetStringUTFChars(env, jsource, NULL);
  char *hashed = hashedPath("", source);
  jstring result = (*env)->NewStringUTF(env, hashed);

  free(hashed);
  (*env)->ReleaseStringUTFChars(env, jsource, source);
  return result;
}

/* makes system/hashed(source) and, with a root, the link root/source to it */
JNIEXPORT void JNICALL Java_mellevex_util_DirHash_createDir(JNIEnv *env, jclass cls,
    jstring jroot, jstring jsystem, jstring jsource)
{
  const char *system = (*env)->GetStringUTFChars(env, jsystem, NULL);
  const char *source = (*env)->GetStringUTFChars(env, jsource, NULL);
  const char *root = jroot ? (*env)->GetStringUTFChars(env, jroot, NULL) : NULL;
  char *hashed = hashedPath(system, source);
  char target[PATH_MAX];
  struct stat st;

  if (mkdirs(hashed) != 0 || realpath(hashed, target) == NULL) {
    throwError(env, "createDir", hashed);
  } else if (root) {
    char *link = linkPath(root, source);
    char *slash = strrchr(link, '/');

    *slash = 0;
    if (mkdirs(link) != 0) {
      throwError(env, "createDir", link);
    } else {
      *slash = '/';
      if (lstat(link, &st) == 0 && S_ISLNK(st.st_mode))
        unlink(link);
      if (symlink(target, link) != 0)
        throwError(env, "createDir", link);
    }
    free(link);
  }
  free(hashed);
  if (root)
    (*env)->ReleaseStringUTFChars(env, jroot, root);
  (*env)->ReleaseStringUTFChars(env, jsource, source);
  (*env)->ReleaseStringUTFChars(env, jsystem, system);
}

/*
 * undoes createDir: removes the link root/source, then the hashed folder and its two hash
 * levels where they are empty
 */
JNIEXPORT void JNICALL Java_mellevex_util_DirHash_removeDir(JNIEnv *env, jclass cls,
    jstring jroot, jstring jsystem, jstring jsource)
{
  const char *system = (*env)->GetStringUTFChars(env, jsystem, NULL);
  const char *source = (*env)->GetStringUTFChars(env, jsource, NULL);
  char *hashed = hashedPath(system, source);
  struct stat st;
  int i;

  if (jroot) {
    const char *root = (*env)->GetStringUTFChars(env, jroot, NULL);
    char *link = linkPath(root, source);

    if (lstat(link, &st) == 0 && S_ISLNK(st.st_mode))
      unlink(link);
    free(link);
    (*env)->ReleaseStringUTFChars(env, jroot, root);
  }
  for (i = 0; i < 3; i++) {
    hashed[strlen(hashed) - 1] = 0;
    rmdir(hashed);
    *(strrchr(hashed, '/') + 1) = 0;
  }
  free(hashed);
  (*env)->ReleaseStringUTFChars(env, jsource, source);
  (*env)->ReleaseStringUTFChars(env, jsystem, system);
}
