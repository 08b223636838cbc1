/*
 * Fragment that shows topic search results in a ListView and opens a topic when a row is tapped.
 * onCreateView inflates the layout, then builds the LoadingView, a TopicSearchPresenter given this
 * fragment as its SearchTopicView, and the adapter; searchTopic does nothing until that has run. A
 * search goes through the presenter, and results or states come back through the SearchTopicView
 * methods, which fill the adapter or switch the LoadingView between loading, error and empty
 * displays.
 */
package com.quavatro.ingkee.ui.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.SearchTopicModel;
import com.quavatro.ingkee.home.presenter.TopicSearchPresenter;
import com.quavatro.ingkee.ui.main.adapter.SearchTopicAdapter;
import com.quavatro.ingkee.ui.main.contract.SearchTopicView;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.manager.LoadingView;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import java.util.ArrayList;

@Instrumented
public class SearchTopicFragment extends Fragment implements AdapterView.OnItemClickListener, SearchTopicView {


    /**
     * Set to true only by markLoaded, which the LoadingView's failure callback calls.
     */
    public boolean loadFinished;
    protected LoadingView loader;
    private View rootView;
    private ListView listView;
    /**
     * Set only by the one-argument constructor; after the no-argument constructor it stays null,
     * and it is what LoadingView and Navigator.openTopic receive.
     */
    private Context context;
    private SearchTopicAdapter adapter;
    private TopicSearchPresenter presenter;
    private boolean isLoading = false;
    /**
     * Given to the adapter when it is built, and read by position in onItemClick.
     */
    private ArrayList<SearchTopicModel.TopicBean> topicList = new ArrayList<>();

    /**
     * Handed to the LoadingView; on failure it only marks the fragment as loaded.
     */
    private CompleteCallback loadListener = new CompleteCallback() {
        @Override
        public void onFailure() {
            SearchTopicFragment.this.markLoaded();
        }
    };

    public SearchTopicFragment() {
    }

    public SearchTopicFragment(Context context) {
        this.context = context;
    }

    /**
     * Requires rootView, so it runs only from onCreateView after inflation; the loader is built
     * first because the SearchTopicView callbacks use it.
     */
    private void initViews() {
        initLoader((ViewGroup) rootView.findViewById(R.id.container));
        presenter = new TopicSearchPresenter(this);
        listView = (ListView) rootView.findViewById(R.id.listitem_search_topic_fragment);
        Context content;
        // Falls back to the application context when the fragment is not attached to an activity.
        if (getActivity() != null) {
            content = getActivity();
        } else {
            content = InKeApplication.getInstance().getApplicationContext();
        }
        adapter = new SearchTopicAdapter(content, topicList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void resetList() {
        // Empties the adapter and then puts the loader into its error display instead of leaving
        // an empty list.
        adapter.clearTopics();
        adapter.notifyDataSetChanged();
        loader.showError();
    }

    protected void initLoader(ViewGroup container) {
        loader = new LoadingView(context, container, loadListener);
    }

    /**
     * Ignored until onCreateView has created the presenter; after starting the search it shows the
     * loader's loading display and sets isLoading.
     */
    public void searchTopic(String keyword) {
        if (presenter == null) {
            return;
        }
        presenter.searchTopic(keyword);
        setLoadingVisible(true);
        setLoading(isLoading = true);
    }

    @Override
    public void setTopics(ArrayList<SearchTopicModel.TopicBean> topicList) {
        adapter.setTopics(topicList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void showEmpty() {
        // Shows the no-result text through the loader's state 3, the same state SearchUserFragment
        // uses for its no-result text.
        loader.showState(3, StringUtils.getString(R.string.userhome_search_topic_noresult));
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            loader.showLoading();
        } else {
            loader.hideLoading();
        }
    }

    public void markLoaded() {
        loadFinished = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_topic, container, false);
        initViews();
        return rootView;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // No header is added to the ListView, so position indexes topicList directly: tapping the
        // third row gives position 2 and topicList.get(2).
        SearchTopicModel.TopicBean topic = topicList.get(position);
        TopicInfo info = new TopicInfo();
        info.name = topic.getName();
        info.number = topic.getNum();
        Navigator.openTopic(context, info, "0");
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
