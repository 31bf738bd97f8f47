/*
 * Acts as the app's Application object and as its single gateway to the backend. onCreate sets up
 * AQuery, the image loader, the Easemob chat SDK and a connectivity receiver, and stores the
 * instance that getInstance later returns. Nearly every other method builds a parameter map and
 * posts it to URL plus an endpoint name through MAQuery, handing the caller's listener to a
 * callback, so results arrive asynchronously and never as a return value. setUserMain and
 * setUserMain2 turn login responses into the static user, store the token and write a serialized
 * user cache. Every list and group cache sits in FileUtils.getCaches() under a Base64 name built
 * from the current user's code.
 */
package com.tellelin.sns;

import Decoder.BASE64Encoder;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.tellelin.framework.MAQuery;
import com.tellelin.framework.MAjaxCallback;
import com.tellelin.framework.MAjaxCallback2;
import com.tellelin.framework.MAjaxCallbackPay;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.OnResultReturnListener2;
import com.tellelin.framework.ui.LoadingDialog;
import com.tellelin.framework.utils.EaseUtils;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.LocationUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.entities.BestGroupInfo;
import com.tellelin.sns.entities.EaseUser;
import com.tellelin.sns.entities.RoundGroup;
import com.tellelin.sns.entities.User;
import com.tellelin.ttqjh.R;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.ExtraMsgDao;
import com.easemob.chatuidemo.db.ExtraUserDao;
import com.easemob.chatuidemo.db.MyDbHelper;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.chatuidemo.domain.ExtraMsg;
import com.easemob.chatuidemo.domain.ExtraUser;
import com.easemob.chatuidemo.utils.PreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates one instance of this class per process. Its static fields are therefore per
 * process, and they stay null in any process where initEasemob returns early.
 */
public class Global extends Application
{

	public static String URL_NEW_BAI = "http://ishow.partyapp.example/v-U607066DX85D";// 新版百科地址---新手指南
	public static String URL_NEW_BAI2 = "http://ishow.partyapp.example/v-U60707448L63F4F3";// 新版百科地址---萌萌机器人
	public static String URL_PRE_SHARE3 = "http://share.partyapp.example/api.php/Home/Hdfx/mmfx?id=";// 萌萌分享

	public static String URL_PRE_SHARE2 = "http://share.partyapp.example/api.php/Home/Hdfx/htfx?id=";// 好聚分享

	/**
	 * HOST is read once, when the class loads. Every HOST-based constant below is joined during
	 * class initialization, so assigning HOST later leaves DEFAULT_LOGO1, URL_HELP, URL and the
	 * rest pointing at the old server.
	 */
	public static String HOST = System.getProperty("ttqjh.server", "http://203.0.113.16");// 服务器地址(可由系统属性 ttqjh.server 设定)

	public static String DEFAULT_LOGO1 = HOST + "/Public/xsdw/xiaozhu1.png";// 默认的logo

	public static String URL_HELP = HOST + "/api.php/Home/Hdfx/help";// 帮助

	public static String URL_INTRODUCTION = HOST + "/api.php/Home/Hdfx/introduction";// 功能介绍

	public static String URL_ABOUT = HOST + "/api.php/Home/Hdfx/about";// 关于

	public static String URL_GroupPic = HOST + "/Public/uploads/chatgroups/";// 圈子的图片地址头

	public static String URL_Register = HOST + "/api.php/Home/Hdfx/xieyi";// 注册协议

	public static String URL_GAME = HOST + "/Games/Game/Lists/token/";// 游戏

	public static String URL_OFFICAL = "http://www.partyapp.example/";// 官方网站

	public static String URL_1YUAN = "http://yungou.partyapp.example/?/mobile/ajax/loginuser/&token=";// 一元夺宝url
	/**
	 * Every request method appends an endpoint name directly after the trailing slash. For
	 * example, login posts to URL + "newlog".
	 */
	public static final String URL = HOST + "/api.php/Home/Api/";// 接口地址根目录

	/**
	 * Assigned only inside initEasemob, after the process-name check, so it remains null in any
	 * process that check rejects.
	 */
	private static Global instance;// 唯一实例

	/**
	 * Set together with instance in initEasemob. The notification-click and connection listeners
	 * use it as the context for the intents they build.
	 */
	public static Context applicationContext;// 上下文

	public HashMap<String, String> secretMap = new HashMap<String, String>();

	private static BroadcastReceiver connectionReceiver;// 网络状态广播

	public final String PREF_USERNAME = "username";

	private static final String PREF_PWD = "pwd";

	/**
	 * Kept only in memory and never persisted, so it is false again after every process restart,
	 * unlike the token.
	 */
	private boolean isLogin;// 是否已经登录

	/**
	 * Shared by every caller. setUserMain and setUserMain2 fill it, getUserInstance restores it
	 * lazily from the cache file, and clearUser drops it.
	 */
	private static User user;// 登陆用户信息

	private String userName = null;

	private String password = null;

	/**
	 * Memory copy of the access token. setToken keeps it in step with SharedPreferences, so
	 * getToken can recover the value after a restart.
	 */
	private String token;// 访问令牌

	public String getToken()
	{
		// A null or empty field falls back to the stored token. The field is not refilled here, so
		// after a restart each call reads preferences again until setToken runs.
		return token != null && !"".equals(token) ? token : SharedPreferencesUtils
				.readToken(this);
	}

	public void setToken(String token)
	{
		this.token = token;
		// Writing through to preferences matters because getUserInstance names the cached user
		// file after the stored token.
		SharedPreferencesUtils.keepToken(this, token);
	}

	public boolean isLogin()
	{
		return isLogin;
	}

	public void setLogin(boolean isLogin)
	{
		this.isLogin = isLogin;
	}

	public static User getUserInstance()
	{
		// Lazy restore. The cache file name comes from the stored token, so this finds the user
		// that writeCachedUserInfo saved for that token. It needs getInstance to be non-null, so
		// initEasemob must have run in this process.
		if (user == null)
		{
			user = readCachedUserInfo(SharedPreferencesUtils
					.readToken(getInstance()));
		}
		// If the file is missing or unreadable, readCachedUserInfo gives null. This method then
		// returns null and retries the file on every call.
		return user;
	}

	public static void restoreUserInstance(User u)
	{
		// Replaces the shared user in memory only. It does not touch the token or the cache file.
		user = u;
	}

	public static void clearUser()
	{
		// Drops only the memory copy. The next getUserInstance call reloads the user from the
		// cache file if the stored token still names one.
		user = null;
	}

