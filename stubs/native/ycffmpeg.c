/*
 * Stand-in for the native media library "ycffmpeg" (the original bundles its own ffmpeg build).
 * It hands the work on to Debian's /usr/bin/ffmpeg and /usr/bin/ffprobe, run as child processes:
 *   FFmpegKit.run(argv)            runs ffmpeg with the given arguments (argv[0] is "ffmpeg"),
 *                                  never reading stdin and logging errors only; returns its exit
 *                                  status (0 = success).
 *   FFmpegKit.getVideoInfo(path, out) reads the first video stream with ffprobe:
 *                                  out[1] = duration in ms, out[2] = clockwise rotation in degrees
 *                                  (0/90/180/270), out[3] = stored width, out[4] = stored height;
 *                                  out[0] is left as it is. Returns 0, or -1 when unreadable.
 *   FFmpegProcess.process(src, dst, callback)  decodes src upright into RGBA frames, lets the
 *                                  callback change each frame in its buffer, and encodes the
 *                                  result into the raw H.264 stream dst. Returns 0 on success.
 *   X264Compress.*                 one recording session: NV21 preview frames are piped into an
 *                                  ffmpeg that turns them upright (camera orientation, mirrored for
 *                                  the front camera), fills the output size and writes raw H.264
 *                                  (20 frames a second, the recorder's frame spacing); audio
 *                                  buffers are appended as they are to the PCM file.
 * Plain C on POSIX (posix_spawn), nothing specific to a CPU.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define FFMPEG "/usr/bin/ffmpeg"
#define FFPROBE "/usr/bin/ffprobe"

extern char **environ;

/* Starts argv[0] with stdin from in_fd (or /dev/null) and stdout to out_fd (or inherited). */
static pid_t spawn(char *const argv[], int in_fd, int out_fd) {
    posix_spawn_file_actions_t actions;
    pid_t pid;
    posix_spawn_file_actions_init(&actions);
    if (in_fd >= 0) {
        posix_spawn_file_actions_adddup2(&actions, in_fd, 0);
    } else {
        posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    }
    if (out_fd >= 0) {
        posix_spawn_file_actions_adddup2(&actions, out_fd, 1);
    }
    int rc = posix_spawn(&pid, argv[0], &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    return rc == 0 ? pid : -1;
}

static int wait_exit(pid_t pid) {
    int status;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) {
            return -1;
        }
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

static int read_full(int fd, void *buffer, size_t size) {
    size_t done = 0;
    while (done < size) {
        ssize_t n = read(fd, (char *) buffer + done, size - done);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        done += (size_t) n;
    }
    return 0;
}

/* The writing ends are sockets, so a reader that went away gives an error instead of SIGPIPE. */
static int send_full(int fd, const void *buffer, size_t size) {
    size_t done = 0;
    while (done < size) {
        ssize_t n = send(fd, (const char *) buffer + done, size - done, MSG_NOSIGNAL);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            return -1;
        }
        done += (size_t) n;
    }
    return 0;
}

/* A connected pair: [0] for the side we read from, [1] for the side we write to. */
static int stream_pair(int fds[2]) {
    return socketpair(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0, fds);
}

struct video_info {
    int width, height, duration_ms, rotation, frames;
    double fps;
};

