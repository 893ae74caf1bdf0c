/*
 * Supplies help entries as a LiveData. Each time it becomes active, it builds a fixed in-memory
 * list of eight items. It then keeps the items whose title or content contains the query, and
 * posts the kept list wrapped in an ApiResult. A query that StringUtils.isEmpty accepts returns
 * all eight items.
 */
package com.my.app.ui.activity.help;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.BaseRepository;
import unnamed.StringUtils;

/**
 * HelpActivity仓库
 */
public class HelpActivityRepository extends BaseRepository {

    //获取帮助与反馈每个条目的请求
    public LiveData<ApiResult<List<Adapter.Item>>> searchItems(String query) {
        //当然这里是模拟请求，不是真的请求
        return new LiveData<ApiResult<List<Adapter.Item>>>() {
            // onActive runs again each time the LiveData regains an active observer. Each run
            // rebuilds and reposts the list, with new Item objects whose expanded flag is false.
            @Override
            public void onActive() {
                //创建内容元素
                List<Adapter.Item> items = new ArrayList();
                items.add(new Adapter.Item("1. 没有我想要的皮肤", "商品还在陆续上架中，您可以通过\"意见反馈“反馈我们，我们会尽快安排更新"));
                items.add(new Adapter.Item("2. 兑换后多久能到账", "兑换完记得及时联系客服确认信息，一般会在三个工作日内进行处理"));
                items.add(new Adapter.Item("3. 皮肤通过什么方式发放", "通过游戏内赠送皮肤或者点券充值的方式进行，部分稀有皮肤通过cdk进行发放"));
                items.add(new Adapter.Item("4. 安卓和苹果都能兑换吗", "苹果客户端兑换成功后请联系客服进行发放"));
                items.add(new Adapter.Item("5. 怎么查看是否兑换成功", "联系客服发放奖励后，请在游戏邮箱查看奖励，或者留意点券余额"));
                items.add(new Adapter.Item("6. 是否真实免费兑换皮肤", "是的，兑换成功后您可以直接联系客服，客服会通知具体发货事宜。"));
                items.add(new Adapter.Item("7. 联系客服", "您可以通过“意见反馈”联系我们"));
                items.add(new Adapter.Item("8. 如何免费获得皮肤", "可以查看玩法规则，完成任务收集成功后就可以免费兑换皮肤"));

                //根据传入的查询条件，过滤结果
                if (StringUtils.isEmpty(query)) {
                    //如果没有查询条件，直接返回原始数据
                    postValue(new ApiResult<List<Adapter.Item>>(items));
                } else {
                    //根据查询条件过滤结果
                    List<Adapter.Item> filterItems = new ArrayList<>();
                    for (Adapter.Item item : items) {
                        // This is a plain substring test. For example, the query 客服 keeps five
                        // entries: 2, 4, 5, 6 and 7.
                        if (item.title.contains(query) || item.content.contains(query)) {
                            filterItems.add(item);
                        }
                    }
                    // postValue is used, so the result reaches observers on the main thread after
                    // this returns.
                    postValue(new ApiResult<List<Adapter.Item>>(filterItems));
                }
            }
        };
    }
}
