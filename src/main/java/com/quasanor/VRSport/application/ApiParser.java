/*
 * Turns integer request flags into what the inherited ApiProvider needs for one server call.
 * getUrl picks the endpoint for a flag, getParams turns a positional argument list into an ordered
 * map of named parameters, and createRequest picks the Gson type that the server's JSON reply is
 * parsed into. Callers must pass the same flag to all three methods, so adding an endpoint means
 * adding a matching case to each switch and a label to getFlagDescription. getFlagDescription
 * feeds only log lines. The only state the methods share is the constant log tag.
 */
package com.quasanor.VRSport.application;

import android.util.Log;

import com.quasanor.VRSport.http.ListResponse;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.AgreeAddFriend;
import com.quasanor.VRSport.httpbean.AppVersionInfo;
import com.quasanor.VRSport.httpbean.ArticleComment;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.httpbean.FeedbackInfo;
import com.quasanor.VRSport.httpbean.FriendRequest;
import com.quasanor.VRSport.httpbean.MilitaryExploits;
import com.quasanor.VRSport.httpbean.MilitaryExploitsNew;
import com.quasanor.VRSport.httpbean.RankingInfo;
import com.quasanor.VRSport.httpbean.SignInfo;
import com.quasanor.VRSport.httpbean.SignlistInfo;
import com.quasanor.VRSport.httpbean.SimpleRankingInfo;
import com.quasanor.VRSport.httpbean.SportRecord;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.club.ClubBlackUserInfo;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.httpbean.club.ClubExamineInfo;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubJoinInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.httpbean.club.ClubPartyLabel;
import com.quasanor.VRSport.httpbean.club.ClubRankingInfo;
import com.quasanor.VRSport.httpbean.dynamic.ClickLikeInfo;
import com.quasanor.VRSport.httpbean.dynamic.CommentInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.httpbean.find.AskInfo;
import com.quasanor.VRSport.httpbean.find.AskInfoRankingInfo;
import com.quasanor.VRSport.httpbean.find.FatepkInfo;
import com.quasanor.VRSport.httpbean.find.FindRankingInfo;
import com.quasanor.VRSport.httpbean.find.GrowthRecordInfo;
import com.quasanor.VRSport.httpbean.find.MedalInfo;
import com.quasanor.VRSport.httpbean.find.TrainCourseInfo;
import com.quasanor.VRSport.httpbean.group.GroupApply;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupMember;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.quasanor.VRSport.httpbean.group.GroupPlacardAndParty;
import com.quasanor.VRSport.httpbean.group.GroupPlacardComment;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
import com.quasanor.VRSport.httpbean.health.HttpStepInfo;
import com.quasanor.VRSport.httpbean.health.MorningPulseInfo;
import com.quasanor.VRSport.httpbean.health.WeightInfo;
import com.quasanor.VRSport.httpbean.message.NoReadDynamicMsgInfo;
import com.quasanor.VRSport.httpbean.message.NoReadFeedbackMsgInfo;
import com.quasanor.VRSport.httpbean.message.NoReadMsgCountInfo;
import com.quasanor.VRSport.httpbean.message.NoReadPushMsgInfo;
import com.quasanor.VRSport.httpbean.scene.GameOneInfo;
import com.quasanor.VRSport.httpbean.scene.GameRowInfo;
import com.quasanor.VRSport.httpbean.scene.GameTwoInfo;
import com.quasanor.VRSport.httpbean.scene.TwoSceneInfo;
import com.quasanor.VRSport.httpbean.scene.VRSceneInfo;
import com.quasanor.VRSport.httpbean.scene.VRSceneType;
import com.google.gson.reflect.TypeToken;
import com.solrolin.framework.ApiProvider;
import com.solrolin.framework.Result;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Overrides the three flag-keyed hooks of ApiProvider. A flag is a plain int, and nothing checks
 * that a flag handled in one switch is handled in the others. A flag missing from createRequest
 * yields null, one missing from getUrl yields an empty string, and one missing from getParams
 * yields an empty map. An endpoint stays consistent only if all four switches in this class are
 * kept in step by hand.
 */
public class ApiParser extends ApiProvider {

    /**
     * Tag for both log calls, the debug line in createRequest and the info line in getUrl, so one
     * logcat filter catches both. The text differs from the class name, so filter by this value
     * and not by "ApiParser".
     */
    private final String tag = "ParseUtils";
    /**
     * Returns a Chinese label for a flag, used only inside log messages so a logged URL or JSON
     * reply can be matched to its endpoint. Known flags return their label straight from the
     * switch. Any other value breaks out and is turned into its decimal text, so
     * getFlagDescription(2) yields the login label and getFlagDescription(999) yields "999".
     * Editing a label changes log output only; it has no effect on requests or parsing.
     */
    private String getFlagDescription(int urlFlag) {
        // The labels group the flags by feature. 1–10 cover account and utility calls, 21–32 user
        // data, sport records and rankings, 41–49 friends, 61–70 VR scenes and games, 84–91 the
        // older article feed, and 111–119 unread messages. 121–132 cover check-in, quiz, PK and
        // medals, 151–153 teaching videos, 161–191 clubs, 211–222 health data, 350–373 groups, and
        // 400–412 the newer dynamics.
        switch (urlFlag) {
            case 1:
                return "用户注册";
            case 2:
                return "用户登录";
            case 3:
                return "第三方注册";
            case 4:
                return "获取短信验证码";
            case 5:
                return "获取邮箱验证码";
            case 6:
                return "上传图片";
            case 7:
                return "获取最低、强制更新版本信息";
            case 8:
                return "保存蓝牙设备连接记录";
            case 9:
                return "检测蓝牙设备合法性";
            case 10:
                return "意见反馈";
            // Flags 11 to 20 have no label, and neither do 30, 43, 50 to 60, 184, 185, 364 and
            // 365. Those values reach the default branch and print as bare numbers.
            case 21:
                return "修改用户信息";
            case 22:
                return "获取用户信息";
            case 23:
                return "获取其他用户个人信息 - 旧";
            case 24:
                return "获取其他用户个人信息";
            case 25:
                return "获取运动记录";
            case 26:
                return "保存运动记录";
            case 27:
                return "保存VR游戏运动记录";
            case 28:
                return "获取我的战绩数据（第一版）";
            case 29:
                return "获取我的战绩数据（第二版）";
            case 31:
                return "距离排行榜（总、附近）";
            case 32:
                return "排行榜（距离卡路里时间的日周总）";
            // 41 to 49 cover friends: deleting a friend, listing friends, looking a user up by
            // phone number, recommendations, and sending, deleting, accepting and listing friend
            // requests.
            case 41:
                return "删除好友";
            case 42:
                return "获取所有好友";
            case 44:
                return "根据手机号码获取用户信息";
            case 45:
                return "获取推荐好友列表";
            case 46:
                return "发送好友请求";
            case 47:
                return "删除好友请求";
            case 48:
                return "同意好友请求";
            case 49:
                return "获取所有好友请求";
            // 61 to 70 cover VR scene types and lists, hot 2D scenes, single-scene details, and
            // per-user level data for racing, shooting and rowing games. Only racing and shooting
            // have unlock flags (69, 70).
            case 61:
                return "获取所有VR场景类型";
            case 62:
                return "按场景类型获取VR场景列表";
            case 63:
                return "获取最热门2D场景列表";
            case 64:
                return "获取某一VR场景信息";
            case 65:
                return "获取某一2D场景信息";
            case 66:
                return "获取用户VR 竞速 游戏关卡信息";
            case 67:
                return "获取用户VR 射击 游戏关卡信息";
            case 68:
                return "获取用户VR 划船 游戏关卡信息";
            case 69:
                return "解锁 竞速 游戏关卡";
            case 70:
                return "解锁 射击 游戏关卡";
            // The 84–91 group is the older combined feed of dynamics and articles, with article
            // comments, likes and read counts. The newer dynamic endpoints sit at 400–412 below.
            case 84:
                return "同时获取动态和文章信息列表";
            case 86:
                return "对文章进行评论";
            case 88:
                return "获取文章评论列表";
            case 89:
                return "对动态或文章进行点赞";
            case 91:
                return "增加文章阅读量";
            // Unread messages come in fetch/mark-read pairs: dynamic comments (111, 112), feedback
            // replies (113, 114) and vendor pushes (115, 116). 117 counts all unread messages, and
            // 119 is an older mark-read call.
            case 111:
                return "获取未读的动态评论消息列表";
            case 112:
                return "设置未读的动态评论消息状态为已读";
            case 113:
                return "获取未读的意见回复消息列表";
            case 114:
                return "设置未读的意见回复消息状态为已读";
            case 115:
                return "获取未读的厂商推送消息列表";
            case 116:
                return "设置未读的厂商推送消息状态为已读";
            case 117:
                return "获取所有未读消息的数量";
            case 119:
                return "设置未读的动态评论消息状态为已读-旧";
            // 121 to 132 cover daily check-in and its ranking, the health quiz and its ranking,
            // random PK opponents, PK battles and history, medals, and growth records.
            case 121:
                return "签到";
            case 122:
                return "签到信息列表";
            case 123:
                return "获取签到排行";
            case 124:
                return "获取健康问答题目";
            case 125:
                return "提交健康问答答题情况";
            case 126:
                return "获取健康问答排行";
            case 127:
                return "随机获取10个pk的人";
            case 128:
                return "发起pk";
            case 129:
                return "获取pk记录";
            case 130:
                return "获取勋章列表";
            case 131:
                return "领取勋章";
            case 132:
                return "获取成长值记录";
            // 151 to 153 fetch teaching videos and their label list, and add to a video's watch
            // count.
            case 151:
                return "获取教学视频";
            case 152:
                return "获取教学视频的标签列表";
            case 153:
                return "增加观看次数";
            // The club flags run from 161 to 191. Each feature has a query flag and a combined
            // add/delete/modify flag whose mode parameter picks the action; see getParams.
            case 161:
                return "俱乐部创建";
            case 162:
                return "俱乐部修改";
            case 163:
                return "俱乐部查找?";
            case 164:
                return "俱乐部推荐列表";
            case 165:
                return "俱乐部成员添加、删除、修改";
            case 166:
                return "俱乐部成员查询";
            case 167:
                return "俱乐部单个成员信息获取";
            case 168:
                return "俱乐部黑名单添加、删除、修改";
            case 169:
                return "俱乐部黑名单查询";
            case 170:
                return "俱乐部课程列表";
            case 171:
                return "俱乐部课程添加、删除、修改";
            case 172:
                return "俱乐部课程预约、取消";
            case 173:
                return "俱乐部课程人员列表获取";
            case 174:
                return "俱乐部获取我的课程列表";
            case 175:
                return "俱乐部活动列表";
            case 176:
                return "俱乐部活动添加、删除、修改";
            case 177:
                return "俱乐部活动参加、退出";
            case 178:
                return "俱乐部审核/未审核/过期活动列表获取";
            case 179:
                return "俱乐部活动标签查询";
            case 180:
                return "俱乐部活动人员列表获取";
            case 181:
                return "俱乐部获取我的活动列表";
            case 182:
                return "俱乐部体验劵添加/删除/修改";
            case 183:
                return "俱乐部体验劵领取";
            case 186:
                return "俱乐部申请加入";
            case 187:
                return "俱乐部审核表修改";
            case 188:
                return "俱乐部用户获取审核表";
            case 189:
                return "俱乐部排行榜（步数和骑行）";
            case 190:
                return "俱乐部模块的上传图片";
            case 191:
                return "用户是否加入指定俱乐部查询";
            // Health flags alternate save and fetch. Odd numbers from 211 to 221 save heart rate,
            // sleep, morning pulse, weight, steps and blood pressure, and the even number after
            // each fetches the same data.
            case 211:
                return "保存心率数据记录";
            case 212:
                return "获取心率数据记录";
            case 213:
                return "保存睡眠数据";
            case 214:
                return "查询睡眠数据";
            case 215:
                return "保存晨脉数据";
            case 216:
                return "获取晨脉数据";
            case 217:
                return "保存体重信息";
            case 218:
                return "获取体重信息";
            case 219:
                return "保存步数信息";
            case 220:
                return "获取步数信息";
            case 221:
                return "保存血压信息";
            case 222:
                return "获取血压信息";
            // 350 to 373 are the group flags: creating, joining, member management, search,
            // applications, notices and their comments, licence submission, activities, and group
            // rankings.
            case 350:
                return "创建团";
            case 351:
                return "申请加入团";
            case 352:
                return "团成员管理";
            case 353:
                return "获取团列表或查找团";
            case 354:
                return "获取团成员列表";
            case 355:
                return "获取团申请列表";
            case 356:
                return "处理团申请";
            case 357:
                return "修改团信息";
            case 358:
                return "上传图片-团";
            case 359:
                return "团公告增加和删除";
            case 360:
                return "获取团公告列表";
            case 361:
                return "获取团公告评论列表";
            case 362:
                return "发布或删除团公告评论";
            case 363:
                return "获取已加入的团列表";
            case 366:
                return "提交团申请";
            case 367:
                return "团活动增删改";
            case 368:
                return "团活动参加或退出";
            case 369:
                return "获取团活动列表";
            case 370:
                return "获取团活动参与人员列表";
            case 371:
                return "获取团排行列表";
            case 372:
                return "获取参加及参加过的团活动列表";
            case 373:
                return "获取一条团公告及一个团活动";
            // 400 to 412 are the newer dynamic endpoints: image upload, posting, deleting, single
            // and paged fetches, likes and their cancellation, two levels of comments, and the
            // user's own dynamics.
            case 400:
                return "上传图片-新动态";
            case 401:
                return "发布动态-新";
            case 402:
                return "删除动态";
            case 403:
                return "获取动态列表";
            case 404:
                return "根据动态ID获取动态信息";
            case 405:
                return "对动态进行点赞";
            case 406:
                return "取消对动态进行点赞";
            case 407:
                return "获取动态点赞用户列表";
            case 408:
                return "对动态进行评论-新";
            case 409:
                return "删除动态评论";
            case 410:
                return "获取动态1级评论列表";
            case 411:
                return "获取动态2级评论列表";
            case 412:
                return "获取我的动态列表";
            // Unlabelled flags break here instead of returning, so they reach the numeric fallback
            // after the switch.
            default:
                break;
        }
        // Concatenating with an empty string turns the int into its decimal text, so 184 becomes
        // "184".
        return urlFlag + "";
    }

