/*
 * Manages a draggable floating ball. The ball is kept as one instance and placed in its own window
 * through WindowManager, with the window manager, layout params and layout held in static fields.
 * Dragging moves the window with the finger. On release a rebound spring snaps it to the nearer
 * side edge, and after a delay a stiffer spring tucks it half off-screen. The spring listener
 * writes every animated value into the window x and advances a shared scale state. Two handlers
 * chain these steps with delayed messages that re-check that state and whether FloatRightView or
 * FloatLeftView is showing, and a tap at an edge toggles the panel for that edge.
 */
package com.game.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.sdk.TTWAppService;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Md5Util;

import java.lang.reflect.Field;

public class FloatView {

    protected static final String TAG = "FloatActivity";
    /**
     * Single shared instance, created lazily by getInstance; no code in this class clears it.
     */
    private static FloatView instance = null;
    private Context mContext;
    private static WindowManager mWindowManager;
    public static LayoutParams wmParams;
    /**
     * Static, so the static ShowFloat and every listener work on the one window layout added in
     * createFloatView.
     */
    private static LinearLayout mFloatLayout;
    private ImageView mFloatView;
    /**
     * Finger movement in pixels, per touch event, that turns a touch into a drag; init caps it at
     * 15.
     */
    private int mTouchSlop;
    private boolean isShow = false;
    boolean isOne = true;
    private static int statusBarHeight;


    //动画 开始
    private SpringSystem springSystem;
    private Spring spring;
    private final int SCALE_INIT = 0;//初始化状态
    private final int SCALE_START = 1;//动画开始
    private final int SCALE_ING = 2;//动画执行
    private final int SCALE_END = 3;//动画停止
    /**
     * Shared state of the edge-tuck sequence, written by the spring listener, handlers, touch
     * listener and click listener. Delayed messages act only if it still holds the value they
     * expect when they run.
     */
    private int FLOAT_SCALE_STATE = SCALE_INIT;


    /**
     * Measured size of the ball image, copied in initWidget and exposed statically.
     */
    public static int floatLayoutWidth = 0;//悬浮球宽度
    public static int floatLayoutHeight = 0;//悬浮球高度


    // 同步代码块
    private static synchronized void syncInit(Context context) {
        // Re-checked under the class lock so two threads that both pass the unlocked check in
        // getInstance cannot both construct an instance.
        if (instance == null) {
            instance = new FloatView(context);
        }
    }

    /**
     * The first call builds the window and the handler fields, which bind to the calling thread's
     * Looper, so it must run on a thread that has one.
     */
    public static FloatView getInstance(Context context) {
        if (instance == null) {
            syncInit(context);
        }
        return instance;
    }

    private FloatView(Context context) {
        init(context);
    }


    /**
     * Runs on every spring step and classifies the value before moving the window. Exactly 0 or
     * the right rest position means the ball rests at an edge, so the state becomes SCALE_START
     * and message 5 asks for a tuck three seconds later. Exactly half a ball past an edge means it
     * is tucked, so the state becomes SCALE_END and dimming is queued for 1.5 s. Values beyond
     * either edge mark SCALE_ING.
     */
    SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            double value = spring.getCurrentValue();

