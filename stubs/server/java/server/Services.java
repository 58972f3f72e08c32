/*
 * Part of the backend stand-in (StubServer): the hospital's services endpoints of the app's servers: whether a
 * phone has a service opened (services.json), its details and contract, the pay parameters for WeChat Pay and
 * Alipay (payment itself never happens here, so a service stays unpaid), and the settlement of its deposit.
 */
package server;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

import server.State.Service;
import server.State.User;

final class Services {

    private static final String API = "/BabyheartServer/btk";
    /** The merchant accounts this backend would pay into. */
    private static final String WX_APP_ID = "wx00000000stub0001", WX_PARTNER_ID = "1900000001";
    private static final String ALIPAY_APP_ID = "2021000000000001";

    private Services() {
    }

    static void register(StubServer s) {
        State st = s.state;

        s.route(API + "/checkOpenService", req -> {
            User u = st.userById(req.p("userId"));
            if (u == null || u.cancelled) {
                return StubServer.reply(-1, "用户不存在", null);
            }
            Service sv = st.serviceOf(u.tel);
            return StubServer.reply(1, "成功", StubServer.obj(
                    "consultant", StubServer.url("/files/" + st.desk.consultantQr),
                    "openServiceManual", sv == null ? st.desk.openServiceManual : String.format(
                            "您的远程胎心监护服务（%s）已开通，支付%.2f元后即可开始监护。", sv.type, sv.price),
                    "hasService", sv == null ? 0 : 1,
                    "isPay", sv != null && sv.isPay ? 1 : 0,
                    "price", sv == null ? 0 : sv.price,
                    "serviceId", sv == null ? 0 : sv.serviceId));
        });

        s.route(API + "/serviceDetail", req -> {
            User u = st.userById(req.p("userId"));
            Service sv = u == null || u.cancelled ? null : st.serviceOf(u.tel);
            if (sv == null) {
                return StubServer.reply(-1, "暂无服务", null);
            }
            double total = sv.isPay ? sv.deposit : 0;
            return StubServer.reply(1, "成功", StubServer.obj(
                    "serviceId", sv.serviceId, "status", sv.status, "expireRemin", sv.expireRemin,
                    "hospitalName", u.hospitalname, "rentType", sv.rentType, "rentTypeName", sv.type,
                    "beginTime", sv.startTime, "endTime", sv.endTime, "serialnum", sv.sn, "askNum", sv.askNum,
                    "totalAmount", total, "consultPrice", sv.consultPrice,
                    "refundPrice", Math.max(0, total - sv.consultPrice),
                    "isShow", sv.contract == null ? 0 : 1,
                    "contractUrl", sv.contract == null ? "" : StubServer.url("/files/" + sv.contract),
                    "btkLinkMan", st.desk.btkLinkMan, "refundAddress", st.desk.refundAddress,
                    "refundList", st.desk.refundList));
        });

        s.route(API + "/payService", req -> {
            Service sv = st.serviceById(req.p("serviceId"));
            if (sv == null) {
                return StubServer.reply(-1, "服务不存在", null);
            }
            if (sv.isPay || sv.settled) {
                return StubServer.reply(-1, "该服务已支付", null);
            }
            String orderNo = "BTK" + sv.serviceId + System.currentTimeMillis();
            String amount = String.format("%.2f", sv.price);
            if ("5".equals(req.p("payType"))) {
                sv.payOrders.add("5");
                Map<String, String> pay = new java.util.TreeMap<>();
                pay.put("appid", WX_APP_ID);
                pay.put("partnerid", WX_PARTNER_ID);
                pay.put("prepayid", "wx" + StubServer.sha1(orderNo + "&" + amount).substring(0, 30));
                pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pay.put("package", "Sign=WXPay");
                return StubServer.reply(1, "成功", StubServer.obj("appId", pay.get("appid"),
                        "partnerId", pay.get("partnerid"), "prePayId", pay.get("prepayid"),
                        "noncestr", pay.get("noncestr"), "timestamp", pay.get("timestamp"),
                        "package", pay.get("package"), "sign", StubServer.sha1(StubServer.query(pay))));
            }
            if ("6".equals(req.p("payType"))) {
                sv.payOrders.add("6");
                Map<String, String> order = new java.util.TreeMap<>();
                order.put("app_id", ALIPAY_APP_ID);
                order.put("biz_content", StubServer.GSON.toJson(StubServer.obj("out_trade_no", orderNo,
                        "total_amount", amount, "subject", "远程胎心监护服务-" + sv.type,
                        "product_code", "QUICK_MSECURITY_PAY")));
                order.put("charset", "utf-8");
                order.put("method", "alipay.trade.app.pay");
                order.put("sign_type", "SHA1");
                order.put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                order.put("version", "1.0");
                order.put("sign", StubServer.sha1(StubServer.query(order)));
                StringBuilder orderString = new StringBuilder();
                for (Map.Entry<String, String> e : order.entrySet()) {
                    orderString.append(orderString.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                return StubServer.reply(1, "成功", StubServer.obj("alibaba", orderString.toString()));
            }
            return StubServer.reply(-1, "不支持的支付方式", null);
        });

        s.route(API + "/serviceSettle", req -> {
            Service sv = st.serviceById(req.p("serviceId"));
            if (sv == null || !sv.isPay) {
                return StubServer.reply(-1, "服务未支付，无需结算", null);
            }
            if (sv.settled) {
                return StubServer.reply(-1, "该服务已结算", null);
            }
            sv.settled = true;
            sv.status = 4;
            sv.endTime = LocalDate.now().toString();
            sv.expireRemin = "服务已结束，押金已结算";
            double refund = Math.max(0, sv.deposit - sv.consultPrice);
            sv.deposit = 0;
            return StubServer.reply(1, String.format("结算成功，退还押金%.2f元", refund), null);
        });
    }
}
