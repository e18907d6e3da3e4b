// Part of the stand-in for the app's server: topics, pictures, comments, praises, favourites, reports, topic page.
package com.jalnevo.xiaoxi.server;

import com.jalnevo.xiaoxi.server.UserApi.User;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Failure;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Part;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Reply;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.jalnevo.xiaoxi.server.XiaoxiServer.html;
import static com.jalnevo.xiaoxi.server.XiaoxiServer.obj;

/**
 * Lists are newest first and paged by PAGE items: the next page starts after the id given as
 * refreshKeyId (topic/list and topic/loopList with refreshFlag=2, topic/mylist, post/list with
 * refreshFlag=2, post/mylist) or beginTopicId (favorite/list); without it the first page comes.
 */
final class CommunityApi {

	static final int PAGE = 10;
	/** praisers shown on the topic page of the app (it has 6 avatar slots) */
	static final int PRAISE_INFO_MAX = 6;

	static final class Topic {
		int id;
		String userId;
		String subject;
		String content;
		String cover;
		long createTime;
		int views;
		final Set<String> praisers = new LinkedHashSet<String>();
	}

	static final class Post {
		int id;
		int topicId;
		String userId;
		String content;
		long createTime;
	}

	private final XiaoxiServer server;
	private final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	private int topicSeq;
	private int postSeq;
	private int imageSeq;

	CommunityApi(XiaoxiServer server) {
		this.server = server;
	}

	Reply handle(String path, Req req) {
		if (path.equals("topic/list")) {
			return topicList(topicIds(null), "2".equals(req.param("refreshFlag")) ? req.param("refreshKeyId") : null, req.user);
		} else if (path.equals("topic/loopList")) {
			User me = req.me();
			List<Integer> ids = new ArrayList<Integer>();
			for (int id : topicIds(null)) {
				if (me.loops.contains(topics.get(id).userId)) {
					ids.add(id);
				}
			}
			return topicList(ids, "2".equals(req.param("refreshFlag")) ? req.param("refreshKeyId") : null, me);
		} else if (path.equals("topic/mylist")) {
			User me = req.me();
			return topicList(topicIds(me.id), req.param("refreshKeyId"), me);
		} else if (path.equals("favorite/list")) {
			User me = req.me();
			return topicList(new ArrayList<Integer>(me.favorites), req.param("beginTopicId"), me);
		} else if (path.equals("topic/view")) {
			return view(req);
		} else if (path.equals("topic/create") || path.equals("topic/update")) {
			User me = req.me();
			Topic t;
			if (path.equals("topic/create")) {
				t = new Topic();
				t.id = ++topicSeq;
				t.userId = me.id;
				t.createTime = System.currentTimeMillis();
			} else {
				t = own(req.intParam("topic_id"), me, "只能编辑自己的帖子");
			}
			t.subject = req.need("subject", "标题不能为空");
			String content = req.param("content");
			t.content = content == null ? "" : content;
			String cover = req.param("cover");
			t.cover = "1".equals(req.param("has_pic")) && cover != null ? cover : "";
			topics.put(t.id, t);
			return Reply.ok(json(t, me, false));
		} else if (path.equals("topic/remove")) {
			Topic t = own(req.intParam("topic_id"), req.me(), "只能删除自己的帖子");
			topics.remove(t.id);
			for (int id : postIds(t.id, null)) {
				posts.remove(id);
			}
			for (User u : server.users.users.values()) {
				u.favorites.remove(Integer.valueOf(t.id));
			}
			return Reply.ok(null);
		} else if (path.equals("topic/uploadImage")) {
			req.me();
			Part image = req.files.get("avatar");
			if (image == null || image.data.length == 0) {
				throw new Failure("没有收到图片");
			}
			String url = server.publish("img/" + (++imageSeq) + ".jpg", UserApi.imageType(image), image.data);
			return Reply.ok(obj("path", url));
		} else if (path.equals("post/list")) {
			Topic t = topic(req.intParam("topicId"));
			String key = "2".equals(req.param("refreshFlag")) ? req.param("refreshKeyId") : null;
			return Reply.ok(postList(page(postIds(t.id, null), key)));
		} else if (path.equals("post/mylist")) {
			User me = req.me();
			return Reply.ok(postList(page(postIds(-1, me.id), req.param("refreshKeyId"))));
		} else if (path.equals("post/create")) {
			User me = req.me();
			Topic t = topic(req.intParam("topic_id"));
			Post p = new Post();
			p.id = ++postSeq;
			p.topicId = t.id;
			p.userId = me.id;
			p.content = req.need("content", "评论不能为空");
			p.createTime = System.currentTimeMillis();
			posts.put(p.id, p);
			return Reply.ok(json(p));
		} else if (path.equals("post/remove")) {
			User me = req.me();
			Post p = posts.get(req.intParam("post_id"));
			if (p == null) {
				throw new Failure("评论不存在");
			}
			if (!p.userId.equals(me.id)) {
				throw new Failure("只能删除自己的评论");
			}
			posts.remove(p.id);
			return Reply.ok(null);
		} else if (path.equals("praise/batchTopicPraise") || path.equals("praise/batchTopicUnpraise")) {
			User me = req.me();
			for (Topic t : batch(req)) {
				if (path.equals("praise/batchTopicPraise")) {
					t.praisers.add(me.id);
				} else {
					t.praisers.remove(me.id);
				}
			}
			return Reply.ok(null);
		} else if (path.equals("favorite/batchAdd") || path.equals("favorite/batchCancel")) {
			User me = req.me();
			for (Topic t : batch(req)) {
				me.favorites.remove(Integer.valueOf(t.id));
				if (path.equals("favorite/batchAdd")) {
					me.favorites.addFirst(t.id);
				}
			}
			return Reply.ok(null);
		} else if (path.equals("inform/batchAdd")) {
			User me = req.me();
			String backup = req.param("backup");
			for (Topic t : batch(req)) {
				reports.add(obj("topic_id", String.valueOf(t.id), "user_id", me.id, "backup", backup == null ? "" : backup,
						"create_time", System.currentTimeMillis()));
			}
			return Reply.ok(null);
		} else if (path.equals("topicPage/view")) {
			return sharePage(req);
		}
		return null;
	}