	/*********************** 初始化环信 ********************************/
	private void initEasemob()
	{
		// getAppName uses this pid to tell the main process apart from secondary ones such as
		// remote service processes.
		int pid = android.os.Process.myPid();

		String processAppName = getAppName(pid);

		// 如果app启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process
		// name就立即返回
		if (processAppName == null
				|| processAppName.equals(""))
		{
			// 则此application::onCreate 是被service 调用的，直接返回
			return;
		}
		// Both statics are assigned only after the process check, and before EMChat init, which
		// receives applicationContext. In a secondary process they stay null.
		applicationContext = this;
		instance = this;
		// 初始化环信SDK,一定要先调用init()
		EMChat.getInstance().init(applicationContext);

		EMChat.getInstance().setDebugMode(false);// 关闭调试模式

		// 调用初始化方法后，获取设置属性的实例

		EMChatOptions chatOptions = EMChatManager.getInstance()
				.getChatOptions();

		// 使用自定义的onMessageNotifyListener，中文化消息通知
		chatOptions.setNotifyText(new OnMessageNotifyListener()
		{

			@Override
			public String onSetNotificationTitle(EMMessage message)
			{
				// 修改标题
				return "我们聚会吧";
			}

			@Override
			public int onSetSmallIcon(EMMessage message)
			{
				// 设置小图标
				return 0;
			}

			@Override
			public String onNewMessageNotify(EMMessage message)
			{
				// Falls back to a fixed label when the sender attached no nick attribute, as
				// happens with a temporary conversation.
				String nick = message.getStringAttribute("nick", "临时会话");
				return nick + " 发来了一条消息.";
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum)
			{
				// fromUsersNum and messageNum are ignored, so a burst of messages shows the same
				// single-message text as one message, naming the latest one's nick.
				String nick = message.getStringAttribute("nick", "临时会话");
				return nick + " 发来了一条消息.";
			}

		});
		// 若sdk需要自动接受陌生人请求并回应邀请（自动同意加好友），请把这里设为true
		chatOptions.setAcceptInvitationAlways(false);

		// 设置收到消息是否有新消息通知
		chatOptions.setNotificationEnable(PreferenceUtils.getInstance(
				applicationContext).getSettingMsgNotification());
		// 设置收到消息是否有声音提示
		chatOptions.setNoticeBySound(SharedPreferencesUtils
				.readSoundEnable(applicationContext));
		// 设置收到消息是否震动
		chatOptions
				.setNoticedByVibrate(SharedPreferencesUtils
						.readVibrationEnable(applicationContext));
		// 设置语音消息播放是否设置为扬声器播放
		chatOptions.setUseSpeaker(SharedPreferencesUtils
				.readSpeakerEnable(applicationContext));

		// 设置notification点击listener
		chatOptions.setOnNotificationClickListener(new OnNotificationClickListener()
		{

			@Override
			public Intent onNotificationClick(EMMessage message)
			{
				// Builds the intent the SDK starts when a notification is tapped. ChatActivity
				// receives chatType 1 for a one-to-one chat and 2 for a group chat.
				Intent intent = new Intent(applicationContext, ChatActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat)// 单聊信息
				{
					intent.putExtra("userId", message.getFrom());
					// 非好友发来的消息不在联系人列表中，使用消息里的昵称
					EasemobUser contact = Global.this.getContactList().get(message.getFrom());
					// Prefers the nick stored in the friend list. For a sender missing from that
					// list, get returns null and the message's own nick attribute, or the fixed
					// fallback, is used instead.
					intent.putExtra("nick", contact != null ? contact.getNick()
							: message.getStringAttribute("nick", "临时会话"));
					intent.putExtra("chatType", 1);
				}
				else
				{// 群聊信息
				 // message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
					// The group id arrives as message.getTo(), and the name is looked up from the
					// SDK's local group list.
					intent.putExtra("groupname", EMGroupManager.getInstance().getGroup(message.getTo()).getGroupName());
					intent.putExtra("isingroup", true);
				}
				return intent;
			}
		});

		// MyConnectionListener is an inner class, so when the server reports a login conflict it
		// can call startActivity on this Application directly.
		EMChatManager.getInstance().addConnectionListener(
				new MyConnectionListener());

	}

	/********************************** 封装的一些操作 ************************************/

	public static Global getInstance()
	{
		// Returns null until initEasemob has passed its process check in the current process.
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, EasemobUser> getContactList()
	{
		// Delegates to the UserDao singleton. saveContactListInBackground fills the same store on
		// its own thread, so right after a login this map may not yet hold the new friends.
		return UserDao.getInstance().getContactList();
	}

	/**
	 * 获取内存中临时User(假的好友信息）
	 * 
	 * @return
	 */
	public Map<String, EasemobUser> getTempContactList()
	{
		// Same pattern as getContactList, but backed by TempUserDao.
		return TempUserDao.getInstance().getContactList();
	}

	/**
	 * 获取内存中系统消息User
	 * 
	 * @return
	 */
	public Map<String, ExtraUser> getExtraContactList()
	{
		// Backed by ExtraUserDao, where setUserMain also stores the first-run guide contact.
		return ExtraUserDao.getInstance().getContactList();
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout()
	{
		// 退出环信
		EMChatManager.getInstance().logout();
		// 关闭数据库
		MyDbHelper.closeDB();
		// 停止推送
		try
		{
			// Push is stopped only while it is running. Any exception is printed and swallowed so
			// that stopping location below still runs. logout leaves the token, the static user
			// and isLogin alone, so callers wanting a full reset also need clearUser and
			// setLogin(false).
			if (!JPushInterface.isPushStopped(getInstance()))
			{
				JPushInterface.stopPush(getInstance()
						.getApplicationContext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 停止定位
		LocationUtils.getInstance(this).stopLocationService();

	}

	private String getAppName(int pID)
	{
		// Stays null when no running process has the given pid, which makes initEasemob return
		// early.
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		// Scans this app's running processes for the one whose pid matches.
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext())
		{
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try
			{
				if (info.pid == pID)
				{
					// The label lookup acts as a filter. getApplicationInfo throws
					// NameNotFoundException when the process name is not a package name, such as a
					// service process named package:remote. The catch then skips that process, so
					// only the main process yields a name.
					pm.getApplicationLabel(pm.getApplicationInfo(
							info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					// Returns on the first match. Pids are unique, so no later entry could match
					// anyway.
					return processName;
				}
			}
			catch (Exception e)
			{
				// 忽略，继续查找下一个进程
			}
		}
		return processName;
	}

	@Override
	public void onCreate()
	{
		// The order below matters. ImageLoader is configured before any chat setup, and
		// initConnectionReceiver runs even when initEasemob returned early in a secondary process.
		super.onCreate();
		// 设置未知的异常捕捉
		AQUtility.setExceptionHandler(new Thread.UncaughtExceptionHandler()
		{

			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				// Exceptions reported through AQUtility go here and are shown to the user as a
				// 2000 ms toast of the exception message.
				MToast.showToast(getBaseContext(), ex.getMessage(), 2000);
			}
		});

		// 设置网络请求池最大限制
		AjaxCallback.setNetworkLimit(25);

		// 图片缓存大小
		BitmapAjaxCallback.setIconCacheLimit(0);
		BitmapAjaxCallback.setCacheLimit(0);
		// Passes 70 * 70 = 4900 as AQuery's pixel limit. Together with the zero limits around it,
		// this configures only AQuery's bitmap cache, which onLowMemory clears and ImageLoader
		// does not use.
		BitmapAjaxCallback.setPixelLimit(70 * 70);
		BitmapAjaxCallback.setMaxPixelLimit(0);

		// The same directory holds the serialized list and user caches further down, so images and
		// cache files share one folder.
		File cacheDir = FileUtils.getCaches();// 获取缓存目录

		/**
		 * 初始化imageLoader
		 */
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				// 保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(480, 800, null)
				// 线程池大小
				.threadPoolSize(5)
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDecoder(new BaseImageDecoder(false))
				.writeDebugLogs()
				.build();
		// Must run before any ImageLoader display call. Images are decoded to at most 480 by 800
		// in memory and on disk. Five threads serve requests newest first (LIFO), so recently
		// requested images start loading before older queued ones. The disk cache is unlimited and
		// names files by MD5 of the image URI.
		ImageLoader.getInstance().init(config);// 全局初始化此配置
		// Silences the library's logging after init, overriding the debug logging requested on the
		// builder.
		L.disableLogging();

		// 初始化环信
		initEasemob();
		// 初始化网络状态的监听
		initConnectionReceiver();

	}

	@Override
	public void onLowMemory()
	{

		// Frees only AQuery's bitmap cache. The ImageLoader memory cache and the chat SDK keep
		// their contents.
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * 用户登录
	 * 
	 * @param aq
	 * @param email
	 *                邮箱
	 * @param password
	 *                密码
	 */
	public void login(AQuery aq, String email, String password,
			OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		params.put("password", password);

		// Posts email and password to newlog. The reply reaches l through MAjaxCallback.
		// setUserMain can parse a reply whose data object holds the user fields and a token.
		MAQuery.getInstance().ajax(false, aq, URL + "newlog", params,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(), l));

	}

	/**
	 * 用户反馈
	 * 
	 * @param aq
	 * @param text
	 *                反馈内容
	 */
	public void userFeedBack(AQuery aq, String text, OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("text", text);
		// Only the feedback text is sent. Any user identification is left to MAQuery.
		MAQuery.getInstance().ajax(false, aq, URL + "feedback", params,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(), l));

	}

	/**
	 * 用户注册
	 * 
	 * @param aq
	 * @param email
	 *                邮箱
	 * @param password
	 *                密码
	 * @param nickname
	 *                昵称
	 */
	public void register(AQuery aq, String phone, String email,
			String password, String nickname, String birthday, String gender,
			File file, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("email", email);
		params.put("password", password);
		params.put("user_name", nickname);
		params.put("birthday", birthday);
		params.put("gender", gender);

		// Uses ajaxWithFile so the avatar file travels together with the form fields. The callback
		// gets a LoadingDialog through progress, unlike the plain requests.
		MAQuery.getInstance().ajaxWithFile(false, aq, URL + "reg",
				params, file, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l)
						.progress(new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));
	}

	public void setHead(AQuery aq, File file, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// i is always the fixed string "0". uploadHead posts to the same info_head endpoint
		// without i and without a dialog.
		params.put("i", "0");
		MAQuery.getInstance().ajaxWithFile(false, aq, URL + "info_head",
				params, file, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l)
						.progress(new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));

	}

	/**
	 * 删除单张头像
	 * 
	 * @param aq
	 * @param id
	 *                用户id
	 * @param l
	 */
	public void deleteHead(AQuery aq, String id, OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// The id names which stored head image the server removes.
		MAQuery.getInstance().ajax(false, aq,
				URL + "info_head_delete", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 查询次数
	 * 
	 * @param aq
	 * @param id
	 *                用户id
	 * @param l
	 */
	public void hp5000(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Only the id is sent. The reply is passed to l unchanged.
		MAQuery.getInstance().ajax(false, aq, URL + "HP5000", params,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(),
						l));
	}

	/**
	 * 查询会员等级
	 * 
	 * @param aq
	 * @param id
	 *                用户id
	 * @param l
	 */
	public void hp5200(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Same shape as hp5000 but posted to HP5200.
		MAQuery.getInstance().ajax(false, aq, URL + "HP5200", params,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(),
						l));
	}

	/**
	 * 上传单张照片
	 * 
	 * @param aq
	 * @param file
	 *                图片文件
	 * @param l
	 *                返回值接收
	 */
	public void uploadHead(AQuery aq, File file, OnResultReturnListener l)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Logs the still-empty parameter map. Only the file carries data in this request.
		Log.i("framework", params.toString());
		MAQuery.getInstance().ajaxWithFile(false, aq, URL + "info_head",
				params, file, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));

	}

