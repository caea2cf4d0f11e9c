// Stand-in for the preschool backend server: the methods of the message, announcement and user
// centre tabs (notice detail, news, coin balance, letter box, feedback, profile, password) and the
// teaching encyclopedia.
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeTabs {
    static final int KNOWLEDGE_PAGE = 10;

    static void register(final Backend b) {
        // notice detail: [id, title, time, address, "0:"+paragraph...]
        b.register("LEADER-NOT-MOREINFO", in -> {
            Map<String, Object> notice = b.find("notices", "id", in.get("ID"));
            if (notice == null) {
                return Backend.error("0001", "该通知不存在");
            }
            ArrayList<Object> info = Backend.values(notice, "id", "title", "time", "address");
            for (Object paragraph : (List<?>) notice.get("paragraphs")) {
                info.add("0:" + paragraph);
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("NOTMOREINFO", info);
            return reply;
        });

        // news of the unit (and those for every unit), newest first, all on page 0: [id, title]
        b.register("LEADER_ZIXUNLIST", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            if ("0".equals(in.get("GETTIMES"))) {
                List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(b.table("news"));
                all.sort((x, y) -> ((String) y.get("time")).compareTo((String) x.get("time")));
                for (Map<String, Object> news : all) {
                    if ("".equals(news.get("unit_id")) || news.get("unit_id").equals(in.get("unit_id"))) {
                        list.add(Backend.values(news, "id", "title"));
                    }
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LEADER_ZIXUNLIST", list);
            return reply;
        });

        // news detail: [id, title, author, time, "0:"+text or "1:"+picture...]
        b.register("LEADER_ZIXUNLISTINFO", in -> article(b, "news", in.get("ID"), "LEADER_ZIXUNLISTINFO"));

        // the teaching encyclopedia of the unit (and for every unit), a page per GETTIMES: [id, title]
        b.register("LEADER-TEACH_KNOWLEDGELISTINFO", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> article : b.table("knowledge")) {
                if ("".equals(article.get("unit_id")) || article.get("unit_id").equals(in.get("unit_id"))) {
                    list.add(Backend.values(article, "id", "title"));
                }
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("TEACHKNOWLEDGELISTINFO", Backend.page(list, in.get("GETTIMES"), 0, KNOWLEDGE_PAGE));
            return reply;
        });

        b.register("LEADER-TEACH_KNOWLEDGEDETAILINFO", in -> article(b, "knowledge", in.get("ID"), "TEACHKNOWLEDGEDETAILINFO"));

        // coin balance: [user, balance]
        b.register("LEADER_SEARCH_CHILDMONEY", in -> {
            Map<String, Object> leader = b.leader(in);
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LEADER_CHILDMONEY_NUM", Backend.values(leader, "userid", "coins"));
            return reply;
        });

        // letters to the leader of the unit: {id, title}
        b.register("LEADER-POSTLIST", in -> {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Map<String, Object> letter : b.where("letters", "unit_id", in.get("UNITID"))) {
                list.add(Backend.pick(letter, "id", "title"));
            }
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LEADERPOST", list);
            return reply;
        });

        b.register("LEADER-POSTLISTINFO", in -> {
            Map<String, Object> letter = b.find("letters", "id", in.get("POSTID"));
            if (letter == null) {
                return Backend.error("0001", "该信件不存在");
            }
            ArrayList<Object> info = new ArrayList<Object>();
            info.add(Backend.pick(letter, "title", "content", "dealtime", "user_name"));
            Map<String, Object> reply = Backend.ok("获取成功");
            reply.put("LEADERPOSTINFO", info);
            return reply;
        });

        b.register("LEADER-SUGGEST", in -> {
            Map<String, Object> suggestion = new HashMap<String, Object>();
            suggestion.put("userid", in.get("USERID"));
            suggestion.put("unit_id", in.get("unit_id"));
            suggestion.put("content", in.get("SUGGEST"));
            suggestion.put("time", Backend.now());
            b.table("suggestions").add(suggestion);
            return Backend.ok("提交成功，感谢您的反馈！");
        });

        b.register("LEADER_UPDATENAME", in -> update(b, in, "name", "NAME"));
        b.register("TEACH_UPDATENICKNAME", in -> update(b, in, "nick_name", "NICKNAME"));
        b.register("TEACH_UPDATESIGNUPNAME", in -> update(b, in, "signup_name", "SIGNUPNAME"));

        // head picture as Base64; the reply gives its new address
        b.register("UPDATE-LEADERRPICTURE", in -> {
            byte[] picture;
            try {
                picture = Base64.getMimeDecoder().decode((String) in.get("IMAGENAME"));
            } catch (IllegalArgumentException e) {
                return Backend.error("0002", "头像数据有误");
            }
            Map<String, Object> leader = b.leader(in);
            String name = "head_" + leader.get("userid") + "_" + (b.pictures.size() + 1) + ".jpg";
            b.pictures.put(name, picture);
            leader.put("picture", "/pic/" + name);
            Map<String, Object> reply = Backend.ok("头像修改成功");
            reply.put("picture", "/pic/" + name);
            return reply;
        });

        b.register("LEADER-MODIFYPASSWORD", in -> {
            Map<String, Object> leader = b.leader(in);
            if (!leader.get("password").equals(in.get("OLDPASSWORD"))) {
                return Backend.error("0001", "原密码错误");
            }
            leader.put("password", in.get("NEWPASSWORD"));
            return Backend.ok("密码修改成功");
        });
    }

    /** An article: [id, title, author, time, "0:"+text or "1:"+picture...] under key. */
    private static Map<String, Object> article(Backend b, String table, Object id, String key) {
        Map<String, Object> article = b.find(table, "id", id);
        if (article == null) {
            return Backend.error("0001", "该文章不存在");
        }
        ArrayList<Object> info = Backend.values(article, "id", "title", "author", "time");
        info.addAll((List<?>) Backend.copy(article.get("body")));
        Map<String, Object> reply = Backend.ok("获取成功");
        reply.put(key, info);
        return reply;
    }

    private static Map<String, Object> update(Backend b, Map<String, Object> in, String field, String key) {
        String value = (String) in.get(key);
        if (value == null || value.trim().isEmpty()) {
            return Backend.error("0001", "内容不能为空");
        }
        b.leader(in).put(field, value);
        return Backend.ok("修改成功");
    }
}
