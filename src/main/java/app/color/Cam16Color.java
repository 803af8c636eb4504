/*
 * Converts colours between ARGB integers and a CAM16 appearance model under fixed viewing
 * conditions. fromArgb runs the full forward chain: channels through two matrices, then
 * adaptation, compression and the hue and lightness formulas. fromJch builds an instance directly
 * from lightness, chroma and hue. toXyz runs the inverse chain and returns an ARGB integer through
 * XyzColor. All results sit in final fields.
 */
package app.color;

import app.colorspace.XyzColor;

import android.graphics.Color;

public final class Cam16Color
{

	public final float hue;
	public final float chroma;
	public final float lightness;
	/**
	 * Both factories fill this field with the compressed lightness J' (jStar), passed as the
	 * fourth constructor argument.
	 */
	public final float saturation;
	public final float aStar;
	public final float bStar;

	/**
	 * Every step reads ContentSubscription.DEFAULT, so the result depends only on argbColor; the
	 * alpha channel is never read.
	 */
	public static Cam16Color fromArgb(final int argbColor) {
		final ContentSubscription conditions = ContentSubscription.DEFAULT;
		final float linearizedRed = ColorMath.linearize(Color.red(argbColor));
		final float linearizedGreen = ColorMath.linearize(Color.green(argbColor));
		final float linearizedBlue = ColorMath.linearize(Color.blue(argbColor));
		final float[][] conversionMatrix = ColorMath.RGB_TO_CONE;
		final float coneX = linearizedRed * conversionMatrix[0][0] + linearizedGreen * conversionMatrix[0][1] + linearizedBlue * conversionMatrix[0][2];
		final float coneY = linearizedRed * conversionMatrix[1][0] + linearizedGreen * conversionMatrix[1][1] + linearizedBlue * conversionMatrix[1][2];
		final float coneZ = linearizedRed * conversionMatrix[2][0] + linearizedGreen * conversionMatrix[2][1] + linearizedBlue * conversionMatrix[2][2];
		final float[][] xyzMatrix = ColorMath.CONE_TO_XYZ;
		final float x = coneX * xyzMatrix[0][0] + coneY * xyzMatrix[0][1] + coneZ * xyzMatrix[0][2];
		final float y = coneX * xyzMatrix[1][0] + coneY * xyzMatrix[1][1] + coneZ * xyzMatrix[1][2];
		final float z = coneX * xyzMatrix[2][0] + coneY * xyzMatrix[2][1] + coneZ * xyzMatrix[2][2];
		final float scaledX = x * conditions.rgbD[0];
		final float scaledY = y * conditions.rgbD[1];
		final float scaledZ = z * conditions.rgbD[2];
		final float scaledLightness = conditions.fl;
		// Absolute values keep the fractional power defined for negative inputs, and signum then
		// restores the sign, so the compression is symmetric around zero.
		final float lmsXFactor = (float) Math.pow(scaledLightness * Math.abs(scaledX) / 100.0, 0.42);
		final float lmsYFactor = (float) Math.pow(scaledLightness * Math.abs(scaledY) / 100.0, 0.42);
		final float lmsZFactor = (float) Math.pow(scaledLightness * Math.abs(scaledZ) / 100.0, 0.42);
		// The response 400x/(27.13+x) approaches but never reaches 400 in magnitude, which toXyz
		// relies on when it inverts with 27.13y/(400-y).
		final float signedLmsX = (400.0f * Math.signum(scaledX) * lmsXFactor) / (27.13f + lmsXFactor);
		final float signedLmsY = (400.0f * Math.signum(scaledY) * lmsYFactor) / (27.13f + lmsYFactor);
		final float signedLmsZ = (400.0f * Math.signum(scaledZ) * lmsZFactor) / (27.13f + lmsZFactor);
		final float achromaticR = (float)(11.0 * signedLmsX + -12.0 * signedLmsY + signedLmsZ) / 11.0f;
		final float chromaY = (float)(signedLmsX + signedLmsY - 2.0 * signedLmsZ) / 9.0f;
		final float hueShift = 20.0f * signedLmsY + 20.0f * signedLmsX + 21.0f * signedLmsZ;
		final float huePrimary = (40.0f * signedLmsX + 20.0f * signedLmsY + signedLmsZ) / 20.0f;
		final float hueSecondary = hueShift / 20.0f;
		// atan2 yields -180 to 180 degrees; a result of -90, for example, becomes 270, keeping the
		// hue in [0, 360).
		float hueDegrees = (float)Math.atan2(chromaY, achromaticR) * 180.0f / 3.1415927f;
		if (hueDegrees < 0.0f) {
			hueDegrees += 360.0f;
		} else if (hueDegrees >= 360.0f) {
			hueDegrees -= 360.0f;
		}
		final float hueRadians = hueDegrees * 3.1415927f / 180.0f;
		final float ajReference = huePrimary * conditions.nbb;
		final float aw = conditions.aw;
		final float c = conditions.c;
		// J equals 100 when ajReference equals aw.
		final float j = 100.0f * (float) Math.pow(ajReference / aw, c * conditions.z);
		float huePrime = hueDegrees;
		// Hues below 20.14 are lifted by 360 before eHue is computed, so 10 becomes 370.
		if (hueDegrees < 20.14) {
			huePrime += 360.0f;
		}
		final float eHue = 0.25f * (float)(Math.cos(2.0 + huePrime * 3.141592653589793 / 180.0) + 3.8);
		final float p1 = eHue * 3846.1538f * conditions.nc * conditions.ncb;
		// t is the length of the (achromaticR, chromaY) vector scaled by p1 and divided by
		// hueSecondary + 0.305.
		final float t = (p1 * (float) Math.sqrt(achromaticR * achromaticR + chromaY * chromaY)) / (hueSecondary + 0.305f);
		final float alpha = (float) Math.pow(t, 0.9) * (float) Math.pow(1.64 - Math.pow(0.29, conditions.n), 0.73);
		// Chroma is alpha scaled by the square root of J/100, so a colour with J of 25 keeps half
		// of alpha.
		final float chroma = alpha * (float) Math.sqrt(j / 100.0);
		final float m = chroma * conditions.fLRoot;
		final float jStar = 1.7f * j / (0.007f * j + 1.0f);
		// 43.85965 equals 1/0.0228 to the shown digits, so for small m, mStar stays close to m.
		final float mStar = (float) Math.log(1.0f + 0.0228f * m) * 43.85965f;
		final float aStar = mStar * (float) Math.cos(hueRadians);
		final float bStar = mStar * (float) Math.sin(hueRadians);
		return new Cam16Color(hueDegrees, chroma, j, jStar, aStar, bStar);
	}

