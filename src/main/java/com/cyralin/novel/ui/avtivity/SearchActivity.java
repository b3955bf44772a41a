/*
 * Runs a book search screen around a SearchView that it adds into the search_content layout. Every
 * edit of the input sends the trimmed text to searchSuggest. The search button and the keyboard's
 * send or search action copy the trimmed text into searchView.searchKeyword and call search(false)
 * when it is not empty. When the SearchView reports the end of a search, onSearchFinished closes
 * the progress dialog.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.SearchView;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * 搜索Avtivity
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchListener {

    private EditText searchInput;
    private TextView searchButton;
    private ImageView clearButton;
    private LinearLayout searchContent;
    private SearchView searchView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window for the keyboard instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_search_layout);
        initViews();
        // Must follow initViews, because it adds the view into searchContent, which initViews
        // looks up; the text watcher only calls searchView on later edits, after it exists.
        initSearchView();
    }

    private void initSearchView() {
        searchView = new SearchView(this);
        searchView.setMsLearchListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        searchView.setLayoutParams(params);
        searchContent.addView(searchView);
    }

    private void initViews() {
        searchContent = (LinearLayout) findViewById(R.id.search_content);
        searchInput = (EditText) findViewById(R.id.edit_search);
        clearButton = (ImageView) findViewById(R.id.imgDeleteInput);
        searchButton = (TextView) findViewById(R.id.btn_search);
        findViewById(R.id.imgBtn_leftImgBtn).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    ReportManager.getInstance().reportEvent("75");
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // The button follows the untrimmed text, so "  " shows it while searchSuggest
                // receives "".
                clearButton.setVisibility(CommonUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                searchView.searchSuggest(keyword.trim());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBtn_leftImgBtn) {
            ReportManager.getInstance().reportEvent("63");
            finish();
        } else if (id == R.id.btn_search) {
            performSearch();
            ReportManager.getInstance().reportEvent("77");
        } else if (id == R.id.imgDeleteInput) {
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }

    private void performSearch() {
        syncKeyword();

        // The keyword is synced first, so input made only of spaces trims to empty and only brings
        // up the toast.
        if (!TextUtils.isEmpty(searchView.searchKeyword)) {
            searchView.setSearchKeyword(searchView.searchKeyword);
            searchView.search(false);
        } else {
            ToastUtils.showCenterToast("请输入搜索关键字");
        }
    }

    private void syncKeyword() {
        searchView.searchKeyword = searchInput.getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the search view's presenter when the screen is destroyed.
        searchView.detachPresenter();
    }

    @Override
    public void onSearchFinished() { //关闭对话框
        dismissDialog();
    }


}
