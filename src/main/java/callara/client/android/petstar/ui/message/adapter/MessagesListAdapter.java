/*
 * Backs a chat screen's RecyclerView with one in-memory list that mixes Long timestamps, drawn as
 * time divider rows, with MessageModel messages, and gives each element a numbered row type chosen
 * by message kind and direction. Callers change the data through addNewMessage, addOldMessages,
 * updateMessage and deleteMessage, which keep the divider grouping and turn list indices into
 * adapter positions by adding two. Row holders read the MessageModel that onBindView assigns to
 * them. They show avatars and send status, open other screens on tap, and show a copy, forward or
 * delete menu on long press. One shared AudioPlayer plays a single voice message at a time; its
 * callbacks rebind the visible voice rows on the main thread and, when a clip ends, fetch and play
 * the next unread one. The activity and list view are held weakly, and release() stops audio and
 * empties everything.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.MediaManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.location.ShowLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.message.BaseChatActivity;
import callara.client.android.petstar.ui.message.MessageVideoPreviewActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.widget.AutoPlayImageView;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.LoadProgressBarDrawable;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.ChatImageView;
import callara.client.android.uilibrary.publicview.MessageVideoView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.SmallPetstarProgressBar;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Overrides the base header adapter's count, view-creation and bind hooks; getItemViewType leaves
 * position 0 to the base class, reserves position 1 for the load-more row and maps every later
 * position onto mMessageItems.
 */
