package com.quasanor.VRSport.httpbean;

import com.quasanor.VRSport.httpbean.find.AskInfoRankingInfo;

/**
 * 签到排行信息 (request 123 and BaseResponse's checkOwner). It has the same members as the
 * question ranking bean (rank, total, userLogo, userNickname, userSex), so it is that bean.
 */
public class SignlistInfo extends AskInfoRankingInfo {
}
