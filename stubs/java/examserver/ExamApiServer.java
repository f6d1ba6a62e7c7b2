// Stand-in for the exam API backend (/exam/api/..., cannot be had) and the customer-service chat page: an in-memory HTTP server seeded from examserver/seed.json
package examserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * 考试接口后台（/exam/api/...）的替身：真实后台拿不到，测试和启动命令通过 JVM 的 http.proxyHost/http.proxyPort
 * 把所有占位域名的请求都转到这个内存服务器上。数据来自 classpath 的 examserver/seed.json，运行中的状态只在内存里。
 * 响应统一为 {code,msg,data}：200 成功，401 登录失效，400/500 失败（msg 为中文说明）。
 */
public class ExamApiServer {
    private static final String PREFIX = "/exam/api";
    private static final String OK = "200", EXPIRED = "401", BAD = "400", FAIL = "500";
    private static final String SALT = "YOUR_PASSWORD_SALT";
    private static final String[] TYPE_NAMES = {"", "单选题", "多选题", "判断题"};
    /** 需要登录用户的接口 */
    private static final Set<String> NEED_USER = new HashSet<>(Arrays.asList(
            "/paper/paperfavor", "/paper/quesfavor", "/paper/errquestypelist", "/paper/errqueslistbytype",
            "/user/myfavorlist", "/user/myfavorqueslist", "/paper/notedel", "/paper/noteagree", "/paper/notelow",
            "/paper/noteadd", "/paper/noteupt", "/paper/submit", "/paper/quicksubmit", "/paper/view",
            "/user/baseinfo", "/user/logout", "/user/changepwd", "/user/mobilemodify"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    // 内存中的数据
    private Seed seed;
    private final Map<String, Paper> papers = new LinkedHashMap<>();
    private final Map<String, Ques> questions = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private int seq = 5000;

    // 种子数据结构（字段名即 seed.json 的键）
    static class Seed { List<Subject> subjects; List<Paper> papers; List<Banner> banners; List<Link> links, news; List<String> wishes; List<User> users; List<Note> notes; Version version; }
    static class Version { int versioncode; String versionname, content, downloadurl; }
    static class Subject { String subcode, subname; }
    static class Banner { String title, imgUrl, url; int imgwidth, imgheight; }
    static class Link { String title, description, thumburl, url; }
    static class Paper {
        String id, subcode, title, papertypename, introduction, icon;
        int papertype = 1, totalmin, totalscore = 100, passscore, withresult = 1, joinct, favorct;
        List<Ques> questions;
    }
    static class Ques {
        String id, title, result, analysis;
        int questype;
        List<String> opts; // 选项文字，依次为 A、B、C、D；判断题省略（A 正确，B 错误）
        transient String paperid, subcode;
        transient int score, answerct, rightct;
    }
    static class User {
        String userid, mobile, password, nick, gender, name, photo;
        Map<String, List<String>> answers; // 种子里的历史答卷，加载时按提交处理
        transient String pwd, token, bindtype, bindopenid;
        transient int answered, right;
        transient Set<String> favPapers = new HashSet<>(), favQues = new LinkedHashSet<>();
        transient Map<String, String> wrong = new LinkedHashMap<>(); // 错题 id -> 最近一次的错误答案
        transient Map<String, Result> results = new HashMap<>();
    }
    static class Note {
        String id, quesid, userid, notetext;
        transient long time;
        transient Set<String> agree = new HashSet<>(), low = new HashSet<>();
    }
    static class Result { int score, total, right, count; String realmin; List<Map<String, Object>> card = new ArrayList<>(); }
    static class Answer { String quesid, realanswer; }

    /** 一次请求：路径（去掉 /exam/api）、合并后的参数、请求头里的用户 */
    static class Req {
        String path, host;
        Map<String, String> p = new HashMap<>();
        HttpExchange ex;
        User user;

        String opt(String key, String def) { String v = p.get(key); return v == null ? def : v; }
        String need(String key) {
            String v = p.get(key);
            if (v == null) throw new ApiError(BAD, "缺少参数：" + key);
            return v;
        }
        int num(String key, int def) {
            String v = p.get(key);
            if (v == null) return def;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new ApiError(BAD, "参数格式错误：" + key); }
        }
        String header(String name) { return absent(ex.getRequestHeaders().getFirst(name)); }
    }

    static class ApiError extends RuntimeException {
        final String code;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    // ---------------------------------------------------------------- 对外 API

    public static ExamApiServer start(int port) {
        final ExamApiServer s = new ExamApiServer();
        s.load();
        try {
            // Listens on the loopback address only, so only processes on the same machine can
            // reach it.
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        } catch (IOException e) {
            throw new IllegalStateException("端口无法使用：" + port, e);
        }
        s.pool = Executors.newFixedThreadPool(8);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException { s.serve(ex); }
        });
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** 最近一次发给该手机号的短信验证码（短信网关的替身） */
    public synchronized String getVerifyCode(String mobile) { return smsCodes.get(mobile); }

    /** 收到的意见反馈（content、contact、登录时的 userid） */
    public synchronized List<Map<String, Object>> getFeedbacks() { return new ArrayList<>(feedbacks); }

    /** 发布新版本（后台发版的替身）：此后的版本检查答这个版本，下载地址不变 */
    public synchronized void publishVersion(int versioncode, String versionname, String content) {
        seed.version.versioncode = versioncode;
        seed.version.versionname = versionname;
        seed.version.content = content;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ExamApiServer s = start(port);
        System.out.println("[examserver] 考试接口替身已启动，端口 " + s.getPort());
    }

    // ---------------------------------------------------------------- 种子

    private void load() {
        InputStream in = ExamApiServer.class.getClassLoader().getResourceAsStream("examserver/seed.json");
        if (in == null) throw new IllegalStateException("找不到 examserver/seed.json");
        seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        for (int i = 0; i < seed.links.size(); i++) {
            Link l = seed.links.get(i);
            if (l.url == null) l.url = PREFIX + "/page/link" + (i + 1);
            if (l.thumburl == null) l.thumburl = PREFIX + "/common/img/link" + (i + 1) + ".png";
        }
        for (Paper p : seed.papers) {
            papers.put(p.id, p);
            if (p.icon == null) p.icon = PREFIX + "/common/img/paper_" + p.id + ".png";
            int n = p.questions.size();
            if (p.passscore == 0) p.passscore = (p.totalscore * 6 + 9) / 10;
            for (int i = 0; i < n; i++) {
                Ques q = p.questions.get(i);
                q.paperid = p.id;
                q.subcode = p.subcode;
                q.score = p.totalscore / n + (i < p.totalscore % n ? 1 : 0); // 总分平均分到各题
                if (q.opts == null) q.opts = Arrays.asList("正确", "错误");
                questions.put(q.id, q);
            }
        }
        for (User u : seed.users) {
            users.put(u.userid, u);
            if (u.password != null) u.pwd = md5(SALT + u.password);
        }
        for (User u : seed.users) {
            if (u.answers == null) continue;
            for (Map.Entry<String, List<String>> e : u.answers.entrySet()) {
                Paper p = papers.get(e.getKey());
                Map<String, String> ans = new HashMap<>();
                for (int i = 0; i < p.questions.size() && i < e.getValue().size(); i++) ans.put(p.questions.get(i).id, e.getValue().get(i));
                submitPaper(u, p, ans, String.valueOf(p.totalmin * 2 / 3));
            }
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < seed.notes.size(); i++) {
            Note n = seed.notes.get(i);
            n.id = "n" + (++seq);
            n.time = now - (seed.notes.size() - i) * 3600_000L;
            notes.put(n.id, n);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = absent(ex.getRequestHeaders().getFirst("Host"));
            // The chat host gets one static HTML page, so no message can reach a support agent.
            if ("p.qiao.baidu.com".equals(host) && path.equals("/cps/chat")) { // 在线客服的第三方聊天页
                send(ex, 200, "text/html; charset=utf-8", html(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith(PREFIX + "/")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.substring(PREFIX.length());
            if (route.startsWith("/common/img/") && route.endsWith(".png")) {
                send(ex, 200, "image/png", png(route));
                return;
            }
            if (route.startsWith("/common/download/") && route.endsWith(".apk")) {
                // The body is only a zip holding version.txt. Although it is sent with the APK
                // content type, Android cannot install it.
                send(ex, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            if (route.equals("/common/regprotocol") || route.startsWith("/common/download/") || route.startsWith("/common/news/") || route.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", html(route).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.ex = ex;
            r.path = route;
            r.host = host == null ? "exam-api.example" : host;
            parseInto(r.p, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
                parseInto(r.p, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            }
            Map<String, Object> env = new LinkedHashMap<>();
            int status = 200;
            try {
                Object data;
                synchronized (this) {
                    authenticate(r);
                    data = dispatch(r);
                }
                env.put("code", OK);
                env.put("msg", "成功");
                env.put("data", data);
            } catch (ApiError e) {
                if ("404".equals(e.code)) status = 404;
                env.put("code", e.code);
                env.put("msg", e.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            String body = "{\"code\":\"500\",\"msg\":\"服务器内部错误\"}";
            send(ex, 500, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** 带 v-userid 的请求按该用户当前的 v-token 认人（登录接口除外），token 失效时按游客处理；部分接口必须有用户 */
    private void authenticate(Req r) {
        String uid = r.header("v-userid");
        if (uid != null && !r.path.equals("/user/login") && !r.path.equals("/user/thirdlogin")) {
            User u = users.get(uid);
            if (u == null || u.token == null || !u.token.equals(r.header("v-token"))) {
                if (NEED_USER.contains(r.path)) throw new ApiError(EXPIRED, "登录已失效，请重新登录");
            } else r.user = u;
        }
        if (r.user == null && NEED_USER.contains(r.path)) throw new ApiError(EXPIRED, "请先登录");
    }

    private Object dispatch(Req r) {
        switch (r.path) {
            case "/home/datalist": return homeData(r);
            case "/home/blinks": return links(r);
            case "/home/rankByRightRate": return rank(r, true);
            case "/home/rankByQuesCount": return rank(r, false);
            case "/paper/exampaperlist": return examPaperList(r);
            case "/paper/questypelist": return typeList(questionsOf(subcode(r, "subcode")));
            case "/paper/queslistbytype": return quesListByType(r);
            case "/paper/dailytest": return dailyTest(r);
            case "/paper/examdata": return paperBean(paper(r), r);
            case "/paper/paperfavor": return paperFavor(r);
            case "/paper/quesfavor": return quesFavor(r);
            case "/paper/errquestypelist": return typeList(quesList(r.user.wrong.keySet()));
            case "/paper/errqueslistbytype": return errQuesList(r);
            case "/user/myfavorlist": return typeList(quesList(r.user.favQues));
            case "/user/myfavorqueslist": return favorQuesList(r);
            case "/paper/searchdata": return search(r);
            case "/paper/notelist": return noteList(r);
            case "/paper/notedel": return noteDel(r);
            case "/paper/noteagree": return noteVote(r, true);
            case "/paper/notelow": return noteVote(r, false);
            case "/paper/noteadd": return noteAdd(r);
            case "/paper/noteupt": return noteUpdate(r);
            case "/paper/quesrecovery": return quesRecovery(r);
            case "/paper/submit": return submit(r);
            case "/paper/quicksubmit": return quickSubmit(r);
            case "/paper/view": return view(r);
            case "/user/login": return login(r);
            case "/user/thirdlogin": return thirdLogin(r);
            case "/user/baseinfo": return loginBean(r.user, r);
            case "/user/logout": r.user.token = null; return null;
            case "/user/register": return register(r);
            case "/user/forgetpwd": return forgetPwd(r);
            case "/user/changepwd": return changePwd(r);
            case "/user/mobilemodify": return mobileModify(r);
            case "/user/feedback": return feedback(r);
            case "/common/checksend": return checkSend(r);
            case "/common/checkverify": return checkVerify(r);
            case "/common/version": return obj("versioncode", seed.version.versioncode, "versionname", seed.version.versionname,
                    "downloadurl", abs(r, seed.version.downloadurl), "content", seed.version.content);
            case "/wxuser/accesstoken": return accessToken(r);
            default: throw new ApiError("404", "接口不存在：" + r.path);
        }
    }

    // ---------------------------------------------------------------- 首页、发现、排行

    private Object homeData(Req r) {
        Set<String> fields = new HashSet<>();
        for (String f : r.opt("datafield", "dailywishs,subjectlist,paperlist,bannerlist").split(",")) fields.add(f.trim());
        Map<String, Object> d = new LinkedHashMap<>();
        if (fields.contains("subjectlist")) { // 当前科目排第一：客户端以第一项作标题和当前科目，刷新后仍是所选科目
            List<Object> list = new ArrayList<>();
            String cur = subcode(r, "cursubcode");
            for (Subject s : seed.subjects) list.add(s.subcode.equals(cur) ? 0 : list.size(), obj("subname", s.subname, "subcode", s.subcode));
            d.put("subjectlist", list);
        }
        if (fields.contains("paperlist")) {
            List<Paper> hot = papersOf(subcode(r, "cursubcode"));
            Collections.sort(hot, new Comparator<Paper>() {
                @Override
                public int compare(Paper a, Paper b) { return b.joinct - a.joinct; }
            });
            List<Object> list = new ArrayList<>();
            for (Paper p : hot) list.add(obj("id", p.id, "title", p.title, "joinct", p.joinct, "favorct", p.favorct));
            d.put("paperlist", list);
        }
        if (fields.contains("bannerlist")) {
            List<Object> list = new ArrayList<>();
            for (Banner b : seed.banners) list.add(obj("imgUrl", abs(r, b.imgUrl), "url", abs(r, b.url), "imgwidth", b.imgwidth, "imgheight", b.imgheight));
            d.put("bannerlist", list);
        }
        if (fields.contains("dailywishs")) {
            List<Object> list = new ArrayList<>();
            for (String w : seed.wishes) list.add(obj("text", w));
            d.put("dailywishs", list);
        }
        return d;
    }

    private Object links(Req r) {
        List<Object> list = new ArrayList<>();
        for (Link l : page(seed.links, r, 20)) list.add(obj("thumburl", abs(r, l.thumburl), "title", l.title, "description", l.description, "url", abs(r, l.url)));
        return list;
    }

    /** 排行榜：只算答过题的用户；登录时末尾追加自己的一行（未上榜 rankpos 为 0） */
    private Object rank(Req r, final boolean byRate) {
        List<User> ranked = new ArrayList<>();
        for (User u : users.values()) if (u.answered > 0) ranked.add(u);
        Collections.sort(ranked, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                int c = Double.compare(rate(b), rate(a)), n = Integer.compare(b.answered, a.answered);
                int first = byRate ? c : n, second = byRate ? n : c;
                return first != 0 ? first : second != 0 ? second : a.userid.compareTo(b.userid);
            }
        });
        List<Object> rows = new ArrayList<>();
        List<User> pageUsers = page(ranked, r, 10);
        for (User u : pageUsers) rows.add(rankRow(u, ranked.indexOf(u) + 1, r));
        if (r.user != null && r.num("pageIndex", 0) == 0) rows.add(rankRow(r.user, ranked.indexOf(r.user) + 1, r));
        return rows;
    }

    private static double rate(User u) { return u.answered == 0 ? 0 : u.right * 100.0 / u.answered; }

    private Map<String, Object> rankRow(User u, int pos, Req r) {
        return obj("userid", u.userid, "nick", u.nick == null ? "" : u.nick, "photo", abs(r, u.photo), "rankpos", pos,
                "rightrate", String.format(Locale.US, "%.2f", rate(u)), "quesct", u.answered);
    }

    // ---------------------------------------------------------------- 试卷

    private Object examPaperList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Paper p : page(papersOf(subcode(r, "subcode")), r, 15)) {
            list.add(obj("id", p.id, "title", p.title, "joinct", p.joinct, "passscore", p.passscore, "withresult", p.withresult,
                    "introduction", p.introduction, "totalmin", p.totalmin, "totalscore", p.totalscore));
        }
        return list;
    }

    /** 每日一练：按日期轮换出该科目的两套试卷，只有第 0 页有数据 */
    private Object dailyTest(Req r) {
        String day = r.opt("dateday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        long epochDay;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            epochDay = f.parse(day).getTime() / 86400_000L;
        } catch (java.text.ParseException e) {
            throw new ApiError(BAD, "日期格式错误：" + day);
        }
        List<Paper> list = papersOf(subcode(r, "subcode"));
        List<Object> result = new ArrayList<>();
        if (r.num("pageIndex", 0) != 0 || list.isEmpty()) return result;
        List<Object> datedata = new ArrayList<>();
        for (int i = 0; i < Math.min(2, list.size()); i++) {
            Paper p = list.get((int) ((epochDay + i) % list.size()));
            datedata.add(obj("id", p.id, "title", p.title, "icon", abs(r, p.icon), "joinct", p.joinct));
        }
        result.add(obj("dateday", day, "datedata", datedata));
        return result;
    }

    private Object paperFavor(Req r) {
        Paper p = paper(r);
        boolean add = status(r);
        if (add ? r.user.favPapers.add(p.id) : r.user.favPapers.remove(p.id)) p.favorct += add ? 1 : -1;
        return add ? "1" : "0";
    }

    private Object quesFavor(Req r) {
        Ques q = ques(r.need("quesid"));
        if (status(r)) r.user.favQues.add(q.id); else r.user.favQues.remove(q.id);
        return r.p.get("status");
    }

    private Object quesListByType(Req r) {
        String sub = subcode(r, "subcode");
        int type = r.num("questype", 0);
        List<Ques> list = new ArrayList<>();
        for (Ques q : questionsOf(sub)) if (q.questype == type) list.add(q);
        return quickPaper("quick_" + sub + "_" + type, typeName(type) + "快速练习", list, r, false);
    }

    private Object errQuesList(Req r) {
        int type = r.num("questype", 0);
        List<Ques> list = new ArrayList<>();
        for (Ques q : quesList(r.user.wrong.keySet())) if (q.questype == type) list.add(q);
        return quickPaper("err_" + type, "错题巩固·" + typeName(type), list, r, true);
    }

    private Object favorQuesList(Req r) {
        int type = r.num("questype", 0);
        List<Object> list = new ArrayList<>();
        for (Ques q : quesList(r.user.favQues)) if (q.questype == type) list.add(quesBean(q, r, false));
        return list;
    }

    private Object search(Req r) {
        String kw = r.need("keyword").trim();
        List<Ques> list = new ArrayList<>();
        for (Ques q : questions.values()) if (q.title.contains(kw)) list.add(q);
        return quickPaper("search", "搜索：" + kw, list, r, false);
    }

    /** 按题型分组计数 → [QuickExeBean] */
    private static List<Object> typeList(Collection<Ques> list) {
        Map<Integer, Integer> counts = new TreeMap<>();
        for (Ques q : list) counts.put(q.questype, counts.containsKey(q.questype) ? counts.get(q.questype) + 1 : 1);
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            rows.add(obj("questype", String.valueOf(e.getKey()), "questypename", typeName(e.getKey()), "quesct", String.valueOf(e.getValue())));
        }
        return rows;
    }

    private Map<String, Object> paperBean(Paper p, Req r) {
        List<Object> qs = new ArrayList<>();
        for (Ques q : p.questions) qs.add(quesBean(q, r, false));
        String subname = "";
        for (Subject s : seed.subjects) if (s.subcode.equals(p.subcode)) subname = s.subname;
        return obj("id", p.id, "title", p.title, "subtitle", subname, "subject", subname, "papertype", p.papertype, "icon", abs(r, p.icon),
                "introduction", p.introduction, "totalques", p.questions.size(), "totalscore", p.totalscore, "totalmin", p.totalmin,
                "passscore", p.passscore, "withresult", p.withresult, "quesdata", qs, "papertypename", p.papertypename,
                "favorct", p.favorct, "status", 1, "joinct", p.joinct, "isfavor", r.user != null && r.user.favPapers.contains(p.id) ? 1 : 0);
    }

    /** 由若干题目临时组成的试卷（快速练习、错题、搜索） */
    private Map<String, Object> quickPaper(String id, String title, List<Ques> list, Req r, boolean withMine) {
        List<Object> qs = new ArrayList<>();
        int total = 0;
        for (Ques q : list) {
            qs.add(quesBean(q, r, withMine));
            total += q.score;
        }
        return obj("id", id, "title", title, "totalques", list.size(), "totalscore", total, "totalmin", Math.max(1, list.size()),
                "passscore", (total * 6 + 9) / 10, "withresult", 1, "papertypename", "专项练习", "status", 1, "isfavor", 0, "quesdata", qs);
    }

    private Map<String, Object> quesBean(Ques q, Req r, boolean withMine) {
        List<Object> sel = new ArrayList<>();
        for (int i = 0; i < q.opts.size(); i++) sel.add(obj("selcode", String.valueOf((char) ('A' + i)), "seltext", q.opts.get(i)));
        int noteCount = 0;
        for (Note n : notes.values()) if (n.quesid.equals(q.id)) noteCount++;
        Map<String, Object> m = obj("questype", q.questype, "id", q.id, "score", String.valueOf(q.score), "title", q.title,
                "result", q.result, "analysis", q.analysis, "answerct", q.answerct, "rightct", q.rightct,
                "notect", String.valueOf(noteCount), "quesselectdata", sel,
                "isfavor", r.user != null && r.user.favQues.contains(q.id) ? 1 : 0);
        if (withMine && r.user != null && r.user.wrong.containsKey(q.id)) m.put("yourselcode", r.user.wrong.get(q.id));
        return m;
    }

    // ---------------------------------------------------------------- 答题、成绩

    private Object submit(Req r) {
        Paper p = paper(r);
        Result res = submitPaper(r.user, p, answers(r), String.valueOf(r.num("realmin", 0)));
        return String.valueOf(res.score);
    }

    /** 按 result 判分，记下该用户该卷的成绩，统计答题数和错题 */
    private Result submitPaper(User u, Paper p, Map<String, String> ans, String realmin) {
        Result res = new Result();
        res.realmin = realmin;
        for (Ques q : p.questions) {
            String a = ans.containsKey(q.id) && ans.get(q.id) != null ? ans.get(q.id).trim() : "";
            boolean right = judge(u, q, a);
            if (right) {
                res.score += q.score;
                res.right++;
            }
            res.total += q.score;
            res.count++;
            res.card.add(obj("quesid", q.id, "isright", right ? 1 : 0, "realanswer", a, "questype", q.questype));
        }
        if (!u.results.containsKey(p.id)) p.joinct++;
        u.results.put(p.id, res);
        return res;
    }

    private Object quickSubmit(Req r) {
        int right = 0, count = 0;
        for (Map.Entry<String, String> e : answers(r).entrySet()) {
            Ques q = questions.get(e.getKey());
            String a = e.getValue() == null ? "" : e.getValue().trim();
            if (q == null || a.isEmpty()) continue;
            count++;
            if (judge(r.user, q, a)) right++;
        }
        return right + "/" + count;
    }

    /** 判一道题并更新统计（未作答不计入） */
    private static boolean judge(User u, Ques q, String answer) {
        if (answer.isEmpty()) return false;
        boolean right = codes(answer).equals(codes(q.result));
        q.answerct++;
        u.answered++;
        if (right) {
            q.rightct++;
            u.right++;
            u.wrong.remove(q.id);
        } else {
            u.wrong.put(q.id, answer);
        }
        return right;
    }

    private static Set<String> codes(String s) {
        Set<String> set = new TreeSet<>();
        for (String c : s.split(",")) if (!c.trim().isEmpty()) set.add(c.trim().toUpperCase(Locale.ROOT));
        return set;
    }

    private Map<String, String> answers(Req r) {
        Answer[] list;
        try {
            list = gson.fromJson(r.need("answerdata"), Answer[].class);
        } catch (JsonParseException e) {
            throw new ApiError(BAD, "答题数据格式错误");
        }
        if (list == null) throw new ApiError(BAD, "答题数据为空");
        Map<String, String> m = new LinkedHashMap<>();
        for (Answer a : list) if (a != null && a.quesid != null) m.put(a.quesid, a.realanswer);
        return m;
    }

    private Object view(Req r) {
        Paper p = paper(r);
        Result res = r.user.results.get(p.id);
        if (res == null) throw new ApiError(FAIL, "暂无该试卷的答题记录");
        int sort = 1;
        for (User u : users.values()) {
            Result o = u.results.get(p.id);
            if (o != null && o.score > res.score) sort++;
        }
        return obj("realscore", String.valueOf(res.score), "totalscore", String.valueOf(res.total), "realsort", String.valueOf(sort),
                "realmin", res.realmin, "rightrate", String.format(Locale.US, "%.2f", res.count == 0 ? 0 : res.right / (double) res.count),
                "userid", r.user.userid, "carddata", res.card);
    }

    // ---------------------------------------------------------------- 笔记、纠错

    private Object noteList(Req r) {
        String quesid = r.need("quesid");
        List<Note> list = new ArrayList<>();
        for (Note n : notes.values()) if (n.quesid.equals(quesid)) list.add(0, n); // 新的在前
        List<Object> rows = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (Note n : page(list, r, 20)) {
            User a = users.get(n.userid);
            String uid = r.user == null ? "" : r.user.userid;
            rows.add(obj("id", n.id, "quesid", n.quesid, "notetext", n.notetext, "createtime", f.format(new Date(n.time)), "userid", n.userid,
                    "agreect", n.agree.size(), "lowct", n.low.size(), "myagree", n.agree.contains(uid) ? 1 : 0, "mylow", n.low.contains(uid) ? 1 : 0,
                    "userinfo", obj("mobile", mask(a == null ? null : a.mobile), "nick", a == null ? "" : a.nick)));
        }
        return rows;
    }

    private Object noteAdd(Req r) {
        Note n = new Note();
        n.quesid = ques(r.need("quesid")).id;
        n.notetext = r.need("notetext");
        n.userid = r.user.userid;
        n.id = "n" + (++seq);
        n.time = System.currentTimeMillis();
        notes.put(n.id, n);
        return null;
    }

    private Object noteUpdate(Req r) {
        ownNote(r).notetext = r.need("notetext");
        return null;
    }

    private Object noteDel(Req r) {
        Note n = ownNote(r);
        notes.remove(n.id);
        int left = 0;
        for (Note o : notes.values()) if (o.quesid.equals(n.quesid)) left++;
        return left;
    }

    private Object noteVote(Req r, boolean agree) {
        Note n = note(r);
        Set<String> set = agree ? n.agree : n.low;
        if (status(r)) set.add(r.user.userid); else set.remove(r.user.userid);
        return set.size();
    }

    private Note note(Req r) {
        Note n = notes.get(r.need("noteid"));
        if (n == null) throw new ApiError(FAIL, "笔记不存在");
        return n;
    }

    private Note ownNote(Req r) {
        Note n = note(r);
        if (!n.userid.equals(r.user.userid)) throw new ApiError(FAIL, "只能操作自己的笔记");
        return n;
    }

    private Object quesRecovery(Req r) {
        Ques q = ques(r.need("quesid"));
        reports.add(obj("quesid", q.id, "retype", r.opt("retype", ""), "remark", r.opt("remark", ""),
                "userid", r.user == null ? null : r.user.userid, "time", System.currentTimeMillis()));
        return null;
    }

    private Object feedback(Req r) {
        feedbacks.add(obj("content", r.need("content"), "contact", r.need("contact"), "userid", r.user == null ? null : r.user.userid));
        return null;
    }

    // ---------------------------------------------------------------- 用户

    private Object login(Req r) {
        User u = byMobile(r.need("account"));
        if (u == null) throw new ApiError(FAIL, "账号不存在");
        if (u.pwd == null || !u.pwd.equalsIgnoreCase(r.need("password"))) throw new ApiError(FAIL, "账号或密码错误");
        u.token = newToken();
        return loginBean(u, r);
    }

    private Object thirdLogin(Req r) {
        String type = r.need("bindtype"), openid = r.need("bindopenid");
        User u = null;
        for (User o : users.values()) if (type.equals(o.bindtype) && openid.equals(o.bindopenid)) u = o;
        if (u == null) {
            u = newUser(null);
            u.bindtype = type;
            u.bindopenid = openid;
            u.nick = r.opt("nick", "QQ".equalsIgnoreCase(type) ? "QQ用户" : "微信用户");
            u.gender = r.opt("gender", "m");
            u.photo = r.opt("photo", "");
        }
        u.token = newToken();
        return loginBean(u, r);
    }

    /** LoginBean：手机用户不带 bind_account_type */
    private Map<String, Object> loginBean(User u, Req r) {
        Map<String, Object> m = obj("userid", u.userid, "token", u.token, "nick", u.nick, "photo", abs(r, u.photo),
                "mobile", u.mobile == null ? "" : u.mobile, "gender", u.gender);
        if (u.name != null) m.put("posinfo", obj("province", u.name));
        return m;
    }

    private Object register(Req r) {
        String mobile = phone(r.need("mobile"));
        String pwd = r.need("password");
        if (byMobile(mobile) != null) throw new ApiError(FAIL, "该手机号已注册");
        if (!verifiedPhones.remove(mobile)) throw new ApiError(FAIL, "请先完成手机验证");
        User u = newUser(mobile);
        u.pwd = pwd;
        u.name = r.opt("name", null);
        return loginBean(u, r);
    }

    private Object forgetPwd(Req r) {
        User u = byMobile(r.need("account"));
        if (u == null) throw new ApiError(FAIL, "该手机号未注册");
        checkCode(u.mobile, r.need("vcode"));
        u.pwd = r.need("password");
        return null;
    }

    private Object changePwd(Req r) {
        if (r.user.pwd == null || !r.user.pwd.equalsIgnoreCase(r.need("oldpassword"))) throw new ApiError(FAIL, "原密码错误");
        r.user.pwd = r.need("newpassword");
        return null;
    }

    private Object mobileModify(Req r) {
        String mobile = phone(r.need("mobile"));
        User other = byMobile(mobile);
        if (other != null && other != r.user) throw new ApiError(FAIL, "该手机号已绑定其他账号");
        if (!verifiedPhones.remove(mobile)) throw new ApiError(FAIL, "请先完成手机验证");
        r.user.mobile = mobile;
        if (r.p.containsKey("name")) r.user.name = r.p.get("name");
        if (r.user.pwd == null) r.user.pwd = md5(SALT + "123456"); // 客户端提示默认密码 123456
        return null;
    }

    private Object checkSend(Req r) {
        String mobile = phone(r.need("mobile"));
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // No SMS goes out. The code only reaches standard output and smsCodes, where a test reads
        // it through getVerifyCode.
        System.out.println("[examserver] 短信验证码 " + mobile + " -> " + code);
        return obj("interval", 60);
    }

    private Object checkVerify(Req r) {
        String mobile = phone(r.need("mobile"));
        checkCode(mobile, r.need("vcode"));
        verifiedPhones.add(mobile);
        return null;
    }

    private Object accessToken(Req r) {
        // No call goes to WeChat. The token and openid are derived from the MD5 of the code, so
        // the same code always gives the same openid.
        String h = md5(r.need("code"));
        return obj("access_token", "wxat_" + h, "openid", "wxo_" + h.substring(0, 16));
    }

    private void checkCode(String mobile, String vcode) {
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(vcode.trim())) throw new ApiError(FAIL, "验证码错误");
    }

    private User newUser(String mobile) {
        User u = new User();
        u.userid = "u" + (++seq);
        u.mobile = mobile;
        u.nick = mobile == null ? null : "考生" + mobile.substring(mobile.length() - 4);
        u.gender = "m";
        u.photo = "";
        users.put(u.userid, u);
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    // ---------------------------------------------------------------- 小工具

    private String subcode(Req r, String key) {
        String code = r.p.get(key);
        if (code == null) return seed.subjects.get(0).subcode;
        for (Subject s : seed.subjects) if (s.subcode.equals(code)) return code;
        throw new ApiError(BAD, "科目不存在：" + code);
    }

    private List<Paper> papersOf(String subcode) {
        List<Paper> list = new ArrayList<>();
        for (Paper p : papers.values()) if (p.subcode.equals(subcode)) list.add(p);
        return list;
    }

    private List<Ques> questionsOf(String subcode) {
        List<Ques> list = new ArrayList<>();
        for (Ques q : questions.values()) if (q.subcode.equals(subcode)) list.add(q);
        return list;
    }

    private List<Ques> quesList(Collection<String> ids) {
        List<Ques> list = new ArrayList<>();
        for (String id : ids) if (questions.containsKey(id)) list.add(questions.get(id));
        return list;
    }

    private Paper paper(Req r) {
        Paper p = papers.get(r.need("paperid"));
        if (p == null) throw new ApiError(FAIL, "试卷不存在");
        return p;
    }

    private Ques ques(String id) {
        Ques q = questions.get(id);
        if (q == null) throw new ApiError(FAIL, "题目不存在");
        return q;
    }

    private static boolean status(Req r) {
        String s = r.need("status");
        if (!s.equals("1") && !s.equals("0")) throw new ApiError(BAD, "参数格式错误：status");
        return s.equals("1");
    }

    private static String phone(String mobile) {
        if (!mobile.trim().matches("1\\d{10}")) throw new ApiError(BAD, "手机号格式不正确");
        return mobile.trim();
    }

    private static <T> List<T> page(List<T> list, Req r, int defSize) {
        int index = r.num("pageIndex", 0), size = r.num("pageSize", defSize);
        if (index < 0 || size <= 0) throw new ApiError(BAD, "分页参数错误");
        long from = (long) index * size;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    private static String typeName(int type) { return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "其他题型"; }

    private static String mask(String mobile) {
        return mobile == null || mobile.length() < 7 ? "" : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** 种子里以 / 开头的地址补上请求来的 Host */
    private static String abs(Req r, String path) { return path != null && path.startsWith("/") ? "http://" + r.host + path : path; }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** 缺失、空串和字面量 "null" 都当作没有 */
    static String absent(String v) { return v == null || v.isEmpty() || v.equals("null") ? null : v; }

    private static void parseInto(Map<String, String> map, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = absent(eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            if (v != null) map.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** 网页：注册协议、下载页、在线客服、横幅、发现链接和资讯文章 */
    private String html(String route) {
        String title = "考试服务", text = "";
        if (route.equals("/common/regprotocol")) {
            title = "用户注册协议";
            text = "欢迎使用本应用。注册即表示您同意遵守本协议，妥善保管账号密码，不发布违法违规内容。我们依法保护您的个人信息。";
        } else if (route.startsWith("/common/download/")) {
            title = "应用下载";
            text = "当前版本 " + seed.version.versionname + "，随时随地刷题备考。";
        } else if (route.equals("/cps/chat")) {
            title = "在线客服";
            text = "此页代替第三方的在线客服聊天，这里接不通客服。";
        }
        for (Banner b : seed.banners) if ((PREFIX + route).equals(b.url)) title = b.title;
        List<Link> pages = new ArrayList<>(seed.links);
        pages.addAll(seed.news);
        for (Link l : pages) {
            if ((PREFIX + route).equals(l.url)) {
                title = l.title;
                text = l.description;
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    /** 安装包的替身：只含当前版本说明的 zip */
    private synchronized byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write((seed.version.versioncode + " " + seed.version.versionname + "\n" + seed.version.content).getBytes(StandardCharsets.UTF_8));
        zip.close();
        return out.toByteArray();
    }

    /** 按文件名生成纯色占位图：横幅 750x250，其他 96x96 */
    private static byte[] png(String route) throws IOException {
        String name = route.substring(route.lastIndexOf('/') + 1);
        boolean banner = name.startsWith("banner");
        BufferedImage img = new BufferedImage(banner ? 750 : 96, banner ? 250 : 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
