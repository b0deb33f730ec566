/*
 * Shows a two-column occupation picker: the left list holds occupation groups and the right list
 * holds the occupations of the group currently shown. ininDate loads the groups once through
 * OccupationController and seeds both lists and the preselected group and item. Tapping a group
 * swaps the right list's contents; tapping an occupation records it, sends it via UserController
 * and closes the screen. Both adapters read and write the activity's shared position fields and
 * lists, and both inflate the same row layout held by ViewHolder.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;

public class EditOccupationActivity extends PetstarActivity {
    public static void launch(Activity activity){
        if(activity == null){
            return;
        }

        activity.startActivity(new Intent(activity,EditOccupationActivity.class));
    }

    // mInitPosition1: group shown; mInitPosition1_2 / mInitPosition2: group and item of the chosen occupation
    private  int mInitPosition1;
    private  int mInitPosition1_2;
    /**
     * -1 matches no row index, so no checkmark is shown before the list has loaded.
     */
    private int mInitPosition2 = -1;

    private LayoutInflater mLayoutInflater ;
    /**
     * The adapters exist from construction, so onSafeCreate can attach them at once; they render
     * straight from the shared lists below.
     */
    private OccupationAdapter1 mAdappter1= new OccupationAdapter1();
    private OccupationAdapter2 mAdappter2=new OccupationAdapter2();

    /**
     * mOccupationInfoList holds every group, and mOccupationList holds the shown group's
     * occupations for the right list; both are cleared and refilled in place, so the adapters keep
     * reading the same list objects.
     */
    private LinkedList<OccupationInfoBean> mOccupationInfoList=new LinkedList<>();
    private LinkedList<OccupationBean> mOccupationList=new LinkedList<>();

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_occupation);
        mLayoutInflater = LayoutInflater.from(this);

        initTitleBar();

        ListView recyclerView1  = (ListView) findViewById(R.id.recycler_view_1);
        recyclerView1.setAdapter(mAdappter1);

        ListView recyclerView2 = (ListView) findViewById(R.id.recycler_view_2);
        recyclerView2.setAdapter(mAdappter2);

        ininDate();
    }

    /**
     * Loading starts only after both adapters are attached, so onNext just refills the lists and
     * notifies them.
     */
    private void ininDate(){

        registController(OccupationController.getInstance().getOccupationList(getLoginAccount(), false, new Listener<OccupationListResultBean>() {
            @Override
            public void onNext(Controller controller, OccupationListResultBean resultBean) {
                mOccupationInfoList.clear();
                mOccupationInfoList.addAll(resultBean.occyoationBeans);
                // Shown group and chosen group start equal, so the preselected item is checked on
                // first display: for initPosition1 2 and initPosition2 5, group 2 is highlighted
                // and row 5 of its list carries the checkmark.
                mInitPosition1_2=resultBean.initPosition1;
                mInitPosition1=resultBean.initPosition1;
                mInitPosition2=resultBean.initPosition2;
                mOccupationList.clear();
                // initPosition1 must be a valid index into the returned groups; an empty list or
                // an out-of-range index makes get throw IndexOutOfBoundsException. A group with
                // null occupations leaves the right list empty.
                OccupationInfoBean infoBean=mOccupationInfoList.get(mInitPosition1);
                if(infoBean.occupations!=null) {
                    mOccupationList.addAll(infoBean.occupations);
                }
                mAdappter1.notifyDataSetChanged();
                mAdappter2.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1334));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    /**
     * Renders the left list of groups; the row at mInitPosition1 gets the highlighted background.
     */
    private class OccupationAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return mOccupationInfoList.size();
        }

        @Override
        public OccupationInfoBean getItem(int position) {
            return mOccupationInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if(convertView==null){
                convertView=mLayoutInflater.inflate(R.layout.activity_occupation_list_item,parent,false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }else {
                mHolder =(ViewHolder) convertView.getTag();
            }
            final OccupationInfoBean  infoBean= getItem(position);
            // The group label is picked by LanguageUtil from the login account and the group bean.
            mHolder.name.setText(LanguageUtil.setGroupNameByLanguage(getLoginAccount(),infoBean));

            // Both branches set a background because ListView recycles convertView; setting only
            // the highlight would leave recycled rows highlighted.
            if(mInitPosition1==position){
                mHolder.layout.setBackgroundResource(R.drawable.occupation_item_choose_bg);
            }else {
                mHolder.layout.setBackgroundResource(R.drawable.occupation_item_bg);
            }

            // The listener captures this bind's position and group, and rebinding a recycled view
            // replaces it. A tap only changes what is shown: mInitPosition1_2 and mInitPosition2
            // stay put, so switching from group 2 to group 0 hides the checkmark and switching
            // back restores it.
            mHolder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    mInitPosition1=position;
                    notifyDataSetChanged();
                    mOccupationList.clear();
                    if(infoBean.occupations!=null) {
                        mOccupationList.addAll(infoBean.occupations);
                    }
                    mAdappter2.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Renders the right list, the occupations of the group at mInitPosition1.
     */
    private class OccupationAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return mOccupationList.size();
        }

        @Override
        public OccupationBean getItem(int position) {
            return mOccupationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if(convertView==null){
                convertView=mLayoutInflater.inflate(R.layout.activity_occupation_list_item,parent,false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }else {
                mHolder =(ViewHolder) convertView.getTag();
            }
            final OccupationBean  occupationBean= getItem(position);

            mHolder.name.setText(occupationBean.getNameByLanguage());
            mHolder.name.setText(occupationBean.getNameByLanguage());
            mHolder.layout.setBackgroundResource(R.color.f4f4f4);

            // Both conditions are needed because mInitPosition2 is an index within the chosen
            // group only; without the group check, row 5 of every group would show the checkmark.
            if(mInitPosition2==position&&mInitPosition1==mInitPosition1_2){
                mHolder.chooseIcon.setVisibility(View.VISIBLE);
            }else {
                mHolder.chooseIcon.setVisibility(View.GONE);
            }

            mHolder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The chosen group is set to the shown one before redrawing so this row's
                    // checkmark condition holds.
                    mInitPosition1_2=mInitPosition1;
                    mInitPosition2=position;
                    notifyDataSetChanged();
                    // The update is sent with the occupation id and the screen finishes right away
                    // without waiting; only a failure shows, as a toast with the error detail.
                    registController(UserController.getInstance().updateOccupation(getLoginAccount(), occupationBean.id, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                    }));
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row views of activity_occupation_list_item, looked up once per inflation and
     * stored as the view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder{
        public RelativeLayout layout;
        public TextView name;
        public ImageView chooseIcon;

        public ViewHolder(View itemView) {
            layout=(RelativeLayout) itemView.findViewById(R.id.rl_layout);
            name=(TextView)itemView.findViewById(R.id.name);
            chooseIcon=(ImageView)itemView.findViewById(R.id.choose_icon);
        }
    }

}
