// Stand-in for the preschool backend server: home-school interaction (teacher evaluations, growth
// files, parents' recommendations).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeInteraction {
    static final int EVALUATION_PAGE = 5;
    static final int PAGE = 10;

    static void register(final Backend b) {
        // parents' evaluations of a teacher, a page per GETTIMES: {pic, name, comments, time, star}
        b.register("TEACHERS-COMMENTS", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> evaluation : Backend.page(b.where("evaluations", "teacher_id", in.get("TEACHERSID")),
                    in.get("GETTIMES"), 0, EVALUATION_PAGE)) {
                list.add(Backend.pick(evaluation, "pic", "name", "comments", "time", "star"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", list);
            return reply;
        });

        // the weeks a teacher wrote growth files for, newest first: [yyyyMM, week]
        b.register("LEADER-CLASSFENQI-LISTINFO", in -> {
            List<Object> weeks = new ArrayList<Object>();
            for (Map<String, Object> file : b.where("growthfiles", "teacher_id", in.get("TeacherID"))) {
                ArrayList<Object> week = Backend.values(file, "yearmonth", "week");
                if (!weeks.contains(week)) {
                    weeks.add(week);
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("BABY_GROW_LIST", Backend.page(weeks, in.get("GETTIMES"), 0, PAGE));
            return reply;
        });

        // the babies of the teacher's classes: {id, name, pic, classid, classname}
        b.register("LEADER-CLASS-LISTINFO", in -> {
            Map<String, Object> teacher = b.find("teachers", "id", in.get("TeacherID"));
            List<Map<String, Object>> babies = new ArrayList<Map<String, Object>>();
            for (Object classId : teacher == null ? new ArrayList<Object>() : (List<?>) teacher.get("class_ids")) {
                for (Map<String, Object> baby : b.where("babies", "class_id", classId)) {
                    HashMap<String, Object> row = Backend.pick(baby, "id", "name", "pic");
                    row.put("classid", classId);
                    row.put("classname", b.find("classes", "id", classId).get("name"));
                    babies.add(row);
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", Backend.page(babies, in.get("GETTIMES"), 0, PAGE));
            return reply;
        });

        // one baby's growth file of a week:
        // [[name, nickname, birthday, age, picture, performance, extension, teacher's words, reply]]
        b.register("LEADER-BABY-HOSTORYDETAILINFO", in -> {
            for (Map<String, Object> file : b.where("growthfiles", "baby_id", in.get("BabyID"))) {
                if (file.get("teacher_id").equals(in.get("TeacherID")) && file.get("yearmonth").equals(in.get("year_month"))
                        && file.get("week").equals(in.get("week_no"))) {
                    Map<String, Object> baby = b.find("babies", "id", in.get("BabyID"));
                    ArrayList<Object> info = Backend.values(baby, "name", "nickname", "birth", "age", "pic");
                    info.addAll(Backend.values(file, "performance", "extension", "words", "reply"));
                    ArrayList<Object> rows = new ArrayList<Object>();
                    rows.add(info);
                    Map<String, Object> reply = Backend.ok("获取成功");
                    reply.put("BABYDETAILINFO", rows);
                    reply.put("SCHOOL_RECORDPIC", Backend.copy(file.get("pics")));
                    reply.put("age", baby.get("age"));
                    return reply;
                }
            }
            return Backend.error("0001", "这一周还没有该宝宝的成长档案");
        });

        // the unit's classes with recommendations: {id, name, pic, label}
        b.register("FRIENDS-RECOMMEND", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> cls : b.where("classes", "unit_id", in.get("UNITID"))) {
                int count = b.where("recommendations", "class_id", cls.get("id")).size();
                if (count > 0) {
                    HashMap<String, Object> row = Backend.pick(cls, "id", "name", "pic");
                    row.put("label", "家长推荐" + count + "条");
                    list.add(row);
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", list);
            return reply;
        });

        // a class's recommendations: {id, name, time}
        b.register("FRIENDS-LIST", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> recommendation : b.where("recommendations", "class_id", in.get("CLASSID"))) {
                HashMap<String, Object> row = Backend.pick(recommendation, "id", "time");
                row.put("name", recommendation.get("recommender") + "推荐" + recommendation.get("friend"));
                list.add(row);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", list);
            return reply;
        });

        // [friend, phone, baby's birthday, address, reviewed (Y, N pending, else refused), recommender]
        b.register("LEADER-PARTUIJIAN_INFO", in -> {
            Map<String, Object> recommendation = b.find("recommendations", "id", in.get("Recommend_id"));
            if (recommendation == null) {
                return Backend.error("0001", "该推荐不存在");
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("PARTUIJIAN_INFO", Backend.values(recommendation, "friend", "phone", "birth", "address", "state", "recommender"));
            return reply;
        });
    }
}
