/*
 * Lists the user's pets in one of three modes set by the factory arguments: single choice returns
 * the tapped pet to the host activity and closes it, multiple choice keeps a set of one to three
 * selected pets, and browse mode opens the tapped pet's space page. The adapter starts with no
 * data until the host calls setData, which works only after the view is created. Rows read the
 * mode flags and the selection list from this fragment through PetItem overrides. In single-choice
 * and browse mode a footer starts AddPetActivity, and in single-choice mode a pet created there is
 * returned the same way as a tapped one.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.AddPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.EmptyPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPetListFragment extends PetstarFragment {
    /**
     * Flags and the default id come from the arguments; with no arguments all stay false or zero,
     * which gives browse mode.
     */
    private boolean mIsChoose;
    private boolean mIsChooseMore;
    private long mDefaultChoicePetId;
    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * The one selection list, read by every row to draw its state and by the host through
     * getChooseMorePets.
     */
    private final List<PetBean> mChooseMorePets = new ArrayList<>();

    /**
     * Marks results coming back from AddPetActivity.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 30585;

    /**
     * Single choice when isChoose is true; petId is the pet each row gets from
     * getChooseOneDefault.
     */
    public static MyPetListFragment newMyPetsInstance(boolean isChoose, long petId) {
        MyPetListFragment fragment = new MyPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_choose", isChoose);
        bundle.putLong("pet_id", petId);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static MyPetListFragment newMyPetsInstanceChooseMore() {
        MyPetListFragment fragment = new MyPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_choose_more", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments the fragment runs in browse mode.
     */
    public static MyPetListFragment newMyPetsInstance() {
        MyPetListFragment fragment = new MyPetListFragment();
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
        return inflater.inflate(R.layout.fragment_my_pet_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (getArguments()!=null) {
            mIsChoose = getArguments().getBoolean("is_choose");
            mIsChooseMore = getArguments().getBoolean("is_choose_more");
            mDefaultChoicePetId = getArguments().getLong("pet_id");
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, refreshes after a selection change redraw without animation.
        mRecyclerView.setItemAnimator(null);
        // The adapter is created empty; rows appear only once setData is called.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int position) {
            return new PetItem() {
                @Override
                public boolean isChooseOne() {
                    return mIsChoose;
                }

                @Override
                public boolean isChooseMore() {
                    return mIsChooseMore;
                }

                @Override
                public long getChooseOneDefault() {
                    return mDefaultChoicePetId;
                }

                @Override
                public List<PetBean> getChooseMorePets() {
                    return mChooseMorePets;
                }

                @Override
                public void onClickItem(PetBean pet, int position) {
                    // Single choice puts the pet under "result_from_choose" and closes the host
                    // activity with RESULT_OK.
                    if (mIsChoose) {
                        Intent intent = new Intent();
                        intent.putExtra("result_from_choose", pet);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (mIsChooseMore) {
                        // A tap on a selected pet removes it, and a tap on an unselected pet adds
                        // it.
                        if (isContainChooseId(pet.id)) {
                            // The last selected pet can't be removed, so at least one stays
                            // chosen.
                            if (mChooseMorePets.size() ==1) {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                                return;
                            }
                            mChooseMorePets.remove(pet);

                        } else {
                            // At most three pets can be chosen; with three selected, tapping a
                            // fourth shows a toast and leaves the list as it was.
                            if (mChooseMorePets.size() == 3) {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_max));
                                return;
                            }
                            mChooseMorePets.add(pet);
                        }
                        // Every row is rebound so each can redraw its selected state from the
                        // shared list.
                        PetsRecyclerAdapter.this.notifyDataSetChanged();

                    }  else {
                        PetSpaceActivity.launch(getActivity(), pet.id, getLoginAccount().getUid(), getLoginAccount().makeUserBean());
                    }
                }
            };
        }


        @Override
        public boolean hasFootView() {
            // Multiple-choice mode has no footer; the other two modes always get one.
            return !mIsChooseMore;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The empty placeholder is shown only when choosing one pet from an empty list; every
            // other footer case gets the add-pet row.
            if (mIsChoose && isDataEmpty()) {
                return new EmptyPetItem(getActivity(), mRecyclerView) {
                    @Override
                    public void onBindViews(View view) {
                        super.onBindViews(view);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                // Both footers start AddPetActivity under the same request code,
                                // and its result is handled in onSafeActivityResult.
                                AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                            }
                        });
                    }
                };
            }
            return new AddPetItem(getActivity(), mRecyclerView) {
                @Override
                public void onBindViews(View view) {
                    super.onBindViews(view);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                        }
                    });
                }
            };
        }
    }

    /**
     * The live list is returned, so the host sees later taps and any change it makes reaches the
     * rows.
     */
    public List<PetBean> getChooseMorePets() {
        return mChooseMorePets;
    }

    public void setData(List<PetBean> data) {
        // The adapter is created in onSafeViewCreated, so this must not be called before the view
        // exists.
        mPetsRecyclerAdapter.setData(data);
    }


    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A pet returned by AddPetActivity is passed on only in single-choice mode; in the other
        // modes it is not used here.
        if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == Activity.RESULT_OK) {
            PetBean pet = (PetBean) data.getSerializableExtra("result");
            if (pet!=null){
                if (mIsChoose) {
                    Intent intent = new Intent();
                    intent.putExtra("result_from_choose", pet);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is handed to releaseCommonAdapter when the fragment is destroyed.
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }
}
