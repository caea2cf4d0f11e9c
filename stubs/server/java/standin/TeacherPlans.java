// Stand-in for the preschool backend server: teachers, their weekly plans, the classes' daily
// teaching activities and the leader's monthly comments.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TeacherPlans {
    static final int PAGE = 10;

    static void register(final Backend b) {
        // the unit's teachers: {pic, name, id}
        b.register("MANAGE-TEACHERS", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> teacher : Backend.page(b.where("teachers", "unit_id", in.get("UNITID")),
                    in.get("GETTIMES"), 0, PAGE)) {
                list.add(Backend.pick(teacher, "pic", "name", "id"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", list);
            return reply;
        });

        // a teacher's weekly plans: [id, yyyyMM, week, -, start, end, class]
        b.register("LEADER-TEACHER-PLANINFO", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> plan : Backend.page(b.where("plans", "teacher_id", in.get("TeacherID")),
                    in.get("GETTIMES"), 0, PAGE)) {
                ArrayList<Object> row = Backend.values(plan, "id", "yearmonth", "week", "teacher_id", "start", "end");
                row.add(b.find("classes", "id", plan.get("class_id")).get("name"));
                list.add(row);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("TEACHERPLANLISTINFO", list);
            return reply;
        });

        // the plan's goals ("O0:"), contents ("C0:") and after-class extension ("E01:")
        b.register("LEADER-TEACHER-PLANDETAIL", in -> {
            Map<String, Object> plan = b.find("plans", "id", in.get("ID"));
            if (plan == null) {
                return Backend.error("0001", "该教学计划不存在");
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("TEACHERPLANMOREINFO", Backend.copy(plan.get("items")));
            return reply;
        });

        // the classes of the leader's unit: {id, name, pic}
        b.register("LEADER-CLASS-LIST", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> cls : b.where("classes", "unit_id", b.leader(in).get("unit_id"))) {
                list.add(Backend.pick(cls, "id", "name", "pic"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", list);
            return reply;
        });

        // the teachers of a class: {teacherId, teacherName}
        b.register("LEADER-TEACHER-LIST", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> teacher : b.table("teachers")) {
                if (((List<?>) teacher.get("class_ids")).contains(in.get("CLASS_ID"))) {
                    HashMap<String, Object> row = new HashMap<String, Object>();
                    row.put("teacherId", teacher.get("id"));
                    row.put("teacherName", teacher.get("name"));
                    list.add(row);
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LIST", list);
            return reply;
        });

        // the leader's comments on a teacher's month (yearmonthday is yyyyMM): [content, time, -, name]
        b.register("LEADER-PLAN-LEFT", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> comment : b.where("plancomments", "teacher_id", in.get("teacherid"))) {
                if (comment.get("yearmonth").equals(in.get("yearmonthday"))) {
                    list.add(Backend.values(comment, "content", "time", "teacher_id", "name"));
                }
            }
            if (list.isEmpty()) {
                return Backend.error("0001", "本月暂无评语");
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("TEACHERPLANLISTINFO", list);
            return reply;
        });

        b.register("LEADER-PLAN-COMMENT", in -> {
            String content = (String) in.get("content");
            if (content == null || content.isEmpty() || in.get("teacherid") == null) {
                return Backend.error("0001", "评语不能为空");
            }
            Map<String, Object> comment = new HashMap<String, Object>();
            comment.put("teacher_id", in.get("teacherid"));
            comment.put("yearmonth", in.get("yearmonth"));
            comment.put("content", content);
            comment.put("time", Backend.now());
            comment.put("name", b.leader(in).get("name"));
            b.table("plancomments").add(comment);
            return Backend.ok("评语已添加");
        });

        // one day's teaching activities of a class and teacher
        b.register("LEADER-PARKPLAN-TEACHER-DETAIL", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> activity : b.where("dayplans", "class_id", in.get("CLASS_ID"))) {
                if (activity.get("teacher_id").equals(in.get("TEACHER_ID"))
                        && activity.get("date").equals(in.get("YEAR_MONTH_DAY"))) {
                    HashMap<String, Object> row = Backend.pick(activity, "type", "subjectName", "content", "startTime", "endTime");
                    row.put("teacherName", b.find("teachers", "id", activity.get("teacher_id")).get("name"));
                    list.add(row);
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LIST", list);
            return reply;
        });
    }
}
