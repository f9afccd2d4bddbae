/*
 * Shows the current guesses for one program as a single, unpaged list, loaded by NowGuessLoadTask
 * in onResume. Each successful load replaces the whole list and collapses the footer, so the
 * footer only appears as a retry row after a failed request. Tapping a row hands the list and its
 * index to AppHelper.openTopicReplyNew. A result with codes 16 and 17 replaces the list with the
 * items that come back.
 */
package com.gardatra.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.content.GuessItemContent;
import com.gardatra.content.ProgramBaseInfo;
import com.gardatra.content.TopicProgramGuessListContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class NowGuessFragment extends BaseTopicFragment {

	private ListView listView4 = null;
	private NowGuessAdapter adapter = null;
	/**
	 * Set through setProgram; while it is null, the request sends an empty program id.
	 */
	private ProgramBaseInfo programInfo = null;
	private ArrayList<GuessItemContent> guessItems = new ArrayList<GuessItemContent>();

	private RelativeLayout loadMoreRoot = null;
	private TextView loadMoreText = null;
	private ProgressBar loadMoreProgress = null;
	/**
	 * The request in flight; a footer tap cancels it before starting a new one.
	 */
	private NowGuessLoadTask loadTask = null;

	public void setProgram(int tabIndex, ProgramBaseInfo programInfo) {
		super.setTabIndex(tabIndex);
		this.programInfo = programInfo;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept across view re-creation so the adapter, which reads guessItems directly, is reused.
		if (adapter == null) {
			adapter = new NowGuessAdapter();
		}
		// There is no header here, unlike the history list, but onItemClick still treats position
		// 0 as a non-item row.
		listView4.setAdapter(adapter);
		listView4.setOnItemClickListener(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View convertView = inflater.inflate(
				R.layout.gardatra_topic_program_now_guess, container, false);
		listView4 = (ListView) convertView
				.findViewById(R.id.gardatra_topic_program_now_guess_list);
		setListView(listView4);
		addLoadMoreFooter(inflater);
		return convertView;
	}

	@Override
	public void onResume() {
		UserProfile oldUser = userProfile;
		super.onResume();
		// oldUser is taken before super.onResume(), so a different user object triggers a
		// reload. An empty list also reloads.
		if (oldUser != userProfile || guessItems.size() == 0) {
			// user changed or nothing loaded yet
			loadTask = new NowGuessLoadTask();
			// Unlike the history list, there is no signed-out branch: a null user is sent as an
			// empty id and the list is still loaded.
			loadTask.execute();
		}
	}

	/**
	 * Inner class so getCount and getItem always read the current guessItems field, even after
	 * onActivityResult swaps it.
	 */
	public class NowGuessAdapter extends BaseAdapter implements
			OnItemClickListener {

		@Override
		public int getCount() {
			return guessItems.size();
		}

		@Override
		public Object getItem(int position) {
			return guessItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NowGuessViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.gardatra_topic_program_now_guess_listarray, null);
				holder = new NowGuessViewHolder();
				holder.question = (TextView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_question);
				holder.answerTotal = (TextView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_answer_total_count);
				holder.background = (ImageView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_background);
				holder.maskFront = (ImageView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_mask_front);
				holder.maskBack = (ImageView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_mask_back);
				convertView.setTag(holder);
			} else {
				holder = (NowGuessViewHolder) convertView.getTag();
			}

			GuessItemContent item = (GuessItemContent) getItem(position);
			holder.question.setText(item.getVote_topic());
			holder.answerTotal.setText(item.getVotequiz_users_count());
			String url = item.getPic_raw_url();
			ImageLoader.getInstance().display(url, holder.background, null, loader);
			// Each row shows exactly one of the two masks, so a recycled row never shows both.
			if (item.isGuessValid()) {
				holder.maskFront.setVisibility(View.GONE);
				holder.maskBack.setVisibility(View.VISIBLE);
			} else {
				holder.maskFront.setVisibility(View.VISIBLE);
				holder.maskBack.setVisibility(View.GONE);
			}

			return convertView;
		}

		class NowGuessViewHolder {
			private TextView question;
			private TextView answerTotal;
			private ImageView background;
			private ImageView maskFront;
			private ImageView maskBack;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// skip the header row
			if (position >= 1) {
				// Example: position 3 maps to guessItems index 2.
				position = position - 1;
				AppHelper.openTopicReplyNew(activity, programInfo.getId(),
						guessItems, 1, position,
						16, false);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 16 matches the value onItemClick passes; only result code 17 carries a new list.
		if (requestCode == 16
				&& resultCode == 17) {
			Bundle bundle = data.getExtras();
			// Replaces the list rather than merging; the adapter sees it through the field on the
			// next notify.
			guessItems = bundle
					.getParcelableArrayList("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY");
			adapter.notifyDataSetChanged();
		}
	}

	private void addLoadMoreFooter(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) root
				.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) root.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) root
				.findViewById(R.id.gardatra_list_loadmore_root);
		listView4.addFooterView(root);
		// Starts collapsed; with no paging it is only shown again after a failed load.
		hideLoadMore();
	}

	/**
	 * Despite its text, a tap here reloads the whole list, because NowGuessLoadTask takes no page.
	 */
	public void showLoadMore() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new NowGuessLoadTask();
				loadTask.execute();
			}
		});
		LayoutParams params1 = (LayoutParams) loadMoreRoot.getLayoutParams();
		params1.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params1);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		listView4.setFooterDividersEnabled(true);
	}

	public void showLoading() {
		loadMoreText.setVisibility(View.INVISIBLE);
		loadMoreRoot.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);
		LayoutParams params = (LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params);
		listView4.setFooterDividersEnabled(true);
	}

	/**
	 * Zero height and no dividers, so the collapsed footer takes no space.
	 */
	public void hideLoadMore() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());
		LayoutParams params = (LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = 0;
		loadMoreRoot.setLayoutParams(params);
		listView4.setFooterDividersEnabled(false);
	}

	/**
	 * Fetches the full current list in one call; there is no page number, so each run replaces
	 * everything.
	 */
	private class NowGuessLoadTask extends
			AsyncTask<Void, Void, Void> {

		private TopicProgramGuessListContent result = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = GardatraApi.getTodayVoteList(
					programInfo != null ? programInfo.getId() : "",
					userProfile != null ? userProfile.getId() : "");
			return null;
		}

		@Override
		protected void onPostExecute(Void one) {
			// Cleared first so a later footer tap does not cancel a task that has already
			// finished.
			loadTask = null;
			if (AppHelper.handleResponse(this.result, activity, true)) {
				// Success always collapses the footer, whatever the item count, since there is no
				// next page to offer.
				hideLoadMore();
				guessItems.clear();
				if (result.getData() != null) {
					for (int i = 0; i < result.getData().size(); ++i) {
						guessItems.add(result.getData().get(i));
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// Failure leaves the old rows in place and turns the footer into a retry row.
				showLoadMore();
			}
		}
	}
}
