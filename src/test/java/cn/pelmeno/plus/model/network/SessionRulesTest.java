/*
 * Checks the rules the network layer keeps on every request and answer by switching
 * ApiClient.baseUrl between two servers. One is a local recorder HttpServer, used where a test
 * must see the raw request or choose the rlt_code. The other is the shared server, used for
 * signing in and for its ordinary answers. The recorder is built before each test and stopped
 * after it, and baseUrl is then pointed back at the shared server so later tests reach it again.
 * Answer turns the asynchronous ResponseCallback into something a test can block on through
 * await().
 */
package cn.pelmeno.plus.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.a.a.AppContext;
import cn.a.a.a.DeviceUtils;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.launcher.StartPageActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import okhttp3.MultipartBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Response;

/** The common parameters, signing out on CM0001/CM0003, and the network messages. */
public class SessionRulesTest extends JobTest {

  private static final Map<String, String> FORM = Collections.singletonMap("account", PHONE);

  /** A server that records each request as "query|body" and answers with the set rlt_code. */
  private HttpServer recorder;
  private String recorderUrl;
  private volatile String request;
  /**
   * JUnit builds a new instance for each test, so every test starts with the recorder answering
   * success until it sets another code.
   */
  private volatile String code = "HH0000";

  /** Collects what ResponseCallback reports. */
  private static class Answer extends ResponseCallback<BaseResponse> {
    /**
     * The fields are volatile so that what the callback writes is seen by the test thread that
     * polls them in await().
     */
    volatile boolean done;
    volatile String error;

    @Override
    public void onSuccess(Response<BaseResponse> response) {
      done = true;
    }

    @Override
    public void onError(String msg) {
      error = msg;
      done = true;
    }

    Answer await() {
      waitUntil(() -> done);
      return this;
    }
  }

  @Before
  public void startRecorder() throws Exception {
    // Port 0 lets the system pick a free port, and the URL is built from the port actually bound.
    recorder = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    recorder.createContext("/api/", ex -> {
      request = ex.getRequestURI().getRawQuery() + "|" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] answer = ("{\"rlt_code\":\"" + code + "\",\"rlt_msg\":\"msg " + code + "\"}").getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    recorder.start();
    recorderUrl = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/api/";
  }

  @After
  public void stopRecorder() {
    recorder.stop(0);
    ApiClient.baseUrl = server.baseUrl();
  }

  @Test
  public void deviceAlwaysAndSessionOnceSignedInGoInFormBodyOrQuery() {
    String sn = "phone_sn=" + DeviceUtils.getPhoneSn(AppContext.getInstance());
    ApiClient.baseUrl = recorderUrl;
    post("common/user/login_check", FORM);
    // A form post has no query, so getRawQuery() gives null and the concatenation prints "null".
    // The body shows phone_sn placed ahead of the caller's own account field.
    assertEquals("null|" + sn + "&account=" + PHONE, request);

    // Signing in needs a server that issues user_id and access_token, and the recorder's answer
    // carries no data.
    ApiClient.baseUrl = server.baseUrl();
    signIn();
    // Once signed in, the expected order is phone_sn, then user_id, then access_token, then the
    // caller's fields.
    String session = sn + "&user_id=U10001&access_token=" + LoginManager.getLastToken();
    ApiClient.baseUrl = recorderUrl;
    post("app/room/list.do", FORM);
    assertEquals("null|" + session + "&account=" + PHONE, request);
    Answer answer = new Answer();
    ApiClient.postMultipart("app/pay/charge_certificate_upload.do",
        Collections.singletonList(MultipartBody.Part.createFormData("lease_id", "L2001")), answer);
    answer.await();
    // A multipart body begins with its boundary rather than with form fields, so only the query is
    // checked. The session parameters must arrive there in full.
    assertTrue(request, request.startsWith(session + "|"));
  }

  /** Checks that the answer signed out: session cleared, open screens finished, login opened. */
  private static void assertSignedOut(Activity screen, String message, String error) {
    assertEquals(message, error);
    assertEquals("", LoginManager.getLastToken());
    assertEquals("", LoginManager.getLastLoginUserId());
    assertTrue(LoginManager.isLoginRequired());
    assertTrue(screen.isFinishing());
    next(screen, LoginActivity.class);
  }

  @Test
  public void cm0003AndCm0001SignOut() throws Exception {
    signIn();
    Activity screen = launch(StartPageActivity.class);
    // Resetting the shared server drops every session, so the token the app still holds is refused
    // with CM0003.
    server.reset(); // the stand-in forgets the session: CM0003
    assertSignedOut(screen, "登录已失效，请重新登录", post("app/room/list.do", FORM));

    signIn();
    screen = launch(StartPageActivity.class);
    code = "CM0001";
    ApiClient.baseUrl = recorderUrl;
    // The expected error is the recorder's own rlt_msg, built from the code as "msg CM0001".
    assertSignedOut(screen, "msg CM0001", post("app/room/list.do", FORM));
  }

  @Test
  public void non200AndTimeoutHaveTheirOwnMessages() {
    String exception = AppContext.getInstance().getString(R.string.network_exception);
    assertEquals(exception, post("no/such/path", FORM)); // the stand-in answers 404

    Answer answer = new Answer();
    // Calling onFailure directly with a SocketTimeoutException checks the time-out message without
    // waiting for a real time-out.
    answer.onFailure(ApiClient.createApi().formPost("common/user/login_check", FORM), new SocketTimeoutException());
    assertEquals(AppContext.getInstance().getString(R.string.network_time_out), answer.error);

    recorder.stop(0);
    ApiClient.baseUrl = recorderUrl; // nothing listens there now
    // With nothing listening, the connection fails, and that failure gets the same message as the
    // non-200 answer above.
    assertEquals(exception, post("common/user/login_check", FORM));
  }
}
