/*
 * Requests the city list on each loadCityList call, sending the device parameters plus the
 * mf_token value. The returned cities and their pinyin list go to the CityListView. A null result
 * produces no callback, and a transport error calls onCityLoadFailed.
 */
package com.cyralin.mopnovel.presenter;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.mopnovel.contract.CityContract;
import com.cyralin.mopnovel.usercenter.bean.CityInfoBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 城市列表业务
 */
public class CityPresenter {

    /**
     * Never cleared in this class, so both callbacks reach the view passed to the constructor.
     */
    private CityContract.CityListView view;

    public CityPresenter(CityContract.CityListView view) {
        this.view = view;
    }

    public void loadCityList() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.subscribe(apiService.getCityList(ApiUrls.CITY_LIST_URL, params),
                new ApiClient.ApiCallback<CityInfoBean>() {
                    @Override
                    public void onSuccess(CityInfoBean result) {
                        if (result != null) {
                            view.onCityListLoaded(result.getData(), result.getPinyin());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        view.onCityLoadFailed();
                    }
                });
    }
}
