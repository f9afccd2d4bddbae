/*
 * Shows the signed-in user's favourite programs as a paged list of 20 items per page, with a
 * footer that loads more, a long-press menu that removes a favourite, and a tap that opens the
 * program's detail page. onCreate starts LoadCollectionTask for page 1, and each footer click
 * starts the next page, but only while no load is running. Each successful load appends to the
 * shared programs list, records the page number and sets the footer state. CancelCollectionTask
 * and onActivityResult both delete entries from that same list and refresh the adapter, and all of
 * these run on the main thread.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ProgramCollectionListContent;
import com.gardatra.content.ProgramCollectionListContent.ProgramCollectionItem;
import com.gardatra.custom.LoadMoreFooter;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 
 * 收藏节目的列表
 *
 */
public class MyCollectionActivity extends Activity {
  /**
   * MODE_INITIAL hides the list behind a full-screen loading view and closes the activity if the
   * load fails, while MODE_MORE only uses the footer and leaves the list on screen.
   */
  private static final int MODE_INITIAL = 0;
  private static final int MODE_MORE = 1;
  private RelativeLayout backButton;
  private TextView titleView;
  private ListView collectionList;
  private TextView emptyHint;
  private RelativeLayout listRoot;

  private LoadMoreFooter pager;

  private LayoutInflater inflater;

  private LinearLayout loadingView;
  /**
   * Filled by LoadCollectionTask and shortened by CancelCollectionTask and onActivityResult, and
   * the adapter reads it directly, so every change must be followed by notifyDataSetChanged.
   */
  private ArrayList<ProgramCollectionItem> programs = new ArrayList<ProgramCollectionListContent.ProgramCollectionItem>();
  /**
   * Non-null while a page load is running, which stops the footer from starting a second load;
   * onPostExecute sets it back to null.
   */
  private LoadCollectionTask loadTask = null;
  /**
   * Number of the last page that loaded successfully.
   */
  private int loadedPages = 0;

  private UserProfile userProfile;
  private ProgramAdapter adapter = null;
  private int selectedPosition;
  /**
   * Passed to every image request in getView and finalized in onDestroy.
   */
  private BitmapFileCache imageOptions = new BitmapFileCache();
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IkanUtils.ensureUserProfile(getApplicationContext());

    setContentView(R.layout.my_collection_activity);

    initViews();

