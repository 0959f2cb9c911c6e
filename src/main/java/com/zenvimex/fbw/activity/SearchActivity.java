/*
 * Runs the search entry screen. It shows saved search history and the selected city's hot search
 * words as tappable tags, and opens SearchResultActivity with the chosen keyword in the "keyword"
 * extra. History lives in DBProvider. Hot words are requested from ApiProvider with the
 * "selectcityid" preference and come back through handleActionSuccess. Typed searches are written
 * to history before the result screen opens, and onResume rebuilds the history tags from the
 * store, so a search made on the result screen shows up on return.
 */
package com.zenvimex.fbw.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.zenvimex.fbw.R;
import com.zenvimex.fbw.provider.ApiProvider;
import com.zenvimex.fbw.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private ImageView imgback, imgClear;
    private TextView tvSearch, tvClearhis;
    private EditText editText;
    private LinearLayout linHis, linHotSearch;
    private TagContainerLayout tagConHis, tagConHotSearch;


    private ApiProvider apiProvider;
    private DBProvider dbProvider;


    /**
     * Replaced by a fresh list from DBProvider on every load; it is only used to fill the history
     * tags.
     */
    private List<String> searchHisList = new ArrayList<>();

    @Override
    public void initViewFromXML() {
        setFrontStatuColor(R.color.colorAlphblack);
        setTitelBar(R.layout.titlebar_search);
        setContent(R.layout.activity_search);

        imgback = (ImageView) findViewById(R.id.image_back);
        imgClear = (ImageView) findViewById(R.id.img_titlebar_search_del);
        tvSearch = (TextView) findViewById(R.id.text_titlebar_search_search);
        tvClearhis = (TextView) findViewById(R.id.text_act_search_clearhis);
        editText = (EditText) findViewById(R.id.ed_titlebar_search);
        linHis = (LinearLayout) findViewById(R.id.lin_act_search_his);
        linHotSearch = (LinearLayout) findViewById(R.id.lin_act_search_hotsearch);
        tagConHis = (TagContainerLayout) findViewById(R.id.tagContain_act_search_his);
        tagConHotSearch = (TagContainerLayout) findViewById(R.id.tagContain_act_search_hotsearch);

    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);

        // The hot words arrive later, under the action name "getHotSearchWord"; an empty string is
        // sent when no city id is stored.
        apiProvider.getHotSearchWord(PreferenceHelper.getString("selectcityid",""));
    }

    @Override
    public void loadDataAndFillView() {
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchHisList = dbProvider.getAllSearchhis();
        // An empty history hides the whole history block rather than showing an empty tag
        // container.
        if (searchHisList.isEmpty()) {
            linHis.setVisibility(View.GONE);

        } else {
            linHis.setVisibility(View.VISIBLE);
            for (String s : searchHisList) {
                tagConHis.addTag(s);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tags are removed first because loadDataAndFillView also adds them; without this, a
        // resume after that call, or a return from the result screen, would append each history
        // entry a second time.
        tagConHis.removeAllTags();
        searchHisList.clear();
        searchHisList = dbProvider.getAllSearchhis();
        if (searchHisList.isEmpty()) {
            linHis.setVisibility(View.GONE);

        } else {
            linHis.setVisibility(View.VISIBLE);
            for (String s : searchHisList) {
                tagConHis.addTag(s);
            }
        }

    }

    @Override
    public void initListener() {
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        tvClearhis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the store is emptied and the block hidden; the old tags stay in tagConHis
                // until the next onResume rebuilds them from the now-empty store, which keeps the
                // block hidden.
                dbProvider.deleteAllSearch();
                linHis.setVisibility(View.GONE);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field has text, so emptying it, by typing or
                // by the clear icon, hides the icon again.
                if (s.length() > 0) {

                    imgClear.setVisibility(View.VISIBLE);
                } else imgClear.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text is rejected. Other text is saved and sent untrimmed, unlike the
                // keyboard action below.
                if (editText.getText().toString().trim().equals("")) {
                    showToast("请输入搜索内容");

                } else {
                    String keyword = editText.getText().toString();
                    dbProvider.addSearchHistory(keyword);
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }

            }
        });
        tagConHis.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // A history tap passes the tag text to dbProvider.updateSearch instead of
                // addSearchHistory, then searches with that exact text.
                dbProvider.updateSearch(text);
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("keyword", text);
                startActivity(intent);
            }

            @Override
            public void onTagLongClick(int position, String text) {
                // A long press only shows the full tag text in a long toast; nothing is searched
                // or removed.
                Toast.makeText(SearchActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
        tagConHotSearch.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Hot words open results directly and are not written to the search history.
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("keyword", text);
                startActivity(intent);
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId is not checked, so any editor action lands here; a hardware Enter
                // counts once, on its key down. The analytics event is recorded before the empty
                // check, so empty attempts are counted too.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                MobclickAgent.onEvent(SearchActivity.this,"search");
                if (!editText.getText().toString().trim().equals("")) {
                    // The trimmed text is both stored and sent, so "  pizza " becomes "pizza".
                    String keyword = editText.getText().toString().trim();
                    dbProvider.addSearchHistory(keyword);
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                } else {
                    showToast("请输入搜索内容！");
                }
                // Returning false leaves the action unconsumed, so the editor may still run its
                // default handling for it.
                return false;
            }
        });

    }

    @Override
    public void handleActionError(String action, Object message) {
        super.handleActionError(action, message);

    }

    @Override
    public void handleActionSuccess(String action, Object response) {
        super.handleActionSuccess(action, response);
        // Hot words are appended without clearing the container first; a null response adds
        // nothing.
        if (action.equals("getHotSearchWord")) {
            // The cast is unchecked: a response that is not a List fails here, and non-String
            // elements fail inside the loop.
            List<String> searchlist = (List<String>) response;
            if (searchlist != null) {
                for (String s : searchlist) {
                    tagConHotSearch.addTag(s);
                }


            }

        }


    }
}
