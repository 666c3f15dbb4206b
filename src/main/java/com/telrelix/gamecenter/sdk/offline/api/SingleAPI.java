/*
 * Static bridge that a Unity game calls for account, score, rank, plan, user-info and gamebox
 * features. initAPI stores the activity and ids in Global, picks a locale, starts AnalysisService,
 * can start a background login, fetches the gamebox app info and registers a package receiver.
 * Most other methods return early until Global.gameContext is set. Results for a callback name are
 * passed to sendMessageToUnity, mostly as a {status, data} JSON string from getJsonString. Login
 * and network fetches often run on new threads, so their effects show up later through Global
 * fields rather than as return values.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.biz.PlaneBiz;
import com.telrelix.gamecenter.sdk.offline.biz.ScoreBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.Event;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.net.AppNet;
import com.telrelix.gamecenter.sdk.offline.receiver.PackageStatusReceiver;
import com.telrelix.gamecenter.sdk.offline.service.AnalysisService;
import com.telrelix.gamecenter.sdk.offline.utils.LocalizeUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SysCaller;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;
import com.telrelix.gamecenter.sdk.offline.utils.Utils;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAPI
{
    /**
     * Key of the status code in every envelope built by getJsonString.
     */
    public static final String PARAM_STATUS = "status";

    /**
     * Key of the payload, which is either a nested JSON object or a plain string.
     */
    public static final String PARAM_DATA = "data";

    /**
     * Only success is positive. STATUS_OTHER is the default when an account exists but the fetch
     * came back empty, or when there is no account while the network is up.
     */
    public static final int STATUS_SUCCESS = 1, STATUS_NET_ERROR = -1, STATUS_NOT_LOGIN = -2,
            STATUS_OTHER = -3;

    /**
     * Unity method name that sendCommitResult always targets.
     */
    public static final String CALL_BACK_COMMIT_SCORE_NAME = "commitScoreCallback";

    public static final String CALL_BACK_QUICK_GET_AWARD = "AddItem";

    public static final String CALL_BACK_ON_CLICK_AD = "StartPromotActivity";

    /**
     * Holds the registered package receiver. Non-null means initAPI registered it and finalizeAPI
     * has not yet unregistered it.
     */
    private static PackageStatusReceiver receiver = null;
    
    /**
     * Only checks that initAPI stored a context. The app, game and type values are not checked.
     */
    private static boolean checkIsInit()
    {
        return Global.gameContext != null;
    }

    /**
     * With a logged-in account that has a token, the score goes to ScoreBiz.consumeCoin on the
     * calling thread. With no account the score is not sent and only a background quick
     * registration starts. An account with a null token does nothing.
     */
    public static void commitConsumeScore(final String score)
    {
        if (!checkIsInit())
        {
            return;
        }
        final Account account = AccountAPI.getCurrentAccount();
        if (account != null)
        {
            Token token = account.token;
            if (token != null)
            {
                ScoreBiz sb = new ScoreBiz(Global.gameContext);
                sb.consumeCoin(token, score);
            }
        }
        else
        {
            new Thread()
            {
                public void run()
                {
                    new AccountBiz(Global.gameContext).quickReg();
                }
            }.start();
        }
    }

    /**
     * downType 2 uses Google Play only when Play is present and a Play URL exists. Any other case,
     * including downType 2 without Play, opens downUrl in the browser. A null app does nothing.
     */
    private static void downloadApp(Context con, App app)
    {
        if (app != null)
        {
            if ((app.downType == 2)
                    && (SysCaller.hasGooglePlay(con) && app.googlePlayUrl != null))
            {
                Tools.openGooglePlay(con, app.googlePlayUrl);
            }
            else
            {
                SysCaller.callWebBrowser(con, app.downUrl);
            }
        }
    }

    /**
     * A cached app is downloaded on the caller's thread. A failed fetch caches nothing, so the
     * next call fetches again.
     */
    public static void downloadGamebox()
    {
        if (!checkIsInit())
        {
            return;
        }
        // A cached entry is looked up under 1100. When it is missing, the info for app 1100 is
        // fetched off the main thread and cached under 1100.
        App app = Global.apps.get(Global.GAMEBOX_APP_ID);
        if (app != null)
        {
            downloadApp(Global.gameContext, app);
        }
        else
        {
            new Thread()
            {

                public void run()
                {
                    // 1100 is the app id of the gamebox
                    App app = new AppNet(Global.gameContext).getAppInfo(Global.GAMEBOX_APP_ID);
                    if (app != null)
                    {
                        Global.apps.put(Global.GAMEBOX_APP_ID, app);
                        downloadApp(Global.gameContext, app);
                    }
                }
            }.start();
        }
    }

    /**
     * Does nothing when the gamebox is already installed. Otherwise it always fetches fresh info
     * on a new thread, stores it in Global.gameboxApp rather than Global.apps, and sends index[0]
     * as a click event after opening the store or browser. No argument means no event.
     */
    public static void downloadGamebox(final int... index)
    {
        if (!checkIsInit())
        {
            return;
        }
        final Context con = Global.gameContext;
        if (!isInstallGamebox())
        {
            new Thread()
            {

                public void run()
                {
                    App app = new AppNet(con).getAppInfo(Global.GAMEBOX_APP_ID);
                    if (app != null)
                    {
                        Global.gameboxApp = app;
                        // The Play path needs both the Play package on the device and a URL
                        // accepted by checkisGooglePlayUrl. Its return keeps the browser from also
                        // opening.
                        if ((Utils.getPackage(con, Global.GOOGLE_PLAY_PKG_NAME))
                                && (Utils.checkisGooglePlayUrl(Global.gameboxApp.googlePlayUrl)))
                        {
                            Utils.openGooglePlay(con, Global.gameboxApp.googlePlayUrl);
                            if (index != null && index.length > 0)
                            {
                                Event.sendGameClickEvent(index[0]);
                            }
                            return;
                        }
                        SysCaller.callWebBrowser(con, app.downUrl);
                        if (index != null && index.length > 0)
                        {
                            Event.sendGameClickEvent(index[0]);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Unlike the logins started elsewhere in this class, this one runs AccountBiz.fastLogin on the
     * calling thread and hands its Protocol straight back. It returns null before initAPI.
     */
    public static Protocol<Account> fastLogin()
    {
        if (!checkIsInit())
        {
            return null;
        }
        return new AccountBiz(Global.gameContext).fastLogin(null, null);
    }

    /**
     * Order matters: the receiver is cleared only after a successful unregister. If unregistering
     * fails, receiver stays non-null and a later initAPI will not register again.
     * Global.gameContext is kept, so checkIsInit stays true afterwards.
     */
    public static void finalizeAPI()
    {
        if (!checkIsInit())
        {
            return;
        }
        if (Global.gameContext != null)
        {
            if (receiver != null)
            {
                try
                {
                    Global.gameContext.unregisterReceiver(receiver);
                    receiver = null;
                }
                catch (Exception e)
                {
                    Log.printStackTrace(e);
                }
            }
            Global.gameContext.stopService(new Intent(Global.gameContext,
                    AnalysisService.class));
            AccountAPI.logout(Global.gameContext);
        }
    }

    public static String getCurrentAccountJson()
    {
       return AccountAPI.getCurrentAccountJson();
    }

    /**
     * Data that parses as a JSON object is nested, and anything else is stored as a string.
     * Example: (-1, "net error") gives {"status":-1,"data":"net error"}, while (1, "{\"a\":1}")
     * gives {"status":1,"data":{"a":1}}. A parse failure is logged and does not stop the result.
     */
    public static String getJsonString(int status, String data)
    {
        JSONObject json = new JSONObject();
        try
        {
            JSONObject jdata = null;
            try
            {
                jdata = new JSONObject(data);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
            json.put(PARAM_STATUS, status);
            if (jdata == null)
            {
                json.put(PARAM_DATA, data);
            }
            else
            {
                json.put(PARAM_DATA, jdata);
            }
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
        return json.toString();
    }

    /**
     * Runs PlaneBiz on the calling thread with no init check. A non-empty result goes to the
     * callback raw, not wrapped in an envelope. An empty or null result sends status -3 with empty
     * data. With no account, status is -1 "net error" when offline and -3 with an empty message
     * otherwise. Returns "" when there is no account, or else whatever PlaneBiz returned.
     */
    public static String getPlanData(final String cb)
    {
        Account account = AccountAPI.getCurrentAccount();
        int code = STATUS_OTHER;
        String msg = "";
        String res = "";
        if (account != null)
        {
            String token = account.token.value;

            PlaneBiz planeBiz = new PlaneBiz(Global.gameContext);
            res = planeBiz.getPlanData(token);

            if (res != null && (!"".equals(res)))
            {
                if (cb != null)
                {
                    sendMessageToUnity(cb, res);
                }
            }
            else
            {
                if (cb != null)
                {
                    sendMessageToUnity(cb, getJsonString(code, ""));
                }
            }
        }
        else
        {
            if (!SysCaller.isNetWorking(Global.gameContext))
            {
                code = STATUS_NET_ERROR;
                msg = "net error";
            }
            if (cb != null)
            {
                sendMessageToUnity(cb, getJsonString(code, msg));
            }
        }
        return res;
    }

    /**
     * Ranks need a logged-in account. Without one, a background fastLogin starts and the callback
     * gets -2 when online or -1 when offline, so the caller has to ask again once login finishes.
     */
    public static String getRankData(int province, int point, int pageRow,
            final String cb)
    {
        if (!checkIsInit())
        {
            return "";
        }
        ScoreBiz sb = new ScoreBiz(Global.gameContext);
        Account account = AccountAPI.getCurrentAccount();
        if (account == null)
        {
            new Thread()
            {
                public void run()
                {
                    new AccountBiz(Global.gameContext).fastLogin(null, null);
                }
            }.start();
            int code;
            String msg;
            if (SysCaller.isNetWorking(Global.gameContext))
            {
               code = STATUS_NOT_LOGIN;
               msg = "not login"; 
            }
            else
            {
                code = STATUS_NET_ERROR;
                msg = "net error";
            }
            if (cb != null)
            {
                sendMessageToUnity(cb, getJsonString(code, msg));
            }
            return "";
        }
        // A status above 0 counts as success and msg becomes the data. Any other result while
        // online is reported as STATUS_NOT_LOGIN, and while offline as STATUS_NET_ERROR.
        ProtocolHead res = sb.getRankData(account.token, province, point,
                pageRow);
        int code;
        String msg;
        if (res != null && res.status > 0)
        {
            code = STATUS_SUCCESS;
            msg = res.msg;
        }
        else
        {
            if (SysCaller.isNetWorking(Global.gameContext))
            {
                code = STATUS_NOT_LOGIN;
                msg = "not login";
            }
            else 
            {
                code = STATUS_NET_ERROR;
                msg = "net error";
            }
        }
        // Parses msg only to log the length of its rank array. A JSONException is logged, so a bad
        // msg still reaches the callback below.
        if (res != null)
        {
            try
            {
                JSONObject json = new JSONObject(res.msg);
                Log.e("debug",
                          "length "
                                        + json.getJSONArray("rank").length());
            }
            catch (JSONException e)
            {
                Log.printStackTrace(e);
            }
        }
        if (cb != null)
        {
            sendMessageToUnity(cb, getJsonString(code, msg));
        }
        else
        {
            // With no callback, the envelope is parsed again just to log the rank count. That
            // needs data to have been a nested object holding "rank", and otherwise the exception
            // is logged.
            try
            {
                JSONObject json = new JSONObject(getJsonString(code, msg));
                Log.e("debug", "length " + json.getJSONObject("data").getJSONArray("rank").length());
                
            }
            catch (JSONException e)
            {
                Log.printStackTrace(e);
            }
            
        }
        // Returns the raw msg whatever the status was, or "" when the fetch gave nothing.
        return res != null ? res.msg : "";
    }

    /**
     * Province comes from the current account, or 0 with no account. In that case the
     * four-argument overload takes its not-logged-in path anyway.
     */
    public static String getRankData(int point, int pageRow, final String cb)
    {
        if (!checkIsInit())
        {
            return "";
        }
        Account account = AccountAPI.getCurrentAccount();
        int province = 0;
        if (account != null)
        {
            province = account.province;
        }
        return getRankData(province, point, pageRow, cb);
    }

    /**
     * Follows the same status rules as getPlanData, but fetches user info from PlaneBiz and sends
     * it to the callback.
     */
    public static String getUserInfo(final String callback)
    {
        Account account = AccountAPI.getCurrentAccount();
        int code = STATUS_OTHER;
        String msg = "";
        String res = "";
        if (account != null)
        {
            String token = account.token.value;
            PlaneBiz planeBiz = new PlaneBiz(Global.gameContext);
            res = planeBiz.getUserInfo(token);
            if (res != null && (!"".equals(res)))
            {
                if (callback != null)
                {
                    sendMessageToUnity(callback, res);
                }

            }
            else
            {
                if (callback != null)
                {
                    sendMessageToUnity(callback, getJsonString(code, ""));
                }

            }
        }
        else
        {
            if (!SysCaller.isNetWorking(Global.gameContext))
            {
                code = STATUS_NET_ERROR;
                msg = "net error";
            }
            if (callback != null)
            {
                sendMessageToUnity(callback, getJsonString(code, msg));
            }
        }
        return res;
    }

    /**
     * Same as type 1 with autoLogin on.
     */
    @Deprecated
    public static void initAPI(Activity con, int appId, int gameId)
    {
        initAPI(con, appId, gameId, 1, true);
    }

    /**
     * Same as the full initAPI with autoLogin on.
     */
    public static void initAPI(Activity con, int appId, int gameId, int type)
    {
        initAPI(con, appId, gameId, type, true);
    }

    public static void initAPI(Activity con, int appId, int gameId, int type,
            boolean autoLogin)
    {
        Global.gameContext = con;
        Global.appId = appId;
        Global.gameId = gameId;
        Global.type = type;

        // Loads the gamebox package name saved by an earlier run, keeping the current value as the
        // default. isInstallGamebox can then work before the fetch below finishes.
        Global.GAMEBOX_PKG_NAME = Utils.getInfo(Global.gameContext,
                Constants.SP_KEY_GAMEBOX_NAME, Global.GAMEBOX_PKG_NAME);
        // Type values matching none of these cases leave the locale as it is. is_operators is only
        // ever set to true here, never reset.
        switch (Global.type)
        {
        case Constants.TYPE_INTERNAL_OPERATORS:
            Constants.is_operators = true;
            // falls through to the Chinese locale
        case Constants.TYPE_INTERNAL:
            LocalizeUtil.getInstance(con).setDefaultLocale(Locale.CHINA);
            break;
        case Constants.TYPE_FOREIGN:
            LocalizeUtil.getInstance(con).setDefaultLocale(Locale.US);
            break;
        }
        Global.gameContext.startService(new Intent(Global.gameContext,
                AnalysisService.class));
        // initAPI returns before this login completes, so getCurrentAccount may still be null
        // right after init.
        if (autoLogin)
        {
            new Thread()
            {
                public void run()
                {
                    new AccountBiz(Global.gameContext).fastLogin(null, null);
                }
            }.start();
        }
        // When the fetch succeeds it updates the package name and gameboxApp and saves the name
        // for the next launch. When it fails, the values loaded above stay in place.
        new Thread()
        {
            public void run()
            {
                App app = new AppNet(Global.gameContext).getAppInfo(Global.GAMEBOX_APP_ID);
                if (app != null)
                {
                    Global.GAMEBOX_PKG_NAME = app.pkgName;
                    Global.gameboxApp = app;
                    Utils.saveInfo(Global.gameContext,
                            Constants.SP_KEY_GAMEBOX_NAME, Global.GAMEBOX_PKG_NAME);
                }
            }
        }.start();

        // The package added/removed receiver is registered once, even if initAPI is called again,
        // until finalizeAPI unregisters it.
        if (receiver == null)
        {
            try
            {
                IntentFilter filter = new IntentFilter();
                filter.addDataScheme("package");
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                receiver = new PackageStatusReceiver();
                Global.gameContext.registerReceiver(receiver, filter);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
        }
        Log.i("debug", "test url " + URLConfig.URL_GET_APP_INFO);
        Log.i("debug", "current gamebox packageName is " + Global.GAMEBOX_PKG_NAME);
        Log.i("debug", "test api is " + Constants.api);
    }

    /**
     * Checks the current Global.GAMEBOX_PKG_NAME, which may still be the saved value until the
     * background fetch in initAPI finishes.
     */
    public static boolean isInstallGamebox()
    {
        return SysCaller.isInstall(Global.gameContext, Global.GAMEBOX_PKG_NAME);
    }

    private static void log(String m)
    {
        Log.i("Unity", m);
    }

    /**
     * Opens by package name through SysCaller without checking the install state first.
     */
    public static void openGamebox()
    {
        if (!checkIsInit())
        {
            return;
        }
        SysCaller.openApp(Global.GAMEBOX_PKG_NAME, Global.gameContext);
    }

    /**
     * Wraps status and data with getJsonString and sends them to commitScoreCallback.
     */
    public static void sendCommitResult(int status, String data)
    {
        sendMessageToUnity(CALL_BACK_COMMIT_SCORE_NAME,
                getJsonString(status, data));
    }

    /**
     * Reflection avoids a compile-time dependency on Unity. If UnityPlayer cannot be loaded or
     * invoked, the exception is logged as "reflect error" and the message is dropped. The target
     * is the "JavaInterface" GameObject, with cb as the method name.
     */
    public static void sendMessageToUnity(String cb, String message)
    {
        log("send msg to " + cb + " and message is " + message);
        try
        {
            Class<?> cla = Class.forName("com.unity3d.player.UnityPlayer");
            if (cla != null)
            {
                Method method = cla.getMethod("UnitySendMessage", String.class,
                        String.class, String.class);
                method.invoke(null, "JavaInterface", cb, message);
            }
            else
            {
                log("cla is null");
            }
        }
        catch (Exception e)
        {
            log("reflect error");
            Log.printStackTrace(e);
        }
    }

    /**
     * Prefers the package name from the fetched Global.gameboxApp and falls back to
     * Global.GAMEBOX_PKG_NAME. If installed, it opens the gamebox, with the bundle when one is
     * given, and sends index[0] as a click event. If not installed, two or more indexes call the
     * varargs downloadGamebox with index[1], which sends that event. Fewer indexes resolve to the
     * no-argument overload, because Java picks the fixed-arity method first, and that one sends no
     * event. Example: (null, 3, 7) sends 3 when installed and 7 after a download.
     */
    public static void showGamebox(Bundle bundle, int... index)
    {
        if (!checkIsInit())
        {
            return;
        }
        App app = Global.gameboxApp;
        Context con = Global.gameContext;
        if (app != null)
        {
            if (SysCaller.isInstall(con, app.pkgName))
            {
                if (bundle == null)
                {
                    SysCaller.openApp(app.pkgName, con);
                }
                else
                {
                    SysCaller.openApp(app.pkgName, con, bundle);
                }
                if (index != null && index.length > 0)
                {
                    Event.sendGameClickEvent(index[0]);
                }
                return;
            }
            if (index != null && index.length > 1)
            {
                downloadGamebox(index[1]);
            }
            else
            {
                downloadGamebox();
            }
        }
        else
        {
            if (SysCaller
                    .isInstall(con, Global.GAMEBOX_PKG_NAME))
            {
                if (bundle == null)
                {
                    SysCaller.openApp(
                            Global.GAMEBOX_PKG_NAME, con);
                }
                else
                {
                    SysCaller.openApp(
                            Global.GAMEBOX_PKG_NAME, con, bundle);
                }
                if (index != null && index.length > 0)
                {
                    Event.sendGameClickEvent(index[0]);
                }
                return;
            }
            if (index != null && index.length > 1)
            {
                downloadGamebox(index[1]);
            }
            else
            {
                downloadGamebox();
            }
        }
    }

}
