/*
 * A FrescoImageView that also holds one path string, set and read back by callers; this class
 * never uses the path for display.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.widget.FrescoImageView;

public class ArticleImageView extends FrescoImageView {

    private String absolutePath;

    public ArticleImageView(Context context) {
        this(context, null);
    }

    public ArticleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Stores the value exactly as given, null included, with no check that it is really an
     * absolute path.
     */
    public void setAbsolutePath(String imageResourceUri) {
        this.absolutePath = imageResourceUri;
    }

}
