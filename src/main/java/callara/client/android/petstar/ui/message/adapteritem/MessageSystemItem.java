package callara.client.android.petstar.ui.message.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.BadgeUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Epoxy model for one conversation row. The chaterId values -999, -1000, -1001 and -2000 each pick
 * a fixed name, icon and preview. Any other id only gets the badge, the background and the
 * listeners.
 */
public abstract class MessageSystemItem extends YCEpoxyModelWithHolder<MessageSystemItem.SystemHolder> {
    private ChatModel chatModel;

    public MessageSystemItem(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    @Override
    protected SystemHolder createNewHolder() {
        return new SystemHolder();
    }

    @Override
    public void bind(SystemHolder holder) {
        super.bind(holder);
        // Each fixed-id branch sets the name and icon first. When there is no payload, the preview
        // falls back to a placeholder and the time is hidden.
        if (chatModel.getChaterId() == -999L) {
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_67));
            holder.icon.setImageResource(R.drawable.message_chat_list_comment_icon);

            ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = chatModel.getReceiveUnReadMessageCountRequestBody();
            // With no unread-count body there is no time to show, so the time view is hidden
            // instead of keeping an older value.
            if (receiveUnReadMessageCountRequestBody == null) {
                holder.lastmsg.setText(PetStringUtil.getString(R.string.pet_text_229));
                holder.time.setVisibility(View.GONE);
            } else {
                holder.lastmsg.setText(receiveUnReadMessageCountRequestBody.content);
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            }
        } else if (chatModel.getChaterId() == -1000L) {
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_966));
            holder.icon.setImageResource(R.drawable.message_chat_list_like_icon);

            ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = chatModel.getReceiveUnReadMessageCountRequestBody();
            if (receiveUnReadMessageCountRequestBody == null) {
                holder.lastmsg.setText(PetStringUtil.getString(R.string.pet_text_929));
                holder.time.setVisibility(View.GONE);
            } else {
                holder.lastmsg.setText(receiveUnReadMessageCountRequestBody.content);
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            }
        } else if (chatModel.getChaterId() == -1001L) {
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_540));
            holder.icon.setImageResource(R.drawable.message_chat_list_notice_icon);

            NoticeModel noticeModel = chatModel.getNoticeModel();
            if (noticeModel == null) {
                holder.lastmsg.setText(PetStringUtil.getString(R.string.pet_text_212));
                holder.time.setVisibility(View.GONE);
            } else {
                holder.lastmsg.setText(noticeModel.getContent());
                holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                holder.time.setVisibility(View.VISIBLE);
            }
        } else if (chatModel.getChaterId() == -2000L) {
            holder.name.setText(PetStringUtil.getString(R.string.pet_text_1453));
            holder.icon.setImageResource(R.drawable.chat_unattentiom_icon);

            // A draft takes precedence over the last message. The time then comes from the draft
            // and is shown only when it is positive.
            if (chatModel.draft != null) {
                if (chatModel.draft.time > 0) {
                    holder.time.setText(PetTimeUtils.timeFormat(chatModel.draft.time));
                    holder.time.setVisibility(View.VISIBLE);
                } else {
                    holder.time.setVisibility(View.GONE);
                }

                // The prefix is a separate span in draft_color, so only the prefix is coloured and
                // the draft content that follows keeps the default colour.
                SimplifySpanBuild build = new SimplifySpanBuild();
                build.append(new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_460)).setTextColor(ContextCompat.getColor(
                        BaseApplication.app, R.color.draft_color)));
                build.append(chatModel.draft.content);
                holder.lastmsg.setText(build.build());
            } else {
                // Without a draft, the chat time is shown only when it is positive.
                if (chatModel.getTime() > 0) {
                    holder.time.setText(PetTimeUtils.timeFormat(chatModel.getTime()));
                    holder.time.setVisibility(View.VISIBLE);
                } else {
                    holder.time.setVisibility(View.GONE);
                }

                MessageModel messageModel = chatModel.getMessageModel();
                if (messageModel != null) {
                    setLastMsg(holder.lastmsg, messageModel, chatModel, true);
                } else {
                    // Clears the preview so a reused holder does not keep another conversation's
                    // text.
                    holder.lastmsg.setText("");
                }
            }
            // Sending is checked before send failure. The drawable is cleared in the last case so
            // a reused view does not keep an old status icon.
            if (chatModel.isSending) {
                ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_sending);
            } else if (chatModel.isSendFail) {
                ViewUtils.setLeftDrawable(holder.lastmsg, R.drawable.icon_message_unsend);
            } else {
                ViewUtils.setLeftDrawable(holder.lastmsg, null);
            }
        }
        // The badge and background are applied for every id, including ids that match no branch
        // above.
        BadgeUtils.setCount(holder.redPoint, chatModel.unReadCount, 0, 0);
        if (chatModel.isTop()) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.cf7f8fc));
        } else {
            holder.itemLayout.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.select_item_drawable));
        }


        // Listeners are reattached on every bind and report this model's chatModel.
        setOnItemClickListener(onClickListener);
        setOnLongClickListener(onLongClickListener);
    }

    /**
     * Maps the message type to preview text. The colour is reset first because type 11 switches to
     * c999999's alternative, and the TextView may be reused.
     */
    private void setLastMsg(TextView lastMsgView, MessageModel model, ChatModel mChatModel, boolean isAttentionChat) {
        lastMsgView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        if (model.getType() == MessageModel.TYPE_TEXT) {
            lastMsgView.setText(model.getMsg());
        } else if (model.getType() == MessageModel.TYPE_IMAGE) {
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_950));
        } else if (model.getType() == MessageModel.TYPE_VOICE) {
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_599));
        } else if (model.getType() == MessageModel.TYPE_VIDEO) {
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_1037));
        } else if (model.getType() == MessageModel.TYPE_LOCATION) {
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_1077));
        } else if (model.getType() == MessageModel.TYPE_NEWS) {
            NewsMessage newsMessageBean = model.getNewsMessageBean();
            // Copying into an ArrayList throws if newsList is null, so both the news bean and its
            // list must be non-null. Only the first entry's title is shown.
            List<NewsInfoBean> tmpData = new ArrayList<>(newsMessageBean.newsList);
            if (!tmpData.isEmpty()) {
                lastMsgView.setText(Helper.fromHtml(tmpData.get(0).title));
            } else {
                lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_1267));
            }
        } else if (model.getType() == MessageModel.TYPE_PET_CARD) {
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_156));
        } else if (model.getType() == MessageModel.TYPE_STICKER_FACE) {
            // Shows the name in brackets, so "x" becomes "[x]". A null name becomes "[null]".
            lastMsgView.setText("[" + (model.getMapFaceMessageBean().name) + "]");
        } else if (model.getType() == MessageModel.TYPE_PICTURE_TEXT) {
            // A null or empty articles list falls back to the placeholder.
            List<PictureTextInfoBean> tmpData = model.getPictureTextMessageBean().articles;
            if (tmpData != null && !tmpData.isEmpty()) {
                lastMsgView.setText(tmpData.get(0).title);
            } else {
                lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_1108));
            }
        } else if (model.getType() == MessageModel.TYPE_SHARE) {
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_1040));
        } else if (model.getType() == MessageModel.TYPE_GIFT) {
            lastMsgView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
            lastMsgView.setText(PetStringUtil.getString(R.string.message_chat_gift_title));
        } else if (model.getType() == MessageModel.TYPE_INSIDE_SHARE) {
            InsideShareBean insideShareBean = model.getInsideShareBean();
            // The inside-share bean must be non-null. Its title is appended directly after the
            // prefix string.
            lastMsgView.setText(PetStringUtil.getString(R.string.message_chat_inside_title) + insideShareBean.title);
        } else if (model.getType() == MessageModel.TYPE_DYNAMIC_TYPE) {
            lastMsgView.setText(PetStringUtil.getString(R.string.message_chat_item_dynamic_text));
        } else {
            // Any type without a branch above, 12 included, gets the generic text.
            lastMsgView.setText(PetStringUtil.getString(R.string.pet_text_331));
        }

        if (isAttentionChat) {
            // The text just set is read back so the sender prefix wraps whichever preview was
            // chosen. Because of toString(), any spans from fromHtml are dropped.
            String c = lastMsgView.getText().toString();
            // 1 marks a message sent by the current user
            if (model.getIsSend() == MessageModel.IS_SEND) {
                lastMsgView.setText(String.format(PetStringUtil.getString(R.string.pet_text_242), c));
            } else {
                lastMsgView.setText(String.format(PetStringUtil.getString(R.string.somebody_s), mChatModel.getChaterName(), c));
            }
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.fragment_messages_system_list_item;
    }

    class SystemHolder extends YCEpoxyHolder {
        public View itemLayout;
        public TextView name;
        public TextView lastmsg;
        public TextView time;
        public ImageView icon;
        public ImageView redPoint;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            name = (TextView) itemView.findViewById(R.id.name);
            lastmsg = (TextView) itemView.findViewById(R.id.lastmsg);
            time = (TextView) itemView.findViewById(R.id.time);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            redPoint = (ImageView) itemView.findViewById(R.id.red_point);
        }
    }

    /**
     * Returns false, which reports the long press as not consumed.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            onLongClickItem(chatModel);
            return false;
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            onClickItem(chatModel);
        }
    };

    public abstract void onClickItem(ChatModel chatModel);

    public abstract void onLongClickItem(ChatModel chatModel);
}
