package cn.weldanor.xuehuiyi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.weldanor.xuehuiyi.http.HttpMethod;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.DataLaunchMode;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;

import static org.junit.Assert.assertTrue;

/**
 * The service layer as the app calls it, against the stand-in server.
 */
public class ServiceTest extends AppTestBase {

    private static class Result extends SimpleDataCallback<JSONObject> {
        final AtomicReference<Object> value = new AtomicReference<Object>();

        @Override
        public void onFinish(JSONObject data, DataCallback.DataFlag f) {
            value.set(data);
        }

        @Override
        public void onError(Exception err) {
            value.set(err);
        }
    }

    private static Object await(Result result) throws Exception {
        waitFor(() -> result.value.get() != null);
        return result.value.get();
    }

    private static XhyAppServiceImp service() {
        return XhyAppServiceImp.getXhyServiceInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void errorStatusReachesOnError() throws Exception {
        Result result = new Result();
        service().processHttpJson(XhyAppServiceImp.GLOBAL_DOMAIN + "?noSuchAction", DataLaunchMode.LAUNCH_NEW_DATA,
                HttpMethod.POST, new java.util.HashMap<String, String>(), result);
        assertTrue(await(result) instanceof Exception);
    }
}
