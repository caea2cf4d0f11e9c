package com.lorvaren.xuanr_preschooledu_leader.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class ServerDaoTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.fresh();
    }

    private Map<String, Object> login(String user, String password) throws InterruptedException {
        final BlockingQueue<Map<String, Object>> replies = new ArrayBlockingQueue<Map<String, Object>>(1);
        new ServerDao(RuntimeEnvironment.getApplication(), false).UserLogin(user, password,
                new ServerDao.RequestListener() {
                    public void requestListener(Map<String, Object> maps) {
                        replies.add(maps);
                    }
                });
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void userLoginChecksThePassword() throws Exception {
        Map<String, Object> good = login("leader01", "123456");
        assertEquals("0000", good.get("ERRORCODE"));
        assertFalse(((String) good.get("SESSION")).isEmpty());
        assertEquals("1001", good.get("unit_id"));
        assertEquals("Z", good.get("unit_type"));

        Map<String, Object> wrong = login("leader01", "654321");
        assertEquals("0001", wrong.get("ERRORCODE"));
        assertEquals("用户名或密码错误", wrong.get("ERRORDESTRIPTION"));
        assertNull(wrong.get("SESSION"));
    }
}
