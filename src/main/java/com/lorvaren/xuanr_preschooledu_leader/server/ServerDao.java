/*
 * Sends requests to a single remote Hessian service for an Android client, each on a new thread of
 * its own. Every public request method builds a HessianProxyFactory with a 20-second read timeout
 * and creates a UserLogAPI proxy for SERVER_URL. It then fills a HashMap whose JUDGEMETHOD entry
 * names the operation and whose other entries carry its arguments, and passes proxy and map to
 * netLink. netLink checks network availability, calls invokeService until a call returns or the
 * instance's exit flag is set, and hands the returned map to the caller's RequestListener on that
 * same worker thread. All requests made through one instance share its exit flag, so setting the
 * flag ends all of their retry loops.
 */
package com.lorvaren.xuanr_preschooledu_leader.server;

import android.content.Context;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.Network_status;
import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each request method returns at once and delivers its result only through the listener. The
 * caller gets no return value, Future or error callback. Every call starts a fresh Thread that is
 * not pooled, so several quick calls run and retry independently and in parallel, and their
 * listeners can fire in any order.
 */
public class ServerDao {

	/** 服务器地址，可由系统属性 server.url 指向其他服务器 */
	public static final String SERVER_URL = System.getProperty("server.url", "http://203.0.113.10:8888/PreSchoolEduApp_Server/appInfoSelectServer");

	/**
	 * Must be non-null before any request method runs. Each one calls context.getClassLoader() on
	 * its worker thread, and netLink passes the context to the network check and to the message
	 * helper.
	 */
	private Context context;
	/**
	 * Volatile so that a value written on one thread is seen by every worker thread polling it in
	 * netLink. Once it is true, each retry loop ends after its current attempt and no listener is
	 * called. Apart from the two-argument constructor, nothing in the class sets it back to false,
	 * so the instance stays stopped for all later requests.
	 */
	public volatile boolean exit = false;

	/**
	 * Receives the map returned by invokeService. It runs on the worker thread started by the
	 * request method, not on the Android main thread, so any view updates inside it have to be
	 * posted to the main thread.
	 */
	public interface RequestListener {
		public void requestListener(Map<String, Object> maps);
	}

	/**
	 * A Thread subclass with its own volatile exit flag, separate from the ServerDao flag. netLink
	 * reads only the ServerDao flag, so setting this one has no effect on the request loops.
	 */
	public class ThreadFlag extends Thread {
		public volatile boolean exit = false;
	}

	/**
	 * Reads the same volatile flag that netLink checks before each attempt.
	 */
	public boolean isExit() { return exit; }

	public void setExit(boolean exit) {
		this.exit = true;
	}

	/**
	 * Passing true here makes every netLink call on this instance skip the service entirely. The
	 * loop never runs, so no listener is called and no message is shown.
	 */
	public ServerDao(Context context, boolean exit) {
		this.context = context;
		this.exit = exit;
	}

	/**
	 * Leaves context null and exit false. context has no setter, so on an instance built here,
	 * every request method fails on its worker thread at context.getClassLoader().
	 */
	public ServerDao() {
	}

