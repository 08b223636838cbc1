/*
 * Runs a two-tab search screen in a ViewPager, with users on page 0 and topics on page 1, plus an
 * underline image that slides between the tabs. Text typed into the box is trimmed into
 * searchText. search() sends that text to the fragment on the current page and records it as that
 * tab's last search. A search starts from the search button, the IME search action, the Enter key,
 * a 500 ms delayed post after each edit, or a switch to a tab whose last search is not the current
 * text. onCreate must call bindViews before setupPager and bindListeners, since both use the
 * fields it fills.
 */
package com.quavatro.ingkee.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.main.adapter.SearchPagerAdapter;
import com.quavatro.ingkee.ui.main.fragment.SearchTopicFragment;
import com.quavatro.ingkee.ui.main.fragment.SearchUserFragment;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends IngKeeBaseActivity implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {
    public static final String TAG = SearchActivity.class.getSimpleName();
    /**
     * Main-looper handler used only for delayed searches; onDestroy removes everything posted to
     * it.
     */
    public Handler handler;
    private EditText edit;
    private ViewPager search_pager;
    private ImageButton back;
    private Button btn_search;
    private ImageView btn_del;
    private TextView tv_search_user;
    private TextView tv_search_topic;
    private ImageView img_tabLine;
    private SearchUserFragment search_user_fragment;
    private SearchTopicFragment search_topic_fragment;
    private String searchText;
    /**
     * The last text each tab searched. onPageSelected compares these with searchText to decide
     * whether a tab switch needs a new search.
     */
    private String lastUserSearch;
    private String lastTopicSearch;
    private long lastInputSearchTime;
    /**
     * Half the screen width in pixels; this is both the underline's width and the distance it
     * moves per page.
     */
    private int tabLineWidth;

    public SearchActivity() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void bindViews() {
        this.search_pager = (ViewPager) findViewById(R.id.search_pager);
        this.edit = (EditText) findViewById(R.id.edit);
        this.edit.setHint(getResources().getString(R.string.userhome_searchfriend_hint));
        this.btn_search = (Button) findViewById(R.id.btn_search);
        this.btn_del = (ImageView) findViewById(R.id.btn_del);
        this.btn_del.setVisibility(View.GONE);
        this.back = (ImageButton) findViewById(R.id.back);
        this.tv_search_user = (TextView) findViewById(R.id.tv_search_user);
        this.tv_search_topic = (TextView) findViewById(R.id.tv_search_topic);
        this.img_tabLine = (ImageView) findViewById(R.id.img_tabLine);
    }

    private void setupPager() {
        // The order of this list fixes the page indexes: 0 is users and 1 is topics, matching
        // search() and the tab clicks.
        List fragmentList = new ArrayList();
        this.search_user_fragment = new SearchUserFragment(this);
        this.search_topic_fragment = new SearchTopicFragment(this);
        fragmentList.add(this.search_user_fragment);
        fragmentList.add(this.search_topic_fragment);
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager(), fragmentList);
        DisplayMetrics dm = AppUtils.getDisplayMetrics(this);
        // On a 1080 px wide screen the underline becomes 540 px wide, and it is scaled to 8 px
        // tall.
        this.tabLineWidth = dm.widthPixels / 2;
        this.img_tabLine.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_tab_line), this.tabLineWidth, 8, true));
        this.search_pager.setAdapter(adapter);
        this.search_pager.setCurrentItem(0);
        selectUserTab();
        // The page-view log is sent only when the launching intent carries a non-empty from extra.
        String from = getIntent().getStringExtra("from");
        if (StringUtils.isNotEmpty(from)) {
            LogReporter.getInstance().sendPageViewLog("3000", from);
        }
    }

    private void bindListeners() {
        this.edit.addTextChangedListener(this);
        // onEditorAction handles the search action.
        this.edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.edit.setOnEditorActionListener(this);
        this.edit.setOnKeyListener(this);
        this.btn_search.setOnClickListener(this);
        this.btn_del.setOnClickListener(this);
        this.tv_search_user.setOnClickListener(this);
        this.tv_search_topic.setOnClickListener(this);
        this.back.setOnClickListener(this);
        this.search_pager.setOnPageChangeListener(this);
    }

    /**
     * Reads searchText at call time, so a delayed post searches whatever the box holds when it
     * fires, not what it held when posted. Pages other than 0 and 1 do nothing.
     */
    private void search() {
        this.lastInputSearchTime = System.currentTimeMillis();
        if (this.search_pager.getCurrentItem() == 1) {
            this.lastTopicSearch = this.searchText;
            this.search_topic_fragment.searchTopic(this.searchText);
        } else if (this.search_pager.getCurrentItem() == 0) {
            this.lastUserSearch = this.searchText;
            this.search_user_fragment.search(this.searchText);
        }
    }

    public void selectUserTab() {
        this.tv_search_user.setTextColor(getResources().getColor(R.color.inke_color_12_blue));
        this.tv_search_topic.setTextColor(getResources().getColor(R.color.inke_color_13_gray));
    }

    public void selectTopicTab() {
        this.tv_search_user.setTextColor(getResources().getColor(R.color.inke_color_13_gray));
        this.tv_search_topic.setTextColor(getResources().getColor(R.color.inke_color_12_blue));
    }

    /**
     * The delete button is visible exactly when the box holds text, whether the change came from
     * typing or from btn_del clearing it.
     */
    public void afterTextChanged(Editable s) {
        if (StringUtils.isEmpty(s.toString())) {
            this.btn_del.setVisibility(View.GONE);
        } else {
            this.btn_del.setVisibility(View.VISIBLE);
        }
        InKeLog.logDebug("SearchActivity", "afterTextChanged:" + s);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                // Hides the keyboard before leaving. An exception from onBackPressed is printed
                // instead of escaping the click handler.
                AppUtils.hideKeyboard((Activity) this);
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.tv_search_user:
                this.search_pager.setCurrentItem(0);
                selectUserTab();
                return;
            case R.id.tv_search_topic:
                this.search_pager.setCurrentItem(1);
                selectTopicTab();
                return;
            case R.id.btn_del:
                // Clearing the text also runs onTextChanged, but an empty searchText posts no
                // search. Focus then returns to the box with the keyboard shown.
                this.edit.setText("");
                v.setVisibility(View.GONE);
                AppUtils.showKeyboard(this, this.edit);
                return;
            case R.id.btn_search:
                search();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindViews();
        setupPager();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Pending delayed searches are dropped before teardown, so none runs after the activity is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Navigator.startIfNotAlive(this);
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // 3 is EditorInfo.IME_ACTION_SEARCH, the action bindListeners requests. Any other
            // action returns false and is left to default handling.
            case 3:
                search();
                return true;
            default:
                return false;
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key to default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            search();
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the left page index and arg1 the fraction scrolled toward the next page. The
        // underline sits at arg0 × tabLineWidth + arg1 × tabLineWidth; with tabLineWidth 540,
        // halfway from page 0 to page 1 gives 0 + 0.5 × 540 = 270 px.
        Matrix matrix = new Matrix();
        switch (arg0) {
            case 0:
                matrix.setTranslate(0.0f, 0.0f);
                break;
            case 1:
                matrix.setTranslate(this.tabLineWidth, 0.0f);
                break;
        }
        matrix.postTranslate(arg1 * this.tabLineWidth, 0.0f);
        this.img_tabLine.setImageMatrix(matrix);
    }

    @Override
    public void onPageSelected(int position) {
        // The comparison is by reference. search() stores the very String held in searchText, and
        // onTextChanged assigns a new String after each edit, so a tab that has not yet searched
        // the current text searches again.
        if (position == 0) {
            selectUserTab();
            if (this.lastUserSearch != this.searchText) {
                search();
            }
        }
        if (position == 1) {
            selectTopicTab();
            if (this.lastTopicSearch != this.searchText) {
                search();
            }
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is re-read from the box and trimmed, so leading or trailing spaces alone never
        // start a search.
        this.searchText = this.edit.getText().toString().trim();
        long currentTimeMillis = System.currentTimeMillis();
        if (this.searchText != null && this.searchText.length() != 0) {
            // Search again shortly after the text changes
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.search();
                }
            }, 500);
        }
    }
}
