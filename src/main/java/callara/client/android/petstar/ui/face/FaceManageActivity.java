/*
 * Shows the user's faces in a drag-sort list, lets them delete faces, and lets them reorder faces
 * and save the new order. When the activity is created it builds the list with a header, a footer
 * and a drag controller. After post-create it loads the face list from FaceController into
 * FaceSortAdapter. The title bar's right button switches between normal mode (remove buttons,
 * footer that opens the buy list) and sort mode (drag handles, save on the next tap). The
 * isSortMode and isRemoteDataArrive flags are shared by the activity, the adapter and the row
 * holders, and decide which controls each row shows.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dragsortlistview.DragSortController;
import callara.client.android.uilibrary.dragsortlistview.DragSortListView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceManageActivity extends PetstarActivity implements DragSortListView.DragSortListener {

    /**
     * True while rows show drag handles instead of remove buttons; read by refreshSortUi, the
     * adapter and FaceItemHolder.bindData.
     */
    private boolean isSortMode;
    private TitleBar mTitleBar;
    private DragSortController mController;
    private View mHeaderView;
    private View mFooterView;
    private FaceSortAdapter mAdapter;
    /**
     * Stays false until the first successful load; until then rows hide both buttons and the right
     * button cannot enter sort mode.
     */
    private boolean isRemoteDataArrive = false;
    private LoadingView mLoadingView;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FaceManageActivity.class);
        // Request code 0; onSafeActivityResult below may close this screen and pass a child's
        // result back to the caller.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manage);
        initTitleBar();
        initView();
    }

    private void initView() {
        DragSortListView dragSortListView = (DragSortListView) findViewById(R.id.face_sort_list);
        dragSortListView.setDragSortListener(this);
        mController = buildController(dragSortListView);
        dragSortListView.setFloatViewManager(mController);
        dragSortListView.setOnTouchListener(mController);
        dragSortListView.setDragEnabled(true);
        // The header is inflated as its own view so hideHeadView and showHeadView can toggle it,
        // and the header's inner text, later.
        mHeaderView = getLayoutInflater().inflate(R.layout.face_sort_head_layout, dragSortListView, false);
        mFooterView = getLayoutInflater().inflate(R.layout.face_sort_foot_layout, dragSortListView, false);
        mHeaderView.setEnabled(false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                FaceBuyListActivity.launch(FaceManageActivity.this);
            }
        });
        // ListView always places header views above the adapter rows, whatever the order they are
        // added in, so adapter index = list position - 1.
        dragSortListView.addFooterView(mFooterView);
        dragSortListView.addHeaderView(mHeaderView);
        // A plain BitmapDrawable with no bitmap is used as the selector, so tapped rows get no
        // visible highlight.
        dragSortListView.setSelector(new BitmapDrawable());
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mAdapter = new FaceSortAdapter(new ArrayList<FaceBean>());
        dragSortListView.setAdapter(mAdapter);
        dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header row; the header (-1) and the footer (count) fall
                // outside getItem's bounds, which returns null for them.
                FaceBean model = mAdapter.getItem(position - 1);
                if(null != model) {
                    FaceDetailActivity.launch(getActivity(), model.id);
                }
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_299));
        // The right button starts in half-transparent white (#80ffffff) because nothing has loaded
        // yet; loadData recolours it once data arrives.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_934));
        mTitleBar.getRightView().setTextColor(Color.parseColor("#80ffffff"));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Sorting or saving only makes sense with at least two faces, so the button does
                // nothing for an empty list or a single face.
                if (null != mAdapter && null != mAdapter.faceBeanList && mAdapter.faceBeanList.size() > 1) {
                    // First tap: enter sort mode, but only once remote data is present. Any other
                    // tap goes to the else branch and saves the current order.
                    if (!isSortMode && isRemoteDataArrive) {
                        isSortMode = true;
                        hideHeadView();
                        refreshSortUi();
                    } else {
                        FaceUseListBean bean = new FaceUseListBean();
                        // Shares the adapter's own list rather than a copy, so the request carries
                        // exactly the order the user dragged into.
                        bean.useList = mAdapter.faceBeanList;
                        registController(FaceController.getInstance().sortFace(getLoginAccount(), bean, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                super.onNext(controller, result);
                                // On success, other screens are notified through FaceUpdateEvent,
                                // then the UI returns to normal mode with the header visible. On
                                // error the user stays in sort mode.
                                EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                                isSortMode = false;
                                showHeadView();
                                refreshSortUi();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getActivity(), e.getDetail());
                            }
                        }));
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        loadData();
    }

    private void loadData() {
        registController(FaceController.getInstance().getFaceUseList(getLoginAccount(), new Listener<FaceUseListBean>() {
            @Override
            public void onNext(Controller controller, FaceUseListBean result) {
                isRemoteDataArrive = true;
                // Replaces the adapter's list and decides the header's visibility. A list of zero
                // or one face leaves the right button grey because it cannot sort.
                mAdapter.update(result.useList);
                if (result.useList.size() > 1) {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#cccccc"));
                }
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failure with rows already on screen only shows a toast and leaves the loading
                // view as it is. With no rows it just stops the loading view.
                if(mAdapter.faceBeanList != null && !mAdapter.faceBeanList.isEmpty()) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    mLoadingView.setLoading(false);
                }
            }
        }));
    }

    /**
     * Applies isSortMode to the UI: the button label, the drag permissions and the footer.
     * notifyDataSetChanged makes each row rebind and switch between its drag handle and its remove
     * button.
     */
    public void refreshSortUi() {
        mTitleBar.setRightView(PetStringUtil.getString(isSortMode ? R.string.pet_text_11 : R.string.pet_text_934));
        if (isSortMode) {
            mTitleBar.getRightView().setTextColor(Color.WHITE);
        }
        mAdapter.notifyDataSetChanged();
        mController.setSortEnabled(isSortMode);
        // Dragging and click-removing are exclusive: sort mode allows only dragging, and normal
        // mode allows only removal.
        mController.setRemoveEnabled(!isSortMode);
        mFooterView.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the drag handle and the click-remove target to the row's sort_button and remove_button
     * ids. Both actions start enabled, and refreshSortUi later narrows them per mode.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.sort_button);
        controller.setClickRemoveId(R.id.remove_button);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        return controller;
    }

    /**
     * Intermediate drag moves are ignored; the list is reordered once, on drop.
     */
    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void drop(int from, int to) {
        mAdapter.dragItem(from, to);
    }

    @Override
    public void remove(final int which) {
        // The bean is captured before the request starts; a position outside the list gives null
        // and no request is sent.
        final FaceBean bean = mAdapter.getItem(which);
        if (bean != null) {
            registController(FaceController.getInstance().deleteFace(getLoginAccount(), bean.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                    // Finds the bean again with indexOf instead of reusing which, since the list
                    // may have been reordered or replaced while the delete ran. A bean that is no
                    // longer present is skipped.
                    int index = mAdapter.faceBeanList.indexOf(bean);
                    if (index >= 0) {
                        mAdapter.removeItem(index);
                    }
                }
            }));
        }
    }

    /**
     * Hides the header and also its inner text view.
     */
    private void hideHeadView() {
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.GONE);
    }

    private void showHeadView() {
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A child result code of 2 is forwarded unchanged to this activity's caller, and this
        // screen closes as well; other codes are ignored.
        if (resultCode == 2) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Holds the face list the activity edits in place. The title bar's save request and the remove
     * callback read faceBeanList directly.
     */
    private class FaceSortAdapter extends BaseAdapter {
        List<FaceBean> faceBeanList;

        public FaceSortAdapter(List<FaceBean> list) {
            faceBeanList = list;
        }

        public void update(List<FaceBean> list) {
            this.faceBeanList = list;
            notifyDataSetChanged();
            // The header is shown only for a non-empty list in normal mode; removeItem applies the
            // same rule.
            if (faceBeanList.isEmpty() || isSortMode) {
                hideHeadView();
            } else {
                showHeadView();
            }
        }

        public synchronized void removeItem(int which) {
            // An index past the end removes nothing, but the list still refreshes and the header
            // rule is still applied.
            if (which < faceBeanList.size()) {
                faceBeanList.remove(which);
            }
            notifyDataSetChanged();
            if (faceBeanList.isEmpty() || isSortMode) {
                hideHeadView();
            } else {
                showHeadView();
            }
        }

        /**
         * Moves one entry: for example [A,B,C] with from=0 and to=2 becomes [B,C] after the
         * removal, then [B,C,A]. Out-of-range from is ignored.
         */
        public void dragItem(int from, int to) {
            FaceBean bean = getItem(from);
            if (bean != null) {
                faceBeanList.remove(from);
                faceBeanList.add(to, bean);
                refreshSortUi();
            }
        }

        @Override
        public int getCount() {
            return faceBeanList.size();
        }

        @Override
        public synchronized FaceBean getItem(int position) {
            if (position < 0 || position >= faceBeanList.size()) {
                return null;
            }
            return faceBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return faceBeanList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaceItemHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.face_sort_list_item, parent, false);
                holder = new FaceItemHolder(convertView);
            } else {
                holder = (FaceItemHolder) convertView.getTag();
            }
            // The divider line is hidden only under the last row and shown again on recycled
            // views, which may have had it hidden before.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            FaceBean bean = getItem(position);
            holder.bindData(bean);
            return convertView;
        }
    }

    /**
     * Caches a row's subviews; the constructor stores the holder as the view's tag, and getView
     * reads it back when it recycles the view.
     */
    class FaceItemHolder {
        TextView faceName;
        FrescoImageView faceIcon;
        TextView remove;
        ImageView sort;

        FaceItemHolder(View itemView) {
            itemView.setTag(this);
            faceName = (TextView) itemView.findViewById(R.id.face_name);
            faceIcon = (FrescoImageView) itemView.findViewById(R.id.face_icon);
            remove = (TextView) itemView.findViewById(R.id.remove_button);
            sort = (ImageView) itemView.findViewById(R.id.sort_button);
        }

        public void bindData(FaceBean model) {
            faceName.setText(model.name);
            faceIcon.setImageURI(Uri.parse(model.icon));
            // Before the first load no row offers any action; afterwards exactly one of remove or
            // sort shows, depending on the mode.
            if (!isRemoteDataArrive) {
                remove.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
            } else {
                remove.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
                sort.setVisibility(isSortMode ? View.VISIBLE : View.GONE);
            }
        }
    }
}
