/*
 * Builds every endpoint URL once, in a static initializer, from two roots chosen by Global.type:
 * the foreign type gets the overseas hosts, and any other value gets the domestic hosts on port
 * 8100. Account, friend, ranking, coin and log endpoints hang off SERVER_ROOT, while web pages
 * under jmobi/ and community/ and the client app-info service hang off GAMES_ROOT. The block also
 * writes Constants.api, so Global.type and Constants.is_operators must be set before the class is
 * first touched; later changes do not alter the URLs. getFlag derives a short label from the
 * server root.
 */
package com.telrelix.gamecenter.sdk.offline.config;

import com.telrelix.gamecenter.sdk.offline.Global;

@SuppressWarnings("ALL")
public class URLConfig
{
  /**
   * Set once in the static block and read afterwards by getFlag.
   */
  private static String SERVER_ROOT;
  private static String GAMES_ROOT;
  private static final String CONTROLER_APP = "App2Service/";
  private static final String ACCOUNT_CONTROL = "user/";
  private static final String FRIEND_CONTROL = "friend/";
  private static final String COMMUNITY = "community/";
  private static final String GET_RANK_DATA = "getRankData/";
  private static final String ADD_RAND_SCORE = "addRankData/";
  private static final String JMOBI = "jmobi/";
  private static final String CONFIG_LIST = "configList/";
  private static final String GET_INFO = "getAppInfo/";
  private static final String TEAM_INFO = "war_info.php";
  private static final String MY_TEAM = "war_team_info.php";
  /**
   * Client and INVITE_LOG are private intermediate prefixes used only to build the public URLs
   * below.
   */
  private static final String Client;
  private static final String INVITE_LOG;
  public static final String UPDATE_NEW_CONFIG;
  public static final String SEND_EVENTS;
  public static final String URL_SYS_AVATAR_ROOT;
  public static final String VIEW_SCORE_URL;
  public static final String WIEW_PRIZE_URL;
  public static final String URL_PERSONAL_DETAIL;
  public static final String URL_SHARE_PAGE;
  public static final String VIEW_TEAM_URL;
  public static final String VIEW_MY_TEAM_URL;
  public static final String VIEW_FRIEND_URL;
  public static final String VIEW_ADD_FRIEND_URL;
  public static final String URL_GET_AWARD;
  public static final String URL_AWARD_DETAIL_PAGE;
  public static final String URL_GET_APP_INFO;
  public static final String URL_UPLOAD_SCORE;
  public static final String URL_GET_RANK_DATA;
  public static final String URL_GET_CONFIG_LIST;
  public static final String URL_USER_REG;
  public static final String URL_QUICK_REG;
  public static final String URL_USER_LOGIN;
  public static final String URL_USER_LOGOUT;
  public static final String URL_CHECK_USERNAME_EXISTS;
  public static final String URL_UPDATE_USER_INFO;
  public static final String URL_UPDATE_USERNAME;
  public static final String URL_UPDATE_PASSWORD;
  public static final String URL_UPDATE_AVATAR;
  public static final String URL_SHOW_SELECT_AVATAR;
  public static final String URL_UPLOAD_AVATAR_WEB;
  public static final String URL_KEEP_TOKEN;
  public static final String URL_GET_USER_INFO;
  public static final String URL_GET_FRIENDS;
  public static final String URL_GET_STRANGERS;
  public static final String URL_ADD_FRIEND;
  public static final String URL_DEL_FRIEND;
  public static final String URL_SHOW_USER_TRACE;
  public static final String URL_CHECK_EMAIL_EXISTS;
  public static final String URL_FIND_USER;
  public static final String URL_CONSUME_COIN;
  public static final String URL_SHOW_COIN;
  public static final String URL_GET_PLAN_DATA;
  public static final String URL_GET_USER_TEARM;
  public static final String URL_AVATAR_PIC;

