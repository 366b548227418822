package com.cyvaren.klapp.app.Parser;

import android.util.Xml;

import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.NewsFeedModel;
import com.cyvaren.klapp.app.model.ProgramFeedModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the program feed: every <item> element, wherever it sits, is one program, and its child
 * elements are named after the ProgramFeedModel fields (programId, programTitle, startDate, ...).
 */
public class XmlHandler {

	/**
	 * Matched against the raw tag name, so an item in a prefixed namespace, such as "x:item", is
	 * not found.
	 */
	private static final String ITEM = "item";

	/**
	 * Downloads the feed at url and returns its programs in document order.
	 */
	public ArrayList<ProgramFeedModel> loadProgarmXmlFromNetwork(String url)
			throws IOException, XmlPullParserException {
		HttpURLConnection connection = open(url);
		InputStream in = connection.getInputStream();
		try {
			XmlPullParser parser = parser(in);
			ArrayList<ProgramFeedModel> programs = new ArrayList<ProgramFeedModel>();
			// Each readItem call leaves the parser on that item's end tag, so the next scan starts
			// after it.
			while (nextItem(parser)) {
				programs.add(readItem(parser));
			}
			return programs;
		} finally {
			in.close();
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		// Both timeouts come from NetworkHandler, so a stalled server ends in an IOException
		// instead of a hang.
		connection.setConnectTimeout(NetworkHandler.getTimeoutConnection());
		connection.setReadTimeout(NetworkHandler.getTimeoutSocketl());
		return connection;
	}

	private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces off, getName returns the name with its prefix, such as
		// "media:thumbnail". readNewsItem relies on this to find the image tags.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser take it from the XML declaration.
		parser.setInput(in, null);
		return parser;
	}

	/** Moves the parser to the next <item> start tag; false at the end of the document. */
	private static boolean nextItem(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& ITEM.equals(parser.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads one item. A tag the feed leaves out gives "", since the detail screen calls length()
	 * on presenter and the signup links.
	 */
	private ProgramFeedModel readItem(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		HashMap<String, String> values = new HashMap<String, String>();
		// Each child's end tag is consumed by readText, so the first END_TAG seen here is the
		// item's own. Text lying directly inside <item> is skipped.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// If a tag appears more than once, the last one wins. readNewsItem keeps the first
				// instead.
				values.put(name, readText(parser));
			}
		}

		ProgramFeedModel program = new ProgramFeedModel();
		program.programId = value(values, "programId");
		program.programTitle = value(values, "programTitle");
		program.signupLink = value(values, "signupLink");
		program.signupButtonLink = value(values, "signupButtonLink");
		program.shortDescription = value(values, "shortDescription");
		program.longDescription = value(values, "longDescription");
		program.organizationTitle = value(values, "organizationTitle");
		program.address = value(values, "address");
		program.zipCode = value(values, "zipCode");
		program.city = value(values, "city");
		program.region = value(values, "region");
		program.startDate = value(values, "startDate");
		program.startTime = value(values, "startTime");
		program.endDate = value(values, "endDate");
		program.endTime = value(values, "endTime");
		program.presenter = value(values, "presenter");
		program.thumbnailMobileApp = value(values, "thumbnailMobileApp");
		program.largeImageMobileApp = value(values, "largeImageMobileApp");
		return program;
	}

	/**
	 * Returns the text of the current element, CDATA included, trimmed; nested tags are skipped
	 * and their text kept. Leaves the parser on the element's end tag.
	 */
	private String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		StringBuilder text = new StringBuilder();
		// Starts at 1 because the parser is still on the element's start tag. For example,
		// <a>x<b>y</b>z</a> gives "xyz".
		int depth = 1;
		while (depth > 0) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.TEXT:
				text.append(parser.getText());
				break;
			}
		}
		return text.toString().trim();
	}

	private String value(HashMap<String, String> values, String tag) {
		String value = values.get(tag);
		return value != null ? value : "";
	}

	/**
	 * Downloads the news feed at url, an RSS document, and returns its items in document order:
	 * title, description as the feed text, pubDate as the date, link, the url of media:thumbnail as
	 * the list image and the url of media:content as the article image.
	 */
	public ArrayList<NewsFeedModel> loadNewsXmlFromNetwork(String url)
			throws IOException, XmlPullParserException {
		HttpURLConnection connection = open(url);
		InputStream in = connection.getInputStream();
		try {
			XmlPullParser parser = parser(in);
			ArrayList<NewsFeedModel> feeds = new ArrayList<NewsFeedModel>();
			while (nextItem(parser)) {
				feeds.add(readNewsItem(parser));
			}
			return feeds;
		} finally {
			in.close();
			connection.disconnect();
		}
	}

	/**
	 * Reads one RSS item. The image tags carry their url as an attribute; every other tag its
	 * text. A missing tag gives "". A pubDate that is missing or not RFC 822 gives the current
	 * time, as ProgramFeedtAdapter does for a start date it cannot parse, since NewsFeedAdapter
	 * formats the date of every row.
	 */
	private NewsFeedModel readNewsItem(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		HashMap<String, String> values = new HashMap<String, String>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Read before readText, which moves the parser off the start tag. After that the
				// attributes are gone.
				String imageUrl = parser.getAttributeValue(null, "url");
				String text = readText(parser);
				if (!values.containsKey(name)) {
					// Only the first of a repeated tag is kept. A media tag without a url
					// attribute stores null, which value() turns into "".
					values.put(name, name.startsWith("media:") ? imageUrl : text);
				}
			}
		}

		// Stays the current time when parsing fails.
		Date date = new Date();
		try {
			// Locale.US keeps English day and month names parseable on any device language. A new
			// SimpleDateFormat each call avoids sharing one across threads.
			date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
					Locale.US).parse(value(values, "pubDate"));
		} catch (ParseException e) {
		}
		// The date is passed as milliseconds since the epoch.
		return new NewsFeedModel(value(values, "title"),
				value(values, "description"), date.getTime(),
				value(values, "media:thumbnail"), value(values, "link"),
				value(values, "media:content"));
	}
}
