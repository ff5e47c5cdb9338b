/*
 * Shows one device's recorded location trail for a chosen day on an AMap map. It adds a calendar
 * of days that have data, numbered markers, a scrubbable progress bar and timed playback. After
 * the map loads, onDeviceLoaded builds the calendar UI, and loadDates fills dateList from the
 * local database or from a background calendar request; refreshDateList then picks the newest day,
 * and loadDay fetches that day's points on a worker thread, falling back to stored rows. Worker
 * threads never touch views: they store results in fields and post Messages to dateHandler,
 * loadHandler or playbackHandler, which redraw on the main thread. drawTrack rebuilds the markers,
 * and markers, currentIndex, playing and playbackTask together hold the playback position shared
 * by the play button, the progress bar and the handlers.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.TraceListener;
import com.pridanor.together.listener.ProgressListener;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.FootCalendarResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.IconCache;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.DateList;
import com.pridanor.together.dao.Foot;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.DateListHelper;
import com.pridanor.together.dao.helper.FootHelper;
import com.pridanor.together.pkg.MarkerTag;
import com.pridanor.together.utils.CalendarAdapter;
import com.pridanor.together.utils.thread.StepThread;
import com.pridanor.together.utils.thread.ThreadExceptionHandler;
import com.pridanor.together.view.ExtendedListView;
import com.pridanor.together.view.MyProgressBar;
import com.pridanor.together.view.MySlidingDrawer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootPrintActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AMap.CancelableCallback, AMap.InfoWindowAdapter,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, TraceListener,
        ExtendedListView.OnPositionChangedListener {

    private ImageView footSetButton;

    private ImageView playButtonIcon;

    private MapView mapView;

    private GridView gridView;

    private Device device = null;

    /**
     * Markers for the day currently drawn, in the order drawTrack added them. The list index is
     * what playback, focusMarker and the progress bar treat as a position, so the list is cleared
     * whenever the map is redrawn.
     */
    public List<Marker> markers = new ArrayList<Marker>();

    /**
     * The day's points as received, or as read back from the database. drawTrack walks this array
     * from the last element to the first, and the settings dialog redraws from it without a new
     * request.
     */
    private GpsBean[] beans = null;

    /**
     * When true, every point with a location is drawn; when false, drawTrack skips points whose
     * locWay is 2. The settings checkbox holds the inverse of this value.
     */
    private boolean hideNoLbsMarkers = true;

    /**
     * Written by the loadFootPrints worker thread and read on the main thread by
     * handleRefreshResult, after the message arrives, to choose an error toast.
     */
    private FootPrintResponse footPrintResponse = null;

    /**
     * Toggled from the settings dialog; when true, drawTrack also adds a polyline through the
     * drawn points.
     */
    private boolean showPolyline = false;

    private String unusedText = "";

    private CalendarAdapter footPrintAdapter;

    /**
     * Position in markers of the marker that playback or the progress bar last focused. It is
     * reset to 0 whenever the last marker is reached, so the next play starts over.
     */
    private int currentIndex = 0;

    private Dialog settingsDialog = null;

    private TextView topTextView;

    public int selectedYear;

    public int selectedMonth;

    public int selectedDay;

    private ImageView headIconView;

    private TextView dateLabelView;

    private LinearLayout gridContainer;

    private DateListHelper dateListHelper;

    private ProgressDialog loadingDialog;

    private ProgressDialog requestDialog;

    private FootHelper footHelper;

    private MyProgressBar progressBar;

    /**
     * Background stepper that drives playback. A fresh one is created each time play starts; the
     * previous one is only suspended.
     */
    public StepThread playbackTask = null;

    /**
     * 1 while playback runs, 0 otherwise; the play button, playbackHandler, focusMarker and the
     * settings dialog all read or reset it.
     */
    public int playing = 0;

    private MySlidingDrawer slidingDrawer;

    /**
     * Zoom level used by playback steps; onCameraChange keeps it at the user's latest zoom, so
     * stepping does not reset it.
     */
    private float currentZoom = 16;

    /**
     * Ever-increasing z-index counter: each new marker and each newly selected marker takes the
     * next value, which draws it above all earlier ones.
     */
    private int markerZIndex;

    /**
     * Millisecond value of the day being shown, matching an entry in dateList.
     */
    private Long selectedDate;

    public AMap aMap;

    private String currentDateText = "";

    /**
     * Year offset handed to CalendarAdapter; previousYear and nextYear move it by one and rebuild
     * the adapter.
     */
    private int yearOffset = 0;

    /**
     * Passed to CalendarAdapter alongside yearOffset; nothing in this class changes it from 0.
     */
    private int monthOffset = 0;

    /**
     * Today's year, month and day as integers, set by initToday before the calendar adapter is
     * built.
     */
    private int todayYear = 0;

    private int todayMonth = 0;

    private int todayDay = 0;

    private View gridRootView = null;

    // cache marker id
    public static Map<GpsBean, Integer> beanIndexCache = new HashMap<GpsBean, Integer>();

    /**
     * The bean and marker whose info window was built last; updateRoadInfo uses them to decide
     * whether a reply applies.
     */
    private GpsBean selectedBean;

    private Marker selectedMarker;

    /**
     * Days that have footprints, as millisecond values. The calendar highlights them, and a grid
     * tap only loads a day found here.
     */
    private ArrayList<Long> dateList = new ArrayList<Long>();

    /**
     * Written by the fetchRoadInfo thread and read by updateRoadInfo once the what=2 message
     * arrives.
     */
    private DeviceLocationResponse roadInfoResponse = null;

    /**
     * Written by the loadDates worker thread and read by dateHandler.
     */
    private FootCalendarResponse footCalendarResponse;

    /**
     * Runs on the main thread for each playback step; msg.arg1 is the marker position posted by
     * the StepThread.
     */
    Handler playbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (selectedMarker != null) {
                    // Hides the previous step's window, so only the current marker's info shows
                    // after the camera settles.
                    selectedMarker.hideInfoWindow();
                }
                closeDrawer();
                currentIndex = msg.arg1;
                selectedMarker = markers.get(currentIndex);
                // Raising the z-index puts the marker of the current step above its neighbours.
                selectedMarker.setZIndex(markerZIndex++);
                selectedMarker.setVisible(true);
                MarkerTag tag = (MarkerTag) selectedMarker.getObject();
                if (progressBar != null) {
                    progressBar.setCurrentIndex(tag.time);
                }
                // Reaching the last marker ends playback: the flag and icon reset, and
                // currentIndex returns to 0 so the next press replays from the first marker.
                if (currentIndex >= markers.size() - 1) {
                    playing = 0;
                    playButtonIcon.setImageResource(R.drawable.foot_play);
                    currentIndex = 0;
                }
                // Centers on the step at the user's current zoom. When the movement ends,
                // onCameraChangeFinish opens the info window of selectedMarker.
                aMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(tag.gpsBean
                                .getGpsLocation().getLatlng(), currentZoom, 0,
                                0)), 300, FootPrintActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles the calendar result posted by the loadDates worker thread; footCalendarResponse is
     * null here when the request threw.
     */
    private Handler dateHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (footCalendarResponse == null) {
                    Toast.makeText(FootPrintActivity.this,
                            R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                } else {
                    if (footCalendarResponse.isSuccess()) {
                        if (dateList == null) {
                            dateList = new ArrayList<Long>();
                        }
                        // An empty successful reply keeps the dates already held and only clears
                        // the progress bar message.
                        if (footCalendarResponse.getCalendarDays().size() == 0) {
                            progressBar.setMsg("");
                            Toast.makeText(FootPrintActivity.this,
                                    R.string.no_footprint, Toast.LENGTH_SHORT).show();
                        } else {
                            // Merges server days into dateList and skips any value already
                            // present, so cached and fetched days never appear twice. For example,
                            // held [a, b] and reply [b, c] give [a, b, c].
                            for (long date : footCalendarResponse
                                    .getCalendarDays()) {
                                boolean exited = false;
                                for (long old : dateList) {
                                    if (old == date) {
                                        exited = true;
                                        break;
                                    }
                                }
                                if (!exited) {
                                    dateList.add(date);
                                }
                            }
                            // Persists the merged list so a later visit can start from the
                            // database.
                            DBHelper
                                    .getInstance(FootPrintActivity.this)
                                    .insertOrReplaceInTx(
                                            dateListHelper.toDateList(dateList,
                                                    device.getDeviceId()),
                                            DateList.class);
                            refreshDateList();
                        }
                    } else {
                        Toast.makeText(
                                FootPrintActivity.this,
                                footCalendarResponse
                                        .getErrorMessage(FootPrintActivity.this),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives results from the footprint and road-info worker threads; handleActionMessage routes
     * them by what.
     */
    public Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (requestDialog != null && requestDialog.isShowing()) {
                    requestDialog.dismiss();
                }
                handleActionMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Selects the marker at a progress bar position. Positions past the end are clamped to the
     * last marker, the playback thread is moved to the same index, and the camera animates to the
     * point at zoom 16.
     */
    private void focusMarker(int position) {
        try {
            if (aMap == null) {
                return;
            }
            if (position >= markers.size()) {
                position = markers.size() - 1;
            }
            if (markers.size() > 0) {
                currentIndex = position;
                if (playbackTask != null) {
                    playbackTask.setPosition(currentIndex);
                }
                // Landing on the last marker stops playback and resets currentIndex to 0.
                // selectedMarker still uses position, so the last marker is the one focused.
                if (currentIndex >= markers.size() - 1) {
                    playing = 0;
                    playButtonIcon.setImageResource(R.drawable.foot_play);
                    currentIndex = 0;
                }
                selectedMarker = markers.get(position);
                selectedMarker.setZIndex(markerZIndex++);
                MarkerTag tag = (MarkerTag) selectedMarker.getObject();
                GpsBean bean = tag.gpsBean;
                LatLng latLng = new LatLng(bean.getGpsLocation().getLat(), bean
                        .getGpsLocation().getLon());
                aMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(latLng, 16, 0, 0)), 100, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog and starts the background request; handleRefreshResult dismisses
     * the dialog when the result arrives.
     */
    private void loadDay(long date) {
        try {
            if (aMap == null) {
                return;
            }
            showProgressDialog();
            loadFootPrints(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map and markers, then draws a marker for each usable point, walking from the last
     * element to the first, and frames the drawn points. Returns whatever the last addMarker call
     * returned, which is the drawn point with the lowest array index, or null when nothing was
     * drawn.
     */
    private Marker drawTrack(GpsBean[] points) {
        Marker marker = null;
        if (aMap == null) {
            return marker;
        }
        // aMap.clear removes every marker and overlay, so markers must be emptied as well, or it
        // would hold markers no longer on the map.
        aMap.clear();
        if (markers != null) {
            markers.clear();
        }
        PolylineOptions options = new PolylineOptions();
        options.width(3);
        options.color(Color.argb(180, 54, 114, 227));
        if (points != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int count = 0;
            int index = 0;
            // Labels count from the end of the array: with 4 points, points[3] is labelled 1 and
            // points[0] is labelled 4. The label advances even for skipped or location-less
            // points, so each label keeps the point's place in the full list. Database rows are
            // sorted by tim descending, so for them this order draws oldest first.
            for (int i = points.length - 1; i >= 0; i--) {
                index++;
                GpsBean bean = points[i];
                if (bean != null && bean.getGpsLocation() != null) {
                    if (hideNoLbsMarkers) {
                        marker = addMarker(bean, index, bean.getLocWay());
                        LatLng temp = new LatLng(bean.getGpsLocation().getLat(),
                                bean.getGpsLocation().getLon());
                        builder.include(temp);
                        options.add(temp);
                        count++;
                    } else {
                        // With the flag off, points whose locWay is 2 get neither a marker nor a
                        // place in the bounds or the polyline.
                        if (bean.getLocWay() != 2) {
                            marker = addMarker(bean, index, bean.getLocWay());
                            LatLng temp = new LatLng(bean.getGpsLocation().getLat(),
                                    bean.getGpsLocation().getLon());
                            builder.include(temp);
                            options.add(temp);
                            count++;
                        }
                    }
                }
                if (showPolyline && count > 0) {
                    aMap.addPolyline(options);
                }
            }
            // Two or more drawn points are framed with 100 pixels of padding. A single one only
            // centers the camera on points[0] at zoom 16 through moveCameraTo.
            if (count >= 2) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        builder.build(), 100));
            } else if (count > 0 && points[0] != null && points[0].getGpsLocation() != null) {
                moveCameraTo(new LatLng(points[0].getGpsLocation().getLat(),
                        points[0].getGpsLocation().getLon()));
            }
        }
        return marker;
    }

    /**
     * The progress bar takes the drawn points and the time of the marker to mark as current.
     */
    private void updateProgressBar(GpsBean[] points, long time) {
        progressBar.setGpsData(points, time);
    }

    private void showDateLabel(long time) {
        try {
            dateLabelView.setText(TimeUtil.formatWithPattern(
                    "yyyy-MM-dd", time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate after the layout is set: it resolves the device, creates the map, and
     * wires the settings and play buttons. The calendar UI is built later, in onDeviceLoaded.
     */
    private void initViews(Bundle savedInstanceState) {
        initDevice();
        initMap(savedInstanceState);
        footSetButton = (ImageView) findViewById(R.id.footset);
        footSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showSettingsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        playButtonIcon = (ImageView) findViewById(R.id.iv_foot_play);
        findViewById(R.id.rl_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Play does nothing until a day's markers exist.
                    if (markers != null && markers.size() > 0) {
                        // updatePlayButton runs before playing flips, so it shows the stop icon
                        // when starting and the play icon when pausing.
                        updatePlayButton();
                        if (playing == 0) {
                            playing = 1;
                            // Starting from the last marker would end at once, so playback
                            // restarts from the first.
                            if (currentIndex == markers.size() - 1) {
                                currentIndex = 0;
                            }
                            // Steps through marker indices on a background thread. Each step posts
                            // the index to playbackHandler and then waits 2.5 seconds, which sets
                            // the playback pace.
                            playbackTask = new StepThread(markers
                                    .size()) {
                                @Override
                                protected void onStep(int index) {
                                    Message msg = new Message();
                                    msg.arg1 = index;
                                    playbackHandler.sendMessage(msg);
                                    try {
                                        Thread.sleep(2500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                protected void onComplete() {
                                }
                            };
                            playbackTask.setUncaughtExceptionHandler(new ThreadExceptionHandler(FootPrintActivity.this));
                            // Resumes from wherever focusMarker or a previous run left
                            // currentIndex.
                            playbackTask.setPosition(currentIndex);
                            playbackTask.start();
                        } else {
                            // Pausing suspends the thread rather than ending it; the next press
                            // creates a new StepThread starting at currentIndex.
                            if (playbackTask != null) {
                                playbackTask.setSuspend(true);
                            }
                            playing = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests street detail for one point on a background thread. The finally block posts what=2
     * with the location even when the request throws, so updateRoadInfo always runs and can report
     * the failure.
     */
    private void fetchRoadInfo(final GpsLocation _location) {
        try {
            new Thread() {
                public void run() {
                    super.run();
                    // Cleared first, so a previous reply is never read as this one.
                    roadInfoResponse = null;
                    try {
                        roadInfoResponse = RequestFactory
                                .deviceLocation(ToroApplication.userContext
                                                .getSelf(), device.getDeviceId(),
                                        _location);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = _location;
                        loadHandler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one day's points on a background thread and publishes them through beans and
     * footPrintResponse before posting what=1 to loadHandler.
     */
    private void loadFootPrints(final long date) {
        Thread thread = new Thread() {
            public void run() {
                super.run();
                Message msg = new Message();
                footPrintResponse = null;
                try {
                    footPrintResponse = RequestFactory.footPrint(
                            ToroApplication.userContext.getSelf(),
                            device.getDeviceId(), date);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Only a successful, non-empty reply replaces the stored rows; arg1=0 marks
                    // fresh data.
                    if (footPrintResponse != null
                            && footPrintResponse.isSuccess()
                            && footPrintResponse.getFootprints().size() > 0) {
                        beans = footPrintResponse.getFootprints().toArray(
                                new GpsBean[0]);
                        DBHelper
                                .getInstance(FootPrintActivity.this)
                                .insertOrReplaceInTx(
                                        footHelper.toFootList(footPrintResponse
                                                .getFootprints(), date,
                                                device.getDeviceId()),
                                        Foot.class);
                        msg.arg1 = 0;
                    } else {
                        // Any other outcome (exception, error or empty reply) sets arg1=1 and
                        // falls back to rows stored for this device and day, newest tim first;
                        // drawTrack then walks them in reverse.
                        msg.arg1 = 1;
                        List<Foot> list = DBHelper.getInstance(FootPrintActivity.this)
                                .getDaoSession()
                                .getFootDao()
                                .queryRawCreate(
                                        "where device_id = ? and dates=?  ORDER BY tim DESC",
                                        device.getDeviceId(), date).list();
                        beans = footHelper.toGpsBeanList(list).toArray(
                                new GpsBean[0]);
                    }
                    msg.what = 1;
                    loadHandler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    private void hideInfoWindow() {
        try {
            if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the int extra "userId" and resolves it through the user context. getExtras is called
     * without a null check, so the activity expects to be started with extras.
     */
    private void initDevice() {
        int deviceId = getIntent().getExtras().getInt("userId");
        device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
        footHelper = new FootHelper();
        dateListHelper = new DateListHelper();
    }

    /**
     * Builds the calendar drawer, header and date label, then starts loading the day list; it runs
     * from onDeviceLoaded after the map has loaded.
     */
    private void initUi() {
        initToday();
        findViewById(R.id.bar).setOnClickListener(this);
        findViewById(R.id.allContent).setOnClickListener(this);
        slidingDrawer = (MySlidingDrawer) findViewById(R.id.sliding);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
            }
        });
        gridContainer = (LinearLayout) findViewById(R.id.linearLayout);
        // The adapter is built from today's values, so initToday must run first.
        footPrintAdapter = new CalendarAdapter(this, getResources(),
                yearOffset, monthOffset, todayYear, todayMonth, todayDay);
        initGrid();
        gridView.setAdapter(footPrintAdapter);
        // Inserts the inflated calendar grid at the top of the drawer container.
        gridContainer.addView(gridRootView, 0);
        topTextView = (TextView) findViewById(R.id.toptext);
        setDateLabel(topTextView);
        findViewById(R.id.toLeft).setOnClickListener(this);
        findViewById(R.id.toRight).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);

        headIconView = (ImageView) findViewById(R.id.headIconView);
        TextView nameView = (TextView) findViewById(R.id.name);
        if (device != null) {
            Bitmap head = IconCache.getInstance().getHeadBitmap(device, this,
                    true, true, new IconCache.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String iconUrl) {
                            if (bitmap != null) {
                                headIconView.setImageBitmap(bitmap);
                            }
                        }
                    });
            if (head != null) {
                headIconView.setImageBitmap(head);
            }
            // A non-empty remark name takes precedence over the nickname.
            if (device.getRemarkName() != null && !"".equals(device.getRemarkName())) {
                nameView.setText(device.getRemarkName());
            } else {
                nameView.setText(device.getNickName());
            }
        }
        dateLabelView = (TextView) findViewById(R.id.imageViewIcon);
        // Shows today until refreshDateList replaces it with the newest day that has data.
        dateLabelView.setText(TimeUtil.formatWithPattern("yyyy-MM-dd", System.currentTimeMillis()));

        loadDates();

    }


    /**
     * Formats today as "yyyy-M-d" with no zero padding, so month three is "3", then splits on '-'
     * into todayYear, todayMonth and todayDay.
     */
    private void initToday() {
        try {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            currentDateText = format.format(date);
            todayYear = Integer
                    .parseInt(currentDateText.split("-")[0]);
            todayMonth = Integer.parseInt(currentDateText.split("-")[1]);
            todayDay = Integer.parseInt(currentDateText.split("-")[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar starts hidden, and refreshDateList reveals it once days with data exist.
     */
    private void initProgressBar() {
        try {
            progressBar = (MyProgressBar) findViewById(R.id.sliding_pro);
            progressBar.setMaptype(0);
            if (device != null) {
                progressBar.setCurrentUserName(device.getNickName());
            }
            progressBar.setVisibility(View.GONE);
            progressBar.setOnScrollListener(new ProgressListener() {

                @Override
                public void onProgress(int progress, long current) {
                    // Progress values are treated as 1-based, so progress 1 focuses markers[0].
                    int index = progress - 1;
                    focusMarker(index);
                }
            });
            progressBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the bar closes the calendar drawer. The event is passed to the
                    // bar's own handler, and false is returned.
                    if (slidingDrawer.isOpened()) {
                        slidingDrawer.close();
                    }
                    v.onTouchEvent(event);
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDrawer() {
        try {
            if (slidingDrawer != null && slidingDrawer.isShown()) {
                slidingDrawer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the month grid and handles day taps; only cells between the adapter's start and end
     * positions are days of the shown month.
     */
    private void initGrid() {
        try {
            gridRootView = LayoutInflater.from(this).inflate(
                    R.layout.gridview, null);
            gridView = (GridView) gridRootView.findViewById(R.id.gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        hideInfoWindow();
                        int startPosition = footPrintAdapter.getStartPosition();
                        int endPosition = footPrintAdapter.getEndPosition();
                        if (startPosition <= position
                                && position <= endPosition) {
                            // The cell text is split at '.', and the part before it is the day
                            // number, so "15.x" gives 15.
                            String scheduleDay = footPrintAdapter.getDateByPosition(position).split("\\.")[0];
                            String scheduleYear = footPrintAdapter.getShowYear();
                            String scheduleMonth = footPrintAdapter.getShowMonth();
                            int scYear = Integer.parseInt(scheduleYear);
                            int scMonth = Integer
                                    .parseInt(scheduleMonth);
                            int scDay = Integer.parseInt(scheduleDay);
                            // Builds local midnight of the tapped day with the Date(year-1900,
                            // month-1, day) constructor. Its millisecond value must equal an entry
                            // in dateList for the day to load.
                            Date afterDate = new Date(scYear - 1900,
                                    scMonth - 1, scDay);
                            long afterDateTime = afterDate.getTime();
                            if (dateList != null
                                    && dateList.contains(afterDateTime)) {
                                slidingDrawer.close();
                                selectedDate = afterDateTime;
                                loadDay(selectedDate);
                                // A new day replaces the old markers, so any playback is paused
                                // and its position reset.
                                if (playbackTask != null) {
                                    currentIndex = 0;
                                    playbackTask.setSuspend(true);
                                    playing = 0;
                                    playButtonIcon.setImageResource(R.drawable.foot_play);
                                }
                                dateLabelView.setText(scYear + "-" + scMonth + "-" + scDay);
                            } else {
                                Toast.makeText(FootPrintActivity.this,
                                        R.string.start_no_foot_print, Toast.LENGTH_SHORT).show();
                            }
                            // The tapped day is recorded even when it has no data, and the adapter
                            // redraws to mark it.
                            selectedYear = scYear;
                            selectedMonth = scMonth;
                            selectedDay = scDay;
                            footPrintAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped once the activity is finishing. Each call creates a new dialog, so
     * dismissProgressDialog closes only the latest one.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.start_get_print));
            loadingDialog.show();
        }
    }

    /**
     * Hands dateList to the calendar, then sorts it ascending and loads the last, newest entry.
     * With an empty list, only the progress bar and the calendar are updated.
     */
    private void refreshDateList() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            footPrintAdapter.setFootDates(dateList);
            footPrintAdapter.notifyDataSetChanged();
            if (dateList.size() > 0) {
                Collections.sort(dateList);
                long date = dateList.get(dateList.size() - 1);
                selectedDate = date;
                showDateLabel(date);
                loadDay(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates a marker layout and writes index into its label; returns null if inflation fails.
     */
    public View createMarkerView(GpsBean bean, int index) {
        View markerView = null;
        try {
            markerView = LayoutInflater.from(this).inflate(
                    R.layout.footmarker_view, null);
            TextView idView = (TextView) markerView.findViewById(R.id.id);
            idView.setText(String.valueOf(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markerView;
    }

    /**
     * Adds a draggable marker showing index, stacked above earlier ones, and tags it with type 2,
     * the bean and its time; playback, the info window and the progress bar read this tag. Any
     * exception is printed, and whatever marker exists by then is returned, possibly null.
     */
    public Marker addMarker(GpsBean gpsBean, int index, int gpsType) {
        Marker marker = null;
        try {
            ArrayList<BitmapDescriptor> icons = createMarkerIcons(gpsBean, index, gpsType, false);
            LatLng latLng = new LatLng(gpsBean.getGpsLocation().getLat(),
                    gpsBean.getGpsLocation().getLon());
            MarkerOptions options = new MarkerOptions().zIndex(markerZIndex++)
                    .title(String.valueOf(index)).position(latLng).draggable(true)
                    .icons(icons).perspective(true);
            marker = aMap.addMarker(options);
            MarkerTag tag = new MarkerTag();
            tag.type = 2;
            tag.gpsBean = gpsBean;
            tag.time = gpsBean.getTime();
            marker.setObject(tag);
            markers.add(marker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marker;
    }

    /**
     * Builds the marker bitmap list: one frame normally, two frames when isCurrent is true. The
     * background comes from gpsType: 2 and 3 each have their own drawables, and any other value
     * uses the default ones. Each call also records index for the bean in the static
     * beanIndexCache.
     */
    public ArrayList<BitmapDescriptor> createMarkerIcons(GpsBean gpsBean,
                                                         int index, int gpsType, boolean isCurrent) {
        ArrayList<BitmapDescriptor> icons = null;
        try {
            icons = new ArrayList<BitmapDescriptor>();
            if (isCurrent) {
                View view1 = createMarkerView(gpsBean, index);
                View view2 = createMarkerView(gpsBean, index);
                if (gpsType == 2) {
                    view1.findViewById(R.id.markerIcon)
                            .setBackgroundResource(
                                    R.drawable.foot_view_marker_lbs);
                    view2.findViewById(R.id.markerIcon)
                            .setBackgroundResource(
                                    R.drawable.foot_view_marker_lbs_2);
                } else if (gpsType == 3) {
                    view1.findViewById(R.id.markerIcon)
                            .setBackgroundResource(R.drawable.mark_lbs);
                    view2.findViewById(R.id.markerIcon).setBackgroundResource(
                            R.drawable.foot_marker_7);
                } else {
                    view1.findViewById(R.id.markerIcon)
                            .setBackgroundResource(R.drawable.foot_marker_5);
                    view2.findViewById(R.id.markerIcon).setBackgroundResource(
                            R.drawable.foot_marker_6);
                }
                icons.add(BitmapDescriptorFactory.fromView(view1));
                icons.add(BitmapDescriptorFactory.fromView(view2));
            } else {
                View view1 = createMarkerView(gpsBean, index);
                if (gpsType == 2) {
                    view1.findViewById(R.id.markerIcon)
                            .setBackgroundResource(
                                    R.drawable.foot_view_marker_lbs);
                } else if (gpsType == 3) {
                    view1.findViewById(R.id.markerIcon)
                            .setBackgroundResource(R.drawable.mark_lbs);
                } else {
                    view1.findViewById(R.id.markerIcon)
                            .setBackgroundResource(R.drawable.foot_marker_5);
                }
                icons.add(BitmapDescriptorFactory.fromView(view1));
            }
            // beanIndexCache is static, so every instance shares it; onDestroy clears it.
            beanIndexCache.put(gpsBean, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icons;
    }

    /**
     * Called before playing changes, so the icon shows the state being entered: stop when leaving
     * 0, play when leaving 1.
     */
    public void updatePlayButton() {
        try {
            if (playing == 1) {
                playButtonIcon.setImageResource(
                        R.drawable.foot_play);
            } else {
                playButtonIcon.setImageResource(
                        R.drawable.foot_stop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards onCreate to the MapView, as the map SDK's view lifecycle requires. It registers
     * this activity for marker, info window, click, camera and load callbacks, and turns off zoom
     * buttons and rotation.
     */
    public void initMap(Bundle savedInstanceState) {
        try {
            mapView = (MapView) findViewById(R.id.footMap);
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setRotateGesturesEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemPressed(View view, int position) {
    }

    @Override
    public void onPositionChanged(ExtendedListView view, int position,
                                  View scrollBarPanel) {
    }

    /**
     * 设置顶部年月
     */
    public void setDateLabel(TextView topText) {
        // Shows the adapter's year and month with the month zero-padded, so "3" becomes "03"; a
        // non-numeric month throws NumberFormatException and leaves the label unchanged.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(footPrintAdapter.getShowYear()).append("-")
                    .append(Integer.parseInt(footPrintAdapter.getShowMonth()) < 10 ? "0" + footPrintAdapter.getShowMonth()
                            : footPrintAdapter.getShowMonth());
            topText.setText(sb);
            topText.setTypeface(Typeface.DEFAULT_BOLD);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates to latLng at zoom 16 over 500 ms; it does nothing before the map exists.
     */
    public void moveCameraTo(LatLng latLng) {
        if (aMap != null) {
            try {
                aMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition(latLng,
                                16, 0, 0)), 500, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the info window content for marker. It also records the marker and its bean as
     * selected, so the last window built decides where a road-info reply applies.
     */
    public void fillInfoWindow(final Marker marker, View view) {
        try {
            MarkerTag tag = (MarkerTag) marker.getObject();
            if (tag != null) {
                final GpsBean bean = tag.gpsBean;
                // selectedBean and selectedMarker follow whichever marker's window was built
                // last, and updateRoadInfo compares replies against the bean.
                selectedBean = bean;
                selectedMarker = marker;
                TextView positionView = (TextView) view
                        .findViewById(R.id.lat_lng);
                TextView detailView = (TextView) view.findViewById(R.id.msg);
                ImageView moreView = (ImageView) view.findViewById(R.id.more);
                // The more button re-shows the window when street detail is already known and
                // otherwise requests it; updateRoadInfo re-shows the window once a matching reply
                // arrives.
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (bean.getGpsLocation() != null && bean.getGpsLocation().getRoadCross() != null) {
                                marker.showInfoWindow();
                            } else {
                                fetchRoadInfo(bean.getGpsLocation());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                GpsLocation location = bean.getGpsLocation();
                if (bean == null || bean.getGpsLocation() == null) {
                    return;
                }
                String positionMsg = TimeUtil.formatDouble(location.getLat(),
                        "#.####")
                        + ","
                        + TimeUtil.formatDouble(location.getLon(), "#.####");
                String gpsType = "";
                // locWay picks the prefix: 1 is GPS, 2 is LBS, 3 is WIFI, and any other value
                // gives none.
                if (bean.getLocWay() == 1) {
                    gpsType = "GPS ";
                } else if (bean.getLocWay() == 2) {
                    gpsType = "LBS ";
                } else if (bean.getLocWay() == 3) {
                    gpsType = "WIFI ";
                }
                String offsetText = getString(R.string.offset_value)
                        + String.valueOf(
                        bean.getAccuracy());// 精度
                positionView.setText(gpsType + positionMsg);
                TextView gpsText = (TextView) view.findViewById(R.id.loc_type);
                gpsText.setVisibility(View.GONE);
                String speedMsg = getString(R.string.speed)
                        + (int) location.getSpeed() + "km/h";
                String altitudeMsg = getString(R.string.altitude)
                        + location.getAltitude() + getString(R.string.meter);
                // times is split on commas, and its second field is read as the point's
                // millisecond time.
                String dateString = TimeUtil.formatHourMinute(this, Long.valueOf(bean.getTimes().split(",")[1]));
                // Only GPS fixes (locWay 1) list accuracy and altitude, and they show speed only
                // when it truncates to a non-zero km/h; other sources show just the time.
                if (bean.getLocWay() == 1) {
                    if ((int) location.getSpeed() == 0) {
                        dateString = getString(R.string.date_msg)
                                + dateString
                                + offsetText + "\n" + altitudeMsg;
                    } else {
                        dateString = getString(R.string.date_msg)
                                + dateString
                                + offsetText + "\n" + speedMsg
                                + "\n" + altitudeMsg;
                    }
                } else {
                    dateString = getString(R.string.date_msg)
                            + dateString;
                }
                // A non-empty road cross is preferred over the POI; updateRoadInfo fills in either
                // one.
                if (location.getRoadCross() != null && !"".equals(location.getRoadCross())) {
                    dateString += "\n" + location.getRoadCross();
                } else if (location.getPoi() != null && !"".equals(location.getPoi())) {
                    dateString += "\n" + location.getPoi();
                }
                detailView.setText(dateString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the map has loaded: it builds the calendar UI and centers on the device's last
     * known position. With a null device, nothing is built.
     */
    public void onDeviceLoaded(Device device) {
        if (device != null) {
            try {
                initUi();
                LatLng latLng = new LatLng(device.getLat(),
                        device.getLon());
                moveCameraTo(latLng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a road-info reply for gpsLocation. It is accepted only if gpsLocation and the
     * selected bean give the same text under "#.####", so a reply for a point the user has left is
     * dropped. On a match, road cross and POI are copied onto the bean, and the window is re-shown
     * so fillInfoWindow rebuilds it with the new text.
     */
    public void updateRoadInfo(GpsLocation gpsLocation) {
        try {
            if (roadInfoResponse != null && roadInfoResponse.isSuccess()) {
                GpsLocation location = roadInfoResponse.getLocation();
                // apply the result only if it belongs to the selected point
                String _lat = TimeUtil.formatDouble(gpsLocation.getLat(), "#.####");
                String _lon = TimeUtil.formatDouble(gpsLocation.getLon(), "#.####");
                if (selectedBean != null && selectedBean.getGpsLocation() != null) {
                    GpsLocation loc = selectedBean.getGpsLocation();
                    String lat = TimeUtil.formatDouble(loc.getLat(), "#.####");
                    String lon = TimeUtil.formatDouble(loc.getLon(), "#.####");
                    if (_lat.equals(lat) && _lon.equals(lon)) {
                        selectedBean.getGpsLocation().setRoadCross(location.getRoadCross());
                        selectedBean.getGpsLocation().setPoi(location.getPoi());
                        selectedMarker.showInfoWindow();
                    }
                }
            } else if (roadInfoResponse == null) {
                Toast.makeText(this, R.string.refresh_failed,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, roadInfoResponse.getErrorMessage(this),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches worker results: what=1 is a day's footprints and what=2 is a road-info reply;
     * other values are ignored. It always returns true.
     */
    @Override
    public boolean handleActionMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    handleRefreshResult(msg);
                    break;
                case 2:
                    updateRoadInfo((GpsLocation) msg.obj);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the display settings dialog. The polyline box mirrors showPolyline, and the second box
     * holds the inverse of hideNoLbsMarkers.
     */
    protected void showSettingsDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(FootPrintActivity.this);
            View mView = LayoutInflater.from(FootPrintActivity.this)
                    .inflate(R.layout.footset, null);
            Button button = (Button) mView
                    .findViewById(R.id.footsetOK);
            final CheckBox polylineBox = (CheckBox) mView
                    .findViewById(R.id.marker_polyline);
            final CheckBox noLbsBox = (CheckBox) mView
                    .findViewById(R.id.no_lbs_marker);
            polylineBox.setChecked(showPolyline);
            noLbsBox.setChecked(hideNoLbsMarkers ? false : true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Redraws only when a setting actually changed; either way, OK closes the
                        // dialog.
                        if (polylineBox.isChecked() != showPolyline
                                || !noLbsBox.isChecked() != hideNoLbsMarkers) {
                            showPolyline = polylineBox.isChecked();
                            hideNoLbsMarkers = !noLbsBox.isChecked();
                            // The markers are about to be rebuilt, so any playback is paused and
                            // its position reset.
                            if (playbackTask != null) {
                                currentIndex = 0;
                                playbackTask.setSuspend(true);
                                playing = 0;
                                playButtonIcon.setImageResource(R.drawable.foot_play);
                            }
                            Marker marker = drawTrack(beans);
                            // Progress bar points are rebuilt from the markers actually drawn, so
                            // skipped points leave no gap on the bar.
                            GpsBean[] points = new GpsBean[markers.size()];
                            for (int i = 0; i < markers.size(); i++) {
                                MarkerTag tag = (MarkerTag) markers.get(i)
                                        .getObject();
                                points[i] = tag.gpsBean;
                            }
                            if (marker != null) {
                                MarkerTag tag = (MarkerTag) marker
                                        .getObject();
                                updateProgressBar(points, tag.time);
                                aMap.animateCamera(CameraUpdateFactory
                                        .newCameraPosition(new CameraPosition(
                                                tag.gpsBean.getGpsLocation()
                                                        .getLatlng(), 16,
                                                0, 0)), 500, FootPrintActivity.this);
                                // show custom info window
                                marker.showInfoWindow();
                            }
                        }
                        settingsDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setView(mView, 0, 0, 0, 0);
            settingsDialog = dialog;
            settingsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for what=1. arg1=1 means no fresh data arrived, and a toast appears
     * only if the request threw or reported failure; the beans read from the database are still
     * drawn. An empty beans array from either source ends with the no-footprint toast.
     */
    public void handleRefreshResult(Message msg) {
        try {
            dismissProgressDialog();
            if (msg.arg1 == 1) {
                if (footPrintResponse == null) {
                    Toast.makeText(FootPrintActivity.this,
                            R.string.refresh_failed, Toast.LENGTH_LONG).show();
                } else if (!footPrintResponse.isSuccess()) {
                    Toast.makeText(
                            FootPrintActivity.this,
                            footPrintResponse
                                    .getErrorMessage(FootPrintActivity.this),
                            Toast.LENGTH_LONG).show();
                }
            }
            if (beans != null && beans.length > 0) {
                // Focuses the marker drawTrack returned, the one for points[0], which is the
                // newest point when rows come from the database.
                Marker marker = drawTrack(beans);
                if (marker != null) {
                    MarkerTag tag = (MarkerTag) marker.getObject();
                    GpsBean[] points = new GpsBean[markers.size()];
                    for (int i = 0; i < markers.size(); i++) {
                        points[i] = ((MarkerTag) markers.get(i).getObject()).gpsBean;
                    }
                    updateProgressBar(points, tag.time);
                    aMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(tag.gpsBean
                                    .getGpsLocation().getLatlng(), 16, 0,
                                    0)), 500, this);
                    marker.showInfoWindow();
                }
            } else {
                Toast.makeText(FootPrintActivity.this,
                        R.string.no_footprint, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads dateList from this device's stored rows, sorted by date ascending. If the first
     * stored day is today, the stored list is used as is. Otherwise, including when nothing is
     * stored, the calendar is requested on a background thread, and dateHandler merges the reply.
     */
    public void loadDates() {
        try {
            if (dateList != null) {
                dateList.clear();
            }
            if (device != null) {
                dateList = dateListHelper.toDateBeanList(DBHelper.getInstance(this)
                        .getDaoSession().getDateListDao().queryRawCreate("where device_id = ?  ORDER BY dates ", device.getDeviceId()).list());
                if (dateList.size() > 0 && TimeUtil.isToday(dateList.get(0))) {
                    refreshDateList();
                } else {
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                footCalendarResponse = RequestFactory.footCalendar(ToroApplication.userContext.getSelf(),
                                        device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Posted in finally, so dateHandler runs even if the request
                                // threw.
                                dateHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the calendar back one year by rebuilding the adapter with the new yearOffset and the
     * current dateList, then refreshes the header.
     */
    public void previousYear() {
        try {
            yearOffset--;
            footPrintAdapter = new CalendarAdapter(
                    FootPrintActivity.this, getResources(), yearOffset, monthOffset,
                    todayYear, todayMonth, todayDay);
            footPrintAdapter.setFootDates(dateList);
            gridView.setAdapter(footPrintAdapter);
            setDateLabel(topTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as previousYear, one year forward.
     */
    public void nextYear() {
        try {
            yearOffset++;
            footPrintAdapter = new CalendarAdapter(
                    FootPrintActivity.this, getResources(), yearOffset, monthOffset,
                    todayYear, todayMonth, todayDay);
            footPrintAdapter.setFootDates(dateList);
            gridView.setAdapter(footPrintAdapter);
            setDateLabel(topTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by the interface; day taps are handled by the listener set in initGrid.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * Returning null leaves the whole window to getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    /**
     * Builds the custom info window at half the screen width and fills it through fillInfoWindow;
     * returns null if inflation fails.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        try {
            infoWindow = LayoutInflater.from(FootPrintActivity.this)
                    .inflate(R.layout.custom_info_window, null);
            View view = infoWindow.findViewById(R.id.pop);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CommonUtils.getScreenWidth(FootPrintActivity.this) / 2,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            fillInfoWindow(marker, infoWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoWindow;
    }

    /**
     * Keeps currentZoom in step with the camera so playback keeps the user's zoom, and closes the
     * drawer on any camera move.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        try {
            currentZoom = position.zoom;
            closeDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the selected marker's window after any camera move ends; this is how playback and
     * focusMarker show info at each stop.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        try {
            if (selectedMarker != null) {
                selectedMarker.showInfoWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CancelableCallback for animateCamera; there is nothing to do on cancel or finish.
     */
    @Override
    public void onCancel() {
    }

    /**
     * toLeft and toRight change the calendar by a whole year; ll_back closes the screen.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.toLeft:
                previousYear();
                break;
            case R.id.toRight:
                nextYear();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Only sets up the layout, map and progress bar; loading data waits for onMapLoaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.foot_viewpage);
            initViews(savedInstanceState);
            initProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMapClick(LatLng arg0) {
        try {
            hideInfoWindow();
            closeDrawer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapLoaded() {
        // The map finishing its load is what triggers building the rest of the UI.
        onDeviceLoaded(device);
    }

    /**
     * Shows the window and returns true, marking the click as handled by this listener.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }

    /**
     * The MapView must receive the activity's lifecycle calls.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestFailed(int arg0, String arg1) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Stops the playback loop by clearing its running flag, empties markers and the static
     * beanIndexCache, and destroys the MapView.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (playbackTask != null) {
                playbackTask.running = false;
            }
            markers.clear();
            playing = 0;
            beanIndexCache.clear();
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by TraceListener; no trace results are handled here.
     */
    @Override
    public void onFinished(int arg0, List<LatLng> arg1, int arg2, int arg3) {

    }

    @Override
    public void onTraceProcessing(int arg0, int arg1, List<LatLng> arg2) {

    }

    @Override
    public void onFinish() {

    }
}
