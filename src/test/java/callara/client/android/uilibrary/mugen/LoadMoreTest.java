/*
 * Checks Mugen's load-more trigger on a real RecyclerView inside a Robolectric activity. The list
 * has 30 rows of 100 px in a 1000 px high view, so the content is 3000 px and 2000 px of it can be
 * scrolled. The callbacks count onLoadMore calls in loads and set loading, which isLoading reports
 * back. Nothing clears loading, so after the first load the list stays in the loading state for
 * the rest of the test.
 */
package callara.client.android.uilibrary.mugen;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * Scrolling a list to its end asks for the next page once, and not again while that page loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreTest {

    private int loads;
    private boolean loading;

    @Test
    public void loadsOnceAtTheEndOfAList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        Mugen.with(list, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loads++;
                loading = true;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }
        }).start();
        // Gives the list a size of 400 by 1000 and lays out its first rows before any scroll, so
        // scrollBy works on real row positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);

        // An offset of 500 px shows rows 5 to 14 of 30, far from the end, so no load is expected.
        list.scrollBy(0, 500);
        // Runs the work posted to the main thread, so any callback the scroll queued has run
        // before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals("no load in the middle of the list", 0, loads);

        // 5000 px is more than the 1500 px left, so the list stops at its end: offset 2000, with
        // rows 20 to 29 visible.
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, loads);

        // Scrolling up and back down produces new scroll events at the end of the list. Because
        // isLoading now answers true, these must not call onLoadMore again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        ShadowLooper.idleMainLooper();
        assertEquals("no second load while the first runs", 1, loads);
    }
}