    /**
     * Parses a raw JSON reply for the given flag into a Result. First the switch picks a precise
     * generic type, then the reply is parsed with it. If that parse throws, the reply is parsed
     * again as BaseResponse<String>, so a reply whose payload does not fit the expected bean still
     * gives the caller a Result. Flags that have no case return null at once, and nothing is
     * parsed.
     */
    @Override
    public Result createRequest(int urlFlag, String json) {
        // Logs the flag label and the whole raw reply at debug level before any parsing, so the
        // reply shows up in logs even when both parse attempts fail.
        Log.d(tag, "urlFlag=" + getFlagDescription(urlFlag) + " JSON=" + json);
        // Stays null until a case assigns it. It also stays null if building a TypeToken throws,
        // because the assignment never completes, and the reply is then parsed only by the String
        // fallback.
        Type jsonType = null;
        try {
            // Picks the wrapper and payload type for each flag. Each type is captured with an
            // anonymous TypeToken subclass, because Java erases generic arguments at runtime. Only
            // such a subclass lets Gson see that a payload is, say, List<SportRecord> rather than
            // a raw List. Cases are grouped by shared reply shape, and every group ends in break,
            // so the order of the groups carries no meaning.
            switch (urlFlag) {
                case 1:
                case 2:
                case 3:
                    // Registration, login and third-party registration all read the user's profile
                    // as UserInfo. 21 to 23 and 44 below reuse that bean, so a change to UserInfo
                    // affects every one of these replies.
                    jsonType = new TypeToken<BaseResponse<UserInfo>>() {}.getType();
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                    // The payload of these replies is read as plain text: SMS and e-mail code
                    // requests, image upload, and the two Bluetooth calls. Many later groups reuse
                    // the same BaseResponse<String> shape for calls whose reply holds no
                    // structured data.
                    jsonType = new TypeToken<BaseResponse<String>>() {}.getType();
                    break;
                case 7:
                    jsonType = new TypeToken<BaseResponse<AppVersionInfo>>() {}.getType();
                    break;
                case 10:
                    jsonType = new TypeToken<BaseResponse<FeedbackInfo>>() {}.getType();
                    break;
                case 21:
                case 22:
                case 23:
                    jsonType = new TypeToken<BaseResponse<UserInfo>>() {}.getType();
                    break;
                case 24:
                    // 24 is the only flag parsed into ListResponse rather than BaseResponse,
                    // although getParams builds the same userId, latitude and longitude parameters
                    // for 23 and 24. The two replies differ by wrapper, not by request.
                    jsonType = new TypeToken<ListResponse<UserInfo>>() {}.getType();
                    break;
                case 25:
                    // Fetching sport records (25) reads a list, while the two save calls, 26 and
                    // 27, read back one SportRecord.
                    jsonType = new TypeToken<BaseResponse<List<SportRecord>>>() {}.getType();
                    break;
                case 26:
                case 27:
                    jsonType = new TypeToken<BaseResponse<SportRecord>>() {}.getType();
                    break;
                case 28:
                    // 28 and 29 fetch the two versions of the exploits data, each with its own
                    // bean. Their requests differ too: getParams pages 28 by pageNum and pageSize
                    // and filters 29 by date and type.
                    jsonType = new TypeToken<BaseResponse<List<MilitaryExploits>>>() {
                    }.getType();
                    break;
                case 29:
                    jsonType = new TypeToken<BaseResponse<List<MilitaryExploitsNew>>>() {
                    }.getType();
                    break;
                // The two ranking flags use different item beans. 31 reads SimpleRankingInfo, and
                // 32 reads FindRankingInfo from the find package.
                case 31:
                    jsonType = new TypeToken<BaseResponse<List<SimpleRankingInfo>>>() {
                    }.getType();
                    break;
                case 32:
                    jsonType = new TypeToken<BaseResponse<List<FindRankingInfo>>>() {
                    }.getType();
                    break;
                // 42 and 45 come before 41 here, which does no harm since each group ends in
                // break. Both read a list of users: the friend list and the recommended friends.
                case 42:
                case 45:
                    jsonType = new TypeToken<BaseResponse<List<UserInfo>>>() {
                    }.getType();
                    break;
                case 41:
                case 46:
                case 47:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                case 44:
                    jsonType = new TypeToken<BaseResponse<UserInfo>>() {
                    }.getType();
                    break;
                // Accepting a friend request reads an AgreeAddFriend object. Deleting a friend and
                // sending or deleting a request (41, 46, 47) read only text.
                case 48:
                    jsonType = new TypeToken<BaseResponse<AgreeAddFriend>>() {
                    }.getType();
                    break;
                case 49:
                    jsonType = new TypeToken<BaseResponse<List<FriendRequest>>>() {
                    }.getType();
                    break;
                // The scene flags share beans between list and single-item replies: VRSceneInfo
                // for the list of 62 and the single scene of 64, TwoSceneInfo for the list of 63
                // and the single scene of 65.
                case 61:
                    jsonType = new TypeToken<BaseResponse<List<VRSceneType>>>() {
                    }.getType();
                    break;
                case 62:
                    jsonType = new TypeToken<BaseResponse<List<VRSceneInfo>>>() {
                    }.getType();
                    break;
                case 63:
                    jsonType = new TypeToken<BaseResponse<List<TwoSceneInfo>>>() {
                    }.getType();
                    break;
                case 64:
                    jsonType = new TypeToken<BaseResponse<VRSceneInfo>>() {
                    }.getType();
                    break;
                case 65:
                    jsonType = new TypeToken<BaseResponse<TwoSceneInfo>>() {
                    }.getType();
                    break;
                // The three level queries each have their own bean: GameOneInfo for 66,
                // GameTwoInfo for 67 and GameRowInfo for 68. Unlocking a level (69, 70) reads
                // text.
                case 66:
                    jsonType = new TypeToken<BaseResponse<List<GameOneInfo>>>() {
                    }.getType();
                    break;
                case 67:
                    jsonType = new TypeToken<BaseResponse<List<GameTwoInfo>>>() {
                    }.getType();
                    break;
                case 68:
                    jsonType = new TypeToken<BaseResponse<List<GameRowInfo>>>() {
                    }.getType();
                    break;
                case 69:
                case 70:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // The combined feed of 84 is parsed with DynamicOld. That bean is separate from
                // DynamicInfo, which the newer flags 403, 404 and 412 use.
                case 84:
                    jsonType = new TypeToken<BaseResponse<List<DynamicOld>>>() {
                    }.getType();
                    break;
                // Posting an article comment reads back one ArticleComment, and 88 reads a list of
                // the same bean, so any field change shows up in both replies.
                case 86:
                    jsonType = new TypeToken<BaseResponse<ArticleComment>>() {
                    }.getType();
                    break;
                case 88:
                    jsonType = new TypeToken<BaseResponse<List<ArticleComment>>>() {
                    }.getType();
                    break;
                case 89:
                case 91:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // Each unread message list has its own bean: NoReadDynamicMsgInfo for 111,
                // NoReadFeedbackMsgInfo for 113 and NoReadPushMsgInfo for 115. All the
                // mark-as-read calls read text.
                case 111:
                    jsonType = new TypeToken<BaseResponse<List<NoReadDynamicMsgInfo>>>() {
                    }.getType();
                    break;
                case 112:
                case 114:
                case 116:
                case 119:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                case 113:
                    jsonType = new TypeToken<BaseResponse<List<NoReadFeedbackMsgInfo>>>() {
                    }.getType();
                    break;
                case 115:
                    jsonType = new TypeToken<BaseResponse<List<NoReadPushMsgInfo>>>() {
                    }.getType();
                    break;
                // The unread count is one NoReadMsgCountInfo object, not a list. getParams sends
                // only the userId for it.
                case 117:
                    jsonType = new TypeToken<BaseResponse<NoReadMsgCountInfo>>() {
                    }.getType();
                    break;
                case 121:
                case 125:
                case 131:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // Check-in data for the year and month sent by getParams is read as one SignInfo
                // object. The check-in ranking of 123 is a list of SignlistInfo.
                case 122:
                    jsonType = new TypeToken<BaseResponse<SignInfo>>() {
                    }.getType();
                    break;
                case 123:
                    jsonType = new TypeToken<BaseResponse<List<SignlistInfo>>>() {
                    }.getType();
                    break;
                // Quiz questions (124) are read as a list of AskInfo. Submitting answers (125)
                // reads text, and the quiz ranking (126) reads AskInfoRankingInfo items.
                case 124:
                    jsonType = new TypeToken<BaseResponse<List<AskInfo>>>() {
                    }.getType();
                    break;
                case 126:
                    jsonType = new TypeToken<BaseResponse<List<AskInfoRankingInfo>>>() {
                    }.getType();
                    break;
                // Random opponents (127) are read as plain UserInfo items. Starting a PK (128)
                // reads one FatepkInfo, and the PK history of 129 is a list of the same bean.
                case 127:
                    jsonType = new TypeToken<BaseResponse<List<UserInfo>>>() {
                    }.getType();
                    break;
                case 128:
                    jsonType = new TypeToken<BaseResponse<FatepkInfo>>() {
                    }.getType();
                    break;
                case 129:
                    jsonType = new TypeToken<BaseResponse<List<FatepkInfo>>>() {
                    }.getType();
                    break;
                // Medals (130) are read as a list, claiming a medal (131) reads text, and growth
                // records (132) read GrowthRecordInfo items.
                case 130:
                    jsonType = new TypeToken<BaseResponse<List<MedalInfo>>>() {
                    }.getType();
                    break;
                case 132:
                    jsonType = new TypeToken<BaseResponse<List<GrowthRecordInfo>>>() {
                    }.getType();
                    break;
                // Teaching videos are read as TrainCourseInfo items. Their labels (152) are a bare
                // list of strings, so no bean is involved, and adding a watch (153) reads text.
                case 151:
                    jsonType = new TypeToken<BaseResponse<List<TrainCourseInfo>>>() {
                    }.getType();
                    break;
                case 152:
                    jsonType = new TypeToken<BaseResponse<List<String>>>() {
                    }.getType();
                    break;
                case 153:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // Every club create, modify and operate call reads text. That covers club create
                // and edit, member, blacklist, course, activity and ticket operations, course
                // booking, activity joining, ticket claiming, the application to join, and image
                // upload.
                case 161:
                case 162:
                case 165:
                case 168:
                case 171:
                case 172:
                case 176:
                case 177:
                case 182:
                case 183:
                case 186:
                case 190:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // The club search (163) and the recommended list (164) both read ClubInfo lists.
                case 163:
                case 164:
                    jsonType = new TypeToken<BaseResponse<List<ClubInfo>>>() {
                    }.getType();
                    break;
                // Even the single-member lookup of 167 is read as a list of ClubMember, the same
                // shape as the member query of 166.
                case 166:
                case 167:
                    jsonType = new TypeToken<BaseResponse<List<ClubMember>>>() {
                    }.getType();
                    break;
                case 169:
                    jsonType = new TypeToken<BaseResponse<List<ClubBlackUserInfo>>>() {
                    }.getType();
                    break;
                // Course lists for a club (170) and the user's own courses (174) both use
                // ClubCourseInfo.
                case 170:
                case 174:
                    jsonType = new TypeToken<BaseResponse<List<ClubCourseInfo>>>() {
                    }.getType();
                    break;
                // Participants of a course (173) and of an activity (180) are read as plain
                // UserInfo items.
                case 173:
                case 180:
                    jsonType = new TypeToken<BaseResponse<List<UserInfo>>>() {
                    }.getType();
                    break;
                // Activity lists by club (175), by review state (178) and the user's own
                // activities (181) all use ClubPartyInfo.
                case 175:
                case 178:
                case 181:
                    jsonType = new TypeToken<BaseResponse<List<ClubPartyInfo>>>() {
                    }.getType();
                    break;
                case 179:
                    jsonType = new TypeToken<BaseResponse<List<ClubPartyLabel>>>() {
                    }.getType();
                    break;

                case 189:
                    jsonType = new TypeToken<BaseResponse<List<ClubRankingInfo>>>() {
                    }.getType();
                    break;

                // The review-table update (187) reads the same ClubExamineInfo list as the
                // review-table fetch (188), not text.
                case 187:
                case 188:
                    jsonType = new TypeToken<BaseResponse<List<ClubExamineInfo>>>() {
                    }.getType();
                    break;

                // The membership check for one club reads a single ClubJoinInfo.
                case 191:
                    jsonType = new TypeToken<BaseResponse<ClubJoinInfo>>() {
                    }.getType();
                    break;

                // The heart rate, sleep, morning pulse and step saves read only text. The weight
                // save (217) and the blood pressure save (221) are not in this group; they read
                // structured payloads further down.
                case 211:
                case 213:
                case 215:
                case 219:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // Each health fetch has its own bean list: HeartRateInfo, HttpSleepInfo,
                // MorningPulseInfo and, at 220, HttpStepInfo.
                case 212:
                    jsonType = new TypeToken<BaseResponse<List<HeartRateInfo>>>() {
                    }.getType();
                    break;
                case 214:
                    jsonType = new TypeToken<BaseResponse<List<HttpSleepInfo>>>() {
                    }.getType();
                    break;
                case 216:
                    jsonType = new TypeToken<BaseResponse<List<MorningPulseInfo>>>() {
                    }.getType();
                    break;
                // Saving weight (217) and fetching it (218) both read a list of WeightInfo.
                case 217:
                case 218:
                    jsonType = new TypeToken<BaseResponse<List<WeightInfo>>>() {
                    }.getType();
                    break;
                case 220:
                    jsonType = new TypeToken<BaseResponse<List<HttpStepInfo>>>() {
                    }.getType();
                    break;
                // Saving blood pressure reads back one BloodPressureInfo, while 222 reads a page
                // of them as a list.
                case 221:
                    jsonType = new TypeToken<BaseResponse<BloodPressureInfo>>() {
                    }.getType();
                    break;
                case 222:
                    jsonType = new TypeToken<BaseResponse<List<BloodPressureInfo>>>() {
                    }.getType();
                    break;
                // Group joining, member management, application handling, image upload, notice and
                // comment changes, licence submission, and activity edit and join all read text.
                case 351:
                case 352:
                case 356:
                case 358:
                case 359:
                case 362:
                case 366:
                case 367:
                case 368:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // Group search (353) and the joined-group list (363) read GroupInfo lists.
                // Creating (350) and modifying (357) read back one GroupInfo.
                case 353:
                case 363:
                    jsonType = new TypeToken<BaseResponse<List<GroupInfo>>>() {
                    }.getType();
                    break;
                case 350:
                case 357:
                    jsonType = new TypeToken<BaseResponse<GroupInfo>>() {
                    }.getType();
                    break;
                // Group members and pending applications each have their own bean list.
                case 354:
                    jsonType = new TypeToken<BaseResponse<List<GroupMember>>>() {
                    }.getType();
                    break;
                case 355:
                    jsonType = new TypeToken<BaseResponse<List<GroupApply>>>() {
                    }.getType();
                    break;
                // Notices (360) and notice comments (361) have separate bean lists. Posting a
                // comment (362) reads text.
                case 360:
                    jsonType = new TypeToken<BaseResponse<List<GroupPlacard>>>() {
                    }.getType();
                    break;
                case 361:
                    jsonType = new TypeToken<BaseResponse<List<GroupPlacardComment>>>() {
                    }.getType();
                    break;
                // The activity list of a group (369) and the user's own group activities (372)
                // share GroupParty.
                case 369:
                case 372:
                    jsonType = new TypeToken<BaseResponse<List<GroupParty>>>() {
                    }.getType();
                    break;
                // Activity participants are plain UserInfo items. The group ranking of 371 uses
                // RankingInfo from the top-level bean package, not a group bean.
                case 370:
                    jsonType = new TypeToken<BaseResponse<List<UserInfo>>>() {
                    }.getType();
                    break;
                case 371:
                    jsonType = new TypeToken<BaseResponse<List<RankingInfo>>>() {
                    }.getType();
                    break;
                // 373 reads one combined object holding a notice and an activity, as its label
                // says.
                case 373:
                    jsonType = new TypeToken<BaseResponse<GroupPlacardAndParty>>() {
                    }.getType();
                    break;
                // For the newer dynamics, image upload, posting, deleting, cancelling a like and
                // deleting a comment all read text.
                case 400:
                case 401:
                case 402:
                case 406:
                case 409:
                    jsonType = new TypeToken<BaseResponse<String>>() {
                    }.getType();
                    break;
                // The paged feed (403) and the user's own dynamics (412) share DynamicInfo, and
                // 404 reads a single DynamicInfo.
                case 403:
                case 412:
                    jsonType = new TypeToken<BaseResponse<List<DynamicInfo>>>() {
                    }.getType();
                    break;
                case 404:
                    jsonType = new TypeToken<BaseResponse<DynamicInfo>>() {
                    }.getType();
                    break;
                // Liking reads one ClickLikeInfo, and 407 lists the likers with the same bean.
                // Cancelling a like (406) reads text only.
                case 405:
                    jsonType = new TypeToken<BaseResponse<ClickLikeInfo>>() {
                    }.getType();
                    break;
                case 407:
                    jsonType = new TypeToken<BaseResponse<List<ClickLikeInfo>>>() {
                    }.getType();
                    break;
                // Posting a comment reads back the created CommentInfo. The first-level (410) and
                // second-level (411) comment lists use the same bean.
                case 408:
                    jsonType = new TypeToken<BaseResponse<CommentInfo>>() {
                    }.getType();
                    break;
                case 410:
                case 411:
                    jsonType = new TypeToken<BaseResponse<List<CommentInfo>>>() {}.getType();
                    break;
                // Unknown flags return null here and skip the fallback below, so callers get null
                // instead of a String-typed Result.
                default:
                    return null;
            }
        } catch (Exception ignored) {
        }
        // Tries the precise type first. Any exception from fromJson or from the cast is swallowed,
        // and the code goes on to a second parse with BaseResponse<String>. That second parse is
        // not wrapped in a try, so its exceptions reach the caller.
        if (jsonType != null) {
            try {
                // fromJson is inherited from ApiProvider. If the object it builds is not a Result,
                // the cast throws ClassCastException inside this try, and that also leads to the
                // String fallback.
                return (Result) fromJson(json, jsonType);
            } catch (Exception ignored) {
            }
        }
        // Fall back to a plain string payload when the typed parse fails
        return (Result) fromJson(json, new TypeToken<BaseResponse<String>>() {}.getType());
    }

