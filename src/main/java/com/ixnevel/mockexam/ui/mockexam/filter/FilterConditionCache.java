/*
 * Holds the mock exam filter state for the process in one lazily made instance: the server's
 * condition lists, fetched once and then reused; the chosen condition per index with its position
 * in the pop-up; and the request parameter map built from them. saveConditionDetail must come
 * before saveSelectConditionDetail, since the latter writes to the index saved last;
 * saveDiskCondition then stores grade, category and status. The area parameter is not chosen here
 * but read from the city the region picker stored, when the instance is made or loadDiskCondition
 * runs again.
 */
package com.ixnevel.mockexam.ui.mockexam.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.mockexam.entity.mockfilter.MockFilterEntity;
import com.ixnevel.mockexam.core.MoldTestSPUtilsManager;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The mock exam filters: the conditions from the server, the chosen ones (kept on disk) and the
 * request parameters they make. Conditions: 0 area (the city of the region picker), 1 grade,
 * 2 category ("type"), 3 status.
 */
public class FilterConditionCache {
    public static final int AREA = 0;
    public static final int GRADE = 1;
    public static final int TYPE = 2;
    public static final int STATUS = 3;
    /**
     * Indexed by AREA to STATUS: the request parameter keys and, with the suffixes _id, _txt and
     * _position, the disk keys. For example, a grade choice with id 3 puts grade=3 in the params
     * and grade_id=3 on disk.
     */
    private static final String[] KEYS = {"area", "grade", "type", "status"};
    /**
     * Labels shown while an index has nothing chosen, and the fallback for a stored id without its
     * label; the area one shows when no city name is stored.
     */
    private static final String[] DEFAULT_TEXTS = {"全部地区", "全部年级", "全部类型", "全部状态"};
    private static final String PREFS = "mock_filter_condition";

    private static FilterConditionCache sInstance;

    private MockFilterEntity mConditions;
    /**
     * A slot stays null while nothing is chosen for that index; the AREA slot is filled only by
     * saveConditionDetail, since the area normally comes from the city setting.
     */
    private final ConditionDetailEntity[] mSelected = new ConditionDetailEntity[KEYS.length];
    /**
     * Defaults to 0, so before any choice the first item of each pop-up is marked selected.
     */
    private final int[] mSelectPositions = new int[KEYS.length];
    /**
     * The index of the last saveConditionDetail call; it starts at 0, which is AREA.
     */
    private int mLastSaved;
    /**
     * Handed out live by getFilterParams, so later choices show up in a map a caller already
     * holds.
     */
    private final Map<String, String> mParams = new HashMap<>();

    private FilterConditionCache() {
        loadDiskCondition();
    }

    public static synchronized FilterConditionCache getSingleInstance() {
        if (sInstance == null) {
            sInstance = new FilterConditionCache();
        }
        return sInstance;
    }

    /**
     * Drops the instance; the next getSingleInstance makes a new one, which reads the choices from
     * disk again and fetches the conditions anew.
     */
    public static synchronized void resetCache() {
        sInstance = null;
    }

