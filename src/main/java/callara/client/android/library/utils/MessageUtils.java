/*
 * Extracts fields from the JSON content of chat messages and computes thumbnail sizes for image
 * messages. Thumbnails fit inside a 240 by 250 dp box, converted to pixels, and keep the aspect
 * ratio. Results are written into a caller-supplied int array rather than returned. The
 * string-based overload parses a "width,height" size field, keeps the original size in slots 2 and
 * 3, and writes the scaled size to slots 0 and 1. Voice duration and video URI come from the
 * "time" and "url" fields, with 0 or null on failure.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import callara.client.android.support.GsonUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

import org.json.JSONObject;

public class MessageUtils {
    /**
     * Bounds are in dp and are converted to pixels with ScreenUtils.dp2px on each call, so the
     * pixel box depends on screen density.
     */
    private static final int IMAGE_MAX_HEIGHT = 250;
    private static final int IMAGE_MAX_WIDTH = 240;
    
    private MessageUtils() {}
    
    /**
     * The anonymous TypeToken keeps the Map<String, String> generic type so Gson parses the
     * content as a flat string-to-string map.
     */
    public static Map<String, String> getMessageContentMap(String content) {
        return GsonUtils.getInstance().parseIfNull(new TypeToken<Map<String, String>>(){}.getType(), content);
    }

    /**
     * Writes the scaled width and height to slots 0 and 1, and leaves an array shorter than 2
     * untouched. Take a box of 480 by 500 px. A 960x600 image exceeds both bounds and is wider, so
     * scale is 2 and the result is 480x300. A 400x1000 image exceeds only the height, so scale is
     * 2 and the result is 200x500. Images inside the box keep scale 1.
     */
    public static void getImageMessageThumbWidthAndHeight(Context context, int[] widthAndHeight, int width, int height) {
        if (widthAndHeight.length < 2) {
            return;
        }
        float maxWidth = ScreenUtils.dp2px(context, IMAGE_MAX_WIDTH);
        float maxHeight = ScreenUtils.dp2px(context, IMAGE_MAX_HEIGHT);
        float scale = 1f;
        if (width > maxWidth && height > maxHeight) {
            // 长和宽都大
            if (width > height) {
                // 长图，按照缩放长的方式缩放
                scale = (float)width / maxWidth;
            } else {
                // 高图或者正方形图，按照高的缩放比例缩放
                scale = (float)height / maxHeight;
            }
        } else if (width > maxWidth) {
            // 宽大高不大，按照宽的缩放比例缩放
            scale = (float)width / maxWidth;
        } else if (height > maxHeight) {
            // 宽不大高大，按照高的缩放比例缩放
            scale = (float)height / maxHeight;
        }
        
        // Division truncates toward zero through the int cast. For example, 1001 / 2.0 gives 500.
        int thumbWidth = (int)((float)width / scale);
        try {
            widthAndHeight[0] = thumbWidth;
            widthAndHeight[1] = (int)((float)height / scale);
        } catch (Exception e) {
            widthAndHeight[0] = (int)maxWidth;
            widthAndHeight[1] = (int)maxHeight;
        }
    }
    
    /**
     * Needs at least 4 slots, otherwise it returns without writing. With the same 480 by 500 box,
     * size "960,600" stores 960 and 600 in slots 2 and 3 and 480 and 300 in slots 0 and 1.
     */
    public static void getImageMessageThumbWidthAndHeight(Context context, int[] widthAndHeight, String messageContent) {
        if (widthAndHeight.length < 4) {
            return;
        }
        float maxWidth = ScreenUtils.dp2px(context, IMAGE_MAX_WIDTH);
        float maxHeight = ScreenUtils.dp2px(context, IMAGE_MAX_HEIGHT);
        try {
            JSONObject jsonObject = new JSONObject(messageContent);
            String size = jsonObject.optString("size");
            if (!TextUtils.isEmpty(size)) {
                String[] sizes = size.split(",");
                if (sizes.length >= 2) {
                    // A part that is not a number leaves its slots with whatever the caller put
                    // there, and those values are then scaled.
                    if (ValidationUtils.isNumber(sizes[0])) {
                        widthAndHeight[0] = Integer.valueOf(sizes[0]);
                        widthAndHeight[2] = Integer.valueOf(sizes[0]);
                    }
                    if (ValidationUtils.isNumber(sizes[1])) {
                        widthAndHeight[1] = Integer.valueOf(sizes[1]);
                        widthAndHeight[3] = Integer.valueOf(sizes[1]);
                    }
                }
            }else{
                widthAndHeight[0] = (int)maxWidth;
                widthAndHeight[1] = (int)maxHeight;

                widthAndHeight[2] = (int)maxWidth;
                widthAndHeight[3] = (int)maxHeight;
            }
            float scale = 1f;
            if (widthAndHeight[0] > maxWidth && widthAndHeight[1] > maxHeight) {
                // 长和宽都大
                if (widthAndHeight[0] > widthAndHeight[1]) {
                    // 长图，按照缩放长的方式缩放
                    scale = (float)widthAndHeight[0] / maxWidth;
                } else {
                    // 高图或者正方形图，按照高的缩放比例缩放
                    scale = (float)widthAndHeight[1] / maxHeight;
                }
            } else if (widthAndHeight[0] > maxWidth) {
                // 宽大高不大，按照宽的缩放比例缩放
                scale = (float)widthAndHeight[0] / maxWidth;
            } else if (widthAndHeight[1] > maxHeight) {
                // 宽不大高大，按照高的缩放比例缩放
                scale = (float)widthAndHeight[1] / maxHeight;
            }
            
            widthAndHeight[0] = (int)((float)widthAndHeight[0] / scale);
            widthAndHeight[1] = (int)((float)widthAndHeight[1] / scale);
        } catch (Exception e) {
            widthAndHeight[0] = (int)maxWidth;
            widthAndHeight[1] = (int)maxHeight;

            widthAndHeight[2] = (int)maxWidth;
            widthAndHeight[3] = (int)maxHeight;
        }
    }
    
    /**
     * Returns the "time" field as an int. It returns 0 when the field is missing, not numeric, or
     * the content is not valid JSON.
     */
    public static int getVoiceMessageTime(String messageContent) {
        try {
            JSONObject jsonObject = new JSONObject(messageContent);
            String time = jsonObject.optString("time");
            if (ValidationUtils.isNumber(time)) {
                return Integer.valueOf(time);
            }
        } catch (Exception e) {
        }
        return 0;
    }
    
    /**
     * optString yields "" for a missing "url", which is then passed to UriUtils.parseUri. null is
     * returned only when something throws.
     */
    public static Uri getVideoMessageUri(String messageContent) {
        try {
            JSONObject jsonObject = new JSONObject(messageContent);
            String url = jsonObject.optString("url");
            return UriUtils.parseUri(url);
        } catch (Exception e) {
        }
        return null;
    }
}
