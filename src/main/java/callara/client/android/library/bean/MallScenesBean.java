/*
 * Describes one section of a mall page: its layout style, the scenes it contains, titles with an
 * optional link, an active time window and colours. getSpeNumPx converts the private speType into
 * a spacing size in pixels.
 */
package callara.client.android.library.bean;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class MallScenesBean implements Serializable {

	private static final long serialVersionUID = -2535245189500363800L;
	//场景样式类型
	public static final int TYPE_ONE = 5;
	public static final int TYPE_TWO = 3;
	public static final int TYPE_THREE = 2;
	public static final int TYPE_FOUR = 1;
	public static final int TYPE_FIVE = 6;
	public static final int TYPE_SIX = 8;
	public static final int TYPE_THREE_HORIZONTAL = 4;
	public static final int TYPE_LIST = 7;
	public static final int TYPE_MORE = 12;

	private int speType;
	public List<MallScenes> scenes;

	public String title;
	public String subTitle;
	public String subUrl;
	public int subUrlOpenType;
	public SceneShowDetailBean showDetail;

	public int timeStateType; //时间状态类型
	public long startTime;  //开始时间
	public long endTime;    //结束时间
	public String color; //区域背景颜色
	public String speColor;
	
	public int type;
	public int subTitleIsShow;  
	public int titleIsShow;  

	/**
	 * 场景ID
	 */
	public int modelId;

	/**
	 * speType 为 0 时取 10dp，为 1 时取 1px，其余为 0
	 * @return
	 */
	public int getSpeNumPx() {
		if (speType == 0) {
			// The conversion uses the application-wide context from BaseApplication, so the result
			// depends on the device's screen density.
			return ScreenUtils.dp2px(BaseApplication.app, 10.0F);
		} else if (speType == 1) {
			return 1;
		} else {
			return 0;
		}
	}
}
