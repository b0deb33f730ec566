/*
 * Drives the two filter menus of the help list, a category picker and a pet-type picker. Each
 * exists as an inner copy that scrolls with the list and an outer copy that the scroll listener
 * shows once the inner one leaves the screen. attach must run first: it creates the scroll
 * listener and wires clicks on both copies to the OnMenuClickListener, which is told which copy
 * was tapped. showcategoryPopWindow and showTypePopWindow build a dropdown popup, highlight the
 * current choice and keep the labels and arrow state of both copies in step. A single popup field
 * is shared by both menus.
 */
package callara.client.android.petstar.ui.services.help;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class HelpMenuManager {

    /**
     * Lists longer than this get a popup whose height hackTheMenuUI clamps.
     */
    public static final int MAX_ITEM_SHOW = 5;

    /**
     * Both copies must contain views with ids classify and type, which are looked up and used
     * directly.
     */
    private View mInnerView;

    private View mOuterView;

    private DroppyMenuPopup mDroppyMenuPopup;

    /**
     * Hex colours for popup rows: the first marks the current selection, the second every other
     * row.
     */
    private String popTextColorChose = "#507daf";

    private String popTextColor = "#464646";

    private RecyclerView.OnScrollListener mListener;

    private OnMenuClickListener mOnMenuClickListener;

    public HelpMenuManager(View innerView, View outerView){
        mInnerView = innerView;
        mOuterView = outerView;
    }

    /**
     * Must be called before getScrollListener is used, since mListener is created here; calling it
     * again makes a new scroll listener and replaces the click listeners.
     */
    public void attach(){
        initScrollListener();
        initClickListener();
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener){
        mOnMenuClickListener = listener;
    }

    private void initClickListener(){
        // Each listener passes back the copy it belongs to, so the caller can anchor the popup
        // under the menu that was tapped. Any view other than classify counts as the type button.
        OnNotFastCommonClickListener innerClickListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnMenuClickListener == null) {
                    return;
                }
                if (v.getId() == R.id.classify){
                    mOnMenuClickListener.onClickMenu(TYPE.CATEGORY, mInnerView);
                }else {
                    mOnMenuClickListener.onClickMenu(TYPE.TYPE, mInnerView);
                }

            }
        };
        OnNotFastCommonClickListener outerClickListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnMenuClickListener == null) {
                    return;
                }
                if (v.getId() == R.id.classify){
                    mOnMenuClickListener.onClickMenu(TYPE.CATEGORY, mOuterView);
                }else {
                    mOnMenuClickListener.onClickMenu(TYPE.TYPE, mOuterView);
                }

            }
        };
        View innerClassifyView = mInnerView.findViewById(R.id.classify);
        View innerTypeView = mInnerView.findViewById(R.id.type);
        innerClassifyView.setOnClickListener(innerClickListener);
        innerTypeView.setOnClickListener(innerClickListener);

        View outerClassifyView = mOuterView.findViewById(R.id.classify);
        View outerTypeView = mOuterView.findViewById(R.id.type);
        outerClassifyView.setOnClickListener(outerClickListener);
        outerTypeView.setOnClickListener(outerClickListener);
    }

    private void initScrollListener() {
        mListener = new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mInnerView == null)
                    return;
                // The RecyclerView must use a LinearLayoutManager, or this cast throws.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Show the pinned outer menu once the inner menu has scrolled out of view
                if (layoutManager.findFirstVisibleItemPosition() == 0){
                    View view = layoutManager.findViewByPosition(0);
                    int top = view.getTop();
                    // Position 0 holds the inner menu, and its top goes negative as it scrolls up.
                    // Once that top passes minus the inner menu's offset within its parent, the
                    // menu's top edge has left the list. Example: inner menu top 300, item top
                    // -301 shows the outer menu, while -299 hides it.
                    if (top < -mInnerView.getTop()){
                        showOuterMenu();
                    }else {
                        hideOuterMenu();
                    }
                }else {
                    // Any other first item means position 0 has scrolled fully away.
                    showOuterMenu();
                }
            }
        };

    }

    public void showOuterMenu(){
        if (mOuterView != null){
            mOuterView.setVisibility(View.VISIBLE);
        }
    }

    public void hideOuterMenu(){
        if (mOuterView != null){
            mOuterView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap while any popup is open only closes it, so a second tap on the same menu works as a
     * toggle, and a tap on the other menu closes the first without opening its own.
     * selectHelpCategoryBean is read for every row, so it must be non-null whenever the list has
     * items; rows whose type matches it get the highlight colour.
     */
    public void showcategoryPopWindow(View view, DroppyClickCallbackInterface callbackInterface, final List<HelpCategoryBean> mHelpCategoryList, HelpCategoryBean selectHelpCategoryBean) {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()){
            mDroppyMenuPopup.dismiss();
            return;
        }
        DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(view.getContext(), view);
        builder.triggerOnAnchorClick(false);
        int size = mHelpCategoryList.size();
        for (int i = 0; i < size; i++){
            HelpCategoryBean category = mHelpCategoryList.get(i);
            // Every row except the last is followed by a separator inset 10dp on each side.
            if (i == size - 1){
                builder.addMenuItem(new DroppyMenuItem(category.name, category.type == selectHelpCategoryBean.type ? popTextColorChose : popTextColor, 16));
            }else {
                builder.addMenuItem(new DroppyMenuItem(category.name, category.type == selectHelpCategoryBean.type ? popTextColorChose : popTextColor, 16))
                        .addSeparator(ScreenUtils.dp2px(view.getContext(), 10), 0, ScreenUtils.dp2px(view.getContext(), 10), 0);
            }
        }
        builder.setOnClick(new DroppyClickCallbackInterface(){
            @Override
            public void call(View v, int id) {
                // The click id is read as a position in mHelpCategoryList, which is the order in
                // which the rows were added.
                HelpCategoryBean help = mHelpCategoryList.get(id);
                // Both copies' labels change before the caller's callback runs; with a null
                // callback only the labels change.
                updateClassifyViewText(help.name);
                if (callbackInterface != null){
                    callbackInterface.call(v, id);
                }
            }
        });
        mDroppyMenuPopup = builder.build();
        ViewGroup viewGroup = (ViewGroup) mDroppyMenuPopup.getMenuView();
        // The menu view is restyled after build and before show.
        hackTheMenuUI(viewGroup, mHelpCategoryList.size() > MAX_ITEM_SHOW);
        mDroppyMenuPopup.show();
        // Arrow and colour switch to the selected look while the popup is open, and the dismiss
        // listener switches them back.
        updateClassifyViewSelect(true);
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener(){
            @Override
            public void onDismiss() {
                updateClassifyViewSelect(false);
            }
        });
    }

    /**
     * Expects the popup's menu view to have a first child ViewGroup holding the rows. That child
     * is stretched to the screen width and given a white background, while the outer view gets 9dp
     * bottom padding and the menu background.
     */
    private void hackTheMenuUI(ViewGroup viewGroup, boolean isLong){
        viewGroup.setPadding(0, 0, 0, ScreenUtils.dp2px(viewGroup.getContext(), 9));
        viewGroup.setBackgroundResource(R.drawable.help_menu_background);
        ViewGroup linearLayout = (ViewGroup) viewGroup.getChildAt(0);
        linearLayout.setBackgroundResource(R.color.white);
        linearLayout.getLayoutParams().width = ScreenUtils.getScreenWidth(viewGroup.getContext());
        // With MAX_ITEM_SHOW at 5 this is 4 × 72dp + 3 px + 9dp, so on a 3x-density screen 864 + 3
        // + 27 = 894 px; shorter lists keep their natural height.
        if (isLong) {
            // Limit the popup height to four items, their separators and the bottom padding
            viewGroup.getLayoutParams().height = ScreenUtils.dp2px(viewGroup.getContext(), 72) * (MAX_ITEM_SHOW - 1)
                    + (MAX_ITEM_SHOW - 2) + ScreenUtils.dp2px(viewGroup.getContext(), 9);
        }
    }

    /**
     * Same flow as the category popup, except the highlighted row is the one whose id equals
     * typeId and a click updates the type labels.
     */
    public void showTypePopWindow(View view, DroppyClickCallbackInterface callbackInterface, final List<PetRaceBean> mRacesList, long typeId) {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()){
            mDroppyMenuPopup.dismiss();
            return;
        }
        DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(view.getContext(), view);
        builder.triggerOnAnchorClick(false);
        int size = mRacesList.size();
        for (int i = 0; i < size; i++){
            PetRaceBean race = mRacesList.get(i);
            if (i == size - 1){
                builder.addMenuItem(new DroppyMenuItem(race.name, typeId == race.id ? popTextColorChose : popTextColor, 16));
            }else {
                builder.addMenuItem(new DroppyMenuItem(race.name, typeId == race.id ? popTextColorChose : popTextColor, 16))
                        .addSeparator(ScreenUtils.dp2px(view.getContext(), 10), 0, ScreenUtils.dp2px(view.getContext(), 10), 0);
            }

        }
        builder.setOnClick(new DroppyClickCallbackInterface(){
            @Override
            public void call(View v, int id) {
                PetRaceBean petRaceBean = mRacesList.get(id);
                updateTypeViewText(petRaceBean.name);
                if (callbackInterface != null){
                    callbackInterface.call(v, id);
                }
            }
        });
        mDroppyMenuPopup = builder.build();
        ViewGroup viewGroup = (ViewGroup) mDroppyMenuPopup.getMenuView();
        hackTheMenuUI(viewGroup, mRacesList.size() > MAX_ITEM_SHOW);
        mDroppyMenuPopup.show();
        updateTypeViewSelect(true);
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener(){
            @Override
            public void onDismiss() {
                updateTypeViewSelect(false);
            }
        });
    }

    /**
     * Updates both copies together so the pinned and scrolling menus show the same state.
     */
    private void updateClassifyViewSelect(boolean select){
        TextView innerTextView = (TextView) mInnerView.findViewById(R.id.classify);
        setPopClick(innerTextView, select);
        TextView outTextView = (TextView) mOuterView.findViewById(R.id.classify);
        setPopClick(outTextView, select);
    }

    public void updateClassifyViewText(String text){
        TextView innerTextView = (TextView) mInnerView.findViewById(R.id.classify);
        setPopText(innerTextView, text);
        TextView outTextView = (TextView) mOuterView.findViewById(R.id.classify);
        setPopText(outTextView, text);
    }

    private void updateTypeViewSelect(boolean select){
        TextView innerTextView = (TextView) mInnerView.findViewById(R.id.type);
        setPopClick(innerTextView, select);
        TextView outTextView = (TextView) mOuterView.findViewById(R.id.type);
        setPopClick(outTextView, select);
    }

    public void updateTypeViewText(String text){
        TextView innerTextView = (TextView) mInnerView.findViewById(R.id.type);
        setPopText(innerTextView, text);
        TextView outTextView = (TextView) mOuterView.findViewById(R.id.type);
        setPopText(outTextView, text);
    }

    private void setPopText(TextView textView, String text){
        textView.setText(text);
    }

    /**
     * Selected uses colour vi with an up arrow drawable; otherwise the text uses colour c464646
     * with a down arrow.
     */
    private void setPopClick(TextView textView, boolean select) {
        if (select) {
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            ViewUtils.setRightDrawable(textView, R.drawable.red_point_up);
        } else {
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            ViewUtils.setRightDrawable(textView, R.drawable.gray_point_down);
        }
    }

    /**
     * Returns false when it handled the back press by closing an open popup, and true when the
     * caller should handle back itself.
     */
    public boolean onBackPressed() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()){
            mDroppyMenuPopup.dismiss();
            return false;
        }
        return true;
    }

    /**
     * Tells the listener which button was tapped: CATEGORY for the classify view, TYPE for the
     * other one.
     */
    public static enum TYPE{
        TYPE, CATEGORY
    }

    public interface OnMenuClickListener{
        void onClickMenu(TYPE type, View view);
    }
}
