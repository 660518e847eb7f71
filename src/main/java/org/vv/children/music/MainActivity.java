/*
 * Shows a swipeable set of category cards over a wide background image that shifts sideways as
 * pages are swiped, with a row of dots under the pages marking the current one. onCreate wires the
 * views, queues a message to show a progress dialog, and builds the card list on a worker thread.
 * When the list is ready, message 4097 installs the PageAdapter and sizes the background on the
 * main thread. The page listener, loadBackImage and updateNavBar share scale, offset, offsetScale,
 * matrix and current. Tapping a card opens MusicListActivity, and the day/night toggle keeps its
 * state in Commons.isNight, which onResume applies again.
 */
package org.vv.children.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.thjhsoft.protocal.UserProtocolActivity;

import java.util.ArrayList;
import java.util.List;

import org.vv.business.ChineseCode;
import org.vv.business.DialogUtils;
import org.vv.business.GDTBanner;
import org.vv.business.NetworkDetector;
import org.vv.vo.Card;

public class MainActivity extends Activity {

    /**
     * xmlNames, names and imgIds are parallel arrays that getList reads with the same index, so
     * all three must hold the same number of entries as count.
     */
    String[] xmlNames = new String[]{"1.xml", "2.xml", "3.xml", "4.xml", "5.xml", "6.xml", "7.xml", "8.xml", "9.xml",};

    String[] names = new String[]{"儿歌50首",
            "启蒙国学",
            "圣诞歌曲",
            "胎教音乐",
            "唐诗宋词",
            "童话寓言",
            "西游记",
            "英文儿歌",
            "粤语儿歌"
    };

    int[] imgIds = new int[]{R.drawable.a1, R.drawable.a2, R.drawable.a3,
            R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7,
            R.drawable.a8, R.drawable.a9};

    ImageView ivBG,//背景图片
            ivNavBar;
    ViewPager mViewPager;
    PageAdapter mAdapter;
    LinearLayout llMoon;
    Button btnDay, btnFavorite;
    ProgressDialog progressDialog;

    /**
     * offset is how many pixels the background moves per page, and offsetScale is that amount per
     * pixel of swipe; both stay 0 until loadBackImage runs.
     */
    int screenWidth, screenHeight, offset = 0;
    float scale, offsetScale = 0;
    Matrix matrix = new Matrix();

    /**
     * Index of the selected page; updateNavBar fills the dot at this position.
     */
    int current;//当前View Page
    private Typeface mFace;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            updateNavBar();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Declared after xmlNames so the array is already assigned when this initializer runs; it
     * fixes the page count at 9.
     */
    int count = xmlNames.length;

    /**
     * 加载背景图片
     *
     * @param count 分页数量
     */
    private void loadBackImage(int count) {
        Bitmap bgSrc = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg2);
        ivBG.setImageBitmap(bgSrc);

        // Scales the image to the screen height, then spreads its extra width over count pages.
        // For example, a 1000x800 image on a 1080x1920 screen gives scale 2.4 and a scaled width
        // of 2400, so offset = (2400 - 1080) / 9 = 146 after integer division. The last page (8)
        // therefore shifts by only 1168 of the 1320 spare pixels.
        int imageHeight = bgSrc.getHeight();
        int imageWidth = bgSrc.getWidth();

