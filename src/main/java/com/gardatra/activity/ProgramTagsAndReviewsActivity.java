/*
 * Shows a program's tags and reviews: on the first resume a background task fetches them by the
 * program id from the launching intent, and only after a successful reply does initHeaderView
 * build the list header and attach the adapter. The header holds tag buttons laid out row by row
 * by layoutTags, plus a review section title that is hidden when there are no reviews. The adapter
 * and the header both read the shared data field, which the task sets before building the header.
 * Tapping a tag opens a program list, and tapping a review opens its topic; a failed load
 * schedules the activity to finish.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.ProgramTagsAndReviewsContent;
import com.gardatra.content.ProgramTagsAndReviewsContent.DouBanReviewContent;
import com.gardatra.content.ProgramTagsAndReviewsContent.TagDataWarpper;
import com.gardatra.content.ProgramTagsAndReviewsContent.TagItemContent;
import com.gardatra.content.ProgramTagsAndReviewsContent.TagsAndReviewsDataWrapper;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ProgramTagsAndReviewsActivity extends Activity
{
	/**
	 * Assigned only in initHeaderView and hidden when the reviews list is empty or missing.
	 */
	private RelativeLayout backButton = null;
	private TextView titleText = null;
	private RelativeLayout contentRoot = null;
	private RelativeLayout doubanReviewsRoot = null;
	private LinearLayout loadingLayout = null;
	private ListView reviewList = null;
	private ReviewAdapter adapter = null;
	
	/**
	 * Stays null until a load succeeds; while null, ReviewAdapter.getCount reports zero rows and
	 * onResume may start a load.
	 */
	private TagsAndReviewsDataWrapper data = null;
	private String programId = null;
	private String playName = null;
	/**
	 * Never cleared once set, so at most one load runs for each activity instance, even if it
	 * fails.
	 */
	private TagsLoadTask loadTask = null;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		this.setContentView(R.layout.gardatra_program_tags_and_reviews);
		// Both extras are read from getExtras(), so the activity expects to be started with a
		// non-null extras bundle.
		this.programId = this.getIntent().getExtras().getString("id");
		this.playName = this.getIntent().getExtras().getString("playname");
		
		this.initViews();
	}
	
	private void initViews()
	{
		this.titleText = (TextView)this.findViewById(R.id.gardatra_second_title_name);
		
		// A null or empty play name falls back to a fixed tags-and-reviews title.
		if (this.playName != null && this.playName.equals("") == false)
		{
			this.titleText.setText(this.playName);
		}
		else
		{
			this.titleText.setText("标签&影评");	
		}
		
		((TextView)this.findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);
		
		this.backButton = (RelativeLayout)this.findViewById(R.id.gardatra_second_title_left_btn);
		this.backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				finish();
			}
		});
		
		this.contentRoot = (RelativeLayout)this.findViewById(R.id.gardatra_program_tags_and_reviews_init_root);
		this.loadingLayout = (LinearLayout)this.findViewById(R.id.wait_loading1);
		
		this.reviewList = (ListView)this.findViewById(R.id.gardatra_program_review_list);
	}

	private void initHeaderView()
	{
		// Built only after data arrives, so the review count and tags are already known when the
		// header is filled.
		View headerView = this.getLayoutInflater().inflate(R.layout.gardatra_program_tags_headview, null);
		
		this.doubanReviewsRoot = (RelativeLayout)headerView.findViewById(R.id.gardatra_program_douban_reviews_root);
		TextView reviewTitle = (TextView)headerView.findViewById(R.id.gardatra_program_douban_reviews_text);

		int reviewCount = 0;
		
		if (this.data != null && this.data.getDouban_reviews() != null)
		{
			reviewCount = this.data.getDouban_reviews().size();
		}
		
		reviewTitle.setText("影评(" + reviewCount + ")");
		
		if (reviewCount == 0)
		{
			this.doubanReviewsRoot.setVisibility(View.GONE);
		}
		
		RelativeLayout tagsLayout = (RelativeLayout)headerView.findViewById(R.id.gardatra_program_tag_root);
		
		if (this.data != null && this.data.getTags() != null)
		{
			TagDataWarpper tagsData = this.data.getTags();
			
			// Mutable holders for the next button's position, shared across every layoutTags call
			// so that each tag group continues from where the previous one ended; they start at
			// 13dp left and 10dp top.
			AtomicInteger leftMargin = new AtomicInteger(AppHelper.dpToPx(13));
			AtomicInteger topMargin = new AtomicInteger(AppHelper.dpToPx(10));
			
			if (tagsData.getDirector() != null)
			{
				// Director tags pass false, so the writer tags that follow continue on the same
				// row; every later group passes true and makes the group after it start on a new
				// row.
				this.layoutTags(tagsLayout, tagsData.getDirector(), leftMargin, topMargin, false);
			}
			
			if (tagsData.getWriter() != null)
	        {
				this.layoutTags(tagsLayout, tagsData.getWriter(), leftMargin, topMargin, true);
	        }
			
			if (tagsData.getActor() != null)
	        {
				this.layoutTags(tagsLayout, tagsData.getActor(), leftMargin, topMargin, true);
	        }
			
			if (tagsData.getHost() != null)
	        {
				this.layoutTags(tagsLayout, tagsData.getHost(), leftMargin, topMargin, true);
	        }
			
			if (tagsData.getProgram_tags() != null)
	        {
				this.layoutTags(tagsLayout, tagsData.getProgram_tags(), leftMargin, topMargin, true);
	        }
			
			if (tagsData.getProgram_plists() != null)
	        {
				this.layoutTags(tagsLayout, tagsData.getProgram_plists(), leftMargin, topMargin, true);
	        }
		}
		
		this.adapter = new ReviewAdapter();
		
		// The header is added before setAdapter because older ListView versions throw when a
		// header is added after an adapter is set.
		this.reviewList.addHeaderView(headerView);
		this.reviewList.setAdapter(adapter);
		this.reviewList.setOnItemClickListener(adapter);
	}
	
	// Places the tag buttons left to right, wrapping to a new row when the next one does not fit.
	private void layoutTags (RelativeLayout parent, ArrayList<TagItemContent> tags, AtomicInteger collectLeftMargin, AtomicInteger collectTopMargin, boolean isNewLine)
	{
		final int hMargin = AppHelper.dpToPx(10);
		final int vMargin = AppHelper.dpToPx(6);
		
		if (tags == null)
		{
			return;
		}
		
		Button currentButton = null;
		
		for (int jj=0 ; jj<tags.size() ; jj++)
		{
			// Only the first tag is created here; every later button is created ahead of time at
			// the end of the previous pass, so its width can be checked before the left margin is
			// advanced.
			if (currentButton == null)
			{
				TagItemContent value = tags.get(jj);
				currentButton = this.createTagButton(value);
				currentButton.setTag(value);
			}
			
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppHelper.dpToPx(30));
			
			// Checks the current position again, so a button wider than the rest of the row wraps
			// even at a group's first tag.
			if ((AppHelper.dpToPx(294) - collectLeftMargin.get()) > this.measureButtonWidth(currentButton))
			{
				param.leftMargin = collectLeftMargin.get();
				param.topMargin = collectTopMargin.get();
			}
			else
			{
				collectLeftMargin.set(AppHelper.dpToPx(13));
				collectTopMargin.set(collectTopMargin.get() + AppHelper.dpToPx(30) + hMargin);
				
				param.leftMargin = collectLeftMargin.get();
				param.topMargin = collectTopMargin.get();
			}
			
			currentButton.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					TagItemContent object = (TagItemContent)v.getTag();
					
					// An empty plist id opens the list by tag type with a true flag; otherwise the
					// list is opened by plist id with a false flag.
					if (object.getPlist_id().equals(""))
					{
						AppHelper.openProgramList(ProgramTagsAndReviewsActivity.this, object.getType(), object.getF(), true);
					}
					else
					{
						AppHelper.openProgramList(ProgramTagsAndReviewsActivity.this, object.getPlist_id(), object.getF(), false);
					}
				}
	        });
			
			parent.addView(currentButton, param);
			
			if (jj != (tags.size() - 1))
			{
				Button previous = currentButton;
				
				TagItemContent value = tags.get(jj + 1);
				currentButton = this.createTagButton(value);
				currentButton.setTag(value);
				
				// Advances past the button just placed only if the next button also fits after it;
				// otherwise the next button starts a new row.
				if ((AppHelper.dpToPx(294) - collectLeftMargin.get() - this.measureButtonWidth(previous) - vMargin) > this.measureButtonWidth(currentButton))
				{
					collectLeftMargin.set(collectLeftMargin.get() + this.measureButtonWidth(previous) + vMargin);
				}
				else
				{
					collectLeftMargin.set(AppHelper.dpToPx(13));
					collectTopMargin.set(collectTopMargin.get() + AppHelper.dpToPx(30) + hMargin);
				}
			}
			else
			{
				// After a group's last tag, isNewLine decides whether the next group starts a
				// fresh row or continues to the right of this button.
				if (isNewLine == true)
				{
					collectLeftMargin.set(AppHelper.dpToPx(13));
					collectTopMargin.set(collectTopMargin.get() + AppHelper.dpToPx(30) + hMargin);
				}
				else
				{
					collectLeftMargin.set(collectLeftMargin.get() + this.measureButtonWidth(currentButton) + vMargin);
				}
			}
		}
	}
	
	private int measureButtonWidth (Button button)
	{
		// Estimates the width as the text width at size 12 plus 20dp, matching the 10dp left and
		// right padding set in createTagButton.
		return AppHelper.measureTextWidth(button.getText().toString(), 12) + AppHelper.dpToPx(20);
	}
	
	private Button createTagButton (TagItemContent value)
	{
		String buttonText = "";
		
		// Director and writer tags get a role prefix before their text; all other types show the
		// text alone.
		if (value.getType().equals("director"))
		{
			buttonText = "导演: " + value.getF();
		}
		else if (value.getType().equals("writer"))
		{
			buttonText = "编剧: " + value.getF();
		}
		else
		{
			buttonText = value.getF();
		}
		
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.android_common_tag_button_bg);
		button.setText(buttonText);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		button.setPadding(AppHelper.dpToPx(10), 0, AppHelper.dpToPx(10), 0);
		button.setTextColor(Color.WHITE);
		
		return button;
	}
	
	@Override
    public void onResume()
    {
		super.onResume();
		
		// Starts a load only if no data has arrived and no task has been created, so returning to
		// this screen does not fetch again.
		if (this.data == null && this.loadTask == null)
		{
			this.loadTask = new TagsLoadTask();
			this.loadTask.execute();
		}
		
		PageTracker.onResume(this);
    }
	
	@Override
    protected void onPause()
    {
        super.onPause();
        
        PageTracker.onPause(this);
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private class TagsLoadTask extends AsyncTask<Void, Void, Void>
	{
		private ProgramTagsAndReviewsContent response = null;
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			ProgramTagsAndReviewsActivity.this.loadingLayout.setVisibility(View.VISIBLE);
			ProgramTagsAndReviewsActivity.this.contentRoot.setVisibility(View.INVISIBLE);
		}

		protected Void doInBackground(Void... params)
		{
			this.response = GardatraApi.getTagsAndReviews(ProgramTagsAndReviewsActivity.this.programId);
			
			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			ProgramTagsAndReviewsActivity.this.loadingLayout.setVisibility(View.INVISIBLE);
			ProgramTagsAndReviewsActivity.this.contentRoot.setVisibility(View.VISIBLE);
			
			// On success the data is stored first, because initHeaderView and the adapter both
			// read it; on failure the activity is scheduled to finish.
			if (AppHelper.handleResponse(this.response, ProgramTagsAndReviewsActivity.this, false) == true)
			{
				ProgramTagsAndReviewsActivity.this.data = this.response.getData();
				
				ProgramTagsAndReviewsActivity.this.initHeaderView();
			}
			else
			{
				IKanApplication.scheduleFinish(ProgramTagsAndReviewsActivity.this);
			}
		}
	}
	
	/**
	 * Serves one row per review from the shared data and also handles list taps, so it is set as
	 * both the adapter and the click listener.
	 */
	public class ReviewAdapter extends BaseAdapter implements OnItemClickListener
	{
		public class ReviewHolder
		{
			TextView titleView = null;
			TextView timeView = null;
			TextView fromView = null;
			TextView contentView = null;
		}

		@Override
		public int getCount()
		{
			if (ProgramTagsAndReviewsActivity.this.data != null)
			{
				if (ProgramTagsAndReviewsActivity.this.data.getDouban_reviews() != null)
				{
					return ProgramTagsAndReviewsActivity.this.data.getDouban_reviews().size();
				}
			}
			
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return ProgramTagsAndReviewsActivity.this.data.getDouban_reviews().get(position);
		}

		@Override
		public long getItemId(int position)
        {
	        return 0;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DouBanReviewContent review = (DouBanReviewContent)this.getItem(position);
			final ReviewHolder holder;

			if (convertView == null)
			{
				holder = new ReviewHolder();
				convertView = ProgramTagsAndReviewsActivity.this.getLayoutInflater().inflate(R.layout.gardatra_program_douban_review_listarry, null);
				holder.titleView = (TextView)convertView.findViewById(R.id.gardatra_program_douban_review_title);
				holder.timeView = (TextView)convertView.findViewById(R.id.gardatra_program_douban_review_time);
				holder.fromView = (TextView)convertView.findViewById(R.id.gardatra_program_douban_review_from);
				holder.contentView = (TextView)convertView.findViewById(R.id.gardatra_program_douban_review_content);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ReviewHolder)convertView.getTag();
			}
			
			holder.titleView.setText(review.getTitle());
			
			// Visibility is reset in both branches because recycled rows may have had the time
			// view hidden for an earlier review.
			if (review.getCreated().equals(""))
			{
				holder.timeView.setVisibility(View.GONE);
			}
			else
			{
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(review.getCreated());
			}
			
			holder.fromView.setText("来源:" + review.getFrom_site());
			holder.contentView.setText(review.getContent());
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> root, View view, int position, long id)
        {
			// The first list row is the header view
			if (--position >= 0)
			{
				// For example, a tap on the first review arrives as position 1 and reads review 0
				// here.
				DouBanReviewContent review = (DouBanReviewContent)this.getItem(position);
				
				if (review != null)
				{
					AppHelper.openTopicReply(ProgramTagsAndReviewsActivity.this, review.getId(), false, review.getTitle());
				}
			}
        }
	}
}
