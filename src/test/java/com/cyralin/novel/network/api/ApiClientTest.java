/*
 * Checks enqueueWithRetry against the stub server's one-shot errors on cloud_config. One queued
 * error is asked again and the call succeeds with status "0"; two queued errors end in onError.
 */
package com.cyralin.novel.network.api;

import static org.junit.Assert.assertEquals;

import com.cyralin.novel.bean.CloudConfigBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.task.TaskManagerTest;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private String result;

    /**
     * Clears result before each call, then waits up to idleUntil's budget for either callback.
     * "error" marks a failure so it cannot be mistaken for a status.
     */
    private void fetchCloudConfig() throws InterruptedException {
        result = null;
        ApiService service = ApiClient.createSyncService(ApiService.class);
        ApiClient.enqueueWithRetry(0, service.getCloudConfig(ApiUrls.CLOUD_CONFIG_URL, DeviceInfo.getParamsWithoutUid()),
                new ApiClient.ApiCallback<CloudConfigBean>() {
                    @Override
                    public void onSuccess(CloudConfigBean bean) {
                        result = bean.getStatus();
                    }

                    @Override
                    public void onError(String message) {
                        result = "error";
                    }
                });
        TaskManagerTest.idleUntil(() -> result != null);
    }

    @Test
    public void aTmsErrorIsAskedAgainOnceThenGivenUp() throws Exception {
        StubServer server = StubServer.startForTests();
        // The first attempt uses up the single error, and the second gets the real config.
        server.tmsErrorOnce("cloud_config");
        fetchCloudConfig();
        assertEquals("0", result);

        server.tmsErrorOnce("cloud_config");
        // Two errors cover both attempts, so the call gives up.
        server.tmsErrorOnce("cloud_config");
        fetchCloudConfig();
        assertEquals("error", result);
    }
}