	// CAM16 values are calculated in a 3-step process:
	// 1. Convert ARGB to XYZ.
	// 2. Convert XYZ to unclamped cone responses.
	// 3. Convert cone responses to CAM16.
	//
	// The lightness is additionally compressed: J' = 1.7 * J / (1 + .007 * J).

	public static Cam16Color fromJch(float j, float c, float h) {
		// No conversion is run: j, c and h are stored as given, h is not wrapped into [0, 360),
		// and only J', a* and b* are derived, using the same formulas as fromArgb.
		final ContentSubscription conditions = ContentSubscription.DEFAULT;
		final float m = c * conditions.fLRoot;
		final float hueRadians = h * 3.1415927f / 180.0f;
		final float jStar = 1.7f * j / (0.007f * j + 1.0f);
		final float mStar = (float) Math.log(1.0 + 0.0228 * m) * 43.85965f;
		final float aStar = mStar * (float) Math.cos(hueRadians);
		final float bStar = mStar * (float) Math.sin(hueRadians);
		return new Cam16Color(h, c, j, jStar, aStar, bStar);
	}

	public Cam16Color(final float hue, final float chroma, final float lightness, final float saturation, final float aStar, final float bStar)
	{
		this.hue = hue;
		this.chroma = chroma;
		this.lightness = lightness;
		this.saturation = saturation;
		this.aStar = aStar;
		this.bStar = bStar;
	}

