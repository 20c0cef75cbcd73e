/*
 * Stand-in for the app's file server (http://files.example/) and update server
 * (http://www.update-server.example/), which cannot be reached here. A JDK HttpServer on 127.0.0.1
 * serving a folder (stubs/fileserver/files/); the app is pointed at it with the system property
 * hystagelight.server (GlobalConfig.serverUrl). Calls it answers:
 *   GET  /api/UpDownLoadFiles?startIndex&endIndex&proDirName&selDirName&suffName  JSON [{"FileName":..}],
 *        the files of <proDirName>/<selDirName> ending in suffName, startIndex..endIndex (-1 = to the end)
 *   POST /api/UpDownLoadFiles  multipart: proDirName, selDirName, file part uploadfile; stored there
 *   GET  /UpDownLoadFiles/<proDirName>/<selDirName>/<name>  the file's bytes, 404 when absent
 *   GET  /app/update_verson.txt, /app/hyst.apk  files of the folder's app/
 * Run on its own: java -cp <test class path> stubs.fileserver.FileServer [folder] [port]
 */
package stubs.fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FileServer implements HttpHandler {
    private final File root;

    private FileServer(File root) {
        this.root = root;
    }

    /** Serves folder on 127.0.0.1:port (0 = a free port); returns the address, e.g. "http://127.0.0.1:41234". */
    public static String start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new FileServer(folder));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        String url = start(new File(args.length > 0 ? args[0] : "stubs/fileserver/files"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("File server at " + url + "  (run the app with -Dhystagelight.server=" + url + ")");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/UpDownLoadFiles")) {
                out = "POST".equals(ex.getRequestMethod()) ? upload(ex) : list(query(ex.getRequestURI().getRawQuery()));
            } else {
                File f = new File(root, path.startsWith("/UpDownLoadFiles/") ? path.substring(16) : path);
                out = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                if (out == null) {
                    code = 404;
                    out = "Not found".getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            code = 400;
            out = String.valueOf(e).getBytes(UTF_8);
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] list(Map<String, String> q) {
        File dir = new File(new File(root, q.get("proDirName")), q.get("selDirName"));
        String suffix = q.containsKey("suffName") ? q.get("suffName").toLowerCase() : "";
        List<String> names = new ArrayList<String>();
        String[] all = dir.list();
        for (String name : all == null ? new String[0] : all) {
            if (name.toLowerCase().endsWith(suffix) && new File(dir, name).isFile()) names.add(name);
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        int end = Integer.parseInt(q.get("endIndex"));
        if (end < 0 || end >= names.size()) end = names.size() - 1;
        StringBuilder sb = new StringBuilder("[");
        for (int i = Math.max(0, Integer.parseInt(q.get("startIndex"))); i <= end; i++) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"FileName\":\"")
                    .append(names.get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
        }
        return sb.append("]").toString().getBytes(UTF_8);
    }

    /** Parses the multipart/form-data body and stores the uploadfile part in <proDirName>/<selDirName>/. */
    private byte[] upload(HttpExchange ex) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!b.find()) throw new IOException("no multipart boundary");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delim = ("--" + b.group(1)).getBytes(ISO_8859_1);
        Map<String, String> fields = new HashMap<String, String>();
        String fileName = null;
        byte[] data = null;
        for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length + 2;
            next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find() && name.group(1).equals("uploadfile")) {
                fileName = new File(file.group(1)).getName();
                data = content;
            } else {
                fields.put(name.group(1), new String(content, UTF_8));
            }
        }
        if (data == null || !fields.containsKey("proDirName") || !fields.containsKey("selDirName")) {
            throw new IOException("needs proDirName, selDirName and uploadfile");
        }
        File dir = new File(new File(root, fields.get("proDirName")), fields.get("selDirName"));
        dir.mkdirs();
        Files.write(new File(dir, fileName).toPath(), data);
        return "OK".getBytes(UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            int j = 0;
            while (j < p.length && a[i + j] == p[j]) j++;
            if (j == p.length) return i;
        }
        return -1;
    }
}
