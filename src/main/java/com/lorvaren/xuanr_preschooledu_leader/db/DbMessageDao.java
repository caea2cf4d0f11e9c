/*
 * Wraps xUtils DbUtils access to the PushMessage and ActivityMessage tables behind one shared
 * object. getInstance returns the process-wide instance but rebinds its context and database on
 * every call through DbUtilsHelper, so the database used is whatever that helper currently holds.
 * Every insert, update, delete and query catches DbException, prints it and carries on. Failures
 * therefore show up only as a default result: an empty list, null or an empty string.
 */
package com.lorvaren.xuanr_preschooledu_leader.db;

import android.content.Context;
import android.util.Log;

import com.lorvaren.xuanr_preschooledu_leader.entities.ActivityMessage;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DbMessageDao {
    private static final String TAG = "DbMessageDao";
    private static DbMessageDao instance;
    private Context context;
    private DbUtilsHelper mDbUtilsHelper = null;
    private DbUtils mDB = null;

    /**
     * The context argument is ignored here; getInstance sets context and the database fields right
     * after construction.
     */
    private DbMessageDao(Context context) {
    }

    public static DbMessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new DbMessageDao(context);
        }
        // The user ID is passed on, but with flag false DbUtilsHelper uses it only when no helper
        // exists yet; after that the same database comes back whatever the user ID.
        String userid = AccessTokenKeeper.readUserID(context);
        instance.context = context;
        instance.mDbUtilsHelper = DbUtilsHelper.getInstens(context, userid, false);
        instance.mDB = instance.mDbUtilsHelper.db;
        return instance;
    }

    //向数据库中插入一条数据
    public void insertMessage(PushMessage pushMessage) {
        try {
            // save inserts the entity into the table mapped from PushMessage, which DbUtilsHelper
            // creates if it is missing.
            mDB.save(pushMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //向数据库中插入一条数据
    public void insertActivityMessage(ActivityMessage activityMessage) {
        try {
            Log.i("INFO", "insert activityMessage:" + activityMessage.toString());
            mDB.save(activityMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //获取数据库消息数量
    public int getMessageCount() {
        // Counts by loading every PushMessage row into memory and taking the list size.
        List<PushMessage> jaArray = getAllMessages();
        return jaArray.size();
    }

    /**
     * Removes every PushMessage whose datetime equals the given value exactly, so all rows sharing
     * that timestamp go.
     */
    public void deleteMessage(String _datetime) {
        try {
            mDB.delete(PushMessage.class,
                    WhereBuilder.b(DbBaseParams.TABLE_DATETIME, "=", _datetime));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //删除所有消息
    public void deleteAllMessage() {
        try {
            mDB.delete(PushMessage.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteMessageById(int _id) {
        try {
            mDB.delete(PushMessage.class,
                    WhereBuilder.b(DbBaseParams.TABLE_ID, "=", _id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both conditions must hold: type equals type AND imgurl equals imageurl.
     */
    public void deleteMessageByTypeAndImageUrl(String type, String imageurl) {
        try {
            mDB.delete(PushMessage.class,
                    WhereBuilder.b(DbBaseParams.TABLE_TYPE, "=", type)
                            .and(DbBaseParams.TABLE_IMAGEURL, "=", imageurl));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteMessageByType(String type) {
        try {
            mDB.delete(PushMessage.class,
                    WhereBuilder.b(DbBaseParams.TABLE_TYPE, "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //数据更新
    public void updateMessage(PushMessage pushmessage) {
        try {
            mDB.update(pushmessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //数据更新
    public void updateActivityMessage(ActivityMessage activityMessage) {
        try {
            mDB.update(activityMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first ActivityMessage with the given activityid, or null when none matches or
     * the query fails.
     */
    public ActivityMessage getActivityMessages(String activityid) {
        ActivityMessage activityMessage = null;
        try {
            activityMessage = mDB.findFirst(Selector.from(ActivityMessage.class).where(DbBaseParams.TABLE_ACTIVITYID, "=", activityid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return activityMessage;
    }

    //按类型查找消息数据
    public List<PushMessage> getMessagesByType(String newstype) {
        List<PushMessage> arrayList = new ArrayList<PushMessage>();
        try {
            arrayList = mDB.findAll(Selector.from(PushMessage.class).where(DbBaseParams.TABLE_TYPE, "=", newstype));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    //按两种类型之一查找消息数据
    public List<PushMessage> getMessagesByType(String newstype, String newstype2) {
        List<PushMessage> arrayList = new ArrayList<PushMessage>();
        try {
            // Builds type = newstype OR type = newstype2, with no state filter and no ordering.
            arrayList = mDB.findAll(Selector.from(PushMessage.class).where(DbBaseParams.TABLE_TYPE, "=", newstype).or(DbBaseParams.TABLE_TYPE, "=", newstype2));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    //按类型和状态查找消息数据
    public List<PushMessage> getMessagesByTypeAndState(String newtype, String newstate) {
        List<PushMessage> arrayList = new ArrayList<PushMessage>();
        try {
            // A row must match both the type and the state.
            arrayList = mDB.findAll(Selector.from(PushMessage.class).where(DbBaseParams.TABLE_TYPE, "=", newtype).and(DbBaseParams.TABLE_STATE, "=", newstate));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    //按状态和两种类型之一查找消息数据，按时间倒序
    public List<PushMessage> getMessagesByTypeAndState(String newtype, String newtype2, String newstate) {
        List<PushMessage> arrayList = new ArrayList<PushMessage>();
        try {
            // The nested WhereBuilder groups the type test, giving state = newstate AND (type =
            // newtype OR type = newtype2). Without it, OR binds looser than AND and would match
            // any newtype2 row whatever its state. The true flag in orderBy sorts descending.
            arrayList = mDB.findAll(Selector.from(PushMessage.class).
                    where(DbBaseParams.TABLE_STATE, "=", newstate).
                    and(WhereBuilder.b(DbBaseParams.TABLE_TYPE, "=", newtype).or(DbBaseParams.TABLE_TYPE, "=", newtype2)).orderBy("datetime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }


    //返回消息状态
    public String getActivityMessagesByActivityID(String activityid) {
        // The empty string is the result both when no ActivityMessage matches and when the query
        // throws, so callers cannot tell these apart from a stored empty state.
        String state = "";
        try {
            ActivityMessage pushMessage = mDB.findFirst(Selector.from(ActivityMessage.class).where(DbBaseParams.TABLE_ACTIVITYID, "=", activityid));
            if (pushMessage != null) {
                state = pushMessage.getState();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return state;
    }


    //查找所有消息数据
    public List<PushMessage> getAllMessages() {
        List<PushMessage> arrayList = new ArrayList<PushMessage>();
        try {
            arrayList = mDB.findAll(PushMessage.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    //查找所有活动消息数据
    public List<ActivityMessage> getAllActivityMessages() {
        // Stays an empty list if findAll throws.
        List<ActivityMessage> arrayList = new ArrayList<ActivityMessage>();
        try {
            arrayList = mDB.findAll(ActivityMessage.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
