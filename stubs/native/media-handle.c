/*
 * Stand-in for the app's native ffmpeg library 'media-handle' (libmedia-handle.so) on a Linux host:
 * FFmpegCmd.handle(String[]) runs the command (Debian's ffmpeg, by name on PATH) in a child process
 * and returns its exit code (127 when it cannot be run, -1 when fork fails).
 */
#include <jni.h>
#include <errno.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>

JNIEXPORT jint JNICALL Java_dr_warwings2_baek_ffmpeg_FFmpegCmd_handle(JNIEnv *env, jclass cls, jobjectArray cmds) {
    jsize n = cmds ? (*env)->GetArrayLength(env, cmds) : 0;
    if (n <= 0) return -1;
    char **argv = calloc((size_t) n + 1, sizeof(char *));
    if (!argv) return -1;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmds, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        argv[i] = strdup(c ? c : "");
        if (c) (*env)->ReleaseStringUTFChars(env, s, c);
        if (s) (*env)->DeleteLocalRef(env, s);
    }
    pid_t pid = fork();
    if (pid == 0) {
        /* child: no stdin; stdout goes to stderr (the JVM's stdout is surefire's channel) */
        int fd = open("/dev/null", O_RDONLY);
        if (fd >= 0) { dup2(fd, 0); close(fd); }
        dup2(2, 1);
        execvp(argv[0], argv);
        _exit(127);
    }
    int status = 0, rc = -1;
    pid_t w = -1;
    if (pid > 0) while ((w = waitpid(pid, &status, 0)) < 0 && errno == EINTR) {}
    if (pid > 0 && w == pid)
        rc = WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
    for (jsize i = 0; i < n; i++) free(argv[i]);
    free(argv);
    return rc;
}
