/*
 * Shows one guess item in a list: a header with the item's choices, voter summaries and percentage
 * bars, followed by a paged comment list with a load-more footer. The host activity must call
 * setGuessData before the views are built. After that, onCreateView adds the footer, onViewCreated
 * builds the header from guessItem and attaches the adapter, and onResume starts the first page
 * only when the activity's pending page equals itemPosition. CommentLoadTask appends each page it
 * receives to the shared comments list. VoteTask submits a 1-based choice, then updates
 * guessItem's counts and voter lists and redraws the bars. The commentTask and voteTask fields
 * each allow only one request of their kind at a time.
 */
package com.gardatra.activity.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.CustomProcessbarView;
import com.gardatra.activity.TopicProgramCommentReplyActivityNew;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.GuessItemContent;
import com.gardatra.content.GuessItemContent.GuessChoose;
import com.gardatra.content.GuessItemContent.Voter;
import com.gardatra.content.GuessResultContent;
import com.gardatra.content.TopicItemCommentContent;
import com.gardatra.content.TopicItemCommentListContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

public class GuessCommentFragment extends Fragment
{
	private ListView listView = null;

	private CommentAdapter commentAdapter = null;

	private UserProfile currentUser = null;

	private TopicProgramCommentReplyActivityNew activity = null;

	/**
	 * Passed to ImageLoader for both comment avatars and the header image, and released in
	 * onDestroy.
	 */
	private BitmapFileCache avatarOptions = new BitmapFileCache();

	private LayoutInflater inflater = null;

	/**
	 * Backs the adapter. Server pages are appended at the end and local comments are inserted at
	 * index 0. The created_microtime of the last element is the cursor for the next page.
	 */
	private ArrayList<TopicItemCommentContent> comments = new ArrayList<TopicItemCommentContent>();

	/**
	 * Set by setGuessData; addGuessHeader and onResume dereference it and the activity, so both
	 * must be set before the view is created.
	 */
	private GuessItemContent guessItem = null;

	private int itemPosition = 0;

	/** 加载更多 */
	private RelativeLayout loadMoreRoot = null;

	private TextView loadMoreText = null;

	private ProgressBar loadMoreProgress = null;

	/** 竞猜头部 */
	private LinearLayout chooseRoot = null;

	private ImageView guessImage = null;

	private TextView guessUsersText = null;

	private TextView zanUsersText = null;

	private TextView topicText = null;

	private TextView dateText = null;

	private ImageView expireIcon = null;

	/**
	 * Choice i uses barColors[i % 4], so a fifth choice (i = 4) reuses the first colour.
	 */
	private int[] barColors = new int[] { 0xFFEFDBC2, 0xFFCFE0F1, 0xFFE1CFF1, 0xFFC8F2EE };

	/**
	 * Holds one entry per choice, in the same order as getVote_choices(), so index i here is
	 * choice i there.
	 */
	private ArrayList<ChoiceHolder> choiceHolders = new ArrayList<ChoiceHolder>();

	/**
	 * Non-null while a page request is in flight; loadComments and the footer click read it to
	 * avoid or replace a duplicate request.
	 */
	private CommentLoadTask commentTask = null;

	private VoteTask voteTask = null;

	// 竞猜头部
	public static class ChoiceHolder
	{
		private TextView choiceText;

		private TextView rateText;

		private CustomProcessbarView progressBar;

		private Button radioButton;

		private ImageView rightIcon;

		/**
		 * Zero-based position of the choice; the vote request sends index + 1.
		 */
		private int index;

		private View itemView = null;
	}

