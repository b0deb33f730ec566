/*
 * A screen for editing the account's wanted pet breeds, shown in a three-column grid. The working
 * list starts with the account's breeds, and a trailing add cell opens a breed picker; the picked
 * breed is appended unless one with the same id is present. Long-pressing a breed enters edit
 * mode, where each breed shows a delete control. mHasChange records edits so that leaving asks for
 * confirmation. Saving sends the list through the user controller and closes at once without
 * waiting for the reply.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WantPetBreedActivity extends PetstarActivity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, WantPetBreedActivity.class));
    }

    /**
     * Matched in onSafeActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3001;

    public RecyclerView mListView;
    private PetBreedAdapter mAdapter;
    /**
     * A separate list holding the account's breed beans, so that adding and removing cells does
     * not alter the account's own list.
     */
    private List<PetBreedBean> mPetBreedBeans = new ArrayList<>();
    /**
     * Set by a long press on a breed and cleared by tapping the empty space or pressing back;
     * every cell is rebound when it changes.
     */
    private boolean isEditMode = false;
    private boolean mHasChange = false;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_want_pet_breed);
        initTitleBar();
        if (getLoginAccount().getWantBreedIds() != null) {
            for (PetBreedBean bean : getLoginAccount().getWantBreedIds()) {
                mPetBreedBeans.add(bean);
            }
        }
        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new PetBreedAdapter();
        mListView.setAdapter(mAdapter);
        // Tapping outside the grid leaves edit mode without changing the list.
        getUIModule().setViewInertOnClickListener(R.id.space, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                isEditMode = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_203));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The title bar's back button follows the same confirm-if-changed rule as the
                // system back key, except that it does not leave edit mode first.
                if (mHasChange) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A breed whose id is already in the list is ignored, leaving mHasChange as it was.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            PetBreedBean result = (PetBreedBean) data.getSerializableExtra("result");
            for (PetBreedBean bean : mPetBreedBeans) {
                if (bean.id == result.id) {
                    return;
                }
            }
            mPetBreedBeans.add(result);
            mAdapter.notifyDataSetChanged();
            mHasChange = true;
        }
    }

    /**
     * Closes right after registering the update request, so a failure is only reported by a toast.
     */
    private void save() {
        registController(UserController.getInstance().updateWantBreeds(getLoginAccount(), mPetBreedBeans,
                new Listener<Boolean>() {
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(WantPetBreedActivity.this.getContext(), error.getDetail());
                    }
                }));
        finish();
    }

    /**
     * Back first leaves edit mode, then asks for confirmation if the list changed, and only
     * otherwise closes normally.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            isEditMode = false;
            mAdapter.notifyDataSetChanged();
        } else {
            if (mHasChange) {
                showDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only the confirming button has a callback, which closes the screen and discards the edits.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    /**
     * Grid adapter whose cells are the working breeds, followed by one add cell while there is
     * room.
     */
    class PetBreedAdapter extends RecyclerView.Adapter<PetBreedHolder> {
        @Override
        public PetBreedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.want_pet_breed_item, parent, false);
            PetBreedHolder holder = new PetBreedHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(PetBreedHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Breeds plus one add cell, capped at six; e.g. 3 breeds give 4 cells, 5 give 6
            // including the add cell, and 6 or more give 6 breed cells with no add cell.
            return Math.min(6, mPetBreedBeans.size() + 1);
        }
    }

    class PetBreedHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View delete;
        private View backgroundView;

        public PetBreedHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);
            backgroundView = itemView.findViewById(R.id.background);
        }

        /**
         * Positions below the list size are breed cells and the next one is the add cell. Each
         * branch sets visibility, listeners and styling, since a recycled holder may last have
         * shown the other kind of cell.
         */
        public void bindData(final int position) {
            if (position < mPetBreedBeans.size()) {
                if (isEditMode) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Removes by the position captured at bind time; the full rebind that
                            // follows refreshes the positions that later listeners capture.
                            mPetBreedBeans.remove(position);
                            mAdapter.notifyDataSetChanged();
                            mHasChange = true;
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                    delete.setOnClickListener(null);
                }
                textView.setText(mPetBreedBeans.get(position).name);
                backgroundView.setOnClickListener(null);
                backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,
                        R.drawable.corners_cccccc_2_stroke_ffffff));
                textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
                backgroundView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isEditMode = true;
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                // Clears the add icon that a recycled add cell may have left on the text.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
            } else {
                // In edit mode the add cell is hidden entirely, so no breed can be added while
                // deleting.
                if (isEditMode) {
                    delete.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                    textView.setText(PetStringUtil.getString(R.string.pet_text_704));
                    backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app,
                            R.drawable.corners_507daf_stroke_bg));
                    textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                    backgroundView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // Opens the picker for a result that onSafeActivityResult handles
                            // under the same request code.
                            PetBreedChoiceOneActivity.launch(getActivity(),
                                    REQUEST_CODE_CHOICE_BREED, false);
                        }
                    });
                    textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app,
                            R.drawable.add_breed), null, null, null);
                }
            }
        }
    }
}
