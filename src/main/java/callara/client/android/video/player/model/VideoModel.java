/*
 * Holds what a player needs to open one video: a source path, an optional thumbnail and title,
 * mute and loop flags, extra request headers and typed player options. Each chained setter returns
 * the same instance, so a caller can build the model in one expression. When the path starts with
 * "http" and a cache server is set, getPath returns the server's proxy URL instead of the raw
 * path. deleteCacheFile uses the same test to remove that server's cache file for the path.
 */
package callara.client.android.video.player.model;

import callara.client.android.utils.java.FileUtils;
import callara.client.android.videocache.HttpProxyCacheServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoModel {

    private String path;
    private String thumb;
    private String title;
    private HttpProxyCacheServer proxy;
    private boolean needMute;
    private boolean isLooping;
    /**
     * Created on the first addOption call, so the getter returns null until an option is added.
     */
    private List<VideoOptionModel> optionModelList;
    /**
     * Created on the first addHead call; it stays null for a model with no headers.
     */
    private Map<String, String> headList;

    public VideoModel(String path) {
        this.path = path;
    }

    public VideoModel(String path, String thumb) {
        this.path = path;
        this.thumb = thumb;
    }

    public VideoModel title(String title) {
        this.title = title;
        return this;
    }

    public VideoModel cache(HttpProxyCacheServer proxy) {
        this.proxy = proxy;
        return this;
    }

    public VideoModel needMute(boolean needMute) {
        this.needMute = needMute;
        return this;
    }

    public VideoModel looping(boolean isLooping) {
        this.isLooping = isLooping;
        return this;
    }

    /**
     * HashMap.put replaces the value for a key that is already present, so the last value given
     * for a header name wins.
     */
    public VideoModel addHead(String key, String headValue) {
        if (headList == null) {
            headList = new HashMap<>();
        }
        headList.put(key, headValue);
        return this;
    }

    /**
     * Options keep the order they were added in, and a repeated name is stored again rather than
     * replaced.
     */
    public VideoModel addOption(int category, String name, int value) {
        if (optionModelList == null) {
            optionModelList = new ArrayList<>();
        }
        optionModelList.add(
                new VideoOptionModel(category, name, value));
        return this;
    }

    public VideoModel addOption(int category, String name, String value) {
        if (optionModelList == null) {
            optionModelList = new ArrayList<>();
        }
        optionModelList.add(
                new VideoOptionModel(category, name, value));
        return this;
    }

    public String getPath() {
        return path != null && path.startsWith("http") && proxy != null ? proxy.getProxyUrl(path) : path == null ? "" : path;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Acts only on paths that getPath would route through the proxy; for local or null paths, or
     * with no cache server, it does nothing.
     */
    public void deleteCacheFile() {
        if (path != null && path.startsWith("http") && proxy != null) {
            FileUtils.deleteQuietly(proxy.getCacheFile(path));
        }
    }

    /**
     * Returns the stored list itself, or null if no option was ever added.
     */
    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public Map<String, String> getHeadList() {
        return headList;
    }

    public boolean isLooping() {
        return isLooping;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    /**
     * One named player option carrying either an int or a String; valueType says which of the two
     * value fields is meant.
     */
    public static class VideoOptionModel {
        public static final int VALUE_TYPE_INT = 0;
        public static final int VALUE_TYPE_STRING = 1;

        private int category;
        private int valueType = VALUE_TYPE_INT;
        private int valueInt;
        private String valueString;
        private String name;

        public VideoOptionModel(int category, String name, int value) {
            this.category = category;
            this.name = name;
            this.valueInt = value;
            this.valueType = VALUE_TYPE_INT;
        }

        public VideoOptionModel(int category, String name, String value) {
            this.category = category;
            this.name = name;
            this.valueString = value;
            this.valueType = VALUE_TYPE_STRING;
        }

        public int getValueType() {
            return valueType;
        }

        /**
         * Changes only the tag; neither value field is touched.
         */
        public void setValueType(int valueType) {
            this.valueType = valueType;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public int getValueInt() {
            return valueInt;
        }

        /**
         * Writing a value also switches the tag, so the tag follows the last value written while
         * the other field keeps its old content.
         */
        public void setValueInt(int valueInt) {
            this.valueInt = valueInt;
            this.valueType = VALUE_TYPE_INT;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getValueString() {
            return valueString;
        }

        public void setValueString(String valueString) {
            this.valueString = valueString;
            this.valueType = VALUE_TYPE_STRING;
        }

    }

}
