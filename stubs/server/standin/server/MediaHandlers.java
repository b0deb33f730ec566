/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): the media
 * catalogue of the business store. Photo sticker groups with their stickers, video
 * sticker categories with their stickers (each a zip of config.json and frame images, as the video
 * editor reads it) and the background music list, all kept in State tables and seeded once. The
 * art, zips and tracks are files of the stand-in, served at /files/<key>: plain one-colour PNGs,
 * a short silent WAV for each track, and a silent AAC (made by Debian's ffmpeg) as the sound of a
 * video sticker.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class MediaHandlers {

    /** A 1x1 PNG: the stand-in's art for icons, sticker images and sticker frames. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private MediaHandlers() {
    }

    static void register(StandInServer server) {
        seed(server);
        server.register("business/stickerCategoryList", call -> {
            call.session();
            JsonArray groups = new JsonArray();
            for (JsonObject group : call.state.table("stickerGroups").values()) {
                JsonObject item = new JsonObject();
                item.add("id", group.get("id"));
                item.add("icon", group.get("icon"));
                item.add("isNew", group.get("isNew"));
                groups.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("categoryList", groups);
            return answer;
        });
        server.register("business/stickerCategoryInfo", call -> info(call, "stickerGroups", call.number("stickerGroupId")));
        server.register("business/videoStickerCategoryList", call -> {
            call.session();
            JsonArray categories = new JsonArray();
            for (JsonObject category : call.state.table("videoStickerCategories").values()) {
                JsonObject item = category.deepCopy();
                item.remove("stickers");
                categories.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("categoryList", categories);
            return answer;
        });
        server.register("business/videoStickerCategoryInfo", call -> info(call, "videoStickerCategories", call.number("stickerCategoryId")));
        server.register("business/videoMusicList", call -> {
            call.session();
            JsonArray bgms = new JsonArray();
            for (JsonObject music : call.state.table("videoMusics").values()) {
                bgms.add(music.deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("bgms", bgms);
            return answer;
        });
    }

    /**
     * A group (or category) with its stickers.
     */
    private static JsonObject info(Call call, String table, long id) throws ServerError {
        call.session();
        JsonObject group = call.state.table(table).get(id);
        if (group == null) {
            throw new ServerError(404, "no such sticker group");
        }
        JsonObject answer = new JsonObject();
        answer.add("id", group.get("id"));
        answer.add("name", group.get("name"));
        answer.add("stickers", group.get("stickers").deepCopy());
        return answer;
    }

    /**
     * The operator's catalogue: two photo sticker groups, two video sticker categories (one
     * sticker with a sound) and two tracks.
     */
    private static void seed(StandInServer server) {
        State state = server.state;
        for (String name : new String[]{"Hearts", "Hats"}) {
            long id = state.nextId();
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("name", name);
            group.addProperty("icon", file(server, "sticker-group-" + id + ".png", PNG));
            group.addProperty("isNew", id % 2 == 0 ? 1 : 0);
            JsonArray stickers = new JsonArray();
            for (int i = 0; i < 3; i++) {
                long stickerId = state.nextId();
                JsonObject sticker = new JsonObject();
                sticker.addProperty("id", stickerId);
                sticker.addProperty("icon", file(server, "sticker-" + stickerId + "-icon.png", PNG));
                sticker.addProperty("image", file(server, "sticker-" + stickerId + ".png", PNG));
                stickers.add(sticker);
            }
            group.add("stickers", stickers);
            state.table("stickerGroups").put(id, group);
        }
        String[][] categories = {{"Party", "0"}, {"Sounds", "1"}};
        for (String[] c : categories) {
            long id = state.nextId();
            JsonObject category = new JsonObject();
            category.addProperty("id", id);
            category.addProperty("name", c[0]);
            category.addProperty("icon", file(server, "video-sticker-category-" + id + ".png", PNG));
            category.addProperty("isNew", 0);
            JsonArray stickers = new JsonArray();
            for (int i = 0; i < 2; i++) {
                long stickerId = state.nextId();
                JsonObject sticker = new JsonObject();
                sticker.addProperty("id", stickerId);
                sticker.addProperty("icon", file(server, "video-sticker-" + stickerId + "-icon.png", PNG));
                sticker.addProperty("attachment", file(server, "video-sticker-" + stickerId + ".zip",
                        stickerZip("sticker " + stickerId, "1".equals(c[1]))));
                stickers.add(sticker);
            }
            category.add("stickers", stickers);
            state.table("videoStickerCategories").put(id, category);
        }
        for (String name : new String[]{"Morning walk", "Happy paws"}) {
            long id = state.nextId();
            JsonObject music = new JsonObject();
            music.addProperty("id", id);
            music.addProperty("name", name);
            music.addProperty("icon", file(server, "music-" + id + ".png", PNG));
            music.addProperty("url", file(server, "music-" + id + ".wav", silentWav(2)));
            music.addProperty("isNew", 1);
            music.addProperty("isLocal", 0);
            music.addProperty("isDefault", 0);
            state.table("videoMusics").put(id, music);
        }
    }

    private static String file(StandInServer server, String key, byte[] bytes) {
        server.state.files.put(key, bytes);
        return server.url() + "/files/" + key;
    }

    /**
     * A video sticker as the editor unzips it: config.json (a 1 s sticker of 10 frames at 10 per
     * second, 200x200) and its frames, with a sound if asked.
     */
    private static byte[] stickerZip(String name, boolean withSound) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            JsonObject config = new JsonObject();
            config.addProperty("type", 0);
            config.addProperty("name", name);
            config.addProperty("rate", 10);
            config.addProperty("duration", 1.0f);
            config.addProperty("width", 200);
            config.addProperty("height", 200);
            JsonArray frames = new JsonArray();
            for (int i = 0; i < 10; i++) {
                frames.add("frame" + i);
                zip.putNextEntry(new ZipEntry("frame" + i + ".png"));
                zip.write(PNG);
                zip.closeEntry();
            }
            config.add("frames", frames);
            if (withSound) {
                config.addProperty("sound", "sound.aac");
                zip.putNextEntry(new ZipEntry("sound.aac"));
                zip.write(silentAac(1));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("config.json"));
            zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AAC (ADTS) silence of the given seconds, as the video editor mixes a sticker's sound.
     */
    private static byte[] silentAac(int seconds) throws IOException {
        Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                "-t", String.valueOf(seconds), "-c:a", "aac", "-f", "adts", "-").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] aac = ffmpeg.getInputStream().readAllBytes();
        try {
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return aac;
    }

    /**
     * Mono 8 kHz 16-bit PCM silence of the given seconds.
     */
    private static byte[] silentWav(int seconds) {
        int rate = 8000;
        int dataSize = rate * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize);
        wav.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        wav.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return wav.array();
    }
}
