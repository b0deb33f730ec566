/*
 * Describes a game entry, either a native app or a web game, with its download data and the UI
 * layout used to show it. status holds the local install state, with codes listed in the STATUS_
 * constants. getItemTypeName maps the private item code to a badge label.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 游戏
 */
public class GameBean implements Serializable{

    private static final long serialVersionUID = 7480356091854294724L;
    
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOAD_PAUSE = 2;
    public static final int STATUS_DOWNLOAD_COMPLETE = 3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_WEB_APP = 5;
    
    public static final int TYPE_WEB_APP = 2;

    /**
     * ui显示类型
     */
    public static final int UI_TYPE_FINE_GAME_TYPE_VIEW = 1;    //精品游戏
    public static final int UI_TYPE_DEFAUL_GAME_TYPE_VIEW = 2;  //默认游戏
    public static final int UI_TYPE_FIND_GAME_ARROW_VIEW = 3;   //发现游戏

    public long id;
    
    public int type; //1:游戏2：wap 游戏
    
    public int uiType; //游戏界面显示类型
    
    // 游戏名
    public String name;
    // 游戏包名
    public String packageName;
    // 游戏url
    public String url;
    // 游戏介绍
    public String introduce;
    // 游戏下载地址
    public String downloadUrl;
    //游戏包md5
    public String packageMd5;
    // 游戏icon
    public String icon;

    public int status;      //安装状态
    public int downloadProgress;    //游戏下载进度


    /**
     * 1：new；2：hot
     */
    private int item;

    /**
     * Returns NEW for 1, HOT for 2 and an empty string for any other code, including the default
     * 0.
     */
    public String getItemTypeName() {
        if(item == 1) {
            return "NEW";
        }
        if(item == 2) {
            return "HOT";
        }
        return "";
    }

}
