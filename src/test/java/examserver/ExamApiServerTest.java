package examserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xutils.common.util.MD5;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The stand-in's own rules that the app's jobs rest on, driven over HTTP as the app's requests would be. */
public class ExamApiServerTest {

    private static final String HASH = MD5.md5("YOUR_PASSWORD_SALT" + "123456");

    private ExamApiServer server;

    @Before
    public void start() {
        server = ExamApiServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loginChecksTheHashAndANewLoginMakesTheOldTokenStale() throws Exception {
        assertEquals("500", call("POST", "/user/login", null, "account", "13800000001", "password", MD5.md5("YOUR_PASSWORD_SALT" + "654321")).get("code"));
        Map<?, ?> first = data(call("POST", "/user/login", null, "account", "13800000001", "password", HASH));
        Map<?, ?> second = data(call("POST", "/user/login", null, "account", "13800000001", "password", HASH));
        assertEquals("200", call("GET", "/user/baseinfo", second).get("code"));
        // the first token is stale now: session_outtime, except on the login routes themselves
        assertEquals("401", call("POST", "/user/changepwd", first, "oldpassword", HASH, "newpassword", HASH).get("code"));
        assertEquals("200", call("POST", "/user/login", first, "account", "13800000001", "password", HASH).get("code"));
    }

    @Test
    public void submitScoresTheAnswersAndViewReturnsTheResult() throws Exception {
        Map<?, ?> user = data(call("POST", "/user/login", null, "account", "13800000002", "password", HASH));
        // p101: B, C, A,B,C, A,B,C,D, A at 20 points each; right, wrong, right in another order, partial, unanswered
        String answers = "[{\"quesid\":\"q10101\",\"realanswer\":\"B\"},{\"quesid\":\"q10102\",\"realanswer\":\"A\"},"
                + "{\"quesid\":\"q10103\",\"realanswer\":\"C,A,B\"},{\"quesid\":\"q10104\",\"realanswer\":\"A,B\"},"
                + "{\"quesid\":\"q10105\",\"realanswer\":\"\"}]";
        assertEquals("40", data(call("POST", "/paper/submit", user, "paperid", "p101", "realmin", "12", "answerdata", answers)));
        Map<?, ?> view = data(call("GET", "/paper/view", user, "paperid", "p101"));
        assertEquals("40|100|0.40|12", view.get("realscore") + "|" + view.get("totalscore") + "|" + view.get("rightrate") + "|" + view.get("realmin"));
        StringBuilder marks = new StringBuilder();
        for (Object card : (List<?>) view.get("carddata")) {
            marks.append(((Number) ((Map<?, ?>) card).get("isright")).intValue());
        }
        assertEquals("10100", marks.toString());
    }

    /** One request; user (a login's data) supplies the v-userid/v-token headers; params go in the query or the form body. */
    private Map<?, ?> call(String method, String path, Map<?, ?> user, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        String url = "http://127.0.0.1:" + server.getPort() + "/exam/api" + path + (method.equals("GET") ? "?" + form : "");
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        http.setRequestMethod(method);
        if (user != null) {
            http.setRequestProperty("v-userid", (String) user.get("userid"));
            http.setRequestProperty("v-token", (String) user.get("token"));
        }
        if (method.equals("POST")) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Map.class);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T data(Map<?, ?> envelope) {
        assertEquals(String.valueOf(envelope.get("msg")), "200", envelope.get("code"));
        assertNotNull(envelope.get("data"));
        return (T) envelope.get("data");
    }
}
