/*
 * Builds and sends a GET request that asks the server for a certificate-check flag, then routes
 * the reply to UI handlers. buildUrl must run before sendRequest, because it fills responseUrl,
 * which is otherwise an empty string. The reply callback treats the listener as a
 * StartupRequestListener and reaches its owner's handler, callback and user id. A null reply and a
 * reply containing "ErrorMessageIPEC" both produce a connection-failed message, and any other
 * reply is posted to the owner's handler as message 9005.
 */
package app.http;

import android.os.Handler;
import android.os.Message;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.MessageSink;
import app.cert.CertCenter.CertStartupListener.StartupRequestListener;
import app.strings.StringHelpers;

public class NetCertCheck {

	/**
	 * Declares no methods, but sendRequest casts the listener to StartupRequestListener, so any
	 * other implementation throws ClassCastException when a reply arrives.
	 */
	public interface CertCheckListener {

	}

	public CertCheckListener listener;
	public LogCenter logger;
	public String responseUrl;

	public NetCertCheck(CertCheckListener listener){
		this.listener = listener;
		responseUrl = "";
		logger = LogCenter.getInstance();
	}

	/**
	 * The UDATA value joins id, personalId, tel1, tel2 and bankNo with commas, for example
	 * "A1,B2,0911,0922,123". bankCode is sent separately as CERTID.
	 */
	public void buildUrl(String id, String personalId, String tel1, String tel2, String bankCode, String bankNo){

		String UUID = StringHelpers.buildFourStrings(
				new StringBuilder().append(id).append(",").append(personalId).append(",").append(tel1),
				",", tel2, ",", bankNo);
		String baseUrl = AppConfig.getInstance().getBaseUrl();
		// Drop the trailing slash, the path below starts with one
		if (AppConfig.getInstance().getBaseUrl().endsWith("/")){
			baseUrl = AppConfig.getInstance().getBaseUrl();
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}

		StringBuilder builder = StringHelpers.newBuilderWithPair(
				StringHelpers.concatTwo(baseUrl, "/vorderGW/NetCertCheckFlag.aspx?RETTYPE=comma"),
				"&LINE=0105&CID=");
		// CID carries the local IP, IDNO the id, and TYPE is fixed at 02.
		builder.append(AppConfig.getInstance().getLocalIp()).append("&IDNO=").append(id).append("&TYPE=02&CERTID=").append(bankCode);
		responseUrl = StringHelpers.buildTwoStrings(builder, "&UDATA=", UUID);
	}

	public void sendRequest(){


		HttpRequest log = StringHelpers.createItemAfterCall(logger, "RequestNetCertCheckFlag", "Send", "---Request---", "RequestNetCertCheckFlag");
		log.setGetRequest(responseUrl);
		log.useBig5 = true;

		logger.logInfo("RequestNetCertCheckFlag", "RequestNetCertCheckFlag.Send", responseUrl);
		log.stringCallback = new HttpRequest.StringCallback() {
			@Override
			public void onStringResult(long id, String result) {
				logger.logInfo("RequestNetCertCheckFlag", "RequestNetCertCheckFlag.Send", result);
				// Without a listener, the reply is only logged.
				if (listener != null){
					CertCheckListener checkListener = NetCertCheck.this.listener;

					StartupRequestListener startupListener = (StartupRequestListener)checkListener;
					if (result == null) {
						LogCenter.getInstance().logError("CertCenter", "VerifyCert.HttpRequest fail", "error message:連線失敗");
						// When the static uiHandler exists, the failure text goes to it as message
						// 1002. Otherwise it is shown as a dialog through the owner's callback,
						// and nothing is shown if that callback is null.
						Handler h = CertCenter.uiHandler;
						if (h != null){
							Message msg = h.obtainMessage(1002, 0, 0, "憑證開通連線失敗");
							h.sendMessage(msg);
						}
						else {
							MessageSink c = startupListener.listener.owner.callback;
							if (c != null) {
								c.showDialog(startupListener.listener.owner.userId, "憑證開通連線失敗", false);
							}
						}

					}
					else if (result.contains("ErrorMessageIPEC")) {
						LogCenter.getInstance().logError("CertCenter", "VerifyCert.HttpRequest fail", "error message:連線失敗");
						Handler h = CertCenter.uiHandler;
						if (h != null){
							Message msg = h.obtainMessage(1002, 0, 0, "憑證開通連線失敗");
							h.sendMessage(msg);
						}
						else {
							MessageSink c = startupListener.listener.owner.callback;
							if (c != null) {
								c.showDialog(startupListener.listener.owner.userId, "憑證開通連線失敗", false);
							}
						}
					}
					else {
						// The success path posts to the owner's own handler rather than uiHandler,
						// so that handler must be non-null.
						Message msg = startupListener.listener.owner.handler.obtainMessage(9005, result);
						startupListener.listener.owner.handler.sendMessage(msg);
					}
				}

			}
		};

		log.start();
	}

}
