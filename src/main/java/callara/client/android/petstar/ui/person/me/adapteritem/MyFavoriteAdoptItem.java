/*
 * List row for a favorited adoption post. An edit mode swaps the avatar for a checkbox whose
 * changes mark the item for deletion. The subclass owns the edit flag and the set of marked items
 * through isEditMode, isDelete, delete and unDelete. Every check change then calls
 * refreshAllCheckedButtonStatus so the surrounding controls can update.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MyFavoriteAdoptItem extends AdapterItem<CollectBean> {
	public UserAvatarView icon;
	public FrescoImageView image;
	public ImageView play;
	public CheckBox checkBox;
	public TextView title;
	public TextView content;
	public TextView time;

	@Override
	public int getLayoutResId() {
		return R.layout.my_facorite_list_item_adopt;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		icon = (UserAvatarView) root.findViewById(R.id.icon);
		checkBox = (CheckBox) root.findViewById(R.id.check);
		title = (TextView) root.findViewById(R.id.title);
		content = (TextView) root.findViewById(R.id.content);
		time = (TextView) root.findViewById(R.id.time);
		// Caps the title width at screen width minus 130dp.
		title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 130.0F));
		image = (FrescoImageView) root.findViewById(R.id.image);
		play = (ImageView) root.findViewById(R.id.video_flag);
	}


	@Override
	public void onUpdateViews(CollectBean bean, int position) {
		super.onUpdateViews(bean, position);
		time.setText(PetTimeUtils.timeFormat(bean.createTime));
		// Clearing the listener before setChecked keeps the restored check state of a reused row
		// from firing delete or unDelete; the listener is reattached only in edit mode.
		checkBox.setOnCheckedChangeListener(null);
		if (isEditMode()) {
			checkBox.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the slot's space, so the row layout does not shift
			// when edit mode toggles.
			icon.setVisibility(View.INVISIBLE);
			if (isDelete(bean)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		} else {
			checkBox.setVisibility(View.INVISIBLE);
			icon.setVisibility(View.VISIBLE);
		}
		AdoptDetailBean adoptBean = bean.getAdoptDetailBean();
		// Without adoption detail, only the time and checkbox are updated and the other views keep
		// their earlier contents.
		if (adoptBean != null) {
			icon.showUser(bean.user);
			title.setText(bean.user.getDisplayName());

			if (adoptBean.hasImage()) {
				// Only the first image is shown, in its WebP 160 variant, with the play flag shown
				// for video posts.
				image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(adoptBean.imageUrls.get(0))));
				if (adoptBean.isVideo()) {
					play.setVisibility(View.VISIBLE);
				} else {
					play.setVisibility(View.GONE);
				}
			} else {
				image.setImageURI(Uri.EMPTY);
			}
			content.setText(adoptBean.content);
		}
	}

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Checking marks the bound bean for deletion and unchecking removes the mark, and
				// the shared status is refreshed after either change.
				delete(model);
			} else {
				unDelete(model);
			}
			refreshAllCheckedButtonStatus();
		}
	};

	@Override
	public void onClickItem(CollectBean bean, int position) {
	}

	@Override
	public void onLongClickItem(CollectBean bean, int position) {
	}

	public abstract boolean isEditMode();

	public abstract boolean isDelete(CollectBean bean);

	public abstract void refreshAllCheckedButtonStatus();

	public abstract void delete(CollectBean bean);

	public abstract void unDelete(CollectBean bean);

}