    /**
     * Returns the endpoint for a flag and logs it at info level together with the flag label.
     * Unknown flags return an empty string and are still logged. Each address ends in a
     * controller!method.action path, with a query that repeats the method name in the action
     * parameter and carries a fixed vcode value.
     */
    @Override
    public String getUrl(int urlFlag) {
        // Starts empty so that a flag with no case comes back as "" rather than null.
        String url = "";
        // Three query styles appear: app=api for most calls, appPhaseII=appPhaseII for version and
        // health calls, and appPhaseII=Club for most club calls. The group calls from 350 to 363
        // put app=api last instead of first. Copy the style of a neighbouring flag when adding an
        // endpoint.
        switch (urlFlag) {
            case 1:
                url = "https://www.vrsport.example/vrbicycle/app!register.action?app=api&action=register&vcode=YOUR_VCODE";
                break;
            case 2:
                url = "https://www.vrsport.example/vrbicycle/app!login.action?app=api&action=login&vcode=YOUR_VCODE";
                break;
            case 3:
                url = "http://www.vrsport.example/vrbicycle/app!thirdRegister.action?app=api&action=thirdRegister&vcode=YOUR_VCODE";
                break;
            case 4:
                url = "http://www.vrsport.example/vrbicycle/app!smsVerification.action?app=api&action=smsVerification&vcode=YOUR_VCODE";
                break;
            case 5:
                url = "http://www.vrsport.example/vrbicycle/app!mailboxVerification.action?app=api&action=mailboxVerification&vcode=YOUR_VCODE";
                break;
            case 6:
                url = "http://www.vrsport.example/vrbicycle/app!uploadImg.action?app=api&action=uploadImg&vcode=YOUR_VCODE";
                break;
            case 7:
                // The version check goes to the appPhaseII controller with the appPhaseII query
                // style, while the other flags from 1 to 10 use app.
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getVersionNumber.action?appPhaseII=appPhaseII&action=getVersionNumber&vcode=YOUR_VCODE";
                break;
            case 8:
                url = "http://www.vrsport.example/vrbicycle/app!blueRecord.action?app=api&action=blueRecord&vcode=YOUR_VCODE";
                break;
            case 9:
                url = "http://www.vrsport.example/vrbicycle/app!checkBlue.action?app=api&action=checkBlue&vcode=YOUR_VCODE";
                break;
            case 10:
                url = "http://www.vrsport.example/vrbicycle/app!feedback.action?app=api&action=feedback&vcode=YOUR_VCODE";
                break;

            case 21:
                url = "https://www.vrsport.example/vrbicycle/app!modify.action?app=api&action=modify&vcode=YOUR_VCODE";
                break;
            case 22:
                url = "http://www.vrsport.example/vrbicycle/app!userMsg.action?app=api&action=userMsg&vcode=YOUR_VCODE";
                break;
            case 23:
                url = "http://www.vrsport.example/vrbicycle/center!personalInformation.action?app=api&action=personalInformation&vcode=YOUR_VCODE";
                break;
            case 24:
                url = "http://www.vrsport.example/vrbicycle/dynamic!personalInfo.action?app=api&action=personalInfo&vcode=YOUR_VCODE";
                break;
            case 25:
                url = "http://www.vrsport.example/vrbicycle/app!getDayOfRecord.action?app=api&action=getDayOfRecord&vcode=YOUR_VCODE";
                break;
            case 26:
                url = "http://www.vrsport.example/vrbicycle/app!saveOfflineRecord.action?app=api&action=saveOfflineRecord&vcode=YOUR_VCODE";
                break;
            case 27:
                url = "http://www.vrsport.example/vrbicycle/app!saveOnceRecord.action?app=api&action=saveOnceRecord&vcode=YOUR_VCODE";
                break;
            case 28:
                url = "http://www.vrsport.example/vrbicycle/center!myRecord.action?app=api&action=myRecord&vcode=YOUR_VCODE";
                break;
            case 29:
                url = "http://www.vrsport.example/vrbicycle/center!myRecordInfo.action?app=api&action=myRecordInfo&vcode=YOUR_VCODE";
                break;
            case 31:
                url = "http://www.vrsport.example/vrbicycle/center!userDisRanking.action?app=api&action=userDisRanking&vcode=YOUR_VCODE";
                break;
            case 32:
                url = "http://www.vrsport.example/vrbicycle/app!getAthleticRecord.action?app=api&action=getAthleticRecord&vcode=YOUR_VCODE";
                break;
            case 41:
                url = "http://www.vrsport.example/vrbicycle/app!deleteFriend.action?app=api&action=deleteFriend&vcode=YOUR_VCODE";
                break;
            case 42:
                url = "http://www.vrsport.example/vrbicycle/app!queryFriend.action?app=api&action=queryFriend&vcode=YOUR_VCODE";
                break;
            case 44:
                url = "http://www.vrsport.example/vrbicycle/app!queryByPhone.action?app=api&action=queryByPhone&vcode=YOUR_VCODE";
                break;
            case 45:
                url = "http://www.vrsport.example/vrbicycle/app!getRecommendFriends.action?app=api&action=getRecommendFriends&vcode=YOUR_VCODE";
                break;
            case 46:
                url = "http://www.vrsport.example/vrbicycle/app!saveFriendRequest.action?app=api&action=saveFriendRequest&vcode=YOUR_VCODE";
                break;
            case 47:
                url = "http://www.vrsport.example/vrbicycle/app!deleteRequest.action?app=api&action=deleteRequest&vcode=YOUR_VCODE";
                break;
            case 48:
                url = "http://www.vrsport.example/vrbicycle/app!addFriend.action?app=api&action=addFriend&vcode=YOUR_VCODE";
                break;
            case 49:
                url = "http://www.vrsport.example/vrbicycle/app!getFriendRequest.action?app=api&action=getFriendRequest&vcode=YOUR_VCODE";
                break;
            case 61:
                url = "http://www.vrsport.example/vrbicycle/app!getVrType.action?app=api&action=getVrType&vcode=YOUR_VCODE";
                break;
            case 62:
                url = "http://www.vrsport.example/vrbicycle/app!typeVrScenes.action?app=api&action=typeVrScenes&vcode=YOUR_VCODE";
                break;
            case 63:
                url = "http://www.vrsport.example/vrbicycle/app!heatTwoScenes.action?app=api&action=heatTwoScenes&vcode=YOUR_VCODE";
                break;
            case 64:
                url = "http://www.vrsport.example/vrbicycle/app!query.action?app=api&action=query&vcode=YOUR_VCODE";
                break;
            case 65:
                url = "http://www.vrsport.example/vrbicycle/app!queryTwoScenes.action?app=api&action=queryTwoScenes&vcode=YOUR_VCODE";
                break;
            case 66:
                url = "http://www.vrsport.example/vrbicycle/app!queryUserGame.action?app=api&action=queryUserGame&vcode=YOUR_VCODE";
                break;
            case 67:
                url = "http://www.vrsport.example/vrbicycle/app!queryUserGoldGame.action?app=api&action=queryUserGoldGame&vcode=YOUR_VCODE";
                break;
            case 68:
                // Rowing levels use the appPhaseII controller but keep the app=api query of the
                // other game flags.
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!queryVrRowGame.action?app=api&action=queryVrRowGame&vcode=YOUR_VCODE";
                break;
            case 69:
                url = "http://www.vrsport.example/vrbicycle/app!updateUserGame.action?app=api&action=updateUserGame&vcode=YOUR_VCODE";
                break;
            case 70:
                url = "http://www.vrsport.example/vrbicycle/app!updateUserGoldGame.action?app=api&action=updateUserGoldGame&vcode=YOUR_VCODE";
                break;
            // The cases from here on are not in numeric order; 84, 86, 91 and 119 come later. Only
            // the flag value matters, because every case ends in break.
            case 88:
                url = "http://www.vrsport.example/vrbicycle/app!getThemeComments.action?app=api&action=getThemeComments&vcode=YOUR_VCODE";
                break;
            case 89:
                url = "http://www.vrsport.example/vrbicycle/app!clickLike.action?app=api&action=clickLike&vcode=YOUR_VCODE";
                break;
            case 111:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicForwardNewsList.action?app=api&action=dynamicForwardNewsList&vcode=YOUR_VCODE";
                break;
            case 112:
                url = "http://www.vrsport.example/vrbicycle/dynamic!modifydynamicForwardNews.action?app=api&action=modifydynamicForwardNews&vcode=YOUR_VCODE";
                break;
            case 113:
                url = "http://www.vrsport.example/vrbicycle/center!getUnreadReplyMsgs.action?app=api&action=getUnreadReplyMsgs&vcode=YOUR_VCODE";
                break;
            case 114:
                url = "http://www.vrsport.example/vrbicycle/center!modifyReplyMsgStatu.action?app=api&action=modifyReplyMsgStatu&vcode=YOUR_VCODE";
                break;
            case 115:
                url = "http://www.vrsport.example/vrbicycle/cmsAction!getCMSPushMsgList.action?app=api&action=getCMSPushMsgList&vcode=YOUR_VCODE";
                break;
            case 116:
                url = "http://www.vrsport.example/vrbicycle/cmsAction!pushMsgReview.action?app=api&action=pushMsgReview&vcode=YOUR_VCODE";
                break;
            case 117:
                url = "http://www.vrsport.example/vrbicycle/center!getAllUnreadMsg.action?app=api&action=getAllUnreadMsg&vcode=YOUR_VCODE";
                break;
            case 121:
                url = "http://www.vrsport.example/vrbicycle/check!checkIn.action?app=api&action=checkIn&vcode=YOUR_VCODE";
                break;
            case 122:
                url = "http://www.vrsport.example/vrbicycle/check!getCheckedList.action?app=api&action=getCheckedList&vcode=YOUR_VCODE";
                break;
            case 123:
                url = "http://www.vrsport.example/vrbicycle/check!getCheckedRankList.action?app=api&action=getCheckedRankList&vcode=YOUR_VCODE";
                break;
            case 124:
                url = "http://www.vrsport.example/vrbicycle/ask!getAskList.action?app=api&action=getAskList&vcode=YOUR_VCODE";
                break;
            case 125:
                url = "http://www.vrsport.example/vrbicycle/ask!submitAsk.action?app=api&action=submitAsk&vcode=YOUR_VCODE";
                break;
            case 126:
                url = "http://www.vrsport.example/vrbicycle/ask!getAskRankList.action?app=api&action=getAskRankList&vcode=YOUR_VCODE";
                break;
            case 127:
                url = "http://www.vrsport.example/vrbicycle/pk!getPkUserList.action?app=api&action=getPkUserList&vcode=YOUR_VCODE";
                break;
            case 128:
                url = "http://www.vrsport.example/vrbicycle/pk!fateBattle.action?app=api&action=fateBattle&vcode=YOUR_VCODE";
                break;
            case 129:
                url = "http://www.vrsport.example/vrbicycle/pk!getBattleList.action?app=api&action=getBattleList&vcode=YOUR_VCODE";
                break;
            case 130:
                url = "http://www.vrsport.example/vrbicycle/medal!getMedalList.action?app=api&action=getMedalList&vcode=YOUR_VCODE";
                break;
            case 131:
                url = "http://www.vrsport.example/vrbicycle/medal!receiveMedal.action?app=api&action=receiveMedal&vcode=YOUR_VCODE";
                break;
            case 132:
                url = "http://www.vrsport.example/vrbicycle/incomeRecord!getIncomeRecord.action?app=api&action=getIncomeRecord&vcode=YOUR_VCODE";
                break;
            case 151:
                url = "http://www.vrsport.example/vrbicycle/center!getTutorialVideoList.action?app=api&action=getTutorialVideoList&vcode=YOUR_VCODE";
                break;
            case 152:
                url = "http://www.vrsport.example/vrbicycle/center!getTutorialVideoLabelType.action?app=api&action=getTutorialVideoLabelType&vcode=YOUR_VCODE";
                break;
            case 153:
                url = "http://www.vrsport.example/vrbicycle/center!addTimesWatched.action?app=api&action=addTimesWatched&vcode=YOUR_VCODE";
                break;
            // The older feed flags 84 and 86 are placed here, after the video flags, and share the
            // app controller with 88 and 89.
            case 84:
                url = "http://www.vrsport.example/vrbicycle/app!getAllCommunity.action?app=api&action=getAllCommunity&vcode=YOUR_VCODE";
                break;
            case 86:
                url = "http://www.vrsport.example/vrbicycle/app!addThemeComment.action?app=api&action=addThemeComment&vcode=YOUR_VCODE";
                break;
            case 91:
                url = "http://www.vrsport.example/vrbicycle/app!ThemeContext.action?app=api";
                break;
            case 119:
                url = "http://www.vrsport.example/vrbicycle/center!modifyMsgStatu.action?app=api&action=modifyMsgStatu&vcode=YOUR_VCODE";
                break;
            case 400:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicUploadImg.action?app=api&action=dynamicUploadImg&vcode=YOUR_VCODE";
                break;
            case 401:
                url = "http://www.vrsport.example/vrbicycle/dynamic!releaseDynamicInfo.action?app=api&action=releaseDynamicInfo&vcode=YOUR_VCODE";
                break;
            case 402:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicInfoDelete.action?app=api&action=dynamicInfoDelete&vcode=YOUR_VCODE";
                break;
            case 403:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicInfoList.action?app=api&action=dynamicInfoList&vcode=YOUR_VCODE";
                break;
            case 404:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicInfoForId.action?app=api&action=dynamicInfoForId&vcode=YOUR_VCODE";
                break;
            case 405:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicUpvote.action?app=api&action=dynamicUpvote&vcode=YOUR_VCODE";
                break;
            case 406:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicUpvoteCancel.action?app=api&action=dynamicUpvoteCancel&vcode=YOUR_VCODE";
                break;
            case 407:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicUpvoteList.action?app=api&action=dynamicUpvoteList&vcode=YOUR_VCODE";
                break;
            case 408:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicReview.action?app=api&action=dynamicReview&vcode=YOUR_VCODE";
                break;
            case 409:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicReviewCancel.action?app=api&action=dynamicReviewCancel&vcode=YOUR_VCODE";
                break;
            case 410:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicReviewList.action?app=api&action=dynamicReviewList&vcode=YOUR_VCODE";
                break;
            case 411:
                url = "http://www.vrsport.example/vrbicycle/dynamic!dynamicReviewLowList.action?app=api&action=dynamicReviewLowList&vcode=YOUR_VCODE";
                break;
            case 412:
                url = "http://www.vrsport.example/vrbicycle/dynamic!myDynamicInfo.action?app=api&action=myDynamicInfo&vcode=YOUR_VCODE";
                break;
            // The club cases span two controllers. perClub handles creation, edits, blacklist,
            // course and activity operations, review updates and image upload; pubClub handles
            // lists, lookups, joining and applications.
            case 161:
                url = "http://www.vrsport.example/vrbicycle/perClub!creatClub.action?perClub!createClub.action?appPhaseII=Club&action=createClub&vcode=YOUR_VCODE";
                break;
            case 162:
                url = "http://www.vrsport.example/vrbicycle/perClub!updateClub.action?appPhaseII=Club&action=updateClub&vcode=YOUR_VCODE";
                break;
            case 163:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubList.action?appPhaseII=Club&action=getClubList&vcode=YOUR_VCODE";
                break;
            case 164:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubRecomList.action?appPhaseII=Club&action=getClubRecomList&vcode=YOUR_VCODE";
                break;
            case 165:
                url = "http://www.vrsport.example/vrbicycle/perClub!operateClubUser.action?appPhaseII=Club&action=operateClubUser&vcode=YOUR_VCODE";
                break;
            case 166:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getUserRoleList.action?appPhaseII=Club&action=getUserRoleList&vcode=YOUR_VCODE";
                break;
            case 167:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getOneClubUserById.action?appPhaseII=Club&action=getOneClubUserById&vcode=YOUR_VCODE";
                break;
            case 168:
                url = "http://www.vrsport.example/vrbicycle/perClub!operateClubBlackList.action?appPhaseII=Club&action=operateClubBlackList&vcode=YOUR_VCODE";
                break;
            case 169:
                url = "http://www.vrsport.example/vrbicycle/perClub!getBlackList.action?appPhaseII=Club&action=getBlackList&vcode=YOUR_VCODE";
                break;
            case 170:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubCourseList.action?appPhaseII=Club&action=getClubCourseList&vcode=YOUR_VCODE";
                break;
            case 171:
                url = "http://www.vrsport.example/vrbicycle/perClub!operateClubCourse.action?appPhaseII=Club&action=operateClubCourse&vcode=YOUR_VCODE";
                break;
            case 172:
                url = "http://www.vrsport.example/vrbicycle/pubClub!joinClubCourse.action?appPhaseII=Club&action=joinClubCourse&vcode=YOUR_VCODE";
                break;
            case 173:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getCourseUserList.action?appPhaseII=Club&action=getCourseUserList&vcode=YOUR_VCODE";
                break;
            case 174:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getMyClubCourseList.action?appPhaseII=Club&action=getMyClubCourseList&vcode=YOUR_VCODE";
                break;
            case 175:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubActivityList.action?appPhaseII=Club&action=getClubActivityList&vcode=YOUR_VCODE";
                break;
            case 176:
                url = "http://www.vrsport.example/vrbicycle/perClub!operateClubActivity.action?appPhaseII=Club&action=operateClubActivity&vcode=YOUR_VCODE";
                break;
            case 177:
                url = "http://www.vrsport.example/vrbicycle/pubClub!joinClubActivity.action?appPhaseII=Club&action=joinClubActivity&vcode=YOUR_VCODE";
                break;
            case 178:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getMyClubActivityList.action?appPhaseII=Club&action=getMyClubActivityList&vcode=YOUR_VCODE";
                break;
            case 179:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubActivityLabelList.action?appPhaseII=Club&action=getClubActivityLabelList&vcode=YOUR_VCODE";
                break;
            case 180:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getActivityUserList.action?appPhaseII=Club&action=getActivityUserList&vcode=YOUR_VCODE";
                break;
            case 181:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getAllMyClubActivityList.action?appPhaseII=Club&action=getAllMyClubActivityList&vcode=YOUR_VCODE";
                break;
            case 182:
                url = "http://www.vrsport.example/vrbicycle/perClub!perClub!operateClubEv.action?appPhaseII=Club&action=operateClubEv&vcode=YOUR_VCODE";
                break;
            case 183:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubEv.action?appPhaseII=Club&action=getClubEv&vcode=YOUR_VCODE";
                break;
            case 186:
                url = "http://www.vrsport.example/vrbicycle/pubClub!applyForClub.action?appPhaseII=Club&action=applyForClub&vcode=YOUR_VCODE";
                break;
            case 187:
                url = "http://www.vrsport.example/vrbicycle/perClub!updateClubReview.action?appPhaseII=Club&action=updateClubReview&vcode=YOUR_VCODE";
                break;
            case 188:
                url = "http://www.vrsport.example/vrbicycle/pubClub!getClubReviewList.action?appPhaseII=Club&action=getClubReviewList&vcode=YOUR_VCODE";
                break;
            case 189:
                // The club ranking uses its own clubRanking controller and the app=api query style
                // rather than appPhaseII=Club.
                url = "http://www.vrsport.example/vrbicycle/clubRanking!clubRanking.action?app=api&action=clubRanking&vcode=YOUR_VCODE";
                break;
            case 190:
                url = "http://www.vrsport.example/vrbicycle/perClub!uploadImg.action?appPhaseII=Club&action=uploadImg&vcode=YOUR_VCODE";
                break;
            case 191:
                url = "http://www.vrsport.example/vrbicycle/pubClub!checkClubHasJoin.action?appPhaseII=Club&action=checkClubHasJoin&vcode=YOUR_VCODE";
                break;
            // The health endpoints all live on the appPhaseII controller, with one add and one get
            // method per data kind, in the same save-then-fetch order as the flags.
            case 211:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!addHeartRate.action?appPhaseII=appPhaseII&action=addHeartRate&vcode=YOUR_VCODE";
                break;
            case 212:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getHeartDate.action?appPhaseII=appPhaseII&action=getHeartDate&vcode=YOUR_VCODE";
                break;
            case 213:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!addUserSleepData.action?appPhaseII=appPhaseII&action=addUserSleepData&vcode=YOUR_VCODE";
                break;
            case 214:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getUserSleep.action?appPhaseII=appPhaseII&action=getUserSleep&vcode=YOUR_VCODE";
                break;
            case 215:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!addMorningVeinsData.action?appPhaseII=appPhaseII&action=addMorningVeinsData&vcode=YOUR_VCODE";
                break;
            case 216:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getMorningVeins.action?appPhaseII=appPhaseII&action=getMorningVeins&vcode=YOUR_VCODE";
                break;
            case 217:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!addWeightData.action?appPhaseII=appPhaseII&action=addWeightData&vcode=YOUR_VCODE";
                break;
            case 218:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getBodyWeight.action?appPhaseII=appPhaseII&action=getBodyWeight&vcode=YOUR_VCODE";
                break;
            case 219:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!addUserStep.action?appPhaseII=appPhaseII&action=addUserStep&vcode=YOUR_VCODE";
                break;
            case 220:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getUserStep.action?appPhaseII=appPhaseII&action=getUserStep&vcode=YOUR_VCODE";
                break;
            case 221:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!addBloodDate.action?appPhaseII=appPhaseII&action=addBloodDate&vcode=YOUR_VCODE";
                break;
            case 222:
                url = "http://www.vrsport.example/vrbicycle/appPhaseII!getBloodData.action?appPhaseII=appPhaseII&action=getBloodData&vcode=YOUR_VCODE";
                break;
            case 350:
                // Group calls from 350 to 363 order the query as action, vcode, app. The cases
                // from 366 on use app, action, vcode like most other flags.
                url = "http://www.vrsport.example/vrbicycle/group!createGroup.action?action=createGroup&vcode=YOUR_VCODE&app=api";
                break;
            case 351:
                url = "http://www.vrsport.example/vrbicycle/group!joinGroup.action?action=joinGroup&vcode=YOUR_VCODE&app=api";
                break;
            case 352:
                url = "http://www.vrsport.example/vrbicycle/group!operaGroupUser.action?action=operaGroupUser&vcode=YOUR_VCODE&app=api";
                break;
            case 353:
                url = "http://www.vrsport.example/vrbicycle/group!getGroupList.action?action=getGroupList&vcode=YOUR_VCODE&app=api";
                break;
            case 354:
                url = "http://www.vrsport.example/vrbicycle/group!getUserRoleList.action?action=getUserRoleList&vcode=YOUR_VCODE&app=api";
                break;
            case 355:
                url = "http://www.vrsport.example/vrbicycle/group!getUserReviewList.action?action=getUserReviewList&vcode=YOUR_VCODE&app=api";
                break;
            case 356:
                url = "http://www.vrsport.example/vrbicycle/group!operaGroupReview.action?action=operaGroupReview&vcode=YOUR_VCODE&app=api";
                break;
            case 357:
                url = "http://www.vrsport.example/vrbicycle/group!operaGroup.action?action=operaGroup&vcode=YOUR_VCODE&app=api";
                break;
            case 358:
                url = "http://www.vrsport.example/vrbicycle/group!uploadImgGroup.action?action=uploadImgGroup&vcode=YOUR_VCODE&app=api";
                break;
            case 359:
                url = "http://www.vrsport.example/vrbicycle/group!addOrDelPlacard.action?action=addOrDelPlacard&vcode=YOUR_VCODE&app=api";
                break;
            case 360:
                url = "http://www.vrsport.example/vrbicycle/group!placardList.action?action=placardList&vcode=YOUR_VCODE&app=api";
                break;
            case 361:
                url = "http://www.vrsport.example/vrbicycle/group!getPlacardComments.action?action=getPlacardComments&vcode=YOUR_VCODE&app=api";
                break;
            case 362:
                url = "http://www.vrsport.example/vrbicycle/group!addOrDelComment.action?action=addOrDelComment&vcode=YOUR_VCODE&app=api";
                break;
            case 363:
                url = "http://www.vrsport.example/vrbicycle/group!getMyGroups.action?action=getMyGroups&vcode=YOUR_VCODE&app=api";
                break;
            case 366:
                url = "http://www.vrsport.example/vrbicycle/group!submitLicense.action?app=api&action=submitLicense&vcode=YOUR_VCODE";
                break;
            case 367:
                url = "http://www.vrsport.example/vrbicycle/group!operateGroupActivity.action?app=api&action=operateGroupActivity&vcode=YOUR_VCODE";
                break;
            case 368:
                url = "http://www.vrsport.example/vrbicycle/group!joinGroupActivity.action?app=api&action=joinGroupActivity&vcode=YOUR_VCODE";
                break;
            case 369:
                url = "http://www.vrsport.example/vrbicycle/group!getGroupActivityList.action?app=api&action=getGroupActivityList&vcode=YOUR_VCODE";
                break;
            case 370:
                url = "http://www.vrsport.example/vrbicycle/group!getGroupActivityUserList.action?app=api&action=getGroupActivityUserList&vcode=YOUR_VCODE";
                break;
            case 371:
                // The group ranking is served by a runSensor controller rather than the group
                // controller used by every other flag from 350 to 373.
                url = "http://www.vrsport.example/vrbicycle/runSensor!groupTypeRank.action?app=api&action=groupTypeRank&vcode=YOUR_VCODE";
                break;
            case 372:
                url = "http://www.vrsport.example/vrbicycle/group!getUserGroupActivityList.action?app=api&action=getUserGroupActivityList&vcode=YOUR_VCODE";
                break;
            case 373:
                url = "http://www.vrsport.example/vrbicycle/group!getGroupMsg.action?app=api&action=getGroupMsg&vcode=YOUR_VCODE";
                break;
            // Flags with no case leave url as "", and that empty value is what gets logged and
            // returned.
            default:
                break;
        }
        // Logged at info level, which is higher than the debug-level reply log in createRequest.
        Log.i(tag, "urlFlag=" + getFlagDescription(urlFlag) + " url=" + url);
        return url;
    }