	/** data: {topic, praise_info: first praisers [{user_id, avatar}], postList: first page of comments} */
	private Reply view(Req req) {
		Topic t = topic(req.intParam("topicId"));
		t.views++;
		List<Object> praiseInfo = new ArrayList<Object>();
		for (String id : t.praisers) {
			if (praiseInfo.size() == PRAISE_INFO_MAX) {
				break;
			}
			praiseInfo.add(obj("user_id", id, "avatar", server.users.users.get(id).avatar));
		}
		return Reply.ok(obj("topic", json(t, req.user, true), "praise_info", praiseInfo,
				"postList", postList(page(postIds(t.id, null), null))));
	}

	/** The share link's page: the topic as a small web page. */
	private Reply sharePage(Req req) {
		Topic t;
		try {
			t = topic(req.intParam("topicId"));
		} catch (Failure f) {
			return Reply.page(404, f.getMessage());
		}
		User author = server.users.users.get(t.userId);
		StringBuilder body = new StringBuilder();
		body.append("<h2>").append(html(t.subject)).append("</h2><p>").append(html(author.nickname)).append(" · ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.createTime))).append("</p>");
		// the app joins text and picture URLs with its separators "@#@#@" and "@&@&@"
		for (String part : t.content.split("@#@#@|@&@&@")) {
			if (part.startsWith("http://") || part.startsWith("https://")) {
				body.append("<p><img style=\"max-width:100%\" src=\"").append(html(part)).append("\"></p>");
			} else if (part.trim().length() > 0) {
				body.append("<p>").append(html(part)).append("</p>");
			}
		}
		body.append("<p>").append(t.praisers.size()).append(" 赞 · ").append(replies(t.id)).append(" 评论 · ")
				.append(t.views).append(" 浏览</p>");
		return Reply.page(200, XiaoxiServer.htmlPage(t.subject, body.toString()));
	}

	private Reply topicList(List<Integer> ids, String key, User viewer) {
		List<Object> list = new ArrayList<Object>();
		for (int id : page(ids, key)) {
			list.add(json(topics.get(id), viewer, false));
		}
		return Reply.ok(obj("topics", list));
	}

	private List<Object> postList(List<Integer> ids) {
		List<Object> list = new ArrayList<Object>();
		for (int id : ids) {
			list.add(json(posts.get(id)));
		}
		return list;
	}

	/** The PAGE ids after the one given as key (or, when it is gone, from the first smaller id). */
	static List<Integer> page(List<Integer> ids, String key) {
		int from = 0;
		if (key != null && key.trim().length() > 0) {
			int k;
			try {
				k = Integer.parseInt(key.trim());
			} catch (NumberFormatException e) {
				throw new Failure("参数错误：" + key);
			}
			from = ids.indexOf(k) + 1;
			if (from == 0) {
				from = ids.size();
				for (int i = 0; i < ids.size(); i++) {
					if (ids.get(i) < k) {
						from = i;
						break;
					}
				}
			}
		}
		return ids.subList(Math.min(from, ids.size()), Math.min(from + PAGE, ids.size()));
	}

	/** Topic ids newest first, all or of one user. */
	private List<Integer> topicIds(String userId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Topic t : topics.values()) {
			if (userId == null || userId.equals(t.userId)) {
				ids.add(0, t.id);
			}
		}
		return ids;
	}

