/*
 * Lets a user pick a gender and then interest tags from a three-column grid, and submits the
 * choice through InterestPresenter. The "page_from_login" extra picks one of two modes. After
 * registration (start), the page shows skip and go buttons and loads tags at once. From the
 * profile (startForResult), it preselects the passed gender and tags and returns the edits through
 * goBack. Both selectGender and onTagsLoaded go through refreshTags, which rebuilds the shared
 * interests list that the adapter shows and getSelectedTags reads. onCreate must read the intent
 * before building the title bar, because that step uses fromLogin and the presenter.
 */
package com.cyralin.mopnovel.usercenter.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.UserInfoActivity;
import com.cyralin.mopnovel.usercenter.listener.InterestChangeListener;
import com.cyralin.mopnovel.usercenter.login.contract.InterestContract;
import com.cyralin.mopnovel.usercenter.login.bean.InterestBean;
import com.cyralin.mopnovel.usercenter.login.bean.TagsBean;
import com.cyralin.mopnovel.usercenter.login.interest.GridSpacingDecoration;
import com.cyralin.mopnovel.usercenter.login.interest.InterestAdapter;
import com.cyralin.mopnovel.usercenter.login.presenter.InterestPresenter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.common.EventRegistry;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择书籍兴趣偏好页面
 */
public class SelectUserInterestActivity extends BaseActivity implements View.OnClickListener, InterestChangeListener, InterestContract.InterestView {
    private TitleBar titleBar;

    private LinearLayout sexLayout;

    private LinearLayout typeLayout;

    private LinearLayout sexModeLayout;

    private LinearLayout manLayout;

    private LinearLayout womenLayout;

    private LinearLayout typeSelectLayout;

    private ImageView manImage;

    private ImageView womenImage;

    private RecyclerView interestRecycler;

    private TextView goButton;

    private LinearLayout typeBgLayout;

    /**
     * These are tab ids for switchTab, not gender values: typeMan shows the gender chooser and
     * typeWomen shows the tag grid.
     */
    private final int typeMan = 1;

    private final int typeWomen = 2;

    private int currentTab = 1;

    private InterestAdapter adapter;

    /**
     * This same list instance is given to InterestAdapter; loadTags refills it in place, so the
     * adapter sees new items after notifyDataSetChanged.
     */
    private List<InterestBean> interests = new ArrayList<>();

    private boolean fromLogin;

    private InterestPresenter presenter;

    /**
     * Stays null until onTagsLoaded, and selectGender requests tags while it is still null.
     */
    private TagsBean tagsBean;

    /**
     * 0 means no choice yet, 1 is man and 2 is women, as selectGender treats them; switchTab does
     * nothing while the value is 0.
     */
    private int gender = 0;

    private ActiveLogInfo activeLogInfo;

    /**
     * Read only in profile mode; its tags are selected again on every refreshTags.
     */
    private String intentTags;

    /**
     * Opens login mode, with no gender or tags preset.
     */
    public static void start(Context context, ActiveLogInfo activeLogInfo) {
        Intent intent = new Intent(context, SelectUserInterestActivity.class);
        intent.putExtra("page_from_login", true);
        intent.putExtra("json_log", activeLogInfo);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, ActiveLogInfo activeLogInfo, String tags, String gender) {
        Intent intent = new Intent(activity, SelectUserInterestActivity.class);
        // A null or empty gender string becomes 0; for example "2" becomes 2 through
        // CommonUtils.toInt.
        int ge = 0;
        if (!TextUtils.isEmpty(gender)) {
            ge = CommonUtils.toInt(gender);
        }
        intent.putExtra("select_gender", ge);
        intent.putExtra("page_from_login", false);
        intent.putExtra("intent_tags", tags);
        intent.putExtra("json_log", activeLogInfo);
        activity.startActivityForResult(intent, UserInfoActivity.Companion.getInterestRequestCode());

    }