  static
  {

    // Global.type is read only here, at class initialization; any value other than TYPE_FOREIGN,
    // including TYPE_ALL, selects the domestic roots.
    if (Global.type == Constants.TYPE_FOREIGN) {
      //国际版  海外服务器
      SERVER_ROOT = "http://users.overseas.example/";
      GAMES_ROOT = "http://games.overseas.example/";
      Constants.api=1;
    }else{
      //国内版 国内服务器
      SERVER_ROOT = "http://users.domestic.example:8100/";
      GAMES_ROOT = "http://games.domestic.example:8100/";
        // Only the domestic branch consults is_operators, giving api 3 (TYPE_INTERNAL_OPERATORS)
        // or 2.
        if(Constants.is_operators)
        	Constants.api=Constants.TYPE_INTERNAL_OPERATORS;
        else
        	Constants.api=2;
      }

    // These prefixes are assigned before the URLs that append to them, since a blank final must be
    // set before it is read.
    Client = GAMES_ROOT + "client/";
    INVITE_LOG = SERVER_ROOT + "Initlog";
    UPDATE_NEW_CONFIG = INVITE_LOG + "/initWriteLog";
    SEND_EVENTS = INVITE_LOG + "/writeLog";
    URL_SYS_AVATAR_ROOT = SERVER_ROOT + "img/avatar/";

    VIEW_SCORE_URL = GAMES_ROOT + COMMUNITY + "top.php";
    WIEW_PRIZE_URL = GAMES_ROOT + COMMUNITY + "top_index.php";

    // Ends with a question mark, so a query string can follow directly.
    URL_PERSONAL_DETAIL = GAMES_ROOT + JMOBI + "info_edit.php?";

    URL_SHARE_PAGE = GAMES_ROOT + JMOBI + "share_score.php";

    VIEW_TEAM_URL = GAMES_ROOT + JMOBI + TEAM_INFO;
    VIEW_MY_TEAM_URL = GAMES_ROOT + JMOBI + MY_TEAM;
    VIEW_FRIEND_URL = GAMES_ROOT + JMOBI + "friends.php";
    VIEW_ADD_FRIEND_URL = GAMES_ROOT + JMOBI + "friends_add.php";

    URL_GET_AWARD = GAMES_ROOT + JMOBI + "war_award_get.php";

    URL_AWARD_DETAIL_PAGE = GAMES_ROOT + JMOBI + "war_award.php";

    URL_GET_APP_INFO = Client + CONTROLER_APP + GET_INFO;

    URL_UPLOAD_SCORE = SERVER_ROOT + COMMUNITY + ADD_RAND_SCORE;

    URL_GET_RANK_DATA = SERVER_ROOT + COMMUNITY + GET_RANK_DATA;

    URL_GET_CONFIG_LIST = SERVER_ROOT + ACCOUNT_CONTROL + CONFIG_LIST;

    URL_USER_REG = SERVER_ROOT + ACCOUNT_CONTROL + "reg";
    URL_QUICK_REG = SERVER_ROOT + ACCOUNT_CONTROL + "quickReg";
    URL_USER_LOGIN = SERVER_ROOT + ACCOUNT_CONTROL + "login";
    URL_USER_LOGOUT = SERVER_ROOT + ACCOUNT_CONTROL + "loginout";
    URL_CHECK_USERNAME_EXISTS = SERVER_ROOT + ACCOUNT_CONTROL + "userExists";
    URL_UPDATE_USER_INFO = SERVER_ROOT + ACCOUNT_CONTROL + "updateUser";
    URL_UPDATE_USERNAME = SERVER_ROOT + ACCOUNT_CONTROL + "updateAccount";
    URL_UPDATE_PASSWORD = SERVER_ROOT + ACCOUNT_CONTROL + "updatePass";
    URL_UPDATE_AVATAR = SERVER_ROOT + ACCOUNT_CONTROL + "updateAvatar";
    URL_SHOW_SELECT_AVATAR = GAMES_ROOT + JMOBI + "info.php";
    URL_UPLOAD_AVATAR_WEB = GAMES_ROOT + JMOBI + "up.php";
    URL_KEEP_TOKEN = SERVER_ROOT + ACCOUNT_CONTROL + "keepalive";
    URL_GET_USER_INFO = SERVER_ROOT + ACCOUNT_CONTROL + "userInfo";
    URL_GET_FRIENDS = SERVER_ROOT + FRIEND_CONTROL + "getFriends";
    URL_GET_STRANGERS = SERVER_ROOT + FRIEND_CONTROL + "getStrangers";
    URL_ADD_FRIEND = SERVER_ROOT + FRIEND_CONTROL + "addFriend";
    URL_DEL_FRIEND = SERVER_ROOT + FRIEND_CONTROL + "dropFriend";
    URL_SHOW_USER_TRACE = SERVER_ROOT + ACCOUNT_CONTROL + "showTrace";
    URL_CHECK_EMAIL_EXISTS = SERVER_ROOT + ACCOUNT_CONTROL + "emailExists";
    URL_FIND_USER = SERVER_ROOT + ACCOUNT_CONTROL + "findUser";
    URL_CONSUME_COIN = SERVER_ROOT + COMMUNITY + "consumeScore";
    // These and the segment-constant URLs such as URL_GET_CONFIG_LIST end with a slash; those
    // built from inline names like "login" do not.
    URL_SHOW_COIN = SERVER_ROOT + ACCOUNT_CONTROL + "showCoin/";
    URL_GET_PLAN_DATA = SERVER_ROOT + COMMUNITY + "getPlanData/";
    URL_GET_USER_TEARM = SERVER_ROOT + COMMUNITY + "getUserTearm/";

    // The bare server root, with no path added.
    URL_AVATAR_PIC = SERVER_ROOT;
  }

  public static final String getFlag()
  {
    int start = SERVER_ROOT.indexOf("//") + "//".length();
    int end = SERVER_ROOT.indexOf(".") + 1;
    return SERVER_ROOT.substring(start, end);
  }
}
