/*
 * Holds one topic and its attachment. attType, together with the attachment fields, decides
 * whether the topic counts as image or video, and getContent prefers the HTML content.
 */
package callara.client.android.library.bean;

import callara.client.android.utils.StringUtils;

import java.io.Serializable;
import java.util.LinkedList;

public class TopicBean implements Serializable {

    private static final long serialVersionUID = -9151031903758092495L;

    public static final int UITYPE_TITLE_HISTORY = 1;
    public static final int UITYPE_TITLE_HOT = 2;

    public long id;
    public String icon;// 话题icon
    public String title;// 话题名
    public String content;// 话题简介
    public int attType;// 附件类型1/图片，2/语音,3/视频，4/内部连接 5/H5
    public String attachment;// 附件类型为语音/视频时此字段不为空；语音/视频链接地址
    public String linkContent;// 如果附件类型为4时此字段有值；跳转内部连接后内容，现在为头像详细页
    public LinkedList<ImageUrlBean> imageUrls;// 附件类型为图片时此字段不为空
    public long startTime;// 话题开始时间
    public long endTime;// 话题结束时间
    public int isOver;// 话题是否结束 1/话题进行中，2/话题结束
    public int uiType;// 标题是否显示 1/是 2/否

    public String htmlContent;// h5网页连接
    public int openType;// 话题打开方式 1:H5 2:自定义 3:外链
    public String redirectUrl;// 超链地址

    public boolean hasMedia() {
        return isImage() || isVideo();
    }

    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    /**
     * An image topic needs attType 1 and at least one image entry. A video topic needs attType 3
     * and an attachment that StringUtils.isEmpty does not report as empty. hasMedia is true for
     * either.
     */
    public boolean isImage() {
        return attType == 1 && hasImage();
    }

    public boolean isVideo() {
        return attType == 3 && !StringUtils.isEmpty(attachment);
    }

    /**
     * Returns htmlContent when it is non-empty, otherwise the plain content, which may itself be
     * null.
     */
    public String getContent() {
        return !StringUtils.isEmpty(htmlContent) ? htmlContent : content;
    }
}
