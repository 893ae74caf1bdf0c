/*
 * Links the search box to the results. Every value posted to searchQuery, null included, is passed
 * to the repository through switchMap. searchResult then follows the newly returned LiveData and
 * stops following the previous one.
 */
package com.my.app.ui.activity.help;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseViewModel;

/**
 * HelpActivity视图模型
 * viewModel和ui相互传递数据，数据通过LiveData特性实现
 * viewModel下放数据给ui，ui响应观察LiveData并更新
 * ui上传数据给viewModel，绑定到EditText，按回车上传
 */
public class HelpActivityViewModel extends BaseViewModel<HelpActivityRepository> {
    //这样ui点击搜索的时候，通知viewModel
    public MutableLiveData<String> searchQuery = new MutableLiveData<>();
    //这样到时候UI就能直接观察到包含搜索条件的查询结果
    public LiveData<ApiResult<List<Adapter.Item>>> searchResult = Transformations.switchMap(searchQuery, this::search);

    private LiveData search(String query) {
        return repository.searchItems(query);
    }

    //这种创建写法，是BaseViewModel类使用的
    @Override
    public HelpActivityRepository createRepository() {
        // The repository keeps no fields, so a fresh instance carries no state.
        return new HelpActivityRepository();
    }
}
