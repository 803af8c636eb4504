/*
 * Turns a flat list of floats into a Lottie GradientColor, and also picks text and background
 * colors from strings. The list starts with colorCount groups of four values in 0 to 1 (position,
 * red, green, blue) and may continue with position and opacity pairs. When opacity pairs are
 * present, color and opacity positions are merged into one sorted stop list. Each stop then gets a
 * color with alpha, interpolated through opacityAt or colorAt where the stop belongs to only one
 * side. colorCount is also read by resolveColor.
 */
package app.community;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class GradientColorParser implements shape.D_2 {
    /**
     * -1 makes a derive the count from the data as size / 4 and store it. A value given to the
     * constructor is used as is, and the no-arg constructor leaves 0, which yields no color stops.
     * Because a writes the field, a later call on the same instance reuses the count from the
     * first list.
     */
    public int colorCount;

    public GradientColorParser(int i) {
        this.colorCount = i;
    }

    /**
     * Returns color when it is non-null and a_2.p(color) is false; otherwise it returns
     * PcTextColor from json, or "#E8E8E8" when json is null.
     */
    public static String resolveTextColor(String color, JSONObject json) {
        if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
            return color;
        }
        return json != null ? json.optString("PcTextColor") : "#E8E8E8";
    }

    @Override
    public Object a(q2.a_2 reader, float scale) {
        ArrayList<Float> data = new ArrayList<>();
        // Token 1 is the start of an array
        boolean isArray = reader.E() == 1;
        if (isArray) {
            reader.a();
        }
        while (reader.o()) {
            data.add((float) reader.r());
        }
        // A single color stop at position 1 is expanded to two equal stops at 0 and 1
        if (data.size() == 4 && data.get(0) == 1.0F) {
            // For example, [1, 0.2, 0.4, 0.6] becomes [0, 0.2, 0.4, 0.6, 1, 0.2, 0.4, 0.6], and
            // colorCount is fixed at 2 whatever was passed in.
            data.set(0, 0.0F);
            data.add(1.0F);
            data.add(data.get(1));
            data.add(data.get(2));
            data.add(data.get(3));
            this.colorCount = 2;
        }
        if (isArray) {
            reader.d();
        }
        if (this.colorCount == -1) {
            this.colorCount = data.size() / 4;
        }
        int count = this.colorCount;
        float[] positions = new float[count];
        int[] colors = new int[count];
        int red = 0;
        int green = 0;
        int colorDataSize = this.colorCount * 4;
        // Each group of four fills one stop. index % 4 selects position, red, green or blue, and
        // red and green are held until blue completes the opaque color. Channels scale by 255 and
        // truncate, so 0.5 gives 127.
        for (int i = 0; i < colorDataSize; i++) {
            int colorIndex = i / 4;
            double value = data.get(i);
            switch (i % 4) {
                case 0:
                    // Positions must increase, so one not past the previous is moved just beyond it
                    if (colorIndex > 0 && positions[colorIndex - 1] >= (float) value) {
                        positions[colorIndex] = (float) value + 0.01F;
                    } else {
                        positions[colorIndex] = (float) value;
                    }
                    break;
                case 1:
                    red = (int) (value * 255.0);
                    break;
                case 2:
                    green = (int) (value * 255.0);
                    break;
                case 3:
                    colors[colorIndex] = Color.argb(255, red, green, (int) (value * 255.0));
                    break;
            }
        }
        com.airbnb.lottie.model.content.GradientColor gradientColor =
                new com.airbnb.lottie.model.content.GradientColor(positions, colors);
        // Without trailing opacity values, the plain color gradient is returned.
        if (data.size() <= colorDataSize) {
            return gradientColor;
        }
        // The remaining values are opacity stops given as position and opacity pairs
        int opacityCount = (data.size() - colorDataSize) / 2;
        float[] opacityPositions = new float[opacityCount];
        float[] opacities = new float[opacityCount];
        int opacityIndex = 0;
        // colorDataSize is a multiple of four, so even indexes hold positions and odd ones hold
        // opacities.
        for (int i = colorDataSize; i < data.size(); i++) {
            if (i % 2 == 0) {
                opacityPositions[opacityIndex] = data.get(i);
            } else {
                opacities[opacityIndex] = data.get(i);
                opacityIndex++;
            }
        }
        float[] stops = gradientColor.getPositions();
        if (stops.length == 0) {
            stops = opacityPositions;
        } else if (opacityCount != 0) {
            // Merge both sorted position lists, keeping shared positions once
            int mergedSize = stops.length + opacityCount;
            float[] merged = new float[mergedSize];
            int duplicates = 0;
            int colorStop = 0;
            int opacityStop = 0;
            // Example: color stops [0, 1] and opacity stops [0, 0.5, 1] give mergedSize 5. The
            // stops are 0 (shared), 0.5 and 1 (shared), then two NaN slots once both lists run
            // out. duplicates is 2, so copyOf keeps [0, 0.5, 1].
            for (int i = 0; i < mergedSize; i++) {
                float colorPosition = colorStop < stops.length ? stops[colorStop] : Float.NaN;
                float opacityPosition = opacityStop < opacityCount ? opacityPositions[opacityStop] : Float.NaN;
                if (Float.isNaN(opacityPosition) || colorPosition < opacityPosition) {
                    merged[i] = colorPosition;
                    colorStop++;
                } else if (Float.isNaN(colorPosition) || opacityPosition < colorPosition) {
                    merged[i] = opacityPosition;
                    opacityStop++;
                } else {
                    merged[i] = colorPosition;
                    colorStop++;
                    opacityStop++;
                    duplicates++;
                }
            }
            stops = duplicates == 0 ? merged : Arrays.copyOf(merged, mergedSize - duplicates);
        }
        int length = stops.length;
        int[] mergedColors = new int[length];
        for (int i = 0; i < length; i++) {
            float position = stops[i];
            // A found index is zero or more, and a miss returns -(insertion point) - 1.
            int colorStop = Arrays.binarySearch(positions, position);
            int opacityStop = Arrays.binarySearch(opacityPositions, position);
            int[] gradientColors = gradientColor.getColors();
            // Taken when the position is a color stop and either no opacity stop or
            // opacityPositions[0]. The stop keeps its own RGB and gets opacities[0] at or before
            // the first opacity position, or otherwise an opacity from opacityAt.
            if (colorStop >= 0 && opacityStop <= 0) {
                int color = gradientColors[colorStop];
                float opacity;
                if (opacityCount >= 2 && !(position <= opacityPositions[0])) {
                    opacity = opacityAt(position, opacityCount, opacityPositions, opacities);
                } else {
                    opacity = opacities[0];
                }
                mergedColors[i] = Color.argb((int) (opacity * 255.0F), Color.red(color), Color.green(color), Color.blue(color));
            } else {
                // Otherwise the opacity comes from the opacity stop at the position, or from the
                // insertion point when the search misses. RGB comes from colorAt unless there is
                // one color or the position equals the first color position.
                if (opacityStop < 0) {
                    opacityStop = -(opacityStop + 1);
                }
                float opacity = opacities[opacityStop];
                if (gradientColors.length >= 2 && position != positions[0]) {
                    mergedColors[i] = colorAt(position, opacity, count, positions, gradientColors);
                } else {
                    mergedColors[i] = gradientColors[0];
                }
            }
        }
        return new com.airbnb.lottie.model.content.GradientColor(stops, mergedColors);
    }

    /**
     * Walks to the first stop at or past position. An exact match, or a position past the last
     * stop, returns that stop's opacity. Otherwise MiscUtils.lerp gets the neighbouring opacities and
     * the fraction between their positions: 0.25 between 0 and 0.5 gives 0.5. It throws only when
     * opacityCount is below 2, which the caller excludes.
     */
    private static float opacityAt(float position, int opacityCount, float[] opacityPositions, float[] opacities) {
        for (int i = 1; i < opacityCount; i++) {
            float stop = opacityPositions[i];
            if (stop < position && i != opacityCount - 1) {
                continue;
            }
            if (stop <= position) {
                return opacities[i];
            }
            float previous = opacityPositions[i - 1];
            return com.airbnb.lottie.utils.MiscUtils.lerp(opacities[i - 1], opacities[i], (position - previous) / (stop - previous));
        }
        throw new IllegalArgumentException("Unreachable code.");
    }

    /**
     * Positions at or past the last stop take the last color. Otherwise GammaEvaluator.evaluate gets the fraction
     * between the neighbouring positions and their colors. The opacity always replaces the alpha.
     * It throws only when count is below 2, which the caller excludes.
     */
    private static int colorAt(float position, float opacity, int count, float[] positions, int[] colors) {
        for (int i = 1; i < count; i++) {
            float stop = positions[i];
            if (stop < position && i != count - 1) {
                continue;
            }
            if (i == count - 1 && position >= stop) {
                return Color.argb((int) (opacity * 255.0F), Color.red(colors[i]), Color.green(colors[i]),
                        Color.blue(colors[i]));
            }
            float previous = positions[i - 1];
            // For example, position 0.75 between stops 0.5 and 1 gives a fraction of (0.75 - 0.5)
            // / (1 - 0.5) = 0.5.
            int color = com.airbnb.lottie.utils.GammaEvaluator.evaluate((position - previous) / (stop - previous), colors[i - 1], colors[i]);
            return Color.argb((int) (opacity * 255.0F), Color.red(color), Color.green(color), Color.blue(color));
        }
        throw new IllegalArgumentException("Unreachable code.");
    }

    /**
     * Checks color, then fallbackColor, with a_2.p and returns the first one for which it is
     * false. When both fail, colorCount 11 selects dynamicGradientDefaultBackground and any other
     * value selects defaultBackground.
     */
    public String resolveColor(String color, String fallbackColor, String defaultBackground, String dynamicGradientDefaultBackground) {
        String result;
        if (!com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
            result = color;
        } else {
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(fallbackColor)) {
                return fallbackColor;
            }
            result = (this.colorCount == 11) ? dynamicGradientDefaultBackground : defaultBackground;
        }
        return result;
    }

    public GradientColorParser() {
    }
}
