/*
 * Exposes three data streams to the coin screen, each built with switchMap over a trigger
 * LiveData. Setting a value on a trigger calls the loader, which returns a fresh LiveData from the
 * repository, and observers then see only that latest source. The round and user-info triggers
 * carry no data. The card trigger carries the card id to fetch.
 */
package com.my.app.ui.fragment.coin;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.Round;
import com.my.app.bean.UserInfo;
import com.my.app.dto.AppCard;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class CoinFragmentViewModel extends BaseViewModel<CoinRepository> {
    public MutableLiveData<Void> roundTrigger = new MutableLiveData<>();
    public LiveData<ApiResult<List<Round>>> roundsData;
    public MutableLiveData<Void> userInfoTrigger = new MutableLiveData<>();
    public LiveData<ApiResult<UserInfo>> userInfoData;
    public MutableLiveData<Integer> cardTrigger = new MutableLiveData<>();
    public LiveData<ApiResult<AppCard>> cardData;

    public CoinFragmentViewModel() {
        // switchMap is lazy. A loader runs only while the resulting LiveData has an active
        // observer and its trigger has received a value.
        roundsData = Transformations.switchMap(roundTrigger, this::loadRounds);
        userInfoData = Transformations.switchMap(userInfoTrigger, this::loadUserInfo);
        cardData = Transformations.switchMap(cardTrigger, this::loadCard);
    }

    private LiveData loadRounds(Void unused) {
        return repository.fetchRounds();
    }

    private LiveData loadUserInfo(Void unused) {
        return repository.fetchUserInfo();
    }

    private LiveData loadCard(Integer cardId) {
        return repository.fetchCard(cardId);
    }

    @Override
    public CoinRepository createRepository() {
        return new CoinRepository();
    }
}
