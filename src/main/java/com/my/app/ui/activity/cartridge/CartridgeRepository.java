/*
 * Produces a LiveData that fetches box cards on a background executor whenever it gains an active
 * observer. It converts each card to an adapter Item, then posts either the whole list or the
 * error alone.
 */
package com.my.app.ui.activity.cartridge;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import com.my.app.bean.BoxCard;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.BaseRepository;

public class CartridgeRepository extends BaseRepository {
    public LiveData<ApiResult<List<Adapter.Item>>> fetchItems() {
        return new LiveData<ApiResult<List<Adapter.Item>>>() {
            @Override
            public void onActive() {
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Adapter.Item> items = new ArrayList<>();

                        ApiResult<List<BoxCard>> prizesResult = ApiClient.getInstance().getBoxCards();
                        // On failure, only the error is posted and no partial list is built.
                        if (prizesResult.getError() != null) {
                            postValue(new ApiResult<>(prizesResult.getError()));
                            return;
                        }
                        List<BoxCard> prizes = prizesResult.getData();
                        for (int i = 0; i < prizes.size(); i++) {
                            BoxCard card = prizes.get(i);
                            // The card's ifUnlock becomes the item's unlocked flag, and the other
                            // fields copy across by name.
                            Adapter.Item item = new Adapter.Item(card.id, card.gold, card.loginDay, card.icon, card.name, card.ifUnlock, card.style);
                            items.add(item);
                        }
                        // postValue is used because this runs off the main thread.
                        postValue(new ApiResult<>(items));
                    }
                });
            }
        };
    }
}
