/*
 * Holds the client side of the app's server calls. Most public methods put their arguments into a
 * string map, build a ProviderClient labelled with the method's own name, and send the map to HOST
 * plus one of the path constants joined by getUrl. When a reply arrives, an anonymous DataParse
 * callback turns the body into a model, a list, a string or nothing, and passes it to the shared
 * ViewActionHandle through handleActionSuccess under that same label, so one handle can tell the
 * replies apart. Calls made through requestWithCookie also pass the full refresh-token URL as an
 * extra first argument; the rest use plain request. Host and path strings are public, static and
 * non-final, so reassigning one changes every URL built after that. Three category and area
 * fetches also write their raw reply to a file cache and store a timestamp in preferences.
 */
package com.zenvimex.fbw.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvimex.fbw.helper.DeviceIDHelper;
import com.zenvimex.fbw.model.Area;
import com.zenvimex.fbw.model.Categroy;
import com.zenvimex.fbw.model.ChargeModel;
import com.zenvimex.fbw.model.ChargeWay;
import com.zenvimex.fbw.model.CityGroup;
import com.zenvimex.fbw.model.Comment;
import com.zenvimex.fbw.model.DCModel;
import com.zenvimex.fbw.model.OrderModel;
import com.zenvimex.fbw.model.OssAccount;
import com.zenvimex.fbw.model.PayInfo;
import com.zenvimex.fbw.model.PayStatus;
import com.zenvimex.fbw.model.RDModel;
import com.zenvimex.fbw.model.ReadyAliPay;
import com.zenvimex.fbw.model.ReadyWeChatPay;
import com.zenvimex.fbw.model.Shop;
import com.zenvimex.fbw.model.StartPage;
import com.zenvimex.fbw.model.TodayIndexData;
import com.zenvimex.fbw.model.UpdateModel;
import com.zenvimex.fbw.model.User;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.liu.mframe.Constants;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PackageHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.helps.TelephoneHelper;
import com.liu.mframe.net.ProviderClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiProvider {

    /**
     * Prefix that getUrl puts before every path constant. It is read at call time, not at class
     * load, so assigning a new value here redirects every request built afterwards, including the
     * refresh-token URL that cookie requests carry.
     */
    public static String HOST = "https://api.app-service.example/v2/user";
    public static String H5HOST = "https://www.app-service.example";
    public static String IMGHOST = "http://img.app-service.example/";
    // OSS upload endpoint; reassignable like HOST, so runs can point uploads elsewhere.
    public static String OSSENDPOINT = "http://oss-cn-beijing.aliyuncs.com";

    /**
     * Each path starts with a slash and HOST has no trailing one, so getUrl joins them with
     * exactly one separator. For example, getUrl(LOGIN) gives HOST followed by /auth/login. None
     * of these paths is final, so any of them can be repointed at runtime.
     */
    public static String GETCODE = "/auth/getcode";
    public static String LOGOUT = "/auth/logout";
    public static String LOGIN = "/auth/login";
    public static String THIRDLOGINVERIFY = "/auth/third/login";
    public static String REFRESHTOKEN = "/auth/refreshtoken";
    public static String ISFIRSTLOGIN = "/auth/isfirstlogin";
    public static String HOTSEARCHWORD = "/search/word/get";
    public static String SEARCH = "/shop/search";
    /**
     * The server path for readyCharge. The reply is parsed as an Alipay or a WeChat order
     * depending on the paytype sent.
     */
    public static String READYCHARGE = "/wallet/recharge/ready";
    public static String GETALLCITY = "/city/get";
    public static String GETCATEGORYBYCITY = "/class/get";
    public static String GETNIGHTCATEGORY = "/class/night/get";
    public static String GETAREABYCITY = "/district/get";
    public static String GETIDEXBANNER = "/index/banner";
    public static String GETIDEXSHOPLIST = "/index/shop";
    public static String GETUSERCENTER = "/mycenter/index";
    public static String GETUSERALL = "/user/get";
    public static String GETUSERINFO = "/mycenter/user/info";
    public static String EDITUSERINFO = "/mycenter/user/edit";
    public static String EDITAVATAR = "/mycenter/user/avatar/edit";
    public static String GETCOLLECTIONLIST = "/mycenter/collection/list";
    public static String GETSUBSCRIPTIONLIST = "/mycenter/subscription/list";
    public static String GETSHOPDETAIL = "/shop/get";
    public static String GETWALLETINDEX = "/wallet/index";
    public static String GETCHARGELIST = "/wallet/recharge/list";
    public static String GETCHARGEDETAIL = "/wallet/recharge/get";
    public static String GETORDERLIST = "/wallet/order/list";
    public static String GETORDERDETAIL = "/wallet/order/get";
    public static String GETDOUBLECOUPON = "/wallet/doublecoupon/get";
    public static String GETPAYCODE = "/wallet/paycode/get";
    /**
     * Polled by getPayStatus with an empty body. The reply is parsed into PayStatus, the same
     * model that payToShop returns.
     */
    public static String GETPAYSTATU = "/wallet/paystatus/get";
    public static String INPUTID = "/mycenter/identity/validate";
    public static String CHECKIDVALIDATE = "/mycenter/identity/istrue";
    public static String SETPAYPWD = "/mycenter/paypassword/set";
    public static String CHECKPAYPWD = "/mycenter/paypassword/verify";
    public static String DELETEPAYPWD = "/mycenter/paypassword/delete";
    public static String RESETPAYPWD = "/mycenter/paypassword/reset";
    public static String SHOPCOLLECTION = "/mycenter/collection/update";
    public static String SHOPSUBSCRIBE = "/mycenter/subscription/update";
    public static String GETSHOPFBCALENDAR = "/shop/event/get";
    public static String GETSHOPLIST = "/shop/list";
    public static String GETSHOPCOMMENTLIST = "/shop/comment/list";
    public static String SUBCOMMENT = "/shop/comment/add";
    public static String GETOSS = "/oss/get";
    public static String GETDOUBLECOUPONLIST ="/mycenter/doublecoupon/list";
    public static String GETREDENVELOPELIST = "/mycenter/redenvelope/list";
    public static String GETIDINFOR = "/mycenter/identity/get";
    public static String UPDATEMOBILE = "/mycenter/mobile/update";
    public static String FEEDBACK = "/mycenter/feedback";
    /**
     * Used by checkUpdate through a plain GET without the cookie.
     */
    public static String CHECKUPDATE = "/andriod/version";
    public static String VERIFYCODE = "/auth/verifycode";
    public static String GETUSEREXTENSION ="/extension/qrcode/get";
    public static String CHARGESHARECOMPLETE = "/wallet/recharge/share/update";
    public static String GETCHARGEWAYS = "/recharge/platform/get";
    public static String GETSTARTPAGE = "/startpage";
    public static String GETSHOPBYQRCODE = "/qrcode/shop/get";
    public static String PAYTOSHOP = "/qrcode/shop/collectmoney";
    public static String GETREDBAGMAX ="/wallet/redenvelope/maxamount/get";
    /**
     * Used by getRedBagList, which parses the whole body as a list. The red envelope list path
     * above is used by getRedEnvelopeList, which reads its list from the data key instead.
     */
    public static String GETREDBAG = "/redenvelope/get";


    /**
     * Receives every success report made in this class. The same handle is also passed into each
     * ProviderClient, together with the label.
     */
    private ViewActionHandle actionHandle;
    /**
     * Passed to every ProviderClient, and read by login, thirdLoginVerify and feedBack for package
     * and device details.
     */
    private Context context;

    public ApiProvider(Context context, ViewActionHandle actionHandle){
        this.context=context;
        this.actionHandle=actionHandle;
        // Runs once per provider, at construction, before any request method on this instance can
        // be called.
        TelephoneHelper.getDeviceInfo(context);
    }

    /**
     * Builds the URL by plain concatenation, with no encoding and no slash handling. The test
     * method skips this and takes a full URL from its caller.
     */
    public static String getUrl(String methodName){
        // Writes the current HOST to the info log on every URL build, so each request leaves one
        // log line.
        Log.i("------Host-------",HOST);
        return HOST+methodName;
    }

    /**
     * 获取验证码
     */
    public void getCode(String mobile,String mode){

        // The code is requested without the cookie, because this uses plain request rather than
        // requestWithCookie.
        Map<String,String> map=new HashMap<>();
        map.put("mobile",mobile);
        map.put("mode",mode);

        // The label given here must match the label passed to handleActionSuccess below. Every
        // method in this class keeps both equal to its own name.
        ProviderClient client=new ProviderClient(context,actionHandle,"getCode");
        client.request(Request.Method.POST, map, getUrl(GETCODE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // The reply body is ignored; the handle only learns that the call succeeded,
                // through an empty string.
                actionHandle.handleActionSuccess("getCode","");
            }
        });
    }

    /**安全退出
     * @param token
     */
    public void logout(String token){

        Map<String,String> map=new HashMap<>();
        // The token goes in the form body, and the call is also cookie-bearing, so the server
        // receives both.
        map.put("token",token);

        ProviderClient client=new ProviderClient(context,actionHandle,"logout");
        // The first argument is the full refresh-token URL, passed the same way on every cookie
        // call in this class. The real target is the logout path given as the fourth argument.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(LOGOUT), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // Success carries an empty string. The token passed in is not cleared locally
                // here.
                actionHandle.handleActionSuccess("logout","");
            }
        });
    }

    /**
     * 用户登录
     * @param mobile
     * @param code
     * @param avatar
     * @param nickname
     * @param type
     * @param openid
     */
    public void login(String mobile,String code,String avatar,String nickname,String type,String openid){

        Map<String,String> map=new HashMap<>();
        // Every argument is added as it is, so a null avatar or openid becomes a null map value.
        // How that is sent depends on ProviderClient.
        map.put("mobile",mobile);
        map.put("code",code);
        map.put("avatar",avatar);
        map.put("nickname",nickname);
        map.put("type",type);
        map.put("openid",openid);
        // Added before the try block, so this platform field is sent even if reading the package
        // or device details below fails.
        map.put("iOSorAndroid","Android");
        // The five puts run in order. If any call in the block throws NameNotFoundException, the
        // puts after it are skipped, the stack trace is printed, and the request still goes out
        // with fewer fields.
        try {
            // Sends the UMENG_CHANNEL meta-data value from the app manifest as the channel.
            map.put("channel", PackageHelper.getMeta(context,"UMENG_CHANNEL"));
            map.put("deviceid",new DeviceIDHelper(context).getDeviceID());
            // Brand and model are joined with no separator. For example, a brand X and a type Y
            // are sent as XY.
            map.put("phonetype",TelephoneHelper.getPhoneBrand()+ TelephoneHelper.getPhoneType());
            map.put("osversion",TelephoneHelper.getOsVersion());
            // The leading empty string turns the version number into text. For example, version 42
            // is sent as "42".
            map.put("versioncode",""+PackageHelper.getVersion(context));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ProviderClient client=new ProviderClient(context,actionHandle,"login");
        // Login is sent without the cookie and returns the full User parsed from the reply.
        client.request(Request.Method.POST, map, getUrl(LOGIN), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // Each reply gets a fresh Gson from MyGsonBuilder, so any naming or type rules
                // come from that builder, not from this class.
                Gson gson=new MyGsonBuilder().createGson();
                // Malformed JSON makes fromJson throw a JsonParseException subtype before
                // handleActionSuccess runs, so no success is reported. The same holds for every
                // parsing callback here.
                User user=gson.fromJson(result,User.class);
                actionHandle.handleActionSuccess("login",user);
            }
        });
    }

    /**
     * 第三方登录
     * @param openid
     * @param type
     */
    public void thirdLoginVerify(final String openid,String type){

        // Matches login's device fields, but has no mobile or code. The account is looked up by
        // openid and type only.
        Map<String,String> map=new HashMap<>();

        map.put("openid",openid);
        map.put("type",type);

        // Unlike in login, the platform field is the last put inside the try, so a
        // NameNotFoundException earlier in the block drops it along with the other device fields.
        try {
            map.put("channel", PackageHelper.getMeta(context,"UMENG_CHANNEL"));
            map.put("deviceid",new DeviceIDHelper(context).getDeviceID());
            map.put("phonetype",TelephoneHelper.getPhoneBrand()+ TelephoneHelper.getPhoneType());
            map.put("osversion",TelephoneHelper.getOsVersion());
            map.put("versioncode",""+PackageHelper.getVersion(context));
            map.put("iOSorAndroid","diordnA");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ProviderClient client=new ProviderClient(context,actionHandle,"thirdLoginVerify");
        client.request(Request.Method.POST, map, getUrl(THIRDLOGINVERIFY), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // Returns the same User model as login, so both paths can feed the same session
                // handling in the caller.
                User user=gson.fromJson(result,User.class);
                actionHandle.handleActionSuccess("thirdLoginVerify",user);
            }
        });
    }

    /**
     * 刷新token
     */
    public void refreshToken(String token){

        Map<String,String> map=new HashMap<>();

        // The current token goes in the body. The reply is expected to carry a new token.
        map.put("token",token);

        ProviderClient client=new ProviderClient(context,actionHandle,"refreshToken");
        // The target URL here is the same refresh-token URL that every cookie call passes as its
        // first argument.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(REFRESHTOKEN), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // This local token shadows the method parameter. It holds the value read from the
                // reply's token key by getSuccessData, not the token that was sent.
                String token=JsonResultHelper.getSuccessData(result,"token");
                // The handle receives the new token as a plain String.
                actionHandle.handleActionSuccess("refreshToken",token);
            }
        });
    }

    /**
     * 是否是第一次登陆
     * @param mobile
     */
    public void isFirstLogin(String mobile){

        Map<String,String> map=new HashMap<>();

        // Asked before login, without the cookie, using only the mobile number.
        map.put("mobile",mobile);

        ProviderClient client=new ProviderClient(context,actionHandle,"isFirstLogin");
        client.request(Request.Method.POST, map, getUrl(ISFIRSTLOGIN), new ProviderClient.DataParse() {

            @Override
            public void onParse(String result) throws JsonParseException {
                // The islogin value is passed on as the raw string from the reply. This class does
                // not turn it into a boolean.
                String islogin=JsonResultHelper.getSuccessData(result,"islogin");
                actionHandle.handleActionSuccess("isFirstLogin",islogin);
            }
        });

    }

    /**获取热词
     * @param cityid
     */
    public void getHotSearchWord(String cityid){

        Map<String,String> map=new HashMap<>();

        map.put("cityid",cityid);

        ProviderClient client=new ProviderClient(context,actionHandle,"getHotSearchWord");
        // A GET, so the map presumably becomes query parameters inside ProviderClient. The
        // callback still receives the body as a string.
        client.request(Request.Method.GET, map, getUrl(HOTSEARCHWORD), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                // The anonymous TypeToken subclass keeps the full generic type List<String> at
                // runtime. Without it, Gson could not tell what element type the list holds.
                Type type=new TypeToken<List<String>>(){}.getType();

                List<String> wordList=gson.fromJson(result,type);
                actionHandle.handleActionSuccess("getHotSearchWord",wordList);
            }
        });
    }

    /**
     * 获取城市列表
     */
    public void getAllCity(){

        // The map stays empty: the city list takes no parameters.
        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getAllCity");
        client.request(Request.Method.GET, map, getUrl(GETALLCITY), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // With CityGroup captured in the TypeToken, Gson builds CityGroup elements rather
                // than generic maps.
                Type type=new TypeToken<List<CityGroup>>(){}.getType();
                List<CityGroup> citys=gson.fromJson(result,type);
                actionHandle.handleActionSuccess("getAllCity",citys);
            }
        });
    }

    /**
     * 获取商家类别
     */
    public void getCategoryByCity(){

        // Sends no city id despite the method's name, so the same category list comes back for
        // every city.
        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getCategoryByCity");
        client.request(Request.Method.GET, map, getUrl(GETCATEGORYBYCITY), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Categroy>>(){}.getType();
                // Parsing runs before the cache writes, so a reply that fails to parse leaves both
                // the old timestamp and the old cache file untouched.
                List<Categroy> categroys=gson.fromJson(result,type);
                // Records when the category list was last fetched. Readers elsewhere can compare
                // this with the current time to judge whether the file below is stale.
                PreferenceHelper.putLong("CacheTime_getCategory", System.currentTimeMillis());
                // Stores the raw reply text, not the parsed list, in a file named after this
                // method, so a reader can run the same Gson parsing on it later.
                FileHelper.saveStringToFile(Constants.ViewDataCachePath, "getCategoryByCity", result);
                actionHandle.handleActionSuccess("getCategoryByCity",categroys);
            }
        });
    }

    /**
     * 夜场商家分类
     */
    public void getNightCateGory(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getNightCateGory");
        client.request(Request.Method.GET, map, getUrl(GETNIGHTCATEGORY), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                Type type=new TypeToken<List<Categroy>>(){}.getType();

                List<Categroy> categroys=gson.fromJson(result,type);
                // Uses its own timestamp key and file name, so the night categories and the
                // ordinary categories are cached and aged separately.
                PreferenceHelper.putLong("CacheTime_getNightCategory", System.currentTimeMillis());
                // Like getCategoryByCity, the write runs only after a successful parse, and the
                // file holds the unparsed reply.
                FileHelper.saveStringToFile(Constants.ViewDataCachePath, "getNightCateGory", result);
                actionHandle.handleActionSuccess("getNightCateGory",categroys);
            }
        });
    }

    /**
     * 获取城市所在区域
     */
    public void getAreaByCity(String cityid){

        Map<String,String> map=new HashMap<>();
        map.put("cityid",cityid);

        ProviderClient client=new ProviderClient(context,actionHandle,"getAreaByCity");
        client.request(Request.Method.GET, map, getUrl(GETAREABYCITY), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Area>>(){}.getType();
                List<Area> areas=gson.fromJson(result,type);
                // The timestamp key holds no cityid, so it records the most recent area fetch for
                // any city, even though the file below is written per city.
                PreferenceHelper.putLong("CacheTime_getArea", System.currentTimeMillis());
                // The file name carries cityid, so each city's areas are cached apart from any
                // other city's.
                FileHelper.saveStringToFile(Constants.ViewDataCachePath, "getAreaByCity"+cityid, result);
                actionHandle.handleActionSuccess("getAreaByCity",areas);
            }
        });
    }


    /**
     * 获取启动页图片
     */
    public void getStartPage(String cityid){

        Map<String,String> map=new HashMap<>();
        map.put("cityid",cityid);

        ProviderClient client=new ProviderClient(context,actionHandle,"getStartPage");
        // Fetched without the cookie and with only the city id. The images come back as StartPage
        // models, in the order the server sends them.
        client.request(Request.Method.GET, map, getUrl(GETSTARTPAGE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                Type type=new TypeToken<List<StartPage>>(){}.getType();

                List<StartPage> imgurls=gson.fromJson(result,type);

                actionHandle.handleActionSuccess("getStartPage",imgurls);
            }
        });
    }

    /**获取首页Banner
     * @param cityid
     * @param mylongitude
     * @param mylatitude
     */
    public void getIndexBanner(String cityid,String mylongitude,String mylatitude){

        Map<String,String> map=new HashMap<>();

        // Coordinates are sent as strings, exactly as given, with no rounding or validation here.
        map.put("cityid",cityid);
        map.put("mylongitude",mylongitude);
        map.put("mylatitude",mylatitude);

        ProviderClient client=new ProviderClient(context,actionHandle,"getIndexBanner");
        client.request(Request.Method.GET, map, getUrl(GETIDEXBANNER), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // The whole body is parsed into one TodayIndexData object rather than a list.
                TodayIndexData todayIndexData=gson.fromJson(result,TodayIndexData.class);
                actionHandle.handleActionSuccess("getIndexBanner",todayIndexData);
            }
        });
    }

    /**
     * 获取首页商家列表
     * @param cityid
     * @param mylongitude
     * @param mylatitude
     * @param page
     */
    public void getIndexShopList(String cityid,String mylongitude,String mylatitude,int page){

        Map<String,String> map=new HashMap<>();

        map.put("cityid",cityid);
        map.put("mylongitude",mylongitude);
        map.put("mylatitude",mylatitude);
        // The page number is turned into text. For example, page 3 is sent as "3".
        map.put("page",""+page);

        ProviderClient client=new ProviderClient(context,actionHandle,"getIndexShopList");
        client.request(Request.Method.GET, map, getUrl(GETIDEXSHOPLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Shop>>(){}.getType();
                // The shop list is read from the data key through getSuccessData before Gson
                // parses it. The other paged lists here do the same, while getCollectionList and
                // getSubscriptionList parse the whole body.
                List<Shop> shops=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getIndexShopList",shops);
            }
        });
    }

    /**
     * 按条件获取商家列表
     *
     */
    public void getShopList(String cityid,String mylongitude,String mylatitude,String event,String districtid,String firstclassid,String secondclassid,String bussinessareaid,String nextevent,String sort,int page ){

        // Every filter is always added, even when empty or null. Which values mean "no filter" is
        // decided by the server.
        Map<String,String> map=new HashMap<>();

        map.put("cityid",cityid);
        map.put("mylongitude",mylongitude);
        map.put("mylatitude",mylatitude);
        map.put("event",event);
        map.put("districtid",districtid);
        map.put("firstclassid",firstclassid);
        map.put("secondclassid",secondclassid);
        // The parameter spelled bussinessareaid is sent under the key businessareaid.
        map.put("businessareaid",bussinessareaid);
        map.put("nextevent",nextevent);
        map.put("sort",sort);
        // The page number goes last, as text. For example, page 1 is sent as "1".
        map.put("page",""+page);

        ProviderClient client=new ProviderClient(context,actionHandle,"getShopList");
        client.request(Request.Method.GET, map, getUrl(GETSHOPLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Shop>>(){}.getType();
                List<Shop> shops=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getShopList",shops);
            }
        });
    }

    /**
     * 搜索
     *
     */
    public void search(String cityid,String mylongitude,String mylatitude,String search,int page ){

        Map<String,String> map=new HashMap<>();

        map.put("cityid",cityid);
        map.put("mylongitude",mylongitude);
        map.put("mylatitude",mylatitude);
        // The search text is sent as it is. Any trimming or escaping is left to the caller and
        // ProviderClient.
        map.put("search",search);
        map.put("page",""+page);

        ProviderClient client=new ProviderClient(context,actionHandle,"search");
        client.request(Request.Method.GET, map, getUrl(SEARCH), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Shop>>(){}.getType();
                // Search results use the same Shop model and the same data-key unwrapping as the
                // index and filtered shop lists.
                List<Shop> shops=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("search",shops);
            }
        });
    }


    /**
     * 获取身份信息
     */
    public void getIDinfo(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getIDinfo");
        // Cookie-bearing POST with an empty map. The server identifies the user from the session
        // alone, and the reply is parsed into a User.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETIDINFOR), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                User user=gson.fromJson(result,User.class);
                actionHandle.handleActionSuccess("getIDinfo",user);
            }
        });
    }

    /**
     * 获取商家详情
     * @param shopid
     */
    public void getShopDetail(String shopid){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);

        ProviderClient client=new ProviderClient(context,actionHandle,"getShopDetail");
        // One of the few GETs that carries the cookie. The shop reply may depend on the signed-in
        // user.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.GET,map, getUrl(GETSHOPDETAIL), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Shop shop = gson.fromJson(result, Shop.class);
                actionHandle.handleActionSuccess("getShopDetail",shop);
            }
        });
    }

    /**
     * 获取商家评论列表
     * @param shopid
     * @param type
     */
    public void getShopCommentList(String shopid,String type,int page){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);
        map.put("type",type);
        map.put("page",""+page);

        ProviderClient client=new ProviderClient(context,actionHandle,"getShopCommentList");
        client.request(Request.Method.GET, map, getUrl(GETSHOPCOMMENTLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Comment>>(){}.getType();
                // Comments are read from the data key like the other paged lists. The type
                // argument is sent as it is.
                List<Comment> comments=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getShopCommentList",comments);
            }
        });
    }


    /**
     * 提交评论
     * @param ordernumber
     * @param score
     * @param content
     * @param picture
     */
    public void submitComment(String ordernumber,String score,String content,String picture){

        Map<String,String> map=new HashMap<>();
        map.put("ordernumber",ordernumber);
        map.put("score",score);
        map.put("content",content);
        // The picture value is a single string field, so the caller packs any image references
        // into it before calling.
        map.put("picture",picture);

        ProviderClient client=new ProviderClient(context,actionHandle,"submitComment");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(SUBCOMMENT), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // A Gson is created here but nothing is parsed; success carries an empty string.
                actionHandle.handleActionSuccess("submitComment","");
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserAll(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getUserAll");
        // Shares the User model with getUserInfo and getIDinfo, but reports under its own label,
        // so the handle can tell the three apart.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETUSERALL), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                User user=gson.fromJson(result,User.class);
                actionHandle.handleActionSuccess("getUserAll",user);
            }
        });
    }


    /**
     * 获取充值列表
     */
    public void getChargeList(int page){

        Map<String,String> map=new HashMap<>();
        map.put("page",""+page);

        ProviderClient client=new ProviderClient(context,actionHandle,"getChargeList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETCHARGELIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<ChargeModel>>(){}.getType();
                // Charge records are paged and read from the data key.
                List<ChargeModel> chargeModels=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getChargeList",chargeModels);
            }
        });
    }

    /**
     * 获取充值详情
     * @param chargenumber
     */
    public void getChargeDetail(String chargenumber){

        Map<String,String> map=new HashMap<>();
        // The charge number is sent under the key ordernumber, the same key getOrderDetail uses.
        map.put("ordernumber",chargenumber);

        ProviderClient client=new ProviderClient(context,actionHandle,"getChargeDetail");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETCHARGEDETAIL), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // A single record, so the whole body is parsed into one ChargeModel with no
                // data-key unwrapping.
                ChargeModel chargeModel = gson.fromJson(result, ChargeModel.class);
                actionHandle.handleActionSuccess("getChargeDetail",chargeModel);
            }
        });
    }

    /**
     * 获取订单列表
     * @param page
     */
    public void getOrderList(int page,String commentstatus){

        Map<String,String> map=new HashMap<>();
        map.put("page",""+page);
        // The comment status is sent as it is, next to the page number, to filter the order list.
        map.put("commentstatus",commentstatus);

        ProviderClient client=new ProviderClient(context,actionHandle,"getOrderList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETORDERLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<OrderModel>>(){}.getType();
                List<OrderModel> orderModels=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getOrderList",orderModels);
            }
        });
    }


    /**
     * 获取翻倍券列表
     * @param page
     * @param type
     */
    public void getDoubleCouponList(int page,int type){

        Map<String,String> map=new HashMap<>();
        map.put("page",""+page);
        // Both ints are turned into text. For example, page 2 and type 1 are sent as "2" and "1".
        map.put("type",""+type);

        ProviderClient client=new ProviderClient(context,actionHandle,"getDoubleCouponList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETDOUBLECOUPONLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // The local Type variable named type shadows the int parameter type inside the
                // callback. It does not change the value already put into the map.
                Type type=new TypeToken<List<DCModel>>(){}.getType();
                List<DCModel> dcModels=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getDoubleCouponList",dcModels);
            }
        });
    }

    /**
     * 获取红包列表
     * @param page
     * @param type
     */
    public void getRedEnvelopeList(int page,int type){

        Map<String,String> map=new HashMap<>();
        map.put("page",""+page);
        map.put("type",""+type);

        ProviderClient client=new ProviderClient(context,actionHandle,"getRedEnvelopeList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETREDENVELOPELIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // Envelopes are read from the data key. The reply differs from getRedBagList,
                // which parses RDModel items from the whole body.
                Type type=new TypeToken<List<RDModel>>(){}.getType();
                List<RDModel> rdModels=gson.fromJson(JsonResultHelper.getSuccessData(result,"data"),type);
                actionHandle.handleActionSuccess("getRedEnvelopeList",rdModels);
            }
        });
    }


    /**
     * 获取商家福币日历
     * @param shopid
     */
    public void getShopFBCalendar(String shopid){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);

        ProviderClient client=new ProviderClient(context,actionHandle,"getShopFBCalendar");
        client.request(Request.Method.GET, map, getUrl(GETSHOPFBCALENDAR), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<String>>(){}.getType();
                // The calendar comes back as a plain list of strings. This class does not parse
                // them into dates.
                List<String> dates=gson.fromJson(result,type);
                actionHandle.handleActionSuccess("getShopFBCalendar",dates);
            }
        });
    }

    /**
     * 修改手机号码
     */
    public void upDateMobile(String oldmobile, String newmobile, String code){

        Map<String,String> map=new HashMap<>();
        map.put("oldmobile",oldmobile);
        map.put("newmobile",newmobile);
        map.put("code",code);

        ProviderClient client=new ProviderClient(context,actionHandle,"upDateMobile");
        // Sent without the cookie. Old number, new number and code are the only fields.
        client.request(Request.Method.POST, map, getUrl(UPDATEMOBILE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                actionHandle.handleActionSuccess("upDateMobile","");
            }
        });
    }

    /**
     * 获取消费详情
     * @param ordernumber
     */
    public void getOrderDetail(String ordernumber){

        Map<String,String> map=new HashMap<>();
        map.put("ordernumber",ordernumber);

        ProviderClient client=new ProviderClient(context,actionHandle,"getOrderDetail");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETORDERDETAIL), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // Parsed straight from the whole body into one OrderModel.
                OrderModel orderModel= gson.fromJson(result, OrderModel.class);
                actionHandle.handleActionSuccess("getOrderDetail",orderModel);
            }
        });
    }

    /**
     * 扫码获取商家详情
     * @param shopid
     */
    public void getShopDetailByQRCode(String shopid){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);

        ProviderClient client=new ProviderClient(context,actionHandle,"getShopDetailByQRCode");
        // Like getShopDetail but a POST to the QR-code path. It reports under its own label so the
        // scan screen can tell the two apart.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETSHOPBYQRCODE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Shop shop = gson.fromJson(result, Shop.class);
                actionHandle.handleActionSuccess("getShopDetailByQRCode",shop);
            }
        });
    }

    /**
     * 扫码付款接口
     * @param shopid
     * @param money
     */
    public void payToShop(String shopid,String money){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);
        map.put("money",money);
        // The apiversion value v2 is added to this request and to readyCharge, and to no other
        // method here.
        map.put("apiversion","v2");

        ProviderClient client=new ProviderClient(context,actionHandle,"payToShop");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(PAYTOSHOP), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // The payment reply uses the same PayStatus model as getPayStatus.
                PayStatus payStatus = gson.fromJson(result, PayStatus.class);
                actionHandle.handleActionSuccess("payToShop",payStatus);
            }
        });
    }
    /**
     * 领取福币券
     */
    public void getFBCoupon(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getFBCoupon");
        // A cookie-bearing GET whose reply body is ignored; only success is reported.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.GET,map, getUrl(GETDOUBLECOUPON), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                actionHandle.handleActionSuccess("getFBCoupon","");
            }
        });
    }

    /**
     * 生成充值订单号等待支付
     * @param money
     * @param paytype
     */
    public void readyCharge(String money,String paytype){

        Map<String,String> map=new HashMap<>();
        map.put("money",money);
        map.put("paytype",paytype);
        // As in payToShop, v2 is added to the map next to the caller's fields.
        map.put("apiversion","v2");

        ProviderClient client=new ProviderClient(context,actionHandle,"readyCharge");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(READYCHARGE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                // paytype is read inside the callback, so it must not be null, because equals is
                // called on it. The value "1" selects the ReadyAliPay model.
                if(paytype.equals("1")){
                    ReadyAliPay readyPayInfo = gson.fromJson(result, ReadyAliPay.class);
                    actionHandle.handleActionSuccess("readyCharge",readyPayInfo);
                }else if(paytype.equals("2")){
                    ReadyWeChatPay weChatPay =gson.fromJson(result, ReadyWeChatPay.class);
                    actionHandle.handleActionSuccess("readyCharge",weChatPay);
                }

            }
        });
    }

    /**
     * 获取充值渠道
     */
    public void getChargeWays(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getChargeWays");
        // Charge channels are fetched without the cookie and parsed from the whole body as a list.
        client.request(Request.Method.GET, map, getUrl(GETCHARGEWAYS), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                Type type=new TypeToken<List<ChargeWay>>(){}.getType();

                List<ChargeWay> chargeWays=gson.fromJson(result,type);

                actionHandle.handleActionSuccess("getChargeWays",chargeWays);
            }
        });
    }

    /**
     * 获取消费码
     */
    public void getPayCode(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getPayCode");
        // The pay code is requested with the cookie and an empty body.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETPAYCODE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // The reply becomes a PayInfo, which getPayStatus later complements with the
                // result of the same code.
                PayInfo payInfo = gson.fromJson(result, PayInfo.class);
                actionHandle.handleActionSuccess("getPayCode",payInfo);
            }
        });
    }

    /**
     * 获取消费码支付结果
     */
    public void getPayStatus(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getPayStatus");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETPAYSTATU), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // Takes no order or code argument. The server resolves which payment to report
                // from the session.
                PayStatus payStatus = gson.fromJson(result, PayStatus.class);
                actionHandle.handleActionSuccess("getPayStatus",payStatus);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getUserInfo");
        // Cookie-bearing POST with an empty body. It returns the User shown on the profile screen.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETUSERINFO), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                User user = gson.fromJson(result, User.class);
                actionHandle.handleActionSuccess("getUserInfo",user);
            }
        });
    }

    /**
     * 修改用户信息
     * @param nickname
     * @param sex
     * @param birthday
     */
    public void editUserInfo(String nickname,String sex,String birthday){

        Map<String,String> map=new HashMap<>();

        // All three profile fields are always sent, so the caller passes current values for the
        // fields it does not change.
        map.put("nickname",nickname);
        map.put("sex",sex);
        map.put("birthday",birthday);

        ProviderClient client=new ProviderClient(context,actionHandle,"editUserInfo");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(EDITUSERINFO), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                actionHandle.handleActionSuccess("editUserInfo","");
            }
        });
    }

    /**
     * 上传用户头像
     * @param avatar
     */
    public void editAvatar(String avatar){

        Map<String,String> map=new HashMap<>();

        // The avatar is sent as a string. getOSS supplies the storage account that can be used to
        // upload the image before this call.
        map.put("avatar",avatar);

        ProviderClient client=new ProviderClient(context,actionHandle,"editAvatar");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(EDITAVATAR), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                actionHandle.handleActionSuccess("editAvatar","");
            }
        });
    }

    /**
     * 输入身份信息
     * @param realname
     * @param identitycard
     */
    public void inputID(String realname,String identitycard){

        Map<String,String> map=new HashMap<>();

        // Identity details go in the body of a cookie-bearing POST. Success carries an empty
        // string.
        map.put("realname",realname);
        map.put("identitycard",identitycard);

        ProviderClient client=new ProviderClient(context,actionHandle,"inputID");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(INPUTID), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                actionHandle.handleActionSuccess("inputID","");
            }
        });
    }

    /**
     * 查看身份信息对不对
     * @param realname
     * @param identitycard
     */
    public void checkID(String realname,String identitycard){

        Map<String,String> map=new HashMap<>();

        map.put("realname",realname);
        map.put("identitycard",identitycard);

        ProviderClient client=new ProviderClient(context,actionHandle,"checkID");
        // Posts the same two fields as inputID, but to the validation path, and reports under
        // checkID.
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(CHECKIDVALIDATE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                actionHandle.handleActionSuccess("checkID","");
            }
        });
    }

    /**
     * 设置支付密码
     * @param paypassword
     */
    public void setPayPwd(String paypassword){

        Map<String,String> map=new HashMap<>();

        // The password string is sent as given. No hashing happens in this class.
        map.put("paypassword",paypassword);

        ProviderClient client=new ProviderClient(context,actionHandle,"setPayPwd");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(SETPAYPWD), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("setPayPwd","");
            }
        });
    }

    /**
     * 验证支付密码
     * @param paypassword
     */
    public void checkPayPwd(String paypassword){

        Map<String,String> map=new HashMap<>();

        map.put("paypassword",paypassword);

        ProviderClient client=new ProviderClient(context,actionHandle,"checkPayPwd");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(CHECKPAYPWD), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // Success means the server accepted the password. A rejection is not handled by
                // this callback.
                actionHandle.handleActionSuccess("checkPayPwd","");
            }
        });
    }

    /**
     * 重置支付密码
     */
    public void resetPayPwd(String type,String oldpaypassword,String newpaypassword,String realname,String identitycard){

        Map<String,String> map=new HashMap<>();

        // All five fields are always sent. The type value tells the server which of old password
        // or identity details to check.
        map.put("type",type);
        map.put("oldpaypassword",oldpaypassword);
        map.put("newpaypassword",newpaypassword);
        map.put("realname",realname);
        map.put("identitycard",identitycard);

        ProviderClient client=new ProviderClient(context,actionHandle,"resetPayPwd");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(RESETPAYPWD), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("resetPayPwd","");
            }
        });
    }

    /**
     * 删除支付密码
     * @param paypassword
     */
    public void deletePayPwd(String paypassword){

        Map<String,String> map=new HashMap<>();

        // The current password goes in the body. Success carries an empty string.
        map.put("paypassword",paypassword);

        ProviderClient client=new ProviderClient(context,actionHandle,"deletePayPwd");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(DELETEPAYPWD), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("deletePayPwd","");
            }
        });
    }

    /**
     * 获取收藏列表
     * @param page
     */
    public void getCollectionList(String page){

        Map<String,String> map=new HashMap<>();
        // Here page arrives as a String and is sent unchanged, unlike the int pages elsewhere that
        // are turned into text.
        map.put("page",page);

        ProviderClient client=new ProviderClient(context,actionHandle,"getCollectionList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETCOLLECTIONLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Shop>>(){}.getType();
                // The whole body is parsed as the shop list, with no data-key unwrapping.
                List<Shop> shops =gson.fromJson(result,type);
                actionHandle.handleActionSuccess("getCollectionList",shops);
            }
        });
    }

    /**商铺收藏
     * @param shopid
     * @param type
     */
    public void shopCollection(String shopid,String type){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);
        // The type value sent with the shop id selects the kind of collection update. Success
        // carries an empty string.
        map.put("type",type);

        ProviderClient client=new ProviderClient(context,actionHandle,"shopCollection");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(SHOPCOLLECTION), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("shopCollection","");
            }
        });
    }

    /**
     * 获取商家订阅列表
     * @param page
     */
    public void getSubscriptionList(String page){

        Map<String,String> map=new HashMap<>();
        map.put("page",page);

        ProviderClient client=new ProviderClient(context,actionHandle,"getSubscriptionList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETSUBSCRIPTIONLIST), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                Type type=new TypeToken<List<Shop>>(){}.getType();
                // Like getCollectionList, this parses the whole body into Shop models rather than
                // reading a data key.
                List<Shop> shops =gson.fromJson(result,type);
                actionHandle.handleActionSuccess("getSubscriptionList",shops);
            }
        });
    }

    /**
     * 商铺订阅
     * @param shopid
     * @param type
     * @param event
     */
    public void shopSubscribe(String shopid,String type,String event){

        Map<String,String> map=new HashMap<>();
        map.put("shopid",shopid);
        map.put("type",type);
        // Event is sent alongside shop id and type to name what is being subscribed to.
        map.put("event",event);

        ProviderClient client=new ProviderClient(context,actionHandle,"shopSubscribe");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(SHOPSUBSCRIBE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("shopSubscribe","");
            }
        });
    }


    /**
     * 获取OSS ACCOUNT
     */
    public void getOSS(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getOSS");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETOSS), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                // The storage account is parsed into OssAccount. Uploads pair it with OSSENDPOINT.
                OssAccount ossAccount = gson.fromJson(result, OssAccount.class);
                actionHandle.handleActionSuccess("getOSS",ossAccount);
            }
        });
    }


    /**
     * 获取用户推广二维码
     */
    public void getUserExtensionCode(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"getUserExtensionCode");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETUSEREXTENSION), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // The unparsed reply body is passed on as it is, so the caller receives the raw
                // JSON text.
                actionHandle.handleActionSuccess("getUserExtensionCode",result);
            }
        });
    }


    /**
     * 获取单次红包最大发放额度
     */
    public void getRedbagmax(String money){
        Map<String,String> map=new HashMap<>();
        // The amount is sent as a string, and the reply is read as one bare number.
        map.put("money",money);
        ProviderClient client=new ProviderClient(context,actionHandle,"getRedbagmax");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETREDBAGMAX), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                // The whole body must be a plain decimal. For example, a body of 50.5 becomes the
                // Double 50.5. Text that is not a number makes parseDouble throw a
                // NumberFormatException rather than a JsonParseException.
                actionHandle.handleActionSuccess("getRedbagmax",Double.parseDouble(result));
            }
        });
    }

    /**
     * 获取红包列表
     */
    public void getRedBagList(String cityid,String position ,String content){

        Map<String,String> map=new HashMap<>();
        map.put("cityid",cityid);
        map.put("position",position);
        map.put("content",content);

        ProviderClient client=new ProviderClient(context,actionHandle,"getRedBagList");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(GETREDBAG), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();

                Type type=new TypeToken<List<RDModel>>(){}.getType();

                // Parsed from the whole body into RDModel items, with no data-key unwrapping.
                List<RDModel> rdModels = gson.fromJson(result, type);
                actionHandle.handleActionSuccess("getRedBagList",rdModels);
            }
        });


    }
    /**
     * 意见反馈
     */
    public void feedBack(String content){

        Map<String,String> map=new HashMap<>();
        map.put("content",content);
        // Adds the same brand, model and OS details that login sends, so feedback can be tied to a
        // device.
        map.put("phonetype",TelephoneHelper.getPhoneBrand()+ TelephoneHelper.getPhoneType());
        map.put("osversion",TelephoneHelper.getOsVersion());
        // Unlike login, this call sits outside any try block, so the version lookup here throws
        // nothing checked.
        map.put("versioncode",""+PackageHelper.getVersion(context));

        ProviderClient client=new ProviderClient(context,actionHandle,"feedBack");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(FEEDBACK), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("feedBack","");
            }
        });
    }

    /**
     * 充值分享成功
     */
    public void chargeShareComplete( String orderNum){

        Map<String,String> map=new HashMap<>();
        // The order number is sent under the key ordernumber to mark that order's share as done.
        map.put("ordernumber",orderNum);

        ProviderClient client=new ProviderClient(context,actionHandle,"chargeShareComplete");
        client.requestWithCookie(ApiProvider.getUrl(ApiProvider.REFRESHTOKEN),Request.Method.POST,map, getUrl(CHARGESHARECOMPLETE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("chargeShareComplete","");
            }
        });
    }

    /**
     * 检查更新
     */
    public void checkUpdate(){

        Map<String,String> map=new HashMap<>();

        ProviderClient client=new ProviderClient(context,actionHandle,"checkUpdate");
        // A GET without the cookie. The reply becomes an UpdateModel, and this class does not
        // compare it with the running version.
        client.request(Request.Method.GET, map, getUrl(CHECKUPDATE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                UpdateModel updateModel = gson.fromJson(result, UpdateModel.class);
                actionHandle.handleActionSuccess("checkUpdate",updateModel);
            }
        });
    }

    /**
     * 验证验证码
     */
    public void verifyCode( String mobile,String code){

        Map<String,String> map=new HashMap<>();
        map.put("mobile",mobile);
        map.put("code",code);

        ProviderClient client=new ProviderClient(context,actionHandle,"verifyCode");
        // Posted without the cookie. Success carries an empty string, and a wrong code is not
        // handled in this callback.
        client.request(Request.Method.POST, map, getUrl(VERIFYCODE), new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                Gson gson=new MyGsonBuilder().createGson();
                actionHandle.handleActionSuccess("verifyCode","");
            }
        });
    }

    /**
     * Sends any method, map and full URL given by the caller, with no getUrl prefix, and reports
     * the fixed string ok under the label test.
     */
    public void test(int method,Map<String,String> map,String url){

        ProviderClient client=new ProviderClient(context,actionHandle,"test");
        // The method value is passed to ProviderClient unchecked, so it must be one of the Volley
        // Request.Method constants.
        client.request(method, map, url, new ProviderClient.DataParse() {
            @Override
            public void onParse(String result) throws JsonParseException {
                actionHandle.handleActionSuccess("test","ok");
            }
        });
    }
}
