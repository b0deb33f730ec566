package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Epoxy row for one chat in the message list. Subclasses decide the unfollowed styling and handle
 * clicks and long-clicks.
 */
public abstract class MessageChatModel extends YCEpoxyModelWithHolder<MessageChatModel.ChatHolder> {

    private ChatModel chatModel;

    public MessageChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    /**
     * Both listeners are built once per model and capture its chatModel. bind attaches them again
     * on every bind.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            MessageChatModel.this.onClickItem(chatModel);
        }
    };

    private View.OnLongClickListener mOnLongClickListenr = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MessageChatModel.this.onLongClickItem(chatModel);
            // Returning false leaves the long press unconsumed, so Android may still deliver a
            // click when the finger is released.
            return false;
        }
    };

    @Override
    protected ChatHolder createNewHolder() {
        return new ChatHolder();
    }

    @Override
    public void bind(ChatHolder holder) {
        super.bind(holder);

        holder.icon.showUser(chatModel.getChaterBean());
        holder.name.setText(chatModel.getChaterName());
        // Gender icon, age and city are shown only for unfollowed chats. Age needs a positive
        // birthday, and city needs a non-empty cityName.
        if (isUnAttention()) {
            ViewUtils.setRightDrawable(holder.name, chatModel.getChaterBean().isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            if (chatModel.getChaterBean().birthday > 0) {
                holder.otherInfoLayout.setVisibility(View.VISIBLE);
                holder.age.setVisibility(View.VISIBLE);
                holder.age.setText(PetTimeUtils.getPetAge(chatModel.getChaterBean().birthday));
            } else {
                holder.age.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(chatModel.getChaterBean().cityName)) {
                holder.otherInfoLayout.setVisibility(View.VISIBLE);
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(chatModel.getChaterBean().cityName);
            } else {
                holder.location.setVisibility(View.GONE);
            }
        } else {
            holder.otherInfoLayout.setVisibility(View.GONE);
        }

        // A draft takes precedence over the last message. It supplies the time and shows the
        // pet_text_460 prefix in draft_color before the draft content.
        if (chatModel.draft != null) {
            if (chatModel.draft.time > 0) {
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.draft.time));
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            spanBuild.append(new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460)).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.draft_color)));
            spanBuild.append(chatModel.draft.content);
            holder.lastmsg.setText(spanBuild.build());
        } else {
            // A time of 0 or less hides the time label instead of formatting it.
            if (chatModel.getTime() > 0) {
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.time.setVisibility(View.GONE);
            }

            MessageModel message = chatModel.getMessageModel();
            if (message != null) {
                setLastMsg(holder.lastmsg, message, chatModel, false);
            } else {
                holder.lastmsg.setText("");
            }

            // Sending takes precedence over failed. The drawable is cleared in every other case so
            // a recycled row does not keep a stale icon.
            if (chatModel.isSending) {
                ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_sending);
            } else if (chatModel.isSendFail) {
                ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_unsend);
            } else {
                ViewUtils.setLeftDrawable(holder.lastmsg, null);
            }
        }

        if (chatModel.unReadCount > 0L) {
            // For chater id 10005 the red point image is shown without a count. Every other chat
            // hides the image and passes the unread count to BadgeUtils.
            if (chatModel.getChaterId() == 10005L) {
                holder.redPoint.setVisibility(View.VISIBLE);
                BadgeUtils.clearCount(holder.redPoint);
            } else {
                holder.redPoint.setVisibility(View.INVISIBLE);
                BadgeUtils.setCount(holder.redPoint, chatModel.unReadCount, 0, 0);
            }
        } else {
            holder.redPoint.setVisibility(View.INVISIBLE);
            BadgeUtils.clearCount(holder.redPoint);
        }

        // Pinned chats get a flat background color. Other chats get the selector drawable.
        if (chatModel.isTop()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.cf7f8fc));
        } else {
            holder.itemLayout.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.select_item_drawable));
        }
        setOnItemClickListener(mOnClickListener);
        setOnLongClickListener(mOnLongClickListenr);
    }

    class ChatHolder extends YCEpoxyHolder {

        public View itemLayout;
        public View otherInfoLayout;
        public TextView name;
        public TextView age;
        public TextView location;
        public TextView lastmsg;
        public TextView time;
        public UserAvatarView icon;
        public ImageView redPoint;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            itemLayout = view.findViewById(R.id.item_layout);
            otherInfoLayout = view.findViewById(R.id.other_info_layout);
            name = (TextView) view.findViewById(R.id.name);
            age = (TextView) view.findViewById(R.id.age);
            location = (TextView) view.findViewById(R.id.location);
            lastmsg = (TextView) view.findViewById(R.id.lastmsg);
            time = (TextView) view.findViewById(R.id.time);
            icon = (UserAvatarView) view.findViewById(R.id.icon);
            redPoint = (ImageView) view.findViewById(R.id.red_point);
        }
    }

    /**
     * Writes a one-line summary of the message by type. Unknown types fall back to pet_text_331.
     * isSendTo adds a sender prefix, and the only call here passes false.
     */
    private void setLastMsg(TextView lastmsgView, MessageModel message, ChatModel chatModel, boolean isSendTo) {
        // The color is reset on every call because type 11 switches it to c507daf, and the view is
        // reused across rows.
        lastmsgView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        if (message.getType() == MessageModel.TYPE_TEXT) {
            lastmsgView.setText(message.getMsg());
        } else if (message.getType() == MessageModel.TYPE_IMAGE) {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_950));
        } else if (message.getType() == MessageModel.TYPE_VOICE) {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_599));
        } else if (message.getType() == MessageModel.TYPE_VIDEO) {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_1037));
        } else if (message.getType() == MessageModel.TYPE_LOCATION) {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_1077));
        } else if (message.getType() == MessageModel.TYPE_NEWS) {
            NewsMessage newsMsg = message.getNewsMessageBean();
            // Only the first news entry's title is shown. An empty list falls back to
            // pet_text_1267.
            List<NewsInfoBean> items = new ArrayList<>(newsMsg.newsList);
            if (!items.isEmpty()) {
                NewsInfoBean newsInfoBean = items.get(0);
                lastmsgView.setText(Helper.fromHtml(newsInfoBean.title));
            } else {
                lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (message.getType() == MessageModel.TYPE_PET_CARD) {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (message.getType() == MessageModel.TYPE_STICKER_FACE) {
            lastmsgView.setText("[" + message.getMapFaceMessageBean().name + "]");
        } else if (message.getType() == MessageModel.TYPE_PICTURE_TEXT) {
            List<PictureTextInfoBean> items = message.getPictureTextMessageBean().articles;
            // A null or empty article list falls back to pet_text_1108. Otherwise the first
            // article's title is used.
            if (items != null && !items.isEmpty()) {
                lastmsgView.setText(items.get(0).title);
            } else {
                lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_1108));
            }
        } else if (message.getType() == MessageModel.TYPE_SHARE) {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_1040));
        } else if (message.getType() == MessageModel.TYPE_GIFT) {
            lastmsgView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            lastmsgView.setText(PetStringUtil.getString(R.string.message_chat_gift_title));
        } else if (message.getType() == MessageModel.TYPE_INSIDE_SHARE) {
            InsideShareBean insideBean = message.getInsideShareBean();
            lastmsgView.setText(PetStringUtil.getString(R.string.message_chat_inside_title) + insideBean.title);
        } else if (message.getType() == MessageModel.TYPE_DYNAMIC_TYPE) {
            lastmsgView.setText(PetStringUtil.getString(R.string.message_chat_item_dynamic_text));
        } else {
            lastmsgView.setText(PetStringUtil.getString(R.string.pet_text_331));
        }
        if (!isSendTo) {
            return;
        }
        String json = lastmsgView.getText().toString();
        // Messages with getIsSend() == 1 use the single-argument pet_text_242 format. Others use
        // somebody_s with the chater name first and the summary second.
        if (message.getIsSend() == MessageModel.IS_SEND) {
            lastmsgView.setText(String.format(PetStringUtil.getString(R.string.pet_text_242), json));
        } else {
            lastmsgView.setText(String.format(PetStringUtil.getString(R.string.somebody_s), chatModel.getChaterName(), json));
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_messages_list_item;
    }

    public abstract boolean isUnAttention();

    public abstract void onClickItem(ChatModel chatModel);

    public abstract void onLongClickItem(ChatModel chatModel);
}
