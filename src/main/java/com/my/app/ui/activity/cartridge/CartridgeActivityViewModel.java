/*
 * Connects a load signal to the repository. Each value posted to loadTrigger swaps itemsLiveData
 * over to a fresh fetch, and the previous fetch stops being followed.
 */
package com.my.app.ui.activity.cartridge;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class CartridgeActivityViewModel extends BaseViewModel<CartridgeRepository> {

    public CartridgeActivityViewModel() {
        // loadTrigger is assigned inside the argument, so both fields are set once the constructor
        // ends.
        itemsLiveData = Transformations.switchMap(
                loadTrigger = new MutableLiveData<>(),
                trigger -> loadItems(trigger)
        );
    }

    public LiveData<ApiResult<List<Adapter.Item>>> itemsLiveData;

    public MutableLiveData<Void> loadTrigger;

    /**
     * The trigger value carries nothing and is not read.
     */
    private LiveData<ApiResult<List<Adapter.Item>>> loadItems(Void trigger) {
        return repository.fetchItems();
    }

    @Override
    public CartridgeRepository createRepository() {
        return new CartridgeRepository();
    }
}
