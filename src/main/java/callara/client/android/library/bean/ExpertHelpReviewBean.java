/*
 * Holds one reply in an expert help thread, with its author, nested replies and a useful-vote
 * flag. setUseful writes 1 or 2 and isUseful treats only 1 as true, so an unset 0 reads as not
 * voted.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class ExpertHelpReviewBean implements Serializable {
	
	public static final int VIEW_SEPARATION_ACCEPTEd = 1;
	public static final int VIEW_SEPARATION_HOT = 2;
	public static final int VIEW_SEPARATION_ALL = 3;
	
	public static final int ITEMTYPE_RELATIVE = 1;
	
	private static final long serialVersionUID = -6402839291378186625L;
	
	//点赞数
	public int usefulCount;
	//类型1：回复专家团、2：回复宠物宝贝
	public int type;
	//0非专家 1专家
	public int isExpert;
	//1已点赞 2未点赞
	public int isUseful;
	//按时间推送为1，按热度推送为2
	public int cell;
	public List<ExpertHelpReviewReplyBean> replyList;
	
	public int replyCount;
	
	public UserBean user;

	public long reviewTime;

	public long id;

	public String content;

	public int itemType;
	
	public boolean isUseful() {
		return isUseful == 1;
	}
	
	public void setUseful(boolean isUseful) {
		if(isUseful) {
			this.isUseful = 1;
		} else {
			this.isUseful = 2;
		}
	}
}
