// Stand-in for the preschool backend server: the centre dynamic methods (activities, their detail
// and sign-ups, daily diet).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CentreDynamic {
    static final int ACTIVITY_PAGE = 5;
    static final int SIGNUP_PAGE = 5;
    static final int MENU_PAGE = 7;

    static void register(final Backend b) {
        // the unit's activities, newest first, a page per GETTIMES:
        // [picture, id, title, start time, signed up, limit, address, -, status]
        b.register("LEADER-ACT-LISTINFO", in -> {
            ArrayList<Object> page = new ArrayList<Object>();
            for (Map<String, Object> activity : Backend.page(b.where("activities", "unit_id", in.get("unit_id")),
                    in.get("GETTIMES"), 0, ACTIVITY_PAGE)) {
                ArrayList<Object> row = Backend.values(activity, "pic", "id", "title", "start");
                row.add(String.valueOf(((List<?>) activity.get("signups")).size()));
                row.addAll(Backend.values(activity, "limit", "address", "publish", "status"));
                page.add(row);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("ACTLISTINFO", page);
            return reply;
        });

        // [id, title, school, published, picture, head picture, start, address, limit, signed up,
        //  process, how to sign up, reminders]
        b.register("LEADER-ACT-DETAILINFO", in -> {
            Map<String, Object> activity = b.find("activities", "id", in.get("ID"));
            if (activity == null) {
                return Backend.error("0001", "该活动不存在");
            }
            ArrayList<Object> info = Backend.values(activity, "id", "title");
            info.add(b.find("units", "id", activity.get("unit_id")).get("name"));
            info.addAll(Backend.values(activity, "publish", "pic", "pic", "start", "address", "limit"));
            info.add(String.valueOf(((List<?>) activity.get("signups")).size()));
            info.addAll(Backend.values(activity, "process", "way", "reminder"));
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("ACTDETAILINFO", info);
            return reply;
        });

        // the activity's content: [-, "0:"+text or "1:"+picture...]
        b.register("LEADER-ACT-MOREINFO", in -> {
            Map<String, Object> activity = b.find("activities", "id", in.get("ID"));
            if (activity == null) {
                return Backend.error("0001", "该活动不存在");
            }
            ArrayList<Object> more = new ArrayList<Object>();
            more.add(activity.get("id"));
            more.addAll((List<?>) Backend.copy(activity.get("body")));
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("ACTMOREINFO", more);
            return reply;
        });

        // the babies signed up, all of them: [head picture, name]
        b.register("LEADER-ACT-JOININFO", in -> {
            Map<String, Object> activity = b.find("activities", "id", in.get("activity_id"));
            if (activity == null) {
                return Backend.error("0001", "该活动不存在");
            }
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object babyId : (List<?>) activity.get("signups")) {
                list.add(Backend.values(b.find("babies", "id", babyId), "pic", "name"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("ACTJOINLISTINFO", list);
            return reply;
        });

        // the sign-up list a page per GETTIMES: [name, class, parent's phone], and the total
        b.register("LEADER-ACT-JOINDETAILINFO", in -> {
            Map<String, Object> activity = b.find("activities", "id", in.get("activity_id"));
            if (activity == null) {
                return Backend.error("0001", "该活动不存在");
            }
            List<?> signups = (List<?>) activity.get("signups");
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object babyId : Backend.page(signups, in.get("GETTIMES"), 0, SIGNUP_PAGE)) {
                Map<String, Object> baby = b.find("babies", "id", babyId);
                ArrayList<Object> row = Backend.values(baby, "name");
                row.add(b.find("classes", "id", baby.get("class_id")).get("name"));
                row.add(parent(b, baby).get("phone"));
                list.add(row);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("ACTJOINLISTINFO", list);
            reply.put("ACTIVITYJOINNUMS", String.valueOf(signups.size()));
            return reply;
        });

        // the menu dates, newest first; GETTIMES n gives pages 0 to n, since each reply replaces the
        // app's list
        b.register("LEADER-TODAYMENU-LEFT", in -> {
            List<Map<String, Object>> menus = b.where("menus", "unit_id", in.get("UNITID"));
            int count = (Integer.parseInt((String) in.get("GETTIMES")) + 1) * MENU_PAGE;
            ArrayList<Object> dates = new ArrayList<Object>();
            for (int i = 0; i < menus.size() && i < count; i++) {
                dates.add(menus.get(i).get("date"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LEADERTODAYMENULIST", dates);
            return reply;
        });

        // one day's meals: each a list of {pic, name}
        b.register("LEADER-TODAYMENU-INFO", in -> {
            for (Map<String, Object> menu : b.where("menus", "unit_id", in.get("UNITID"))) {
                if (menu.get("date").equals(in.get("yearmonthday"))) {
                    Map<String, Object> reply = Backend.ok("获取成功");
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dishes = (Map<String, Object>) b.data.get("dishes");
                    for (String meal : new String[]{"breakfast", "breakfastadd", "lunch", "lunchadd", "super", "superadd"}) {
                        ArrayList<Object> list = new ArrayList<Object>();
                        for (Object dish : (List<?>) menu.get(meal)) {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("name", dish);
                            item.put("pic", dishes.get(dish));
                            list.add(item);
                        }
                        reply.put(meal, list);
                    }
                    return reply;
                }
            }
            return Backend.error("0001", "当天没有食谱");
        });
    }

    /** The baby's main parent account. */
    static Map<String, Object> parent(Backend b, Map<String, Object> baby) {
        return b.find("parents", "id", ((List<?>) baby.get("parents")).get(0));
    }
}
