package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;

import callara.client.android.petstar.ui.news.NewsImageTextActivity;

/**
 * A study lesson of the picture type (showType 2): shown by the news picture screen.
 */
public class StudyImageTextActivity extends NewsImageTextActivity {

    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            // Same extras as NewsImageTextActivity.launch(activity, newsId, false).
            Intent intent = new Intent(activity, StudyImageTextActivity.class);
            intent.putExtra("news_id", newsId);
            intent.putExtra("isLaunchFromRecommend", false);
            activity.startActivity(intent);
        }
    }
}
