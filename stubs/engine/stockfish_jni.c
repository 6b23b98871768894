/*
 * stockfish_jni.c - stand-in JNI bridge for the app's native engine library (libstockfish.so).
 * It implements Stockfish.main() and Stockfish.uciloop(String) by handing the UCI commands on to
 * Debian's stockfish binary (/usr/games/stockfish, or $STOCKFISH_PATH), run as a child process
 * over pipes. The process starts on first need and keeps running across calls.
 *
 * uciloop(cmd) queues a command; "quit" ends the engine process and clears the queue instead.
 * main() takes the queued commands one by one, runs each on the engine and calls
 * onSFResponse(String) with one answer per command, the way the Java side expects them:
 *   uci -> "uciok", isready -> "readyok", ucinewgame / setoption ... -> "",
 *   position ... -> "posok", go ... -> "bestmove <move>" (any " ponder ..." part dropped).
 * onSFResponse may queue the next command (re-entrantly). When an answer queues nothing before
 * the bestmove, main() answers "" once more; it returns after the bestmove answer, or when
 * nothing is queued even after that extra "".
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            stubs/engine/stockfish_jni.c -o target/native/libstockfish.so
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

struct cmd { struct cmd *next; char text[]; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;   /* guards everything below */
static struct cmd *q_head, *q_tail;                         /* queued commands, FIFO */
static pid_t eng_pid = -1;                                  /* engine process, -1 if none */
static int eng_in = -1;                                     /* engine's stdin (write end) */
static FILE *eng_out;                                       /* engine's stdout (read end) */
static char *line;                                          /* last line read (getline buffer) */
static size_t line_cap;
static int in_main;                                         /* main() is running */
static unsigned quit_count;                                 /* bumped by every "quit" */

/* true if s starts with the word w (followed by a space or the end) */
static int starts_word(const char *s, const char *w)
{
    size_t n = strlen(w);
    return strncmp(s, w, n) == 0 && (s[n] == '\0' || s[n] == ' ');
}

static void queue_push(const char *s)
{
    size_t n = strlen(s);
    struct cmd *c = malloc(sizeof *c + n + 1);
    if (!c) return;
    c->next = NULL;
    memcpy(c->text, s, n + 1);
    if (q_tail) q_tail->next = c; else q_head = c;
    q_tail = c;
}

static struct cmd *queue_pop(void)
{
    struct cmd *c = q_head;
    if (c && !(q_head = c->next)) q_tail = NULL;
    return c;
}

static void queue_clear(void)
{
    struct cmd *c;
    while ((c = queue_pop())) free(c);
}

static int send_line(const char *s)
{
    size_t n = strlen(s), off = 0;
    char *buf = malloc(n + 1);
    if (!buf) return -1;
    memcpy(buf, s, n);
    buf[n++] = '\n';
    while (off < n) {
        ssize_t w = write(eng_in, buf + off, n - off);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) { free(buf); return -1; }
        off += (size_t)w;
    }
    free(buf);
    return 0;
}

/* Reads engine lines until one starts with the word w; returns it (without line end), NULL at end. */
static const char *wait_for(const char *w)
{
    ssize_t n;
    while ((n = getline(&line, &line_cap, eng_out)) >= 0) {
        while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r')) line[--n] = '\0';
        if (starts_word(line, w)) return line;
    }
    return NULL;
}

static void engine_stop(void)
{
    if (eng_pid < 0) return;
    send_line("quit");
    close(eng_in);
    fclose(eng_out);
    while (waitpid(eng_pid, NULL, 0) < 0 && errno == EINTR) {}
    eng_pid = -1;
    eng_in = -1;
    eng_out = NULL;
}

