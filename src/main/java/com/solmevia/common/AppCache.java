/*
 * Holds process-wide static state for the UI: a three-level area tree parsed from the area.xml
 * asset, the search hot-word content, the current and last user, several program lists, a
 * soft-reference bitmap cache backed by image files, lazily decoded default drawables, and five
 * recent-bitmap and log slots. The area tree is parsed by the static initializer, so the
 * application context must already be set when this class is first touched. Every area query walks
 * the root's province children, their city children and their district children, and returns empty
 * results when parsing failed. The recent-bitmap slots are guarded by lock() and unlock().
 * onUserLogin ties the user, the avatar cache and the session preferences together.
 */
package com.solmevia.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmevia.database.UserProfile;
import com.solmevia.file.OptionEntry;
import com.solmevia.file.ProgramInfo;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.XmlTreeParser;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.NetworkInitTask;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.SearchHotContent;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppCache {
    /**
     * Sizes both recentBitmaps and recentLogs, and is the count at which clearRecentBitmapsIfFull
     * empties the bitmap slots.
     */
    private static final int SLOT_COUNT = 5;
    private static final String AREA_FILE_NAME = "area.xml";
    private static final String ID_ATTR = "id";
    private static final String NAME_ATTR = "name";
    private static final String ENAME_ATTR = "ename";

    /**
     * Stays null until loadSearchHotContent parses it or saveSearchHotContent replaces it; once
     * set, it is served from memory for the rest of the process.
     */
    private static SearchHotContent searchHotContent = null;

    /**
     * The root node's children are provinces, their children are cities and the cities' children
     * are districts, each carrying id, name and ename attributes; it stays null if parsing failed.
     */
    private static XmlTreeParser.Node areaTree = null;

    static {
        // Runs once at class load, so the first static access of any kind triggers the asset read.
        loadAreaData();
    }

    /**
     * Lazily fills the static field and ignores activity on later calls. Text saved earlier by
     * saveSearchHotContent takes precedence, and the bundled asset is only a fallback.
     */
    public static SearchHotContent loadSearchHotContent(Activity activity) {
        if (AppCache.searchHotContent == null) {
            String url = null;
            InputStream stream = null;

            url = AppHelper.readDataFile("searchhotwords");

            // An absent or empty data file means no copy has been saved yet, so the asset of the
            // same name is read instead.
            if (url == null || url.equals("")) {
                try {
                    stream = activity.getAssets().open("searchhotwords");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                url = AppHelper.readAllText(stream);
            }

            AppCache.searchHotContent = (SearchHotContent) GardatraApi.parseJson(url, SearchHotContent.class);
        }
        return AppCache.searchHotContent;
    }

    /**
     * Null content is ignored. Otherwise the memory copy is replaced and written as JSON to the
     * data file that loadSearchHotContent prefers, and the update time is recorded in
     * SettingsStore.
     */
    public static void saveSearchHotContent(SearchHotContent content) {
        if (content != null) {
            AppCache.searchHotContent = content;
            AppHelper.writeDataFile("searchhotwords", JSON.toJSONString(AppCache.searchHotContent));
            SettingsStore.setLastUpdateSearchWords(AppHelper.formatDateTime(new Date(System.currentTimeMillis())));
        }
    }

    /**
     * Returns the most specific id that matches. getDistricts leaves the province id in sb and
     * then overwrites it with the city id; a district named dname overwrites it again. For
     * example, if the province and city match but dname does not, the city id is returned, and if
     * nothing matches, "" is returned.
     */
    public static String findAreaIdByName(String pname, String cname, String dname) {
        StringBuffer sb = new StringBuffer("");
        List<OptionEntry> entries = getDistricts(pname, cname, sb);
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                OptionEntry entry = entries.get(i);
                if (entry != null && entry.getValue().equals(dname)) {
                    sb.setLength(0);
                    sb.append(entry.getKey());
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns the path from the province down to the node whose id matches. A province match adds
     * one entry, a city match adds province then city, and a district match adds province, city
     * and district. The last flag is true only when the entry is the deepest level. A null or
     * empty id, or a failed load, yields an empty list.
     */
    public static ArrayList<OptionEntry> getAreaChainById(String id) {
        ArrayList<OptionEntry> chains = new ArrayList<OptionEntry>();
        if (id == null || id.equals("")) {
            return chains;
        }

        if (areaTree != null) {
            for (int i = 0; i < areaTree.getChildCount(); i++) {
                XmlTreeParser.Node tree = areaTree.getChild(i);
                String pid = tree.getAttribute(ID_ATTR);
                // The break only leaves the province loop here; the inner breaks below leave only
                // their own loop, so scanning of later cities and provinces goes on.
                if (pid.equals(id)) {
                    String p = tree.getAttribute(NAME_ATTR);
                    String pe = tree.getAttribute(ENAME_ATTR);
                    chains.add(new OptionEntry(pid, p, pe, tree.getChildCount() == 0));
                    break;
                } else {
                    for (int j = 0; j < tree.getChildCount(); j++) {
                        XmlTreeParser.Node ctree = tree.getChild(j);
                        String cid = ctree.getAttribute(ID_ATTR);
                        if (cid.equals(id)) {
                            String p = tree.getAttribute(NAME_ATTR);
                            String pe = tree.getAttribute(ENAME_ATTR);
                            chains.add(new OptionEntry(pid, p, pe, false));
                            String c = ctree.getAttribute(NAME_ATTR);
                            String ce = ctree.getAttribute(ENAME_ATTR);
                            chains.add(new OptionEntry(cid, c, ce, ctree.getChildCount() == 0));
                            break;
                        } else {
                            for (int k = 0; k < ctree.getChildCount(); k++) {
                                XmlTreeParser.Node dtree = ctree.getChild(k);
                                String did = dtree.getAttribute(ID_ATTR);
                                if (did.equals(id)) {
                                    String p = tree.getAttribute(NAME_ATTR);
                                    String pe = tree.getAttribute(ENAME_ATTR);
                                    chains.add(new OptionEntry(pid, p, pe, false));
                                    String c = ctree.getAttribute(NAME_ATTR);
                                    String ce = ctree.getAttribute(ENAME_ATTR);
                                    chains.add(new OptionEntry(cid, c, ce, false));
                                    String d = dtree.getAttribute(NAME_ATTR);
                                    String de = dtree.getAttribute(ENAME_ATTR);
                                    chains.add(new OptionEntry(did, d, de, true));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return chains;
    }

    /**
     * A province match returns only its own name, whatever needParentName is. A city or district
     * match returns at once, and with needParentName its ancestor names are prepended with no
     * separator. Unknown ids give "".
     */
    public static String getAreaName(String cityId, boolean needParentName) {
        if (cityId == null || cityId.equals("")) {
            return "";
        }

        String name = "";

        if (areaTree != null) {
            for (int i = 0; i < areaTree.getChildCount(); i++) {
                XmlTreeParser.Node tree = areaTree.getChild(i);
                String pid = tree.getAttribute(ID_ATTR);
                String pname = tree.getAttribute(NAME_ATTR);
                if (pid.equals(cityId)) {
                    name = pname;
                    break;
                } else {
                    for (int j = 0; j < tree.getChildCount(); j++) {
                        XmlTreeParser.Node ctree = tree.getChild(j);
                        String cid = ctree.getAttribute(ID_ATTR);
                        String cname = ctree.getAttribute(NAME_ATTR);
                        if (cid.equals(cityId)) {
                            name = cname;
                            // placeholder levels are left out of the displayed name
                            if (name.equals("市辖区") || name.equals("直辖区县")) {
                                name = "";
                            }

                            if (needParentName) {
                                name = pname + name;
                            }
                            return name;
                        } else {
                            for (int k = 0; k < ctree.getChildCount(); k++) {
                                XmlTreeParser.Node dtree = ctree.getChild(k);
                                String did = dtree.getAttribute(ID_ATTR);
                                String dname = dtree.getAttribute(NAME_ATTR);
                                if (did.equals(cityId)) {
                                    name = dname;
                                    // The city's placeholder name is blanked as well, so a
                                    // district under a placeholder city yields province plus
                                    // district only.
                                    if (cname.equals("市辖区") || cname.equals("直辖区县")) {
                                        cname = "";
                                    }
                                    if (name.equals("市辖区") || name.equals("直辖区县")) {
                                        name = "";
                                    }

                                    if (needParentName) {
                                        name = pname + cname + name;
                                    }
                                    return name;
                                }
                            }
                        }
                    }
                }
            }
        }

        return name;
    }

    /**
     * Emits each province name, then for each city its districts as "district-city-province"
     * followed by "city-province". For province P with city C holding district D the order is "P",
     * "D-C-P", "C-P". The two placeholder names are skipped at city and district level.
     */
    public static ArrayList<String> getAllAreaNames() {
        ArrayList<String> areaNames = new ArrayList<String>();

        if (areaTree != null) {
            for (int i = 0; i < areaTree.getChildCount(); i++) {
                XmlTreeParser.Node tree = areaTree.getChild(i);
                String pname = tree.getAttribute(NAME_ATTR);
                areaNames.add(pname);
                for (int j = 0; j < tree.getChildCount(); j++) {
                    XmlTreeParser.Node ctree = tree.getChild(j);
                    String cname = ctree.getAttribute(NAME_ATTR);
                    for (int k = 0; k < ctree.getChildCount(); k++) {
                        XmlTreeParser.Node dtree = ctree.getChild(k);
                        String dname = dtree.getAttribute(NAME_ATTR);
                        if (!dname.equals("市辖区") && !dname.equals("直辖区县")) {
                            areaNames.add(dname + "-" + cname + "-" + pname);
                        }
                    }
                    if (!cname.equals("市辖区") && !cname.equals("直辖区县")) {
                        areaNames.add(cname + "-" + pname);
                    }
                }
            }
        }

        return areaNames;
    }

    public static List<OptionEntry> getProvinces() {
        List<OptionEntry> provinces = new ArrayList<OptionEntry>();
        if (areaTree != null) {
            for (int i = 0; i < areaTree.getChildCount(); i++) {
                XmlTreeParser.Node tree = areaTree.getChild(i);
                String id = tree.getAttribute(ID_ATTR);
                String name = tree.getAttribute(NAME_ATTR);
                String ename = tree.getAttribute(ENAME_ATTR);
                provinces.add(new OptionEntry(id, name, ename, false));
            }
        }
        return provinces;
    }

    /**
     * Matches the province by name. If its first child is named 直辖区县, that child's children are
     * listed as the cities; otherwise the province's own children are. Entries use the constructor
     * without ename.
     */
    public static List<OptionEntry> getCitiesByProvince(String pname) {
        List<OptionEntry> cities = new ArrayList<OptionEntry>();
        if (areaTree != null) {
            for (int i = 0; i < areaTree.getChildCount(); i++) {
                XmlTreeParser.Node tree = areaTree.getChild(i);
                if (tree.getAttribute(NAME_ATTR).equals(pname)) {
                    XmlTreeParser.Node cityTree = tree.getChild(0);
                    // A null first child falls back to the province node itself, whose child loop
                    // then adds nothing.
                    if (cityTree == null || !cityTree.getAttribute(NAME_ATTR).equals("直辖区县")) {
                        cityTree = tree;
                    }
                    for (int j = 0; j < cityTree.getChildCount(); j++) {
                        XmlTreeParser.Node ctree = cityTree.getChild(j);
                        String id = ctree.getAttribute(ID_ATTR);
                        String name = ctree.getAttribute(NAME_ATTR);

                        if (!name.equals("市辖区")) {
                            // A city counts as an end level when it has no children, or when its
                            // only child is named 市辖区, which is itself never listed.
                            boolean isEnd = (ctree.getChildCount() == 0)
                                    || (ctree.getChildCount() == 1 && ctree.getChild(0).getAttribute(NAME_ATTR).equals("市辖区"));
                            cities.add(new OptionEntry(id, name, isEnd));
                        }
                    }
                    break;
                }
            }
        }
        return cities;
    }

    /**
     * Here dname is matched against city names, not district names. When id is non-null it
     * receives the province id and then, if the city matches, the city id, which findAreaIdByName
     * relies on. The city's children are returned with the same placeholder and end-level rules as
     * getCitiesByProvince.
     */
    public static List<OptionEntry> getDistricts(String pname, String dname, StringBuffer id) {
        List<OptionEntry> districts = new ArrayList<OptionEntry>();
        if (areaTree != null) {
            for (int i = 0; i < areaTree.getChildCount(); i++) {
                XmlTreeParser.Node tree = areaTree.getChild(i);
                if (tree.getAttribute(NAME_ATTR).equals(pname)) {
                    if (id != null) {
                        id.setLength(0);
                        id.append(tree.getAttribute(ID_ATTR));
                    }

                    for (int j = 0; j < tree.getChildCount(); j++) {
                        XmlTreeParser.Node ctree = tree.getChild(j);
                        if (ctree.getAttribute(NAME_ATTR).equals(dname)) {
                            if (id != null) {
                                id.setLength(0);
                                id.append(ctree.getAttribute(ID_ATTR));
                            }
                            for (int k = 0; k < ctree.getChildCount(); k++) {
                                XmlTreeParser.Node dtree = ctree.getChild(k);
                                String did = dtree.getAttribute(ID_ATTR);
                                String dname2 = dtree.getAttribute(NAME_ATTR);

                                if (!dname2.equals("市辖区")) {
                                    boolean isEnd = (dtree.getChildCount() == 0)
                                            || (dtree.getChildCount() == 1 && dtree.getChild(0).getAttribute(NAME_ATTR).equals("市辖区"));
                                    districts.add(new OptionEntry(did, dname2, isEnd));
                                }
                            }
                            // This leaves only the city loop, so any later province with the same
                            // name is still visited and could overwrite id and add districts.
                            break;
                        }
                    }
                }
            }
        }

        return districts;
    }

    /* 从 assets 载入地区数据 */
    public static void loadAreaData() {
        // appContext is read before the null check, so the context is needed even when the tree is
        // already loaded.
        AssetManager am = IKanApplication.appContext.getAssets();
        try {
            // The guard makes repeated calls cheap: the asset is parsed once, and only a failed
            // parse leaves room for a retry.
            if (areaTree == null) {
                InputStream ins = am.open(AREA_FILE_NAME);
                try {
                    areaTree = (new XmlTreeParser()).parse(ins);
                } finally {
                    ins.close();
                }
            }
        } catch (Exception e) {
            // Any failure is only printed and areaTree stays null, which makes every area query
            // return an empty list or "".
            e.printStackTrace();
        }
    }


    /**
     * Holds -1 until setSelectedIndex is called; no range is checked.
     */
    private static int selectedIndex = -1;

    public static void setSelectedIndex(int idx) {
        selectedIndex = idx;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    private static UserProfile currentUser = null;

    /**
     * The field ends up holding the passed reference itself, which may be null. The earlier
     * assignments are overwritten before the method returns.
     */
    public static void setCurrentUser(UserProfile profile) {
        currentUser = null;
        currentUser = new UserProfile();
        currentUser = profile;
    }

    public static UserProfile getCurrentUser() {
        return currentUser;
    }

    /**
     * These four lists are plain holders: the stored reference is returned as is, and each one
     * stays null until its setter runs.
     */
    private static List<ProgramInfo> categoryList = null;
    private static List<ProgramInfo> subCategoryList = null;
    private static List<ProgramInfo> districtList = null;
    private static List<ProgramInfo> cityList = null;

    public static void setCityList(List<ProgramInfo> items) {
        cityList = items;
    }

    public static List<ProgramInfo> getCityList() {
        return cityList;
    }

    public static void setDistrictList(List<ProgramInfo> items) {
        districtList = items;
    }

    public static List<ProgramInfo> getDistrictList() {
        return districtList;
    }

    public static void setSubCategoryList(List<ProgramInfo> items) {
        subCategoryList = items;
    }

    public static List<ProgramInfo> getSubCategoryList() {
        return subCategoryList;
    }

    public static void setCategoryList(List<ProgramInfo> items) {
        categoryList = items;
    }

    public static List<ProgramInfo> getCategoryList() {
        return categoryList;
    }

    /**
     * Soft references let the collector free cached bitmaps under memory pressure, so a key can
     * outlive its bitmap.
     */
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Checks the key only. It can return true when the bitmap has already been reclaimed, or when
     * a null decode result was cached.
     */
    public static boolean hasCachedBitmap(String name) {
        return bitmapCache.containsKey(name);
    }

    /**
     * Checks memory first. On a miss or a cleared reference, the file at the image cache path for
     * name is decoded and cached. A missing file gives null and caches nothing. If decoding throws
     * OutOfMemoryError, null is returned, nothing is cached and a collection is requested.
     */
    public static Bitmap loadCachedBitmap(String name) {
        Bitmap image = null;

        SoftReference<Bitmap> ref = bitmapCache.get(name);
        if (ref == null || ref.get() == null) {
            String path = IkanUtils.getImageCachePath(name);
            File f = new File(path);
            if (f.exists()) {
                try {
                    InputStream fis = new FileInputStream(f);
                    try {
                        image = BitmapFactory.decodeStream(fis);
                    } finally {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The result is cached even when BitmapFactory returned null for an
                    // undecodable file, so hasCachedBitmap then reports true.
                    cacheBitmap(name, image);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    Log.d("cachedebug", "OutOfMemoryError");
                }
            }
        } else {
            image = ref.get();
        }

        return image;
    }

    /**
     * Memory only: it never touches disk, so it returns null after reclamation even when
     * loadCachedBitmap could reload the file.
     */
    public static Bitmap getCachedBitmap(String name) {
        SoftReference<Bitmap> ref = bitmapCache.get(name);
        return (ref != null && ref.get() != null) ? ref.get() : null;
    }

    public static void cacheBitmap(String name, Bitmap bitmap) {
        SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
        bitmapCache.put(name, ref);
    }

    public static void clearBitmapCache() {
        bitmapCache.clear();
    }

    /**
     * The memory entry for name is removed, but the file deleted is always the avatar.jpg cache
     * file, whatever name is passed; onUserLogin passes that same name.
     */
    public static void removeCachedBitmap(String name, boolean deleteLocalFile) {
        bitmapCache.remove(name);

        if (deleteLocalFile) {
            File f = new File(AppHelper.toImageCachePath("avatar.jpg"));
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Each default bitmap below is decoded from its drawable on first use and then kept strongly
     * for the process. Every caller gets the same instance, so recycling or drawing into it
     * affects all of them.
     */
    private static Bitmap image1Bitmap = null;

    public static Bitmap getImage1Bitmap() {
        if (image1Bitmap == null) {
            image1Bitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.image1);
        }
        return image1Bitmap;
    }

    private static Bitmap microVideoSecondBitmap = null;

    public static Bitmap getMicroVideoSecondBitmap() {
        if (microVideoSecondBitmap == null) {
            microVideoSecondBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.gardatra_micro_video_second_default);
        }
        return microVideoSecondBitmap;
    }

    private static Bitmap microVideoThirdBitmap = null;

    public static Bitmap getMicroVideoThirdBitmap() {
        if (microVideoThirdBitmap == null) {
            microVideoThirdBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.gardatra_micro_video_third_default);
        }
        return microVideoThirdBitmap;
    }

    private static Bitmap bannerBitmap = null;

    public static Bitmap getBannerBitmap() {
        if (bannerBitmap == null) {
            bannerBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.banner_program_default);
        }
        return bannerBitmap;
    }

    private static Bitmap haibaoBitmap = null;

    public static Bitmap getHaibaoBitmap() {
        if (haibaoBitmap == null) {
            haibaoBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.android_default_program_haibao);
        }
        return haibaoBitmap;
    }

    private static Bitmap avatarNullBitmap = null;

    public static Bitmap getAvatarNullBitmap() {
        if (avatarNullBitmap == null) {
            avatarNullBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.avatar_null);
        }
        return avatarNullBitmap;
    }

    private static Bitmap screenThumbBitmap = null;

    public static Bitmap getScreenThumbBitmap() {
        if (screenThumbBitmap == null) {
            screenThumbBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.android_common_default_screen_100x75);
        }
        return screenThumbBitmap;
    }

    private static Bitmap transparentBitmap = null;

    public static Bitmap getTransparentBitmap() {
        if (transparentBitmap == null) {
            transparentBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.transparent);
        }
        return transparentBitmap;
    }

    private static Bitmap watchVideoBgBitmap = null;

    public static Bitmap getWatchVideoBgBitmap() {
        if (watchVideoBgBitmap == null) {
            watchVideoBgBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.watch_video_default_bg);
        }
        return watchVideoBgBitmap;
    }

    private static Bitmap programIconBitmap = null;

    public static Bitmap getProgramIconBitmap() {
        if (programIconBitmap == null) {
            programIconBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.program_default_icon);
        }
        return programIconBitmap;
    }

    private static Bitmap bigPicBitmap = null;

    public static Bitmap getBigPicBitmap() {
        if (bigPicBitmap == null) {
            bigPicBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.android_program_big_pic_default);
        }
        return bigPicBitmap;
    }

    private static Bitmap fallbackIconBitmap = null;

    public static Bitmap getFallbackIconBitmap() {
        if (fallbackIconBitmap == null) {
            // This decodes the same drawable as getProgramIconBitmap but into its own field, so
            // the two getters hold separate Bitmap instances.
            fallbackIconBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.program_default_icon);
        }
        return fallbackIconBitmap;
    }

    private static Bitmap danzilBitmap = null;

    public static Bitmap getDanzilBitmap() {
        if (danzilBitmap == null) {
            danzilBitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.android_default_program_danzil);
        }
        return danzilBitmap;
    }

    /**
     * Fixed slots written by index. bitmapCount counts writes, not occupied slots.
     */
    private static Bitmap[] recentBitmaps = new Bitmap[SLOT_COUNT];
    private static int bitmapCount = 0;

    /**
     * An index of SLOT_COUNT or more is stored in slot 0. Every call adds one to bitmapCount, so
     * writing slot 2 five times reaches the count at which clearRecentBitmapsIfFull empties all
     * slots.
     */
    public static void setRecentBitmap(Bitmap image, int index) {
        lock();
        if (index >= SLOT_COUNT) {
            index = 0;
        }

        Log.i("index", String.valueOf(index));
        Log.i("im", image == null ? "yes" : "no");
        recentBitmaps[index] = image;
        bitmapCount++;

        unlock();
    }

    public static Bitmap[] getRecentBitmaps() {
        return recentBitmaps;
    }

    public static int getBitmapCount() {
        return bitmapCount;
    }

    /**
     * Runs under lock(), like setRecentBitmap and resetRecentBitmaps.
     */
    public static void clearRecentBitmapsIfFull() {
        lock();
        if (bitmapCount >= SLOT_COUNT) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                recentBitmaps[i] = null;
            }

            bitmapCount = 0;
        }
        unlock();
    }

    private static String[] recentLogs = new String[SLOT_COUNT];
    private static int logCount = 0;

    /**
     * It does not take lock(), and only resetRecentBitmaps sets logCount back to zero. After five
     * calls with no reset, the sixth indexes past the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void addRecentLog(String log) {
        recentLogs[logCount++] = log;
        System.out.println(log);
    }

    /**
     * Every slot is nulled, whatever bitmapCount is. logCount is reset here too, but the strings in recentLogs
     * are left in place.
     */
    public static void resetRecentBitmaps() {
        lock();
        for (int i = 0; i < recentBitmaps.length; i++) {
            recentBitmaps[i] = null;
        }
        bitmapCount = 0;
        logCount = 0;
        unlock();
    }

    public static int getLogCount() {
        return logCount;
    }

    public static String[] getRecentLogs() {
        return recentLogs;
    }

    /**
     * Volatile so that a write by unlock in one thread is seen by another thread spinning in
     * waitUnlocked.
     */
    private static volatile boolean busy = false;

    // Simple spin-wait guard around the recent bitmap slots.
    public static synchronized void lock() {
        waitUnlocked();
        busy = true;
    }

    /**
     * Polls every 20 ms until busy is false. An interrupt is printed and polling resumes. Calling
     * it alone waits without claiming the guard.
     */
    public static void waitUnlocked() {
        while (busy) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any thread can clear busy; no owner is recorded.
     */
    public static void unlock() {
        if (busy) {
            busy = false;
        }
    }

    /**
     * Starts as an empty string, while channelList below starts as null.
     */
    private static String channelName = "";

    public static String getChannelName() {
        return channelName;
    }

    public static void setChannelName(String name) {
        channelName = name;
    }

    private static List<ProgramInfo> channelList = null;

    public static void setChannelList(List<ProgramInfo> applist) {
        channelList = applist;
    }

    public static List<ProgramInfo> getChannelList() {
        return channelList;
    }

    /**
     * Kept apart from currentUser; setCurrentUser and onUserLogin never touch it.
     */
    private static UserProfile lastUser = null;

    public static void setLastUser(UserProfile u) {
        lastUser = u;
    }

    public static UserProfile getLastUser() {
        return lastUser;
    }

    /**
     * The user is stored first. The avatar memory entry and file are removed so that
     * loadCachedBitmap finds no copy from an earlier user. The session preferences are cleared
     * before the new profile is saved, so nothing from the previous session survives, and the last
     * message time is set to "". Alarm orders, polling, history sync and network initialisation
     * are started after that.
     */
    public static void onUserLogin(UserProfile dbUser) {
        setCurrentUser(dbUser);
        removeCachedBitmap("avatar.jpg", true);

        UserSessionPrefs.clearSession(IKanApplication.appContext);
        UserSessionPrefs.saveProfile(dbUser, IKanApplication.appContext);
        UserSessionPrefs.setLastMsgTime(IKanApplication.appContext, "");

        AlarmService.loadOrders();
        AlarmService.schedulePoll();
        ItemHistory.syncIfStale();
        new NetworkInitTask().execute();
    }
}
