// Stand-in for the two web services the pickpack app calls: the event web service (Config.WS_URL,
// ".../ivent") and the networking REST service (Config.WS_NETW_URL, ".../APIC"), with the paths and
// parameters the app's callers use. It serves the rows of data/<Table>.json (keys as the model
// classes' field names), filters incremental syncs by f, checks logins and codes
// against data/profiles.json, stores appointments, messages, checks, uploads and profile changes in
// memory, records ratings, comments and push ids, and draws a plain placeholder PNG for every row
// that has an image. Run: java -cp <classes>:<org.json> es.rentador.pickpack.server.StandInServer PORT [DATA_DIR]
package es.rentador.pickpack.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request goes to handle, which splits the raw path into percent-decoded segments, drops a
 * leading ivent or apic segment, and gathers the query into a case-insensitive map that keeps the
 * first value of a repeated key. route then runs while holding the server's own lock, the same
 * monitor that reload, putRow, setRows and getRows take, so requests and those calls never change
 * the tables at the same time. route tries the sync list first, then the image list, then the
 * calls open to anyone, and last the user calls, which first need user to match a profile. Each
 * answer is a Reply holding a status, a content type and a body. An exception while parsing or
 * routing becomes a 500 text reply, but refused logins, unknown recipients and unknown
 * appointments come back as status 200 with a body that starts with "error:". JSON replies have
 * every {BASE} in the data replaced by this server's own base URL.
 */
