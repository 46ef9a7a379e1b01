// Stand-in for the app's web API (http://nationalcybersecurity.net/api/index.php) and for the radio
// host's playlists and episodes (www.blogtalkradio.com), neither of which can be reached here. It
// answers on this machine's port 80 from the data in data.txt beside it; stubs/hosts points both
// names at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ApiServer
{
	static final int PAGE = 10;
	private final Map<String, String> categories = new LinkedHashMap<String, String>(); // id -> name
	private final List<String[]> articles = new ArrayList<String[]>(); // id, category id, date, title, excerpt, html; newest first
	private final Map<String, String> help = new HashMap<String, String>();
	private final Map<String, List<String>> shows = new HashMap<String, List<String>>(); // playlist name -> .mp3 addresses
	private final File dir;
	private final HttpServer server;
	public final Map<String, Set<String>> follows = new ConcurrentHashMap<String, Set<String>>(); // email -> category ids
	public final Map<String, double[]> locations = new ConcurrentHashMap<String, double[]>(); // email -> latitude, longitude
	public final List<String> checkins = Collections.synchronizedList(new ArrayList<String>());

	public ApiServer(File dir) throws IOException
	{
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "data.txt").toPath(), StandardCharsets.UTF_8))
		{
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("category")) categories.put(f[1], f[2]);
			else if (f[0].equals("article")) articles.add(Arrays.copyOfRange(f, 1, 7));
			else if (f[0].equals("help")) help.put(f[1], f[2]);
			else if (f[0].equals("show")) shows.computeIfAbsent(f[1], k -> new ArrayList<String>()).add(f[2]);
		}
		articles.sort((a, b) -> Long.compare(Long.parseLong(b[2]), Long.parseLong(a[2])));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		new ApiServer(new File(args.length > 0 ? args[0] : "stubs/standin"));
		System.out.println("API stand-in answering on port 80");
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		// Every .mp3 path gets the same episode.mp3 here, where the real radio host serves the
		// episode named.
		if (path.equals("/api/index.php"))
		{
			String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			body = URLEncoder.encode(answer(request), "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
		}
		else if (path.equals("/convertplaylist.aspx"))
		{
			List<String> mp3s = shows.get(query(ex.getRequestURI().getRawQuery(), "PlayListUrl"));
			if (mp3s != null) body = ("#EXTM3U\n" + String.join("\n", mp3s) + "\n").getBytes(StandardCharsets.ISO_8859_1);
		}
		else if (path.endsWith(".mp3"))
			body = Files.readAllBytes(new File(dir, "episode.mp3").toPath());
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		if (body != null) os.write(body);
		os.close();
	}

	private static String query(String query, String name) throws IOException
	{
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		return null;
	}

	/** Runs the request's procedure and writes the Response element that the app parses. */
	String answer(String request)
	{
		try
		{
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(request))).getDocumentElement();
			String name = req.hasAttribute("procname") ? req.getAttribute("procname") : req.getAttribute("funcname");
			NodeList argNodes = req.getElementsByTagName("Arg");
			List<String> args = new ArrayList<String>();
			for (int i = 0; i < argNodes.getLength(); i++)
				args.add(argNodes.item(i).getTextContent());
			Set<Integer> nohtml = new HashSet<Integer>();
			for (String col : req.getAttribute("nohtml").split(","))
				if (!col.trim().isEmpty()) nohtml.add(Integer.parseInt(col.trim()));
			List<String[]> rows = new ArrayList<String[]>();
			String columns = run(name, args, rows);
			StringBuilder sb = new StringBuilder("<Response columns=\"" + columns + "\">");
			for (String[] row : rows)
			{
				sb.append("<Row>");
				for (int i = 0; i < row.length; i++)
				{
					String cell = nohtml.contains(i + 1) ? row[i].replaceAll("<[^>]*>", "") : row[i];
					sb.append("<Cell>").append(escape(cell)).append("</Cell>");
				}
				sb.append("</Row>");
			}
			return sb.append("</Response>").toString();
		}
		catch (Exception e)
		{
			return "<Response error=\"" + escape(String.valueOf(e.getMessage())) + "\"></Response>";
		}
	}

	private String run(String name, List<String> args, List<String[]> rows)
	{
		switch (name)
		{
		case "spSelectCategories":
			need(args, 0);
			for (Map.Entry<String, String> c : categories.entrySet())
				rows.add(new String[]{c.getKey(), c.getValue()});
			return "id,name";
		case "fnCategoryName":
			need(args, 1);
			String catname = categories.get(String.valueOf((long)Double.parseDouble(args.get(0))));
			if (catname == null) throw new IllegalArgumentException("no category " + args.get(0));
			rows.add(new String[]{catname});
			return "name";
		case "spSelectArticlesInCategory":
			need(args, 4);
			boolean any = Double.parseDouble(args.get(2)) == 1;
			Pattern like = like(args.get(3));
			for (String[] a : older(args.get(1)))
				if ((any || categories.get(a[1]).equals(args.get(0))) && like.matcher(a[5]).matches())
					addPage(rows, a);
			return "id,Title,Excerpt,Date,catname";
		case "spSelectArticlesContainigWords":
			need(args, 2);
			List<String> words = new ArrayList<String>();
			for (String w : args.get(0).toLowerCase().split("\\|"))
				if (!w.trim().isEmpty()) words.add(w.trim());
			for (String[] a : older(args.get(1)))
				for (String w : words)
					if (a[3].toLowerCase().contains(w) || a[5].toLowerCase().contains(w))
					{
						addPage(rows, a);
						break;
					}
			return "id,Title,Excerpt,Date,catname";
		case "spSelectPost":
			need(args, 1);
			for (String[] a : articles)
				if (a[0].equals(String.valueOf((long)Double.parseDouble(args.get(0)))))
					rows.add(new String[]{a[5], a[3]});
			if (rows.isEmpty()) throw new IllegalArgumentException("no article " + args.get(0));
			return "content,title";
		case "spSelectHelp":
			need(args, 1);
			if (!help.containsKey(args.get(0))) throw new IllegalArgumentException("no help " + args.get(0));
			rows.add(new String[]{help.get(args.get(0))});
			return "text";
		case "spSelectAllCategories2":
			need(args, 1);
			Set<String> followed = follows.getOrDefault(args.get(0), Collections.<String>emptySet());
			for (Map.Entry<String, String> c : categories.entrySet())
				rows.add(new String[]{c.getKey(), c.getValue(), followed.contains(c.getKey()) ? "1" : "0"});
			return "id,name,selected";
		case "spUpdateFollowedCategories":
			need(args, 4);
			Set<String> ids = new HashSet<String>();
			for (String id : args.get(1).split(","))
				if (!id.isEmpty()) ids.add(id);
			follows.put(args.get(0), ids);
			if (!args.get(2).isEmpty()) // empty when the device has no location fix
				locations.put(args.get(0), new double[]{Double.parseDouble(args.get(2)), Double.parseDouble(args.get(3))});
			return "";
		case "spCheckin":
			need(args, 1);
			checkins.add(args.get(0));
			return "";
		default:
			throw new IllegalArgumentException("unknown procedure " + name);
		}
	}

	private static void need(List<String> args, int count)
	{
		if (args.size() != count) throw new IllegalArgumentException("expected " + count + " arguments");
	}

	/** The articles older than maxdate, newest first. */
	private List<String[]> older(String maxdate)
	{
		List<String[]> out = new ArrayList<String[]>();
		for (String[] a : articles)
			if (Long.parseLong(a[2]) < Double.parseDouble(maxdate)) out.add(a);
		return out;
	}

	private void addPage(List<String[]> rows, String[] a)
	{
		if (rows.size() < PAGE) rows.add(new String[]{a[0], a[3], a[4], a[2], categories.get(a[1])});
	}

	/** SQL LIKE as a regular expression: % is any run of characters, _ any one character. */
	private static Pattern like(String pattern)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : pattern.toCharArray())
			sb.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(sb.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
