// Stand-in for WeChat's user-info server (https://api.weixin.qq.com/sns/userinfo, cannot be had): an HTTPS proxy on loopback with a certificate made at start
package wxserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 微信用户信息接口（GET https://api.weixin.qq.com/sns/userinfo?access_token=…&openid=…）的替身：真实服务器拿不到，测试和
 * 启动命令把 JVM 的 https.proxyHost/https.proxyPort 指到这里。它接受 CONNECT，再以启动时用 keytool 生成的
 * api.weixin.qq.com 证书做 TLS；运行方用 getTrustingSocketFactory() 信任这张证书，应用代码不用改。
 * access_token 和 openid 是考试接口替身 /wxuser/accesstoken 发的（"wxat_"+h 与 "wxo_"+h 的前 16 位），这里重算即可辨认，
 * 不共享状态；用户字段都由 openid 推出，不同 openid 即不同用户。认不出的凭证照微信的样子以 HTTP 200 回 {errcode,errmsg}。
 */
public class WxUserInfoServer {
    private static final char[] PASS = "wxserver".toCharArray();

    private final Gson gson = new Gson();
    private SSLContext tls;
    private SSLSocketFactory trusting;
    private ServerSocket proxy;

    public static WxUserInfoServer start() throws Exception {
        WxUserInfoServer s = new WxUserInfoServer();
        File store = new File(System.getProperty("java.io.tmpdir"), "wxserver-" + System.nanoTime() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "wx",
                "-keyalg", "RSA", "-validity", "30", "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASS)).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool 生成证书失败");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASS);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        s.tls = SSLContext.getInstance("TLS");
        s.tls.init(kmf.getKeyManagers(), null, null);
        // 只信任这张证书的客户端
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("wx", keys.getCertificate("wx"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        s.trusting = client.getSocketFactory();

        s.proxy = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket c = s.proxy.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() { s.serve(c); }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "wxserver");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    public int getPort() { return proxy.getLocalPort(); }

    /** 信任本替身证书的 SSLSocketFactory，供 HttpsURLConnection.setDefaultSSLSocketFactory */
    public SSLSocketFactory getTrustingSocketFactory() { return trusting; }

    /** 一条连接：CONNECT 之后在隧道里做 TLS，答一个请求后关闭 */
    private void serve(Socket c) {
        try (Socket raw = c) {
            head(raw.getInputStream());
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, "api.weixin.qq.com", 443, true);
            ssl.setUseClientMode(false);
            String target = head(ssl.getInputStream()).split(" ")[1]; // GET /sns/userinfo?… HTTP/1.1
            Map<String, String> q = new HashMap<>();
            if (target.contains("?")) {
                for (String kv : target.substring(target.indexOf('?') + 1).split("&")) {
                    String[] p = kv.split("=", 2);
                    q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
            byte[] body = gson.toJson(userInfo(target.split("\\?")[0], q)).getBytes(StandardCharsets.UTF_8);
            OutputStream out = ssl.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            System.out.println("[wxserver] 连接中断：" + e);
        }
    }

    private Map<String, Object> userInfo(String path, Map<String, String> q) {
        Map<String, Object> m = new LinkedHashMap<>();
        String token = q.get("access_token"), openid = q.get("openid");
        if (!"/sns/userinfo".equals(path)) return error(m, 40066, "invalid url");
        // A token is accepted by its shape alone and never expires, unlike WeChat's
        // web-authorization access_token, which expires after a set time; the lang query parameter
        // that WeChat accepts is ignored here.
        if (token == null || !token.matches("wxat_[0-9a-f]{32}")) return error(m, 40001, "invalid credential, access_token is invalid or not latest");
        String h = token.substring(5);
        if (!("wxo_" + h.substring(0, 16)).equals(openid)) return error(m, 40003, "invalid openid");
        // Only openid, nickname, sex, headimgurl and unionid are returned, whereas WeChat's real
        // sns/userinfo response also carries province, city, country and a privilege array.
        m.put("openid", openid);
        m.put("nickname", "微信" + h.substring(0, 4));
        // Sex here is only ever 1 or 2, from the parity of the first hex digit of h, while
        // WeChat's endpoint can also return 0 for unknown.
        m.put("sex", 1 + Character.digit(h.charAt(0), 16) % 2); // 1 男，2 女
        m.put("headimgurl", ""); // 用户没有头像时为空
        m.put("unionid", "wxu_" + h.substring(0, 16));
        return m;
    }

    private static Map<String, Object> error(Map<String, Object> m, int code, String msg) {
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }

    /** 读到空行为止的请求行和请求头 */
    private static String head(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; b.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1; ) b.append((char) c);
        return b.toString();
    }
}
