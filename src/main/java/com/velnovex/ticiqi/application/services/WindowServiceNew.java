/*
 * Runs as a foreground service that lays a floating teleprompter text window over other apps
 * through WindowManager, and lets the user drag, resize, rotate, auto-scroll, collapse and close
 * it. onStartCommand builds the main window when started with the create extra. The buttons on
 * that window open the setting, list, countdown and logo windows, each added to the same
 * WindowManager. Scrolling runs on one background thread that sleeps between steps and posts each
 * one-pixel scroll to the main-thread Handler. isPausing, dialogClosed and scrollRunnable are the
 * state that thread shares with the UI, and initState runs before a main window is replaced so the
 * old loop stops.
 */
package com.velnovex.ticiqi.application.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.velnovex.ticiqi.MainActivity;
import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.utils.Commons;
import com.velnovex.ticiqi.application.utils.SharedPreferencesKeys;
import com.velnovex.ticiqi.application.views.ChangeListView;
import com.velnovex.ticiqi.application.views.LogoView;
import com.velnovex.ticiqi.application.views.MainView;
import com.velnovex.ticiqi.application.views.SettingView;
import com.velnovex.ticiqi.application.views.ShowCountDownView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the drag listener for every overlay root passed setOnTouchListener(this), but onTouch
 * always moves mainRotateLayout, whichever of those views was touched.
 */
public class WindowServiceNew extends Service implements View.OnTouchListener {

    private static final String TAG = "WindowServiceNew";
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    public static final String INTENT_EXTRA_TEXT_INFO = "textInfo";
    public static final String INTENT_EXTRA_IS_CREATE_WINDOW = "IsCreateWindow";
    /**
     * The same id is used by startForeground in onCreate and by cancel in onDestroy.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * Root of the main text window; closeWindow sets it to null after removing it from the window
     * manager.
     */
    private RotateLayout mainRotateLayout;

    private RotateLayout listRotateLayout;

    private RotateLayout settingRotateLayout;

    /**
     * Rebuilt by createCountDownWindow each time a scroll loop starts.
     */
    ShowCountDownView showCountDownView;

    /*
    投屏模式后
     */
    volatile MainView mainView;
    SettingView settingView;
    ChangeListView changeListView;

    RotateLayout countDownRotateLayout;
    /*
    收起投屏模式后
    */
    LogoView logoView;

    /**
     * Fetched lazily by setWindowManager; onTouch ignores events while it is still null.
     */
    private WindowManager wm;
    /**
     * Screen position of the main window, read at touch down by both the drag handler and the
     * resize button handler.
     */
    private int originalXPos;
    private int originalYPos;
    /**
     * Becomes true once a drag passes the one-pixel threshold; onTouch returns it on ACTION_UP so
     * a drag consumes the release and a plain tap does not.
     */
    private boolean moving;
    /**
     * Window origin minus the finger's raw position at touch down; adding it to later raw
     * positions gives the new window origin.
     */
    private float offsetX;
    private float offsetY;
    private Context mContext;

    /*
     判断两个movedX 和 movedY移动了多少
     */
    private float movedX;
    /**
     * Raw finger position when the resize button was pressed; each move measures its distance from
     * here.
     */
    private float movedY;
    /**
     * Screen size captured at resize start; moves beyond it are ignored.
     */
    private int display_x;
    private int display_y;
    /**
     * Text max and min height at resize start; the drag distance is added to bodyMaxH, and the
     * result must stay above bodyMinH.
     */
    private int bodyMaxH;
    private int bodyMinH;

    /**
     * 设置文本自动滚动
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-null while a scroll loop is submitted; startScroll(true) only submits a new loop while
     * it is null.
     */
    Runnable scrollRunnable;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that builds the
     * service, and the runnables posted through it run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Read by each posted scroll step; while it is true the loop keeps running but does not move
     * the text.
     */
    boolean isPausing = false;
    /**
     * Written on the main thread and read by the loop thread, hence volatile; true makes the loop
     * exit on its next pass.
     */
    volatile boolean dialogClosed = false;
    /**
     * True while the main window is turned by 270 degrees; each new sub-window copies that
     * rotation.
     */
    boolean isHORIZONTAL = false;
    private boolean mainViewDismiss = false;
    /**
     * Text max height saved before switching to horizontal and restored when switching back; it is
     * 200 only until the first main window sets it.
     */
    private int height_temp = 200;
    /**
     * Root of the collapsed logo window; the dismiss button reuses it once logoView exists.
     */
    RelativeLayout logoRelativeLayout;

