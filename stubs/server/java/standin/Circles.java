// Stand-in for the preschool backend server: the class circle methods (circles, posts, praise, new
// post, comments, delete).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Circles {

    static void register(final Backend b) {
        // the unit's circles: [picture, name, -, latest post, its time, circle id]
        b.register("LEADER-CIRCLELIST", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> circle : b.where("circles", "unit_id", in.get("unit_id"))) {
                List<Map<String, Object>> posts = b.where("posts", "circle_id", circle.get("id"));
                Map<String, Object> latest = posts.isEmpty() ? circle : posts.get(0);
                ArrayList<Object> row = Backend.values(circle, "pic", "name", "unit_id");
                row.add(latest.get("content"));
                row.add(latest.get("time"));
                row.add(circle.get("id"));
                list.add(row);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LEADERCICLELISTINFO", list);
            return reply;
        });

        // the circle's posts, newest first, with this user's praise mark
        b.register("LEADER-GETCIRCLEINFO", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> post : b.where("posts", "circle_id", in.get("ID"))) {
                HashMap<String, Object> row = Backend.pick(post, "id", "pic", "name", "time", "content", "subjectpic");
                List<?> praisers = (List<?>) post.get("praisers");
                row.put("goodnums", String.valueOf(praisers.size()));
                row.put("zanflag", praisers.contains(in.get("USERID")) ? "Y" : "N");
                row.put("innums", String.valueOf(((List<?>) post.get("comments")).size()));
                list.add(row);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", list);
            return reply;
        });

        b.register("LEADER-SOMEPRAISE", in -> {
            Map<String, Object> post = b.find("posts", "id", in.get("ID"));
            if (post == null) {
                return Backend.error("0001", "该话题已删除");
            }
            @SuppressWarnings("unchecked")
            List<Object> praisers = (List<Object>) post.get("praisers");
            if (!praisers.contains(in.get("USERID"))) {
                praisers.add(in.get("USERID"));
            }
            return Backend.ok("点赞成功");
        });

        // a new post (type "1", above_id = its own id) or a comment on the post above_id
        b.register("BABYPARENT-SPEAKCIRCLE", in -> speak(b, in, (String) in.get("id")));
        b.register("LEADER-SPEAKCIRCLE", in -> speak(b, in, (String) in.get("ID")));

        // the comments of a post, oldest first
        b.register("LEADER-GETCIRCLEHATIINFO", in -> {
            Map<String, Object> post = b.find("posts", "id", in.get("ID"));
            if (post == null) {
                return Backend.error("0001", "该话题已删除");
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("SUCCESSFULINFO", Backend.copy(post.get("comments")));
            return reply;
        });

        b.register("LEADER-DELECT-HUATI", in -> {
            Map<String, Object> post = b.find("posts", "id", in.get("talkid"));
            if (post == null) {
                return Backend.error("0001", "该话题已删除");
            }
            b.table("posts").remove(post);
            return Backend.ok("删除成功");
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> speak(Backend b, Map<String, Object> in, String id) {
        String content = (String) in.get("content");
        if (content == null || content.isEmpty()) {
            return Backend.error("0001", "内容不能为空");
        }
        if (b.find("circles", "id", in.get("circle_id")) == null) {
            return Backend.error("0001", "该圈子不存在");
        }
        Map<String, Object> leader = b.leader(in);
        String name = (String) in.get("author_name");
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("id", id);
        entry.put("author_id", in.get("USERID"));
        entry.put("name", name == null || name.isEmpty() ? leader.get("name") : name);
        entry.put("pic", leader.get("picture"));
        entry.put("time", Backend.now());
        entry.put("content", content);
        if ("1".equals(in.get("type"))) {
            entry.put("circle_id", in.get("circle_id"));
            entry.put("subjectpic", new ArrayList<Object>());
            entry.put("praisers", new ArrayList<Object>());
            entry.put("comments", new ArrayList<Object>());
            b.table("posts").add(0, entry);
            return Backend.ok("发帖成功");
        }
        Map<String, Object> post = b.find("posts", "id", in.get("above_id"));
        if (post == null) {
            return Backend.error("0001", "该话题已删除");
        }
        ((List<Object>) post.get("comments")).add(entry);
        return Backend.ok("评论成功");
    }
}