public final class MessagesListAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Both references are weak, so the adapter does not keep the activity or list view alive.
     * Every use goes through get(), and many paths test it for null before launching screens or
     * walking children.
     */
    private WeakReference<BaseChatActivity> mChatActivity;
    private WeakReference<RecyclerView> mMessagesListView;

    /**
     * Bound to the activity's context; reused to inflate every row layout and the rows of
     * MultiItemAdapter.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Divider gap of 1000 * 60 * 3 = 180000 ms. addNewMessage compares a new message with the
     * previous message using a strict greater-than, while addShowTime compares with the message
     * that opened the current divider using greater-or-equal.
     */
    private static final int MESSAGE_TIMELINE_TIME = 1000 * 60 * 3;
    /**
     * Ordered from oldest at the head to newest at the tail. Each element is either a Long
     * timestamp, rendered as a divider above the message after it, or a MessageModel. List index i
     * is shown at adapter position translatePosition(i).
     */
    private final LinkedList<Object> mMessageItems = new LinkedList<>();

    /**
     * Chat partner. It supplies the avatar for received rows, the owner name on pet cards, the
     * sender uid in click statistics, and the target for read marking, resending and
     * next-unread-voice lookups.
     */
    private UserBean mTargetUser;
    /**
     * Audio route handed to MediaManager.playVoice; starts as true and changes only through
     * setSpeakerphoneOn.
     */
    private boolean isSpeakerphoneOn = true;

    /**
     * Created once in the constructor and returned for every request of view type 20, so only one
     * load-more row view exists and its bind flag survives rebinding.
     */
    private LoadMoreViewHolder mLoadMoreHolder;

    public MessagesListAdapter(BaseChatActivity activity, RecyclerView messagesListView, UserBean targetUser) {
        super(activity);
        // Holding the activity weakly means a get() that returns null, after collection or after
        // release(), makes the guarded listeners below do nothing.
        mChatActivity = new WeakReference<BaseChatActivity>(activity);
        mMessagesListView = new WeakReference<RecyclerView>(messagesListView);

        mTargetUser = targetUser;

        mLayoutInflater = LayoutInflater.from(activity);

        // mCurrentAudioPlayer and mOnAudioPlayerListener are declared further down, but field
        // initializers run before the constructor body, so both are non-null here.
        mCurrentAudioPlayer.setOnAudioPlayerListener(mOnAudioPlayerListener);

        // Inflated against the list view so layout params resolve from that parent, but not
        // attached; RecyclerView attaches it when onCreateContentView hands out the holder for
        // type 20.
        View loadmoreView = mLayoutInflater.inflate(R.layout.chat_item_more, messagesListView, false);

        mLoadMoreHolder = new LoadMoreViewHolder(loadmoreView);
    }

    /**
     * Only hides the spinner inside the shared load-more row; the row stays in the adapter at its
     * position.
     */
    public void hideLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.GONE);
    }

    public void showLoadMore() {
        mLoadMoreHolder.progress.setVisibility(View.VISIBLE);
    }

    /**
     * True once the load-more row has been bound since construction or since the last
     * clearLoadMoreBindState call, letting a caller learn whether the row has been bound in
     * between.
     */
    public boolean hasLoadMoreBind() {
        return mLoadMoreHolder.hasBind();
    }

    /**
     * Resets the flag so that the next bind of the load-more row can be observed again.
     */
    public void clearLoadMoreBindState() {
        mLoadMoreHolder.clearBindState();
    }

    /**
     * Stores the new partner, then refreshes avatars only on rows currently on screen; other rows
     * pick it up when next bound, because bindUserInfo reads mTargetUser each time.
     */
    public void setUserBean(UserBean targetUser) {
        mTargetUser = targetUser;
        notifyAvatarChanged();
    }

    /**
     * Appends one live message at the tail. A divider goes before it when the list is empty or
     * when the message is more than three minutes newer than the previous message. When the tail
     * is a Long divider rather than a message, neither inner branch runs and nothing is added.
     */
    public void addNewMessage(MessageModel messageModel) {
        //去重，如果已经存在
        if (mMessageItems.contains(messageModel)) {
            // Duplicates are found through LinkedList.contains, which relies on MessageModel's
            // equals and scans the whole list.
            return;
        }
        //如果是第一条数据
        if (mMessageItems.size() == 0) {
            // An empty list always starts with a divider, so the first message gets a time above
            // it; the two new items end up at indices size-2 and size-1.
            mMessageItems.addLast(messageModel.getTime());
            mMessageItems.addLast(messageModel);
            notifyItemRangeInserted(translatePosition(mMessageItems.size() - 2), 2);
        } else {
            //如果不是第一条数据，取最后一条数据
            Object last = mMessageItems.getLast();
            //如果最后一条是消息
            if (last instanceof MessageModel) {
                //如果这条消息和上一条距离时间大于3分钟，应该显示Timeline
                long timeline = ((MessageModel) last).getTime() + MESSAGE_TIMELINE_TIME;
                // Example: a previous message at 10:00:00 gives a threshold of 10:03:00. A message
                // at exactly 10:03:00 joins that group, while one at 10:03:01 gets its own
                // divider.
                if (messageModel.getTime() > timeline) {
                    //添加时间轴
                    mMessageItems.addLast(messageModel.getTime());
                    mMessageItems.addLast(messageModel);
                    // Two rows are inserted: the divider at list index size-2 and the message
                    // after it, both shifted by two for the adapter.
                    notifyItemRangeInserted(translatePosition(mMessageItems.size() - 2), 2);
                } else {
                    mMessageItems.addLast(messageModel);
                    // Same group as the previous message, so only the message row is inserted, at
                    // adapter position (size-1)+2.
                    notifyItemInserted(translatePosition(mMessageItems.size() - 1));
                }
            }
        }
    }

    /**
     * Replaces the stored instance of a message matched by getIdValue and rebinds only that row;
     * an id not in the list is ignored.
     */
    public void updateMessage(MessageModel messageModel) {
        int position = -1;
        // Scans from the tail and stops at the first id match; the instanceof test skips Long
        // dividers.
        for (int i = mMessageItems.size() - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                MessageModel model = (MessageModel) object;
                if (model.getIdValue() == messageModel.getIdValue()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            // The new object replaces the old one, so holders bound later read the updated model.
            // A neighbouring divider keeps its old timestamp even if the message time changed.
            mMessageItems.set(position, messageModel);
            notifyItemChanged(translatePosition(position));
        }
    }

    /**
     * Prepends a page of older messages above everything already shown. The page is expected
     * newest first: addShowTime keeps that order and places each divider after the message that
     * opened it, and the addFirst loop below reverses the page into oldest-first order with
     * dividers in front.
     */
    public void addOldMessages(List<MessageModel> items) {
        // A null page is ignored. An empty page reaches notifyItemRangeInserted with a count of
        // zero.
        if (items == null) {
            return;
        }
        // Example: a page with times 10:05, 10:02, 10:00 becomes [m10:05, T10:05, m10:02, m10:00,
        // T10:00], and the loop turns it into [T10:00, m10:00, m10:02, T10:05, m10:05,
        // ...existing].
        List<Object> itemList = addShowTime(new LinkedList<MessageModel>(items));
        int addNum = 0;
        for (int i = 0; i < itemList.size(); i++) {
            Object object = itemList.get(i);
            // Dividers are candidates too, so a Long equal to an existing divider value is
            // skipped, as is any message already present.
            if (!mMessageItems.contains(object)) {
                addNum++;
                mMessageItems.addFirst(object);
            }
        }
        // All new rows land at the top, starting at list index 0, and the count covers only the
        // elements that were actually added.
        notifyItemRangeInserted(translatePosition(0), addNum);
    }

    /**
     * Stops any playing clip first, since its row is about to disappear, then empties the list and
     * forces a full rebind. The load-more row is not in mMessageItems and remains.
     */
    public void deleteAllMessage() {
        stopPlayVoice();
        mMessageItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes one message matched by getIdValue, and removes its divider as well when that divider
     * would otherwise be left with no message under it.
     */
    public void deleteMessage(MessageModel messageModel) {
        // Ids are compared, so a different instance of the same message still stops its clip
        // before the row goes.
        if (mLastPlayVoiceMessage != null && mLastPlayVoiceMessage.getIdValue() == messageModel.getIdValue()) {
            stopPlayVoice();
        }
        int position = -1;
        for (int i = mMessageItems.size() - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object != null && object instanceof MessageModel) {
                MessageModel model = (MessageModel) object;
                if (model.getIdValue() == messageModel.getIdValue()) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            // Index 0 has no previous element to inspect, so only the message itself is removed.
            if (position == 0) {
                mMessageItems.remove(position);
                notifyItemRemoved(translatePosition(position));
            } else {
                //如果删除的消息是最后一条
                if (position == mMessageItems.size() - 1) {
                    Object prevObject = mMessageItems.get(position - 1);
                    //如果前一条是Long类型，说明它是时间轴，那么应该把它也一起删除
                    if (prevObject instanceof Long) {
                        // The message is removed before its divider so index position-1 still
                        // points at the divider; the opposite order would shift the message down
                        // and remove the wrong element.
                        mMessageItems.remove(position);
                        mMessageItems.remove(position - 1);
                        // Example: deleting m2 from [T1, m1, T2, m2] at index 3 removes indices 3
                        // and 2, leaves [T1, m1], and reports two rows removed from adapter
                        // position 4.
                        notifyItemRangeRemoved(translatePosition(position-1), 2);
                    } else {
                        mMessageItems.remove(position);
                        notifyItemRemoved(translatePosition(position));
                    }
                } else {
                    // Middle element: both neighbours exist, so both can be read.
                    Object prevObject = mMessageItems.get(position - 1);
                    Object nextObject = mMessageItems.get(position + 1);
                    //如果前一条是Long类型，说明它是时间轴，后一条也是Long类型，说明它是时间轴，
                    //则应该把它也一起删除
                    if (prevObject instanceof Long && nextObject instanceof Long) {
                        mMessageItems.remove(position);
                        mMessageItems.remove(position - 1);
                        notifyItemRangeRemoved(translatePosition(position-1), 2);
                    } else {
                        mMessageItems.remove(position);
                        notifyItemRemoved(translatePosition(position));
                    }
                }
            }
        }
    }

    /**
     * True only when there are neither dividers nor messages; the load-more row is not counted.
     */
    public boolean isEmpty() {
        return mMessageItems.isEmpty();
    }

    /**
     * Returns the first MessageModel at or after startPosition, otherwise the nearest one before
     * it, or null when the list holds no message. startPosition is a list index, and it must be
     * below size when no message follows it, because the backward scan reads that index first.
     * Example: in [T1, m1, T2] startPosition 2 finds nothing forward, then steps back to m1.
     */
    public MessageModel getLastMessage(int startPosition) {
        MessageModel model = null;
        // Forward search from startPosition towards the newest end.
        for (int i = startPosition, len = mMessageItems.size(); i < len; i++) {
            Object item = mMessageItems.get(i);
            if (item instanceof MessageModel) {
                model = (MessageModel) item;
                break;
            }
        }
        if (model == null) {
            // Reached only when nothing at or after startPosition is a message.
            for (int i = startPosition; i >= 0; i--) {
                Object item = mMessageItems.get(i);
                if (item instanceof MessageModel) {
                    return (MessageModel) item;
                }
            }
        }
        return model;
    }

    /**
     * Returns an index into mMessageItems, which must go through translatePosition before use as
     * an adapter position. Null input or no match gives -1.
     */
    public int findMessagePosition(MessageModel messageModel) {
        if (messageModel != null) {
            for (int i = 0, len = mMessageItems.size(); i < len; i++) {
                Object item = mMessageItems.get(i);
                if (item instanceof MessageModel) {
                    MessageModel model = (MessageModel) item;
                    if (model.getIdValue() == messageModel.getIdValue()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Adds dividers to a page ordered newest first. It walks from the last, oldest element upward.
     * The oldest always opens a divider, and a later message opens a new one only when it is at
     * least three minutes after the message that opened the current divider, not after its direct
     * predecessor. Each divider is put after its message because addOldMessages reverses the
     * result.
     */
    private static List<Object> addShowTime(List<MessageModel> itemList) {
        LinkedList<Object> resultList = new LinkedList<>();
        // Only read after the first iteration has set it, since that iteration always takes the
        // divider branch.
        long timeLine = 0;
        for (int i = itemList.size() - 1; i >= 0; i--) {
            MessageModel model = itemList.get(i);
            // The first iteration handles the oldest message, which always opens a divider.
            if (i == itemList.size() - 1) {
                resultList.addFirst(model.getTime());
                resultList.addFirst(model);
                timeLine = model.getTime() + MESSAGE_TIMELINE_TIME;
            } else {
                // Greater-or-equal here, unlike the strict comparison in addNewMessage, so a
                // message exactly three minutes later starts a new group in a loaded page.
                if (model.getTime() >= timeLine) {
                    resultList.addFirst(model.getTime());
                    resultList.addFirst(model);
                    timeLine = model.getTime() + MESSAGE_TIMELINE_TIME;
                } else {
                    resultList.addFirst(model);
                }
            }
        }
        return resultList;
    }

    /**
     * Every pet-card message in the list, whichever pet it showed, gets its msg replaced by the
     * given pet's JSON and its row rebound; the pet's id is not compared.
     */
    public void updatePetCardMessage(PetBean petBean) {
        for (int i = mMessageItems.size() - 1; i >= 0; i--) {
            Object object = mMessageItems.get(i);
            if (object instanceof MessageModel) {
                MessageModel messageModel = (MessageModel) object;
                //宠物名片消息
                if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
                    messageModel.setMsg(petBean.toJsonString());
                    notifyItemChanged(translatePosition(i));
                }
            }
        }
    }

    /**
     * mLastPlayVoiceMessage is cleared before stopping, so that a completion callback, which
     * returns early on null, does not go on to fetch and play the next unread clip.
     */
    public void stopPlayVoice() {
        mLastPlayVoiceMessage = null;
        mCurrentAudioPlayer.stopPlaying();
    }

    /**
     * The index is into mMessageItems, not an adapter position, and the element is either a Long
     * divider or a MessageModel.
     */
    public Object getItem(int position) {
        return mMessageItems == null ? null : mMessageItems.get(position);
    }

    @Override
    public int getCount() {
        // One more than the list size, leaving a slot for the single load-more row.
        return mMessageItems == null ? 1 : mMessageItems.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup viewGroup, int viewType) {
        View convertView;
        RecyclerView.ViewHolder resultHolder;
        // Type 0 is a divider row.
        if (viewType == 0) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_timeline_view, viewGroup, false);
            resultHolder = new TimeLineHolder(convertView);
        } else if (viewType == 1) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_myself, viewGroup, false);
            resultHolder = new ChatTextViewHolder(convertView);
        } else if (viewType == 2) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, viewGroup, false);
            resultHolder = new ChatTextViewHolder(convertView);
        } else if (viewType == 3) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_image_view_myself, viewGroup, false);
            resultHolder = new ChatImageViewHolder(convertView);
        } else if (viewType == 4) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_image_view_other, viewGroup, false);
            resultHolder = new ChatImageViewHolder(convertView);
        } else if (viewType == 5) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_myself, viewGroup, false);
            resultHolder = new ChatVoiceViewHolder(convertView);
            ChatVoiceViewHolder holder = (ChatVoiceViewHolder) resultHolder;
            // Voice holders set the level animation's initial value to 2 and reset it once at
            // creation; bindData then starts or stops the animation for each message.
            holder.voice.setInitValue(2);
            holder.voice.reset();
        } else if (viewType == 6) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_voice_view_other, viewGroup, false);
            resultHolder = new ChatVoiceViewHolder(convertView);
            ChatVoiceViewHolder holder = (ChatVoiceViewHolder) resultHolder;
            holder.voice.setInitValue(2);
            holder.voice.reset();
        } else if (viewType == 7) {
            // News rows use the news list layouts and have no sent or received variant.
            convertView = mLayoutInflater.inflate(R.layout.find_news_list_item, viewGroup, false);
            resultHolder = new ChatSingleNewsViewHolder(convertView);
        } else if (viewType == 8) {
            convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm, viewGroup, false);
            resultHolder = new ChatMultiNewsViewHolder(convertView);
        } else if (viewType == 9) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_video_view_myself, viewGroup, false);
            resultHolder = new ChatVideoViewHolder(convertView);
        } else if (viewType == 10) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_video_view_other, viewGroup, false);
            resultHolder = new ChatVideoViewHolder(convertView);
        } else if (viewType == 11) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_myself, viewGroup, false);
            resultHolder = new ChatPetCardViewHolder(convertView);
        } else if (viewType == 12) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_petcard_view_other, viewGroup, false);
            resultHolder = new ChatPetCardViewHolder(convertView);
        } else if (viewType == 13) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_location_view_myself, viewGroup, false);
            resultHolder = new ChatLocationViewHolder(convertView);
        } else if (viewType == 14) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_location_view_other, viewGroup, false);
            resultHolder = new ChatLocationViewHolder(convertView);
        } else if (viewType == 15) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_myself, viewGroup, false);
            resultHolder = new ChatStickerFaceViewHolder(convertView);
        } else if (viewType == 16) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_mapface_view_other, viewGroup, false);
            resultHolder = new ChatStickerFaceViewHolder(convertView);
        } else if (viewType == 17) {
            // Types 17, 18 and 19 exist only as received layouts, because getItemViewType ignores
            // direction for picture-text messages.
            convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_1, viewGroup, false);
            resultHolder = new ChatPictureTextViewHolder1(convertView);
        } else if (viewType == 18) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_2, viewGroup, false);
            resultHolder = new ChatPictureTextViewHolder2(convertView);
        } else if (viewType == 19) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_picturetext_view_other_3, viewGroup, false);
            resultHolder = new ChatPictureTextViewHolder3(convertView);
        } else if (viewType == 20) {
            // No inflation here: the constructor already built this holder, so every request for
            // type 20 gets the same instance.
            resultHolder = mLoadMoreHolder;
        } else if (viewType == 21) {
            // Share rows, like dynamic rows below, only have a received layout.
            convertView = mLayoutInflater.inflate(R.layout.chat_item_share_other, viewGroup, false);
            resultHolder = new ChatShareHolder(convertView);
        } else if (viewType == 22) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_myself, viewGroup, false);
            resultHolder = new ChatGiftViewHolder(convertView);
        } else if (viewType == 23) {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_gift_view_other, viewGroup, false);
            resultHolder = new ChatGiftViewHolder(convertView);
        } else if (viewType == 24) {
            //自己发送的配圈
            convertView = mLayoutInflater.inflate(R.layout.chat_item_inside_share_myself, viewGroup, false);
            resultHolder = new InsideShareHolder(convertView);
        } else if (viewType == 25) {
            //他人发送的配圈
            convertView = mLayoutInflater.inflate(R.layout.chat_item_inside_share_other, viewGroup, false);
            resultHolder = new InsideShareHolder(convertView);
        } else if (viewType == 26) {
            //他人发送的动态类型
            convertView = mLayoutInflater.inflate(R.layout.chat_item_dynamic_other, viewGroup, false);
            resultHolder = new DynamicTypeHolder(convertView);
        } else {
            convertView = mLayoutInflater.inflate(R.layout.chat_item_text_view_other, viewGroup, false);
            // Fallback for -1 and unlisted numbers; the holder shows a fixed placeholder text
            // instead of content.
            resultHolder = new ChatUnKnowViewHolder(convertView);
        }
        return resultHolder;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // Here position 0 is the load-more row and content starts at 1, so the list is read at
        // position - 1. A null item ends binding before any holder branch runs, except for the
        // load-more row.
        Object item = position == 0 ? null : getItem(position - 1);
        if(item == null && !(holder instanceof LoadMoreViewHolder))return;
        if (holder instanceof TimeLineHolder) {
            TimeLineHolder timelineHolder = (TimeLineHolder) holder;
            // A divider's element is a Long, unboxed into bindData's long parameter.
            timelineHolder.bindData((Long) item);
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
            loadMoreHolder.bindData();
        } else {
            // Every remaining holder shows a message, so the element is cast to MessageModel. The
            // base holder's messageModel must be set before bindData and checkSendStatus, because
            // both read it.
            MessageModel item2 = (MessageModel) item;
            if(holder instanceof SimpleChatViewHolder){
                ((SimpleChatViewHolder) holder).messageModel = item2;
            }
            // Passing false to checkSendStatus keeps the sending spinner hidden for placeholder,
            // picture-text, share and dynamic rows; the other message rows pass true and show it
            // while sending.
            if (holder instanceof ChatUnKnowViewHolder) {
                ChatUnKnowViewHolder chatTextHolder = (ChatUnKnowViewHolder) holder;
                chatTextHolder.bindData();
                chatTextHolder.checkSendStatus(false);
            } else if (holder instanceof ChatTextViewHolder) {
                ChatTextViewHolder chatTextHolder = (ChatTextViewHolder) holder;
                chatTextHolder.bindData();
                chatTextHolder.checkSendStatus(true);
            } else if (holder instanceof ChatImageViewHolder) {
                ChatImageViewHolder chatImageHolder = (ChatImageViewHolder) holder;
                chatImageHolder.bindData();
                chatImageHolder.checkSendStatus(true);
            } else if (holder instanceof ChatVoiceViewHolder) {
                ChatVoiceViewHolder chatVoiceHolder = (ChatVoiceViewHolder) holder;
                chatVoiceHolder.position = position;
                chatVoiceHolder.bindData();
                chatVoiceHolder.checkSendStatus(true);
            } else if (holder instanceof ChatSingleNewsViewHolder) {
                ChatSingleNewsViewHolder chatSingleNewsHolder = (ChatSingleNewsViewHolder) holder;
                // News holders do not extend SimpleChatViewHolder and declare their own
                // messageModel, so it is assigned here. They have no avatar or send-status views
                // and skip checkSendStatus.
                chatSingleNewsHolder.messageModel = item2;
                chatSingleNewsHolder.bindData();
            } else if (holder instanceof ChatMultiNewsViewHolder) {
                ChatMultiNewsViewHolder chatMultiNewsHolder = (ChatMultiNewsViewHolder) holder;
                chatMultiNewsHolder.messageModel = item2;
                chatMultiNewsHolder.bindData();
            } else if (holder instanceof ChatVideoViewHolder) {
                ChatVideoViewHolder chatVideoHolder = (ChatVideoViewHolder) holder;
                chatVideoHolder.bindData();
                chatVideoHolder.checkSendStatus(true);
            } else if (holder instanceof ChatPetCardViewHolder) {
                ChatPetCardViewHolder chatPetCardHolder = (ChatPetCardViewHolder) holder;
                chatPetCardHolder.bindData();
                chatPetCardHolder.checkSendStatus(true);
            } else if (holder instanceof ChatLocationViewHolder) {
                ChatLocationViewHolder chatLocationHolder = (ChatLocationViewHolder) holder;
                chatLocationHolder.bindData();
                chatLocationHolder.checkSendStatus(true);
            } else if (holder instanceof ChatStickerFaceViewHolder) {
                ChatStickerFaceViewHolder chatStickerFaceHolder = (ChatStickerFaceViewHolder) holder;
                chatStickerFaceHolder.bindData();
                chatStickerFaceHolder.checkSendStatus(true);
            } else if (holder instanceof ChatPictureTextViewHolder1) {
                ChatPictureTextViewHolder1 chatPictureTextHolder1 = (ChatPictureTextViewHolder1) holder;
                chatPictureTextHolder1.bindData();
                chatPictureTextHolder1.checkSendStatus(false);
            } else if (holder instanceof ChatPictureTextViewHolder2) {
                ChatPictureTextViewHolder2 chatPictureTextHolder2 = (ChatPictureTextViewHolder2) holder;
                chatPictureTextHolder2.bindData();
                chatPictureTextHolder2.checkSendStatus(false);
            } else if (holder instanceof ChatPictureTextViewHolder3) {
                ChatPictureTextViewHolder3 chatPictureTextHolder3 = (ChatPictureTextViewHolder3) holder;
                chatPictureTextHolder3.bindData();
                chatPictureTextHolder3.checkSendStatus(false);
            }else if(holder instanceof ChatShareHolder){
                ChatShareHolder shareHolder = (ChatShareHolder) holder;
                shareHolder.bindData();
                shareHolder.checkSendStatus(false);
            }else if(holder instanceof ChatGiftViewHolder){
                ChatGiftViewHolder giftViewHolder = (ChatGiftViewHolder) holder;
                giftViewHolder.bindData();
                giftViewHolder.checkSendStatus(true);
            }else if(holder instanceof InsideShareHolder){
                InsideShareHolder shareHolder = (InsideShareHolder) holder;
                shareHolder.bindData();
                shareHolder.checkSendStatus(true);
            }else if(holder instanceof DynamicTypeHolder){
                DynamicTypeHolder dynamicHolder = (DynamicTypeHolder) holder;
                dynamicHolder.bindData();
                dynamicHolder.checkSendStatus(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with the list [T1, m1], position 2 shows T1 as type 0 and position 3 shows m1.
        // Every position from 2 on reads list element p-2, the inverse of translatePosition.
        if (position == 0) return super.getItemViewType(position);
        if (position == 1) return 20;
        return getItemViewType(getItem(position - 2));
    }

    /**
     * Maps a list element to a row type. For most message kinds IS_SEND selects the lower number
     * and any other value the higher one. News, picture-text, share and dynamic messages ignore
     * direction.
     */
    public int getItemViewType(Object obj) {
        if (obj instanceof MessageModel) {
            MessageModel messageModel = (MessageModel) obj;
            int type = messageModel.getType();
            if (type == MessageModel.TYPE_TEXT) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (type == MessageModel.TYPE_IMAGE) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 3;
                } else {
                    return 4;
                }
            } else if (type == MessageModel.TYPE_VOICE) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 5;
                } else {
                    return 6;
                }
            } else if (type == MessageModel.TYPE_NEWS) {
                // Exactly one news entry gives the single-news layout. A null bean or any other
                // count, including zero, falls to the multi-news layout, whose bindData clears its
                // views for missing or empty data.
                if (messageModel.getNewsMessageBean() != null && messageModel.getNewsMessageBean().newsList.size() == 1) {
                    return 7;  //单条新闻
                } else {
                    return 8;  //多条新闻
                }
            } else if (type == MessageModel.TYPE_VIDEO) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 9;
                } else {
                    return 10;
                }
            } else if (type == MessageModel.TYPE_PET_CARD) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 11;
                } else {
                    return 12;
                }
            } else if (type == MessageModel.TYPE_LOCATION) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 13;
                } else {
                    return 14;
                }
            } else if (type == MessageModel.TYPE_STICKER_FACE) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 15;
                } else {
                    return 16;
                }
            } else if (type == MessageModel.TYPE_PICTURE_TEXT) {
                // Picture-text picks 17 for one article with no image on either the message or the
                // article, 18 for one article with an image, and 19 for two or more. A null bean
                // or empty articles gives -1 and the unknown holder. The type-19 holder relies on
                // this to find article 0.
                PictureTextMessage pictureTextMessageBean = messageModel.getPictureTextMessageBean();
                if (pictureTextMessageBean != null) {
                    List<PictureTextInfoBean> articles = pictureTextMessageBean.articles;
                    if (articles != null && !articles.isEmpty()) {
                        if (articles.size() == 1) {
                            if (TextUtils.isEmpty(pictureTextMessageBean.image) && TextUtils.isEmpty(articles.get(0).icon)) {
                                return 17;
                            }
                            return 18;
                        }
                        return 19;
                    }
                }
                return -1;
            } else if (type == MessageModel.TYPE_SHARE) {
                // Share messages have a single type whatever their direction.
                return 21;
            } else if (type == MessageModel.TYPE_GIFT) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 22;
                }else{
                    return 23;
                }
            } else if (type == MessageModel.TYPE_INSIDE_SHARE) {
                if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                    return 24;
                }else{
                    return 25;
                }
            } else if (type == MessageModel.TYPE_DYNAMIC_TYPE) {
                //动态类型
                return 26;
            } else {
                return -1;
            }
        } else {
            // Any non-message element, in practice a Long divider, gives type 0.
            return 0;
        }
    }

    /**
     * Offset between a list index and its adapter position: the base adapter's slot and the
     * load-more row sit above the list, so index 0 is position 2.
     */
    public int translatePosition(int position) {
        return position + 2;
    }

    /**
     * Called from the long-press menu once the controller reports the deletion. It drops the row,
     * then, on a UserMessageActivity screen, shows that screen's empty view when nothing is left.
     */
    private void deleteMessageHandle(MessageModel messageModel) {
        deleteMessage(messageModel);
        if ((mChatActivity.get() != null) && (isEmpty()) && mChatActivity.get() != null && mChatActivity.get() instanceof UserMessageActivity) {
            ((UserMessageActivity) mChatActivity.get()).showEmptyView();
        }
    }

    /**
     * Reads an aspect ratio from a "width*height" string: "640*360" gives 640/360, about 1.78. An
     * empty string or any other number of parts leaves the current ratio unchanged, and unparsable
     * numbers are caught and printed. A zero height yields float Infinity rather than an
     * exception, and that value is passed on.
     */
    private void setImageAspecRatio(FrescoImageView image, String imageSize) {
        if (!TextUtils.isEmpty(imageSize)) {
            // The asterisk is escaped because split takes a regular expression, where * is a
            // quantifier.
            String[] size = imageSize.split("\\*");
            if (size.length == 2) {
                try {
                    image.setAspectRatio(Float.valueOf(size[0]) / Float.valueOf(size[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Changes the playback route while a clip plays: the clip is stopped to obtain its position
     * and restarted from there with the new setting. Passing the current value does nothing.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (isSpeakerphoneOn == on) {
            return;
        }
        isSpeakerphoneOn = on;
        if (mLastPlayVoiceMessage != null && mCurrentAudioPlayer != null && mChatActivity.get() != null) {
            // stopPlaying's return value becomes the start offset of the restarted clip.
            int currentTime = mCurrentAudioPlayer.stopPlaying();
            MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, currentTime);
        }
    }

    /**
     * Starts a clip from the beginning and records it as the current one, then asks the controller
     * to mark it read. Null input does nothing.
     */
    private void playVoice(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }
        mLastPlayVoiceMessage = messageModel;
        MediaManager.getInstance().playVoice(mCurrentAudioPlayer, mChatActivity.get(), mLastPlayVoiceMessage, isSpeakerphoneOn, 0);

        Account account = AccountManager.getInstance().getLoginAccount();
        // The read mark is keyed by getIdValue and the partner; on completion the captured model
        // is flagged and swapped back into the list by id, which rebinds its row.
        MessagingController.getInstance().setReadedVoiceMessageForUser(account, mTargetUser, messageModel.getIdValue(), new Listener<MessageModel>() {
            @Override
            public void onComplete(Controller controller) {
                messageModel.setTag1(1);
                updateMessage(messageModel);
            }
        });
    }

    /**
     * Row for a divider element; shows the stored millisecond timestamp in the chat time format.
     */
    private class TimeLineHolder extends RecyclerView.ViewHolder {
        public TextView timeline;

        public TimeLineHolder(View view) {
            super(view);
            timeline = (TextView) view.findViewById(R.id.time_line);
        }

        public void bindData(long time) {
            timeline.setText(PetTimeUtils.timeFormatToChat(BaseApplication.app, time));
        }
    }

    /**
     * listview 最顶部的LoadMore
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public View progress;
        /**
         * Set by every bind and cleared only by clearBindState, so it records whether the row has
         * been bound since the last reset, not whether it is visible now.
         */
        private boolean hasBind;

        public LoadMoreViewHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.progress);
            hasBind = false;
        }

        public void bindData() {
            hasBind = true;
        }

        public boolean hasBind() {
            return hasBind;
        }

        public void clearBindState() {
            hasBind = false;
        }
    }

    /**
     * Base for the message rows that show an avatar and a send status. onBindView sets
     * messageModel before calling bindData or checkSendStatus, and every listener below reads that
     * field at click time, so a recycled holder acts on the message it currently shows.
     */
    private class SimpleChatViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView status;
        public ProgressBar progressBar;
        public ImageView retry;
        public TextView timeLine;
        public TextView blackFlag;
        public MessageModel messageModel;

        public SimpleChatViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            status = (TextView) itemView.findViewById(R.id.status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            retry = (ImageView) itemView.findViewById(R.id.retry);
            timeLine = (TextView) itemView.findViewById(R.id.time_line);
            // Some layouts may have no black_flag view, hence the null checks around blackFlag in
            // checkSendStatus.
            blackFlag = (TextView) itemView.findViewById(R.id.black_flag);
        }

        public void bindData() {
            bindUserInfo();
        }

        /**
         * Avatar tap opens the logged-in user's space for sent messages and the sender's space for
         * others; a received message without a UserBean does nothing.
         */
        private OnNotFastClickListener iconOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    if (messageModel.isSend()) {
                        UserSpaceActivity.launch(mChatActivity.get(), AccountManager.getInstance().getLoginAccount().getUid(), null);
                    } else {
                        if (messageModel.getUserBean() != null) {
                            UserSpaceActivity.launch(mChatActivity.get(), messageModel.getUserBean().uid, null);
                        }
                    }
                }
            }
        };

        /**
         * Avatar source: for received messages not tagged "ME", the partner's big icon, or
         * Uri.EMPTY when no partner is set; otherwise the logged-in account's icon.
         * notifyAvatarChanged calls this directly to refresh avatars without a full rebind.
         */
        private void bindUserInfo() {
            Uri iconUri;
            if (!"ME".equals(messageModel.getUser()) && messageModel.getIsSend() != MessageModel.IS_SEND) {
                iconUri = mTargetUser != null ? mTargetUser.getBigIconUri() : Uri.EMPTY;
            } else {
                iconUri = AccountManager.getInstance().getLoginAccount().getBigIconUri();
            }
            icon.setImageURI(iconUri);
            icon.setOnClickListener(iconOnClickListener);
        }

        /**
         * Sets the status indicators for the bound message. Sent messages show a retry button when
         * the send failed, when the status is STATUS_SENDED_SAY_HELLO_EXCEED, or when it is
         * STATUS_SENDED_BLACK. They show a spinner for the three in-progress states when
         * checkSending is true, and nothing once STATUS_SENDED. Received voice messages show the
         * spinner while their download runs.
         */
        public void checkSendStatus(boolean checkSending) {
            // Everything is hidden first because holders are recycled; the branches below only
            // switch indicators on.
            progressBar.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            if (blackFlag != null) {
                blackFlag.setVisibility(View.GONE);
            }

            if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                //发送失败的消息，在界面上可见，可以点击重发
                if (messageModel.getStatus() == MessageModel.STATUS_SEND_FAIL) {
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                }
                //这条消息是发送成功的
                else if(messageModel.getStatus() == MessageModel.STATUS_SENDED){

                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED) {
                    // STATUS_SENDED_SAY_HELLO_EXCEED offers the same retry dialog as a failed
                    // send.
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED_BLACK) {
                    // STATUS_SENDED_BLACK shows both retry and the blackFlag label when the layout
                    // has one.
                    retry.setVisibility(View.VISIBLE);
                    retry.setOnClickListener(retrySendClickListener);
                    if (blackFlag != null) {
                        blackFlag.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDING) {
                    // STATUS_SENDING, STATUS_SENDED_WAIT_RESPONSE and STATUS_SEND_PROGRESS share
                    // one rule: the spinner shows only when the caller passed checkSending as
                    // true.
                    if (checkSending) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == MessageModel.STATUS_SENDED_WAIT_RESPONSE) {
                    if (checkSending) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else if (messageModel.getStatus() == MessageModel.STATUS_SEND_PROGRESS) {
                    if (checkSending) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (messageModel.getIsSend() == MessageModel.IS_RECEIVE) {
                //接收的语音消息正在下载
                if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                    VoiceMessage voiceMessageBean = messageModel.getVoiceMessageBean();
                    if (voiceMessageBean != null && voiceMessageBean.voiceUri != null) {
                        String downloadTag = voiceMessageBean.voiceUri.toString();
                        // The running download is looked up with the voice URI string as its tag.
                        if (DownloadController.getInstance().getRunningDownloadTask(downloadTag) != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * 重发失败的消息
         */
        public OnNotFastClickListener retrySendClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    DraviDorDialogBuilder dialogBuilder = new DraviDorDialogBuilder(mChatActivity.get());
                    // Confirmation dialog: only the positive button has a callback, so the
                    // negative button just closes it.
                    dialogBuilder.content(PetStringUtil.getString(R.string.pet_text_452))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_650))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The local row is removed first, then the controller is asked to
                                // resend the same model to mTargetUser.
                                Account account = AccountManager.getInstance().getLoginAccount();
                                deleteMessage(messageModel);
                                MessagingController.getInstance().resendMessage(account, mTargetUser, messageModel);
                            }
                        }).show();
                }
            }
        };

        /**
         * Long-press menu whose items depend on the message type. Text gets copy, forward and
         * delete. Image, video and location get delete then forward. Voice, pet card, sticker,
         * picture-text, share, dynamic, gift and inside-share get delete only, and other types get
         * no menu. It always returns true, so the press is consumed.
         */
        public View.OnLongClickListener messageItemOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                    if (mChatActivity.get() != null) {
                        DraviDorDialogBuilder dialogBuilder = new DraviDorDialogBuilder(mChatActivity.get());
                        // Item order matters: index 0 copies, 1 forwards and 2 deletes, matching
                        // the branches in onSelection.
                        dialogBuilder.items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_314), PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence s) {
                                if (i == 0) {
                                    // Copies the raw msg string of the text message to the
                                    // clipboard.
                                    Helper.setPrimaryClip(BaseApplication.app, messageModel.getMsg());
                                } else if (i == 1) {
                                    // When InterceptUtils.interceptAvatar() returns true the
                                    // forward stops before any screen opens.
                                    if(InterceptUtils.interceptAvatar()){
                                        return;
                                    }
                                    if (mChatActivity.get() != null) {
                                        String forwardContent = null;
                                        //如果转发的是文本类型，则需要将文本内容发送过去，如果时非文本内容，则发送爱宠提示
                                        if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                                            forwardContent = messageModel.getMsg();
                                        } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_950);
                                        } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_1037);
                                        } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_1077);
                                        } else {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_1363);
                                        }
                                        // The forward screen gets the local _id and a preview
                                        // string, and its result comes back to the activity under
                                        // request code 39024.
                                        ForwardContactsActivity.launchForResult(mChatActivity.get(), 39024, messageModel.get_id(), forwardContent);
                                    }
                                } else if (i == 2) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    // Deletion goes through the controller first; the row is
                                    // removed only when onNext delivers a result.
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean aBoolean) {
                                            deleteMessageHandle(messageModel);
                                        }
                                    });
                                }
                            }
                        }).show();
                    }
                } else if (messageModel.getType() == MessageModel.TYPE_IMAGE || messageModel.getType() == MessageModel.TYPE_VIDEO || messageModel.getType() == MessageModel.TYPE_LOCATION) {
                    if (mChatActivity.get() != null) {
                        DraviDorDialogBuilder dialogBuilder = new DraviDorDialogBuilder(mChatActivity.get());
                        // Here delete is item 0 and forward is item 1, a different order from the
                        // text menu.
                        dialogBuilder.items(new String[]{PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_314)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence s) {
                                if (i == 0) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean aBoolean) {
                                            deleteMessageHandle(messageModel);
                                        }
                                    });
                                } else if (i == 1) {
                                    if(InterceptUtils.interceptAvatar()){
                                        return;
                                    }
                                    if (mChatActivity.get() != null) {
                                        String forwardContent = null;
                                        //如果转发的是文本类型，则需要将文本内容发送过去，如果时非文本内容，则发送爱宠提示
                                        if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                                            forwardContent = messageModel.getMsg();
                                        } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_950);
                                        } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_1037);
                                        } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_1077);
                                        } else {
                                            forwardContent = PetStringUtil.getString(R.string.pet_text_1363);
                                        }
                                        ForwardContactsActivity.launchForResult(mChatActivity.get(), 39024, messageModel.get_id(), forwardContent);
                                    }
                                }
                            }
                        }).show();
                    }
                } else if (messageModel.getType() == MessageModel.TYPE_VOICE || messageModel.getType() == MessageModel.TYPE_PET_CARD || messageModel.getType() == MessageModel.TYPE_STICKER_FACE || messageModel.getType() == MessageModel.TYPE_PICTURE_TEXT || messageModel.getType() == MessageModel.TYPE_SHARE || messageModel.getType() == MessageModel.TYPE_DYNAMIC_TYPE || messageModel.getType() == MessageModel.TYPE_GIFT || messageModel.getType() == MessageModel.TYPE_INSIDE_SHARE) {
                    if (mChatActivity.get() != null) {
                        DraviDorDialogBuilder dialogBuilder = new DraviDorDialogBuilder(mChatActivity.get());
                        // Single-item menu: delete only.
                        dialogBuilder.items(new String[]{PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence s) {
                                if (i == 0) {
                                    Account account = AccountManager.getInstance().getLoginAccount();
                                    MessagingController.getInstance().deleteMessageById(account, messageModel.getTargetType(), messageModel.getTargetId(), messageModel.getIdValue(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean aBoolean) {
                                            deleteMessageHandle(messageModel);
                                        }
                                    });
                                }
                            }
                        }).show();
                    }
                }
                return true;
            }
        };
    }

    /**
     * Row for message types that have no layout here; shows a fixed placeholder string with the
     * avatar, and checkSendStatus is called with false.
     */
    private class ChatUnKnowViewHolder extends SimpleChatViewHolder {
        public TextView text;
        public int viewType;

        public ChatUnKnowViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
        }

        @Override
        public void bindData() {
            super.bindData();
            text.setText(PetStringUtil.getString(R.string.pet_text_670));
        }
    }

    /**
     * Gift row: name, charm value and count are formatted with resource strings, and the icon is
     * loaded as an animated image; without a gift bean only the image is cleared.
     */
    private class ChatGiftViewHolder extends SimpleChatViewHolder {

        public TextView title;
        public TextView charm;
        public TextView num;
        public FrescoImageView content;

        public ChatGiftViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            charm = (TextView) itemView.findViewById(R.id.charm_value);
            num = (TextView) itemView.findViewById(R.id.num);
            content = (FrescoImageView) itemView.findViewById(R.id.content);
            // Long press on the gift image opens the delete-only menu.
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            GiftMessage giftMessage = messageModel.getGiftMessageBean();
            if (giftMessage != null) {
                title.setText(giftMessage.giftName);
                charm.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), giftMessage.charmValue));
                num.setText(String.format(PetStringUtil.getString(R.string.gift_message_num_value), giftMessage.giftCount));
                content.setGifImageURI(UriUtils.parseUri(giftMessage.icon));
            } else {
                content.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Plain text row. Its width is capped at screen width minus 140 dp, and long press opens the
     * copy, forward and delete menu.
     */
    private class ChatTextViewHolder extends SimpleChatViewHolder {
        public PetstarTextView text;

        public ChatTextViewHolder(View itemView) {
            super(itemView);
            text = (PetstarTextView) itemView.findViewById(R.id.content);
            text.setIconSize(mLayoutInflater.getContext().getResources().getDimensionPixelSize(R.dimen.txt_size_b0));
            text.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
            text.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            text.setText(messageModel.getMsg());
        }
    }

    /**
     * Image row sized to the message's own width and height, with an upload progress overlay and a
     * tap that opens every chat image in a gallery.
     */
    private class ChatImageViewHolder extends SimpleChatViewHolder {
        public View contentLayout;
        public ChatImageView image;
        public SmallPetstarProgressBar petstarProgressBar;

        public ChatImageViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            petstarProgressBar = (SmallPetstarProgressBar) itemView.findViewById(R.id.smallCircleProgressBar);
            image = (ChatImageView) itemView.findViewById(R.id.content);
            // Tap opens the gallery; long press opens the delete and forward menu.
            image.setOnClickListener(imageClickListener);
            image.setOnLongClickListener(messageItemOnLongClickListener);

            //设置占位图
            LoadProgressBarDrawable progressDrawable = new LoadProgressBarDrawable();
            progressDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            image.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.color.page_grey_bg, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
        }

        /**
         * Collects the full-size URI of every image message in list order and the index of the
         * tapped one, matched by getMessageId, so the gallery opens on that image and can page
         * through the rest. Images without a source URI are skipped and do not count. If no id
         * matches, the gallery starts at index 0.
         */
        public OnNotFastClickListener imageClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                    List<String> imageList = new ArrayList<>();
                    int currentPosition = 0;
                    for (Object object : mMessageItems) {
                        if (object != null && object instanceof MessageModel) {
                            MessageModel model = (MessageModel) object;
                            if (model.getType() == MessageModel.TYPE_IMAGE) {
                                ImageMessage imageMessage = model.getImageMessageBean(BaseApplication.app);
                                if (imageMessage != null && imageMessage.srcImageUri != null) {
                                    imageList.add(imageMessage.srcImageUri.toString());
                                    if (model.getMessageId() == messageModel.getMessageId()) {
                                        currentPosition = imageList.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                    if (!mMessageItems.isEmpty() && mChatActivity.get() != null) {
                        ShowImagesActivity.launchFromChat(mChatActivity.get(), imageList.toArray(new String[0]), currentPosition);
                    }
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            // Progress is looked up by the message's flag. A negative value or exactly 1 hides the
            // bar; anything else shows it as a percentage, so 0.42 shows 42.
            float progress = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (progress < 0 || progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }

            ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
            if (imageMessage != null) {
                ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
                // Params are replaced only when the size differs, so an unchanged image does not
                // go through setLayoutParams on every rebind.
                if (contentLayoutParams == null) {
                    // No existing params: new RelativeLayout params are created at the message's
                    // width and height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageMessage.width, imageMessage.height);
                    contentLayout.setLayoutParams(params);
                } else {
                    if (contentLayoutParams.width != imageMessage.width || contentLayoutParams.height != imageMessage.height) {
                        contentLayoutParams.width = imageMessage.width;
                        contentLayoutParams.height = imageMessage.height;
                        contentLayout.setLayoutParams(contentLayoutParams);
                    }
                }

                // Missing URIs become Uri.EMPTY so neither tag string is null; the thumbnail is
                // passed first and the backup second, both at the message's size.
                Uri uri = imageMessage.thumbImageUri == null ? Uri.EMPTY : imageMessage.thumbImageUri;
                String thumbFrescoTag = uri.toString();
                Uri backupuri = imageMessage.thumbImageUriBackup == null ? Uri.EMPTY : imageMessage.thumbImageUriBackup;
                String backupFrescoTag = backupuri.toString();
                image.setFirstAvailableImagesURI(thumbFrescoTag, imageMessage.width, imageMessage.height, backupFrescoTag, imageMessage.width, imageMessage.height);
            } else {
                image.setImageURI(Uri.EMPTY);
            }
        }

        /**
         * Called from the adapter's setProgress for on-screen rows. Only 1 hides the bar; every
         * other value, negatives included, is shown as progress times 100.
         */
        public void setProgress(float progress) {
            if (progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
        }
    }

    /**
     * One player is shared by every voice row, so only one clip plays at a time. It is created by
     * a field initializer, which runs before the constructor body registers mOnAudioPlayerListener
     * on it.
     */
    private AudioPlayer mCurrentAudioPlayer = new AudioPlayer();
    /**
     * Holder showing the playing clip, kept so release() can stop its animation. Each voice bind
     * resets it, and the row whose message matches the player's tag sets it again.
     */
    private ChatVoiceViewHolder mLastPlayChatVoiceViewHolder;
    /**
     * Message of the clip being played, or null. playVoice sets it and stopping clears it.
     * setSpeakerphoneOn uses it to restart on a new route, and the completion handler uses it to
     * find the next unread clip.
     */
    private MessageModel mLastPlayVoiceMessage;

    private class ChatVoiceViewHolder extends SimpleChatViewHolder {
        public AutoPlayImageView voice;
        public TextView time;
        public ImageView unReadIcon;
        public LinearLayout voiceLayout;
        public int position;

        public int voiceMaxWitch;
        public int voiceMinWitch;
        public int voiceDistanceWitch;
        public int marginWitch;

        public ChatVoiceViewHolder(View itemView) {
            super(itemView);
            voice = (AutoPlayImageView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            unReadIcon = (ImageView) itemView.findViewById(R.id.voice_unread_icon);
            voiceLayout = (LinearLayout) itemView.findViewById(R.id.voice_layout);
            // Bubble widths in pixels: the maximum is screen width minus 150 dp and the minimum 78
            // dp; the step is one twelfth of the difference, so twelve steps go from minimum to
            // maximum.
            voiceMaxWitch = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 150);
            voiceMinWitch = ScreenUtils.dp2px(BaseApplication.app, 78);
            voiceDistanceWitch = (voiceMaxWitch - voiceMinWitch) / 12;
            marginWitch = ScreenUtils.dp2px(BaseApplication.app, 8);
            voiceLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            // The unread marker applies to received clips only.
            if (!messageModel.isSend()) {
                if (messageModel.isVoiceReaded()) {
                    unReadIcon.setVisibility(View.GONE);
                } else {
                    unReadIcon.setVisibility(View.VISIBLE);
                }
            }

            VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();

            if (voiceMessage != null) {
                mLastPlayChatVoiceViewHolder = null;
                // The player's tag is compared with this message's _id to decide whether this row
                // is the one playing; if so, a tap stops playback, otherwise a tap starts it.
                if (messageModel.get_id().equals(mCurrentAudioPlayer.getPlayingTag())) {
                    mLastPlayVoiceMessage = messageModel;
                    mLastPlayChatVoiceViewHolder = this;
                    voiceLayout.setOnClickListener(unVoiceClickListener);
                    voice.startLevelAnim();
                } else {
                    voice.stopLevelAnim();
                    voiceLayout.setOnClickListener(voiceClickListener);
                }
                // Duration in seconds with a double-apostrophe suffix, so 12 shows 12''.
                time.setText(voiceMessage.time + "''");
                setTimeWitch(voiceMessage.time);
            } else {
                // Without a voice bean the row shows 0'' and taps do nothing.
                voice.stopLevelAnim();
                time.setText("0''");
                voiceLayout.setOnClickListener(null);
            }
        }

        public OnNotFastClickListener voiceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                playVoice(messageModel);
            }
        };

        public OnNotFastClickListener unVoiceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current message is cleared first, as in stopPlayVoice, so the completion
                // handler does not chain to the next unread clip.
                mLastPlayVoiceMessage = null;
                mCurrentAudioPlayer.stopPlaying();
            }
        };

        /**
         * Bubble width from clip length in seconds. 1 to 2 s use the minimum, and 3 to 10 s add
         * one step per second beyond 2. 11 to 20 s use 8 steps, and each further 10-second band
         * adds one, up to 12 at 51 to 60 s. Example: a 1080 px screen at density 3 gives max 630,
         * min 234 and step 33, so a 5 s clip is 234 + 33*3 = 333 px. Zero, negative or over 60 s
         * keeps the current params.
         */
        private void setTimeWitch(int time2) {
            int witch = 0;
            if ((time2 > 0) && (time2 <= 2)) {
                witch = voiceMinWitch;
            } else if ((time2 > 2) && (time2 <= 10)) {
                witch = voiceMinWitch + voiceDistanceWitch * (time2 - 2);
            } else if ((time2 > 10) && (time2 <= 20)) {
                witch = voiceMinWitch + voiceDistanceWitch * 8;
            } else if ((time2 > 20) && (time2 <= 30)) {
                witch = voiceMinWitch + voiceDistanceWitch * 9;
            } else if ((time2 > 30) && (time2 <= 40)) {
                witch = voiceMinWitch + voiceDistanceWitch * 10;
            } else if ((time2 > 40) && (time2 <= 50)) {
                witch = voiceMinWitch + voiceDistanceWitch * 11;
            } else if ((time2 > 50) && (time2 <= 60)) {
                witch = voiceMinWitch + voiceDistanceWitch * 12;
            }

            if (witch > 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(witch, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (messageModel.isSend()) {
                    layoutParams.setMargins(0, 0, marginWitch, 0);
                } else {
                    layoutParams.setMargins(marginWitch, 0, 0, 0);
                }
                voiceLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Sticker row: shows a copy from the logged-in account's face store, found by mapsId and
     * picId, or the message attachment when there is none; a tap opens the face detail for mapsId.
     */
    private class ChatStickerFaceViewHolder extends SimpleChatViewHolder {
        public FrescoImageView content;

        public ChatStickerFaceViewHolder(View itemView) {
            super(itemView);
            content = (FrescoImageView) itemView.findViewById(R.id.content);
            content.setOnClickListener(stickerFaceClickListener);
            content.setOnLongClickListener(messageItemOnLongClickListener);
        }

        private OnNotFastClickListener stickerFaceClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                if (mapFaceMessage != null) {
                    FaceDetailActivity.launch(mChatActivity.get(), mapFaceMessage.mapsId);
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
            if (mapFaceMessage != null) {
                final Uri localFaceUri = AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getLocalFaceUri(mapFaceMessage.mapsId, mapFaceMessage.picId);
                Uri showUri;
                if (localFaceUri == null) {
                    // With no local copy, the attachment string is parsed as the remote URI.
                    showUri = UriUtils.parseUri(messageModel.getAttachment());
                } else {
                    showUri = localFaceUri;
                }
                content.setGifImageURI(showUri);
            } else {
                content.setImageURI(Uri.EMPTY);
            }
        }
    }

    private class ChatLocationViewHolder extends SimpleChatViewHolder {
        public FrescoImageView thumb;
        public TextView address;

        public ChatLocationViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
            thumb = (FrescoImageView) itemView.findViewById(R.id.thumb);
            thumb.setOnClickListener(locationClickListener);
            thumb.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public OnNotFastClickListener locationClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                final LocationMessage locationBean = messageModel.getLocationMessageBean();
                if (locationBean != null) {
                    LocationBean bean = new LocationBean();
                    // Example: a stored 31230416 becomes 31.230416 degrees.
                    bean.lat = locationBean.lat / 1000000f;
                    bean.lng = locationBean.lng / 1000000f;
                    bean.address = locationBean.address;
                    if (mChatActivity.get() != null) {
                        // Launching needs a live activity; without one the tap is ignored.
                        ShowLocationActivity.launch(mChatActivity.get(), bean);
                    }
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            // The thumbnail URL comes from the HOST_STATICMAP template by replacing {lng}, {lat},
            // {width} and {height}; the size is 210 by 135 dp in this screen's pixels.
            final LocationMessage locationBean = messageModel.getLocationMessageBean();
            if (locationBean != null) {
                address.setText(locationBean.address);
                //经纬度扩大了1000000倍
                String thumbLocationUrl = BaseApplication.HOST_STATICMAP.replaceAll("\\{lng\\}", String.valueOf(locationBean.lng / 1000000f))
                    .replaceAll("\\{lat\\}", String.valueOf(locationBean.lat / 1000000f))
                    .replaceAll("\\{width\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 210)))
                    .replaceAll("\\{height\\}", String.valueOf(ScreenUtils.dp2px(BaseApplication.app, 135)));
                thumb.setImageURI(UriUtils.parseUri(thumbLocationUrl));
            } else {
                address.setText("");
                thumb.setImageURI(Uri.EMPTY);
            }
        }
    }

    private class ChatPetCardViewHolder extends SimpleChatViewHolder {
        public View layout;
        public TextView title;
        public FrescoImageView icon;
        public TextView name;
        public TextView age;
        public RoundLetterView type;

        public ChatPetCardViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.content_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (FrescoImageView) itemView.findViewById(R.id.pet_icon);
            name = (TextView) itemView.findViewById(R.id.pet_name);
            age = (TextView) itemView.findViewById(R.id.pet_age);
            type = (RoundLetterView) itemView.findViewById(R.id.pet_type);

            // Tap opens the pet's space by card id and owner uid; long press opens the delete-only
            // menu.
            layout.setOnClickListener(petCardClickListener);
            layout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public OnNotFastClickListener petCardClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    PetCardMessage petCardBean = messageModel.getPetCardMessageBean();
                    if (petCardBean != null) {
                        PetSpaceActivity.launch(mChatActivity.get(), petCardBean.id, petCardBean.uid, null);
                    }
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            PetCardMessage petCardBean = messageModel.getPetCardMessageBean();
            if (petCardBean != null) {
                // Title: a fixed string when the pet belongs to the logged-in user. Otherwise it
                // is the owner's name followed by a suffix string, where the name is the partner's
                // display name when the partner owns the pet and the card's own userName
                // otherwise.
                if (petCardBean.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                    title.setText(PetStringUtil.getString(R.string.pet_text_1246));
                } else {
                    String userName = PetStringUtil.getString(R.string.pet_text_1387);
                    userName = (petCardBean.uid == mTargetUser.uid ? mTargetUser.getDisplayName() : petCardBean.userName) + userName;
                    title.setText(userName);
                }
                icon.setImageURI(petCardBean.getBigIconUri());
                name.setText(petCardBean.name);
                name.setMaxWidth(ScreenUtils.dp2px(BaseApplication.app, 235) - ScreenUtils.dp2px(BaseApplication.app, 95 + 15 + 20));
                ViewUtils.setRightDrawable(name, petCardBean.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
                age.setText(PetTimeUtils.getPetAge(petCardBean.birthday));
                if (petCardBean.breed != null) {
                    type.setTitleText(petCardBean.breed.name);
                    // The breed badge's background and text use the breed colour, with Color.GRAY
                    // passed as the fallback to Helper.parseColor.
                    type.setBackgroundColor(Helper.parseColor(petCardBean.breed.color, Color.GRAY));
                    type.setTitleColor(Helper.parseColor(petCardBean.breed.color, Color.GRAY));
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
            } else {
                // Every field is cleared when the card bean is missing, so a recycled row shows
                // nothing from its previous message.
                title.setText("");
                name.setText("");
                ViewUtils.setRightDrawable(name, null);
                age.setText("");
                type.setVisibility(View.GONE);
                icon.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Video row: upload progress works as in the image row, and a tap opens the video preview with
     * the message's video bean.
     */
    private class ChatVideoViewHolder extends SimpleChatViewHolder {
        public MessageVideoView video;
        public SmallPetstarProgressBar petstarProgressBar;

        public ChatVideoViewHolder(View itemView) {
            super(itemView);
            video = (MessageVideoView) itemView.findViewById(R.id.content);
            petstarProgressBar = (SmallPetstarProgressBar) itemView.findViewById(R.id.smallCircleProgressBar);
            video.setOnClickListener(mVideoClickListener);
            video.setOnLongClickListener(messageItemOnLongClickListener);
        }

        public OnNotFastClickListener mVideoClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChatActivity.get() != null) {
                    VideoMessage videoMessage = messageModel.getVideoMessageBean();
                    if (videoMessage != null) {
                        MessageVideoPreviewActivity.launch(mChatActivity.get(), videoMessage);
                    }
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            float progress = UploadController.getInstance().getUploadFileProgress(messageModel.getFlag());
            if (progress < 0 || progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
            VideoMessage videoMessage = messageModel.getVideoMessageBean();
            if (videoMessage != null) {
                video.setupVideoMessageBean(videoMessage, true, true);
            }
        }

        public void setProgress(float progress) {
            if (progress == 1) {
                petstarProgressBar.setVisibility(View.GONE);
            } else {
                petstarProgressBar.setVisibility(View.VISIBLE);
                petstarProgressBar.setProgress((int) (progress * 100));
            }
        }
    }

    /**
     * Single-news row. Its base is ChatNewsViewHolder, not SimpleChatViewHolder, so it has no
     * avatar or send status and keeps its own messageModel, which onBindView assigns.
     */
    private class ChatSingleNewsViewHolder extends ChatNewsViewHolder {
        public View itemView;
        public TextView content;
        public MessageModel messageModel;

        public ChatSingleNewsViewHolder(View itemView) {
            super(itemView);
            // This field hides RecyclerView.ViewHolder's own itemView, and it holds the same view.
            this.itemView = itemView;
            content = (TextView) itemView.findViewById(R.id.content);

            // The whole row is the tap target; news rows get no long-press menu.
            this.itemView.setOnClickListener(newsTextClicker);
        }

        private OnNotFastClickListener newsTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Tap: for a received message it logs a msg_click statistics event with type 2,
                // the partner's uid and the message id, then opens the first news entry by its
                // showType and records that entry as read.
                NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
                if (newsMessageBean != null) {
                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 2);
                        params.put("sender", mTargetUser.uid);
                        params.put("msgId", messageModel.getMessageId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }
                    // A copy of newsList is made and entry 0 is taken from it; only that entry is
                    // used.
                    List<NewsInfoBean> items = new ArrayList<>(newsMessageBean.newsList);
                    if (items.size() >= 1) {
                        NewsInfoBean item = items.remove(0);
                        // showType picks the screen: 1 news detail, 2 image-text, 3 and 4 video, 5
                        // and 6 full-screen web page, 7 web page with title. Other values open
                        // nothing, but the entry is still saved as read.
                        if (item.showType == 1) { // 普通新闻类型
                            if (mChatActivity.get() != null) {
                                NewsDetailActivity.launch(mChatActivity.get(), item.newsId, false);
                            }
                        } else if (item.showType == 2) { // 图文类型
                            if (mChatActivity.get() != null) {
                                NewsImageTextActivity.launch(mChatActivity.get(), item.newsId, false);
                            }
                        } else if (item.showType == 3 || item.showType == 4) { // 视频类型
                            if (mChatActivity.get() != null) {
                                NewsVideoDetailActivity.launch(mChatActivity.get(), item.newsId, false);
                            }
                        } else if (item.showType == 5 || item.showType == 6) { // 全屏网页打开
                            PublicWebViewFullScreenActivity.launch(mChatActivity.get(), item.redirectUrl, "");
                        } else if (item.showType == 7) { // H5
                            item.title = item.title == null ? "" : item.title;
                            PublicWebViewActivity.launch(mChatActivity.get(), item.redirectUrl, item.title);
                        }
                        // The read state is saved for the opened entry whatever its showType.
                        NewsController.getInstance().saveReadNewsId(item.newsId, AccountManager.getInstance().getLoginAccount());
                    }
                }
            }
        };

        /**
         * Shows the bundle image, the first entry's title and summary parsed as HTML, and the
         * message time; with no bean or no entries all four are cleared.
         */
        public void bindData() {
            NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
            if (newsMessageBean != null) {
                List<NewsInfoBean> items = new ArrayList<>(newsMessageBean.newsList);
                if (items.size() >= 1) {
                    NewsInfoBean item = items.get(0);

                    // The image comes from the bundle-level image passed through
                    // ImageDisplayer.getWebPPicUrl, not from the entry.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessageBean.image)));
                    title.setText(Helper.fromHtml(item.title));
                    content.setText(Helper.fromHtml(item.summary));
                    time.setText(PetTimeUtils.timeFormatToChat(BaseApplication.app, messageModel.getTime()));
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    content.setText("");
                    time.setText("");
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                content.setText("");
                time.setText("");
            }
        }
    }

    /**
     * List adapter for the news entries after the first, given to the SimpleListView inside the
     * multi-news row.
     */
    private class MultiItemAdapter extends BaseAdapter {
        private List<NewsInfoBean> newsInfoBeans;

        public MultiItemAdapter(List<NewsInfoBean> newsInfoBeans) {
            this.newsInfoBeans = newsInfoBeans;
        }

        @Override
        public int getCount() {
            return newsInfoBeans == null ? 0 : newsInfoBeans.size();
        }

        @Override
        public NewsInfoBean getItem(int position) {
            return newsInfoBeans == null ? null : newsInfoBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiNewsItemViewHolder holder;
            // Standard convertView reuse: the holder is stored in the view's tag on first
            // inflation and read back on reuse.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.find_news_list_item_multiterm_layout, parent, false);
                holder = new MultiNewsItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MultiNewsItemViewHolder) convertView.getTag();
            }
            NewsInfoBean item = getItem(position);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(item.image)));
            holder.title.setText(Helper.fromHtml(item.title));
            return convertView;
        }
    }

    private class MultiNewsItemViewHolder {
        public FrescoImageView icon;
        public TextView title;

        public MultiNewsItemViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.layout_icon);
            title = (TextView) view.findViewById(R.id.layout_title);
        }
    }

    /**
     * Multi-news row: the head shows entry 0, and the remaining entries fill a SimpleListView
     * through a fresh MultiItemAdapter on every bind.
     */
    private class ChatMultiNewsViewHolder extends ChatNewsViewHolder {
        public View multiView;
        public View multiLayoutHead;
        public SimpleListView multiItemListView;
        public MessageModel messageModel;

        public ChatMultiNewsViewHolder(View itemView) {
            super(itemView);
            multiView = itemView;
            multiLayoutHead = itemView.findViewById(R.id.multi_head);
            multiItemListView = (SimpleListView) itemView.findViewById(R.id.multi_item_list_view);

            multiLayoutHead.setOnClickListener(newsTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
        }

        private OnNotFastClickListener newsTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
                // The listener acts only when the clicked view is the head.
                if (v == multiLayoutHead) {
                    if (newsMessageBean != null) {
                        List<NewsInfoBean> items = new ArrayList<>(newsMessageBean.newsList);
                        if (items.size() >= 1) {
                            NewsInfoBean item = items.remove(0);
                            if (item.showType == 1) { // 普通新闻类型
                                if (mChatActivity.get() != null) {
                                    NewsDetailActivity.launch(mChatActivity.get(), item.newsId, false);
                                }
                            } else if (item.showType == 2) { // 图文类型
                                if (mChatActivity.get() != null) {
                                    NewsImageTextActivity.launch(mChatActivity.get(), item.newsId, false);
                                }
                            } else if (item.showType == 3 || item.showType == 4) { // 视频类型
                                if (mChatActivity.get() != null) {
                                    NewsVideoDetailActivity.launch(mChatActivity.get(), item.newsId, false);
                                }
                            } else if (item.showType == 5 || item.showType == 6) { // 全屏网页打开
                                PublicWebViewFullScreenActivity.launch(mChatActivity.get(), item.redirectUrl, "");
                            } else if (item.showType == 7) { // H5
                                item.title = item.title == null ? "" : item.title;
                                PublicWebViewActivity.launch(mChatActivity.get(), item.redirectUrl, item.title);
                            }
                            NewsController.getInstance().saveReadNewsId(item.newsId, AccountManager.getInstance().getLoginAccount());
                        }
                    }
                }
            }
        };

        /**
         * Entry tap: logs msg_click for received messages, opens the tapped entry by showType as
         * the single-news row does, and marks it read.
         */
        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, View itemView, int position) {
                NewsInfoBean item = (NewsInfoBean) itemData;
                if (item != null) {
                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 2);
                        params.put("sender", mTargetUser.uid);
                        params.put("msgId", messageModel.getMessageId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }
                    if (item.showType == 1) { // 普通新闻类型
                        if (mChatActivity.get() != null) {
                            NewsDetailActivity.launch(mChatActivity.get(), item.newsId, false);
                        }
                    } else if (item.showType == 2) { // 图文类型
                        if (mChatActivity.get() != null) {
                            NewsImageTextActivity.launch(mChatActivity.get(), item.newsId, false);
                        }
                    } else if (item.showType == 3 || item.showType == 4) { // 视频类型
                        if (mChatActivity.get() != null) {
                            NewsVideoDetailActivity.launch(mChatActivity.get(), item.newsId, false);
                        }
                    } else if (item.showType == 5 || item.showType == 6) { // 全屏网页打开
                        PublicWebViewFullScreenActivity.launch(mChatActivity.get(), item.redirectUrl, "");
                    } else if (item.showType == 7) { // H5
                        item.title = item.title == null ? "" : item.title;
                        PublicWebViewActivity.launch(mChatActivity.get(), item.redirectUrl, item.title);
                    }
                    NewsController.getInstance().saveReadNewsId(item.newsId, AccountManager.getInstance().getLoginAccount());
                }
            }
        };

        public void bindData() {
            NewsMessage newsMessageBean = messageModel.getNewsMessageBean();
            if (newsMessageBean != null) {
                List<NewsInfoBean> items = new ArrayList<>(newsMessageBean.newsList);
                if (items.size() >= 1) {
                    // remove(0) takes the head entry out of the copy, so the list adapter gets
                    // only the rest while the bean's own list stays untouched.
                    NewsInfoBean item = items.remove(0);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(newsMessageBean.image)));
                    title.setText(Helper.fromHtml(item.title));
                    time.setText(PetTimeUtils.timeFormatToChat(BaseApplication.app, messageModel.getTime()));
                    // A new adapter is built on each bind, so the list shows this message's
                    // entries after recycling.
                    multiItemListView.setAdapter(new MultiItemAdapter(items));
                    multiItemListView.setVisibility(View.VISIBLE);
                } else {
                    icon.setImageURI(Uri.EMPTY);
                    title.setText("");
                    time.setText("");
                    multiItemListView.setVisibility(View.GONE);
                }
            } else {
                icon.setImageURI(Uri.EMPTY);
                title.setText("");
                time.setText("");
                multiItemListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared views for both news rows; the image's aspect ratio is fixed at 1.77 at creation.
     */
    private class ChatNewsViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView title;
        public TextView time;

        public ChatNewsViewHolder(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            icon.setAspectRatio(1.77f);
        }
    }

    /**
     * Picture-text row for two or more articles: article 0 goes in a header with an image, and the
     * others go in a list below.
     */
    private class ChatPictureTextViewHolder3 extends SimpleChatViewHolder {
        public TextView text;
        public FrescoImageView image;
        public LinearLayout pictureTextLayout;
        public SimpleListView multiItemListView;
        public LinearLayout rootLayout;
        public PictureTextMessage pictureTextMessage;

        public ChatPictureTextViewHolder3(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            image = (FrescoImageView) itemView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            multiItemListView = (SimpleListView) itemView.findViewById(R.id.multi_item_list_view);
            multiItemListView.setDividerView(R.layout.simple_layout_divider_line);
            pictureTextLayout.setOnClickListener(pictureTextClicker);
            multiItemListView.setOnItemClickListener(onItemClickListener);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            // The root width is set once at creation to screen width minus 140 dp, the same limit
            // the text row uses.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140);
            rootLayout.setLayoutParams(layoutParams);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
            // Long-pressing a list item reuses the row's long-press menu, which offers only delete
            // for picture-text messages.
            multiItemListView.setOnItemLongClickListener(onItemLongClickListener);
        }

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    // linkUrl is called with article 0's openType and url even when the url is
                    // empty.
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {
                        if (!messageModel.isSend()) {
                            Map<String, Object> params = new ArrayMap<>();
                            params.put("type", 2);
                            params.put("sender", mTargetUser.uid);
                            params.put("msgId", messageModel.getMessageId());
                            StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        }
                        linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                    }
                }
            }
        };

        private SimpleListView.OnItemClickListener onItemClickListener = new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, View itemView, int position) {
                PictureTextInfoBean pictureTextInfoBean = (PictureTextInfoBean) itemData;
                if (pictureTextInfoBean != null) {
                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 2);
                        params.put("sender", mTargetUser.uid);
                        params.put("msgId", messageModel.getMessageId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }
                    linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                }
            }
        };

        private SimpleListView.OnItemLongClickListener onItemLongClickListener = new SimpleListView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Object itemData, View itemView, int position) {
                if (messageItemOnLongClickListener != null) {
                    messageItemOnLongClickListener.onLongClick(itemView);
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                // get(0) relies on articles being non-empty, which view type 19 guarantees
                // whenever this holder is chosen.
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                    setImageAspecRatio(image, pictureTextMessage.size);
                    // The image prefers the message-level image and falls back to article 0's
                    // icon.
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? pictureTextInfoBean.icon : pictureTextMessage.image)));
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
                // The list gets a copy without article 0, so the header and the list never show
                // the same article.
                List<PictureTextInfoBean> items = new ArrayList<>(pictureTextMessage.articles);
                items.remove(0);
                // Visibility is restored here because a recycled holder may have been hidden by an
                // earlier bind without articles.
                multiItemListView.setVisibility(View.VISIBLE);
                multiItemListView.setAdapter(new PictureTextMulitItemAdapter(items, mLayoutInflater));
                multiItemListView.setOnItemClickListener(onItemClickListener);
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
                multiItemListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picture-text row for a single article with an image; a link row with button text appears
     * only when the article has a url.
     */
    private class ChatPictureTextViewHolder2 extends SimpleChatViewHolder {
        public TextView text;
        public LinearLayout pictureTextLayout;
        public FrescoImageView image;
        public View line;
        public TextView linkText;
        public PictureTextMessage pictureTextMessage;

        public ChatPictureTextViewHolder2(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            image = (FrescoImageView) itemView.findViewById(R.id.image);
            image.setAspectRatio(1.8f);
            line = itemView.findViewById(R.id.line);
            linkText = (TextView) itemView.findViewById(R.id.link_text);

            pictureTextLayout.setOnClickListener(pictureTextClicker);

            // Content width is fixed to screen width minus 140 dp, matching ChatTextViewHolder's
            // maximum.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140);
            pictureTextLayout.setLayoutParams(layoutParams);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 2);
                        params.put("sender", mTargetUser.uid);
                        params.put("msgId", messageModel.getMessageId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {
                        if (!TextUtils.isEmpty(pictureTextInfoBean.url)) {
                            linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                        }
                    }
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                if (TextUtils.isEmpty(pictureTextMessage.btnContent)) {
                    // Default button label when btnContent is empty.
                    linkText.setText(PetStringUtil.getString(R.string.pet_text_518));
                } else {
                    linkText.setText(pictureTextMessage.btnContent);
                }
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);

                    setImageAspecRatio(image, pictureTextMessage.size);
                    image.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(TextUtils.isEmpty(pictureTextMessage.image) ? pictureTextInfoBean.icon : pictureTextMessage.image)));
                    // The divider line and link label appear only with a non-empty url; the tap
                    // listener checks the same condition.
                    if (!TextUtils.isEmpty(pictureTextInfoBean.url)) {
                        line.setVisibility(View.VISIBLE);
                        linkText.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                        linkText.setVisibility(View.GONE);
                    }
                } else {
                    text.setText("");
                    image.setImageURI(Uri.EMPTY);
                }
            } else {
                text.setText("");
                image.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Picture-text row for a single article with no image: title text plus a link label.
     */
    private class ChatPictureTextViewHolder1 extends SimpleChatViewHolder {
        public TextView text;
        public LinearLayout pictureTextLayout;
        public TextView linkText;
        public PictureTextMessage pictureTextMessage;

        public ChatPictureTextViewHolder1(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.content);
            pictureTextLayout = (LinearLayout) itemView.findViewById(R.id.picture_text_layout);
            pictureTextLayout.setOnClickListener(pictureTextClicker);

            linkText = (TextView) itemView.findViewById(R.id.link_text);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pictureTextLayout.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140);
            pictureTextLayout.setLayoutParams(layoutParams);
            pictureTextLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        private OnNotFastClickListener pictureTextClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (pictureTextMessage != null) {
                    if (!messageModel.isSend()) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 2);
                        params.put("sender", mTargetUser.uid);
                        params.put("msgId", messageModel.getMessageId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                    }
                    PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                    if (pictureTextInfoBean != null) {
                        // A tap does nothing when the article's url is empty.
                        if (!TextUtils.isEmpty(pictureTextInfoBean.url)) {
                            linkUrl(pictureTextInfoBean.openType, pictureTextInfoBean.url, pictureTextInfoBean.title);
                        }
                    }
                }
            }
        };

        @Override
        public void bindData() {
            super.bindData();
            pictureTextMessage = messageModel.getPictureTextMessageBean();
            if (pictureTextMessage != null && pictureTextMessage.articles != null) {
                if (TextUtils.isEmpty(pictureTextMessage.btnContent)) {
                    linkText.setText(PetStringUtil.getString(R.string.pet_text_518));
                } else {
                    linkText.setText(pictureTextMessage.btnContent);
                }
                PictureTextInfoBean pictureTextInfoBean = pictureTextMessage.articles.get(0);
                if (pictureTextInfoBean != null) {
                    text.setText(pictureTextInfoBean.title);
                } else {
                    text.setText("");
                }
            } else {
                text.setText("");
            }
        }
    }

    /**
     * Inside-share row showing the share bean's title, content and image.
     */
    private class InsideShareHolder extends SimpleChatViewHolder {

        private FrescoImageView shareImg;
        private TextView shareTitle;
        private TextView shareContent;
        private View shareLayout;
        private InsideShareBean insideShareBean;

        public InsideShareHolder(View itemView) {
            super(itemView);
            shareImg = (FrescoImageView) itemView.findViewById(R.id.share_image);

            shareTitle = (TextView) itemView.findViewById(R.id.title);
            shareContent = (TextView) itemView.findViewById(R.id.content);
            shareLayout = itemView.findViewById(R.id.share_layout);
            shareLayout.setOnClickListener(itemClicker);
            shareLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            insideShareBean = messageModel.getInsideShareBean();
            if (insideShareBean != null) {
                shareTitle.setText(insideShareBean.title);
                shareContent.setText(insideShareBean.content);
                // An empty imageUrl maps to Uri.EMPTY instead of being parsed.
                Uri shareUri = TextUtils.isEmpty(insideShareBean.imageUrl) ? Uri.EMPTY : UriUtils.parseUri(insideShareBean.imageUrl);
                shareImg.setImageURI(shareUri);
            }
        }

        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (insideShareBean != null) {
                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(mChatActivity.get());
                    // A false result from executeCommand means no handler took petLink, so url
                    // opens in the in-app web view instead.
                    if(!commandHandlers.executeCommand(insideShareBean.petLink)) {
                        PublicWebViewActivity.launch(mChatActivity.get(), insideShareBean.url, "");
                    }
                }
            }
        };

    }

    /**
     * Dynamic-post row: shows the content text or a placeholder, the image only when the post has
     * one, and the video flag only for videos that have an image.
     */
    private class DynamicTypeHolder extends SimpleChatViewHolder {

        public View dynamicImgLayout;
        public FrescoImageView dynamicImg;
        public ImageView videoFlag;
        public TextView dynamicText;
        public View dynamicLayout;
        public DynamicBean dynamicBean;

        public DynamicTypeHolder(View itemView) {
            super(itemView);
            dynamicImgLayout = itemView.findViewById(R.id.dynamic_image_layout);
            dynamicImg = (FrescoImageView) itemView.findViewById(R.id.dynamic_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            dynamicText = (TextView) itemView.findViewById(R.id.dynamic_text);
            dynamicLayout = itemView.findViewById(R.id.dynamic_layout);
            dynamicLayout.setOnClickListener(itemClicker);
            dynamicLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            dynamicBean = messageModel.getDynamicBean();
            if (dynamicBean != null) {
                String dynamicTextStr = dynamicBean.getContent();
                if (TextUtils.isEmpty(dynamicTextStr)) {
                    // Empty content is replaced by a placeholder string chosen by whether the post
                    // is a video.
                    dynamicText.setText(PetStringUtil.getString(dynamicBean.isVideo() ? R.string.video_dynamic : R.string.imge_dynamic));
                } else {
                    dynamicText.setText(dynamicTextStr);
                }

                if (dynamicBean.hasImage()) {
                    dynamicImgLayout.setVisibility(View.VISIBLE);
                    dynamicImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(dynamicBean.getImageUrl())));
                } else {
                    dynamicImgLayout.setVisibility(View.GONE);
                }
                videoFlag.setVisibility(dynamicBean.isVideo() && dynamicBean.hasImage() ? View.VISIBLE : View.GONE);
            }
        }

        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (dynamicBean != null) {
                    // dynamicType 1 opens the share detail and 2 the moments post detail; any
                    // other value ignores the tap.
                    if (dynamicBean.getDynamicType() == 1) {
                        ShareDetailActivity.launch(mChatActivity.get(), dynamicBean.getId());
                    } else if(dynamicBean.getDynamicType() == 2) {
                        MomentsPostDetailActivity.launch(mChatActivity.get(), dynamicBean.getId());
                    }
                }
            }
        };
    }

    /**
     * Share row: like the dynamic row, but it always loads the image URL and a tap opens the share
     * detail by id.
     */
    private class ChatShareHolder extends SimpleChatViewHolder {

        public FrescoImageView shareImg;
        public ImageView videoFlag;
        public TextView shareText;
        public ShareBean shareBean;
        public View shareLayout;

        public ChatShareHolder(View itemView) {
            super(itemView);
            shareImg = (FrescoImageView) itemView.findViewById(R.id.share_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            shareLayout = itemView.findViewById(R.id.share_layout);
            shareLayout.setOnClickListener(itemClicker);
            shareLayout.setOnLongClickListener(messageItemOnLongClickListener);
        }

        @Override
        public void bindData() {
            super.bindData();
            shareBean = messageModel.getShareBean();
            if (shareBean != null) {
                String shareTextStr = shareBean.content;
                if (TextUtils.isEmpty(shareTextStr)) {
                    shareText.setText(PetStringUtil.getString(shareBean.isVideo() ? R.string.video_dynamic : R.string.imge_dynamic));
                } else {
                    shareText.setText(shareTextStr);
                }
                videoFlag.setVisibility(shareBean.isVideo() && shareBean.hasImage() ? View.VISIBLE : View.GONE);
                shareImg.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(shareBean.getImageUrl())));
            }
        }

        private OnNotFastClickListener itemClicker = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (shareBean != null) {
                    ShareDetailActivity.launch(mChatActivity.get(), shareBean.id);
                }
            }
        };
    }

    /**
     * Pushes upload progress to on-screen image and video rows whose message flag matches. Rows
     * off screen are not touched; they read the current value from UploadController when next
     * bound.
     */
    public void setProgress(long flag, float progress) {
        if (mMessagesListView.get() == null) {
            return;
        }
        // Walks the list view's attached children rather than the adapter's items, so only visible
        // rows are visited.
        for (int i = 0; i < mMessagesListView.get().getChildCount(); i++) {
            if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatImageViewHolder) {
                ChatImageViewHolder holder = (ChatImageViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                // Matching uses getFlag, the same key bindData passes to UploadController.
                if (holder.messageModel.getFlag() == flag) {
                    holder.setProgress(progress);
                }
            } else if (mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i)) instanceof ChatVideoViewHolder) {
                ChatVideoViewHolder holder = (ChatVideoViewHolder) mMessagesListView.get().getChildViewHolder(mMessagesListView.get().getChildAt(i));
                if (holder.messageModel.getFlag() == flag) {
                    holder.setProgress(progress);
                }
            }
        }
    }

    /**
     * 更新所有用户头像
     */
    public void notifyAvatarChanged() {
        if (mMessagesListView.get() == null) {
            return;
        }
        // Refreshes avatars in place through bindUserInfo without notifying the adapter, so rows
        // are not rebound. Any exception while walking the children is printed and swallowed.
        try {
            for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                View view = mMessagesListView.get().getLayoutManager().getChildAt(i);
                RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(view);
                if (holder instanceof SimpleChatViewHolder) {
                    ((SimpleChatViewHolder) holder).bindUserInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds every visible voice row so its animation and click handler follow the player's
     * current tag; the player callbacks call it.
     */
    private void notifyVoiceDataSetChanged() {
        if (mMessagesListView.get() == null) {
            return;
        }
        try {
            for (int i = 0; i < mMessagesListView.get().getLayoutManager().getChildCount(); i++) {
                View view = mMessagesListView.get().getLayoutManager().getChildAt(i);
                RecyclerView.ViewHolder holder = mMessagesListView.get().getChildViewHolder(view);
                if (holder instanceof ChatVoiceViewHolder) {
                    ChatVoiceViewHolder chatVoiceViewHolder = (ChatVoiceViewHolder) holder;
                    chatVoiceViewHolder.bindData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown: stops audio and the running level animation, then clears both weak references and
     * the list without notifying the adapter. Afterwards, listeners that test mChatActivity.get()
     * do nothing.
     */
    public void release() {
        if (mCurrentAudioPlayer != null) {
            mCurrentAudioPlayer.stopPlaying();
        }
        if (mLastPlayChatVoiceViewHolder != null) {
            mLastPlayChatVoiceViewHolder.voice.stopLevelAnim();
            mLastPlayChatVoiceViewHolder = null;
        }
        mChatActivity.clear();
        mMessagesListView.clear();
        mMessageItems.clear();
    }

    /**
     * Opens a link by openType: 1 in the in-app web view with a title, 2 as a command through
     * DraviDorCommandHandlers, and 3 through PublicWebViewActivity.launchExternal. Other values do
     * nothing.
     */
    private void linkUrl(int openType, String url, String title) {
        if (openType == 1) { // 打开网页
            PublicWebViewActivity.launch(mChatActivity.get(), url, title);
        } else if (openType == 2) { // 通过Command打开
            if (mChatActivity.get() != null) {
                // A new command handler is built for each call, around the current activity.
                DraviDorCommandHandlers handler = new DraviDorCommandHandlers(mChatActivity.get());
                handler.executeCommand(url);
            }
        } else if (openType == 3) { // 外部打开网页
            if (mChatActivity.get() != null) {
                PublicWebViewActivity.launchExternal(mChatActivity.get(), url);
            }
        }
    }

    /**
     * Registered on mCurrentAudioPlayer in the constructor.
     */
    private MessageAudioPlayListener mOnAudioPlayerListener = new MessageAudioPlayListener();

    /**
     * Each callback that touches views posts its work to MainThreadExecutor, so the view work runs
     * on the main thread whichever thread the player calls back on.
     */
    private class MessageAudioPlayListener implements AudioPlayer.OnAudioPlayerListener {
        @Override
        public void onPrepare() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onStartPlay() {

        }

        @Override
        public void onStopPlay() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                }
            });
        }

        @Override
        public void onPlayComplete() {
            // After a clip ends, the voice rows are refreshed first. Then, if a message was
            // playing, the controller looks up the next unread voice after it by _id and plays it,
            // which chains through the conversation. When there is no next clip, or the lookup
            // fails, the current message is cleared.
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    notifyVoiceDataSetChanged();
                    // Null here means stopPlayVoice, the stop tap or an earlier lookup cleared it,
                    // so no next clip is fetched.
                    if (mLastPlayVoiceMessage == null) {
                        return;
                    }
                    //自动播放下一条未读语音
                    Account account = AccountManager.getInstance().getLoginAccount();
                    MessagingController.getInstance().getUnReadVoiceMessageForUser(account, mTargetUser, mLastPlayVoiceMessage.get_id(), new Listener<MessageModel>() {
                        @Override
                        public void onNext(Controller controller, MessageModel messageModel) {
                            if (messageModel != null) {
                                playVoice(messageModel);
                            } else {
                                mLastPlayVoiceMessage = null;
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mLastPlayVoiceMessage = null;
                        }
                    });
                }
            });
        }

        @Override
        public void onTimerChange(long timerOfSeconds) {

        }

        @Override
        public void onProgress(long playSeconds, long bufferSeconds, int percent) {

        }
    }
}
