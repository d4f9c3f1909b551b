/*
 * Holds the event names and parameter keys that game code and analysis channels share as exact
 * strings. PAY "pay" is the name DHAnalysis2adjust treats as a game pay. REVENUE, CURRENCY and
 * ORDER_ID are the keys its trackPay reads, with revenue in cents divided by 100 (for example, 250
 * becomes 2.50).
 */
package com.dh.analysis.event;

import com.dh.DHSDKConst;

public class AnalysisConstants extends DHSDKConst {
    /**
     * Each value is sent exactly as written, so a receiver must compare against the same literal.
     */
    public class EventNames{
        /**
         * 登录事件
         */
        public static final String LOGIN    = "login";
        /**
         * 注册事件
         */
        public static final String SIGN_UP  = "signup";
        /**
         * 支付请求
         */
        public static final String PAY_REQUEST  = "payRequest";
        /**
         * 支付成功回调
         */
        public static final String PAY_SUCCESS  = "paySuccess";
        /**
         * 角色升级
         */
        public static final String LEVEL_UP = "levelup";
        /**
         * 角色创建
         */
        public static final String CREATE_ROLE  = "createRole";
        /**
         * 教程流程
         */
        public static final String TUTORIAL = "turtorial";
        /**
         * 支付
         */
        public static final String PAY      = "pay";
    }

    /**
     * Keys for event parameter maps; DHAnalysis2adjust.sendAdjustEvent forwards every entry as an
     * Adjust partner parameter.
     */
    public class ParamKeys{
        /**
         * 用户id
         */
        public static final String UID          = "uid";
        /**
         * 角色id
         */
        public static final String ROLE_ID      = "roleId";
        /**
         * 角色等级
         */
        public static final String LEVEL        = "level";
        /**
         * 当前服务器
         */
        public static final String GAME_SERVER  = "gameServer";
        /**
         * 渠道
         */
        public static final String CHANNEL      = "channel";
        /**
         * 金额，以分为单位
         */
        public static final String REVENUE      = "revenue";
        /**
         * 货币种类
         */
        public static final String CURRENCY     = "currency";
        /**
         * These four keys have no documentation; orderId is converted with String.valueOf by the
         * Adjust channel.
         */
        public static final String CONTENT_ID   = "contentId";
        public static final String CONTENT_TYPE = "contentType";
        public static final String ORDER_ID     = "orderId";
        public static final String MEMO         = "memo";
    }
}
