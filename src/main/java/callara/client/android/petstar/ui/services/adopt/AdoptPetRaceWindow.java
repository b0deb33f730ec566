/*
 * Shows a full-screen drop-down list of pet races under a parent TextView and reports the picked
 * race to a listener. showPopupWindow starts a getPetRaces request through PetController,
 * registers it with a ControllerUtils and restyles the parent as open. Cached and fresh results
 * each rebuild the shared list, with an "all" entry first, and attach the adapter. Picking a row
 * marks it chosen, calls the listener and dismisses the window, and a tap on the content root also
 * dismisses it. Dismissal clears the controller's listeners, restores the parent's closed styling
 * and empties the list, so each showing loads the races again.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class AdoptPetRaceWindow {
    private TextView mLoadingTv;
    private PopupWindow mPopupWindow;
    private ListView mRecyclerView;
    /**
     * Backing list that the adapter reads directly; the request callbacks fill it and every
     * dismissal empties it.
     */
    private List<PetRaceBean> mPetRaceList = new ArrayList<PetRaceBean>();
    private PetPaceAdapter mPetRaceAdapter = new PetPaceAdapter();
    private OnClickPetRaceItemListener mOnClickPetRaceItemListener;
    /**
     * Created on demand in showPopupWindow; the dismiss listener clears its listeners and nulls
     * it, so the next showing gets a fresh one.
     */
    private ControllerUtils mControllerUtils;
    private Context mContext;
    /**
     * Anchor from the last showPopupWindow call, kept so dismissal can restore its styling; it is
     * cast to TextView, so it must be one.
     */
    private View mParentView;

    public AdoptPetRaceWindow(Context context) {
        mContext = context;
        final View contentView = LayoutInflater.from(context).inflate(R.layout.adopt_pet_race_window, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // A non-null background is set because, on older platform versions, PopupWindow only
        // handles back-key and outside-touch dismissal when it has one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        // Runs on every dismissal, including the back key, not only through dismiss(), so the
        // styling reset and list clear are repeated here.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
                // Null only before the first showPopupWindow call.
                if (mParentView != null) {
                    setDismissState(mParentView);
                    mPetRaceList.clear();
                }
            }
        });
        mRecyclerView = (ListView) contentView.findViewById(R.id.recycler_view);
        mLoadingTv = (TextView) contentView.findViewById(R.id.loading_txt);
        // The root fills the screen, so a tap that lands outside the list rows closes the window.
        contentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                dismiss();
            }
        });
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from mPetRaceList at the clicked position; position 0 is the
                // "all" entry.
                PetRaceBean bean = (PetRaceBean) adapterView.getAdapter().getItem(i);
                mPetRaceAdapter.setmChoicePetRaceBean(bean);
                mPetRaceAdapter.notifyDataSetChanged();
                if (mOnClickPetRaceItemListener != null) {
                    // The listener runs before dismiss(), which clears the list, but the bean
                    // reference it receives is unaffected.
                    mOnClickPetRaceItemListener.onClick(AdoptPetRaceWindow.this, bean);
                }
                dismiss();
            }
        });
    }

    public void setmOnClickPetRaceItemListener(OnClickPetRaceItemListener mOnClickPetRaceItemListener) {
        this.mOnClickPetRaceItemListener = mOnClickPetRaceItemListener;
    }

    /**
     * petRaceBean is the current selection, matched by id to show the tick; when it is null, no
     * tick visibility is changed.
     */
    public void showPopupWindow(View parent, final PetRaceBean petRaceBean) {
        mParentView = parent;
        Account account = AccountManager.getInstance().getLoginAccount();
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        // Both onCacheComplete and onNext may deliver results, and each replaces the list
        // wholesale. For example, 3 cached races give 4 rows, and 5 fresh races then give 6 rows,
        // not 10.
        Controller controller = PetController.getInstance().getPetRaces(account, true, new Listener<GetPetRacesBean>() {
            @Override
            public void onStart(Controller controller) {
                mLoadingTv.setVisibility(View.VISIBLE);
                mLoadingTv.setText(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                mLoadingTv.setVisibility(View.GONE);
                if (result != null && result.races != null) {
                    mPetRaceList.clear();
                    // Put first so the "all" entry always sits at index 0 once data is loaded.
                    mPetRaceList.add(PetRaceBean.createAllBean());
                    mPetRaceList.addAll(result.races);
                    mPetRaceAdapter.setmChoicePetRaceBean(petRaceBean);
                    // Setting the adapter again makes the ListView rebuild its rows from the new
                    // list contents.
                    mRecyclerView.setAdapter(mPetRaceAdapter);
                }
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                mLoadingTv.setVisibility(View.GONE);
                if (result != null && result.races != null) {
                    mPetRaceList.clear();
                    mPetRaceList.add(PetRaceBean.createAllBean());
                    mPetRaceList.addAll(result.races);
                    mPetRaceAdapter.setmChoicePetRaceBean(petRaceBean);
                    mRecyclerView.setAdapter(mPetRaceAdapter);
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // On error the loading text stays visible and shows the error detail instead.
                mLoadingTv.setText(clientException.getDetail());
            }
        });
        // Registered so the dismiss listener can clear this request's listeners.
        mControllerUtils.registController(controller);
        setShowState(parent);
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Does nothing to the window when it is not showing, but the list is emptied in every case.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mPetRaceList.clear();
        }
    }

    /**
     * Swaps the parent's trailing drawable to the upward arrow and changes its text colour. Bounds
     * are set by hand because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
     * nothing without them.
     */
    private void setShowState(View view) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_point_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView c = (TextView) view;
        c.setCompoundDrawables(null, null, drawable, null);
        c.setTextColor(ContextCompat.getColor(mContext, R.color.f2473d));
    }

    /**
     * Reverse of setShowState: downward gray arrow and the closed text colour.
     */
    private void setDismissState(View view) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gray_point_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView c = (TextView) view;
        c.setCompoundDrawables(null, null, drawable, null);
        c.setTextColor(ContextCompat.getColor(mContext, R.color.c666666));
    }

    public interface OnClickPetRaceItemListener {
        void onClick(AdoptPetRaceWindow window, PetRaceBean bean);
    }

    /**
     * Row view holder, stored in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        RelativeLayout layout;
        ImageView chooseIcon;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
        }
    }

    private class PetPaceAdapter extends BaseAdapter {
        /**
         * Selection to tick. Rows are matched to it by id rather than by reference, so a bean from
         * an earlier load can still mark a row in a freshly loaded list.
         */
        private PetRaceBean mChoicePetRaceBean;

        @Override
        public int getCount() {
            return mPetRaceList.size();
        }

        private void setmChoicePetRaceBean(PetRaceBean mChoicePetRaceBean) {
            this.mChoicePetRaceBean = mChoicePetRaceBean;
        }

        @Override
        public PetRaceBean getItem(int position) {
            return mPetRaceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adopt_window_left_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PetRaceBean bean = getItem(position);
            holder.name.setText(bean.name);
            if (mChoicePetRaceBean != null) {
                if (mChoicePetRaceBean.id == bean.id) {
                    holder.chooseIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.chooseIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