	// 评论
	public class CommentAdapter extends BaseAdapter implements OnItemClickListener
	{
		@Override
		public int getCount()
		{
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null for an out-of-range position, and getView then leaves the recycled row
			// unchanged.
			if (comments == null || position >= comments.size())
				return null;

			return comments.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CommentHolder holder = null;

			// Reuses a recycled row and its cached holder, so findViewById runs only once per row
			// view.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.gardatra_topic_program_comment_reply_listarray, null);

				holder = new CommentHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_comment_reply_list_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_comment_reply_list_content);
				holder.nameText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_comment_reply_list_username);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.gardatra_topic_program_comment_reply_list_avatar);

				convertView.setTag(holder);
			}
			else
			{
				holder = (CommentHolder) convertView.getTag();
			}

			final TopicItemCommentContent comment = (TopicItemCommentContent) getItem(position);

			if (comment != null)
			{
				holder.contentText.setText(comment.getContent());
				holder.timeText.setText(comment.getCreated());
				holder.nameText.setText(comment.getNickname());

				String path = comment.getAvatar();

				ImageLoader.getInstance().display(path, holder.avatarView, AppCache.getAvatarNullBitmap(), avatarOptions);

				// A fresh listener is set on every bind, so a recycled row opens the profile of
				// the comment it now shows rather than the one it showed before.
				holder.avatarView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AppHelper.openOtherUser(activity, comment.getUser_id(), comment.getNickname(), "");
					}
				});
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}

		class CommentHolder
		{
			private TextView timeText;

			private TextView contentText;

			private TextView nameText;

			private ImageView avatarView;
		}
	}

	// 评论加载
	private class CommentLoadTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Holds the response for this request. It has the same name as the fragment's list, which
		 * is why onPostExecute writes to GuessCommentFragment.this.comments.
		 */
		private TopicItemCommentListContent comments = null;

		/**
		 * The first page is requested with true and an empty cursor; load-more requests pass false
		 * and the last comment's created_microtime.
		 */
		private boolean refresh = false;

		private String lastTime = "";

		public CommentLoadTask(boolean refresh, String lastTime)
		{
			this.refresh = refresh;
			this.lastTime = lastTime;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Turns the footer into a spinner and removes its click listener, so the footer cannot
			// start a second request while this one runs.
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on the worker thread; the response is only read in onPostExecute on the main
			// thread.
			comments = GardatraApi.getItemComments(guessItem.getId(), refresh, lastTime);

			return null;
		}

		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);

			// Cleared before the response is examined, so a new load can start whatever the
			// outcome.
			commentTask = null;

			boolean isValid = AppHelper.handleResponse(comments, activity, true);

			if (isValid)
			{
				ArrayList<TopicItemCommentContent> data = comments.getData();

				if (data != null)
				{
					if (!data.isEmpty())
					{
						GuessCommentFragment.this.comments.addAll(data);
						// This first sets the footer from the total list size; the page-size check
						// below then overrides it. For example, a full page of 20 plus one local
						// comment gives a total of 21, so refreshListState hides the footer and
						// the check below shows it again.
						refreshListState(false);

						// Locally added comments are not part of any page, so the footer follows
						// the size of the page just received.
						if (data.size() % 20 == 0)
							showLoadMore();
						else
							hideLoadMore();
					}
					else
						hideLoadMore();
				}
			}
			else
			{
				// A failed response restores the clickable footer so the user can retry the same
				// page.
				showLoadMore();
			}
		}
	}

	// 投票
	private class VoteTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog = null;

		private GuessResultContent result;

		private int choice;

		public VoteTask(int choice)
		{
			super();

			this.choice = choice;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// A dialog that cannot be cancelled blocks further choice taps until onPostExecute
			// dismisses it.
			dialog = new ProgressDialog(activity);
			dialog.setMessage("提交中...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The choice click handler only starts this task when a user is logged in; the empty
			// strings cover a null user regardless.
			String userid = currentUser == null ? "" : currentUser.getId();
			String token = currentUser == null ? "" : currentUser.getToken();

			result = GardatraApi.voteQuiz(userid, guessItem.getId(), token, choice);

			return null;
		}

		protected void onPostExecute(Void v)
		{
			super.onPostExecute(v);

			dialog.cancel();

			voteTask = null;

			// On failure nothing is changed locally, and voteTask is already null, so the user can
			// vote again.
			boolean isValid = AppHelper.handleResponse(result, activity, true);

			if (isValid)
			{
				AppHelper.showToast("提交成功", 10);

				// Stores the user's own 1-based answer; updateChoiceStyle reads it back to mark
				// the chosen radio.
				guessItem.setVotequiz_answer(choice + "");
				ArrayList<String> results = new ArrayList<String>();

				// Collects the server's per-choice counts in order; showVoteResults turns them
				// into percentages.
				if (result.getData() != null)
				{
					for (int i = 0; i < result.getData().size(); i++)
					{
						String count = result.getData().get(i).getCount();
						results.add(count);
					}
				}

				// choice - 1 converts back to the zero-based list index. Only the local count of
				// the chosen option is incremented; a missing or unparsable count becomes "1".
				GuessItemContent.GuessChoose choose = guessItem.getVote_choices().get(choice - 1);
				int count = AppHelper.parseIntOrDefault(choose.getChoice_count(), 0);
				choose.setChoice_count((count + 1) + "");

				addSelfVotequiz();

				// The bars animate from zero to the percentages the server returned.
				showVoteResults(results, true);
			}
		}
	}

	// 设置数据
	public void setGuessData(TopicProgramCommentReplyActivityNew activity, Parcelable newsContent, int itemPosition)
	{
		// Only stores references. The header is built from guessItem later, so calling this after
		// onViewCreated does not redraw it.
		this.activity = activity;
		this.guessItem = (GuessItemContent) newsContent;
		this.itemPosition = itemPosition;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		currentUser = AppCache.getCurrentUser();

		// Only the page the activity marked as pending loads on resume, and resetting the mark
		// makes that happen once.
		if (activity.getPendingPage() == itemPosition)
		{
			activity.resetPendingPage();
			loadComments();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		avatarOptions.finalize();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The adapter and the comments list survive view recreation, so rows come back without a
		// new request.
		if (commentAdapter == null)
			commentAdapter = new CommentAdapter();

		// The header and footer are added before setAdapter because ListView on older Android
		// versions requires headers and footers to be added before an adapter is set.
		addGuessHeader();
		listView.setAdapter(commentAdapter);
		listView.setOnItemClickListener(commentAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept for the adapter's rows and for the header, which is built later in onViewCreated.
		this.inflater = inflater;

		View layout = inflater.inflate(R.layout.gardatra_topic_program_comment_reply_page, container, false);

		listView = (ListView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_page_list);

		addLoadMoreFooter(inflater);

		return layout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	public void loadComments()
	{
		// Loads only when nothing is loaded yet and no request is running, so repeated resumes do
		// not duplicate the first page.
		if (comments.size() == 0 && commentTask == null)
		{
			commentTask = new CommentLoadTask(true, "");
			commentTask.execute();
		}
	}

	/**
	 * Marks the item as voted by the user and puts the user first in voters, so updateVotersText
	 * shows them. Requires currentUser to be non-null. The count is parsed with a default of 0, so
	 * "5" becomes "6" and an unparsable value becomes "1".
	 */
	public void addSelfVote()
	{
		guessItem.setIs_voter("1");

		List<Voter> voters = guessItem.getVoters();

		if (voters == null)
		{
			voters = new ArrayList<GuessItemContent.Voter>();
			guessItem.setVoters((ArrayList<Voter>) voters);
		}

		Voter voter = new Voter();
		voter.setAvatar(currentUser.getPic_url());
		voter.setId(currentUser.getId());
		voter.setNickname(currentUser.getNickname());
		voter.setUser_id(currentUser.getId());

		voters.add(0, voter);

		int count = AppHelper.parseIntOrDefault(guessItem.getVoters_count(), 0);
		String countText = (count + 1) + "";
		guessItem.setVoters_count(countText);

		// 更新voter显示
		updateVotersText();
	}

	/**
	 * Does the same as addSelfVote for the quiz participants list and its count; VoteTask calls it
	 * after a successful vote.
	 */
	public void addSelfVotequiz()
	{
		List<Voter> voters = guessItem.getVotequiz_users();

		if (voters == null)
		{
			voters = new ArrayList<GuessItemContent.Voter>();
			guessItem.setVotequiz_users((ArrayList<Voter>) voters);
		}

		Voter voter = new Voter();
		voter.setAvatar(currentUser.getPic_url());
		voter.setId(currentUser.getId());
		voter.setNickname(currentUser.getNickname());
		voter.setUser_id(currentUser.getId());

		voters.add(0, voter);

		int count = AppHelper.parseIntOrDefault(guessItem.getVotequiz_users_count(), 0);
		String countText = (count + 1) + "";
		guessItem.setVotequiz_users_count(countText);

		// 更新voter显示
		updateVotequizText();
	}

	/**
	 * Shows a just-posted comment at the top at once, with a fixed time label. The user id is also
	 * used as the comment id. It changes neither the load-more cursor nor the footer.
	 */
	public void addComment(String content)
	{
		TopicItemCommentContent comment = new TopicItemCommentContent();

		comment.setAvatar(currentUser.getPic_url());
		comment.setContent(content);
		comment.setCreated("刚刚");
		comment.setId(currentUser.getId());
		comment.setNickname(currentUser.getNickname());
		comment.setUser_id(currentUser.getId());

		comments.add(0, comment);

		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the footer only when the total is a positive multiple of 20: 40 shows it, while 35 or
	 * 0 hide it. Passing true also scrolls back to the first row.
	 */
	public void refreshListState(boolean refresh)
	{
		// 评论
		if (comments.size() == 0 || comments.size() % 20 != 0)
			hideLoadMore();
		else
		{
			showLoadMore();
		}

		if (commentAdapter != null)
			commentAdapter.notifyDataSetChanged();

		if (refresh)
			listView.setSelection(0);
	}

	/**
	 * The footer is added once and starts collapsed; the show and hide methods only change its
	 * height and listener, never remove it.
	 */
	private void addLoadMoreFooter(LayoutInflater inflater)
	{
		View layout = inflater.inflate(R.layout.gardatra_list_loadmore, null);

		loadMoreProgress = (ProgressBar) layout.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) layout.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) layout.findViewById(R.id.gardatra_list_loadmore_root);

		listView.addFooterView(layout);

		hideLoadMore();
	}

	public void showLoadMore()
	{
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// Any running request is cancelled and replaced, so only the newest request's
				// onPostExecute updates the list.
				if (commentTask != null)
				{
					commentTask.cancel(true);
					commentTask = null;
				}

				// The cursor is the creation time of the last list element; an empty list sends an
				// empty cursor.
				String time = comments.isEmpty() ? "" : comments.get(comments.size() - 1).getCreated_microtime();
				commentTask = new CommentLoadTask(false, time);
				commentTask.execute();
			}
		});

		// Restores the 50dp height, since hideLoadMore collapses the footer to 0.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		listView.setFooterDividersEnabled(true);
	}

	public void showLoading()
	{
		loadMoreText.setVisibility(View.INVISIBLE);
		loadMoreRoot.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);

		loadMoreRoot.setLayoutParams(params);
		listView.setFooterDividersEnabled(true);
	}

	/**
	 * Collapses the footer to zero height instead of removing it. The no-op listener consumes taps
	 * on the empty footer.
	 */
	public void hideLoadMore()
	{
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = 0;

		loadMoreRoot.setLayoutParams(params);
		listView.setFooterDividersEnabled(false);
	}

	private void addGuessHeader()
	{
		View layout = inflater.inflate(R.layout.gardatra_topic_program_comment_reply_head, null);

		// 竞猜部分
		chooseRoot = (LinearLayout) layout.findViewById(R.id.gardatra_topic_program_comment_reply_guess_choose_root);
		guessImage = (ImageView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_guess_image);
		guessUsersText = (TextView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_guess_users);
		zanUsersText = (TextView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_zan_users);
		topicText = (TextView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_guess_topic);
		dateText = (TextView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_guess_date);
		expireIcon = (ImageView) layout.findViewById(R.id.gardatra_topic_program_comment_reply_expire_icon);

		String path = guessItem.getPic_raw_url();

		ImageLoader.getInstance().display(path, guessImage, null, avatarOptions);

		// Clearing both keeps choiceHolders aligned one-to-one with the rows in this header.
		chooseRoot.removeAllViews();
		choiceHolders.clear();

		for (int i = 0; i < guessItem.getVote_choices().size(); i++)
		{
			GuessItemContent.GuessChoose choose = guessItem.getVote_choices().get(i);

			ChoiceHolder holder = new ChoiceHolder();
			View itemLayout = inflater.inflate(R.layout.gardatra_topic_program_comment_reply_guess_choose_listarray, null);

			holder.index = i;
			holder.choiceText = (TextView) itemLayout.findViewById(R.id.gardatra_topic_program_comment_reply_choose);
			holder.rateText = (TextView) itemLayout.findViewById(R.id.gardatra_topic_program_comment_reply_choose_rate);
			holder.rightIcon = (ImageView) itemLayout.findViewById(R.id.gardatra_topic_program_comment_reply_right_icon);
			holder.progressBar = (CustomProcessbarView) itemLayout.findViewById(R.id.gardatra_topic_program_comment_reply_progressbar);
			holder.progressBar.setBarColor(barColors[i % barColors.length], 0);
			holder.radioButton = (Button) itemLayout.findViewById(R.id.gardatra_topic_program_comment_reply_choose_radio);
			holder.choiceText.setText(choose.getChoice());
			holder.rateText.setText("");

			itemLayout.setTag(holder);

			// Choices are clickable only while the guess is valid; otherwise the stored results
			// are drawn below without animation.
			if (guessItem.isGuessValid())
			{
				itemLayout.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (currentUser == null)
						{
							AppHelper.openLogin(activity);
						}
						else
						{
							// 开启任务
							ChoiceHolder holder = (ChoiceHolder) v.getTag();
							// Ignores taps while a vote request is still running.
							if (voteTask == null)
							{
								voteTask = new VoteTask(holder.index + 1);
								voteTask.execute();
							}
						}
					}
				});
			}

			holder.itemView = itemLayout;
			chooseRoot.addView(itemLayout);

			choiceHolders.add(holder);
		}

		updateVotersText();
		updateVotequizText();

		// Any value other than the literal "false" shows the expired icon.
		if (guessItem.getExpire().equals("false"))
			expireIcon.setVisibility(View.GONE);
		else
			expireIcon.setVisibility(View.VISIBLE);

		topicText.setText(guessItem.getVote_topic());
		dateText.setText(guessItem.getCreated());

		if (!guessItem.isGuessValid())
		{
			List<GuessChoose> chooses = guessItem.getVote_choices();

			if (chooses != null)
			{
				ArrayList<String> results = new ArrayList<String>();

				// Uses the counts stored on the item, in choice order, because an expired guess
				// makes no request.
				for (int i = 0; i < chooses.size(); i++)
					results.add(chooses.get(i).getChoice_count());

				showVoteResults(results, false);
			}
		}

		listView.addHeaderView(layout);
	}

	/**
	 * Names at most the first two voters. With three or more, the total comes from voters_count,
	 * not the list size: voters A, B, C with count "12" give "A和B等12人觉得这很赞".
	 */
	private void updateVotersText()
	{
		StringBuilder sb = new StringBuilder();

		if (guessItem.getVoters() == null || guessItem.getVoters().size() == 0)
			sb.append("还没有人赞过");
		else
		{
			if (guessItem.getVoters().size() == 1)
			{
				Voter voter = guessItem.getVoters().get(0);
				sb.append(voter.getNickname() + "觉得这很赞");
			}
			else if (guessItem.getVoters().size() == 2)
			{
				Voter nullableVoter = guessItem.getVoters().get(0);
				Voter nullableVoter2 = guessItem.getVoters().get(1);
				sb.append(nullableVoter.getNickname() + "和" + nullableVoter2.getNickname() + "觉得这很赞");
			}
			else
			{
				Voter nullableVoter = guessItem.getVoters().get(0);
				Voter nullableVoter2 = guessItem.getVoters().get(1);
				sb.append(nullableVoter.getNickname() + "和" + nullableVoter2.getNickname() + "等" + guessItem.getVoters_count() + "人觉得这很赞");
			}
		}

		zanUsersText.setText(sb.toString());
	}

	/**
	 * Builds the quiz participants line with the same rules as updateVotersText, using
	 * votequiz_users and votequiz_users_count.
	 */
	private void updateVotequizText()
	{
		StringBuilder sb = new StringBuilder();

		if (guessItem.getVotequiz_users() == null || guessItem.getVotequiz_users().size() == 0)
			sb.append("还没有人竞猜");
		else
		{
			if (guessItem.getVotequiz_users().size() == 1)
			{
				Voter nullableVoter = guessItem.getVotequiz_users().get(0);
				sb.append(nullableVoter.getNickname() + "参与了竞猜");
			}
			else if (guessItem.getVotequiz_users().size() == 2)
			{
				Voter nullableVoter = guessItem.getVotequiz_users().get(0);
				Voter nullableVoter2 = guessItem.getVotequiz_users().get(1);
				sb.append(nullableVoter.getNickname() + "和" + nullableVoter2.getNickname() + "参与了竞猜");
			}
			else
			{
				Voter nullableVoter = guessItem.getVotequiz_users().get(0);
				Voter nullableVoter2 = guessItem.getVotequiz_users().get(1);
				sb.append(nullableVoter.getNickname() + "和" + nullableVoter2.getNickname() + "等" + guessItem.getVotequiz_users_count() + "人参与了竞猜");
			}
		}

		guessUsersText.setText(sb.toString());
	}

	private void updateChoiceStyle(int index)
	{
		// Uses the user's own answer, not the correct one. An answer "2" gives index 1, while a
		// missing or unparsable answer gives -2, which matches no choice.
		int rightIndex = AppHelper.parseIntOrDefault(guessItem.getVotequiz_answer(), -1) - 1;
		ChoiceHolder holder = choiceHolders.get(index);

		// Changes the style only once the guess is no longer valid; open guesses keep their
		// default radios.
		if (!guessItem.isGuessValid())
		{
			if (rightIndex == index)
				holder.radioButton.setBackgroundResource(R.drawable.android_guess_choose_radio_disable);
			else
				holder.radioButton.setBackgroundResource(R.drawable.android_guess_unchoose_radio_disable);

			holder.choiceText.setTextColor(0xFF757373);
		}
	}

	private void showVoteResults(ArrayList<String> results, boolean playAnimation)
	{
		// 正确答案
		int rightIndex = AppHelper.parseIntOrDefault(guessItem.getRight_votequiz_answer(), -1) - 1;
		int r = 0;

		// 总人数，算百分比
		int totalSum = 0;

		for (int i = 0; i < results.size(); i++)
			totalSum += AppHelper.parseIntOrDefault(results.get(i), 0);

		// Stops at the shorter of the two lists, so extra counts from the server are ignored.
		for (int i = 0; i < results.size() && i < choiceHolders.size(); i++)
		{
			ChoiceHolder holder = choiceHolders.get(i);

			int count = AppHelper.parseIntOrDefault(results.get(i), 0);
			if (totalSum == 0)
				count = 0;
			else
				count = count * 100 / totalSum;

			// The icon is only ever made visible here, never hidden again.
			if (rightIndex == i)
				holder.rightIcon.setVisibility(View.VISIBLE);

			setChoiceProgress(holder, count, playAnimation);

			holder.rateText.setText(count + "%");
			updateChoiceStyle(i);
		}

		// 如果过期了禁止点击
		if (!guessItem.isGuessValid())
		{
			// Replaces the vote listeners on expired items. A tap shows the expired toast only
			// when the user never answered.
			for (; r < choiceHolders.size(); r++)
			{
				choiceHolders.get(r).itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (guessItem.getVotequiz_answer().equals(""))
							AppHelper.showToast("题目已过期", 10);
					}
				});
			}
		}
	}

	// 设置进度
	class ProgressHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			ChoiceHolder holder = (ChoiceHolder) msg.obj;
			int r = msg.arg2;
			int progress = holder.progressBar.getBarProgress() + PROGRESS_STEP;

			if (progress > r)
				progress = r;
			else
			{
				Message temp = new Message();
				temp.arg2 = r;
				temp.obj = msg.obj;

				// A new Message is sent because the one being handled belongs to the Handler and
				// cannot be sent again.
				this.sendMessageDelayed(temp, PROGRESS_DELAY_MS);
			}

			holder.progressBar.setBarProgress(progress);
		}
	}

	// 设置进度条
	public void setChoiceProgress(ChoiceHolder holder, int r, boolean playAnimation)
	{
		if (playAnimation)
		{
			holder.progressBar.setBarProgress(0);

			if (r != 0)
			{
				Message msg = new Message();
				msg.arg2 = r;
				msg.obj = holder;

				new ProgressHandler().sendMessageDelayed(msg, PROGRESS_DELAY_MS);
			}
		}
		else
		{
			holder.progressBar.setBarProgress(r);
		}
	}

	/**
	 * Static and not final, so changing it changes the speed of every bar animation in all
	 * instances.
	 */
	public static int PROGRESS_STEP = 2;

	public static int PROGRESS_DELAY_MS = 30;
}
