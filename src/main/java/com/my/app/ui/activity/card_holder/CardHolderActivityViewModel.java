/*
 * Holds three trigger LiveData, each mapped through switchMap to a repository load, so posting a
 * trigger starts a fresh query and the matching result LiveData follows it. The activity posts the
 * triggers and observes the results.
 */
package com.my.app.ui.activity.card_holder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.CardType;
import com.my.app.dto.AppCard;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class CardHolderActivityViewModel extends BaseViewModel<CardHolderRepository> {

    // 物品列表触发器
    public MutableLiveData<Void> refreshItemsTrigger = new MutableLiveData<>();
    /**
     * Each post to the trigger, even a repeated null, calls fetchItems again and switches to the
     * LiveData it returns.
     */
    public LiveData<ApiResult<List<Adapter1.Item>>> items = Transformations.switchMap(
            refreshItemsTrigger, trigger -> fetchItems(trigger));
    // 卡片查询触发器
    public MutableLiveData<Integer> cardTypeIdTrigger = new MutableLiveData<>();
    /**
     * The posted id, null included, reaches getCardsByType unchanged.
     */
    public LiveData<ApiResult<List<AppCard>>> cards = Transformations.switchMap(
            cardTypeIdTrigger, cardTypeId -> fetchCards(cardTypeId));
    // 卡片分类触发器
    public MutableLiveData<Void> cardTypesTrigger = new MutableLiveData<>();
    /**
     * The activity posts this trigger once and stops observing the result after the first success.
     */
    public LiveData<ApiResult<List<CardType>>> cardTypes = Transformations.switchMap(
            cardTypesTrigger, trigger -> fetchCardTypes(trigger));

    private LiveData<ApiResult<List<Adapter1.Item>>> fetchItems(Void trigger) {
        return repository.getMineCardItems();
    }

    private LiveData<ApiResult<List<AppCard>>> fetchCards(Integer cardTypeId) {
        return repository.getCardsByType(cardTypeId);
    }

    private LiveData<ApiResult<List<CardType>>> fetchCardTypes(Void trigger) {
        return repository.getCardTypes();
    }

    @Override
    public CardHolderRepository createRepository() {
        return new CardHolderRepository();
    }
}
