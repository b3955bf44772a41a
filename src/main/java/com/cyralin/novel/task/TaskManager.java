/*
 * Tracks daily reward tasks identified by numeric codes and reports them to a server through
 * asynchronous Retrofit calls. isTaskAvailable decides eligibility from the local task table, and
 * reportTaskComplete posts a code and, depending on the server's result code, marks the task
 * finished, deletes its row, or updates the balance and shows a coin toast through onTaskRewarded.
 * Task 103 runs a countdown whose remaining milliseconds are saved to preferences on each tick and
 * on pause, so a later start the same day resumes it. Task 104 counts distinct chapter ids until
 * chapterLimit is reached. loadTaskConfig refreshes both limits, and the remaining methods send
 * share, read-time and read-record reports or keep per-day flags in preferences.
 */
package com.cyralin.novel.task;

import android.text.TextUtils;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.database.DatabaseManager;
import com.cyralin.novel.database.dao.TaskTableDao;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.ShareDoubleBean;
import com.cyralin.novel.bean.TaskCenterResponseBean;
import com.cyralin.novel.bean.TaskConfigBean;
import com.cyralin.novel.bean.TaskStatusBean;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.task.service.CountDownTimerService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LogUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.novellibrary.utils.date.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskManager {

	private long lastReadStartTime;
	private static TaskManager instance;
	/**
	 * Countdown length for task 103 in milliseconds: 30 * 60 * 1000 = 1,800,000, replaced by the
	 * cached or server value in loadTaskConfig.
	 */
	private int readTimeLimit = 30 * 60 * 1000;
	/**
	 * Number of distinct chapter ids needed to complete task 104; loadTaskConfig can overwrite it.
	 */
	private int chapterLimit = 10;
	private TaskTableDao taskTable;
	/**
	 * Current task-103 countdown; it stays null until startReadTimer creates one, so the methods
	 * that can run earlier check for null first.
	 */
	private CountDownTimerService timerService;

	/**
	 * Lazily creates the single shared instance; synchronized so that concurrent first calls
	 * cannot build two instances.
	 */
	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	private TaskManager() {
		// Looks up the DAO by its registered table name and casts it, so that key must map to a
		// TaskTableDao.
		taskTable = (TaskTableDao) DatabaseManager
				.getDao("task_table");
	}

	/**
	 * Reports task 101 only while isTaskAvailable allows it; claimTask106 and claimTask105 follow
	 * the same pattern for their codes.
	 */
	public void claimTask101() {
		if (TaskManager.getInstance().isTaskAvailable(101)) {
			TaskManager.getInstance().reportTaskComplete(101);
		}
	}

	public void claimTask106() {
		if (TaskManager.getInstance().isTaskAvailable(106)) {
			TaskManager.getInstance().reportTaskComplete(106);
		}
	}

	public void claimTask105() {
		if (TaskManager.getInstance().isTaskAvailable(105)) {
			TaskManager.getInstance().reportTaskComplete(105);
		}
	}

	/**
	 * Starts or resumes the task-103 reading countdown for a non-empty id. The remaining time
	 * comes from preferences, but it resets to readTimeLimit when the stored start date is not
	 * today, so progress carries over only within one day. Example: 600,000 ms saved earlier today
	 * resumes at 600,000, while the same value saved yesterday becomes 1,800,000 by default. A
	 * stored 0 means the countdown already ran out, so completion is reported instead of starting
	 * a timer.
	 */
	public void startReadTimer(String id) {
		if (TextUtils.isEmpty(id))
			return;
		TaskManager.getInstance().recordReadStart();
		TaskManager.getInstance().recordReadStart();
		if (TaskManager.getInstance().isTaskAvailable(103)) {
			long time = PreferenceHelper.getInstance()
					.getLong("task_reader_timer_time", readTimeLimit);
			boolean isToday = DateUtils.isToday(PreferenceHelper
					.getInstance().getLongOrZero("task_reader_date"));
			if (!isToday) {
				time = readTimeLimit;
				PreferenceHelper.getInstance().putLong("task_reader_timer_time", readTimeLimit);
			}
			if (time == 0) {
				TaskManager.getInstance().reportTaskComplete(103);
			} else {
				// The remaining time and the isToday flag go to the timer service; the date is
				// stamped afterwards so a later call the same day counts as resuming.
				timerService = CountDownTimerService.create(timerListener, time, isToday);
				PreferenceHelper.getInstance().putLong("task_reader_date", System.currentTimeMillis());
				syncTimerState();
				taskTable.markTaskStarted("103");
			}
		}
	}

	/**
	 * Maps the timer's state code to an action: 0 and 2 start it, 1 pauses it, and any other value
	 * leaves it alone. startReadTimer calls this right after creating the timer.
	 */
	private void syncTimerState() {
		if (timerService == null) {
			return;
		}
		switch (timerService.getState()) {
			case 0:
				timerService.start();
				break;
			case 1:
				timerService.pause();
				break;
			case 2:
				timerService.start();
				break;
			default:
				break;
		}
	}

	public void cancelTimer() {
		if (timerService != null) {
			timerService.stop();
		}
	}

	/**
	 * Saves the remaining milliseconds under the same key startReadTimer reads, so the next start
	 * today resumes from this point.
	 */
	public void pauseTimer() {
		if (timerService != null) {
			timerService.pause();
			PreferenceHelper.getInstance().putLong("task_reader_timer_time", timerService.getRemainingTime());
		}
	}

	/**
	 * Runs on every tick and saves the remaining time so progress survives a restart; at exactly
	 * zero it stops the timer and reports task 103. It reads timerService directly, relying on
	 * startReadTimer having assigned that field.
	 */
	private TickListener timerListener = new TickListener() {
		@Override
		public void onTick() {
			PreferenceHelper.getInstance().putLong("task_reader_timer_time", timerService.getRemainingTime());
			if (timerService.getRemainingTime() == 0) {
				cancelTimer();
				reportTaskComplete(103);
			}
		}
	};

	/**
	 * Counts the distinct chapter ids read toward task 104, using the list kept in ChapterCache. A
	 * repeated chapterId adds nothing. Once the list reaches chapterLimit, the task is reported
	 * and the list is emptied; otherwise the grown list is saved. Example: with a limit of 10 and
	 * nine stored ids, a new tenth id triggers the report, while rereading one of the nine just
	 * saves the same list.
	 */
	public void addChapterTask(String id, int chapterId) {
		if (TextUtils.isEmpty(id))
			return;
		if (TaskManager.getInstance().isTaskAvailable(104)) {
			List<Integer> list = ChapterCache.getInstance()
					.getReadChapterNums();
			// No list is stored yet, so a new one starts with this chapter.
			if (list == null) {
				list = new ArrayList<Integer>();
				list.add(chapterId);
			} else {
				if (!list.contains(chapterId)) {
					list.add(chapterId);
				}
			}
			if (list.size() >= chapterLimit) {
				TaskManager.getInstance().reportTaskComplete(104);
				clearChapterRecords();
			} else {
				ChapterCache.getInstance()
						.saveReadChapterNums(list);
			}
		}
	}

	/**
	 * Saves an empty list, so the next count for task 104 starts from zero.
	 */
	public void clearChapterRecords() {
		ChapterCache.getInstance().saveReadChapterNums(new ArrayList<Integer>());
	}

	/**
	 * Posts the task code with the device token. A result code of 401 marks the task finished
	 * locally, and 400 deletes its row. For any other code, an isComplete value of "1" updates the
	 * cached balance and passes amount and desc to onTaskRewarded. Network failures and
	 * unsuccessful HTTP responses change nothing locally.
	 */
	public void reportTaskComplete(final int type) {
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map params = DeviceInfo.getParamsWithoutUid();
		params.put("code", type + "");
		params.put("mf_token", DeviceInfo.getToken());
		Call<TaskCenterResponseBean> call = api.completeTask(ApiUrls.TASK_COMPLETE, params);
		call.enqueue(new Callback<TaskCenterResponseBean>() {
			@Override
			public void onResponse(Call<TaskCenterResponseBean> call, Response<TaskCenterResponseBean> response) {
				if (response.isSuccessful()) {
					TaskCenterResponseBean body = response.body();
					if (body != null && body.getCode() == 401) {
						if (taskTable != null) {
							taskTable.finishTask(type + "");
						}
					}
					if (body != null && body.getCode() == 400) {
						if (taskTable != null) {
							taskTable.deleteTask(type + "");
						}
					} else if (body != null && body.getData() != null && "1".equals(body.getData().getIsComplete())) {
						// 更新账户余额
						AccountManager.getInstance()
								.getAccountInfo().setBalance(body.getData().getBalance());
						onTaskRewarded(type, body.getData().getAmount() + "", body.getData().getDesc());
					}
				}
			}

			@Override
			public void onFailure(Call<TaskCenterResponseBean> call, Throwable t) {

			}
		});
	}

	/**
	 * Sends the share platform, link, type and content together with account id, app version,
	 * device model and token; the reply is not read.
	 */
	public void reportShare(String code, String link, String type, String content) {
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map<String, String> params = DeviceInfo.getParamsWithoutUid();
		params.put("platform", code);
		params.put("surl", link);
		params.put("btype", type);
		params.put("subtype", content);
		params.put("accid", AccountManager.getInstance().getAccountInfo()
				.getUid());
		params.put("appver", DeviceInfo.getAppVersionString());
		params.put("device", DeviceInfo.getDeviceModel());
		params.put("mf_token", DeviceInfo.getToken());
		Call<BaseBean> call = api.postShare(ApiUrls.SHARE_REPORT, params);
		call.enqueue(new Callback<BaseBean>() {
			@Override
			public void onResponse(Call<BaseBean> call,
			                       Response<BaseBean> response) {

			}

			@Override
			public void onFailure(Call<BaseBean> call, Throwable t) {

			}
		});
	}

	/**
	 * Reports a completed share identified by turnId; as in reportShare, the reply is ignored.
	 */
	public void reportShareSuccess(String turnId) {
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map<String, String> params = DeviceInfo.getParamsWithoutUid();
		params.put("accid", AccountManager.getInstance().getAccountInfo()
				.getUid());
		params.put("ver", DeviceInfo.getAppVersionString());
		params.put("device", DeviceInfo.getDeviceModel());
		params.put("mf_token", DeviceInfo.getToken());
		params.put("shareId", turnId);
		Call<BaseBean> call = api.postShare(ApiUrls.SHARE_SUCCESS, params);
		call.enqueue(new Callback<BaseBean>() {
			@Override
			public void onResponse(Call<BaseBean> call,
			                       Response<BaseBean> response) {

			}

			@Override
			public void onFailure(Call<BaseBean> call, Throwable t) {

			}
		});
	}

	/**
	 * First restores the limits cached by the last successful load, or keeps the field defaults
	 * when none are stored, then requests the server config. Each entry with status "-1" has its
	 * local row deleted. Entries 103 and 104 replace readTimeLimit and chapterLimit when
	 * conditionNum is positive and cache the result either way. Example: conditionNum 20 for code
	 * 103 gives 20 * 60 * 1000 = 1,200,000 ms.
	 */
	public void loadTaskConfig() {
		readTimeLimit = KeyValueStore.getInt(AppContextHolder.getContext(),
				"task_read_time", readTimeLimit);
		chapterLimit = KeyValueStore.getInt(AppContextHolder.getContext(),
				"task_chapter_times", chapterLimit);
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map<String, String> params = DeviceInfo.getParamsWithoutUid();
		Call<TaskConfigBean> call = api.getTaskConfig(ApiUrls.TASK_CONFIG, params);
		call.enqueue(new Callback<TaskConfigBean>() {
			@Override
			public void onResponse(Call<TaskConfigBean> call,
			                       Response<TaskConfigBean> response) {
				if (response.isSuccessful()) {
					TaskConfigBean body = response.body();
					if (body != null && body.getCode() == 200) {
						List<TaskConfigBean.DataBean> list = body.getData();
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								TaskConfigBean.DataBean config = list.get(i);
								if ("-1".equals(config.getStatus())) {
									if(taskTable!=null){
										taskTable.deleteTask(config.getCode() + "");
									}
								}
								if (config.getCode() == 103) {
									// A zero or negative conditionNum keeps the current limit but
									// still caches it.
									if (config.getConditionNum() > 0) {
										readTimeLimit = config.getConditionNum() * 60 * 1000;
									}
									KeyValueStore.putInt(AppContextHolder.getContext(),
											"task_read_time", readTimeLimit);
								} else if (config.getCode() == 104) {
									if (config.getConditionNum() > 0) {
										chapterLimit = config.getConditionNum();
									}
									KeyValueStore.putInt(AppContextHolder.getContext(),
											"task_chapter_times", chapterLimit);
								}
							}
						}
					}

				}
			}

			@Override
			public void onFailure(Call<TaskConfigBean> call, Throwable t) {

			}
		});
	}

	/**
	 * Sends turnId and the token; on a 200 result with data, the cached account balance is
	 * replaced by the returned balance as a string.
	 */
	public void submitTurnReward(String turnId) {
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map params = DeviceInfo.getParamsWithoutUid();
		params.put("turnId", turnId + "");
		params.put("mf_token", DeviceInfo.getToken());
		Call<ShareDoubleBean> call = api.shareDouble(ApiUrls.TASK_SHARE_DOUBLE, params);
		call.enqueue(new Callback<ShareDoubleBean>() {
			@Override
			public void onResponse(Call<ShareDoubleBean> call, Response<ShareDoubleBean> response) {
				ShareDoubleBean body = response.body();
				if (body != null && body.getData() != null && body.getCode() == 200) {
					AccountManager.getInstance().getAccountInfo().setBalance(body.getData().getBalance() + "");
				}
			}

			@Override
			public void onFailure(Call<ShareDoubleBean> call, Throwable t) {

			}
		});
	}

	/**
	 * A logged-out user gets false, and a missing row or finish type 0 gives true. With finish
	 * type 1, codes 103 to 106 become available again once endTime is no longer today, so they
	 * repeat daily. Other codes with type 1, and any other finish type, stay unavailable.
	 */
	public boolean isTaskAvailable(int type) {
		if (!DeviceInfo.isLoggedIn()) {
			return false;
		}
		TaskStatusBean item = taskTable.queryTask(type + "");
		if (item == null || item.taskFinishType == 0) {
			return true;
		} else if (item.taskFinishType == 1) {
			switch (type) {
				case 103:
				case 104:
				case 105:
				case 106:
					// 当天已结束的任务不可再做
					return !DateUtils.isToday(item.endTime);
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Shows the coin toast and marks the task finished for codes 103 to 106; any other code does
	 * nothing here, although reportTaskComplete has already updated the balance.
	 */
	public void onTaskRewarded(final int taskType, final String coins, final String desc) {
		if (taskType == 105) {
			//显示一个CoinToast
			ToastUtils.showTaskCoinToast(AppContextHolder.getContext(), coins, desc);
			taskTable.finishTask(taskType + "");
		} else if (taskType == 106) {
			taskTable.finishTask(taskType + "");
			//显示一个CoinToast
			ToastUtils.showTaskCoinToast(AppContextHolder.getContext(), coins, desc);
		} else if (taskType == 104) {
			ToastUtils.showTaskCoinToast(AppContextHolder.getContext(), coins, desc);
			taskTable.finishTask(taskType + "");
		} else if (taskType == 103) {
			ToastUtils.showTaskCoinToast(AppContextHolder.getContext(), coins, desc);
			taskTable.finishTask(taskType + "");
		}
	}

	/**
	 * Stamps the current time under the per-type key; isBookShelfTaskShown compares that stamp
	 * with today.
	 */
	public void markBookShelfTaskShown(int taskType) {
		PreferenceHelper.getInstance().putLong(bookShelfTaskKey(taskType), System.currentTimeMillis());
	}

	public String bookShelfTaskKey(int type) {
		return "book_shelf_task_show_" + type;
	}

	/**
	 * Returns true when the stored stamp is not from today, including when none was ever stored;
	 * after markBookShelfTaskShown it returns false for the rest of that day.
	 */
	public boolean isBookShelfTaskShown(int taskType) {
		return !DateUtils.isToday(PreferenceHelper.getInstance().getLongOrZero(bookShelfTaskKey(taskType)));
	}

	/**
	 * 记录开始阅读的时间
	 */
	public void recordReadStart() {
		// Cleared first so that a call while logged out leaves 0 instead of an earlier start time.
		lastReadStartTime = 0L;
		if (LoginUtils.isLoggedIn()) {
			lastReadStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Posts the read time for a book, with the current page sent as lastSectionRow; the outcome is
	 * only logged.
	 */
	public void reportReadTime(String bookId, String currentPage, long readTime) {
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map params = DeviceInfo.getParamsWithoutUid();
		params.put("bookId", bookId);
		params.put("lastSectionRow", currentPage);
		params.put("readTime", readTime + "");
		params.put("mf_token", DeviceInfo.getToken());
		Call<BaseBean> call = api.reportReadTime(ApiUrls.READ_TIME_REPORT, params);
		call.enqueue(new Callback<BaseBean>() {
			@Override
			public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
				// A missing body logs failure; a body that is not isSuccess logs nothing.
				if (response != null && response.body() != null) {
					if (response.body().isSuccess()) {
						LogUtils.logDebug("上报阅读时长OK了");
					}
				} else {
					LogUtils.logDebug("上报阅读时长失败了");
				}
			}

			@Override
			public void onFailure(Call<BaseBean> call, Throwable t) {
				LogUtils.logDebug("上报阅读时长失败了");
			}
		});
	}

	/**
	 * True when the VIP click stamp is from today; resetVipClick stores 0, so afterwards this
	 * returns false.
	 */
	public static boolean isVipClickToday() {
		return DateUtils.isToday(PreferenceHelper.getInstance().getLong("task_click_vip_time", 0));
	}

	public static void markVipClick() {
		PreferenceHelper.getInstance().putLong("task_click_vip_time", System.currentTimeMillis());
	}

	public static void resetVipClick() {
		PreferenceHelper.getInstance().putLong("task_click_vip_time", 0);
	}

	/**
	 * Uploads the section key last read in a book; as with reportReadTime, the result is only
	 * logged.
	 */
	public void uploadReadRecord(String bookId, String sectionKey) {
		ApiService api = ApiClient.createSyncService(ApiService.class);
		Map<String, String> params = DeviceInfo.getParamsWithoutUid();
		params.put("bookId", bookId);
		params.put("sectionKey", sectionKey);
		params.put("mf_token", DeviceInfo.getToken());
		Call<BaseBean> call = api.uploadReadRecord(ApiUrls.READ_RECORD_UPLOAD, params);
		call.enqueue(new Callback<BaseBean>() {
			@Override
			public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
				if (response != null && response.body() != null) {
					if (response.body().isSuccess()) {
						LogUtils.logDebug("上传阅读记录OK了");
					}
				} else {
					LogUtils.logDebug("上传阅读记录失败了");
				}
			}

			@Override
			public void onFailure(Call<BaseBean> call, Throwable t) {
				LogUtils.logDebug("上传阅读记录失败了");
			}
		});
	}
}
