/*
 * Logs in as leader01 on freshly seeded backend data and opens home grid item 10 to reach
 * TeacherAssistantActivity. It checks the encyclopedia xListView inside that screen's
 * interactive_viewpager through a first load and one load-more. It then opens one article's detail
 * screen from the list.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import static com.lorvaren.xuanr_preschooledu_leader.Ui.row;
import static com.lorvaren.xuanr_preschooledu_leader.Ui.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class EncyclopediaTest {

    @Before
    public void startBackend() throws Exception {
        StandIn.fresh();
    }

    /**
     * Native graphics mode makes Robolectric render views with real pixels rather than leaving
     * them blank.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void encyclopediaPagesAndArticleDetail() throws Exception {
        HomeActivity home = Ui.login("leader01", "123456");
        Ui.clickItem((GridView) home.findViewById(R.id.home_grid), 10);
        TeacherAssistantActivity host = Ui.next(home, TeacherAssistantActivity.class);
        final ListView list = (ListView) Ui.page(host, R.id.interactive_viewpager).findViewById(R.id.xListView);
        // Counts include two positions beside the articles, as thirdTab in TeacherPlansTest also
        // assumes for this list type. So 12 means ten articles, and the 14 checked after load-more
        // means two more.
        Ui.waitFor(() -> list.getAdapter().getCount() == 12);
        Ui.settle();
        Ui.screenshot(host, "encyclopedia");
        assertEquals("幼儿语言发展", text(row(list, 1), R.id.show_tip));
        Ui.loadMore(list);
        Ui.waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals("幼儿观察记录", text(row(list, 12), R.id.show_tip));

        Ui.clickItem(list, 12);
        Baikeinfo article = Ui.next(host, Baikeinfo.class);
        // The author name is read only once the body text is present, so both come from the loaded
        // article.
        Ui.waitForText(Ui.root(article), "幼儿观察记录的要点与方法。");
        assertEquals("教研中心", text(Ui.root(article), R.id.authorName));
        // sharing is offered for news only
        assertEquals(android.view.View.GONE, article.findViewById(R.id.share_btn).getVisibility());
    }
}