	/**
	 * 上传活动单张照片
	 * 
	 * @param aq
	 * @param file
	 *                图片文件
	 * @param l
	 *                返回值接收
	 */
	public void uploadHdPic(AQuery aq, File file, OnResultReturnListener l)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		Log.i("framework", params.toString());
		// Same upload shape as uploadHead, posted to shareImg instead of info_head.
		MAQuery.getInstance().ajaxWithFile(false, aq,
				URL + "shareImg", params, file, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 任务列表状态
	 * 
	 * @param aq
	 *                AQuery
	 * @param l
	 *                返回值接收
	 */
	public void taskListState(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends an empty parameter map and shows a LoadingDialog while the list loads.
		MAQuery.getInstance().ajax(false, aq,
				URL + "tasks_list", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l)
						.progress(new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));
	}

	/**
	 * 发表动态
	 */

	public void sendDynamic(AQuery aq, String text, File file,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("text", text);
		// The image is attached only when it is an existing regular file. A null or missing file
		// produces a text-only post to the same add_dynamics endpoint.
		if (file != null && file.isFile() && file.exists())
		{
			params.put("files", file);
		}
		MAQuery.getInstance().ajax(false, aq,
				URL + "add_dynamics", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l).progress(
						new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));
	}

	/**
	 * 发表语音动态
	 */

	public void sendDynamicVoice(AQuery aq, String seconds, File voiceFile,
			File file, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses add_dynamics like sendDynamic, but sends seconds instead of text.
		params.put("seconds", seconds);
		if (file != null && file.isFile() && file.exists())
		{
			params.put("files", file);
		}
		// The voice recording goes under amr and the picture under files. Each is included only
		// when it exists as a regular file.
		if (voiceFile != null && voiceFile.isFile() && voiceFile.exists())
		{
			params.put("amr", voiceFile);
		}
		MAQuery.getInstance().ajax(false, aq,
				URL + "add_dynamics", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l).progress(
						new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));
	}

	/**
	 * 参与活动
	 * 
	 * @param aq
	 * @param id
	 *                活动编号
	 * @param l
	 */
	public void joinParty(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		// The only request here that uses MAjaxCallbackPay instead of MAjaxCallback, so its reply
		// takes a different callback path.
		MAQuery.getInstance().ajax(false, aq,
				URL + "activ_user_new", params, JSONObject.class,
				new MAjaxCallbackPay<JSONObject>(aq.getContext(), l));
	}

	/**
	 * check joined party
	 */
	public void checkParty(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		// Only the party id is sent. The server answers for whichever user MAQuery's request
		// identifies.
		MAQuery.getInstance().ajax(false, aq,
				URL + "activities_user_check", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取交易记录
	 */
	public void account(AQuery aq, String lmt, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lmt", lmt);

		// lmt is the paging index passed through as the caller gave it.
		MAQuery.getInstance().ajax(false, aq, URL + "account",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 退款申请
	 */
	public void getMoney(AQuery aq, String money, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("money", money);

		// money travels as the caller's string, without parsing or range checks here.
		MAQuery.getInstance().ajax(false, aq,
				URL + "apply_refund", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 条件搜索请求某个用户
	 */
	public void userInfo(AQuery aq, String userCode, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// oruser is the key every user-targeted request in this class uses for the other user's
		// account code.
		params.put("oruser", userCode);

		MAQuery.getInstance().ajax(false, aq, URL + "info",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 下载游戏列表
	 */
	public void downGames(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, with a LoadingDialog shown while the list downloads.
		MAQuery.getInstance().ajax(false, aq, URL + "games",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l).progress(new LoadingDialog(aq
								.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 找回密码
	 */
	public void findpwd(AQuery aq, String email, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		// Only the email is sent, with a LoadingDialog attached.
		MAQuery.getInstance().ajax(false, aq, URL + "findpass",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l).progress(new LoadingDialog(aq
								.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 获取动态
	 * 
	 * @param aq
	 * @param userCode
	 *                搜索用户号码
	 * @param limit
	 *                查询索引
	 * @param type
	 *                动态类型
	 * @param flag
	 *                标志位 上拉下拉
	 * 
	 */
	public void mydynamic(AQuery aq, String userCode, String limit,
			String type, String flag, OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lmt", limit);// 查询索引
		params.put("type", type); // 0——代表什么都获取,包括自己和别人的动态 1——代表只获取自己发的动态
		params.put("oruser", userCode);// 搜索用户号码
		params.put("p", flag);// 标志位 上拉下拉

		// All four paging and filter values go out exactly as strings from the caller.
		MAQuery.getInstance().ajax(false, aq, URL + "adynamic1",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 获取某个用户全部动态或者某条评论
	 * 
	 * @param aq
	 * @param userCode
	 *                搜索用户号码
	 * @param limit
	 *                查询索引
	 */
	public void myydynamic(AQuery aq, String userCode, String limit,
			OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lmt", limit);// 查询索引
		params.put("oruser", userCode);// 搜索用户号码
		// Sends only lmt and oruser, with no type or p, unlike mydynamic.
		MAQuery.getInstance()
				.ajax(false, aq, URL + "NewAdynamic", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 评论动态
	 */
	public void commentDynamic(AQuery aq, String text, String seconds,
			String dynamicId, String commentId, File voiceFile, File file,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("review_text", text);
		// seconds is sent even when no voice file is attached. forid carries the id of the comment
		// being replied to.
		params.put("seconds", seconds);
		params.put("id", dynamicId);
		params.put("forid", commentId);
		// Voice and image are each added only when the file exists as a regular file, under the
		// same keys sendDynamicVoice uses.
		if (voiceFile != null && voiceFile.isFile() && voiceFile.exists())
		{
			params.put("amr", voiceFile);
		}
		if (file != null && file.isFile() && file.exists())
		{
			params.put("files", file);
		}
		MAQuery.getInstance()
				.ajax(false, aq, URL + "comment", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 评论活动
	 */
	public void commentAct(AQuery aq, String text, String dynamicId,
			String commentId, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("review_text", text);
		params.put("id", dynamicId);
		params.put("forid", commentId);

		// Text-only counterpart of commentDynamic for parties, posted to activ_comment.
		MAQuery.getInstance()
				.ajax(false, aq, URL + "activ_comment", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 删除某个动态评论
	 */
	public void deleteCommentDynamic(AQuery aq, String dynamicId,
			String commentId, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", dynamicId);
		// delid names the comment to remove, and id names the dynamic it belongs to.
		params.put("delid", commentId);

		MAQuery.getInstance()
				.ajax(false, aq, URL + "del_dynamics", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 删除某个动态
	 */
	public void deleteDynamic(AQuery aq, String dynamicId,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", dynamicId);

		// Sends only the dynamic id. There is no delid, unlike deleteCommentDynamic.
		MAQuery.getInstance()
				.ajax(false, aq, URL + "AdynamicDelete", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 删除某个活动评论
	 */
	public void deleteCommentAct(AQuery aq, String dynamicId,
			String commentId, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", dynamicId);
		params.put("delid", commentId);

		// Same id and delid pair as deleteCommentDynamic, posted to del_activ for party comments.
		MAQuery.getInstance()
				.ajax(false, aq, URL + "del_activ", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 根据H5页面传来的id请求单个动态或者评论
	 * 
	 * @param aq
	 * @param commentId
	 *                h5传过来的id
	 * @param lmt
	 *                查询索引
	 */
	public void getAdynamicOrComments(AQuery aq, String commentId, String lmt,
			OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", commentId);
		params.put("lmt", lmt);
		// The id comes from an H5 page and may name either a dynamic or a comment. lmt pages the
		// result.
		MAQuery.getInstance().ajax(false, aq,
				URL + "new_AdynamicOrComments", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 根据查询评论
	 * 
	 * @param aq
	 * @param dynamicId
	 *                动态id
	 * @param lmt
	 *                查询索引
	 */
	public void getCommentDynamic(AQuery aq, String dynamicId, String lmt,
			OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", dynamicId);
		params.put("lmt", lmt);
		// Same id and lmt pair as getAdynamicOrComments, posted to new_getcomment.
		MAQuery.getInstance().ajax(false, aq,
				URL + "new_getcomment", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取投稿的地址
	 * 
	 * @param aq
	 * @param l
	 */
	public void getTougao(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map. The reply is expected to carry the submission address.
		MAQuery.getInstance().ajax(false, aq,
				URL + "topic", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 根据查询评论活动
	 * 
	 * @param aq
	 * @param actId
	 *                活动id
	 */
	public void getCommentAct(AQuery aq, String actId,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", actId);

		// Sends only the party id, with no paging index, unlike getCommentDynamic.
		MAQuery.getInstance()
				.ajax(false, aq, URL + "activ_getcomment",
						params, JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 动态点赞
	 */
	public void likeDynamic(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Same single-id shape as likeParty, posted to dynamic_praise.
		MAQuery.getInstance().ajax(false, aq,
				URL + "dynamic_praise", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 活动点赞
	 * 
	 * @param aq
	 * @param id
	 * @param l
	 */
	public void likeParty(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Posts the party id to activ_praise.
		MAQuery.getInstance().ajax(false, aq,
				URL + "activ_praise", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 选中参加活动的人
	 * 
	 * @param aq
	 * @param partyID
	 *                活动键
	 * @param usercode
	 *                用户键
	 * @param l
	 */
	public void selectedPeople(AQuery aq, String partyID, String usercode,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", partyID); // 发活动的活动id
		params.put("oruser", usercode);// 选中人的用户oruser
		// Both the party and the chosen user travel in one request.
		MAQuery.getInstance()
				.ajax(false, aq, URL + "activ_sectd", params,
						JSONObject.class,
						new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 任务完成
	 * 
	 * @param aq
	 * @param partyID
	 *                活动键
	 * @param l
	 */
	public void missionIsCompleted(AQuery aq, String partyID, String type,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", partyID); // 活动的活动id
		params.put("type", type);// Type:2代表后台任务会给这个人自动发送消息好友消息

		// type is passed through as given. The existing comment records what value 2 triggers on
		// the server.
		MAQuery.getInstance().ajax(false, aq, URL + "ok_activity",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 获取参加某个活动的人
	 * 
	 * @param aq
	 * @param id
	 *                活动id
	 * @param start
	 *                起始位置
	 * @param limit
	 *                总长度
	 * @param l
	 */
	public void participant(AQuery aq, String id, String start, String limit,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("lmt0", start);
		params.put("lmt1", limit);
		// start and limit go out as lmt0 and lmt1 respectively.
		MAQuery.getInstance().ajax(false, aq,
				URL + "activ_users", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 根据id获取任务完成状态
	 * 
	 * @param aq
	 * @param id
	 * @param l
	 */
	public void taskSate(AQuery aq, String id, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Shows a LoadingDialog while the task state loads.
		MAQuery.getInstance().ajax(false, aq, URL + "tasks",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l).progress(new LoadingDialog(aq
								.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 查询附近的人
	 * 
	 * @param aq
	 * @param limit
	 *                查询索引
	 * @param time
	 *                异步登陆时间
	 * @param charm
	 *                返回女神索引
	 * @param age
	 *                返回小鲜肉索引
	 * @param gender
	 *                返回男神索引
	 * @param type
	 *                查询类型
	 * @param l
	 */
	public void nearMe(AQuery aq, String limit, int type, int gender,
			int age, int charm, int time, OnResultReturnListener l)
	{
		// The parameters are not in the same order as the doc comment lists them. Callers must
		// pass type, gender, age, charm, time in signature order.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lmt", limit);
		params.put("gender", gender);
		params.put("age", age);
		params.put("charm", charm);
		params.put("time", time);
		// type is sent under the key i, not type. The int arguments are boxed into the map as
		// Integers.
		params.put("i", type);
		MAQuery.getInstance().ajax(false, aq, URL + "friends",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 获取附近的人的活动
	 * 
	 * @param aq
	 * @param limit
	 *                起始位置
	 * @param type
	 *                类型, spinner_type 的位置 (0 = 全部)
	 * @param pay
	 *                费用, spinner_cost 的位置 (0 = 全部)
	 * @param l
	 */
	public void nearMeParty(AQuery aq, String limit, int type, int pay, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lmt", limit);
		params.put("type", type);
		params.put("pay", pay);
		// type and pay are the spinner positions described above, with 0 meaning all, and are sent
		// as boxed Integers.
		MAQuery.getInstance().ajax(false, aq, URL + "act_list",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 上传坐标
	 * 
	 * @param aq
	 * @param lon
	 *                经度
	 * @param lat
	 *                纬度
	 * @param l
	 */
	public void sendLocation(AQuery aq, double lon, double lat,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lon", lon);
		params.put("lat", lat);
		// Coordinates go as boxed Doubles under lon and lat.
		MAQuery.getInstance().ajax(false, aq,
				URL + "coordinate", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 按文字内容获取配图地址
	 * 
	 * @param aq
	 * @param content
	 *                文字内容
	 * @param l
	 */
	public void getImageUrl(AQuery aq, String content,
			OnResultReturnListener2 l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		// Skips MAQuery and calls AQuery directly with a String result type. The reply goes to
		// MAjaxCallback2, which is why l is an OnResultReturnListener2.
		aq.ajax(URL + "getimage", params, String.class, new MAjaxCallback2(l));
	}

	/**
	 * 获取礼物列表
	 */
	public void giftslist(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, with a LoadingDialog while the gift list loads.
		MAQuery.getInstance().ajax(false, aq, URL + "gift",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l).progress(new LoadingDialog(aq
								.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 根据用户账号获取用户信息
	 * 
	 * @param aq
	 * @param oruser
	 *                用户账号
	 * @param l
	 */
	public void getUser_NickName(AQuery aq, String oruser,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oruser", oruser);
		// Looks up one account by its code at easemob_info.
		MAQuery.getInstance().ajax(false, aq,
				URL + "easemob_info", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取最新信息
	 * 
	 * @param aq
	 * @param l
	 */
	public void getNewInfo(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, posted to NewlyAddeds.
		MAQuery.getInstance().ajax(false, aq,
				URL + "NewlyAddeds", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 批量获取圈子用户
	 * 
	 * @param aq
	 * @param users
	 *                逗号分隔的用户账号
	 * @param l
	 */
	public void getUsers_NickName(AQuery aq, String users,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Batch form of getUser_NickName. The caller joins the accounts with commas into one
		// string.
		params.put("users", users);
		MAQuery.getInstance().ajax(false, aq,
				URL + "easemob_infos", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 删除
	 * 
	 * @param aq
	 * @param groupId
	 * @param l
	 */
	public void noticationBack(AQuery aq, String groupId,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", groupId);
		// Despite the name, this posts the group id as id to easemob_group_del.
		MAQuery.getInstance().ajax(false, aq,
				URL + "easemob_group_del", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取推荐圈子
	 * 
	 * @param aq
	 * @param l
	 */
	public void getBestGroups(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map. Location, if needed, comes from the server's own records.
		MAQuery.getInstance().ajax(false, aq,
				URL + "reggroup", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取附近圈子
	 * 
	 * @param aq
	 * @param l
	 */
	public void getRoundGroups(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, posted to zbgroup.
		MAQuery.getInstance().ajax(false, aq,
				URL + "zbgroup", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 举报活动，动态，圈子
	 * 
	 * @param aq
	 * @param api
	 * @param l
	 */
	public void report(AQuery aq, String api, String or,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("api", api);// 活动，动态，圈子
		params.put("or", or);// id
		// api names the kind of item reported and or carries its id.
		MAQuery.getInstance().ajax(false, aq, URL + "Report",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 赠送礼物
	 * 
	 * @param aq
	 * @param id
	 *                礼物号码
	 * @param count
	 *                礼物数量
	 * @param l
	 */
	public void giveGift(AQuery aq, String userCode, String id, String count,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oruser", userCode);// 赠送对象的用户号码
		params.put("id", id);// 礼物ID
		params.put("count", count);// 礼物数量
		// Sends recipient, gift id and count, with a LoadingDialog shown.
		MAQuery.getInstance().ajax(false, aq, URL + "gifts",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l).progress(new LoadingDialog(aq
								.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 保存个人信息
	 * 
	 * @param aq
	 * @param age
	 *                生日
	 * @param name
	 *                名字
	 * @param signnature
	 *                签名
	 * @param occupation
	 *                职业
	 * @param l
	 */
	public void saveProfile(AQuery aq, String age, String name,
			String signnature, String occupation, String company,
			String school, String interest, String haunt,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_name", name);
		// The age argument is sent as birthday and name as user_name, matching the keys register
		// uses.
		params.put("birthday", age);
		params.put("signnature", signnature);
		params.put("occupation", occupation);
		params.put("company", company);
		params.put("school", school);
		params.put("interest", interest);
		params.put("haunt", haunt);
		// All eight profile fields are sent together, so callers must pass current values for
		// fields the user did not edit.
		MAQuery.getInstance().ajax(false, aq,
				URL + "info_save", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l).progress(new LoadingDialog(aq
						.getContext(), R.style.loading_dialog)));
	}

	/**
	 * Works on a new thread, so parsing and the database write stay off the calling thread, and
	 * the caller returns before contacts are saved. The thread reads the static user, so
	 * setUserMain assigns user before calling this.
	 */
	private void saveContactListInBackground(final String json)
	{
		// 在子线程中整理好友列表并存入数据库
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// 反序操作
					Collections.reverse(user.getHeadlist());
					// Keyed by account code, so if the server list repeats an account, only its
					// last entry survives.
					Map<String, EasemobUser> userlist = new HashMap<String, EasemobUser>();
					// 解析好友列表
					String list = new JSONObject(json).getString("list");
					// An empty list string skips parsing. A data object without a list field,
					// however, throws JSONException on the line above and abandons the whole save,
					// including the two fixed entries.
					if (list != null && !"".equals(list))
					{
						LinkedList<EaseUser> ll = JsonUtils.parse2EaseuserList(list);
						for (EaseUser easeu : ll)
						{
							EasemobUser easemobUser = new EasemobUser();
							easemobUser.setUsername(easeu.getUser());
							easemobUser.setNick(easeu.getUser_name());
							easemobUser.setGender(easeu.getGender());
							easemobUser.setIcon(easeu.getHead_image());
							// 设置用户属性
							EaseUtils.setUserHeader(easemobUser);
							// Each friend is stored under its account, after
							// EaseUtils.setUserHeader derives the header field.
							userlist.put(easeu.getUser(), easemobUser);
						}
					}
					// 新增两项
					// 申请与通知item
					EasemobUser newFriends = new EasemobUser();
					newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
					newFriends.setNick("申请与通知");
					newFriends.setHeader("");
					// The fixed entries are put after the friends, so a friend whose account
					// equals Constant.NEW_FRIENDS_USERNAME or Constant.GROUP_USERNAME would be
					// replaced by them.
					userlist.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
					// 群聊item
					EasemobUser groupUser = new EasemobUser();
					groupUser.setUsername(Constant.GROUP_USERNAME);
					groupUser.setNick("社群");
					groupUser.setHeader("");
					userlist.put(Constant.GROUP_USERNAME, groupUser);

					// 存入数据库
					List<EasemobUser> users = new ArrayList<EasemobUser>(userlist.values());
					UserDao dao = UserDao.getInstance();
					// Saves all map values in one call, in HashMap iteration order rather than the
					// server's list order.
					dao.saveContactList(users);

				}
				catch (JSONException e)
				{
					// Only JSONException is caught. Any other exception ends the thread without
					// saving anything.
					e.printStackTrace();
				}
			}

		}).start();
	}

	public void setUserMain(JSONObject json)
	{
		String token = null;

		try
		{
			String data = json.getString("data");
			// Replaces the static user first, so the background contact thread started below reads
			// this new user.
			user = JsonUtils.parse2Obj(data, User.class);

			// getDB makes sure the database exists before the DAOs below write to it.
			MyDbHelper.getDB();// 触发数据库的创建
			// 判断是否是第一次进入软件
			if (!SharedPreferencesUtils.readFirst(this))
			{
				// First run is marked done at once, so the guide contact and its message are
				// created only while the stored first flag is unset.
				SharedPreferencesUtils.keepFirst(this);

				ExtraUser instructGuide = new ExtraUser();
				// The guide contact and its message share this id, built from "u4" and the ordinal
				// of EventType.SYSTEM, which links the message to that contact.
				instructGuide.setUsername("u4" + ExtraMsg.EventType.SYSTEM.ordinal());
				instructGuide.setNick("新手指引");
				instructGuide.setGender("");
				instructGuide.setIcon("");
				// 未读消息数+1
				instructGuide.setUnreadMsgCount(instructGuide.getUnreadMsgCount() + 1);
				// 存储到内存和本地
				ExtraUserDao.getInstance().saveContact(instructGuide);

				// 新增系统信息
				ExtraMsg em = new ExtraMsg();
				em.setEventtype(ExtraMsg.EventType.SYSTEM);
				em.setMsgbody("查看新手指引.");
				// Must match the id given to the guide contact above, or the message would not
				// belong to it.
				em.setMsgid("u4" + ExtraMsg.EventType.SYSTEM.ordinal());
				em.setMsgName("天呐!你还不知道如何使用这款软件?");

				// Stamped with the current time in milliseconds.
				em.setMsgtime(System.currentTimeMillis());
				ExtraMsgDao.getInstance().saveMessage(em);

			}
			// Passes the raw data string, whose list field the thread parses into friends.
			saveContactListInBackground(data);

		}
		catch (JSONException e)
		{

			// If data is missing, the first-run setup and contact save are skipped. The token
			// lookup below then fails the same way.
			e.printStackTrace();
		}
		// 获取token是否成功
		try
		{
			// The token sits inside data. If it is absent, the JSONException is swallowed, and
			// neither setToken nor the cache write happens.
			token = json.getJSONObject("data").getString("token");
			setToken(token);
			// The cache file is keyed by this token, and that is what getUserInstance reads back
			// after a restart.
			writeCachedUserInfo(token, user);

		}
		catch (JSONException e)
		{
		}
	}

	public void setUserMain2(JSONObject json)
	{
		try
		{
			String data = json.getString("data");
			user = JsonUtils.parse2Obj(data, User.class);
			// Head images, visitors and gifts come from string fields inside data, and each
			// re-parses data into a fresh JSONObject to reach its field.
			user.setHeadlist(JsonUtils.parse2HeadList(new JSONObject(data)
					.getString("member_head_image")));
			// 反序操作
			Collections.reverse(user.getHeadlist());
			// The head list was just reversed, so it is stored in the opposite order from the
			// server's.
			user.setVisitorlist(JsonUtils.parse2VisitorList(new JSONObject(
					data).getString("visitor")));
			user.setGiftlist(JsonUtils.parse2GiftList(new JSONObject(data)
					.getString("gift")));

		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

		// Runs even after a JSONException. It may cache a user whose lists were only partly
		// filled, or the previous user if data was unreadable. It keys the file by the current
		// token, not one from this response.
		writeCachedUserInfo(getToken(), user);
	}

	/**
	 * 搜索好友
	 * 
	 * @param aq
	 * @param keywords
	 *                关键字
	 * @param l
	 */
	public void searchFriends(AQuery aq, String keywords,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("search", keywords);
		// Sends the keyword under search, with a LoadingDialog while results load.
		MAQuery.getInstance().ajax(false, aq,
				URL + "easemob_search", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l).progress(
						new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));
	}

	/**
	 * 删除好友
	 * 
	 * @param aq
	 * @param usercode
	 * @param l
	 */
	public void delFriend(AQuery aq, String usercode, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oruser", usercode);
		// Only the friend's account is sent.
		MAQuery.getInstance().ajax(false, aq,
				URL + "FriendsDell", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 加好友------easeuser格式
	 * 
	 * @param aq
	 * @param usercode
	 *                用户账号
	 * @param content
	 *                格式化提交的json串
	 * @param l
	 */
	public void addFriend(AQuery aq, String usercode, String content,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("oruser", usercode);

		// content is a JSON string the caller formats. addFriend, refuseFriend and agreeFriend
		// send the same two fields and differ only in endpoint.
		MAQuery.getInstance().ajax(false, aq,
				URL + "easejpush_rest", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 拒绝接口------easeuser格式
	 * 
	 * @param aq
	 * @param usercode
	 * @param content
	 *                格式化提交的json串
	 * @param l
	 */
	public void refuseFriend(AQuery aq, String usercode, String content,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("oruser", usercode);
		// Same content and oruser pair as addFriend, posted to easejpush_fare.
		MAQuery.getInstance().ajax(false, aq,
				URL + "easejpush_fare", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 同意加好友
	 * 
	 * @param aq
	 * @param usercode
	 * @param l
	 */
	public void agreeFriend(AQuery aq, String usercode, String content,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("oruser", usercode);
		// Same content and oruser pair, posted to easejpush_agre.
		MAQuery.getInstance().ajax(false, aq,
				URL + "easejpush_agre", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取活动详情
	 * 
	 * @param aq
	 * @param id
	 *                活动ID
	 * @param l
	 */
	public void requstPartyDetail(AQuery aq, String id,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Fetches party details by id from echotype.
		MAQuery.getInstance().ajax(false, aq, URL + "echotype",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 邀请参加活动
	 * 
	 * @param aq
	 * @param usercode
	 *                被邀请人账号
	 * @param l
	 */
	public void inviteAct(AQuery aq, String usercode, OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oruser", usercode);
		// Only the invitee's account is sent.
		MAQuery.getInstance().ajax(false, aq,
				URL + "invite_activities", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 商家注册 :
	 */

	public void registerBusiness(AQuery aq, String dist_truename,
			String dist_tel, String address, String dist_info, String other_tel,
			String sf_code, String yy_btime, String yy_etime, String bus,
			String dist_type, String dist_name, String city,
			String dist_tel_dm, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("dist_truename", dist_truename);
		params.put("dist_tel", dist_tel);
		params.put("address", address);
		params.put("dist_info", dist_info);
		params.put("other_tel", other_tel);
		params.put("sf_code", sf_code);
		params.put("yy_btime", yy_btime);
		params.put("yy_etime", yy_etime);
		params.put("bus", bus);
		params.put("dist_type", dist_type);
		params.put("dist_name", dist_name);
		params.put("city", city);
		params.put("dist_tel_dm", dist_tel_dm);

		// All thirteen fields go out as the caller's strings without any checks here, with a
		// LoadingDialog attached.
		MAQuery.getInstance().ajax(false, aq, URL + "dist_get",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l).progress(new LoadingDialog(aq
								.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 商家广告 :
	 */

	public static void submitBusinessAdPic(AQuery aq,
			ArrayList<File> filelist, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Static, unlike the other request methods, and the only call here that passes true as
		// MAQuery's first argument. The whole file list is sent through ajaxWithFiles with an
		// empty field map.
		MAQuery.getInstance().ajaxWithFiles(true, aq, URL + "dist_img",
				params, filelist, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));

	}

	/**
	 * 商家注册网站信息 :
	 */
	public void getBusinessWebInfo(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Empty parameter map, posted to dist_info.
		MAQuery.getInstance().ajax(false, aq, URL + "dist_info",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 专属链接
	 * 
	 * @param aq
	 * @param l
	 */
	public void exclusiveConnection(AQuery aq, OnResultReturnListener l)
	{
		// Empty parameter map, posted to dist_url.
		HashMap<String, Object> params = new HashMap<String, Object>();

		// 发送
		MAQuery.getInstance().ajax(false, aq, URL + "dist_url",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 商家查询状态
	 */
	public void getBusinessState(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Empty parameter map, posted to dist.
		MAQuery.getInstance().ajax(false, aq, URL + "dist", params,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取圈子背景图主题
	 */

	public void getThemeList(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, posted to space_background_list.
		MAQuery.getInstance().ajax(false, aq,
				URL + "space_background_list", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取今日推荐
	 */
	public void todayGroup(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, posted to newgroup.
		MAQuery.getInstance().ajax(false, aq, URL + "newgroup",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 自定义主题提交
	 * 
	 * @param aq
	 */
	public void uploadTheme(AQuery aq, OnResultReturnListener l, String id,
			File themeFile)
	{
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("id", id);
		// Sends id together with the theme image file, with a LoadingDialog attached.
		MAQuery.getInstance().ajaxWithFile(false, aq,
				URL + "space_background", params, themeFile,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(), l)
						.progress(new LoadingDialog(aq.getContext(),
								R.style.loading_dialog)));
	}

	/**
	 * 创建圈子：群组名称、群组描述、是否公开、是否经过审批、群主、群组经纬度及圈子图片
	 */
	public void GroupInfoSave(AQuery aq, String groupname, String desc,
			Boolean isPublic, Boolean approval, String owner, String lon,
			String lat, File file, OnResultReturnListener l)
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupname", groupname);
		params.put("desc", desc);
		// isPublic and approval go into the map as Boolean objects under public and approval.
		params.put("public", isPublic);
		params.put("approval", approval);
		params.put("owner", owner);
		params.put("lon", lon); // 群组经度
		params.put("lat", lat); // 群组纬度
		// The group picture travels through ajaxWithFile along with the fields.
		MAQuery.getInstance().ajaxWithFile(false, aq,
				URL + "easemob_addchatgroups", params, file,
				JSONObject.class, new MAjaxCallback<JSONObject>(aq.getContext(), l).progress(new LoadingDialog(aq
						.getContext(), R.style.loading_dialog)));
	}

	/**
	 * 第三方登录
	 * 
	 * @param aq
	 * @param type
	 *                3当前手机信息分类
	 * @param openId
	 *                微信openid,qq=openkey,sina=uid
	 * @param accessToken
	 *                微信access token, QQ & SINA 空传
	 * @param l
	 */
	public void thirdLogin(AQuery aq, String type, String openId,
			String accessToken, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// accessToken is sent under tokens and openId under open. Per the doc comment, QQ and Sina
		// pass the token empty.
		params.put("tokens", accessToken);
		params.put("open", openId);

		MAQuery.getInstance().ajax(false, aq, URL + "neworreg",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 读取推荐圈子缓存
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static LinkedList<BestGroupInfo> readCachedBestGroupInfo()
	{
		// Each account gets its own file, named by the Base64 of its user code plus bestgroupInfo.
		// getUserInstance must not be null here.
		File file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
				.getUser() + "bestgroupInfo"));
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(new FileInputStream(file));
			// An unchecked cast. A file holding a different list type fails only when its elements
			// are used.
			return (LinkedList<BestGroupInfo>) ois.readObject();
		}
		catch (Exception e)
		{
			// Any failure gives null, whether the file is missing on first use or a class no
			// longer deserializes. Callers must treat null as having no cache.
			return null;
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}

	/**
	 * 缓存推荐圈子
	 */
	public static void writeCachedBestGroupInfo(
			LinkedList<BestGroupInfo> bestGroupList)
	{

		File file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
				.getUser() + "bestgroupInfo"));
		ObjectOutputStream oos = null;
		try
		{
			// FileOutputStream truncates and rewrites the file on every call. Errors are
			// swallowed, so a failed write is silent.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(bestGroupList);
		}
		catch (Exception ignore)
		{
		}
		finally
		{
			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}

	/**
	 * 读取附近圈子缓存
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static LinkedList<RoundGroup> readCachedRoundGroupInfo()
	{
		// Same naming scheme as the best-group cache, with the suffix roundgroupInfo.
		File file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
				.getUser() + "roundgroupInfo"));
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(new FileInputStream(file));
			return (LinkedList<RoundGroup>) ois.readObject();
		}
		catch (Exception e)
		{
			// A missing or unreadable file returns null, the same way as readCachedBestGroupInfo.
			return null;
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}

	/**
	 * 缓存附近圈子
	 */
	public static void writeCachedRoundGroupInfo(
			LinkedList<RoundGroup> roundGroupList)
	{

		File file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
				.getUser() + "roundgroupInfo"));
		ObjectOutputStream oos = null;
		try
		{
			// Rewrites the whole file each call, and a failure is silent.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(roundGroupList);
		}
		catch (Exception ignore)
		{
		}
		finally
		{
			if (oos != null)
			{
				try
				{
					oos.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}

	/**
	 * 读取缓存个人信息文件使用
	 * 
	 * @return
	 */
	public static User readCachedUserInfo(String userCode)
	{
		// The name is the Base64 of "u" plus the code. getUserInstance and setUserMain both pass
		// the token as the code, so token abc maps to getBase64("uabc"), which is dWFiYw==.
		File file = new File(FileUtils.getCaches(), getBase64("u" + userCode));
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(new FileInputStream(file));
			// Returns null for a missing file or a failed read. getUserInstance then retries on
			// its next call.
			return (User) ois.readObject();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}

	/**
	 * 缓存个人信息使用
	 * 
	 * @param userCode
	 * @param u
	 */
	public void writeCachedUserInfo(final String userCode, final User u)
	{

		// 子线程执行文件写操作
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on its own thread, so the method returns before the file is written. A read
				// made right afterwards may still see the older file.
				File file = new File(FileUtils.getCaches(), getBase64("u" + userCode));
				ObjectOutputStream oos = null;
				try
				{
					oos = new ObjectOutputStream(new FileOutputStream(file));
					oos.writeObject(u);
				}
				catch (Exception ignore)
				{
				}
				finally
				{
					if (oos != null)
					{
						try
						{
							oos.close();
						}
						catch (IOException ignore)
						{
						}
					}
				}
			}
		}).start();

	}

	public static String getBase64(String s)
	{
		byte[] b = null;
		String result = null;
		try
		{
			// UTF-8 support is required on every Java platform, so the null result below is not
			// reached in practice.
			b = s.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		if (b != null)
		{
			// The encoded string becomes the cache file name, so the same key always maps to the
			// same file.
			result = new BASE64Encoder().encode(b);
		}
		return result;
	}

	/**
	 * 实例化广播
	 */
	private void initConnectionReceiver()
	{
		// The receiver only looks up mobile and Wi-Fi connection info. It updates no field of this
		// class.
		connectionReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// 只查询网络状态，不做其他处理
				ConnectivityManager connectMgr = (ConnectivityManager) Global.this
						.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& wifiNetInfo != null)
				{
					wifiNetInfo.isConnected();
				}
			}
		};

		// 实例化意图过滤器并设置要过滤的广播
		IntentFilter intentFilter = new IntentFilter();
		// Registered on the Application during onCreate, so it stays registered for the life of
		// the process.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// 注册广播
		registerReceiver(connectionReceiver, intentFilter);

	}

	/**
	 * 读取列表缓存
	 * 
	 * @param type
	 *                1、2附近/3、4、5动态
	 * @param sample
	 */
	@SuppressWarnings("unchecked")
	public <T> LinkedList<T> readCachedList(int type, T sample)
	{
		// 判断是哪一种分类进行查询
		File file = null;
		// Types 1 and 2 pick the two near caches, and 3 to 5 pick the three dynamic caches, all
		// per user. For example, type 4 for user code 10 reads getBase64("10dynamic2").
		switch (type)
		{
			case 1:
				file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
						.getUser() + "near1"));
				break;
			case 2:
				file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
						.getUser() + "near2"));
				break;
			case 3:
				file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
						.getUser() + "dynamic1"));
				break;
			case 4:
				file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
						.getUser() + "dynamic2"));
				break;
			case 5:
				file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
						.getUser() + "dynamic3"));
				break;
			default:
				// Any other type returns null without touching the disk.
				return null;
		}
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(new FileInputStream(file));
			// Unchecked cast to the caller's element type.
			return (LinkedList<T>) ois.readObject();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}
	}

	/**
	 * 写入列表缓存
	 * 
	 * @param type
	 *                1、2附近/3、4、5动态
	 * @param list
	 */
	public <T> void writeCachedList(int type, final LinkedList<T> list)
	{
		// A null list writes nothing and leaves any older cache file in place.
		if (list != null)
		{
			File file = null;
			// 判断是要缓存什么类型，然后再确定那路径
			switch (type)
			{
				case 1:
					file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
							.getUser() + "near1"));
					break;
				case 2:
					file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
							.getUser() + "near2"));
					break;
				case 3:
					file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
							.getUser() + "dynamic1"));
					break;
				case 4:
					file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
							.getUser() + "dynamic2"));
					break;
				case 5:
					file = new File(FileUtils.getCaches(), getBase64(getUserInstance()
							.getUser() + "dynamic3"));
					break;
				default:
					// An unknown type returns without writing, mirroring readCachedList's default.
					return;
			}
			ObjectOutputStream oos = null;
			try
			{
				oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(list);
			}
			catch (Exception ignore)
			{
			}
			finally
			{
				if (oos != null)
				{
					try
					{
						oos.close();
					}
					catch (IOException e)
					{
						// A close failure is printed, unlike the silent write errors above.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * [检查更新]
	 */
	public void checkUpdate()
	{
		// The last successful check time is kept in preferences, so the six-hour gate holds across
		// restarts.
		final Long lastTime = SharedPreferencesUtils.readCheckTime(this);
		final Long nowTime = System.currentTimeMillis();
		// 距上次检查超过6小时才再次检查
		if (nowTime - lastTime > 21600000L)
		{
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
			{
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo)
				{
					switch (updateStatus)
					{
						case 0:
						case 6:
						case 7:
							// Only statuses 0, 6 and 7 show the dialog and store the check time.
							// For any other status the stored time stays unchanged, so the next
							// checkUpdate call asks again at once.
							UmengUpdateAgent.showUpdateDialog(
									Global.getInstance(), updateInfo);
							SharedPreferencesUtils.keepCheckTime(
									Global.getInstance(),
									System.currentTimeMillis());
							break;
					}

				}
			});
		}
	}

	/************************************* 逻辑处理 *****************************************/

	/**
	 * 环信连接状态监听
	 */
	class MyConnectionListener implements ConnectionListener
	{

		@Override
		public void onReConnecting()
		{

		}

		@Override
		public void onReConnected()
		{

		}

		@Override
		public void onDisConnected(String errorString)
		{
			// Only a disconnect whose error text contains conflict reacts. Every other reason, and
			// every other callback here, does nothing.
			if (errorString != null && errorString.contains("conflict"))
			{
				// 用户帐号在其他设备登陆运行，弹出提示然后退出activity
				Intent intent = new Intent(applicationContext, MainActivity.class);
				// NEW_TASK is required because the activity is started from the Application
				// context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			}

		}

		@Override
		public void onConnecting(String progress)
		{

		}

		@Override
		public void onConnected()
		{

		}

	}

	/**
	 * 获取商城礼包信息列表
	 * 
	 * @param aq
	 * @param lmt
	 *                索引起始位子
	 * @param l
	 */
	public void getTtqjhBusinessBundle(AQuery aq, String lmt,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// This list request sends package_ls "1" with lmt. getTtqjhBusinessBundleDetail hits the
		// same endpoint with package "1" and an id instead.
		params.put("package_ls", "1");
		params.put("lmt", lmt);
		MAQuery.getInstance().ajax(false, aq,
				URL + "distributor_package", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 动态点赞
	 * 
	 * @param aq
	 * @param commentId
	 *                动态id
	 * @param l
	 */
	public void getDynamicPraise(AQuery aq, String commentId,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The only method here that puts the token into the params itself. It reads the token
		// through getToken, so it falls back to preferences.
		params.put("token", getToken());
		params.put("id", commentId);
		MAQuery.getInstance().ajax(false, aq,
				URL + "DynamicPraise", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 根据Id查询商城礼包详细信息
	 * 
	 * @param aq
	 * @param package_id
	 *                礼包id
	 * @param l
	 */
	public void getTtqjhBusinessBundleDetail(AQuery aq, String package_id,
			OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("package", "1");
		// Shares distributor_package with the list request. The server gets package "1" and the
		// bundle id instead of package_ls and lmt.
		params.put("id", package_id);
		MAQuery.getInstance().ajax(false, aq,
				URL + "distributor_package", params, JSONObject.class,
				new MAjaxCallback<JSONObject>(aq.getContext(), l));
	}

	/**
	 * 获取商城广告图
	 * 
	 * @param aq
	 * @param l
	 */
	public void getAdPics(AQuery aq, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Empty parameter map, posted to adpic.
		MAQuery.getInstance().ajax(false, aq, URL + "adpic",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

	/**
	 * 查询活动是否可以多次参与
	 * 
	 * @param aq
	 * @param partyId
	 *                活动id
	 */
	public void partyState(AQuery aq, String partyId, OnResultReturnListener l)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends the party under activities_id, not id as the other party requests do.
		params.put("activities_id", partyId);

		MAQuery.getInstance().ajax(false, aq, URL + "state",
				params, JSONObject.class, new MAjaxCallback<JSONObject>(
						aq.getContext(), l));
	}

}
