/*
 * Runs a list row with two tabs, post and photo, that tracks which one is selected and highlights
 * it. bind reads mType to give the selected label R.color.vi and the other R.color.c666666, and
 * gives both labels one shared click listener. A click only reports the tapped tab's type to the
 * registered listener and does not change mType, so the owner must call switchToPost or
 * switchToPhoto to move the highlight.
 */
package callara.client.android.petstar.ui.pet.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public class PetTabModel extends YCEpoxyModelWithHolder<PetTabModel.TabHolder> {
    private int mType = Type.POST;
    private OnUserTabClickListener mListener;
    
    
    /**
     * If getHolder returns null, only the type is stored, and the next bind shows it.
     */
    public void switchToPost(){
        if(!isPostType()){
            mType = Type.POST;
        }
        if(getHolder() != null){
            bind(getHolder());
        }
    }
    
    /**
     * Marks the photo tab as selected and recolors at once when a holder is available.
     */
    public void switchToPhoto(){
        mType = Type.PHOTO;
        if(!isPhotoType()){
            mType = Type.PHOTO;
        }
        if(getHolder() != null){
            bind(getHolder());
        }
    }
    
    /**
     * The type should be a Type constant; any other value leaves both labels gray, since neither
     * isPostType nor isPhotoType matches it.
     */
    public PetTabModel(int type) {
        this.mType = type;
    }
    
    public void setOnUserTabClickListener(OnUserTabClickListener l){
        mListener = l;
    }
    
    public boolean isPostType(){
        return mType == Type.POST;
    }
    
    public boolean isPhotoType(){
        return mType == Type.PHOTO;
    }
    
    @Override
    public void bind(final TabHolder holder) {
        super.bind(holder);
        Context context = holder.posterTextView.getContext();
        // Example: with mType 2, the poster label gets c666666 and the photo label gets vi.
        holder.posterTextView.setTextColor(context.getResources().getColor(isPostType() ? R.color.vi : R.color.c666666));
        holder.photoTextView.setTextColor(context.getResources().getColor(isPhotoType() ? R.color.vi : R.color.c666666));
        
        holder.posterTextView.setOnClickListener(mClickListener);
        holder.photoTextView.setOnClickListener(mClickListener);
    }
    
    /**
     * Maps the clicked view's id to a Type constant; with no listener set, clicks do nothing.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.user_tab_post:{
                    if(mListener != null){
                        mListener.onUserTabClick(Type.POST);
                    }
                    break;
                }
                case R.id.user_tab_photo:{
                    if(mListener != null){
                        mListener.onUserTabClick(Type.PHOTO);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    @Override
    protected TabHolder createNewHolder() {
        return new TabHolder();
    }
    
    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_tab_layout;
    }
    
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the total span count makes the row fill a whole line of the grid.
        return totalSpanCount;
    }
    
    public static class Type {
        public static final int POST = 1;
        public static final int PHOTO = 2;
    }
    
    public class TabHolder extends YCEpoxyHolder {
        public TextView posterTextView;
        public TextView photoTextView;
        
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // Label texts are set once here when the view is attached, while colors are reapplied
            // on every bind.
            itemView.setBackgroundResource(R.color.white);
            posterTextView = (TextView) itemView.findViewById(R.id.user_tab_post);
            photoTextView = (TextView) itemView.findViewById(R.id.user_tab_photo);
            
            posterTextView.setText(PetStringUtil.getString(R.string.main_page));
            photoTextView.setText(PetStringUtil.getString(R.string.pet_text_251));
        }
    }
    
    public interface OnUserTabClickListener {
        /**
         * Receives Type.POST or Type.PHOTO for the tapped tab.
         */
        void onUserTabClick(int type);
    }
}