    /**
     * Builds the request parameters for a flag from a positional argument list. Each case reads
     * args by index in a fixed order and stores each value under the server's field name, so
     * callers must pass arguments in exactly that order. A list that is too short makes args.get
     * throw IndexOutOfBoundsException, and extra trailing entries are ignored except for flag 10.
     */
    @Override
    public LinkedHashMap getParams(int urlFlag, List<Object> args) {
        // LinkedHashMap keeps insertion order, so parameters come out in the order they are put
        // below. Every value goes through toStringSafe, inherited from ApiProvider, before it is
        // stored.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Flags that share a case need the same argument layout. Flags with no case fall to the
        // default and yield an empty map.
        switch (urlFlag) {
            case 1:
                // Registration takes nine arguments, with the mailbox at index 2. Login (flag 2)
                // also takes nine but moves the mailbox to index 4, after the coordinates, so the
                // two argument lists are not interchangeable.
                params.put("userPhone", toStringSafe(args.get(0)));
                params.put("userPassword", toStringSafe(args.get(1)));
                params.put("userMailbox", toStringSafe(args.get(2)));
                params.put("userLongitude", toStringSafe(args.get(3)));
                params.put("userLatitude", toStringSafe(args.get(4)));
                params.put("userAppVersion", toStringSafe(args.get(5)));
                params.put("userAppVersionNumber", toStringSafe(args.get(6)));
                params.put("userPhoneBrands", toStringSafe(args.get(7)));
                params.put("userPhoneModel", toStringSafe(args.get(8)));
                break;
            case 2:
                params.put("userPhone", toStringSafe(args.get(0)));
                params.put("userPassword", toStringSafe(args.get(1)));
                params.put("userLongitude", toStringSafe(args.get(2)));
                params.put("userLatitude", toStringSafe(args.get(3)));
                params.put("userMailbox", toStringSafe(args.get(4)));
                params.put("userAppVersion", toStringSafe(args.get(5)));
                params.put("userAppVersionNumber", toStringSafe(args.get(6)));
                params.put("userPhoneBrands", toStringSafe(args.get(7)));
                params.put("userPhoneModel", toStringSafe(args.get(8)));
                break;
            case 3:
                // Third-party registration takes thirteen arguments: seven account fields from
                // index 0 to 6, then the same coordinate, app version and phone fields as
                // registration at indices 7 to 12.
                params.put("weixin", toStringSafe(args.get(0)));
                params.put("qq", toStringSafe(args.get(1)));
                params.put("mode", toStringSafe(args.get(2)));
                params.put("nickName", toStringSafe(args.get(3)));
                params.put("userLogo", toStringSafe(args.get(4)));
                params.put("sex", toStringSafe(args.get(5)));
                params.put("third", toStringSafe(args.get(6)));
                params.put("userLongitude", toStringSafe(args.get(7)));
                params.put("userLatitude", toStringSafe(args.get(8)));
                params.put("userAppVersion", toStringSafe(args.get(9)));
                params.put("userAppVersionNumber", toStringSafe(args.get(10)));
                params.put("userPhoneBrands", toStringSafe(args.get(11)));
                params.put("userPhoneModel", toStringSafe(args.get(12)));
                break;
            case 4:
                params.put("userPhone", toStringSafe(args.get(0)));
                break;
            case 5:
                params.put("userMailbox", toStringSafe(args.get(0)));
                break;
            case 6:
                // The image goes out as a base64 text value under base64Img. The same key is
                // reused by the club (190), group (358) and dynamic (400) upload flags.
                params.put("base64Img", toStringSafe(args.get(0)));
                break;
            case 7:
                // The version check takes eight arguments: an id, the coordinates, the app version
                // fields and the phone fields, with userId last at index 7.
                params.put("id", toStringSafe(args.get(0)));
                params.put("userLongitude", toStringSafe(args.get(1)));
                params.put("userLatitude", toStringSafe(args.get(2)));
                params.put("userAppVersion", toStringSafe(args.get(3)));
                params.put("userAppVersionNumber", toStringSafe(args.get(4)));
                params.put("userPhoneBrands", toStringSafe(args.get(5)));
                params.put("userPhoneModel", toStringSafe(args.get(6)));
                params.put("userId", toStringSafe(args.get(7)));
                break;
            case 8:
                // Saving a Bluetooth record takes seven arguments. Note that latitude comes before
                // longitude here, while several other flags send longitude first.
                params.put("blueName", toStringSafe(args.get(0)));
                params.put("blueMac", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("recordType", toStringSafe(args.get(3)));
                params.put("param", toStringSafe(args.get(4)));
                params.put("latitude", toStringSafe(args.get(5)));
                params.put("longitude", toStringSafe(args.get(6)));
                break;
            case 9:
                params.put("blueName", toStringSafe(args.get(0)));
                params.put("blueMac", toStringSafe(args.get(1)));
                break;
            case 10:
                // Feedback needs at least five arguments, indices 0 to 4. With fewer, args.get(4)
                // throws before any picture is read.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("content", toStringSafe(args.get(1)));
                params.put("name", toStringSafe(args.get(2)));
                params.put("phone", toStringSafe(args.get(3)));
                params.put("model", toStringSafe(args.get(4)));
                // Up to five optional pictures follow the fixed arguments
                switch (args.size()) {
                    // Ten arguments fill all five slots, from picFive at index 9 down to picOne at
                    // index 5.
                    case 10:
                        params.put("picFive", toStringSafe(args.get(9)));
                    case 9:
                        params.put("picFour", toStringSafe(args.get(8)));
                    case 8:
                        params.put("picThree", toStringSafe(args.get(7)));
                    case 7:
                        params.put("picTwo", toStringSafe(args.get(6)));
                    case 6:
                        params.put("picOne", toStringSafe(args.get(5)));
                    // Exactly five arguments means no pictures, and so does any size outside 5 to
                    // 10, since no case matches.
                    case 5:
                        break;
                }
                break;

            case 21:
                // Modifying the user takes thirteen arguments in this exact order, from nickname
                // at index 0 to mailbox at index 12. The mode value sits at index 11.
                params.put("userNickName", toStringSafe(args.get(0)));
                params.put("userPhone", toStringSafe(args.get(1)));
                params.put("userPassword", toStringSafe(args.get(2)));
                params.put("userLogo", toStringSafe(args.get(3)));
                params.put("userId", toStringSafe(args.get(4)));
                params.put("userWeight", toStringSafe(args.get(5)));
                params.put("userHeight", toStringSafe(args.get(6)));
                params.put("userSex", toStringSafe(args.get(7)));
                params.put("userAge", toStringSafe(args.get(8)));
                params.put("userSignature", toStringSafe(args.get(9)));
                params.put("userBirthDay", toStringSafe(args.get(10)));
                params.put("mode", toStringSafe(args.get(11)));
                params.put("userMailbox", toStringSafe(args.get(12)));
                break;
            case 22:
                params.put("userId", toStringSafe(args.get(0)));
                break;
            case 23:
            // 23 and 24 share a layout: userId, latitude, longitude.
            case 24:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("latitude", toStringSafe(args.get(1)));
                params.put("longitude", toStringSafe(args.get(2)));
                break;
            case 25:
            // 25 and 28 page by userId, pageNum and pageSize, in that order.
            case 28:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 26:
            // Both record-saving flags take fourteen arguments: speeds, calories, distance, user,
            // type, VR id, end date, Bluetooth name and MAC, client, a combined longitudeLatitude
            // value and the sport type at index 13.
            case 27:
                params.put("time", toStringSafe(args.get(0)));
                params.put("aveSpeed", toStringSafe(args.get(1)));
                params.put("consumptionCalories", toStringSafe(args.get(2)));
                params.put("cyclingDistance", toStringSafe(args.get(3)));
                params.put("maximumSpeed", toStringSafe(args.get(4)));
                params.put("userId", toStringSafe(args.get(5)));
                params.put("type", toStringSafe(args.get(6)));
                params.put("vrId", toStringSafe(args.get(7)));
                params.put("endDate", toStringSafe(args.get(8)));
                params.put("blueName", toStringSafe(args.get(9)));
                params.put("blueMac", toStringSafe(args.get(10)));
                params.put("client", toStringSafe(args.get(11)));
                params.put("longitudeLatitude", toStringSafe(args.get(12)));
                params.put("sportType", toStringSafe(args.get(13)));
                break;
            case 29:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("date", toStringSafe(args.get(1)));
                params.put("type", toStringSafe(args.get(2)));
                break;
            case 31:
                // The distance ranking puts pageSize at index 1 before pageNum at index 2, the
                // reverse of most paged flags, so arguments built for 25 would swap the page
                // number and size here.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageSize", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("userLongitude", toStringSafe(args.get(3)));
                params.put("userLatitude", toStringSafe(args.get(4)));
                params.put("mode", toStringSafe(args.get(5)));
                break;
            case 32:
                params.put("userId", toStringSafe(args.get(0)));
                // The time-based ranking takes userId, nowDate, type, pageNum, pageSize and
                // dateType. 371 further down uses the same first five positions, plus group
                // fields.
                params.put("nowDate", toStringSafe(args.get(1)));
                params.put("type", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("dateType", toStringSafe(args.get(5)));
                break;
            case 42:
                params.put("userId", toStringSafe(args.get(0)));
                break;
            case 41:
            // Deleting a friend and accepting a request both send userId then friendId.
            case 48:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("friendId", toStringSafe(args.get(1)));
                break;
            case 44:
                params.put("userPhone", toStringSafe(args.get(0)));
                break;
            case 45:
                params.put("userId", toStringSafe(args.get(0)));
                break;
            case 46:
            case 47:
                // Sending and deleting a request both put invitedUser at index 0 and inviteUser at
                // index 1. Listing requests (49) sends only invitedUser.
                params.put("invitedUser", toStringSafe(args.get(0)));
                params.put("inviteUser", toStringSafe(args.get(1)));
                break;
            case 49:
                params.put("invitedUser", toStringSafe(args.get(0)));
                break;
            // Some fetches need no arguments: scene types (61), hot 2D scenes (63), video labels
            // (152) and activity labels (179). For those flags args may be empty, and the map
            // stays empty.
            case 61:
                break;
            case 62:
                params.put("vrType", toStringSafe(args.get(0)));
                break;
            case 63:
                break;
            case 64:
                params.put("vrId", toStringSafe(args.get(0)));
                break;
            case 65:
                params.put("scenesId", toStringSafe(args.get(0)));
                break;
            case 66:
            case 67:
            case 68:
                params.put("userId", toStringSafe(args.get(0)));
                break;
            case 69:
            case 70:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("gameLevelId", toStringSafe(args.get(1)));
                break;
            case 88:
            // The comment list and the read-count increase both send only themeId.
            case 91:
                params.put("themeId", toStringSafe(args.get(0)));
                break;
            // Liking takes messageId, userId and themeId in that order.
            case 89:
                params.put("messageId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("themeId", toStringSafe(args.get(2)));
                break;
            // Unread lists of dynamic comments and feedback, and the unread count, send just the
            // userId.
            case 111:
            case 113:
            case 117:
                params.put("userId", toStringSafe(args.get(0)));
                break;
            case 112:
                // The two mark-read calls differ in their second key, reviewId for dynamic
                // comments and replyId for feedback replies. Both take userId first.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("reviewId", toStringSafe(args.get(1)));
                break;
            case 114:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("replyId", toStringSafe(args.get(1)));
                break;
            case 115:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 116:
            // These three unrelated flags send a single value under the key id: the push message
            // for 116, the video for 153 and the notice for 361.
            case 153:
            case 361:
                params.put("id", toStringSafe(args.get(0)));
                break;
            case 119:
                params.put("commentId", toStringSafe(args.get(0)));
                break;
            case 121:
                params.put("userId", toStringSafe(args.get(0)));
                // Check-in sends a message string as its second argument, under the key msg.
                params.put("msg", toStringSafe(args.get(1)));
                break;
            case 122:
                params.put("userId", toStringSafe(args.get(0)));
                // The check-in info is scoped to one year and month, passed as separate arguments
                // at indices 1 and 2.
                params.put("year", toStringSafe(args.get(1)));
                params.put("mon", toStringSafe(args.get(2)));
                break;
            case 123:
            // Check-in ranking, quiz ranking, PK history and growth records page by userId,
            // pageNum, pageSize.
            case 126:
            case 129:
            case 132:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 124:
            case 127:
            case 130:
                params.put("userId", toStringSafe(args.get(0)));
                break;
            case 125:
                params.put("userId", toStringSafe(args.get(0)));
                // Quiz submission sends the right and wrong answers as two separate arguments
                // after userId.
                params.put("rightAsk", toStringSafe(args.get(1)));
                params.put("wrongAsk", toStringSafe(args.get(2)));
                break;
            case 128:
                // Starting a PK sends the two users as userA and userB. The order is the caller's.
                params.put("userA", toStringSafe(args.get(0)));
                params.put("userB", toStringSafe(args.get(1)));
                break;
            case 131:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("medalId", toStringSafe(args.get(1)));
                break;
            // The combined feed has no userId: it takes paging, longitude, latitude and a type.
            case 84:
                params.put("pageNum", toStringSafe(args.get(0)));
                params.put("pageSize", toStringSafe(args.get(1)));
                params.put("longitude", toStringSafe(args.get(2)));
                params.put("latitude", toStringSafe(args.get(3)));
                params.put("type", toStringSafe(args.get(4)));
                break;
            case 151:
                // Teaching videos filter by label and type before paging.
                params.put("label", toStringSafe(args.get(0)));
                params.put("type", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                break;
            case 152:
                break;
            case 86:
                // Article comments take themeId, userId, content.
                params.put("themeId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("content", toStringSafe(args.get(2)));
                break;
            // Posting a dynamic takes nine arguments, including separate groupId and clubId slots
            // so that one call can post to a group, a club or neither. The app version fields come
            // last.
            case 401:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("content", toStringSafe(args.get(1)));
                params.put("dynamicLal", toStringSafe(args.get(2)));
                params.put("dynamicVideo", toStringSafe(args.get(3)));
                params.put("dynamicImg", toStringSafe(args.get(4)));
                params.put("groupId", toStringSafe(args.get(5)));
                params.put("clubId", toStringSafe(args.get(6)));
                params.put("appVersion", toStringSafe(args.get(7)));
                params.put("appVersionNumber", toStringSafe(args.get(8)));
                break;
            case 402:
            // Deleting, liking and cancelling a like all send userId then dynamicId.
            case 405:
            case 406:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("dynamicId", toStringSafe(args.get(1)));
                break;
            case 403:
                // The dynamic feed takes seven arguments, with the group and club filters after
                // the paging values.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("longitude", toStringSafe(args.get(1)));
                params.put("latitude", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("groupId", toStringSafe(args.get(5)));
                params.put("clubId", toStringSafe(args.get(6)));
                break;
            case 404:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("longitude", toStringSafe(args.get(1)));
                params.put("latitude", toStringSafe(args.get(2)));
                params.put("dynamicId", toStringSafe(args.get(3)));
                break;
            case 407:
                // The liker list pages by dynamicId without a userId.
                params.put("dynamicId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 408:
                // Commenting takes eight arguments. The two parent-comment ids sit at indices 3
                // and 4, then longitude, latitude and mode.
                params.put("dynamicId", toStringSafe(args.get(0)));
                params.put("content", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("reviewIdLevelOne", toStringSafe(args.get(3)));
                params.put("reviewIdLevelTwoOrThree", toStringSafe(args.get(4)));
                params.put("longitude", toStringSafe(args.get(5)));
                params.put("latitude", toStringSafe(args.get(6)));
                params.put("mode", toStringSafe(args.get(7)));
                break;
            case 409:
                params.put("dynamicId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("reviewId", toStringSafe(args.get(2)));
                break;
            case 410:
                // The first-level comment list puts coordinates before paging. The second-level
                // list (411) puts reviewId, paging and then coordinates, and 412 sends latitude
                // before longitude. Each flag's order has to be followed on its own.
                params.put("dynamicId", toStringSafe(args.get(0)));
                params.put("longitude", toStringSafe(args.get(1)));
                params.put("latitude", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                break;
            case 411:
                params.put("dynamicId", toStringSafe(args.get(0)));
                params.put("reviewId", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                params.put("longitude", toStringSafe(args.get(4)));
                params.put("latitude", toStringSafe(args.get(5)));
                break;
            case 412:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                params.put("latitude", toStringSafe(args.get(3)));
                params.put("longitude", toStringSafe(args.get(4)));
                break;
            case 161:
                // Club creation takes ten arguments, with the creator's user id last at index 9.
                // Club modification (162) instead starts with clubId and userId and then repeats
                // the same club fields, eleven arguments in all, without a creator.
                params.put("clubLogo", toStringSafe(args.get(0)));
                params.put("clubName", toStringSafe(args.get(1)));
                params.put("clubType", toStringSafe(args.get(2)));
                params.put("clubSummary", toStringSafe(args.get(3)));
                params.put("clubLongitude", toStringSafe(args.get(4)));
                params.put("clubLatitude", toStringSafe(args.get(5)));
                params.put("clubLocation", toStringSafe(args.get(6)));
                params.put("clubImage", toStringSafe(args.get(7)));
                params.put("clubRankUrl", toStringSafe(args.get(8)));
                params.put("clubCreaterUserId", toStringSafe(args.get(9)));
                break;
            case 162:
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("clubLogo", toStringSafe(args.get(2)));
                params.put("clubName", toStringSafe(args.get(3)));
                params.put("clubType", toStringSafe(args.get(4)));
                params.put("clubSummary", toStringSafe(args.get(5)));
                params.put("clubLongitude", toStringSafe(args.get(6)));
                params.put("clubLatitude", toStringSafe(args.get(7)));
                params.put("clubLocation", toStringSafe(args.get(8)));
                params.put("clubImage", toStringSafe(args.get(9)));
                params.put("clubRankUrl", toStringSafe(args.get(10)));
                break;
            case 163:
                // The club search sends its coordinates under capitalised Longitude and Latitude
                // keys, as does the recommended list of 164. Keys are sent exactly as spelled
                // here.
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("clubName", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("Longitude", toStringSafe(args.get(5)));
                params.put("Latitude", toStringSafe(args.get(6)));
                break;
            case 164:
                // The recommended list starts with the coordinates, then paging, mode and userId
                // last.
                params.put("Longitude", toStringSafe(args.get(0)));
                params.put("Latitude", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                params.put("mode", toStringSafe(args.get(4)));
                params.put("userId", toStringSafe(args.get(5)));
                break;
            case 165:
                // Member operations take the operator, the club, the target user and the role to
                // set, a summary, and a mode that picks the kind of change.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("targetUserId", toStringSafe(args.get(2)));
                params.put("targetUserRole", toStringSafe(args.get(3)));
                params.put("summary", toStringSafe(args.get(4)));
                params.put("mode", toStringSafe(args.get(5)));
                break;
            case 166:
                // The member query filters by userName and userRole around the paging values.
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userName", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                params.put("userRole", toStringSafe(args.get(4)));
                break;
            case 167:
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                break;
            case 168:
                // Blacklist operations send a kickedoutDuration alongside the target user and
                // mode.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("targetUserId", toStringSafe(args.get(2)));
                params.put("kickedoutDuration", toStringSafe(args.get(3)));
                params.put("mode", toStringSafe(args.get(4)));
                break;
            case 169:
                // The blacklist query takes clubId, pageNum and the page size at index 2, sent
                // under the key exactly as written.
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSiz", toStringSafe(args.get(2)));
                break;
            case 170:
            // Course list, activity list and the user's activity list share clubId, userId,
            // pageNum, pageSize.
            case 175:
            case 181:
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                break;
            case 171:
                // Course operations take thirteen arguments, from courseId to mode at index 12.
                // The same layout presumably covers add, edit and delete, with mode picking the
                // action.
                params.put("courseId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("trainerUserId", toStringSafe(args.get(3)));
                params.put("courseName", toStringSafe(args.get(4)));
                params.put("courseLogo", toStringSafe(args.get(5)));
                params.put("courseShowImage", toStringSafe(args.get(6)));
                params.put("courseSummary", toStringSafe(args.get(7)));
                params.put("courseNummber", toStringSafe(args.get(8)));
                params.put("courseStartDate", toStringSafe(args.get(9)));
                params.put("courseEndDate", toStringSafe(args.get(10)));
                params.put("courseDuration", toStringSafe(args.get(11)));
                params.put("mode", toStringSafe(args.get(12)));
                break;
            case 172:
                // Course booking and activity joining (177) have the same shape, an item id,
                // clubId, userId and mode, so mode picks between joining and leaving.
                params.put("courseId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("mode", toStringSafe(args.get(3)));
                break;
            case 173:
                params.put("courseId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 174:
                // The user's own courses take mode at index 1, between userId and paging.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("mode", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                break;
            case 176:
                // Club activity operations take seventeen arguments, the most of any flag, and end
                // with mode and isReview.
                params.put("activityId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("activityLogo", toStringSafe(args.get(3)));
                params.put("activityName", toStringSafe(args.get(4)));
                params.put("activityLabel", toStringSafe(args.get(5)));
                params.put("activityStartDate", toStringSafe(args.get(6)));
                params.put("activityEndDate", toStringSafe(args.get(7)));
                params.put("activityDuration", toStringSafe(args.get(8)));
                params.put("activityLongitude", toStringSafe(args.get(9)));
                params.put("activityLatitude", toStringSafe(args.get(10)));
                params.put("activityLocation", toStringSafe(args.get(11)));
                params.put("activitySummary", toStringSafe(args.get(12)));
                params.put("activityImage", toStringSafe(args.get(13)));
                params.put("activityAuthor", toStringSafe(args.get(14)));
                params.put("mode", toStringSafe(args.get(15)));
                params.put("isReview", toStringSafe(args.get(16)));
                // Returning here gives the same map the final return would, so it behaves like
                // break.
                return params;
            case 177:
                params.put("activityId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("mode", toStringSafe(args.get(3)));
                break;
            case 178:
                // Reviewed, unreviewed and expired activity lists take a review filter at index 2
                // and mode last.
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("review", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("mode", toStringSafe(args.get(5)));
                break;

            case 179:
                break;

            case 180:
                params.put("activityId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 182:
                // Ticket operations take twelve arguments, evId first and mode last.
                params.put("evId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("evName", toStringSafe(args.get(3)));
                params.put("evStartDate", toStringSafe(args.get(4)));
                params.put("evEndDate", toStringSafe(args.get(5)));
                params.put("evDuration", toStringSafe(args.get(6)));
                params.put("evLogo", toStringSafe(args.get(7)));
                params.put("evSummary", toStringSafe(args.get(8)));
                params.put("evNumber", toStringSafe(args.get(9)));
                params.put("evAuthor", toStringSafe(args.get(10)));
                params.put("mode", toStringSafe(args.get(11)));
                break;
            case 183:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("evId", toStringSafe(args.get(1)));
                break;
            case 186:
                // Applying to join sends the requested role and three msg fields for phone, name
                // and number.
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("userRole", toStringSafe(args.get(2)));
                params.put("msgPhone", toStringSafe(args.get(3)));
                params.put("msgName", toStringSafe(args.get(4)));
                params.put("msgNumber", toStringSafe(args.get(5)));
                break;
            case 187:
                // The review update marks one target user's entry with isRead and isReview values.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("targetUserId", toStringSafe(args.get(2)));
                params.put("isRead", toStringSafe(args.get(3)));
                params.put("isReview", toStringSafe(args.get(4)));
                break;
            case 188:
                // The review list puts clubId last, after paging, unlike most club flags.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                params.put("clubId", toStringSafe(args.get(3)));
                break;
            case 189:
                // The club ranking takes userId, clubId, a mode, then paging.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("mode", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                break;
            case 190:
                // Club image upload adds clubId and userId after the base64 image.
                params.put("base64Img", toStringSafe(args.get(0)));
                params.put("clubId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                break;
            case 191:
                params.put("clubId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                break;
            case 211:
                // Saving heart rate sends the data as one text value under byteCode, alongside the
                // record date.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("recordDate", toStringSafe(args.get(1)));
                params.put("byteCode", toStringSafe(args.get(2)));
                break;
            case 212:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("recordDate", toStringSafe(args.get(1)));
                break;
            case 213:
                // Saving sleep takes six arguments: the user, the date, deep, shallow and awake
                // totals, and a detailedData value. This flag and 214 to 218 send the user under
                // the key uesrId, exactly as spelled.
                params.put("uesrId", toStringSafe(args.get(0)));
                params.put("recordDate", toStringSafe(args.get(1)));
                params.put("depthSleep", toStringSafe(args.get(2)));
                params.put("shallowSleep", toStringSafe(args.get(3)));
                params.put("wideAwake", toStringSafe(args.get(4)));
                params.put("detailedData", toStringSafe(args.get(5)));
                break;
            case 215:
                params.put("uesrId", toStringSafe(args.get(0)));
                params.put("recordDate", toStringSafe(args.get(1)));
                params.put("veinRate", toStringSafe(args.get(2)));
                break;
            case 217:
                params.put("uesrId", toStringSafe(args.get(0)));
                params.put("recordDate", toStringSafe(args.get(1)));
                params.put("bodyWeight", toStringSafe(args.get(2)));
                params.put("time", toStringSafe(args.get(3)));
                break;
            // Sleep, morning pulse and weight fetches send the user and a record date only.
            case 214:
            case 216:
            case 218:
                params.put("uesrId", toStringSafe(args.get(0)));
                params.put("recordDate", toStringSafe(args.get(1)));
                break;
            case 219:
                // Saving steps takes the count, calories and distance before the step date at
                // index 4.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("userStepCount", toStringSafe(args.get(1)));
                params.put("userCalories", toStringSafe(args.get(2)));
                params.put("userKm", toStringSafe(args.get(3)));
                params.put("stepDate", toStringSafe(args.get(4)));
                break;
            case 220:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("stepDate", toStringSafe(args.get(1)));
                break;
            case 221:
                // Saving blood pressure sends the systolic (sbp) and diastolic (dbp) values before
                // the date and time.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("sbp", toStringSafe(args.get(1)));
                params.put("dbp", toStringSafe(args.get(2)));
                params.put("recordDate", toStringSafe(args.get(3)));
                params.put("time", toStringSafe(args.get(4)));
                break;
            case 222:
                // Blood pressure history is paged instead of filtered by date, unlike the other
                // health fetches.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 350:
                // Group creation takes eleven arguments, with the creator at index 7 followed by
                // summary, key and groupMeas.
                params.put("groupName", toStringSafe(args.get(0)));
                params.put("groupLogo", toStringSafe(args.get(1)));
                params.put("groupType", toStringSafe(args.get(2)));
                params.put("groupStatus", toStringSafe(args.get(3)));
                params.put("groupLongitude", toStringSafe(args.get(4)));
                params.put("groupLatitude", toStringSafe(args.get(5)));
                params.put("groupLocation", toStringSafe(args.get(6)));
                params.put("groupCreater", toStringSafe(args.get(7)));
                params.put("groupSummary", toStringSafe(args.get(8)));
                params.put("groupKey", toStringSafe(args.get(9)));
                params.put("groupMeas", toStringSafe(args.get(10)));
                break;
            case 351:
                // Joining a group sends a key along with the user and group.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("key", toStringSafe(args.get(2)));
                break;
            case 352:
                // Member management separates the operator (operaterId) from the user being
                // changed, with role and mode after them.
                params.put("operaterId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("role", toStringSafe(args.get(3)));
                params.put("mode", toStringSafe(args.get(4)));
                break;
            case 353:
                // Group search takes nine arguments. Mode and paging come after the name and type
                // filters.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("longitude", toStringSafe(args.get(2)));
                params.put("latitude", toStringSafe(args.get(3)));
                params.put("groupName", toStringSafe(args.get(4)));
                params.put("groupType", toStringSafe(args.get(5)));
                params.put("mode", toStringSafe(args.get(6)));
                params.put("pageNum", toStringSafe(args.get(7)));
                params.put("pageSize", toStringSafe(args.get(8)));
                break;
            case 354:
                // The member list filters by userName and groupRole, then pages, with mode last.
                params.put("groupId", toStringSafe(args.get(0)));
                params.put("userName", toStringSafe(args.get(1)));
                params.put("groupRole", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("mode", toStringSafe(args.get(5)));
                break;
            case 355:
            case 360:
                // Applications and notices both page by groupId, pageNum, pageSize.
                params.put("groupId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 356:
                // Handling an application needs operator, group, applicant, the application's
                // reviewId and the review decision.
                params.put("operaterId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("reviewId", toStringSafe(args.get(3)));
                params.put("review", toStringSafe(args.get(4)));
                break;
            case 357:
                // Group modification takes fourteen arguments. Compared with creation it adds
                // groupId, operaterId, groupImages and mode, drops the creator, and still sends
                // groupMeas, now last at index 13.
                params.put("groupId", toStringSafe(args.get(0)));
                params.put("operaterId", toStringSafe(args.get(1)));
                params.put("groupName", toStringSafe(args.get(2)));
                params.put("groupLogo", toStringSafe(args.get(3)));
                params.put("groupType", toStringSafe(args.get(4)));
                params.put("groupStatus", toStringSafe(args.get(5)));
                params.put("groupLongitude", toStringSafe(args.get(6)));
                params.put("groupLatitude", toStringSafe(args.get(7)));
                params.put("groupLocation", toStringSafe(args.get(8)));
                params.put("groupSummary", toStringSafe(args.get(9)));
                params.put("groupKey", toStringSafe(args.get(10)));
                params.put("groupImages", toStringSafe(args.get(11)));
                params.put("mode", toStringSafe(args.get(12)));
                params.put("groupMeas", toStringSafe(args.get(13)));
                break;
            case 358:
                // Group image upload adds groupId after the base64 image.
                params.put("base64Img", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                break;
            case 359:
                // Notice add and delete put mode first and the notice id last.
                params.put("mode", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("groupId", toStringSafe(args.get(2)));
                params.put("placardContent", toStringSafe(args.get(3)));
                params.put("id", toStringSafe(args.get(4)));
                break;
            case 362:
                // Posting or deleting a notice comment takes the comment id, mode, user, text, the
                // notice id and the group.
                params.put("id", toStringSafe(args.get(0)));
                params.put("mode", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("comment", toStringSafe(args.get(3)));
                params.put("placardId", toStringSafe(args.get(4)));
                params.put("groupId", toStringSafe(args.get(5)));
                break;
            case 363:
                // The joined-group list filters by name and type after paging.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("longitude", toStringSafe(args.get(1)));
                params.put("latitude", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("groupName", toStringSafe(args.get(5)));
                params.put("groupType", toStringSafe(args.get(6)));
                break;
            case 368:
                // Joining or leaving a group activity mirrors club activity joining, with groupId
                // in place of clubId.
                params.put("activityId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("mode", toStringSafe(args.get(3)));
                break;
            case 369:
                params.put("groupId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                break;
            case 370:
                params.put("activityId", toStringSafe(args.get(0)));
                params.put("pageNum", toStringSafe(args.get(1)));
                params.put("pageSize", toStringSafe(args.get(2)));
                break;
            case 371:
                // The group ranking takes eight arguments. Its first five follow the time-ranking
                // layout of 32, then groupType, rankType and groupId.
                params.put("userId", toStringSafe(args.get(0)));
                params.put("nowDate", toStringSafe(args.get(1)));
                params.put("type", toStringSafe(args.get(2)));
                params.put("pageNum", toStringSafe(args.get(3)));
                params.put("pageSize", toStringSafe(args.get(4)));
                params.put("groupType", toStringSafe(args.get(5)));
                params.put("rankType", toStringSafe(args.get(6)));
                params.put("groupId", toStringSafe(args.get(7)));
                break;
            case 372:
                params.put("userId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("pageNum", toStringSafe(args.get(2)));
                params.put("pageSize", toStringSafe(args.get(3)));
                break;
            case 373:
                params.put("groupId", toStringSafe(args.get(0)));
                break;
            case 366:
                // Licence submission sends a licence image plus company and contact details after
                // the group and user.
                params.put("groupId", toStringSafe(args.get(0)));
                params.put("userId", toStringSafe(args.get(1)));
                params.put("licenseImage", toStringSafe(args.get(2)));
                params.put("companyName", toStringSafe(args.get(3)));
                params.put("contactsName", toStringSafe(args.get(4)));
                params.put("contactsPhone", toStringSafe(args.get(5)));
                params.put("contactsQQ", toStringSafe(args.get(6)));
                break;
            case 367:
                // Group activity operations take fifteen arguments. Compared with club activities
                // (176) there is no duration and no isReview, so arguments built for 176 do not
                // fit here.
                params.put("activityId", toStringSafe(args.get(0)));
                params.put("groupId", toStringSafe(args.get(1)));
                params.put("userId", toStringSafe(args.get(2)));
                params.put("activityLogo", toStringSafe(args.get(3)));
                params.put("activityName", toStringSafe(args.get(4)));
                params.put("activityLabel", toStringSafe(args.get(5)));
                params.put("activityStartDate", toStringSafe(args.get(6)));
                params.put("activityEndDate", toStringSafe(args.get(7)));
                params.put("activityLongitude", toStringSafe(args.get(8)));
                params.put("activityLatitude", toStringSafe(args.get(9)));
                params.put("activityLocation", toStringSafe(args.get(10)));
                params.put("activitySummary", toStringSafe(args.get(11)));
                params.put("activityImage", toStringSafe(args.get(12)));
                params.put("activityAuthor", toStringSafe(args.get(13)));
                params.put("mode", toStringSafe(args.get(14)));
                break;
            case 400:
                // The new-dynamic image upload sends length and width along with the base64 image.
                params.put("base64Img", toStringSafe(args.get(0)));
                params.put("length", toStringSafe(args.get(1)));
                params.put("width", toStringSafe(args.get(2)));
                break;
            // Every flag that getUrl knows has a case above, so this branch is reached only by
            // flags that also have no URL, and it leaves the map empty.
            default:
                break;
        }
        // Returned as a raw LinkedHashMap to match the overridden signature. Its entries are all
        // String to String.
        return params;
    }
}