    // Read before the task starts because doInBackground needs this profile's id and token.
    userProfile = AppCache.getCurrentUser();
    loadTask = new LoadCollectionTask(MODE_INITIAL, 1);
    loadTask.execute();
  }

  public void initViews() {
    inflater = getLayoutInflater();

    backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The activity finishes only when handleBackPress returns false.
        if (!IkanUtils.handleBackPress(MyCollectionActivity.this)) {
          MyCollectionActivity.this.finish();
        }
      }
    });

    titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
    titleView.setText("我的收藏");

    collectionList = (ListView) findViewById(R.id.collection_list);
    emptyHint = (TextView) findViewById(R.id.collection_empty_hint);
    listRoot = (RelativeLayout) findViewById(R.id.collection_list_root);

    pager = new LoadMoreFooter(this, collectionList, new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (loadTask == null) {
          // The next page follows the last page that loaded: after pages 1 and 2 it asks for 3.
          loadTask = new LoadCollectionTask(MODE_MORE, loadedPages + 1);
          loadTask.execute();
        }
      }
    });

    loadingView = (LinearLayout) findViewById(R.id.wait_loading1);

    adapter = new ProgramAdapter();
    collectionList.setAdapter(adapter);
    // The adapter also handles taps, so a position maps to the same programs entry for both
    // drawing and opening.
    collectionList.setOnItemClickListener(adapter);

    collectionList.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        // Item id 0 is the case that onContextItemSelected handles.
        menu.add(0, 0, 0, "取消收藏");
      }
    });
    collectionList.setOnItemLongClickListener(new OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so the ListView still opens the
        // context menu, and the position stored here is read when a menu item is chosen.
        selectedPosition = position;
        return false;
      }
    });
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case 0:
      // The program comes from the position recorded by the last long press, not from menuInfo.
      ProgramCollectionItem program = (ProgramCollectionItem) adapter.getItem(selectedPosition);
      if (program != null) {
        new CancelCollectionTask(program.getProgram_id()).execute();
      }
      break;
    }
    // Returns true for every item, so the selection is treated as handled.
    return true;
  }

  public class ProgramAdapter extends BaseAdapter implements OnItemClickListener {
    @Override
    public int getCount() {
      return programs == null ? 0 : programs.size();
    }

    @Override
    public Object getItem(int position) {
      return programs == null ? null : programs.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are not used; getItem and onItemClick work by position.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only once for
      // each inflated row.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.my_program_collection_listarray, null);
        holder.nameView = (TextView) convertView.findViewById(R.id.gardatra_collection_name);
        holder.detailView = (TextView) convertView.findViewById(R.id.gardatra_collection_detail);
        holder.imageView = (ImageView) convertView.findViewById(R.id.gardatra_collection_image);
        holder.labelView = (ImageView) convertView.findViewById(R.id.gardatra_collection_lebel);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final ProgramCollectionItem item = (ProgramCollectionItem) getItem(position);
      holder.nameView.setText(item.getProgram_name());
      holder.nameView.setMaxWidth(AppHelper.calcWidthMinus(MyCollectionActivity.this, 100));
      
      ImageLoader imageLoader = ImageLoader.getInstance();
      imageLoader.display(item.getYouku_still(), holder.imageView, AppCache.getHaibaoBitmap(), imageOptions);
      // The new label shows only when is_new is exactly "true"; null or any other value hides it,
      // and INVISIBLE keeps its layout space.
      if (item.getIs_new() != null && item.getIs_new().equals("true")) {
        holder.labelView.setVisibility(View.VISIBLE);
      } else {
        holder.labelView.setVisibility(View.INVISIBLE);
      }
      // Empty parts are skipped: epi_num "12" and latest "5" give "共12集  最近更新：5", and if both are
      // empty the detail text is blank.
      String detail = "";
      if(!item.getEpi_num().equals("")){
        detail += "共"+item.getEpi_num()+"集";
        detail += "  ";
      }
      if(!item.getLatest().equals("")){
        detail += "最近更新："+item.getLatest();
      }
      holder.detailView.setText(detail);
      return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ProgramCollectionItem item = (ProgramCollectionItem) getItem(position);
      // Short videos open the micro-video page, and everything else opens the detail page with
      // request code 20, which onActivityResult checks.
      if (item.getShort_video().equals("1")) {
        AppHelper.openMicroVideoDetail(MyCollectionActivity.this, item.getProgram_id(), item.getProgram_name());
      } else {
        AppHelper.openProgramDetailForResult(MyCollectionActivity.this, item.getProgram_id(), item.getProgram_name(), 20);
      }
    }
    public class ViewHolder {
      TextView nameView;
      TextView detailView;
      ImageView imageView;
      ImageView labelView;
    }
  }

  /**
   * Fetches one page of favourites in the background and then, on the main thread, merges it into
   * programs and sets the loading views and footer according to the mode.
   */
  public class LoadCollectionTask extends AsyncTask<Void, Void, Void> {
    private int page;
    private int mode;
    private ProgramCollectionListContent pageData;

    LoadCollectionTask(int mode, int page) {
      this.mode = mode;
      this.page = page;
    }
    @Override
    protected Void doInBackground(Void... params) {
      // The page size of 20 matches the count < 20 checks in onPostExecute that detect the last
      // page.
      pageData = GardatraApi.getFavorites(userProfile.getId(), userProfile.getToken(), 20, page);
      return null;
    }

    @Override
    protected void onPreExecute() {
      if (mode == MODE_INITIAL) {
        loadingView.setVisibility(View.VISIBLE);
        listRoot.setVisibility(View.INVISIBLE);
      } else {
        pager.showLoading();
      }
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
      // A page counts as loaded only when handleResponse accepts it and the data is non-null.
      if (AppHelper.handleResponse(pageData, MyCollectionActivity.this, true) && pageData.getData() != null) {

          loadingView.setVisibility(View.GONE);
          listRoot.setVisibility(View.VISIBLE);
          programs.addAll(pageData.getData());
          // loadedPages moves only on success, so a failed "more" load asks for the same page
          // again on the next footer click.
          loadedPages = page;
          int count = pageData.getData().size();
  
          // A short page is the last one, so the footer is reset, and a full page leaves it ready;
          // for example, 45 favourites arrive as 20, 20 and 5, and the third load resets the
          // footer.
          if (mode == MODE_INITIAL) {
            if (count == 0) {
              emptyHint.setVisibility(View.VISIBLE);
              collectionList.setVisibility(View.GONE);
            } else if (count < 20) {
              emptyHint.setVisibility(View.GONE);
              collectionList.setVisibility(View.VISIBLE);
              pager.reset();
            } else {
              emptyHint.setVisibility(View.GONE);
              collectionList.setVisibility(View.VISIBLE);
              pager.showReady();
            }
          } else {
            if (count < 20) {
              pager.reset();
            } else {
              pager.showReady();
            }
          }
          adapter.notifyDataSetChanged();
      } else {
        // A failed first load closes the screen, while a failed later load puts the footer back in
        // the ready state so the user can tap again.
        if (mode == MODE_INITIAL) {
          IKanApplication.scheduleFinish(MyCollectionActivity.this);
        } else {
          pager.showReady();
        }
      }
      // Cleared at the end of onPostExecute in both branches, so the footer can start the next
      // load.
      loadTask = null;
      super.onPostExecute(result);
    }
  }

  /**
   * Sends the delete request for one program id and, if the response is accepted, removes the
   * first entry with that id from programs.
   */
  public class CancelCollectionTask extends AsyncTask<Void, Void, Void> {
    private String programId;
    private ProgressDialog progressDialog = null;
    private BaseContent result = null;

    CancelCollectionTask(String programId) {
      this.programId = programId;
    }
    @Override
    protected Void doInBackground(Void... params) {
      result = GardatraApi.deleteFavorite(userProfile.getId(), userProfile.getToken(), programId);
      return null;
    }
    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressDialog(MyCollectionActivity.this);
      progressDialog.setMessage("提交中...");
      progressDialog.setIndeterminate(true);
      // Back can dismiss the dialog, but the task keeps running and onPostExecute still runs.
      progressDialog.setCancelable(true);
      progressDialog.show();
      super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Void result) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // The parameter named result hides the field, so this.result is needed to read the server
      // response.
      if (AppHelper.handleResponse(this.result, MyCollectionActivity.this, true)) {
        AppHelper.showToast("取消收藏成功", 10);
        for(int i=0;i< programs.size();i++){
          if(programs.get(i).getProgram_id().equals(programId)){
            programs.remove(i);
            break;
          }
        }
        adapter.notifyDataSetChanged();
      }
      super.onPostExecute(result);
    }
  }
  protected void onPause() {
    PageTracker.onPause(this);
    super.onPause();
  }

  protected void onResume() {
    PageTracker.onResume(this);
    super.onResume();
  }

  protected void onDestroy() {
    super.onDestroy();
    // Runs after super.onDestroy, once the activity no longer shows images.
    this.imageOptions.finalize();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // the detail page returns the id of a program that is no longer collected
    if (resultCode == 20 && requestCode == 20) {
      String id = data.getStringExtra("id");
      for (int i = 0; i < programs.size(); i++) {
        ProgramCollectionItem p = programs.get(i);
        if (p.getProgram_id().equals(id)) {
          programs.remove(i);
          adapter.notifyDataSetChanged();
          // When the last entry is removed, the empty hint replaces the list.
          if (programs.size() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
            collectionList.setVisibility(View.GONE);
          }
          break;
        }
      }
    }
  }

}