static int engine_start(void)
{
    if (eng_pid >= 0) return 0;
    const char *path = getenv("STOCKFISH_PATH");
    if (!path || !*path) path = "/usr/games/stockfish";

    int to[2], from[2];                          /* O_CLOEXEC: no other child inherits them */
    if (pipe2(to, O_CLOEXEC)) { perror("stockfish_jni: pipe"); return -1; }
    if (pipe2(from, O_CLOEXEC)) { perror("stockfish_jni: pipe"); close(to[0]); close(to[1]); return -1; }

    posix_spawn_file_actions_t fa;               /* fork/exec in one call, safe in a JVM */
    posix_spawnattr_t at;
    sigset_t none;
    sigemptyset(&none);
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_adddup2(&fa, to[0], STDIN_FILENO);
    posix_spawn_file_actions_adddup2(&fa, from[1], STDOUT_FILENO);
    posix_spawnattr_init(&at);
    posix_spawnattr_setsigmask(&at, &none);
    posix_spawnattr_setflags(&at, POSIX_SPAWN_SETSIGMASK);
    char *argv[] = { (char *)path, NULL };
    pid_t pid;
    int rc = posix_spawn(&pid, path, &fa, &at, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    posix_spawnattr_destroy(&at);
    close(to[0]);
    close(from[1]);

    if (rc != 0 || !(eng_out = fdopen(from[0], "r"))) {
        fprintf(stderr, "stockfish_jni: cannot start %s: %s\n", path, strerror(rc ? rc : errno));
        close(to[1]);
        close(from[0]);
        if (rc == 0) { kill(pid, SIGKILL); waitpid(pid, NULL, 0); }
        return -1;
    }
    eng_pid = pid;
    eng_in = to[1];
    return 0;
}

/* Runs one command on the engine and writes its answer to ans. Returns -1 if the engine failed. */
static int execute(const char *cmd, char *ans, size_t size)
{
    const char *l;
    char word[16] = "";
    sscanf(cmd, "%15s", word);
    ans[0] = '\0';

    if (engine_start() || send_line(cmd)) return -1;
    if (strcmp(word, "uci") == 0) {
        if (!wait_for("uciok")) return -1;
        snprintf(ans, size, "uciok");
    } else if (strcmp(word, "isready") == 0) {
        if (!wait_for("readyok")) return -1;
        snprintf(ans, size, "readyok");
    } else if (strcmp(word, "go") == 0) {
        if (!(l = wait_for("bestmove"))) return -1;
        const char *p = strstr(l, " ponder");
        snprintf(ans, size, "%.*s", (int)(p ? (size_t)(p - l) : strlen(l)), l);
    } else {                                     /* no answer from the engine: sync with isready */
        if (send_line("isready") || !wait_for("readyok")) return -1;
        if (strcmp(word, "position") == 0) snprintf(ans, size, "posok");
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_rb0815_chessdroid_Stockfish_uciloop(JNIEnv *env, jobject self, jstring input)
{
    (void)self;
    if (!input) return;
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    if (!s) return;                              /* OutOfMemoryError pending */
    pthread_mutex_lock(&lock);
    if (strcmp(s, "quit") == 0) {
        queue_clear();
        engine_stop();
        quit_count++;
    } else {
        queue_push(s);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, input, s);
}

JNIEXPORT void JNICALL Java_com_rb0815_chessdroid_Stockfish_main(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onSFResponse", "(Ljava/lang/String;)V");
    (*env)->DeleteLocalRef(env, cls);
    if (!mid) return;                            /* NoSuchMethodError pending */

    pthread_mutex_lock(&lock);
    if (in_main) { pthread_mutex_unlock(&lock); return; }
    in_main = 1;
    unsigned quits = quit_count;
    int answered = 0, extra = 0;
    char ans[128];

    for (;;) {
        struct cmd *c = queue_pop();
        if (c) {
            int rc = execute(c->text, ans, sizeof ans);
            if (rc) fprintf(stderr, "stockfish_jni: engine failed on \"%s\"\n", c->text);
            free(c);
            if (rc) { engine_stop(); break; }
            extra = 0;
        } else if (answered && !extra) {         /* nothing queued before the bestmove: "" once more */
            ans[0] = '\0';
            extra = 1;
        } else {
            break;
        }

        pthread_mutex_unlock(&lock);             /* onSFResponse may call uciloop */
        jstring js = (*env)->NewStringUTF(env, ans);
        if (js) {
            (*env)->CallVoidMethod(env, self, mid, js);
            (*env)->DeleteLocalRef(env, js);
        }
        pthread_mutex_lock(&lock);
        answered = 1;
        if (!js || (*env)->ExceptionCheck(env) || starts_word(ans, "bestmove") || quits != quit_count)
            break;
    }
    in_main = 0;
    pthread_mutex_unlock(&lock);
}