	/**
	 * Blocks the calling thread, which is a worker thread in every use here, for the given number
	 * of milliseconds. An interrupt is caught and printed, and the method returns early without
	 * rethrowing, so netLink moves straight on to its next attempt. netLink only ever passes 50 or
	 * 1000.
	 */
	public void PauseSleep(int times){
		try {
			Thread.sleep(times);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 调用服务直到成功或退出：每失败5次暂停1秒，否则暂停50毫秒后重试
	 */
	public void netLink(final UserLogAPI ulp,Map<String, Object> map,RequestListener mRequestListener){
		// Becomes true only once invokeService returns without throwing. A null return value still
		// counts as success and is passed on to the listener.
		boolean isSuccess = false;
		// Counts consecutive failures since the last long pause. It always lies between 0 and 4
		// when an attempt starts.
		int times = 0;
		// Holds the service reply. The listener is only called when isSuccess is set, so it
		// receives the initial null only if the service itself returned null.
		Map<String, Object> mapsub = null;
		// When the availability check fails, no request is attempted and the listener is never
		// called. The caller learns of the failure only through the message in the else branch.
		if (Network_status.is_Network_Available(context)) {
			// exit is read before each attempt, not during one. A call already blocked on the
			// 20-second read timeout runs to completion or failure before the flag takes effect.
			// With exit left false, the loop retries without limit for as long as invokeService
			// keeps throwing.
			while (!exit && !isSuccess) {
				try {
					// netLink sends the same map object on every attempt. Any Exception, whether a
					// connection error, a read timeout or one raised for the remote call, counts
					// as a failure and leads to a retry; an Error is not caught and ends the
					// worker thread.
					mapsub = ulp.invokeService(map);
					isSuccess = true;
				} catch (Exception e) {
					e.printStackTrace();
					// Worked example: failures 1 to 4 each sleep 50 ms. The fifth failure resets
					// times to 0 and sleeps 1000 ms. Each cycle of five failed attempts therefore
					// adds 4 × 50 + 1000 = 1200 ms of pauses, on top of the time the attempts
					// themselves take, which can reach 20 s each at the read timeout.
					times++;
					if (times >= 5) {
						times = 0;
						PauseSleep(1000);
					} else {
						PauseSleep(50);
					}
				}
			}
			// Reaching here without success means exit was set during the retries. In that case
			// neither the listener nor the message runs, and the caller receives no signal at all.
			if(isSuccess)
			mRequestListener.requestListener(mapsub);
			} else {
			//网络未连接
			InfoMessage.showMessage(context, "网络未连接", Toast.LENGTH_LONG);
			}
	}

	/**
	 * 登录界面
	 * @param mUserName
	 * @param mPassWord
	 * @param mRequestListener
	 */
	public void UserLogin(final String mUserName, final String mPassWord, final RequestListener mRequestListener) {
		// The whole request, including proxy creation and every retry, runs off the calling
		// thread, so this method is safe to call from the main thread. The listener is invoked
		// later on this new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new factory and proxy are built for each request. Nothing is cached between
				// calls, so a change to SERVER_URL applies to every request built after it.
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					// The read timeout is in milliseconds, so an unanswered attempt fails after 20
					// seconds. netLink then counts that attempt as a failure and retries.
					factory.setReadTimeout(20000);
					// The proxy is created with the context's class loader. A
					// MalformedURLException thrown here for SERVER_URL is caught below and only
					// printed, so netLink never runs and the listener is never called.
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Every request goes to the same URL, and the JUDGEMETHOD value is what tells
					// one operation from another. The other keys are case-sensitive HashMap keys,
					// so their spelling must match exactly what the service reads.
					map.put("JUDGEMETHOD","LEADER_LOGIN");
					map.put("USERID", mUserName);
					// The user name and password go into the map as plain strings. netLink resends
					// this same map on each retry.
					map.put("PASSWORD", mPassWord);
					// Runs synchronously on this worker thread. It returns only after success,
					// exit, or a failed network check.
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
		}

	/***
	 * 管理者身份
	 * @param userId
	 * @param session
	 * @param unittype
	 * @param unitId
	 * @param mRequestListener
	 */
     public void getAdvertAndActivityListInfo(final String userId,final String session,final String unittype,final String unitId, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Unlike the other leader list requests, this one uses lower-case unit_type
					// and unit_id keys next to upper-case USERID and SESSION.
					map.put("JUDGEMETHOD","LEADER-ADACT-LISTINFO");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("unit_type", unittype);
					map.put("unit_id", unitId);
					// page_type is always sent as "0". Callers cannot choose a different value
					// through this method.
					map.put("page_type", "0");
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 园所活动列表
	 * 
	 * @param unitid
	 * @param page
	 * @param mRequestListener
	 */
   public void getCentreActionList(final String unitid, final String unittype, final String page, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The page argument is sent as the string value of GETTIMES.
					// getCentreNoticeList sends the same key set and differs only in its
					// JUDGEMETHOD value.
					map.put("JUDGEMETHOD","LEADER-ACT-LISTINFO");
					map.put("unit_id", unitid);
					map.put("unit_type", unittype);
					map.put("GETTIMES", page);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 园所活动详情头部文字+图片内容数据
	 *
	 * @param id
	 * @param userid
	 * @param session
	 * @param mRequestListener
	 */
    public void getCentreActionDetailTop(final String id, final String userid, final String session, final RequestListener mRequestListener) {
		// The parameters are all Strings, so the compiler cannot catch swapped arguments. The
		// order here is id, userid, session, matching the ID, USERID and SESSION keys.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// getCentreActionDetailMid sends exactly the same three keys, and only this
					// JUDGEMETHOD value tells the two requests apart.
					map.put("JUDGEMETHOD","LEADER-ACT-DETAILINFO");
					map.put("ID", id);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 园所活动详情戴表人重要介绍
	 * @param id
	 * @param userid
	 * @param session
	 * @param mRequestListener
	 */
	public void getCentreActionDetailMid(final String id, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Uses the same ID, USERID and SESSION keys as getCentreActionDetailTop, but a
					// different operation name.
					map.put("JUDGEMETHOD","LEADER-ACT-MOREINFO");
					map.put("ID", id);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 园所活动详情当前报名人数
	 *
	 * @param activityid
	 * @param page
	 * @param userid
	 * @param session
	 * @param mRequestListener
	 */
	public void getCentreActionDetailBottom(final String activityid, final String page, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER-ACT-JOININFO");
					// The activity key is lower-case activity_id, while the session keys stay
					// upper-case. getCentreActionDetailBottomList sends the same keys under
					// another JUDGEMETHOD.
					map.put("activity_id", activityid);
					map.put("GETTIMES", page);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 参加活动详情
	 *
	 * @param activityid
	 * @param page
	 * @param userid
	 * @param session
	 * @param mRequestListener
	 */
    public void  getCentreActionDetailBottomList(final String activityid, final String page, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends the same activity_id, GETTIMES, USERID and SESSION entries as
					// getCentreActionDetailBottom. Only the operation name differs.
					map.put("JUDGEMETHOD","LEADER-ACT-JOINDETAILINFO");
					map.put("activity_id", activityid);
					map.put("GETTIMES", page);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 通知列表
	 * 
	 * @param unitid
	 * @param page
	 * @param mRequestListener
	 */
    public void getCentreNoticeList(final String unitid, final String unittype, final String page, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The key set and parameter order are identical to getCentreActionList:
					// unit_id, unit_type, GETTIMES, USERID, SESSION.
					map.put("JUDGEMETHOD","LEADER-NOT-LISTINFO");
					map.put("unit_id", unitid);
					map.put("unit_type", unittype);
					map.put("GETTIMES", page);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 通知详情
	 *
	 * @param id
	 * @param userid
	 * @param session
	 * @param mRequestListener
	 */
    public void getCentreNoticeDetail(final String id, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Notice detail uses ID for the record key, like the activity detail requests,
					// not the lower-case id used by addParentComment.
					map.put("JUDGEMETHOD","LEADER-NOT-MOREINFO");
					map.put("ID", id);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 班花花名册学期数
	 *
	 * @param unitid
	 * @param page
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void getCenterHuaMingListInfo(final String unitid, final String page, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The username parameter is sent under USERID and backsession under SESSION.
					// The unit key here is upper-case UNITID, not the unit_id used by the notice
					// and activity lists.
					map.put("JUDGEMETHOD","CLASS-ROSTERS");
					map.put("UNITID", unitid);
					map.put("GETTIMES", page);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 班花花名册当前学期学生总数
	 *
	 * @param unitid
	 * @param page
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void CLASSROSTERS(final String unitid, final String page, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Builds exactly the same map as getCenterHuaMingListInfo, with the same
					// JUDGEMETHOD and keys, so the two methods send identical requests.
					map.put("JUDGEMETHOD","CLASS-ROSTERS");
					map.put("UNITID", unitid);
					map.put("GETTIMES", page);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 教师管理
	 *
	 * @param unitid
	 * @param page
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void teacherManager(final String unitid, final String page, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Takes the same parameters and sends the same keys as the class roster
					// request, but names the MANAGE-TEACHERS operation.
					map.put("JUDGEMETHOD","MANAGE-TEACHERS");
					map.put("UNITID", unitid);
					map.put("GETTIMES", page);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 老师们的点评
	 *
	 * @param teacherid
	 * @param page
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void teacherEvaluation(final String teacherid, final String page, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","TEACHERS-COMMENTS");
					// The teacher key is spelled TEACHERSID, unlike the TeacherID and TEACHER_ID
					// keys used by the plan and class requests.
					map.put("TEACHERSID", teacherid);
					map.put("GETTIMES", page);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 宝贝详情
	 *
	 * @param babyid
	 * @param classid
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void LeaderGetBabyDetailInfo(final String babyid, final String classid, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The baby id goes under ID and the class id under lower-case class_id. Note
					// that the parameter order (babyid, classid, username, backsession) differs
					// from the key insertion order, which does not matter for a HashMap.
					map.put("JUDGEMETHOD","LEADERBABY-DETAILINFO");
					map.put("ID", babyid);
					map.put("USERID", username);
					map.put("class_id", classid);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 主号账户详情
	 *
	 * @param babyid
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void LeaderGetMainAccountDetailInfo(final String babyid, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Despite its name, babyid is sent as ID. LeaderGetSubAccountDetailInfo builds
					// the same map under a different operation name.
					map.put("JUDGEMETHOD","LEADER-MAINACC-DETAILINFO");
					map.put("ID", babyid);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 子号账户详情
	 *
	 * @param babyid
	 * @param username
	 * @param backsession
	 * @param mRequestListener
	 */
    public void LeaderGetSubAccountDetailInfo(final String babyid, final String username, final String backsession, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The keys are identical to the main-account request. Only the SUBACC
					// operation name differs.
					map.put("JUDGEMETHOD","LEADER-SUBACC-DETAILINFO");
					map.put("ID", babyid);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp,map,mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 园长查看某老师的教案列表
	 *
	 * @param username
	 * @param backsession
	 * @param teacherid
	 * @param pages
	 * @param mRequestListener
	 */
	public void getTeacherPlanListInfo(final String username, final String backsession, final String teacherid, final String pages, final RequestListener mRequestListener) {
		// The parameter order here is username, backsession, teacherid, pages, which differs from
		// the list methods above that take the unit or page first. Because all of them are
		// Strings, a misordered call still compiles.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER-TEACHER-PLANINFO");
					map.put("USERID", username);
					map.put("SESSION", backsession);
					// TeacherID is mixed case, and GETTIMES carries the pages argument as given.
					map.put("TeacherID", teacherid);
					map.put("GETTIMES", pages);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 查看某老师具体的教案
	 *
	 * @param username
	 * @param backsession
	 * @param id
	 * @param mRequestListener
	 */
	public void GetTeacherPlanMoreInfo(final String username, final String backsession, final String id,  final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Fetches one plan by ID. Its parameter order puts the session first and the
					// id last, unlike the detail requests that take the id first.
					map.put("JUDGEMETHOD","LEADER-TEACHER-PLANDETAIL");
					map.put("USERID", username);
					map.put("SESSION", backsession);
					map.put("ID", id);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}



   /**
    * 查看某老师所带班级中分期表的班级列表
    */
	public void getClassListFenqiInfo(final String username, final String backsession, final String teacherid, final String pages,final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Takes the same parameters and sends the same keys as getClassListInfo and
					// getTeacherPlanListInfo. Only the operation name differs.
					map.put("JUDGEMETHOD","LEADER-CLASSFENQI-LISTINFO");
					map.put("USERID", username);
					map.put("SESSION", backsession);
					map.put("TeacherID", teacherid);
					map.put("GETTIMES", pages);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


   /**
    * 班级列表
    * */
     public void getClassListInfo(final String username, final String backsession, final String teacherid, final String pages,final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends the teacher id under TeacherID and the page under GETTIMES, in the
					// same shape as the class-instalment list request.
					map.put("JUDGEMETHOD","LEADER-CLASS-LISTINFO");
					map.put("USERID", username);
					map.put("SESSION", backsession);
					map.put("TeacherID", teacherid);
					map.put("GETTIMES", pages);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/***
	 * 宝贝历史详情
	 */
	public void GetBabyHostoryDetailInfo(final String username, final String backsession, final String babyid,final String teacherID, final String classid, final String year_month,
										 final String weekNum, final RequestListener mRequestListener) {
		// The seven String parameters are easy to misorder. babyid, teacherID, classid, year_month
		// and weekNum map to BabyID, TeacherID, Classid, year_month and week_no.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER-BABY-HOSTORYDETAILINFO");
					map.put("USERID", username);
					map.put("SESSION", backsession);
					map.put("BabyID", babyid);
					map.put("year_month", year_month);
					// weekNum is sent under the key week_no, and year_month is sent unchanged.
					// Both are passed as the caller formats them, with no parsing or checks here.
					map.put("week_no",weekNum);
					map.put("TeacherID", teacherID);
					map.put("Classid", classid);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/***
	 *获取老师百科列表
	 */
	public void getTecherKnowledgeListInfo(final String page,final String unit_id,final String username, final String backsession,final RequestListener mRequestListener) {
		// The page argument comes first in this method's parameter list and is sent as GETTIMES,
		// alongside a lower-case unit_id.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER-TEACH_KNOWLEDGELISTINFO");
					map.put("GETTIMES", page);
					map.put("unit_id", unit_id);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 *获取老师百科详情
	 */
	public void getTecherKnowledgeDetailInfo(final String baikeid,final String username, final String backsession,final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The entry id is passed in as baikeid and sent under ID.
					map.put("JUDGEMETHOD","LEADER-TEACH_KNOWLEDGEDETAILINFO");
					map.put("ID", baikeid);
					map.put("USERID", username);
					map.put("SESSION", backsession);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**设置园长姓名**/
	public void UpdateTeacherNameInfo(final String userId, final String session, final String nickname, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The parameter called nickname is sent under the key NAME. The operation name
					// starts with LEADER_, with an underscore, where most operations use a hyphen.
					map.put("JUDGEMETHOD","LEADER_UPDATENAME");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("NAME", nickname);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**设置园长昵称**/
	public void UpdateTeacherNickNameInfo(final String userId, final String session, final String nickname, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The same nickname value is sent here under NICKNAME, with an operation name
					// that starts with TEACH_.
					map.put("JUDGEMETHOD","TEACH_UPDATENICKNAME");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("NICKNAME", nickname);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**设置园长个性签名**/
	public void UpdateTeacherSignupInfo(final String userId, final String session, final String signname, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The signature text is sent under SIGNUPNAME, with no length or content
					// checks on this side.
					map.put("JUDGEMETHOD","TEACH_UPDATESIGNUPNAME");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("SIGNUPNAME", signname);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**老师修改密码**/
	public void TeacherModifyPassword(final String userId, final String session, final String oldPassword, final String newPassword, final RequestListener mRequestListener) {
		// netLink resends this same map, carrying both the old and the new password, after every
		// failed attempt until one call returns or exit is set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER-MODIFYPASSWORD");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("OLDPASSWORD", oldPassword);
					map.put("NEWPASSWORD", newPassword);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**用户向我们反馈建议**/
	public void UserLeaderSuggest(final String userId, final String session, final String suggest,final String unitId, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The suggestion text goes under SUGGEST and the unit under lower-case
					// unit_id. No validation is done on either before sending.
					map.put("JUDGEMETHOD","LEADER-SUGGEST");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("SUGGEST", suggest);
					map.put("unit_id", unitId);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**园长查看 孩子帐目**/
	public void GetLeaderChildMoney(final String userId, final String session, final RequestListener mRequestListener) {
		// Sends only the operation name, USERID and SESSION. The server has nothing else to go on,
		// so the result depends on the session identity alone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER_SEARCH_CHILDMONEY");
					map.put("USERID", userId);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**获取商业广告详情**/
	public void getBusinssAdvertDetailInfo(final String userId, final String session, final String id, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The advert id is sent under ID. Note that the operation name mixes a hyphen
					// and an underscore.
					map.put("JUDGEMETHOD","LEADER-ADVERT_DETAILINFO");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("ID", id);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**班级圈详情数据列表**/
	public void getClassCircleInfo(final String classid, final String type, final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// classid is sent under ID, together with TYPE. getParentCircleListInfo and
					// Leaderclasscircleinfo send the same four keys under different operation
					// names.
					map.put("JUDGEMETHOD","CLASS-CIRCLE-INFO");
					map.put("ID", classid);
					map.put("TYPE", type);
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**家长点击插入了一条评论**/
	public void addParentComment(final String fileName, final String aboveId, final String circleId, final String authorId, final String authorName, final String type, final String contenttype,
								 final String content, final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","BABYPARENT-SPEAKCIRCLE");
					map.put("USERID", username);
					map.put("SESSION", session);
					// The fileName argument is sent under lower-case id, while UserBabySpeakCircle
					// sends its fileName under upper-case ID. The keys are case-sensitive, so the
					// two cannot be swapped.
					map.put("id", fileName);
					map.put("above_id", aboveId);
					map.put("circle_id", circleId);
					map.put("author_id", authorId);
					map.put("author_name", authorName);
					map.put("type", type);
					map.put("contenttype", contenttype);
					map.put("content", content);

					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**获取班级圈列表分享列表**/
	public void getClassCircleList(final String username, final String session,  final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Takes no unit or class argument, only the session pair.
					map.put("JUDGEMETHOD","BABYPARENT-CIRCLE");
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**获取班级考勤历史记录**/
	public void CLASSATTENDANCETWO(final String username, final String session, final String unitid, final String flag, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// FLAG is passed through as the caller gives it. CLASSATTENDANCE sends the
					// same keys minus FLAG, under a different operation name.
					map.put("JUDGEMETHOD","CLASS-ATTENDANCE-HISTORY");
					map.put("USERID", username);
					map.put("SESSION", session);
					map.put("UNITID", unitid);
					map.put("FLAG", flag);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**家长获取班级考勤**/
	public void CLASSATTENDANCE(final String username, final String session, final String unitid,  final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends the unit under upper-case UNITID, together with the session pair.
					map.put("JUDGEMETHOD","CLASS-ATTENDANCE");
					map.put("USERID", username);
					map.put("SESSION", session);
					map.put("UNITID", unitid);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取班级圈列表
	 * **/
	public void getParentCircleList(final String unitid, final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The unit argument comes first in this method but is sent under UNITID.
					// GetLeaderCircleListInfo, by contrast, sends a unit under lower-case unit_id.
					map.put("JUDGEMETHOD","PRINCIPAL-CLASS-CIRCLE");
					map.put("UNITID", unitid);
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**班级圈详情点赞，评论**/
	public void getParentCircleListInfo(final String id, final String type, final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The keys are the same as getClassCircleInfo: ID, TYPE, USERID and SESSION.
					map.put("JUDGEMETHOD","PRINCIPAL-CLASS-CIRCLE-INFO");
					map.put("ID", id);
					map.put("TYPE", type);
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**好友推荐列表**/
	public void getFriendRecommend(final String unitid, final String username,  final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends UNITID, while getFriendList sends CLASSID. Both take the same
					// three-string parameter shape, so the first argument's meaning depends on
					// which method is called.
					map.put("JUDGEMETHOD","FRIENDS-RECOMMEND");
					map.put("UNITID", unitid);
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**好友列表**/
	public void getFriendList(final String classid, final String username,  final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The first parameter is a class id and goes under CLASSID.
					map.put("JUDGEMETHOD","FRIENDS-LIST");
					map.put("CLASSID", classid);
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**获取推荐详情**/
	public void getRecommendDetail(final String Recommend_id, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The key Recommend_id keeps the parameter's exact spelling and case.
					map.put("JUDGEMETHOD","LEADER-PARTUIJIAN_INFO");
					map.put("Recommend_id", Recommend_id);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/***
	 * 上传自定义头像
	 */
	public void UpdateCustomHeadPicture(final String userid, final String session,final String headimg, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					// The proxy is built the same way as in every other method here.
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL,context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("IMAGENAME", headimg);
					// JUDGEMETHOD is added last here. Insertion order has no effect on a HashMap,
					// so this request is sent just like the others.
					map.put("JUDGEMETHOD", "UPDATE-LEADERRPICTURE");
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/***
	 * 园长咨询列表
	 * @param userId
	 * @param session
	 * @param id
	 * @param mRequestListener
	 */
	public void getLeaderZiXunListInfo(final String userId, final String session, final String id, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends a single ID with the session pair. LEADER_ZIXUNLIST further down
					// instead pages by unit_id and GETTIMES.
					map.put("JUDGEMETHOD","LEADER_ZIXUNLISTINFO");
					map.put("USERID", userId);
					map.put("SESSION", session);
					map.put("ID", id);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**园长获取班级圈信息**/
	public void GetLeaderCircleListInfo(final String unitid, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The unit is sent under lower-case unit_id, unlike getParentCircleList's
					// UNITID.
					map.put("JUDGEMETHOD","LEADER-CIRCLELIST");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("unit_id", unitid);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**班级圈详情数据列表**/
	public void Leaderclasscircleinfo(final String classid, final String type, final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Same key set as getClassCircleInfo, with the LEADER-GETCIRCLEINFO operation
					// name.
					map.put("JUDGEMETHOD","LEADER-GETCIRCLEINFO");
					map.put("ID", classid);
					map.put("TYPE", type);
					map.put("USERID", username);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**园长在班级圈发言（含图片）**/
	public void UserBabySpeakCircle(final String fileName, final String aboveId, final String circleId, final String authorId, final String authorName, final String type, final String contenttype,
										 final String content,final String mantype,final String headpicture,final ArrayList<String> babypicjpg,final ArrayList<String> babypicbyte,final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// UserBabySpeakCircles uses the same operation name but sends imageList in
					// place of the two picture lists.
					map.put("JUDGEMETHOD","LEADER-SPEAKCIRCLE");
					map.put("USERID", username);
					map.put("SESSION", session);
					map.put("ID", fileName);
					map.put("above_id", aboveId);
					map.put("circle_id", circleId);
					map.put("author_id", authorId);
					map.put("author_name", authorName);
					map.put("type", type);
					map.put("contenttype", contenttype);
					map.put("content", content);
					map.put("mantype", mantype);
					map.put("headpicture", headpicture);
					// The ArrayLists themselves are stored in the map, so the map holds references
					// to the caller's lists. Every attempt in netLink sends their contents at the
					// moment of that attempt, so the caller should leave them unchanged until the
					// listener fires.
					map.put("baby_picjpg", babypicjpg);
					map.put("baby_picbyte", babypicbyte);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**发动态*/
	public void UserBabySpeakCircles(final String fileName, final String aboveId, final String circleId, final String authorId, final String authorName, final String type, final String contenttype,
									 final String content,final String mantype,final String headpicture,final ArrayList<String> imageList,final String username, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Shares LEADER-SPEAKCIRCLE and every scalar key with UserBabySpeakCircle. The
					// only difference is the single imageList entry.
					map.put("JUDGEMETHOD","LEADER-SPEAKCIRCLE");
					map.put("USERID", username);
					map.put("SESSION", session);
					map.put("ID", fileName);
					map.put("above_id", aboveId);
					map.put("circle_id", circleId);
					map.put("author_id", authorId);
					map.put("author_name", authorName);
					map.put("type", type);
					map.put("contenttype", contenttype);
					map.put("content", content);
					map.put("mantype", mantype);
					map.put("headpicture", headpicture);
					// As with the picture lists above, the caller's ArrayList is placed in the map
					// by reference and read again on every retry.
					map.put("imageList", imageList);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**园长点赞**/
	public void LeaderSomePraise(final String circleid, final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Only the circle id is sent, under ID. The request itself carries nothing
					// that says whether to add or remove a praise.
					map.put("JUDGEMETHOD","LEADER-SOMEPRAISE");
					map.put("ID", circleid);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**园长班级圈详情**/
	public void Leaderclasscirclehuatiinfo(final String userid, final String session, final String type, final String id, final RequestListener mRequestListener) {
		// The parameter order is userid, session, type, id, the reverse of Leaderclasscircleinfo,
		// which takes the id first. Both use the same key names.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("JUDGEMETHOD","LEADER-GETCIRCLEHATIINFO");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("TYPE", type);
					map.put("ID", id);

					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**删除园长班级圈信息**/
	public void DelectLeaderParentQuan(final String userid, final String session, final String talkid, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The entry to remove is sent under lower-case talkid.
					map.put("JUDGEMETHOD","LEADER-DELECT-HUATI");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("talkid", talkid);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * 用调用方给出的参数请求服务器
	 * */
	public void ServerRequestCallback(final Map<String, Object> map, final RequestListener mRequestListener) {
		// The caller's map is sent as it is, with nothing added, so it must already contain
		// JUDGEMETHOD and every key the operation needs. The map object is read on the worker
		// thread and resent on every retry, so the caller must not modify it while the request is
		// running.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/***
	 * 课消记录
	 * @param userid
	 * @param session
	 * @param CLASSID
	 * @param BABYID
	 * @param GETTIMES
	 * @param STATUS
	 * @param mRequestListener
	 */
	public void StudentKKDetails(final String userid, final String session, final String CLASSID, final String BABYID, final String GETTIMES, final String STATUS, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// The uppercase parameter names are the keys themselves: CLASSID, BABYID,
					// GETTIMES and STATUS are all sent unchanged.
					map.put("JUDGEMETHOD","LEADER-CLASSHOUR-CONSUMPTION-RECORD");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("CLASSID", CLASSID);
					map.put("BABYID", BABYID);
					map.put("GETTIMES", GETTIMES);
					map.put("STATUS", STATUS);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**老师点击申请成功**/
	public void TeacherPutIn(final String userid, final String session, final String RECORDID, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Uses the same RECORDID key as TeacherAgree and TeacherRefuse. This operation
					// name starts with TEACHER-, whereas the other two start with LEADER-.
					map.put("JUDGEMETHOD","TEACHER-CLASSHOUR-APPLY");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("RECORDID", RECORDID);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**老师点击同意**/
	public void TeacherAgree(final String userid, final String session, final String RECORDID, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends only RECORDID with the session pair. TeacherRefuse also sends BABYID.
					map.put("JUDGEMETHOD","LEADER-CLASSHOUR-AGREE");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("RECORDID", RECORDID);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**老师点击拒绝**/
	public void TeacherRefuse(final String userid, final String session, final String RECORDID,final String BABYID, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends BABYID in addition to RECORDID. Neither value is checked here before
					// it is sent.
					map.put("JUDGEMETHOD","LEADER-CLASSHOUR-REJECT");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("RECORDID", RECORDID);
					map.put("BABYID", BABYID);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**老师管理--分配班级frag--班级数据**/
	public void ClassListinfoExtra(final String userid, final String session, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends only the session pair, so the class list depends on the session
					// identity alone.
					map.put("JUDGEMETHOD","LEADER-CLASS-LIST");
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**老师管理--教案--获取老师教案frag数据**/
	public void teacherParkplanDetail(final String userid, final String session, final String CLASS_ID, final String YEAR_MONTH_DAY, final String TEACHER_ID, final RequestListener mRequestListener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HessianProxyFactory factory = new HessianProxyFactory();
					try {
						factory.setDebug(false);
						factory.setReadTimeout(20000);
						UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
						Map<String, Object> map = new HashMap<String, Object>();
						// The key spellings CLASS_ID, YEAR_MONTH_DAY and TEACHER_ID use
						// underscores. The date string is sent in whatever format the caller
						// supplies.
						map.put("JUDGEMETHOD","LEADER-PARKPLAN-TEACHER-DETAIL");
						map.put("USERID", userid);
						map.put("SESSION", session);
						map.put("CLASS_ID", CLASS_ID);
						map.put("YEAR_MONTH_DAY", YEAR_MONTH_DAY);
						map.put("TEACHER_ID", TEACHER_ID);
						netLink(ulp, map, mRequestListener);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}).start();
	}

	/**老师管理--教案--获取老师list数据**/
	public void leaderTeacherList(final String userid, final String session,final String CLASS_ID, final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends CLASS_ID with an underscore, unlike the CLASSID key used by
					// getFriendList and StudentKKDetails.
					map.put("JUDGEMETHOD","LEADER-TEACHER-LIST");
					map.put("USERID", userid);
					map.put("SESSION", session);
					map.put("CLASS_ID", CLASS_ID);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**园长获取咨询**/
	public void LEADER_ZIXUNLIST(final String unit_id, final String GETTIMES, final String userid, final String session,  final RequestListener mRequestListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HessianProxyFactory factory = new HessianProxyFactory();
				try {
					factory.setDebug(false);
					factory.setReadTimeout(20000);
					UserLogAPI ulp = (UserLogAPI) factory.create(UserLogAPI.class, SERVER_URL, context.getClassLoader());
					Map<String, Object> map = new HashMap<String, Object>();
					// Differs from getLeaderZiXunListInfo: this request pages by unit_id and
					// GETTIMES rather than sending an ID.
					map.put("JUDGEMETHOD","LEADER_ZIXUNLIST");
					map.put("unit_id", unit_id);
					map.put("GETTIMES", GETTIMES);
					map.put("USERID", userid);
					map.put("SESSION", session);
					netLink(ulp, map, mRequestListener);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
