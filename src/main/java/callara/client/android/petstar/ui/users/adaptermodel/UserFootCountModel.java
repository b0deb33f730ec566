/*
 * Epoxy list model for a footer row that displays a caller-supplied count text. The text is held
 * in a field, set by the constructor or setupCountText, and written into the holder's TextView on
 * each bind.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class UserFootCountModel extends YCEpoxyModelWithHolder<UserFootCountModel.UserFootCountHolder> {
    private String countText;

    public UserFootCountModel(String countText) {
        this.countText = countText;
    }

    @Override
    protected UserFootCountHolder createNewHolder() {
        return new UserFootCountHolder();
    }

    @Override
    public void bind(UserFootCountHolder holder) {
        // The superclass bind runs first, then the count text is set; a null text leaves the view
        // blank.
        super.bind(holder);
        holder.count.setText(countText);
    }

    /**
     * Only stores the text; the row shows it on the next bind.
     */
    public void setupCountText(String text) {
        this.countText = text;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_message_count_foot_list_item;
    }

    class UserFootCountHolder extends YCEpoxyHolder {
        private TextView count;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            count = (TextView) itemView.findViewById(R.id.count_text);
        }
    }
}
