/*
 * Builds ffmpeg command lines as plain strings and hands each one to FFmpegKit.runFFmpegCommand,
 * returning its boolean result. The helpers grab single frames as cover images, crop or pad clips
 * to a 480x480 square, mux raw PCM and H.264 into MPEG-TS, join TS segments into MP4, split audio
 * out of MP4, and loop, delay or mix AAC tracks onto video. Most helpers check that inputs are
 * non-null, carry the expected extension and pass FileUtils.checkFile, and return false before
 * running anything if not. Several delete an existing output file first.
 * amixBackgroundAudioToVideo runs up to three commands in sequence, and each later step uses the
 * file written by the one before it.
 */
package dravidor.client.android.camera.utils;

import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import dravidor.client.android.camera.jni.FFmpegKit;

public class FFmpegUtils {

    /**
     * Private so the class is used only through its static helpers.
     */
    private FFmpegUtils() {

    }

    /**
     * 截取封面|抽取帧率{默认}
     * 
     * @param video
     * @param cover
     * @param scaleSize
     * @return
     */
    public static boolean captureThumbnail(File video, File cover, String scaleSize) {
        // The source must be a non-null ".mp4" that passes FileUtils.checkFile; otherwise nothing
        // runs.
        if (video == null || !video.getName().endsWith(".mp4") || !FileUtils.checkFile(video)) {
            return false;
        }
        if (cover == null) {
            return false;
        }

        // The seek time is fixed at the start, so this overload always grabs the first frame.
        String time = "0:0:0";
        // Here -ss comes after -i, so ffmpeg applies it as an output option. -s sets the image
        // size to scaleSize, and -vframes 1 stops after one frame.
        String command = String.format("ffmpeg -i %s %s -s %s -vframes 1 %s", video, "-ss " + time,
                scaleSize, cover.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(command);
    }

    /**
     * 截取封面|抽取帧率
     * 
     * @param video
     * @param cover
     * @param scaleSize
     * @param at
     *            {s}
     * @return
     */
    public static boolean captureThumbnail(File video, File cover, String scaleSize, int at) {
        if (video == null || !video.getName().endsWith(".mp4") || !FileUtils.checkFile(video)) {
            return false;
        }
        if (cover == null) {
            return false;
        }
        // Falls back to "0:0:0" when at is negative or at least 216000 seconds, because none of
        // the branches below match.
        String time = "0:0:0";
        // Converts whole seconds to an h:m:s string without zero padding. For example, at=75 gives
        // "0:1:15", and at=3725 gives 3725/3600=1, (3725%3600)/60=2 and 3725%60=5, so "1:2:5".
        if (at >= 0 && at < 60) {
            time = "0:0:" + at;
        } else if (at >= 60 && at < 60 * 60) {
            time = "0:" + (at / 60) + ":" + (at % 60);
        } else if (at >= 60 * 60 && at < 60 * 60 * 60) {
            time = (at / (60 * 60)) + ":" + (at % (60 * 60) > 0 ? (at % (60 * 60) / 60) : 0) + ":" + (at % 60);
        }
        // Unlike the first overload, -ss is placed before -i here, so ffmpeg seeks the input
        // before decoding.
        String command = String.format("ffmpeg %s -i %s -s %s -vframes 1 %s", " -ss " + time, video, scaleSize,
                cover.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(command);
    }

    /**
     * 对视频进行截帧并转码图片{宽高比不变，但可能不满足}
     * 
     * @param video
     * @param cover
     * @param scaleSize
     * @param at
     * @param rotate
     * @return
     */
    public static boolean captureSampleThumbnail(File video, File cover, String scaleSize, int at, int rotate) {
        if (video == null || !video.getName().endsWith(".mp4") || !FileUtils.checkFile(video)) {
            return false;
        }
        if (cover == null) {
            return false;
        }
        // Uses the same seconds-to-h:m:s conversion and out-of-range fallback as
        // captureThumbnail(File, File, String, int).
        String time = "0:0:0";
        if (at >= 0 && at < 60) {
            time = "0:0:" + at;
        } else if (at >= 60 && at < 60 * 60) {
            time = "0:" + (at / 60) + ":" + (at % 60);
        } else if (at >= 60 * 60 && at < 60 * 60 * 60) {
            time = (at / (60 * 60)) + ":" + (at % (60 * 60) > 0 ? (at % (60 * 60) / 60) : 0) + ":" + (at % 60);
        }

        String opts = " -ss " + time;

        // Collects the filter chain. Any rotation filters are added as a comma-terminated prefix,
        // so scale can follow directly in the format string below.
        StringBuffer vf = new StringBuffer(" -vf ");//vf需要转码滤镜vf
        // The rotation comes from the caller here, not from probing the file. Any value other than
        // 90, 180 or 270 adds no prefix, leaving just "-vf scale=...".
        switch (rotate) {
        case 90:
            vf.append("transpose=2,transpose=1,");
            break;
        case 180:
            vf.append("vflip,vflip,");
            break;
        case 270:
            vf.append("transpose=1,transpose=2,");
            break;
        default:
            break;
        }
        // scaleSize is inserted verbatim after "scale=", so it must use ffmpeg's scale syntax.
        String command = String.format("ffmpeg %s -i %s " + vf.toString() + "scale=%s -vframes 1 %s", opts,
                video.getAbsolutePath(), scaleSize, cover.getAbsolutePath());

        return FFmpegKit.runFFmpegCommand(command);
    }

    /**
     * 切割 中间正方形,缩放,加色带
     * 
     * @param video
     * @param croped
     * @param progess
     * @param videoWidth
     * @param videoHeight
     * @param frameRate
     * @param start
     *            {ms}
     * @param end
     *            {ms}
     * @param color
     *            {black 黑色 | black@0.0 透明}
     * @return
     */
    public static boolean cropVideoWithScaleCenter(File video, File croped, File progess, int videoWidth,
            int videoHeight, int frameRate, long start, long end, String color) {
        if (video == null || !video.getName().endsWith(".mp4") || !FileUtils.checkFile(video)) {
            return false;
        }
        if (croped == null) {
            return false;
        }
        // The trim window goes before -i: start is the seek point and end - start is the duration,
        // both in milliseconds formatted by TimeUtils.formatGMTTime.
        StringBuffer command = new StringBuffer("ffmpeg -threads 6 ");
        command.append(" -ss ");
        command.append(TimeUtils.formatGMTTime(start));
        command.append(" -t ");
        command.append(TimeUtils.formatGMTTime(end - start));
        command.append(" -i ");
        command.append(video.getAbsolutePath());

        // getVideoInfo fills a five-int array. Only when it returns 0 is slot 2 read as the
        // rotation; otherwise the rotation stays 0.
        int[] info = new int[5];
        int rotate = 0;
        if (FFmpegKit.getVideoInfo(video.getAbsolutePath(), info) == 0) {
            rotate = info[2];
        }

        command.append(" -vf ");
        //vf先转码 再缩放 然后pad
        switch (rotate) {
        case 90:
            command.append("transpose=2,transpose=1,");
            break;
        case 180:
            command.append("vflip,vflip,");
            break;
        case 270:
            command.append("transpose=1,transpose=2,");
            break;
        default:
            break;
        }
        int width;
        int height;
        // For 90 or 270 degrees the caller's width and height are swapped, so the scale and pad
        // math works on the upright frame size.
        if (rotate != 90 && rotate != 270) {
            width = videoWidth;
            height = videoHeight;
        } else {
            width = videoHeight;
            height = videoWidth;
        }
        // Fits the longer side to 480. For example, 1920x1080 at rotation 0 scales by 0.25 to
        // 480x270, and at rotation 90 it gives 270x480.
        float scale = 480 * 1f / Math.max(width, height);
        width = (int) (width * scale);
        height = (int) (height * scale);

        /* 缩放压到480 */
        command.append("scale=");
        // The 480 side is written literally and the other side comes from the truncated scaled
        // value, for example "scale=480:270,".
        if (width >= height) {
            command.append("480:" + height + ",");
        } else {
            command.append(width + ":480,");
        }

        // Half the gap between the sides is the pad offset on the short axis. For 480x270 this is
        // (480-270)/2=105, giving "pad=480:480:0:105" (x=0, y=105). For 270x480 it gives
        // "pad=480:480:105:0".
        int padWidth1 = Math.abs(width - height) / 2;
        int padHeight1 = 0;

        int padWidth2 = 0;
        int padHeight2 = Math.abs(width - height) / 2;

        if (width >= height) {
            command.append("pad=480:480:" + padHeight1 + ":" + padWidth1 + ":" + color);
        } else {
            command.append("pad=480:480:" + padHeight2 + ":" + padWidth2 + ":" + color);
        }

        // Resets the output rotation tag, since the frame geometry has already been set by the
        // filter chain.
        command.append(" -metadata:s:v rotate=0");

        // append returns the same StringBuffer, so onevoice and command hold the identical full
        // command. Output is H.264 via libx264 at CRF 26, 20 fps, with AAC audio, and -progress
        // writes ffmpeg progress to the given file.
        StringBuffer onevoice = command
                .append(" -vcodec libx264 -crf 26 -qscale 0 -r 20 -acodec aac -progress "
                        + progess + " -f mp4 -movflags faststart ")
                .append(croped.getAbsolutePath());

        LogUtils.d("demo", "rotation:" +rotate);
        LogUtils.d("demo", "videoWidth:" + videoWidth);
        LogUtils.d("demo", "videoHeight:" + videoHeight);
        LogUtils.d("demo", "width:" + width);
        LogUtils.d("demo", "height:" + height);
        LogUtils.d("demo", (width>=height?"横向":"竖向"));
        LogUtils.d("demo", "command:" + onevoice.toString());
        LogUtils.d("demo", "-----------------------------------------------------------");
        return FFmpegKit.runFFmpegCommand(command.toString());
    }

    /**
     * 切割 偏移量计算
     * 
     * @param video
     * @param croped
     * @param progess
     * @param videoWidth
     * @param videoHeight
     * @param frameRate
     * @param start
     *            {ms}
     * @param end
     *            {ms}
     * @param offset
     * @return
     */
    public static boolean cropVideoWithOffset(File video, File croped, File progess, int videoWidth, int videoHeight,
            int frameRate, long start, long end, int offset) {
        if (video == null || !video.getName().endsWith(".mp4") || !FileUtils.checkFile(video)) {
            return false;
        }
        if (croped == null) {
            return false;
        }
        // Trimming, rotation probing and rotation filters follow the same steps as
        // cropVideoWithScaleCenter; only the scale rule and the final filter differ.
        StringBuffer command = new StringBuffer("ffmpeg -threads 6 ");
        command.append(" -ss ");
        command.append(TimeUtils.formatGMTTime(start));
        command.append(" -t ");
        command.append(TimeUtils.formatGMTTime(end - start));
        command.append(" -i ");
        command.append(video.getAbsolutePath());

        int[] info = new int[5];
        int rotate = 0;
        if (FFmpegKit.getVideoInfo(video.getAbsolutePath(), info) == 0) {
            rotate = info[2];
        }

        command.append(" -vf ");
        //vf先转码 再缩放 然后crop
        switch (rotate) {
        case 90:
            command.append("transpose=2,transpose=1,");
            break;
        case 180:
            command.append("vflip,vflip,");
            break;
        case 270:
            command.append("transpose=1,transpose=2,");
            break;
        default:
            break;
        }
        int width;
        int height;
        if (rotate != 90 && rotate != 270) {
            height = videoHeight;
            width = videoWidth;
        } else {
            width = videoHeight;
            height = videoWidth;
        }

        // Fits the shorter side to 480 so the square crop lies inside the frame. For example,
        // 1920x960 scales by 0.5 to 960x480.
        float scale = 480 * 1f / Math.min(width, height);
        width = (int) (width * scale);
        height = (int) (height * scale);

        /* 缩放压到480 */
        command.append("scale=");
        // The long side takes the scaled value and the short side is 480, for example
        // "scale=960:480,".
        if (width >= height) {
            command.append(width + ":480,");
        } else {
            command.append("480:" + height + ",");
        }

        // offset moves the 480x480 window along the long axis: x for landscape
        // ("crop=480:480:offset:0") and y for portrait. The caller must keep it between 0 and the
        // long side minus 480.
        if (width >= height) {
            command.append("crop=480:480:" + offset + ":" + 0);
        } else {
            command.append("crop=480:480:" + 0 + ":" + offset);
        }

        command.append(" -metadata:s:v rotate=0");

        StringBuffer onevoice = command
                .append(" -vcodec libx264 -crf 26 -qscale 0 -r 20  -acodec aac -progress "
                        + progess.getAbsolutePath() + " -f mp4 -movflags faststart ")
                .append(croped.getAbsolutePath());

        LogUtils.d("demo", "rotation:" +rotate);
        LogUtils.d("demo", "videoWidth:" + videoWidth);
        LogUtils.d("demo", "videoHeight:" + videoHeight);
        LogUtils.d("demo", "width:" + width);
        LogUtils.d("demo", "height:" + height);
        LogUtils.d("demo", (width>=height?"横向":"竖向"));
        LogUtils.d("demo", "-----------------------------------------------------------");
        return FFmpegKit.runFFmpegCommand(onevoice.toString());
    }

    /**
     * 合成单视频(pcm,h264)->ts
     * 
     * @param audioSource
     * @param sampleRate
     * @param audioStart
     * @param videoSource
     * @param videoTime
     * @param target
     * @return
     */
    public static boolean encodeTsVideo(File audioSource, int sampleRate, long audioStart, File videoSource,
            long videoTime, File target) {
        // Needs a ".pcm" audio file, a ".h264" video file and a non-null target, or nothing runs.
        if (audioSource == null || !audioSource.getName().endsWith(".pcm")
                || !FileUtils.checkFile(audioSource)) {
            return false;
        }
        if (videoSource == null || !videoSource.getName().endsWith(".h264") || !FileUtils.checkFile(videoSource)) {
            return false;
        }
        if (target == null) {
            return false;
        }
        // ffmpeg -f s16le -ar 48000 -i 12635733839091.pcm -i 12635733839091.h264 -vcodec copy -acodec aac -strict -2 -f mpegts 12635733839091.ts

        String command = "ffmpeg -f s16le -ar" + " " + sampleRate + " -i " + audioSource.getAbsolutePath() + " -i "
                + videoSource.getAbsolutePath() + " -vcodec copy -acodec aac -strict -2 -f mpegts "
                + target.getAbsolutePath();

        return FFmpegKit.runFFmpegCommand(command);
    }

    /**
     * 合成多个ts视频为 mp4
     * 
     * @param sources
     * @param target
     * @return
     */
    public static boolean concatVideo(List<File> sources, File target) {
        if (sources == null || sources.isEmpty()) {
            return false;
        }
        if (target == null) {
            return false;
        }
        // The old target is removed before the sources are checked, so a rejected source still
        // leaves no target file.
        if (target.exists()) {
            target.delete();
        }

        StringBuffer command = new StringBuffer();
        boolean first = true;
        // With two or more files, ffmpeg's concat protocol joins the TS files in list order,
        // separated by '|', for example "concat:a.ts|b.ts". A single file is just remuxed.
        if (sources.size() > 1) {
            command.append("ffmpeg -i concat:");
            for (File file : sources) {
                // Any source that is not a ".ts" file or fails checkFile aborts the whole join
                // with false.
                if (!file.getName().endsWith(".ts") || !FileUtils.checkFile(file)) {
                    return false;
                }
                if (first) {
                    first = false;
                } else {
                    command.append("|");
                }
                command.append(file.getAbsolutePath());
            }

            // Both streams are copied without re-encoding. -movflags faststart moves the MP4 index
            // to the front of the file.
            command.append(" -acodec copy -vcodec copy -f mp4 -movflags faststart ").append(target.getAbsolutePath());

        } else {
            File video = sources.get(0);
            if (!video.getName().endsWith(".ts") || !FileUtils.checkFile(video)) {
                return false;
            }
            command.append("ffmpeg -i ").append(video.getAbsolutePath())
                    .append(" -acodec copy -vcodec copy -f mp4 -movflags faststart ").append(target.getAbsolutePath());
        }

        return FFmpegKit.runFFmpegCommand(command.toString());
    }

    /**
     * 分解视频{音频}->AAC
     * 
     * @param video
     * @param audio
     * @return
     */
    public static boolean resolveAAC(File video, File audio) {
        if (video == null || !video.getName().endsWith(".mp4") || !FileUtils.checkFile(video)) {
            return false;
        }
        if (audio == null) {
            return false;
        }

        if (audio.exists()) {
            audio.delete();
        }
        // -vn drops video and -acodec copy extracts the audio stream unchanged into the audio
        // file.
        String command = "ffmpeg -i " + video.getAbsolutePath() + " -acodec copy -vn " + audio.getAbsolutePath();
        return FFmpegKit.runFFmpegCommand(command);
    }

    /**
     * 合成一个mp4 视频 {视频文件h264，音频文件AAC}
     * 
     * @param eye
     * @param voice
     * @param onefile
     * @return
     */
    public static boolean composeH264AndAAC(File eye, File voice, File onefile) {
        if (eye == null || !eye.getName().endsWith(".h264") || !FileUtils.checkFile(eye)) {
            return false;
        }
        if (onefile == null) {
            return false;
        }

        // Only a valid ".aac" voice file proceeds. Otherwise false is returned and any existing
        // onefile is left untouched.
        if (voice != null && voice.getName().endsWith(".aac") && FileUtils.checkFile(voice)) {
            if (onefile.exists()) {
                onefile.delete();
            }
            StringBuffer command = new StringBuffer();
            command.append("ffmpeg -i ").append(eye.getAbsolutePath());
            command.append(" -i ").append(voice.getAbsolutePath());
            // The H.264 stream is copied while the audio is re-encoded to AAC, then both are muxed
            // to MP4.
            command.append(" -vcodec copy -acodec aac -f mp4 -movflags faststart ").append(onefile.getAbsolutePath());
            return FFmpegKit.runFFmpegCommand(command.toString());
        } else {
            return false;
        }

    }

    /**
     * 添加背景音到视频-根据ms{视频文件h264，音频文件AAC}->合成一个mp4 视频
     * 
     * @param bg
     * @param bgConcat
     * @param bgConcatClip
     * @param eye
     * @param bgLen
     * @param videoLen
     * @param onefile
     * @return
     */
    public static boolean amixBackgroundAudioToVideo(File bg, File bgConcat, File bgConcatClip, File eye, int bgLen,
            int videoLen, File onefile) {
        if (bg == null || !bg.getName().endsWith(".aac") || !FileUtils.checkFile(bg)) {
            return false;
        }
        if (eye == null || !eye.getName().endsWith(".h264") || !FileUtils.checkFile(eye)) {
            return false;
        }
        if (onefile == null) {
            return false;
        }
        if (bgLen <= 0 || videoLen <= 0) {
            return false;
        }

        // bgConcat and bgConcatClip are dereferenced without null checks, so callers must supply
        // both.
        if (bgConcat.exists()) {
            bgConcat.delete();
        }
        if (onefile.exists()) {
            onefile.delete();
        }

        // The number of background copies needed to cover the video. For example, videoLen=25000
        // and bgLen=10000 give ceil(2.5)=3.
        int repeat = (int) Math.ceil(videoLen * 1.0 / bgLen);
        LogUtils.d("demo", "重复---------->" + repeat);
        // When one copy is long enough, this step is skipped and the original bg feeds the clip
        // step directly.
        if (repeat > 1) {
            StringBuffer command = new StringBuffer();
            command.append("ffmpeg -i concat:");
            boolean first = true;
            for (int i = 0; i < repeat; i++) {
                if (first) {
                    first = false;
                } else {
                    command.append("|");
                }
                command.append(bg.getAbsolutePath());
            }
            command.append(" -acodec aac ").append(bgConcat.getAbsolutePath());
            boolean canConcatBG = FFmpegKit.runFFmpegCommand(command.toString());
            // If the concatenation fails, the unlooped bg is still used rather than aborting.
            if (canConcatBG) {
                bg = bgConcat;
            }
        }

        // ffmpeg -ss 0 -i 12343027932672.aac -vn -acodec copy -t 10.0 resolve.aac
        // ffmpeg -i resolve.aac -i 12343059927041.h264 -vcodec copy -acodec copy -f mp4 test888.mp4
        if (bgConcatClip.exists()) {
            bgConcatClip.delete();
        }
        // Cuts the background to the video length in seconds with three decimals. Locale.US keeps
        // the decimal point a '.', for example 25000 ms becomes "25.000".
        String command = "ffmpeg -ss 0 -i " + bg.getAbsolutePath() + " -vn -acodec copy -t "
                + String.format(Locale.US, "%.3f", videoLen / 1000f) + " " + bgConcatClip.getAbsolutePath();
        boolean resolve = FFmpegKit.runFFmpegCommand(command);
        // Muxes only after the clip succeeded, copying both the clipped AAC and the H.264 stream
        // into the MP4.
        if (resolve) {
            command = "ffmpeg -i " + bgConcatClip.getAbsolutePath() + " -i " + eye.getAbsolutePath()
                    + " -vcodec copy -acodec copy -f mp4 -movflags faststart " + onefile.getAbsolutePath();
            return FFmpegKit.runFFmpegCommand(command);
        } else {
            return false;
        }
    }

    /**
     * 对音频延时adelay
     * 
     * @param bgConcat
     * @param ms
     * @param bgConcatDelay
     */
    public static boolean adelayAudio(File bgConcat, long ms, File bgConcatDelay) {
        if (bgConcat == null || !bgConcat.getName().endsWith(".aac") || !FileUtils.checkFile(bgConcat)) {
            return false;
        }
        // A delay of 0 is accepted and produces an undelayed re-encode.
        if (ms < 0) {
            return false;
        }
        if (bgConcatDelay == null) {
            return false;
        }
        if (bgConcatDelay.exists()) {
            bgConcatDelay.delete();
        }

        // ffmpeg -i input.aac -filter_complex adelay=2000|2000 -vn -acodec aac -strict -2 -ac 2 output.aac
        String command = "ffmpeg -i " + bgConcat.getAbsolutePath() + " -filter_complex adelay=" + ms + "|" + ms
                + " -vn -acodec aac -strict -2 -ac 2 " + bgConcatDelay.getAbsolutePath();
        return FFmpegKit.runFFmpegCommand(command);
    }

    /**
     * 添加音频列表 到视频[同步，延时(adelay)后合并(amix)]->合成一个mp4 视频
     * 
     * @param eye
     * @param voice
     * @param onefile
     * @return
     */
    public static boolean amixAudiosToVideo(File eye, List<File> voice, File onefile) {
        if (eye == null || !eye.getName().endsWith(".mp4") || !FileUtils.checkFile(eye)) {
            return false;
        }
        if (voice == null || voice.isEmpty()) {
            return false;
        }
        if (onefile == null) {
            return false;
        }
        if (onefile.exists()) {
            onefile.delete();
        }

        StringBuilder command = new StringBuilder();
        command.append("ffmpeg -i ").append(eye.getAbsolutePath());
        for (File audio : voice) {
            // Each extra track must be a checked ".aac" file. A failure here returns false after
            // onefile has already been deleted.
            if (!audio.getName().endsWith(".aac") || !FileUtils.checkFile(audio)) {
                return false;
            }
            command.append(" -i ").append(audio.getAbsolutePath());
        }
        // The input count is the list size plus one, because the MP4 itself is input 0 and its
        // audio is mixed too. For example, two AAC files give amix=inputs=3. duration=first makes
        // the mix last as long as the first input's audio, and the video stream is copied.
        command.append(" -filter_complex amix=inputs=").append(voice.size() + 1)
                .append(":duration=first:dropout_transition=1 -vcodec copy")
                .append(" -acodec aac -f mp4 -movflags faststart ").append(onefile.getAbsolutePath());
        return FFmpegKit.runFFmpegCommand(command.toString());
    }

}
