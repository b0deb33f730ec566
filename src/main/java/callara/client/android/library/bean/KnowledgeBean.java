/*
 * Carries a pet knowledge or disease entry between Android components as a Parcelable, along with
 * list UI flags for checked and editing state.
 */
package callara.client.android.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

//宠物知识，疾病
public class KnowledgeBean implements Parcelable {
	
	public long id;
	
	//图标地址
	public String newIcon;
	
	//疾病名称
	public String name;
	
	//分类
	public int type;
	
	//内容
	public String redirectUrl;
	
	//简介
	public String summary;
	
	//小图标地址
	public String smallIcon;
	
	public boolean isChecked;
	
	public boolean isEditing;
	
	public KnowledgeBean() {
		
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field. isEditing is not parcelled, so it comes back false.
	 */
	public KnowledgeBean(Parcel in) {
		id = in.readLong();
		newIcon = in.readString();
		name = in.readString();
		type = in.readInt();
		redirectUrl = in.readString();
		summary = in.readString();
		smallIcon = in.readString();
		isChecked = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(newIcon);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeString(redirectUrl);
		dest.writeString(summary);
		dest.writeString(smallIcon);
		// The boolean travels as one byte and is read back as true for any non-zero value.
		dest.writeByte((byte) (isChecked ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<KnowledgeBean> CREATOR = new Creator<KnowledgeBean>() {
		@Override
		public KnowledgeBean createFromParcel(Parcel in) {
			return new KnowledgeBean(in);
		}

		@Override
		public KnowledgeBean[] newArray(int size) {
			return new KnowledgeBean[size];
		}
	};
}
