/*
 * Singleton client for the SDK server: the base URL comes from the TTW_SERVER_URL meta-data, and
 * each endpoint path is appended to it. Typed methods build a positional body with post, or pass
 * caller JSON to postJson, then map the reply with toResultCode, toText or their own parsing.
 * postJson makes a blocking POST with 10-second timeouts, so callers must run off the main thread.
 * Several requests read gameid, appid, agentid and dm from TTWAppService, so these must be set
 * first.
 */
package com.game.sdk.util;

import android.content.Context;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.AppDownLoad;
import com.game.sdk.domain.CardCode;
import com.game.sdk.domain.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与SDK服务器交互：以 JSON 提交参数（依次为 a、b、c…），回复中 a 为结果码，b 为消息或数据。
 * 请求失败时返回 null 或调用方的错误值，不抛出异常。
 */
public class GetDataImpl {
	private static GetDataImpl instance;
	/**
	 * Fixed by the first getInstance call; later contexts do not change it.
	 */
	private String serverUrl;

	private GetDataImpl(Context context) {
		serverUrl = Util.getMetaData(context, "TTW_SERVER_URL");
	}

	public static synchronized GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl(context);
		}
		return instance;
	}

	/**
	 * The caller supplies the whole JSON body. A failed request gives null, and a reply without
	 * data object b gives an object with only code set.
	 */
	public AppDownLoad appUpdateVersion(String json) {
		JSONObject result = postJson("appupdate", json);
		if (result == null) {
			return null;
		}
		AppDownLoad app = new AppDownLoad();
		app.code = result.optInt("a");
		JSONObject data = result.optJSONObject("b");
		if (data != null) {
			app.versionId = data.optString("versionId");
			app.isLast = data.optString("isLast");
			app.urlStr = data.optString("url");
			app.size = data.optString("size");
		}
		return app;
	}

	/**
	 * 客服电话、QQ 及奇币兑换比例
	 */
	public void getTelAndQQ() {
		// Contact data is written into TTWAppService. On failure the old values stay, and a
		// missing rate keeps the current ttbrate.
		JSONObject result = post("telandqq", TTWAppService.gameid);
		JSONObject data = result == null ? null : result.optJSONObject("b");
		if (data != null) {
			TTWAppService.service_tel = data.optString("tel");
			TTWAppService.service_qq = data.optString("qq");
			TTWAppService.ttbrate = data.optInt("rate", TTWAppService.ttbrate);
		}
	}

	public void loginOut(String json) {
		// The reply is ignored, so a failed logout is silent.
		postJson("logout", json);
	}

	public ResultCode login(String username, String password, String loginType) {
		// Positional order matters: username is a, password b, login type c, imei d, game e, app f
		// and agent g.
		return toResultCode(post("login", username, password, loginType,
				TTWAppService.dm.imeil, TTWAppService.gameid, TTWAppService.appid, TTWAppService.agentid));
	}

	public ResultCode register(String username, String password) {
		return toResultCode(post("register", username, password,
				TTWAppService.dm.imeil, TTWAppService.gameid, TTWAppService.appid, TTWAppService.agentid));
	}

	/**
	 * Returns an empty list on failure, never null.
	 */
	public ArrayList<String> loginType() {
		ArrayList<String> types = new ArrayList<String>();
		JSONObject result = post("logintype", TTWAppService.gameid);
		JSONArray array = result == null ? null : result.optJSONArray("b");
		for (int i = 0; array != null && i < array.length(); i++) {
			types.add(array.optString(i));
		}
		return types;
	}

	public String getNotice(String gameid, String username, String flag) {
		// Returns the raw reply text, or on failure a fixed JSON with a as 0 and a network
		// message, so callers parse both cases the same way.
		return toText(post("notice", gameid, username, flag));
	}

	/**
	 * @return 奇币余额；请求失败时为当前余额
	 */
	public int getTTB(String json) {
		JSONObject result = postJson("ttb", json);
		// Only code 1 accepts b. A reply with a as 0 returns TTWAppService.ttb unchanged, so 50
		// stays 50, and this method never writes ttb itself.
		if (result == null || result.optInt("a") != 1) {
			return TTWAppService.ttb;
		}
		return result.optInt("b");
	}

	public ResultCode changeTTB(String payType, int money, String imeil, String appid, String agentid,
			String username, String roleid, String serverid, String gameid, String productname,
			String productdesc, String attach, String fcallbackurl) {
		// Thirteen values keyed a through m in this order; money goes as a JSON number and the
		// rest as strings.
		return toResultCode(post("ttbpay", payType, money, imeil, appid, agentid, username, roleid,
				serverid, gameid, productname, productdesc, attach, fcallbackurl));
	}

	/**
	 * 提交订单并取得服务器对预签名串的签名（ResultCode.msg）
	 */
	public ResultCode nowpayserver(String payType, int money, String username, String roleid,
			String serverid, String gameid, String orderid, String imeil, String appid, String agentid,
			String productname, String productdesc, String fcallbackurl, String attach, String preSignStr) {
		// Fifteen values keyed a through o, with preSignStr last under o.
		return toResultCode(post("nowpay", payType, money, username, roleid, serverid, gameid, orderid,
				imeil, appid, agentid, productname, productdesc, fcallbackurl, attach, preSignStr));
	}

	public CardCode getCardStrSingleValue(String type) {
		CardCode cardCode = new CardCode();
		JSONObject result = post("cardtype", type);
		// No reply leaves code 0 and an empty type list, with a network message.
		if (result == null) {
			cardCode.msg = "网络连接失败";
			return cardCode;
		}
		cardCode.code = result.optInt("a");
		JSONArray types = result.optJSONArray("b");
		// When b is not an array, the server sent error text, which is kept as msg.
		if (types == null) {
			cardCode.msg = result.optString("b");
			return cardCode;
		}
		for (int i = 0; i < types.length(); i++) {
			JSONObject item = types.optJSONObject(i);
			CardCode.CardType cardType = new CardCode.CardType();
			cardType.id = item.optInt("id");
			cardType.name = item.optString("name");
			cardType.rate = item.optString("rate");
			cardType.snRule = item.optString("snRule");
			cardType.pwdRule = item.optString("pwdRule");
			JSONArray values = item.optJSONArray("values");
			// A missing values array gives a type with no amounts.
			for (int j = 0; values != null && j < values.length(); j++) {
				cardType.values.add(values.optString(j));
			}
			cardCode.cardTypeList.add(cardType);
		}
		return cardCode;
	}

	public String shenZhouSubmitOrder(String cardType, int money, String username, String roleid,
			String serverid, String gameid, String orderid, String imeil, String appid, String agentid,
			String productname, String productdesc, String fcallbackurl, String attach) {
		// Fourteen values keyed a through n; the reply text is returned raw, or the fixed failure
		// JSON when there is no reply.
		return toText(post("szforder", cardType, money, username, roleid, serverid, gameid, orderid,
				imeil, appid, agentid, productname, productdesc, fcallbackurl, attach));
	}

	public String shenZhouPay(String cardType, String cardValue, String cardSN, String cardPwd,
			String order, String cardId) {
		return toText(post("szfpay", cardType, cardValue, cardSN, cardPwd, order, cardId));
	}

	private static ResultCode toResultCode(JSONObject result) {
		if (result == null) {
			return null;
		}
		ResultCode resultCode = new ResultCode();
		resultCode.code = result.optInt("a");
		resultCode.msg = result.optString("b");
		return resultCode;
	}

	private static String toText(JSONObject result) {
		// The fallback text has the same a/b shape as a server reply.
		return result == null ? "{\"a\":0,\"b\":\"网络连接失败\"}" : result.toString();
	}

	/**
	 * 以 a、b、c… 为键依次提交各参数
	 */
	private JSONObject post(String path, Object... values) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < values.length; i++) {
				// Keys come from the index: 0 gives a, 1 gives b and 25 gives z. A 27th value
				// would get the next character after z, which is not a letter.
				body.put(String.valueOf((char) ('a' + i)), values[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJson(path, body.toString());
	}

	private JSONObject postJson(String path, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			// The 10-second connect and read limits bound how long a caller's background thread
			// waits.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP error statuses, which lands in the catch and returns
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			in.close();
			// A body that is not a JSON object also throws here and returns null.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, releasing the connection even when a write, read or parse
				// fails.
				conn.disconnect();
			}
		}
	}
}
