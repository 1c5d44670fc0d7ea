/*
 * Runs a radar-style screen that locates the device, asks the server for nearby users and shows
 * them in batches of at most eight, each fading in over the radar. Setup happens in onCreate: it
 * prepares the shake sound from a zip, builds the presenters, starts the expanding-circle scan,
 * hooks up the arrow animation and asks for a location. Presenter replies come back through
 * responseHandler, and location results come through netLocationListener; those collaborating
 * classes call back into the package-private methods here. userList holds the current page of
 * users; each shown batch is cut from its front, and an empty list triggers the next request. The
 * flags usersShown, searchFinished, isFirstSearch and needRelocation are shared with those
 * callbacks and decide whether a shake searches again.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.login.VisitCountManager;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.parser.UserListParser;
import com.obletec.bplusc.presenter.LocationPresenter;
import com.obletec.bplusc.presenter.SearchUserPresenter;
import com.obletec.bplusc.presenter.StealPresenter;
import com.obletec.bplusc.presenter.VisitPresenter;
import com.obletec.bplusc.presenter.model.SearchUserByLBSInfo;
import com.obletec.bplusc.presenter.nativerequest.searchUserByLBS;
import com.obletec.bplusc.reader.stealbook.LocationHelper;
import com.obletec.bplusc.reader.stealbook.NetLocationListener;
import com.obletec.bplusc.shakelottery.ShakeDetector;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity state is touched from UI callbacks, presenter replies delivered through
 * responseHandler, and the helper listener classes that hold a reference to this activity.
 */
public class StealBookActivity extends CMActivity{
    private FrameLayout contentContainer;
    private View radarContentView;
    Context activityContext;
    ImageButton scanButton;
    private LinearLayout guestCountLayout;
    private TextView guestCountView;
    private RelativeLayout nearbyUsersLayout;
    private FrameLayout scanFlowLayout;
    ImageView arrowLeft;
    ImageView arrowRight;
    TextView scanFlowCircleFirst;
    TextView scanFlowCircleSecond;
    TextView scanFlowCircleThird;
    Animation leftArrowAnimation;
    Animation rightArrowAnimation;
    private ShakeDetector shakeDetector;
    LocationHelper locationHelper;
    private Vibrator vibrator;
    MediaPlayer mediaPlayer;
    /**
     * Supplies the RelativeLayout.LayoutParams slots for user views; addUserViews takes slot i for
     * the i-th user shown.
     */
    private StealbookLayoutHelper nearbyLayoutHelper;
    /**
     * The bundled zip is copied here once, then unzipped on every onCreate into stealVoiceDirPath,
     * where startVoice reads stealVoice.mp3.
     */
    private String stealVoiceZipPath;
    private String stealVoiceDirPath;
    private int screenWidth;
    
    /**
     * Matches only all-digit strings, used to tell when a nickname is just a number so it can be
     * masked.
     */
    private Pattern digitsPattern;
    
    private final int emptyCount = 0;
    /**
     * Caps a batch at eight, which also matches the eight fade animations in userAnimations; a
     * larger value would index past that list.
     */
    private final int maxDisplayedUsers = 8;
    boolean usersShown = false;
    boolean searchFinished = false;
    boolean needRelocation = false;
    boolean stealVoiceDone = false;
    boolean isFirstSearch = true;
    /** Set once the pre-draw listener has built the arrow animations. */
    boolean hasMeasured = false;
    /**
     * Sent as strings in each search request; both start at 0.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Sent as the "start" value of the next search; showUsers puts it back to 1 when a later
     * search comes back empty.
     */
    int requestStart = 1;
    final int pageSize = 16;//每次请求的用户数
    /**
     * Raw list of SearchUserByLBSInfo items for the current page; addUserViews casts each entry
     * and removeFirstUsers trims the ones already shown.
     */
    ArrayList userList = new ArrayList();
    /**
     * Eight fade-in animations whose start offsets rise in 300 ms steps (0, 300 … 2100), so the
     * users of one batch appear one after another.
     */
    private ArrayList userAnimations = new ArrayList();
    