            if (value == 0) {
                FLOAT_SCALE_STATE = SCALE_START;
                Message m = new Message();
                m.what = 5;
                hendler.sendMessageDelayed(m, 3000);
                Log.e("float", "value=" + value + " FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
            } else if ((int) value == mWindowManager.getDefaultDisplay().getWidth() - mFloatView.getMeasuredWidth()) {
                FLOAT_SCALE_STATE = SCALE_START;
                Message m = new Message();
                m.what = 5;
                hendler.sendMessageDelayed(m, 3000);
                Log.e("float", "value=" + value + " FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
            } else if ((int) value == (-mFloatView.getMeasuredWidth() / 2) || (int) value == mWindowManager.getDefaultDisplay().getWidth() - mFloatView.getMeasuredWidth() / 2) {
                FLOAT_SCALE_STATE = SCALE_END;
                Message ms = new Message();
                ms.what = 4;
                handleAlpha.sendMessageDelayed(ms, 1500);
                Log.e("float", "value=" + value + " FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
            } else if ((int) value < 0) {
                FLOAT_SCALE_STATE = SCALE_ING;
                Log.e("float", "value=" + value + " FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
            } else if ((int) value > mWindowManager.getDefaultDisplay().getWidth() - mFloatView.getMeasuredWidth()) {
                FLOAT_SCALE_STATE = SCALE_ING;
                Log.e("float", "value=" + value + " FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
            } else {
                Log.e("float", "value=" + value + " FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
            }

            // The cast truncates toward zero, so the equality checks above match only when a step
            // lands on that exact pixel.
            wmParams.x = (int) value;
            mWindowManager.updateViewLayout(mFloatLayout, wmParams); //窗体移动

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handleAlpha = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (FLOAT_SCALE_STATE == SCALE_END) {
                        mFloatView.setAlpha(100);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    @SuppressLint("HandlerLeak")
    private Handler hendler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://初始化3秒后执行
                    if (!FloatRightView.isShowing) {
                        FLOAT_SCALE_STATE = SCALE_START;
                        floatScale();
                        Message m = new Message();
                        m.what = 4;
                        handleAlpha.sendMessageDelayed(m, 3000);
                    }
                    break;
                case 5:
                    floatScale();
                    break;
                case 2:
                    if (!FloatLeftView.isShowing) {
                        FLOAT_SCALE_STATE = SCALE_START;
                        floatScale();
                        Message m = new Message();
                        m.what = 4;
                        handleAlpha.sendMessageDelayed(m, 3000);
                    }
                    break;
            }
        }
    };


    /**
     * Called on drag release; animates from the current x to the nearer edge with a soft spring
     * (tension 10, friction 7), using the ball's measured height as its width. Example, 1080-pixel
     * display, 100-pixel ball: x = 300 gives 1080 - 300 - 50 = 730 > 300, so it snaps to 0; x =
     * 700 gives 330, so it snaps to 980. Arriving there lets the listener request the tuck.
     */
    public void free() {
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(10, 7));
        spring.addListener(springListener);

        int x = wmParams.x;
        int width = mWindowManager.getDefaultDisplay().getWidth();

        if (width - x - mFloatView.getMeasuredHeight() / 2 > x) {
            spring.setCurrentValue(x);
            spring.setEndValue(0);
        } else {
            spring.setCurrentValue(x);
            spring.setEndValue(width - mFloatView.getMeasuredHeight());
        }

    }

    /**
     * Tucks the ball half off-screen, only when no panel is showing, the state is SCALE_START and
     * x is exactly at an edge. From x = 0 it ends at minus half the ball; from the right rest
     * position it ends half a ball past the width. From any other x the new spring gets no end
     * value and nothing moves, though the state stays SCALE_ING.
     */
    private void floatScale() {
        if (!FloatRightView.isShowing && !FloatLeftView.isShowing) {
            if (FLOAT_SCALE_STATE == SCALE_START) {

                if (spring != null) {
                    spring.destroy();
                }

                // Set before the spring starts, so a second request during the animation fails the
                // SCALE_START check.
                FLOAT_SCALE_STATE = SCALE_ING;
                springSystem = SpringSystem.create();
                spring = springSystem.createSpring();
                spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20, 10));
                spring.addListener(springListener);

                int x = wmParams.x;
                // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edge; the two flags
                // are distinct bits, so the sum equals their OR. They apply at the listener's next
                // updateViewLayout.
                wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE + LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                int width = mWindowManager.getDefaultDisplay().getWidth();
                if (x == 0) {
                    // Starting one pixel off the edge (x + 1 on the right) keeps updates from
                    // reporting exactly the rest position, which the listener would answer with
                    // another tuck request.
                    spring.setCurrentValue(x - 1);
                    spring.setEndValue(-(mFloatView.getMeasuredHeight() / 2));
                } else if (x == width - mFloatView.getMeasuredHeight()) {
                    spring.setCurrentValue(x + 1);
                    spring.setEndValue(width - mFloatView.getMeasuredHeight() / 2);
                }
            }
        }

    }

    protected void init(Context context) {
        mContext = context;
        createFloatView();
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledTouchSlop();
        if (mTouchSlop > 15) {
            mTouchSlop = 15;
        }

        // Tuck attempt three seconds after creation; floatScale acts only if the state is
        // SCALE_START by then.
        View view = new View(mContext);
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                floatScale();
            }
        }, 3000);

    }


    // 创建悬浮球
    private void createFloatView() {
        wmParams = new LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which all the
        // edge arithmetic assumes; FLAG_NOT_FOCUSABLE leaves key input to the windows behind.
        wmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "float_lay"), null);
        try {
            mWindowManager.removeViewImmediate(mFloatLayout);
        } catch (Exception e) {

        }
        mWindowManager.addView(mFloatLayout, wmParams);
        initWidget();
        Log.v("createFloatView", "floatview is create!");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWidget() {
        mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
        // Unspecified measure specs give the natural size before any layout pass, so the edge math
        // and floatLayoutWidth/Height have values immediately.
        mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));//固定写法
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        mFloatView.measure(w, h);
        int floatHeight = mFloatView.getMeasuredHeight();
        int floatWidth = mFloatView.getMeasuredWidth();

        floatLayoutWidth = floatWidth;
        floatLayoutHeight = floatHeight;

        mFloatView.setOnTouchListener(new OnTouchListener() {
            // Per-gesture state: the last raw touch point and whether this gesture has become a
            // drag.
            float mLastX, mLastY;
            boolean ismove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        // Pulls a tucked ball back onto the screen, e.g. x = -50 becomes 0, so a
                        // following click finds it within the edge range checked in
                        // contentViewShow.
                        if (wmParams.x < 0) {
                            wmParams.x = 0;
                        }

                        if (wmParams.x > mWindowManager.getDefaultDisplay()
                                .getWidth() - mFloatView.getMeasuredWidth()) {

                            wmParams.x = mWindowManager
                                    .getDefaultDisplay().getWidth()
                                    - mFloatView.getMeasuredWidth();
                        }

                        mFloatView.setAlpha(255);
                        ismove = false;
                        // Dropping FLAG_LAYOUT_NO_LIMITS keeps the window inside the screen while
                        // it is handled.
                        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams); // 窗体移动

                        // SCALE_INIT cancels the effect of any pending tuck (5) or dim (4)
                        // message, since both check the state when they run. A pending 2 or 3
                        // would force a tuck over the drag's snap, so they are dropped.
                        FLOAT_SCALE_STATE = SCALE_INIT;
                        hendler.removeMessages(2);
                        hendler.removeMessages(3);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mFloatView.setAlpha(255);
                        wmParams.alpha = 10.0f;
                        int disX = (int) (event.getRawX() - mLastX);
                        int disY = (int) (event.getRawY() - mLastY);

                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        // The last point is updated on every move, so each step is compared with
                        // the slop on its own, not the total distance from the first touch.
                        if (mTouchSlop < Math.abs(disX)
                                || mTouchSlop < Math.abs(disY)) {

                            // Stops any snap or tuck spring so it no longer overwrites the dragged
                            // position.
                            if (spring != null) {
                                spring.destroy();
                            }
                            ismove = true;

                            if (FloatRightView.isShowing) {
                                FloatRightView.getInstance(mContext)
                                        .hideView();
                            }

                            if (FloatLeftView.isShowing) {
                                FloatLeftView.getInstance(mContext)
                                        .hideView();
                            }
                        }

                        if (ismove) {
                            // Centers the ball under the finger horizontally. Vertically it
                            // subtracts the status bar (0 in landscape) and half the ball in
                            // portrait or a whole ball in landscape. Example, portrait, 60-pixel
                            // bar, 100-pixel ball: rawY 400 gives 290, while rawY 150 gives 40,
                            // which is at most 60 and so becomes 0.
                            wmParams.x = (int) event.getRawX()
                                    - floatWidth / 2;
                            if ((int) event.getRawY()
                                    - getStatusBarHeight() > 0) {
                                wmParams.y = (int) event.getRawY()
                                        - getStatusBarHeight()
                                        - (isScreenOriatationPortrait(mContext) ? floatHeight / 2 : floatHeight);
                                if (wmParams.y <= getStatusBarHeight()) {
                                    wmParams.y = 0;
                                }
                            } else {
                                // Finger over the status bar: the ball stays pinned at 0 if it was
                                // already near the top, otherwise it takes the raw y.
                                if (wmParams.y <= getStatusBarHeight()) {
                                    wmParams.y = 0;
                                } else {
                                    wmParams.y = (int) event.getRawY();
                                }

                            }

                            wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
                            mWindowManager.updateViewLayout(mFloatLayout,
                                    wmParams); // 窗体移动
                        }

                        // Every move, even one under the slop, resets the state so pending tucks
                        // and dims do nothing.
                        FLOAT_SCALE_STATE = SCALE_INIT;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ismove) {
                            // Only a drag snaps to an edge; a tap leaves positioning to the click
                            // path.
                            free();
                            Log.e("float", "free() FLOAT_SCALE_STATE=" + FLOAT_SCALE_STATE);
                        }
                        break;
                    default:
                        break;
                }

                // Returning true once a drag has started consumes the events, so the view's own
                // handling, and with it the click, is skipped. DOWN returns false, so a plain tap
                // still clicks.
                return (ismove);
            }
        });

        // 悬浮球 OnClick 事件
        mFloatView.setOnClickListener(onclick);

        // First tuck attempt, three seconds after creation, through message 3.
        Message msg = new Message();
        msg.what = 3;
        hendler.sendMessageDelayed(msg, 3000);
    }

    private OnClickListener onclick = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == mFloatView.getId()) {
                FLOAT_SCALE_STATE = SCALE_START;
                contentViewShow();
            }
        }

    };

    /**
     * A ball within 3 px of the left rest position toggles FloatRightView, one within 3 px of the
     * right rest position toggles FloatLeftView, and any other position opens nothing. Closing a
     * panel queues message 3 or 2 to tuck again five seconds later. While a panel shows,
     * floatScale ignores every tuck request.
     */
    private void contentViewShow() {
        int floatX = wmParams.x;
        if (floatX > -3 && floatX < 3) {
            if (FloatRightView.isShowing) {
                FloatRightView.getInstance(mContext).hideView();

                Message msg = new Message();
                msg.what = 3;
                hendler.sendMessageDelayed(msg, 5000);
            } else {
                FloatRightView.getInstance(mContext).showView();
            }
        } else {
            if (floatX > mWindowManager.getDefaultDisplay().getWidth() - (mFloatView.getMeasuredWidth()) - 3
                    && floatX < mWindowManager.getDefaultDisplay().getWidth() - (mFloatView.getMeasuredWidth()) + 3) {
                if (FloatLeftView.isShowing) {
                    FloatLeftView.getInstance(mContext).hideView();
                    Message msg = new Message();
                    msg.what = 2;
                    hendler.sendMessageDelayed(msg, 5000);
                } else {
                    FloatLeftView.getInstance(mContext).showView();
                }
            }
        }

        mFloatView.setAlpha(255);
    }

    public static void ShowFloat() {
        // Shows the layout only when TTWAppService.userinfo is set; the static layout exists only
        // after getInstance has run once.
        if (TTWAppService.userinfo != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * 拼接链接
     */
    public String url(String url) {
        String appkey = "YOUR_APP_KEY";
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns milliseconds into whole seconds, e.g. a 13-digit
        // value keeps its first 10 digits.
        String timeStr = time.substring(0, time.length() - 3);
        // The sign is the MD5 of username, app key and that time joined in query form. The key
        // itself is not put in the returned link, and userinfo must be non-null here.
        String sign = "username=" + TTWAppService.userinfo.username
                + "&appkey=" + appkey + "&logintime=" + timeStr;
        sign = Md5Util.md5(sign);
        // A '?' is appended, so the url passed in must not already carry a query string.
        url += "?gameid=" + TTWAppService.gameid + "&username="
                + TTWAppService.userinfo.username + "&logintime=" + timeStr
                + "&sign=" + sign;
        return url;
    }


    /**
     * WEB实现
     */
    @SuppressWarnings("deprecation")
    public void web(String name, String url) {

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context; the
        // page receives the url and title as extras.
        Intent intent_view = new Intent(mContext, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", name);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
    }


    // 获取状态栏高度
    private int getStatusBarHeight() {
        // Looked up once through reflection on the platform's internal dimension class. If the
        // lookup fails the cache stays 0 and the lookup is retried on the next call.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = mContext.getResources()
                        .getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isPortrait = isScreenOriatationPortrait(mContext);//横屏或竖屏
        return isPortrait ? statusBarHeight : 0;//竖屏时显示statusBarHeight，横屏时为0
    }

    //包含横屏、竖屏
    public boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


}
