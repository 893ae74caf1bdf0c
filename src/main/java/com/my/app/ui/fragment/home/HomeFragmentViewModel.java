/*
 * Holds three trigger LiveData values, each turned by Transformations.switchMap into the
 * repository's LiveData for card types, rounds or exchange info. Each value set on a trigger, null
 * included, makes switchMap call the matching fetch method and switch to the newly returned
 * LiveData, dropping the previous source. The chains run only while something observes the result
 * LiveData, so a trigger posted with no observer does no work until one attaches.
 */
package com.my.app.ui.fragment.home;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.CardType;
import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.Round;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class HomeFragmentViewModel extends BaseViewModel<HomeRepository> {
    /**
     * The Void value carries nothing; callers post null to ask for a new request.
     */
    public MutableLiveData<Void> cardTypeTrigger = new MutableLiveData<>();
    public MutableLiveData<Void> roundTrigger = new MutableLiveData<>();
    public MutableLiveData<Void> exchangeTrigger = new MutableLiveData<>();

    public LiveData<ApiResult<List<CardType>>> cardTypesData;
    public LiveData<ApiResult<List<Round>>> roundsData;

    public LiveData<ApiResult<ExchangeInfo>> exchangeInfoData;

    public HomeFragmentViewModel() {
        this.cardTypesData = Transformations.switchMap(cardTypeTrigger, new Function<Void, LiveData<ApiResult<List<CardType>>>>() {
            @Override
            public LiveData<ApiResult<List<CardType>>> apply(Void params) {
                return fetchCardTypes(params);
            }
        });

        this.roundsData = Transformations.switchMap(roundTrigger, new Function<Void, LiveData<ApiResult<List<Round>>>>() {
            @Override
            public LiveData<ApiResult<List<Round>>> apply(Void params) {
                return fetchRounds(params);
            }
        });

        this.exchangeInfoData = Transformations.switchMap(exchangeTrigger, new Function<Void, LiveData<ApiResult<ExchangeInfo>>>() {
            @Override
            public LiveData<ApiResult<ExchangeInfo>> apply(Void params) {
                return fetchExchangeInfo(params);
            }
        });
    }

    /**
     * The params argument is ignored; each call simply returns the repository's card-type
     * LiveData.
     */
    private LiveData<ApiResult<List<CardType>>> fetchCardTypes(Void params) {
        return repository.getCardTypes();
    }

    private LiveData<ApiResult<List<Round>>> fetchRounds(Void params) {
        return repository.getRounds();
    }

    private LiveData<ApiResult<ExchangeInfo>> fetchExchangeInfo(Void params) {
        return repository.getExchangeInfo();
    }

    @Override
    public HomeRepository createRepository() {
        return new HomeRepository();
    }
}
