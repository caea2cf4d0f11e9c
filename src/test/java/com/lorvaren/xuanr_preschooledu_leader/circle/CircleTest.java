/*
 * Robolectric tests of the circle screens. Each test starts from a logged-in HomeActivity whose
 * circle tab is open, with the first circle's posts shown in ClassExchangeActivity. It then drives
 * clicks, broadcasts and pushes and checks the rows of the posts list. Setup stores home, posts
 * and list in fields that every test reads. Replies arrive asynchronously, so checks wait through
 * Ui.waitFor and Ui.waitForToast rather than asserting at once.
 */
package com.lorvaren.xuanr_preschooledu_leader.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;
import com.lorvaren.xuanr_preschooledu_leader.centerdynamic.PublishTopicActivity;
import com.lorvaren.xuanr_preschooledu_leader.enlargepicture.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class CircleTest {
    private HomeActivity home;
    private ClassExchangeActivity posts;
    private ListView list;

    /** Logs in, opens the circle tab and the first circle's posts. */
    @Before
    public void openFirstCircle() throws Exception {
        // Reset first so each test sees the same starting data; the fixed counts and texts
        // asserted below depend on it.
        StandIn.fresh();
        home = Ui.login("leader01", "123456");
        // Tag 2 on the indicator selects the circle tab.
        home.findViewById(R.id.indicator).findViewWithTag(2).performClick();
        final ListView circles = (ListView) home.findViewById(R.id.fragment_circle).findViewById(R.id.xListView);
        // Position 0 of these lists is not a data row: the first circle is clicked at position 1
        // and the first post is read at row(1).
        Ui.waitFor(() -> circles.getAdapter().getCount() == 4);
        assertEquals("中一班本周主题：认识冬天。", text(circles.getAdapter().getView(2, null, circles), R.id.class_content));
        Ui.clickItem(circles, 1);
        posts = Ui.next(home, ClassExchangeActivity.class);
        list = (ListView) posts.findViewById(R.id.exchange_xlistview);
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
    }

    /**
     * Fails with a cast or null error if id is missing from row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A null convertView makes the adapter build a new row on each call, so a row read after a
     * reload shows the adapter's current data and not a reused view.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postsOfTheCircle() throws Exception {
        assertEquals("小一班圈子", ((TextView) posts.findViewById(R.id.interactive_title)).getText().toString());
        assertEquals("张老师", text(row(1), R.id.exchange_classname));
        assertEquals("2", text(row(1), R.id.exchange_transmit_num));
        assertEquals("1", text(row(1), R.id.exchange_comment_num));
        assertEquals("乐乐爸爸", text(row(2), R.id.exchange_classname));
        // This post has no photos, so its photo grid is hidden.
        assertEquals(View.GONE, row(2).findViewById(R.id.noScrollgridview).getVisibility());
        Ui.screenshot(posts, "circle_posts");
    }

    @Test
    public void praiseCountsOnceOnReload() {
        // Tapping exchange_transmit praises the post; its count is shown in exchange_transmit_num.
        row(2).findViewById(R.id.exchange_transmit).performClick();
        Ui.waitForToast("赞 +1");
        // The broadcast makes the posts list reload, so the count is read back after a fresh load.
        posts.sendBroadcast(new Intent("quanzi-action-name"));
        Ui.waitFor(() -> "1".equals(text(row(2), R.id.exchange_transmit_num)));
        // A second praise of the same post is refused with a toast; after the next reload the
        // count must still be 1.
        row(2).findViewById(R.id.exchange_transmit).performClick();
        Ui.waitForToast("已经点过赞");
        posts.sendBroadcast(new Intent("quanzi-action-name"));
        // Settling first lets the reload start, so the row-count wait below cannot pass on the
        // list from before it; the count is 4 both times.
        Ui.settle();
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("1", text(row(2), R.id.exchange_transmit_num));
    }

    @Test
    public void circlePushMarksTheCircleAndThePostUntilOpened() {
        // The push names post P2 and circle C1; only row 2 gets a dot, circle row 1 a count of 1,
        // and tab 2 a badge.
        Ui.push("9", "9", "P2", "C1");
        Ui.waitFor(() -> row(2).findViewById(R.id.exchange_dot).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(1).findViewById(R.id.exchange_dot).getVisibility());
        ListView circles = (ListView) home.findViewById(R.id.fragment_circle).findViewById(R.id.xListView);
        assertEquals("1", text(circles.getAdapter().getView(1, null, circles), R.id.class_number));
        assertEquals(View.GONE, circles.getAdapter().getView(2, null, circles).findViewById(R.id.class_number).getVisibility());
        View badge = home.findViewById(R.id.indicator).findViewWithTag("num_tag_2");
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Opening the post's detail clears its dot.
        Ui.clickItem(list, 2);
        Ui.next(posts, ClassExchangeInfoActivity.class);
        assertEquals(View.GONE, row(2).findViewById(R.id.exchange_dot).getVisibility());
    }

    @Test
    public void newPostAppearsInTheList() {
        posts.findViewById(R.id.interactive_classexchange_add_btn).performClick();
        PublishTopicActivity publish = Ui.next(posts, PublishTopicActivity.class);
        // Sending with empty content is refused with a toast and the page stays open.
        publish.findViewById(R.id.send_btn).performClick();
        Ui.waitForToast("不能为空！");
        ((EditText) publish.findViewById(R.id.content_edt)).setText("明天带孩子去看雪");
        publish.findViewById(R.id.send_btn).performClick();
        Ui.waitFor(() -> publish.isFinishing());
        // The new post is added at row 1, so the adapter count grows from 4 to 5.
        Ui.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals("明天带孩子去看雪", text(row(1), R.id.exchange_content));
        assertEquals("王老师", text(row(1), R.id.exchange_classname));
    }

    @Test
    public void postDetailTakesACommentAndDeletes() {
        Ui.clickItem(list, 1);
        final ClassExchangeInfoActivity detail = Ui.next(posts, ClassExchangeInfoActivity.class);
        final ListView comments = (ListView) detail.findViewById(R.id.comment_list);
        // The header reads one comment; the sent comment is appended after it at position 2, and
        // the list row's comment count follows to 2.
        Ui.waitForText(Ui.root(detail), "评论 1");
        assertEquals("做得真好看！", text(comments.getAdapter().getView(1, null, comments), R.id.comment_content));

        ((EditText) detail.findViewById(R.id.comment_edt)).setText("孩子们真棒");
        detail.findViewById(R.id.comment_send).performClick();
        Ui.waitForText(Ui.root(detail), "评论 2");
        assertEquals("孩子们真棒", text(comments.getAdapter().getView(2, null, comments), R.id.comment_content));
        Ui.waitFor(() -> "2".equals(text(row(1), R.id.exchange_comment_num)));

        // Deleting finishes the detail and removes the post, so the count drops from 4 to 3 and
        // the former row 2 moves up to row 1.
        detail.findViewById(R.id.delete_btn).performClick();
        Ui.waitFor(() -> detail.isFinishing());
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("乐乐爸爸", text(row(1), R.id.exchange_classname));
    }

    @Test
    public void photoPagerOpensAtTheTappedPhoto() {
        GridView photos = (GridView) row(1).findViewById(R.id.noScrollgridview);
        assertEquals(3, photos.getAdapter().getCount());
        // Grid position 2 is the third of three photos, so the pager opens on "3/3".
        Ui.clickItem(photos, 2);
        ImagePagerActivity pager = Ui.next(posts, ImagePagerActivity.class);
        assertEquals("3/3", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
    }

    @Test
    public void shareOpensThePopupWithThePost() {
        row(2).findViewById(R.id.exchange_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Ui.clickItem((GridView) popup.getContentView().findViewById(R.id.share_gridview), 0);
        // The share item starts a chooser whose EXTRA_INTENT is the send intent; its text begins
        // with the poster's name, a newline, then the content.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("乐乐爸爸\n谢谢老师们的照顾"));
    }
}
