/*
 * Reads the content file once in the constructor, numbers the authors in order of first
 * appearance, and then serves every request from that in-memory copy through a single loopback
 * HttpServer handler. The handler matches each path against the patterns in turn and hands it to a
 * builder that returns a JsonObject, or null when nothing matches. json passes that null on, and
 * handle answers any null body with a 404 and no content, so an unknown source, manga or chapter
 * and an out-of-range page all end in that same reply. The catalog rows, the detail and the
 * chapter pages all embed getBaseUrl(), so every link handed out points back at this server's own
 * port. pageCount splits a chapter id by integer division and remainder by 100, so only chapter
 * numbers 1 to 99 are found.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content server, on a loopback port. It reads one content file (system
 * property "elraro.content", default "stubs/content.json") and computes every reply from it:
 * the source list, each source's catalog lists, a manga's detail, a chapter's pages and the
 * images those point at. Anything the content lacks gets 404.
 *
 * In the content file a manga's "pages" lists the page count of each chapter, in chapter order.
 * Chapter n (1-based) of manga m has the id m * 100 + n. Covers are served at
 * /img/cover/<mangaId>.png and pages at /img/page/<chapterId>_<page>.png, each one solid colour
 * taken from its path.
 */
public class ContentServer {

	static class Content {
		List<Source> sources;
		List<Manga> mangas;
	}

	static class Source {
		int id;
		String name;
		String language;
		int status;
		String description;
		List<Category> categories;
	}

	static class Category {
		int id;
		String name;
	}

	static class Manga {
		int id;
		int source;
		String name;
		List<String> authors;
		List<Integer> genres;
		int status;
		int rank;
		int licensed;
		String modified;
		String summary;
		List<Integer> pages;
	}

	private static final Pattern CATALOG = Pattern.compile("/catalog/(\\d+)([nr])\\.json");
	private static final Pattern NEW = Pattern.compile("/new/(\\d+)r\\.json");
	private static final Pattern MANGA = Pattern.compile("/manga/(\\d+)\\.json");
	private static final Pattern CHAPTER = Pattern.compile("/chapter/(\\d+)\\.json");
	private static final Pattern COVER = Pattern.compile("/img/cover/(\\d+)\\.png");
	private static final Pattern PAGE = Pattern.compile("/img/page/(\\d+)_(\\d+)\\.png");

	private final Content content;
	private final List<String> authorNames = new ArrayList<String>();
	private final HttpServer server;
	private final Gson gson = new Gson();