    @Override
    public void onCreate() {
        // On API 26 and later the channel must exist before the notification below, which is built
        // for CHANNEL_ID.
        createNotificationChannel();
        mContext = getApplicationContext();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("网红提词器正在运行中")
                .setSmallIcon(R.drawable.ic_desktop_windows_black_24dp)
                .setContentIntent(pendingIntent)
                .build();
        // The service goes to the foreground in onCreate, before onStartCommand adds any window.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 用于接收启动服务时传来的参数
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, and then no window is created.
        if (intent != null && intent.getExtras() != null) {
            //创建显示文字的悬浮窗
            if (intent.hasExtra(INTENT_EXTRA_IS_CREATE_WINDOW)) {
                // A newly created main window always starts vertical.
                isHORIZONTAL = false;
                createMainRotateLayout(intent.getStringExtra(INTENT_EXTRA_TEXT_INFO));
            }
        }
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Every create method calls this first, so wm is set before any addView.
     */
    private void setWindowManager() {
        if (wm == null) {
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
    }

    /**
     * Each call builds a fresh SettingView. While settingRotateLayout is non-null, onTouch returns
     * false, so the main window cannot be dragged while settings are open.
     */
    private void setSettingRotateLayout() {
        settingView = new SettingView(mContext);
        settingRotateLayout = settingView.getView();
        if (isHORIZONTAL) {
            settingRotateLayout.setAngle(270);
        }
        settingRotateLayout.setOnTouchListener(this);
    }

    private void setListRotateLayout() {
        // Hands MainView's static show_text and the window manager to the list view.
        changeListView = new ChangeListView(mContext, MainView.show_text, wm);
        listRotateLayout = changeListView.getView();
        if (isHORIZONTAL) {
            listRotateLayout.setAngle(270);
        }
        listRotateLayout.setOnTouchListener(this);
    }

    private void setMainRotateLayout() {
        // Runs first so a loop tied to the previous window ends before mainView is reassigned.
        initState();
        mainView = new MainView(mContext);
        mainRotateLayout = mainView.getView();
        if (isHORIZONTAL) {
            mainRotateLayout.setAngle(270);
        }
        mainRotateLayout.setOnTouchListener(this);

        // Each button is wired only if MainView created it.
        if (mainView.move_btn != null) {
            mainView.move_btn.setOnTouchListener((view, event) -> {
                // Touch down on the resize button takes a snapshot of the finger, window, screen
                // and text heights, which every later move measures against.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mainView.move_btn.setBackgroundColor(Color.GRAY);
                    movedX = event.getRawX();
                    movedY = event.getRawY();
                    int[] location = new int[2];
                    mainRotateLayout.getLocationOnScreen(location);
                    originalXPos = location[0];
                    originalYPos = location[1];
                    display_x = wm.getDefaultDisplay().getWidth();
                    display_y = wm.getDefaultDisplay().getHeight();
                    bodyMaxH = mainView.show_text.getMaxHeight();
                    bodyMinH = mainView.show_text.getMinHeight();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mainView.move_btn.setBackgroundColor(Color.TRANSPARENT);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Rotated window: vertical finger movement sets the window height, and
                    // horizontal movement sets the text max height.
                    if (isHORIZONTAL) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();

                        // movedY + (rawY - movedY) reduces to rawY, so a finger beyond the
                        // captured screen height leaves the layout unchanged.
                        if (movedY + (rawY - movedY) > display_y) {
                            return false;
                        }
                        if (movedX + (rawX - movedX) > display_x) {
                            return false;
                        }
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainRotateLayout.getLayoutParams();
                        int newW;
                        // A negative height is a WRAP_CONTENT or MATCH_PARENT constant, so the
                        // display height is the base. Otherwise the new height is simply rawY
                        // truncated. For example, with height 400 and the finger at y 560, the
                        // height becomes 560.
                        if (params.height < 0) {
                            newW = display_y + (int) (rawY - movedY);
                        } else {
                            newW = (int) (movedY + (int) (rawY - movedY));
                        }
                        // Heights under 130dp are skipped, but the text height below is still
                        // updated.
                        if (newW >= Commons.getPixelsFromDp(this, 130)) {
                            //限制最小高度
                            params.height = newW;
                        }

                        // Leftward movement grows the text. With bodyMaxH 300 and bodyMinH 100,
                        // moving 50 px left gives 350; moving 250 px right gives 50, which is not
                        // above 100, so nothing changes.
                        if ((movedX - rawX) + bodyMaxH > bodyMinH) {
                            mainView.show_text.setMaxHeight((int) ((movedX - rawX) + bodyMaxH));
                        }

                        wm.updateViewLayout(mainRotateLayout, params);
                        return false;
                    } else {
                        // Upright window: horizontal finger movement sets the window width, and
                        // vertical movement sets the text max height.
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();

                        if (movedY + (rawY - movedY) > display_y) {
                            return false;
                        }
                        if (movedX + (rawX - movedX) > display_x) {
                            return false;
                        }
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainRotateLayout.getLayoutParams();
                        int newW;
                        // The width starts at 350dp, so the else branch normally applies and the
                        // width tracks the finger's raw x. The width is WRAP_CONTENT, and so
                        // negative, after returning from horizontal, because
                        // updateWindowsOrientation never restores it.
                        if (params.width < 0) {
                            newW = display_x + (int) (rawX - movedX);
                        } else {
                            newW = (int) (movedX + (int) (rawX - movedX));
                        }
                        if (newW >= Commons.getPixelsFromDp(this, 130)) {
                            //限制最小宽度
                            Log.d(TAG, "" + newW);
                            params.width = newW;
                        }

                        // Downward movement grows the text; dragging 40 px down with bodyMaxH 300
                        // sets the max height to 340, provided that exceeds bodyMinH.
                        if ((rawY - movedY) + bodyMaxH > bodyMinH) {
                            mainView.show_text.setMaxHeight((int) ((rawY - movedY) + bodyMaxH));
                        }

                        wm.updateViewLayout(mainRotateLayout, params);
                        return false;
                    }
                }
                return false;
            });
        }

        if (mainView.close_btn != null) {

            mainView.close_btn.setOnClickListener(view -> {
                // Passing true also stops the service after the window is removed.
                closeWindow(true);
            });
        }

        if (mainView.orientation_btn != null) {
            mainView.orientation_btn.setOnClickListener(view -> updateWindowsOrientation());
        }

        if (mainView.playing_btn != null) {
            mainView.playing_btn.setOnClickListener(view -> {
                // The icon shows the action the next press will take, and isPlaying flips after
                // startScroll is called.
                if (mainView.isPlaying) {
                    mainView.playing_btn.setImageResource(R.mipmap.play);
                    startScroll(false);
                    mainView.isPlaying = false;

                } else {
                    mainView.playing_btn.setImageResource(R.mipmap.pause);
                    startScroll(true);
                    mainView.isPlaying = true;
                }

            });
        }

        if (mainView.setting_btn != null) {

            mainView.setting_btn.setOnClickListener(view -> {
                createSettingRotateLayout();
            });
        }

        if (mainView.list_btn != null) {

            mainView.list_btn.setOnClickListener(view -> {
                createListRotateLayout();
            });
        }

        if (mainView.home_btn != null) {

            mainView.home_btn.setOnClickListener(view -> {
                // Posted to the handler so the five calls run together on its thread after the
                // click returns.
                handler.post(() -> {
                    // 多次尝试将本应用切回前台
                    for (int i = 0; i < 5; i++) {
                        toBackMyAPP();
                    }
                });
            });
        }

        if (mainView.dismiss_btn != null) {

            mainView.dismiss_btn.setOnClickListener(view -> {
                // The first collapse builds the logo window; later ones show the existing hidden
                // one again.
                if (logoView == null) {
                    createLogoWindow();
                    mainRotateLayout.setVisibility(View.GONE);
                } else {
                    logoRelativeLayout.setVisibility(View.VISIBLE);
                    mainRotateLayout.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * false only sets isPausing, leaving the loop alive. true hides the top and bottom bars and
     * starts a loop only when none is registered.
     */
    public void startScroll(boolean isOn) {
        if (mainView == null || mainView.show_text == null) {
            return;
        } else {

            if (!isOn) {
                isPausing = true;
            } else {
                isPausing = false;
                // initState leaves dialogClosed true, so it must be reset here or the new loop
                // would exit on its first pass.
                dialogClosed = false;
                mainView.bottom_layout.setVisibility(View.INVISIBLE);
                mainView.top_layout.setVisibility(View.INVISIBLE);
                if (scrollRunnable == null) {
                    // Only one scroll loop may run. The runnable stays non-null while its loop is
                    // alive and clears itself on exit, so pressing play again while paused just
                    // clears isPausing. A loop ends once its window is replaced.
                    final MainView loopView = mainView;
                    // Runs on the executor thread; the countdown window is posted because windows
                    // must be added on the handler's thread.
                    scrollRunnable = () -> {
                        handler.post(() -> {
                            createCountDownWindow();
                        });
                        //进行三秒倒计时后开始滚动
                        try {
                            // Waits 3000 ms after posting the countdown window before the first
                            // scroll step.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        while (true) {
                            // The loop exits when dialogClosed is set, which initState does, or
                            // when the window it scrolls is replaced. Pausing keeps the thread
                            // alive and only skips the scroll step.
                            if (mainView.show_text == null || dialogClosed || mainView != loopView) {
                                break;
                            }
                            // The step runs on the main thread, which owns the view.
                            handler.post(() -> {
                                // The scroll limit is total text height minus visible height; 40
                                // lines of 50 px in an 800 px view give 1200, so scrolling stops
                                // at scrollY 1200.
                                int maxScrollY = (mainView.show_text.getLineCount() * mainView.show_text.getLineHeight()) - mainView.show_text.getHeight();
                                if (mainView.show_text.getScrollY() < maxScrollY && !isPausing ) {
                                    mainView.show_text.scrollTo(0, mainView.show_text.getScrollY() + 1);
                                }
                            });
                            try {
                                // The sleep sets the speed at one pixel per SCROLL_SPEED_Interval
                                // milliseconds, read again on every pass.
                                Thread.sleep(SettingView.SCROLL_SPEED_Interval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // A loop for a replaced window leaves scrollRunnable alone, because by
                        // then it may belong to a newer loop.
                        if (mainView == loopView) {
                            scrollRunnable = null;
                        }
                    };
                    // The executor has one thread, so a second submitted runnable would wait until
                    // the running loop exits.
                    singleThreadExecutor.submit(scrollRunnable);
                }

            }


        }
    }

    /**
     * 创建显示文字的悬浮窗，开始进行投屏
     */
    private void createMainRotateLayout(String text) {
        // closeWindow(false) removes any previous main window and stops its loop, but keeps the
        // service running.
        setWindowManager();
        //以防创建2个Window
        closeWindow(false);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The width is 350dp, which is positive, so the vertical resize branch bases new widths on
        // the finger position.
        params.width = Commons.getPixelsFromDp(mContext, 350);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置透明
        params.format = PixelFormat.TRANSLUCENT;

        // On API 26 and later, overlays must use TYPE_APPLICATION_OVERLAY; older releases use the
        // phone-priority type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //弹窗遮挡了系统弹窗，只能使用TYPE_APPLICATION_OVERLAY，并在AndroidManifest.xml声明SYSTEM_ALERT_WINDOW权限
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            //FLAG_NOT_FOCUSABLE 表示弹窗不能获得焦点，设置该flag才能是触摸弹窗以外区域可以正常响应。
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.gravity = Gravity.TOP;
        setMainRotateLayout();

        // Set before addView so the drag and resize handlers can cast getLayoutParams back to
        // WindowManager.LayoutParams.
        mainRotateLayout.setLayoutParams(params);
        mainView.show_text.setText(text);

        wm.addView(mainRotateLayout, params);
        // Captured after the window is built so the first switch back from horizontal restores
        // this height.
        height_temp = mainView.show_text.getMaxHeight();
    }

    /**
     * 创建设置悬浮窗
     */
    public void createSettingRotateLayout() {
        // Each press adds a new settings window and replaces settingRotateLayout.
        setWindowManager();


        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置透明
        params.format = PixelFormat.TRANSLUCENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //弹窗遮挡了系统弹窗，只能使用TYPE_APPLICATION_OVERLAY，并在AndroidManifest.xml声明SYSTEM_ALERT_WINDOW权限
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            //FLAG_NOT_FOCUSABLE 表示弹窗不能获得焦点，设置该flag才能是触摸弹窗以外区域可以正常响应。
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // These later assignments override the width and height set above, making the window fill
        // the screen, centred.
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        setSettingRotateLayout();
        settingRotateLayout.setLayoutParams(params);

        // Setting the field to null lets onTouch drag the main window again.
        settingView.ibt_close.setOnClickListener((view) -> {
            wm.removeView(settingRotateLayout);
            settingRotateLayout = null;
        });

        settingView.seekBar_transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The bar's progress is used directly as the alpha of both backgrounds, and it is
                // stored under Transparency; apply writes it asynchronously.
                mainRotateLayout.getBackground().setAlpha(progress);
                mainView.show_text.getBackground().setAlpha(progress);
                settingView.text_transparency.setText("" + progress);
                getSharedPreferences(SharedPreferencesKeys.PreferencesName, MODE_PRIVATE).edit().putInt(SharedPreferencesKeys.Transparency, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        wm.addView(settingRotateLayout, params);
    }

    public void createListRotateLayout() {
        setWindowManager();


        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置透明
        params.format = PixelFormat.TRANSLUCENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //弹窗遮挡了系统弹窗，只能使用TYPE_APPLICATION_OVERLAY，并在AndroidManifest.xml声明SYSTEM_ALERT_WINDOW权限
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            //FLAG_NOT_FOCUSABLE 表示弹窗不能获得焦点，设置该flag才能是触摸弹窗以外区域可以正常响应。
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        setListRotateLayout();
        listRotateLayout.setLayoutParams(params);

        // A tap anywhere on the list root removes it; the field keeps the detached view.
        listRotateLayout.setOnClickListener((view) -> {
            wm.removeView(listRotateLayout);
        });


        wm.addView(listRotateLayout, params);
    }

    /**
     * The scroll loop reaches this through handler.post, so the window is added on the handler's
     * thread.
     */
    public void createCountDownWindow() {
        setWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置透明
        params.format = PixelFormat.TRANSLUCENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //弹窗遮挡了系统弹窗，只能使用TYPE_APPLICATION_OVERLAY，并在AndroidManifest.xml声明SYSTEM_ALERT_WINDOW权限
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            //FLAG_NOT_FOCUSABLE 表示弹窗不能获得焦点，设置该flag才能是触摸弹窗以外区域可以正常响应。
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // A new countdown view is built for every play start and given the window manager.
        showCountDownView = new ShowCountDownView(mContext, wm);
        countDownRotateLayout = showCountDownView.getView();
        countDownRotateLayout.setLayoutParams(params);

        if (isHORIZONTAL) {
            countDownRotateLayout.setAngle(270);
        }
        wm.addView(countDownRotateLayout, params);
        // The animation starts only after addView attaches the view.
        showCountDownView.startCountDownAnimation();
    }

    public void createLogoWindow() {
        setWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置透明
        params.format = PixelFormat.TRANSLUCENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //弹窗遮挡了系统弹窗，只能使用TYPE_APPLICATION_OVERLAY，并在AndroidManifest.xml声明SYSTEM_ALERT_WINDOW权限
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            //FLAG_NOT_FOCUSABLE 表示弹窗不能获得焦点，设置该flag才能是触摸弹窗以外区域可以正常响应。
            params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // The collapsed logo sits at the right edge and takes only its own size.
        params.gravity = Gravity.RIGHT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        logoView = new LogoView(mContext);
        logoRelativeLayout = logoView.getView();
        logoRelativeLayout.setLayoutParams(params);

        if (isHORIZONTAL) {
            // A plain RelativeLayout has no setAngle, so View.setRotation is used instead.
            logoRelativeLayout.setRotation(270);
        }
        wm.addView(logoRelativeLayout, params);

        // The logo window stays added but hidden, which lets the dismiss button show it again
        // later.
        logoView.logoBtn.setOnClickListener((view) -> {
            logoRelativeLayout.setVisibility(View.GONE);
            mainRotateLayout.setVisibility(View.VISIBLE);
        });
    }

    @SuppressLint("WrongConstant")
    private void updateWindowsOrientation() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainRotateLayout.getLayoutParams();

        if (isHORIZONTAL) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wm.updateViewLayout(mainRotateLayout, params);
            mainView.show_text.setMaxHeight(height_temp);

            mainRotateLayout.setAngle(0);
        } else {
            height_temp = mainView.show_text.getMaxHeight();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wm.updateViewLayout(mainRotateLayout, params);
            mainView.show_text.setMaxHeight(350);

            mainRotateLayout.setAngle(270);
        }

        isHORIZONTAL = !isHORIZONTAL;

    }

    /**
     * Closes the Window.
     */
    private void closeWindow(boolean isDismiss) {

        Log.i(TAG, "Closing the overlay window");

        initState();

        try {
            //close the window
            if (wm != null) {
                if (mainRotateLayout != null) {
                    wm.removeView(mainRotateLayout);
                    mainRotateLayout = null;
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "view not found");
        }

        // false is used while a main window is replaced, so the service keeps running.
        if (isDismiss) {
            stopSelf();
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "WrongConstant"})
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Get the touch event
        if (wm == null || settingRotateLayout != null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            float x = event.getRawX();
            float y = event.getRawY();
            moving = false;

            int[] location = new int[2];
            mainRotateLayout.getLocationOnScreen(location);
            originalXPos = location[0];
            originalYPos = location[1];

            offsetX = originalXPos - x;
            offsetY = originalYPos - y;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float x = event.getRawX();
            float y = event.getRawY();

            WindowManager.LayoutParams params = (WindowManager.LayoutParams) mainRotateLayout.getLayoutParams();
            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);
            // Moves of under one pixel before a drag has started are ignored, so a tap still
            // counts as a click.
            if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
                return false;
            }
            params.x = newX;
            params.y = newY;

            wm.updateViewLayout(mainRotateLayout, params);
            moving = true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Consuming the release only after a drag lets taps still reach click listeners such
            // as the one on the list root.
            return moving;
        }
        return false;
    }

    /**
     * dialogClosed true makes a running loop exit on its next pass, and the null runnable lets the
     * next startScroll(true) submit a fresh one.
     */
    private void initState() {
        isPausing = false;
        scrollRunnable = null;
        dialogClosed = true;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying the overlay window service");
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        // The scroll loop has ended with closeWindow; the other windows go with the service.
        singleThreadExecutor.shutdown();
        for (View window : new View[]{logoRelativeLayout, listRotateLayout, settingRotateLayout}) {
            try {
                if (window != null) {
                    wm.removeView(window);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "view not found");
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * 回到主页的方法，可将本应用放置后台
     */
    public void toBackMyAPP() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 获取当前正在运行的task列表
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // Stops at the first matching task.
        for (int i = 0; i < list.size(); i++) {
            // 找到本应用的 task，并将它切换到前台
            if (list.get(i).baseActivity.toShortString().contains("com.velnovex.ticiqi/com.velnovex.ticiqi.MainActivity")) {
                // The home screen is kept behind the returned task.
                activityManager.moveTaskToFront(list.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                break;
            }
        }
    }

}
