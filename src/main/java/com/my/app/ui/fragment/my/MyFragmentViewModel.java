/*
 * Holds three trigger-and-result pairs for the personal page. Posting any value to a trigger, null
 * included, makes switchMap call the matching repository method and forward that new LiveData's
 * results, dropping the previous source. Repeated posts therefore each start a fresh load.
 */
package com.my.app.ui.fragment.my;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.my.app.bean.DayTask;
import com.my.app.bean.UserInfo;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

public class MyFragmentViewModel extends BaseViewModel<MyRepository> {

    public MutableLiveData<Void> funTrigger = new MutableLiveData<>();
    public MutableLiveData<Void> taskTrigger = new MutableLiveData<>();
    public MutableLiveData<Void> userTrigger = new MutableLiveData<>();

    /**
     * The lambdas read repository only when a trigger emits, so repository is not needed while
     * these fields are initialized.
     */
    public LiveData<ApiResult<List<FunAdapter.Item>>> funData = Transformations.switchMap(funTrigger, v -> loadFunItems(v));

    public LiveData<ApiResult<List<DayTask>>> taskData = Transformations.switchMap(taskTrigger, v -> loadTasks(v));

    public LiveData<ApiResult<UserInfo>> userData = Transformations.switchMap(userTrigger, v -> loadUserInfo(v));

    public MyFragmentViewModel() {
    }

    /**
     * The Void argument is ignored; each emission just returns a new repository request.
     */
    private LiveData loadFunItems(Void v) {
        return repository.getFunItems();
    }

    private LiveData loadTasks(Void v) {
        return repository.getDayTasks();
    }

    private LiveData loadUserInfo(Void v) {
        return repository.getUserInfo();
    }

    @Override
    public MyRepository createRepository() {
        // Each view model gets its own new repository instance.
        return new MyRepository();
    }
}