    /**
     * Entry from a web page (the JS bridge, whose context is its activity): the profile entry.
     */
    public static void start(Context context, ActiveLogInfo activeLogInfo, String tags, String gender, boolean forResult) {
        // Delegates to startForResult, so context must be an Activity or the cast throws
        // ClassCastException.
        startForResult((Activity) context, activeLogInfo, tags, gender);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_innterest);
        // Views are bound first because initTitleBar may call selectGender, which touches them;
        // readIntent creates the presenter before initTitleBar uses it.
        initSexViews();
        readIntent();
        initTitleBar();
        trackActiveLog();
    }

    /**
     * 埋点上报
     */
    private void trackActiveLog() {
        // Nothing is reported when no "json_log" extra was passed.
        if (activeLogInfo != null) {
            ReportManager.getInstance().sendActiveLog(activeLogInfo);
            ReportManager.getInstance().reportEvent("223");
        }
    }

    private void initSexViews() {
        sexLayout = findViewById(R.id.ll_sex);
        typeLayout = findViewById(R.id.ll_type);
        sexModeLayout = findViewById(R.id.ll_select_sex_mode);
        manLayout = findViewById(R.id.ll_man);
        womenLayout = findViewById(R.id.ll_women);
        typeSelectLayout = findViewById(R.id.ll_select_type);
        manImage = findViewById(R.id.image_man);
        womenImage = findViewById(R.id.image_women);
        interestRecycler = findViewById(R.id.recycle_interest);
        goButton = findViewById(R.id.tv_go);
        typeBgLayout = findViewById(R.id.ll_type_bg);

        // Each gender can be picked by tapping either its layout or its image.
        manLayout.setOnClickListener(this);
        womenLayout.setOnClickListener(this);

        sexLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        goButton.setOnClickListener(this);
        manImage.setOnClickListener(this);
        womenImage.setOnClickListener(this);

    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.interestTitleBar);
        titleBar.setMode(4);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.showRightBtn(true);
        // In login mode the right button reads "跳过", the go button is visible, and tags load right
        // away, before any gender is chosen.
        if (fromLogin) {
            titleBar.setRightBtnText("跳过");
            goButton.setVisibility(View.VISIBLE);
            titleBar.showLeftBtn(false);
            titleBar.showTitle(false);
            titleBar.showBottomLine(false);
            presenter.loadTags();
        } else {
            titleBar.showRightBtn(false);
            goButton.setVisibility(View.INVISIBLE);
            titleBar.showLeftBtn(true);
            // A missing extra defaults to 1, and a value of 0 is also mapped to 1; for example, 2
            // preselects women. The left button is then rebound to goBack.
            int intent = getIntent().getIntExtra("select_gender", 1);
            findViewById(R.id.tvTitle).setVisibility(View.GONE);
            findViewById(R.id.llTagsSettingTips).setVisibility(View.GONE);
            selectGender(intent == 0 ? 1 : intent);
            titleBar.showTitle(true);
            titleBar.showBottomLine(true);
            titleBar.setTitelText("偏好");
            titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
                @Override
                public void onClick() {
                    goBack();
                }
            });
        }

        titleBar.setRightTextSize(14);
        // Acts only in login mode: it submits the gender with empty tags if one was chosen, then
        // finishes without waiting for the submit result.
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                if (fromLogin) {
                    if (gender != 0) {
                        presenter.submitInterest(gender, "");
                    }
                    ReportManager.getInstance().reportEvent("210");
                    ToastUtils.showCenterToast("新人专享-注册+300");
                    finish();
                }
            }
        });
        titleBar.showBottomLine(true);
    }

    private void goBack() {
        // When UserInfoActivity is registered, the gender (for example "2"), the tags and a
        // changed flag are returned as the result; otherwise a new UserInfoActivity is started
        // with the tags.
        if (EventRegistry.isRegistered(UserInfoActivity.class.getName())) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(UserInfoActivity.Companion.getGenderKey(), gender + "");
            bundle.putString(UserInfoActivity.Companion.getTagsKey(), getSelectedTags());
            bundle.putBoolean(UserInfoActivity.Companion.getTagsChangedKey(), true);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ActiveLogInfo activeLogInfo = new ActiveLogInfo();
            activeLogInfo.urlfrom = "xqxz";
            activeLogInfo.urlto = "jbzl";
            UserInfoActivity.Companion.start(this, getSelectedTags(), activeLogInfo);
            finish();
        }
    }

    private void readIntent() {
        if (getIntent().hasExtra("json_log")) {
            activeLogInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        if (getIntent().hasExtra("page_from_login")) {
            // fromLogin stays false when the extra is absent, so that case is treated as profile
            // mode.
            fromLogin = getIntent().getBooleanExtra("page_from_login", false);
        }

        if (!fromLogin) {
            intentTags = getIntent().getStringExtra("intent_tags");
        }
        presenter = new InterestPresenter(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled before the view is detached from the presenter.
        presenter.cancelRequests();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sex:
                switchTab(typeMan);
                break;
            case R.id.ll_type:
                switchTab(typeWomen);
                break;
            case R.id.ll_man:
            case R.id.image_man:
                selectGender(1);
                break;
            case R.id.ll_women:
            case R.id.image_women:
                selectGender(2);
                break;
            case R.id.tv_go:
                ReportManager.getInstance().reportEvent("211");
                // Reachable only while a tag is selected, because updateGoButton controls
                // clickability; onSubmitSuccess then finishes the page.
                presenter.submitInterest(gender, getSelectedTags());
                break;


        }
    }

    /**
     * The selected names joined by commas, e.g. "A,B" for items 0 and 1 of 3.
     */
    private String getSelectedTags() {
        String type = "";
        for (int i = 0; i < interests.size(); i++) {
            if (interests.get(i).isSelect) {
                // Builds the string in list order and returns an empty string when nothing is
                // selected.
                if (type.isEmpty()) {
                    type += interests.get(i).name;
                } else {
                    type += "," + interests.get(i).name;
                }
            }
        }
        return type;
    }

    /**
     * After styling both gender options, it moves to the tag tab and rebuilds the list from any
     * cached tags. Tags are requested only on the first call, while tagsBean is still null.
     */
    public void selectGender(int type) {
        gender = type;
        if (type == 1) {
            manLayout.getChildAt(0).setBackgroundResource(R.mipmap.man_select_icon);
            womenLayout.getChildAt(0).setBackgroundResource(R.mipmap.women_unselect_icon);
            ((TextView) manLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.nove_comm_blue_2));
            ((TextView) womenLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.text_color5));
            womenImage.setImageResource(R.mipmap.women_unselect_icon);
            manImage.setImageResource(R.mipmap.man_select_icon);
            typeBgLayout.setBackgroundResource(R.mipmap.interest_man);
        } else {
            manLayout.getChildAt(0).setBackgroundResource(R.mipmap.man_unselect_icon);
            womenLayout.getChildAt(0).setBackgroundResource(R.mipmap.women_select_icon);
            ((TextView) manLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.text_color5));
            ((TextView) womenLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.light_pink));
            womenImage.setImageResource(R.mipmap.women_select_icon);
            manImage.setImageResource(R.mipmap.man_unselect_icon);
            typeBgLayout.setBackgroundResource(R.mipmap.interest_women);
        }
        sexModeLayout.setVisibility(View.GONE);
        typeSelectLayout.setVisibility(View.VISIBLE);

        switchTab(typeWomen);
        initList();

        if (tagsBean == null)
            presenter.loadTags();
    }

    public void switchTab(int type) {
        // Tab clicks are ignored until a gender has been chosen.
        if (gender != 0) {
            currentTab = type;
            if (type == typeMan) {
                sexLayout.getChildAt(0).setBackgroundResource(R.drawable.circular_deep_grey);
                typeLayout.getChildAt(0).setBackgroundResource(R.drawable.circular_light_grey);
                ((TextView) sexLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.text_color));
                ((TextView) typeLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.color_5));
                sexModeLayout.setVisibility(View.VISIBLE);
                typeSelectLayout.setVisibility(View.GONE);
            } else {
                sexLayout.getChildAt(0).setBackgroundResource(R.drawable.circular_light_grey);
                typeLayout.getChildAt(0).setBackgroundResource(R.drawable.circular_deep_grey);
                ((TextView) sexLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.color_5));
                ((TextView) typeLayout.getChildAt(1)).setTextColor(CommonUtils.getColor(R.color.text_color));
                sexModeLayout.setVisibility(View.GONE);
                typeSelectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void initList() {
        if (adapter == null) {
            // The adapter, the 3-column grid and the 17dp spacing are created only once; later
            // calls just refresh the tags and the go button.
            interestRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            interestRecycler.addItemDecoration(new GridSpacingDecoration(3, (int) ScreenUtils.dpToPx(17.0F), true));
            adapter = new InterestAdapter(this, interests);
            adapter.setOnInterestChangeListener(this);
            interestRecycler.setAdapter(adapter);
        }
        refreshTags();
        updateGoButton();
    }

    @Override
    public void onInterestChanged() {
        updateGoButton();
    }

    public void updateGoButton() {
        boolean isSelected = false;
        // The button is enabled as soon as any single tag is selected.
        for (int i = 0; i < interests.size(); i++) {
            if (interests.get(i).isSelect) {
                isSelected = true;
                break;
            }
        }

        if (isSelected) {
            goButton.setClickable(true);
            goButton.setBackgroundResource(R.drawable.main_fillet_btn);
        } else {
            goButton.setClickable(false);
            goButton.setBackgroundResource(R.drawable.gray_fillet_btn);
        }
    }

    public void refreshTags() {
        if (tagsBean != null) {
            List<String> womanTags = tagsBean.getWomanTags();
            List<String> manTags = tagsBean.getManTags();

            // Gender 1 uses the man tags, and any other value, including 0, uses the woman tags;
            // rebuilding the list clears all earlier selections.
            if (gender == 1) {
                loadTags(manTags);
            } else {
                loadTags(womanTags);
            }
        }

        // In profile mode, selections are restored by testing each tag name against the whole
        // string, e.g. intentTags "A,B" selects the items named "A" and "B".
        if (!fromLogin && !TextUtils.isEmpty(intentTags)) {
            for (int i = 0; i < interests.size(); i++) {
                if (intentTags.contains(interests.get(i).name)) {
                    interests.get(i).isSelect = true;
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    public void loadTags(List<String> tags) {
        List<InterestBean> list = new ArrayList<>();
        // A null tag list leaves interests unchanged; otherwise the list is replaced with new,
        // unselected beans.
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                InterestBean bean = new InterestBean();
                bean.name = tags.get(i);
                list.add(bean);
            }

            interests.clear();
            interests.addAll(list);
        }
    }

    @Override
    public void onTagsLoaded(TagsBean tagsBean) {
        // Stores the tags and rebuilds the list for the current gender.
        this.tagsBean = tagsBean;
        refreshTags();
    }

    @Override
    public void onSubmitFailed() {
    }

    @Override
    public void onSubmitSuccess() {
        // Submission only finishes the page; onSubmitFailed does nothing, so the page stays open.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In profile mode the back key goes through goBack first, and the event is still passed on
        // to super.
        if (!fromLogin) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                goBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
