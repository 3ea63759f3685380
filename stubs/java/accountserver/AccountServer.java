/*
 * Stand-in for the game's account server (not rebuilt): a plain HTTP server on loopback that
 * keeps its accounts in memory and answers the five methods of XlAccountAPI.kMethod with status
 * "1" and the account's data, or with a negative status; the strings x_rescode_err_* say what
 * each status means. Point the app at it with the system property xl.api.url = GetURL().
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer {

	static class Account {
		String m_kID;
		String m_kName = "";
		String m_kPassword;
		String m_kNotice = null;
		String m_kNoticeUrl = null;
	}

	final HttpServer m_kServer;
	final Map<String, Account> m_kAccounts = new HashMap<String, Account>();
	int m_nNextID = 1001;
	volatile boolean m_bDown = false;

	public AccountServer() throws IOException {
		m_kServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_kServer.createContext("/", this::Handle);
		m_kServer.start();
	}

	public String GetURL() {
		return "http://127.0.0.1:" + m_kServer.getAddress().getPort() + "/api/xl_api.php";
	}

	public void Stop() {
		m_kServer.stop(0);
	}

	/** While down, a request's connection is closed with no answer, as when the server is unreachable. */
	public void SetDown(boolean _bDown) {
		m_bDown = _bDown;
	}

	/**
	 * The account can no longer log in: its login answers the message, with -10901, or with a
	 * URL to read, with -10902.
	 */
	public synchronized void Suspend(String _kName, String _kMessage, String _kUrl) {
		Account kAccount = Find(_kName, null);
		kAccount.m_kNotice = _kMessage;
		kAccount.m_kNoticeUrl = _kUrl;
	}

	void Handle(HttpExchange _kExchange) throws IOException {
		if (m_bDown) {
			_kExchange.close();
			return;
		}
		Map<String, String> kArgs = new HashMap<String, String>();
		String kQuery = _kExchange.getRequestURI().getRawQuery();
		for (String kPair : (kQuery == null ? "" : kQuery).split("&")) {
			int n = kPair.indexOf('=');
			if (n > 0) {
				kArgs.put(kPair.substring(0, n), URLDecoder.decode(kPair.substring(n + 1), "UTF-8"));
			}
		}
		byte[] kBody;
		try {
			kBody = Answer(kArgs).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		_kExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		_kExchange.sendResponseHeaders(200, kBody.length);
		OutputStream kOut = _kExchange.getResponseBody();
		kOut.write(kBody);
		kOut.close();
	}

	synchronized JSONObject Answer(Map<String, String> _kArgs) throws JSONException {
		String kMethod = _kArgs.getOrDefault("method", "");
		String kName = _kArgs.getOrDefault("mid", "");
		String kPassword = _kArgs.getOrDefault("pwd", "");
		Account kAccount;
		switch (kMethod.substring(kMethod.indexOf('.') + 1)) {
		case "create_account":
			if (!IsName(kName) || !IsPassword(kPassword)) {
				return Status(-11013);
			}
			if (Find(kName, null) != null) {
				return Status(-11011);
			}
			kAccount = Create(kPassword);
			kAccount.m_kName = kName;
			return Data(kAccount, 1);
		case "create_account_quickly":
			return Data(Create(UUID.randomUUID().toString().substring(0, 8)), 1);
		case "create_account_mapping":
			kAccount = m_kAccounts.get(_kArgs.getOrDefault("id", ""));
			String kNewPassword = _kArgs.getOrDefault("new_pwd", "");
			if (kAccount == null || !kAccount.m_kPassword.equals(kPassword)) {
				return Status(-11023);
			}
			if (!kAccount.m_kName.isEmpty() || !IsName(kName) || !IsPassword(kNewPassword)) {
				return Status(-11022);
			}
			if (Find(kName, null) != null) {
				return Status(-11021);
			}
			kAccount.m_kName = kName;
			kAccount.m_kPassword = kNewPassword;
			return Data(kAccount, 0);
		case "account_login":
			kAccount = Find(kName, _kArgs.get("id"));
			if (kAccount == null) {
				return Status(-11031);
			}
			if (!kAccount.m_kPassword.equals(kPassword)) {
				return Status(-11032);
			}
			if (kAccount.m_kNotice != null) {
				JSONObject kReply = Status(kAccount.m_kNoticeUrl == null ? -10901 : -10902);
				kReply.put("errmsg", kAccount.m_kNotice);
				return kReply.put("errurl", kAccount.m_kNoticeUrl);
			}
			return Data(kAccount, 0);
		case "social_login":
			String kProvider = _kArgs.getOrDefault("provider", "");
			String kSocialID = _kArgs.getOrDefault("fbid", "");
			if (kProvider.isEmpty() || kSocialID.isEmpty() || _kArgs.getOrDefault("accesstoken", "").isEmpty()) {
				return Status(-10001);
			}
			kAccount = Find(kProvider + "_" + kSocialID, null);
			if (kAccount != null) {
				return Data(kAccount, 0);
			}
			kAccount = Create(UUID.randomUUID().toString().substring(0, 8));
			kAccount.m_kName = kProvider + "_" + kSocialID;
			return Data(kAccount, 1);
		default:
			return Status(-10001);
		}
	}

	/** By account name, or else by id. */
	Account Find(String _kName, String _kID) {
		for (Account kAccount : m_kAccounts.values()) {
			if (!_kName.isEmpty() && _kName.equals(kAccount.m_kName)) {
				return kAccount;
			}
		}
		return _kName.isEmpty() && _kID != null ? m_kAccounts.get(_kID) : null;
	}

	Account Create(String _kPassword) {
		Account kAccount = new Account();
		kAccount.m_kID = Integer.toString(m_nNextID++);
		kAccount.m_kPassword = _kPassword;
		m_kAccounts.put(kAccount.m_kID, kAccount);
		return kAccount;
	}

	static boolean IsName(String _kName) {
		return _kName.matches("[A-Za-z0-9]{6,15}");
	}

	static boolean IsPassword(String _kPassword) {
		return _kPassword.matches("[!-~]{6,15}");
	}

	static JSONObject Status(int _nStatus) throws JSONException {
		return new JSONObject().put("status", Integer.toString(_nStatus));
	}

	static JSONObject Data(Account _kAccount, int _nIsFirst) throws JSONException {
		JSONObject kData = new JSONObject();
		kData.put("id", _kAccount.m_kID);
		kData.put("account_name", _kAccount.m_kName);
		kData.put("password", _kAccount.m_kPassword);
		kData.put("token", UUID.randomUUID().toString());
		kData.put("isfirst", _nIsFirst);
		return Status(1).put("data", kData);
	}
}
