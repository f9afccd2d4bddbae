/*
 * Shows a signed-in user's past guesses for one program as a paged list, under a header with the
 * user's level and answer counts. onResume compares the profile from before and after the base
 * class refreshes it. When signed out it empties the list and shows a login prompt; when the user
 * object changed or nothing is loaded, HistoryGuessInfoTask fetches the header stats and the first
 * page together. Later pages come from HistoryGuessLoadTask, started by tapping the footer and
 * driven by nextPage. The footer moves between hidden, tap-to-load and spinner states, and a
 * matching result from openTopicReplyNew replaces the list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.content.GuessItemContent;
import com.gardatra.content.ProgramBaseInfo;
import com.gardatra.content.TopicProgramGuessListContent;
import com.gardatra.content.TopicProgramHistoryGuessInfoContent;
import com.gardatra.custom.AdvanceProcessbarView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class HistoryGuessFragment extends BaseTopicFragment {

	private ListView listView2 = null;
	private HistoryGuessAdapter adapter = null;
	/**
	 * Set through setProgram; while it is null, both tasks send an empty program id.
	 */
	private ProgramBaseInfo programInfo = null;
	private ArrayList<GuessItemContent> guessItems = new ArrayList<GuessItemContent>();
	/**
	 * Page the footer asks for next: it starts at 1, becomes 2 after HistoryGuessInfoTask loads
	 * the first page, and becomes page + 1 after each successful HistoryGuessLoadTask.
	 */
	private int nextPage = 1;
	/**
	 * Header statistics; null makes updateHeader show the zero placeholders. It is reset when the
	 * user changes.
	 */
	private TopicProgramHistoryGuessInfoContent.HistoryGuessInfo.HistoryGuessUserInfo userInfo = null;

	private View loggedInRoot = null;
	private View noLoginRoot = null;
	private Button loginButton = null;
	private ImageView avatarView = null;
	private TextView nameView = null;
	private AdvanceProcessbarView levelProgress = null;
	private TextView levelHintView = null;
	private TextView totalCountView = null;
	private TextView rightCountView = null;
	private TextView rightRateView = null;
	private TextView curLevelView = null;

	private RelativeLayout loadMoreRoot = null;
	private TextView loadMoreText = null;
	private ProgressBar loadMoreProgress = null;
	/**
	 * The page request in flight from the footer; a footer tap cancels it before starting another,
	 * and onPostExecute clears it.
	 */
	private HistoryGuessLoadTask loadTask = null;

	/**
	 * The tab index goes to the base class; programInfo is only read later, when a task runs or a
	 * row is tapped.
	 */
	public void setProgram(int tabIndex,ProgramBaseInfo programInfo) {
		super.setTabIndex(tabIndex);
		this.programInfo = programInfo;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept across view re-creation so the same adapter, which reads guessItems directly, is
		// reattached.
		if (adapter == null) {
			adapter = new HistoryGuessAdapter();
		}
		// The header must be added before setAdapter, because older ListView versions reject
		// headers added after the adapter is set.
		initHeader();
		listView2.setAdapter(adapter);
		listView2.setOnItemClickListener(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View convertView = inflater.inflate(
				R.layout.gardatra_topic_program_history_guess, container, false);
		listView2 = (ListView) convertView
				.findViewById(R.id.gardatra_topic_program_history_guess_list);
		setListView(listView2);
		addLoadMoreFooter(inflater);
		return convertView;
	}

	public void initHeader() {
		View root = layoutInflater.inflate(
				R.layout.gardatra_topic_program_history_guess_head, null);
		listView2.addHeaderView(root);

		loggedInRoot = root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_root);
		noLoginRoot = root
				.findViewById(R.id.gardatra_topic_program_history_guess_nologin_root);
		// The signed-out placeholder is given a computed height,
		// AppHelper.calcHeightMinus(activity, 44) less the inherited emptyHeight, rather than its
		// layout height.
		LayoutParams params1 = (LayoutParams) noLoginRoot.getLayoutParams();
		params1.height = AppHelper.calcHeightMinus(activity,
				44) - emptyHeight;
		noLoginRoot.setLayoutParams(params1);

		loginButton = (Button) root
				.findViewById(R.id.gardatra_topic_program_history_guess_login_btn);
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelper.openLogin(activity);
			}
		});
		avatarView = (ImageView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_avatar);
		nameView = (TextView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_name);
		levelProgress = (AdvanceProcessbarView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_processbar);
		levelProgress
				.setDrawables(R.drawable.android_history_guess_user_level_process_bg,
						R.drawable.android_history_guess_user_level_process_fill);

		curLevelView = (TextView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_curlevel);
		levelHintView = (TextView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_level_hint);
		totalCountView = (TextView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_answer_total_count);
		rightCountView = (TextView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_answer_right_count);
		rightRateView = (TextView) root
				.findViewById(R.id.gardatra_topic_program_history_guess_head_answer_right_rate);
	}

	@Override
	public void onResume() {
		// Captured before super.onResume() replaces userProfile so a change of user can be
		// seen. The check compares references, so a new profile object also triggers a reload.
		UserProfile oldUser = userProfile;
		super.onResume();
		if (oldUser != userProfile) {
			// Stats of the previous user must not show for the new one; the header falls back to
			// placeholders until the reload finishes.
			userInfo = null;
		}
		updateHeader();
		// Signed out: drop any loaded rows so another user's history is not left on screen.
		if (userProfile == null) {
			guessItems.clear();
			adapter.notifyDataSetChanged();
		} else {
			if (oldUser != userProfile || guessItems.size() == 0) {
				// user changed or nothing loaded yet
				new HistoryGuessInfoTask().execute();
			}
		}
	}

	private void updateHeader() {
		if (userProfile == null) {
			loggedInRoot.setVisibility(View.GONE);
			noLoginRoot.setVisibility(View.VISIBLE);
			listView2.setHeaderDividersEnabled(false);
		} else {
			loggedInRoot.setVisibility(View.VISIBLE);
			noLoginRoot.setVisibility(View.GONE);
			listView2.setHeaderDividersEnabled(true);
			ImageLoader.getInstance().display(userProfile.getPic_url(), avatarView,
					AppCache.getAvatarNullBitmap(), loader);
			nameView.setText(userProfile.getNickname());

			// Fills the level bar, the level hint built from next_level_score and nextLevel, and
			// the total, right and rate counts from votequiz_count.
			if (userInfo != null) {
				levelProgress.setProgress(userInfo.getCurLevelRate());
				curLevelView.setText("Lv." + userInfo.getLevel());
				levelHintView.setText("(只需再答对"
						+ userInfo.getNext_level_score() + "场即可升级至Lv."
						+ userInfo.getNextLevel() + ")");
				totalCountView.setText(userInfo.getVotequiz_count()
						.getAll_count());
				rightCountView.setText(userInfo.getVotequiz_count()
						.getRight_count());
				rightRateView.setText(userInfo.getVotequiz_count()
						.getRightRate()
						+ "%");
			} else {
				// No stats yet (signed in but not loaded, or the user just changed): every figure
				// shows zero.
				levelProgress.setProgress(0);
				curLevelView.setText("Lv.0");
				levelHintView.setText("(参加即可获取奥运徽章)");
				totalCountView.setText("0");
				rightCountView.setText("0");
				rightRateView.setText("0%");
			}
		}
	}

	private void addLoadMoreFooter(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) root
				.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) root.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) root
				.findViewById(R.id.gardatra_list_loadmore_root);
		// addLoadMoreFooter runs from onCreateView, so this footer is in place before
		// onViewCreated adds the header and sets the adapter.
		listView2.addFooterView(root);
		// The footer starts collapsed until a load reports that more pages may exist.
		hideLoadMore();
	}

	/**
	 * Tap-to-load state: 50 dp high with its text shown; a tap requests nextPage.
	 */
	public void showLoadMore() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one page request at a time; the older one is cancelled so its result cannot
				// land after the new one.
				if (loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new HistoryGuessLoadTask(nextPage);
				loadTask.execute();
			}
		});
		LayoutParams params1 = (LayoutParams) loadMoreRoot.getLayoutParams();
		params1.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params1);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		listView2.setFooterDividersEnabled(true);
	}

	/**
	 * Spinner state, entered from onPreExecute: the text is hidden and the click listener removed
	 * while a page loads.
	 */
	public void showLoading() {
		loadMoreText.setVisibility(View.INVISIBLE);
		loadMoreRoot.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);
		LayoutParams params = (LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params);
		listView2.setFooterDividersEnabled(true);
	}

	/**
	 * Collapsed state: zero height and no dividers, so the footer row takes no space.
	 */
	public void hideLoadMore() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());
		LayoutParams params = (LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = 0;
		loadMoreRoot.setLayoutParams(params);
		listView2.setFooterDividersEnabled(false);
	}

	/**
	 * Serves guessItems to the list and opens a row's detail on tap; being an inner class it
	 * always reads the current guessItems field, so replacing that list only needs
	 * notifyDataSetChanged.
	 */
	public class HistoryGuessAdapter extends BaseAdapter implements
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
			HistoryGuessViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(
								R.layout.gardatra_topic_program_history_guess_listarray,
								null);
				holder = new HistoryGuessViewHolder();
				holder.question = (TextView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_question);
				holder.answerTotal = (TextView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_answer_total_count);
				holder.background = (ImageView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_background);
				holder.date = (TextView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_date);
				holder.resultIcon = (ImageView) convertView
						.findViewById(R.id.gardatra_topic_program_guess_answer_result_icon);
				convertView.setTag(holder);
			} else {
				holder = (HistoryGuessViewHolder) convertView.getTag();
			}

			GuessItemContent item = (GuessItemContent) getItem(position);
			holder.question.setText(item.getVote_topic());
			holder.answerTotal.setText(item.getVotequiz_users_count());
			holder.date.setText(item.getCreated());
			String url = item.getPic_raw_url();
			ImageLoader.getInstance().display(url, holder.background, null, loader);

			// The result icon has three outcomes: right answer, wrong answer, or no verdict yet.
			if (item.isAnswerRigth()) {
				holder.resultIcon
						.setImageResource(R.drawable.android_history_guess_right_icon);
			} else {
				// A wrong icon is shown only when both the user's answer and the right answer are
				// non-empty; if either is empty the guess is still open.
				if (!item.getVotequiz_answer().equals("")
						&& !item.getRight_votequiz_answer().equals("")) {
					holder.resultIcon
							.setImageResource(R.drawable.android_history_guess_error_icon);
				} else {
					// Clearing is needed because recycled rows would otherwise keep the icon of
					// the row they last showed.
					holder.resultIcon.setImageBitmap(null);
				}
			}

			return convertView;
		}

		class HistoryGuessViewHolder {
			private TextView question;
			private TextView answerTotal;
			private ImageView background;
			private TextView date;
			private ImageView resultIcon;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// skip the header rows
			if (position >= 2) {
				// Positions 0 and 1 are not list items; for example, position 3 maps to guessItems
				// index 1.
				position = position - 2;
				AppHelper.openTopicReplyNew(activity, programInfo.getId(),
						guessItems, 2, position,
						16, false);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 16 is the value onItemClick passes to openTopicReplyNew; only result code 17 brings back
		// an updated list.
		if (requestCode == 16
				&& resultCode == 17) {
			Bundle bundle = data.getExtras();
			// The returned list replaces guessItems outright, so rows are not merged.
			guessItems = bundle
					.getParcelableArrayList("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads one page of past guesses; a page of exactly 10 items is taken to mean more may follow.
	 */
	private class HistoryGuessLoadTask extends
			AsyncTask<Void, Void, Void> {

		private TopicProgramGuessListContent result = null;
		private int page = 1;

		public HistoryGuessLoadTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; a missing program or user is sent as an empty id.
			result = GardatraApi.getPreviousVoteList(
					programInfo != null ? programInfo.getId() : "",
					userProfile != null ? userProfile.getId() : "", page);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared first so a footer tap made after this point does not cancel a finished task.
			loadTask = null;
			if (AppHelper.handleResponse(this.result, activity, true)) {
				// nextPage advances only on success; after a failure it keeps its value, so a
				// retry asks for the same page.
				nextPage = page + 1;
				if (this.result.getData() != null) {
					// Example: page 2 returning 10 items sets nextPage to 3 and keeps the footer;
					// returning 4 items hides it.
					if (this.result.getData().size() == 10) {
						showLoadMore();
					} else {
						hideLoadMore();
					}
					// Page 1 replaces the list; later pages append.
					if (page == 1) {
						guessItems.clear();
					}
					for (int i = 0; i < this.result.getData().size(); ++i) {
						guessItems.add(this.result.getData().get(i));
					}
					adapter.notifyDataSetChanged();
				} else {
					hideLoadMore();
				}
			} else {
				// On failure the footer becomes a retry row for the same nextPage.
				showLoadMore();
			}
		}
	}

	/**
	 * Fetches the header stats and the first page in one call. Unlike HistoryGuessLoadTask it is
	 * not kept in loadTask and shows no spinner.
	 */
	private class HistoryGuessInfoTask extends
			AsyncTask<Void, Void, Void> {

		private TopicProgramHistoryGuessInfoContent result = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = GardatraApi
					.getPreviousVotePage(
							programInfo != null ? programInfo.getId() : "",
							userProfile != null ? userProfile.getId() : "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (AppHelper.handleResponse(this.result, activity, true)) {
				// This response holds page 1, so the footer's next request is page 2.
				nextPage = 2;
				guessItems.clear();
				// userInfo is replaced even when data is null, which sends the header back to its
				// placeholders.
				userInfo = this.result.getData() != null ? this.result.getData()
						.getUser_info() : null;
				if (this.result.getData() != null) {
					ArrayList<GuessItemContent> voteList = this.result.getData()
							.getPrevious_votelist();
					if (voteList != null) {
						for (int i = 0; i < voteList.size(); ++i) {
							guessItems.add(voteList.get(i));
						}
					}
					// As in HistoryGuessLoadTask, a full page of 10 means more pages may exist.
					if (guessItems.size() == 10) {
						showLoadMore();
					} else {
						hideLoadMore();
					}
				} else {
					hideLoadMore();
				}
				adapter.notifyDataSetChanged();
				// The header is redrawn here because userInfo has just changed.
				updateHeader();
			} else {
				// A retry from the footer goes through HistoryGuessLoadTask, so userInfo is not
				// fetched again until the next onResume reload.
				showLoadMore();
			}
		}

	}
}
