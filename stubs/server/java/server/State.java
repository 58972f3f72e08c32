/*
 * The in-memory state of the backend stand-in (StubServer): users, the SMS codes its gateway "sent", and the
 * hospitals' patients with the services opened for them, loaded from stubs/server/services.json (its format is
 * described at its top).
 */
package server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class State {

    public static final class User {
        public int id;
        public String tel, password, username, yuchanqi, yunzhou, headpic, hospitalname;
        public boolean cancelled;
        /** The last location MainActivity uploaded (/set_user_address/). */
        public String longitude, latitude, city;
        /** The forgotten-password code was verified; the cancellation code was verified. */
        boolean resetVerified, identityChecked;
    }

    /** A service the hospital opened for a phone (services.json), plus what happens to it here. */
    public static final class Service {
        public int serviceId, rentType, askNum, status;
        public String type, startTime, endTime, sn, contract, expireRemin;
        public double price, deposit, consultPrice;
        /** Never true in the data file; only test code sets it. */
        public boolean isPay;
        public boolean settled;
        /** The pay orders made for it (the payType of each, "5" WeChat Pay, "6" Alipay); none is paid here. */
        public final List<String> payOrders = new ArrayList<>();
    }

    /** The service desk: the text and consultant QR image shown to a phone without a service, refund terms. */
    static final class Desk {
        String openServiceManual, consultantQr, btkLinkMan, refundAddress, refundList;
    }

    static final class Patient {
        String tel, username, yuchanqi, hospitalname;
        Service service;
    }

    static final class Data {
        Desk desk;
        List<Patient> patients;
    }

    Desk desk;
    private List<Patient> patients;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    /** Signs the cancellation tokens this server hands out; new on each reset. */
    String secret;

    State() {
        reset();
    }

    synchronized void reset() {
        users.clear();
        codes.clear();
        secret = Long.toHexString(random.nextLong());
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/services.json")),
                StandardCharsets.UTF_8)) {
            Data d = StubServer.GSON.fromJson(r, Data.class);
            desk = d.desk;
            patients = d.patients;
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/services.json", e);
        }
    }

    public synchronized User userById(String id) {
        for (User u : users) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByTel(String tel) {
        for (User u : users) {
            if (u.tel.equals(tel)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Service serviceOf(String tel) {
        Patient p = patient(tel);
        return p == null ? null : p.service;
    }

    synchronized Service serviceById(String serviceId) {
        for (Patient p : patients) {
            if (p.service != null && String.valueOf(p.service.serviceId).equals(serviceId)) {
                return p.service;
            }
        }
        return null;
    }

    public synchronized String smsCode(String tel, String smsType) {
        return codes.get(tel + "/" + smsType);
    }

    /** The SMS gateway: a new code for that phone and type, printed to the log as if sent. */
    synchronized void sendCode(String tel, String smsType) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel + "/" + smsType, code);
        System.out.println("stub SMS to " + tel + " (smsType " + smsType + "): " + code);
    }

    synchronized boolean codeValid(String tel, String smsType, String code) {
        return code != null && code.equals(codes.get(tel + "/" + smsType));
    }

    /** A new user; what a hospital knows of that phone (name, due date, hospital) goes into the user info. */
    synchronized User addUser(String tel, String password) {
        User u = new User();
        u.id = 1000 + users.size() + 1;
        u.tel = tel;
        u.password = password;
        Patient p = patient(tel);
        u.username = p == null ? "" : p.username;
        u.yuchanqi = p == null ? "" : p.yuchanqi;
        u.yunzhou = weeks(u.yuchanqi);
        u.headpic = "";
        u.hospitalname = p == null ? "" : p.hospitalname;
        users.add(u);
        return u;
    }

    /** The gestational age today from the due date "yyyy年MM月dd日" (280 days), e.g. "孕27周+3天"; "" without one. */
    private static String weeks(String dueDate) {
        try {
            LocalDate due = LocalDate.parse(dueDate, DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
            long days = 280 - ChronoUnit.DAYS.between(LocalDate.now(), due);
            return "孕" + days / 7 + "周+" + days % 7 + "天";
        } catch (Exception e) {
            return "";
        }
    }

    private Patient patient(String tel) {
        for (Patient p : patients) {
            if (p.tel.equals(tel)) {
                return p;
            }
        }
        return null;
    }
}
