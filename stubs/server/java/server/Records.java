/*
 * Stand-in for the backend's monitoring-record, ask-the-doctor, AI-report and SDK endpoints:
 * uploaded records, their sound files, questions and replies, kept in memory. The hospitals' rules (asking open,
 * AI asking, AI report, service hours) come from stubs/server/hospitals.json; the asks left are the user's
 * service's askNum (services.json, through State), and asking needs that service paid and not ended (status 4).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Records {

    /** One hospital of hospitals.json. */
    static final class Hospital {
        String id, name, workTime, linkMobile;
        boolean ask, aiReport;
        int aiAsk;
    }

    /** One uploaded monitoring record; tests read it through record(jianceId). */
    public static final class Rec {
        public int id, userId, length, status = 1;
        public String data, toco, jiancetime, intentions, mood, yunzhou, hospitalId;
        public boolean containsToco, warningRead, ai;
        public byte[] sound;
        public String question, askIntentions, askMood, risk, readme, askTime;
        public String doctor, reply, replyTime;

        /** The heart rates of data, which JianhuDataUtils writes as "[[fhr1, taidong, taidong_auto], ...]". */
        public List<Integer> fhr() {
            List<Integer> out = new ArrayList<>();
            for (int[] x : new Gson().fromJson(data, int[][].class)) {
                out.add(x[0]);
            }
            return out;
        }

        /** tocoData: "[toco, ...]". */
        public List<Integer> tocos() {
            return toco == null || toco.isEmpty() ? new ArrayList<>() : Arrays.asList(new Gson().fromJson(toco, Integer[].class));
        }
    }

    private static final String API = "/BabyheartServer";
    private static final String SHORT = "不足10分钟,不能问医生。";
    private static final Map<Integer, Rec> recs = new LinkedHashMap<>();
    private static final Map<Integer, Integer> used = new LinkedHashMap<>();
    private static final Map<Integer, String> contacts = new LinkedHashMap<>();
    private static List<Hospital> hospitals;
    private static int nextId;
    private static StubServer srv;

    public static void register(StubServer s) {
        srv = s;
        reset();
        s.route(API + "/btk/advice/uploadAdviceData", Records::upload);
        s.route(API + "/btk/advice/uploadTaiyin", r -> {
            Rec rec = rec(r.p("jianceId"));
            byte[] f = r.files.get("taiyin");
            if (rec == null || f == null || f.length == 0) {
                return StubServer.reply(0, rec == null ? "记录不存在" : "没有胎音文件", null);
            }
            rec.sound = f;
            return StubServer.reply(1, "胎音文件上传成功", null);
        });
        s.route(API + "/taiyin/", r -> {
            Rec rec = rec(r.rest.replace(".wav", ""));
            return rec == null || rec.sound == null ? new StubServer.Reply(404, "text/plain", new byte[0]) : rec.sound;
        });
        s.route(API + "/btk/advice/adviceInfoList", Records::list);
        s.route(API + "/btk/advice/adviceInfoDetail", r -> {
            Rec rec = rec(r.p("jianceId"));
            return rec == null ? StubServer.reply(0, "记录不存在", null) : StubServer.reply(1, "", StubServer.obj(
                    "hospitalid", rec.hospitalId, "intentions", rec.intentions, "mood", rec.mood,
                    "jianceshichang", rec.length + "", "data", rec.data, "tocodata", rec.toco,
                    "taiyin", rec.sound == null ? "" : StubServer.url(API + "/taiyin/" + rec.id + ".wav"),
                    "isContainToco", rec.containsToco, "status", rec.status, "inside", "0",
                    "workTime", hospital(rec.hospitalId).workTime));
        });
        s.route(API + "/btk/deljiance", r -> {
            Rec rec = rec(r.p("jianceid"));
            if (rec == null || !String.valueOf(rec.userId).equals(r.p("userid"))) {
                return StubServer.obj("state", 0, "message", "记录不存在");
            }
            recs.remove(rec.id);
            return StubServer.obj("state", 1, "message", "删除成功");
        });
        s.route(API + "/btk/isOpenAiHospital", r -> {
            Rec rec = rec(r.p("jianceid"));
            String why = rec == null ? "记录不存在" : rec.length < 600000 ? SHORT : null;
            return why != null ? StubServer.reply(0, why, null)
                    : StubServer.reply(1, "", StubServer.obj("state", hospital(rec.hospitalId).aiAsk));
        });
        s.route(API + "/btk/canAsk", r -> {
            Hospital h = hospital(r.p("hospitalId"));
            return h != null && h.ask ? StubServer.reply(1, "", null) : StubServer.reply(0, "该医院暂未开通问医服务", null);
        });
        s.route(API + "/btk/user/getLinkMobile/", r -> {
            State.User u = srv.state.userById(r.p("userId"));
            return u == null ? StubServer.reply(0, "用户不存在", null) : StubServer.reply(1, "", StubServer.obj(
                    "linkManMobile", contacts.getOrDefault(u.id, u.tel), "workTime", hospitalOf(u).workTime));
        });
        s.route(API + "/app/advice/askDoctor/check", r -> {
            String why = refusal(rec(r.p("adviceId")));
            return StubServer.reply(why == null ? 1 : 0, why == null ? "" : why, null);
        });
        s.route(API + "/btk/advice/askDoctor", r -> ask(r, false));
        s.route("/advice_ai_judgment", r -> StubServer.signed(r, false) ? ask(r, true)
                : StubServer.reply(0, "签名错误", null));
        s.route(API + "/btk/advice/doctorReply", r -> {
            Rec rec = rec(r.p("jianceId"));
            if (rec == null || rec.question == null) {
                return StubServer.reply(0, rec == null ? "记录不存在" : "该记录还没有问医生", null);
            }
            return StubServer.reply(1, "", StubServer.obj(
                    "questionInfo", StubServer.obj("intentions", rec.askIntentions, "mood", rec.askMood,
                            "question", rec.question, "time", rec.askTime),
                    "doctorInfo", StubServer.obj("reply", rec.reply == null ? "" : rec.reply, "headUrl", "",
                            "name", rec.doctor, "office", "", "hospitalName", hospital(rec.hospitalId).name,
                            "time", rec.replyTime)));
        });
        s.route("/AiReport/", Records::report);
        s.route("/api/zy/user/getUserByJiuzhenNum", r -> {
            State.User u = srv.state.userByTel(r.p("jiuzhenNum"));
            if (!"YOUR_APP_CODE".equals(r.p("appCode")) || u == null || u.cancelled) {
                return StubServer.obj("code", 1, "msg", u == null || u.cancelled ? "该手机号未注册" : "appCode错误");
            }
            return StubServer.obj("code", 0, "msg", "", "userModel", StubServer.obj("id", u.id, "tel", u.tel,
                    "username", u.username, "yuchanqi", u.yuchanqi, "yunzhou", u.yunzhou, "headpic", u.headpic,
                    "hospitalname", hospitalOf(u).name, "hospitalName", hospitalOf(u).name,
                    "hospitalid", Integer.parseInt(hospitalOf(u).id)));
        });
        s.route(API + "/btk/adviceWarningIsRead", r -> {
            Rec rec = rec(r.p("adviceId"));
            if (rec != null) {
                rec.warningRead = true;
            }
            return StubServer.reply(rec == null ? 0 : 1, rec == null ? "记录不存在" : "", null);
        });
    }

    public static void reset() {
        synchronized (srv.state) {
            recs.clear();
            used.clear();
            contacts.clear();
            nextId = 1001;
            try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/hospitals.json"), StandardCharsets.UTF_8)) {
                hospitals = StubServer.GSON.fromJson(in, new TypeToken<List<Hospital>>() { }.getType());
            } catch (Exception e) {
                throw new IllegalStateException("stubs/server/hospitals.json", e);
            }
        }
    }

    /** Test hook, the doctor's side: writes a reply into a record, which then reads "replied" (status 3). */
    public static void reply(String jianceId, String doctorName, String text) {
        synchronized (srv.state) {
            Rec rec = rec(jianceId);
            rec.doctor = doctorName;
            rec.reply = text;
            rec.replyTime = now();
            rec.status = 3;
        }
    }

    /** Test hook: a stored record (samples, sound bytes, question, warning-read flag), or null. */
    public static Rec record(String jianceId) {
        synchronized (srv.state) {
            return rec(jianceId);
        }
    }

    private static Object upload(StubServer.Req r) {
        State.User u = srv.state.userById(r.p("userId"));
        if (u == null) {
            return StubServer.reply(0, "用户不存在", null);
        }
        Rec rec = new Rec();
        rec.userId = u.id;
        rec.data = gunzip(r.p("data"));
        rec.toco = r.p("tocoData");
        rec.jiancetime = r.p("jiancetime");
        rec.intentions = r.p("intentions");
        rec.mood = r.p("mood");
        rec.yunzhou = r.p("yunzhou");
        rec.containsToco = "true".equals(r.p("isContainToco"));
        rec.hospitalId = hospitalOf(u).id;
        try {
            rec.length = Integer.parseInt(r.p("jianceshichang"));
            if (rec.fhr().isEmpty() || rec.jiancetime == null) {
                throw new IllegalArgumentException();
            }
            rec.tocos();
        } catch (Exception e) {
            return StubServer.reply(0, "监护数据错误", null);
        }
        // The app uploads again each time the local record is opened: the same run keeps its id.
        for (Rec x : recs.values()) {
            if (x.userId == u.id && x.data.equals(rec.data) && x.jiancetime.equals(rec.jiancetime)) {
                return StubServer.reply(1, "上传成功", x.id + "");
            }
        }
        rec.id = nextId++;
        recs.put(rec.id, rec);
        return StubServer.reply(1, "上传成功", rec.id + "");
    }

    /** The user's records, newest first, one page. */
    private static Object list(StubServer.Req r) {
        int size = Integer.parseInt(r.p("pageSize")), index = Integer.parseInt(r.p("pageIndex"));
        List<Rec> mine = new ArrayList<>();
        for (Rec x : recs.values()) {
            if (String.valueOf(x.userId).equals(r.p("userId"))) {
                mine.add(x);
            }
        }
        mine.sort((a, b) -> a.jiancetime.equals(b.jiancetime) ? b.id - a.id : b.jiancetime.compareTo(a.jiancetime));
        List<Object> page = new ArrayList<>();
        for (Rec x : mine.subList(Math.min(mine.size(), (index - 1) * size), Math.min(mine.size(), index * size))) {
            page.add(StubServer.obj("jianceId", x.id, "jiancetime", x.jiancetime, "jianceshichang", x.length + "",
                    "mood", x.mood, "intentions", x.intentions, "status", x.status, "inside", "0",
                    "hospitalid", x.hospitalId, "warning", !x.warningRead && analyse(x).abnormal ? 1 : 0,
                    "outDate", 0, "yunzhou", x.yunzhou, "showAi", hospital(x.hospitalId).aiReport ? 1 : 0));
        }
        return StubServer.reply(1, "", page);
    }

    /** Why the record cannot be asked about, or null when it can. */
    private static String refusal(Rec rec) {
        if (rec == null) {
            return "记录不存在";
        }
        State.User u = srv.state.userById(rec.userId + "");
        State.Service service = u == null ? null : srv.state.serviceOf(u.tel);
        if (rec.status != 1) {
            return "该记录已问过医生";
        } else if (rec.length < 600000) {
            return SHORT;
        } else if (!hospital(rec.hospitalId).ask) {
            return "该医院暂未开通问医服务";
        } else if (service == null) {
            return "您还没有开通监护服务";
        } else if (!service.isPay || service.status == 4) {
            return service.isPay ? service.expireRemin : "您的监护服务尚未支付";
        }
        return service.askNum <= 0 ? "您的问医次数已用完" : null;
    }

    /** Stores the question on the record (status 2, waiting) and takes one ask from the user's service. */
    private static Object ask(StubServer.Req r, boolean ai) {
        Rec rec = rec(r.p("adviceId"));
        String why = refusal(rec);
        if (why != null) {
            return StubServer.reply(0, why, null);
        }
        rec.question = r.p("question");
        rec.askIntentions = ai ? "AI问医" : r.p("intentions");
        rec.askMood = ai ? "" : r.p("mood");
        rec.risk = r.p("risk");
        rec.readme = r.p("readme");
        rec.ai = ai;
        rec.askTime = now();
        rec.status = 2;
        contacts.put(rec.userId, r.p("linkManMobile"));
        used.put(rec.userId, used.getOrDefault(rec.userId, 0) + 1);
        State.Service service = srv.state.serviceOf(srv.state.userById(rec.userId + "").tel);
        service.askNum--;
        Hospital h = hospital(rec.hospitalId);
        return StubServer.reply(1, "", StubServer.obj("online", 0, "code", 200,
                "message", "问题已提交，医生将在服务时间（" + h.workTime + "）内回复", "askNumDes", "本服务剩余问医次数",
                "balanceNum", service.askNum, "usedNum", used.get(rec.userId),
                "addTypeDes", "如需增加问医次数，请致电" + h.linkMobile));
    }

    /** The AI report, computed from the record's samples. */
    private static Object report(StubServer.Req r) {
        Rec rec = rec(r.p("adviceId"));
        boolean signed = StubServer.signed(r, false);
        if (!signed || rec == null || !String.valueOf(rec.userId).equals(r.p("userId"))) {
            return StubServer.reply(-1, signed ? "记录不存在" : "签名错误", null);
        }
        Analysis a = analyse(rec);
        if (a.valid == 0 || rec.length < 600000) {
            return StubServer.reply(0, a.valid == 0 ? "胎心数据无效，无法生成报告" : "监护时长不足10分钟，无法生成报告", null);
        }
        String v = a.variation < 5 ? "减小" : a.variation > 25 ? "增大" : "正常";
        return StubServer.reply(1, "", StubServer.obj("aiResult", a.abnormal ? "异常" : "正常", "baseline", a.baseline,
                "accNum", a.acc, "decNum", a.dec, "cotoNum", a.coto, "baselineVariation", v + "（" + a.variation + "bpm）",
                "prompt", a.abnormal ? "监护曲线异常，请及时联系医生或到医院就诊" : "监护曲线未见异常，请继续坚持监护"));
    }

    static final class Analysis {
        int valid, baseline, acc, dec, coto, variation;
        boolean abnormal;
    }

    /**
     * Samples are 500 ms apart. Baseline: mean of the heart rates above 0. Acceleration (deceleration): at least
     * 30 samples (15 s) in a row at 15 bpm or more above (below) it. Contraction: at least 60 samples (30 s) of
     * toco 20 or more above its mean. Variation: the mean of the per-minute ranges. Abnormal: baseline outside
     * 110-160 or any deceleration.
     */
    static Analysis analyse(Rec rec) {
        Analysis a = new Analysis();
        List<Integer> fhr = rec.fhr(), toco = rec.tocos();
        long sum = 0;
        for (int f : fhr) {
            if (f > 0) {
                a.valid++;
                sum += f;
            }
        }
        if (a.valid == 0) {
            return a;
        }
        a.baseline = Math.round((float) sum / a.valid);
        a.acc = runs(fhr, a.baseline + 15, true, 30);
        a.dec = runs(fhr, a.baseline - 15, false, 30);
        long tsum = 0;
        for (int t : toco) {
            tsum += t;
        }
        a.coto = toco.isEmpty() ? 0 : runs(toco, Math.round((float) tsum / toco.size()) + 20, true, 60);
        int minutes = 0, range = 0;
        for (int i = 0; i < fhr.size(); i += 120) {
            int lo = Integer.MAX_VALUE, hi = 0;
            for (int f : fhr.subList(i, Math.min(fhr.size(), i + 120))) {
                if (f > 0) {
                    lo = Math.min(lo, f);
                    hi = Math.max(hi, f);
                }
            }
            if (hi > 0) {
                minutes++;
                range += hi - lo;
            }
        }
        a.variation = range / minutes;
        a.abnormal = a.baseline < 110 || a.baseline > 160 || a.dec > 0;
        return a;
    }

    /** Counts the stretches of at least min samples (above 0) at or above, or at or below, the limit. */
    private static int runs(List<Integer> v, int limit, boolean above, int min) {
        int count = 0, run = 0;
        for (int x : v) {
            run = x > 0 && (above ? x >= limit : x <= limit) ? run + 1 : 0;
            if (run == min) {
                count++;
            }
        }
        return count;
    }

    /** GZIP.compress undone: Base64, then gunzip to UTF-8 text; null when it is not that. */
    private static String gunzip(String b64) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)))) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Rec rec(String id) {
        return id != null && id.matches("\\d+") ? recs.get(Integer.parseInt(id)) : null;
    }

    private static Hospital hospital(String id) {
        for (Hospital h : hospitals) {
            if (h.id.equals(id)) {
                return h;
            }
        }
        return null;
    }

    /** The user's hospital by the name on file; the first entry stands for any other. */
    private static Hospital hospitalOf(State.User u) {
        for (Hospital h : hospitals) {
            if (h.name.equals(u.hospitalname)) {
                return h;
            }
        }
        return hospitals.get(0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
