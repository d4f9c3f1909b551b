package com.dh.platform.login;

import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.utils.ChannelLoginFactory;

/**
 * The numbers of the login and pay types and their channel names. Login types: 1 google,
 * 2 facebook, 5 naver, 6 esoul, 8 jcode, -1 guest, 0 all, -2 none. Pay types: 1 google, 2 mol,
 * 3 huawei, 4 onestorev7, 0 all.
 */
public class ChannelTypes {

    static final String[][] LOGIN = {{"0", "all"}, {"-1", "guest"}, {"1", "google"}, {"2", "facebook"},
            {"5", "naver"}, {"6", "esoul"}, {"8", "jcode"}};
    static final String[][] PAY = {{"0", "all"}, {"1", "google"}, {"2", "mol"}, {"3", "huawei"}, {"4", "onestorev7"}};

    static String name(String[][] table, int type) {
        for (String[] row : table) {
            if (row[0].equals(String.valueOf(type))) {
                return row[1];
            }
        }
        return "";
    }

    /** The union of a login type given as its number's text, or null. */
    public static IDHPlatformUnion getUnionByLoginType(String loginType) {
        return ChannelLoginFactory.getUnion(LoginTypeChannel.getChannelName(loginType));
    }

    public static IDHPlatformUnion getPlatformUnion(String loginType) {
        return getUnionByLoginType(loginType);
    }

    public static class ChannelType {
        private final int payType;

        public ChannelType(int payType) {
            this.payType = payType;
        }

        public String getChannel() {
            return name(PAY, payType);
        }
    }

    public static class LoginTypeChannel {
        private final int loginType;

        public LoginTypeChannel() {
            this(-2);
        }

        public LoginTypeChannel(int loginType) {
            this.loginType = loginType;
        }

        /** The channel name; "" for a number that is no login type. */
        public String getChannel() {
            return name(LOGIN, loginType);
        }

        /** The login type of a channel name; -2 for a name that is none. */
        public int getLoginType(String channel) {
            for (String[] row : LOGIN) {
                if (row[1].equals(channel)) {
                    return Integer.parseInt(row[0]);
                }
            }
            return -2;
        }

        public int typeOf(String channel) {
            return getLoginType(channel);
        }

        public static String getChannelName(String loginType) {
            try {
                return name(LOGIN, Integer.parseInt(loginType.trim()));
            } catch (NumberFormatException e) {
                return "";
            }
        }

        public static String getChannelKey(String loginType) {
            return getChannelName(loginType);
        }
    }
}
