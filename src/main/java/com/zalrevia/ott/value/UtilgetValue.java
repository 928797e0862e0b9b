package com.zalrevia.ott.value;

import com.zalrevia.ott.util.file.UtilNet;

/**
 * The OTT server's request URLs. Each carries the common parameters uid, platform, channel, vendor,
 * version and dpi.
 */
public class UtilgetValue {
	public static final String SERVER = "http://ott-server.example:19090/ottthreepoint";

	/** By index: the path with its own parameters, filled from getQuestStr's arguments in order. */
	private static final String[] PATHS = { "/home.htm?", "/category.htm?categoryId=%s&", "/unit.htm?unitId=%s&",
			"/shop.htm?", "/myCourse.htm?", "/update.htm?", "/addIntegral.htm?code=%s&", "/integralRanking.htm?",
			"/playRecord.htm?courseId=%s&seek=%s&type=%s&", "/bindPhone.htm?phone=%s&", "/watchRecord.htm?", null,
			"/userInfo.htm?" };

	public static String getQuestStr(int index, String... args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = UtilNet.encode(args[i]);
		}
		return SERVER + String.format(PATHS[index], values) + "uid=" + UtilNet.encode(ValueStatic.V_uid) + "&platform="
				+ UtilNet.encode(ValueStatic.V_platform) + "&channel=shafa&vendor=" + UtilNet.encode(ValueStatic.V_vendor)
				+ "&version=" + UtilNet.encode(ValueStatic.V_version) + "&dpi=" + UtilNet.encode(ValueStatic.V_dpi);
	}
}
