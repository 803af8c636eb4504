/*
 * Reads one shape path from a JSON object that may be wrapped in an array. The parser collects a
 * closed flag, the vertex list and the in and out tangent lists, then turns each pair of
 * consecutive vertices into a cubic curve. Each control point combines a vertex with its own
 * tangent through PointUtils.addPoints. The result is ShapeData starting at the first vertex.
 */
package shape;

import android.graphics.PointF;

import com.zennezo.utils.MiscHelpers;

import curve.CubicCurveData;
import json.JsonReader;
import model.ShapeData;
import utils.PointUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShapeParser implements ValueParser {

	public static final ShapeParser INSTANCE = new ShapeParser();
	/**
	 * selectName returns the index in this list: "c" is the closed flag, "v" the vertices, "i" the
	 * in tangents and "o" the out tangents; any other name is skipped along with its value.
	 */
	public static final MiscHelpers NAMES = MiscHelpers.ofEscapedStrings("c", "v", "i", "o");

	@Override
	public final Object parse(JsonReader reader, float scale) {
		boolean closed = false;
		List<PointF> points = null;
		List<PointF> inTangents = null;
		List<PointF> outTangents = null;

		// A peek of 1 is treated as an opening array and consumed here; the peek of 2 after the
		// object closes that same array.
		if (reader.peek() == 1) {
			reader.beginArray();
		}
		reader.beginObject();

		while (reader.hasNext()) {
			switch (reader.selectName(NAMES)) {
				case 0:
					closed = reader.nextBoolean();
					break;
				case 1:
					points = ContentSubscription.readPoints(reader, scale);
					break;
				case 2:
					inTangents = ContentSubscription.readPoints(reader, scale);
					break;
				case 3:
					outTangents = ContentSubscription.readPoints(reader, scale);
					break;
				default:
					reader.skipName();
					reader.skipValue();
			}
		}

		reader.endObject();
		if (reader.peek() == 2) {
			reader.endArray();
		}

		// All three point lists are required even when "c" is absent, in which case closed stays
		// false.
		if (points == null || inTangents == null || outTangents == null) {
			throw new IllegalArgumentException("Shape data was missing information.");
		}

		// An empty vertex list gives an open shape at a default PointF with no curves, whatever
		// "c" said.
		if (points.isEmpty()) {
			return new ShapeData(new PointF(), false, Collections.emptyList());
		}

		int points2Size = points.size();
		PointF initialPoint = points.get(0);

		List<CubicCurveData> beziers = new ArrayList<>(points2Size);
		// Segment i runs from vertex i-1 to vertex i, so n vertices give n - 1 curves, and each
		// tangent list needs at least n entries or get throws.
		for (int i = 1; i < points2Size; i++) {

			PointF vertex = points.get(i);
			PointF previousVertex = points.get(i - 1);

			PointF cp1 = PointUtils.addPoints(previousVertex, outTangents.get(i - 1));
			PointF cp2 = PointUtils.addPoints(vertex, inTangents.get(i));

			beziers.add(new CubicCurveData(cp1, cp2, vertex));
		}

		// Closing adds one curve from the last vertex back to the first, so 4 vertices give 4
		// curves instead of 3.
		if (closed) {
			PointF vertex = points.get(0);
			PointF previousVertex = points.get(points2Size - 1);

			PointF cp1 = PointUtils.addPoints(previousVertex, outTangents.get(points2Size - 1));
			PointF cp2 = PointUtils.addPoints(vertex, inTangents.get(0));

			beziers.add(new CubicCurveData(cp1, cp2, vertex));
		}

		return new ShapeData(initialPoint, closed, beziers);
	}
}