	private ContentServer(int port) throws IOException {
		Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("elraro.content", "stubs/content.json")),
				StandardCharsets.UTF_8);
		content = gson.fromJson(reader, Content.class);
		reader.close();

		// Author ids are the authors' order of first appearance, from 1.
		for (Manga manga : content.mangas) {
			for (String author : manga.authors) {
				if (!authorNames.contains(author)) {
					authorNames.add(author);
				}
			}
		}

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Port 0 takes any free port. */
	public static ContentServer start(int port) {
		try {
			return new ContentServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://localhost:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		ContentServer contentServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Content server at " + contentServer.getBaseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		Matcher m;

		if (path.equals("/source.json")) {
			body = json(sourceList());
		} else if ((m = CATALOG.matcher(path)).matches()) {
			body = json(catalog(Integer.parseInt(m.group(1)), m.group(2).equals("n") ? "name" : "rank"));
		} else if ((m = NEW.matcher(path)).matches()) {
			JsonObject list = catalog(Integer.parseInt(m.group(1)), "modified");
			if (list != null) {
				JsonObject update = new JsonObject();
				update.add("update", list);
				body = json(update);
			}
		} else if ((m = MANGA.matcher(path)).matches()) {
			body = json(mangaDetail(Integer.parseInt(m.group(1))));
		} else if ((m = CHAPTER.matcher(path)).matches()) {
			body = json(chapter(Integer.parseInt(m.group(1))));
		} else if ((m = COVER.matcher(path)).matches()) {
			if (findManga(Integer.parseInt(m.group(1))) != null) {
				body = png(path);
				type = "image/png";
			}
		} else if ((m = PAGE.matcher(path)).matches()) {
			int pages = pageCount(Integer.parseInt(m.group(1)));
			int page = Integer.parseInt(m.group(2));
			if (page >= 1 && page <= pages) {
				body = png(path);
				type = "image/png";
			}
		}

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] json(JsonObject reply) {
		return reply == null ? null : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
	}

	private JsonObject sourceList() {
		JsonArray list = new JsonArray();
		for (Source source : content.sources) {
			JsonObject entry = new JsonObject();
			entry.addProperty("id", source.id);
			entry.addProperty("name", source.name);
			entry.addProperty("url", getBaseUrl());
			entry.addProperty("status", source.status);
			entry.addProperty("language", source.language);
			entry.addProperty("description", source.description);
			JsonArray categories = new JsonArray();
			for (Category category : source.categories) {
				JsonObject item = new JsonObject();
				item.addProperty("id", category.id);
				item.addProperty("name", category.name);
				categories.add(item);
			}
			entry.add("categories", categories);
			list.add(entry);
		}
		JsonObject reply = new JsonObject();
		reply.add("source", list);
		return reply;
	}

	/** The source's mangas as {"mangas":[...]}, sorted by name, by rank or newest first; null for an unknown source. */
	private JsonObject catalog(int sourceId, String order) {
		Source source = findSource(sourceId);
		if (source == null) {
			return null;
		}
		List<Manga> mangas = new ArrayList<Manga>();
		for (Manga manga : content.mangas) {
			if (manga.source == sourceId) {
				mangas.add(manga);
			}
		}
		if (order.equals("name")) {
			Collections.sort(mangas, Comparator.comparing((Manga manga) -> manga.name, String.CASE_INSENSITIVE_ORDER));
		} else if (order.equals("rank")) {
			Collections.sort(mangas, Comparator.comparingInt((Manga manga) -> manga.rank));
		} else {
			// "yyyy-MM-dd HH:mm" sorts as text in date order.
			Collections.sort(mangas, Comparator.comparing((Manga manga) -> manga.modified).reversed());
		}

		JsonArray list = new JsonArray();
		for (Manga manga : mangas) {
			JsonObject entry = new JsonObject();
			entry.addProperty("i", manga.id);
			entry.addProperty("n", manga.name);
			// only the list of updates says when each manga was last modified
			if (order.equals("modified")) {
				entry.addProperty("modified", manga.modified);
			}
			entry.addProperty("c", coverUrl(manga));
			entry.addProperty("l", manga.licensed);
			entry.addProperty("t", manga.pages.size());
			entry.addProperty("r", manga.rank);
			entry.addProperty("o", manga.status);
			entry.add("a", authors(manga));
			entry.add("g", genres(manga, source));
			list.add(entry);
		}
		JsonObject reply = new JsonObject();
		reply.add("mangas", list);
		return reply;
	}

	private JsonObject mangaDetail(int mangaId) {
		Manga manga = findManga(mangaId);
		if (manga == null) {
			return null;
		}
		JsonObject detail = new JsonObject();
		detail.addProperty("id", manga.id);
		detail.addProperty("name", manga.name);
		detail.addProperty("rank", manga.rank);
		detail.addProperty("licensed", manga.licensed);
		detail.addProperty("num_chapter", manga.pages.size());
		detail.addProperty("source", manga.source);
		detail.addProperty("summary", manga.summary);
		detail.addProperty("cover", coverUrl(manga));
		detail.addProperty("url", getBaseUrl() + "/manga/" + manga.id + ".json");
		detail.add("author", authors(manga));
		detail.add("genre", genres(manga, findSource(manga.source)));
		JsonArray chapters = new JsonArray();
		for (int n = 1; n <= manga.pages.size(); n++) {
			JsonObject chapter = new JsonObject();
			chapter.addProperty("i", manga.id * 100 + n);
			chapter.addProperty("n", n);
			chapter.addProperty("name", "Chapter " + n);
			chapter.addProperty("s", manga.pages.get(n - 1) + " pages");
			chapters.add(chapter);
		}
		detail.add("chapters", chapters);
		JsonObject reply = new JsonObject();
		reply.add("manga-detail", detail);
		return reply;
	}

	private JsonObject chapter(int chapterId) {
		int pages = pageCount(chapterId);
		if (pages == 0) {
			return null;
		}
		JsonArray list = new JsonArray();
		for (int n = 1; n <= pages; n++) {
			JsonObject page = new JsonObject();
			page.addProperty("n", n);
			page.addProperty("u", getBaseUrl() + "/img/page/" + chapterId + "_" + n + ".png");
			list.add(page);
		}
		JsonObject pager = new JsonObject();
		pager.add("page", list);
		JsonObject reply = new JsonObject();
		reply.add("chapter", pager);
		return reply;
	}

	/** Authors carry both "name" (read by the detail) and "n" (read by the catalog rows). */
	private JsonArray authors(Manga manga) {
		JsonArray list = new JsonArray();
		for (String author : manga.authors) {
			JsonObject item = new JsonObject();
			item.addProperty("id", authorNames.indexOf(author) + 1);
			item.addProperty("name", author);
			item.addProperty("n", author);
			list.add(item);
		}
		return list;
	}

	/** Genres carry the category id as both "id" and "i" (the genre filter reads "i"). */
	private JsonArray genres(Manga manga, Source source) {
		JsonArray list = new JsonArray();
		for (int genre : manga.genres) {
			for (Category category : source.categories) {
				if (category.id == genre) {
					JsonObject item = new JsonObject();
					item.addProperty("id", category.id);
					item.addProperty("i", category.id);
					item.addProperty("name", category.name);
					list.add(item);
				}
			}
		}
		return list;
	}

	private String coverUrl(Manga manga) {
		return getBaseUrl() + "/img/cover/" + manga.id + ".png";
	}

	/** The page count of a chapter, 0 when there is no such chapter. */
	private int pageCount(int chapterId) {
		Manga manga = findManga(chapterId / 100);
		int n = chapterId % 100;
		if (manga == null || n < 1 || n > manga.pages.size()) {
			return 0;
		}
		return manga.pages.get(n - 1);
	}

	private Source findSource(int id) {
		for (Source source : content.sources) {
			if (source.id == id) {
				return source;
			}
		}
		return null;
	}

	private Manga findManga(int id) {
		for (Manga manga : content.mangas) {
			if (manga.id == id) {
				return manga;
			}
		}
		return null;
	}

	/** A 120x160 PNG of one colour taken from the path. */
	private byte[] png(String path) throws IOException {
		int rgb = path.hashCode() * 0x9E3779B1 & 0xFFFFFF;
		BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 120; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