public class StandInServer {
    /** Sync endpoint, its table and, for the incremental ones, the modification column. */
    private static final String[] SYNCS = {
        "DameAppSettings App", "DameAppStrings AppString", "DameAppImages AppImage", "DameAppSponsors AppSponsor",
        "DameDatosAgenda Agenda", "DameDocsApp Doc", "DameElementosDibujo ElementoDibujo", "DameModulos Modulo",
        "DameSectores Sector", "DameExpositoresDestacados ExpositorDestacado", "DameEventosContactosApp EventosContacto",
        "DameNotificaciones Notificacion FechaModificacion", "DameActividades Actividad Modificada",
        "DameExpositores Expositor FechaModificacion", "DameContactosApp Contacto FechaModificacion",
        "DameEventosApp Evento Modificado", "DameNoticias Noticia Modificada", "DameProductos Producto Modificado",
        "DameContactosExpositor ContactoExpositor FechaModificacion"};
    /** Image endpoint, its table and the flag column that says the row has an image. */
    private static final String[] IMAGES = {
        "DameLogoExpositor Expositor TieneLogo", "DameLogoActividad Actividad TieneImagen1",
        "DameLogoNoticia Noticia TieneImagen1", "DameLogoProducto Producto TieneLogo", "DameFotoContacto Contacto TieneFoto"};
    /** Endpoints answered only for a known user with the right password or code. */
    private static final List<String> USER_CALLS = List.of("login", "validacodigo", "validarentadorcode", "damecitas",
        "dameparticipantes", "dameconversaciones", "damematchmakingcheck", "subematchmakingcheck", "pidecita", "cambiacita",
        "enviamensaje", "actualizainteresesperfil", "subefotousuario", "subelogousuario");
    private static final int[] COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0xFDD835, 0x6D4C41};

    private record Reply(int status, String type, byte[] body) {}
    private static final Reply NOT_FOUND = text(404, "not found");

    /** What the app posted: EnviaValoracion, EnviaComentario and PushRegistraid, one object each. */
    public final List<JSONObject> ratings = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> comments = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> pushRegistrations = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded images by "foto:IdPerfil" or "logo:IdPerfil". */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final File dataDir;
    private final HttpServer server;

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        reload();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Forgets every change and post and reads the data files again. */
    public synchronized void reload() throws IOException {
        tables.clear();
        ratings.clear();
        comments.clear();
        pushRegistrations.clear();
        uploads.clear();
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no data folder: " + dataDir.getAbsolutePath());
        for (File f : files) {
            try {
                JSONArray a = new JSONArray(Files.readString(f.toPath()));
                for (int i = 0; i < a.length(); i++) rows(f.getName().replace(".json", "")).add(a.getJSONObject(i));
            } catch (JSONException e) {
                throw new IOException("bad JSON in " + f, e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
            new File(args.length > 1 ? args[1] : "stubs/server/data"));
        s.start();
        System.out.println("StandInServer: event WS " + s.getBaseUrl() + "/ivent, networking " + s.getBaseUrl() + "/APIC");
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** Adds a row to a table, or replaces the row with the same id (IdEvent for Evento, Id+table otherwise). */
    public synchronized void putRow(String table, JSONObject row) {
        List<JSONObject> rows = rows(table);
        String key = idKey(table);
        for (int i = 0; i < rows.size(); i++) {
            if (row.has(key) && String.valueOf(rows.get(i).opt(key)).equals(String.valueOf(row.opt(key)))) {
                rows.set(i, row);
                return;
            }
        }
        rows.add(row);
    }

    /** Replaces a whole table (e.g. App, which has no id column). */
    public synchronized void setRows(String table, List<JSONObject> rows) { tables.put(table, new ArrayList<>(rows)); }

    /** A copy of a table's rows; also "profiles" and "messages" (IdConversacion, IdDe, IdPara, ...). */
    public synchronized List<JSONObject> getRows(String table) { return new ArrayList<>(rows(table)); }

    private List<JSONObject> rows(String table) { return tables.computeIfAbsent(table, t -> new ArrayList<>()); }

    private static String idKey(String table) {
        return switch (table) {
            case "Evento" -> "IdEvent";
            case "MatchMakingCheck" -> "IdMatchmakingCheck";
            case "profiles" -> "ContactId";
            case "messages" -> "IdConversacion";
            default -> "Id" + table;
        };
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) path.add(decode(s));
            if (!path.isEmpty() && path.get(0).matches("(?i)ivent|apic")) path.remove(0);
            Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    q.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            }
            synchronized (this) {
                r = route(path, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    private Reply route(List<String> path, Map<String, String> q, byte[] body, String contentType) throws Exception {
        String name = path.isEmpty() ? "" : path.get(0), call = name.toLowerCase();
        for (String s : SYNCS) {
            String[] e = s.split(" ");
            if (e[0].equalsIgnoreCase(name)) return json(sync(e[1], e.length > 2 ? e[2] : null, q.get("f")));
        }
        String id = q.getOrDefault("idc", q.getOrDefault("id", path.size() > 2 ? path.get(2) : ""));
        for (String s : IMAGES) {
            String[] e = s.split(" ");
            if (!e[0].equalsIgnoreCase(name)) continue;
            JSONObject row = find(e[1], idKey(e[1]), id);
            return row != null && row.optBoolean(e[2]) ? image(png(e[1] + id)) : NOT_FOUND;
        }
        switch (call) {
            case "files": return file(String.join("/", path.subList(1, path.size())));
            case "dameweather": return weather(q.getOrDefault("ciudad", "").trim());
            case "enviavaloracion", "enviacomentario", "pushregistraid": return record(name, call, q);
            case "damefotousuario", "damelogousuario": return userImage(call.contains("foto"), id);
            default: if (!USER_CALLS.contains(call)) return text(404, "error: unknown endpoint " + name);
        }
        JSONObject user = user(q);
        if (user == null) return text(200, "error: unknown user, code or password");
        int me = user.optInt("ContactId");
        switch (call) {
            case "login": return json(new JSONObject(user, ("IdPerfil Nombre Empresa QR RentadorCode Sector SubSector "
                + "DescripcionIntereses Roles TieneFoto TieneLogo").split(" ")).put("IdUsuario", me));
            case "validacodigo", "validarentadorcode":
                return json(new JSONObject(user, "ContactId Nombre QR AndroidVersion TieneCitas".split(" ")));
            case "damecitas": {
                JSONArray out = new JSONArray();
                for (JSONObject c : mine("Cita", me, "IdContactoOrigen", "IdContactoDestino"))
                    if (!"1".equals(q.get("soloaceptadas")) || c.optInt("Estado") == 1) out.put(c);
                return json(out);
            }
            case "dameparticipantes": {
                JSONArray out = new JSONArray();
                for (JSONObject p : rows("Participante")) if (p.optInt("IdParticipante") != me) out.put(p);
                return json(out);
            }
            case "dameconversaciones": {
                JSONArray out = new JSONArray();
                for (JSONObject m : mine("messages", me, "IdDe", "IdPara")) out.put(message(m, me));
                return json(out);
            }
            case "damematchmakingcheck": return json(new JSONArray(mine("MatchMakingCheck", me, "IdContacto", "IdContactoCita")));
            case "subematchmakingcheck": return checks(me, new String(body, UTF_8).trim());
            case "pidecita": return pideCita(me, q);
            case "cambiacita": return cambiaCita(me, q);
            case "enviamensaje": return enviaMensaje(me, q);
            case "actualizainteresesperfil": {
                JSONObject p = find("Participante", "IdParticipante", String.valueOf(me));
                if (q.containsKey("intereses")) {
                    user.put("DescripcionIntereses", q.get("intereses"));
                    if (p != null) p.put("Intereses", q.get("intereses"));
                }
                if (!q.getOrDefault("subsector", "").isEmpty()) {
                    user.put("SubSector", q.get("subsector"));
                    if (p != null) p.put("AreasInteres", q.get("subsector"));
                }
                log("ActualizaInteresesPerfil " + me + " " + user.opt("DescripcionIntereses") + " / " + user.opt("SubSector"));
                return text(200, "ok");
            }
            default: return upload(user, call.contains("foto"), part(body, contentType, "imagen"));
        }
    }

    private JSONArray sync(String table, String modColumn, String f) {
        long from = millis(f);
        JSONArray out = new JSONArray();
        for (JSONObject r : rows(table)) if (modColumn == null || millis(r.opt(modColumn)) >= from) out.put(r);
        return out;
    }

    /** The profile whose e-mail (user or email; trimmed, any case) and password (password, passext or pwd) match, or,
     *  when no password is sent, whose badge code (xeriacode) matches; else null. */
    private JSONObject user(Map<String, String> q) {
        String email = q.getOrDefault("user", q.getOrDefault("email", "")).trim();
        String password = q.getOrDefault("password", q.getOrDefault("passext", q.getOrDefault("pwd", "")));
        String code = q.getOrDefault("xeriacode", "");
        for (JSONObject p : rows("profiles")) {
            if (!email.isEmpty() && p.optString("Email").trim().equalsIgnoreCase(email)) {
                boolean ok = password.isEmpty() ? !code.isEmpty() && code.equalsIgnoreCase(p.optString("RentadorCode"))
                    : password.equals(p.optString("Password"));
                return ok ? p : null;
            }
        }
        return null;
    }

    private List<JSONObject> mine(String table, int me, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows(table)) for (String k : keys) if (r.optInt(k) == me) { out.add(r); break; }
        return out;
    }

    private JSONObject find(String table, String key, String value) {
        for (JSONObject r : rows(table)) if (String.valueOf(r.opt(key)).equals(value)) return r;
        return null;
    }

    private int nextId(String table) {
        int max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, r.optInt(idKey(table)));
        return max + 1;
    }

    /** A stored message as the given party sees it (Conversacion row). */
    private static JSONObject message(JSONObject m, int me) throws JSONException {
        boolean sent = m.optInt("IdDe") == me;
        return new JSONObject().put("IdConversacion", m.opt("IdConversacion")).put("IdContacto", m.opt(sent ? "IdPara" : "IdDe"))
            .put("Mensaje", m.opt("Mensaje")).put("Creada", m.opt("Creada")).put("EnviasTu", sent)
            .put("FechaLeida", m.opt("FechaLeida")).put("Estado", m.opt("Estado"));
    }

    private Reply enviaMensaje(int me, Map<String, String> q) throws JSONException {
        String to = q.getOrDefault("idcontactoto", "");
        if (find("Participante", "IdParticipante", to) == null) return text(200, "error: unknown recipient");
        JSONObject m = new JSONObject().put("IdConversacion", nextId("messages")).put("IdDe", me)
            .put("IdPara", Integer.parseInt(to)).put("Mensaje", q.getOrDefault("texto", ""))
            .put("Creada", date(nowWallClock())).put("FechaLeida", JSONObject.NULL).put("Estado", toInt(q.get("estado")));
        rows("messages").add(m);
        log("EnviaMensaje " + m);
        return json(message(m, me));
    }

    private Reply pideCita(int me, Map<String, String> q) throws JSONException {
        String cuenta = q.getOrDefault("idcuenta", "");
        JSONObject expositor = find("Expositor", "IdExpositor", cuenta);
        long start = millis(q.get("horainicio"));
        if (expositor == null || start == 0) return text(200, "error: unknown exhibitor or time");
        int destino = 0;
        for (JSONObject p : rows("Participante")) {
            if (String.valueOf(p.optInt("IdCuenta")).equals(cuenta)) { destino = p.optInt("IdParticipante"); break; }
        }
        int minutes = q.containsKey("duracion") ? toInt(q.get("duracion")) : 30;
        JSONObject c = new JSONObject().put("IdCita", nextId("Cita")).put("IdCuentaDestino", Integer.parseInt(cuenta))
            .put("IdContactoOrigen", me).put("IdContactoDestino", destino).put("Estado", 0).put("Inicio", date(start))
            .put("Fin", date(start + minutes * 60000L)).put("Lugar", "Stand " + expositor.optString("Stand"))
            .put("Notas", q.getOrDefault("notas", "")).put("NotasComunicacion", "");
        rows("Cita").add(c);
        log("PideCita " + c);
        return json(c);
    }

    /** estado=1 accepts (Estado 1), anything else rejects (Estado 2); notas become NotasComunicacion. */
    private Reply cambiaCita(int me, Map<String, String> q) throws JSONException {
        JSONObject c = find("Cita", "IdCita", q.getOrDefault("idcita", ""));
        if (c == null || c.optInt("IdContactoOrigen") != me && c.optInt("IdContactoDestino") != me)
            return text(200, "error: unknown appointment");
        c.put("Estado", "1".equals(q.get("estado")) ? 1 : 2);
        if (!q.getOrDefault("notas", "").isEmpty()) c.put("NotasComunicacion", q.get("notas"));
        log("CambiaCita " + c);
        return json(c);
    }

    /** SubeMatchMakingCheck: a posted array is stored and sent back with ids; no body lists the user's checks. */
    private Reply checks(int me, String body) throws JSONException {
        if (!body.startsWith("[")) return json(new JSONArray(mine("MatchMakingCheck", me, "IdContacto", "IdContactoCita")));
        JSONArray posted = new JSONArray(body);
        for (int i = 0; i < posted.length(); i++) {
            JSONObject c = posted.getJSONObject(i).put("IdMatchmakingCheck", nextId("MatchMakingCheck"));
            JSONObject stored = new JSONObject(c.toString());
            stored.remove("_id");
            if (!stored.has("CodigoManual")) stored.put("CodigoManual", "");
            rows("MatchMakingCheck").add(stored);
            log("SubeMatchMakingCheck " + stored);
        }
        return json(posted);
    }

    private Reply upload(JSONObject user, boolean foto, byte[] image) throws JSONException {
        if (image == null || image.length == 0) return text(200, "error: no imagen part");
        String flag = foto ? "TieneFoto" : "TieneLogo";
        uploads.put((foto ? "foto:" : "logo:") + user.optInt("IdPerfil"), image);
        user.put(flag, true);
        JSONObject p = find("Participante", "IdParticipante", String.valueOf(user.optInt("ContactId")));
        if (p != null) p.put(flag, true);
        log((foto ? "SubeFotoUsuario " : "SubeLogoUsuario ") + user.optInt("IdPerfil") + " " + image.length + " bytes");
        return text(200, "ok");
    }

    private Reply userImage(boolean foto, String idPerfil) throws IOException {
        byte[] b = uploads.get((foto ? "foto:" : "logo:") + idPerfil);
        if (b != null) return image(b);
        String flag = foto ? "TieneFoto" : "TieneLogo";
        JSONObject p = find("Participante", "IdPerfil", idPerfil), u = find("profiles", "IdPerfil", idPerfil);
        return p != null && p.optBoolean(flag) || u != null && u.optBoolean(flag) ? image(png(flag + idPerfil)) : NOT_FOUND;
    }

    private Reply record(String name, String call, Map<String, String> q) throws JSONException {
        if (!call.equals("pushregistraid") && find("Evento", "IdEvent", q.getOrDefault("idRegistro", "")) == null)
            return text(200, "error: unknown event");
        String keys = switch (call) {
            case "enviavaloracion" -> "idRegistro deviceid valor";
            case "enviacomentario" -> "idRegistro deviceid texto";
            default -> "tipo deviceid b sectores";
        };
        JSONObject r = new JSONObject();
        for (String k : keys.split(" ")) r.put(k, q.getOrDefault(k, ""));
        (call.equals("enviavaloracion") ? ratings : call.equals("enviacomentario") ? comments : pushRegistrations).add(r);
        log(name + " " + r);
        return text(200, "ok");
    }

    /** The Meteo row of the city asked; with no city, the first one; an unknown city gets a 404 (the app crashes on "error"). */
    private Reply weather(String city) {
        for (JSONObject m : rows("Meteo")) if (city.isEmpty() || m.optString("Ciudad").equalsIgnoreCase(city)) return json(m);
        return text(404, "error: unknown city " + city);
    }

    /** data/files/NAME; a missing .png gets a placeholder drawn for its name. */
    private Reply file(String name) throws IOException {
        File f = new File(new File(dataDir, "files"), name);
        if (!name.contains("..") && f.isFile()) {
            String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        }
        return name.endsWith(".png") ? image(png(name)) : NOT_FOUND;
    }

    private Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().replace("{BASE}", getBaseUrl()).getBytes(UTF_8));
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(UTF_8));
    }

    private static Reply image(byte[] b) {
        boolean jpeg = b.length > 1 && (b[0] & 255) == 0xFF && (b[1] & 255) == 0xD8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", b);
    }

    private static void log(String s) { System.out.println("StandInServer " + s); }

    /** "/Date(ms)/", "/Date(ms+hhmm)/" or bare ms as a long; anything else 0 (as the app reads dates). */
    static long millis(Object v) {
        String s = String.valueOf(v).replaceAll("[/()A-Za-z\\s]", "");
        if (s.indexOf('+') >= 0) s = s.substring(0, s.indexOf('+'));
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String date(long ms) { return "/Date(" + ms + ")/"; }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Now as wall-clock time in the fair's time zone, encoded as UTC ms, as the app reads its dates. */
    private static long nowWallClock() {
        long now = System.currentTimeMillis();
        return now + TimeZone.getTimeZone("Europe/Madrid").getOffset(now);
    }

    /** Percent-decoding only: a '+' stays a '+'. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(UTF_8));
            }
        }
        return out.toString(UTF_8);
    }

    /** The bytes of the multipart/form-data part with this name, or null. */
    static byte[] part(byte[] body, String contentType, String name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String p : new String(body, ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h > 0 && p.substring(0, h).contains("name=\"" + name + "\"")) {
                return p.substring(h + 4, p.endsWith("\r\n") ? p.length() - 2 : p.length()).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    /** A 48x48 PNG: one filled circle on white, its colour picked by the key. */
    static byte[] png(String key) throws IOException {
        int n = 48, colour = COLOURS[Math.floorMod(key.hashCode(), COLOURS.length)];
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < n; y++) {
                z.write(0);
                for (int x = 0; x < n; x++) {
                    int dx = 2 * x + 1 - n, dy = 2 * y + 1 - n;
                    int c = dx * dx + dy * dy <= (n - 8) * (n - 8) ? colour : 0xFFFFFF;
                    z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