    /**
     * Hands the conditions to the observer on the main thread, asking the server the first time.
     */
    public void getConditionData(XSObserver<MockFilterEntity> observer) {
        // Once fetched, the cached conditions go to the observer at once, on the calling thread.
        if (mConditions != null) {
            Observable.just(mConditions).subscribe(observer);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access-token", BuildConfigs.getInstance().getAccessToken());
        // Unwraps data from the BaseEntity; the cache is filled in doOnNext on the main thread
        // just before the observer sees it, so two calls made before the first answer both ask the
        // server. A failed request leaves mConditions null, so the next call asks again.
        MoldTestRSManager.getInstance().getFilterCondition(map)
                .map(entity -> entity.data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(conditions -> mConditions = conditions)
                .subscribe(observer);
    }

    /** The choices of condition index (grade, category or status) once loaded. */
    public List<MockFilterEntity.TypeBean> getConditions(int index) {
        List<MockFilterEntity.TypeBean> list = null;
        if (mConditions != null) {
            // Any index other than GRADE or TYPE, AREA included, gets the status list.
            list = index == GRADE ? mConditions.getGrade()
                    : index == TYPE ? mConditions.getType() : mConditions.getStatus();
        }
        // Never null: the list is empty before the load or when the server sends none, and the
        // pop-up then shows no items.
        return list == null ? Collections.emptyList() : list;
    }

    public int getSelectPosition(int index) {
        return mSelectPositions[index];
    }

    public void saveConditionDetail(int index, ConditionDetailEntity entity) {
        mSelected[index] = entity;
        // Remembered for saveSelectConditionDetail, which takes no index of its own.
        mLastSaved = index;
        // The parameter is the condition's numeric value; for example, id 2 for the category gives
        // type=2.
        mParams.put(KEYS[index], String.valueOf(entity.id));
    }

    /** The position, among its choices, of the condition saved last. */
    public void saveSelectConditionDetail(int position) {
        // Writes to whichever index saveConditionDetail saved last, so the two must be called in
        // that order for the same choice.
        mSelectPositions[mLastSaved] = position;
    }

    public void saveDiskCondition() {
        SharedPreferences.Editor editor = preferences().edit();
        // Starts at GRADE because the area is kept by MoldTestSPUtilsManager, not here; indexes
        // with nothing chosen keep whatever is already on disk.
        for (int i = GRADE; i < KEYS.length; i++) {
            if (mSelected[i] != null) {
                editor.putInt(KEYS[i] + "_id", mSelected[i].id)
                        .putString(KEYS[i] + "_txt", mSelected[i].txt)
                        .putInt(KEYS[i] + "_position", mSelectPositions[i]);
            }
        }
        // apply updates the in-memory store at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Reads the chosen conditions back from disk, the city from the region picker's setting.
     */
    public void loadDiskCondition() {
        SharedPreferences preferences = preferences();
        for (int i = GRADE; i < KEYS.length; i++) {
            // Only indexes saved before are restored; the others stay null, with position 0 and no
            // parameter.
            if (preferences.contains(KEYS[i] + "_id")) {
                ConditionDetailEntity entity = new ConditionDetailEntity();
                entity.id = preferences.getInt(KEYS[i] + "_id", 0);
                entity.txt = preferences.getString(KEYS[i] + "_txt", DEFAULT_TEXTS[i]);
                entity.isSelected = true;
                mSelected[i] = entity;
                mSelectPositions[i] = preferences.getInt(KEYS[i] + "_position", 0);
                mParams.put(KEYS[i], String.valueOf(entity.id));
            }
        }
        // The city id is read fresh on each call, so calling this again after the picker stores a
        // city brings area into the params; an empty id removes it, and no area filter is sent.
        String cityId = MoldTestSPUtilsManager.getInstance(BuildConfigs.getInstance().getApplication()).readCurrentCityId();
        if (TextUtils.isEmpty(cityId)) {
            mParams.remove(KEYS[AREA]);
        } else {
            mParams.put(KEYS[AREA], cityId);
        }
    }

    /** The live request parameters of the chosen conditions. */
    public Map<String, String> getFilterParams() {
        return mParams;
    }

    /**
     * Read on each call, unlike the other labels, so it follows the picker without a reload.
     */
    public CharSequence getFilterAreaText() {
        String city = MoldTestSPUtilsManager.getInstance(BuildConfigs.getInstance().getApplication()).readCurrentCityName();
        return TextUtils.isEmpty(city) ? DEFAULT_TEXTS[AREA] : city;
    }

    public CharSequence getFilterGradeText() {
        return getText(GRADE);
    }

    public CharSequence getFilterTypeText() {
        return getText(TYPE);
    }

    public CharSequence getFilterStatusText() {
        return getText(STATUS);
    }

    private CharSequence getText(int index) {
        return mSelected[index] == null ? DEFAULT_TEXTS[index] : mSelected[index].txt;
    }

    /**
     * Uses the application held by BuildConfigs, so that must be set before the first use.
     */
    private static SharedPreferences preferences() {
        return BuildConfigs.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
