/*
 * Uses the NewsSession helpers to log in, open MallActivity through its launch method and poll the
 * block list until a view with the text Popular goods exists. Once the list is laid out, the icon
 * at adapter position 0 is clicked. The intent started for PublicWebViewActivity must then carry a
 * url containing the goods path with id=1.
 */
package callara.client.android.petstar.ui.mall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.layOut;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.started;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static org.junit.Assert.assertTrue;

/**
 * The coin mall: its blocks from the server stand-in; a goods opens its coin shop page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MallTest {

    @Test
    public void mallShowsItsBlocksAndAGoodsOpensItsShopPage() {
        logIn("Shopper");
        MallActivity mall = open(MallActivity.class, MallActivity::launch);
        RecyclerView blocks = mall.findViewById(R.id.recycler_view);
        // The blocks arrive from the server after the activity opens, so the list is polled for
        // known text before any position is touched.
        await(() -> viewWithText(blocks, "Popular goods") != null);
        // layOut runs first because findViewHolderForAdapterPosition returns null for a position
        // that has no laid-out holder.
        layOut(blocks);
        View banner = blocks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon);
        click(banner);
        String url = started(mall, PublicWebViewActivity.class).getStringExtra("url");
        // The url is also passed as the assertion message, so a failure shows what was opened.
        assertTrue(url, url.contains("/store/goods.do?id=1"));
    }
}
