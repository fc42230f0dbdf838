// A stand-in for the SMS gateway server that MagicSMS posts to; the real server can't be had.
// It keeps the accounts of a text file (service username password free-quota), answers the
// MIDlet's POSTs to its root (com=check, send, captcha) with <key>value</key> pairs, asks for a captcha
// before each Viettel send, and "delivers" a message by printing one line to standard output.
// Like the real gateway, which goes on to the operator's site, it takes a moment to answer: the
// MIDlet shows an answer only while its connecting screen is up, and the emulator may take a
// frame or two to put that screen up.
// Start: java stubs/GatewayServer.java PORT stubs/accounts.txt

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class GatewayServer implements HttpHandler {

    private static final String VIETTEL = "7";
    private static final long ANSWER_DELAY_MS = 300;
    // Lit segments a-g of each digit drawn in a captcha image.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> quotas = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final List<String> delivered = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public GatewayServer(String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !f[0].startsWith("#")) {
                passwords.put(f[0] + "/" + f[1], f[2]);
                quotas.put(f[0] + "/" + f[1], Integer.valueOf(f[3]));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = new GatewayServer(args[1]).start(Integer.parseInt(args[0]));
        System.out.println("Gateway stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(ANSWER_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!exchange.getRequestURI().getPath().equals("/")) {
            reply(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String com = form.getOrDefault("com", "");
        if (com.equals("captcha")) {
            String code = captchas.get(form.getOrDefault("cookies", ""));
            if (code == null) {
                reply(exchange, 404, "text/plain", "no captcha for this cookie".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "image/png", drawCaptcha(code));
            }
            return;
        }
        String answer = com.equals("check") || com.equals("send") ? answer(com, form)
                : info("L\u1ec7nh kh\u00f4ng h\u1ee3p l\u1ec7: " + com);
        reply(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String com, Map<String, String> form) {
        String service = form.getOrDefault("service", "");
        String username = form.getOrDefault("username", "");
        String account = service + "/" + username;
        String password = passwords.get(account);
        if (password == null || !password.equals(form.get("password"))) {
            return info("Sai t\u00ean \u0111\u0103ng nh\u1eadp ho\u1eb7c m\u1eadt kh\u1ea9u: " + username);
        }
        int quota = quotas.get(account);
        if (com.equals("check")) {
            return quota(quota) + info("T\u00e0i kho\u1ea3n " + username + " c\u00f2n " + quota + " tin mi\u1ec5n ph\u00ed");
        }
        boolean free = !"1".equals(form.get("money"));
        if (free && quota == 0) {
            return quota(0) + info("\u0110\u00e3 h\u1ebft tin mi\u1ec5n ph\u00ed, tin nh\u1eafn ch\u01b0a \u0111\u01b0\u1ee3c g\u1eedi");
        }
        if (service.equals(VIETTEL)) {
            String expected = captchas.remove(form.getOrDefault("cookies", ""));
            String typed = form.getOrDefault("captcha", "");
            if (expected == null || typed.isEmpty()) {
                String cookie = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                captchas.put(cookie, String.valueOf(1000 + random.nextInt(9000)));
                return "<captcha>true</captcha><cookies>" + cookie + "</cookies>";
            }
            if (!expected.equals(typed.trim())) {
                return info("Sai m\u00e3 captcha, tin nh\u1eafn ch\u01b0a \u0111\u01b0\u1ee3c g\u1eedi");
            }
        }
        String phone = form.getOrDefault("phone", "");
        String line = service + " " + username + " -> " + phone + ": " + form.getOrDefault("content", "");
        delivered.add(line);
        System.out.println(line);
        if (free) {
            quotas.put(account, --quota);
        }
        return quota(quota) + info("\u0110\u00e3 g\u1eedi t\u1edbi " + phone);
    }

    private static String quota(int quota) {
        return "<quota>" + quota + "</quota>";
    }

    private static String info(String text) {
        return "<info>" + text + "</info>";
    }

    private static byte[] drawCaptcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(16 * code.length() + 8, 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < code.length(); i++) {
            int lit = SEGMENTS[code.charAt(i) - '0'];
            int x = 6 + 16 * i;
            int[][] rects = {{x + 2, 2, 8, 2}, {x + 10, 4, 2, 9}, {x + 10, 15, 2, 9}, {x + 2, 24, 8, 2},
                {x, 15, 2, 9}, {x, 4, 2, 9}, {x + 2, 13, 8, 2}};
            for (int s = 0; s < 7; s++) {
                if ((lit & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
