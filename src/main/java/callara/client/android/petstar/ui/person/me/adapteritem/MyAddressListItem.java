/*
 * One row of a delivery-address list. It shows the name, the phone, and the area joined to the
 * address, and routes taps on delete, default and edit to abstract callbacks that the subclass
 * implements. A getChoiceAddressId above zero puts the row in choose mode, where a check icon
 * marks the chosen address and the default label appears only on the default address. Otherwise
 * the label works as a default toggle with a yes or no icon. Each tap is dropped when
 * InterceptUtils.interceptAvatar returns true.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MyAddressListItem extends AdapterItem<DeliveryAddressBean> {

	public TextView name;
	public TextView phone;
	public TextView address;
	public TextView defaltAddress;
	public TextView deldte;
	public TextView edit;
	private View choiceDefaulIcon;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_my_address_list_item;
	}

	@Override
	public void onBindViews(View root) {
		super.onBindViews(root);
		name = (TextView) root.findViewById(R.id.name);
		phone = (TextView) root.findViewById(R.id.phone);
		address = (TextView) root.findViewById(R.id.address);
		defaltAddress = (TextView) root.findViewById(R.id.default_address);
		deldte = (TextView) root.findViewById(R.id.delete);
		edit = (TextView) root.findViewById(R.id.edit);
		choiceDefaulIcon = root.findViewById(R.id.choice_defaul_icon);
		// Caps the name width at screen width minus 200dp; on a 1080px-wide screen at density 3
		// that is 1080 - 600 = 480px.
		name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 200.0F));
	}

	@Override
	public void onSetViews() {
		super.onSetViews();
		// All three actions share one listener, which tells them apart by view id.
		deldte.setOnClickListener(mOnClickListener);
		defaltAddress.setOnClickListener(mOnClickListener);
		edit.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onUpdateViews(DeliveryAddressBean bean, int position) {
		super.onUpdateViews(bean, position);
		name.setText(bean.name);
		phone.setText(bean.mobile);
		// The area and address strings are joined directly, with no separator.
		address.setText(bean.area + bean.address);

		// Choose mode: the check icon shows only on the row whose id equals the chosen id.
		if (getChoiceAddressId() > 0) {
			choiceDefaulIcon.setVisibility(bean.id == getChoiceAddressId() ? View.VISIBLE : View.GONE);
			defaltAddress.setVisibility(bean.isDefaultAddress() ? View.VISIBLE : View.GONE);
			defaltAddress.setText(PetStringUtil.getString(R.string.me_my_address_default));
			defaltAddress.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
		} else {
			choiceDefaulIcon.setVisibility(View.GONE);
			// Manage mode: the label text and its left icon both reflect whether this address is
			// the default.
			defaltAddress.setText(PetStringUtil.getString(bean.isDefaultAddress()? R.string.me_my_address_default: R.string.me_my_address_set_default));
			if (bean.isDefaultAddress()) {
				Drawable drawableTop = ContextCompat.getDrawable(BaseApplication.app, R.drawable.my_address_defaul_yes);
				defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);
			}else{
				Drawable drawableTop = ContextCompat.getDrawable(BaseApplication.app, R.drawable.my_address_defaul_no);
				defaltAddress.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);
			}
		}
	}

	private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

		@Override
		public void onSafeClickNotFast(View v) {
			// When the interceptor returns true the tap is swallowed and no callback runs.
			if (InterceptUtils.interceptAvatar()) {
				return;
			}
			switch (v.getId()) {
			case R.id.default_address:
				// Passes the item's inherited model and position to the callback.
				onClickSetDefalt(model, position);
				break;
			case R.id.delete:
				onClickDelete(model, position);
				break;
			case R.id.edit:
				onClickEdit(model, position);
				break;
			}

		}
	};

	public abstract void onClickSetDefalt(DeliveryAddressBean bean, int position);

	public abstract void onClickDelete(DeliveryAddressBean bean, int position);

	public abstract void onClickEdit(DeliveryAddressBean bean, int position);

	/**
	 * A value above zero selects choose mode, and zero or below selects manage mode.
	 */
	public abstract long getChoiceAddressId();

	/**
	 * Long clicks and plain clicks on the row do nothing; only the three action views react.
	 */
	@Override
	public void onLongClickItem(DeliveryAddressBean bean, int position) {
	}

	@Override
	public void onClickItem(DeliveryAddressBean bean, int position) {
	}

}