	/**
	 * Reverses fromArgb's formulas in reverse order using the given conditions. fromArgb always
	 * uses ContentSubscription.DEFAULT, so only those conditions undo it with matching parameters.
	 */
	public final int toXyz(final ContentSubscription conditions) {
		// Zero chroma or zero lightness forces t to 0, avoiding a division by sqrt(0) that would
		// give infinity or NaN.
		final float t = this.chroma == 0.0 || this.lightness == 0.0 ? 0.0f : this.chroma / (float) Math.sqrt(this.lightness / 100.0);
		// Undoes the 0.9 power and the constant factor applied to alpha in fromArgb.
		final float p2 = (float) Math.pow(t / (Math.pow(1.64 - Math.pow(0.29, conditions.n), 0.73)), 1.0 / 0.9);
		final float hueRadians = this.hue * 3.1415927f / 180.0f;
		final float eHue = 0.25f * (float)(Math.cos(2.0 + hueRadians) + 3.8);
		final float ac = conditions.aw * (float) Math.pow(this.lightness / 100.0, 1.0 / conditions.c / conditions.z);
		final float p1 = eHue * 3846.1538f * conditions.nc * conditions.ncb;
		final float p3 = ac / conditions.nbb;
		final float p4 = p3 + 0.305f;
		final float hSin = (float) Math.sin(hueRadians);
		final float hCos = (float) Math.cos(hueRadians);
		// gamma is the length along the hue direction; a and b split it by the hue's cosine and
		// sine.
		final float gamma = (23.0f * p4 * p2) / (23.0f * p1 + 11.0f * p2 * hCos + 108.0f * p2 * hSin);
		final float a = gamma * hCos;
		final float b = gamma * hSin;
		final float redC = (460.0f * p3 + 451.0f * a + 288.0f * b) / 1403.0f;
		final float greenC = (460.0f * p3 - 891.0f * a - 261.0f * b) / 1403.0f;
		final float blueC = (460.0f * p3 - 220.0f * a - 6300.0f * b) / 1403.0f;
		// Inverts the 400x/(27.13+x) compression. When the magnitude of redC exceeds 400, the
		// quotient turns negative and Math.max clamps it to 0. The 1/0.42 power and 100/fl undo
		// the forward power and scaling, and signum restores the sign.
		final float redSigned = (float) Math.max(0.0, Math.abs(redC) * 27.13 / (400.0 - Math.abs(redC)));
		final float redF = Math.signum(redC) * (100.0f / conditions.fl) * (float) Math.pow(redSigned, 1.0 / 0.42);
		final float greenSigned = (float) Math.max(0.0, Math.abs(greenC) * 27.13 / (400.0 - Math.abs(greenC)));
		final float greenF = Math.signum(greenC) * (100.0f / conditions.fl) * (float) Math.pow(greenSigned, 1.0 / 0.42);
		final float blueSigned = (float) Math.max(0.0, Math.abs(blueC) * 27.13 / (400.0 - Math.abs(blueC)));
		final float blueF = Math.signum(blueC) * (100.0f / conditions.fl) * (float) Math.pow(blueSigned, 1.0 / 0.42);
		// Dividing by rgbD reverses fromArgb's per-axis scaling before the INVERSE_CONE matrix
		// maps the values back.
		final float rgbX = redF / conditions.rgbD[0];
		final float rgbY = greenF / conditions.rgbD[1];
		final float rgbZ = blueF / conditions.rgbD[2];
		final float[][] coneInverse = ColorMath.INVERSE_CONE;
		final float x = rgbX * coneInverse[0][0] + rgbY * coneInverse[0][1] + rgbZ * coneInverse[0][2];
		final float y = rgbX * coneInverse[1][0] + rgbY * coneInverse[1][1] + rgbZ * coneInverse[1][2];
		final float z = rgbX * coneInverse[2][0] + rgbY * coneInverse[2][1] + rgbZ * coneInverse[2][2];
		return XyzColor.toArgb(x, y, z);
	}
}
