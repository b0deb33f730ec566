/*
 * Renders a topic vote card as an Epoxy model. bind marks each option's isChecked from the
 * server's selectItems, decides from isEnable, isOver, startTime and endTime whether voting is
 * open, and builds a new ItemAdapter that shows either checkboxes or result bars. While voting is
 * open, the adapter's checkbox listener collects the chosen option ids in selectVoteIdList and
 * restyles the vote button. The button's click hands the vote id and that list to the abstract
 * onClickVote. refreshVoteData copies a result bean into the held TopicToolBean and rebinds the
 * current holder, which switches the card to results.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicToolBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.bean.TopicVoteToolSelectBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply onClickVote. createNewHolder and getDefaultLayout tie the model to
 * TopicVoteToolsHolder and the topic_vote_tools_model layout.
 */
public abstract class TopicVoteToolsModel extends YCEpoxyModelWithHolder<TopicVoteToolsModel.TopicVoteToolsHolder> {
    private TopicToolBean mTopicToolBean;
    /**
     * Replaced on every bind, so boxes checked in an older adapter but not yet submitted are
     * dropped when the model is rebound.
     */
    private ItemAdapter mItemAdapter;

    public TopicVoteToolsModel(TopicToolBean topicToolBean) {
        mTopicToolBean = topicToolBean;
    }

    /**
     * Only swaps the bean; nothing on screen changes until the next bind.
     */
    public void setup(TopicToolBean topicToolBean) {
        mTopicToolBean = topicToolBean;
    }

    @Override
    protected TopicVoteToolsHolder createNewHolder() {
        return new TopicVoteToolsHolder();
    }