/* Runs ffprobe on the first video stream; 0 when a size was found. */
static int probe(const char *path, struct video_info *info) {
    char *argv[] = {FFPROBE, "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height,r_frame_rate,nb_frames:stream_tags=rotate:stream_side_data=rotation:format=duration",
                    "-of", "default=noprint_wrappers=1", (char *) path, NULL};
    int fds[2];
    char text[8192];
    size_t length = 0;
    double duration = 0, ccw = 0;
    int tag_rotate = -1, num = 0, den = 1;
    memset(info, 0, sizeof(*info));
    if (stream_pair(fds) != 0) {
        return -1;
    }
    pid_t pid = spawn(argv, -1, fds[1]);
    close(fds[1]);
    if (pid < 0) {
        close(fds[0]);
        return -1;
    }
    for (;;) {
        ssize_t n = read(fds[0], text + length, sizeof(text) - 1 - length);
        if (n < 0 && errno == EINTR) {
            continue;
        }
        if (n <= 0) {
            break;
        }
        length += (size_t) n;
        if (length == sizeof(text) - 1) {
            break;
        }
    }
    close(fds[0]);
    text[length] = '\0';
    if (wait_exit(pid) != 0) {
        return -1;
    }
    for (char *line = strtok(text, "\n"); line != NULL; line = strtok(NULL, "\n")) {
        if (sscanf(line, "width=%d", &info->width) == 1 || sscanf(line, "height=%d", &info->height) == 1 ||
            sscanf(line, "nb_frames=%d", &info->frames) == 1 || sscanf(line, "duration=%lf", &duration) == 1 ||
            sscanf(line, "TAG:rotate=%d", &tag_rotate) == 1 || sscanf(line, "rotation=%lf", &ccw) == 1) {
            continue;
        }
        sscanf(line, "r_frame_rate=%d/%d", &num, &den);
    }
    info->fps = (num > 0 && den > 0) ? (double) num / den : 25.0;
    info->duration_ms = (int) (duration * 1000 + 0.5);
    /* ffprobe's display-matrix rotation is counter-clockwise; the old rotate tag is clockwise. */
    int rotation = tag_rotate >= 0 ? tag_rotate : (int) (-ccw);
    info->rotation = ((rotation % 360) + 360) % 360;
    if (info->frames <= 0) {
        info->frames = (int) (duration * info->fps + 0.5);
    }
    return info->width > 0 && info->height > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_dravidor_client_android_camera_jni_FFmpegKit_run(JNIEnv *env, jclass clazz, jobjectArray commands) {
    jsize count = commands == NULL ? 0 : (*env)->GetArrayLength(env, commands);
    if (count < 1) {
        return -1;
    }
    char **argv = calloc((size_t) count + 5, sizeof(char *));
    int argc = 0;
    argv[argc++] = strdup(FFMPEG);
    argv[argc++] = strdup("-nostdin");
    argv[argc++] = strdup("-hide_banner");
    argv[argc++] = strdup("-loglevel");
    argv[argc++] = strdup("error");
    for (jsize i = 1; i < count; i++) {
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, commands, i);
        if (item == NULL) {
            continue;
        }
        const char *chars = (*env)->GetStringUTFChars(env, item, NULL);
        if (chars[0] != '\0') {
            argv[argc++] = strdup(chars);
        }
        (*env)->ReleaseStringUTFChars(env, item, chars);
        (*env)->DeleteLocalRef(env, item);
    }
    pid_t pid = spawn(argv, -1, -1);
    int result = pid < 0 ? -1 : wait_exit(pid);
    for (int i = 0; i < argc; i++) {
        free(argv[i]);
    }
    free(argv);
    return result;
}

