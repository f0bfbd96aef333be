/*
 * Shows the alarm message list inside a pull-to-refresh view. The list is loaded through
 * AlarmHelper.queryAlarmList, whose callbacks replace the adapter data and close the refresh
 * header via stopRefresh. It reloads on pull-down, when the fragment becomes visible again, and
 * when a search returns to onActivityResult, which narrows the query to one device and a time
 * range. A long press switches the shared mode to Edit, where row taps go to the adapter and the
 * adapter reports its selection back through onItemSelected for batch delete. In Normal mode a tap
 * resolves the message's channel and opens PreviewFragment.
 */
package com.qualano.eyehd.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.qualano.eyehd.widget.XRefreshView.XRefreshView;
import com.qualano.eyehd.widget.XRefreshView.listener.OnBottomLoadMoreTime;
import com.qualano.eyehd.widget.XRefreshView.listener.OnTopRefreshTime;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <h1>告警信息表fragment</h1>
 *
 */
public class AlarmMsgFragment extends BaseFrg implements View.OnClickListener, OnItemSelectorListener, MainActivity.OnContentShowCompletedListener {
    private StickyListHeadersListView lvAlarmInfo;
    private AlarmFragment parent;
    private AlarmInfoAdapter adapter;
    /**
     * Current list mode; the adapter is constructed with it and every click handler branches on
     * it, so onCreateView sets it to Normal before initView.
     */
    public Mode mode;
    private View mView;
    private ImageView ivDelete;
    private Date startDate;
    public Date_Time startTime;
    public Date_Time endTime;
    private Date endDate;
    public Date_Time start = new Date_Time();
    /**
     * Rows shown by the adapter; each load points this field at the list the callback delivers
     * instead of copying into it.
     */
    private List<MessageInfo> alarmList = new ArrayList<>();
    private XRefreshView outRefreshView;
    /**
     * True only after a full onSuccess load; isBottom uses it to refuse load-more once everything
     * has arrived.
     */
    private boolean isAllLoad = false;
    /**
     * Row count last reported by the list's onScroll; isBottom uses it to tell when the final row
     * is visible.
     */
    private int mTotalItemCount;
    private int requestCode = 0xCA;
    /**
     * When true, the next stopRefresh only clears this flag and leaves the header refresh open;
     * onActivityResult sets it before starting a search refresh.
     */
    private boolean noStop = false;
    private MainActivity activity;
    /**
     * Rows picked in Edit mode, replaced wholesale by the adapter via onItemSelected; the delete
     * button does nothing while it is empty.
     */
    private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_alarm_msg, null);
        activity = (MainActivity) getActivity();
        initAppTitle(mView, getString(R.string.alarm_msg), 14);
        this.mode = Mode.Normal;
        initView();
        initTime();
        // Registers for onShowCompleted, whose body here is empty.
        activity.setOnContentShowCompletedListener(this);
        return this.mView;
    }

    @Override
    public void onShowCompleted() {
    }

    /**
     * Reloads the list for a device id, time span and type; the refresh and show-again paths pass
     * "", nulls and 0. isAllLoad is cleared first so load-more stays possible until a full
     * onSuccess arrives.
     */
    private void getAlarmInfo(String devId, Date_Time startTime, Date_Time endTime, int type) {
        isAllLoad = false;
        AlarmInfo info = new AlarmInfo(devId, startTime, endTime, type);
        LogUtils.i("getAlarmInfo");
        AlarmHelper.getInstance().queryAlarmList(info, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                isAllLoad = true;
                LogUtils.i("data != null " + (result != null));
                // A null result skips everything here, including stopRefresh.
                if (result != null) {
                    // clear empties the list object the adapter was last given, and then the field
                    // is pointed at the new result.
                    alarmList.clear();
                    alarmList = (List<MessageInfo>) result;
                    LogUtils.i("data.size= " + alarmList.size());
                    adapter.setData(alarmList);
                    adapter.notifyDataSetChanged();
                    // Reset so that the stopRefresh below always closes the header, even right
                    // after a search set noStop.
                    noStop = false;
                    LogUtils.e("onSuccess");
                    stopRefresh();
                }
            }

            @Override
            public void onHalfLoad(Object result) {
                super.onHalfLoad(result);
                LogUtils.e("onHalfLoad");
                // A partial batch leaves isAllLoad false and does not touch noStop, so after a
                // search the first half load keeps the header open; a later onSuccess,
                // onLittleData or onFail resets the flag and closes it.
                isAllLoad = false;
                long endT = System.currentTimeMillis();
                LogUtils.d("onHalfLoad current = " + endT);
                if (result != null) {
                    alarmList.clear();
                    alarmList = (List<MessageInfo>) result;
                    adapter.setData(alarmList);
                    adapter.notifyDataSetChanged();
                }
                stopRefresh();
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
                stopRefresh();
            }

            @Override
            public void onFail() {
                super.onFail();
                // getString throws IllegalStateException once the fragment is detached, so the
                // toast is guarded and the list is still emptied below.
                try {
                    toast(getString(R.string.nodataerro));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the list is emptied and the adapter reset, so rows from an earlier
                // query do not stay on screen.
                alarmList.clear();
                adapter.clear();
                adapter.setData(alarmList);
                adapter.notifyDataSetChanged();
                noStop = false;
                stopRefresh();
            }
        }, getActivity().getApplicationContext(), false);
    }

    /**
     * Closes the pull-down header unless noStop defers it once. The header's last refresh time is
     * saved in Constants so that restoreLastRefreshTime in initView shows it on the next instance.
     * A running load-more is stopped either way.
     */
    public void stopRefresh() {
        LogUtils.e("stopRefresh ");
        if (noStop) {
            noStop = false;
        } else {
            outRefreshView.clearOffset();
            outRefreshView.stopRefresh();
            Constants.AlarmInfoLastRefreshTime = outRefreshView.getLastRefreshTime();
        }
        if (outRefreshView.mPullLoading) {
            outRefreshView.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Hiding only forwards to onPause; becoming visible again reloads with the same unfiltered
        // arguments that pull-down refresh uses.
        if (hidden) {
            onPause();
        } else {
            getAlarmInfo("", null, null, 0);
            onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this fragment's requestCode that carries data is handled. Its extras
        // hold the search form's start and end strings, a fileType and the selected devices.
        if (requestCode == this.requestCode && data != null) {
            // Set before startRefresh so that the header opened here survives one stopRefresh
            // call.
            noStop = true;
            startDate = Utils.strToDate(data.getStringExtra("startTime"));
            endDate = Utils.strToDate(data.getStringExtra("endTime"));
            startTime = new Date_Time();
            endTime = new Date_Time();
            int type = data.getIntExtra("fileType",0);
            date2Date_Time(startDate, startTime);
            date2Date_Time(endDate, endTime);
            List<Device> result = (List<Device>) data.getSerializableExtra("selectedDevices");
            // Only the first selected device is queried.
            Device device = result.get(0);
            outRefreshView.startRefresh(false);
            getAlarmInfo(device.getDeviceId(), startTime, endTime, type);
        }
    }

    //Date to Date_Time
    public void date2Date_Time(Date date, Date_Time date_Time) {
        // Copies the fields of date, read in the default time zone, into date_Time in place. The
        // month gets +1 because Calendar.MONTH counts from 0, so January arrives as 0 and is
        // stored as 1.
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

    /**
     * Gives startTime a fresh value with hour, minute and second at zero; its other fields keep
     * Date_Time's defaults. onDestroyView nulls it, and this runs again on the next onCreateView.
     */
    private void initTime() {
        startTime = new Date_Time();
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;
    }


    private void initView() {
        outRefreshView = (XRefreshView) mView.findViewById(R.id.out_refreshview);
        // This listener is replaced later in this method by the confirm-dialog listener, so clicks
        // on ivDeleteAll never reach onClick.
        ivDeleteAll.setOnClickListener(this);
        lvAlarmInfo = (StickyListHeadersListView) this.mView.findViewById(R.id.lv_alarm);
        ivSearch = (ImageView) mView.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setOnClickListener(this);
        ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        adapter = new AlarmInfoAdapter(getActivity(), alarmList, this.mode);
        lvAlarmInfo.setAdapter(adapter);
        lvAlarmInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In Edit mode the long press is not consumed. In Normal mode it registers this
                // fragment for selection callbacks, enters Edit and passes the pressed row to
                // handleClick. Both Normal and any other mode return true, so no plain click
                // follows.
                boolean handled;
                if (mode == Mode.Edit) {
                    handled = false;
                } else {
                    if (mode == Mode.Normal) {
                        adapter.setOnItemSelectorListener(AlarmMsgFragment.this);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In Edit mode a tap goes to adapter.handleClick; in Normal mode it opens preview
                // for the message's channel.
                if (mode == Mode.Edit) {
                    adapter.handleClick(position);
                } else if (mode == Mode.Normal) {
                    Device dev = new Device();
                    MessageInfo info = adapter.getItem(position);
                    String devName = info.getName();
                    // The channel id comes from a name match across all device channel lists, and
                    // its parent from a second scan by that id; a name with no match gives null
                    // for both.
                    String devId = getDeviceIdByName(devName);
                    String devParentId = getDeviceParentId(devId);
                    dev.setDeviceId(devId);
                    dev.setParentDevId(devParentId);
                    // Nothing happens unless deviceMap holds that channel id.
                    boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
                    if (isContains) {
                        dev.setDevicename(devName);
                        if (activity == null) {
                            activity = (MainActivity) getActivity();
                        }
                        ArrayList<Device> deviceList = new ArrayList<>();
                        deviceList.add(dev);
                        // The shared static preview list is set to hold just this channel.
                        Constants.toPreviewDeviceList = deviceList;
                        String alarm = DbService.getInstance(getActivity()).getAlarm(info.getAlarmId());
                        // The alarm id is added to DbService only when getAlarm finds no entry,
                        // and the adapter is then redrawn.
                        if (alarm == null) {
                            DbService.getInstance(getActivity()).addAlarm(info.getAlarmId());
                            adapter.notifyDataSetChanged();
                        }
                        BaseFrg frg = new PreviewFragment();
                        Constants.isInAlarmMode = false;
                        Constants.isFromAlarmOrDeviceBrg = true;
                        activity.switchPreviewFragment(frg);
                    }
                }
            }
        });
        outRefreshView.setPullLoadEnable(false);
        outRefreshView.restoreLastRefreshTime(Constants.AlarmInfoLastRefreshTime);
        outRefreshView.setAutoRefresh(true);
        outRefreshView.setOnTopRefreshTime(new OnTopRefreshTime() {
            @Override
            public boolean isTop() {
                // Pull-down is allowed only while the first row is visible.
                return lvAlarmInfo.getFirstVisiblePosition() == 0;
            }
        });
        outRefreshView.setOnBottomLoadMoreTime(new OnBottomLoadMoreTime() {
            @Override
            public boolean isBottom() {
                // The bottom counts only while isAllLoad is false and the last visible position is
                // the final row; with 20 rows, that is position 19.
                return !isAllLoad && (lvAlarmInfo.getLastVisiblePosition() == (mTotalItemCount - 1));
            }
        });

        lvAlarmInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
            }
        });
        outRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-down reloads with unfiltered arguments, dropping any search device and
                // range.
                getAlarmInfo("", null, null, 0);
            }

            @Override
            public void onLoadMore() {
                // Fetches nothing; the Handler only stops the load-more indicator after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 刷新完成必须调用此方法停止加载
                        outRefreshView.stopLoadMore();
                    }
                }, 2000);

            }
        });

        ivDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete-all always asks first: only OK calls deleteAllInfo, and Cancel just
                // closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.resure_delete_all))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllInfo();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alertDialog.show();
            }

        });
    }

    private void deleteAllInfo() {
        // On success the adapter drops all rows and a toast confirms it; on failure only a toast
        // is shown.
        AlarmHelper.getInstance().deleteAllInfo(getActivity(), new LoadListenerImpl() {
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
     * Returns the id of the first channel, scanning each device in DeviceManager.dlist in order,
     * whose name equals devName. A device whose channel lookup throws DeviceException is logged
     * and skipped, and the labeled break leaves both loops at the first hit. The result is null
     * when no channel matches.
     */
    public String getDeviceIdByName(String devName) {
        String deviceId = null;
        OUT:
        for (Device device : DeviceManager.dlist) {
            try {
                List<Device> childList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
                if (childList == null) continue;
                for (Device child : childList) {
                    if (devName.equals(child.getDevicename())) {
                        deviceId = child.getDeviceId();
                        break OUT;
                    }
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    /**
     * Returns the id of the top-level device whose channel list holds childId; the first match
     * wins; null if none, as for a null childId (a message whose channel is gone).
     */
    public String getDeviceParentId(String childId) {
        String parentId = null;
        OUT:
        for (Device device : DeviceManager.dlist) {
            try {
                List<Device> childList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
                if (childList == null) continue;
                for (Device child : childList) {
                    if (child.getDeviceId().equals(childId)) {
                        parentId = device.getDeviceId();
                        break OUT;
                    }
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
        return parentId;
    }

    @Override
    public void onClick(View v) {
        // parent is fetched lazily from getParentFragment; only the search branch uses it.
        if (parent == null) {
            parent = (AlarmFragment) getParentFragment();
        }
        // Cancel leaves Edit mode and detaches the adapter's selection callback.
        if (v == ivFileEditCancel) {
            this.setMode(Mode.Normal);
            adapter.setOnItemSelectorListener(null);
        } else if (v == ivDelete) {
            // With no selection the delete button shows no dialog.
            if (mSelectedInfo == null || mSelectedInfo.size() == 0) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.resure_delete))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAlarmInfo();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            alertDialog.show();
        } else if (v == ivSearch) {
            parent.toSearchChannelFrg();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initTime recreates startTime on the next onCreateView, while endTime stays null until a
        // search result sets it.
        startTime = null;
        endTime = null;
    }

    private void deleteAlarmInfo() {
        // On success the same SparseArray passed to AlarmHelper is removed from the adapter;
        // failure handling is left to LoadListenerImpl.
        AlarmHelper.getInstance().deleteAlarmInfo(mSelectedInfo, new LoadListenerImpl(getActivity()) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                adapter.removeAlarmInfo(mSelectedInfo);
            }
        });
    }

    /**
     * Normal mode calls adapter.clear before the toolbar icons are swapped; the adapter learns the
     * new mode last, after the views are switched.
     */
    public void setMode(Mode mode) {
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
        // Edit mode shows only the delete icon and routes the cancel button to onClick.
        ivSearch.setVisibility(View.GONE);
        ivDelete.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.GONE);
        initAppTitle(mView, getString(R.string.alarmmanager_menu), 7);
        this.ivFileEditCancel.setOnClickListener(this);
    }

    public void showNormalMode() {
        ivSearch.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.VISIBLE);
        ivDelete.setVisibility(View.GONE);
        initAppTitle(mView, getString(R.string.alarmmanager_menu), 1);
    }

    @Override
    public void onItemSelected(int selected, Object list) {
        // The adapter hands over its selection as a SparseArray; the reference replaces
        // mSelectedInfo rather than being copied.
        mSelectedInfo = (SparseArray<MessageInfo>) list;
    }
}