    @Override
    public void bind(TopicVoteToolsHolder holder) {
        super.bind(holder);
        // items is iterated without a null check, so a non-null bean must carry a non-null items
        // list.
        if (mTopicToolBean != null) {
            // isChecked is rewritten in place on the shared option beans. For example, selectItems
            // {3, 7} over options 3, 5 and 7 marks 3 and 7 checked and 5 unchecked.
            for (TopicVoteToolSelectBean bean : mTopicToolBean.items) {
                bean.isChecked = false;
                if (mTopicToolBean.selectItems != null) {
                    for (int selectItemId : mTopicToolBean.selectItems) {
                        if (bean.id == selectItemId) {
                            bean.isChecked = true;
                        }
                    }
                }
            }

            holder.titleView.setText(mTopicToolBean.voteName);
            // Any maxSelectNum below 2, including 0, is treated as single choice.
            if (mTopicToolBean.maxSelectNum < 2) {
                holder.subTitleView.setText(PetStringUtil.getString(R.string.topic_vote_tools_title_single));
            } else {
                holder.subTitleView.setText(String.format(PetStringUtil.getString(R.string.topic_vote_tools_title_multi),mTopicToolBean.maxSelectNum));
            }

            boolean clickable;
            // The first matching state wins, so a disabled vote whose end time has passed still
            // shows the unenable text. Both times are compared with System.currentTimeMillis, so
            // they are epoch milliseconds.
            if (mTopicToolBean.isEnable == 0) {
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_unenable));
                clickable = false;
            } else if (mTopicToolBean.isOver == 1 || System.currentTimeMillis() > mTopicToolBean.endTime) {
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_over));
                clickable = false;
            } else if (System.currentTimeMillis() < mTopicToolBean.startTime) {
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_unstart));
                clickable = false;
            } else {
                holder.button.setText(PetStringUtil.getString(R.string.vote_button));
                clickable = true;
            }

            // A non-empty selectItems from the server means this user has already voted.
            boolean selected = mTopicToolBean.selectItems != null && mTopicToolBean.selectItems.length > 0;

            // Show results once the user has voted or voting is not possible
            mItemAdapter = new ItemAdapter(mTopicToolBean.items, selected || !clickable);
            holder.simpleListView.setAdapter(mItemAdapter);

            // An existing vote overrides whatever button text the state checks above chose, and
            // removes the button's click handler.
            if (selected) {
                holder.dayLeftView.setVisibility(View.GONE);
                holder.button.setText(PetStringUtil.getString(R.string.vote_button_selected));
                holder.button.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                holder.button.setBackgroundResource(R.color.transparent);
                holder.button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.button.setOnClickListener(null);
            } else {
                holder.dayLeftView.setVisibility(View.VISIBLE);
                if (clickable) {
                    holder.button.setGravity(Gravity.CENTER);
                    // The adapter was created just above, and only mOnCheckedChangeListener fills
                    // its list, so the button starts grey with no handler. The listener arms it
                    // once a box is checked.
                    boolean bSelected = mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty();
                    holder.button.setTextColor(ContextCompat.getColor(BaseApplication.app, bSelected ? R.color.c4f7daf : R.color.c999999));
                    holder.button.setBackgroundResource(bSelected ? R.drawable.corners_4f7daf_4_stroke_transparent_bg : R.drawable.corners_e7e7e7_4_stroke_transparent_bg);
                    holder.button.setOnClickListener(bSelected ? new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Checked again at click time because unchecking can empty the list
                            // after this handler was attached.
                            if (mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty()) {
                                onClickVote(mTopicToolBean.id, mItemAdapter.selectVoteIdList);
                            }
                        }
                    } : null);

                    try {
                        // The end time is formatted by timeFormat3 and its leading yyyy-MM-dd part
                        // is parsed back, so only the day counts, taken as midnight in the
                        // device's default time zone. A string that doesn't match throws
                        // ParseException, which leaves dayLeftView's old text in place.
                        String dateStr = TimeUtils.timeFormat3(mTopicToolBean.endTime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        long leftTimeLong = sdf.parse(dateStr).getTime() - System.currentTimeMillis();
                        // 86400000 is one day in milliseconds. With 1.5 days left (129600000 ms),
                        // days is 1 and remains is 43200000, so the shown count becomes 2. With
                        // -3600000 ms, days is 0 and remains is negative, so it shows 0.
                        long days = leftTimeLong / 86400000L;
                        long remains = leftTimeLong % 86400000L;
                        // A partially remaining day counts as a full day
                        if (remains > 0) {
                            days++;
                        }
                        holder.dayLeftView.setVisibility(View.VISIBLE);
                        holder.dayLeftView.setText(String.format(PetStringUtil.getString(R.string.topic_vote_tools_day_left), days));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Closed and not voted: options are already in result mode. The button is
                    // greyed with no handler, and dayLeftView is INVISIBLE rather than GONE, so it
                    // keeps its space.
                    holder.button.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                    holder.button.setBackgroundResource(R.color.transparent);
                    holder.button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    holder.button.setOnClickListener(null);
                    holder.dayLeftView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // With no bean only the option rows are cleared; title, subtitle and button keep
            // whatever an earlier bind set.
            holder.simpleListView.removeAllViews();
        }
    }

    /**
     * Does nothing unless a holder is currently bound. When the result carries a non-empty
     * selectItems, the rebind switches the card to its voted, result-showing state.
     */
    public void refreshVoteData(TopicToolResultBean bean) {
        if (bean != null && getHolder() != null && mTopicToolBean != null) {
            mTopicToolBean.selectItems = bean.selectItems;
            mTopicToolBean.items = bean.items;
            mTopicToolBean.totalVoteCounts = bean.totalVoteCounts;
            bind(getHolder());
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_vote_tools_model;
    }

    /**
     * showResult is fixed per adapter and picks both the row layout and which views are looked up,
     * so an adapter never mixes checkbox rows with result rows.
     */
    private class ItemAdapter extends CommonAdapter<TopicVoteToolSelectBean> {

        private boolean showResult;

        /**
         * Stays null until the first box is checked. lastCheckedBox is only set in single-choice
         * mode, where it tracks the one checked box.
         */
        private List<Long> selectVoteIdList;
        private CompoundButton lastCheckedBox;

        protected ItemAdapter(List<TopicVoteToolSelectBean> dataList,boolean showResult) {
            super(dataList);
            this.showResult = showResult;
        }

        @Override
        public AdapterItem<TopicVoteToolSelectBean> onCreateItem(int type) {
            return new AdapterItem<TopicVoteToolSelectBean>() {
                private TextView txt;
                private CheckBox checkBox;
                private ProgressBar progressBar;
                private TextView voteNumber;

                @Override
                public int getLayoutResId() {
                    return showResult ? R.layout.topic_vote_tools_model_item_checked : R.layout.topic_vote_tools_model_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    txt = (TextView) root.findViewById(R.id.txt);
                    if (showResult) {
                        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
                        voteNumber = (TextView) root.findViewById(R.id.vote_number);
                    } else {
                        checkBox = (CheckBox) root.findViewById(R.id.check);
                    }
                }

                @Override
                public void onUpdateViews(TopicVoteToolSelectBean bean, int i) {
                    super.onUpdateViews(bean, i);

                    // Bar length is the option's share of all votes. With totalVoteCounts 40 and
                    // count 10 the bar is a quarter full.
                    if (showResult) {
                        if (bean.isChecked) {
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_vote_tool_selected_progress));
                            int chosedWidth = ScreenUtils.dp2px(BaseApplication.app, 18.0F);
                            int chosedHeight = ScreenUtils.dp2px(BaseApplication.app, 10.0F);
                            // The user's own choice gets a trailing space and an 18 by 10 dp
                            // marker image, centred vertically after its text.
                            SimplifySpanBuild spanBuild = new SimplifySpanBuild(bean.content + " ")
                                    .append(new SpecialImageUnit(BaseApplication.app, BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.topic_vote_tools_chosed), chosedWidth, chosedHeight).setGravity(SpecialImageUnit.GRAVITY_CENTER));
                            txt.setText(spanBuild.build());
                        } else {
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.topic_vote_tool_unselected_progress));
                            txt.setText(bean.content);
                        }
                        progressBar.setMax(mTopicToolBean.totalVoteCounts);
                        progressBar.setProgress(bean.count);
                        voteNumber.setText(String.format(PetStringUtil.getString(R.string.topic_vote_tools_selected_votenumber), bean.count));

                    } else {
                        // Repeats bind's ordered open-or-closed checks per row; the two must stay
                        // in step or rows and button will disagree.
                        if (mTopicToolBean.maxSelectNum < 2) {
                            checkBox.setButtonDrawable(R.drawable.topic_vote_tools_checkbox_single);
                        } else {
                            checkBox.setButtonDrawable(R.drawable.topic_vote_tools_checkbox_multi);
                        }
                        boolean clickable;
                        if (mTopicToolBean.isEnable == 0) {
                            clickable = false;
                        } else if (mTopicToolBean.isOver == 1 || System.currentTimeMillis() > mTopicToolBean.endTime) {
                            clickable = false;
                        } else if (System.currentTimeMillis() < mTopicToolBean.startTime) {
                            clickable = false;
                        } else {
                            clickable = true;
                        }
                        if (clickable) {
                            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                            checkBox.setEnabled(true);
                            // The tag carries the option bean so the shared listener can read its
                            // id.
                            checkBox.setTag(bean);
                        } else {
                            // With no listener and the box disabled, nothing can reach
                            // selectVoteIdList from a closed vote.
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setEnabled(false);
                        }
                        txt.setText(bean.content);
                    }
                }

                @Override
                public void onClickItem(TopicVoteToolSelectBean bean, int position) {
                }

                @Override
                public void onLongClickItem(TopicVoteToolSelectBean bean, int position) {
                }

            };
        }

        /**
         * One listener instance is shared by every checkbox row and keeps selectVoteIdList and the
         * button style in step with the boxes.
         */
        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Single choice always accepts a new check. Multi choice accepts one while
                    // fewer than maxSelectNum ids are held; with a max of 3 and three ids held, a
                    // fourth check is reverted.
                    if ((mTopicToolBean.maxSelectNum < 2) || (selectVoteIdList == null || selectVoteIdList.size() < mTopicToolBean.maxSelectNum)) {
                        // Single choice: uncheck the previously checked box
                        if (mTopicToolBean.maxSelectNum < 2) {
                            // lastCheckedBox is assigned just before an id is added, so whenever
                            // it is set the list already exists. Its listener is detached while it
                            // is unchecked so the else branch below doesn't run too, and its id is
                            // removed here instead.
                            if (lastCheckedBox != null) {
                                lastCheckedBox.setOnCheckedChangeListener(null);
                                lastCheckedBox.setChecked(false);
                                lastCheckedBox.setOnCheckedChangeListener(this);
                                selectVoteIdList.remove(Long.valueOf(((TopicVoteToolSelectBean) lastCheckedBox.getTag()).id));
                            }
                            lastCheckedBox = buttonView;
                        }
                        if (selectVoteIdList == null) {
                            selectVoteIdList = new ArrayList<>();
                        }
                        // Adds the Long id of the option carried in the box's tag.
                        selectVoteIdList.add(((TopicVoteToolSelectBean) buttonView.getTag()).id);
                    } else {
                        // Selection limit reached: revert the check without re-triggering
                        buttonView.setOnCheckedChangeListener(null);
                        buttonView.setChecked(false);
                        buttonView.setOnCheckedChangeListener(this);
                    }
                } else {
                    // Long.valueOf makes remove match the id by equals rather than treat it as an
                    // index. Clearing lastCheckedBox means a later single-choice check has no
                    // previous box to undo.
                    lastCheckedBox = null;
                    selectVoteIdList.remove(Long.valueOf(((TopicVoteToolSelectBean) buttonView.getTag()).id));
                }
                // Restyles the button after every change using the same rule as bind, so the
                // button is armed exactly while at least one id is held.
                boolean selected = mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty();
                getHolder().button.setTextColor(ContextCompat.getColor(BaseApplication.app, selected ? R.color.c4f7daf : R.color.c999999));
                getHolder().button.setBackgroundResource(selected ? R.drawable.corners_4f7daf_4_stroke_transparent_bg : R.drawable.corners_e7e7e7_4_stroke_transparent_bg);
                getHolder().button.setOnClickListener(selected ? new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mItemAdapter != null && mItemAdapter.selectVoteIdList != null && !mItemAdapter.selectVoteIdList.isEmpty()) {
                            onClickVote(mTopicToolBean.id, mItemAdapter.selectVoteIdList);
                        }
                    }
                } : null);
            }
        };

    }

    /**
     * Receives the adapter's own selectVoteIdList object; later checkbox changes alter the same
     * list.
     */
    public abstract void onClickVote(long voteId, List<Long> selectVoteIdList);

    /**
     * Looks up the card's views once per holder; bind and the checkbox listener read them through
     * getHolder.
     */
    public class TopicVoteToolsHolder extends YCEpoxyHolder {
        private TextView titleView;
        private TextView subTitleView;
        private TextView dayLeftView;
        private TextView button;
        private SimpleListView simpleListView;

        /**
         * The option list is set to vertical here, so rows stack top to bottom in every adapter it
         * is given.
         */
        @Override
        protected void bindView(View view) {
            super.bindView(view);
            button = (TextView) view.findViewById(R.id.button);
            simpleListView = (SimpleListView) view.findViewById(R.id.simple_list_view);
            simpleListView.setOrientation(LinearLayout.VERTICAL);
            titleView = (TextView) view.findViewById(R.id.title);
            subTitleView = (TextView) view.findViewById(R.id.subtitle);
            dayLeftView = (TextView) view.findViewById(R.id.day_left);
        }
    }
}
