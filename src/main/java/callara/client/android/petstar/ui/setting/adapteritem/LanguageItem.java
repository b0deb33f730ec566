/*
 * Row showing one language for a language code, with a check mark when the subclass's isSelect
 * accepts that code; tapping the row does nothing here.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public abstract class LanguageItem extends AdapterItem<String> {

    private TextView textView;
    private ImageView imageView;

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        textView = (TextView) rootView.findViewById(R.id.text);
        imageView = (ImageView) rootView.findViewById(R.id.check);
    }

    @Override
    public void onClickItem(String model, int position) {

    }

    @Override
    public void onLongClickItem(String model, int position) {

    }

    @Override
    public void onUpdateViews(String model, int position) {
        super.onUpdateViews(model, position);

        // GONE rather than INVISIBLE, so an unselected row reserves no space for the mark.
        imageView.setVisibility(isSelect(model) ? View.VISIBLE : View.GONE);

        // Only zh, zh-tw and en get a label; any other code leaves the text as the view last
        // showed it.
        if ("zh".equals(model)) {
            textView.setText(R.string.chinese_simplified);
        } else if ("zh-tw".equals(model)) {
            textView.setText(R.string.traditional_chinese);
        } else if ("en".equals(model)) {
            textView.setText(R.string.english);
        }
    }

    /**
     * Decides the check mark; called once per update with the row's code.
     */
    public abstract boolean isSelect(String code);

    @Override
    public int getLayoutResId() {
        return R.layout.item_language_layout;
    }

}
