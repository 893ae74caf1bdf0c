package com.my.app.ui.activity.mystery_shop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AssetUtils;

/**
 * Reads the shop items from a bundled JSON array on an executor thread.
 */
class MysteryShopRepository$2$1 implements Runnable {
    public final MysteryShopRepository$2 liveData;

    public MysteryShopRepository$2$1(MysteryShopRepository$2 liveData) {
        this.liveData = liveData;
    }

    @Override
    public void run() {
        List<Adapter.Item> list = new ArrayList<>();
        // Any read or parse error ends the loop. Entries parsed before it are kept, and a list,
        // possibly empty, is always posted.
        try {
            String json = AssetUtils.readAsset("data/shenmishangdian.json");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // getInt and getString throw when a key is missing or cannot be converted, which
                // ends parsing at this entry.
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
        // The list goes through postValue because this runs off the main thread.
        ApiResult result = new ApiResult(list);
        MysteryShopRepository$2.postItems(liveData, result);
    }
}