        // 按屏幕高度缩放图像
        scale = ((float) screenHeight) / imageHeight;
        // The pivot is (0,0), so the image's top-left corner stays at the view's top-left while it
        // scales.
        matrix.setScale(scale, scale, 0, 0);
        //偏移
        offset = ((int) (imageWidth * scale) - screenWidth) / count;
        offsetScale = (float) offset / screenWidth;
        ivBG.setImageMatrix(matrix);
    }


    /***
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value; at density 3, 100px gives
        // 33.83, which becomes 33dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /***
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 更新导航栏
     */
    private void updateNavBar() {
        // The dots are spaced width/count apart, and each dot's center is inset by half the
        // height. For example, with w 900 and h 30 the centers fall at 15, 115 … 815, with radius
        // 10.
        int offset = ivNavBar.getWidth() / count;
        int padding = ivNavBar.getHeight() / 2;
        int radius = ivNavBar.getHeight() / 3;

        int w = ivNavBar.getWidth();
        int h = ivNavBar.getHeight();

        // Bitmap.createBitmap rejects a zero width or height, so this must run only after the view
        // has been laid out, which is why it is called when focus arrives rather than from
        // onCreate.
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);

        int startX, startY;

        for (int i = 0; i < count; i++) {
            startX = offset * i + padding;
            startY = ivNavBar.getHeight() / 2;
            canvas.drawCircle(startX, startY, radius, paint);
        }
        // All dots are drawn first as outlines, then the current one is drawn again filled on top.
        paint.setStyle(Paint.Style.FILL);

        int currentX = offset * current + padding;
        int currentY = ivNavBar.getHeight() / 2;

        canvas.drawCircle(currentX, currentY, radius, paint);

        ivNavBar.setImageBitmap(bitmap);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mFace = Typeface.createFromAsset(this.getAssets(), "fonts/hksnt.ttf");
        TextView tvAppTitle = this.findViewById(R.id.tv_app_title);
        tvAppTitle.setTypeface(mFace);
        ivBG = findViewById(R.id.iv_bg);
        ivNavBar = findViewById(R.id.iv_nav_bar);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels; // 当前的屏幕宽度
        screenHeight = metrics.heightPixels; // 当前的屏幕的高度

        mViewPager = findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The modulo keeps the index within the card list, so the filled dot never lands
                // past the last circle.
                current = index % list.size();
                updateNavBar();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffsetPixels runs from 0 up to about the page width, so over one swipe x
                // moves by roughly `offset`, since offsetScale = offset / screenWidth.
                float x = -(offsetScale * positionOffsetPixels);
                // Resetting the scale on every callback discards the previous translation, so the
                // shifts do not build up from frame to frame.
                matrix.setScale(scale, scale, 0, 0); // 高度调整background image充满屏幕
                // Shifts the background by `offset` per full page plus a fraction within the
                // swipe. For example, on page 2 of a 1080-wide screen with offset 306 and
                // positionOffsetPixels 540, x = -153, so the translation is -153 - 612 = -765.
                matrix.postTranslate(x - position % count * offset, 0);
                ivBG.setImageMatrix(matrix);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        llMoon = findViewById(R.id.ll_moon);

        btnDay = findViewById(R.id.btn_day);
        btnFavorite = findViewById(R.id.btn_favorite);

        btnFavorite.setOnClickListener(view -> {
            Intent intent = new Intent(this, FavoriteActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        });

        //模式切换
        btnDay.setOnClickListener(view -> {
            // Flips the shared night flag and shows or hides the moon overlay to match it.
            if (Commons.isNight) {
                llMoon.setVisibility(View.GONE);
                Commons.isNight = false;
                btnDay.setBackgroundResource(R.drawable.btn_sun);
            } else {
                llMoon.setVisibility(View.VISIBLE);
                Commons.isNight = true;
                btnDay.setBackgroundResource(R.drawable.btn_moon);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is count-1, so progress runs from 0 up to the last card index.
        progressDialog.setMax(count - 1);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("正在加载场景目录...");
        progressDialog.setProgress(0);
        // Sent as a message rather than shown directly, so the dialog appears once the main thread
        // handles its queue.
        handler.sendEmptyMessage(4096);

        // The list is built off the main thread and then assigned to the field. The 4097 message
        // that follows makes the main thread use it only after the assignment.
        new Thread(() -> {
            list = getList();
            handler.sendEmptyMessage(4097);
        }).start();

        //手机网络探测
        if (!NetworkDetector.detect(this)) {
            DialogUtils.showConfirmWebDialog(this, "提示信息", "网络不可用，是否现在设置网络？");
        }

        //加载广告信息
        new GDTBanner(this);

        //加载安全指南
        View safe = this.findViewById(R.id.btn_safe);
        safe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, UserProtocolActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Starts empty and is replaced by the worker thread's result before the adapter is created.
     */
    List<Card> list = new ArrayList<Card>();


    class MyHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 4096://显示进度条
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    break;
                case 8192://进度条
                    progressDialog.setProgress(message.arg1);
                    break;
                case 4097://列表加载完成
                    // Runs on the main thread once the list is ready. It builds the adapter with a
                    // click callback, attaches it, closes the dialog, and only then scales the
                    // background for count pages.
                    mAdapter = new PageAdapter(MainActivity.this, screenWidth, list,
                            new PageAdapter.ClickListener() {
                                @Override
                                public void click(Card card) {
                                    // Intent to MusicListActivity
                                    Intent intent = new Intent(MainActivity.this,
                                            MusicListActivity.class);
                                    Bundle b = new Bundle();
                                    // Passes the card's display name and catalog file name under
                                    // the keys name and file.
                                    b.putString("name", card.getName());
                                    b.putString("file", card.getCatelogFileName());
                                    intent.putExtras(b);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
                                }
                            });
                    mViewPager.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    loadBackImage(count);
                    break;
                default:
                    break;
            }

            // Returning true for every message, including unknown ones, marks them as handled.
            return true;
        }

    }

    /**
     * Created at construction, on the thread that builds the activity, so the callbacks run on
     * that thread's looper.
     */
    Handler handler = new Handler(new MyHandlerCallback());

    private List<Card> getList() {
        List<Card> list = new ArrayList<Card>();


        // For Traditional Chinese settings, each title goes through ChineseCode.toLong. Otherwise
        // titles are used as written; either way each card gets index i, its image and its xml
        // file.
        if (ChineseCode.isTW()) {
            for (int i = 0; i < count; i++) {
                list.add(new Card(i, imgIds[i], ChineseCode.toLong(names[i]), xmlNames[i]));
            }
        } else {
            for (int i = 0; i < count; i++) {
                list.add(new Card(i, imgIds[i], names[i], xmlNames[i]));
            }
        }


        return list;
    }

    /**
     * 确认退出
     */
    protected void confirmExit() {

        // Offers three choices: exit finishes the activity, support opens this app's store page,
        // and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_exit);
        builder.setMessage(R.string.dlg_exit_tip);

        builder.setPositiveButton(R.string.dlg_exit, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNeutralButton(R.string.dlg_support, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("market://details?id=" + getPackageName()));
            // If no app handles market: links, the exception is caught and the dialog simply stays
            // closed.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
        });
        builder.setNegativeButton(R.string.dlg_cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is acted on, since the repeat count is 0 then, so holding the key
        // does not stack dialogs. Returning true consumes the event, so the default back handling
        // does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the front, the overlay and toggle icon are set again
        // from Commons.isNight, so the shared flag decides the look.
        if (Commons.isNight) {
            llMoon.setVisibility(View.VISIBLE);
            btnDay.setBackgroundResource(R.drawable.btn_moon);
        } else {
            llMoon.setVisibility(View.GONE);
            btnDay.setBackgroundResource(R.drawable.btn_sun);
        }
        super.onResume();
    }
}
