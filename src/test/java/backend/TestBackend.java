package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserAo;
import com.belrivex.dorvolio.dorvolio.start.RpcSignInterceptor;
import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.xiaoying.common.MD5;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.request.RetrofitRequestBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * The replacement backend started in the test JVM on a free HTTP port, with the app's HTTP client
 * pointed at it the way the app sets it up; and waiting helpers that turn the main looper.
 */
final class TestBackend {

    final ReplacementServer server;
    private final String portSetting = System.getProperty(ReplacementServer.PORT_PROPERTY);

    TestBackend() throws Exception {
        System.setProperty(ReplacementServer.PORT_PROPERTY, "0");
        server = new ReplacementServer();
        server.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        RetrofitRequestBuilder.getDefault().addInterceptor(new RpcSignInterceptor());
        RetrofitClient.init(RetrofitClient.newBuilder().setReleaseServer(true)
                .setHttpIpPro(AppConfig.getHttpIpPro()).setHttpIpQa(AppConfig.getHttpIpQa()));
    }

    /** Stops the server and leaves the port setting and the HTTP client as they were found. */
    void stop() {
        server.stop();
        RetrofitClient.reset();
        if (portSetting == null) {
            System.clearProperty(ReplacementServer.PORT_PROPERTY);
        } else {
            System.setProperty(ReplacementServer.PORT_PROPERTY, portSetting);
        }
    }

    /** Quick login of a device through the app's own API; the result is saved as the app saves it. */
    RegisterBean login(String device) {
        UserAo ao = new UserAo();
        ao.sign = MD5.md5(AppConfig.getAppId() + AppConfig.getAppSecret()).toUpperCase();
        ao.accountType = 7;
        ao.device = device;
        Reply<RegisterBean> reply = new Reply<>();
        MineApi.login(ao, reply);
        RegisterBean bean = reply.get();
        UserStore.saveRegister(RuntimeEnvironment.getApplication(), bean);
        return bean;
    }

    /** Turns the main looper until the condition holds, or fails after 10 s. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A callback that keeps the reply: the data, or the error code. */
    static class Reply<T> extends RetrofitCallback<T> {
        volatile boolean done;
        volatile T data;
        volatile int code;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            code = 200;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            done = true;
        }

        @Override
        public void onException(Throwable t) {
            code = -1;
            done = true;
        }

        /** The data of a successful reply. */
        T get() {
            await(() -> done);
            if (code != 200) {
                throw new AssertionError("call failed with code " + code);
            }
            return data;
        }

        /** The error code of a refused call. */
        int error() {
            await(() -> done);
            return code;
        }
    }
}
