/*
 * BackendStub: a stand-in for the payhans app's web backend, which can't be had.
 * It is a small JDK-only HTTP server (com.sun.net.httpserver) on 127.0.0.1 at a free port that
 * answers the backend's paths (see the README) whatever the Host header, with its own
 * in-memory state seeded from stubs/backend-data.txt: accounts, sessions, balances, transactions,
 * senders, recipients, tickets and notifications. Requests are form-encoded POSTs; replies are
 * JSON objects (get_offers.php may answer plain text). Used by tests only; HostRedirect points
 * the app's https hosts at it.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an HTTP server on a free loopback port whose handler merges the query and body form fields,
 * trims one trailing slash from the path and dispatches by exact path to one method per endpoint,
 * answering 404 for an unknown path and 500 with the exception text for any RuntimeException. All
 * state is seeded once by load before the server starts and is touched only under the instance
 * lock, since dispatch and the test accessors are synchronized while four daemon threads serve
 * requests. signIn hands out a random 32-hex-digit key that the session-bound paths need as sk.
 * The payment paths debit the balance and record a PENDING transaction, which the status path then
 * turns to SUCCESS. A new sender must confirm the OTP from addSender through verifySender before
 * recipients can be added or money sent, while seeded senders start verified.
 */
public final class BackendStub {

    static final String BAD_SESSION = "Session Key Not Valid";

    private static final class Account {
        String userType, email, pwdMd5, orgId, userId, mobile, mpin;
        long balance;
    }

    private static final class Txn {
        String id, email, service, number, commission, status, date;
        long amount;
    }

    private static final class Sender {
        String mobile, name, otp;
        boolean verified;
        final List<Recipient> recipients = new ArrayList<>();
    }

    private static final class Recipient {
        int id;
        String name, mobile, accNo, ifsc;
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, Sender> senders = new LinkedHashMap<>();
    private final Map<String, String[]> prefixes = new LinkedHashMap<>(); // prefix -> {operator, circle}
    private final List<String[]> offers = new ArrayList<>(); // {operator, circle, category, Detail, Amount, Validity}
    private final List<String[]> tickets = new ArrayList<>(); // {number, email, subject, text}
    private final List<String[]> notifications = new ArrayList<>(); // {msg, org_id, effective, expiry}
    private final SecureRandom random = new SecureRandom();
    private int nextTxn = 100001, nextRecipient = 1, nextTicket = 1;
    private HttpServer server;
    private ExecutorService executor;

    private BackendStub() {}

    /** Starts a fresh stand-in seeded from the data file, on 127.0.0.1 at a free port. */
    public static BackendStub start() {
        BackendStub stub = new BackendStub();
        stub.load(dataFile());
        try {
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stub.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- read accessors for tests -------------------------------------------------------------

    /** The current OTP of a sender, or null (unknown sender, or none pending). */
    public synchronized String otpOf(String senderMobile) {
        Sender s = senders.get(senderMobile);
        return s == null ? null : s.otp;
    }

    public synchronized long balanceOf(String email) {
        return account(email).balance;
    }

    public synchronized List<String> ticketSubjects() {
        List<String> out = new ArrayList<>();
        for (String[] t : tickets) out.add(t[2]);
        return out;
    }

    public synchronized List<String> notificationMessages() {
        List<String> out = new ArrayList<>();
        for (String[] n : notifications) out.add(n[0]);
        return out;
    }

    /** Names of a sender's recipients in id order; empty for an unknown sender. */
    public synchronized List<String> recipientNamesOf(String senderMobile) {
        List<String> out = new ArrayList<>();
        Sender s = senders.get(senderMobile);
        if (s != null) for (Recipient r : s.recipients) out.add(r.name);
        return out;
    }

    public synchronized int transactionCount(String email) {
        int n = 0;
        for (Txn t : txns) if (t.email.equalsIgnoreCase(email)) n++;
        return n;
    }

    private Account account(String email) {
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email)) return a;
        throw new IllegalArgumentException("no seeded account " + email);
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            reply = dispatch(path, p);
            if (reply == null) {
                code = 404;
                reply = obj("msg", "Unknown path " + path);
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = obj("msg", "Stand-in error: " + e);
        }
        boolean text = reply instanceof String;
        byte[] out = (text ? (String) reply : json(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (text ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Form fields, URL-decoded as UTF-8; names and values are trimmed. */
    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8).trim(),
                    URLDecoder.decode(v, StandardCharsets.UTF_8).trim());
        }
    }

