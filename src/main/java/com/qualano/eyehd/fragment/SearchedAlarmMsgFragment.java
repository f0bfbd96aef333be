/*
 * Shows the alarm messages found by a search for one device and time range, opens a message's
 * device in preview, and deletes selected or all listed messages. onResume reads the search bounds
 * and devices from the fragment arguments, converts the dates to Date_Time and starts an
 * asynchronous query whose callbacks swap the results into alarmList and the adapter. A long press
 * moves the list from Normal to Edit mode, where taps toggle selection in the adapter, which
 * reports the selection back through onItemSelected into mSelectedInfo. Each delete button asks
 * for confirmation first, and the adapter is trimmed only in a success callback.
 */
package com.qualano.eyehd.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.Player.Source.Date_Time;
import com.qualano.eyehd.R;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.adapter.AlarmInfoAdapter;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.app.BaseFrg;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.AlarmInfo;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.MessageInfo;
import com.qualano.eyehd.entity.Mode;
import com.qualano.eyehd.exception.DeviceException;
import com.qualano.eyehd.listener.OnItemSelectorListener;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.AlarmHelper;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.DeviceManager;
import com.qualano.eyehd.utils.LogUtils;
import com.qualano.eyehd.utils.Utils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SearchedAlarmMsgFragment extends BaseFrg implements View.OnClickListener,
		OnItemSelectorListener ,MainActivity.OnContentShowCompletedListener{
	
	/**
	 * Filled by onResume from the arguments on every resume and set to null in onDestroyView.
	 */
	public Date_Time startTime, endTime;
	private Date startDate;
	private Date endDate;
	private StickyListHeadersListView lvAlarmInfo;
	private AlarmInfoAdapter adapter;
	public Mode mode;
	private AlarmFragment parent;
	private View mView;
	public Date_Time start = new Date_Time();
	private MainActivity activity;
	/**
	 * Each query callback replaces this reference rather than filling it, so the adapter only sees
	 * new results through setData; the empty list created here is the one given to the adapter
	 * constructor.
	 */
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	private ImageView ivDelete;
	private int mTotalItemCount;
	/**
	 * False while a query is running or has only partly delivered; set to true once onSuccess
	 * arrives.
	 */
	private boolean isAllLoad = false;
	private int requestCode = 200 + 2;
	private boolean noStop = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_searched_alarm_msg, null);
		activity = (MainActivity) getActivity();
		initAppTitle(mView, getString(R.string.search_result), 17);
		// Must be set before initView, because the adapter is constructed with this mode.
		mode = Mode.Normal;
		initView();
		// Runs after initView; onResume later assigns a fresh Date_Time to startTime, so these
		// zeroed fields last only until then.
		initTime();
		activity.setOnContentShowCompletedListener(this);
		return mView;
	}

	@Override
	public void onShowCompleted() {
			
	}
	
	
	private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<>();
	/**
	 * The query can answer more than once: onHalfLoad and onLittleData hand over partial or small
	 * results, and onSuccess the full list. Each of these callbacks swaps the new list into the
	 * adapter.
	 */
	private void getAlarmInfo(String devId, Date_Time startTime,
			Date_Time endTime, int type) {
		isAllLoad = false;
		AlarmInfo info = new AlarmInfo(devId, startTime, endTime, type);
		LogUtils.i("getAlarmInfo");
		AlarmHelper.getInstance().queryAlarmList(info,
				new LoadListenerImpl() {
					@Override
					public void onSuccess(Object data) {
						super.onSuccess(data);
						isAllLoad = true;
						LogUtils.i("data != null " + (data != null));
						if (data != null) {
							// Empties the list the adapter currently holds before the reference is
							// replaced by the delivered one.
							alarmList.clear();
							alarmList = (List<MessageInfo>) data;
							LogUtils.i("data.size= "+alarmList.size());
							adapter.setData(alarmList);
							adapter.notifyDataSetChanged();
							noStop = false;
							LogUtils.e("onSuccess");
						}
					}

					@Override
					public void onHalfLoad(Object result) {
						super.onHalfLoad(result);
						LogUtils.e("onHalfLoad");
						isAllLoad = false;
						long endT = System.currentTimeMillis();
						LogUtils.d("onHalfLoad current = " + endT);
						if (result != null) {
							alarmList.clear();
							alarmList = (List<MessageInfo>) result;
							adapter.setData(alarmList);
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onLittleData(Object result) {
						super.onLittleData(result);
						LogUtils.e("onLittleData");
						long endT = System.currentTimeMillis();
						LogUtils.d("onLittleData current = " + endT);
						if (result != null) {
							alarmList.clear();
							alarmList = (List<MessageInfo>) result;
							adapter.setData(alarmList);
							adapter.notifyDataSetChanged();
						}
						noStop = false;
					}

					@Override
					public void onFail() {
						super.onFail();
						// getString throws if the fragment is no longer attached when the callback
						// arrives, so only the toast is guarded and the list is still emptied
						// below.
						try {
							toast(getString(R.string.nodataerro));
						} catch (Exception e) {
							e.printStackTrace();
						}
						alarmList.clear();
						adapter.clear();
						adapter.setData(alarmList);
						adapter.notifyDataSetChanged();
						noStop = false;
					}
				}, getActivity().getApplicationContext(), false);

	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		// The arguments must hold parseable "startTime" and "endTime" strings and a non-empty
		// "selectedDevices" list; "fileType" falls back to 0. Since this runs in onResume, the
		// query is repeated each time the fragment returns to the foreground.
		startDate = Utils.strToDate(bundle.getString("startTime"));
		endDate = Utils.strToDate(bundle.getString("endTime"));
		startTime = new Date_Time();
		endTime = new Date_Time();
		int type = bundle.getInt("fileType", 0);
		date2Date_Time(startDate, startTime);
		date2Date_Time(endDate, endTime);
		
		@SuppressWarnings("unchecked")
		List<Device> dev = (List<Device>) bundle.getSerializable("selectedDevices");
		// Only the first selected device is queried; an empty list throws here.
		Device device = dev.get(0);
		getAlarmInfo(device.getDeviceId(),startTime,endTime,type);
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onPause();
		} else {
			// Showing the fragment again first issues a query with an empty id and null times,
			// then onResume re-reads the arguments and issues the real query.
			getAlarmInfo("",null,null,0);
			onResume();
		}
	}

	/**
	 * Fills the caller's Date_Time in place from the default-zone Calendar. Calendar months are
	 * zero-based, so January, which Calendar reports as 0, is stored as 1.
	 */
	public void date2Date_Time(Date date, Date_Time date_Time) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);
		date_Time.year = (short) mCalendar.get(Calendar.YEAR);
		date_Time.month = (short) (mCalendar.get(Calendar.MONTH) + 1);
		date_Time.day = (byte) mCalendar.get(Calendar.DAY_OF_MONTH);
		date_Time.hour = (byte) mCalendar.get(Calendar.HOUR_OF_DAY);
		date_Time.minute = (byte) mCalendar.get(Calendar.MINUTE);
		date_Time.second = (byte) mCalendar.get(Calendar.SECOND);
		date_Time.minsecond = (byte) mCalendar.get(Calendar.MILLISECOND);
	}

	private void initTime() {
		startTime = new Date_Time();
		startTime.hour = 0;
		startTime.minute = 0;
		startTime.second = 0;
	}

	private void initView() {
		// ivDeleteAll is not declared in this class and is used before any lookup here, so it must
		// already be set when initView runs.
		ivDeleteAll.setOnClickListener(this);
		lvAlarmInfo = (StickyListHeadersListView) mView
				.findViewById(R.id.lv_alarm);

		ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
		ivDelete.setOnClickListener(this);
		adapter = new AlarmInfoAdapter(getActivity(), alarmList, mode);
		lvAlarmInfo.setAdapter(adapter);
		lvAlarmInfo
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// In Edit mode the long press returns false, so the ordinary item click
						// still fires and toggles selection; otherwise it returns true and
						// consumes the press so no click follows.
						boolean handled = false;
						if (mode == Mode.Edit) {
							handled = false;
						} else {
							if (mode == Mode.Normal) {
								// The listener is registered before entering Edit mode so the
								// selection made by the first handleClick is reported back.
								adapter.setOnItemSelectorListener(SearchedAlarmMsgFragment.this);

								setMode(Mode.Edit);
								adapter.handleClick(position);
							}
							handled = true;
						}
						return handled;
					}
				});

		lvAlarmInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mode == Mode.Edit) {
					adapter.handleClick(position);
				} else if (mode == Mode.Normal) {
					// A Normal tap resolves the channel id from the message's name and only
					// continues if that id is in AndroidApplication.deviceMap; otherwise nothing
					// happens.
					Device dev = new Device();
					MessageInfo info = adapter.getItem(position);
					String devName = info.getName();
					String devId = getDeviceIdByName(devName);
					dev.setDeviceId(devId);
					boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
					if (isContains) {
						dev.setDevicename(devName);
						// Records the alarm id in the database the first time the message is
						// opened, then refreshes the list.
						String alarm = DbService.getInstance(getActivity()).getAlarm(info.getAlarmId());
						if (alarm == null) {
							DbService.getInstance(getActivity()).addAlarm(info.getAlarmId());
							adapter.notifyDataSetChanged();
						}
						if (activity == null) {
							activity = (MainActivity) getActivity();
						}

						ArrayList<Device> deviceList = new ArrayList<Device>();
						deviceList.add(dev);
						// PreviewFragment receives its device list and flags through static fields
						// of Constants, so they are set before the switch.
						Constants.toPreviewDeviceList = deviceList;
						BaseFrg frg = new PreviewFragment();
						Constants.isInAlarmMode = false;
						Constants.isFromAlarmOrDeviceBrg = true;
						activity.switchPreviewFragment(frg);
					}

				}

			}
		});
		lvAlarmInfo.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mTotalItemCount = totalItemCount;

			}
		});
	}

	/**
	 * Removes every stored alarm message through AlarmHelper and empties the adapter only after a
	 * success callback.
	 */
	private void deleteAllInfo() {
		AlarmHelper.getInstance().deleteAllInfo(getActivity(),
				new LoadListenerImpl() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						adapter.removeAllInfo();
						toast(getString(R.string.delete_succeed));
					}

					@Override
					public void onFail() {
						super.onFail();
						toast(getString(R.string.delete_failed));
					}
				});

	}

	/**
	 * Scans every parent device in DeviceManager.dlist and its channel list, returning the id of
	 * the first channel whose name equals devName, or null if none matches. A DeviceException from
	 * one parent is printed and the scan continues with the next; with duplicate names the
	 * earliest match wins.
	 */
	public String getDeviceIdByName(String devName) {
		String s = null;
		Iterator<Device> iterator = DeviceManager.dlist.iterator();
		while (iterator.hasNext()) {
			// 父设备
			Device device = iterator.next();
			// 获取通道List
			List<Device> childList = null;
			try {
				childList = DeviceHelper.getInstance().getChanelList(device,
						null, null, new LoadListenerImpl());
				if (childList != null) {
					Iterator<Device> iter = childList.iterator();
					// 通道
					while (iter.hasNext()) {
						Device child = iter.next();
						if (devName.equals(child.getDevicename())) {
							s = child.getDeviceId();
							return s;
						} else {
							continue;
						}

					}
				} else {
					continue;
				}
			} catch (DeviceException e1) {
				e1.printStackTrace();
			}

		}
		return s;
	}

	@Override
	public void onClick(View v) {
		if (parent == null) {
			parent = (AlarmFragment) getParentFragment();
		}
		if (v == ivFileEditCancel) {
			setMode(Mode.Normal);
			adapter.setOnItemSelectorListener(null);
		} else if (v == ivDelete) {
			// With nothing selected no confirmation dialog is shown.
			if (mSelectedInfo == null || mSelectedInfo.size() == 0) {
				return;
			}

			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.resure_delete))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteAlarmInfo();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();
		} else if (v == ivDeleteAll) {
			// Delete-all is offered only when the search returned at least one message.
			if(alarmList != null && alarmList.size() != 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.resure_delete))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										delSearchedAlarmList();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).create();
				alertDialog.show();
			}
		}
	}

	private void delSearchedAlarmList() {
		// Only the messages listed here are deleted, not the account's others.
		SparseArray<MessageInfo> listed = new SparseArray<MessageInfo>();
		// Keys are list positions, so three listed messages become keys 0, 1 and 2, the same shape
		// the adapter reports for a selection.
		for (int i = 0; i < alarmList.size(); i++) {
			listed.put(i, alarmList.get(i));
		}
		AlarmHelper.getInstance().deleteAlarmInfo(listed,
				new LoadListenerImpl() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						// The adapter drops exactly the searched messages, and only after the
						// helper reports success.
						adapter.removeAlarmInfo(alarmList);
						toast(getString(R.string.delete_succeed));
					}

					@Override
					public void onFail() {
						super.onFail();
						toast(getString(R.string.delete_failed));
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		startTime = null;
		endTime = null;
	}
	private void deleteAlarmInfo() {
			// Only success is handled here; a failure is left to LoadListenerImpl, which is built
			// with the activity in this case.
			AlarmHelper.getInstance().deleteAlarmInfo(mSelectedInfo,
					new LoadListenerImpl(getActivity()) {
						@Override
						public void onSuccess(Object data) {
							super.onSuccess(data);
							adapter.removeAlarmInfo(mSelectedInfo);
						}
					});
	}

	/**
	 * 修改mode的值
	 * 
	 * @param mode
	 */
	public void setMode(Mode mode) {
		// The title and buttons are switched first and adapter.setMode is called last; entering
		// Normal also calls adapter.clear().
		this.mode = mode;
		if (mode == Mode.Normal) {
			adapter.clear();
			showNormalMode();
		} else {
			showEditMode();
		}
		adapter.setMode(mode);
	}

	public void showEditMode() {
		ivBack.setVisibility(View.GONE);
		ivDelete.setVisibility(View.VISIBLE);
		ivDeleteAll.setVisibility(View.GONE);
		initAppTitle(mView, getString(R.string.search_result), 7);
		// The cancel button's listener is attached on each entry to Edit mode; clicking it in
		// onClick returns to Normal and detaches the selection listener.
		ivFileEditCancel.setOnClickListener(this);
	}

	public void showNormalMode() {
		ivBack.setVisibility(View.VISIBLE);
		ivDeleteAll.setVisibility(View.VISIBLE);
		ivDelete.setVisibility(View.GONE);
		initAppTitle(mView, getString(R.string.search_result), 1);
	}

	@Override
	public void onItemSelected(int selected, Object list) {
		// The adapter reports its selection as a SparseArray of messages, which replaces the
		// previous selection used by deleteAlarmInfo.
		mSelectedInfo = (SparseArray<MessageInfo>) list;
	}
}
