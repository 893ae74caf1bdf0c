/*
 * Runs ApiClient's singleton against the test server that AppTest provides. Each test changes
 * server state through one call and reads it back through another: coins spent on a draw, a pool
 * drained and refilled, a favourite set and cleared, a sign-in paid only once. Refusals, a closed
 * port and a body with no code all come back inside ApiResult or ApiError rather than as
 * exceptions, so the callers never need a try block.
 */
package com.my.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.app.AppTest;
import com.umeng.analytics.MobclickAgent;
import com.my.app.bean.Reward;
import com.my.app.bean.UserInfo;
import com.my.app.dto.AppCard;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResponseInterceptor;
import unnamed.ApiResult;
import unnamed.AppDataStore;

/**
 * The server client against the server stand-in: the calls the jobs make carry the server's state
 * from one request to the next, and every failure comes back as an ApiError, never as a throw.
 */
public class ApiClientTest extends AppTest {
    final ApiClient api = ApiClient.getInstance();

    @Test
    public void drawSpendsCoinsUntilThePoolIsEmptyThenAnswersMinus3000() {
        UserInfo before = api.getUserInfo().getData();
        // The price comes from the server's seed settings, so the coin check holds whatever the
        // seed sets. For example, 1000 coins at a price of 150 must read back as 850.
        int price = server.seed.getAsJsonObject("settings").get("drawPrice").getAsInt();

        ApiResult<List<AppCard>> drawn = api.buyCards(1);
        assertNull(drawn.getError());
        assertEquals(1, drawn.getData().size());
        UserInfo after = api.getUserInfo().getData();
        assertEquals(before.wishCoin - price, (int) after.wishCoin);
        assertEquals(before.cardNum + 1, after.cardNum);

        // Opens one package per pass until an open comes back empty. The loop stops after 100
        // passes, so a pool that never drains still ends it. The body is empty because the
        // condition does all the work.
        for (int i = 0; i < 100 && !api.openCardPackage(1).getData().isEmpty(); i++) {
        }
        ApiResult<List<AppCard>> empty = api.buyCards(1);
        // With the pool drained, the server refuses with -3000. The refusal costs nothing: the
        // coins stay at the value read after the first draw.
        assertEquals(-3000, empty.getError().getCode());
        assertNull(empty.getData());
        assertEquals(after.wishCoin, api.getUserInfo().getData().wishCoin);

        // Refilling the pool makes the very next draw succeed again.
        assertTrue(api.refreshCardPool(1).getData());
        assertNull(api.buyCards(1).getError());
    }

    @Test
    public void aFavouriteStaysToggled() {
        assertTrue(api.toggleFocus(101).getData());
        assertEquals(1, (int) api.getCard(101).getData().isFocus);
        assertTrue(api.getCollectedCards().getData().list.stream().anyMatch(c -> c.cardId == 101));

        // The same call clears what the first toggle set. Its result gives the new state, false
        // here, and the card's isFocus reads back as 0.
        assertFalse(api.toggleFocus(101).getData());
        assertEquals(0, (int) api.getCard(101).getData().isFocus);
    }

    @Test
    public void aClaimedRewardIsPaidOnceThenRefusedWithTheServersCodeAndMessage() {
        int coins = api.getUserInfo().getData().wishCoin;
        Reward reward = api.signin().getData();
        assertEquals(coins + reward.rewardNum, (int) api.getUserInfo().getData().wishCoin);

        // A second sign-in comes back as an error carrying the server's own code, 1, and its
        // message. It has no data, and the coin check after it shows nothing was paid twice.
        ApiResult<Reward> again = api.signin();
        assertEquals(1, again.getError().getCode());
        assertEquals("今天已经签到", again.getError().getMessage());
        assertNull(again.getData());
        assertEquals(coins + reward.rewardNum, (int) api.getUserInfo().getData().wishCoin);

        // The call objects answer the same way from execute().
        assertEquals("微信授权失败", api.bindWechat("").execute().getMessage());
        // execute() answers the ApiError itself, or null on success. The bind is then confirmed on
        // the server's user record rather than on the client.
        assertNull(api.bindWechat("code").execute());
        assertEquals(1, server.user().get("isBindingWechatAccount").getAsInt());
    }

    @Test
    public void aRefusedConnectionIsAnErrorResult() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed before the call, so nothing
        // listens there and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Points the next calls at the closed port.
        System.setProperty("app.server.url", "http://127.0.0.1:" + port + "/");

        ApiResult<UserInfo> result = api.getUserInfo();
        assertEquals(ApiError.CODE_NETWORK, result.getError().getCode());
        assertNull(result.getData());
        // A call object fails the same way: execute() answers CODE_NETWORK instead of throwing.
        assertEquals(ApiError.CODE_NETWORK, api.bindFriend("abc").execute().getCode());
    }

    @Test
    public void aJsonArrayAnswerIsTrackedLikeAnyAnswerWithoutAZeroCode() throws Exception {
        AppDataStore.getInstance().setUserAgreementAccepted(true);
        // The second interceptor answers every request itself with a 200 and a JSON array body, so
        // no network is touched. ApiResponseInterceptor, added first, sees that answer on its way
        // back out.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ApiResponseInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create("[1,2]", MediaType.get("application/json"))).build())
                .build();
        client.newCall(new Request.Builder().url("http://127.0.0.1:" + server.getPort() + "/api/list").build())
                .execute().close();

        // The newest tracked event must be the api_info one. Its r_code is "-1" because the array
        // body carries no code.
        Map<String, Object> tracked = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
        assertEquals("api_info", tracked.get("category"));
        assertEquals("-1", tracked.get("r_code"));
    }
}