    private VisitPresenter resetPresenter;
    private LocationPresenter locationPresenter;
    private StealPresenter stealPresenter;
    private SearchUserPresenter searchUserPresenter;
    
    /**
     * Listener objects are built once here with this activity, so every view and presenter shares
     * the same instances.
     */
    private View.OnClickListener guestCountClickListener = new GuestListClickListener(
            this);
    
    /**
     * All four presenters post their replies to this one handler, which sends them back into this
     * activity.
     */
    private Handler responseHandler = new StealMessageHandler(this);
    
    /**
     * Gets location results; the same listener is reused when locateAgain has to build a new
     * LocationHelper.
     */
    private NetLocationListener netLocationListener = new NetLocationCallback(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView below, or the framework
        // throws.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activityContext = this;
        
        setContentView(R.layout.single_title);
        
        // The screen width in pixels decides the background decode below and the scale factor of
        // the scan circles.
        screenWidth = ErrorMessages.getScreenWidth();
        digitsPattern = Pattern.compile("[0-9]+");
        
        // The shake detector is only built here; onResume starts it and onPause stops it.
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setOnShakeListener(new ShakeSearchListener(this));
        
        locationHelper = new LocationHelper(activityContext, netLocationListener);
        
        nearbyLayoutHelper = new StealbookLayoutHelper(activityContext);
        
        //网络请求
        resetPresenter = new VisitPresenter(responseHandler);
        // Each presenter is released and nulled in onDestroy; resetPresenter must stay alive until
        // resetVisitCount has run there.
        locationPresenter = new LocationPresenter(responseHandler);
        stealPresenter = new StealPresenter(responseHandler);
        searchUserPresenter = new SearchUserPresenter(responseHandler);
        
        // May be null on devices without a vibrator service, which is why every use checks it.
        vibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        
        stealVoiceZipPath = StorageUtils.getStorageRoot()
                + "/com.briremex.client/Books/stealVoice.zip";
        
        stealVoiceDirPath = StorageUtils.getStorageRoot()
                + "/com.briremex.client/Books/stealVoice";

        // The asset is copied only when the zip is missing; a failed copy deletes the partial
        // file, so the next onCreate tries again.
        if(!new File(stealVoiceZipPath).exists()){
            copyStealVoiceFromAssets(stealVoiceZipPath);
        }

        // Unzipping runs on every create, even when the zip was already present.
        ZipUtil.unzip(stealVoiceZipPath, stealVoiceDirPath, true);
        
        setTitleBarText(getString(R.string.steal_book_title));
      
        contentContainer = (FrameLayout)findViewById(R.id.activity_content);
        
        radarContentView = LayoutInflater.from(this).inflate(R.layout.radar_content, null);
        // Decoding the large radar background can run out of memory, so the error is caught and a
        // plain colour is used instead.
        try {
            //根据屏幕宽度适配背景
            if(screenWidth < 480){
                // Screens narrower than 480 px get a bitmap built through
                // BitmapUtil.decodeResource instead of the full drawable resource.
                radarContentView.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtil
                        .decodeResource(R.drawable.radar_background, 2, false)));
            }else{
                radarContentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.radar_background));
            }
        } catch (OutOfMemoryError error) {
            Logger.error("xr", "[StealBookActivity] setBackground OutOfMemoryError");
            radarContentView.setBackgroundColor(getResources().getColor(R.color.steal_default_color));
        }
        
        scanButton = (ImageButton) radarContentView.findViewById(R.id.scan_button);
        guestCountLayout = (LinearLayout) radarContentView.findViewById(R.id.guest_count_layout);
        guestCountView = (TextView) radarContentView.findViewById(R.id.guest_count_view);
        guestCountLayout.setOnClickListener(guestCountClickListener);
        
        nearbyUsersLayout = (RelativeLayout) radarContentView.findViewById(R.id.nearby_users_layout);
        scanFlowLayout = (FrameLayout) radarContentView.findViewById(R.id.stealbook_scan_flow_layout);
        // The scan circles fill the parent but stop above the scan button's centre: bottom margin
        // = arrow margin + half the button height, e.g. 40 + 80/2 = 60 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.MATCH_PARENT, 
                                                    RelativeLayout.LayoutParams.MATCH_PARENT);
        
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.stealbook_arrow_margin_bottom) + 
                                    (getResources().getDimensionPixelSize(R.dimen.stealbook_scan_button_height)/2);
        scanFlowLayout.setLayoutParams(layoutParams);
        
        arrowLeft = (ImageView) radarContentView.findViewById(R.id.steal_arrow_left);
        arrowRight = (ImageView) radarContentView.findViewById(R.id.steal_arrow_right);
        scanFlowCircleFirst = (TextView) radarContentView.findViewById(R.id.stealbook_scan_flow_circle_first);
        scanFlowCircleSecond = (TextView) radarContentView.findViewById(R.id.stealbook_scan_flow_circle_second);
        scanFlowCircleThird = (TextView) radarContentView.findViewById(R.id.stealbook_scan_flow_circle_third);
        
        // The radar view is added to the container only after all its child views have been looked
        // up and set up.
        contentContainer.addView(radarContentView);
        
        // StealBookLayout is built and applied to the radar view only on API 11 (Honeycomb) and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new StealBookLayout(this,this);
            StealBookLayout.setSoftwareLayerType(radarContentView);
        }
        
        // A count above zero shows the guest label filled with the number; otherwise the layout is
        // INVISIBLE, so it keeps its space and the radar layout does not shift.
        int visitCount = VisitCountManager.getInstance().visitCount;//初始化
        Logger.debug("xr", "[StealBookActivity] initVisitCount() visitCount = " + visitCount);
        if (visitCount > 0) {
            guestCountView.setText(String.format(getString(R.string.guest_count_text),
                    String.valueOf(visitCount)));
            guestCountLayout.setVisibility(View.VISIBLE);
        }else{
            guestCountLayout.setVisibility(View.INVISIBLE);
        }
        
        // The eight fades share one XML animation and differ only in start offset; fill-after
        // keeps each user view visible once its fade ends.
        Animation alphaAnimation1 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation1.setFillAfter(true);
        userAnimations.add(alphaAnimation1);
        
        Animation alphaAnimation2 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation2.setFillAfter(true);
        alphaAnimation2.setStartOffset(300);
        userAnimations.add(alphaAnimation2);
        
        Animation alphaAnimation3 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation3.setFillAfter(true);
        alphaAnimation3.setStartOffset(600);
        userAnimations.add(alphaAnimation3);
        
        Animation alphaAnimation4 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation4.setFillAfter(true);
        alphaAnimation4.setStartOffset(900);
        userAnimations.add(alphaAnimation4);
        
        Animation alphaAnimation5 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation5.setFillAfter(true);
        alphaAnimation5.setStartOffset(1200);
        userAnimations.add(alphaAnimation5);
        
        Animation alphaAnimation6 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation6.setFillAfter(true);
        alphaAnimation6.setStartOffset(1500);
        userAnimations.add(alphaAnimation6);
        
        Animation alphaAnimation7 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation7.setFillAfter(true);
        alphaAnimation7.setStartOffset(1800);
        userAnimations.add(alphaAnimation7);
        
        Animation alphaAnimation8 =  AnimationUtils.loadAnimation(activityContext,
                R.anim.anim_alpha_show);
        alphaAnimation8.setFillAfter(true);
        alphaAnimation8.setStartOffset(2100);
        userAnimations.add(alphaAnimation8);
        
        // No batch of users has been shown yet when the first scan starts.
        usersShown = false;
        startScanAnimation();
        
        Logger.error("xr","[StealBookActivity] initArrowAnimation");
        // The arrow animations depend on the arrow width and on the laid-out size of the scan
        // button, so they are built in a pre-draw listener instead of here.
        final float arrowWidth = getResources().getDimensionPixelSize(R.dimen.stealbook_arrow_width);
        final ViewTreeObserver viewTreeObserver = scanButton.getViewTreeObserver();
        if (viewTreeObserver != null)
        {
            viewTreeObserver.addOnPreDrawListener(new ArrowPreDrawListener(this, arrowWidth));
        }
        
        // Asks for the first location; the search for nearby users follows from
        // NetLocationCallback once a position arrives.
        locationHelper.requestLocation();
    }
    
    @Override
    protected void onStart() {
        //定位
        if(locationHelper != null){
            // locationHelper is null after clearLocationHelper, so it is only restarted while it
            // still exists.
            locationHelper.start();
        }
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
      //监听震动注册
        shakeDetector.start();
    }   
    
    /**
     * The shake sound and the vibration stop when the screen leaves the foreground, and the shake
     * detector started in onResume is stopped again.
     */
    @Override
    public void onPause() {
        super.onPause();
        
        //停止语音播放
        if(mediaPlayer != null){
            // MediaPlayer.stop throws IllegalStateException in some player states, so stopping and
            // releasing are wrapped and only logged.
            try {
                Logger.debug("xr", "[StealBookActivity] onPause mediaPlayer.stop");
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                Logger.error("xr", "[StealBookActivity] onPause Exception = " + e.toString());
            }
        }
        
        //停止震动
        if(vibrator != null)
        {
            Logger.debug("xr", "[StealBookActivity] onPause vibrator.cancel");
            vibrator.cancel();
        }
        shakeDetector.stop();
    }
    
    /**
     * Three circles grow from nothing to 1.4 screen widths. Scale = screenWidth * 1.4 / circle
     * size, e.g. 720 * 1.4 / 100 = 10.08. Each takes 2000 ms, with starts at 0, 500 and 1000 ms,
     * while fading from full to 0.3 alpha.
     */
    final void startScanAnimation() {
        float circleWidth = getResources().getDimensionPixelSize(R.dimen.stealbook_scan_flow_circle_size);
        float scaleWidth = (screenWidth * 1.4f) / circleWidth;
        //默认情况下缩放过图片之后图片依然显示在原图片坐标处，setFillAfter是图片完成缩放之后停留在缩放后的位置，setfillbefore与此正好相反  
        ScaleAnimation firstScaleAnimation = new ScaleAnimation(0, scaleWidth, 0, scaleWidth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // With fill-after the circle stays at its final size and alpha instead of jumping back to
        // the start frame.
        firstScaleAnimation.setDuration(2000);
        firstScaleAnimation.setFillAfter(true);
        firstScaleAnimation.willChangeTransformationMatrix();
        
        ScaleAnimation secondScaleAnimation = new ScaleAnimation(0, scaleWidth, 0, scaleWidth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //第一个0-1表示放大的倍数，第二个0-1正常是等于第一个数值
        secondScaleAnimation.setDuration(2000);
        secondScaleAnimation.setStartOffset(500);// 延迟500毫秒后执行
        secondScaleAnimation.setFillAfter(true);

        secondScaleAnimation.willChangeTransformationMatrix();
        
        ScaleAnimation thirdScaleAnimation = new ScaleAnimation(0, scaleWidth, 0, scaleWidth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        //第一个0-1表示放大的倍数，第二个0-1正常是等于第一个数值
        
        thirdScaleAnimation.setDuration(2000);
        thirdScaleAnimation.setStartOffset(1000);// 延迟1000毫秒后执行
        thirdScaleAnimation.setFillAfter(true);

        thirdScaleAnimation.willChangeTransformationMatrix();
        
        //透明
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        
        alphaAnimation.setDuration(2000);
        
        alphaAnimation.setFillAfter(true);

        alphaAnimation.willChangeTransformationMatrix();
       
        //结合变换
        AnimationSet firstAnimation = new AnimationSet(true);
        // One AlphaAnimation instance is added to all three sets.
        firstAnimation.addAnimation(firstScaleAnimation);
        firstAnimation.addAnimation(alphaAnimation);
        
        AnimationSet secondAnimation = new AnimationSet(true);
        secondAnimation.addAnimation(secondScaleAnimation);
        secondAnimation.addAnimation(alphaAnimation);
        
        AnimationSet thirdAnimation = new AnimationSet(true);
        thirdAnimation.addAnimation(thirdScaleAnimation);
        thirdAnimation.addAnimation(alphaAnimation);
        // The listener is put on the third set because it starts last and, at 1000 + 2000 ms, ends
        // last; it gets all three sets.
        thirdAnimation.setAnimationListener(new GroupAnimationListener(this,
                                                                       firstAnimation, 
                                                                       secondAnimation, 
                                                                       thirdAnimation));
        
        // Circles are made visible just before their animation starts.
        scanFlowCircleFirst.setVisibility(View.VISIBLE);
        scanFlowCircleFirst.startAnimation(firstAnimation);
        
        scanFlowCircleSecond.setVisibility(View.VISIBLE);
        scanFlowCircleSecond.startAnimation(secondAnimation);
        
        scanFlowCircleThird.setVisibility(View.VISIBLE);
        scanFlowCircleThird.startAnimation(thirdAnimation);
    }
    
    /** One turn of the scan button, started with the arrows. */
    void scanButtonAnimation() {
        // The button turns once around its own centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1500);
        scanButton.startAnimation(rotate);
    }

    /** After the first search the arrows sweep once more to remind of shaking for more readers. */
    void showArrowRemindAnimation() {
        isFirstSearch = false;
        if (leftArrowAnimation != null) {
            startArrowAnimation();
        }
    }

    /** A search or location has ended without users: a shake may search again. */
    void markSearchFinished() {
        searchFinished = true;
    }

    /** The location has been found: the helper is dropped until a shake asks for a new one. */
    void clearLocationHelper() {
        locationHelper = null;
    }

    /** A shake locates the device again: NetLocationCallback then searches from the new position. */
    void locateAgain() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(activityContext, netLocationListener);
        }
        locationHelper.requestLocation();
    }

    /** The shake sound has played: its player is released. */
    void stealVoiceDone() {
        stealVoiceDone = true;
        mediaPlayer = null;
    }

    /**
     * leftArrowAnimation and rightArrowAnimation must already be built by the pre-draw listener;
     * showArrowRemindAnimation checks this before calling here.
     */
    void startArrowAnimation() {
        Logger.debug("xr", "[StealBookActivity] startArrowAnimation");
        arrowLeft.setVisibility(View.VISIBLE);
        arrowRight.setVisibility(View.VISIBLE);
        arrowRight.startAnimation(rightArrowAnimation);
        arrowLeft.startAnimation(leftArrowAnimation);
        // Fresh listeners are attached on each call, replacing those from the previous sweep.
        leftArrowAnimation.setAnimationListener(new LeftArrowAnimationListener(this));
        rightArrowAnimation.setAnimationListener(new RightArrowAnimationListener(this));
    }
    
    /**
     * Either relocates first, in which case the location callback then runs the search, or sends
     * one page request right away with the current coordinates.
     */
    final void requestNearbyUsers()
    {
        //需要重新定位时先定位，否则直接发送请求
        Logger.debug("xr","[StealBookActivity] sendSearchUserByLBSRequest 1 isNeedReLocation = " + needRelocation);
        // Cleared so a shake during the pending request does not start another search; showUsers
        // or markSearchFinished sets it again.
        searchFinished = false;
        if(needRelocation){
            locationHelper.requestLocation();
        }else{
            Logger.debug("xr","[StealBookActivity] sendSearchUserByLBSRequest 2 requestStart = " + requestStart);
            // The request bundle carries the header map, the coordinates as strings, a timestamp
            // and the paging window.
            Bundle bd = new Bundle();
            String uploadTime = "";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-obletec-msisdn", LoginInfo.getMsisdn());
            
            bd.putSerializable("hesders", headers);
            bd.putString("latitude", String.valueOf(latitude));
            bd.putString("longitude", String.valueOf(longitude));
            // A 14-digit local timestamp, year first down to seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式  
            uploadTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));          
            
            bd.putString("uploadTime", uploadTime);
            // The page asked for starts at requestStart and holds pageSize (16) users.
            bd.putString("start", String.valueOf(requestStart));
            bd.putString("count", String.valueOf(pageSize));
            
            searchUserPresenter.sendRequest(bd);
        }
    }
    
    /**
     * Shows the next batch from the users already fetched, or fetches a new page when none are
     * left. With 16 users fetched, the first call shows 8, the second shows the other 8, and the
     * third finds the list empty and sends a request.
     */
    void changeOtherUsers() {
        clearNearbyViews();
        int userCount = userList.size();
        if (userCount == 0) {
            Logger.debug("xr", "[StealBookActivity] changeOtherUsers userList.size == 0");
            requestNearbyUsers();
        } else {
            Logger.debug("xr", "[StealBookActivity] changeOtherUsers userList.size != 0");
            usersShown = true;
            // The batch size is the smaller of the remaining count and eight, e.g. 5 remaining
            // gives 5 views.
            if (userCount >= maxDisplayedUsers) {
                addUserViews(maxDisplayedUsers);
            } else {
                addUserViews(userCount);
            }
        }
    }
    
    /**
     * Animations are cleared on each child before removal so fill-after fades do not keep running
     * on detached views.
     */
    final void clearNearbyViews()
    {
        int currentChildCount = nearbyUsersLayout.getChildCount();

        for(int count = 0; count < currentChildCount; count ++)
        {
            View currentChild = nearbyUsersLayout.getChildAt(count);
            currentChild.clearAnimation();
        }
        nearbyUsersLayout.removeAllViews();
    }
    
    /**
     * Builds the user list from the stored result for this request sequence, sorts it with
     * SearchUserDistanceComparator, and shows the first batch.
     */
    void showUsers(long reqSequence) {
        clearNearbyViews();
        Logger.debug("xr", "[StealBookActivity] showUsers 1 reqSequence = " + reqSequence);
        // A null result leaves userList as it was; any users left from before are then shown.
        BookmarkResult result = PluginSettingsReader.getResult(searchUserByLBS.class, Long.valueOf(reqSequence));
        if (result != null) {
            // The parsed list replaces userList, and the stored result is cleared once it has been
            // read.
            userList = new UserListParser().parse(result);
            result.clear();
        }
        int userNum = userList.size();
        Logger.debug("xr", "[StealBookActivity] showUsers 2 userNum = " + userNum);
        // An empty list is handled in two ways: the first search tells the user nobody is near and
        // ends, while later searches start again from page 1.
        if (userNum == 0) {
            Logger.debug("xr", "[StealBookActivity] showUsers 3 isFirstSearch = " + isFirstSearch);
            if (isFirstSearch) {
                usersShown = true;
                searchFinished = true;
                Toast.makeText(activityContext, getString(R.string.steal_no_user_text), Toast.LENGTH_LONG)
                        .show();
            } else {
                //从第一页重新搜索
                Logger.debug("xr", "[StealBookActivity] showUsers 4 reSearch from first");
                // Paging wraps around: an empty later page restarts at 1 and searches again.
                requestStart = 1;
                requestNearbyUsers();
            }
        } else {
            usersShown = true;
            searchFinished = true;
            // Sorted before the batch is cut, so the batch is taken from the front of the sorted
            // list.
            Collections.sort(userList, new SearchUserDistanceComparator(this));
            // Caps the batch at eight, as in changeOtherUsers.
            if (userNum >= maxDisplayedUsers) {
                addUserViews(maxDisplayedUsers);
            } else {
                addUserViews(userNum);
            }
        }
    }
    
    /**
     * childCount must be no more than eight, the size of userAnimations, and no more than the
     * number of slots returned by pickLayoutParams. Callers keep the first bound by capping at
     * maxDisplayedUsers.
     */
    private void addUserViews(int childCount){
        ArrayList layoutParams = nearbyLayoutHelper.pickLayoutParams();
        
        for(int count = 0; count < childCount; count ++){
            NearbyUserView userView = new NearbyUserView(activityContext);
            
            // Slot, user and animation all share the index, so the i-th user always gets the i-th
            // position and the i-th fade offset.
            RelativeLayout.LayoutParams currentLayoutParams = (RelativeLayout.LayoutParams) layoutParams.get(count);
            
            SearchUserByLBSInfo currentInfo = (SearchUserByLBSInfo) userList.get(count);
            Animation currentAnimation = (Animation) userAnimations.get(count);
            
            userView.setLayoutParams(currentLayoutParams);
            
            String gender = "";
            String nickName = "";
            String distance = "";
            String firstBookName = "";
            String userMsisdn = "";
            
            gender = currentInfo.getGender();
            nickName = currentInfo.getNickName();
            distance = currentInfo.getDistance();
            firstBookName = currentInfo.getBookName();
            userMsisdn = currentInfo.getMsisdn();
            
            // Only users with a number get text and a click listener; others are still added as
            // empty views so the batch and slot count stay the same.
            if(userMsisdn != null && !"".equals(userMsisdn)){
                // An empty or missing nickname falls back to the user's number.
                if(nickName == null || "".equals(nickName)){
                    nickName = userMsisdn;
                }
                
                Matcher matcher = digitsPattern.matcher(nickName);
                
                boolean isDigits = matcher.matches();
                // All-digit names longer than ten characters lose their last four digits, which
                // are replaced by one asterisk, e.g. "12345678901" (11 digits) becomes "1234567*".
                if(isDigits && nickName.length() > 10){
                    nickName = nickName.substring(0, nickName.length() - 4) + "*";
                }
            
                //距离转换
                long tmpDistance = Long.parseLong(distance);
                
                // The distance arrives as a string in metres. 0 gets its own text; 1 to 999 show
                // metres; 1000 up to just under 10,000,000 show whole kilometres, since integer
                // division cuts 1500 down to 1; larger values get the "over 10000 km" text.
                if(0 == tmpDistance){
                    distance = activityContext.getResources().getString(R.string.stealBook_distance_is_0);
                }else if(0 < tmpDistance && tmpDistance <= 999){
                    distance = String.valueOf(tmpDistance) + activityContext.getResources().getString(R.string.stealBook_distance_unit_metre);
                }else if(999 < tmpDistance && tmpDistance < 10000000){
                    distance= String.valueOf(tmpDistance / 1000) + activityContext.getResources().getString(R.string.stealBook_distance_unit_kilometres);
                }else if(tmpDistance > 10000000){
                    distance = activityContext.getResources().getString(R.string.stealBook_distance_greater_than_10000_kilometres);
                }
                
                // The view gets the masked nickname and the formatted distance, and the click
                // listener receives the same values together with the raw number.
                userView.setUserInfo(gender, nickName, distance, firstBookName);
                userView.setOnClickListener(new OthersBookShelfClickListener(this, nickName, distance, userMsisdn));
            }

            // Each view's fade is started before the view is attached to the layout.
            userView.startAnimation(currentAnimation);
            nearbyUsersLayout.addView(userView);
        }
        
        // The users just shown are cut from the front of the list, so the next changeOtherUsers
        // call starts with the next unseen user.
        removeFirstUsers(childCount);
    }
    
    /*去掉已经显示的user*/
    private void removeFirstUsers(int removeCount){
        // Each removal takes index 0 and shifts the rest down, so removeCount calls drop exactly
        // the first removeCount users.
        for(int count = 0; count < removeCount; count ++){
            userList.remove(0);
        }
    }
    
    //拷贝
    private void copyStealVoiceFromAssets(String stealVoicePath){
        // Streams the bundled zip from assets to external storage in 1 KB chunks.
        InputStream is = null;
        FileOutputStream fos = null;
        // Data is copied through a 1024-byte buffer.
        byte[] fileReadBuffer = new byte[1024];
        try {
            // Missing parent directories are created first, or opening the output file would fail.
            new File(stealVoicePath).getParentFile().mkdirs();
            is = getAssets().open("stealVoice.zip");
            fos = new FileOutputStream(stealVoicePath);
            // read returns -1 at end of stream, which ends the loop; a zero-length read would also
            // end it.
            int byteCount = is.read(fileReadBuffer);
            
            while (byteCount > 0)
            {
                fos.write(fileReadBuffer, 0, byteCount);
                byteCount = is.read(fileReadBuffer);
            }              
        } catch (Exception e) {
            // Failure is only logged, and the partial file is removed below.
            e.printStackTrace();
            // Deleting the incomplete copy keeps the exists() check in onCreate from accepting it
            // later.
            new File(stealVoicePath).delete();
        } finally{
            // Both streams are closed on every path; a failure while closing is only logged.
            try {
                if(is != null){
                    is.close();
                    is = null;
                }
                if(fos != null){
                    fos.close();
                    fos = null;
                }
            } catch (Exception e2) {
               e2.printStackTrace();
            } 
        }
    }

    /**
     * Plays the unzipped shake sound once at full stream volume; VoicePlayCompletionListener is
     * told when it ends.
     */
    public final void startVoice(){
        Logger.debug("xr", "[StealBookActivity] startVoice");
        FileInputStream musicInputStream = null;
        try{
            // The player is given the open file descriptor, so the stream can be closed in finally
            // once prepare has returned.
            musicInputStream = new FileInputStream(stealVoiceDirPath+"/stealVoice.mp3");
            
            mediaPlayer = new MediaPlayer();
    
            mediaPlayer.setDataSource(musicInputStream.getFD());
    
            // prepare is synchronous, so the sound is ready to start right after this call.
            mediaPlayer.prepare();      
            
            mediaPlayer.setLooping(false);
            
            // The volume comes from the maximum of the music stream.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
            mediaPlayer.setVolume(maxVolume,maxVolume);
            
            mediaPlayer.start();
            
            // Any failure while opening or preparing the file is logged, and no sound plays.
            mediaPlayer.setOnCompletionListener(new VoicePlayCompletionListener(this));       
        }catch(Exception ex){
            Logger.error("xr", "[StealBookActivity] startVoice IOException = " + ex.toString());
        }finally{
            try{
                if (musicInputStream != null){
                    musicInputStream.close();
                    musicInputStream = null;
                }
            }catch (Exception e){
                Logger.error("xr", "[StealBookActivity] startVoice finally IOException = " + e.toString());
            }
        }
    }
    
    //震动
    public final void vibrateFeedback(){
        // vibrator may be null, as noted where it is obtained, and it is nulled in onDestroy.
        if (vibrator != null){
            // One vibration of 400 ms.
            vibrator.vibrate(400);
        }
    }
    
    /**
     * Releases the location helper, vibrator, player and every presenter, and resets the visit
     * count first.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("xr", "[StealBookActivity] onDestroy");
        // This must run before resetPresenter is released and nulled below, because
        // resetVisitCount calls resetPresenter.reset().
        resetVisitCount();
        
        if (locationHelper != null){
            locationHelper.stop();
            locationHelper = null;
        }
        
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        
        // This stop is not guarded by try/catch, unlike the one in onPause.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        if(resetPresenter != null){
            resetPresenter.release();
            resetPresenter = null;
        }
        
        if(locationPresenter != null){
            locationPresenter.release();
            locationPresenter = null;
        }
        
        if(stealPresenter != null){
            stealPresenter.release();
            stealPresenter = null;
        }
        
        if(searchUserPresenter != null){
            searchUserPresenter.release();
            searchUserPresenter = null;
        }
        
        // super.onDestroy runs last, after all resources owned here are freed.
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back resets the visit count and finishes the activity; returning true consumes the key
        // so the default handling does not also run.
        if (KeyEvent.KEYCODE_BACK == msg.getKeyCode()) {
            resetVisitCount();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }
    
    /**
     * The title bar's back action resets the count the same way as the hardware back key.
     */
    @Override
    public void onBackClickListener() {
        resetVisitCount();
        super.onBackClickListener();
    }
    
    /**
     * Sets the shared visit count to zero and tells the server through resetPresenter; the guest
     * label in onCreate reads this count.
     */
    private void resetVisitCount(){
        VisitCountManager.getInstance().visitCount = 0;
        Logger.debug("xr", "[UserInfoParser] setVisitCount visitCount = " + VisitCountManager.getInstance().visitCount);
        resetPresenter.reset();
    }
    
    /**
     * Shows a login error dialog with message.arg1 as its code, and LoginResendListener handles
     * the retry.
     */
    void reAuthAndTryAgain(Message message) {
        Logger.debug("xr", "[StealBookActivity] reAuthAndTryAgain");
        // Only one error dialog is shown at a time, so repeated auth failures do not stack
        // dialogs.
        if (!ErrorDialog.isShowing(activityContext)) {
            new ErrorDialog(activityContext).show(String.valueOf(message.arg1), new LoginResendListener(this));
        }
    }
    
}
