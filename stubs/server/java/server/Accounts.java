/*
 * Part of the backend stand-in (StubServer): the accounts endpoints of the app's servers, with their SMS gateway:
 * register, password and SMS-code login, user info, forgotten password, location upload and account cancellation.
 */
package server;

import java.util.Map;

import server.State.User;

final class Accounts {

    private static final String API = "/BabyheartServer/btk";
    /** The master keys the app derives its per-request AES keys from (LoginActivity, ForgetPass*Activity). */
    private static final String LOGIN_KEY = "YOUR_AES_KEY_16B";
    private static final String PASS_KEY = "PLACEHOLDER_KEY0";
    /** The smsType under which the forgotten-password code is kept (its request names none). */
    private static final String FORGET = "forget";

    private Accounts() {
    }

    static void register(StubServer s) {
        State st = s.state;

        s.route(API + "/sendMessage", req -> {
            String tel = req.p("tel"), type = req.p("smsType");
            if (tel == null || !tel.matches("1\\d{10}")) {
                return StubServer.reply(-1, "手机号格式不正确", null);
            }
            if (!"1".equals(type) && !"5".equals(type) && !"11".equals(type)) {
                return StubServer.reply(-1, "短信类型错误", null);
            }
            if (!"1".equals(type) && active(st.userByTel(tel)) == null) {
                return StubServer.reply(-1, "该手机号未注册", null);
            }
            st.sendCode(tel, type);
            return StubServer.reply(1, "验证码已发送", null);
        });

        s.route(API + "/register", req -> {
            String tel = req.p("tel"), password = req.p("password");
            if (st.userByTel(tel) != null) {
                return StubServer.reply(2, "该用户已经注册", null);
            }
            if (!st.codeValid(tel, "1", req.p("authCode"))) {
                return StubServer.reply(-1, "验证码错误", null);
            }
            if (password == null || password.length() < 6 || password.length() > 20) {
                return StubServer.reply(-1, "密码必须是6~20位的数字和字母", null);
            }
            st.addUser(tel, password);
            return StubServer.reply(1, "注册成功", null);
        });

        s.route(API + "/login/token", req -> {
            String key = StubServer.requestKey(req.p("timestamp"), LOGIN_KEY);
            String telEnc = req.p("tel"), passEnc = req.p("pass");
            if (key == null || telEnc == null || passEnc == null
                    || !StubServer.sha1(telEnc + passEnc).equals(req.p("sign"))) {
                return login(-1, "签名错误");
            }
            String tel = StubServer.aes(false, telEnc, key), pass = StubServer.aes(false, passEnc, key);
            User u = st.userByTel(tel);
            if (u == null) {
                return login(-1, "该手机号未注册");
            }
            if (u.cancelled) {
                return login(-1, "该账号已注销");
            }
            if (!u.password.equals(pass)) {
                return login(-1, "密码错误");
            }
            return login(1, String.valueOf(u.id));
        });

        s.route(API + "/getUserinfo", req -> {
            User u = active(st.userById(req.p("userId")));
            if (u == null) {
                return StubServer.reply(-1, "用户不存在", null);
            }
            return StubServer.reply(1, "成功", StubServer.obj("userInfo", StubServer.obj(
                    "id", u.id, "tel", u.tel, "username", u.username, "headpic", u.headpic, "yuchanqi", u.yuchanqi,
                    "yunzhou", u.yunzhou, "hospitalname", u.hospitalname, "hospitalName", u.hospitalname)));
        });

        s.route(API + "/appLoginSms", req -> {
            User u = active(st.userByTel(req.p("tel")));
            if (u == null) {
                return StubServer.reply(-1, "该手机号未注册", null);
            }
            if (!st.codeValid(u.tel, "5", req.p("code"))) {
                return StubServer.reply(-1, "验证码错误", null);
            }
            return StubServer.reply(1, "登录成功", StubServer.obj("userId", u.id));
        });

        // forgotten password: the code, its check, the new password
        s.route(API + "/messageplatform/newchange/", req -> {
            String key = StubServer.requestKey(req.p("timestamp"), PASS_KEY);
            if (key == null || !StubServer.sha1(req.rest).equals(req.p("sign"))) {
                return state(-1, "签名错误");
            }
            User u = active(st.userByTel(StubServer.aes(false, req.rest, key)));
            if (u == null) {
                return state(-1, "该手机号未注册");
            }
            st.sendCode(u.tel, FORGET);
            return state(1, "验证码已发送");
        });

        s.route(API + "/messageplatform/updateFlag/", req -> {
            String[] telCode = req.rest.split("/");
            User u = active(st.userByTel(telCode[0]));
            if (u == null || telCode.length != 2 || !st.codeValid(u.tel, FORGET, telCode[1])) {
                return state(-1, "验证码错误");
            }
            u.resetVerified = true;
            return state(1, "验证成功");
        });

        s.route(API + "/repass/", req -> {
            String key = StubServer.requestKey(req.p("timestamp"), PASS_KEY);
            String newEnc = req.p("newpass"), reEnc = req.p("repass");
            if (key == null || newEnc == null || reEnc == null
                    || !StubServer.sha1(req.rest + newEnc + reEnc).equals(req.p("sign"))) {
                return state(-1, "签名错误");
            }
            User u = active(st.userByTel(StubServer.aes(false, req.rest, key)));
            String pass = StubServer.aes(false, newEnc, key);
            if (u == null || !u.resetVerified) {
                return state(-1, "请先验证手机验证码");
            }
            if (pass == null || !pass.equals(StubServer.aes(false, reEnc, key))) {
                return state(-1, "两次密码输入不正确");
            }
            if (pass.length() < 6 || pass.length() > 20) {
                return state(-1, "密码必须是6~20位的数字和字母");
            }
            u.password = pass;
            u.resetVerified = false;
            return state(1, "重置密码成功");
        });

        s.route("/set_user_address/", req -> {
            User u = active(st.userById(req.p("user_id")));
            if (u == null) {
                return StubServer.reply(-1, "用户不存在", null);
            }
            u.longitude = req.p("longitude");
            u.latitude = req.p("latitude");
            u.city = req.p("address");
            return StubServer.reply(1, "成功", null);
        });

        // account cancellation: MainActivity's check, then MineFragment's judge, identity check and cancellation
        s.route("/app_user_is_cancellation", req -> {
            if (!StubServer.signed(req, true)) {
                return StubServer.reply(-1, "签名错误", null);
            }
            User u = st.userById(req.p("user_id"));
            if (u != null && u.cancelled) {
                return StubServer.reply(1, "您的账号已注销，请重新登录", null);
            }
            return StubServer.reply(0, "账号正常", null);
        });

        s.route("/account_cancellation_judge", req -> {
            if (!StubServer.signed(req, true)) {
                return StubServer.reply(-1, "签名错误", null);
            }
            User u = owner(st, req);
            if (u == null) {
                return StubServer.reply(-1, "用户不存在", null);
            }
            State.Service sv = st.serviceOf(u.tel);
            if (sv != null && sv.isPay && !sv.settled) {
                return StubServer.reply(-1, "您的服务押金尚未结清，暂不能注销", null);
            }
            u.identityChecked = false;
            long time = System.currentTimeMillis() / 1000;
            return StubServer.reply(1, "可以注销", StubServer.obj("time", time,
                    "sign", cancelSign(st, u, String.valueOf(time))));
        });

        s.route(API + "/identityCheck", req -> {
            User u = active(st.userByTel(req.p("tel")));
            if (u == null || !st.codeValid(u.tel, "11", req.p("smsCode"))) {
                return StubServer.reply(-1, "验证码错误", null);
            }
            u.identityChecked = true;
            return StubServer.reply(1, "验证成功", null);
        });

        s.route("/account_cancellation", req -> {
            User u = owner(st, req);
            if (u == null || !cancelSign(st, u, req.p("time")).equals(req.p("sign"))) {
                return StubServer.reply(-1, "注销失败，请重试", null);
            }
            if (!u.identityChecked) {
                return StubServer.reply(-1, "请先完成身份验证", null);
            }
            u.cancelled = true;
            return StubServer.reply(1, "注销成功", null);
        });
    }

    private static User active(User u) {
        return u == null || u.cancelled ? null : u;
    }

    /** The active user named by both user_id and tel. */
    private static User owner(State st, StubServer.Req req) {
        User u = active(st.userById(req.p("user_id")));
        return u != null && u.tel.equals(req.p("tel")) ? u : null;
    }

    /** The token the judge hands out and the cancellation must bring back: SHA1 over the user, time and a secret. */
    private static String cancelSign(State st, User u, String time) {
        return StubServer.sha1(u.id + "&" + u.tel + "&" + time + "&" + st.secret);
    }

    private static Map<String, Object> login(int state, String message) {
        return StubServer.obj("state", state, "message", message, "asktimes", 0, "is_new", 0,
                "servtime", String.valueOf(System.currentTimeMillis() / 1000));
    }

    private static Map<String, Object> state(int state, String message) {
        return StubServer.obj("state", state, "message", message);
    }
}
