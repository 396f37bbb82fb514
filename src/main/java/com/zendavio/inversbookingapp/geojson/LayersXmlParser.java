/*
 * Turns an XML document with a root layers element into a list of Layer objects using an Android
 * pull parser. The public parse positions the parser on the root and hands off to the private
 * parse, which walks the root's children and passes each layer element to readLayer. readLayer
 * collects child values through readTag and readText and builds one Layer. Unknown elements at
 * either level are passed over by skip, so extra tags do not stop parsing.
 */
package com.zendavio.inversbookingapp.geojson;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LayersXmlParser {

	private LayersXmlParser() {

	}

	/**
	 * Closes the input stream in every case, including when parsing throws; a root element other
	 * than layers makes require throw XmlPullParserException.
	 */
	public static ArrayList<Layer> parse(InputStream in) throws Exception {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the root start tag, past the XML declaration and whitespace, which the
			// private parse requires.
			parser.nextTag();
			return parse(parser);
		} finally {
			in.close();
		}
	}

	private static ArrayList<Layer> parse(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		ArrayList<Layer> layers = new ArrayList<Layer>();
		parser.require(XmlPullParser.START_TAG, null, "layers");
		// Ends at the first END_TAG at this level, the root's own end tag, because readLayer and
		// skip each consume their element through its end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Starts by looking for the layer tag
			if (name.equals("layer")) {
				layers.add(readLayer(parser));
			} else {
				skip(parser);
			}
		}
		return layers;
	}

	// Parses the contents of a layer tag. Known child tags are read into the
	// matching field, all others are skipped.
	private static Layer readLayer(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "layer");
		// Ints start at -1 and flags at false, so a missing tag leaves that value in the built
		// Layer.
		int id = -1;
		String titleName = null;
		String url = null;
		String iconName = null;
		String clusterIconName = null;
		String clusterMarkerTextColor = null;
		String clusterMarkerInnerColor = null;
		String clusterMarkerOuterColor = null;
		int clusterMarkerSize = -1;
		boolean showClusterMarkerSize = false;

		String fillColor = null;
		String strokeColor = null;
		int strokeWidth = -1;
		boolean defaultActiveInDrive = false;
		boolean defaultActiveInNewReservation = false;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("id".equals(name)) {
				// Integer.valueOf throws NumberFormatException on non-numeric or empty text; an
				// empty id element yields an empty string here and so throws.
				id = Integer.valueOf(readTag(parser, "id"));
			} else if ("titleName".equals(name)) {
				titleName = readTag(parser, "titleName");
			} else if ("url".equals(name)) {
				url = readTag(parser, "url");
			} else if ("iconName".equals(name)) {
				iconName = readTag(parser, "iconName");
			} else if ("clusterIconName".equals(name)) {
				clusterIconName = readTag(parser, "clusterIconName");
			} else if ("clusterMarkerInnerColor".equals(name)) {
				clusterMarkerInnerColor = readTag(parser,
						"clusterMarkerInnerColor");
			} else if ("clusterMarkerOuterColor".equals(name)) {
				clusterMarkerOuterColor = readTag(parser,
						"clusterMarkerOuterColor");
			} else if ("clusterMarkerTextColor".equals(name)) {
				clusterMarkerTextColor = readTag(parser,
						"clusterMarkerTextColor");
			} else if ("clusterMarkerSize".equals(name)) {
				clusterMarkerSize = Integer.valueOf(readTag(parser,
						"clusterMarkerSize"));
			} else if ("fillColor".equals(name)) {
				fillColor = readTag(parser, "fillColor");
			} else if ("strokeColor".equals(name)) {
				strokeColor = readTag(parser, "strokeColor");
			} else if ("strokeWidth".equals(name)) {
				strokeWidth = Integer
						.valueOf(readTag(parser, "strokeWidth"));
			} else if ("defaultActiveInDrive".equals(name)) {
				// Boolean.valueOf yields true only for the text true in any letter case; any other
				// text, including empty, gives false.
				defaultActiveInDrive = Boolean.valueOf(readTag(parser,
						"defaultActiveInDrive"));
			} else if ("showClusterMarkerSize".equals(name)) {
				showClusterMarkerSize = Boolean.valueOf(readTag(parser,
						"showClusterMarkerSize"));
			} else if ("defaultActiveInNewReservation".equals(name)) {
				defaultActiveInNewReservation = Boolean.valueOf(readTag(parser,
						"defaultActiveInNewReservation"));
			} else {
				skip(parser);
			}
		}
		return new Layer(id, titleName, url, iconName, clusterIconName,
				clusterMarkerTextColor, clusterMarkerInnerColor,
				clusterMarkerOuterColor, showClusterMarkerSize,
				clusterMarkerSize, fillColor, strokeColor, strokeWidth,
				defaultActiveInDrive, defaultActiveInNewReservation);
	}

	// Reads the text content of the given tag.
	private static String readTag(XmlPullParser parser, String tagName)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, tagName);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, tagName);
		return text;
	}

	// Extracts the text value of the current tag, or an empty string if it
	// has none.
	private static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = "";
		// For an empty element next returns END_TAG at once, so the parser already sits on the end
		// tag readTag checks; otherwise nextTag moves past the text to it.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	// Skips the current tag including all nested tags, using depth to find
	// the matching END_TAG.
	private static void skip(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// Starts at 1 because the caller is on a START_TAG; for example <extra><a/></extra> goes
		// 1, 2, 1, 0 and stops on extra's end tag.
		int depth = 1;
		while (depth != 0) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}

}
