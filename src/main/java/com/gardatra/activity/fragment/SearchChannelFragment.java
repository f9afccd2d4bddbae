/*
 * Shows channel search results handed in by the caller and pages further results from the server
 * through a footer button. The channels list is shared by the adapter, refreshList and
 * SearchChannelTask; setSearchResults replaces it, while each finished page task appends to it.
 * onCreateView must run before setSearchResults or refreshList, which use the list view and footer
 * it builds. setActivity must be called for item clicks and response handling. The footer is
 * hidden, a load-more button or a spinner, chosen by refreshList and the task's outcome.
 */
package com.gardatra.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ChannelContent;
import com.gardatra.content.SearchChannelResultContent;
import com.gardatra.content.SearchResultContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class SearchChannelFragment extends Fragment {

    private ListView listView = null;
    private TextView emptyHintView = null;
    private ChannelAdapter adapter = null;
    private SearchChannelTask searchTask = null;
    /**
     * Holds results across every loaded page; it outlives view recreation, as does the adapter.
     */
    private ArrayList<ChannelContent> channels = new ArrayList<ChannelContent>();
    private UserProfile userProfile = null;
    private Activity activity = null;
    private BitmapFileCache loader = new BitmapFileCache();
    private LayoutInflater inflater = null;
    /**
     * Keyword of the current results, reused when requesting the next page.
     */
    private String keyword = "";

    private RelativeLayout loadMoreRoot = null;
    private TextView loadMoreText = null;
    private ProgressBar loadMoreProgress = null;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSearchResults(String keyword, ArrayList<ChannelContent> list) {
        // A page still loading for the previous keyword is cancelled, so AsyncTask skips its
        // onPostExecute and it cannot append to the new list.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        channels.clear();
        this.keyword = keyword;
        // A null list leaves channels empty, so refreshList shows the empty hint.
        if (list != null) {
            channels.addAll(list);
        }

        refreshList(true);
    }

    public class ChannelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null past the end, e.g. for the footer position, which onItemClick then
            // ignores.
            return channels == null || position >= channels.size() ? null
                    : channels.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ViewHolder stored as the row's tag avoids repeated findViewById calls when rows
            // are recycled.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.gardatra_search_channel_listarry, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.gardatra_search_channel_name);
                holder.logoView = (ImageView) convertView
                        .findViewById(R.id.gardatra_search_channel_image);
                holder.liveIcon = (ImageView) convertView
                        .findViewById(R.id.gardatra_search_live_channel_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position is always a data row here, since the ListView supplies footer views itself.
            ChannelContent content = (ChannelContent) getItem(position);
            holder.nameText.setText(content.getChannel_name());

            ImageLoader.getInstance().display(content.getChannel_logo(),
                    holder.logoView, AppCache.getFallbackIconBitmap(), loader);

            // Rows are recycled, so the live icon is set in both branches to clear a previous
            // row's state.
            if (content.isLive()) {
                holder.liveIcon.setVisibility(View.VISIBLE);
            } else {
                holder.liveIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ChannelContent content = (ChannelContent) getItem(position);
            if (content != null) {
                AppHelper.openChannelDetail(activity, content.getId(),
                        content.getChannel_name());
            }
        }

        class ViewHolder {
            private TextView nameText;
            private ImageView logoView;
            private ImageView liveIcon;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.userProfile = AppCache.getCurrentUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        loader.finalize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is kept across view recreation and re-attached to each new list.
        if (adapter == null) {
            adapter = new ChannelAdapter();
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;

        View view = this.inflater.inflate(R.layout.gardatra_search_channel,
                container, false);

        listView = (ListView) view
                .findViewById(R.id.gardatra_search_channel_list);
        emptyHintView = (TextView) view
                .findViewById(R.id.gardatra_search_channel_empty_hint);
        // Hidden until refreshList finds no results.
        emptyHintView.setVisibility(View.INVISIBLE);

        addLoadMoreFooter(inflater);

        return view;
    }

    /**
     * Refresh the listview
     */
    public void refreshList(boolean scrollTop) {
        // Pages hold 20 channels, so only a non-zero multiple of 20 may have another page; e.g. 40
        // shows the button, 37 or 0 hides it.
        if (channels.size() == 0 || channels.size() % 20 != 0) {
            hideLoadMore();
        } else {
            showLoadMoreButton();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // True for new results from setSearchResults, false when a page is appended so the reading
        // position is kept.
        if (scrollTop) {
            listView.setSelection(0);
        }

        if (this.channels.size() == 0) {
            emptyHintView.setVisibility(View.VISIBLE);
        } else {
            emptyHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Add the load more button of the listview.
     */
    private void addLoadMoreFooter(LayoutInflater layoutInflater) {
        View footerView = layoutInflater.inflate(
                R.layout.gardatra_list_loadmore, null);

        this.loadMoreProgress = (ProgressBar) footerView
                .findViewById(R.id.gardatra_list_load_progressbar);
        this.loadMoreText = (TextView) footerView
                .findViewById(R.id.gardatra_list_load_text);
        this.loadMoreRoot = (RelativeLayout) footerView
                .findViewById(R.id.gardatra_list_loadmore_root);

        // Added here, before onViewCreated sets the adapter, and starts collapsed.
        listView.addFooterView(footerView);

        hideLoadMore();
    }

    /**
     * Show the Load More button.
     */
    public void showLoadMoreButton() {
        this.loadMoreText.setText("点击加载更多");
        this.loadMoreText.setVisibility(View.VISIBLE);
        this.loadMoreRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any running page task is cancelled first so only the newest request can append.
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchTask = null;
                }

                // Next page number from the count already loaded; e.g. 40 channels request page 3.
                int page = channels.size() / 20 + 1;

                searchTask = new SearchChannelTask(keyword, page);
                searchTask.execute();
            }
        });
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.loadMoreRoot
                .getLayoutParams();
        param.height = AppHelper.dpToPx(50.0F);
        this.loadMoreRoot.setLayoutParams(param);
        this.loadMoreProgress.setVisibility(View.INVISIBLE);

        listView.setFooterDividersEnabled(true);
    }

    public void showLoadingFooter() {
        this.loadMoreText.setVisibility(View.INVISIBLE);
        // Removing the click listener stops repeat requests while the spinner shows.
        this.loadMoreRoot.setOnClickListener(null);
        this.loadMoreProgress.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.loadMoreRoot
                .getLayoutParams();
        param.height = AppHelper.dpToPx(50.0F);
        this.loadMoreRoot.setLayoutParams(param);

        listView.setFooterDividersEnabled(true);
    }

    /**
     * Hide the LoadMore button.
     */
    public void hideLoadMore() {
        // Collapses the footer to zero height rather than removing it, so the show methods can
        // restore it, and replaces the load-more listener.
        this.loadMoreProgress.setVisibility(View.INVISIBLE);
        this.loadMoreText.setText("");
        this.loadMoreText.setVisibility(View.VISIBLE);
        this.loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.loadMoreRoot
                .getLayoutParams();
        param.height = 0;
        this.loadMoreRoot.setLayoutParams(param);

        listView.setFooterDividersEnabled(false);
    }

    /**
     * Loads the next page of channel search results.
     */
    private class SearchChannelTask extends
            AsyncTask<Void, Void, Void> {
        private SearchChannelResultContent searchResult = null;
        /**
         * Keyword and page are fixed at construction, so a later setSearchResults does not change
         * this request.
         */
        private String keyword = "";
        private int page = 0;

        public SearchChannelTask(String keyword, int page) {
            this.keyword = keyword;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoadingFooter();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without a logged-in user the search is sent with an empty user id and city code.
            String userId = "";
            String cityCode = "";

            if (userProfile != null) {
                userId = userProfile.getId();

                cityCode = userProfile.getCity_code();
            }

            searchResult = GardatraApi.searchChannels(keyword, page, userId,
            		cityCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // On success with items the page is appended and refreshList decides the footer from
            // the new total, e.g. 20 plus a full page of 20 keeps the button while 20 plus 7 hides
            // it; an empty or missing page hides the footer; a failed response restores the button
            // so the user can retry.
            if (AppHelper.handleResponse(this.searchResult, activity, true)) {
                SearchResultContent.SearchChannelResult searchChannels = this.searchResult
                        .getData();

                if (searchChannels != null) {
                    ArrayList<ChannelContent> list = searchChannels.getItems();
                    if (list == null || list.isEmpty()) {
                        hideLoadMore();
                    } else {
                        channels.addAll(list);

                        refreshList(false);
                    }
                } else {
                    hideLoadMore();
                }
            } else {
                showLoadMoreButton();
            }
        }
    }
}
