/*
 * Tests DbMessageDao against leader01's message database. Setup writes the user id and opens the
 * database through DbUtilsHelper before getting the DAO. The test then inserts messages of types
 * 0, 1 and 9 and checks the type and state queries, an update and a delete.
 */
package com.lorvaren.xuanr_preschooledu_leader.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;

import java.util.List;

@RunWith(AppTestRunner.class)
public class DbMessageDaoTest {
    private DbMessageDao dao;

    @Before
    public void openUserDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The user id is written and the database opened before getInstance is called; setup keeps
        // that order.
        AccessTokenKeeper.writeUserId(context, "leader01");
        DbUtilsHelper.getInstens(context, "leader01", true);
        dao = DbMessageDao.getInstance(context);
    }

    private void insert(String type, String state, String datetime, String imgurl) {
        PushMessage message = new PushMessage();
        message.type = type;
        message.state = state;
        message.datetime = datetime;
        message.imgurl = imgurl;
        // Each title takes its datetime, so the inserted rows differ in title as well.
        message.title = "标题" + datetime;
        dao.insertMessage(message);
    }

    @Test
    public void storesUpdatesQueriesAndDeletesPushMessages() {
        insert("0", "0", "2026-12-01 08:00:00", "");
        insert("1", "0", "2026-12-03 08:00:00", "");
        insert("1", "1", "2026-12-02 08:00:00", "");
        insert("9", "0", "2026-12-04 08:00:00", "c1");
        insert("9", "0", "2026-12-05 08:00:00", "c2");

        // unread of type 0 or 1, newest first; the read one and type 9 stay out
        List<PushMessage> unread = dao.getMessagesByTypeAndState("0", "1", "0");
        assertEquals(2, unread.size());
        assertEquals("2026-12-03 08:00:00", unread.get(0).datetime);
        assertEquals("2026-12-01 08:00:00", unread.get(1).datetime);

        // Index 1 is the older unread message dated 12-01; marking it read leaves one unread of
        // types 0 and 1.
        PushMessage first = unread.get(1);
        first.state = "1";
        dao.updateMessage(first);
        assertEquals(1, dao.getMessagesByTypeAndState("0", "1", "0").size());
        // getMessagesByType ignores state, so all three rows of types 0 and 1 are still returned.
        assertEquals(3, dao.getMessagesByType("0", "1").size());

        // Only the type 9 row whose imgurl is c1 is removed; the c2 row remains.
        dao.deleteMessageByTypeAndImageUrl("9", "c1");
        assertEquals(1, dao.getMessagesByType("9").size());
    }
}
