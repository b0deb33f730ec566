/*
 * Abstract header row for the invite-friend list that inflates invite_friend_head, exposes two
 * text views and turns taps on six layouts into abstract callbacks. onBindViews looks up the
 * coin-count and invite-code views by id. onSetViews then attaches one shared listener to every
 * clickable layout, and that listener picks a callback by view id. onUpdateViews does nothing, so
 * the text in the two public views is set by whoever holds this item.
 */
package callara.client.android.petstar.ui.setting.invite.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class InviteFriendHeadItem extends AdapterHeadItem {

    /**
     * Public so the owner can write the text directly; it is null until onBindViews has run.
     */
    public TextView mCoinCountView;

    public TextView mInviteCodeView;

    public InviteFriendHeadItem(Activity activity , RecyclerView recyclerView) {
        super(activity , recyclerView);
    }

    @Override
    public void onBindViews(View root) {
        mCoinCountView = (TextView)root.findViewById(R.id.invite_text);
        mInviteCodeView = (TextView)root.findViewById(R.id.invite_code);
    }

    @Override
    public void onSetViews() {
        root.findViewById(R.id.copy_invite_code_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_contact_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_sina_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_qq_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_weixin_layout).setOnClickListener(mOnClickListener);
        root.findViewById(R.id.invite_friend_weixin_monments_layout).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.invite_friend_head;
    }

    /**
     * A single listener instance is shared by all six layouts. onSafeClickNotFast compares the
     * clicked view's id with each layout id and calls the matching abstract hook; any other id
     * does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if(v.getId() == R.id.copy_invite_code_layout){
                onClickInviteCode();
            }else if(v.getId() == R.id.invite_friend_contact_layout){
                onClickInviteContactFriend();
            }else if(v.getId() == R.id.invite_friend_sina_layout){
                onClickInviteWeiboFriend();
            }else if(v.getId() == R.id.invite_friend_qq_layout){
                onClickInviteQQFriend();
            }else if(v.getId() == R.id.invite_friend_weixin_layout){
                onClickInviteWechatFriend();
            }else if(v.getId() == R.id.invite_friend_weixin_monments_layout){
                onClickInviteWechatMonmentFriend();
            }
        }
    };

    /**
     * Subclasses supply the action for each layout. Each hook takes no arguments and is called
     * from the shared listener's click callback.
     */
    public abstract void onClickInviteCode();
    public abstract void onClickInviteContactFriend();
    public abstract void onClickInviteWeiboFriend();
    public abstract void onClickInviteQQFriend();
    public abstract void onClickInviteWechatFriend();
    public abstract void onClickInviteWechatMonmentFriend();

}
