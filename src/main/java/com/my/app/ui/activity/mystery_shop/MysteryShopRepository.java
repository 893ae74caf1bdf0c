/*
 * Supplies the shop's data as LiveData that loads when an observer becomes active. Item data is
 * read from a bundled JSON asset on an executor thread and posted as one ApiResult list. Refresh
 * data is built in place from fixed numbers.
 */
package com.my.app.ui.activity.mystery_shop;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.AssetUtils;
import unnamed.BaseRepository;

public class MysteryShopRepository extends BaseRepository {

    public LiveData<ApiResult<List<Adapter.Item>>> getItemsData() {
        return new ItemsLiveData(this);
    }

    public LiveData<ApiResult<RefreshBean>> getRefreshData() {
        return new LiveData<ApiResult<RefreshBean>>() {

            @Override
            public void onActive() {
                RefreshBean data = new RefreshBean();
                try {
                    data.remainingTimes = 1;
                    data.totalTimes = 5;
                    // In epoch milliseconds, the same unit as System.currentTimeMillis used by the
                    // activity's countdown.
                    data.endTime = 1655456410000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postValue(new ApiResult<>(data));
            }

        };
    }

    static class ItemsLiveData extends LiveData<ApiResult<List<Adapter.Item>>> {
        public final MysteryShopRepository repository;

        public ItemsLiveData(MysteryShopRepository repository) {
            this.repository = repository;
        }

        /**
         * LiveData keeps postValue protected, so this static helper lets ReadItemsTask post; the
         * value is cast unchecked.
         */
        public static void postItems(ItemsLiveData liveData, Object value) {
            liveData.postValue((ApiResult<List<Adapter.Item>>) value);
        }

        /**
         * onActive runs each time active observers go from none to some, so returning to the
         * screen can read the file again.
         */
        @Override
        public void onActive() {
            AppExecutors.getInstance().execute(new ReadItemsTask(this));
        }
    }

    static class ReadItemsTask implements Runnable {
        public final ItemsLiveData liveData;

        public ReadItemsTask(ItemsLiveData liveData) {
            this.liveData = liveData;
        }

        @Override
        public void run() {
            // Entries parsed before any exception stay in this list, and a failed read leaves it
            // empty.
            List<Adapter.Item> list = new ArrayList<>();
            try {
                String json = AssetUtils.readAsset("data/shenmishangdian.json");
                JSONArray jsonArray = new JSONArray(json);
                // A missing key or malformed entry throws and ends the loop early.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int id = jsonObject.getInt("id");
                    int buyType = jsonObject.getInt("buyType");
                    int parameter = jsonObject.getInt("parameter");
                    int watchVideoNum = jsonObject.getInt("watchVideoNum");
                    int cardQuality = jsonObject.getInt("cardQuality");
                    int isBuy = jsonObject.getInt("isBuy");
                    int fkCardId = jsonObject.getInt("fkCardId");
                    String name = jsonObject.getString("name");
                    String icon = jsonObject.getString("icon");
                    Adapter.Item item = new Adapter.Item();
                    item.buyType = buyType;
                    item.id = id;
                    item.parameter = parameter;
                    item.watchVideoNum = watchVideoNum;
                    item.cardQuality = cardQuality;
                    item.isBuy = isBuy;
                    item.fkCardId = fkCardId;
                    item.name = name;
                    item.icon = icon;
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is posted even after a failure, so observers still get a list, which may
            // be empty.
            ApiResult result = new ApiResult(list);
            ItemsLiveData.postItems(liveData, result);
        }
    }
}
