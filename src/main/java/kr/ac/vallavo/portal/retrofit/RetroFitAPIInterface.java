package kr.ac.vallavo.portal.retrofit;

import com.google.gson.JsonArray;

import kr.ac.vallavo.portal.retrofit.response.DefaultAppInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit Library 를 이용한 API Interface
 */
public interface RetroFitAPIInterface {

    /**
     * Update API 에 대한 Version, Link, Time 요청하는 api
     *
     * @return 표준 app 정보 수신 object
     */
    @POST("version.html")
    Call<DefaultAppInfo> getDefaultAppInfo();


    /**
     * The body stays a raw Gson JsonArray. Elements are not mapped to a typed class here.
     */
    @GET("link/mobile/mobileList.face")
    Call<JsonArray> getMobileMenuList();
}
