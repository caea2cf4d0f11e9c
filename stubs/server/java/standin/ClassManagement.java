// Stand-in for the preschool backend server: the class management methods (rosters, baby profiles,
// class hours, attendance).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ClassManagement {
    static final int ROSTER_PAGE = 10;

    static void register(final Backend b) {
        // the unit's classes with their babies, a page per GETTIMES
        b.register("CLASS-ROSTERS", in -> {
            ArrayList<Object> rows = new ArrayList<Object>();
            ArrayList<Object> counts = new ArrayList<Object>();
            for (Map<String, Object> cls : Backend.page(b.where("classes", "unit_id", in.get("UNITID")),
                    in.get("GETTIMES"), 0, ROSTER_PAGE)) {
                ArrayList<Object> babies = new ArrayList<Object>();
                for (Map<String, Object> baby : b.where("babies", "class_id", cls.get("id"))) {
                    babies.add(Backend.values(baby, "pic", "id", "name"));
                }
                ArrayList<Object> row = Backend.values(cls, "pic", "name", "talk", "id", "unit_id");
                row.add(babies);
                rows.add(row);
                HashMap<String, Object> count = Backend.pick(cls, "pic", "name");
                count.put("nums", String.valueOf(babies.size()));
                counts.add(count);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("CLASSLISTINFO", rows);
            reply.put("SUCCESSFULINFO", counts);
            return reply;
        });

        // [picture, name, nickname, birthday, age, course, start, end, total, held, left, leaves]
        b.register("LEADERBABY-DETAILINFO", in -> {
            Map<String, Object> baby = b.find("babies", "id", in.get("ID"));
            if (baby == null || baby.get("course") == null) {
                return Backend.error("0001", "没有该宝宝的课程信息");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> course = (Map<String, Object>) baby.get("course");
            ArrayList<Object> info = Backend.values(baby, "pic", "name", "nickname", "birth", "age");
            info.addAll(Backend.values(course, "name", "start", "end", "total", "used"));
            int left = Integer.parseInt((String) course.get("total")) - Integer.parseInt((String) course.get("used"));
            info.add(String.valueOf(left));
            info.add(baby.get("leaves"));
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("BABYDETAILINFO", info);
            return reply;
        });

        // [picture, name, nickname, birthday, age, leaves]
        b.register("LEADERCHILDBABY-DETAILINFO", in -> {
            Map<String, Object> baby = b.find("babies", "id", in.get("ID"));
            if (baby == null) {
                return Backend.error("0001", "没有该宝宝的信息");
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("BABYDETAILINFO", Backend.values(baby, "pic", "name", "nickname", "birth", "age", "leaves"));
            return reply;
        });

        // the main parent account: [name, relation, birthday, job, phone, address]
        b.register("LEADER-MAINACC-DETAILINFO", in -> {
            Map<String, Object> baby = b.find("babies", "id", in.get("ID"));
            if (baby == null) {
                return Backend.error("0001", "没有该宝宝的信息");
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("MAINACCDETAILINFO", parentRow(CentreDynamic.parent(b, baby)));
            return reply;
        });

        // the other parent accounts, each as the main one
        b.register("LEADER-SUBACC-DETAILINFO", in -> {
            Map<String, Object> baby = b.find("babies", "id", in.get("ID"));
            if (baby == null) {
                return Backend.error("0001", "没有该宝宝的信息");
            }
            List<?> parents = (List<?>) baby.get("parents");
            ArrayList<Object> subs = new ArrayList<Object>();
            for (Object id : parents.subList(1, parents.size())) {
                subs.add(parentRow(b.find("parents", "id", id)));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUBACCDETAILINFO", subs);
            return reply;
        });

        // the baby's class-hour records of one status (A consumed, B pending, D returned), all on
        // every page: [baby, record id, status, signed in]
        b.register("LEADER-CLASSHOUR-CONSUMPTION-RECORD", in -> {
            ArrayList<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> record : b.where("classhours", "baby_id", in.get("BABYID"))) {
                if (record.get("status").equals(in.get("STATUS"))) {
                    rows.add(Backend.values(record, "baby_id", "id", "status", "time"));
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("CLASSHOURCONSUMPTIONRECORD", rows);
            return reply;
        });

        // agreeing to a pending record returns the class hour; refusing keeps it consumed
        b.register("LEADER-CLASSHOUR-AGREE", in -> decide(b, in, "D"));
        b.register("LEADER-CLASSHOUR-REJECT", in -> decide(b, in, "A"));

        // today's attendance: the last school day on record
        b.register("CLASS-ATTENDANCE", in -> {
            List<?> days = (List<?>) b.data.get("schooldays");
            return attendance(b, in, days.subList(days.size() - 1, days.size()));
        });

        // FLAG "1": the month of the last school day, "2": every school day on record
        b.register("CLASS-ATTENDANCE-HISTORY", in -> {
            List<?> days = (List<?>) b.data.get("schooldays");
            if ("2".equals(in.get("FLAG"))) {
                return attendance(b, in, days);
            }
            String month = ((String) days.get(days.size() - 1)).substring(0, 7);
            List<Object> inMonth = new ArrayList<Object>();
            for (Object day : days) {
                if (((String) day).startsWith(month)) {
                    inMonth.add(day);
                }
            }
            return attendance(b, in, inMonth);
        });

        // today in the park: babies that came ("in" or "out"), left ("out") and are there ("in")
        b.register("LEADER-CHILDPARK-KAOQIN", in -> {
            int all = 0, arrived = 0, left = 0;
            Map<String, Object> reply = Backend.ok("获取成功");
            for (String group : new String[]{"SMALLCLASS", "MIDDLECLASS", "BIGCLASS"}) {
                reply.put(group, new ArrayList<Object>());
            }
            for (Map<String, Object> cls : b.where("classes", "unit_id", in.get("UNITID"))) {
                int num = 0, came = 0, went = 0;
                for (Map<String, Object> baby : b.where("babies", "class_id", cls.get("id"))) {
                    num++;
                    came += "".equals(baby.get("today")) ? 0 : 1;
                    went += "out".equals(baby.get("today")) ? 1 : 0;
                }
                all += num;
                arrived += came;
                left += went;
                HashMap<String, Object> row = Backend.pick(cls, "id", "pic", "name");
                row.put("num", String.valueOf(num));
                row.put("signupnum", String.valueOf(came));
                row.put("leftnum", String.valueOf(went));
                @SuppressWarnings("unchecked")
                List<Object> group = (List<Object>) reply.get(((String) cls.get("grade")).toUpperCase() + "CLASS");
                group.add(row);
            }
            reply.put("allnum", all);
            reply.put("arrivenum", arrived);
            reply.put("leftnum", left);
            reply.put("nowat", arrived - left);
            return reply;
        });

        // a class today: left, in the park, not come
        b.register("LEADER-CHILDPARK-KAOQININFO", in -> {
            ArrayList<Object> left = new ArrayList<Object>();
            ArrayList<Object> at = new ArrayList<Object>();
            ArrayList<Object> absent = new ArrayList<Object>();
            for (Map<String, Object> baby : b.where("babies", "class_id", in.get("CLASSID"))) {
                Object state = baby.get("today");
                ("out".equals(state) ? left : "in".equals(state) ? at : absent).add(Backend.pick(baby, "pic", "name"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SAVELEFT", left);
            reply.put("NOWATPARK", at);
            reply.put("NOARRIVEPARK", absent);
            return reply;
        });
    }

    private static ArrayList<Object> parentRow(Map<String, Object> parent) {
        return Backend.values(parent, "name", "relation", "birth", "job", "phone", "address");
    }

    private static Map<String, Object> decide(Backend b, Map<String, Object> in, String status) {
        Map<String, Object> record = b.find("classhours", "id", in.get("RECORDID"));
        if (record == null || !"B".equals(record.get("status"))) {
            return Backend.error("0001", "该记录不是待处理的记录");
        }
        record.put("status", status);
        return Backend.ok("处理成功");
    }

    /**
     * The unit's attendance over the school days: present babies summed over the days, the leaves
     * taken, and per class the same with its leave records.
     */
    private static Map<String, Object> attendance(Backend b, Map<String, Object> in, List<?> days) {
        Map<String, Object> unit = b.find("units", "id", in.get("UNITID"));
        int signed = 0, leaves = 0;
        ArrayList<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> cls : b.where("classes", "unit_id", in.get("UNITID"))) {
            List<Map<String, Object>> babies = b.where("babies", "class_id", cls.get("id"));
            ArrayList<Object> records = new ArrayList<Object>();
            for (Map<String, Object> leave : b.table("leaves")) {
                Map<String, Object> baby = b.find("babies", "id", leave.get("baby_id"));
                if (baby.get("class_id").equals(cls.get("id")) && days.contains(leave.get("date"))) {
                    HashMap<String, Object> record = Backend.pick(baby, "name", "pic");
                    record.put("time", leave.get("date") + " 00:00:00");
                    record.put("reason", leave.get("reason"));
                    records.add(record);
                }
            }
            int present = babies.size() * days.size() - records.size();
            signed += present;
            leaves += records.size();
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("classpic", cls.get("pic"));
            row.put("classname", cls.get("name"));
            row.put("classnums", String.valueOf(babies.size()));
            row.put("classsign", String.valueOf(present));
            row.put("classleave", String.valueOf(records.size()));
            row.put("babyapplyinfo", records);
            rows.add(row);
        }
        Map<String, Object> reply = Backend.ok("获取成功");
        reply.put("unitname", unit.get("name"));
        reply.put("unitpic", unit.get("pic"));
        reply.put("sign", String.valueOf(signed));
        reply.put("leave", String.valueOf(leaves));
        reply.put("CLASSINFO", rows);
        return reply;
    }
}
