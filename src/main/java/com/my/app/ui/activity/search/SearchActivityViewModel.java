/*
 * Turns each keyword set on searchKeyword into a search through SearchRepository and exposes that
 * search's result as searchResult; the activity posts keywords and observes results.
 */
package com.my.app.ui.activity.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.AppCardListResult;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class SearchActivityViewModel extends BaseViewModel<SearchRepository> {
    public MutableLiveData<String> searchKeyword;
    public LiveData<ApiResult<AppCardListResult>> searchResult;

    public SearchActivityViewModel() {
        super();

        searchKeyword = new MutableLiveData<>();
        // switchMap stops forwarding the previous search and follows the new one, so only the
        // latest keyword's result reaches observers; a repeated keyword still gets a fresh
        // LiveData and searches again.
        searchResult = Transformations.switchMap(searchKeyword, keyword->{
            return searchCards(keyword);
        });
    }

    private LiveData searchCards(String keyword) {
        return repository.search(keyword);
    }

    @Override
    public SearchRepository createRepository() {
        return new SearchRepository();
    }
}
