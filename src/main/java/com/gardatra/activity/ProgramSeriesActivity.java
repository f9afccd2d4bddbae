/*
 * Shows a ranking screen for one tag. The tag and the display title come from the launching
 * Intent, and a background task fetches series content for that tag. The result fills a horizontal
 * cover gallery in the list header and a sectioned list below it. LoadSeriesTask stores the
 * response in the shared content field: onResume starts the task only while that field is null,
 * and onPostExecute either rebuilds the adapter's sections and the gallery or schedules the
 * activity to finish. SeriesAdapter flattens sections into rows, one title row per section
 * followed by its items, so each row lookup walks the section list and subtracts each section's
 * row count.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.config.AppSetup;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.StatsAgent;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ProgramSeriesContent;
import com.gardatra.custom.UITableView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

/**
 * initViews looks up the views after setContentView in onCreate, so the view fields below stay
 * null until onCreate has run.
 */
public class ProgramSeriesActivity extends Activity {

    private SeriesAdapter adapter;
    private RelativeLayout titleBackButton;
    private TextView titleView;
    private UITableView seriesList;  
    private LinearLayout loadingView;
    private LayoutInflater inflater;
    private View headerView;  
    /**
     * onCreate replaces both defaults with getStringExtra results, which are null when an extra is
     * absent; rankType is the tag passed to the series query and rankName becomes the title text.
     */
    private String rankType = "";  
    private String rankName = "";  
    private LinearLayout galleryLayout;
    /**
     * Row types returned by getItemViewType: 0 is a section title, 1 is a spacer used when a
     * section title is null or empty, and 2 is an item; TYPE_NONE (3) is returned for a position
     * outside every section.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_SPACER = 1;
    private static final int TYPE_ITEM = TYPE_SPACER + 1;
    private static final int TYPE_NONE = TYPE_ITEM + 1;
    /**
     * LoadSeriesTask writes this on its background thread and the main thread reads it afterwards;
     * while it is null, each onResume starts a load, and once it is non-null later resumes reuse
     * it.
     */
    private ProgramSeriesContent content = null;
    /**
     * Passed to every ImageLoader.display call for cover images and item icons, and released in
     * onDestroy.
     */
    private BitmapFileCache requestHelper = new BitmapFileCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration is initialised with the application context before the layout is set or
        // any request is made.
        AppSetup.init(getApplicationContext());
        setContentView(R.layout.program_series_activity);
        Intent intent = getIntent();
        rankType = intent.getStringExtra("INTENT_PROGRAM_RANK_TYPE_KEY");
        rankName = intent.getStringExtra("INTENT_PROGRAM_RANK_NAME_KEY");
        // The inflater must exist before initViews, which uses it to inflate the list header.
        inflater = LayoutInflater.from(this);
        initViews();
    }

    public void initViews() {
        loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
        TextView textView = (TextView) findViewById(R.id.wait_loading_text);
        textView.setTextColor(Color.WHITE);
        titleBackButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
        titleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
        titleView.setText(rankName);
        seriesList = (UITableView) findViewById(R.id.series_list);
        // The header is added before setAdapter and takes list position 0, which is why
        // onItemClick subtracts one before asking the adapter.
        headerView = inflater.inflate(R.layout.program_series_headview, null);
        galleryLayout = (LinearLayout)headerView.findViewById(R.id.series_head_gallery);
        seriesList.addHeaderView(headerView);
        adapter = new SeriesAdapter();
        seriesList.setAdapter(adapter);
        // The adapter also handles clicks, so onItemClick receives list positions that include the
        // header row.
        seriesList.setOnItemClickListener(adapter);
        seriesList.setItemClass(SeriesAdapter.SectionItem.class);
    }
    
    @Override
    protected void onPause() {
        StatsAgent.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        requestHelper.finalize();
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // Skipping the load when content already exists means returning from another screen does
        // not refetch.
        if (content == null) 
            new LoadSeriesTask().execute();
        StatsAgent.onResume(this);
        super.onResume();
    }
    
    public class LoadSeriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // INVISIBLE rather than GONE keeps the list's layout space while the loading view
            // shows.
            loadingView.setVisibility(View.VISIBLE);
            seriesList.setVisibility(View.INVISIBLE);
            super.onPreExecute();          
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and touches no views, only the shared field.
            content = GardatraApi.getSeriesByTag(rankType);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadingView.setVisibility(View.GONE);
            seriesList.setVisibility(View.VISIBLE);
            // The loading view is hidden in both outcomes; when handleResponse rejects the
            // content, the activity is scheduled to finish instead of showing an empty list.
            if (AppHelper.handleResponse(content, ProgramSeriesActivity.this, false)) {
                // Sections are appended in response order. The adapter is cleared first, so a
                // repeated load does not add the sections twice.
                adapter.clearSections();
                // Each ListItem becomes one section whose title is its first row, in the order
                // getPlists returns them.
                for (ProgramSeriesContent.ListItem listItem : content.getData().getPlists()) {
                    adapter.addSection(listItem.getTitle(),listItem);
                }
                adapter.notifyDataSetChanged();
                // Covers are drawn after the list is notified; showCovers handles a null cover
                // list itself.
                showCovers(content.getData().getCovers());
            } else { 
                IKanApplication.scheduleFinish(ProgramSeriesActivity.this);
            }
            super.onPostExecute(result);
        }
    }
    
    
    private void showCovers(ArrayList<ProgramSeriesContent.CoverItem>  covers) {
        // Clearing first keeps a repeated load from stacking a second set of cover cards; a null
        // list leaves the gallery empty.
        galleryLayout.removeAllViews();
        if (covers == null) {
            return;
        }
        for (int i = 0; i < covers.size(); i++) {
            final ProgramSeriesContent.CoverItem cover = covers.get(i);
            View seriesItemView = createRecommendView(cover);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Every card gets a 6dp left margin and only the last also gets a 6dp right margin, so
            // with three covers there is 6dp before each card and 6dp after the third, keeping
            // both outer edges even.
            params.leftMargin = AppHelper.dpToPx((float) 6.0);
            if (i == covers.size() - 1) {
                params.rightMargin = AppHelper.dpToPx((float) 6.0);
            }
            galleryLayout.addView(seriesItemView, params);
        }
    }
    
    /**
     * Builds one cover card with image, name and an optional score badge, and wires a tap to open
     * that program's detail screen.
     */
    private View createRecommendView(final ProgramSeriesContent.CoverItem cover) {
        View recommendView = inflater.inflate(
                R.layout.program_series_recommend_item, null);
        RecommendHolder holder = new RecommendHolder();
        holder.image = (ImageView) recommendView.findViewById(R.id.recommend_img);
        holder.rateStar = (ImageView) recommendView.findViewById(R.id.program_rate_star);
        holder.rateSource = (TextView) recommendView.findViewById(R.id.program_rate);
        holder.rateNum = (TextView) recommendView.findViewById(R.id.program_rate_num);
        holder.name = (TextView) recommendView.findViewById(R.id.recommend_name);
        // The view is tagged with itself, and the holder is not stored, since each card is built
        // once and not recycled.
        recommendView.setTag(recommendView);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        holder.rateNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        holder.rateSource.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        ImageLoader.getInstance().display(cover.getYouku_still(), holder.image, AppCache.getBigPicBitmap(),requestHelper);
        // For covers whose program type matches either of these two ids, getDouban_score is
        // preferred and getYouku_score is the fallback; all other types use the reverse order. A
        // score counts as missing when it is null, empty or "0", so a matching type with "0" and
        // "8.1" shows the fallback label with 8.1.
        if (cover.getProgram_type().equals("4fb368f5e419be0818000016") 
                || cover.getProgram_type().equals("506013b4e419bede68000002")) {
            if (cover.getDouban_score() == null || cover.getDouban_score().equals("")  ||
                    cover.getDouban_score().equals("0")) {
                if (cover.getYouku_score() == null || cover.getYouku_score().equals("")  ||
                        cover.getYouku_score().equals("0")) {
                    // With both scores missing the badge views become INVISIBLE, not GONE, so the
                    // card keeps the same layout as cards that show a score.
                    holder.rateStar.setVisibility(View.INVISIBLE);
                    holder.rateSource.setVisibility(View.INVISIBLE);
                    holder.rateNum.setVisibility(View.INVISIBLE);
                } else {
                    holder.rateStar.setVisibility(View.VISIBLE);
                    holder.rateSource.setVisibility(View.VISIBLE);
                    holder.rateNum.setVisibility(View.VISIBLE);
                    holder.rateSource.setText("优酷");
                    holder.rateNum.setText(cover.getYouku_score());
                }
            } else {
                holder.rateStar.setVisibility(View.VISIBLE);
                holder.rateSource.setVisibility(View.VISIBLE);
                holder.rateNum.setVisibility(View.VISIBLE);
                holder.rateSource.setText("豆瓣");
                holder.rateNum.setText(cover.getDouban_score());
            }
        } else {
            if (cover.getYouku_score() == null || cover.getYouku_score().equals("")  ||
                    cover.getYouku_score().equals("0")) {
                if (cover.getDouban_score() == null || cover.getDouban_score().equals("") ||
                        cover.getDouban_score().equals("0")) {
                    holder.rateStar.setVisibility(View.INVISIBLE);
                    holder.rateSource.setVisibility(View.INVISIBLE);
                    holder.rateNum.setVisibility(View.INVISIBLE);
                } else {
                    holder.rateStar.setVisibility(View.VISIBLE);
                    holder.rateSource.setVisibility(View.VISIBLE);
                    holder.rateNum.setVisibility(View.VISIBLE);
                    holder.rateSource.setText("豆瓣");
                    holder.rateNum.setText(cover.getDouban_score());
                }
                
            } else {
                holder.rateStar.setVisibility(View.VISIBLE);
                holder.rateSource.setVisibility(View.VISIBLE);
                holder.rateNum.setVisibility(View.VISIBLE);
                holder.rateSource.setText("优酷");
                holder.rateNum.setText(cover.getYouku_score());
            }
        }
        holder.name.setText(cover.getProgram_name());
        // cover is final so the listener can read its id and name when the card is tapped.
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 AppHelper.openProgramDetail(ProgramSeriesActivity.this,
                 cover.getProgram_id(), cover.getProgram_name());
                 StatsAgent.onEvent(ProgramSeriesActivity.this, "ClickRecommendProgram");
            }
        });
        return recommendView;
    }
    

    /**
     * Flattens sections into one row sequence in which a section with n items takes n+1 rows, the
     * first being its title or spacer. getCount, getItem and getItemViewType apply the same rule
     * and skip sections whose list item or item list is null, so they agree on positions.
     */
    public class SeriesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Filled only by onPostExecute on the main thread, through clearSections and addSection.
         */
        private List<SectionItem> sections = new ArrayList<SectionItem>();

        @Override
        public int getCount() {
            // For example, sections holding 3 and 2 items give 4 + 3 = 7 rows, and a section with
            // a null list item adds nothing.
            int count = 0;
            if (sections == null || sections.size() == 0)
                return 0;
            for (SectionItem section : sections) {
                if (section == null)
                    continue;
                if (section.getListItem() != null && section.getListItem().getItems() != null)
                    count += section.getListItem().getItems().size() + 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (sections == null || sections.size() == 0)
                return null;
            // Walks the sections, reducing position by each section's row count until it falls
            // inside one; row 0 of a section returns the SectionItem itself and row k returns item
            // k-1.
            for (SectionItem section : sections) {
                if (position == 0 && section.getListItem() != null && section.getListItem().getItems() != null)
                    return section;
                int size = 0;
                if (section.getListItem() != null && section.getListItem().getItems() != null)
                    size = section.getListItem().getItems().size() + 1;
                if (position < size) {
                    // Fetching a section's final row marks that item as last, which buildItemView
                    // reads to hide its divider. With sections of 3 and 2 items, position 6
                    // becomes 6-4=2 in the second section, equals size-1, so items[1] is flagged
                    // and returned.
                    if (position == size - 1) {
                        section.getListItem().getItems().get(position - 1).setIsLast(true);
                    } 
                    return section.getListItem().getItems().get(position - 1);
                }
                position -= size;
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, and onItemClick does not use the id.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Same walk as getItem; a title row is a spacer when the section title is null or
            // empty, otherwise a section header.
            if (sections == null || sections.size() == 0)
                return TYPE_NONE;
            for (SectionItem section : sections) {
                if (position == 0 && section.getListItem() != null && section.getListItem().getItems() != null)
                    return section.title == null || section.title.equals("") ?
                            TYPE_SPACER : TYPE_SECTION;
                int size = 0;
                if (section.getListItem() != null && section.getListItem().getItems() != null)
                    size = section.getListItem().getItems().size() + 1;
                if (position < size)
                    return TYPE_ITEM;
                position -= size;
            }
            return TYPE_NONE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View sectionView = null;
            // Each builder checks the recycled view's tag and inflates a fresh row when the tag
            // does not match, so a view laid out for another row type is not rebound.
            int type = getItemViewType(position);
            if (type == TYPE_SPACER)
                sectionView = buildTransparentTitle(position, convertView);
            else if (type == TYPE_SECTION)
                sectionView = buildNormalTitle(position, convertView);
            else if (type == TYPE_ITEM)
                sectionView = buildItemView(position, convertView);
            return sectionView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header gallery, whose cover cards handle their own taps.
            if (position == 0) {
                return;
            }
            // Converts the list position to an adapter position so the section walk lines up with
            // getCount's rows.
            position -= 1;
            int type = getItemViewType(position);
            if (type != TYPE_ITEM)
                return;
            ProgramSeriesContent.ItemData itemData = (ProgramSeriesContent.ItemData) getItem(position);
            AppHelper.openProgramList(ProgramSeriesActivity.this, itemData.getPlist_id(),
                    itemData.getTitle(), false);
            // The title is compared with three fixed strings to choose a specific stats event; any
            // other title logs clickRanking.
            if (itemData.getTitle().equals("最新")) {
                StatsAgent.onEvent(ProgramSeriesActivity.this, "clickNewest");
            } else if (itemData.getTitle().equals("最热")) {
                StatsAgent.onEvent(ProgramSeriesActivity.this, "clickHottest");
            } else if (itemData.getTitle().equals("好评")) {
                StatsAgent.onEvent(ProgramSeriesActivity.this, "clickBest");
            } else {
                StatsAgent.onEvent(ProgramSeriesActivity.this, "clickRanking");
            }
        }

        /**
         * Sections are only appended, so callers clear before re-adding to avoid duplicate rows.
         */
        public void addSection(String section, ProgramSeriesContent.ListItem listItem) {
            sections.add(new SectionItem(section, listItem));
        }

        public void clearSections() {
            if (sections != null)
                sections.clear();
        }

        public View buildNormalTitle(int position, View convertView) {
            // Title rows carry the string tag "normal_title", while item rows carry an ItemHolder,
            // so the tag tells the row kinds apart on reuse.
            if (convertView == null || convertView.getTag() == null ||
                    !convertView.getTag().equals("normal_title")) {
                convertView = inflater.inflate(R.layout.program_series_section, null);
                convertView.setTag("normal_title");
            }
            SectionItem section = (SectionItem) getItem(position);
            TextView seriesType = (TextView) convertView.findViewById(R.id.series_type);
            seriesType.setText(section.title);
            return convertView;
        }

        /**
         * Spacer rows have nothing to bind, so a recycled spacer is returned as is.
         */
        public View buildTransparentTitle(int position, View convertView) {
            if (convertView == null || convertView.getTag() == null ||
                    !convertView.getTag().equals("trans_title")) {
                convertView = inflater.inflate(R.layout.transparent_section, null);
                convertView.setTag("trans_title");
            }
            return convertView;
        }

        public View buildItemView(int position, View convertView) {
            ItemHolder holder = null;
            // A tag can never equal both titles, so a new row is always inflated here
            if (convertView == null || convertView.getTag() == null ||
                (!convertView.getTag().equals("trans_title") ||
                 !convertView.getTag().equals("normal_title"))) {
                convertView = inflater.inflate(R.layout.program_series_listarray, null);
                holder = new ItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.series_icon);
                holder.title = (TextView) convertView.findViewById(R.id.series_title);
                holder.content = (TextView) convertView.findViewById(R.id.series_content);
                holder.hotIcon = (ImageView) convertView.findViewById(R.id.series_hot_icon);
                holder.newIcon = (ImageView) convertView.findViewById(R.id.series_new_icon);
                holder.divider = (LinearLayout) convertView.findViewById(R.id.series_divider);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // This getItem call also sets the last-item flag that is read further down, so it must
            // run before getIsLast.
            ProgramSeriesContent.ItemData itemData = (ProgramSeriesContent.ItemData) getItem(position);
            holder.title.setText(itemData.getTitle());
            holder.content.setText(itemData.getDescr());
            // The flags arrive as strings: only the exact text "true" shows the icon, and any
            // other value hides it.
            if (itemData.getIs_hot().equals("true")) 
                holder.hotIcon.setVisibility(View.VISIBLE);
            else 
                holder.hotIcon.setVisibility(View.GONE);
            if (itemData.getIs_new().equals("true")) 
                holder.newIcon.setVisibility(View.VISIBLE);
            else
                holder.newIcon.setVisibility(View.GONE);
            ImageLoader.getInstance().display(itemData.getIcon(), holder.icon, AppCache.getProgramIconBitmap(),requestHelper);
            // The last item of each section hides its divider with INVISIBLE, which keeps the row
            // height unchanged.
            if (itemData.getIsLast()) 
                holder.divider.setVisibility(View.INVISIBLE);
            else 
                holder.divider.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Views of one item row, stored as that row's tag.
         */
        public class ItemHolder {
            ImageView icon, newIcon, hotIcon;
            TextView title, content;
            LinearLayout divider;
        }

        /**
         * Pairs a section title with the list item whose items follow it in the list.
         */
        public class SectionItem {
            private String title = "";
            private ProgramSeriesContent.ListItem listItem = null;
            
            SectionItem(String title, ProgramSeriesContent.ListItem listItem) {
                this.title = title;
                this.listItem = listItem;
            }
            
            public String getTitle() {
                return title;
            }
            
            public void setTitle(String title) {
                this.title = title;
            }

            public ProgramSeriesContent.ListItem getListItem() {
                return listItem;
            }

            public void setListItem(ProgramSeriesContent.ListItem listItem) {
                this.listItem = listItem;
            }
        }
    }

    /**
     * Views of one cover card, filled once in createRecommendView.
     */
    public class RecommendHolder {
        ImageView image, rateStar;
        TextView rateSource, rateNum, name;
    }
}