    /** Answers one request: a Map (JSON object), a List (JSON array), a String (plain text) or null (no such path). */
    private synchronized Object dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/web/sign-in": return signIn(p);
            case "/web/get-retailer-balance": return balance(p.get("retailer"), "R");
            case "/web/get-manager-balance": return balance(p.get("manager"), "G");
            case "/web/get-executive-balance": return balance(p.get("executive_id"), "E");
            case "/web/prepaid-recharge": return pay(p, "prepaid-recharge", p.get("mobile"));
            case "/web/postpaid-bill-pay": return pay(p, "postpaid-bill-pay", p.get("mobile"));
            case "/web/datacard-recharge": return pay(p, "datacard-recharge", p.get("mobile"));
            case "/web/dth-recharge": return pay(p, "dth-recharge", p.get("dth_acc"));
            case "/web/electricity-bill-pay": return pay(p, "electricity-bill-pay", p.get("service_number"));
            case "/web/gas-bill-pay": return pay(p, "gas-bill-pay", p.get("service_number"));
            case "/web/landline-bill-pay": return pay(p, "landline-bill-pay", landlineNumber(p));
            case "/Dashboard/backend/transaction_status_mobile.php": return txnStatus(p);
            case "/web/check-mpin.php": return checkMpin(p);
            case "/Dashboard/backend/get_opt.php": return operatorOf(p);
            case "/Dashboard/backend/get_offers.php": return offersFor(p);
            case "/web/get-transactions": return transactions(p);
            case "/web/change-password": return changePassword(p);
            case "/web/change-mpin": return changeMpin(p);
            case "/web/forget-password": return forgetPassword(p);
            case "/web/new-ticket": return newTicket(p);
            case "/Dashboard/backend/testing_wallet.php": return walletTransfer(p);
            case "/web/get-sender": return getSender(p);
            case "/web/add-sender": return addSender(p);
            case "/web/verify-sender": return verifySender(p);
            case "/web/get-recipients": return getRecipients(p);
            case "/web/add-recipient": return addRecipient(p);
            case "/web/delete-recipient": return deleteRecipient(p);
            case "/web/send-money": return sendMoney(p);
            case "/web/new-notification": return newNotification(p);
            default: return null;
        }
    }

    // ---- the paths ----------------------------------------------------------------------------

    private Object signIn(Map<String, String> p) {
        String email = val(p, "email"), pwd = val(p, "pwd");
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email) && a.pwdMd5.equalsIgnoreCase(pwd)) {
                String sk = hex(16);
                sessions.put(sk, a);
                return obj("sk", sk, "user_type", a.userType, "org_id", a.orgId, "user_id", a.userId,
                        "msg", "Login successful");
            }
        }
        return obj("msg", "Invalid email or password");
    }

    private Object balance(String orgId, String userType) {
        for (Account a : accounts) {
            if (a.orgId.equals(orgId) && a.userType.equals(userType)) {
                return obj("balance", String.valueOf(a.balance), "msg", "Balance fetched");
            }
        }
        return obj("msg", "Unknown org_id");
    }

    private static String landlineNumber(Map<String, String> p) {
        String phone = val(p, "phone"), std = val(p, "std_code"), acc = val(p, "customer_acc_no");
        if (phone.isEmpty()) return "";
        return (std.isEmpty() ? "" : std + "-") + phone + (acc.isEmpty() ? "" : " (acc " + acc + ")");
    }

    /** The recharge and bill-pay paths. */
    private Object pay(Map<String, String> p, String service, String number) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        if (!isPositiveInt(val(p, "operator_id"))) return obj("msg", "Unknown operator");
        Long amount = amount(val(p, "txn_amt"));
        if (amount == null) return obj("msg", "Invalid amount: enter whole rupees above 0");
        if (number == null || number.isEmpty()) return obj("msg", "Enter the number to pay for");
        if (amount > a.balance) return obj("msg", "Insufficient balance");
        Txn t = debit(a, service, number, amount);
        return obj("msg", "PENDING", "txn_id", t.id);
    }

    private Txn debit(Account a, String service, String number, long amount) {
        a.balance -= amount;
        Txn t = new Txn();
        t.id = String.valueOf(nextTxn++);
        t.email = a.email;
        t.service = service;
        t.number = number;
        t.amount = amount;
        long paise = amount * 2; // 2% commission of whole rupees, in paise
        t.commission = (paise / 100) + "." + String.format("%02d", paise % 100);
        t.status = "PENDING";
        t.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        txns.add(t);
        return t;
    }

    private Object txnStatus(Map<String, String> p) {
        String id = val(p, "txn_id");
        for (Txn t : txns) {
            if (t.id.equals(id)) {
                t.status = "SUCCESS";
                return obj("msg", "Transaction " + t.id + " is " + t.status, "txn_id", t.id, "status", t.status);
            }
        }
        return obj("msg", "Transaction " + id + " not found");
    }

    private Object checkMpin(Map<String, String> p) {
        String userId = val(p, "user_id");
        for (Account a : accounts) {
            if (a.userId.equals(userId)) {
                return a.mpin.equals(val(p, "mpin")) ? obj("status", "0", "msg", "MPIN verified")
                        : obj("status", "1", "msg", "Wrong MPIN");
            }
        }
        return obj("status", "2", "msg", "Unknown user_id");
    }

    private Object operatorOf(Map<String, String> p) {
        String mob = val(p, "mob");
        String best = null;
        for (String prefix : prefixes.keySet()) {
            if (mob.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        if (best == null) return obj("msg", "No operator found for this number");
        String[] oc = prefixes.get(best);
        return obj("operator_code", oc[0], "circle_code", oc[1], "msg", "Operator found");
    }

    private Object offersFor(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (String[] o : offers) {
            if (o[0].equals(val(p, "opt")) && o[1].equals(val(p, "cir")) && o[2].equals(val(p, "typ"))) {
                list.add(obj("Detail", o[3], "Amount", o[4], "Validity", o[5]));
            }
        }
        return list.isEmpty() ? "No offer details available for this category" : list;
    }

    private Object transactions(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        List<Object> list = new ArrayList<>();
        for (Txn t : txns) {
            if (t.email.equals(a.email)) {
                list.add(obj("txn_id", t.id, "service", t.service, "number", t.number,
                        "amount", String.valueOf(t.amount), "status", t.status,
                        "commission", t.commission, "date", t.date));
            }
        }
        return obj("transactions", list, "msg", list.size() + " transaction(s)");
    }

    private Object changePassword(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        if (!a.pwdMd5.equalsIgnoreCase(val(p, "old_pwd"))) return obj("msg", "Old password is incorrect");
        String neu = val(p, "new_pwd");
        if (!neu.matches("[0-9a-fA-F]{32}")) return obj("msg", "New password must be sent as MD5 hex");
        a.pwdMd5 = neu.toLowerCase();
        return obj("msg", "Password changed successfully");
    }

    private Object changeMpin(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        String userId = val(p, "user_id");
        if (!userId.isEmpty() && !userId.equals(a.userId)) return obj("msg", "user_id does not match the session");
        if (!a.mpin.equals(val(p, "old_mpin"))) return obj("msg", "Old MPIN is incorrect");
        String neu = val(p, "new_mpin");
        if (!neu.matches("\\d{4}")) return obj("msg", "New MPIN must be 4 digits");
        a.mpin = neu;
        return obj("msg", "MPIN changed successfully");
    }

    private Object forgetPassword(Map<String, String> p) {
        String email = val(p, "email");
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                System.out.println("[backend stand-in mail] password reset link sent to " + a.email);
                return obj("msg", "A password reset link has been sent to " + a.email);
            }
        }
        return obj("msg", "No account is registered with this email");
    }

    private Object newTicket(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        String subject = val(p, "ticket_subject"), text = val(p, "ticket_txt");
        if (subject.isEmpty() || text.isEmpty()) return obj("msg", "Enter both the subject and the message");
        String number = String.valueOf(nextTicket++);
        tickets.add(new String[] {number, a.email, subject, text});
        return obj("msg", "Ticket #" + number + " created", "ticket_id", number);
    }

    private Object walletTransfer(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        String orgId = val(p, "org_id");
        if (!orgId.isEmpty() && !orgId.equals(a.orgId)) return obj("msg", "org_id does not match the session");
        Long amount = amount(val(p, "txn_amt"));
        if (amount == null) return obj("msg", "Invalid amount: enter whole rupees above 0");
        Account to = null;
        for (Account b : accounts) if (b.mobile.equals(val(p, "receiver_mobile"))) to = b;
        if (to == null) return obj("msg", "No wallet is registered with this mobile");
        if (to == a) return obj("msg", "Cannot transfer to your own wallet");
        if (amount > a.balance) return obj("msg", "Insufficient balance");
        a.balance -= amount;
        to.balance += amount;
        return obj("msg", "Rs " + amount + " transferred to " + to.mobile,
                "current_balance", String.valueOf(a.balance));
    }

    private Object getSender(Map<String, String> p) {
        if (session(p) == null) return obj("msg", BAD_SESSION);
        Sender s = senders.get(val(p, "mobile"));
        if (s == null) return obj("status", "2", "msg", "Sender not registered");
        return s.verified ? obj("status", "0", "msg", "Sender verified", "sender_name", s.name)
                : obj("status", "1", "msg", "Sender not verified", "sender_name", s.name);
    }

    private Object addSender(Map<String, String> p) {
        if (session(p) == null) return obj("msg", BAD_SESSION);
        String mobile = val(p, "mobile"), name = val(p, "sender_name");
        if (!mobile.matches("\\d{10}")) return obj("status", "1", "msg", "Enter a 10-digit mobile number");
        if (name.isEmpty()) return obj("status", "1", "msg", "Enter the sender's name");
        Sender s = senders.get(mobile);
        if (s != null && s.verified) return obj("status", "17", "msg", "Sender already registered");
        if (s == null) {
            s = new Sender();
            s.mobile = mobile;
            senders.put(mobile, s);
        }
        s.name = name;
        s.otp = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("[backend stand-in SMS] to " + mobile + ": your OTP is " + s.otp);
        return obj("status", "0", "msg", "OTP sent to " + mobile);
    }

    private Object verifySender(Map<String, String> p) {
        if (session(p) == null) return obj("msg", BAD_SESSION);
        Sender s = senders.get(val(p, "mobile"));
        if (s == null) return obj("status", "2", "msg", "Sender not registered");
        if (s.verified) return obj("status", "0", "msg", "Sender already verified");
        if (s.otp == null || !s.otp.equals(val(p, "otp"))) return obj("status", "1", "msg", "Wrong OTP");
        s.verified = true;
        s.otp = null;
        return obj("status", "0", "msg", "Sender verified");
    }

    private Object getRecipients(Map<String, String> p) {
        if (session(p) == null) return obj("msg", BAD_SESSION);
        Sender s = senders.get(val(p, "mobile"));
        List<Object> list = new ArrayList<>();
        if (s != null) {
            for (Recipient r : s.recipients) {
                list.add(obj("recipient_id", String.valueOf(r.id), "recipient_name", r.name));
            }
        }
        return obj("recipient_list", list,
                "msg", s == null ? "Sender not registered" : list.size() + " recipient(s)");
    }

    private Object addRecipient(Map<String, String> p) {
        if (session(p) == null) return obj("msg", BAD_SESSION);
        Sender s = senders.get(val(p, "mobile"));
        if (s == null) return obj("msg", "Sender not registered");
        if (!s.verified) return obj("msg", "Sender not verified");
        String name = val(p, "receiver_name"), acc = val(p, "receiver_acc_no"), ifsc = val(p, "receiver_ifsc_code");
        if (name.isEmpty() || acc.isEmpty() || ifsc.isEmpty()) {
            return obj("msg", "Enter the recipient's name, account number and IFSC code");
        }
        Recipient r = addRecipient(s, name, val(p, "receiver_mobile"), acc, ifsc);
        return obj("msg", "Recipient " + r.name + " added", "recipient_id", String.valueOf(r.id));
    }

    private Recipient addRecipient(Sender s, String name, String mobile, String acc, String ifsc) {
        Recipient r = new Recipient();
        r.id = nextRecipient++;
        r.name = name;
        r.mobile = mobile;
        r.accNo = acc;
        r.ifsc = ifsc.toUpperCase();
        s.recipients.add(r);
        return r;
    }

    private Object deleteRecipient(Map<String, String> p) {
        if (session(p) == null) return obj("msg", BAD_SESSION);
        Sender s = senders.get(val(p, "mobile"));
        Recipient r = recipient(s, val(p, "recipient_id"));
        if (r == null) return obj("msg", "Recipient not found");
        s.recipients.remove(r);
        return obj("msg", "Recipient " + r.name + " deleted");
    }

    private Object sendMoney(Map<String, String> p) {
        Account a = session(p);
        if (a == null) return obj("msg", BAD_SESSION);
        Sender s = senders.get(val(p, "mobile"));
        if (s == null || !s.verified) return obj("msg", "Sender not registered or not verified");
        Recipient r = recipient(s, val(p, "recipient_id"));
        if (r == null) return obj("msg", "Recipient not found for this sender");
        Long amount = amount(val(p, "txn_amt"));
        if (amount == null) return obj("msg", "Invalid amount: enter whole rupees above 0");
        if (amount > a.balance) return obj("msg", "Insufficient balance");
        Txn t = debit(a, "send-money", r.accNo + " (" + r.ifsc + ")", amount);
        return obj("msg", "PENDING", "txn_id", t.id);
    }

    private Object newNotification(Map<String, String> p) {
        String msg = val(p, "notify_msg");
        if (msg.isEmpty()) return obj("msg", "Enter the notification message");
        notifications.add(new String[] {msg, val(p, "notify_org_id"), val(p, "effective_ts"), val(p, "expiry_ts")});
        return obj("msg", "Notification saved");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Account session(Map<String, String> p) {
        return sessions.get(val(p, "sk"));
    }

    private static Recipient recipient(Sender s, String id) {
        if (s == null) return null;
        for (Recipient r : s.recipients) if (String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    private static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static boolean isPositiveInt(String s) {
        return s.matches("0*[1-9]\\d{0,8}");
    }

    /** Whole rupees above 0 ("50" or "50.00"), else null. */
    private static Long amount(String s) {
        try {
            BigDecimal d = new BigDecimal(s);
            if (d.signum() <= 0) return null;
            return d.longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A JSON object from name/value pairs, in order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Writes Maps, Lists, Strings, Numbers and Booleans as JSON. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(v, sb);
        return sb.toString();
    }

    private static void writeJson(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                writeJson(o, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---- the data file ------------------------------------------------------------------------

    /** stubs/backend-data.txt in the working directory or a parent of it. */
    private static Path dataFile() {
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path f = dir.resolve("stubs").resolve("backend-data.txt");
            if (Files.isRegularFile(f)) return f;
        }
        throw new IllegalStateException("stubs/backend-data.txt not found from " + Paths.get("").toAbsolutePath());
    }

    private void load(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            int want = Map.of("account", 9, "prefix", 4, "offer", 7, "sender", 3, "recipient", 6)
                    .getOrDefault(f[0], -1);
            if (f.length != want) throw new IllegalStateException(file + ":" + (n + 1) + ": bad record: " + line);
            switch (f[0]) {
                case "account": {
                    Account a = new Account();
                    a.userType = f[1];
                    a.email = f[2];
                    a.pwdMd5 = f[3].toLowerCase();
                    a.orgId = f[4];
                    a.userId = f[5];
                    a.mobile = f[6];
                    a.mpin = f[7];
                    a.balance = Long.parseLong(f[8]);
                    accounts.add(a);
                    break;
                }
                case "prefix":
                    prefixes.put(f[1], new String[] {f[2], f[3]});
                    break;
                case "offer":
                    offers.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6]});
                    break;
                case "sender": {
                    Sender s = new Sender();
                    s.mobile = f[1];
                    s.name = f[2];
                    s.verified = true;
                    senders.put(s.mobile, s);
                    break;
                }
                default: { // recipient
                    Sender s = senders.get(f[1]);
                    if (s == null) throw new IllegalStateException(file + ":" + (n + 1) + ": unknown sender " + f[1]);
                    addRecipient(s, f[2], f[3], f[4], f[5]);
                }
            }
        }
    }
}