	/** Comment ids newest first, of a topic (topicId >= 0) and/or of a user. */
	private List<Integer> postIds(int topicId, String userId) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Post p : posts.values()) {
			if ((topicId < 0 || p.topicId == topicId) && (userId == null || userId.equals(p.userId))) {
				ids.add(0, p.id);
			}
		}
		return ids;
	}

	private int replies(int topicId) {
		return postIds(topicId, null).size();
	}

	private Topic topic(int id) {
		Topic t = topics.get(id);
		if (t == null) {
			throw new Failure("帖子不存在");
		}
		return t;
	}

	private Topic own(int id, User me, String message) {
		Topic t = topic(id);
		if (!t.userId.equals(me.id)) {
			throw new Failure(message);
		}
		return t;
	}

	private List<Topic> batch(Req req) {
		List<Topic> list = new ArrayList<Topic>();
		for (String id : req.ids("topicIds")) {
			try {
				list.add(topic(Integer.parseInt(id)));
			} catch (NumberFormatException e) {
				throw new Failure("参数错误：" + id);
			}
		}
		return list;
	}

	/**
	 * The bean Topic as the viewer (null: not logged in) sees it. is_loop is null on the topic
	 * page when the viewer is the author or not logged in (the app then hides the follow button).
	 */
	private Map<String, Object> json(Topic t, User viewer, boolean detail) {
		User author = server.users.users.get(t.userId);
		String isLoop = viewer != null && viewer.loops.contains(t.userId) ? "1" : "0";
		if (detail && (viewer == null || viewer.id.equals(t.userId))) {
			isLoop = null;
		}
		return obj("topic_id", String.valueOf(t.id), "user_id", t.userId, "subject", t.subject, "content", t.content,
				"cover", t.cover, "avatar", author.avatar, "nickname", author.nickname,
				"is_praise", viewer != null && t.praisers.contains(viewer.id) ? "1" : "0",
				"is_loop", isLoop,
				"is_favorite", viewer != null && viewer.favorites.contains(t.id) ? "1" : "0",
				"praises", t.praisers.size(), "replies", replies(t.id), "views", t.views, "create_time", t.createTime);
	}

	/** The bean Post. */
	private Map<String, Object> json(Post p) {
		User author = server.users.users.get(p.userId);
		return obj("post_id", String.valueOf(p.id), "topic_id", String.valueOf(p.topicId), "user_id", p.userId,
				"nickname", author.nickname, "avatar", author.avatar, "content", p.content, "create_time", p.createTime);
	}

	List<Map<String, Object>> topics() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int id : topicIds(null)) {
			list.add(json(topics.get(id), null, false));
		}
		return list;
	}
}
