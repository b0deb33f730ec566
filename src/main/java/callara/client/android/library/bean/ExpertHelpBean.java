/*
 * Describes a help request shown to experts and exposes it as a Poster. Most flags arrive as ints,
 * and the boolean getters treat only 1 as true. The health-status getters turn codes 1 and 2 into
 * localised strings through PetStringUtil and return an empty string for any other code. The image
 * getters depend on both the hasImage flag and the imageUrls list.
 */
package callara.client.android.library.bean;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

//专业帮助
public class ExpertHelpBean implements Serializable, Poster {

	public static int TYPE_All;

	private static final long serialVersionUID = -5462468036965555440L;
	
	public long id;
	
	public String title;
	
	public String content;
	
	public UserBean user;
	
	public long createTime;
	
	public int reviewCount;
	
	public long newReplyTime;
	
	public int type;
	
	//1:精华；2:非精华
	public int isEssence;
	
	public int isNew;
	//专家回复数（0则无）
	public int expertReview;
	//1：是 2：否，列表是否有图片
	public int hasImage;
	
	//专家求助
	private int sterilization;

	private  int inDisinfestation;

	//是否体外驱虫
	private int outDisinfestation;

	//是否免疫
	private int immunity;

	private int isAccepted;
	
	public List<String> imageUrls;
	
	//是否已收藏
	private int isCollect;
	
	public boolean isAccepted() {
		return isAccepted == 1;
	}
	
	/**
	 * Writes 1 or 0, while setCollected writes 1 or 2; both read back correctly because isAccepted
	 * and isCollected test only for 1.
	 */
	public void setAccepted(boolean isAccepted) {
		this.isAccepted = (isAccepted ? 1 : 0);
	}
	
	public int isHot;
	
	public int isTop;

	
	/**
	 * Maps 1 and 2 to their resource strings; 0, as in a newly built object, gives an empty
	 * string.
	 */
	public String getSterilization() {

		if(sterilization == 1) {
			return PetStringUtil.getString(R.string.pet_text_618);
		} 
		if(sterilization == 2) {
			return PetStringUtil.getString(R.string.pet_text_1399);
		}

		return "";
	}
	
	public String getImmunity() {
		if(immunity == 1){
			return PetStringUtil.getString(R.string.pet_text_2211);
		}
		if (immunity == 2){
			return PetStringUtil.getString(R.string.pet_text_2212);
		}
		return "";

	}
	
	public String getInDisinfestation() {
		if(inDisinfestation == 1) {
			return PetStringUtil.getString(R.string.pet_text_2217);
					
		}
		if(inDisinfestation == 2){
			return PetStringUtil.getString(R.string.pet_text_2218);
		}
		return "";
	}

	public  String getOutDisinfestation() {
		if (outDisinfestation == 1){
			return PetStringUtil.getString(R.string.none_pet_out_disinfestation);

		}
		if (outDisinfestation == 2){

			return PetStringUtil.getString(R.string.already_pet_out_disinfestation);
		}

		return "";

	}

	public boolean isCollected() {
		return isCollect == 1;
	}
	
	public void setCollected(boolean b) {
		isCollect = b ? 1 : 2;
	}
	
	public boolean isHot() {
		return isHot == 1;
	}
	
	public boolean isTop() {
		return isTop == 1;
	}
    
	public boolean isEssence() {
		return isEssence == 1;
	}
	
	public boolean isNew() {
		return isNew == 1;
	}
	
	/**
	 * True if the flag is 1 or imageUrls has entries. getImageUrl() and getImageCount() also
	 * require imageUrls to have entries.
	 */
	public boolean hasImage() {
		return hasImage == 1 || (imageUrls != null && !imageUrls.isEmpty());
	}

	@Override
	public String getImageUrl() {
		return hasImage() && imageUrls != null && !imageUrls.isEmpty() ? imageUrls.get(0) : null;
	}

	@Override
	public int getImageCount() {
		// If the flag is 1 but imageUrls is null, the count is 0.
		return hasImage() && imageUrls != null ? imageUrls.size() : 0;
	}

	@Override
	public String getContent() {
		// Poster content comes from title, so the content field is not what this returns.
		return title;
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}

	@Override
	public long getId() {
		return id;
	}
}