JNIEXPORT jint JNICALL
Java_dravidor_client_android_camera_jni_FFmpegKit_getVideoInfo(JNIEnv *env, jclass clazz, jstring path,
                                                               jintArray out) {
    struct video_info info;
    if (path == NULL || out == NULL || (*env)->GetArrayLength(env, out) < 5) {
        return -1;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int rc = probe(chars, &info);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    if (rc != 0) {
        return -1;
    }
    jint values[4] = {info.duration_ms, info.rotation, info.width, info.height};
    (*env)->SetIntArrayRegion(env, out, 1, 4, values);
    return 0;
}

JNIEXPORT jint JNICALL
Java_dravidor_client_android_camera_jni_FFmpegProcess_process(JNIEnv *env, jclass clazz, jstring source,
                                                              jstring target, jobject callback) {
    struct video_info info;
    char size[32], rate[32];
    int result = -1;
    if (source == NULL || target == NULL || callback == NULL) {
        return -1;
    }
    const char *src = (*env)->GetStringUTFChars(env, source, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, target, NULL);
    if (probe(src, &info) != 0) {
        goto release;
    }
    /* ffmpeg turns the decoded frames upright, so a quarter turn swaps the sides. */
    int width = (info.rotation == 90 || info.rotation == 270) ? info.height : info.width;
    int height = (info.rotation == 90 || info.rotation == 270) ? info.width : info.height;
    jclass callback_class = (*env)->GetObjectClass(env, callback);
    jmethodID on_prepare = (*env)->GetMethodID(env, callback_class, "onPrepare", "(IIIII)[I");
    jmethodID on_frame = (*env)->GetMethodID(env, callback_class, "onFrameAvailable", "(II)Z");
    if (on_prepare == NULL || on_frame == NULL) {
        goto release;
    }
    jintArray buffer = (jintArray) (*env)->CallObjectMethod(env, callback, on_prepare, width, height, info.frames,
                                                            info.duration_ms, width * height);
    if ((*env)->ExceptionCheck(env) || buffer == NULL || (*env)->GetArrayLength(env, buffer) < width * height) {
        goto release;
    }
    snprintf(size, sizeof(size), "%dx%d", width, height);
    snprintf(rate, sizeof(rate), "%.3f", info.fps);
    char *decode_argv[] = {FFMPEG, "-nostdin", "-v", "error", "-i", (char *) src, "-an", "-f", "rawvideo",
                           "-pix_fmt", "rgba", "pipe:1", NULL};
    char *encode_argv[] = {FFMPEG, "-nostdin", "-v", "error", "-y", "-f", "rawvideo", "-pix_fmt", "rgba",
                           "-s", size, "-r", rate, "-i", "pipe:0", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                           "-f", "h264", (char *) dst, NULL};
    int decode_fds[2], encode_fds[2];
    if (stream_pair(decode_fds) != 0) {
        goto release;
    }
    if (stream_pair(encode_fds) != 0) {
        close(decode_fds[0]);
        close(decode_fds[1]);
        goto release;
    }
    pid_t decoder = spawn(decode_argv, -1, decode_fds[1]);
    close(decode_fds[1]);
    /* The encoder reads from encode_fds[0]; we write into encode_fds[1]. */
    pid_t encoder = spawn(encode_argv, encode_fds[0], -1);
    close(encode_fds[0]);
    size_t frame_bytes = (size_t) width * height * 4;
    unsigned char *frame = malloc(frame_bytes);
    int ok = decoder > 0 && encoder > 0 && frame != NULL;
    for (int index = 0; ok; index++) {
        if (read_full(decode_fds[0], frame, frame_bytes) != 0) {
            break;
        }
        (*env)->SetIntArrayRegion(env, buffer, 0, width * height, (const jint *) frame);
        jboolean go_on = (*env)->CallBooleanMethod(env, callback, on_frame, index, (jint) (index * 1000 / info.fps));
        if ((*env)->ExceptionCheck(env) || !go_on) {
            ok = 0;
            break;
        }
        (*env)->GetIntArrayRegion(env, buffer, 0, width * height, (jint *) frame);
        if (send_full(encode_fds[1], frame, frame_bytes) != 0) {
            ok = 0;
        }
    }
    free(frame);
    close(decode_fds[0]);
    close(encode_fds[1]);
    int decode_status = decoder > 0 ? wait_exit(decoder) : -1;
    int encode_status = encoder > 0 ? wait_exit(encoder) : -1;
    if (ok && decode_status == 0 && encode_status == 0) {
        result = 0;
    }
release:
    (*env)->ReleaseStringUTFChars(env, source, src);
    (*env)->ReleaseStringUTFChars(env, target, dst);
    return result;
}

struct recording {
    pid_t encoder;
    int video_fd;
    FILE *pcm;
    size_t frame_bytes;
};

JNIEXPORT jlong JNICALL
Java_dravidor_client_android_camera_jni_X264Compress_compressBegin(JNIEnv *env, jclass clazz, jobject camera_info,
                                                                   jint preview_width, jint preview_height,
                                                                   jint out_width, jint out_height,
                                                                   jstring h264_path, jstring pcm_path) {
    int orientation = 0, facing = 0;
    char size[32], filter[160];
    if (camera_info != NULL) {
        jclass info_class = (*env)->GetObjectClass(env, camera_info);
        jfieldID orientation_field = (*env)->GetFieldID(env, info_class, "orientation", "I");
        jfieldID facing_field = (*env)->GetFieldID(env, info_class, "facing", "I");
        if (orientation_field == NULL || facing_field == NULL) {
            return INT64_MIN;
        }
        orientation = (*env)->GetIntField(env, camera_info, orientation_field);
        facing = (*env)->GetIntField(env, camera_info, facing_field);
    }
    /* Camera.CameraInfo.CAMERA_FACING_FRONT is 1; its picture is shown mirrored. */
    const char *turn = orientation == 90 ? "transpose=1," : orientation == 180 ? "hflip,vflip,"
                                                            : orientation == 270 ? "transpose=2," : "";
    snprintf(filter, sizeof(filter), "%s%sscale=%d:%d:force_original_aspect_ratio=increase,crop=%d:%d", turn,
             facing == 1 ? "hflip," : "", out_width, out_height, out_width, out_height);
    snprintf(size, sizeof(size), "%dx%d", preview_width, preview_height);
    const char *h264 = (*env)->GetStringUTFChars(env, h264_path, NULL);
    const char *pcm = (*env)->GetStringUTFChars(env, pcm_path, NULL);
    char *argv[] = {FFMPEG, "-nostdin", "-v", "error", "-y", "-f", "rawvideo", "-pix_fmt", "nv21", "-s", size,
                    "-framerate", "20", "-i", "pipe:0", "-vf", filter, "-c:v", "libx264", "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p", "-f", "h264", (char *) h264, NULL};
    struct recording *session = calloc(1, sizeof(struct recording));
    int fds[2] = {-1, -1};
    jlong handle = INT64_MIN;
    if (session != NULL && stream_pair(fds) == 0) {
        session->pcm = fopen(pcm, "wb");
        session->encoder = session->pcm != NULL ? spawn(argv, fds[0], -1) : -1;
        close(fds[0]);
        session->video_fd = fds[1];
        session->frame_bytes = (size_t) preview_width * preview_height * 3 / 2;
        if (session->encoder > 0) {
            handle = (jlong) (intptr_t) session;
        } else {
            close(fds[1]);
            if (session->pcm != NULL) {
                fclose(session->pcm);
            }
        }
    }
    if (handle == INT64_MIN) {
        free(session);
    }
    (*env)->ReleaseStringUTFChars(env, h264_path, h264);
    (*env)->ReleaseStringUTFChars(env, pcm_path, pcm);
    return handle;
}

JNIEXPORT jint JNICALL
Java_dravidor_client_android_camera_jni_X264Compress_compressCameraBuffer(JNIEnv *env, jclass clazz, jlong handle,
                                                                          jbyteArray buffer) {
    struct recording *session = (struct recording *) (intptr_t) handle;
    if (handle == INT64_MIN || buffer == NULL ||
        (size_t) (*env)->GetArrayLength(env, buffer) < session->frame_bytes) {
        return 0;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    int rc = send_full(session->video_fd, bytes, session->frame_bytes);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return rc == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_dravidor_client_android_camera_jni_X264Compress_compressAudioBuffer(JNIEnv *env, jclass clazz, jlong handle,
                                                                         jbyteArray buffer) {
    struct recording *session = (struct recording *) (intptr_t) handle;
    if (handle == INT64_MIN || buffer == NULL) {
        return 0;
    }
    jsize length = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    size_t written = fwrite(bytes, 1, (size_t) length, session->pcm);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return written == (size_t) length && length > 0 ? 1 : 0;
}

JNIEXPORT void JNICALL
Java_dravidor_client_android_camera_jni_X264Compress_compressEnd(JNIEnv *env, jclass clazz, jlong handle) {
    struct recording *session = (struct recording *) (intptr_t) handle;
    if (handle == INT64_MIN) {
        return;
    }
    close(session->video_fd);
    wait_exit(session->encoder);
    fclose(session->pcm);
    free(session);
}
